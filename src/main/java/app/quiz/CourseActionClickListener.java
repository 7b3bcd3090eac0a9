/*
 * Runs one of the activity's actions on a click, with the action picked by the mode fixed at
 * construction; text is the single argument handed to that action. Modes 1 and 8 only ask for
 * confirmation and leave the reset to ProgressResetListener, with mode 0 for chapter progress and
 * mode 1 for the wrong-answer book. Mode 7 builds a shuffled review from the stored wrong-answer
 * records. Any mode above 8 opens the study detail with an empty query.
 */
package app.quiz;

import android.app.AlertDialog;
import android.view.View;

import cn.lanroria.sn.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public final class CourseActionClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String text;

    public CourseActionClickListener(MainActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                activity.showChapterList(text);
                break;
            case 1:
                new AlertDialog.Builder(activity).setTitle("重置章节练习进度？")
                        .setMessage("将清除“" + StudyData.getTitle(activity, text) + "”的章节答案和练习进度。错题本、考试记录及其他练习进度会保留。")
                        .setPositiveButton("重置", new ProgressResetListener(activity, text, 0))
                        .setNegativeButton("取消", null).show();
                break;
            case 2:
                activity.showDiagram(text);
                break;
            case 3:
                // Goes back to the previous material question by passing materialQuestionIndex -
                // 1. The range check, if any, is left to showMaterialQuestion.
                activity.showMaterialQuestion(text, activity.materialQuestionIndex - 1, false);
                break;
            case 4:
                // lastQuery is set to empty before showMaterialList runs, so the list reads the
                // cleared value.
                activity.lastQuery = "";
                activity.showMaterialList(text);
                break;
            case 5:
                activity.openChapter(activity.currentSubject, text);
                break;
            case 6:
                activity.showMaterialSubjects(text);
                break;
            case 7:
                JSONArray records = activity.loadWrongBook(text);
                ArrayList questions = new ArrayList();
                // Records for which restoreQuestion returns null are skipped. The walk runs from
                // last to first, but the shuffle below discards that order.
                for (int i = records.length() - 1; i >= 0; i--) {
                    QuizQuestion question = activity.restoreQuestion(text, records.optJSONObject(i));
                    if (question != null) questions.add(question);
                }
                // When no question survives, the wrong-book screen is shown instead of starting an
                // empty review.
                if (questions.isEmpty()) {
                    activity.showWrongBook();
                } else {
                    Collections.shuffle(questions);
                    activity.startReview(text, questions);
                }
                break;
            case 8:
                new AlertDialog.Builder(activity).setTitle("清空本科错题？")
                        .setMessage(text + " 的错题和错误次数都会删除，考试记录和练习记录不受影响。")
                        .setPositiveButton("确认清空", new ProgressResetListener(activity, text, 1))
                        .setNegativeButton("取消", null).show();
                break;
            default:
                activity.showStudyDetail(text, "", false);
                break;
        }
    }
}
