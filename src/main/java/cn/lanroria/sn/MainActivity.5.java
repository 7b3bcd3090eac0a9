package cn.lanroria.sn;

import app.quiz.ActionClickListener;
import app.quiz.AnswerSheetClickListener;
import app.quiz.LayoutUtils;
import app.quiz.MainClickListener;
import app.quiz.MainTask;
import app.quiz.ModeCheckChangeListener;
import app.quiz.QuizBank;
import app.quiz.QuizQuestion;
import app.quiz.StudyData;
import app.quiz.StudyMaterialClickListener;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class MainActivity extends Activity {

    private static final String SUBJECT_GOVERNANCE = "13667";
    private static final String SUBJECT_INVESTIGATION = "00288";

    private static final String SCREEN_SPLASH = "splash";
    private static final String SCREEN_QUIZ_MODES = "quiz_modes";
    private static final String SCREEN_QUIZ_SUBJECTS = "quiz_subjects";

    private static final String QUESTION_TYPE_MULTI = "multi";

    // Theme palette
    public int accentColor = 0xFFB83F75;
    public int successColor = 0xFF8968B5;
    public int highlightColor = 0xFFF7B8CE;
    public int colorDanger = 0xFFA92E65;
    public int pageBackgroundColor = 0xFFFFF8FB;
    public int colorText = 0xFF4F3442;
    public int hintColor = 0xFF876A79;
    public int cardColor = 0xFFEC84AE;
    public int tintColor = 0xFFF8ECF2;
    public int highlightColor2 = 0xFFFFF1F7;
    public int borderColor = 0xFFEBCFD9;
    public int overlayColor = 0x30B83F75;

    public String currentScreen = SCREEN_SPLASH;

    // 刷题相关变量
    public List questions = new ArrayList();
    public final HashMap answers = new HashMap();
    public int currentIndex = 0;
    public TextView timeDisplay;
    public RadioGroup optionGroup;
    public EditText answerInput;
    public long splashDelayMillis = 9000L;
    public String currentSubject;
    public boolean isPractice;
    public boolean isBusy = false;
    public boolean isAnswered;
    public final ArrayList chapterList = new ArrayList();

    public boolean autoSubmitted;
    public boolean isChapterMode;
    public String chapterName;
    public String searchQuery = "";
    public final LinkedHashSet selectedIds = new LinkedHashSet();
    public final HashSet revealedIds = new HashSet();
    public boolean answersShown;
    public String lastQuery = "";
    public int score;
    public int counter;
    public boolean finished;
    public boolean inWrongMode;

    // 显示当前题目：题干、选项或作答框，已确认时附带判定结果与解析
    public final void showQuizPage() {
        cancelTimer();
        currentScreen = "quiz";
        QuizQuestion question = (QuizQuestion) questions.get(currentIndex);
        // Per-question confirmation exists only in practice and wrong-question review. In exam
        // mode this is false, so confirmed stays false and no result card is ever shown while the
        // exam runs.
        boolean canConfirm = isPractice || inWrongMode;
        // A question counts as confirmed only once its id is in revealedIds. Moving back to it
        // later redraws the locked or editable state from that set.
        boolean confirmed = canConfirm && revealedIds.contains(question.id);
        String userAnswer = (String) answers.get(question.id);
        // Confirmed answers stay editable only in these modes
        boolean editable = confirmed && (answersShown || inWrongMode);

        LinearLayout page = createColumn();
        page.setBackgroundColor(pageBackgroundColor);
        LinearLayout header = newRow();
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(3), 0, dp(4), 0);
        header.setBackground(createGradientBackground(accentColor, cardColor, 0));
        TextView backView = createTextView("←", 24, 0xFFFFFFFF, false);
        backView.setIncludeFontPadding(false);
        backView.setGravity(Gravity.CENTER);
        makeClickable(backView);
        backView.setOnClickListener(new MainClickListener(this, 23));
        header.addView(backView, new LinearLayout.LayoutParams(dp(38), dp(42)));
        LinearLayout titleBox = createColumn();
        titleBox.setGravity(Gravity.CENTER_VERTICAL);
        TextView codeView = createTextView(currentSubject, 11, 0xE6FFFFFF, true);
        TextView nameView = createTextView(StudyData.subjectTitle(this, currentSubject), 14, 0xFFFFFFFF, true);
        codeView.setIncludeFontPadding(false);
        nameView.setIncludeFontPadding(false);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        titleBox.addView(codeView);
        titleBox.addView(nameView);
        header.addView(titleBox, new LinearLayout.LayoutParams(0, -2, 1.0F));
        // Neither practice nor wrong-question review means exam mode, which is the only mode that
        // gets export and reset. Chapter mode is tested before practice, so a chapter session
        // always gets the chapter redo action. The final else is reached only in wrong-question
        // review.
        if (!inWrongMode && !isPractice) {
            Button exportButton = createStyledButton("导出试卷", highlightColor2, accentColor, 0, 0);
            exportButton.setTextSize(12.0F);
            exportButton.setSingleLine(true);
            exportButton.setContentDescription("导出当前试卷 PDF");
            exportButton.setOnClickListener(new MainClickListener(this, 24));
            header.addView(newHorizontalSpacer(2));
            header.addView(exportButton, new LinearLayout.LayoutParams(dp(68), dp(36)));
            header.addView(newHorizontalSpacer(2));
            Button resetButton = createStyledButton("重置", colorDanger, 0xFFFFFFFF, 0, 0);
            resetButton.setTextSize(12.0F);
            resetButton.setSingleLine(true);
            resetButton.setOnClickListener(new MainClickListener(this, 25));
            header.addView(resetButton, new LinearLayout.LayoutParams(dp(46), dp(36)));
        } else if (isChapterMode) {
            Button redoButton = createStyledButton("重练", colorDanger, 0xFFFFFFFF, 0, 0);
            redoButton.setTextSize(12.0F);
            redoButton.setOnClickListener(new MainClickListener(this, 26));
            header.addView(redoButton, new LinearLayout.LayoutParams(dp(46), dp(36)));
        } else if (isPractice) {
            // The label follows answersShown, but the click code is the same either way.
            Button redoButton = createStyledButton(answersShown ? "重练" : "换题", colorDanger, 0xFFFFFFFF, 0, 0);
            redoButton.setTextSize(12.0F);
            redoButton.setOnClickListener(new MainClickListener(this, 27));
            header.addView(redoButton, new LinearLayout.LayoutParams(dp(46), dp(36)));
        } else {
            Button exitButton = createStyledButton("退出", colorDanger, 0xFFFFFFFF, 0, 0);
            exitButton.setTextSize(12.0F);
            exitButton.setOnClickListener(new MainClickListener(this, 28));
            header.addView(exitButton, new LinearLayout.LayoutParams(dp(46), dp(36)));
        }
        header.addView(newHorizontalSpacer(2));
        timeDisplay = createTextView("", 15, 0xFFFFFFFF, true);
        timeDisplay.setGravity(Gravity.CENTER);
        timeDisplay.setBackground(createRoundedBackground(colorDanger, 1, 0x66FFFFFF, 12));
        header.addView(timeDisplay, new LinearLayout.LayoutParams(dp(94), dp(36)));
        page.addView(header, new LinearLayout.LayoutParams(-1, dp(56)));

        LinearLayout body = createColumn();
        body.setPadding(dp(18), dp(18), dp(18), dp(18));
        LinearLayout infoRow = newRow();
        infoRow.setGravity(Gravity.CENTER_VERTICAL);
        String type = question.type;
        infoRow.addView(makeBadge(typeLabel(type), typeColor(type)), new LinearLayout.LayoutParams(dp(78), dp(30)));
        int fullMarks = question.score;
        // Progress is shown 1-based. With currentIndex 0 of 20 questions worth 2 points each, this
        // reads "1 / 20  ·  2分".
        TextView progressView = createTextView((currentIndex + 1) + " / " + questions.size() + "  ·  " + fullMarks + "分",
                14, hintColor, true);
        progressView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        infoRow.addView(progressView, new LinearLayout.LayoutParams(0, dp(38), 1.0F));
        body.addView(infoRow);
        if (isChapterMode) {
            body.addView(createTextView(QuizBank.chapterTitle(currentSubject, chapterName), 13, successColor, true));
            body.addView(newSpacer(4));
            body.addView(createTextView("已确认 " + revealedIds.size() + " / " + questions.size()
                    + " 题 · 按题库顺序练习", 12, hintColor, false));
        }
        body.addView(newSpacer(18));
        TextView stemView = createTextView(question.text, 16, colorText, true);
        stemView.setLineSpacing(dp(4), 1.0F);
        LayoutUtils.addWithSpacing(body, stemView, this, 18);
        // Clear all three input holders before building. Only the one matching this question's
        // type is filled below, so nothing from the previous question's widgets can be read back.
        optionGroup = null;
        chapterList.clear();
        answerInput = null;
        if (QuizQuestion.isChoiceType(type)) {
            List options = question.options;
            if (QUESTION_TYPE_MULTI.equals(type)) {
                LinearLayout boxColumn = createColumn();
                // Multi-select options are CheckBoxes collected into chapterList, not a
                // RadioGroup. Each box is tagged with its option letter.
                for (int n = 0; n < options.size(); n++) {
                    CheckBox box = new CheckBox(this);
                    // Letters run from 'A' by index: option 0 is "A" and option 3 is "D".
                    String letter = String.valueOf((char) ('A' + n));
                    box.setTag(letter);
                    box.setText(letter + ".  " + (String) options.get(n));
                    box.setTextColor(colorText);
                    box.setTextSize(15.0F);
                    box.setPadding(dp(6), dp(10), dp(6), dp(10));
                    // A multi-select answer is stored as a string of letters. A saved "ACD" checks
                    // boxes A, C and D; the order of the letters does not matter for this test.
                    box.setChecked(userAnswer != null && userAnswer.contains(letter));
                    if (confirmed) {
                        markOptionResult(box, letter, question.answer, userAnswer, editable);
                    }
                    boxColumn.addView(box, new LinearLayout.LayoutParams(-1, -2));
                    chapterList.add(box);
                }
                body.addView(boxColumn);
            } else {
                // Single-choice and true/false questions share the RadioGroup path, so the group
                // enforces one selection.
                optionGroup = new RadioGroup(this);
                optionGroup.setOrientation(LinearLayout.VERTICAL);
                for (int n = 0; n < options.size(); n++) {
                    RadioButton option = new RadioButton(this);
                    String letter = String.valueOf((char) ('A' + n));
                    // Each RadioButton needs its own id for the RadioGroup to track which one is
                    // checked.
                    option.setId(View.generateViewId());
                    option.setTag(letter);
                    option.setText(letter + ".  " + (String) options.get(n));
                    option.setTextColor(colorText);
                    option.setTextSize(15.0F);
                    option.setPadding(dp(6), dp(10), dp(6), dp(10));
                    optionGroup.addView(option, new RadioGroup.LayoutParams(-1, -2));
                    // A single-choice answer must equal the letter exactly to restore the
                    // selection.
                    if (letter.equals(userAnswer)) {
                        option.setChecked(true);
                    }
                    if (confirmed) {
                        markOptionResult(option, letter, question.answer, userAnswer, editable);
                    }
                }
                // The listener is attached only after every option has been added and the saved
                // answer re-checked. Restoring the selection therefore does not fire it. Locked
                // questions and exam mode get no listener at all.
                if (canConfirm && (!confirmed || editable)) {
                    optionGroup.setOnCheckedChangeListener(new ModeCheckChangeListener(this, question));
                }
                body.addView(optionGroup);
            }
        } else {
            // The first branch applies only to a confirmed practice question while answers are
            // hidden, which is the locked case. The other modes with confirmation get the confirm
            // hint, and exam mode gets the keyword-scoring hint.
            body.addView(createTextView(confirmed && isPractice && !answersShown
                    ? "答案已确认，不能再修改；可查看解析后进入下一题。"
                    : canConfirm
                    ? "写完后点“确认答案”，当前页面会立即显示得分点和参考答案。"
                    : "请按得分点作答。交卷后会显示参考答案，并按关键词给出参考分。",
                    13, successColor, false));
            body.addView(newSpacer(10));
            answerInput = new EditText(this);
            answerInput.setText(userAnswer == null ? "" : userAnswer);
            answerInput.setTextColor(colorText);
            answerInput.setTextSize(15.0F);
            answerInput.setGravity(Gravity.TOP);
            // Longer answers are expected for heavier questions: 10 or more marks gives 8 lines,
            // otherwise 5.
            answerInput.setMinLines(fullMarks >= 10 ? 8 : 5);
            answerInput.setHint("在这里输入你的答案……");
            answerInput.setPadding(dp(14), dp(14), dp(14), dp(14));
            answerInput.setBackground(createRoundedBackground(0xFFFFFFFF, 1, borderColor, 16));
            answerInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // The input is locked once confirmed, unless this mode keeps confirmed answers
            // editable.
            answerInput.setEnabled(!confirmed || editable);
            answerInput.setAlpha(1.0F);
            body.addView(answerInput, new LinearLayout.LayoutParams(-1, -2));
        }
        if (confirmed) {
            body.addView(newSpacer(14));
            // For choice questions anything below full marks counts as wrong. Earning 2 of 4 on a
            // multi-select shows "回答错误". Written questions show the keyword score instead, for
            // example "3/10".
            int earned = question.scoreAnswer(userAnswer);
            boolean choice = QuizQuestion.isChoiceType(type);
            boolean correct = choice && earned >= fullMarks;
            LinearLayout resultCard = createCard();
            resultCard.setBackground(createRoundedBackground(
                    choice ? (correct ? 0xFFEAF7EE : 0xFFFFEAEE) : highlightColor2, 1,
                    choice ? (correct ? 0xFF79BE8B : 0xFFE87383) : successColor, 16));
            LayoutUtils.addWithSpacing(resultCard,
                    createTextView(choice ? (correct ? "回答正确" : "回答错误")
                            : "关键词参考分 " + earned + "/" + fullMarks, 16,
                            choice ? (correct ? 0xFF237A43 : 0xFFC9344C) : successColor, true), this, 7);
            resultCard.addView(createTextView("你的答案："
                    + (userAnswer != null && !userAnswer.isEmpty() ? userAnswer : "未作答"), 14, colorText, false));
            resultCard.addView(newSpacer(4));
            resultCard.addView(createTextView((choice ? "正确答案：" : "参考答案：") + question.answer,
                    15, 0xFF237A43, true));
            String analysis = question.analysis;
            // analysis is used without a null check, so every question must carry a non-null
            // string, which may be empty.
            if (!analysis.isEmpty()) {
                resultCard.addView(newSpacer(7));
                resultCard.addView(createTextView("解析：" + analysis, 13, hintColor, false));
            }
            if (!choice) {
                List keyPoints = question.keyPoints;
                // The key-point line appears only for written questions that define key points.
                // Hits are recomputed from the current answer on every redraw.
                if (!keyPoints.isEmpty()) {
                    ArrayList hits = question.matchedKeyPoints(userAnswer);
                    resultCard.addView(newSpacer(7));
                    resultCard.addView(createTextView("得分点：" + TextUtils.join("、", keyPoints)
                            + "\n已命中：" + (hits.isEmpty() ? "暂无" : TextUtils.join("、", hits)), 13,
                            colorDanger, false));
                }
            }
            resultCard.addView(newSpacer(10));
            Button materialButton = createStyledButton("查看相关学习资料", highlightColor2, accentColor, 1, borderColor);
            materialButton.setOnClickListener(new StudyMaterialClickListener(this, question, 2));
            resultCard.addView(materialButton, new LinearLayout.LayoutParams(-1, dp(46)));
            // Re-judging is offered only for multi-select and written answers while editable.
            // Single-choice changes already go through the radio listener attached above.
            if (editable && (QUESTION_TYPE_MULTI.equals(type) || !choice)) {
                resultCard.addView(newSpacer(10));
                Button rejudgeButton = createStyledButton("重新判定当前答案", tintColor, accentColor, 1, borderColor);
                rejudgeButton.setOnClickListener(new MainClickListener(this, 0));
                resultCard.addView(rejudgeButton, new LinearLayout.LayoutParams(-1, dp(46)));
            }
            body.addView(resultCard);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(wrapCentered(body, 920));
        page.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1.0F));

        LinearLayout footer = newRow();
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(dp(14), dp(10), dp(14), dp(12));
        footer.setBackgroundColor(0xFFFFFFFF);
        Button prevButton = createStyledButton("上一题", tintColor, colorText, 0, 0);
        // The first question has no previous one.
        prevButton.setEnabled(currentIndex > 0);
        prevButton.setOnClickListener(new MainClickListener(this, 29));
        footer.addView(prevButton, new LinearLayout.LayoutParams(0, dp(50), 1.0F));
        footer.addView(newHorizontalSpacer(10));
        Button sheetButton = createStyledButton("答题卡", highlightColor2, successColor, 0, 0);
        sheetButton.setOnClickListener(new AnswerSheetClickListener(this, 0));
        footer.addView(sheetButton, new LinearLayout.LayoutParams(0, dp(50), 1.0F));
        footer.addView(newHorizontalSpacer(10));
        String actionText;
        // In confirm modes an unconfirmed question always shows "确认答案" first, even on the last
        // question. The finish label appears only after that. With 20 questions, index 19 is the
        // last.
        if (canConfirm && !confirmed) {
            actionText = "确认答案";
        } else if (currentIndex == questions.size() - 1) {
            actionText = inWrongMode ? "完成重练" : isPractice ? "完成练习" : "交卷";
        } else {
            actionText = "下一题";
        }
        Button actionButton = createStyledButton(actionText, highlightColor, accentColor, 0, 0);
        actionButton.setOnClickListener(new ActionClickListener(this, canConfirm, question));
        footer.addView(actionButton, new LinearLayout.LayoutParams(0, dp(50), 1.0F));
        page.addView(footer, new LinearLayout.LayoutParams(-1, dp(72)));
        setContentView(page);
        // timeDisplay is recreated on every redraw. The timer text can only be refreshed after it
        // has been assigned above, and the timer is restarted last because it was cancelled at the
        // start of this method.
        refreshTimerText();
        startTimer();
    }

    public final TextView makeBadge(String text, int bgColor) {
        TextView badge = createTextView(text, 12, 0xFFFFFFFF, true);
        badge.setGravity(Gravity.CENTER);
        badge.setBackground(createRoundedBackground(accentColor, 2, bgColor, 12));
        return badge;
    }

    /**
     * Every mode flag is cleared here, so the next quiz started from this menu begins with no
     * chapter, practice, answer-shown or wrong-question state left over.
     */
    public final void showModeMenu() {
        cancelTimer();
        isChapterMode = false;
        isPractice = false;
        answersShown = false;
        inWrongMode = false;
        currentScreen = SCREEN_QUIZ_MODES;

        LinearLayout page = buildHeader("刷题模式", new MainTask(this, 6));
        LinearLayout body = createColumn();
        body.setPadding(dp(20), dp(22), dp(20), dp(28));

        LayoutUtils.addWithSpacing(body, createTextView("选择练习方式", 18, colorText, true), this, 7);
        body.addView(createTextView("按章节刷遍题库，也可以随机练习、模拟考试或指定题型。", 14, hintColor, false));
        // Both subject banks are loaded again each time the menu is shown, so the counts follow
        // the current bank contents.
        int sourceCount = QuizBank.loadQuestions(this, SUBJECT_GOVERNANCE).size();
        int investigationCount = QuizBank.loadQuestions(this, SUBJECT_INVESTIGATION).size();
        int bankCount = sourceCount + investigationCount;
        body.addView(newSpacer(7));
        LayoutUtils.addWithSpacing(body, createTextView("本地题库共 " + bankCount + " 道题（13667：" + sourceCount + " 道，00288：" + investigationCount + " 道；已去重）。", 13, hintColor, false), this, 20);

        Button examBtn = createTwoLineButton("模拟考试", "150分钟计时 · 随机组卷 · 交卷评分", highlightColor);
        examBtn.setOnClickListener(new MainClickListener(this, 9));
        Button chapterBtn = createTwoLineButton("章节练习", "完整题库 · 按章顺序 · 进度自动保存", accentColor);
        chapterBtn.setOnClickListener(new MainClickListener(this, 10));
        Button drillBtn = createTwoLineButton("逐题练习", "随机一组 · 确认后锁定 · 当场看解析", successColor);
        drillBtn.setOnClickListener(new MainClickListener(this, 11));
        Button typeBtn = createTwoLineButton("指定题目类型", "多选题型 · 专项练习 · 自动保存进度", cardColor);
        typeBtn.setOnClickListener(new MainClickListener(this, 12));
        body.addView(examBtn, new LinearLayout.LayoutParams(-1, dp(98)));
        body.addView(newSpacer(12));
        body.addView(chapterBtn, new LinearLayout.LayoutParams(-1, dp(98)));
        body.addView(newSpacer(12));
        body.addView(drillBtn, new LinearLayout.LayoutParams(-1, dp(98)));
        body.addView(newSpacer(12));
        body.addView(typeBtn, new LinearLayout.LayoutParams(-1, dp(98)));

        body.addView(newSpacer(24));
        LayoutUtils.addWithSpacing(body, createTextView("复盘与巩固", 16, colorText, true), this, 5);
        body.addView(createTextView("考试和随机逐题练习保存评分记录；章节练习保存各章进度，错题汇总到同一个错题本。", 13, hintColor, false));
        body.addView(newSpacer(11));
        LinearLayout utilityRow = newRow();
        Button recordBtn = createButton("答题记录");
        recordBtn.setOnClickListener(new MainClickListener(this, 13));
        utilityRow.addView(recordBtn, new LinearLayout.LayoutParams(0, dp(52), 1));
        utilityRow.addView(newHorizontalSpacer(10));
        int wc13 = wrongCount(SUBJECT_GOVERNANCE);
        int wc23 = wrongCount(SUBJECT_INVESTIGATION);
        int wc = wc13 + wc23;
        // The count suffix is left off when both subjects have no wrong questions.
        Button wbBtn = createButton("错题本" + (wc == 0 ? "" : "（" + wc + "）"));
        wbBtn.setOnClickListener(new MainClickListener(this, 14));
        utilityRow.addView(wbBtn, new LinearLayout.LayoutParams(0, dp(52), 1));
        body.addView(utilityRow);

        ScrollView sv = new ScrollView(this);
        sv.addView(wrapCentered(body, 820));
        page.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(page);
    }

    // 显示考试科目选择页面（公共管理导论 / 社会调查方法），考试时间150分钟
    public final void showSubjectMenu() {
        isChapterMode = false;
        cancelTimer();
        isPractice = false;
        currentScreen = SCREEN_QUIZ_SUBJECTS;
        LinearLayout page = buildHeader("模拟考试", new MainTask(this, 13));
        LinearLayout body = createColumn();
        body.setPadding(dp(20), dp(22), dp(20), dp(28));

        // Question counts are taken from the loaded banks, not fixed, so the card subtitles follow
        // the bank size.
        int c13 = QuizBank.loadQuestions(this, SUBJECT_GOVERNANCE).size();
        int c23 = QuizBank.loadQuestions(this, SUBJECT_INVESTIGATION).size();

        body.addView(createTextView("选择考试科目", 18, colorText, true));
        body.addView(newSpacer(7));
        body.addView(createTextView("本地题库共 " + (c13 + c23) + " 道题，已去重；按题型与知识点组卷，考试时间150分钟。", 14, hintColor, false));
        body.addView(newSpacer(20));

        LinearLayout card13 = createModeCard(SUBJECT_GOVERNANCE, "公共管理导论", c13 + "道题 · 单选 · 多选 · 判断 · 简答 · 论述 · 案例", false);
        LinearLayout card23 = createModeCard(SUBJECT_INVESTIGATION, "社会调查方法", c23 + "道题 · 单选 · 多选 · 简答 · 论述 · 设计 · 计算", false);

        // On tablets the two subject cards sit side by side with equal weight. Otherwise they
        // stack vertically.
        if (isTablet()) {
            LinearLayout row = newRow();
            row.addView(card13, new LinearLayout.LayoutParams(0, -2, 1));
            row.addView(newHorizontalSpacer(14));
            row.addView(card23, new LinearLayout.LayoutParams(0, -2, 1));
            body.addView(row);
        } else {
            body.addView(card13);
            body.addView(newSpacer(14));
            body.addView(card23);
        }

        body.addView(newSpacer(20));
        Button recordBtn = createButton("查看考试记录");
        recordBtn.setOnClickListener(new AnswerSheetClickListener(this, 1));
        body.addView(recordBtn, new LinearLayout.LayoutParams(-1, dp(52)));
        body.addView(newSpacer(10));
        int wc13 = wrongCount(SUBJECT_GOVERNANCE);
        int wc23 = wrongCount(SUBJECT_INVESTIGATION);
        int wcAll = wc13 + wc23;
        // The wrong-question total covers both subjects, not just one. The suffix is omitted when
        // it is zero.
        Button wbBtn = createButton("错题本" + (wcAll == 0 ? "" : "（" + wcAll + "）"));
        wbBtn.setOnClickListener(new AnswerSheetClickListener(this, 2));
        body.addView(wbBtn, new LinearLayout.LayoutParams(-1, dp(52)));

        ScrollView sv = new ScrollView(this);
        sv.addView(wrapCentered(body, 980));
        page.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(page);
    }

}
