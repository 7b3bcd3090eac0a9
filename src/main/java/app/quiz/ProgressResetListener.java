/*
 * Dialog handler that deletes one set of stored progress and redraws the matching screen. Action 0
 * clears a subject's chapter sessions and last-chapter entry, 1 clears that subject's wrong book,
 * and any other value removes key itself and shows history.
 */
package app.quiz;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import cn.lanroria.sn.MainActivity;

public final class ProgressResetListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final String key;

    public ProgressResetListener(MainActivity activity, String key, int action) {
        this.action = action;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                SharedPreferences.Editor editor = activity.prefs.edit();
                // Matches prefix "chapter_session_" + key + "_"; the trailing underscore keeps key
                // "ab" from matching sessions stored for "abc".
                for (String name : activity.prefs.getAll().keySet()) {
                    if (name.startsWith("chapter_session_" + key + "_")) editor.remove(name);
                }
                // One editor gathers all the removals and applies them in a single write.
                editor.remove("chapter_last_" + key).apply();
                activity.showChapterList(key);
                return;
            }
            case 1: {
                activity.prefs.edit().remove("wrong_book_" + key).apply();
                activity.showWrongBook();
                return;
            }
            default: {
                activity.prefs.edit().remove(key).apply();
                activity.showHistory();
                return;
            }
        }
    }
}
