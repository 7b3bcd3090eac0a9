package app.quiz;

import android.content.DialogInterface;

import cn.lanroria.sn.MainActivity;

import java.util.LinkedHashSet;
import java.util.Set;

// 专项练习对话框回调：mode 0 继续已保存的进度，mode 1 清除进度后重新开始。
public final class ExamSelectListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String key;
    public final String title;
    public final Set types;

    /**
     * Argument order selects the mode. (key, title, types) gives mode 1 (restart), and (key,
     * types, title) gives mode 0 (continue). Swapping the arguments silently swaps the behaviour.
     */
    public ExamSelectListener(MainActivity activity, String key, String title, LinkedHashSet types) {
        this.mode = 1;
        this.activity = activity;
        this.key = key;
        this.title = title;
        this.types = types;
    }

    public ExamSelectListener(MainActivity activity, String key, LinkedHashSet types, String title) {
        this.mode = 0;
        this.activity = activity;
        this.key = key;
        this.types = types;
        this.title = title;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                activity.isChapterMode = false;
                activity.currentSessionKey = title;
                Set selected = activity.practiceTypes;
                // Clear then addAll makes the selection exactly these types, in their insertion
                // order.
                selected.clear();
                selected.addAll(types);
                activity.isPractice = true;
                // Chapter mode, title, selection and practice flag are all set before
                // restoreSession.
                activity.restoreSession(key, title, true);
                break;
            }
            default: {
                MainActivity activity = this.activity;
                // The saved progress under key is dropped first, so the new typed session cannot
                // resume it.
                activity.prefs.edit().remove(key).apply();
                LinkedHashSet selected = (LinkedHashSet) types;
                activity.startTypedSession(title, selected);
                break;
            }
        }
    }
}
