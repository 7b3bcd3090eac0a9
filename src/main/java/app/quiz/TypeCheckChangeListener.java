package app.quiz;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a set of chosen question types in step with one type's check box. It then refreshes the
 * select-all label and a summary showing how many types and questions are chosen.
 */
public final class TypeCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Set selected;
    public final String type;
    public final Button toggleButton;
    public final Map counts;
    public final TextView summaryView;

    public TypeCheckChangeListener(LinkedHashSet selected, String type, Button toggleButton, LinkedHashMap counts, TextView summaryView) {
        this.selected = selected;
        this.type = type;
        this.toggleButton = toggleButton;
        this.counts = counts;
        this.summaryView = summaryView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Adding and removing are idempotent, so a repeated event for the same state leaves the
        // set and the summary unchanged.
        if (checked) {
            this.selected.add(this.type);
        } else {
            this.selected.remove(this.type);
        }
        // The label shows the cancel text only when the set size equals the number of types in
        // counts.
        this.toggleButton.setText(this.selected.size() == this.counts.size() ? "取消全选" : "全选");
        // The total sums the counts of the selected types; types with 10 and 5 questions give 15.
        // Every selected type needs an entry in counts, because a missing one yields null and
        // unboxing it throws.
        int number = 0;
        for (String selectedType : (Set<String>) this.selected) {
            number += ((Integer) this.counts.get(selectedType)).intValue();
        }
        this.summaryView.setText("已选 " + this.selected.size() + " 种题型，共 " + number + " 题");
    }
}
