package app.quiz;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drag moves the target's offsets: mode 0 a KnowledgeGraphView, where a single tap shows the
 * tapped node's points, mode 1 (and any other) an ImageZoomView, where a double tap resets the
 * scale and offsets. The target must match the mode.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	public final View target;
	public final int mode;

	public GestureListener(View target, int mode) {
		this.target = target;
		this.mode = mode;
	}

	@Override
	public final boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
		// The distances run from the new position back to the old one, so subtracting them moves
		// the content with the finger.
		switch (mode) {
			case 0: {
				KnowledgeGraphView view = (KnowledgeGraphView) target;
				view.offsetX -= distanceX;
				view.offsetY -= distanceY;
				break;
			}
			default: {
				ImageZoomView view = (ImageZoomView) target;
				view.offsetX -= distanceX;
				view.offsetY -= distanceY;
				break;
			}
		}
		target.invalidate();
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		// A tap on empty graph space returns false and shows nothing.
		return mode == 0 && ((KnowledgeGraphView) target).showPointsAt(event.getX(), event.getY());
	}

	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		if (mode == 0) return false;
		ImageZoomView view = (ImageZoomView) target;
		view.scale = 1f;
		view.offsetX = 0f;
		view.offsetY = 0f;
		view.invalidate();
		return true;
	}
}
