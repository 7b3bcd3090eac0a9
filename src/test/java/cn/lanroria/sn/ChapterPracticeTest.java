/*
 * Drives chapter practice through MainActivity's UI. A chapter session is started, answered, left
 * and resumed, and the chapter list, wrong book and result screen are checked after each step.
 * Chapter progress is stored in preferences under MainActivity.chapterSessionKey. The complete
 * helper writes that key directly, so a chapter counts as finished without tapping through it. The
 * second test uses this to mark chapters done, then checks which chapter the result screen offers
 * next.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import app.quiz.QuizBank;
import app.quiz.QuizQuestion;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChapterPracticeTest extends UiTest {
    /**
     * Opens the answer sheet dialog and taps the cell labelled with the 1-based question number.
     * idle(0) follows the click so the caller's next assertion sees the question it jumped to.
     */
    private void jumpTo(int number) {
        click("答题卡");
        find(dialog().getWindow().getDecorView(), String.valueOf(number)).performClick();
        idle(0);
    }

    @Test
    public void chapterPracticeSavesProgressFillsWrongBookAndMovesOn() {
        start();
        click("刷题模式");
        click("章节练习");
        click("00288");
        click("开始练习");
        // Answers one 00288 question before switching course. The last assertions then show that
        // resetting 13667 leaves this course at 1/45 题.
        answer(true);
        activity.onBackPressed();
        idle(0);
        click("13667");
        assertScreen("13667 公共管理", "00288 社会调查", "练习进度", "0/48 题", "正确率", "暂未作答",
                "已练 0/3 题", "开始练习\n第1章 导论与社会治理 · 0/3 题");
        click("开始练习");
        assertScreen("章节练习", "1 / 3", "已确认 0 / 3 题");
        answer(false);
        assertScreen("回答错误", "已确认 1 / 3 题");
        // A wrong answer goes into the 13667 wrong book at once, filed under its base id rather
        // than the raw question id.
        assertEquals("13667_s01", activity.loadWrongBook("13667").optJSONObject(0).optString("baseId"));
        click("下一题");
        activity.onBackPressed();
        idle(0);
        assertScreen("1/48 题", "已练 1/3 题  ·  正确率 0%", "继续练习\n第1章 导论与社会治理 · 1/3 题");

        click("继续练习");
        assertScreen("2 / 3", "已确认 1 / 3 题");
        click("上一题");
        assertScreen("1 / 3", "你的答案：A", "回答错误");
        // Question 2 is left unanswered on purpose. Finishing from question 3 must raise the toast
        // and move back to the first unanswered question, 2 / 3.
        jumpTo(3);
        answer(true);
        click("完成练习");
        assertEquals("本章还有未完成的题目，已定位到第一道未答题", ShadowToast.getTextOfLatestToast());
        assertScreen("2 / 3");
        answer(true);
        click("下一题");
        click("完成练习");
        assertEquals("chapter_result", activity.currentScreen);
        // Two of the three questions were right, which also gives the 67% shown on the list later
        // (2/3 rounded).
        assertScreen("章节练习完成", "已完成 3/3 题", "答对或获得满分 2 题", "继续下一章\n第2章 公共管理主体");

        click("继续下一章");
        assertScreen("第2章 公共管理主体", "1 / 4", "已确认 0 / 4 题");
        answer(true);
        // Confirming 重练 clears this chapter's answers, so the count falls back to 0 / 4 while the
        // earlier answer is discarded.
        click("重练");
        press(DialogInterface.BUTTON_POSITIVE);
        assertScreen("1 / 4", "已确认 0 / 4 题");
        activity.onBackPressed();
        idle(0);
        assertScreen("3/48 题", "已完成 ✓", "已练 3/3 题  ·  正确率 67%", "开始练习\n第2章 公共管理主体 · 0/4 题");
        // Resetting the course's chapter progress clears every chapter session but keeps the wrong
        // book entry, as the length 1 check shows.
        click("重置本课程章节进度");
        press(DialogInterface.BUTTON_POSITIVE);
        assertScreen("0/48 题", "开始练习\n第1章");
        assertEquals(1, activity.loadWrongBook("13667").length());
        click("00288");
        assertScreen("1/45 题", "继续练习");
    }

    /**
     * Saves a session that lists every question of the chapter, answers each with its correct
     * answer and marks all of them revealed, so the app reads the chapter as finished. commit()
     * writes synchronously, so the data is stored before any screen reads it.
     */
    private void complete(String chapter, List<QuizQuestion> questions) throws Exception {
        JSONArray ids = new JSONArray();
        JSONObject answers = new JSONObject();
        for (QuizQuestion q : questions) {
            ids.put(q.id);
            answers.put(q.id, q.answer);
        }
        JSONObject saved = new JSONObject().put("ids", ids).put("answers", answers).put("revealed", ids);
        activity.prefs.edit().putString(MainActivity.chapterSessionKey("13667", chapter), saved.toString()).commit();
    }

    @Test
    public void finishingTheLastChapterWrapsToTheFirstUnfinishedOne() throws Exception {
        start();
        Map<String, List<QuizQuestion>> chapters = QuizBank.groupByChapter(activity, "13667");
        // Only chapter 1 is finished, so the list offers chapter 2 as the next to start.
        complete("topic_0", chapters.get("topic_0"));
        click("刷题模式");
        click("章节练习");
        assertScreen("开始练习\n第2章");
        // Finishing chapter 12, the last one, wraps the offer around. The next chapter shown is
        // the first unfinished one, chapter 2, not chapter 1, which is already done.
        click("第12章 管理途径与工具");
        for (int i = 0; i < 4; i++) {
            answer(true);
            click(i < 3 ? "下一题" : "完成练习");
        }
        assertScreen("继续下一章\n第2章 公共管理主体");
        assertNull(find("本课程题库已全部练完"));

        // Once every chapter is marked complete, the list has neither a start nor a continue
        // button. Finishing a chapter then shows the all-done message and no next-chapter button.
        for (Map.Entry<String, List<QuizQuestion>> e : chapters.entrySet()) complete(e.getKey(), e.getValue());
        activity.onBackPressed();
        idle(0);
        assertFalse(screen().contains("开始练习\n") || screen().contains("继续练习\n"));
        click("第12章 管理途径与工具");
        // Jumping to the last of chapter 12's four questions brings up 完成练习 without answering
        // anything again.
        jumpTo(4);
        click("完成练习");
        assertScreen("本课程题库已全部练完！");
        assertNull(find("继续下一章"));
    }
}
