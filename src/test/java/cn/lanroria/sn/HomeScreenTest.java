/*
 * Starts the app and checks that the home screen's totals match the questions and study sections
 * loaded for both courses, 13667 and 00288, including the per-course breakdown line.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.quiz.QuizBank;
import app.quiz.StudyData;

import org.junit.Test;

public class HomeScreenTest extends UiTest {
    @Test
    public void startShowsHomeWithCountsFromShippedData() {
        start();
        assertEquals("home", activity.currentScreen);
        String text = screen();
        assertTrue(text.contains("刷题模式") && text.contains("学习资料") && text.contains("考点背诵"));
        int q1 = QuizBank.loadQuestions(activity, "13667").size(), q2 = QuizBank.loadQuestions(activity, "00288").size();
        int s1 = StudyData.buildSections(activity, "13667").size(), s2 = StudyData.buildSections(activity, "00288").size();
        // Requiring non-empty data keeps the sum checks from passing trivially with zeros on both
        // sides.
        assertTrue(q1 > 0 && q2 > 0 && s1 > 0 && s2 > 0);
        assertTrue(text, text.contains("题库 · 共 " + (q1 + q2) + " 道"));
        assertTrue(text, text.contains("13667 公共管理导论 " + q1 + " 道  ·  00288 社会调查方法 " + q2 + " 道"));
        assertTrue(text, text.contains("学习资料 · 共 " + (s1 + s2) + " 条"));
    }
}
