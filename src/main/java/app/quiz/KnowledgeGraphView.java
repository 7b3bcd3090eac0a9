package app.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.lanroria.sn.MainActivity;

/**
 * The subject's knowledge graph: the subject at the centre, its chapters on a ring and each
 * chapter's key points fanned out beyond it, all taken from StudyData and QuizBank. The context
 * must be the MainActivity, whose current theme colours are read on every draw.
 */
public final class KnowledgeGraphView extends View {
	public final MainActivity activity;
	public final String subject;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final RectF bounds = new RectF();
	public final ScaleGestureDetector scaleDetector;
	public final GestureDetector gestureDetector;
	/**
	 * Parallel per-node arrays in graph units. Node 0 is the subject; each chapter follows with its
	 * key points right after it. parents holds -1 for the subject, 0 for a chapter and the
	 * chapter's node index for a key point.
	 */
	public final String[] labels;
	public final String[] points;
	public final int[] parents;
	public final float[] nodeX;
	public final float[] nodeY;
	public final float[] halfWidths;
	/**
	 * Distance from the centre to the farthest node edge plus a margin; at scale 1 twice this fits
	 * the shorter side of the view.
	 */
	public final float extent;
	public float scale = 1f;
	public float offsetX;
	public float offsetY;

	public KnowledgeGraphView(Context context, String subject) {
		super(context);
		this.activity = (MainActivity) context;
		this.subject = subject;
		// Same subject test as QuizBank.chapterTitle, so every subject other than 13667 gets the
		// other bank's chapters.
		String[] titles = "13667".equals(subject) ? QuizBank.chapterTitles13667 : QuizBank.chapterTitlesOther;
		String[][] keywords = "13667".equals(subject) ? QuizBank.chapterKeywords13667 : QuizBank.chapterKeywordsOther;
		int count = 1 + titles.length;
		for (String[] group : keywords) count += group.length;
		labels = new String[count];
		points = new String[count];
		parents = new int[count];
		nodeX = new float[count];
		nodeY = new float[count];
		halfWidths = new float[count];
		String[] chapterTitles = new String[titles.length];
		for (int chapter = 0; chapter < titles.length; chapter++) chapterTitles[chapter] = QuizBank.chapterTitle(subject, "topic_" + chapter);
		// The subject's points are its chapters, a chapter's are its keywords, and a key point's is
		// the chapter it belongs to.
		labels[0] = StudyData.getTitle(context, subject);
		points[0] = TextUtils.join("\n", chapterTitles);
		parents[0] = -1;
		int node = 1;
		for (int chapter = 0; chapter < titles.length; chapter++) {
			// Chapters start at the top and run clockwise, 30° apart for 12 chapters, 600 units out.
			double angle = Math.toRadians(-90.0 + 360.0 * chapter / titles.length);
			int chapterNode = node++;
			labels[chapterNode] = titles[chapter];
			parents[chapterNode] = 0;
			points[chapterNode] = TextUtils.join("、", keywords[chapter]);
			nodeX[chapterNode] = (float) (600.0 * Math.cos(angle));
			nodeY[chapterNode] = (float) (600.0 * Math.sin(angle));
			for (int k = 0; k < keywords[chapter].length; k++) {
				// Key points share 26° around their chapter's angle, 900 units out, and every second
				// one sits 120 units further so neighbouring labels don't overlap. With 4 points
				// they are 6.5° apart, at -9.75°, -3.25°, 3.25° and 9.75°.
				double pointAngle = angle + Math.toRadians((k - (keywords[chapter].length - 1) / 2.0) * 26.0 / keywords[chapter].length);
				double radius = 900.0 + (k % 2) * 120.0;
				labels[node] = keywords[chapter][k];
				points[node] = chapterTitles[chapter];
				parents[node] = chapterNode;
				nodeX[node] = (float) (radius * Math.cos(pointAngle));
				nodeY[node] = (float) (radius * Math.sin(pointAngle));
				node++;
			}
		}
		paint.setTextAlign(Paint.Align.CENTER);
		float farthest = 0f;
		for (int i = 0; i < count; i++) {
			float size = applyText(i);
			// Each box pads its label by 0.6 of the text size on both sides.
			halfWidths[i] = paint.measureText(labels[i]) / 2f + size * 0.6f;
			farthest = Math.max(farthest, Math.max(Math.abs(nodeX[i]) + halfWidths[i], Math.abs(nodeY[i]) + size));
		}
		// A 40-unit margin keeps the outermost boxes and their borders off the view edge.
		extent = farthest + 40f;
		setBackgroundColor(activity.pageBackgroundColor);
		setContentDescription(labels[0] + " 知识图谱，轻点节点查看要点，可双指缩放、拖动");
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 0));
		gestureDetector = new GestureDetector(context, new GestureListener(this, 0));
	}

	/**
	 * Sets the paint's text size and typeface for the node's level and returns the size, which is
	 * also the half height of its box: 40 for the subject, 28 for a chapter and 24 for a key point.
	 */
	private float applyText(int node) {
		float size = parents[node] < 0 ? 40f : parents[node] == 0 ? 28f : 24f;
		paint.setTextSize(size);
		paint.setTypeface(parents[node] > 0 ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
		return size;
	}

	/**
	 * View pixels per graph unit. For example, an extent of 1000 in a 1080x1800 view at scale 2
	 * gives 1080 / 2000 × 2 = 1.08.
	 */
	private float effectiveScale() {
		return (float) Math.min(getWidth(), getHeight()) / (2f * extent) * scale;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float effectiveScale = effectiveScale();
		canvas.save();
		// As in ImageZoomView, the graph centre sits at the view centre moved by the offsets.
		canvas.translate((float) getWidth() / 2f + offsetX, (float) getHeight() / 2f + offsetY);
		canvas.scale(effectiveScale, effectiveScale);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		// Links take their parent's fill colour and are drawn first, so the boxes cover their ends.
		for (int i = 1; i < labels.length; i++) {
			paint.setColor(parents[i] == 0 ? activity.accentColor : activity.cardColor);
			canvas.drawLine(nodeX[parents[i]], nodeY[parents[i]], nodeX[i], nodeY[i], paint);
		}
		for (int i = 0; i < labels.length; i++) {
			float size = applyText(i);
			bounds.set(nodeX[i] - halfWidths[i], nodeY[i] - size, nodeX[i] + halfWidths[i], nodeY[i] + size);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(parents[i] < 0 ? activity.accentColor : parents[i] == 0 ? activity.cardColor : activity.tintColor);
			canvas.drawRoundRect(bounds, size, size, paint);
			// Key points are light boxes with a border and dark text, like the app's tinted buttons.
			if (parents[i] > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(activity.borderColor);
				canvas.drawRoundRect(bounds, size, size, paint);
				paint.setStyle(Paint.Style.FILL);
			}
			paint.setColor(parents[i] > 0 ? activity.colorText : Color.WHITE);
			Paint.FontMetrics metrics = paint.getFontMetrics();
			canvas.drawText(labels[i], nodeX[i], nodeY[i] - (metrics.ascent + metrics.descent) / 2f, paint);
		}
		canvas.restore();
	}

	/**
	 * Maps the view point back through the offsets and scale, and when it falls in a node's box
	 * shows that node's label and points in a dialog. Returns false, showing nothing, when no node
	 * is hit.
	 */
	public final boolean showPointsAt(float x, float y) {
		float effectiveScale = effectiveScale();
		float graphX = (x - (float) getWidth() / 2f - offsetX) / effectiveScale;
		float graphY = (y - (float) getHeight() / 2f - offsetY) / effectiveScale;
		// Later nodes are drawn on top, so they are tested first.
		for (int i = labels.length - 1; i >= 0; i--) {
			if (Math.abs(graphX - nodeX[i]) <= halfWidths[i] && Math.abs(graphY - nodeY[i]) <= applyText(i)) {
				new AlertDialog.Builder(activity).setTitle(labels[i]).setMessage(points[i])
						.setPositiveButton("知道了", null).show();
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Every touch is consumed so both detectors see the whole gesture stream.
		return true;
	}

	@Override
	public final boolean performClick() {
		super.performClick();
		return true;
	}
}
