/*
 * Background body of an update download. It creates a temp file in the cache directory, then
 * downloads into it, verifies it and saves it to downloads through the updater, in that order. On
 * success it posts a kind-0 DispatchRunnable to dismiss and install; any exception along the way
 * posts DownloadFailureTask instead.
 */
package app.quiz;

import android.app.Dialog;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroria.sn.MainActivity;

import java.io.File;

public final class DownloadTask implements Runnable {
	public final AppUpdater manager;
	public final QuizRecord info;
	public final Dialog dialog;
	public final ProgressBar progressBar;
	public final TextView laterButton;
	public final TextView updateButton;
	public final TextView statusText;

	public DownloadTask(QuizRecord info, AppUpdater manager, Dialog dialog, ProgressBar progressBar, TextView statusText, TextView laterButton, TextView updateButton) {
		this.manager = manager;
		this.info = info;
		this.dialog = dialog;
		this.progressBar = progressBar;
		this.laterButton = laterButton;
		this.updateButton = updateButton;
		this.statusText = statusText;
	}

	@Override
	public final void run() {
		MainActivity activity = manager.activity;
		File apkFile = null;
		try {
			apkFile = File.createTempFile("kaoshen-update-", ".apk", activity.getCacheDir());
			manager.downloadApk(info, apkFile, progressBar, statusText);
			manager.verifyPackage(info, apkFile);
			Uri apkUri = manager.saveToDownloads(info, apkFile);
			activity.runOnUiThread(new DispatchRunnable(manager, dialog, apkUri, 0));
		} catch (Exception error) {
			activity.runOnUiThread(new DownloadFailureTask(manager, progressBar, statusText, dialog, laterButton, updateButton));
		} finally {
			// Deletes the temp file on success too, so the saved Uri must not rely on it; apkFile
			// stays null when createTempFile itself fails.
			if (apkFile != null) {
				apkFile.delete();
			}
		}
	}
}
