/*
 * Robolectric tests for the study notes: the subject list with section counts, the
 * latest-materials shortcut, grouped and foldable sections with a search box and filter buttons,
 * and opening an image into a zoom screen and back. A separate test covers the static fuzzyMatch.
 * The helpers gather visible views of one class in pre-order, read which filter buttons are lit,
 * and count non-button texts equal to a label. The test uses that count for expanded (收起) and
 * folded (展开) sections.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.quiz.ImageZoomView;
import app.quiz.StudyData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StudyNotesTest extends UiTest {
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> out) {
        // A hidden view drops its whole subtree, so nothing inside a GONE container is collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, out);
        return out;
    }

    private <T extends View> List<T> all(Class<T> type) {
        return all(activity.getWindow().getDecorView(), type, new ArrayList<>());
    }

    private EditText search() {
        // The search box must be the first visible EditText. get(0) throws if none is shown.
        return all(EditText.class).get(0);
    }

    /** Labels of the filter buttons drawn lit (white text). */
    private List<String> lit() {
        List<String> out = new ArrayList<>();
        for (Button b : all(Button.class)) if (b.getCurrentTextColor() == -1) out.add(b.getText().toString());
        return out;
    }

    private int count(String text) {
        int n = 0;
        // Buttons are left out, so a filter button whose label equals the counted text does not
        // add to the count.
        for (TextView t : texts()) if (!(t instanceof Button) && t.getText().toString().equals(text)) n++;
        return n;
    }

    @Test
    public void notesListGroupFoldFilterAndOpenImages() {
        start();
        click("学习资料");
        assertEquals("study_subjects", activity.currentScreen);
        // The list text is checked against section counts taken from StudyData, and 13667 must
        // have exactly 21.
        int n1 = StudyData.buildSections(activity, "13667").size(), n2 = StudyData.buildSections(activity, "00288").size();
        assertEquals(21, n1);
        String text = screen();
        assertTrue(text, text.contains(n1 + "个详细专题") && text.contains(n2 + "个详细专题"));

        click("阅读最新资料");
        assertEquals("study_detail", activity.currentScreen);
        assertEquals("13667", activity.currentSubject);
        // The shortcut fills the search with its term and lights only its own filter, and its 5
        // matching sections open expanded.
        assertEquals("2026年10月", search().getText().toString());
        assertEquals(List.of("最新资料"), lit());
        assertTrue(screen().contains("找到 5 个相关专题"));
        assertEquals(5, count("收起"));
        activity.onBackPressed();
        assertEquals("study_subjects", activity.currentScreen);

        click("13667");
        // Opening a subject directly starts with an empty search, 全部 lit, and every section
        // folded.
        assertEquals("", search().getText().toString());
        assertEquals(List.of("全部"), lit());
        text = screen();
        assertTrue(text.contains("共 21 个专题"));
        List<String> sections = List.of("课程知识与答题方法", "高频专项补强", "附件原文", "附件精讲", "考点整合与真题复盘", "最新考前资料");
        List<String> headings = new ArrayList<>();
        for (TextView t : texts()) if (!(t instanceof Button) && sections.contains(t.getText().toString())) headings.add(t.getText().toString());
        // Headings must appear in exactly this order.
        assertEquals(sections, headings);
        assertEquals(n1, count("展开"));
        assertEquals(0, count("收起"));

        // The summary and the full text of this short note read alike; only the full text is selectable.
        String body = "公共管理的基本特征：以公共利益为目标";
        assertFalse(find(body).isTextSelectable());
        click("第1章 导论与社会治理");
        assertEquals(1, count("收起"));
        assertTrue(find(body).isTextSelectable());
        click("第1章 导论与社会治理");
        assertEquals(0, count("收起"));
        assertFalse(find(body).isTextSelectable());

        // A query with no hit shows a message and a count of 0. Tapping a filter then replaces the
        // query with that filter's term.
        search().setText("量子力学");
        assertNotNull(find("没有直接匹配的内容"));
        assertTrue(screen().contains("找到 0 个相关专题"));
        click("易错辨析");
        assertEquals("易错", search().getText().toString());
        assertEquals(List.of("易错辨析"), lit());
        assertTrue(screen().contains("找到 1 个相关专题"));
        assertNotNull(find("专项补强｜易错辨析"));
        click("全部");
        assertTrue(screen().contains("共 21 个专题"));

        search().setText("危机");
        // Searching expands the matching sections, here 4, which hold exactly one visible image.
        assertEquals(4, count("收起"));
        List<ImageView> images = all(ImageView.class);
        assertEquals(1, images.size());
        images.get(0).performClick();
        assertEquals("material_image", activity.currentScreen);
        assertEquals(1, all(ImageZoomView.class).size());
        click("←");
        // Back from the image keeps the search text and the expanded sections.
        assertEquals("study_detail", activity.currentScreen);
        assertEquals("危机", search().getText().toString());
        assertEquals(4, count("收起"));
    }

    @Test
    public void fuzzyMatchIgnoresSpacingPunctuationAndCaseButKeepsOrder() {
        // Spaces, punctuation and case are ignored, and the query characters must occur in order
        // but need not be adjacent. So 公危管 matches, while 管危 (reversed) and a query longer than
        // the text fail.
        assertTrue(MainActivity.fuzzyMatch("公共 管理，导论", "管理导论"));
        assertTrue(MainActivity.fuzzyMatch("3E标准中的效益", "3e ：标准"));
        assertTrue(MainActivity.fuzzyMatch("公共危机管理", "公危管"));
        assertFalse(MainActivity.fuzzyMatch("公共危机管理", "管危"));
        assertFalse(MainActivity.fuzzyMatch("公共危机", "公共危机管理"));
        // A query of only spaces and punctuation, or null, matches any text.
        assertTrue(MainActivity.fuzzyMatch("任何内容", " ，"));
        assertTrue(MainActivity.fuzzyMatch("任何内容", null));
    }
}
