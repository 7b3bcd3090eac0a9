/*
 * Opens the knowledge graph for each course and drives it with synthetic touch events. It checks
 * that the first label is the course title and that every chapter title and keyword appears as a
 * node. It then taps a chapter node to get a dialog listing its keywords, pinches to zoom, drags
 * to pan, taps empty space and backs out to home. Node positions are turned into pixels using the
 * view's public extent and nodeX/nodeY arrays.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.quiz.KnowledgeGraphView;
import app.quiz.QuizBank;
import app.quiz.StudyData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class KnowledgeGraphTest extends UiTest {
    /**
     * Searches the view tree depth first and returns the first KnowledgeGraphView found, or null
     * if there is none.
     */
    private static KnowledgeGraphView graph(View view) {
        if (view instanceof KnowledgeGraphView) return (KnowledgeGraphView) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            KnowledgeGraphView found = graph(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Builds one MotionEvent from flattened x,y pairs, one pointer per pair with ids 0, 1 and so
     * on; e.g. four floats make a two-pointer event.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        // The 20 ms sleep makes each event carry a later timestamp than the one before it.
        SystemClock.sleep(20);
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are both now. metaState and buttonState are zero, x and y
        // precision are 1, and deviceId, edgeFlags, source and flags are zero.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void graphShowsChaptersAndPointsAndAnswersTapsPinchAndDrag() {
        start();
        for (String subject : new String[]{"13667", "00288"}) {
            click("学习资料");
            click(subject);
            click("打开知识图谱");
            assertEquals("diagram", activity.currentScreen);
            KnowledgeGraphView view = graph(activity.getWindow().getDecorView());
            List<String> labels = Arrays.asList(view.labels);
            assertEquals(StudyData.getTitle(activity, subject), labels.get(0));
            String[] chapters = "13667".equals(subject) ? QuizBank.chapterTitles13667 : QuizBank.chapterTitlesOther;
            String[][] points = "13667".equals(subject) ? QuizBank.chapterKeywords13667 : QuizBank.chapterKeywordsOther;
            assertEquals(12, chapters.length);
            for (int c = 0; c < 12; c++) {
                assertTrue(labels.contains(chapters[c]));
                assertTrue(labels.containsAll(Arrays.asList(points[c])));
            }
            // unit is pixels per graph unit: the shorter side spans 2 × extent units, centred on
            // the view's middle. For example, a 1000×800 view with extent 10 gives 40 px per unit,
            // so node (2, -1) lands at (580, 360).
            float w = view.getWidth(), h = view.getHeight(), unit = Math.min(w, h) / (2 * view.extent);
            int chapter = labels.indexOf(chapters[0]);
            tap(view, w / 2 + view.nodeX[chapter] * unit, h / 2 + view.nodeY[chapter] * unit);
            assertEquals(chapters[0], shadowOf(dialog()).getTitle().toString());
            assertEquals(String.join("、", points[0]), shadowOf(dialog()).getMessage().toString());
            dialog().dismiss();

            touch(view, MotionEvent.ACTION_DOWN, w / 2 - 40, h / 2);
            // The second finger goes down as pointer index 1, 80 px to the right of the first.
            touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2 - 40, h / 2, w / 2 + 40, h / 2);
            // Each move spreads the fingers 40 px further apart, reaching 280 px, 3.5 times the
            // starting spread, so the view's scale must pass 1.2.
            for (int step = 1; step <= 5; step++) touch(view, MotionEvent.ACTION_MOVE, w / 2 - 40 - 20 * step, h / 2, w / 2 + 40 + 20 * step, h / 2);
            touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2 - 140, h / 2, w / 2 + 140, h / 2);
            touch(view, MotionEvent.ACTION_UP, w / 2 - 140, h / 2);
            assertTrue("scale " + view.scale, view.scale > 1.2f);

            // A one-finger drag of 100 px right and 60 px down must move both offsets by more than
            // 1.
            float x = view.offsetX, y = view.offsetY;
            touch(view, MotionEvent.ACTION_DOWN, 10, 10);
            for (int step = 1; step <= 5; step++) touch(view, MotionEvent.ACTION_MOVE, 10 + 20 * step, 10 + 12 * step);
            touch(view, MotionEvent.ACTION_UP, 110, 70);
            assertNotEquals(x, view.offsetX, 1f);
            assertNotEquals(y, view.offsetY, 1f);

            ShadowDialog.reset();
            // ShadowDialog.reset() clears the earlier dialog, so the null check proves that this
            // corner tap at (2, h - 2) opened none.
            tap(view, 2, h - 2);
            assertNull(ShadowDialog.getLatestDialog());
            // Back from the graph returns to study_detail. Two more presses reach home, so the
            // loop can start over with the next course.
            activity.onBackPressed();
            assertEquals("study_detail", activity.currentScreen);
            activity.onBackPressed();
            activity.onBackPressed();
            assertEquals("home", activity.currentScreen);
        }
    }
}
