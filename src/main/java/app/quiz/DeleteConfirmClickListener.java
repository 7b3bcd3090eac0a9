/*
 * Asks for confirmation before one stored record is deleted. The click only builds the dialog, and
 * title names the record kind in the dialog's title. The deletion runs in RecordDeleteListener,
 * which receives the preference key, the index and the record itself, so it can check the entry is
 * still there before removing it.
 */
package app.quiz;

import android.app.AlertDialog;
import android.view.View;

import cn.lanroria.sn.MainActivity;

import org.json.JSONObject;

public final class DeleteConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String title;
    public final String key;
    public final int index;
    public final JSONObject record;

    public DeleteConfirmClickListener(MainActivity activity, String title, String key, int index, JSONObject record) {
        this.activity = activity;
        this.title = title;
        this.key = key;
        this.index = index;
        this.record = record;
    }

    @Override
    public final void onClick(View view) {
        new AlertDialog.Builder(activity)
                .setTitle("删除这条" + title + "？")
                .setMessage("只删除当前记录，不影响其他记录和错题本。")
                .setPositiveButton("删除", new RecordDeleteListener(index, activity, key, record))
                .setNegativeButton("取消", null)
                .show();
    }
}
