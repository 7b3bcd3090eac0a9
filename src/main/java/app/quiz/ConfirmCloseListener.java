package app.quiz;

import android.content.DialogInterface;

import cn.lanroria.sn.MainActivity;

/**
 * Positive-button handler. It calls scheduleTimer only when finishOnConfirm is set; otherwise
 * the dialog simply closes.
 */
public final class ConfirmCloseListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean finishOnConfirm;

    public ConfirmCloseListener(MainActivity activity, boolean finishOnConfirm) {
        this.activity = activity;
        this.finishOnConfirm = finishOnConfirm;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity a = activity;
        if (finishOnConfirm) a.scheduleTimer();
    }
}
