/*
 * Shows or hides the answer for one material question. Each click flips the activity's shared
 * materialAnswerShown flag, relabels the button and rebuilds the container. When the answer is
 * shown, it adds a review card and records the question id as seen under "material_seen_" plus
 * key.
 */
package app.quiz;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.lanroria.sn.MainActivity;

import java.util.Collections;
import java.util.HashSet;

public final class AnswerToggleClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Button button;
    public final LinearLayout container;
    public final Question question;
    public final String key;

    public AnswerToggleClickListener(MainActivity activity, Button button, LinearLayout container, Question question, String key) {
        this.activity = activity;
        this.button = button;
        this.container = container;
        this.question = question;
        this.key = key;
    }

    @Override
    public final void onClick(View v) {
        // materialAnswerShown is the answer-shown flag. Each click flips it, and the label and
        // accessibility text follow.
        activity.materialAnswerShown ^= true;
        String text = activity.materialAnswerShown ? "收起答案" : "显示答案";
        button.setText(text);
        button.setContentDescription(activity.materialAnswerShown ? "收起答案" : "显示答案");
        // Clearing first means a hide click leaves the container empty, and a show click never
        // stacks a second card.
        container.removeAllViews();
        if (activity.materialAnswerShown) {
            activity.addReviewCard(container, question);
            String str = this.key;
            // The stored set is copied into a new HashSet, the id is added and the whole set is
            // written back. An id already seen leaves the set unchanged.
            HashSet set = new HashSet(activity.prefs.getStringSet("material_seen_" + str, Collections.emptySet()));
            set.add(question.id);
            activity.prefs.edit().putStringSet("material_seen_" + str, set).apply();
        }
    }
}
