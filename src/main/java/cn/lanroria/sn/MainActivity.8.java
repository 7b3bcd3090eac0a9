package cn.lanroria.sn;
import app.quiz.DialogActionListener;
import app.quiz.CourseActionClickListener;
import app.quiz.WindowInsetsPaddingListener;
import app.quiz.ActionClickListener;
import app.quiz.LayoutUtils;
import app.quiz.CountdownTask;
import app.quiz.QuizQuestion;
import app.quiz.QuizBank;
import app.quiz.AppUpdater;
import app.quiz.WindowInsetsHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public int pendingCount;
    public boolean inWrongMode;
    public boolean isPractice;
    public boolean answersShown;
    public boolean isChapterMode;
    public String chapterName;
    public String pageTitle;
    public int correctCount;
    public int score;
    public int savedIndex;
    public long startTime;
    public AppUpdater diagramState;
    public SharedPreferences prefs;
    public String currentSubject;
    public TextView titleView;
    public RadioGroup optionGroup;
    public EditText answerInput;
    public int accentColor = -4702347;
    public int successColor = -7771979;
    public int highlightColor = -542514;
    public int colorDanger = -5689755;
    public int pageBackgroundColor = -1797;
    public int colorText = -11586494;
    public int hintColor = -7902599;
    public int cardColor = -1276754;
    public int tintColor = -463630;
    public int highlightColor2 = -3593;
    public int borderColor = -1323047;
    public int overlayColor = 817381237;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String currentScreen = "splash";
    public List questions = new ArrayList<>();
    public final HashMap answers = new HashMap<>();
    public int currentIndex = 0;
    public long splashDelayMillis = 9000L;
    public boolean isBusy = false;
    public final ArrayList cachedItems = new ArrayList<>();
    public String bankName = "13667";
    public final LinkedHashSet selectedKeys = new LinkedHashSet<>();
    public String modeScreen = "quiz_modes";
    public final HashSet revealedIds = new HashSet<>();
    public final CountdownTask answerWatcher = new CountdownTask(this);

    public final boolean isTablet() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, 1080 px at density 2.625 is about 411 dp. That screen counts as a tablet
        // only if its smallest width is at least 600 dp.
        float widthDp = dm.widthPixels / dm.density;
        return widthDp >= 700 || getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public final TextView createTextView(String text, int sizeSp, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
        view.setLineSpacing(dp(2), 1.0f);
        return view;
    }

    public final LinearLayout newRow() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    public final Space createHorizontalSpacer(int widthDp) {
        Space space = new Space(this);
        space.setLayoutParams(new LinearLayout.LayoutParams(dp(widthDp), 1));
        return space;
    }

    public final int dp(int value) {
        // For example, dp(12) at density 2.75 gives 33 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final RippleDrawable createRipple(int fill, int strokeWidth, int strokeColor, int radius) {
        GradientDrawable content = createRoundedBackground(fill, strokeWidth, strokeColor, radius);
        int r = Color.red(fill);
        int g = Color.green(fill);
        int b = Color.blue(fill);
        // This is a weighted luma on a 0..255 scale. White gives 255, which uses overlayColor.
        // Pure blue (0,0,255) gives 29, which uses the light ripple.
        int luminance = (r * 299 + g * 587 + b * 114) / 1000;
        // On dark backgrounds use a light ripple, otherwise the overlay colour.
        int rippleTint = luminance < 165 ? 0x44FFFFFF : overlayColor;
        return new RippleDrawable(ColorStateList.valueOf(rippleTint), content, null);
    }

    @Override
    public void setContentView(View view) {
        int sdk = Build.VERSION.SDK_INT;
        // Wrap the content with a gradient strip at the top; the insets listener adjusts both.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(pageBackgroundColor);
        // The view's padding is captured before any insets are applied. The listener therefore
        // always starts from the view's own padding and does not add insets on top of insets that
        // were already applied.
        root.addView(view, new FrameLayout.LayoutParams(-1, -1));
        View topStrip = new View(this);
        topStrip.setBackground(makeGradient(accentColor, cardColor, 0));
        // The strip begins with zero height. Only the insets listener gives it a size.
        root.addView(topStrip, new FrameLayout.LayoutParams(-1, 0, Gravity.TOP));
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        root.setOnApplyWindowInsetsListener(new WindowInsetsPaddingListener(view, paddingLeft, paddingTop,
                paddingRight, paddingBottom, topStrip));
        super.setContentView(root);
        // This is requested after super.setContentView so that the root is attached when the
        // insets are dispatched.
        root.requestApplyInsets();
        // currentScreen is read at this moment, so it must be set before setContentView is called.
        // Every screen except splash passes 16 here, and splash passes 0.
        if (sdk >= 30) {
            WindowInsetsController insets = getWindow().getInsetsController();
            if (insets != null) {
                WindowInsetsHelper.setSystemBarsAppearance(insets, !"splash".equals(currentScreen) ? 16 : 0);
            }
        }
    }

    public final GradientDrawable makeGradient(int leftColor, int rightColor, int cornerDp) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { leftColor, rightColor });
        d.setCornerRadius(dp(cornerDp));
        return d;
    }

    public final void openChapter(String subject, String chapterTitle) {
        List chapterQuestions = (List) QuizBank.groupByChapter(this, subject).get(chapterTitle);
        // An unknown or empty chapter falls back to the chapter list and leaves the current
        // session untouched.
        if (chapterQuestions == null || chapterQuestions.isEmpty()) {
            showChapterList(subject);
            return;
        }
        // Any exam timer is stopped before the session fields switch to practice.
        cancelTimer();
        isChapterMode = true;
        isPractice = true;
        answersShown = false;
        inWrongMode = false;
        currentSubject = subject;
        bankName = subject;
        chapterName = chapterTitle;
        // finishQuiz removes the prefs entry under pageTitle, which clears this chapter's
        // unfinished attempt.
        pageTitle = chapterSessionKey(subject, chapterTitle);
        questions = new ArrayList(chapterQuestions);
        // Restore answers + per-question revealed state + current position of unfinished attempt.
        JSONObject saved = loadAnswers(subject, chapterTitle);
        JSONObject savedAnswers = saved.optJSONObject("answers");
        HashSet revealedSaved = new HashSet();
        JSONArray rv = saved.optJSONArray("revealed");
        if (rv != null) {
            for (int a = 0; a < rv.length(); a++) {
                revealedSaved.add(rv.optString(a));
            }
        }
        answers.clear();
        revealedIds.clear();
        int startIndex = saved.optInt("index", 0);
        int maxIndex = Math.max(0, questions.size() - 1);
        // The saved index is clamped to the current chapter size. A saved 12 with 10 questions
        // becomes 9, and a negative value becomes 0. A matching currentId below overrides this.
        currentIndex = Math.max(0, Math.min(startIndex, maxIndex));
        String currentId = saved.optString("currentId");
        for (int j = 0; j < questions.size(); j++) {
            QuizQuestion q = (QuizQuestion) questions.get(j);
            String ans = savedAnswers != null ? savedAnswers.optString(q.id, "") : "";
            // Blank answers are not restored. A question is only marked revealed again if it also
            // has a saved answer. Saved entries whose ids are not in this chapter are dropped.
            if (!ans.trim().isEmpty()) {
                answers.put(q.id, ans);
                if (revealedSaved.contains(q.id)) {
                    revealedIds.add(q.id);
                }
            }
            if (q.id.equals(currentId)) {
                currentIndex = j;
            }
        }
        splashDelayMillis = 9000L;
        prefs.edit().putString("chapter_last_" + subject, chapterTitle).apply();
        refreshQuestionView();
        showQuizPage();
    }

    public final void scheduleTimer() {
        // The timer only runs in a timed exam on the quiz screen. isBusy stops a second tick from
        // being scheduled while one is pending.
        if (inWrongMode || isPractice || isBusy || !"quiz".equals(currentScreen)) {
            return;
        }
        isBusy = true;
        // Removing first guarantees that at most one answerWatcher is queued.
        mainHandler.removeCallbacks(answerWatcher);
        mainHandler.postDelayed(answerWatcher, 1000L);
    }

    public final void confirmExitReview() {
        // The current input is stored before the dialog appears, so it is kept even if the user
        // continues.
        saveAnswer();
        new AlertDialog.Builder(this).setTitle("\u9000\u51fa\u9519\u9898\u91cd\u7ec3\uff1f")
                .setMessage("\u672c\u8f6e\u7b54\u6848\u4e0d\u4f1a\u8ba1\u5165\u8003\u8bd5\u8bb0\u5f55\u6216\u7ec3\u4e60\u8bb0\u5f55\uff0c\u9519\u9898\u672c\u4e5f\u4e0d\u4f1a\u6539\u53d8\u3002")
                .setPositiveButton("\u786e\u8ba4\u9000\u51fa", new DialogActionListener(this, 1))
                .setNegativeButton("\u7ee7\u7eed\u7ec3\u4e60", null).show();
    }

    public final void cancelTimer() {
        // Clearing isBusy lets scheduleTimer post again later.
        isBusy = false;
        mainHandler.removeCallbacks(answerWatcher);
    }

    public final void styleOption(CompoundButton view, String optionLetter, String mine, String answer, boolean enabled) {
        // Matching is by substring, so a multi-choice value like "AC" marks both A and C. Selected
        // styling takes precedence over correct styling.
        boolean selected = mine != null && mine.contains(optionLetter);
        boolean correct = answer != null && answer.contains(optionLetter);
        int bg = 0;
        int border = borderColor;
        int txt = colorText;
        if (selected) {
            bg = -1640725;
            border = -10111108;
            txt = -14452157;
        } else if (correct) {
            bg = -137237;
            border = -1680789;
            txt = -3591092;
        }
        view.setTextColor(txt);
        view.setButtonTintList(ColorStateList.valueOf(txt));
        view.setBackground(createRoundedBackground(bg, 1, border, 12));
        view.setEnabled(enabled);
        // Alpha is forced to 1, so a disabled option keeps full opacity.
        view.setAlpha(1.0f);
    }

    public final LinearLayout createHeader(String title, String subtitle) {
        LinearLayout header = newRow();
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(22), dp(18), dp(18), dp(18));
        header.setBackground(makeGradient(accentColor, cardColor, 0));

        LinearLayout textColumn = createColumn();
        TextView titleView = createTextView(title, 25, 0xFFFFFFFF, true);
        titleView.setLetterSpacing(0.03f);
        LayoutUtils.addTextView(textColumn, titleView, this, 8);
        textColumn.addView(createTextView(subtitle, 14, 0xE6FFFFFF, false));

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        header.addView(textColumn, textParams);

        ImageView icon = new ImageView(this);
        icon.setImageResource(getLauncherIcon());
        header.addView(icon, new LinearLayout.LayoutParams(dp(84), dp(84)));
        return header;
    }

    public final LinearLayout createModeCard(String iconText, String title, String description, boolean practiceMode) {
        LinearLayout card = createCard();
        TextView icon = makeBadge(iconText, highlightColor);
        card.addView(icon, new LinearLayout.LayoutParams(dp(74), dp(30)));
        card.addView(createSpacer(12));
        TextView titleView = createTextView(title, 16, colorText, true);
        LayoutUtils.addTextView(card, titleView, this, 7);
        TextView descView = createTextView(description, 13, hintColor, false);
        LayoutUtils.addTextView(card, descView, this, 14);
        String savedKey = sessionKey(iconText, practiceMode);
        String saved = prefs.getString(savedKey, "");
        String defaultStatus = practiceMode ? "开始一组新的逐题练习" : "暂无未完成试卷";
        String inProgressText = practiceMode ? "检测到未完成练习，可继续" : "检测到未完成试卷，可继续作答";
        // Any non-empty saved session under this key counts as in progress.
        String status = !saved.isEmpty() ? inProgressText : defaultStatus;
        int statusColor = !saved.isEmpty() ? successColor : hintColor;
        card.addView(createTextView(status, 13, statusColor, false));
        applyRipple(card);
        card.setOnClickListener(new ActionClickListener(this, iconText, practiceMode, 1));
        return card;
    }

    public final LinearLayout createChapterCard(String chapterTitle, String countText, String chapterDesc) {
        LinearLayout card = createCard();
        ImageView cover = new ImageView(this);
        cover.setImageResource(getLauncherIcon());
        LinearLayout row = newRow();
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cover, new LinearLayout.LayoutParams(dp(68), dp(68)));
        LinearLayout textColumn = createColumn();
        textColumn.setPadding(dp(14), 0, 0, 0);
        TextView titleView = createTextView(chapterTitle, 13, successColor, true);
        textColumn.addView(titleView);
        LayoutUtils.addTextView(textColumn, createTextView(countText, 16, colorText, true), this, 4);
        textColumn.addView(createTextView(chapterDesc, 13, hintColor, false));
        row.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        card.addView(row);
        applyRipple(card);
        card.setOnClickListener(new CourseActionClickListener(this, chapterTitle, 9));
        return card;
    }

    public final void finishQuiz(boolean timeout) {
        // The timer is stopped and the last input saved before scoring, so the current answer
        // counts.
        cancelTimer();
        saveAnswer();
        if (inWrongMode) {
            processReviewAnswers();
            return;
        }
        int totalScore = 0;
        int gainedScore = 0;
        int objectiveTotal = 0;
        int objectiveCorrect = 0;
        Iterator di = questions.iterator();
        while (di.hasNext()) {
            QuizQuestion q = (QuizQuestion) di.next();
            totalScore += q.score;
            int got = q.scoreAnswer((String) answers.get(q.id));
            gainedScore += got;
            if (QuizQuestion.isObjectiveType(q.type)) {
                objectiveTotal++;
                // An objective question counts as correct only with full marks. Partial credit
                // does not count.
                if (got == q.score) objectiveCorrect++;
            }
        }
        // For example, 37 of 50 points gives 74. A zero total gives 0 instead of dividing by zero.
        int percent = totalScore == 0 ? 0 : Math.round(gainedScore * 100f / totalScore);
        // Collect wrong questions into the wrong book.
        try {
            JSONArray book = loadWrongBook(currentSubject);
            long now = System.currentTimeMillis();
            for (Iterator it = questions.iterator(); it.hasNext(); ) {
                QuizQuestion q = (QuizQuestion) it.next();
                // A question revealed in practice mode never enters the wrong book.
                if (isPractice && revealedIds.contains(q.id)) continue;
                String mine = answers.containsKey(q.id) ? (String) answers.get(q.id) : "";
                int got = q.scoreAnswer(mine);
                if (got >= q.score) continue;
                // Entries are matched by stripped id, so different versions of a question share
                // one wrong-book entry.
                String baseId = stripVersion(q.id);
                int existing = indexOfBaseId(baseId, book);
                JSONObject prev = existing >= 0 ? book.optJSONObject(existing) : null;
                // A new entry starts at 1. An existing entry without wrongCount is read as 1 and
                // becomes 2.
                int wc = (prev != null ? prev.optInt("wrongCount", 1) : 0) + 1;
                long first = prev != null ? prev.optLong("firstWrongAt", now) : now;
                // The old entry is removed and the new one appended, so the book ends with the
                // most recently missed question. firstWrongAt carries over.
                if (existing >= 0) book.remove(existing);
                book.put(questionToJson(q, mine, got, wc, first, now));
            }
            saveWrongBook(currentSubject, book);
        } catch (Exception ignored) {
        }
        // Save this attempt to the per-subject history ring (keep the last 50).
        try {
            // Practice and exam attempts are kept in separate histories per subject.
            String hKey = (isPractice ? "practice_history_" : "history_") + currentSubject;
            JSONArray history = new JSONArray(prefs.getString(hKey, "[]"));
            JSONObject attempt = new JSONObject();
            attempt.put("time", System.currentTimeMillis());
            attempt.put("score", percent);
            attempt.put("correct", objectiveCorrect);
            attempt.put("total", objectiveTotal);
            // For example, if splashDelayMillis has dropped to 8400, elapsed is 600. Practice
            // always records 0.
            attempt.put("elapsed", isPractice ? 0L : (9000L - splashDelayMillis));
            attempt.put("timeout", timeout);
            // Snapshot question ids, chosen answers and full per-question detail.
            JSONArray ids = new JSONArray();
            JSONObject snapshot = new JSONObject();
            JSONArray details = new JSONArray();
            for (Iterator it = questions.iterator(); it.hasNext(); ) {
                QuizQuestion q = (QuizQuestion) it.next();
                ids.put(q.id);
                String mine = answers.containsKey(q.id) ? (String) answers.get(q.id) : "";
                JSONObject d = new JSONObject();
                d.put("id", q.id);
                d.put("type", q.type);
                d.put("stem", q.hint);
                JSONArray choices = new JSONArray();
                for (String option : (List<String>) q.choices) {
                    choices.put(option);
                }
                d.put("options", choices);
                d.put("mine", mine);
                d.put("answer", q.answer);
                d.put("explanation", q.analysis);
                d.put("points", q.score);
                d.put("got", q.scoreAnswer(mine));
                details.put(d);
            }
            for (Iterator it = answers.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                snapshot.put((String) e.getKey(), e.getValue());
            }
            attempt.put("ids", ids);
            attempt.put("answers", snapshot);
            attempt.put("details", details);
            history.put(attempt);
            // Cap the ring at 50 attempts (drop oldest).
            while (history.length() > 50) {
                JSONArray trimmed = new JSONArray();
                // New attempts are appended, so index 0 is the oldest and is the one dropped.
                for (int h = 1; h < history.length(); h++) {
                    trimmed.put(history.get(h));
                }
                history = trimmed;
            }
            prefs.edit().putString(hKey, history.toString()).apply();
        } catch (Exception ignored) {
        }
        // This runs even if both saves above failed.
        if (pageTitle != null) {
            prefs.edit().remove(pageTitle).apply();
        }
        showResult(percent, objectiveCorrect, objectiveTotal, timeout);
    }

    public final LinearLayout createRowLayout() {
        return newRow();
    }

    public final void processReviewAnswers() {
        // Re-check each wrong-book question: correct ones leave the book, wrong ones
        // stay (with bumped wrong count).
        int correct = 0;
        try {
            JSONArray book = loadWrongBook(currentSubject);
            long now = System.currentTimeMillis();
            for (Iterator it = questions.iterator(); it.hasNext(); ) {
                QuizQuestion q = (QuizQuestion) it.next();
                String mine = answers.containsKey(q.id) ? (String) answers.get(q.id) : "";
                int got = q.scoreAnswer(mine);
                String baseId = stripVersion(q.id);
                int existing = indexOfBaseId(baseId, book);
                JSONObject prev = existing >= 0 ? book.optJSONObject(existing) : null;
                // A full score removes the question from the book. Anything less keeps it with a
                // higher count and moves it to the end.
                if (got >= q.score) {
                    correct++;
                    if (existing >= 0) book.remove(existing);
                } else {
                    int wc = (prev != null ? prev.optInt("wrongCount", 1) : 0) + 1;
                    long first = prev != null ? prev.optLong("firstWrongAt", now) : now;
                    if (existing >= 0) book.remove(existing);
                    book.put(questionToJson(q, mine, got, wc, first, now));
                }
            }
            saveWrongBook(currentSubject, book);
        } catch (Exception ignored) {
        }
        // correctCount holds the number fixed this round, score holds the round size, and
        // savedIndex holds what remains in the book after saving.
        correctCount = correct;
        score = questions.size();
        savedIndex = wrongCount(currentSubject);
        // Wrong mode is cleared before the result screen appears, so later scoring takes the
        // normal path.
        inWrongMode = false;
        showWrongResult(correctCount, score, savedIndex);
    }

    public final void startReview(String subject, ArrayList list) {
        isChapterMode = false;
        currentSubject = subject;
        isPractice = false;
        answersShown = false;
        // This keeps a reference to the caller's list rather than a copy.
        questions = list;
        answers.clear();
        revealedIds.clear();
        // A review always starts fresh at the first question with no restored answers.
        currentIndex = 0;
        splashDelayMillis = 9000L;
        // With inWrongMode set, scheduleTimer returns early, so the review is untimed.
        inWrongMode = true;
        showQuizPage();
    }

}
