package cn.lanroria.sn;

import app.quiz.AppUpdater;
import app.quiz.CancelCloseListener;
import app.quiz.ConfirmCloseListener;
import app.quiz.CountdownTask;
import app.quiz.CourseActionClickListener;
import app.quiz.LayoutUtils;
import app.quiz.MainTask;
import app.quiz.MultiActionClickListener;
import app.quiz.ProgressRingView;
import app.quiz.QuizQuestion;
import app.quiz.RunnableClickListener;
import quiz.ScreenClickListener;
import app.quiz.StudyData;
import app.quiz.WindowInsetsHelper;
import app.quiz.WrongItemClickListener;
import app.quiz.WrongQuestionClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public static final String[] questionTypes = new String[]{"single", "multi", "truefalse", "short", "essay", "case", "design", "calc"};
    public JSONObject currentRecord;
    public String currentRecordId;
    public boolean hasSession;
    public int correctCount;
    public int totalCount;
    public int score;
    public boolean autoSubmitted;
    public boolean inWrongMode;
    public boolean isPractice;
    public boolean answersShown;
    public boolean isChapterMode;
    public String chapterName;
    public boolean isAnswered;
    public int masteredCount;
    public int retryTotal;
    public int remainingWrong;
    public long lastBackPressTime;
    public boolean hasProgress;
    public int materialQuestionIndex;
    public boolean materialAnswerShown;
    public boolean fromMaterialList;
    public boolean imageFromPractice;
    public AppUpdater appUpdater;
    public SharedPreferences prefs;
    public String currentSubject;
    public RadioGroup optionGroup;
    public EditText answerInput;
    public int accentColor = -4702347;
    public int successColor = -7771979;
    public int colorDanger = -5689755;
    public int pageBackgroundColor = -1797;
    public int colorText = -11586494;
    public int hintColor = -7902599;
    public int cardColor = -1276754;
    public int tintColor = -463630;
    public int highlightColor = -3593;
    public int borderColor = -1323047;
    public int overlayColor = 817381237;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String currentScreen = "splash";
    public List questions = new ArrayList();
    public final HashMap answers = new HashMap();
    public int currentIndex = 0;
    public long timerDelayMillis = 9000L;
    public boolean isBusy = false;
    public final ArrayList chapterList = new ArrayList();
    public String bankName = "13667";
    public String searchQuery = "";
    /**
     * Insertion order is kept, and duplicates are ignored.
     */
    public final LinkedHashSet selectedIds = new LinkedHashSet();
    public String modesScreenKey = "quiz_modes";
    public final HashSet revealedIds = new HashSet();
    public String currentWrongSubject = "13667";
    public String defaultSubject = "13667";
    public String historySubject = "quiz_modes";
    public String defaultSubjectCode = "13667";
    public String currentMaterialId = "";
    public String lastQuery = "";
    public String currentImagePath = "";
    public final CountdownTask answerWatcher = new CountdownTask(this);

    public final void showWrongBook() {
        cancelTimer();
        this.inWrongMode = false;
        this.isPractice = false;
        this.currentScreen = "wrong_book";
        ViewGroup root = this.buildHeader("\u9519\u9898\u672c", new MainTask(this, 10));
        ScrollView scroll = new ScrollView(this);
        LinearLayout column = this.createColumn();
        column.setPadding(this.dp(18), this.dp(18), this.dp(18), this.dp(28));
        String subjectCode = this.currentWrongSubject;
        MainTask selectMain = new MainTask(this, 11);
        MainTask selectSocial = new MainTask(this, 12);
        LinearLayout tabs = this.newRow();
        tabs.setPadding(this.dp(4), this.dp(4), this.dp(4), this.dp(4));
        tabs.setBackground(this.createRoundedBackground(this.tintColor, 1, this.borderColor, 16));
        // Only the code "13667" selects the first tab. Any other subject code highlights the
        // second tab.
        boolean mainSelected = "13667".equals(subjectCode);
        Button mainTab = this.createStyledButton("13667  公共管理", mainSelected ? this.accentColor : 0, mainSelected ? -1 : this.colorText, 0, 0);
        Button socialTab = this.createStyledButton("00288  社会调查", mainSelected ? 0 : this.accentColor, mainSelected ? this.colorText : -1, 0, 0);
        mainTab.setOnClickListener(new RunnableClickListener(selectMain, 0));
        socialTab.setOnClickListener(new RunnableClickListener(selectSocial, 1));
        tabs.addView((View)mainTab, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, this.dp(46), 1.0f));
        tabs.addView((View)this.newSpacer(6));
        tabs.addView((View)socialTab, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, this.dp(46), 1.0f));
        column.addView((View)tabs);
        column.addView((View)this.createSpacer(16));
        LinearLayout info = this.createCard();
        LayoutUtils.addTextView(info, this.createTextView("错题会自动归档", 16, this.colorText, true), this, 7);
        info.addView((View)this.createTextView("客观错题、未作答题和主观题参考分未满的题目都会收录。同一知识母题自动合并并累计次数；主观题为关键词参考评分，可随时手动移除。", 14, this.hintColor, false));
        LayoutUtils.addCardView(column, info, this, 18);
        JSONArray wrongItems = this.loadWrongBook(subjectCode);
        int wrongCount = wrongItems.length();
        boolean hasItems = wrongCount > 0;
        TextView title = this.createTextView(subjectCode + "  " + StudyData.getTitle(this, subjectCode) + "（" + wrongCount + "）", 18, this.colorText, true);
        LayoutUtils.addTextView(column, title, this, 10);
        if (!hasItems) {
            column.addView((View)this.createTextView("暂无错题，模拟考试、逐题练习或章节练习答错后会自动收录。", 14, this.hintColor, false));
        } else {
            Button continueBtn = this.createButton("重练本课 " + wrongCount + " 道错题", this.successColor);
            continueBtn.setOnClickListener(new CourseActionClickListener(this, subjectCode, 7));
            column.addView((View)continueBtn, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, this.dp(52)));
            column.addView((View)this.createSpacer(11));
            // Newest entries are listed first
            for (int i = wrongItems.length() - 1; i >= 0; --i) {
                JSONObject item = wrongItems.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (item == null) continue;
                LinearLayout itemCard = this.createCard();
                LinearLayout header = this.newRow();
                header.setGravity(16);
                header.addView((View)this.makeBadge(this.typeLabel(item.optString("type")), this.typeColor(item.optString("type"))), (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(this.dp(78), this.dp(30)));
                long lastWrongAt = item.optLong("lastWrongAt");
                // A missing or zero timestamp leaves the date out rather than printing the epoch.
                String dateText = lastWrongAt == 0L ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(lastWrongAt));
                // Entries without a stored count show 1.
                TextView count = this.createTextView("答错 " + item.optInt("wrongCount", 1) + " 次" + (dateText.isEmpty() ? "" : "  ·  " + dateText), 12, this.hintColor, false);
                count.setGravity(8388629);
                header.addView((View)count, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, this.dp(30), 1.0f));
                LayoutUtils.addCardView(itemCard, header, this, 9);
                itemCard.addView((View)this.createTextView(item.optString("stem"), 15, this.colorText, true));
                int j = 0;
                String mine = item.optString("mine");
                JSONArray options = item.optJSONArray("options");
                if (options != null && options.length() > 0) {
                    itemCard.addView((View)this.createSpacer(7));
                    while (j < options.length()) {
                        // Option letters follow the index: j=0 gives "A", j=2 gives "C".
                        String letter = String.valueOf((char)(65 + j));
                        // The answer string is checked by containment, so a multi-choice answer
                        // such as "AC" marks both A and C as correct.
                        boolean correct = item.optString("answer").contains(letter);
                        // A chosen letter that is also correct is shown only as correct. Red is
                        // kept for picks that are not in the answer.
                        boolean chosenWrong = mine.contains(letter) && !correct;
                        TextView option = this.createTextView(letter + ". " + options.optString(j), 13, correct ? -14452157 : (chosenWrong ? -3591092 : this.hintColor), correct || chosenWrong);
                        option.setPadding(this.dp(10), this.dp(7), this.dp(10), this.dp(7));
                        if (correct || chosenWrong) {
                            option.setBackground(this.createRoundedBackground(correct ? -1640725 : -137237, 1, correct ? -10111108 : -1680789, 10));
                        }
                        itemCard.addView((View)option);
                        itemCard.addView((View)this.createSpacer(4));
                        ++j;
                    }
                }
                itemCard.addView((View)this.createSpacer(8));
                itemCard.addView((View)this.createTextView("原作答：" + (mine.isEmpty() ? "未作答" : mine) + "  ·  得 " + item.optInt("got") + "/" + item.optInt("points") + "分", 14, this.colorDanger, false));
                itemCard.addView((View)this.createSpacer(4));
                itemCard.addView((View)this.createTextView("正确答案：" + item.optString("answer"), 14, -14452157, true));
                if (!item.optString("explanation").isEmpty()) {
                    itemCard.addView((View)this.createSpacer(4));
                    itemCard.addView((View)this.createTextView("解析：" + item.optString("explanation"), 13, this.hintColor, false));
                }
                itemCard.addView((View)this.createSpacer(8));
                itemCard.addView((View)this.createTextView("点击卡片，重新作答当前错题  ›", 12, this.successColor, true));
                itemCard.addView((View)this.createSpacer(11));
                Button masteredBtn = this.createSecondaryButton("已掌握，移出错题本");
                String baseId = item.optString("baseId");
                // Removal is keyed by baseId, while the card click below receives the whole entry.
                masteredBtn.setOnClickListener(new WrongItemClickListener(this, subjectCode, baseId, 0));
                itemCard.addView((View)masteredBtn, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, this.dp(46)));
                this.applyRipple(itemCard);
                itemCard.setOnClickListener(new WrongQuestionClickListener(0, this, subjectCode, item));
                LayoutUtils.addCardView(column, itemCard, this, 11);
            }
        }
        column.addView((View)this.createSpacer(20));
        if (hasItems) {
            Button clearBtn = this.createSecondaryButton("清空本科错题");
            clearBtn.setOnClickListener(new CourseActionClickListener(this, subjectCode, 8));
            column.addView((View)clearBtn, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, this.dp(52)));
        }
        scroll.addView((View)this.wrapCentered(column, 920));
        root.addView((View)scroll, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.setContentView((View)root);
    }

    public final LinearLayout makeStatBlock(String label, int done, int total, int color, boolean showFull) {
        LinearLayout block = this.createColumn();
        block.setGravity(17);
        // Guards against a zero total by dividing by at least 1. For example, done=199 and
        // total=200 gives 99.5, which rounds to 100. With total=0, percent is 0.
        int percent = Math.round(100.0f * (float)done / (float)Math.max(1, total));
        // An unfinished set never shows 100%
        if (!showFull && done < total) {
            percent = Math.min(99, percent);
        }
        // A dash appears only for an empty set in full mode. An empty set with showFull false
        // still shows "0%".
        String percentText = total == 0 && showFull ? "—" : percent + "%";
        // The ring fraction uses the raw ratio, not the capped percent, so 199/200 fills 0.995 of
        // the ring while the label reads 99%.
        block.addView((View)new ProgressRingView(this, percentText, (float)done / (float)Math.max(1, total), color, this.tintColor, this.colorText), (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(this.dp(96), this.dp(96)));
        block.addView((View)this.createSpacer(6));
        TextView labelText = this.createTextView(label, 13, this.hintColor, false);
        labelText.setGravity(17);
        block.addView((View)labelText);
        // An empty set in full mode gets a text label instead of "0/0".
        TextView count = this.createTextView(showFull && total == 0 ? "暂未作答" : "" + done + "/" + total + " 题", 15, this.colorText, true);
        count.setGravity(17);
        block.addView((View)count);
        return block;
    }

    public final void showWrongResult(int mastered, int total, int left) {
        this.cancelTimer();
        this.currentScreen = "wrong_result";
        LinearLayout screen = this.createColumn();
        screen.setBackgroundColor(this.pageBackgroundColor);
        // Zero mastered out of zero total also counts as full mastery and gets the first title.
        screen.addView((View)this.buildHeaderWithBack(mastered == total ? "本轮全部掌握" : "错题重练完成", this.currentSubject + " · " + StudyData.getTitle(this, this.currentSubject), new MainTask(this, 4)));
        ScrollView scroll = new ScrollView(this);
        LinearLayout content = this.createColumn();
        content.setPadding(this.dp(20), this.dp(22), this.dp(20), this.dp(28));
        LinearLayout summary = this.createCard();
        summary.addView((View)this.createTextView("本轮掌握 " + mastered + " / " + total, 22, mastered == total ? this.successColor : this.accentColor, true));
        summary.addView((View)this.createSpacer(7));
        summary.addView((View)this.createTextView("答对题目已移出错题本，当前本科仍有 " + left + " 道错题。", 14, this.hintColor, false));
        LayoutUtils.addCardView(content, summary, this, 16);
        int count = 0;
        // Each question is rescored from the stored answers. Only questions scoring below their
        // full points are listed.
        for (int i = 0; i < this.questions.size(); ++i) {
            QuizQuestion question = (QuizQuestion)this.questions.get(i);
            String answer = (String)this.answers.get(question.id);
            int got = question.scoreAnswer(answer);
            if (got >= question.score) continue;
            this.addQuestionCard(content, i, question.type, got, question.score, question.hint, question.choices, answer, question.answer, question.analysis);
            ++count;
        }
        // count stays 0 when every question reached full points, so the message replaces the
        // cards.
        if (count == 0) {
            content.addView((View)this.createTextView("这一轮已经全部答对，真不错！", 16, this.successColor, true));
        }
        content.addView((View)this.createSpacer(12));
        Button back = this.createButton("返回错题本", this.accentColor);
        back.setOnClickListener(new ScreenClickListener(this, 8));
        content.addView((View)back, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, this.dp(54)));
        scroll.addView((View)this.wrapCentered(content, 920));
        screen.addView((View)scroll, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.setContentView((View)screen);
    }

    public final Button createStyledButton(String text, int bgColor, int textColor, int rippleColor, int strokeColor) {
        Button button = new Button(this);
        // Keeps the label text as given instead of upper-casing it.
        button.setAllCaps(false);
        button.setText((CharSequence)text);
        button.setTextColor(textColor);
        button.setTextSize(13.0f);
        button.setTypeface(Typeface.DEFAULT, 1);
        button.setGravity(17);
        button.setPadding(this.dp(8), 0, this.dp(8), 0);
        button.setBackground(this.createRipple(bgColor, rippleColor, strokeColor, 14));
        // Removes the default press elevation animation so only the ripple background reacts.
        button.setStateListAnimator(null);
        return button;
    }

    public final Space createSpacer(int dpHeight) {
        Space spacer = new Space(this);
        // Only the height matters for spacing in a vertical column. The width is a fixed 1 pixel.
        spacer.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(1, this.dp(dpHeight)));
        return spacer;
    }

    @Override
    public final void onBackPressed() {
        if ("home".equals(this.currentScreen)) {
            // Exit only on a second back press within two seconds
            long now = System.currentTimeMillis();
            // lastBackPressTime starts at 0, so the first press on the home screen always shows
            // the toast instead of exiting.
            if (now - this.lastBackPressTime <= 2000L) {
                this.finish();
            } else {
                this.lastBackPressTime = now;
                Toast.makeText(this, (CharSequence)"再按一次退出应用", 0).show();
            }
        } else if ("material_sources".equals(this.currentScreen)) {
            this.showHome();
        } else if ("material_contents".equals(this.currentScreen)) {
            this.showMaterialSubjects(this.defaultSubjectCode);
        } else if ("material_question".equals(this.currentScreen)) {
            this.materialAnswerShown = false;
            if (this.fromMaterialList) {
                this.showMaterialList(this.currentMaterialId);
            } else {
                this.showMaterialSubjects(this.defaultSubjectCode);
            }
        } else if ("material_image".equals(this.currentScreen)) {
            if (this.imageFromPractice) {
                this.showStudyDetail(this.currentSubject, this.searchQuery, this.isAnswered);
            } else {
                this.showMaterialQuestion(this.currentMaterialId, this.materialQuestionIndex, true);
            }
        } else if ("quiz".equals(this.currentScreen)) {
            // Wrong-question retries are not saved as resumable progress here or in onPause.
            // Leaving goes through confirmExit instead.
            if (this.inWrongMode) {
                this.confirmExit();
                return;
            }
            // The answer is saved before the progress, in the same order as onPause and
            // onConfigurationChanged.
            this.saveAnswer();
            this.saveProgress();
            this.cancelTimer();
            Toast.makeText(this, (CharSequence)"答题进度已保存，下次可继续作答", 0).show();
            if (this.isPractice) {
                if (this.isChapterMode) {
                    this.showChapterList(this.currentSubject);
                } else if (this.answersShown) {
                    this.showTypeSelector(this.currentSubject);
                } else {
                    this.showPracticeSubjects();
                }
            } else {
                this.showSubjectMenu();
            }
        } else if ("result".equals(this.currentScreen)) {
            this.leaveResult();
        } else if ("study_detail".equals(this.currentScreen)) {
            if (this.isAnswered) {
                this.showQuizPage();
            } else {
                this.showStudySubjects();
            }
        } else if ("history_detail".equals(this.currentScreen)) {
            this.showHistory();
        } else if ("history".equals(this.currentScreen)) {
            this.openScreenByKey(this.historySubject);
        } else if ("wrong_result".equals(this.currentScreen)) {
            this.showWrongBook();
        } else if ("wrong_book".equals(this.currentScreen)) {
            this.openScreenByKey(this.modesScreenKey);
        } else if ("chapter_result".equals(this.currentScreen)) {
            this.showChapterList(this.currentSubject);
        } else if ("quiz_subjects".equals(this.currentScreen) || "practice_subjects".equals(this.currentScreen) || "chapter_list".equals(this.currentScreen) || "type_selector".equals(this.currentScreen)) {
            this.showModeMenu();
        } else if ("quiz_modes".equals(this.currentScreen) || "study_subjects".equals(this.currentScreen)) {
            this.showHome();
        } else if ("diagram".equals(this.currentScreen)) {
            // Restores the transparent status bar after the diagram screen. On API 29 the layout
            // flags are set again: 1280 is SYSTEM_UI_FLAG_LAYOUT_STABLE |
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.
            this.getWindow().setStatusBarColor(0);
            if (Build.VERSION.SDK_INT == 29) {
                this.getWindow().getDecorView().setSystemUiVisibility(1280);
            }
            this.showStudyDetail(this.currentSubject, this.searchQuery, this.isAnswered);
        } else {
            // Screens not listed above, such as the splash, fall back to the default behaviour.
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The current screen is rebuilt for the new configuration. On the quiz screen the answer
        // and progress are stored first, so the rebuilt page picks them up.
        if ("quiz".equals(this.currentScreen)) {
            this.saveAnswer();
            this.saveProgress();
            this.showQuizPage();
        } else if ("home".equals(this.currentScreen)) {
            this.showHome();
        } else if ("quiz_modes".equals(this.currentScreen)) {
            this.showModeMenu();
        } else if ("quiz_subjects".equals(this.currentScreen)) {
            this.showSubjectMenu();
        } else if ("practice_subjects".equals(this.currentScreen)) {
            this.showPracticeSubjects();
        } else if ("chapter_list".equals(this.currentScreen)) {
            this.showChapterList(this.bankName);
        } else if ("chapter_result".equals(this.currentScreen)) {
            this.showChapterResult();
        } else if ("type_selector".equals(this.currentScreen)) {
            String subject = this.currentSubject;
            // Falls back to subject "13667" when no subject has been chosen yet.
            this.showTypeSelector(subject == null ? "13667" : subject);
        } else if ("study_subjects".equals(this.currentScreen)) {
            this.showStudySubjects();
        } else if ("study_detail".equals(this.currentScreen)) {
            this.showStudyDetail(this.currentSubject, this.searchQuery, this.isAnswered);
        } else if ("material_sources".equals(this.currentScreen)) {
            this.showMaterialSubjects(this.defaultSubjectCode);
        } else if ("material_contents".equals(this.currentScreen)) {
            this.showMaterialList(this.currentMaterialId);
        } else if ("material_question".equals(this.currentScreen)) {
            this.showMaterialQuestion(this.currentMaterialId, this.materialQuestionIndex, this.materialAnswerShown);
        } else if ("material_image".equals(this.currentScreen)) {
            this.showImage(this.currentImagePath, this.imageFromPractice);
        } else if ("history".equals(this.currentScreen)) {
            this.showHistory();
        } else if ("history_detail".equals(this.currentScreen) && this.currentRecord != null) {
            this.showRecordDetail(this.currentRecordId, this.currentRecord);
        } else if ("wrong_book".equals(this.currentScreen)) {
            this.showWrongBook();
        } else if ("wrong_result".equals(this.currentScreen)) {
            this.showWrongResult(this.masteredCount, this.retryTotal, this.remainingWrong);
        } else if ("result".equals(this.currentScreen) && this.hasSession) {
            this.showResult(this.correctCount, this.totalCount, this.score, this.autoSubmitted);
        } else if ("diagram".equals(this.currentScreen)) {
            this.showDiagram(this.currentSubject);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = this.getSharedPreferences("naniu_quiz", 0);
        this.appUpdater = new AppUpdater(this);
        this.applyTheme(this.prefs.getString("theme_style", "pink"));
        this.getWindow().setStatusBarColor(0);
        this.getWindow().setNavigationBarColor(this.accentColor);
        // On API 30 and above the helper handles edge-to-edge drawing. Older versions use the same
        // 1280 layout flags so content draws behind the status bar.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsHelper.disableFitsSystemWindows(this.getWindow());
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(1280);
        }
        // onBackPressed and onConfigurationChanged dispatch on this key. "splash" matches none of
        // their branches, so back falls through to the default behaviour.
        this.currentScreen = "splash";
        LinearLayout splash = this.createColumn();
        splash.setGravity(17);
        splash.setPadding(this.dp(30), this.dp(40), this.dp(30), this.dp(40));
        splash.setBackground(this.makeGradient(this.accentColor, this.cardColor, 0));
        ImageView logo = new ImageView(this);
        logo.setImageResource(this.getLauncherIcon());
        splash.addView((View)logo, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(this.dp(172), this.dp(172)));
        splash.addView((View)this.createSpacer(24));
        TextView title = this.createTextView("\u8003\u795e\u9644\u4f53", 30, -1, true);
        title.setGravity(17);
        splash.addView((View)title, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -2));
        splash.addView((View)this.createSpacer(10));
        TextView subtitle = this.createTextView("\u5317\u4eac\u81ea\u8003 \u00b7 \u79bb\u7ebf\u9898\u5e93", 16, -419430401, false);
        subtitle.setGravity(17);
        splash.addView((View)subtitle, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -2));
        splash.addView((View)this.createSpacer(28));
        String version = "";
        try {
            // If this lookup throws, the label shows only its prefix.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), (int)0).versionName;
        }
        catch (Exception exception) {
            // The version label stays empty when the package info is unavailable
        }
        TextView versionLabel = this.createTextView("\u7248\u672c " + version, 14, -419430401, false);
        versionLabel.setGravity(17);
        splash.addView((View)versionLabel, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -2));
        this.setContentView((View)splash);
        // The splash stays for 1300 ms before the task runs. Posting on the main-looper handler
        // keeps that task on the UI thread.
        this.mainHandler.postDelayed(new MainTask(this, 0), 1300L);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if ("quiz".equals(this.currentScreen)) {
            this.saveAnswer();
            // The typed answer is always stored on pause, but progress is skipped in
            // wrong-question mode.
            if (!this.inWrongMode) {
                this.saveProgress();
            }
        }
        // The timer is cancelled on every pause. onResume restarts it only on the quiz screen.
        this.cancelTimer();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if ("quiz".equals(this.currentScreen)) {
            this.scheduleTimer();
        }
        AppUpdater updater = this.appUpdater;
        // Resume a pending install once the user returns from the permission screen
        if (updater != null && updater.awaitingPermission && updater.pendingUri != null) {
            // The flag is cleared first so a later resume does not retry the same install. On
            // refusal the pending file is dropped as well.
            updater.awaitingPermission = false;
            if (updater.activity.getPackageManager().canRequestPackageInstalls()) {
                updater.installApk(updater.pendingUri);
            } else {
                updater.pendingUri = null;
                updater.showToast("\u5c1a\u672a\u5141\u8bb8\u5b89\u88c5\uff0c\u53ef\u4ece Download/\u8003\u795e\u9644\u4f53 \u624b\u52a8\u5b89\u88c5");
            }
        }
    }

    public final void showResetDialog(String subject, boolean changeSet) {
        // Captured before the dialog opens, so both close paths below get the screen that was
        // showing when it was created.
        boolean wasOnQuiz = "quiz".equals(this.currentScreen);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle((CharSequence)(changeSet ? "\u6362\u4e00\u7ec4\u7ec3\u4e60\u9898\uff1f" : "\u91cd\u7f6e\u5f53\u524d\u8fdb\u5ea6\uff1f")).setMessage((CharSequence)(changeSet ? "\u5f53\u524d\u7ec3\u4e60\u8fdb\u5ea6\u4f1a\u88ab\u6e05\u9664\uff0c\u9519\u9898\u672c\u4e0d\u53d7\u5f71\u54cd\u3002" : "\u672a\u63d0\u4ea4\u7684\u7b54\u6848\u4f1a\u88ab\u6e05\u9664\uff0c\u5386\u53f2\u6210\u7ee9\u4e0d\u4f1a\u5220\u9664\u3002")).setPositiveButton((CharSequence)(changeSet ? "\u6362\u4e00\u7ec4" : "\u91cd\u7f6e\u5e76\u5f00\u59cb"), new MultiActionClickListener(this, subject, changeSet, 2)).setNegativeButton((CharSequence)"\u53d6\u6d88", new ConfirmCloseListener(this, wasOnQuiz));
        Dialog dialog = builder.create();
        // A cancel by the back key or an outside touch does not fire the negative button, so it
        // gets its own listener with the same flag.
        dialog.setOnCancelListener(new CancelCloseListener(this, wasOnQuiz));
        dialog.show();
    }
}
