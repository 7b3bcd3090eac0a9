package cn.lanroria.sn;

import app.quiz.DeleteConfirmClickListener;
import app.quiz.DispatchRunnable;
import app.quiz.ExportFailureRunnable;
import app.quiz.ImageZoomView;
import app.quiz.LayoutUtils;
import app.quiz.MainClickListener2;
import app.quiz.MainTask;
import app.quiz.MaterialItem;
import app.quiz.MaterialReview;
import app.quiz.QuestionListFiller;
import app.quiz.QuizBank;
import app.quiz.QuizQuestion;
import app.quiz.SearchTextWatcher;
import app.quiz.SelectAllClickListener;
import app.quiz.StudyData;
import app.quiz.WrongQuestionClickListener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Colors are packed ARGB ints, so opaque values are negative; overlayColor is positive because its
 * alpha is partial.
 */
public class MainActivity extends Activity {

    public JSONObject currentRecord;
    public String currentRecordId;
    public int currentIndex;
    public int questionTotal;
    public boolean isReviewMode;
    public boolean isPractice;
    public boolean answersShown;
    public boolean isChapterMode;
    public String currentMode;
    public long startTime;
    public boolean hasProgress;
    public boolean isDirty;
    public boolean imageFromPractice;
    public SharedPreferences prefs;
    public String quizSubject;
    public TextView timerView;
    public RadioGroup optionGroup;
    public EditText answerInput;
    public int accentColor = -4702347;
    public int successColor = -7771979;
    public int highlightColor = -542514;
    public int colorDanger = -5689755;
    public int pageBackgroundColor = -1797;
    public int colorText = -11586494;
    public int hintColor = -7902599;
    public int mutedColor = -1276754;
    public int tintColor = -463630;
    public int highlightColor2 = -3593;
    public int borderColor = -1323047;
    public int overlayColor = 817381237;
    public String currentScreen = "splash";
    public long splashDuration = 9000L;
    public boolean splashDone = false;
    /**
     * Raw collections; selectedIds keeps insertion order and ignores a repeated id.
     */
    public final ArrayList questions = new ArrayList<>();
    public final LinkedHashSet selectedIds = new LinkedHashSet<>();
    public String quizSubjectCode = "13667";
    public String defaultSubject = "13667";
    public String lastQuizScreen = "quiz_modes";
    public String defaultSubjectCode = "13667";
    public String currentMaterialId = "";
    public String lastQuery = "";
    public String currentImagePath = "";

