/*
 * Base class for the Robolectric UI tests. start builds MainActivity through setup and runs the
 * main looper. The helpers read every visible TextView in pre-order, join their texts into one
 * string, find views by label prefix, click them, answer questions and press dialog buttons. Each
 * action runs the looper afterwards, so posted work is done before the next assertion. activity is
 * null until start runs, so tests call start before any other helper.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quiz.QuizQuestion;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does: start, read the screen, tap by label, answer dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class UiTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs 1300 ms of looper time, so work the activity posts with a delay up to that time has
        // run before the screen is read.
        idle(1300);
        return activity;
    }

    protected static void idle(long millis) {
        // Advances the main looper's clock by millis and runs what falls due. idle(0) runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected List<TextView> texts() {
        return texts(activity.getWindow().getDecorView());
    }

    protected static List<TextView> texts(View root) {
        List<TextView> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        // A hidden view drops its whole subtree, so text inside GONE or INVISIBLE containers is
        // never found or clicked.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    protected String screen() {
        StringBuilder b = new StringBuilder();
        // One line per visible text in tree order, so tests can check adjacency with newline
        // separators, such as a score line followed by its detail line.
        for (TextView t : texts()) b.append(t.getText()).append('\n');
        return b.toString();
    }

    /** The first visible text starting with label, or null. */
    protected TextView find(String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    protected static TextView find(View root, String label) {
        // Prefix match, so a label like "1. " matches any entry starting that way, and the first
        // in tree order wins.
        for (TextView t : texts(root)) if (t.getText().toString().startsWith(label)) return t;
        return null;
    }

    /** Taps the text, or the nearest parent that listens for taps. */
    protected void click(String label) {
        View v = find(label);
        // On failure, the message lists the current screen name and all visible text.
        assertNotNull(label + " not on " + activity.currentScreen + ":\n" + screen(), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle(0);
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds. Each round pumps the looper so results
        // posted from background threads are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Taps the view itself, as for a radio option. */
    protected void tap(String label) {
        find(label).performClick();
        idle(0);
    }

    protected void assertScreen(String... parts) {
        String text = screen();
        for (String part : parts) assertTrue(part + " not in:\n" + text, text.contains(part));
    }

    /** Answers the question on screen right or wrong and confirms it. */
    protected void answer(boolean right) {
        QuizQuestion q = activity.questions.get(activity.currentIndex);
        // Written answers go in the text box, with 不会 as the wrong answer.
        if (!QuizQuestion.isObjectiveType(q.type)) {
            activity.answerInput.setText(right ? q.answer : "不会");
            click("确认答案");
        } else if ("multi".equals(q.type)) {
            // For a right answer, taps every key letter. For a wrong one, taps only the first,
            // which differs from any key of two or more letters.
            for (char c : (right ? q.answer : q.answer.substring(0, 1)).toCharArray()) tap(c + ".");
            click("确认答案");
        } else tap((right ? q.answer : q.answer.equals("A") ? "B" : "A") + ".");
    }

    protected AlertDialog dialog() {
        // The latest dialog shown, cast to AlertDialog. The cast fails for any other dialog type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void press(int which) {
        dialog().getButton(which).performClick();
        idle(0);
    }
}
