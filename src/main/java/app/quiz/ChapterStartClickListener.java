package app.quiz;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.lanroria.sn.MainActivity;

/**
 * Modes 0 and 1 both fill an EditText with a preset string. Other modes treat target as the activity
 * and value as a QuizQuestion, and open the study detail for its knowledge point.
 */
public final class ChapterStartClickListener implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback target;
    public final Object value;

    public ChapterStartClickListener(KeyEvent.Callback target, Object value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ((EditText) target).setText((String) value);
                break;
            case 1:
                ((EditText) target).setText((String) value);
                break;
            default:
                MainActivity activity = (MainActivity) target;
                // Answer and progress are saved and the timer stopped before leaving the quiz
                // page, so the quiz state is kept.
                activity.saveAnswer();
                activity.persistProgress();
                activity.cancelTimer();
                String subject = activity.currentSubject;
                QuizQuestion question = (QuizQuestion) value;
                String stem = question.stem;
                String point;
                String[] points = null;
                // Stem keywords are tried in order and the first match wins. For example, a stem
                // containing both "薪酬" and "职业生涯" maps to "薪酬". Subject "13667" has its own
                // keywords; every other subject shares the second set.
                if ("13667".equals(subject)) {
                    if (stem.contains("薪酬")) {
                        point = "薪酬";
                    } else if (stem.contains("职业生涯")) {
                        point = "职业生涯";
                    } else if (stem.contains("政策方案") || stem.contains("政策问题确认")) {
                        point = "政策问题确认";
                    } else if (stem.contains("政府绩效") || stem.contains("绩效考评")) {
                        point = "政府绩效";
                    } else {
                        point = null;
                    }
                } else if (stem.contains("异众比率")) {
                    point = "异众比率";
                } else if (stem.contains("集体访谈")) {
                    point = "集体访谈";
                } else if (stem.contains("现存统计")) {
                    point = "现存统计";
                } else if (stem.contains("预测试")) {
                    point = "预测试";
                } else {
                    point = null;
                }
                if (point == null) {
                    if ("13667".equals(subject)) {
                        // Each fallback list must hold exactly 12 entries, matching floorMod(...,
                        // 12). chapterIndex must also stay below 12.
                        points = new String[]{"公共管理的基本特征", "公共管理主体", "服务型政府", "公共管理生态", "资源管理", "虚拟空间", "公共服务", "公共政策", "绩效管理", "公共危机", "公共伦理", "公共管理工具"};
                    } else {
                        points = new String[]{"社会调查的含义", "选题", "测量", "问卷", "抽样", "资料收集", "资料处理", "实地调查", "文献调查", "统计", "统计图", "调查报告"};
                    }
                    // Use the question's chapter; without one, pick a chapter from the question key's hash.
                    String questionKey = QuizBank.questionKey(question);
                    int chapter = QuizBank.matchChapter(subject, question);
                    // floorMod keeps negative hash codes in 0..11. A hash of -5 gives 7, where %
                    // would give -5 and index out of bounds.
                    point = points[chapter < 0 ? Math.floorMod(questionKey.hashCode(), 12) : chapter];
                }
                activity.showStudyDetail(subject, point, true);
                break;
        }
    }
}
