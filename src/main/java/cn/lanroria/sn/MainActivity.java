package cn.lanroria.sn;

import app.quiz.AppUpdater;
import app.quiz.CountdownTask;
import app.quiz.QuizBank;
import app.quiz.QuizQuestion;
import quiz.ReviewEntry;
import app.quiz.RunnableClickListener;
import quiz.ViewUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public static final String[] questionTypes = {"single", "multi", "truefalse", "short", "essay", "case", "design", "calc"};
    public JSONObject currentRecord;public String currentRecordId;
    public boolean hasSession;
    public int correctCount,score,totalPoints;
    public boolean finished,isWrongMode,isPractice,isTypedPractice,isChapterMode;
    public String chapterName;public boolean hasProgress;public String pageTitle;
    public int lastScore,lastTotal,savedIndex;public long lastBackPressTime;
    public boolean autoSubmitted;public int pendingIndex;
    public boolean answersShown,isBusy,isDirty;
    public AppUpdater updater;
    public SharedPreferences prefs;public String currentSubject;
    public TextView titleView;public RadioGroup optionGroup;public EditText answerInput;
    public int accentColor=-4702347, successColor=-7771979, highlightColor=-542514, colorWarn=-5689755;
    public int pageBackgroundColor=-1797, colorText=-11586494, hintColor=-7902599, cardColor=-1276754;
    public int tintColor=-463630, highlightColor2=-3593, borderColor=-1323047, overlayColor=817381237;
    public final Handler mainHandler=new Handler(Looper.getMainLooper());
    public String currentScreen="splash";
    public List<QuizQuestion> questions=new ArrayList<>();
    public final HashMap<String,String>answers=new HashMap<>();
    public int currentIndex=0;public long splashDelayMillis=9000L;public boolean timerStarted=false;
    public final ArrayList<String> chapterList=new ArrayList<>();
    public String bankName="13667", searchQuery = "";
    public final LinkedHashSet<String> selectedBonusIds=new LinkedHashSet<>();
    public String modeListKey = "quiz_modes";
    public final HashSet<String> revealedIds=new HashSet<>();
    public String currentWrongSubject="13667", defaultSubject="13667", lastModeKey="quiz_modes", lastSubject="13667";
    public String currentMaterialId = "", lastQuery = "", currentImagePath = "";
    public final CountdownTask answerWatcher = new CountdownTask(this);

    public final void restoreSession(String subjectCode, String sessionKey, boolean practice) {
        try {
            isWrongMode=false;isPractice=practice;pageTitle=sessionKey;
            // A missing save reads as "", which fails to parse and also falls through to a fresh
            // start.
            JSONObject saved=new JSONObject(prefs.getString(sessionKey,""));
            if(isTypedPractice)saved=QuizBank.restoreSession(this,subjectCode,saved);
            currentSubject=subjectCode;HashMap<String,QuizQuestion>bank=QuizBank.loadQuestionMap(this,subjectCode);
            questions=new ArrayList<>();JSONArray ids=saved.getJSONArray("ids");
            // Without a stored "currentId", use the id at the saved index (negative index read as
            // 0), or "" when that slot is missing.
            String currentId=saved.optString("currentId",ids.optString(Math.max(0,saved.optInt("index",0)),""));
            if(isTypedPractice)questions=QuizBank.filterByIds(this,subjectCode,selectedBonusIds);
            else for(int i=0;i<ids.length();i++){QuizQuestion question=bank.get(ids.getString(i));if(question==null)throw new IllegalStateException("question bank changed");questions.add(question);}
            HashSet<String>valid=new HashSet<>();
            for(QuizQuestion question:questions)valid.add(question.id);
            answers.clear();revealedIds.clear();
            JSONObject savedAnswers=saved.optJSONObject("answers");
            // Only keep answers for questions in the current list, so stale ids from an older bank
            // are dropped.
            if(savedAnswers!=null){JSONArray names=savedAnswers.names();if(names!=null)for(int i=0;i<names.length();i++){String key=names.getString(i);if(valid.contains(key))answers.put(key,savedAnswers.optString(key));}}
            // Clamp the saved index into [0, size-1]. With no questions this gives 0, and the
            // empty check below still rejects the session.
            currentIndex=Math.max(0,Math.min(saved.optInt("index",0),questions.size()-1));
            // Typed practice rebuilds its list from the filter, so positions may shift; find the
            // saved question again by id instead of trusting the index.
            if(isTypedPractice)for(int i=0;i<questions.size();i++)if(questions.get(i).id.equals(currentId)){currentIndex=i;break;}
            splashDelayMillis=saved.optLong("remaining",9000);
            JSONArray revealed=saved.optJSONArray("revealed");
            // A question stays revealed only if it is still in the list and has a kept answer.
            if(revealed!=null)for(int i=0;i<revealed.length();i++)if(valid.contains(revealed.optString(i)) && answers.containsKey(revealed.optString(i)))revealedIds.add(revealed.optString(i));
            if(questions.isEmpty())throw new IllegalStateException("empty exam");
            if(isTypedPractice)refreshQuestion();
            showQuizPage();
        } catch (Exception ignored) {
            // 存档无法恢复：丢弃存档并重新开始
            prefs.edit().remove(sessionKey).apply();
            // Pass a copy, because startTypedSession clears selectedBonusIds before refilling it
            // from the argument; passing the same set would leave it empty.
            if(isTypedPractice)startTypedSession(subjectCode,new LinkedHashSet<>(selectedBonusIds));else startSession(subjectCode,practice);
        }
    }
    public final int wrongCount(String subjectCode) {
        return loadWrongBook(subjectCode).length();
    }
    public final JSONArray loadWrongBook(String subjectCode) {
        try {
            return new JSONArray(prefs.getString("wrong_book_" + subjectCode, "[]"));
        } catch (Exception ignored) {
            // Unreadable stored data reads as an empty book, so wrongCount gives 0.
            return new JSONArray();
        }
    }
    public final void saveWrongBook(String subjectCode, JSONArray book) {
        prefs.edit().putString("wrong_book_" + subjectCode, book.toString()).apply();
    }
    public final JSONObject loadAnswers(String subjectCode, String chapter) {
        try {
            return QuizBank.restoreSession(this, subjectCode, new JSONObject(prefs.getString(chapterSessionKey(subjectCode, chapter), "{}")));
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }
    public static String typedSessionKey(String code,Set<String> t){
        // For the set above and code X, this gives "typed_session_X__single_multi_".
        return "typed_session_"+code+"_"+typeSignature(t).replace('|','_');
    }

    public static String typeSignature(Set<String>t){
        // Types are listed in questionTypes order, so the same set always gives the same
        // signature. For example {"multi","single"} gives "|single|multi|". Unknown types are
        // ignored.
        StringBuilder b=new StringBuilder("|");for(String x:MainActivity.questionTypes)if(t.contains(x))b.append(x).append('|');return b.toString();
    }

    public final Bitmap loadAssetBitmap(String path) {
        // Any failure to open or decode the asset gives null.
        try(InputStream in = getAssets().open(path)){return BitmapFactory.decodeStream(in);}
        catch (Exception e) {return null;}
    }
    public final QuizQuestion restoreQuestion(String subjectCode, JSONObject item) {
        if (item == null) return null;
        String id = item.optString("baseId"), sourceId = item.optString("sourceId");
        HashMap<String, QuizQuestion> bank = QuizBank.loadQuestionMap(this, subjectCode);
        QuizQuestion q = QuizBank.findQuestion(this, subjectCode, sourceId);
        // Fall back to any bank question with the same id once its version suffix is removed.
        if (q == null) for (QuizQuestion candidate : bank.values()) {
            if (id.equals(stripVersion(candidate.id))) {
                q = candidate;
                break;
            }
        }
        if (q != null) return q;
        // The question is gone from the bank, so rebuild it from the stored snapshot. Points
        // default to 1.
        try {
            JSONArray opts = item.optJSONArray("options");
            String[] choices = new String[opts == null ? 0 : opts.length()];
            for (int i = 0; i < choices.length; i++) choices[i] = opts.optString(i);
            ArrayList<String> keywords = new ArrayList<>();
            JSONArray ka = item.optJSONArray("keywords");
            if (ka != null) for (int i = 0; i < ka.length(); i++) keywords.add(ka.optString(i));
            return new QuizQuestion(id, subjectCode, item.optString("type"), item.optString("stem"), item.optString("answer"), item.optString("explanation"), item.optInt("points", 1), keywords, choices);
        } catch (Exception ignored) {
            return null;
        }
    }
    public static JSONObject questionToJson(QuizQuestion q, String mine, int got, int wrong, long firstAt, long lastAt) throws JSONException {
        JSONObject o = new JSONObject(); o.put("baseId", stripVersion(q.id)); o.put("sourceId", q.id);
        o.put("subject", q.title); o.put("type", q.type); o.put("stem", q.hint); JSONArray options = new JSONArray();
        for (String option : (List<String>) q.choices) options.put(option); o.put("options", options); o.put("answer", q.answer); o.put("explanation", q.analysis); o.put("points", q.score);
        JSONArray keywords = new JSONArray(); for (String keyword : (List<String>) q.keywords) keywords.put(keyword); o.put("keywords", keywords);
        // A null answer is stored as "".
        o.put("mine", mine == null ? "" : mine); o.put("got", got); o.put("wrongCount", wrong); o.put("firstWrongAt", firstAt); o.put("lastWrongAt", lastAt);
        return o;
    }
    public static int indexOfBaseId(String id, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && id.equals(o.optString("baseId"))) return i;
        }
        return -1;
    }
    public final void startSession(String subjectCode, boolean practice) {
        isChapterMode=false;isWrongMode=false;isPractice=practice;isTypedPractice=false;
        currentSubject=subjectCode;pageTitle=sessionKey(subjectCode,practice);
        // Practice and exams keep separate recent-family histories.
        questions=practice?QuizBank.buildQuiz(this,subjectCode,"recent_practice_families_"):QuizBank.buildQuiz(this,subjectCode,"recent_exam_families_");
        answers.clear();revealedIds.clear();currentIndex=0;splashDelayMillis=9000;refreshQuestion();showQuizPage();
    }

    public final void startTypedSession(String subjectCode, LinkedHashSet<String> types){
        isChapterMode=false;isWrongMode=false;isPractice=true;isTypedPractice=true;currentSubject=subjectCode;
        selectedBonusIds.clear();
        selectedBonusIds.addAll(types);
        pageTitle=typedSessionKey(subjectCode,selectedBonusIds);questions=QuizBank.filterByIds(this,subjectCode,selectedBonusIds);
        // With no questions of the chosen types, return to the type selector.
        if(questions.isEmpty()){Toast.makeText(this,"所选题型暂无题目",Toast.LENGTH_SHORT).show();showTypeSelector(subjectCode);return;}
        answers.clear();revealedIds.clear();currentIndex=0;splashDelayMillis=9000;refreshQuestion();showQuizPage();
    }

    public static String typeLabel(String type) {
        switch(type){
            case"single":return "单选题";
            case"multi":return "多选题";
            case"truefalse":return "判断题";
            case"short":return "简答题";
            case"essay":return "论述题";
            case"case":return "案例题";
            case "design":return "设计分析";
            case"calc":return "计算题";
            default:return "题目";
        }
    }

    public final int typeColor(String type) {
        // The "men" theme uses its own palette. Any other setting, including the default "pink",
        // uses the palette below.
        if ("men".equals(prefs.getString("theme_style", "pink"))) {
            switch (type) {
                case "single": return successColor;
                case "essay": return -9599579;
                case "multi": return -9202769;
                case "short": return -6638652;
                case "truefalse": return highlightColor;
                default: return -4613271;
            }
        }
        switch (type) {
            case "single": return successColor;
            case "essay": return -5014824;
            case "multi": return -5867308;
            case "short": return highlightColor;
            case "truefalse": return -1600845;
            default: return -2068838;
        }
    }

    public static int[] scoreAnswers(List<QuizQuestion> questions, JSONObject record) {
        HashSet<String> revealed = new HashSet<>();
        JSONArray revealedArray = record.optJSONArray("revealed");
        if (revealedArray != null) for (int i = 0; i < revealedArray.length(); i++) revealed.add(revealedArray.optString(i));
        JSONObject answerRecord = record.optJSONObject("answers");
        int correct = 0, scoredCount = 0;
        for (QuizQuestion question : questions) {
            String answer = answerRecord == null ? "" : answerRecord.optString(question.id, "");
            // Unrevealed or blank answers are neither scored nor correct.
            if (!revealed.contains(question.id) || answer.trim().isEmpty()) continue;
            scoredCount++;
            // Only full points count as correct. Partial credit still counts as scored.
            if (question.scoreAnswer(answer) == question.score) correct++;
        }
        // Element 0 is the number of scored questions and element 1 is the number correct.
        return new int[]{scoredCount, correct};
    }
    public static String sessionKey(String code,boolean practice){return (practice?"practice_session_":"session_")+code;}
    public static String chapterSessionKey(String code,String chapter){return "chapter_session_"+code+"_"+chapter;}
    /**
     * Only a trailing "_v<digits>" is removed: "q12_v3" becomes "q12", and "q_v2x" is left
     * unchanged. A null id becomes "".
     */
    public static String stripVersion(String id){return id==null?"":id.replaceFirst("_v\\d+$","");}
    // 先判断是否整体包含，再按子序列匹配
    public static boolean fuzzyMatch(String source, String query) {
        // Whitespace and both Chinese and ASCII punctuation are removed before matching. An empty
        // query matches everything.
        String target = query == null ? "" : query.toLowerCase(Locale.CHINA).replaceAll("[\\s，,。；;：:]+", "");
        if (target.isEmpty()) return true;
        String compact = source.toLowerCase(Locale.CHINA).replaceAll("[\\s，,。；;：:]+", "");
        if (compact.contains(target)) return true;
        int index = 0;
        // Greedy subsequence match: "abc" matches "a1b2c", but "acb" does not.
        for (int i = 0; i < compact.length() && index < target.length(); i++)if (compact.charAt(i) == target.charAt(index)) index++;
        return index == target.length();
    }
    public final String nextUnfinishedChapter(String subjectCode,LinkedHashMap<String,List<QuizQuestion>>chapters,String current){
        // Search starts after the current chapter and wraps around, so the current one is checked
        // last. An unknown or null current starts at the first chapter.
        ArrayList<String>keys=new ArrayList<>(chapters.keySet());int start=current==null?0:keys.indexOf(current)+1;
        for(int step=0;step<keys.size();step++){
            String chapter=keys.get((start+step)%keys.size());
            // A chapter is unfinished while fewer of its questions are scored (revealed and
            // answered) than it holds.
            if(scoreAnswers(chapters.get(chapter),loadAnswers(subjectCode,chapter))[0]<chapters.get(chapter).size())return chapter;
        }
        // Every chapter is finished, or there are none.
        return null;
    }

    public final void confirmAnswer() {
        // Plain practice never goes through confirmation.
        if(isPractice&&!isTypedPractice)return;
        // Store the current input first, so the check below sees what was just entered.
        saveAnswer();
        if(!questions.isEmpty() && currentIndex < questions.size()){
            QuizQuestion q=questions.get(currentIndex); String a = answers.get(q.id);
            if(a != null && !a.trim().isEmpty()){refreshQuestion(); showQuizPage(); return;}
            Toast.makeText(this, "请先作答，再次确认", Toast.LENGTH_SHORT).show();
        }
    }
    public final void updateOptionButtons(ArrayList<Button> buttons,ArrayList<String> values,String selected){
        // The selection is trimmed before it is compared with each value.
        String key=selected==null?"":selected.trim();
        for(int i=0;i<buttons.size();i++){
            Button b=buttons.get(i);boolean active=values.get(i).equals(key);
            // The first three buttons use a different idle style from the rest. values must line
            // up with buttons by index.
            int color=active?cardColor:i<3? highlightColor2:tintColor;
            b.setTextColor(active?-1:i<3? colorText:successColor);
            b.setBackground(createRipple(color,active?2:0,active?colorWarn:0,14));
        }
    }

    public final LinearLayout createColumn(){LinearLayout l=new LinearLayout(this);l.setOrientation(LinearLayout.VERTICAL);return l;}
    public final Button createButton(String label) { return createStyledButton(label, -1, accentColor, 1, borderColor); }
    public final void refreshTimer(){
        if(titleView == null)return;
        if(isWrongMode){titleView.setText("错题重练");titleView.setTextColor(-1);return;}
        if(isPractice){titleView.setText(isChapterMode?"章节练习":isTypedPractice?"专项练习":"逐题练习");titleView.setTextColor(-1);return;}
        // The value is shown as seconds: 9000 gives 02:30:00.
        titleView.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", splashDelayMillis/3600, splashDelayMillis%3600/60, splashDelayMillis%60));
        // The display turns to the highlight colour once less than 600 seconds are left.
        titleView.setTextColor(splashDelayMillis<600?highlightColor:-1);
    }
    public final LinearLayout buildHeader(String title, Runnable back) {
        LinearLayout page = createColumn(); page.setBackgroundColor(pageBackgroundColor);
        LinearLayout header = newRow(); header.setGravity(Gravity.CENTER_VERTICAL); header.setPadding(dp(8), 0, dp(16), 0); header.setBackground(makeGradient(accentColor, cardColor, 0));
        TextView backBtn = createTextView("←", 27, -1, false);
        backBtn.setIncludeFontPadding(false); backBtn.setGravity(Gravity.CENTER);
        applyRipple(backBtn); backBtn.setOnClickListener(new RunnableClickListener(back, 3));
        header.addView(backBtn, new LinearLayout.LayoutParams(dp(52), -1));
        TextView text = createTextView(title, 18, -1, true);
        text.setIncludeFontPadding(false); text.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(text, new LinearLayout.LayoutParams(0, -1, 1));
        page.addView(header, new LinearLayout.LayoutParams(-1, dp(60)));
        return page;
    }
    public final void addReviewCard(LinearLayout parent, ReviewEntry entry) {
        LinearLayout card = createCard(); card.setBackground(createRoundedBackground(highlightColor2, 1, borderColor, 18));
        ViewUtils.addTextView(card, createTextView(entry.heading, 13, successColor, true), this, 10);
        List options = entry.options;
        String answer = entry.answer;
        // 字母答案后附上对应选项内容
        if (!options.isEmpty() && answer.matches("[A-Z]+")) {
            StringBuilder builder = new StringBuilder(answer);
            for (char letter : answer.toCharArray()) {
                // Letters past the end of the option list are skipped and add no text.
                int index = letter - 'A';
                if (index < options.size()) builder.append("\n").append(letter).append(". ").append((String) options.get(index));
            }
            answer = builder.toString();
        }
        TextView answerView = createTextView(answer, 16, colorText, false);
        answerView.setTextIsSelectable(true); answerView.setLineSpacing(dp(5), 1);
        card.addView(answerView);
        String explanation = entry.explanation;
        if (!explanation.isEmpty()) {
            card.addView(createSpacer(12));
            card.addView(createTextView(explanation, 14, hintColor, false));
        }
        addImages(card, entry.images, false);
        parent.addView(card);
    }
}
