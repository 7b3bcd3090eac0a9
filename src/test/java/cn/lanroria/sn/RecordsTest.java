/*
 * Robolectric tests for the records screens. These read JSON arrays of records that the tests keep
 * in prefs under history_ plus subject for exams and practice_history_ plus subject for practice.
 * Records of three shapes are used: score and time only, ids with answers, and a full record from
 * a submitted exam. The list must show them newest first with their average, and with details or
 * an old-record note. The tests also cover deleting one record, clearing a subject, and a delete
 * confirmed after the stored array changed.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import app.quiz.QuizBank;
import app.quiz.QuizQuestion;

import org.json.JSONArray;
import org.junit.Test;

public class RecordsTest extends UiTest {
    /** A record as the oldest versions stored it: score and time only. */
    private static final String OLD = "{\"time\":1000,\"score\":40,\"correct\":1,\"total\":2,\"elapsed\":125}";

    /** A record as later versions stored it: question ids and answers, no snapshot. */
    private String idsOnly(String subject) {
        // Uses the subject's first bank question so the detail view can be matched on its stem and
        // answer. Its time of 2000 puts it between OLD and the exam.
        QuizQuestion q = QuizBank.loadQuestions(activity, subject).get(0);
        return "{\"time\":2000,\"score\":61,\"correct\":1,\"total\":1,\"elapsed\":60,\"ids\":[\"" + q.id + "\"],\"answers\":{\"" + q.id + "\":\"" + q.answer + "\"}}";
    }

    private void seed(String key, String... records) {
        // Replaces the key with a JSON array of the records, committed synchronously so the app
        // reads it at once.
        activity.prefs.edit().putString(key, "[" + String.join(",", records) + "]").commit();
    }

    @Test
    public void recordsPerSubjectNewestFirstWithAverageDetailsDeleteAndClear() throws Exception {
        start();
        seed("history_13667", OLD, idsOnly("13667"));
        seed("practice_history_00288", OLD, idsOnly("00288"));
        // The newest record, with its full snapshot, from a submitted exam.
        click("刷题模式");
        click("模拟考试");
        click("13667");
        // Answers only the first question, then jumps through the answer card to the last one,
        // whose button text equals the question count.
        find("A.").performClick();
        click("答题卡");
        for (TextView t : texts(dialog().getWindow().getDecorView())) if (t.getText().toString().equals("" + activity.questions.size())) t.performClick();
        idle(0);
        click("交卷");
        press(DialogInterface.BUTTON_POSITIVE);
        int score = activity.totalScore;
        click("返回刷题模式");

        click("答题记录");
        String list = screen();
        // The average covers all three records. With an exam score of 0, for example, it is 101 /
        // 3 = 33.7 at one decimal.
        assertTrue(list, list.contains(String.format("平均分\n%.1f 分\n共 3 次模拟考试\n", (40 + 61 + score) / 3f)));
        int newest = list.indexOf("\n" + score + " 分\n"), middle = list.indexOf("\n61 分\n"), oldest = list.indexOf("\n40 分\n");
        // Newest first: the exam score comes before 61, which comes before 40.
        assertTrue(list, 0 < newest && newest < middle && middle < oldest);
        assertTrue(list, list.contains("61 分\n客观题 1/1  ·  用时 1分0秒\n查看答题详情  ›"));
        assertTrue(list, list.contains("40 分\n客观题 1/2  ·  用时 2分5秒\n旧记录未保存题目明细"));
        click(score + " 分");
        String detail = screen();
        assertTrue(detail.startsWith("←\n考试详情\n13667  公共管理导论\n" + score + " 分\n"));
        // Each question from the snapshot is listed with its stem, followed by option A when it
        // has options.
        for (QuizQuestion q : activity.questions) assertTrue(q.stem, detail.contains(q.stem + "\n" + (q.choices.isEmpty() ? "" : "A. " + q.choices.get(0))));
        click("←");
        click("61 分");
        QuizQuestion q = QuizBank.loadQuestions(activity, "13667").get(0);
        assertTrue(screen().contains(q.stem + "\n") && screen().contains("你的答案：" + q.answer));
        click("←");
        click("40 分");
        assertTrue(screen().contains("这是一条旧版记录"));
        click("←");

        click("练习记录");
        click("00288");
        // (40 + 61) / 2 = 50.5. Practice records show no elapsed time.
        assertTrue(screen().contains("平均分\n50.5 分\n共 2 次逐题练习\n"));
        assertFalse(screen().contains("用时"));
        click("删除");
        assertEquals("删除这条练习记录？", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The record listed first, the newer one, was removed and OLD kept.
        assertEquals("[" + OLD + "]", activity.prefs.getString("practice_history_00288", ""));
        assertTrue(screen().contains("共 1 次逐题练习"));

        click("考试记录");
        click("13667");
        click("清空本科考试记录");
        assertEquals("清空记录？", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.prefs.contains("history_13667"));
        assertTrue(screen().contains("暂无考试记录"));
        // Clearing exam records leaves the practice records of another subject untouched.
        assertEquals("[" + OLD + "]", activity.prefs.getString("practice_history_00288", ""));
    }

    @Test
    public void recordThatChangedBeforeDeletionIsKept() {
        start();
        seed("history_00288", OLD, idsOnly("00288"));
        click("刷题模式");
        click("模拟考试");
        click("查看考试记录");
        click("00288");
        click("删除");
        String changed = "[" + OLD + "," + OLD.replace("40", "45") + "]";
        // The stored array changes between opening the delete dialog and confirming it. The app
        // must then leave the changed array as it is and list the new 45-point record.
        activity.prefs.edit().putString("history_00288", changed).commit();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(changed, activity.prefs.getString("history_00288", ""));
        assertTrue(screen().contains("45 分"));
    }
}
