/*
 * Robolectric test of the recitation cards: the source list with per-subject counts; stepping
 * through the four cards of 13667 with answers folded or shown; the seen set stored when an answer
 * is shown; resuming at the last card visited; and the contents screen with its search and back
 * navigation. The two first helpers search the window's views depth first for the first view of a
 * given class.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import java.util.Set;

import org.junit.Test;

public class RecitationCardsTest extends UiTest {
    /**
     * Pre-order: the view is tested before its children, and children in index order, so an outer
     * view wins over a nested one. Returns null when none matches. Unlike UiTest.collect, this
     * does not skip hidden views.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private <T extends View> T first(Class<T> type) {
        return first(activity.getWindow().getDecorView(), type);
    }

    /**
     * Checks the card screen, the position out of 4, and that show, hide and the answer block
     * appear exactly as answerShown says. The answer block may carry either the written or the
     * objective label.
     */
    private void assertCard(int number, boolean answerShown) {
        assertEquals("material_question", activity.currentScreen);
        assertTrue(screen(), screen().contains("第 " + number + " / 4 条"));
        assertEquals(answerShown, find("收起答案") != null);
        assertEquals(!answerShown, find("显示答案") != null);
        assertEquals(answerShown, find("参考答案") != null || find("正确选项") != null);
    }

    @Test
    public void sourcesCardsAnswersMovesAndContents() {
        start();
        click("考点背诵");
        assertEquals("material_sources", activity.currentScreen);
        // The checked count starts at 0 and becomes 1 once one answer has been shown, as asserted
        // after returning.
        assertTrue(screen().contains("4 条背诵内容 · 原资料 3 页 · 已核对 0 条"));
        assertNotNull(find("开始背诵"));
        // Choosing 00288 changes the counts and hides the 13667 card set. Choosing 13667 brings it
        // back for the cards.
        click("00288 社会调查");
        assertTrue(screen().contains("2 条背诵内容 · 原资料 2 页 · 已核对 0 条"));
        assertNull(find("公共管理导论 2026年10月考点卡片"));
        click("13667 公共管理");

        click("开始背诵");
        assertCard(1, false);
        assertNull(find("公共利益导向"));
        assertFalse(find("上一条").isEnabled());
        click("显示答案");
        assertCard(1, true);
        assertNotNull(find("公共利益导向"));
        // Showing card 1's answer stores its id in a string set keyed by the card set.
        assertEquals(Set.of("m13667_01"), activity.prefs.getStringSet("material_seen_m13667_202610", null));
        click("下一条");
        assertCard(2, false);
        assertNotNull(find("C.  政策目标的实现程度"));
        click("上一条");
        assertCard(1, false);
        click("下一条");
        click("下一条");
        click("下一条");
        assertCard(4, false);
        click("返回资料");
        assertEquals("material_sources", activity.currentScreen);
        // The seen count is now 1, and the resume button names card 4, the last one visited.
        assertTrue(screen().contains("4 条背诵内容 · 原资料 3 页 · 已核对 1 条"));

        click("继续背诵 · 第 4 条");
        assertCard(4, false);
        click("题目目录");
        assertEquals("material_contents", activity.currentScreen);
        assertNotNull(find("4. 政策问题确认在政策过程中的地位？ · 当前题"));
        assertNotNull(find("1. 公共管理的基本特征有哪些？  ›"));
        // Scrolling follows layout, so the looper runs 100 ms before the test checks that the
        // contents list moved toward the current card.
        idle(100);
        assertTrue("scrolled to the current card", first(ScrollView.class).getScrollY() > 0);

        EditText search = first(EditText.class);
        // The search filters entries: 危机 hides entry 1, and a query with no match shows a
        // placeholder.
        search.setText("危机");
        assertNull(find("1. "));
        assertNotNull(find("3. 公共危机管理"));
        search.setText("没有这样的题");
        assertNotNull(find("没有匹配的题目"));
        search.setText("3E");
        click("2. 3E标准");
        assertCard(2, false);
        // Back from a card opened from the contents returns to the contents with the search text
        // kept.
        click("←");
        assertEquals("material_contents", activity.currentScreen);
        assertEquals("3E", first(EditText.class).getText().toString());
        click("2. 3E标准");
        // System back must behave like the on-screen arrow.
        activity.onBackPressed();
        assertEquals("material_contents", activity.currentScreen);
        click("←");
        assertEquals("material_sources", activity.currentScreen);
        // Resume now points at card 2, the last card opened.
        assertNotNull(find("继续背诵 · 第 2 条"));
    }
}
