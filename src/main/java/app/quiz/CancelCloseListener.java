/*
 * Dialog cancel listener that restarts the activity's countdown through scheduleTimer when built
 * with resumeTimer true, and otherwise leaves the timer untouched.
 */
package app.quiz;

import android.content.DialogInterface;

import cn.lanroria.sn.MainActivity;

/**
 * Handles a dialog cancel. scheduleTimer runs only when resumeTimer was set.
 */
public final class CancelCloseListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public final boolean resumeTimer;

    public CancelCloseListener(MainActivity activity, boolean resumeTimer) {
        this.activity = activity;
        this.resumeTimer = resumeTimer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (resumeTimer) activity.scheduleTimer();
    }
}
