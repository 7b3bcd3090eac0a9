/*
 * Only mode 4 is singled out: every other value, even outside 0–3, casts target to Runnable, so
 * target's type must match the mode.
 */
package app.quiz;

import android.app.Dialog;
import android.view.View;

// 通用点击监听：mode 0–3 运行保存的 Runnable，mode 4 关闭保存的对话框。
public final class RunnableClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public RunnableClickListener(Object target, int mode) { this.mode = mode; this.target = target; }

    @Override public final void onClick(View view) {
        if (mode == 4) ((Dialog) target).dismiss();
        else ((Runnable) target).run();
    }
}
