/*
 * Handles clicks for three kinds of view. Whichever constructor is used fills the two Object
 * fields: a note's content and summary views, a type set with a subject, or a material Chapter
 * with an id. onClick casts them back by mode, so the mode passed must match the constructor used,
 * and any mode other than 0 or 1 takes the material path.
 */
package app.quiz;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.lanroria.sn.MainActivity;

import java.util.LinkedHashSet;

/**
 * Mode 0 folds or expands one study note, mode 1 starts typed practice for the chosen types, and
 * mode 2 moves to the next material card.
 */
public final class MainClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object first;
    public final Object second;
    public final TextView toggle;

    /**
     * In this form activity stays null, so it only suits mode 0.
     */
    public MainClickListener(View content, TextView summary, TextView toggle, int mode) {
        this.mode = mode;
        this.activity = null;
        this.first = content;
        this.second = summary;
        this.toggle = toggle;
    }

    public MainClickListener(MainActivity activity, LinkedHashSet types, String subject, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = types;
        this.second = subject;
        this.toggle = null;
    }

    public MainClickListener(MainActivity activity, Chapter material, String id, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = material;
        this.second = id;
        this.toggle = null;
    }

    @Override public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // Content and summary always show in opposite states.
                boolean expand = ((View) first).getVisibility() != View.VISIBLE;
                ((View) first).setVisibility(expand ? View.VISIBLE : View.GONE);
                ((View) second).setVisibility(expand ? View.GONE : View.VISIBLE);
                toggle.setText(expand ? "收起" : "展开");
                break;
            }
            case 1: {
                LinkedHashSet types = (LinkedHashSet) first;
                String subject = (String) second;
                // Progress for this subject and type set is stored under this key, and an empty or
                // absent value means there is none, so practice starts at once.
                String key = MainActivity.typedSessionKey(subject, types);
                if (activity.prefs.getString(key, "").isEmpty()) {
                    activity.startTypedSession(subject, types);
                } else {
                    // The two ExamSelectListener constructors are told apart by argument order:
                    // the key comes last for 继续 and first for 重新开始.
                    new AlertDialog.Builder(activity).setTitle("继续上次的专项练习？")
                            .setMessage("这组题型有未完成的进度，可以继续作答，也可以清除进度重新开始。")
                            .setPositiveButton("继续", new ExamSelectListener(activity, subject, types, key))
                            .setNegativeButton("重新开始", new ExamSelectListener(activity, key, subject, types)).show();
                }
                break;
            }
            default: {
                Chapter material = (Chapter) first;
                // After the last card the button leads back to that subject's sources.
                if (activity.materialQuestionIndex + 1 < material.cards.size()) {
                    activity.showMaterialQuestion((String) second, activity.materialQuestionIndex + 1, false);
                } else {
                    activity.showMaterialSubjects(material.code);
                }
                break;
            }
        }
    }
}
