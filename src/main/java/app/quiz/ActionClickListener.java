/*
 * Dispatches one of three click behaviours chosen by the action code: 0 shows an image from the
 * string payload, 1 starts or resumes a subject session, and any other value advances or submits
 * the current quiz question. The question path reads and changes MainActivity's shared quiz state
 * (questions, currentIndex, revealedIds, answers). It calls saveAnswer before changing the index
 * or grading, so the current entry is recorded first. When flag is set, the first click on a
 * question checks it and the next click moves on or finishes; otherwise the last question opens a
 * submit confirmation.
 */
package app.quiz;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import cn.lanroria.sn.MainActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final Object payload;
    public final boolean flag;

    /**
     * General constructor for actions 0 and 1, which cast payload back to String.
     */
    public ActionClickListener(MainActivity activity, String payload, boolean flag, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
        this.flag = flag;
    }

    /**
     * Fixes action to 2, so onClick skips both switch cases and treats payload as the QuizQuestion
     * being answered.
     */
    public ActionClickListener(MainActivity activity, boolean isChapterMode, QuizQuestion question) {
        action = 2;
        this.activity = activity;
        this.flag = isChapterMode;
        this.payload = question;
    }

    @Override
    public final void onClick(View ignored) {
        MainActivity a = activity;
        switch (action) {
            case 0: {
                a.showImage((String) payload, flag);
                return;
            }
            case 1: {
                String subject = (String) payload;
                // An empty stored value under the session key, including a missing key because of
                // the "" default, means no unfinished session, so a fresh one starts at once.
                // Otherwise the user chooses through MultiActionClickListener action 0 (continue)
                // or 1 (new set).
                if (a.prefs.getString(MainActivity.sessionKey(subject, flag), "").isEmpty()) {
                    a.startSession(subject, flag);
                } else {
                    new AlertDialog.Builder(a).setTitle(flag ? "发现未完成练习" : "发现未完成试卷")
                            .setMessage(flag ? "继续上次逐题练习，还是换一组新题？" : "继续上次进度，还是重新随机生成一套？")
                            .setPositiveButton("继续作答", new MultiActionClickListener(a, subject, flag, 0))
                            .setNegativeButton(flag ? "换一组" : "重新组卷", new MultiActionClickListener(a, subject, flag, 1))
                            .setNeutralButton("取消", null).show();
                }
                return;
            }
            default:
                break;
        }
        // Reached for any action other than 0 and 1; the cast throws ClassCastException if payload
        // is a String.
        QuizQuestion current = (QuizQuestion) payload;
        if (flag) {
            // An unrevealed question is only checked; the index stays put until its id is in
            // revealedIds.
            if (!a.revealedIds.contains(current.id)) {
                a.checkAnswer();
                return;
            }
            a.saveAnswer();
            // On the last question the finishing path is chosen in this order: review mode, then
            // chapter mode, then typed practice, otherwise finishQuiz(false).
            if (a.currentIndex == a.questions.size() - 1) {
                if (a.inWrongMode) {
                    a.processReviewAnswers();
                } else if (a.isChapterMode) {
                    // Jump back to the first question that is still open before showing the result.
                    for (int i = 0; i < a.questions.size(); i++) {
                        if (!a.revealedIds.contains(a.questions.get(i).id)) {
                            a.currentIndex = i;
                            a.persistProgress();
                            a.showQuizPage();
                            Toast.makeText(a, "本章还有未完成的题目，已定位到第一道未答题", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    a.persistProgress();
                    a.showChapterResult();
                } else if (a.isTypedPractice) {
                    for (int i = 0; i < a.questions.size(); i++) {
                        if (!a.revealedIds.contains(a.questions.get(i).id)) {
                            a.currentIndex = i;
                            a.persistProgress();
                            a.showQuizPage();
                            Toast.makeText(a, "还有题目未完成，已定位到第一道未答题", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The loop above returns on any unrevealed question, so every question is
                    // revealed here and completed equals questions.size(). For example, 10
                    // questions with 7 reaching their full score give "已完成 10 题，答对或获得满分 7 题".
                    int completed = 0;
                    int fullScore = 0;
                    for (QuizQuestion completedQuestion : a.questions) {
                        if (a.revealedIds.contains(completedQuestion.id)) {
                            completed++;
                            if (completedQuestion.scoreAnswer(a.answers.get(completedQuestion.id)) >= completedQuestion.score) {
                                fullScore++;
                            }
                        }
                    }
                    // Drops the saved progress entry named by currentSessionKey, because this mode keeps
                    // only unfinished progress.
                    if (a.currentSessionKey != null) {
                        a.prefs.edit().remove(a.currentSessionKey).apply();
                    }
                    // The type selector screen is built first, and the summary dialog is shown
                    // over it.
                    a.showTypeSelector(a.currentSubject);
                    new AlertDialog.Builder(a)
                            .setTitle("专项练习完成")
                            .setMessage("已完成 " + completed + " 题，答对或获得满分 " + fullScore
                                    + " 题。本模式只保存未完成进度，不计入错题本和练习记录。")
                            .setPositiveButton("继续练习", null)
                            .show();
                } else {
                    a.finishQuiz(false);
                }
            } else {
                // Not the last question: advance, and persist so a resumed session reopens at the
                // new index.
                a.currentIndex++;
                a.persistProgress();
                a.showQuizPage();
            }
            return;
        }
        a.saveAnswer();
        if (a.currentIndex == a.questions.size() - 1) {
            // Counts unanswered questions as the size difference, so it relies on answers holding
            // one entry per answered question; 20 questions with 17 answers give 3.
            int unanswered = a.questions.size() - a.answers.size();
            String message = a.inWrongMode
                    ? (unanswered > 0
                    ? "还有 " + unanswered + " 题未作答。完成后，答对题目会移出错题本，未掌握题继续保留。"
                    : "答对题目会自动移出错题本，未掌握题继续保留。")
                    : (unanswered > 0 ? "还有 " + unanswered + " 题未作答，确定提交吗？" : "提交后将立即评分并生成答题记录。");
            // Submission goes through DialogActionListener action 3; "继续检查" only closes the
            // dialog.
            new AlertDialog.Builder(a).setTitle(a.inWrongMode ? "完成错题重练" : "确认交卷").setMessage(message)
                    .setPositiveButton(a.inWrongMode ? "完成重练" : "提交试卷", new DialogActionListener(a, 3))
                    .setNegativeButton("继续检查", null).show();
        } else {
            a.currentIndex++;
            a.persistProgress();
            a.showQuizPage();
        }
    }
}
