/*
 * Runnable with two modes. Mode 0 runs the check: it fetches and parses the update manifest, reads
 * the installed version code, and hands both to UpdateDialogTask on the UI thread. Any other mode
 * is the failure path posted back to the UI thread, which shows a toast only for a manual check
 * while the activity is alive.
 */
package app.quiz;

import cn.lanroria.sn.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class UpdateChecker implements Runnable {
    public final int mode;
    public final AppUpdater host;
    public final boolean manual;

    public UpdateChecker(AppUpdater host, boolean manual, int mode) {
        this.mode = mode;
        this.host = host;
        this.manual = manual;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                AppUpdater u = host;
                AtomicBoolean checking = u.checking;
                MainActivity a = u.activity;
                try {
                    // An exception from fetching, parsing or the version lookup skips the dialog
                    // and posts mode 1.
                    QuizRecord update = u.parseManifest(new JSONObject(AppUpdater.fetchManifest()));
                    long installed = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).getLongVersionCode();
                    a.runOnUiThread(new UpdateDialogTask(u, update, installed, manual));
                } catch (Exception exception) {
                    // The failure toast appears only for a manual check, so automatic checks
                    // fail silently.
                    a.runOnUiThread(new UpdateChecker(u, manual, 1));
                } finally {
                    // Cleared in finally so a later check can start whether this one succeeded or
                    // failed.
                    checking.set(false);
                }
                return;
            }
            default: {
                AppUpdater u = host;
                if (manual) {
                    // Automatic checks stay silent on failure, and the toast is skipped if the
                    // activity is gone.
                    if (u.isActivityAlive()) u.showToast("检查更新失败，请稍后重试");
                }
                return;
            }
        }
    }
}