    /**
     * Lists records for the current subject. hasProgress picks between practice records and exam
     * records for both the storage key and every label on the screen.
     */
    public final void showHistory() {
        currentScreen = "history";
        String label = hasProgress ? "练习记录" : "考试记录";
        LinearLayout root = buildHeader("答题记录", new MainTask(this, 3));
        ScrollView sv = new ScrollView(this);
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(20), dp(20), dp(28));
        LinearLayout switcher = newRow();
        switcher.setPadding(dp(4), dp(4), dp(4), dp(4));
        switcher.setBackground(createRoundedBackground(tintColor, 1, borderColor, 16));
        Button modeExam = createStyledButton("考试记录", hasProgress ? 0 : accentColor, hasProgress ? colorText : Color.WHITE, 0, 0);
        modeExam.setOnClickListener(new MainClickListener2(this, 4));
        Button modePractice = createStyledButton("练习记录", hasProgress ? accentColor : 0, hasProgress ? Color.WHITE : colorText, 0, 0);
        modePractice.setOnClickListener(new MainClickListener2(this, 5));
        switcher.addView(modeExam, new LinearLayout.LayoutParams(0, dp(46), 1));
        switcher.addView(newSpacer(6));
        switcher.addView(modePractice, new LinearLayout.LayoutParams(0, dp(46), 1));
        LayoutUtils.addCardView(content, switcher, this, 18);
        String subj = defaultSubject;
        content.addView(createTextView("科目", 13, hintColor, true));
        content.addView(createSpacer(8));
        LinearLayout subjectRow = newRow();
        Button s1 = createStyledButton("13667 公共管理导论", "13667".equals(subj) ? highlightColor2 : Color.WHITE, "13667".equals(subj) ? accentColor : hintColor, 1, "13667".equals(subj) ? accentColor : borderColor);
        Button s2 = createStyledButton("00288 社会调查方法", "00288".equals(subj) ? highlightColor2 : Color.WHITE, "00288".equals(subj) ? accentColor : hintColor, 1, "00288".equals(subj) ? accentColor : borderColor);
        s1.setTextSize(12);
        s2.setTextSize(12);
        s1.setSingleLine(true);
        s2.setSingleLine(true);
        s1.setEllipsize(TextUtils.TruncateAt.END);
        s2.setEllipsize(TextUtils.TruncateAt.END);
        s1.setOnClickListener(new MainClickListener2(this, 6));
        s2.setOnClickListener(new MainClickListener2(this, 7));
        subjectRow.addView(s1, new LinearLayout.LayoutParams(0, dp(42), 1));
        subjectRow.addView(newSpacer(8));
        subjectRow.addView(s2, new LinearLayout.LayoutParams(0, dp(42), 1));
        content.addView(subjectRow);
        content.addView(createSpacer(18));
        // Key is prefix plus subject code, e.g. "practice_history_00288" or "history_13667", so
        // each subject and each mode keeps its own list.
        String recordsKey = (hasProgress ? "practice_history_" : "history_") + subj;
        JSONArray records;
        // A missing key reads as "[]"; text that does not parse as a JSON array is treated as an
        // empty list rather than failing the screen.
        try { records = new JSONArray(prefs.getString(recordsKey, "[]")); } catch (Exception e) { records = new JSONArray(); }
        int count = 0; int totalScore = 0;
        // Only object entries count toward the average; other entries are skipped here.
        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.optJSONObject(i);
            if (rec != null) {
                totalScore += rec.optInt("score");
                count++;
            }
        }
        // The average is only computed when count > 0, so there is no division by zero.
        boolean hasRecords = count > 0;
        LinearLayout stats = createCard();
        LinearLayout statsRow = newRow();
        statsRow.setGravity(Gravity.CENTER_VERTICAL);
        statsRow.addView(createTextView("平均分", 14, hintColor, true), new LinearLayout.LayoutParams(0, -2, 1));
        // Float division keeps one decimal, e.g. scores 80 and 65 give 145 / 2 = "72.5 分".
        statsRow.addView(createTextView(hasRecords ? String.format(Locale.CHINA, "%.1f 分", totalScore * 1f / count) : "—", 23, hasRecords ? accentColor : hintColor, true));
        LayoutUtils.addCardView(stats, statsRow, this, 4);
        stats.addView(createTextView(hasRecords ? "共 " + count + " 次" + (hasProgress ? "逐题练习" : "模拟考试") : "暂无" + label + "，完成后会在这里显示成绩。", 12, hintColor, false));
        LayoutUtils.addCardView(content, stats, this, 16);
        try {
            // Newest first: stored order is oldest to newest, so the list is walked backwards. i
            // stays the index in the stored array, which is what the delete listener receives.
            for (int i = records.length() - 1; i >= 0; i--) {
                JSONObject rec = records.getJSONObject(i);
                LinearLayout row = createCard();
                String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(rec.optLong("time")));
                LinearLayout line = newRow();
                line.setGravity(Gravity.CENTER_VERTICAL);
                line.addView(createTextView(date, 13, hintColor, false), new LinearLayout.LayoutParams(0, -2, 1));
                Button delItem = createStyledButton("删除", tintColor, colorDanger, 1, borderColor);
                delItem.setOnClickListener(new DeleteConfirmClickListener(this, label, recordsKey, i, rec));
                line.addView(delItem, new LinearLayout.LayoutParams(dp(58), dp(34)));
                row.addView(line);
                row.addView(createSpacer(6));
                // 60 or above shows in the success color, below it in the danger color.
                row.addView(createTextView(rec.optInt("score") + " 分", 20, rec.optInt("score") >= 60 ? successColor : colorDanger, true));
                long elapsed = rec.optLong("elapsed");
                // elapsed is whole seconds, e.g. 125 gives "2分5秒". Practice records show no time.
                row.addView(createTextView("客观题 " + rec.optInt("correct") + "/" + rec.optInt("total") + (hasProgress ? "" : "  ·  用时 " + (elapsed / 60) + "分" + (elapsed % 60) + "秒"), 13, colorText, false));
                row.addView(createSpacer(8));
                // A record can be opened in detail if it has either a full "details" snapshot or
                // an "ids" list; records with neither are labelled as old.
                boolean details = rec.optJSONArray("details") != null || rec.optJSONArray("ids") != null;
                row.addView(createTextView(details ? "查看答题详情  ›" : "旧记录未保存题目明细", 13, details ? successColor : hintColor, true));
                applyRipple(row);
                row.setOnClickListener(new WrongQuestionClickListener(1, this, subj, rec));
                content.addView(row);
                content.addView(createSpacer(9));
            }
        } catch (Exception e) {
            // A malformed entry ends the list; the rows already added stay.
        }
        content.addView(createSpacer(20));
        // The clear button appears only when at least one object record exists.
        if (hasRecords) {
            Button clearHistory = createButton("清空本科" + label);
            clearHistory.setOnClickListener(new SelectAllClickListener(this, subj, label, recordsKey, 1));
            content.addView(clearHistory, new LinearLayout.LayoutParams(-1, dp(52)));
        }
        sv.addView(wrapCentered(content, 920));
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    /**
     * The subject is kept in currentRecordId and the record in currentRecord, so this screen can
     * be rebuilt later.
     */
    public final void showRecordDetail(String subject, JSONObject rec) {
        currentRecordId = subject;
        currentRecord = rec;
        currentScreen = "history_detail";
        LinearLayout root = buildHeader(hasProgress ? "练习详情" : "考试详情", new MainTask(this, 9));
        ScrollView sv = new ScrollView(this);
        LinearLayout content = createColumn();
        content.setPadding(dp(18), dp(18), dp(18), dp(28));
        LinearLayout summary = createCard();
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(rec.optLong("time")));
        summary.addView(createTextView(subject + "  " + StudyData.getTitle(this, subject), 16, colorText, true));
        summary.addView(createSpacer(7));
        summary.addView(createTextView(rec.optInt("score") + " 分", 22, rec.optInt("score") >= 60 ? successColor : 0xffe05275, true));
        summary.addView(createTextView(date + (hasProgress ? "" : "  ·  用时 " + (rec.optLong("elapsed") / 60) + "分" + (rec.optLong("elapsed") % 60) + "秒"), 13, hintColor, false));
        LayoutUtils.addCardView(content, summary, this, 14);
        JSONArray details = rec.optJSONArray("details");
        JSONArray ids = rec.optJSONArray("ids");
        JSONObject answers = rec.optJSONObject("answers");
        // A "details" snapshot is self-contained: stem, options, answers and points were stored
        // with the record, so it shows even if the question bank changes.
        if (details != null) {
            for (int i = 0; i < details.length(); i++) {
                JSONObject detail = details.optJSONObject(i);
                // Non-object entries are skipped, but i still advances, so card numbering follows
                // the stored positions.
                if (detail == null) continue;
                // A missing "options" array gives an empty option list.
                JSONArray arr = detail.optJSONArray("options"); java.util.ArrayList<String> opts = new java.util.ArrayList<String>(); if (arr != null) { for (int j = 0; j < arr.length(); j++) opts.add(arr.optString(j)); }
                addQuestionCard(content, i, detail.optString("type"), detail.optInt("got"), detail.optInt("points"), detail.optString("stem"), opts, detail.optString("mine"), detail.optString("answer"), detail.optString("explanation"));
            }
        } else if (ids == null) {
            LinearLayout empty = createCard();
            LayoutUtils.addTextView(empty, createTextView("这是一条旧版记录", 16, colorText, true), this, 7);
            empty.addView(createTextView("旧版本只保存了成绩和用时，没有保存每道题的答案。新版提交的记录会包含完整答题详情。", 14, hintColor, false));
            content.addView(empty);
        } else {
            // With only ids, the questions are looked up in the current bank. Ids no longer in the
            // bank are skipped, and the score per question is recomputed from the saved answer. It
            // can therefore differ from the stored total.
            HashMap<String, QuizQuestion> qs = QuizBank.loadQuestionMap(this, subject);
            for (int i = 0; i < ids.length(); i++) {
                QuizQuestion q = qs.get(ids.optString(i));
                if (q == null) continue;
                // No answers object, or no entry for this id, scores as an empty answer.
                String mine = answers == null ? "" : answers.optString(q.id, "");
                int got = q.scoreAnswer(mine);
                addQuestionCard(content, i, q.type, got, q.score, q.hint, q.choices, mine, q.answer, q.analysis);
            }
        }
        sv.addView(wrapCentered(content, 920));
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    /**
     * Leaving to home stops any running timer and clears the quiz mode flags first, so they do not
     * carry into the next session.
     */
    public final void showHome2() {
        cancelTimer();
        isChapterMode = false;
        isPractice = false;
        answersShown = false;
        currentScreen = "home";
        LinearLayout root = createColumn();
        root.setBackgroundColor(pageBackgroundColor);
        root.addView(createHeader("考神附体", "两科离线题库 · 随机组卷 · 断点续答"));
        LinearLayout content = createColumn();
        content.setPadding(dp(22), dp(26), dp(22), dp(24));
        View quiz = createTwoLineButton("刷题模式", "模拟考试 · 章节练习 · 逐题练习", highlightColor);
        quiz.setOnClickListener(new MainClickListener2(this, 15));
        View study = createTwoLineButton("学习资料", "详细手册 · 模糊搜索 · 知识图谱", successColor);
        study.setOnClickListener(new MainClickListener2(this, 16));
        View review = createTwoLineButton("考点背诵", "先回忆，再看答案 · 自动保存进度", accentColor);
        review.setOnClickListener(new MainClickListener2(this, 17));
        // Three entries side by side on a tablet, stacked on a phone
        if (isTablet()) {
            android.widget.LinearLayout row = newRow();
            row.addView(quiz, new android.widget.LinearLayout.LayoutParams(0, dp(126), 1.0f));
            row.addView(newSpacer(12));
            row.addView(study, new android.widget.LinearLayout.LayoutParams(0, dp(126), 1.0f));
            row.addView(newSpacer(12));
            row.addView(review, new android.widget.LinearLayout.LayoutParams(0, dp(126), 1.0f));
            content.addView(row);
        } else {
            content.addView(quiz, new LinearLayout.LayoutParams(-1, dp(104)));
            content.addView(createSpacer(16));
            content.addView(study, new LinearLayout.LayoutParams(-1, dp(104)));
            content.addView(createSpacer(16));
            content.addView(review, new LinearLayout.LayoutParams(-1, dp(104)));
        }
        content.addView(createSpacer(28));
        LinearLayout details = createColumn();
        details.setPadding(dp(16), dp(14), dp(16), dp(15));
        details.setBackground(createRoundedBackground(highlightColor2, 1, borderColor, 16));
        // Both banks and both study section lists are loaded each time home is shown, so the
        // counts follow the current content.
        int questionCount13667 = QuizBank.loadQuestions(this, "13667").size();
        int questionCount00288 = QuizBank.loadQuestions(this, "00288").size();
        int studyCount13667 = StudyData.buildSections(this, "13667").size();
        int studyCount00288 = StudyData.buildSections(this, "00288").size();
        details.addView(createTextView("本地内容概览", 15, colorText, true));
        details.addView(createSpacer(10));
        details.addView(createTextView("题库 · 共 " + (questionCount13667 + questionCount00288) + " 道（已去重）", 14, colorText, true));
        details.addView(createSpacer(4));
        LayoutUtils.addTextView(details, createTextView("13667 公共管理导论 " + questionCount13667 + " 道  ·  00288 社会调查方法 " + questionCount00288 + " 道", 13, hintColor, false), this, 4);
        details.addView(createTextView("题型：单选、多选、判断、简答、论述、案例、设计、计算。", 13, hintColor, false));
        details.addView(createSpacer(13));
        View divider = new View(this);
        divider.setBackgroundColor(borderColor);
        details.addView(divider, new LinearLayout.LayoutParams(-1, dp(1)));
        details.addView(createSpacer(13));
        details.addView(createTextView("学习资料 · 共 " + (studyCount13667 + studyCount00288) + " 条", 14, colorText, true));
        details.addView(createSpacer(4));
        LayoutUtils.addTextView(details, createTextView("13667 " + studyCount13667 + " 条  ·  00288 " + studyCount00288 + " 条", 13, hintColor, false), this, 4);
        LayoutUtils.addTextView(details, createTextView("涵盖核心考点、易错辨析、主观题速记、真题复盘与附件整理，支持搜索和知识图谱。", 13, hintColor, false), this, 10);
        details.addView(createTextView("模拟题不等同于真题；主观题得分仅供自测。", 12, hintColor, false));
        content.addView(details);

        ScrollView sv = new ScrollView(this);
        sv.addView(wrapCentered(content, 980));
        // Height 0 with weight 1 lets the scroll area take the space left between the header and
        // the bottom bar.
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));

        // 底部按钮：切换主题 + 检查更新
        LinearLayout bottomBar = newRow();
        bottomBar.setPadding(dp(22), dp(10), dp(22), dp(16));

        Button btnTheme = createStyledButton("切换主题", tintColor, accentColor, 1, borderColor);
        btnTheme.setOnClickListener(new MainClickListener2(this, 18));

        Button btnUpdate = createStyledButton("检查更新", tintColor, accentColor, 1, borderColor);
        btnUpdate.setOnClickListener(new MainClickListener2(this, 19));

        bottomBar.addView(btnTheme, new LinearLayout.LayoutParams(0, dp(48), 1));
        bottomBar.addView(newSpacer(12));
        bottomBar.addView(btnUpdate, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(wrapCentered(bottomBar, 980), new LinearLayout.LayoutParams(-1, -2));

        setContentView(root);
    }

    public final void showMaterialList(String subject) {
        MaterialItem item = MaterialReview.findSource(this, subject);
        // Unknown subject: fall back to the subject list for the default code without touching the
        // current screen state.
        if (item == null) { showMaterialSubjects(defaultSubjectCode); return; }
        currentMaterialId = subject;
        isDirty = false;
        currentScreen = "material_contents";
        LinearLayout root = buildHeader("题目目录", new ExportFailureRunnable(this, item, 1));
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(20), dp(20), dp(26));
        content.addView(createTextView(item.title, 18, colorText, true));
        content.addView(createSpacer(14));
        EditText search = new EditText(this);
        search.setSingleLine(true); search.setTextSize(15); search.setTextColor(colorText);
        search.setHint("搜索题目、考点或章节"); search.setHintTextColor(hintColor);
        search.setPadding(dp(14), 0, dp(14), 0);
        search.setBackground(createRoundedBackground(Color.WHITE, 1, borderColor, 14));
        content.addView(search, new LinearLayout.LayoutParams(-1, dp(50)));
        content.addView(createSpacer(14));
        LinearLayout list = createColumn();
        content.addView(list);
        QuestionListFiller filler = new QuestionListFiller(this, list, item, subject);
        // The watcher is attached before the saved query is restored, so the restore goes through
        // the same filtering path. run() then fills the list once in any case.
        search.addTextChangedListener(new SearchTextWatcher(this, filler));
        search.setText(lastQuery);
        filler.run();
        ScrollView sv = new ScrollView(this);
        sv.addView(wrapCentered(content, 920));
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        // Posted so it runs after the new content has been laid out, when the list's child
        // positions exist.
        sv.post(new DispatchRunnable(this, list, sv, 2));
    }

    /**
     * Makes the view clickable so the ripple reacts to touches. The ripple is set as the
     * foreground so it draws over the card's own background.
     */
    public final void applyRipple(View view) {
        view.setClickable(true);
        view.setForeground(new RippleDrawable(ColorStateList.valueOf(overlayColor), null, null));
    }

    /**
     * Screen state changes only after the bitmap loads. If loading fails, a toast is shown and the
     * current screen stays as it is.
     */
    public final void showImage(String image, boolean practice) {
        Bitmap bitmap = loadAssetBitmap(image);
        if (bitmap == null) { Toast.makeText(this, "图示暂时无法显示", Toast.LENGTH_SHORT).show(); return; }
        // imageFromPractice records where the image was opened from.
        currentImagePath = image; imageFromPractice = practice; currentScreen = "material_image";
        LinearLayout root = buildHeader("图示答案", new MainTask(this, 1));
        root.addView(new ImageZoomView(this, bitmap), new LinearLayout.LayoutParams(-1, 0, 1));
        TextView hint = createTextView("双指缩放 · 拖动查看 · 双击复位", 12, hintColor, false);
        hint.setGravity(Gravity.CENTER); hint.setPadding(dp(8), dp(10), dp(8), dp(10));
        root.addView(hint);
        setContentView(root);
    }

}
