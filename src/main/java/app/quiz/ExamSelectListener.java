package app.quiz;

import android.content.DialogInterface;

import cn.lanroria.sn.MainActivity;

import java.util.LinkedHashSet;
import java.util.Set;

// 专项练习对话框回调：mode 0 继续已保存的进度，mode 1 清除进度后重新开始。
public final class ExamSelectListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String sessionKey;
    public final String subject;
    public final Set types;

    /**
     * Argument order selects the mode. (sessionKey, subject, types) gives mode 1 (restart), and
     * (subject, types, sessionKey) gives mode 0 (continue).
     */
    public ExamSelectListener(MainActivity activity, String sessionKey, String subject, LinkedHashSet types) {
        this.mode = 1;
        this.activity = activity;
        this.sessionKey = sessionKey;
        this.subject = subject;
        this.types = types;
    }

    public ExamSelectListener(MainActivity activity, String subject, LinkedHashSet types, String sessionKey) {
        this.mode = 0;
        this.activity = activity;
        this.subject = subject;
        this.types = types;
        this.sessionKey = sessionKey;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                activity.isChapterMode = false;
                activity.currentSessionKey = sessionKey;
                Set selected = activity.practiceTypes;
                // Clear then addAll makes the selection exactly these types, in their insertion
                // order.
                selected.clear();
                selected.addAll(types);
                activity.isPractice = true;
                // Chapter mode, session key, selection and practice flag are all set before
                // restoreSession.
                activity.restoreSession(subject, sessionKey, true);
                break;
            }
            default: {
                // The saved progress under sessionKey is dropped first, so the new typed session
                // cannot resume it.
                activity.prefs.edit().remove(sessionKey).apply();
                LinkedHashSet selected = (LinkedHashSet) types;
                activity.startTypedSession(subject, selected);
                break;
            }
        }
    }
}
