/*
 * Rebuilds one chapter's question list, showing only cards whose text plus chapter name
 * fuzzy-matches the activity's lastQuery. The card at materialQuestionIndex is marked as current.
 * Each item opens its card through SelectionClickListener action 2, and an empty result shows a
 * hint.
 */
package app.quiz;

import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroria.sn.MainActivity;

public final class QuestionListFiller implements Runnable {
    public final MainActivity activity;
    public final LinearLayout container;
    public final Chapter chapter;
    public final String query;

    public QuestionListFiller(MainActivity activity, LinearLayout container, Chapter chapter, String query) {
        this.activity = activity;
        this.container = container;
        this.chapter = chapter;
        this.query = query;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        // Cleared first so repeated runs replace the list instead of appending to it.
        container.removeAllViews();
        int shown = 0;
        for (int i = 0; i < chapter.cards.size(); i++) {
            Question card = (Question) chapter.cards.get(i);
            // Filters on a.lastQuery, not the query field; query is only handed to the click
            // listener.
            if (!MainActivity.fuzzyMatch(card.text + " " + card.chapterName, a.lastQuery)) {
                continue;
            }
            shown++;
            boolean current = i == a.materialQuestionIndex;
            // Numbers keep the card's position in the chapter, so a filtered list may read 2, 5,
            // 9.
            int number = i + 1;
            String title = card.text;
            TextView item = a.createTextView(number + ". " + title + (current ? " · 当前题" : "") + "  ›",
                    15, current ? a.accentColor : a.colorText, true);
            item.setPadding(a.dp(15), a.dp(15), a.dp(15), a.dp(15));
            // Non-current items get fill -1, which is opaque white as an ARGB int.
            item.setBackground(a.createRoundedBackground(current ? a.softHighlightColor : -1, 1, current ? a.accentColor : a.borderColor, 14));
            item.setSelected(current);
            if (current) {
                // The tag marks the current item so it can be found by tag, and the description
                // lets accessibility services announce its position.
                item.setTag("material_current_question");
                item.setContentDescription("当前题，第 " + number + " 条，" + title);
            }
            item.setOnClickListener(new SelectionClickListener(a, query, i, 2));
            a.applyRipple(item);
            container.addView(item);
            container.addView(a.createSpacer(9));
        }
        if (shown == 0) {
            container.addView(a.createTextView("没有匹配的题目，试试更短的关键词。", 14, a.hintColor, false));
        }
    }
}
