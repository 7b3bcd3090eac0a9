/*
 * Writes one download percentage to the progress bar and the status text, doing nothing once the
 * updater reports its activity gone.
 */
package app.quiz;

import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressUpdateTask implements Runnable {
	public final AppUpdater manager;
	public final ProgressBar progressBar;
	public final int percent;
	public final TextView statusText;

	public ProgressUpdateTask(AppUpdater manager, ProgressBar progressBar, int percent, TextView statusText) {
		this.manager = manager;
		this.progressBar = progressBar;
		this.percent = percent;
		this.statusText = statusText;
	}

	@Override
	public final void run() {
		if (manager.isActivityAlive()) {
			progressBar.setProgress(percent);
			statusText.setText("正在安全下载 · " + percent + "%");
		}
	}
}
