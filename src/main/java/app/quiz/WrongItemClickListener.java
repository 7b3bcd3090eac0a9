package app.quiz;

import android.view.View;

import cn.lanroria.sn.MainActivity;

import org.json.JSONArray;

// 错题本条目点击：mode 0 删除该错题，其余打开对应章节。
public final class WrongItemClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String subject;
    /** The entry's baseId in mode 0, a chapter in the other modes. */
    public final String key;

    public WrongItemClickListener(MainActivity activity, String subject, String key, int mode) { this.mode = mode; this.activity = activity; this.subject = subject; this.key = key; }

    @Override public final void onClick(View view) {
        switch (mode) {
            case 0: {
                JSONArray array = activity.loadWrongBook(subject);
                int index = MainActivity.indexOfBaseId(key, array);
                // A negative index means the question is not in the list. The list is still saved
                // and the book redrawn.
                if (index >= 0) {
                    array.remove(index);
                }
                activity.saveWrongBook(subject, array);
                activity.showWrongBook();
                break;
            }
            // Mode 1 and every other non-zero mode behave the same: key is a chapter, which opens.
            case 1:
                activity.openChapter(subject, key);
                break;
            default:
                activity.openChapter(subject, key);
                break;
        }
    }
}
