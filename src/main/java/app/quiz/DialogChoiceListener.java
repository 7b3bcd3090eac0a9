/*
 * Handles the button of one of three dialogs, chosen by mode. Mode 0 exports the question list in
 * a background thread through DispatchRunnable. Mode 1 saves and applies the tapped theme and
 * closes its own dialog. Any other mode clears a chapter's saved session and reopens the chapter.
 * The meaning of the first and second fields depends on the mode, so each caller must pass the
 * types that mode casts them to.
 */
package app.quiz;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.lanroria.sn.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;

// 对话框按钮回调：导出试卷、选择主题、重新练习本章。
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Serializable first;
    public final Object second;

    public DialogChoiceListener(MainActivity activity, Serializable first, Serializable second, int mode) { this.mode = mode; this.activity = activity; this.first = first; this.second = second; }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                ArrayList list = (ArrayList) second;
                String subject = (String) first;
                // The export runs on its own named thread, so the click returns at once.
                new Thread(new DispatchRunnable(activity, subject, list, 1), "exam-pdf-export").start();
                break;
            }
            case 1:
                // which is the tapped row, so it indexes the styles array. MainClickListener2
                // builds that array in the same order as its labels.
                activity.prefs.edit().putString("theme_style", ((String[]) first)[which]).apply();
                activity.applyTheme(((String[]) first)[which]);
                ((AlertDialog[]) second)[0].dismiss();
                activity.showHome();
                break;
            default:
                activity.prefs.edit().remove(MainActivity.chapterSessionKey((String) first, (String) second)).apply();
                activity.openChapter((String) first, (String) second);
                break;
        }
    }
}
