/*
 * Static helpers that append a view to a LinearLayout followed by a spacer of the given size from
 * the activity, so each stacked card or text line, including the last, is followed by a gap.
 */
package app.quiz;

import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroria.sn.MainActivity;

public abstract class LayoutUtils {

    public static void addCardView(LinearLayout layout, LinearLayout card, MainActivity activity, int spacing) {
        layout.addView(card);
        layout.addView(activity.createSpacer(spacing));
    }

    public static void addTextView(LinearLayout layout, TextView view, MainActivity activity, int spacing) {
        layout.addView(view);
        layout.addView(activity.createSpacer(spacing));
    }
}
