/*
 * Runnable that performs one MainActivity screen change, chosen by mode. Most modes are
 * back-navigation steps whose target comes from state set elsewhere: imageFromStudy,
 * studyFromQuiz, fromMaterialList, historyReturnTo or wrongBookReturnTo. Mode 0 shows the home
 * screen and then checks for updates with false, unlike the true sent by the update button. Any
 * mode above 12 reaches the default, the mode menu.
 */
package app.quiz;

import cn.lanroria.sn.MainActivity;

// 共用的 Runnable：按 mode 分派到 MainActivity 的对应界面操作。
public final class MainTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainTask(MainActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override public final void run() {
        switch (mode) {
            case 0:
                activity.showHome();
                activity.appUpdater.checkForUpdate(false);
                break;
            case 1:
                // imageFromStudy decides whether the image was opened from the study notes or from
                // a material question. The matching screen is redrawn.
                if (activity.imageFromStudy) {
                    // Reopens the study notes and passes the stored studyFromQuiz flag through
                    // unchanged.
                    activity.showStudyDetail(activity.currentSubject, activity.searchQuery, activity.studyFromQuiz);
                } else {
                    // Reopens the same material at materialQuestionIndex.
                    activity.showMaterialQuestion(activity.currentMaterialId, activity.materialQuestionIndex, true);
                }
                break;
            case 2:
                // Leaving study notes returns to the quiz page only when they were opened from it.
                // Otherwise the study subject list opens.
                if (activity.studyFromQuiz) {
                    activity.showQuizPage();
                } else {
                    activity.showStudySubjects();
                }
                break;
            case 3:
                // MainClickListener2 mode 13 sets this key to "quiz_modes" before opening the
                // history.
                activity.openScreenByKey(activity.historyReturnTo);
                break;
            case 4:
                activity.showWrongBook();
                break;
            case 5:
                // Reset before either branch, so both the material detail and the subject list are
                // redrawn with materialAnswerShown false.
                activity.materialAnswerShown = false;
                if (activity.fromMaterialList) {
                    activity.showMaterialList(activity.currentMaterialId);
                } else {
                    activity.showMaterialSubjects(activity.materialSubject);
                }
                break;
            case 6:
                activity.showHome();
                break;
            case 7:
                activity.leaveResult();
                break;
            case 8:
                activity.showChapterList(activity.currentSubject);
                break;
            case 9:
                activity.showHistory();
                break;
            case 10:
                // MainClickListener2 modes 1 and 14 set this key before opening the wrong book, so
                // back returns to the screen that opened it.
                activity.openScreenByKey(activity.wrongBookReturnTo);
                break;
            case 11:
                // Modes 11 and 12 set the wrong-book subject code and then redraw, which switches
                // between the two subjects.
                activity.currentWrongSubject = "13667";
                activity.showWrongBook();
                break;
            case 12:
                activity.currentWrongSubject = "00288";
                activity.showWrongBook();
                break;
            default:
                activity.showModeMenu();
                break;
        }
    }
}
