package cn.lanroria.sn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import app.quiz.ChapterStartClickListener;
import app.quiz.CountdownTask;
import app.quiz.CourseActionClickListener;
import app.quiz.FilterTextWatcher;
import app.quiz.LayoutUtils;
import app.quiz.MainClickListener;
import app.quiz.MainClickListener2;
import app.quiz.MainTask;
import app.quiz.QuizBank;
import app.quiz.QuizQuestion;
import app.quiz.SelectAllClickListener;
import app.quiz.StudyData;
import app.quiz.TypeCheckChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class MainActivity extends Activity {
    /**
     * Order here sets the checkbox order in showTypeSelector. Both loops there read exactly 8
     * entries, so this array must keep at least 8 types.
     */
    public static final String[] questionTypes = {"single", "multi", "truefalse", "short", "essay", "case", "design", "calc"};
    public boolean hasSession;
    public int totalScore;
    public int correctCount;
    public int totalQuestions;
    public boolean autoSubmitted;
    public boolean inWrongMode;
    public boolean isPractice;
    public boolean isChapterMode;
    public boolean answersShown;
    public String chapterName;
    public boolean isAnswered;
    public SharedPreferences prefs;
    public String currentSubject;
    public RadioGroup optionGroup;
    public EditText answerInput;
    /**
     * Colours are packed ARGB ints. -1 is opaque white, which is also used as the plain text
     * colour on buttons.
     */
    public int accentColor = -4702347, successColor = -7771979;
    public int highlightColor = -542514;
    public int colorDanger = -5689755;
    public int pageBackgroundColor = -1797, colorText = -11586494, hintColor = -7902599;
    public int cardColor = -1276754, tintColor = -463630, highlightColor2 = -3593, borderColor = -1323047, overlayColor = 817381237;
    /**
     * Each show* method overwrites this with its own screen key: "result", "study_detail",
     * "study_subjects" or "type_selector".
     */
    public String currentScreen = "splash";
    public List questions = new ArrayList();
    /**
     * Keyed by question id. saveAnswer never stores an empty string; an unanswered question simply
     * has no entry, so lookups can return null.
     */
    public final HashMap answers = new HashMap();
    public int currentIndex = 0;
    public long splashDelayMillis = 9000L;
    public boolean isBusy = false;
    public final ArrayList chapterList = new ArrayList();
    public String bankName = "13667", searchQuery = "";
    public final LinkedHashSet selectedIds = new LinkedHashSet();
    public String modesKey = "quiz_modes", defaultSubject = "13667";
    public final CountdownTask answerWatcher = new CountdownTask(this);

    /**
     * Two-line button with a bold 17sp title and a 13sp subtitle. The text is white unless the
     * background is highlightColor, in which case accentColor is used for contrast.
     */
    public final Button createTwoLineButton(String str, String str2, int i) {
        Button button = new Button(this);
        button.setAllCaps(false);
        String str3 = str + "\n" + str2;
        SpannableString spannableString = new SpannableString(str3);
        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE. The true flag makes the size dip-based.
        spannableString.setSpan(new AbsoluteSizeSpan(17, true), 0, str.length(), 33);
        spannableString.setSpan(new StyleSpan(1), 0, str.length(), 33);
        // The subtitle span starts one past the title so it skips the newline. With title "AB" and
        // subtitle "CDE", the full text has length 6: the title spans 0..2 and the subtitle spans
        // 3..6.
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), str.length() + 1, str3.length(), 33);
        button.setText(spannableString);
        button.setTextSize(15.0f);
        button.setTextColor(i == highlightColor ? accentColor : -1);
        button.setTypeface(Typeface.DEFAULT, 0);
        // 8388627 is Gravity.START | CENTER_VERTICAL.
        button.setGravity(8388627);
        button.setPadding(dp(22), dp(10), dp(16), dp(10));
        button.setBackground(createRipple(i, 0, 0, 22));
        // Removing the state list animator stops the default press elevation change on the flat
        // ripple background.
        button.setStateListAnimator(null);
        return button;
    }

    /**
     * Stores the session totals in fields before building the screen, so they describe the last
     * result shown. A score of 60 or more picks the success header and colour; anything lower
     * picks the danger colour.
     */
    public final void showResult(int score, int correct, int total, boolean auto) {
        hasSession = true;
        totalScore = score;
        correctCount = correct;
        totalQuestions = total;
        autoSubmitted = auto;
        currentScreen = "result";
        LinearLayout root = createColumn();
        root.setBackgroundColor(pageBackgroundColor);
        root.addView(buildHeaderWithBack(score >= 60 ? isPractice ? "\u672c\u6b21\u7ec3\u4e60\u4f30\u5206\u8fbe\u6807" : "\u672c\u6b21\u4f30\u5206\u8fbe\u6807" : isPractice ? "\u672c\u6b21\u7ec3\u4e60\u4f30\u5206\u672a\u8fbe\u6807" : "\u672c\u6b21\u4f30\u5206\u672a\u8fbe\u6807", currentSubject + " \u00b7 " + StudyData.getTitle(this, currentSubject), new MainTask(this, 7)));
        ScrollView scrollView = new ScrollView(this);
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(22), dp(20), dp(28));
        TextView scoreLabel = createTextView(String.valueOf(score), 42, score >= 60 ? successColor : colorDanger, true);
        scoreLabel.setGravity(17);
        content.addView(scoreLabel);
        TextView summary = createTextView("\u53c2\u8003\u5206 / 100" + (auto ? " \u00b7 \u5df2\u5230\u65f6\u81ea\u52a8\u4ea4\u5377" : ""), 14, hintColor, false);
        summary.setGravity(17);
        content.addView(summary);
        content.addView(createSpacer(16));
        LinearLayout objCard = createCard();
        LayoutUtils.addTextView(objCard, createTextView("\u5ba2\u89c2\u9898\u6b63\u786e\uff1a" + correct + " / " + total, 16, colorText, true), this, 7);
        objCard.addView(createTextView("\u4e3b\u89c2\u9898\u6309\u5173\u952e\u5f97\u5206\u70b9\u81ea\u52a8\u4f30\u5206\uff0c\u5efa\u8bae\u7ed3\u5408\u4e0b\u65b9\u53c2\u8003\u7b54\u6848\u4eba\u5de5\u590d\u6838\u3002", 13, hintColor, false));
        LayoutUtils.addCardView(content, objCard, this, 18);
        LayoutUtils.addTextView(content, createTextView("\u9519\u9898\u4e0e\u4e3b\u89c2\u9898\u53c2\u8003", 18, colorText, true), this, 10);
        int wrongCount = 0;
        for (int i = 0; i < questions.size(); i++) {
            QuizQuestion question = (QuizQuestion) questions.get(i);
            HashMap map = answers;
            // For an unanswered question the id lookup returns null, and that null is passed
            // straight to scoreAnswer.
            int scored = question.scoreAnswer((String) map.get(question.id));
            int max = question.score;
            String type = question.type;
            // Subjective questions always get a card, even at full marks, because the score is
            // only a machine estimate. So wrongCount also counts them, and the all-correct line
            // appears only when there is no subjective question.
            if (scored != max || !QuizQuestion.isObjectiveType(type)) {
                wrongCount++;
                LinearLayout card = createCard();
                LayoutUtils.addTextView(card, createTextView((i + 1) + ". " + typeLabel(type) + " \u00b7 \u5f97 " + scored + "/" + max + "\u5206", 13, successColor, true), this, 7);
                LayoutUtils.addTextView(card, createTextView(question.hint, 16, colorText, true), this, 7);
                String userAnswer = (String) map.get(question.id);
                card.addView(createTextView("\u4f60\u7684\u7b54\u6848\uff1a" + (userAnswer != null && !userAnswer.isEmpty() ? userAnswer : "\u672a\u4f5c\u7b54"), 13, hintColor, false));
                card.addView(createSpacer(5));
                card.addView(createTextView("\u53c2\u8003\u7b54\u6848\uff1a" + question.answer, 14, accentColor, false));
                if (!QuizQuestion.isObjectiveType(type)) {
                    List keywords = question.keywords;
                    if (!keywords.isEmpty()) {
                        // userAnswer may be null here as well.
                        ArrayList matchKeywords = question.matchKeywords(userAnswer);
                        card.addView(createSpacer(5));
                        card.addView(createTextView("\u8bc4\u5206\u4f9d\u636e\uff1a" + keywords.size() + "\u4e2a\u5173\u952e\u5f97\u5206\u70b9\u7b49\u6743\u8ba1\u5206\uff1b\u5df2\u547d\u4e2d " + matchKeywords.size() + " \u4e2a" + (matchKeywords.isEmpty() ? "" : "\uff08" + TextUtils.join("\u3001", matchKeywords) + "\uff09") + "\u3002\u4ec5\u4e3a\u673a\u5668\u53c2\u8003\u5206\uff0c\u53ef\u5bf9\u7167\u7b54\u6848\u4eba\u5de5\u590d\u6838\u3002", 13, colorDanger, false));
                    }
                }
                String analysis = question.analysis;
                if (!analysis.isEmpty()) {
                    card.addView(createSpacer(5));
                    card.addView(createTextView(analysis, 13, hintColor, false));
                }
                LayoutUtils.addCardView(content, card, this, 10);
            }
        }
        if (wrongCount == 0) content.addView(createTextView("\u5ba2\u89c2\u9898\u5168\u90e8\u6b63\u786e\uff0c\u592a\u7a33\u4e86\uff01", 16, successColor, true));
        content.addView(createSpacer(12));
        View retryButton = createButton(isPractice ? "\u8fd4\u56de\u9010\u9898\u7ec3\u4e60" : "\u8fd4\u56de\u5237\u9898\u6a21\u5f0f", accentColor);
        retryButton.setOnClickListener(new MainClickListener2(this, 20));
        content.addView(retryButton, new LinearLayout.LayoutParams(-1, dp(54)));
        scrollView.addView(wrapCentered(content, 920));
        // A height of 0 with weight 1 lets the scroll area fill whatever space the header leaves.
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(root);
    }

    public final Button createButton(String str, int i) {
        Button button = createStyledButton(str, i, -1, 0, 0);
        button.setTextSize(15.0f);
        return button;
    }

    /**
     * A null query is treated as "". The six filter buttons from both rows go into filterButtons
     * and filterValues in the same order, so index i of one list always matches index i of the
     * other.
     */
    public final void showStudyDetail(String subject, String query, boolean answering) {
        currentSubject = subject;
        isAnswered = answering;
        searchQuery = query == null ? "" : query;
        currentScreen = "study_detail";
        ViewGroup root = buildHeader(subject + "  " + StudyData.getTitle(this, subject), new MainTask(this, 2));
        ScrollView scrollView = new ScrollView(this);
        LinearLayout content = createColumn();
        content.setPadding(dp(18), dp(18), dp(18), dp(28));
        LinearLayout introCard = createCard();
        introCard.setBackground(makeGradient(accentColor, successColor, 18));
        LayoutUtils.addTextView(introCard, createTextView("\u8003\u524d\u91cd\u70b9\u624b\u518c", 18, -1, true), this, 7);
        LayoutUtils.addTextView(introCard, createTextView(StudyData.loadStudy(this, subject).optString("textbook"), 14, -419430401, false), this, 14);
        View mapButton = createStyledButton("\u6253\u5f00\u77e5\u8bc6\u56fe\u8c31", highlightColor, accentColor, 0, 0);
        mapButton.setOnClickListener(new CourseActionClickListener(this, subject, 2));
        introCard.addView(mapButton, new LinearLayout.LayoutParams(-1, dp(48)));
        LayoutUtils.addCardView(content, introCard, this, 16);
        ArrayList sections = StudyData.buildSections(this, subject);
        ViewGroup searchCard = createCard();
        EditText searchInput = new EditText(this);
        searchInput.setSingleLine(true);
        searchInput.setTextSize(15.0f);
        searchInput.setTextColor(colorText);
        searchInput.setHintTextColor(hintColor);
        searchInput.setHint("\u641c\u7d22\u6982\u5ff5\u3001\u516c\u5f0f\u3001\u7b54\u9898\u6a21\u677f\u2026\u2026");
        searchInput.setPadding(dp(14), 0, dp(14), 0);
        searchInput.setBackground(createRoundedBackground(highlightColor2, 1, borderColor, 14));
        searchCard.addView(searchInput, new LinearLayout.LayoutParams(-1, dp(52)));
        searchCard.addView(createSpacer(8));
        TextView matchCount = createTextView("\u5171 " + sections.size() + " \u4e2a\u4e13\u9898", 13, hintColor, false);
        searchCard.addView(matchCount);
        content.addView(searchCard);
        content.addView(createSpacer(12));
        LinearLayout entryCard = createCard();
        entryCard.addView(createTextView("\u5b66\u4e60\u5bfc\u822a", 17, colorText, true));
        entryCard.addView(createSpacer(8));
        ViewGroup typeRow = newRow();
        ArrayList filterButtons = new ArrayList();
        ArrayList filterValues = new ArrayList();
        String[] typeLabels = {"\u5168\u90e8", "13667".equals(subject) ? "\u6700\u65b0\u8d44\u6599" : "\u8003\u524d\u901f\u8bb0", "\u4e3b\u89c2\u9898"};
        // Each value must stay at the same index as its label in typeLabels. The empty value means
        // no filter.
        String[] typeValues = {"", "13667".equals(subject) ? "2026年10月" : "考前", "主观题"};
        for (int i = 0; i < 3; i++) {
            View button = createStyledButton(typeLabels[i], i == 0 ? highlightColor : highlightColor2, i == 0 ? accentColor : colorText, 0, 0);
            String value = typeValues[i];
            button.setOnClickListener(new ChapterStartClickListener(searchInput, value, 0));
            filterButtons.add(button);
            filterValues.add(value);
            typeRow.addView(button, new LinearLayout.LayoutParams(0, dp(42), 1.0F));
            if (i < 2) typeRow.addView(newSpacer(7));
        }
        TextView fSearchInput = searchInput;
        entryCard.addView(typeRow);
        entryCard.addView(createSpacer(7));
        LinearLayout mixRow = newRow();
        String featureLabel = "00288".equals(subject) ? "计算公式" : "案例模板";
        String featureValue = "00288".equals(subject) ? "计算" : "案例";
        String[] applyLabels = {"易错辨析", featureLabel, "附件精讲"};
        String[] applyValues = {"易错", featureValue, "附件精讲"};
        for (int i = 0; i < 3; i++) {
            View button = createStyledButton(applyLabels[i], this.tintColor, successColor, 0, 0);
            String value = applyValues[i];
            button.setOnClickListener(new ChapterStartClickListener(fSearchInput, value, 1));
            filterButtons.add(button);
            filterValues.add(value);
            mixRow.addView(button, new LinearLayout.LayoutParams(0, dp(42), 1.0F));
            if (i < 2) mixRow.addView(newSpacer(7));
        }
        LayoutUtils.addCardView(entryCard, mixRow, this, 8);
        entryCard.addView(createTextView("专题默认折叠，点标题展开；搜索后会自动展开匹配内容。", 12, hintColor, false));
        content.addView(entryCard);
        content.addView(createSpacer(14));
        LinearLayout sectionColumn = createColumn();
        content.addView(sectionColumn);
        // The list is first rendered unfiltered. The watcher is attached only after that, so the
        // following setText re-filters the list to the restored query.
        renderQuestionList(sectionColumn, sections, "");
        fSearchInput.addTextChangedListener(new FilterTextWatcher(this, filterButtons, filterValues, sectionColumn, sections, matchCount));
        if (!searchQuery.isEmpty()) fSearchInput.setText(searchQuery);
        // Called directly because setText is skipped for an empty query, and the watcher would
        // then never highlight the matching filter.
        updateOptionButtons(filterButtons, filterValues, searchQuery);
        scrollView.addView(wrapCentered(content, 920));
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(root);
    }

    /**
     * Reads the on-screen answer for currentIndex. A RadioGroup takes precedence, then the
     * checkboxes, then the text field. An empty result removes the stored answer rather than
     * saving "".
     */
    public final void saveAnswer() {
        if (!questions.isEmpty() && currentIndex < questions.size()) {
            QuizQuestion question = (QuizQuestion) questions.get(currentIndex);
            String value = "";
            RadioGroup radioGroup = optionGroup;
            if (radioGroup != null) {
                int checkedId = radioGroup.getCheckedRadioButtonId();
                // The tag of the checked radio button is the stored answer value.
                if (checkedId != -1) value = String.valueOf((Object) findViewById(checkedId).getTag());
            } else {
                ArrayList arrayList = chapterList;
                if (!arrayList.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    // Tags of the checked boxes are concatenated in list order. For example, boxes
                    // tagged A and C that are both checked give "AC".
                    for (Object o : arrayList) {
                        CheckBox checkBox = (CheckBox) o;
                        if (checkBox.isChecked()) sb.append(checkBox.getTag());
                    }
                    value = sb.toString();
                } else if (answerInput != null) {
                    // The text is trimmed, so whitespace-only input counts as empty and clears the
                    // answer.
                    value = answerInput.getText().toString().trim();
                }
            }
            if (value.isEmpty()) answers.remove(question.id);
            else answers.put(question.id, value);
        }
    }

    /**
     * Stops any running countdown and clears the detail search state, so re-entering a subject
     * starts with no filter.
     */
    public final void showStudySubjects() {
        cancelTimer();
        isAnswered = false;
        searchQuery = "";
        currentScreen = "study_subjects";
        ViewGroup header = buildHeader("\u5b66\u4e60\u8d44\u6599", new MainTask(this, 6));
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(22), dp(20), dp(28));
        LayoutUtils.addTextView(content, createTextView("\u9009\u62e9\u5b66\u4e60\u79d1\u76ee", 18, colorText, true), this, 7);
        content.addView(createTextView("\u8be6\u7ec6\u77e5\u8bc6\u70b9\u3001\u6613\u9519\u8fa8\u6790\u548c\u7b54\u9898\u6a21\u677f\u90fd\u4fdd\u5b58\u5728\u672c\u5730\uff0c\u53ef\u8fdb\u5165\u79d1\u76ee\u540e\u641c\u7d22\u3002", 14, hintColor, false));
        content.addView(createSpacer(14));
        View updateButton = createActionButton("\u9605\u8bfb\u6700\u65b0\u8d44\u6599 \u00b7 2026年10月公共管理导论");
        updateButton.setOnClickListener(new MainClickListener2(this, 22));
        content.addView(updateButton, new LinearLayout.LayoutParams(-1, dp(52)));
        content.addView(createSpacer(20));
        LinearLayout admin = createChapterCard("13667", "\u516c\u5171\u7ba1\u7406\u5bfc\u8bba", StudyData.buildSections(this, "13667").size() + "\u4e2a\u8be6\u7ec6\u4e13\u9898 \u00b7 \u5317\u4eac2026\u73b0\u884c\u6307\u5b9a \u00b7 \u6559\u67502019\u7248");
        LinearLayout soc = createChapterCard("00288", "\u793e\u4f1a\u8c03\u67e5\u65b9\u6cd5", StudyData.buildSections(this, "00288").size() + "\u4e2a\u8be6\u7ec6\u4e13\u9898 \u00b7 \u5317\u4eac2026\u73b0\u884c\u7edf\u7f16 \u00b7 \u6559\u67502024\u7248");
        // On tablets the two subject cards sit side by side with equal weight; otherwise they are
        // stacked.
        if (isTablet()) {
            ViewGroup row = newRow();
            row.addView(admin, new LinearLayout.LayoutParams(0, -2, 1.0f));
            row.addView(newSpacer(14));
            row.addView(soc, new LinearLayout.LayoutParams(0, -2, 1.0f));
            content.addView(row);
        } else {
            content.addView(admin);
            content.addView(createSpacer(14));
            content.addView(soc);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(wrapCentered(content, 980));
        header.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(header);
    }

    public final LinearLayout createCard() {
        LinearLayout card = createColumn();
        card.setPadding(dp(17), dp(17), dp(17), dp(17));
        card.setBackground(createRoundedBackground(-1, 1, borderColor, 18));
        // Elevation needs a background with an outline to cast a shadow, so it is set after the
        // background.
        card.setElevation(dp(2));
        return card;
    }

    /**
     * Enters chapter practice mode for the given subject and persists the subject under
     * "typed_subject". Every question type present in the bank starts selected.
     */
    public final void showTypeSelector(String subject) {
        cancelTimer();
        answersShown = false;
        isPractice = true;
        isChapterMode = true;
        inWrongMode = false;
        currentSubject = subject;
        this.prefs.edit().putString("typed_subject", subject).apply();
        currentScreen = "type_selector";
        ViewGroup header = buildHeader("\u6307\u5b9a\u9898\u76ee\u7c7b\u578b", new MainTask(this, 13));
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(22), dp(20), dp(28));
        LayoutUtils.addTextView(content, createTextView("\u5148\u9009\u79d1\u76ee\uff0c\u518d\u52fe\u9009\u8981\u7ec3\u7684\u9898\u578b", 18, colorText, true), this, 7);
        content.addView(createTextView("\u53ef\u540c\u65f6\u9009\u62e9\u591a\u79cd\u9898\u578b\uff0c\u6309\u9898\u5e93\u987a\u5e8f\u7ec3\u4e60\u6240\u9009\u9898\u578b\u7684\u5168\u90e8\u9898\u76ee\uff08\u5df2\u53bb\u91cd\uff09\uff0c\u81ea\u52a8\u4fdd\u5b58\u8fdb\u5ea6\u3002", 14, hintColor, false));
        content.addView(createSpacer(16));
        LinearLayout bankRow = newRow();
        View banks13 = createStyledButton("13667 \u516c\u5171\u7ba1\u7406\u5bfc\u8bba", "13667".equals(subject) ? accentColor : tintColor, "13667".equals(subject) ? -1 : colorText, 0, 0);
        View banks00 = createStyledButton("00288 \u793e\u4f1a\u8c03\u67e5\u65b9\u6cd5", "00288".equals(subject) ? accentColor : tintColor, "00288".equals(subject) ? -1 : colorText, 0, 0);
        banks13.setOnClickListener(new MainClickListener2(this, 2));
        banks00.setOnClickListener(new MainClickListener2(this, 3));
        bankRow.addView(banks13, new LinearLayout.LayoutParams(0, dp(52), 1.0f));
        bankRow.addView(newSpacer(9));
        bankRow.addView(banks00, new LinearLayout.LayoutParams(0, dp(52), 1.0f));
        LayoutUtils.addCardView(content, bankRow, this, 18);
        HashMap typeCounts = QuizBank.questionCache;
        LinkedHashMap counts = new LinkedHashMap();
        // Counts questions per type. Types missing from the bank get no key, and so get no
        // checkbox below.
        for (Object o : QuizBank.loadQuestions(this, subject)) {
            QuizQuestion question = (QuizQuestion) o;
            String type = question.type;
            // Map.getOrDefault requires Android API 24 or newer.
            counts.put(type, ((Integer) counts.getOrDefault(type, 0)) + 1);
        }
        // This mutable set is shared by the checkbox listener, the select-all listener and the
        // start button. The start button reads it at click time, so it sees the current selection.
        LinkedHashSet selectedTypes = new LinkedHashSet();
        String[] qTypes = MainActivity.questionTypes;
        for (int i = 0; i < 8; i++) {
            String type = qTypes[i];
            if (counts.containsKey(type)) selectedTypes.add(type);
        }
        LinearLayout card = createCard();
        LinearLayout header2 = newRow();
        header2.setGravity(16);
        header2.addView(createTextView("\u9898\u76ee\u7c7b\u578b", 17, colorText, true), new LinearLayout.LayoutParams(0, -2, 1.0f));
        int tint = tintColor;
        int accent = accentColor;
        int border = borderColor;
        ViewGroup finalHeaderRow = header2;
        Button selectAllButton = createStyledButton("\u53d6\u6d88\u5168\u9009", tint, accent, 1, border);
        finalHeaderRow.addView(selectAllButton, new LinearLayout.LayoutParams(dp(76), dp(38)));
        card.addView(finalHeaderRow);
        card.addView(createSpacer(8));
        TextView selCount = createTextView("\u5df2\u9009 " + selectedTypes.size() + " \u79cd\u9898\u578b\uff0c\u5171 " + QuizBank.loadQuestions(this, subject).size() + " \u9898", 13, successColor, true);
        ArrayList typeChecks = new ArrayList();
        for (int i = 0; i < 8; i++) {
            String type = qTypes[i];
            Integer count = (Integer) counts.get(type);
            if (count != null) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(typeLabel(type) + "  \u00b7  " + count + "\u9053\u9898");
                checkBox.setTextSize(15.0f);
                checkBox.setTextColor(colorText);
                checkBox.setPadding(dp(4), dp(8), dp(4), dp(8));
                // States are matched first to last. The empty state array matches everything, so
                // it must stay last or checked boxes would never get accentColor.
                checkBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{accentColor, hintColor}));
                checkBox.setChecked(selectedTypes.contains(type));
                // Every listener receives the same counts map and selCount view, so each of them
                // can refresh the summary text.
                checkBox.setOnCheckedChangeListener(new TypeCheckChangeListener(selectedTypes, type, selectAllButton, counts, selCount));
                typeChecks.add(checkBox);
                card.addView(checkBox, new LinearLayout.LayoutParams(-1, -2));
            }
        }
        selectAllButton.setOnClickListener(new SelectAllClickListener(selectedTypes, counts, typeChecks, selectAllButton, 0));
        card.addView(createSpacer(8));
        card.addView(selCount);
        LayoutUtils.addCardView(content, card, this, 16);
        View startPractice = createButton("\u5f00\u59cb\u4e13\u9879\u7ec3\u4e60", accentColor);
        startPractice.setOnClickListener(new MainClickListener(this, selectedTypes, subject, 1));
        content.addView(startPractice, new LinearLayout.LayoutParams(-1, dp(56)));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(wrapCentered(content, 820));
        header.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(header);
    }

    /**
     * Gives the column the smaller of the screen width in pixels and dp(i). 49 is Gravity.TOP |
     * CENTER_HORIZONTAL, so on wide screens the column is centred with equal margins.
     */
    public final FrameLayout wrapCentered(LinearLayout linearLayout, int i) {
        FrameLayout frameLayout = new FrameLayout(this);
        int dp = Math.min(getResources().getDisplayMetrics().widthPixels, dp(i));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp, -2, 49);
        frameLayout.addView(linearLayout, params);
        return frameLayout;
    }
}
