package app.quiz;

import android.content.DialogInterface;

import cn.lanroria.sn.MainActivity;

/**
 * Handles a dialog cancel. scheduleTimer runs only when finishOnCancel was set.
 */
public final class CancelCloseListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public final boolean finishOnCancel;

    public CancelCloseListener(MainActivity activity, boolean finishOnCancel) {
        this.activity = activity;
        this.finishOnCancel = finishOnCancel;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        MainActivity a = activity;
        if (finishOnCancel) a.scheduleTimer();
    }
}
