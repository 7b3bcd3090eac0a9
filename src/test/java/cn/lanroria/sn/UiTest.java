package cn.lanroria.sn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        idle(1300);
        return activity;
    }

    protected static void idle(long millis) {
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
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    protected String screen() {
        StringBuilder b = new StringBuilder();
        for (TextView t : texts()) b.append(t.getText()).append('\n');
        return b.toString();
    }

    /** The first visible text starting with label, or null. */
    protected TextView find(String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    protected static TextView find(View root, String label) {
        for (TextView t : texts(root)) if (t.getText().toString().startsWith(label)) return t;
        return null;
    }

    /** Taps the text, or the nearest parent that listens for taps. */
    protected void click(String label) {
        View v = find(label);
        assertNotNull(label + " not on " + activity.currentScreen + ":\n" + screen(), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle(0);
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void press(int which) {
        dialog().getButton(which).performClick();
        idle(0);
    }
}
