package app.quiz;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroria.sn.MainActivity;
import cn.lanroria.sn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's update manager: checks the manifest at the update_manifest_url setting, and downloads,
 * verifies, saves and installs the package it names. The dialog and the threads live in
 * UpdateChecker, UpdateDialogTask and DownloadTask; this class holds the steps they call.
 */
public final class AppUpdater {
	/** Set by the constructor, since fetchManifest is static. */
	private static String manifestUrl;

	public final MainActivity activity;
	/** True while a check runs, so only one runs at a time. UpdateChecker clears it. */
	public final AtomicBoolean checking = new AtomicBoolean(false);
	/** Set when the permission screen was opened; onResume then installs pendingUri. */
	public boolean awaitingPermission;
	public Uri pendingUri;

	public AppUpdater(MainActivity activity) {
		this.activity = activity;
		manifestUrl = activity.getString(R.string.update_manifest_url);
	}

	/**
	 * Starts a check on a background thread. A manual check reports "latest" and failures; an
	 * automatic one only shows the dialog. A call while a check runs is dropped.
	 */
	public final void checkForUpdate(boolean manual) {
		if (!checking.compareAndSet(false, true)) {
			return;
		}
		new Thread(new UpdateChecker(this, manual, 0), "app-update-check").start();
	}

	/** Returns the manifest's body. Network call: not for the UI thread. */
	public static String fetchManifest() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(manifestUrl).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	/** size is the package's length in bytes and sha256 its SHA-256 in hex. */
	public final QuizRecord parseManifest(JSONObject json) throws JSONException {
		return new QuizRecord(json.getLong("versionCode"), json.getString("versionName"), json.getString("url"), json.getLong("size"), json.getString("sha256"), json.getString("notes"));
	}

	public final boolean isActivityAlive() {
		return !activity.isFinishing() && !activity.isDestroyed();
	}

	public final void showToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	public final int toPx(int dp) {
		return activity.dp(dp);
	}

	public final TextView createTextView(String text, int sizeSp, int color, boolean bold) {
		return activity.createTextView(text, sizeSp, color, bold);
	}

	/**
	 * Streams the package at info.url into file, posting a ProgressUpdateTask each time the
	 * percent of info.size changes. Network call: not for the UI thread.
	 */
	public final void downloadApk(QuizRecord info, File file, ProgressBar progressBar, TextView statusText) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			long done = 0;
			int shown = 0;
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
				done += n;
				int percent = info.size > 0 ? (int) (done * 100 / info.size) : 0;
				if (percent != shown) {
					shown = percent;
					activity.runOnUiThread(new ProgressUpdateTask(this, progressBar, percent, statusText));
				}
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Throws unless file has the manifest's size and SHA-256. */
	public final void verifyPackage(QuizRecord info, File file) throws IOException, NoSuchAlgorithmException {
		if (file.length() != info.size) {
			throw new IOException("size " + file.length() + " != " + info.size);
		}
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				digest.update(buffer, 0, n);
			}
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		if (!hex.toString().equalsIgnoreCase(info.sha256)) {
			throw new IOException("SHA-256 mismatch");
		}
	}

	/** Copies file into Download/考神附体 through MediaStore and returns the copy's Uri. */
	public final Uri saveToDownloads(QuizRecord info, File file) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "update-v" + info.versionName + ".apk");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.android.package-archive");
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/考神附体");
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			throw new IOException("MediaStore insert failed");
		}
		try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
			if (out == null) {
				throw new IOException("cannot open " + uri);
			}
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		}
		return uri;
	}

	/**
	 * Opens the package installer on uri. If the app may not install packages yet, it remembers
	 * uri and opens the permission screen instead; onResume comes back here once it is allowed.
	 */
	public final void installApk(Uri uri) {
		if (!activity.getPackageManager().canRequestPackageInstalls()) {
			pendingUri = uri;
			awaitingPermission = true;
			activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
