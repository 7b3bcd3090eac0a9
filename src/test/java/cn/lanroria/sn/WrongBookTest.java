/*
 * Drives the quiz app's wrong-answer book through its screens. Questions are missed on purpose
 * through the overridden answer method. The tests then check how the book lists entries, removes
 * one, runs retries and clears a subject, against both the screen and the JSON stored in prefs.
 * The second test seeds the stored book with a versioned question id and checks that missing the
 * base question merges into that single entry.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import app.quiz.QuizBank;
import app.quiz.QuizQuestion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class WrongBookTest extends UiTest {
    /** A wrong pick: another letter, or for multi choice one right and one wrong letter. */
    private static String wrong(QuizQuestion q) {
        // For any type but multi, any letter other than the answer is wrong: answer "A" gives "B",
        // any other answer gives "A".
        if (!"multi".equals(q.type)) return q.answer.equals("A") ? "B" : "A";
        // Picks the first letter missing from the answer: "ABD" gives 'C', so the pick is "AC",
        // the 原作答 checked in the first test.
        char extra = 'A';
        while (q.answer.indexOf(extra) >= 0) extra++;
        return q.answer.charAt(0) + String.valueOf(extra);
    }

    /** Answers the question on screen right or wrong and confirms it. */
    @Override
    protected void answer(boolean right) {
        QuizQuestion q = activity.questions.get(activity.currentIndex);
        for (char c : (right ? q.answer : wrong(q)).toCharArray()) tap(c + ".");
        // Only multi choice needs the confirm button.
        if ("multi".equals(q.type)) click("确认答案");
    }

    /** Misses every question of 第2章 (13667_s02, _s03, _m01, _t02) in chapter practice. */
    private void missChapterTwo() {
        click("章节练习");
        click("第2章 公共管理主体");
        for (int i = 0; i < 4; i++) {
            answer(false);
            // The fourth and last question ends with 完成练习 instead of 下一题.
            click(i < 3 ? "下一题" : "完成练习");
        }
        activity.onBackPressed();
        idle(0);
        activity.onBackPressed();
        idle(0);
    }

    @Test
    public void wrongBookListsRemovesRetriesAndClearsPerSubject() {
        start();
        click("刷题模式");
        click("章节练习");
        click("00288");
        click("开始练习");
        // This one miss is the single 00288 entry, which the first test checks at its end.
        answer(false);
        activity.onBackPressed();
        idle(0);
        click("13667");
        activity.onBackPressed();
        idle(0);
        missChapterTwo();
        click("错题本（5）");
        assertScreen("13667  公共管理导论（4）", "重练本课 4 道错题", "答错 1 次  ·  ", "原作答：AC  ·  得 0/2分", "正确答案：ABD");
        assertEquals(-14452157, find("A. 行业协会").getCurrentTextColor());
        assertEquals(-14452157, find("D. 志愿者团体").getCurrentTextColor());
        assertEquals(-3591092, find("C. 国务院部委").getCurrentTextColor());
        // An option that was neither picked nor right keeps the hint colour.
        assertEquals(activity.hintColor, find("E. 地方人民政府").getCurrentTextColor());
        click("00288");
        assertScreen("00288  社会调查方法（1）");
        click("13667");

        click("已掌握，移出错题本");
        assertScreen("公共管理导论（3）");
        assertEquals(-1, MainActivity.indexOfBaseId("13667_t02", activity.loadWrongBook("13667")));
        // A snapshot of the book, used to prove that leaving or quitting a retry changes nothing
        // stored.
        String book = activity.loadWrongBook("13667").toString();
        click("下列属于非政府组织的有");
        assertScreen("错题重练", "1 / 1", "下列属于非政府组织的有");
        activity.onBackPressed();
        idle(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(book, activity.loadWrongBook("13667").toString());

        click("重练本课 3 道错题");
        assertScreen("错题重练", "1 / 3", "退出");
        idle(5000);
        assertEquals(9000, activity.remainingSeconds);
        answer(false);
        click("退出");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("wrong_book", activity.currentScreen);
        assertEquals(book, activity.loadWrongBook("13667").toString());

        click("重练本课 3 道错题");
        for (int i = 0; i < 3; i++) {
            QuizQuestion q = activity.questions.get(i);
            answer(false);
            if ("multi".equals(q.type)) {
                // Toggles each option where the wrong pick and the answer differ: "AC" against
                // "ABD" toggles B, C and D, leaving exactly ABD selected.
                for (char c = 'A'; c < 'A' + q.choices.size(); c++)
                    if ((q.answer.indexOf(c) >= 0) != (wrong(q).indexOf(c) >= 0)) tap(c + ".");
                click("重新判定当前答案");
                assertScreen("回答正确");
            }
            click(i < 2 ? "下一题" : "完成重练");
        }
        // Only the multi question was re-judged right, so the other two stay with their wrong
        // count raised to 2.
        assertScreen("本轮掌握 1 / 3", "当前本科仍有 2 道错题");
        click("返回错题本");
        assertScreen("公共管理导论（2）", "答错 2 次");
        assertFalse(screen().contains("下列属于非政府组织的有"));

        click("清空本科错题");
        press(DialogInterface.BUTTON_POSITIVE);
        assertScreen("公共管理导论（0）", "暂无错题");
        // Clearing 13667 leaves the other subject's entry in place.
        assertEquals(1, activity.wrongCount("00288"));
    }

    @Test
    public void aQuestionKeepsOneEntryAcrossVersions() throws Exception {
        start();
        QuizQuestion v2 = QuizBank.loadQuestionMap(activity, "13667").get("13667_s03_v2");
        JSONObject entry = MainActivity.questionToJson(v2, "A", 0, 1, 1L, 1L);
        // Seeds the book with one entry for the _v2 version of s03.
        activity.prefs.edit().putString("wrong_book_13667", new JSONArray().put(entry).toString()).commit();
        click("刷题模式");
        missChapterTwo();
        JSONArray book = activity.loadWrongBook("13667");
        // Four entries, not five, because the miss on s03 merged into the seeded v2 entry, keeping
        // its firstWrongAt.
        assertEquals(4, book.length());
        JSONObject kept = book.optJSONObject(MainActivity.indexOfBaseId("13667_s03", book));
        assertEquals(2, kept.optInt("wrongCount"));
        assertEquals(1L, kept.optLong("firstWrongAt"));

        activity.prefs.edit().putString("wrong_book_13667", new JSONArray().put(entry).toString()).commit();
        click("错题本");
        click("重练本课 1 道错题");
        // The retry shows the seeded v2 text.
        assertScreen("官僚制组织的典型特征是", "B.  层级节制与依规则办事");
        answer(true);
        click("完成重练");
        assertScreen("本轮掌握 1 / 1", "当前本科仍有 0 道错题");
        assertEquals(0, activity.wrongCount("13667"));
    }
}
