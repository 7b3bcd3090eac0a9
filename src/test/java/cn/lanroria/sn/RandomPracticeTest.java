/*
 * Robolectric tests for the one-by-one practice mode, driven through visible labels with the
 * UiTest helpers. The first test runs two subjects end to end: confirming with no answer is
 * refused; a wrong first answer is shown, locks the options and lands in the wrong book; later
 * questions are answered right; the study-notes link is opened and closed on the second question;
 * and finishing stores exactly one practice record and removes the session key, with no exam
 * history written. The second test leaves a set midway and resumes it from the dialog with its
 * index and answers intact, then replaces it with a new set whose stored session has no answers.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.quiz.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RandomPracticeTest extends UiTest {
    /**
     * Reads activity.questions at activity.currentIndex on every call, so it follows navigation
     * such as 下一题 instead of holding on to one question.
     */
    private QuizQuestion current() {
        return activity.questions.get(activity.currentIndex);
    }

    /** Enters an answer as a user does (a single choice is judged on the tap), then confirms it. */
    private void answer(String value) {
        // Only written questions have a text input. Otherwise each visible CompoundButton whose
        // tag string occurs in value is clicked, so a value of AB taps the options tagged A and B.
        if (activity.answerInput != null) activity.answerInput.setText(value);
        else for (TextView t : texts()) if (t instanceof CompoundButton && value.contains(String.valueOf(t.getTag()))) t.performClick();
        idle(0);
        // If the tap already judged the question, its id is in revealedIds and confirming again is
        // skipped.
        if (!activity.revealedIds.contains(current().id)) click("确认答案");
    }

    /**
     * An answer containing A gets B, and any other answer gets A, so the result never equals
     * q.answer.
     */
    private static String wrong(QuizQuestion q) {
        return q.answer.contains("A") ? "B" : "A";
    }

    @Test
    public void practiceConfirmsLocksBooksMissesOpensNotesAndFinishesWithPracticeRecord() throws Exception {
        start();
        click("刷题模式");
        click("逐题练习");
        // The whole flow repeats per subject. The prefs keys checked below carry the subject code
        // as a suffix.
        for (String subject : new String[]{"13667", "00288"}) {
            click(subject);
            // In this mode the timer view holds the mode label.
            assertEquals("逐题练习", activity.timerView.getText().toString());
            // Confirming before answering must only toast and reveal nothing.
            click("确认答案");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先作答"));
            assertTrue(activity.revealedIds.isEmpty());

            QuizQuestion first = current();
            answer(wrong(first));
            assertTrue(screen().contains("回答错误\n你的答案：" + wrong(first) + "\n正确答案：" + first.answer + "\n"));
            assertFalse(find("A.").isEnabled());
            // The first wrong-book entry records the missed question's id with a count of 1 after
            // a single miss.
            JSONObject entry = activity.loadWrongBook(subject).getJSONObject(0);
            assertEquals(first.id, entry.getString("sourceId"));
            assertEquals(1, entry.getInt("wrongCount"));

            boolean sawWritten = false;
            // Stops once currentIndex is the last index, so each later question is visited once.
            while (activity.currentIndex < activity.questions.size() - 1) {
                click("下一题");
                QuizQuestion q = current();
                answer(q.answer);
                if (activity.currentIndex == 1) {
                    // The study notes open searched for the question's point; back returns to this question.
                    click("查看相关学习资料");
                    // Every EditText on the notes screen must hold the query the activity searched
                    // with.
                    for (TextView t : texts()) if (t instanceof EditText) assertEquals(activity.searchQuery, t.getText().toString());
                    // The query must be non-empty, and the match-count line must be present and
                    // not report zero hits.
                    assertTrue(!activity.searchQuery.isEmpty() && find("找到 ") != null && find("找到 0 ") == null);
                    click("←");
                    assertEquals(1, activity.currentIndex);
                    assertTrue(screen().contains(q.stem + "\n") && screen().contains("回答正确"));
                }
                // Only the first written question is checked. Answering it with its own reference
                // answer must give full keyword score, for example 5/5 when q.score is 5, and lock
                // the input.
                if (!sawWritten && !QuizQuestion.isObjectiveType(q.type)) {
                    sawWritten = true;
                    assertTrue(screen().contains("关键词参考分 " + q.score + "/" + q.score + "\n你的答案：" + q.answer + "\n参考答案：" + q.answer + "\n"));
                    assertFalse(activity.answerInput.isEnabled());
                }
            }
            assertTrue(sawWritten);
            // Only the deliberate miss on the first question counts, since every later answer was
            // correct.
            assertEquals(1, activity.wrongCount(subject));
            click("完成练习");
            assertTrue(screen().startsWith("本次练习估分"));
            JSONArray history = new JSONArray(activity.prefs.getString("practice_history_" + subject, "[]"));
            assertEquals(1, history.length());
            // Finishing must neither write exam history nor keep the resumable session.
            assertFalse(activity.prefs.contains("history_" + subject) || activity.prefs.contains("practice_session_" + subject));
            click("返回逐题练习");
            assertEquals("practice_subjects", activity.currentScreen);
        }
    }

    @Test
    public void savedSetIsOfferedAgainAndChangeSetStartsANewPlainSet() throws Exception {
        start();
        click("刷题模式");
        click("逐题练习");
        click("13667");
        QuizQuestion first = current();
        answer(first.answer);
        click("下一题");
        // Copied before leaving, so the resumed set can be compared question by question and in
        // order.
        List<QuizQuestion> set = new ArrayList<>(activity.questions);
        click("←");
        // Back on the subject list, an unfinished set is advertised and choosing the subject asks
        // whether to continue.
        assertTrue(screen().contains("检测到未完成练习，可继续"));
        click("13667");
        assertEquals("发现未完成练习", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting restores the same questions and the second position, index 1.
        assertEquals(set, activity.questions);
        assertEquals(1, activity.currentIndex);
        click("上一题");
        // The first answer is still revealed after resuming, and its options stay locked.
        assertTrue(screen().contains("回答正确\n你的答案：" + first.answer));
        assertFalse(find("A.").isEnabled());

        // 换题 asks first. Accepting starts a new set at index 0 with nothing revealed, and the
        // stored session for 13667 is rewritten with an empty answers object.
        click("换题");
        assertEquals("换一组练习题？", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("逐题练习", activity.timerView.getText().toString());
        assertTrue(activity.revealedIds.isEmpty() && activity.answers.isEmpty());
        assertEquals(0, activity.currentIndex);
        assertEquals(0, new JSONObject(activity.prefs.getString("practice_session_13667", "")).getJSONObject("answers").length());
    }
}
