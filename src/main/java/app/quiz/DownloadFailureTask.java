/*
 * Reverses the locked state that DownloadClickListener sets, after a failed download or check. It
 * hides the progress bar, shows a failure message, makes the dialog dismissible again, restores
 * both buttons to full opacity and relabels the update button as a retry.
 */
package app.quiz;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DownloadFailureTask implements Runnable {
	public final AppUpdater manager;
	public final ProgressBar progressBar;
	public final TextView statusText;
	public final Dialog dialog;
	public final TextView laterButton;
	public final TextView updateButton;

	public DownloadFailureTask(AppUpdater manager, ProgressBar progressBar, TextView statusText, Dialog dialog, TextView laterButton, TextView updateButton) {
		this.manager = manager;
		this.progressBar = progressBar;
		this.statusText = statusText;
		this.dialog = dialog;
		this.laterButton = laterButton;
		this.updateButton = updateButton;
	}

	@Override
	public final void run() {
		// Does nothing once the updater reports its activity gone, so views of a finished screen
		// are left untouched.
		if (!manager.isActivityAlive()) {
			return;
		}
		progressBar.setVisibility(View.GONE);
		statusText.setText("下载或校验失败，请稍后重试");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		laterButton.setEnabled(true);
		laterButton.setAlpha(1f);
		updateButton.setEnabled(true);
		updateButton.setAlpha(1f);
		updateButton.setText("重试下载");
	}
}
