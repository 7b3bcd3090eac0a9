/*
 * Carries one of two deferred actions, picked by mode. Mode 0 reports a finished PDF export, with
 * message as the saved location, and offers a button that opens the folder through
 * DialogActionListener mode 0. Any other mode reopens the study detail for message, using the
 * activity's current searchQuery and studyFromQuiz.
 */
package app.quiz;

import android.app.AlertDialog;

import cn.lanroria.sn.MainActivity;

public final class ExportSuccessRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String message;

    public ExportSuccessRunnable(MainActivity activity, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // No dialog is built once the activity is finishing or destroyed, because a dialog
                // needs a live activity window.
                if (!(activity.isFinishing() || activity.isDestroyed())) {
                    new AlertDialog.Builder(activity)
                            .setTitle("PDF 已导出")
                            .setMessage("文件已保存到：\n" + message
                                    + "\n\n含A4试题卷、考生信息栏、答题区、参考答案、页眉、页脚和页码。")
                            .setPositiveButton("打开系统目录", new DialogActionListener(activity, 0))
                            .setNegativeButton("知道了", null)
                            .show();
                }
                break;
            default:
                activity.showStudyDetail(message, activity.searchQuery, activity.studyFromQuiz);
                break;
        }
    }
}
