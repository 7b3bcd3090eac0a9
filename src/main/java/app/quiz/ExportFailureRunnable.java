/*
 * Carries one of two deferred actions, picked by mode. Mode 0 reports a failed export in a dialog
 * and treats payload as an Exception. Any other mode treats payload as a Chapter and reopens
 * material subjects for its code, so a payload of the wrong type for its mode throws
 * ClassCastException.
 */
package app.quiz;

import android.app.AlertDialog;

import cn.lanroria.sn.MainActivity;

public final class ExportFailureRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Object payload;

    public ExportFailureRunnable(MainActivity activity, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The dialog is skipped once the activity is finishing or destroyed, because a
                // dialog needs a live activity window and this runnable can run after the activity
                // has gone.
                if (!(activity.isFinishing() || activity.isDestroyed())) {
                    new AlertDialog.Builder(activity)
                            .setTitle("导出失败")
                            .setMessage("未能写入 Download 文件夹：" + ((Exception) payload).getMessage())
                            .setPositiveButton("知道了", null)
                            .show();
                }
                break;
            default:
                activity.showMaterialSubjects(((Chapter) payload).code);
                break;
        }
    }
}
