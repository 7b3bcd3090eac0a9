package cn.lanroria.sn;

import app.quiz.AnswerSheetClickListener;
import app.quiz.AnswerToggleClickListener;
import app.quiz.ActionClickListener;
import app.quiz.Chapter;
import app.quiz.CourseActionClickListener;
import app.quiz.LayoutUtils;
import app.quiz.MainClickListener;
import quiz.MenuClickListener;
import app.quiz.MainTask;
import app.quiz.MaterialReview;
import app.quiz.QuizBank;
import app.quiz.Question;
import app.quiz.SelectionClickListener;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends Activity {
    public SharedPreferences prefs;
    public RadioGroup optionGroup;
    /**
     * Colors are packed ARGB ints. applyTheme overwrites all of them, so these only hold until a
     * theme is applied.
     */
    public int accentColor = -4702347;
    public int successColor = -7771979;
    public int highlightColor = -542514;
    public int colorDanger = -5689755;
    public int pageBackgroundColor = -1797;
    public int colorText = -11586494;
    public int hintColor = -7902599;
    public int cardColor = -1276754;
    public int tintColor = -463630;
    public int softHighlightColor = -3593;
    public int borderColor = -1323047;
    public int overlayColor = 817381237;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String currentScreen = "splash";
    public final HashMap answers = new HashMap();
    public long splashDelayMillis = 9000L;
    public boolean inWrongMode;
    public boolean isBusy = false;
    public String currentSubject;
    public final ArrayList chapterList = new ArrayList();
    public String searchQuery = "";
    public String chapterName;
    public int score;
    public final LinkedHashSet selectedIds = new LinkedHashSet();
    public String historySubject = "quiz_modes";
    public String defaultSubjectCode = "13667";
    public String currentMaterialId = "";
    public int counter;
    public boolean active;
    public boolean isPractice;
    public boolean answersShown;
    public boolean isChapterMode;
    public boolean pending;
    public int currentIndex;
    public boolean isDirty;
    public String label;

    public final void addQuestionCard(LinearLayout body, int index, String kind, int point, int total, String stem, List<String> options, String given, String target, String explanation) {
        LinearLayout block = createCard();
        // The header turns successColor only for full marks, for example 5/5. Any partial score
        // uses the fixed other color.
        TextView title = createTextView((index + 1) + ". " + MainActivity.typeLabel(kind) + "  ·  " + point + "/" + total + "分", 13, point == total ? successColor : -2076043, true);
        LayoutUtils.addTextView(block, title, this, 7);
        block.addView(createTextView(stem, 16, colorText, true));
        if (options != null && !options.isEmpty()) {
            block.addView(createSpacer(7));
            for (int optionIndex = 0; optionIndex < options.size(); ++optionIndex) {
                // 65 is 'A', so options are lettered A, B, C… in list order; option index 2 gets
                // "C. ".
                block.addView(createTextView((char) (65 + optionIndex) + ". " + options.get(optionIndex), 13, hintColor, false));
            }
        }
        block.addView(createSpacer(8));
        // Both null and empty answers are shown as "未作答".
        block.addView(createTextView("你的答案：" + (given == null || given.isEmpty() ? "未作答" : given), 14, colorText, false));
        block.addView(createSpacer(4));
        block.addView(createTextView("参考答案：" + target, 14, accentColor, false));
        if (explanation != null && !explanation.isEmpty()) {
            block.addView(createSpacer(4));
            block.addView(createTextView("解析：" + explanation, 13, hintColor, false));
        }
        LayoutUtils.addCardView(body, block, this, 11);
    }

    public final void showMaterialQuestion(final String bookId, int index, boolean needed) {
        // An unknown bookId shows the source list for the current default subject instead of a
        // question.
        Chapter material = MaterialReview.findSource(this, bookId);
        if (material == null) {
            this.showMaterialSubjects(this.defaultSubjectCode);
            return;
        }
        this.currentMaterialId = bookId;
        // Adopts the material's subject code, so going back to the source list lands on this
        // material's subject tab.
        this.defaultSubjectCode = material.code;
        List practice = material.cards;
        // Clamps the requested index into the card list, so 7 with 5 cards becomes 4 and -2
        // becomes 0. The clamped value is what gets saved and shown.
        this.currentIndex = Math.max(0, Math.min(index, practice.size() - 1));
        // Records whether the answer is currently expanded. The same flag picks the button text
        // and whether the answer block is filled below.
        this.isDirty = needed;
        this.currentScreen = "material_question";
        // The position is saved before the screen is built. The source list reads this key back to
        // offer "继续背诵" at the same card.
        this.prefs.edit().putInt("material_index_" + bookId, this.currentIndex).apply();
        final Question card = (Question)practice.get(this.currentIndex);
        LinearLayout header = this.buildHeader("考点背诵", new MainTask(this, 5));
        LinearLayout content = this.createColumn();
        content.setPadding(this.dp(20), this.dp(20), this.dp(20), this.dp(26));
        content.addView(this.createTextView(material.title, 15, successColor, true));
        content.addView(this.createSpacer(8));
        // A page of 0 means no source page is known, and the page suffix is omitted.
        content.addView(this.createTextView("第 " + (this.currentIndex + 1) + " / " + practice.size() + " 条 · " + card.kind + (card.page == 0 ? "" : " · 原PDF第 " + card.page + " 页"), 12, hintColor, false));
        String section = card.chapterName;
        if (!section.isEmpty()) {
            content.addView(this.createSpacer(5));
            content.addView(this.createTextView(section, 13, hintColor, false));
        }
        content.addView(this.createSpacer(22));
        LinearLayout questionBlock = this.createCard();
        TextView stemView = this.createTextView(card.text, 20, colorText, true);
        stemView.setLineSpacing((float)this.dp(5), 1.0f);
        questionBlock.addView(stemView);
        for (int i = 0; i < card.options.size(); ++i) {
            questionBlock.addView(this.createSpacer(12));
            questionBlock.addView(this.createTextView((char)(65 + i) + ".  " + (String)card.options.get(i), 16, colorText, false));
        }
        LayoutUtils.addCardView(content, questionBlock, this, 16);
        LayoutUtils.addTextView(content, this.createTextView("先在心里作答，再展开答案核对。", 13, hintColor, false), this, 12);
        Button answerButton = this.createButton(needed ? "收起答案" : "显示答案", accentColor);
        answerButton.setContentDescription(needed ? "收起答案" : "显示答案");
        content.addView(answerButton, new LinearLayout.LayoutParams(-1, this.dp(52)));
        content.addView(this.createSpacer(14));
        LinearLayout answerBlock = this.createColumn();
        // The answer is only built when expanded. Otherwise the toggle listener receives the empty
        // block and fills or clears it itself.
        if (needed) {
            this.addQuestionView(answerBlock, card);
        }
        content.addView(answerBlock);
        answerButton.setOnClickListener(new AnswerToggleClickListener(this, answerButton, answerBlock, card, bookId));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(this.wrapCentered(content, 920));
        // Height 0 with weight 1 lets the scroll area take all space left above the fixed
        // navigation row.
        header.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout navigation = this.newRow();
        navigation.setPadding(this.dp(16), this.dp(10), this.dp(16), this.dp(12));
        navigation.setBackgroundColor(-1);
        Button previous = this.createStyledButton("上一条", tintColor, colorText, 0, 0);
        // There is no previous card before index 0, so the button is disabled there.
        previous.setEnabled(this.currentIndex > 0);
        previous.setOnClickListener(new CourseActionClickListener(this, bookId, 3));
        Button catalog = this.createStyledButton("题目目录", softHighlightColor, successColor, 0, 0);
        catalog.setOnClickListener(new CourseActionClickListener(this, bookId, 4));
        // On the last card, index + 1 equals the size, so the next button reads as a return to the
        // source list.
        Button next = this.createStyledButton(this.currentIndex + 1 == practice.size() ? "返回资料" : "下一条", highlightColor, accentColor, 0, 0);
        next.setOnClickListener(new MainClickListener(this, material, bookId, 2));
        navigation.addView(previous, new LinearLayout.LayoutParams(0, this.dp(48), 1.0f));
        navigation.addView(this.newSpacer(9));
        navigation.addView(catalog, new LinearLayout.LayoutParams(0, this.dp(48), 1.0f));
        navigation.addView(this.newSpacer(9));
        navigation.addView(next, new LinearLayout.LayoutParams(0, this.dp(48), 1.0f));
        header.addView(navigation);
        this.setContentView(header);
    }

    public final void addImages(LinearLayout body, List<String> assetPaths, boolean openLink) {
        for (final String assetPath : assetPaths) {
            Bitmap bitmap = this.loadAssetBitmap(assetPath);
            if (bitmap == null) {
                // A missing or unreadable image gets a text placeholder and no spacer, and the
                // loop continues with the next path.
                body.addView(this.createTextView("图示暂时无法显示", 13, this.hintColor, false));
                continue;
            }
            body.addView(this.createSpacer(12));
            ImageView image = new ImageView(this);
            image.setImageBitmap(bitmap);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setContentDescription("原资料图示，点击放大查看");
            // Each image carries its own asset path, so a tap enlarges that exact image.
            image.setOnClickListener(new ActionClickListener(this, assetPath, openLink, 0));
            body.addView(image, new LinearLayout.LayoutParams(-1, -2));
            body.addView(this.createTextView("点击图示可放大查看", 12, this.successColor, false));
        }
    }

    public final void showMaterialSubjects(String subjectCode) {
        // Leaving for the source list clears every quiz mode flag and any running timer, so no
        // practice state carries over.
        this.cancelTimer();
        this.isChapterMode = false;
        this.isPractice = false;
        this.answersShown = false;
        this.inWrongMode = false;
        this.isDirty = false;
        this.defaultSubjectCode = subjectCode;
        this.currentScreen = "material_sources";
        // Remembers the last chosen subject for the next visit.
        this.prefs.edit().putString("material_subject", subjectCode).apply();
        LinearLayout header = this.buildHeader("考点背诵", new MainTask(this, 6));
        LinearLayout body = this.createColumn();
        body.setPadding(this.dp(20), this.dp(20), this.dp(20), this.dp(28));
        LinearLayout subjectTabs = this.newRow();
        subjectTabs.setPadding(this.dp(4), this.dp(4), this.dp(4), this.dp(4));
        subjectTabs.setBackground(this.createRoundedBackground(tintColor, 1, borderColor, 18));
        // The two subject tabs are fixed. The selected one gets accentColor with white (-1) text,
        // the others a transparent (0) background.
        for (String smallSubject : new String[]{"13667", "00288"}) {
            Button button = this.createStyledButton(smallSubject + ("13667".equals(smallSubject) ? " 公共管理" : " 社会调查"), smallSubject.equals(subjectCode) ? accentColor : 0, smallSubject.equals(subjectCode) ? -1 : colorText, 0, 0);
            button.setOnClickListener(new CourseActionClickListener(this, smallSubject, 6));
            subjectTabs.addView(button, new LinearLayout.LayoutParams(0, this.dp(46), 1.0f));
        }
        LayoutUtils.addCardView(body, subjectTabs, this, 20);
        LayoutUtils.addTextView(body, this.createTextView("先回忆，再核对", 21, colorText, true), this, 6);
        ArrayList<Chapter> chapters = MaterialReview.loadSources(this, subjectCode);
        body.addView(this.createTextView("共 " + chapters.size() + " 份资料 · 答案默认隐藏，阅读位置自动保存", 13, hintColor, false));
        body.addView(this.createSpacer(18));
        for (Chapter material : chapters) {
            LinearLayout card = this.createCard();
            if (material.latest) {
                LayoutUtils.addTextView(card, this.createTextView("最新资料 · 2026年10月", 12, accentColor, true), this, 8);
            }
            LayoutUtils.addTextView(card, this.createTextView(material.title, 17, colorText, true), this, 8);
            LayoutUtils.addTextView(card, this.createTextView(material.description, 13, hintColor, false), this, 12);
            // A source never opened has no stored set and counts as zero checked cards.
            Set<String> completed = this.prefs.getStringSet("material_seen_" + material.id, Collections.emptySet());
            List<Question> materialCards = material.cards;
            // Count the cards of this source already checked by the user
            int answered = 0;
            for (Question card2 : materialCards) {
                if (!completed.contains(card2.id)) continue;
                ++answered;
            }
            LayoutUtils.addTextView(card, this.createTextView(materialCards.size() + " 条背诵内容" + (material.pages == 0 ? "" : " · 原资料 " + material.pages + " 页") + " · 已核对 " + answered + " 条", 12, successColor, true), this, 12);
            // The saved index is clamped like in showMaterialQuestion, so a saved 12 with 10 cards
            // resumes at card 10 (index 9).
            int savedIndex = Math.max(0, Math.min(this.prefs.getInt("material_index_" + material.id, 0), materialCards.size() - 1));
            // "开始背诵" appears only when nothing is saved and nothing is checked. Any progress
            // switches to the 1-based resume label.
            String label = savedIndex == 0 && answered == 0 ? "开始背诵  ›" : "继续背诵 · 第 " + (savedIndex + 1) + " 条  ›";
            Button button = this.createStyledButton(label, material.latest ? accentColor : softHighlightColor, material.latest ? -1 : accentColor, 0, 0);
            // One listener serves both the button and the whole card, so either tap opens the same
            // saved position.
            SelectionClickListener openClick = new SelectionClickListener(this, material, savedIndex, 0);
            button.setOnClickListener(openClick);
            card.setOnClickListener(openClick);
            this.applyRipple(card);
            card.addView(button, new LinearLayout.LayoutParams(-1, this.dp(46)));
            LayoutUtils.addCardView(body, card, this, 14);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(this.wrapCentered(body, 920));
        header.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.setContentView(header);
    }

    /**
     * A missing theme preference counts as pink, matching the default in applyTheme.
     */
    public final int getLauncherIcon() {
        String theme = this.prefs.getString("theme_style", "pink");
        return "pink".equals(theme) ? R.mipmap.ic_launcher_pink : R.mipmap.ic_launcher_premium;
    }

    public final void showPracticeSubjects() {
        this.cancelTimer();
        this.isChapterMode = false;
        this.isPractice = true;
        this.inWrongMode = false;
        this.currentScreen = "practice_subjects";
        this.answersShown = false;
        LinearLayout header = this.buildHeader("逐题练习", new MainTask(this, 13));
        LinearLayout body = this.createColumn();
        body.setPadding(this.dp(20), this.dp(22), this.dp(20), this.dp(28));
        LayoutUtils.addTextView(body, this.createTextView("选择练习科目", 18, colorText, true), this, 7);
        body.addView(this.createTextView("每次随机生成一组练习题，确认后显示解析并锁定答案。要按顺序刷遍完整题库，请选择“章节练习”。", 14, hintColor, false));
        body.addView(this.createSpacer(20));
        // Question counts are read from the bank every time this screen is built, so they follow
        // the current bank.
        LinearLayout subject1Card = this.createModeCard("13667", "\u516c\u5171\u7ba1\u7406\u5bfc\u8bba", QuizBank.loadQuestions(this, "13667").size() + "\u9053\u9898\uff08\u5df2\u53bb\u91cd\uff09\u00b7 \u5373\u7b54\u5373\u770b\u89e3\u6790", true);
        LinearLayout subject2Card = this.createModeCard("00288", "\u793e\u4f1a\u8c03\u67e5\u65b9\u6cd5", QuizBank.loadQuestions(this, "00288").size() + "\u9053\u9898\uff08\u5df2\u53bb\u91cd\uff09\u00b7 \u5373\u7b54\u5373\u770b\u89e3\u6790", true);
        // Tablets place the two subject cards side by side with equal weight. Phones stack them.
        if (this.isTablet()) {
            LinearLayout cards = this.newRow();
            cards.addView(subject1Card, new LinearLayout.LayoutParams(0, -2, 1.0f));
            cards.addView(this.newSpacer(14));
            cards.addView(subject2Card, new LinearLayout.LayoutParams(0, -2, 1.0f));
            body.addView(cards);
        } else {
            body.addView(subject1Card);
            body.addView(this.createSpacer(14));
            body.addView(subject2Card);
        }
        body.addView(this.createSpacer(18));
        Button historyButton = this.createMenuButton("\u67e5\u770b\u7ec3\u4e60\u8bb0\u5f55");
        historyButton.setOnClickListener(new AnswerSheetClickListener(this, 3));
        body.addView(historyButton, new LinearLayout.LayoutParams(-1, this.dp(52)));
        body.addView(this.createSpacer(10));
        int wrongTotal = this.wrongCount("13667");
        // The badge sums wrong answers of both subjects and is hidden when the total is 0.
        int totalWrong = this.wrongCount("00288") + wrongTotal;
        Button wrongButton = this.createMenuButton("查看错题本" + (totalWrong == 0 ? "" : "（" + totalWrong + "）"));
        wrongButton.setOnClickListener(new MenuClickListener(this, 1));
        body.addView(wrongButton, new LinearLayout.LayoutParams(-1, this.dp(52)));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(this.wrapCentered(body, 980));
        header.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.setContentView(header);
    }

    public final void applyTheme(String theme) {
        // Any stored value other than "men" or "pink" is rewritten as pink, so later reads see a
        // known theme.
        if (!"men".equals(theme) && !"pink".equals(theme)) {
            this.prefs.edit().putString("theme_style", "pink").apply();
            theme = "pink";
        }
        // These values must stay in step with the field initializers above. The pink branch
        // repeats them so switching back restores the defaults.
        if ("men".equals(theme)) {
            this.accentColor = -15324347;
            this.successColor = -12683372;
            this.highlightColor = -2640790;
            this.colorDanger = -14595221;
            this.pageBackgroundColor = -657414;
            this.colorText = -14996934;
            this.hintColor = -10456702;
            this.cardColor = -13541501;
            this.tintColor = -1511949;
            this.softHighlightColor = -986121;
            this.borderColor = -2958106;
            this.overlayColor = 807488363;
        } else {
            this.accentColor = -4702347;
            this.successColor = -7771979;
            this.highlightColor = -542514;
            this.colorDanger = -5689755;
            this.pageBackgroundColor = -1797;
            this.colorText = -11586494;
            this.hintColor = -7902599;
            this.cardColor = -1276754;
            this.tintColor = -463630;
            this.softHighlightColor = -3593;
            this.borderColor = -1323047;
            this.overlayColor = 817381237;
        }
        // The window can be absent. The navigation bar then keeps its color, and the palette still
        // applies.
        if (this.getWindow() != null) {
            this.getWindow().setNavigationBarColor(this.accentColor);
        }
        // Enable the launcher alias matching the theme and disable the other one
        boolean pink = "pink".equals(theme);
        PackageManager manager = this.getPackageManager();
        ComponentName pinkIcon = new ComponentName(this, this.getPackageName() + ".LauncherPink");
        ComponentName premiumIcon = new ComponentName(this, this.getPackageName() + ".LauncherPremium");
        ComponentName show = pink ? pinkIcon : premiumIcon;
        ComponentName hide = pink ? premiumIcon : pinkIcon;
        // 1 is COMPONENT_ENABLED_STATE_ENABLED and 2 is COMPONENT_ENABLED_STATE_DISABLED. The flag
        // 1 is DONT_KILL_APP, so the running app is not killed by the switch. Enabling before
        // disabling keeps at least one launcher entry present at every step.
        manager.setComponentEnabledSetting(show, 1, 1);
        manager.setComponentEnabledSetting(hide, 2, 1);
    }

}
