package app.quiz;

import android.content.DialogInterface;

import cn.lanroria.sn.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deletes one record from a JSON array stored as a string in preferences under key, then shows the
 * history screen in every case.
 */
public final class RecordDeleteListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String key;
    public final int index;
    public final JSONObject record;

    public RecordDeleteListener(int index, MainActivity activity, String key, JSONObject record) {
        this.activity = activity;
        this.key = key;
        this.index = index;
        this.record = record;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        try {
            // A missing key reads as an empty array, so nothing is deleted.
            JSONArray records = new JSONArray(activity.prefs.getString(key, "[]"));
            boolean deleted = false;
            // The entry is removed only if the index is in range and the entry there still
            // serializes to the same text as the captured record. A list that changed since the
            // dialog opened is left alone.
            if (this.index < records.length()) {
                JSONObject current = records.optJSONObject(index);
                if (record.toString().equals(current.toString())) {
                    records.remove(this.index);
                    deleted = true;
                }
            }
            // The array is written back only after a removal.
            if (deleted) activity.prefs.edit().putString(key, records.toString()).apply();
        } catch (Exception ignored) { }
        // Any parse or lookup failure is swallowed and leaves preferences unchanged, and history
        // is still redrawn.
        activity.showHistory();
    }
}
