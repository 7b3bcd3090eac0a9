package app.quiz;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.lanroria.sn.MainActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Two click actions share this class; the Object fields are cast according to mode. In mode 0,
 * data is the selected set, name the map of all items, extra the check boxes and button the button
 * to relabel. In other modes, data is the activity, name and extra fill in the dialog message, and
 * button is the string passed to ProgressResetListener mode 2.
 */
public final class SelectAllClickListener implements View.OnClickListener {
    public final int mode;
    public final Object data;
    public final Object name;
    public final Object extra;
    public final Object button;

    public SelectAllClickListener(Object data, Serializable name, Serializable extra, Object button, int mode) {
        this.mode = mode;
        this.data = data;
        this.name = name;
        this.extra = extra;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Every box is checked unless all items are already selected, in which case every
                // box is unchecked. With 2 of 3 selected, all 3 become checked and the label
                // switches to the cancel text.
                boolean select = ((Set) data).size() != ((Map) name).size();
                for (CheckBox checkBox : (List<CheckBox>) extra) {
                    checkBox.setChecked(select);
                }
                ((Button) button).setText(select ? "取消全选" : "全选");
                break;
            default:
                MainActivity activity = (MainActivity) data;
                new AlertDialog.Builder(activity)
                        .setTitle("清空记录？")
                        .setMessage("将删除 " + ((String) name) + " 的全部" + ((String) extra) + "。该操作无法撤销，但不会删除题库和学习资料。")
                        .setPositiveButton("确认清空", new ProgressResetListener(activity, (String) button, 2))
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }
}
