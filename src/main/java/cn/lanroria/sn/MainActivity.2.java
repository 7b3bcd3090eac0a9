package cn.lanroria.sn;

import app.quiz.AppUpdater;
import app.quiz.CountdownTask;
import app.quiz.CourseActionClickListener;
import app.quiz.ExportSuccessRunnable;
import app.quiz.KnowledgeGraphView;
import app.quiz.LayoutUtils;
import app.quiz.MainClickListener;
import app.quiz.MainClickListener2;
import app.quiz.MainTask;
import app.quiz.NoteGroup;
import app.quiz.QuizBank;
import app.quiz.QuizQuestion;
import app.quiz.RunnableClickListener;
import app.quiz.StudyData;
import app.quiz.WrongItemClickListener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public boolean isAnswered;
    public int score;
    public int correctCount;
    public boolean isBusy;
    public boolean inWrongMode;
    public boolean isPractice;
    public boolean answersShown;
    public boolean isChapterMode;
    public String chapterName;
    public boolean autoSubmitted;
    public String sessionKeyOverride;
    public int answeredCount;
    public int totalCount;
    public int selectedIndex;
    public boolean finished;
    public AppUpdater diagramState;
    public SharedPreferences prefs;
    public String currentSubject;
    public TextView titleView;
    public RadioGroup optionGroup;
    /**
     * Colours are packed ARGB ints. Elsewhere -1 is passed for white text.
     */
    public int accentColor = -4702347;
    public int colorSuccess = -7771979;
    public int softPink = -542514;
    public int colorDanger = -5689755;
    public int pageBackgroundColor = -1797;
    public int darkColor = -11586494;
    public int hintColor = -7902599;
    public int highlightColor = -1276754;
    public int paleColor = -463630;
    public int cardColor = -3593;
    public int borderColor = -1323047;
    public int translucentAccentColor = 817381237;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String currentScreen = "splash";
    public List<QuizQuestion> questions = new ArrayList<>();
    public final HashMap<String, String> answers = new HashMap<>();
    public int currentIndex = 0;
    public long remainingMillis = 9000L;
    public boolean hasSession = false;
    public final ArrayList<String> chapterList = new ArrayList<String>();
    /**
     * The default bank matches the first of the two course codes offered as tabs in the chapter
     * list.
     */
    public String bankName = "13667";
    public String searchQuery = "";
    public final LinkedHashSet<String> selectedIds = new LinkedHashSet<String>();
    public String quizModesKey = "quiz_modes";
    public final HashSet<String> revealedIds = new HashSet<String>();
    public String lastQuery = "";
    public final CountdownTask answerWatcher = new CountdownTask(this);

    public final int renderQuestionList(LinearLayout parent, ArrayList<NoteGroup> notes, String query) {
        parent.removeAllViews();
        int matchCount = 0;
        String currentSection = "";
        for (int i = 0; i < notes.size(); i++) {
            NoteGroup group = (NoteGroup) notes.get(i);
            String title = group.title;
            String body = group.summary;
            if (!matchesQuery(title + " " + body, query)) {
                continue;
            }
            // A note's section is picked by the first matching title prefix. "附件整合" and "真题复盘"
            // share one section, and anything else falls into the last one.
            String section = title.startsWith("最新资料")
                    ? "最新考前资料"
                    : title.startsWith("专项补强")
                        ? "高频专项补强"
                        : title.startsWith("附件原文")
                            ? "附件原文"
                            : title.startsWith("附件精讲")
                                ? "附件精讲"
                                : (title.startsWith("附件整合") || title.startsWith("真题复盘"))
                                    ? "考点整合与真题复盘"
                                    : "课程知识与答题方法";
            // A header is added only when the section changes from the previous match. Notes of
            // one section must be adjacent, or the header appears again.
            if (!section.equals(currentSection)) {
                // The spacer goes only between sections, never above the first header.
                if (matchCount > 0) {
                    parent.addView((View) createSpacer(8));
                }
                LayoutUtils.addTextView(parent,
                        createTextView(section, 16, colorSuccess, true),
                        this, 8);
                currentSection = section;
            }
            matchCount++;
            LinearLayout card = createCard();
            LinearLayout row = newRow();
            row.setGravity(16);
            // The badge shows the note's position in the full list, not its rank among matches, so
            // filtered numbers can skip. Colours alternate on that same position.
            row.addView(makeBadge(String.valueOf(i + 1),
                    (i % 2 == 0) ? colorSuccess : softPink),
                    (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(dp(38), dp(30)));
            TextView titleView = createTextView(title, 15, darkColor, true);
            titleView.setPadding(dp(10), 0, 0, 0);
            row.addView((View) titleView, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, -2, 1.0f));
            // A non-blank query opens every matching card, so the full body and images show
            // without a tap.
            boolean expanded = query != null && !query.trim().isEmpty();
            TextView toggle = makeBadge(expanded ? "收起" : "展开",
                    (i % 2 == 0) ? colorSuccess : softPink);
            row.addView((View) toggle, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(dp(54), dp(30)));
            LayoutUtils.addCardView(card, row, this, 9);
            // The preview collapses whitespace and keeps at most 72 characters plus an ellipsis. A
            // 100-character body shows its first 72.
            String preview = body.replaceAll("\\s+", " ").trim();
            if (preview.length() > 72) {
                preview = preview.substring(0, 72) + "…";
            }
            TextView summaryView = createTextView(
                    preview, 13, hintColor, false);
            // Summary and full content are always in opposite visibility states, and the shared
            // listener below flips them.
            summaryView.setVisibility(expanded ? View.GONE : View.VISIBLE);
            card.addView((View) summaryView);
            TextView bodyView = createTextView(
                    body, 14, darkColor, false);
            bodyView.setTextIsSelectable(true);
            bodyView.setLineSpacing(dp(5), 1.0f);
            LinearLayout content = createColumn();
            content.addView((View) bodyView);
            addImages(content, group.items, true);
            content.setVisibility(expanded ? View.VISIBLE : View.GONE);
            card.addView((View) content);
            MainClickListener listener = new MainClickListener(
                    content, summaryView, toggle, 0);
            row.setOnClickListener(listener);
            summaryView.setOnClickListener(listener);
            applyRipple(row);
            applyRipple(summaryView);
            parent.addView((View) card);
            parent.addView((View) createSpacer(12));
        }
        // With no match, a hint card replaces the list and 0 is returned.
        if (matchCount == 0) {
            LinearLayout empty = createCard();
            LayoutUtils.addTextView(empty,
                    createTextView("没有直接匹配的内容", 16, darkColor, true),
                    this, 7);
            empty.addView((View) createTextView("试试更短的关键词，例如“抽样”“绩效”“问卷”或“论述题”。",
                    14, hintColor, false));
            parent.addView((View) empty);
        }
        return matchCount;
    }

    public final FrameLayout buildHeaderWithBack(String title, String subtitle, Runnable backAction) {
        FrameLayout headerFrame = new FrameLayout(this);
        View header = createHeader(title, subtitle);
        // The 58dp left padding clears the back arrow, which is 42dp wide at an 8dp margin (50dp).
        header.setPadding(dp(58), dp(18), dp(18), dp(18));
        headerFrame.addView(header, new FrameLayout.LayoutParams(-1, -2));
        TextView backView = createTextView("←", 24, -1, false);
        backView.setGravity(17);
        backView.setContentDescription("返回");
        applyRipple(backView);
        backView.setOnClickListener(new RunnableClickListener(backAction, 2));
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
                dp(42), dp(48), 51);
        backParams.leftMargin = dp(8);
        backParams.topMargin = dp(12);
        headerFrame.addView(backView, backParams);
        return headerFrame;
    }

    public final void showHome() {
        // Practice without shown answers goes back to the practice subject list; every other state
        // goes to the mode menu.
        if (isPractice && !answersShown) {
            showPracticeSubjects();
        } else {
            showModeMenu();
        }
    }

    /**
     * Any unknown or null key falls back to the mode menu.
     */
    public final void openScreenByKey(String screenKey) {
        if ("quiz_subjects".equals(screenKey)) {
            showSubjectMenu();
        } else if ("practice_subjects".equals(screenKey)) {
            showPracticeSubjects();
        } else if ("chapter_list".equals(screenKey)) {
            showChapterList(bankName);
        } else {
            showModeMenu();
        }
    }

    /**
     * Saves the current input first so the lookup below sees it. A blank answer only shows a
     * toast: nothing is revealed, scored or saved.
     */
    public final void checkAnswer() {
        saveAnswer();
        if (!questions.isEmpty() && currentIndex < questions.size()) {
            QuizQuestion question = (QuizQuestion) questions.get(currentIndex);
            String answer = (String) answers.get(question.id);
            if (answer == null || answer.trim().isEmpty()) {
                Toast.makeText(this, "请先作答，再查看答案", Toast.LENGTH_SHORT).show();
                return;
            }
            // Revealing is recorded for the question id even when the wrong-book update below
            // fails, because that failure is swallowed.
            revealedIds.add(question.id);
            if (isPractice && !answersShown) {
                int awarded = question.scoreAnswer(answer);
                // Any answer scoring below the question's full score counts as wrong, so partial
                // credit on a subjective question also lands in the wrong book.
                if (awarded < question.score) {
                    try {
                        JSONArray book = loadWrongBook(currentSubject);
                        long now = System.currentTimeMillis();
                        // Entries are matched on the id with its version stripped, so one question
                        // keeps a single wrong-book entry across versions.
                        String baseId = stripVersion(question.id);
                        int index = indexOfBaseId(baseId, book);
                        JSONObject previous = index >= 0 ? book.optJSONObject(index) : null;
                        // Repeat misses add one. A stored count of 3 becomes 4, a first miss gives
                        // 1, and an old entry without wrongCount is read as 1, giving 2.
                        int wrongCount = (previous == null ? 0 : previous.optInt("wrongCount", 1)) + 1;
                        long firstWrongAt = previous == null ? now : previous.optLong("firstWrongAt", now);
                        // Removing and re-appending keeps firstWrongAt but moves the entry to the
                        // end of the array.
                        if (index >= 0) {
                            book.remove(index);
                        }
                        book.put(questionToJson(question, answer, awarded, wrongCount, firstWrongAt, now));
                        saveWrongBook(currentSubject, book);
                    } catch (Exception ignored) {
                    }
                }
            }
            persistProgress();
            showQuizPage();
        }
    }

    /**
     * Radius and stroke width are in dp. A stroke width of 0 or less draws no border.
     */
    public final GradientDrawable createRoundedBackground(int fillColor, int strokeWidth, int strokeColor, int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setCornerRadius(dp(radius));
        if (strokeWidth > 0) {
            background.setStroke(dp(strokeWidth), strokeColor);
        }
        return background;
    }

    public final void persistProgress() {
        // Progress is never saved in wrong-book mode, without a subject, or for an empty question
        // list.
        if (inWrongMode || currentSubject == null || questions.isEmpty()) {
            return;
        }
        try {
            JSONObject state = new JSONObject();
            JSONArray ids = new JSONArray();
            for (QuizQuestion question : questions) {
                ids.put(question.id);
            }
            JSONObject answerJson = new JSONObject();
            for (Map.Entry<String, String> entry : answers.entrySet()) {
                answerJson.put(entry.getKey(), entry.getValue());
            }
            state.put("ids", ids);
            state.put("answers", answerJson);
            state.put("index", currentIndex);
            // currentIndex must be inside the list. Otherwise get throws, the catch swallows it,
            // and nothing is saved for this call.
            state.put("currentId", questions.get(currentIndex).id);
            state.put("remaining", remainingMillis);
            JSONArray revealed = new JSONArray();
            for (String id : revealedIds) {
                revealed.put(id);
            }
            state.put("revealed", revealed);
            // An explicit key wins; otherwise the key is derived from subject and mode
            String key = sessionKeyOverride != null ? sessionKeyOverride : sessionKey(currentSubject, isPractice);
            prefs.edit().putString(key, state.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    public final void showChapterList(String subject) {
        // Opening the list leaves every quiz mode, so the timer is cancelled and all mode flags
        // are cleared before the screen is built.
        cancelTimer();
        isChapterMode = false;
        isPractice = false;
        answersShown = false;
        inWrongMode = false;
        bankName = subject;
        currentSubject = subject;
        currentScreen = "chapter_list";
        // The chosen course is remembered under chapter_subject.
        prefs.edit().putString("chapter_subject", subject).apply();
        LinkedHashMap<String, List<QuizQuestion>> chapters = QuizBank.groupByChapter(this, subject);
        LinearLayout root = buildHeader("章节练习", new MainTask(this, 13));
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(20), dp(20), dp(26));
        LinearLayout tabs = newRow();
        tabs.setPadding(dp(4), dp(4), dp(4), dp(4));
        tabs.setBackground(createRoundedBackground(paleColor, 1, borderColor, 18));
        String[] codes = new String[]{"13667", "00288"};
        for (int k = 0; k < codes.length; ++k) {
            String code = codes[k];
            boolean active = code.equals(subject);
            Button b = createStyledButton(
                    code + (("13667").equals(code) ? " 公共管理" : " 社会调查"),
                    active ? accentColor : 0, active ? -1 : darkColor, 0, 0);
            b.setOnClickListener(new CourseActionClickListener(this, code, 0));
            tabs.addView((View) b, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, dp(46), 1.0f));
        }
        content.addView((View) tabs);
        content.addView((View) createSpacer(16));
        int totalQuestions = 0;
        int correct = 0;
        int done = 0;
        for (Map.Entry<String, List<QuizQuestion>> entry : chapters.entrySet()) {
            // stats[0] is the number answered and stats[1] the number correct. The sums feed the
            // progress and accuracy blocks.
            int[] stats = scoreAnswers(entry.getValue(), loadAnswers(subject, entry.getKey()));
            totalQuestions += entry.getValue().size();
            done += stats[0];
            correct += stats[1];
        }
        LinearLayout summary = createCard();
        summary.addView(createTextView(StudyData.getTitle(this, subject), 17, darkColor, true));
        summary.addView(createSpacer(12));
        LinearLayout progressRow = newRow();
        progressRow.addView(makeStatBlock("练习进度", done, totalQuestions, accentColor, false),
                new LinearLayout.LayoutParams(0, -2, 1.0f));
        progressRow.addView(makeStatBlock("正确率", correct, done, colorSuccess, true),
                new LinearLayout.LayoutParams(0, -2, 1.0f));
        summary.addView((View) progressRow);
        summary.addView(createSpacer(12));
        summary.addView(createTextView("全量 " + totalQuestions + " 题，已合并重复题。确认答案后计入进度并锁定；主观题为参考估分。",
                12, hintColor, false));
        LayoutUtils.addCardView(content, summary, this, 18);
        String last = prefs.getString("chapter_last_" + subject, "");
        // A remembered chapter that no longer exists or is fully answered is replaced by the next
        // unfinished one. With none left, last is null and no continue button is shown.
        if (!chapters.containsKey(last) || scoreAnswers(chapters.get(last), loadAnswers(subject, last))[0] == chapters.get(last).size()) {
            last = nextUnfinishedChapter(subject, chapters, null);
        }
        if (last != null) {
            int[] lastStats = scoreAnswers(chapters.get(last), loadAnswers(subject, last));
            // The label says start only when nothing in the chapter has been answered yet.
            String actionText = lastStats[0] == 0 ? "开始练习" : "继续练习";
            Button continueBtn = createTwoLineButton(actionText,
                    QuizBank.chapterTitle(subject, last) + " · " + lastStats[0] + "/" + chapters.get(last).size() + " 题",
                    colorSuccess);
            continueBtn.setOnClickListener(new WrongItemClickListener(this, subject, last, 1));
            content.addView(continueBtn, new LinearLayout.LayoutParams(-1, dp(78)));
            content.addView(createSpacer(20));
        }
        LayoutUtils.addTextView(content,
                createTextView("章节目录 · " + chapters.size() + " 个练习单元", 17, darkColor, true),
                this, 6);
        content.addView(createTextView("点击章节进入；跨章节与综合题收录在“综合巩固”。", 12, hintColor, false));
        content.addView((View) createSpacer(12));
        for (Map.Entry<String, List<QuizQuestion>> entry : chapters.entrySet()) {
            String chapter = entry.getKey();
            List<QuizQuestion> list = entry.getValue();
            int[] stats = scoreAnswers(list, loadAnswers(subject, chapter));
            boolean complete = stats[0] == list.size();
            LinearLayout item = createCard();
            item.setElevation(0.0f);
            LinearLayout itemRow = newRow();
            itemRow.setGravity(16);
            itemRow.addView(createTextView(QuizBank.chapterTitle(subject, chapter), 15, darkColor, true),
                    new LinearLayout.LayoutParams(0, -2, 1.0f));
            itemRow.addView(createTextView(complete ? "已完成 ✓" : "进入 ›", 12,
                    complete ? colorSuccess : accentColor, true));
            item.addView((View) itemRow);
            item.addView((View) createSpacer(9));
            // An empty chapter shows "—" instead of dividing by zero. 7 correct of 9 answered
            // rounds 77.8 to 78%.
            item.addView(createTextView("已练 " + stats[0] + "/" + list.size() + " 题  ·  正确率 " + (stats[0] == 0 ? "—" : Math.round(stats[1] * 100f / stats[0]) + "%"), 12, hintColor, false));
            item.addView((View) createSpacer(9));
            ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            // The bar's maximum is the chapter size, so a finished chapter fills it exactly.
            bar.setMax(list.size());
            bar.setProgress(stats[0]);
            bar.setProgressTintList(ColorStateList.valueOf(complete ? colorSuccess : accentColor));
            bar.setProgressBackgroundTintList(ColorStateList.valueOf(paleColor));
            item.addView((View) bar, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, dp(5)));
            applyRipple(item);
            item.setOnClickListener(new WrongItemClickListener(this, subject, chapter, 2));
            LayoutUtils.addCardView(content, item, this, 12);
        }
        content.addView((View) createSpacer(6));
        Button reset = createButton("重置本课程章节进度");
        reset.setOnClickListener(new CourseActionClickListener(this, subject, 1));
        content.addView((View) reset, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, dp(50)));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView((View) wrapCentered(content, 820));
        // A height of 0 with weight 1 lets the scroll area take the space left under the header.
        root.addView((View) scrollView, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView((View) root);
    }

    public final void showChapterResult() {
        cancelTimer();
        currentScreen = "chapter_result";
        LinearLayout root = buildHeader("章节练习完成", new MainTask(this, 8));
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(24), dp(20), dp(28));
        LinearLayout resultCard = createCard();
        LayoutUtils.addTextView(resultCard,
                createTextView(QuizBank.chapterTitle(currentSubject, chapterName), 19, darkColor, true),
                this, 14);
        int[] stats = scoreAnswers(questions, loadAnswers(currentSubject, chapterName));
        TextView progress = createTextView("已完成 " + stats[0] + "/" + questions.size() + " 题", 22, accentColor, true);
        resultCard.addView((View) progress);
        resultCard.addView((View) createSpacer(8));
        TextView accuracy = createTextView("答对或获得满分 " + stats[1] + " 题 · 正确率 "
                + Math.round(stats[1] * 100f / Math.max(1, stats[0])) + "%", 15, colorSuccess, true);
        LayoutUtils.addTextView(resultCard,
                accuracy,
                this, 10);
        resultCard.addView((View) createTextView("本章答案和进度已保存，随时可返回查看；未掌握的题已收录到共用错题本。主观题为参考估分。",
                13, hintColor, false));
        LayoutUtils.addCardView(content, resultCard, this, 24);
        LinkedHashMap<String, List<QuizQuestion>> chapters = QuizBank.groupByChapter(this, currentSubject);
        // The search starts after the current chapter. Null means nothing is left unfinished, and
        // a completion line replaces the next button.
        String next = nextUnfinishedChapter(currentSubject, chapters, chapterName);
        if (next != null) {
            Button nextButton = createTwoLineButton("继续下一章", QuizBank.chapterTitle(currentSubject, next), colorSuccess);
            nextButton.setOnClickListener(new CourseActionClickListener(this, next, 5));
            content.addView((View) nextButton, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, dp(82)));
            content.addView(createSpacer(12));
        } else {
            LayoutUtils.addTextView(content,
                    createTextView("本课程题库已全部练完！", 18, colorSuccess, true),
                    this, 16);
        }
        Button back = createButton("返回章节目录");
        back.setOnClickListener(new MainClickListener2(this, 21));
        content.addView((View) back, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, dp(52)));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView((View) wrapCentered(content, 820));
        root.addView((View) scrollView, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView((View) root);
    }

    public final void showDiagram(String subject) {
        currentSubject = subject;
        currentScreen = "diagram";
        // The status bar is made transparent for the graph. The layout flags below are only set
        // when the API level is exactly 29.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT == 29) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        LinearLayout root = buildHeader(subject + " · 知识图谱", new ExportSuccessRunnable(this, subject, 1));
        // Weight 1 with zero height gives the graph all space between the header and the 34dp hint
        // strip.
        root.addView((View) new KnowledgeGraphView(this, subject),
                (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, 0, 1.0f));
        TextView hint = createTextView("轻点节点查看要点  ·  双指缩放  ·  拖动浏览",
                12, hintColor, false);
        hint.setGravity(17);
        hint.setBackgroundColor(pageBackgroundColor);
        hint.setPadding(dp(12), 0, dp(12), dp(6));
        root.addView((View) hint, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, dp(34)));
        setContentView((View) root);
    }
}
