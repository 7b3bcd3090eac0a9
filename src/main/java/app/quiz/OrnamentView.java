/*
 * Draws a decorative background: a gradient highlight and a faint sheen band along the top right,
 * thin lines ending in dots, a layered ring with two arrowed arcs, and a small four-pointed star.
 * onSizeChanged builds the gradient from the width, and onDraw rebuilds every shape each frame on
 * one shared Paint, so each step sets the style, color, alpha and stroke it needs. Lengths other
 * than width fractions go through manager.toPx.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * 首页背景装饰：渐变高光、网格线、圆环与箭头、菱形。
 * 图案色与底色由调用方传入。
 */
public final class OrnamentView extends View {
    /**
     * Shared by all draw steps; shader and stroke cap left by one step would carry into the next,
     * so onDraw clears them after use.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path highlightPath = new Path();
    public final Path sheenPath = new Path();
    public final Path leftArrowPath = new Path();
    public final Path rightArrowPath = new Path();
    public final Path iconPath = new Path();
    public final RectF arcBounds = new RectF();
    /**
     * Null until the first onSizeChanged.
     */
    public LinearGradient gradient;
    public final AppUpdater manager;
    public final int color;      // 图案色
    public final int tint;       // 低透明渐变底色

    public OrnamentView(AppUpdater manager, Context context, int color, int tint) {
        super(context);
        this.manager = manager;
        this.color = color;
        this.tint = tint;
    }

    /**
     * Keeps the RGB of rgb and replaces its alpha, e.g. withAlpha(0xFF3366CC, 40) gives
     * 0x283366CC.
     */
    public static int withAlpha(int rgb, int alpha) {
        return Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Starts at x = 0.45w like the highlight path, so it must be rebuilt when the width
        // changes; at w = 400 it begins at x = 180.
        gradient = new LinearGradient(w * 0.45f, 0, w, manager.toPx(112),
                new int[]{withAlpha(tint, 10), withAlpha(tint, 40), withAlpha(color, 20)},
                null, Shader.TileMode.CLAMP);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        // The ring centre is pinned 68 units in from the right edge; the lines, arrows and star
        // are placed relative to it.
        float cx = w - manager.toPx(68), cy = manager.toPx(65), r = manager.toPx(28);
        highlightPath.reset();
        highlightPath.moveTo(w * .45f, 0);
        highlightPath.cubicTo(w * .7f, manager.toPx(8), w * .76f, manager.toPx(60), w, manager.toPx(88));
        highlightPath.lineTo(w, 0);
        highlightPath.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
        canvas.drawPath(highlightPath, paint);
        // Cleared so later solid fills and strokes are not painted with the gradient.
        paint.setShader(null);

        sheenPath.reset();
        // A band between two curves, 0.53w to 0.65w wide at the top edge and 105 to 123 units down
        // at the right edge.
        sheenPath.moveTo(w * .65f, 0);
        sheenPath.cubicTo(w * .82f, manager.toPx(27), w * .82f, manager.toPx(79), w, manager.toPx(105));
        sheenPath.lineTo(w, manager.toPx(123));
        sheenPath.cubicTo(w * .83f, manager.toPx(96), w * .72f, manager.toPx(37), w * .53f, 0);
        sheenPath.close();
        paint.setColor(withAlpha(tint, 16));
        canvas.drawPath(sheenPath, paint);

        // 网格线
        paint.setColor(withAlpha(color, 110));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(manager.toPx(1));
        // The lines that stop short of the edge get a dot at their outer end below; the second
        // runs to w and gets none.
        canvas.drawLine(cx + r + manager.toPx(8), cy - manager.toPx(20), w - manager.toPx(13), cy - manager.toPx(20), paint);
        canvas.drawLine(cx + r + manager.toPx(8), cy + manager.toPx(4), w, cy + manager.toPx(4), paint);
        canvas.drawLine(cx + r + manager.toPx(6), cy + manager.toPx(19), w - manager.toPx(24), cy + manager.toPx(19), paint);
        canvas.drawLine(cx - r - manager.toPx(7), cy - manager.toPx(18), cx - r - manager.toPx(23), cy - manager.toPx(18), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(w - manager.toPx(13), cy - manager.toPx(20), manager.toPx(2), paint);
        canvas.drawCircle(w - manager.toPx(24), cy + manager.toPx(19), manager.toPx(2), paint);
        canvas.drawCircle(cx - r - manager.toPx(23), cy - manager.toPx(18), manager.toPx(2), paint);

        // 圆环 + 向心纹
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(12);
        canvas.drawCircle(cx, cy, r + manager.toPx(12), paint);
        paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(manager.toPx(1));
        paint.setAlpha(64);
        canvas.drawCircle(cx, cy, r + manager.toPx(9), paint);
        paint.setAlpha(105);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.FILL); paint.setColor(0xECFFFFFF);
        // Near-opaque white disc 2 units inside the ring covers the halo fill so the arcs sit on a
        // light face.
        canvas.drawCircle(cx, cy, r - manager.toPx(2), paint);
        paint.setColor(color); paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(manager.toPx(3));
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcBounds.set(cx - manager.toPx(11), cy - manager.toPx(11), cx + manager.toPx(11), cy + manager.toPx(11));
        // Angles run clockwise from 3 o'clock; the arcs span -65 to 150 and 115 to 330 degrees, so
        // together they close the circle with two 35-degree overlaps.
        canvas.drawArc(arcBounds, -65, 215, false, paint);
        canvas.drawArc(arcBounds, 115, 215, false, paint);
        paint.setStyle(Paint.Style.FILL);
        leftArrowPath.reset();
        leftArrowPath.moveTo(cx - manager.toPx(9), cy + manager.toPx(6));
        leftArrowPath.lineTo(cx - manager.toPx(16), cy + manager.toPx(4));
        leftArrowPath.lineTo(cx - manager.toPx(10), cy - manager.toPx(1));
        leftArrowPath.close();
        canvas.drawPath(leftArrowPath, paint);
        rightArrowPath.reset();
        // Mirror of the left arrowhead: every offset from the centre is negated.
        rightArrowPath.moveTo(cx + manager.toPx(9), cy - manager.toPx(6));
        rightArrowPath.lineTo(cx + manager.toPx(16), cy - manager.toPx(4));
        rightArrowPath.lineTo(cx + manager.toPx(10), cy + manager.toPx(1));
        rightArrowPath.close();
        canvas.drawPath(rightArrowPath, paint);
        // 菱形
        drawDiamond(canvas, cx - manager.toPx(47), cy + manager.toPx(18), manager.toPx(4), tint, 190);
        // Otherwise round caps would stay on the shared paint into the next frame's lines.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * Tips lie at size along each axis and inner corners at 0.35 times size on the diagonals, so
     * size 4 puts them 1.4 out; it uses the paint's current style and overwrites its color.
     */
    private void drawDiamond(Canvas canvas, float x, float y, float size, int color, int alpha) {
        iconPath.reset();
        iconPath.moveTo(x, y - size);
        iconPath.lineTo(x + size * .35f, y - size * .35f);
        iconPath.lineTo(x + size, y);
        iconPath.lineTo(x + size * .35f, y + size * .35f);
        iconPath.lineTo(x, y + size);
        iconPath.lineTo(x - size * .35f, y + size * .35f);
        iconPath.lineTo(x - size, y);
        iconPath.lineTo(x - size * .35f, y - size * .35f);
        iconPath.close();
        paint.setColor(withAlpha(color, alpha));
        canvas.drawPath(iconPath, paint);
    }
}
