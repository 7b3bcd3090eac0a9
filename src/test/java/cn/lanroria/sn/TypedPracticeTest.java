/*
 * Robolectric tests for practice by chosen question types of subject 13667. The first test checks
 * the per-type counts and select-all toggling, and refuses to start with nothing chosen. It then
 * runs multiple-choice and case questions with rejudging, resuming, restarting and the answer
 * card. Finishing must leave no wrong-book entry, no practice record and no saved typed session.
 * The second test seeds a saved session with _v2 ids and expects it to resume on 13667_m01, with
 * the restored questions shown as revealed.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import app.quiz.QuizQuestion;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TypedPracticeTest extends UiTest {
    private void choose(String... types) {
        // Clears every type first so only the listed ones end up chosen. tap clicks the type rows
        // themselves.
        click("取消全选");
        for (String type : types) tap(type);
    }

    @Test
    public void typedPracticeRunsChosenTypesResumesAndStaysOutOfWrongBook() {
        start();
        click("刷题模式");
        click("指定题目类型");
        // The per-type counts sum to 48: 20 + 6 + 12 + 5 + 3 + 2. A type with no questions, such
        // as 计算题, is not listed.
        assertScreen("单选题  ·  20道题", "多选题  ·  6道题", "判断题  ·  12道题", "简答题  ·  5道题", "论述题  ·  3道题",
                "案例题  ·  2道题", "已选 6 种题型，共 48 题", "取消全选");
        assertFalse(screen().contains("计算题"));
        tap("单选题");
        // Deselecting single choice leaves 48 - 20 = 28, and the toggle reads 全选.
        assertScreen("已选 5 种题型，共 28 题", "全选");
        click("全选");
        assertScreen("已选 6 种题型，共 48 题", "取消全选");
        click("取消全选");
        assertScreen("已选 0 种题型，共 0 题", "全选");
        click("开始专项练习");
        // With nothing chosen, start keeps the selector screen.
        assertEquals("type_selector", activity.currentScreen);
        choose("多选题", "案例题");
        // 6 multiple choice plus 2 case gives 8.
        assertScreen("已选 2 种题型，共 8 题");
        click("开始专项练习");
        assertScreen("专项练习", "1 / 8", "下列属于非政府组织的有");
        // A wrong multi answer taps only the first letter of the key, A here.
        answer(false);
        assertScreen("回答错误", "你的答案：A");
        tap("B.");
        tap("D.");
        // Adding B and D and rejudging turns the same question correct.
        click("重新判定当前答案");
        assertScreen("回答正确", "你的答案：ABD");
        click("下一题");
        activity.onBackPressed();
        idle(0);

        // Leaving mid-set saves the session. Starting the same types again offers to resume, and
        // accepting returns to question 2.
        choose("多选题", "案例题");
        click("开始专项练习");
        press(DialogInterface.BUTTON_POSITIVE);
        assertScreen("专项练习", "2 / 8");
        click("上一题");
        assertScreen("回答正确", "你的答案：ABD");
        click("重练");
        // 重练, once confirmed, resets to question 1 unanswered.
        press(DialogInterface.BUTTON_POSITIVE);
        assertScreen("1 / 8", "确认答案");

        click("答题卡");
        // Jumps to question 8 through the answer card and answers it, so finishing points back to
        // the first unanswered question, index 0.
        find(dialog().getWindow().getDecorView(), "8").performClick();
        idle(0);
        answer(false);
        click("完成练习");
        assertEquals("还有题目未完成，已定位到第一道未答题", ShadowToast.getTextOfLatestToast());
        // Answers questions 1 to 7 wrong. The 8th is already done.
        for (int i = 0; i < 7; i++) {
            assertEquals(i, activity.currentIndex);
            answer(false);
            click("下一题");
        }
        click("完成练习");
        assertEquals("专项练习完成", shadowOf(dialog()).getTitle().toString());
        // Every answer was wrong, so 0 are correct. Typed practice writes no wrong book and no
        // history, and it removes its session key.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("已完成 8 题，答对或获得满分 0 题"));
        assertEquals("type_selector", activity.currentScreen);
        assertEquals(0, activity.wrongCount("13667"));
        assertFalse(activity.prefs.contains("practice_history_13667"));
        assertFalse(activity.prefs.contains(MainActivity.typedSessionKey("13667", new LinkedHashSet<>(Arrays.asList("multi", "case")))));

        dialog().dismiss();
        choose("案例题");
        click("开始专项练习");
        answer(false);
        activity.onBackPressed();
        idle(0);
        choose("案例题");
        click("开始专项练习");
        // Declining the resume prompt starts the case set afresh at 1 of 2.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertScreen("1 / 2", "确认答案");
    }

    @Test
    public void restoredDuplicateAnswersAreRemappedToTheKeptQuestion() throws Exception {
        start();
        JSONObject saved = new JSONObject()
                .put("ids", new JSONArray(Arrays.asList("13667_s01", "13667_s03_v2", "13667_m01_v2")))
                .put("answers", new JSONObject().put("13667_s03_v2", "C").put("13667_m01_v2", "BDE"))
                .put("revealed", new JSONArray(Arrays.asList("13667_s03_v2", "13667_m01_v2")))
                .put("currentId", "13667_m01_v2");
        // Built the same way the app builds its key from the subject and the type set, so the
        // seeded session is found.
        String key = MainActivity.typedSessionKey("13667", new LinkedHashSet<>(Arrays.asList("single", "multi")));
        activity.prefs.edit().putString(key, saved.toString()).commit();
        click("刷题模式");
        click("指定题目类型");
        choose("单选题", "多选题");
        click("开始专项练习");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("13667_m01", activity.questions.get(activity.currentIndex).id);
        assertScreen("专项练习", "下列属于非政府组织的有", "你的答案：ABD", "回答正确");
        click("上一题");
        assertScreen("官僚制组织的典型特征是", "你的答案：B", "回答正确");
        // The restored single choice still accepts a tap, and A is judged wrong.
        tap("A.");
        assertScreen("你的答案：A", "回答错误");
    }
}
