/*
 * Dispatches button clicks to MainActivity by a mode fixed at construction. The targets include
 * menus, history, the wrong book, study screens, answer confirmation, theme choice, update checks,
 * exporting the paper, and restart confirmations. Several modes assign a MainActivity field just
 * before calling a show method. MainTask modes 3 and 10 later navigate by two of these fields,
 * historyReturnTo and wrongBookReturnTo. Any mode above 28 falls into the default branch, which
 * steps back one question.
 */
package app.quiz;

import android.app.AlertDialog;
import android.view.View;

import cn.lanroria.sn.MainActivity;

import java.util.ArrayList;

// 共用的按钮点击监听：按 mode 分派到 MainActivity 的对应操作。
public final class MainClickListener2 implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainClickListener2(MainActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.confirmAnswer();
                break;
            case 1:
                // MainTask mode 10 reopens the screen named by wrongBookReturnTo, so the wrong
                // book's back action returns to the practice subjects.
                activity.wrongBookReturnTo = "practice_subjects";
                activity.showWrongBook();
                break;
            case 2:
                // Modes 2 and 3 differ only in the fixed subject code they pass to the type
                // selector.
                activity.showTypeSelector("13667");
                break;
            case 3:
                activity.showTypeSelector("00288");
                break;
            case 4:
                activity.historyPractice = false;
                activity.showHistory();
                break;
            case 5:
                // Modes 4 and 5 open the same history screen and differ only in the
                // historyPractice flag they set first.
                activity.historyPractice = true;
                activity.showHistory();
                break;
            case 6:
                activity.historySubject = "13667";
                activity.showHistory();
                break;
            case 7:
                activity.historySubject = "00288";
                activity.showHistory();
                break;
            case 8:
                activity.showWrongBook();
                break;
            case 9:
                activity.showSubjectMenu();
                break;
            case 10:
                // Reopens the last saved chapter subject, or "13667" if none was stored. Modes 12
                // and 17 use the same fallback with their own preference keys.
                activity.showChapterList(activity.prefs.getString("chapter_subject", "13667"));
                break;
            case 11:
                activity.showPracticeSubjects();
                break;
            case 12:
                activity.showTypeSelector(activity.prefs.getString("typed_subject", "13667"));
                break;
            case 13:
                activity.historyPractice = false;
                // MainTask mode 3 later navigates to historyReturnTo, so the records page returns
                // to the quiz modes.
                activity.historyReturnTo = "quiz_modes";
                activity.showHistory();
                break;
            case 14:
                activity.wrongBookReturnTo = "quiz_modes";
                activity.showWrongBook();
                break;
            case 15:
                activity.showModeMenu();
                break;
            case 16:
                activity.showStudySubjects();
                break;
            case 17:
                activity.showMaterialSubjects(activity.prefs.getString("material_subject", "13667"));
                break;
            case 18: {
                // With no saved style this is "pink". Any value other than "men" checks row 0.
                String current = activity.prefs.getString("theme_style", "pink");
                // styles and labels share index order. DialogChoiceListener mode 1 reads
                // styles[which] from the tapped row.
                String[] styles = {"pink", "men"};
                String[] labels = {"少女粉 · 柔和樱花", "男士 · 黑金深蓝"};
                int checked = "men".equals(current) ? 1 : 0;
                // 数组用于让选择回调关闭自身对话框
                AlertDialog[] holder = new AlertDialog[1];
                // holder[0] is assigned before show and is read only when a row is clicked, so the
                // listener always finds the dialog.
                holder[0] = new AlertDialog.Builder(activity).setTitle("选择主题风格")
                        .setSingleChoiceItems(labels, checked, new DialogChoiceListener(activity, styles, holder, 1))
                        .setNegativeButton("取消", null).create();
                holder[0].show();
                break;
            }
            case 19:
                // Passes true, whereas the startup path in MainTask mode 0 passes false.
                activity.appUpdater.checkForUpdate(true);
                break;
            case 20:
                activity.leaveResult();
                break;
            case 21:
                activity.showChapterList(activity.currentSubject);
                break;
            case 22:
                // Passes false as the third argument, where MainTask mode 1 passes the stored
                // studyFromQuiz flag.
                activity.showStudyDetail("13667", "2026年10月", false);
                break;
            case 23:
                activity.onBackPressed();
                break;
            case 24: {
                // The answer is saved and the progress stored before the dialog opens, so the
                // state on screen is kept whether the user exports or cancels.
                activity.saveAnswer();
                activity.persistProgress();
                String subject = activity.currentSubject;
                // A new list is made from the current questions, so later changes to
                // activity.questions do not change which questions the export sees.
                ArrayList list = new ArrayList<>(activity.questions);
                new AlertDialog.Builder(activity).setTitle("导出当前试卷").setMessage("将把正在作答的这套试卷导出为A4打印版，并附参考答案。当前答案和答题进度不会改变。")
                        .setPositiveButton("开始导出", new DialogChoiceListener(activity, subject, list, 0)).setNegativeButton("取消", null).show();
                break;
            }
            case 25:
                // The timer is stopped first, and the dialog gets the current typed-practice flag.
                activity.cancelTimer();
                activity.showResetDialog(activity.currentSubject, activity.isTypedPractice);
                break;
            case 26: {
                String subject = activity.currentSubject;
                // Subject and chapter are read at click time and passed to DialogChoiceListener
                // mode 2. That mode removes the chapter's session key and reopens the chapter.
                String chapter = activity.chapterName;
                new AlertDialog.Builder(activity)
                        .setTitle("重新练习本章？")
                        .setMessage("将清除本章已确认的答案和进度，按原顺序重新练习。其他章节和错题本会保留。")
                        .setPositiveButton("重新练习", new DialogChoiceListener(activity, subject, chapter, 2))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            }
            case 27:
                // In typed practice the restart goes through DialogActionListener mode 2. Otherwise
                // the reset dialog gets true instead of activity.isTypedPractice as used in mode 25.
                if (activity.isTypedPractice) {
                    new AlertDialog.Builder(activity)
                            .setTitle("从头练习这些题型？")
                            .setMessage("当前专项进度会清除，重新按顺序练习所选题型的全部题目；错题本和练习记录不受影响。")
                            .setPositiveButton("从头练习", new DialogActionListener(activity, 2))
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    activity.showResetDialog(activity.currentSubject, true);
                }
                break;
            case 28:
                activity.confirmExitReview();
                break;
            default:
                // 上一题：先保存当前答案，再回退并刷新
                activity.saveAnswer();
                activity.currentIndex--;
                activity.persistProgress();
                activity.showQuizPage();
                break;
        }
    }
}
