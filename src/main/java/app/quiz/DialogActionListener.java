/*
 * Handles a dialog button according to a fixed mode. Mode 0 opens the export folder, and mode 1
 * leaves wrong-answer mode and returns to the wrong book. Mode 2 restarts a typed practice
 * session, and any other mode calls finishQuiz(false).
 */
package app.quiz;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Toast;

import cn.lanroria.sn.MainActivity;

import java.util.LinkedHashSet;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public DialogActionListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        switch (this.mode) {
            case 0:
                // The app label names the folder under Download and is reused in the fallback
                // toast, so both point to the same path.
                String appLabel = ExamPdfExporter.getAppLabel(activity);
                try {
                    // Points at Download/<app label> on primary storage via the external storage
                    // documents provider.
                    Uri directory = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/" + appLabel);
                    activity.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(directory, "vnd.android.document/directory").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                } catch (Exception error) {
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW_DOWNLOADS"));
                    } catch (Exception e) {
                        Toast.makeText(activity, "请在系统文件管理器中打开 Download/" + appLabel, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 1:
                activity.inWrongMode = false;
                // answers is emptied along with the flag, so showWrongBook runs with no answers
                // left from the session being left.
                activity.answers.clear();
                activity.showWrongBook();
                break;
            case 2:
                // Drops saved progress under the current session key, if any, then restarts with a
                // copy of the selected types.
                if (activity.currentSessionKey != null) activity.prefs.edit().remove(activity.currentSessionKey).apply();
                activity.startTypedSession(activity.currentSubject, new LinkedHashSet(activity.practiceTypes));
                break;
            default:
                activity.finishQuiz(false);
                break;
        }
    }
}
