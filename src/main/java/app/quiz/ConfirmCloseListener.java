package app.quiz;

import android.content.DialogInterface;

import cn.lanroria.sn.MainActivity;

/**
 * Positive-button handler. It calls scheduleTimer only when resumeTimer is set; otherwise
 * the dialog simply closes.
 */
public final class ConfirmCloseListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean resumeTimer;

    public ConfirmCloseListener(MainActivity activity, boolean resumeTimer) {
        this.activity = activity;
        this.resumeTimer = resumeTimer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (resumeTimer) activity.scheduleTimer();
    }
}
