package app.quiz;

import android.widget.RadioGroup;

import cn.lanroria.sn.MainActivity;

/**
 * Reacts when an option is chosen in a question's radio group. It calls confirmAnswer if the
 * question's id is already in revealedIds, and checkAnswer otherwise.
 */
public final class ModeCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final MainActivity activity;
    public final QuizQuestion entry;

    public ModeCheckChangeListener(MainActivity activity, QuizQuestion entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checkedId of -1 means the group was cleared, and that event is ignored.
        if (checkedId != -1) {
            boolean answered = activity.revealedIds.contains(entry.id);
            if (answered) {
                activity.confirmAnswer();
                return;
            } else {
                activity.checkAnswer();
                return;
            }
        }
    }
}
