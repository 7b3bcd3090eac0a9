/*
 * Draws a fixed gauge sized from the smaller view side. A 270-degree track arc opens at the
 * bottom, a progress arc is drawn over it in proportion to progress, and the text is centred
 * inside.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public final class ProgressRingView extends View {
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final RectF bounds = new RectF();
	public final String text;
	public final float progress;
	public final int progressColor;
	public final int trackColor;
	public final int textColor;

	public ProgressRingView(Context context, String text, float progress, int progressColor, int trackColor, int textColor) {
		super(context);
		this.text = text;
		// Clamped to 0..1, so 1.4 draws a full arc and -0.2 draws none.
		this.progress = Math.max(0f, Math.min(1f, progress));
		this.progressColor = progressColor;
		this.trackColor = trackColor;
		this.textColor = textColor;
		setContentDescription(text);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The 10% inset on each side keeps the round-capped stroke inside the view: a 100px side
		// gives an 80px arc box and a 7.5px stroke.
		float inset = size * 0.10f;
		float centerX = (float) getWidth() / 2f;
		float centerY = (float) getHeight() / 2f;
		bounds.set(centerX - size / 2f + inset, centerY - size / 2f + inset, centerX + size / 2f - inset, centerY + size / 2f - inset);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(size * 0.075f);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(trackColor);
		// Starts at 135 degrees (lower left) and sweeps 270 clockwise to the lower right; a
		// progress of 0.5 sweeps 135.
		canvas.drawArc(bounds, 135f, 270f, false, paint);
		paint.setColor(progressColor);
		if (progress > 0f) {
			canvas.drawArc(bounds, 135f, 270f * progress, false, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(size * 0.23f);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Offsetting by half of ascent plus descent centres the glyphs on centerY rather than
		// putting the baseline there.
		float baseline = centerY - (metrics.ascent + metrics.descent) / 2f;
		canvas.drawText(text, centerX, baseline, paint);
	}
}
