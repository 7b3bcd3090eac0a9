/*
 * Runs one of three jobs chosen by kind, casting target, first and second to the types that branch
 * needs. Kind 0 dismisses the update dialog and installs the saved package. Kind 1 builds an exam
 * PDF and posts success or failure to the UI thread. Every other kind scrolls the material
 * contents to the card tagged as the current question.
 */
package app.quiz;

import android.app.Dialog;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.lanroria.sn.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class DispatchRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public final Object first;
	public final Object second;

	public DispatchRunnable(Object target, Object first, Object second, int kind) {
		this.kind = kind;
		this.target = target;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				AppUpdater manager = (AppUpdater) target;
				Dialog dialog = (Dialog) first;
				Uri apkUri = (Uri) second;
				// Skips both steps once the updater reports the activity gone.
				if (manager.isActivityAlive()) {
					dialog.dismiss();
					manager.installApk(apkUri);
				}
				return;
			}
			case 1: {
				MainActivity activity = (MainActivity) target;
				String examId = (String) first;
				List questions = (ArrayList<QuizQuestion>) second;
				try {
					String outputPath = ExamPdfExporter.buildExamPdf(activity.getApplicationContext(), examId, (ArrayList<QuizQuestion>) questions);
					activity.runOnUiThread(new ExportSuccessRunnable(activity, outputPath, 0));
				} catch (Exception error) {
					activity.runOnUiThread(new ExportFailureRunnable(activity, error, 0));
				}
				return;
			}
			default: {
				MainActivity activity = (MainActivity) target;
				LinearLayout rootView = (LinearLayout) first;
				View currentCard = rootView.findViewWithTag("material_current_question");
				if ("material_contents".equals(activity.currentScreen) && currentCard != null) {
					ScrollView scrollView = (ScrollView) second;
					if (scrollView.isAttachedToWindow()) {
						Rect cardRect = new Rect();
						currentCard.getDrawingRect(cardRect);
						scrollView.offsetDescendantRectToMyCoords(currentCard, cardRect);
						// Leaves a 24dp gap above the card, clamped at 0: a card top of 500px with
						// dp(24) = 72px scrolls to 428, and a card top of 30px scrolls to 0.
						scrollView.scrollTo(0, Math.max(0, cardRect.top - activity.dp(24)));
					}
				}
				return;
			}
		}
	}
}
