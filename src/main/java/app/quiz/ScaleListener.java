package app.quiz;

import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A pinch multiplies the target's scale: mode 0 a KnowledgeGraphView, mode 1 (and any other) an
 * ImageZoomView. The target must match the mode.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	public final View target;
	public final int mode;

	public ScaleListener(View target, int mode) {
		this.target = target;
		this.mode = mode;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		// Clamped to 0.5..8 times the fitted size, so a pinch can neither lose the content nor zoom
		// without bound. For example, scale 6 pinched by 1.5 stops at 8.
		switch (mode) {
			case 0: {
				KnowledgeGraphView view = (KnowledgeGraphView) target;
				view.scale = Math.max(0.5f, Math.min(8f, view.scale * detector.getScaleFactor()));
				break;
			}
			default: {
				ImageZoomView view = (ImageZoomView) target;
				view.scale = Math.max(0.5f, Math.min(8f, view.scale * detector.getScaleFactor()));
				break;
			}
		}
		target.invalidate();
		return true;
	}
}
