/*
 * Handles four modes. Mode 0 builds an answer-sheet dialog of numbered buttons coloured by
 * completion, with the current question ringed. Mode 1 opens quiz history, 2 opens the
 * wrong-question book, and any other value opens practice history; each sets the return screen
 * before navigating.
 */
package app.quiz;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;

import cn.lanroria.sn.MainActivity;

public final class AnswerSheetClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public AnswerSheetClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity a = activity;
        switch (mode) {
            case 0: {
                // Saves first so the current question's answer counts toward the done colours and
                // the title tally.
                a.saveAnswer();
                // A one-element array lets the button listeners receive the dialog before it
                // exists; the slot is filled once the builder creates it.
                final AlertDialog[] dialog = new AlertDialog[1];
                LinearLayout sheet = a.createColumn();
                sheet.setPadding(a.dp(16), a.dp(8), a.dp(16), a.dp(8));
                LayoutUtils.addTextView(sheet, a.createTextView(a.isChapterMode ? "浅粉：待完成　紫色：已确认　红圈：当前位置"
                        : "浅粉：未答　　紫色：已答　　红圈：当前位置", 12, a.hintColor, false), a, 12);

                int columns = 5;
                // Buttons go in rows of 5. For example, 12 questions give rows 1–5, 6–10 and
                // 11–12; the last row is padded with three Space views so every cell keeps equal
                // weight.
                for (int start = 0; start < a.questions.size(); start += columns) {
                    ViewGroup row = a.newRow();
                    for (int col = 0; col < columns; col++) {
                        int i = start + col;
                        if (i < a.questions.size()) {
                            // In chapter mode a question counts as done once revealed; otherwise
                            // it counts once an answer exists.
                            boolean done = a.isChapterMode ? a.revealedIds.contains(a.questions.get(i).id) : a.answers.containsKey(a.questions.get(i).id);
                            boolean current = i == a.currentIndex;
                            int bg = done ? a.successColor : a.softHighlightColor;
                            int fg = done ? Color.WHITE : a.colorText;
                            int style = current ? 2 : 1;
                            // The current question gets the red stroke whether or not it is done.
                            int stroke = current ? 0xffe85062 : done ? a.successColor : a.borderColor;
                            View button = a.createStyledButton(String.valueOf(i + 1), bg, fg, style, stroke);
                            button.setOnClickListener(new SelectionClickListener(a, dialog, i, 1));
                            row.addView(button, new LinearLayout.LayoutParams(0, a.dp(52), 1));
                        } else {
                            row.addView(new Space(a), new LinearLayout.LayoutParams(0, a.dp(52), 1));
                        }
                        // Spacers go only between cells, so each row of 5 gets 4 gaps.
                        if (col < columns - 1) {
                            row.addView(a.createHorizontalSpacer(7));
                        }
                    }
                    sheet.addView(row);
                    sheet.addView(a.createSpacer(8));
                }

                ScrollView scroller = new ScrollView(a);
                scroller.addView(sheet);
                // The title shows progress such as "已答 7/20", counting revealed ids in chapter
                // mode.
                dialog[0] = new AlertDialog.Builder(a)
                        .setTitle("答题卡 · " + (a.isChapterMode ? "已确认 " + a.revealedIds.size() : "已答 " + a.answers.size()) + "/" + a.questions.size())
                        .setView(scroller)
                        .setNegativeButton("关闭", null)
                        .create();
                dialog[0].show();
                return;
            }
            case 1: {
                a.historyPractice = false;
                a.historyReturnTo = "quiz_subjects";
                a.showHistory();
                return;
            }
            case 2: {
                a.wrongBookReturnTo = "quiz_subjects";
                a.showWrongBook();
                return;
            }
            default: {
                a.historyPractice = true;
                a.historyReturnTo = "practice_subjects";
                a.showHistory();
                return;
            }
        }
    }
}
