package app.quiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import cn.lanroria.sn.MainActivity;

/**
 * Opens an item picked from a list, according to mode. Mode 0 opens a material question by a
 * Chapter's id with fromMaterialList false, and mode 1 jumps the quiz to index. Other modes open a
 * material question by a String id with fromMaterialList true.
 */
public final class SelectionClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object payload;
    public final int index;

    public SelectionClickListener(MainActivity activity, Object payload, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                activity.fromMaterialList = false;
                activity.lastQuery = "";
                activity.showMaterialQuestion(((Chapter) payload).id, index, false);
                break;
            case 1:
                // The jump dialog is read from a one-element array when the click happens, so it
                // may have been stored there after this listener was built. Null means there is no
                // dialog to dismiss.
                Dialog jumpDialog = ((AlertDialog[]) payload)[0];
                if (jumpDialog != null) jumpDialog.dismiss();
                // currentIndex is set before persistProgress and showQuizPage, so the save and the
                // redraw both see the new position.
                activity.currentIndex = index;
                activity.persistProgress();
                activity.showQuizPage();
                break;
            default:
                activity.fromMaterialList = true;
                activity.showMaterialQuestion((String) payload, index, false);
                break;
        }
    }
}
