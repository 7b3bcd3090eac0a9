/*
 * Checks the mock exam end to end. It covers how a paper is built from per-type quotas, that
 * answers survive moving between questions, and how submission scores the paper, records history
 * and fills the wrong book. It also covers the countdown timer with its autosave and timeout, and
 * resuming or resetting a paper that was left. The helpers read and set answers either through
 * option buttons tagged with letters or through the text input, and move to a question via the
 * answer sheet dialog. State is read from MainActivity's fields and from its session_ and history_
 * preferences, keyed per course.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.quiz.QuizBank;
import app.quiz.QuizQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MockExamTest extends UiTest {
    private void openExam(String subject) {
        click("刷题模式");
        click("模拟考试");
        click(subject);
    }

    /** Taps the options, or types the text. */
    private void answer(String value) {
        // An option is clicked when its tag occurs in value, so "AC" clicks the options tagged A
        // and C.
        if (activity.answerInput != null) activity.answerInput.setText(value);
        else for (TextView t : texts()) if (t instanceof CompoundButton && value.contains(String.valueOf(t.getTag()))) t.performClick();
    }

    /** The answer the page shows: checked option letters, or the typed text. */
    private String shown() {
        if (activity.answerInput != null) return activity.answerInput.getText().toString();
        StringBuilder b = new StringBuilder();
        // Checked tags are appended in view order, so this matches a given answer only when that
        // answer lists its letters in the same order.
        for (TextView t : texts()) if (t instanceof CompoundButton && ((CompoundButton) t).isChecked()) b.append(t.getTag());
        return b.toString();
    }

    /** Opens the 答题卡 sheet and taps the question's number. */
    private void sheet(int index) {
        click("答题卡");
        // Sheet cells are labelled from 1, so index 0 is the cell "1". The closing assertion
        // confirms the jump landed on the intended question.
        for (TextView t : texts(dialog().getWindow().getDecorView())) if (t.getText().toString().equals("" + (index + 1))) t.performClick();
        idle(0);
        assertEquals(index, activity.currentIndex);
    }

    private String timer() {
        return activity.timerView.getText().toString();
    }

    @Test
    public void examBuildsPaperKeepsAnswersAndSubmitsWithScoreRecordAndWrongBook() throws Exception {
        start();
        // Each entry is a course followed by type-and-count tokens. Below, digits and non-digits
        // are split apart, so "truefalse10" gives type truefalse and quota 10.
        String[][] quotas = {{"13667", "single20", "multi5", "truefalse10", "short4", "essay2", "case1"},
                {"00288", "single20", "multi5", "short6", "essay2", "design1", "calc1"}};
        for (String[] quota : quotas) {
            String subject = quota[0];
            click("刷题模式");
            click("模拟考试");
            assertTrue(screen().contains("13667\n公共管理导论\n" + QuizBank.loadQuestions(activity, "13667").size() + "道题"));
            assertTrue(screen().contains("00288\n社会调查方法\n" + QuizBank.loadQuestions(activity, "00288").size() + "道题"));
            click(subject);
            // Each type holds its quota, or every distinct question of the type where the bank holds fewer.
            int size = 0;
            for (int i = 1; i < quota.length; i++) {
                String type = quota[i].replaceAll("\\d", "");
                HashSet<String> bank = new HashSet<>();
                // The bank size counts distinct questions by QuizBank.questionKey, so duplicates
                // in the bank do not raise the expected count. A type with fewer questions than
                // its quota expects all of them.
                for (QuizQuestion q : QuizBank.loadQuestions(activity, subject)) if (q.type.equals(type)) bank.add(QuizBank.questionKey(q));
                int picked = 0;
                for (QuizQuestion q : activity.questions) if (q.type.equals(type)) picked++;
                assertEquals(type, Math.min(Integer.parseInt(quota[i].replaceAll("\\D", "")), bank.size()), picked);
                size += picked;
            }
            assertEquals(size, activity.questions.size());
            // A paper starts at 2 h 30 min, and one second of idling must take it down exactly one
            // tick.
            assertEquals("02:30:00", timer());
            idle(1000);
            assertEquals("02:29:59", timer());

            // One answer of each kind, seen again after 下一题/上一题 and after jumping through the sheet.
            Map<Integer, String> given = new HashMap<>();
            int written = -1;
            for (String type : new String[]{"single", "truefalse", "multi", "short"}) {
                int i = 0;
                while (i < size && !activity.questions.get(i).type.equals(type)) i++;
                if (i == size) continue;
                QuizQuestion q = activity.questions.get(i);
                // A short question is answered with its first keyword so the result page's hit
                // count can be checked. Every other type gets its exact answer.
                given.put(i, type.equals("short") ? q.keywords.get(0) : q.answer);
                if (type.equals("short")) written = i;
                sheet(i);
                answer(given.get(i));
                click("下一题");
                click("上一题");
                assertEquals(given.get(i), shown());
            }
            // At least three of the four kinds, including a short question, must exist, or the
            // later checks would prove too little.
            assertTrue(given.size() >= 3 && written >= 0);
            for (int i : given.keySet()) {
                sheet(i);
                assertEquals(given.get(i), shown());
            }
            sheet(size - 1);
            click("交卷");
            // The confirmation counts unanswered questions as the paper size minus the answers
            // given.
            assertEquals("还有 " + (size - given.size()) + " 题未作答，确定提交吗？", shadowOf(dialog()).getMessage().toString());
            press(DialogInterface.BUTTON_POSITIVE);

            // The expected totals are recomputed with scoreAnswer. The percent is points gained
            // over full points, rounded, e.g. 37 of 80 gives 46. correct counts only objective
            // questions at full score, and missed counts any question below full marks, which must
            // equal the wrong book count.
            int points = 0, gained = 0, objective = 0, correct = 0, missed = 0;
            for (QuizQuestion q : activity.questions) {
                int got = q.scoreAnswer(activity.answers.get(q.id));
                points += q.score;
                gained += got;
                if (QuizQuestion.isObjectiveType(q.type)) objective++;
                if (QuizQuestion.isObjectiveType(q.type) && got == q.score) correct++;
                if (got < q.score) missed++;
            }
            int percent = Math.round(gained * 100f / points);
            String result = screen();
            assertTrue(result, result.contains("\n" + percent + "\n参考分 / 100\n客观题正确：" + correct + " / " + objective + "\n"));
            QuizQuestion w = activity.questions.get(written);
            String kw = w.keywords.get(0);
            assertTrue(result, result.contains("得 " + w.scoreAnswer(kw) + "/" + w.score + "分\n" + w.stem));
            assertTrue(result, result.contains("已命中 " + w.matchKeywords(kw).size() + " 个（"));

            JSONArray history = new JSONArray(activity.prefs.getString("history_" + subject, "[]"));
            JSONObject record = history.getJSONObject(0);
            assertEquals(1, history.length());
            assertEquals(percent, record.getInt("score"));
            // elapsed is 1, matching the single second idled before any answer was given.
            assertEquals(1, record.getLong("elapsed"));
            // details is indexed like the paper, so the short question's entry holds the keyword
            // typed for it.
            assertEquals(kw, record.getJSONArray("details").getJSONObject(written).getString("mine"));
            assertEquals(missed, activity.wrongCount(subject));
            // Submitting removes the course's saved session, so the next visit starts a new paper.
            assertFalse(activity.prefs.contains("session_" + subject));
            click("返回刷题模式");
        }
    }

    @Test
    public void timerAutosavesEveryFifteenTicksAndSubmitsByItselfAtZero() throws Exception {
        start();
        openExam("00288");
        // With 16 seconds left, the next tick reads 15 and the saved session holds remaining 15.
        // Fifteen more seconds reach zero, and the paper submits itself with timeout set in its
        // history record.
        activity.remainingSeconds = 16;
        idle(1000);
        assertEquals("00:00:15", timer());
        assertEquals(15, new JSONObject(activity.prefs.getString("session_00288", "")).getLong("remaining"));
        idle(15000);
        assertTrue(screen().contains("参考分 / 100 · 已到时自动交卷"));
        assertTrue(new JSONArray(activity.prefs.getString("history_00288", "")).getJSONObject(0).getBoolean("timeout"));
        assertFalse(activity.prefs.contains("session_00288"));
    }

    @Test
    public void leftPaperContinuesWithSameStateAndResetAsksBeforeANewPaper() {
        start();
        openExam("13667");
        Map<String, String> answers = new HashMap<>();
        // Index 22 is answered last and stays current, so resuming must restore that index as well
        // as both answers.
        for (int i : new int[]{0, 22}) {
            QuizQuestion q = activity.questions.get(i);
            sheet(i);
            answer(q.answer);
            answers.put(q.id, q.answer);
        }
        // Five seconds pass before leaving, so the resumed timer reads 02:29:55, showing the
        // remaining time was kept.
        idle(5000);
        List<QuizQuestion> paper = new ArrayList<>(activity.questions);
        click("←");
        assertTrue(screen().contains("案例\n检测到未完成试卷，可继续作答"));
        click("13667");
        assertEquals("发现未完成试卷", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(paper, activity.questions);
        assertEquals(answers, activity.answers);
        assertEquals(22, activity.currentIndex);
        assertEquals(paper.get(22).answer, shown());
        assertEquals("02:29:55", timer());

        // 重置 asks; cancelling it by button or back key lets the timer go on.
        click("重置");
        assertEquals("重置当前进度？", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Neither the negative button nor cancel() stops the countdown: four idle seconds after
        // 02:29:55 must read 02:29:51.
        idle(2000);
        click("重置");
        dialog().cancel();
        idle(2000);
        assertEquals("02:29:51", timer());
        click("重置");
        // Confirming clears the answers and returns to question 0 with a full timer on the same
        // paper.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.answers.isEmpty());
        assertEquals(0, activity.currentIndex);
        assertEquals("02:30:00", timer());

        // The card's 重新组卷 asks the same and builds a new paper.
        answer(activity.questions.get(0).answer);
        click("←");
        click("13667");
        // The first press declines resuming the left paper; the second confirms building a new
        // one, which opens with no answers.
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("quiz", activity.currentScreen);
        assertTrue(activity.answers.isEmpty());
    }
}
