package app.quiz;

import android.view.View;

import cn.lanroria.sn.MainActivity;

import org.json.JSONArray;

// 错题本条目点击：mode 0 删除该错题，其余打开对应章节。
public final class WrongItemClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String subject;
    public final String questionId;

    public WrongItemClickListener(MainActivity activity, String subject, String questionId, int mode) { this.mode = mode; this.activity = activity; this.subject = subject; this.questionId = questionId; }

    @Override public final void onClick(View view) {
        switch (mode) {
            case 0: {
                JSONArray array = activity.loadWrongBook(subject);
                int index = MainActivity.indexOfBaseId(questionId, array);
                // A negative index means the question is not in the list. The list is still saved
                // and the book redrawn.
                if (index >= 0) {
                    array.remove(index);
                }
                activity.saveWrongBook(subject, array);
                activity.showWrongBook();
                break;
            }
            // Mode 1 and every other non-zero mode behave the same and open the chapter at this
            // question.
            case 1:
                activity.openChapter(subject, questionId);
                break;
            default:
                activity.openChapter(subject, questionId);
                break;
        }
    }
}
