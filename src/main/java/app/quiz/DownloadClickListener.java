/*
 * Starts the update download when the update button is tapped. It locks the dialog and both
 * buttons so the user can neither dismiss it nor start a second download, and shows a zeroed
 * progress bar and status line. It then hands the same views to a DownloadTask on a new background
 * thread.
 */
package app.quiz;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DownloadClickListener implements View.OnClickListener {
	public final AppUpdater manager;
	public final Dialog dialog;
	public final TextView laterButton;
	public final TextView updateButton;
	public final ProgressBar progressBar;
	public final TextView statusText;
	public final QuizRecord info;

	public DownloadClickListener(QuizRecord info, AppUpdater manager, Dialog dialog, ProgressBar progress, TextView later, TextView update, TextView status) {
		this.manager = manager;
		this.dialog = dialog;
		this.laterButton = later;
		this.updateButton = update;
		this.progressBar = progress;
		this.statusText = status;
		this.info = info;
	}

	@Override
	public final void onClick(View view) {
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		laterButton.setEnabled(false);
		laterButton.setAlpha(0.5f);
		updateButton.setEnabled(false);
		updateButton.setAlpha(0.65f);
		updateButton.setText("下载中");
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		statusText.setText("正在安全下载 · 0%");
		statusText.setVisibility(View.VISIBLE);
		// The download runs off the UI thread, and DownloadTask posts its own view changes back
		// through runOnUiThread.
		new Thread(new DownloadTask(info, manager, dialog, progressBar, statusText, laterButton, updateButton), "app-update-download").start();
	}
}
