/*
 * Shows the update prompt when info describes a newer release, and on a manual check with nothing
 * newer shows a toast with the installed version name. Automatic checks prompt only while the
 * activity is on the home screen. The dialog is built in code with a theme-dependent palette. Its
 * hidden progress bar and status text, together with both buttons, go to DownloadClickListener,
 * which drives the download from then on.
 */
package app.quiz;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public final class UpdateDialogTask implements Runnable {
	public final AppUpdater manager;
	public final QuizRecord info;
	public final long currentVersion;
	public final boolean manual;

	public UpdateDialogTask(AppUpdater manager, QuizRecord info, long currentVersion, boolean manual) {
		this.manager = manager;
		this.info = info;
		this.currentVersion = currentVersion;
		this.manual = manual;
	}

	@Override
	public final void run() {
		// The activity may have finished by the time this runs, and then nothing is shown.
		if (!manager.isActivityAlive()) {
			return;
		}
		// No update unless the manifest's versionCode is strictly greater than currentVersion, so an
		// equal value counts as up to date.
		if (info.versionCode <= currentVersion) {
			if (manual) {
				StringBuilder text = new StringBuilder("已经是最新版本 v");
				// If the version name lookup fails, the toast still appears with only the prefix.
				try {
					text.append(manager.activity.getPackageManager().getPackageInfo(manager.activity.getPackageName(), 0).versionName);
				} catch (Exception ignored) {
				}
				manager.showToast(text.toString());
			}
			return;
		}
		// A manual check always prompts, but an automatic one stays silent unless the current
		// screen is home.
		if (!manual && !(("home").equals(manager.activity.currentScreen))) {
			return;
		}
		// Any theme_style other than "men", including the default used when the key is missing,
		// selects the pink palette.
		boolean men = "men".equals(manager.activity.getSharedPreferences("naniu_quiz", Context.MODE_PRIVATE).getString("theme_style", "pink"));
		int primary = men ? 0xFF356F96 : 0xFFC94780;
		int accent = men ? 0xFF568DAC : 0xFFE56C9F;
		int titleColor = men ? 0xFF24394B : 0xFF513343;
		int dim = men ? 0xFF778C9B : 0xFF8D7582;
		int line = men ? 0xFFD1E4ED : 0xFFF2CADB;
		LinearLayout layout = new LinearLayout(manager.activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(manager.toPx(24), manager.toPx(24), manager.toPx(24), manager.toPx(23));
		// The background fades from white to a pale theme tint along the top-left to bottom-right
		// diagonal, with 24dp corners and a thin border in the line colour.
		GradientDrawable dialogBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFFFFFFFF, men ? 0xFFF5FAFD : 0xFFFFF5FA});
		dialogBackground.setCornerRadius(manager.toPx(24));
		dialogBackground.setStroke(manager.toPx(1), line);
		FrameLayout window = new FrameLayout(manager.activity);
		window.setBackground(dialogBackground);
		// Clips children such as the ornament to the rounded outline that the gradient background
		// provides.
		window.setClipToOutline(true);
		OrnamentView ornament = new OrnamentView(manager, manager.activity, primary, accent);
		// In these layout params -1 and -2 mean MATCH_PARENT and WRAP_CONTENT; the ornament fills
		// the top 150dp and is drawn beneath the content added later.
		window.addView(ornament, new FrameLayout.LayoutParams(-1, manager.toPx(150), Gravity.TOP));
		FrameLayout hero = new FrameLayout(manager.activity);
		LinearLayout content = new LinearLayout(manager.activity);
		content.setOrientation(LinearLayout.VERTICAL);
		// The 72dp right padding keeps the title text away from the empty view placed at the top
		// end.
		content.setPadding(0, manager.toPx(7), manager.toPx(72), 0);
		content.addView(manager.createTextView("发现新版本", 13, primary, true));
		TextView versionTitle = manager.createTextView("考神附体  v" + info.versionName, 21, titleColor, true);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
		titleParams.topMargin = manager.toPx(9);
		content.addView(versionTitle, titleParams);
		TextView subtitle = manager.createTextView("这次更新，让学习更顺手。", 13, dim, false);
		LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
		subtitleParams.topMargin = manager.toPx(7);
		content.addView(subtitle, subtitleParams);
		hero.addView(content, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
		FrameLayout.LayoutParams doctorParams = new FrameLayout.LayoutParams(manager.toPx(82), manager.toPx(99), Gravity.TOP | Gravity.END);
		// An empty view, 82 by 99, that reserves the top-end corner of the hero area.
		hero.addView(new View(manager.activity), doctorParams);
		layout.addView(hero, new LinearLayout.LayoutParams(-1, -2));
		View divider = new View(manager.activity);
		divider.setBackgroundColor(line);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, manager.toPx(1));
		dividerParams.topMargin = manager.toPx(18);
		dividerParams.bottomMargin = manager.toPx(17);
		layout.addView(divider, dividerParams);
		layout.addView(manager.createTextView("更新内容", 15, titleColor, true));
		TextView notes = manager.createTextView(info.notes, 14, titleColor, false);
		notes.setLineSpacing(manager.toPx(6), 1f);
		LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(-1, -2);
		noteParams.topMargin = manager.toPx(11);
		layout.addView(notes, noteParams);
		// Converts bytes to MiB: a size of 15728640 becomes 15.0, shown with one decimal.
		double mb = info.size / 1048576.0;
		TextView packageInfo = manager.createTextView(String.format(Locale.CHINA, "约 %.1f MB · 安全校验后安装", mb), 12, dim, false);
		LinearLayout.LayoutParams packageParams = new LinearLayout.LayoutParams(-1, -2);
		packageParams.topMargin = manager.toPx(15);
		packageParams.bottomMargin = manager.toPx(18);
		layout.addView(packageInfo, packageParams);
		ProgressBar progressBar = new ProgressBar(manager.activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgressTintList(ColorStateList.valueOf(primary));
		progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(line));
		// The progress bar and its text start hidden; DownloadClickListener makes them visible
		// when the download starts.
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar, new LinearLayout.LayoutParams(-1, manager.toPx(4)));
		TextView progressText = manager.createTextView("", 12, primary, false);
		progressText.setVisibility(View.GONE);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-1, -2);
		progressParams.topMargin = manager.toPx(8);
		progressParams.bottomMargin = manager.toPx(10);
		layout.addView(progressText, progressParams);
		LinearLayout buttons = new LinearLayout(manager.activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		TextView later = manager.createTextView("稍后再说", 14, primary, true);
		later.setGravity(Gravity.CENTER);
		GradientDrawable outlineButton = new GradientDrawable();
		outlineButton.setColor(Color.TRANSPARENT);
		outlineButton.setCornerRadius(manager.toPx(14));
		outlineButton.setStroke(manager.toPx(1), line);
		// The later button has an outlined transparent shape, and its ripple uses a translucent
		// form of the primary colour.
		later.setBackground(new RippleDrawable(ColorStateList.valueOf(men ? 0x22356F96 : 0x22C94780), outlineButton, null));
		// Zero width with equal weights splits the row evenly between the two buttons, on either
		// side of a 10dp spacer.
		buttons.addView(later, new LinearLayout.LayoutParams(0, manager.toPx(48), 1));
		buttons.addView(new View(manager.activity), new LinearLayout.LayoutParams(manager.toPx(10), manager.toPx(1)));
		TextView update = manager.createTextView("立即更新", 14, 0xFFFFFFFF, true);
		update.setGravity(Gravity.CENTER);
		GradientDrawable filledButton = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{accent, primary});
		filledButton.setCornerRadius(manager.toPx(14));
		update.setBackground(new RippleDrawable(ColorStateList.valueOf(0x33FFFFFF), filledButton, null));
		buttons.addView(update, new LinearLayout.LayoutParams(0, manager.toPx(48), 1));
		layout.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
		window.addView(layout, new FrameLayout.LayoutParams(-1, -2));
		Dialog dialog = new Dialog(manager.activity);
		// The title feature has to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(window);
		later.setOnClickListener(new RunnableClickListener(dialog, 4));
		// The update listener receives every view it locks or changes, and the progress text
		// serves as its status line.
		update.setOnClickListener(new DownloadClickListener(info, manager, dialog, progressBar, later, update, progressText));
		dialog.show();
		// The window tweaks come after show(), and if getWindow returns null the dialog keeps its
		// default window settings.
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			// A transparent window background lets the content's rounded corners show instead of a
			// rectangular frame.
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
			dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialogWindow.setDimAmount(0.38f);
			int screenWidth = manager.activity.getResources().getDisplayMetrics().widthPixels;
			// The width is the screen minus 36dp, capped at 450dp: with a 1080px screen, toPx(36)
			// = 108 and toPx(450) = 1350, this gives min(972, 1350) = 972px.
			dialogWindow.setLayout(Math.min(screenWidth - manager.toPx(36), manager.toPx(450)), WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
}
