package app.quiz;

import cn.lanroria.sn.MainActivity;

// 共用的 Runnable：按 mode 分派到 MainActivity 的对应界面操作。
public final class MainTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainTask(MainActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    /**
     * Fields are read when run() executes, not when the task is built, so a task posted later acts
     * on the activity's current state.
     */
    @Override public final void run() { MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.rebuildHome();
                activity.drawer.setOpen(false);
                break;
            case 1:
                if (activity.inExam) {
                    // Reopens the current paper and passes the stored examStarted flag through
                    // unchanged.
                    activity.openExam(activity.currentSubject, activity.currentPaper, activity.examStarted);
                } else {
                    activity.showMaterialQuestion(activity.currentMaterial, activity.currentMaterialQuestion, true);
                }
                break;
            case 2:
                if (activity.examStarted) {
                    activity.showQuizPage();
                } else {
                    activity.showExamList();
                }
                break;
            case 3:
                activity.navigateTo(activity.recordsReturnTo);
                break;
            case 4:
                activity.showWrongBook();
                break;
            case 5:
                // Reset before either branch, so both the material detail and the subject list are
                // redrawn with materialChecked false.
                activity.materialChecked = false;
                if (activity.inMaterialDetail) {
                    activity.showMaterial(activity.currentMaterial);
                } else {
                    activity.showMaterialSubjects(activity.materialSubject);
                }
                break;
            case 6:
                activity.rebuildHome();
                break;
            case 7:
                activity.showMainMenu();
                break;
            case 8:
                activity.openChapter(activity.currentSubject);
                break;
            case 9:
                activity.showRecords();
                break;
            case 10:
                activity.navigateTo(activity.wrongBookReturnTo);
                break;
            case 11:
                // The subject must be set before showWrongBook so the book opens on that subject.
                activity.wrongBookSubject = "13667";
                activity.showWrongBook();
                break;
            case 12:
                activity.wrongBookSubject = "00288";
                activity.showWrongBook();
                break;
            // Any mode outside 0 to 12 falls back to the mode menu.
            default:
                activity.showModeMenu();
                break;
        }
    }
}
