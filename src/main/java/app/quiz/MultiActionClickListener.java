package app.quiz;

import android.content.DialogInterface;

import cn.lanroria.sn.MainActivity;

/**
 * Handles a choice in a subject's session dialog, with practice deciding which session key
 * sessionKey builds. Mode 0 resumes the saved session, and mode 1 opens the reset dialog. Any
 * other mode discards the saved session and starts a new one.
 */
public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String subject;
    public final boolean practice;

    public MultiActionClickListener(MainActivity activity, String subject, boolean practice, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.subject = subject;
        this.practice = practice;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        switch (this.mode) {
            case 0:
                // Both flags are cleared and currentSessionKey is set before restoreSession runs,
                // so the restored session is keyed by subject and practice alone.
                activity.isChapterMode = false;
                activity.isTypedPractice = false;
                String sessionKey = MainActivity.sessionKey(subject, practice);
                activity.currentSessionKey = sessionKey;
                activity.restoreSession(subject, sessionKey, practice);
                break;
            case 1:
                activity.showResetDialog(subject, practice);
                break;
            default:
                // The saved entry is removed first, so startSession runs with nothing stored under
                // that key.
                activity.prefs.edit().remove(MainActivity.sessionKey(subject, practice)).apply();
                activity.startSession(subject, practice);
                break;
        }
    }
}
