/*
 * Displays one bitmap that is fitted and centred in the view, then scaled by scale and shifted by
 * offsetX and offsetY. Touch events go to a scale detector and a gesture detector, and each
 * detector's listener receives this view.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class ImageZoomView extends View {
	public final Bitmap bitmap;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	public final ScaleGestureDetector scaleDetector;
	public final GestureDetector gestureDetector;
	public float scale = 1f;
	public float offsetX;
	public float offsetY;

	public ImageZoomView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		setBackgroundColor(0xFFFAFAFA);
		setContentDescription("原资料图示，可双指缩放、拖动，双击复位");
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 1));
		gestureDetector = new GestureDetector(context, new GestureListener(this, 1));
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The fit factor keeps the whole bitmap visible: a 1000x500 view showing a 2000x2000
		// bitmap gets min(0.5, 0.25) = 0.25, so a scale of 2 draws it at 0.5.
		float baseScale = Math.min((float) getWidth() / (float) bitmap.getWidth(), (float) getHeight() / (float) bitmap.getHeight());
		float effectiveScale = baseScale * scale;
		canvas.save();
		canvas.translate((float) getWidth() / 2f + offsetX, (float) getHeight() / 2f + offsetY);
		canvas.scale(effectiveScale, effectiveScale);
		canvas.drawBitmap(bitmap, -(float) bitmap.getWidth() / 2f, -(float) bitmap.getHeight() / 2f, paint);
		canvas.restore();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumes the event so both detectors keep receiving the rest of the gesture.
		return true;
	}

	@Override
	public final boolean performClick() {
		super.performClick();
		return true;
	}
}
