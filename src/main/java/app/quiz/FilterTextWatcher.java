/*
 * Live filter for a topic list. On each edit it stores the query on the activity, refreshes the
 * option buttons, re-renders the note list and then updates the count label. Only afterTextChanged
 * acts; the other two callbacks are empty.
 */
package app.quiz;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroria.sn.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class FilterTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final List buttons;
    public final List values;
    public final LinearLayout container;
    public final List notes;
    public final TextView countView;

    /**
     * The lists are stored as passed, not copied, so later changes the caller makes to them appear
     * in the next filter pass.
     */
    public FilterTextWatcher(MainActivity activity, ArrayList buttons, ArrayList values, LinearLayout container, ArrayList notes, TextView countView) {
        this.activity = activity;
        this.buttons = buttons;
        this.values = values;
        this.container = container;
        this.notes = notes;
        this.countView = countView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text = editable.toString();
        // Stored on the activity so the current query stays available outside this watcher.
        activity.searchQuery = text;
        activity.updateOptionButtons((ArrayList) buttons, (ArrayList) values, editable.toString());
        int visible = activity.renderNoteList(container, (ArrayList) notes, editable.toString());
        // Empty text shows the total number of topics. Otherwise it shows the count reported by
        // renderNoteList, e.g. "找到 3 个相关专题".
        countView.setText(editable.length() == 0 ? "共 " + notes.size() + " 个专题" : "找到 " + visible + " 个相关专题");
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
