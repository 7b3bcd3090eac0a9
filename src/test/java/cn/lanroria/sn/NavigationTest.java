/*
 * Walks MainActivity's screens, checking rotation and back navigation, then checks what leaving a
 * quiz saves. rotate() flips orientation through the Robolectric controller. It requires the same
 * activity instance, screen name and text but a new root view, so each screen must be redrawn from
 * the activity's state. back() presses back and checks the screen name it lands on. The second
 * test pauses and resumes the activity: a mock exam must save its answers, index and remaining
 * time and restart its timer, while a practice session saves without starting any timer.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.quiz.QuizQuestion;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends UiTest {
    private void back(String expected) {
        activity.onBackPressed();
        idle(0);
        assertEquals(expected, activity.currentScreen);
    }

    /** Picks the right answer of the question on screen without confirming it. */
    private QuizQuestion answer() {
        // Handles the three answer widgets in turn: a radio group for one-letter answers, check
        // boxes checked when their tag occurs in the answer, otherwise the text input.
        QuizQuestion q = activity.questions.get(activity.currentIndex);
        if (activity.optionGroup != null) {
            for (int i = 0; i < activity.optionGroup.getChildCount(); i++) {
                RadioButton option = (RadioButton) activity.optionGroup.getChildAt(i);
                if (q.answer.equals(option.getTag())) option.setChecked(true);
            }
        } else if (!activity.optionBoxes.isEmpty()) {
            for (Object box : activity.optionBoxes) ((CheckBox) box).setChecked(q.answer.contains((String) ((CheckBox) box).getTag()));
        } else {
            activity.answerInput.setText(q.answer);
        }
        idle(0);
        return q;
    }

    /** Jumps through the answer sheet to the last question. */
    private void toLast() {
        click("答题卡");
        // Sheet cells are numbered from 1, so the last cell is labelled with the question count.
        String last = String.valueOf(activity.questions.size());
        for (TextView t : texts(dialog().getWindow().getDecorView())) if (t.getText().toString().equals(last)) t.performClick();
        idle(0);
        assertEquals(activity.questions.size() - 1, activity.currentIndex);
    }

    /** Answers and confirms up to max questions of a confirming quiz, moving on after each. */
    private void finishConfirming(int max) {
        // The loop also stops once the screen is no longer quiz, so a large max simply runs until
        // the practice ends.
        for (int i = 0; i < max && "quiz".equals(activity.currentScreen); i++) {
            answer();
            if (find("确认答案") != null) click("确认答案"); // a picked single choice is judged at once
            // Moves on with 下一题 while it is shown. On the last question it finishes instead, with
            // 完成重练 in wrong-book retry mode.
            click(find("下一题") != null ? "下一题" : activity.inWrongMode ? "完成重练" : "完成练习");
        }
    }

    private void openImage() {
        // The image is taken as the view just before its hint text in the same parent. Tapping it
        // must open material_image, and a screen without the hint fails the test.
        for (TextView t : texts()) if (t.getText().toString().equals("点击图示可放大查看")) {
            ViewGroup parent = (ViewGroup) t.getParent();
            ((ImageView) parent.getChildAt(parent.indexOfChild(t) - 1)).performClick();
            idle(0);
            assertEquals("material_image", activity.currentScreen);
            return;
        }
        throw new AssertionError("no image on " + activity.currentScreen);
    }

    /** Rotates the device: the same screen is drawn anew with the same texts. */
    private void rotate() {
        String name = activity.currentScreen, before = screen();
        // The first child of the content frame is kept, so the page can later be proved to be a
        // new view.
        View page = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        // Switches to whichever orientation is not current, so repeated calls alternate.
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        idle(0);
        // The same instance after the change shows the activity handled the rotation itself rather
        // than being recreated.
        assertSame(activity, controller.get());
        assertEquals(name, activity.currentScreen);
        assertNotSame(name + " redrawn", page, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(before, screen());
    }

    /**
     * Walks every screen: each one rotates in place with the same state, and back goes where
     * onBackPressed says.
     */
    @Test
    public void everyScreenRotatesInPlaceAndGoesBack() throws Exception {
        // Building the activity alone leaves it on the splash, as the assertion message names it,
        // where a single back press finishes it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.onBackPressed();
        assertTrue("back on the splash leaves", activity.isFinishing());

        start();
        rotate();
        activity.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // Waiting past the two-second window makes the next press count as a first press again, so
        // it only warns.
        Thread.sleep(2100); // the app reads the wall clock
        activity.onBackPressed();
        assertFalse("a second press after two seconds only warns again", activity.isFinishing());

        click("学习资料");
        rotate();
        click("13667");
        click("易错辨析");
        rotate();
        assertTrue(screen().contains("找到 1 个相关专题"));
        click("打开知识图谱");
        rotate();
        back("study_detail");
        click("最新资料");
        openImage();
        rotate();
        back("study_detail");
        back("study_subjects");
        back("home");

        click("考点背诵");
        rotate();
        click("开始背诵");
        back("material_sources");
        click("开始背诵");
        click("下一条");
        click("下一条");
        click("显示答案");
        rotate();
        openImage();
        rotate();
        back("material_question");
        assertTrue(screen().contains("第 3 / 4 条"));
        assertNotNull(find("收起答案"));
        click("题目目录");
        rotate();
        back("material_sources");
        back("home");

        click("刷题模式");
        rotate();
        click("模拟考试");
        rotate();
        click("13667");
        QuizQuestion first = answer();
        rotate();
        // After rotating, the picked answer is already in session_13667, stored under the
        // question's id.
        assertEquals(first.answer, new JSONObject(activity.prefs.getString("session_13667", "")).getJSONObject("answers").getString(first.id));
        back("quiz_subjects");
        assertEquals("答题进度已保存，下次可继续作答", ShadowToast.getTextOfLatestToast());
        click("13667");
        press(DialogInterface.BUTTON_POSITIVE);
        click("下一题");
        answer();
        // Idling 9000 seconds, the full exam time, runs the timer out. The two questions answered
        // correctly give 客观题正确：2.
        idle(9000 * 1000L);
        assertEquals("result", activity.currentScreen);
        assertTrue(screen().contains("已到时自动交卷"));
        assertTrue(screen().contains("客观题正确：2 / "));
        rotate();
        back("quiz_modes");

        click("模拟考试");
        click("查看考试记录");
        rotate();
        click("查看答题详情");
        rotate();
        back("history");
        back("quiz_subjects");
        click("错题本");
        rotate();
        click("重练本课");
        answer();
        if (find("确认答案") != null) click("确认答案");
        rotate();
        back("quiz");
        assertEquals("退出错题重练？", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("wrong_book", activity.currentScreen);
        click("重练本课");
        // Answers the first retry question, jumps to the last and answers that too, so exactly two
        // are mastered in this round.
        finishConfirming(1);
        toLast();
        finishConfirming(1);
        assertEquals("wrong_result", activity.currentScreen);
        // Two of the round mastered: the three numbers differ, so a mix-up shows.
        assertTrue(screen().contains("本轮掌握 2 / " + activity.retryTotal));
        assertTrue(screen().contains("当前本科仍有 " + (activity.retryTotal - 2) + " 道错题"));
        rotate();
        back("wrong_book");
        back("quiz_subjects");
        back("quiz_modes");

        click("逐题练习");
        rotate();
        click("13667");
        back("practice_subjects");
        click("13667");
        press(DialogInterface.BUTTON_POSITIVE);
        toLast();
        answer();
        if (find("确认答案") != null) click("确认答案");
        click("查看相关学习资料");
        // Opening study material from a quiz sets studyFromQuiz, and back from it returns to the
        // quiz.
        assertTrue(activity.studyFromQuiz);
        back("quiz");
        click("完成练习");
        assertEquals("result", activity.currentScreen);
        back("practice_subjects");
        click("查看练习记录");
        back("practice_subjects");
        click("查看错题本");
        back("practice_subjects");
        back("quiz_modes");

        click("章节练习");
        rotate();
        click("开始练习");
        assertTrue(activity.isChapterMode);
        back("chapter_list");
        click("开始练习");
        // 60 is only an upper bound; the loop stops when the chapter's result screen appears.
        finishConfirming(60);
        assertEquals("chapter_result", activity.currentScreen);
        rotate();
        back("chapter_list");
        back("quiz_modes");

        click("指定题目类型");
        rotate();
        click("开始专项练习");
        assertTrue(activity.isTypedPractice);
        back("type_selector");
        back("quiz_modes");
        back("home");
        // On home the first back press only warns; a second press right after it finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAQuizSavesItAndOnlyAnExamTimerRestarts() throws Exception {
        start();
        click("刷题模式");
        click("模拟考试");
        click("13667");
        click("下一题");
        QuizQuestion q = answer();
        // Four idle seconds leave 9000 - 4 = 8996, which pausing saves along with index 1.
        idle(4000);
        controller.pause();
        JSONObject saved = new JSONObject(activity.prefs.getString("session_13667", ""));
        assertEquals(q.answer, saved.getJSONObject("answers").getString(q.id));
        assertEquals(1, saved.getInt("index"));
        assertEquals(8996, saved.getLong("remaining"));
        // The five seconds spent paused must not count. After resuming and three more seconds,
        // 8996 - 3 = 8993, shown as 02:29:53.
        idle(5000);
        controller.resume();
        idle(3000);
        assertEquals(8993, activity.remainingSeconds);
        assertNotNull(find("02:29:53"));

        back("quiz_subjects");
        back("quiz_modes");
        click("逐题练习");
        click("13667");
        toLast();
        q = answer();
        // The last practice question takes typed text, and pausing saves that text along with the
        // last index.
        assertNotNull(activity.answerInput);
        controller.pause();
        saved = new JSONObject(activity.prefs.getString("practice_session_13667", ""));
        assertEquals(q.answer, saved.getJSONObject("answers").getString(q.id));
        assertEquals(activity.questions.size() - 1, saved.getInt("index"));
        controller.resume();
        // Practice leaves no timer pending, so remainingSeconds stays at its full 9000 after three
        // idle seconds.
        assertFalse(activity.timerPending);
        idle(3000);
        assertEquals(9000, activity.remainingSeconds);
        assertNotNull(find("逐题练习"));
    }
}
