package app.quiz;

import android.content.DialogInterface;

import cn.lanroria.sn.MainActivity;

/**
 * One listener for three dialog buttons. Mode 0 resumes the saved session, 1 opens the reset
 * dialog, and any other mode discards the saved session and starts again.
 */
public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String text;
    public final boolean flag;

    public MultiActionClickListener(MainActivity activity, String text, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        boolean flag = this.flag;
        String text = this.text;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.isChapterMode = false;
                activity.isTypedPractice = false;
                String page = MainActivity.sessionKey(text, flag);
                activity.currentSessionKey = page;
                activity.restoreSession(text, page, flag);
                break;
            case 1:
                String[] questionTypes = MainActivity.questionTypes;
                activity.showResetDialog(text, flag);
                break;
            default:
                // The stored session is removed before startSession runs, so nothing remains under
                // that key when the new session starts.
                activity.prefs.edit().remove(MainActivity.sessionKey(text, flag)).apply();
                activity.startSession(text, flag);
                break;
        }
    }
}
