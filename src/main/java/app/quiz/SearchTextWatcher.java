/*
 * Copies each edited query into the activity's lastQuery and then reruns the supplied list filler.
 * The order matters because the filler filters on lastQuery rather than its own query field.
 */
package app.quiz;

import android.text.Editable;
import android.text.TextWatcher;

import cn.lanroria.sn.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final Runnable onChanged;

    public SearchTextWatcher(MainActivity activity, QuestionListFiller onChanged) {
        this.activity = activity;
        this.onChanged = onChanged;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int st, int c, int a) {}

    @Override
    public final void onTextChanged(CharSequence s, int st, int b, int c) {}

    @Override
    public final void afterTextChanged(Editable s) {
        activity.lastQuery = s.toString();
        onChanged.run();
    }
}
