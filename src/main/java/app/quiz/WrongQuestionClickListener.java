/*
 * Handles a tap on a saved record. Mode 0 rebuilds the question from the record and starts a
 * review of only that question. Any other mode opens the record's detail page.
 */
package app.quiz;

import android.view.View;
import android.widget.Toast;

import cn.lanroria.sn.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

// 记录条目点击：mode 0 重做该错题，其余查看记录详情。
public final class WrongQuestionClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String subject;
    public final JSONObject record;

    public WrongQuestionClickListener(int mode, MainActivity activity, String subject, JSONObject record) { this.mode = mode; this.activity = activity; this.subject = subject; this.record = record; }

    @Override public final void onClick(View view) {
        switch (mode) {
            case 0:
                QuizQuestion question = activity.restoreQuestion(subject, record);
                // A null result means the record no longer matches any question in the current
                // bank. A toast reports this and no review starts.
                if (question == null) {
                    Toast.makeText(activity, "该错题已无法匹配当前题库", Toast.LENGTH_SHORT).show();
                } else {
                    // A list holding one element means the review contains only this question.
                    ArrayList list = new ArrayList<>();
                    list.add(question);
                    activity.startReview(subject, list);
                }
                break;
            default:
                // historySubject is set to the record's subject before the detail page opens, as
                // MainClickListener2 modes 6 and 7 set it before showHistory.
                activity.historySubject = subject;
                activity.showRecordDetail(subject, record);
                break;
        }
    }
}
