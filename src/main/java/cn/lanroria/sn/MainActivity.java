/*
 * Builds every screen of a two-subject quiz and study app in code, with no layout resources.
 * Navigation state sits in the currentScreen string and in the mode flags isPractice,
 * isTypedPractice, isChapterMode and inWrongMode; onBackPressed and onConfigurationChanged branch
 * on them to redraw or leave a screen. A quiz session is held in questions, answers (keyed by
 * question id), revealedIds, currentIndex and remainingSeconds. persistProgress writes it as JSON
 * to SharedPreferences, and restoreSession and openChapter read it back. finishQuiz scores a
 * session, merges misses into a per-subject wrong book and appends a history record, while
 * processReviewAnswers does the same bookkeeping for wrong-book retries. Each screen method must
 * set currentScreen and the mode flags before it calls setContentView, because the overridden
 * setContentView and later callbacks read them.
 */
package cn.lanroria.sn;

import app.quiz.ActionClickListener;
import app.quiz.AnswerSheetClickListener;
import app.quiz.AnswerToggleClickListener;
import app.quiz.AppUpdater;
import app.quiz.CancelCloseListener;
import app.quiz.Chapter;
import app.quiz.ChapterStartClickListener;
import app.quiz.ConfirmCloseListener;
import app.quiz.CountdownTask;
import app.quiz.CourseActionClickListener;
import app.quiz.DeleteConfirmClickListener;
import app.quiz.DialogActionListener;
import app.quiz.DispatchRunnable;
import app.quiz.ExportFailureRunnable;
import app.quiz.ExportSuccessRunnable;
import app.quiz.FilterTextWatcher;
import app.quiz.ImageZoomView;
import app.quiz.KnowledgeGraphView;
import app.quiz.LayoutUtils;
import app.quiz.MainClickListener2;
import app.quiz.MainClickListener;
import app.quiz.MainTask;
import app.quiz.MaterialReview;
import app.quiz.ModeCheckChangeListener;
import app.quiz.MultiActionClickListener;
import app.quiz.NoteGroup;
import app.quiz.ProgressRingView;
import app.quiz.Question;
import app.quiz.QuestionListFiller;
import app.quiz.QuizBank;
import app.quiz.QuizQuestion;
import app.quiz.RunnableClickListener;
import app.quiz.SearchTextWatcher;
import app.quiz.SelectAllClickListener;
import app.quiz.SelectionClickListener;
import app.quiz.StudyData;
import app.quiz.TypeCheckChangeListener;
import app.quiz.WindowInsetsHelper;
import app.quiz.WindowInsetsPaddingListener;
import app.quiz.WrongItemClickListener;
import app.quiz.WrongQuestionClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity holds the whole app. Its fields are public and mutable, and every screen method
 * reads and overwrites them, so a change to one flag can alter what several screens draw.
 */
public class MainActivity extends Activity {
    /**
     * Order here sets the checkbox order in showTypeSelector.
     */
    public static final String[] questionTypes = {"single", "multi", "truefalse", "short", "essay", "case", "design", "calc"};
    /**
     * Subject codes used by the menus. Other methods compare the same codes as string literals, so
     * a changed code must be changed in both places.
     */
    private static final String SUBJECT_GOVERNANCE = "13667";
    private static final String SUBJECT_INVESTIGATION = "00288";

    /**
     * These screen keys must match the literals that onBackPressed and onConfigurationChanged
     * compare against currentScreen, or those screens will not be recognised.
     */
    private static final String SCREEN_SPLASH = "splash";
    private static final String SCREEN_QUIZ_MODES = "quiz_modes";
    private static final String SCREEN_QUIZ_SUBJECTS = "quiz_subjects";

    /**
     * The one question type drawn as CheckBoxes instead of a RadioGroup, which also changes how
     * saveAnswer reads the selection.
     */
    private static final String QUESTION_TYPE_MULTI = "multi";
    /**
     * currentRecord and currentRecordSubject are set by showRecordDetail so that
     * onConfigurationChanged can rebuild the detail screen; the record stays in place until the
     * next detail screen replaces it.
     */
    public JSONObject currentRecord;public String currentRecordSubject;
    /**
     * hasResult and the next three counts cache the last showResult arguments;
     * onConfigurationChanged redraws the result screen only once hasResult is true.
     */
    public boolean hasResult;
    public int correctCount;
    public int totalScore;
    public int totalQuestions;
    /**
     * Set by processReviewAnswers and read back when the wrong-retry result screen is redrawn
     * after a configuration change.
     */
    public int masteredCount;
    public int retryTotal;
    public int remainingWrong;
    /**
     * Mode combinations: a timed exam has all three false; plain random practice sets isPractice
     * only; chapter practice sets isPractice and isChapterMode; typed practice sets isPractice and
     * isTypedPractice; a wrong-book retry sets inWrongMode with isPractice false.
     */
    public boolean inWrongMode,isPractice,isChapterMode;
    /**
     * currentSessionKey names the preferences entry that persistProgress writes and finishQuiz
     * removes; when it is null, persistProgress falls back to sessionKey(currentSubject,
     * isPractice).
     */
    public String chapterName;public boolean historyPractice;public String currentSessionKey;
    /**
     * Time of the last back press on the home screen, compared against the next press to decide
     * whether to exit.
     */
    public long lastBackPressTime;
    public boolean autoSubmitted;
    /**
     * timerPending is true while a countdown tick is queued on mainHandler; scheduleTimer checks
     * it and cancelTimer clears it.
     */
    public boolean isTypedPractice,timerPending;
    /**
     * studyFromQuiz makes back on the study detail screen return to the quiz page instead of the
     * study subject list.
     */
    public boolean studyFromQuiz;
    /**
     * Position and answer visibility of the open material card, kept so the card can be redrawn
     * after rotation or after returning from a full-screen image.
     */
    public int materialQuestionIndex;
    public boolean materialAnswerShown;
    public boolean fromMaterialList;
    public boolean imageFromStudy;
    /**
     * Created in onCreate; onResume reads its pending install state after the user returns from
     * the permission screen.
     */
    public AppUpdater appUpdater;
    /**
     * prefs is only assigned in onCreate, so every method that loads or saves progress must run
     * after it.
     */
    public SharedPreferences prefs;public String currentSubject;
    /**
     * timerView, optionGroup and answerInput are recreated on each showQuizPage call and point at
     * the widgets of the question on screen; saveAnswer reads whichever of them is set.
     */
    public TextView timerView;public RadioGroup optionGroup;public EditText answerInput;
    /**
     * The starting palette equals the pink branch of applyTheme, which overwrites all of these
     * fields in onCreate before any screen is built.
     */
    public int accentColor=-4702347, successColor=-7771979, highlightColor=-542514, colorDanger=-5689755;
    public int pageBackgroundColor=-1797, colorText=-11586494, hintColor=-7902599, cardColor=-1276754;
    public int tintColor=-463630, softHighlightColor=-3593, borderColor=-1323047, overlayColor=817381237;
    /**
     * Bound to the main looper, so the countdown task and the delayed splash task run on the UI
     * thread and may touch views.
     */
    public final Handler mainHandler=new Handler(Looper.getMainLooper());
    public String currentScreen="splash";
    /**
     * Session starts replace this list with a new one rather than clearing it, so a list handed to
     * another object is not changed by the next session.
     */
    public List<QuizQuestion> questions=new ArrayList<>();
    /**
     * Values are the saved answer per question id: letters such as "B" or "AC" for objective
     * types, trimmed free text otherwise. A blank answer is never stored.
     */
    public final HashMap<String,String>answers=new HashMap<>();
    /**
     * 9000 seconds is 150 minutes, shown as 02:30:00 by refreshTimer; non-exam sessions reset it
     * to 9000 but never count it down.
     */
    public int currentIndex=0;public long remainingSeconds=9000L;
    /**
     * Holds the CheckBox views of a multi-select question in option order; saveAnswer concatenates
     * the tags of the checked ones.
     */
    public final ArrayList optionBoxes=new ArrayList();
    public String bankName="13667", searchQuery = "";
    /**
     * Question types of the running typed practice; restoreSession and startTypedSession refill
     * it, and typedSessionKey derives the storage key from it.
     */
    public final LinkedHashSet<String> practiceTypes=new LinkedHashSet<>();
    public String wrongBookReturnTo = "quiz_modes";
    public String historyReturnTo = "quiz_modes";
    /**
     * Ids of questions whose answer was confirmed; showQuizPage then shows the verdict and
     * scoreAnswers counts only these.
     */
    public final HashSet<String> revealedIds=new HashSet<>();
    public String currentWrongSubject="13667", historySubject="13667";
    public String materialSubject = "13667";
    public String currentMaterialId = "", lastQuery = "", currentImagePath = "";
    /**
     * One countdown runnable is reused for every tick, so
     * mainHandler.removeCallbacks(countdownTask) can remove any queued tick.
     */
    public final CountdownTask countdownTask = new CountdownTask(this);

    /**
     * Rebuilds a saved session: non-typed sessions reload the stored id list from the bank, while
     * typed sessions re-filter the bank by practiceTypes and find their place again by the saved
     * currentId. Answers and reveals are kept only for ids still in the list. Any failure,
     * including a missing entry, a question no longer in the bank or an empty list, falls into the
     * catch, which deletes the entry and starts a fresh session of the same kind.
     */
    public final void restoreSession(String subjectCode, String sessionKey, boolean practice) {
        try {
            inWrongMode=false;isPractice=practice;currentSessionKey=sessionKey;
            // A missing entry yields "", and new JSONObject("") throws, so "no saved session" also
            // ends in the catch block.
            JSONObject saved=new JSONObject(prefs.getString(sessionKey,""));
            // Typed sessions are passed through QuizBank.restoreSession before they are read; the
            // chapter loader does the same.
            if(isTypedPractice)saved=QuizBank.restoreSession(this,subjectCode,saved);
            currentSubject=subjectCode;HashMap<String,QuizQuestion>bank=QuizBank.loadQuestionMap(this,subjectCode);
            questions=new ArrayList<>();JSONArray ids=saved.getJSONArray("ids");
            // The fallback is the id at the saved index, with negative indexes raised to 0; an
            // index past the end gives "" from optString, which matches no question.
            String currentId=saved.optString("currentId",ids.optString(Math.max(0,saved.optInt("index",0)),""));
            if(isTypedPractice)questions=QuizBank.filterByTypes(this,subjectCode,practiceTypes);
            else for(int i=0;i<ids.length();i++){QuizQuestion question=bank.get(ids.getString(i));if(question==null)throw new IllegalStateException("question bank changed");questions.add(question);}
            HashSet<String>valid=new HashSet<>();
            for(QuizQuestion question:questions)valid.add(question.id);
            answers.clear();revealedIds.clear();
            JSONObject savedAnswers=saved.optJSONObject("answers");
            // Answers whose question is no longer in the list are dropped, so answers never refers
            // to ids outside questions.
            if(savedAnswers!=null){JSONArray names=savedAnswers.names();if(names!=null)for(int i=0;i<names.length();i++){String key=names.getString(i);if(valid.contains(key))answers.put(key,savedAnswers.optString(key));}}
            currentIndex=Math.max(0,Math.min(saved.optInt("index",0),questions.size()-1));
            // For typed practice the question order may differ from when it was saved, so the
            // question id overrides the numeric index when it is still present.
            if(isTypedPractice)for(int i=0;i<questions.size();i++)if(questions.get(i).id.equals(currentId)){currentIndex=i;break;}
            remainingSeconds=saved.optLong("remaining",9000);
            JSONArray revealed=saved.optJSONArray("revealed");
            // A reveal is restored only when its question also has a saved answer, so a
            // confirmed-but-blank question is shown as unconfirmed.
            if(revealed!=null)for(int i=0;i<revealed.length();i++)if(valid.contains(revealed.optString(i)) && answers.containsKey(revealed.optString(i)))revealedIds.add(revealed.optString(i));
            if(questions.isEmpty())throw new IllegalStateException("empty exam");
            // Typed practice writes straight back, because its list came from the bank rather than
            // from the saved ids and may differ from what was stored.
            if(isTypedPractice)persistProgress();
            showQuizPage();
        } catch (Exception ignored) {
            // 存档无法恢复：丢弃存档并重新开始
            prefs.edit().remove(sessionKey).apply();
            // Pass a copy, because startTypedSession clears practiceTypes before refilling it
            // from the argument; passing the same set would leave it empty.
            if(isTypedPractice)startTypedSession(subjectCode,new LinkedHashSet<>(practiceTypes));else startSession(subjectCode,practice);
        }
    }
    /**
     * The count shown in the wrong-book button labels; a corrupt stored array counts as 0 through
     * loadWrongBook.
     */
    public final int wrongCount(String subjectCode) {
        return loadWrongBook(subjectCode).length();
    }
    /**
     * Stored under "wrong_book_<code>"; a missing entry parses as "[]" and an unparsable one also
     * gives an empty array, so callers never see null.
     */
    public final JSONArray loadWrongBook(String subjectCode) {
        try {
            return new JSONArray(prefs.getString("wrong_book_" + subjectCode, "[]"));
        } catch (Exception ignored) {
            return new JSONArray();
        }
    }
    /**
     * Replaces the whole stored array; callers load, edit and save it in one go, so two editors
     * working at once would overwrite each other.
     */
    public final void saveWrongBook(String subjectCode, JSONArray book) {
        prefs.edit().putString("wrong_book_" + subjectCode, book.toString()).apply();
    }
    /**
     * Reads the chapter's saved attempt and passes it through QuizBank.restoreSession; a missing
     * entry becomes "{}" and any error gives an empty object, which scoreAnswers counts as zero
     * done.
     */
    public final JSONObject loadChapterSession(String subjectCode, String chapter) {
        try {
            return QuizBank.restoreSession(this, subjectCode, new JSONObject(prefs.getString(chapterSessionKey(subjectCode, chapter), "{}")));
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }
    /**
     * Example: types {multi, single} give signature "|single|multi|" and key
     * "typed_session_13667__single_multi_". The key does not depend on insertion order, so the
     * same selection always resumes the same session.
     */
    public static String typedSessionKey(String code,Set<String> types){
        return "typed_session_"+code+"_"+typeSignature(types).replace('|','_');
    }

    /**
     * Walks questionTypes instead of the set, so the signature follows the fixed type order; types
     * not in questionTypes are left out and an empty set gives "|".
     */
    public static String typeSignature(Set<String>types){
        StringBuilder b=new StringBuilder("|");for(String x:MainActivity.questionTypes)if(types.contains(x))b.append(x).append('|');return b.toString();
    }

    /**
     * Returns null when the asset is missing or unreadable, and also when decodeStream returns
     * null; try-with-resources closes the stream either way.
     */
    public final Bitmap loadAssetBitmap(String path) {
        try(InputStream in = getAssets().open(path)){return BitmapFactory.decodeStream(in);}
        catch (Exception e) {return null;}
    }
    /**
     * Looks up a question for a stored wrong-book or record item: first by its exact sourceId,
     * then by a bank question whose version-stripped id equals baseId, and otherwise rebuilds a
     * standalone question from the stored fields.
     */
    public final QuizQuestion restoreQuestion(String subjectCode, JSONObject item) {
        if (item == null) return null;
        String id = item.optString("baseId"), sourceId = item.optString("sourceId");
        HashMap<String, QuizQuestion> bank = QuizBank.loadQuestionMap(this, subjectCode);
        QuizQuestion q = QuizBank.findQuestion(this, subjectCode, sourceId);
        // Matches a newer version of the same question, for example stored baseId "q12" against
        // bank id "q12_v4".
        if (q == null) for (QuizQuestion candidate : bank.values()) {
            if (id.equals(stripVersion(candidate.id))) {
                q = candidate;
                break;
            }
        }
        if (q != null) return q;
        try {
            JSONArray opts = item.optJSONArray("options");
            String[] choices = new String[opts == null ? 0 : opts.length()];
            for (int i = 0; i < choices.length; i++) choices[i] = opts.optString(i);
            ArrayList<String> keywords = new ArrayList<>();
            JSONArray ka = item.optJSONArray("keywords");
            if (ka != null) for (int i = 0; i < ka.length(); i++) keywords.add(ka.optString(i));
            // A stored item without "points" is rebuilt worth 1 point; the catch returns null when
            // construction fails.
            return new QuizQuestion(id, subjectCode, item.optString("type"), item.optString("stem"), item.optString("answer"), item.optString("explanation"), item.optInt("points", 1), keywords, choices);
        } catch (Exception ignored) {
            return null;
        }
    }
    /**
     * Builds the wrong-book entry format. baseId is the version-stripped id that indexOfBaseId
     * matches on, so versions of one question share a single entry; a null answer is stored as "".
     */
    public static JSONObject questionToJson(QuizQuestion q, String mine, int got, int wrong, long firstAt, long lastAt) throws JSONException {
        JSONObject o = new JSONObject(); o.put("baseId", stripVersion(q.id)); o.put("sourceId", q.id);
        o.put("subject", q.subject); o.put("type", q.type); o.put("stem", q.stem); JSONArray options = new JSONArray();
        for (String option : q.choices) options.put(option); o.put("options", options); o.put("answer", q.answer); o.put("explanation", q.analysis); o.put("points", q.score);
        JSONArray keywords = new JSONArray(); for (String keyword : q.keywords) keywords.put(keyword); o.put("keywords", keywords);
        o.put("mine", mine == null ? "" : mine); o.put("got", got); o.put("wrongCount", wrong); o.put("firstWrongAt", firstAt); o.put("lastWrongAt", lastAt);
        return o;
    }
    /**
     * Linear scan returning the first entry whose baseId equals id, or -1; items that are not
     * objects are skipped.
     */
    public static int indexOfBaseId(String id, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && id.equals(o.optString("baseId"))) return i;
        }
        return -1;
    }
    /**
     * Starts a new random exam or practice set and clears any earlier answers. buildQuiz gets a
     * different key prefix for exam and practice, and the first persistProgress makes the session
     * resumable at once, which createModeCard reports as unfinished.
     */
    public final void startSession(String subjectCode, boolean practice) {
        isChapterMode=false;inWrongMode=false;isPractice=practice;isTypedPractice=false;
        currentSubject=subjectCode;currentSessionKey=sessionKey(subjectCode,practice);
        questions=practice?QuizBank.buildQuiz(this,subjectCode,"recent_practice_families_"):QuizBank.buildQuiz(this,subjectCode,"recent_exam_families_");
        answers.clear();revealedIds.clear();currentIndex=0;remainingSeconds=9000;persistProgress();showQuizPage();
    }

    /**
     * Starts typed practice on every bank question of the chosen types, for practice only. When no
     * question matches, it shows a toast and returns to the selector without touching saved
     * progress.
     */
    public final void startTypedSession(String subjectCode, LinkedHashSet<String> types){
        isChapterMode=false;inWrongMode=false;isPractice=true;isTypedPractice=true;currentSubject=subjectCode;
        practiceTypes.clear();
        practiceTypes.addAll(types);
        currentSessionKey=typedSessionKey(subjectCode,practiceTypes);questions=QuizBank.filterByTypes(this,subjectCode,practiceTypes);
        // Returning here leaves isPractice, isTypedPractice and the new practiceTypes set;
        // showTypeSelector sets the same flags again.
        if(questions.isEmpty()){Toast.makeText(this,"所选题型暂无题目",Toast.LENGTH_SHORT).show();showTypeSelector(subjectCode);return;}
        answers.clear();revealedIds.clear();currentIndex=0;remainingSeconds=9000;persistProgress();showQuizPage();
    }

    /**
     * Maps a type code to its display label; an unknown code shows the generic label.
     */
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

    /**
     * Badge colours per question type for the two themes; types without a case, such as case,
     * design and calc, use the default colour.
     */
    public final int typeColor(String type) {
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

    /**
     * Returns {scoredCount, correct}, where a question counts only if it is in the record's
     * "revealed" list and has a non-blank answer, and it is correct only at full score. Example:
     * revealed {a, b}, answers a="B" (correct) and b="" give {1, 1}, because b is blank.
     */
    public static int[] scoreAnswers(List<QuizQuestion> questions, JSONObject record) {
        HashSet<String> revealed = new HashSet<>();
        JSONArray revealedArray = record.optJSONArray("revealed");
        if (revealedArray != null) for (int i = 0; i < revealedArray.length(); i++) revealed.add(revealedArray.optString(i));
        JSONObject answerRecord = record.optJSONObject("answers");
        int correct = 0, scoredCount = 0;
        for (QuizQuestion question : questions) {
            String answer = answerRecord == null ? "" : answerRecord.optString(question.id, "");
            if (!revealed.contains(question.id) || answer.trim().isEmpty()) continue;
            scoredCount++;
            if (question.scoreAnswer(answer) == question.score) correct++;
        }
        return new int[]{scoredCount, correct};
    }
    /**
     * For example "practice_session_13667" for practice and "session_13667" for an exam.
     */
    public static String sessionKey(String code,boolean practice){return (practice?"practice_session_":"session_")+code;}
    /**
     * The chapter title is appended as-is, so renaming a chapter orphans its saved progress.
     */
    public static String chapterSessionKey(String code,String chapter){return "chapter_session_"+code+"_"+chapter;}
    /**
     * Removes one trailing "_v" plus digits: "q7_v12" becomes "q7", "q7_v2_x" stays as is, and
     * null becomes "".
     */
    public static String stripVersion(String id){return id==null?"":id.replaceFirst("_v\\d+$","");}
    // 先判断是否整体包含，再按子序列匹配
    public static boolean fuzzyMatch(String source, String query) {
        // Both sides are lower-cased and stripped of whitespace and the listed ASCII and
        // full-width punctuation, so "问卷，设计" matches "问卷设计"; a null or empty query matches
        // everything.
        String target = query == null ? "" : query.toLowerCase(Locale.CHINA).replaceAll("[\\s，,。；;：:]+", "");
        if (target.isEmpty()) return true;
        String compact = source.toLowerCase(Locale.CHINA).replaceAll("[\\s，,。；;：:]+", "");
        if (compact.contains(target)) return true;
        int index = 0;
        // Subsequence test: every query character must appear in order, not necessarily adjacent.
        // Example: source "抽样调查方法" and query "抽方" match because 抽 comes before 方.
        for (int i = 0; i < compact.length() && index < target.length(); i++)if (compact.charAt(i) == target.charAt(index)) index++;
        return index == target.length();
    }
    /**
     * Scans the chapters in a circle starting just after current and returns the first chapter
     * whose confirmed count is below its size. With keys [A, B, C] and current B the order is C,
     * A, B; a null or unknown current starts at A. Returns null when every chapter is complete or
     * the map is empty.
     */
    public final String nextUnfinishedChapter(String subjectCode,LinkedHashMap<String,List<QuizQuestion>>chapters,String current){
        ArrayList<String>keys=new ArrayList<>(chapters.keySet());int start=current==null?0:keys.indexOf(current)+1;
        for(int step=0;step<keys.size();step++){
            String chapter=keys.get((start+step)%keys.size());
            if(scoreAnswers(chapters.get(chapter),loadChapterSession(subjectCode,chapter))[0]<chapters.get(chapter).size())return chapter;
        }
        return null;
    }

    /**
     * Used by typed practice and wrong-book retries; plain practice returns at once and confirms
     * through checkAnswer instead. A blank answer only shows a toast. Note that this path does not
     * add the id to revealedIds.
     */
    public final void confirmAnswer() {
        if(isPractice&&!isTypedPractice)return;
        saveAnswer();
        if(!questions.isEmpty() && currentIndex < questions.size()){
            QuizQuestion q=questions.get(currentIndex); String a = answers.get(q.id);
            if(a != null && !a.trim().isEmpty()){persistProgress(); showQuizPage(); return;}
            Toast.makeText(this, "请先作答，再次确认", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * buttons and values must line up by index. A button is active when its value equals the
     * trimmed selection, so the first "all" button with value "" is active when there is no query.
     * Indexes 0 to 2 are the first filter row and get different idle colours from the second row.
     */
    public final void updateOptionButtons(ArrayList<Button> buttons,ArrayList<String> values,String selected){
        String key=selected==null?"":selected.trim();
        for(int i=0;i<buttons.size();i++){
            Button b=buttons.get(i);boolean active=values.get(i).equals(key);
            int color=active?cardColor:i<3? softHighlightColor:tintColor;
            b.setTextColor(active?-1:i<3? colorText:successColor);
            b.setBackground(createRipple(color,active?2:0,active?colorDanger:0,14));
        }
    }

    public final LinearLayout createColumn(){LinearLayout l=new LinearLayout(this);l.setOrientation(LinearLayout.VERTICAL);return l;}
    public final Button createButton(String label) { return createStyledButton(label, -1, accentColor, 1, borderColor); }
    /**
     * Example: 9000 seconds shows 02:30:00, and 599 shows 00:09:59 in highlightColor because fewer
     * than 600 seconds are left. Practice and retry modes show a mode label instead of a time.
     */
    public final void refreshTimer(){
        if(timerView == null)return;
        if(inWrongMode){timerView.setText("错题重练");timerView.setTextColor(-1);return;}
        if(isPractice){timerView.setText(isChapterMode?"章节练习":isTypedPractice?"专项练习":"逐题练习");timerView.setTextColor(-1);return;}
        timerView.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", remainingSeconds/3600, remainingSeconds%3600/60, remainingSeconds%60));
        timerView.setTextColor(remainingSeconds<600?highlightColor:-1);
    }
    /**
     * Returns the page column with only the header added; callers append their own content,
     * usually a ScrollView with weight 1 so the header stays fixed.
     */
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
    /**
     * For a letter answer such as "AC" with options, appends each letter's option text on its own
     * line; letters past the option list are skipped, and answers that are not all capitals are
     * shown unchanged.
     */
    public final void addReviewCard(LinearLayout parent, Question entry) {
        LinearLayout card = createCard(); card.setBackground(createRoundedBackground(softHighlightColor, 1, borderColor, 18));
        LayoutUtils.addTextView(card, createTextView(entry.answerLabel, 13, successColor, true), this, 10);
        List options = entry.options;
        String answer = entry.answer;
        // 字母答案后附上对应选项内容
        if (!options.isEmpty() && answer.matches("[A-Z]+")) {
            StringBuilder builder = new StringBuilder(answer);
            for (char letter : answer.toCharArray()) {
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

    /**
     * Rebuilds the whole list for a query and returns how many groups matched. A section heading
     * is added each time the section changes between matches, so the notes must be sorted by
     * section or a heading will repeat. The badge number is the group's position in the full list,
     * not its rank among matches.
     */
    public final int renderNoteList(LinearLayout parent, ArrayList<NoteGroup> notes, String query) {
        parent.removeAllViews();
        int matchCount = 0;
        String currentSection = "";
        for (int i = 0; i < notes.size(); i++) {
            NoteGroup group = notes.get(i);
            String title = group.title;
            String body = group.summary;
            if (!fuzzyMatch(title + " " + body, query)) {
                continue;
            }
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
            if (!section.equals(currentSection)) {
                if (matchCount > 0) {
                    parent.addView(createSpacer(8));
                }
                LayoutUtils.addTextView(parent,
                        createTextView(section, 16, successColor, true),
                        this, 8);
                currentSection = section;
            }
            matchCount++;
            LinearLayout card = createCard();
            LinearLayout row = newRow();
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(makeBadge(String.valueOf(i + 1),
                    (i % 2 == 0) ? successColor : highlightColor),
                    new LinearLayout.LayoutParams(dp(38), dp(30)));
            TextView titleView = createTextView(title, 15, colorText, true);
            titleView.setPadding(dp(10), 0, 0, 0);
            row.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
            // A non-blank query opens every matching card with its full body, while an empty query
            // shows only the 72-character preview.
            boolean expanded = query != null && !query.trim().isEmpty();
            TextView toggle = makeBadge(expanded ? "收起" : "展开",
                    (i % 2 == 0) ? successColor : highlightColor);
            row.addView(toggle, new LinearLayout.LayoutParams(dp(54), dp(30)));
            LayoutUtils.addCardView(card, row, this, 9);
            // Whitespace runs, including line breaks, collapse to single spaces, so the preview is
            // one line of at most 72 characters plus an ellipsis.
            String preview = body.replaceAll("\\s+", " ").trim();
            if (preview.length() > 72) {
                preview = preview.substring(0, 72) + "…";
            }
            TextView summaryView = createTextView(
                    preview, 13, hintColor, false);
            summaryView.setVisibility(expanded ? View.GONE : View.VISIBLE);
            card.addView(summaryView);
            TextView bodyView = createTextView(
                    body, 14, colorText, false);
            bodyView.setTextIsSelectable(true);
            bodyView.setLineSpacing(dp(5), 1.0f);
            LinearLayout content = createColumn();
            content.addView(bodyView);
            addImages(content, group.items, true);
            content.setVisibility(expanded ? View.VISIBLE : View.GONE);
            card.addView(content);
            MainClickListener listener = new MainClickListener(
                    content, summaryView, toggle, 0);
            row.setOnClickListener(listener);
            summaryView.setOnClickListener(listener);
            applyRipple(row);
            applyRipple(summaryView);
            parent.addView(card);
            parent.addView(createSpacer(12));
        }
        // With no match at all, a hint card replaces the list so the area is never left blank.
        if (matchCount == 0) {
            LinearLayout empty = createCard();
            LayoutUtils.addTextView(empty,
                    createTextView("没有直接匹配的内容", 16, colorText, true),
                    this, 7);
            empty.addView(createTextView("试试更短的关键词，例如“抽样”“绩效”“问卷”或“论述题”。",
                    14, hintColor, false));
            parent.addView(empty);
        }
        return matchCount;
    }

    /**
     * The 58dp left padding of the header leaves room for the 42dp back arrow placed 8dp from the
     * left edge on top of it.
     */
    public final FrameLayout buildHeaderWithBack(String title, String subtitle, Runnable backAction) {
        FrameLayout headerFrame = new FrameLayout(this);
        View header = createHeader(title, subtitle);
        header.setPadding(dp(58), dp(18), dp(18), dp(18));
        headerFrame.addView(header, new FrameLayout.LayoutParams(-1, -2));
        TextView backView = createTextView("←", 24, -1, false);
        backView.setGravity(Gravity.CENTER);
        backView.setContentDescription("返回");
        applyRipple(backView);
        backView.setOnClickListener(new RunnableClickListener(backAction, 2));
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
                dp(42), dp(48), Gravity.TOP | Gravity.LEFT);
        backParams.leftMargin = dp(8);
        backParams.topMargin = dp(12);
        headerFrame.addView(backView, backParams);
        return headerFrame;
    }

    public final void leaveResult() {
        // Plain practice goes back to the practice subject list; every other state goes to the
        // mode menu.
        if (isPractice && !isTypedPractice) {
            showPracticeSubjects();
        } else {
            showModeMenu();
        }
    }

    /**
     * Any key not listed, including "quiz_modes", opens the mode menu, so a mistyped return key
     * still lands on a valid screen.
     */
    public final void openScreenByKey(String screenKey) {
        if ("quiz_subjects".equals(screenKey)) {
            showSubjectMenu();
        } else if ("practice_subjects".equals(screenKey)) {
            showPracticeSubjects();
        } else if ("chapter_list".equals(screenKey)) {
            // Reopens the chapter list for bankName, the subject the list last showed.
            showChapterList(bankName);
        } else {
            showModeMenu();
        }
    }

    /**
     * Confirms the current answer, marks it revealed and redraws the page with the verdict. Only
     * plain practice records a partial or wrong answer in the wrong book at this point; chapter
     * and typed practice leave that to finishQuiz.
     */
    public final void checkAnswer() {
        saveAnswer();
        if (!questions.isEmpty() && currentIndex < questions.size()) {
            QuizQuestion question = questions.get(currentIndex);
            String answer = answers.get(question.id);
            if (answer == null || answer.trim().isEmpty()) {
                Toast.makeText(this, "请先作答，再查看答案", Toast.LENGTH_SHORT).show();
                return;
            }
            revealedIds.add(question.id);
            if (isPractice && !isTypedPractice) {
                int awarded = question.scoreAnswer(answer);
                if (awarded < question.score) {
                    try {
                        JSONArray book = loadWrongBook(currentSubject);
                        long now = System.currentTimeMillis();
                        String baseId = stripVersion(question.id);
                        int index = indexOfBaseId(baseId, book);
                        JSONObject previous = index >= 0 ? book.optJSONObject(index) : null;
                        // A repeat miss raises the count, for example a stored wrongCount of 2
                        // becomes 3, while firstWrongAt keeps the first miss time; an entry
                        // without the field counts as 1 before the increment.
                        int wrongCount = (previous == null ? 0 : previous.optInt("wrongCount", 1)) + 1;
                        long firstWrongAt = previous == null ? now : previous.optLong("firstWrongAt", now);
                        if (index >= 0) {
                            // Removing and then appending moves the entry to the end of the array,
                            // which the wrong-book screen lists first as the newest.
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
     * Radius and stroke width are in dp; a stroke width of 0 draws no outline, and the fill may be
     * 0 for a transparent card.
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

    /**
     * Writes the session as JSON with keys ids, answers, index, currentId, remaining and revealed.
     * Wrong-book retries are never saved. currentIndex must be a valid index; otherwise the
     * exception is swallowed and nothing is written.
     */
    public final void persistProgress() {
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
            state.put("currentId", questions.get(currentIndex).id);
            state.put("remaining", remainingSeconds);
            JSONArray revealed = new JSONArray();
            for (String id : revealedIds) {
                revealed.put(id);
            }
            state.put("revealed", revealed);
            // An explicit key wins; otherwise the key is derived from subject and mode
            String key = currentSessionKey != null ? currentSessionKey : sessionKey(currentSubject, isPractice);
            prefs.edit().putString(key, state.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows every chapter of a subject with overall progress and resets all mode flags first.
     * Saving "chapter_subject" keeps the last subject picked, and bankName lets back navigation
     * and rotation reopen this subject.
     */
    public final void showChapterList(String subject) {
        cancelTimer();
        isChapterMode = false;
        isPractice = false;
        isTypedPractice = false;
        inWrongMode = false;
        bankName = subject;
        currentSubject = subject;
        currentScreen = "chapter_list";
        prefs.edit().putString("chapter_subject", subject).apply();
        LinkedHashMap<String, List<QuizQuestion>> chapters = QuizBank.groupByChapter(this, subject);
        LinearLayout root = buildHeader("章节练习", new MainTask(this, 13));
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(20), dp(20), dp(26));
        LinearLayout tabs = newRow();
        tabs.setPadding(dp(4), dp(4), dp(4), dp(4));
        tabs.setBackground(createRoundedBackground(tintColor, 1, borderColor, 18));
        String[] codes = new String[]{"13667", "00288"};
        for (int k = 0; k < codes.length; ++k) {
            String code = codes[k];
            boolean active = code.equals(subject);
            Button b = createStyledButton(
                    code + (("13667").equals(code) ? " 公共管理" : " 社会调查"),
                    active ? accentColor : 0, active ? -1 : colorText, 0, 0);
            b.setOnClickListener(new CourseActionClickListener(this, code, 0));
            tabs.addView(b, new LinearLayout.LayoutParams(0, dp(46), 1.0f));
        }
        content.addView(tabs);
        content.addView(createSpacer(16));
        int totalQuestions = 0;
        int correct = 0;
        int done = 0;
        // Totals come from each chapter's saved attempt: done counts confirmed non-blank answers
        // and correct counts full-score ones.
        for (Map.Entry<String, List<QuizQuestion>> entry : chapters.entrySet()) {
            int[] stats = scoreAnswers(entry.getValue(), loadChapterSession(subject, entry.getKey()));
            totalQuestions += entry.getValue().size();
            done += stats[0];
            correct += stats[1];
        }
        LinearLayout summary = createCard();
        summary.addView(createTextView(StudyData.getTitle(this, subject), 17, colorText, true));
        summary.addView(createSpacer(12));
        LinearLayout progressRow = newRow();
        progressRow.addView(makeStatBlock("练习进度", done, totalQuestions, accentColor, false),
                new LinearLayout.LayoutParams(0, -2, 1.0f));
        progressRow.addView(makeStatBlock("正确率", correct, done, successColor, true),
                new LinearLayout.LayoutParams(0, -2, 1.0f));
        summary.addView(progressRow);
        summary.addView(createSpacer(12));
        summary.addView(createTextView("全量 " + totalQuestions + " 题，已合并重复题。确认答案后计入进度并锁定；主观题为参考估分。",
                12, hintColor, false));
        LayoutUtils.addCardView(content, summary, this, 18);
        // The stored last chapter is used only while it exists and is still unfinished; otherwise
        // the first unfinished chapter is offered, and when every chapter is done the continue
        // button is left out.
        String last = prefs.getString("chapter_last_" + subject, "");
        if (!chapters.containsKey(last) || scoreAnswers(chapters.get(last), loadChapterSession(subject, last))[0] == chapters.get(last).size()) {
            last = nextUnfinishedChapter(subject, chapters, null);
        }
        if (last != null) {
            int[] lastStats = scoreAnswers(chapters.get(last), loadChapterSession(subject, last));
            String actionText = lastStats[0] == 0 ? "开始练习" : "继续练习";
            Button continueBtn = createTwoLineButton(actionText,
                    QuizBank.chapterTitle(subject, last) + " · " + lastStats[0] + "/" + chapters.get(last).size() + " 题",
                    successColor);
            continueBtn.setOnClickListener(new WrongItemClickListener(this, subject, last, 1));
            content.addView(continueBtn, new LinearLayout.LayoutParams(-1, dp(78)));
            content.addView(createSpacer(20));
        }
        LayoutUtils.addTextView(content,
                createTextView("章节目录 · " + chapters.size() + " 个练习单元", 17, colorText, true),
                this, 6);
        content.addView(createTextView("点击章节进入；跨章节与综合题收录在“综合巩固”。", 12, hintColor, false));
        content.addView(createSpacer(12));
        for (Map.Entry<String, List<QuizQuestion>> entry : chapters.entrySet()) {
            String chapter = entry.getKey();
            List<QuizQuestion> list = entry.getValue();
            int[] stats = scoreAnswers(list, loadChapterSession(subject, chapter));
            boolean complete = stats[0] == list.size();
            LinearLayout item = createCard();
            item.setElevation(0.0f);
            LinearLayout itemRow = newRow();
            itemRow.setGravity(Gravity.CENTER_VERTICAL);
            itemRow.addView(createTextView(QuizBank.chapterTitle(subject, chapter), 15, colorText, true),
                    new LinearLayout.LayoutParams(0, -2, 1.0f));
            itemRow.addView(createTextView(complete ? "已完成 ✓" : "进入 ›", 12,
                    complete ? successColor : accentColor, true));
            item.addView(itemRow);
            item.addView(createSpacer(9));
            // Accuracy is correct over done, rounded: 7 of 9 gives 77.8, shown as 78%; a chapter
            // with nothing done shows a dash instead of dividing by zero.
            item.addView(createTextView("已练 " + stats[0] + "/" + list.size() + " 题  ·  正确率 " + (stats[0] == 0 ? "—" : Math.round(stats[1] * 100f / stats[0]) + "%"), 12, hintColor, false));
            item.addView(createSpacer(9));
            // The bar's maximum is the chapter size, so progress 12 of 40 fills 30% of it.
            ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(list.size());
            bar.setProgress(stats[0]);
            bar.setProgressTintList(ColorStateList.valueOf(complete ? successColor : accentColor));
            bar.setProgressBackgroundTintList(ColorStateList.valueOf(tintColor));
            item.addView(bar, new LinearLayout.LayoutParams(-1, dp(5)));
            applyRipple(item);
            item.setOnClickListener(new WrongItemClickListener(this, subject, chapter, 2));
            LayoutUtils.addCardView(content, item, this, 12);
        }
        content.addView(createSpacer(6));
        Button reset = createButton("重置本课程章节进度");
        reset.setOnClickListener(new CourseActionClickListener(this, subject, 1));
        content.addView(reset, new LinearLayout.LayoutParams(-1, dp(50)));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(wrapCentered(content, 820));
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(root);
    }

    /**
     * Summarises the chapter in chapterName from its saved attempt and offers the next unfinished
     * chapter, or a completion line when none is left.
     */
    public final void showChapterResult() {
        cancelTimer();
        currentScreen = "chapter_result";
        LinearLayout root = buildHeader("章节练习完成", new MainTask(this, 8));
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(24), dp(20), dp(28));
        LinearLayout resultCard = createCard();
        LayoutUtils.addTextView(resultCard,
                createTextView(QuizBank.chapterTitle(currentSubject, chapterName), 19, colorText, true),
                this, 14);
        int[] stats = scoreAnswers(questions, loadChapterSession(currentSubject, chapterName));
        TextView progress = createTextView("已完成 " + stats[0] + "/" + questions.size() + " 题", 22, accentColor, true);
        resultCard.addView(progress);
        resultCard.addView(createSpacer(8));
        // Math.max(1, ...) keeps the division defined, so 0 confirmed questions show 0% rather
        // than failing.
        TextView accuracy = createTextView("答对或获得满分 " + stats[1] + " 题 · 正确率 "
                + Math.round(stats[1] * 100f / Math.max(1, stats[0])) + "%", 15, successColor, true);
        LayoutUtils.addTextView(resultCard,
                accuracy,
                this, 10);
        resultCard.addView(createTextView("本章答案和进度已保存，随时可返回查看；未掌握的题已收录到共用错题本。主观题为参考估分。",
                13, hintColor, false));
        LayoutUtils.addCardView(content, resultCard, this, 24);
        LinkedHashMap<String, List<QuizQuestion>> chapters = QuizBank.groupByChapter(this, currentSubject);
        String next = nextUnfinishedChapter(currentSubject, chapters, chapterName);
        if (next != null) {
            Button nextButton = createTwoLineButton("继续下一章", QuizBank.chapterTitle(currentSubject, next), successColor);
            nextButton.setOnClickListener(new CourseActionClickListener(this, next, 5));
            content.addView(nextButton, new LinearLayout.LayoutParams(-1, dp(82)));
            content.addView(createSpacer(12));
        } else {
            LayoutUtils.addTextView(content,
                    createTextView("本课程题库已全部练完！", 18, successColor, true),
                    this, 16);
        }
        Button back = createButton("返回章节目录");
        back.setOnClickListener(new MainClickListener2(this, 21));
        content.addView(back, new LinearLayout.LayoutParams(-1, dp(52)));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(wrapCentered(content, 820));
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(root);
    }

    /**
     * Shows the knowledge graph for a subject; on API 29 it sets the same layout flags that
     * onCreate uses so the view can draw under the status bar.
     */
    public final void showDiagram(String subject) {
        currentSubject = subject;
        currentScreen = "diagram";
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT == 29) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        LinearLayout root = buildHeader(subject + " · 知识图谱", new ExportSuccessRunnable(this, subject, 1));
        root.addView(new KnowledgeGraphView(this, subject),
                new LinearLayout.LayoutParams(-1, 0, 1.0f));
        TextView hint = createTextView("轻点节点查看要点  ·  双指缩放  ·  拖动浏览",
                12, hintColor, false);
        hint.setGravity(Gravity.CENTER);
        hint.setBackgroundColor(pageBackgroundColor);
        hint.setPadding(dp(12), 0, dp(12), dp(6));
        root.addView(hint, new LinearLayout.LayoutParams(-1, dp(34)));
        setContentView(root);
    }

    /**
     * Lists records for the current subject. historyPractice picks between practice records and exam
     * records for both the storage key and every label on the screen.
     */
    public final void showHistory() {
        currentScreen = "history";
        String label = historyPractice ? "练习记录" : "考试记录";
        // The back action for this screen goes through a MainTask; historyReturnTo chooses the
        // target when back is pressed.
        LinearLayout root = buildHeader("答题记录", new MainTask(this, 3));
        ScrollView sv = new ScrollView(this);
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(20), dp(20), dp(28));
        LinearLayout switcher = newRow();
        switcher.setPadding(dp(4), dp(4), dp(4), dp(4));
        switcher.setBackground(createRoundedBackground(tintColor, 1, borderColor, 16));
        Button modeExam = createStyledButton("考试记录", historyPractice ? 0 : accentColor, historyPractice ? colorText : Color.WHITE, 0, 0);
        modeExam.setOnClickListener(new MainClickListener2(this, 4));
        Button modePractice = createStyledButton("练习记录", historyPractice ? accentColor : 0, historyPractice ? Color.WHITE : colorText, 0, 0);
        modePractice.setOnClickListener(new MainClickListener2(this, 5));
        switcher.addView(modeExam, new LinearLayout.LayoutParams(0, dp(46), 1));
        switcher.addView(createHorizontalSpacer(6));
        switcher.addView(modePractice, new LinearLayout.LayoutParams(0, dp(46), 1));
        LayoutUtils.addCardView(content, switcher, this, 18);
        String subj = historySubject;
        content.addView(createTextView("科目", 13, hintColor, true));
        content.addView(createSpacer(8));
        LinearLayout subjectRow = newRow();
        Button s1 = createStyledButton("13667 公共管理导论", "13667".equals(subj) ? softHighlightColor : Color.WHITE, "13667".equals(subj) ? accentColor : hintColor, 1, "13667".equals(subj) ? accentColor : borderColor);
        Button s2 = createStyledButton("00288 社会调查方法", "00288".equals(subj) ? softHighlightColor : Color.WHITE, "00288".equals(subj) ? accentColor : hintColor, 1, "00288".equals(subj) ? accentColor : borderColor);
        s1.setTextSize(12);
        s2.setTextSize(12);
        s1.setSingleLine(true);
        s2.setSingleLine(true);
        s1.setEllipsize(TextUtils.TruncateAt.END);
        s2.setEllipsize(TextUtils.TruncateAt.END);
        s1.setOnClickListener(new MainClickListener2(this, 6));
        s2.setOnClickListener(new MainClickListener2(this, 7));
        subjectRow.addView(s1, new LinearLayout.LayoutParams(0, dp(42), 1));
        subjectRow.addView(createHorizontalSpacer(8));
        subjectRow.addView(s2, new LinearLayout.LayoutParams(0, dp(42), 1));
        content.addView(subjectRow);
        content.addView(createSpacer(18));
        // Exam and practice records use different keys, for example "history_13667" and
        // "practice_history_13667", matching the keys finishQuiz writes.
        String recordsKey = (historyPractice ? "practice_history_" : "history_") + subj;
        JSONArray records;
        try { records = new JSONArray(prefs.getString(recordsKey, "[]")); } catch (Exception e) { records = new JSONArray(); }
        int count = 0; int totalScore = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.optJSONObject(i);
            if (rec != null) {
                // Average example: scores 80, 60 and 70 sum to 210 over 3 records, shown as 70.0
                // points; entries that are not objects are left out of both sum and count.
                totalScore += rec.optInt("score");
                count++;
            }
        }
        boolean hasRecords = count > 0;
        LinearLayout stats = createCard();
        LinearLayout statsRow = newRow();
        statsRow.setGravity(Gravity.CENTER_VERTICAL);
        statsRow.addView(createTextView("平均分", 14, hintColor, true), new LinearLayout.LayoutParams(0, -2, 1));
        statsRow.addView(createTextView(hasRecords ? String.format(Locale.CHINA, "%.1f 分", totalScore * 1f / count) : "—", 23, hasRecords ? accentColor : hintColor, true));
        LayoutUtils.addCardView(stats, statsRow, this, 4);
        stats.addView(createTextView(hasRecords ? "共 " + count + " 次" + (historyPractice ? "逐题练习" : "模拟考试") : "暂无" + label + "，完成后会在这里显示成绩。", 12, hintColor, false));
        LayoutUtils.addCardView(content, stats, this, 16);
        try {
            // Walks backwards so the newest record, appended last by finishQuiz, is shown first;
            // the delete listener receives the record's index in the stored array.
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
                row.addView(createTextView(rec.optInt("score") + " 分", 20, rec.optInt("score") >= 60 ? successColor : colorDanger, true));
                long elapsed = rec.optLong("elapsed");
                // Elapsed time is in seconds, for example 754 is shown as 12分34秒; practice records
                // omit the time part.
                row.addView(createTextView("客观题 " + rec.optInt("correct") + "/" + rec.optInt("total") + (historyPractice ? "" : "  ·  用时 " + (elapsed / 60) + "分" + (elapsed % 60) + "秒"), 13, colorText, false));
                row.addView(createSpacer(8));
                // Only records with a details snapshot or an id list can open a question
                // breakdown; older records show a plain note instead.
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
     * The subject is kept in currentRecordSubject and the record in currentRecord, so this screen can
     * be rebuilt later.
     */
    public final void showRecordDetail(String subject, JSONObject rec) {
        currentRecordSubject = subject;
        currentRecord = rec;
        currentScreen = "history_detail";
        // The back action here returns through a MainTask; onBackPressed sends this screen back to
        // showHistory.
        LinearLayout root = buildHeader(historyPractice ? "练习详情" : "考试详情", new MainTask(this, 9));
        ScrollView sv = new ScrollView(this);
        LinearLayout content = createColumn();
        content.setPadding(dp(18), dp(18), dp(18), dp(28));
        LinearLayout summary = createCard();
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(rec.optLong("time")));
        summary.addView(createTextView(subject + "  " + StudyData.getTitle(this, subject), 16, colorText, true));
        summary.addView(createSpacer(7));
        summary.addView(createTextView(rec.optInt("score") + " 分", 22, rec.optInt("score") >= 60 ? successColor : 0xffe05275, true));
        summary.addView(createTextView(date + (historyPractice ? "" : "  ·  用时 " + (rec.optLong("elapsed") / 60) + "分" + (rec.optLong("elapsed") % 60) + "秒"), 13, hintColor, false));
        LayoutUtils.addCardView(content, summary, this, 14);
        JSONArray details = rec.optJSONArray("details");
        JSONArray ids = rec.optJSONArray("ids");
        JSONObject answers = rec.optJSONObject("answers");
        // Three formats: a full details snapshot is shown as stored; a record without ids is an
        // old score-only entry; an id-only record is rebuilt from the current bank and re-scored.
        if (details != null) {
            for (int i = 0; i < details.length(); i++) {
                JSONObject detail = details.optJSONObject(i);
                if (detail == null) continue;
                JSONArray arr = detail.optJSONArray("options"); java.util.ArrayList<String> opts = new java.util.ArrayList<String>(); if (arr != null) { for (int j = 0; j < arr.length(); j++) opts.add(arr.optString(j)); }
                addQuestionCard(content, i, detail.optString("type"), detail.optInt("got"), detail.optInt("points"), detail.optString("stem"), opts, detail.optString("mine"), detail.optString("answer"), detail.optString("explanation"));
            }
        } else if (ids == null) {
            LinearLayout empty = createCard();
            LayoutUtils.addTextView(empty, createTextView("这是一条旧版记录", 16, colorText, true), this, 7);
            empty.addView(createTextView("旧版本只保存了成绩和用时，没有保存每道题的答案。新版提交的记录会包含完整答题详情。", 14, hintColor, false));
            content.addView(empty);
        } else {
            HashMap<String, QuizQuestion> qs = QuizBank.loadQuestionMap(this, subject);
            for (int i = 0; i < ids.length(); i++) {
                QuizQuestion q = qs.get(ids.optString(i));
                // Questions gone from the bank are skipped, but i keeps counting, so the numbering
                // still matches the original paper.
                if (q == null) continue;
                String mine = answers == null ? "" : answers.optString(q.id, "");
                int got = q.scoreAnswer(mine);
                addQuestionCard(content, i, q.type, got, q.score, q.stem, q.choices, mine, q.answer, q.analysis);
            }
        }
        sv.addView(wrapCentered(content, 920));
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    /**
     * Home screen with three entries and bank totals; the practice and chapter flags are cleared
     * so back from later screens starts clean.
     */
    public final void showHome() {
        cancelTimer();
        isChapterMode = false;
        isPractice = false;
        isTypedPractice = false;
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
            row.addView(createHorizontalSpacer(12));
            row.addView(study, new android.widget.LinearLayout.LayoutParams(0, dp(126), 1.0f));
            row.addView(createHorizontalSpacer(12));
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
        details.setBackground(createRoundedBackground(softHighlightColor, 1, borderColor, 16));
        // Both banks and both study sets are loaded just to show their sizes, on every redraw of
        // the home screen.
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
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));

        // 底部按钮：切换主题 + 检查更新
        LinearLayout bottomBar = newRow();
        bottomBar.setPadding(dp(22), dp(10), dp(22), dp(16));

        Button btnTheme = createStyledButton("切换主题", tintColor, accentColor, 1, borderColor);
        btnTheme.setOnClickListener(new MainClickListener2(this, 18));

        Button btnUpdate = createStyledButton("检查更新", tintColor, accentColor, 1, borderColor);
        btnUpdate.setOnClickListener(new MainClickListener2(this, 19));

        bottomBar.addView(btnTheme, new LinearLayout.LayoutParams(0, dp(48), 1));
        bottomBar.addView(createHorizontalSpacer(12));
        bottomBar.addView(btnUpdate, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(wrapCentered(bottomBar, 980), new LinearLayout.LayoutParams(-1, -2));

        setContentView(root);
    }

    /**
     * Lists the cards of one material source with a search box. The watcher is attached before the
     * saved query is put back, so setText filters straight away, and filler.run() draws the list
     * once more in case the query is empty.
     */
    public final void showMaterialList(String materialId) {
        Chapter material = MaterialReview.findSource(this, materialId);
        // Unknown id: fall back to the source list of the current material subject without touching
        // the current screen state.
        if (material == null) { showMaterialSubjects(materialSubject); return; }
        currentMaterialId = materialId;
        materialAnswerShown = false;
        currentScreen = "material_contents";
        LinearLayout root = buildHeader("题目目录", new ExportFailureRunnable(this, material, 1));
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(20), dp(20), dp(26));
        content.addView(createTextView(material.title, 18, colorText, true));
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
        QuestionListFiller filler = new QuestionListFiller(this, list, material, materialId);
        search.addTextChangedListener(new SearchTextWatcher(this, filler));
        search.setText(lastQuery);
        filler.run();
        ScrollView sv = new ScrollView(this);
        sv.addView(wrapCentered(content, 920));
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        // Posted to the scroll view's queue, so it runs after setContentView has attached the
        // views and can work on the list and scroll view.
        sv.post(new DispatchRunnable(this, list, sv, 2));
    }

    /**
     * Uses the foreground layer, so the view keeps its own background, and a ripple with no mask
     * spreads over the whole view.
     */
    public final void applyRipple(View view) {
        view.setClickable(true);
        view.setForeground(new RippleDrawable(ColorStateList.valueOf(overlayColor), null, null));
    }

    /**
     * Opens an asset image full screen. When decoding fails the current screen is left untouched;
     * otherwise imageFromStudy decides where back returns.
     */
    public final void showImage(String image, boolean fromStudy) {
        Bitmap bitmap = loadAssetBitmap(image);
        if (bitmap == null) { Toast.makeText(this, "图示暂时无法显示", Toast.LENGTH_SHORT).show(); return; }
        // imageFromStudy records where the image was opened from.
        currentImagePath = image; imageFromStudy = fromStudy; currentScreen = "material_image";
        LinearLayout root = buildHeader("图示答案", new MainTask(this, 1));
        root.addView(new ImageZoomView(this, bitmap), new LinearLayout.LayoutParams(-1, 0, 1));
        TextView hint = createTextView("双指缩放 · 拖动查看 · 双击复位", 12, hintColor, false);
        hint.setGravity(Gravity.CENTER); hint.setPadding(dp(8), dp(10), dp(8), dp(10));
        root.addView(hint);
        setContentView(root);
    }

    /**
     * Draws one answered question. The title uses successColor only at full marks, and options are
     * lettered from 65, which is 'A'.
     */
    public final void addQuestionCard(LinearLayout body, int index, String type, int got, int points, String stem, List<String> options, String mine, String answer, String explanation) {
        LinearLayout block = createCard();
        TextView title = createTextView((index + 1) + ". " + MainActivity.typeLabel(type) + "  ·  " + got + "/" + points + "分", 13, got == points ? successColor : -2076043, true);
        LayoutUtils.addTextView(block, title, this, 7);
        block.addView(createTextView(stem, 16, colorText, true));
        if (options != null && !options.isEmpty()) {
            block.addView(createSpacer(7));
            for (int optionIndex = 0; optionIndex < options.size(); ++optionIndex) {
                block.addView(createTextView((char) (65 + optionIndex) + ". " + options.get(optionIndex), 13, hintColor, false));
            }
        }
        block.addView(createSpacer(8));
        block.addView(createTextView("你的答案：" + (mine == null || mine.isEmpty() ? "未作答" : mine), 14, colorText, false));
        block.addView(createSpacer(4));
        block.addView(createTextView("参考答案：" + answer, 14, accentColor, false));
        if (explanation != null && !explanation.isEmpty()) {
            block.addView(createSpacer(4));
            block.addView(createTextView("解析：" + explanation, 13, hintColor, false));
        }
        LayoutUtils.addCardView(body, block, this, 11);
    }

    /**
     * Shows one memorisation card with its answer hidden or shown. The index is clamped, for
     * example 12 with 10 cards becomes 9, and saved under "material_index_<id>", which
     * showMaterialSubjects reads to resume. materialSubject follows the card's source.
     */
    public final void showMaterialQuestion(final String materialId, int index, boolean answerShown) {
        // An unknown materialId shows the source list for the current default subject instead of a
        // question.
        Chapter material = MaterialReview.findSource(this, materialId);
        if (material == null) {
            this.showMaterialSubjects(this.materialSubject);
            return;
        }
        this.currentMaterialId = materialId;
        this.materialSubject = material.code;
        List cards = material.cards;
        this.materialQuestionIndex = Math.max(0, Math.min(index, cards.size() - 1));
        this.materialAnswerShown = answerShown;
        this.currentScreen = "material_question";
        this.prefs.edit().putInt("material_index_" + materialId, this.materialQuestionIndex).apply();
        final Question card = (Question)cards.get(this.materialQuestionIndex);
        LinearLayout header = this.buildHeader("考点背诵", new MainTask(this, 5));
        LinearLayout content = this.createColumn();
        content.setPadding(this.dp(20), this.dp(20), this.dp(20), this.dp(26));
        content.addView(this.createTextView(material.title, 15, successColor, true));
        content.addView(this.createSpacer(8));
        // Page 0 means no source page, so that part of the line is left out.
        content.addView(this.createTextView("第 " + (this.materialQuestionIndex + 1) + " / " + cards.size() + " 条 · " + card.kind + (card.page == 0 ? "" : " · 原PDF第 " + card.page + " 页"), 12, hintColor, false));
        String section = card.chapterName;
        if (!section.isEmpty()) {
            content.addView(this.createSpacer(5));
            content.addView(this.createTextView(section, 13, hintColor, false));
        }
        content.addView(this.createSpacer(22));
        LinearLayout questionBlock = this.createCard();
        TextView stemView = this.createTextView(card.text, 20, colorText, true);
        stemView.setLineSpacing(this.dp(5), 1.0f);
        questionBlock.addView(stemView);
        for (int i = 0; i < card.options.size(); ++i) {
            questionBlock.addView(this.createSpacer(12));
            questionBlock.addView(this.createTextView((char)(65 + i) + ".  " + (String)card.options.get(i), 16, colorText, false));
        }
        LayoutUtils.addCardView(content, questionBlock, this, 16);
        LayoutUtils.addTextView(content, this.createTextView("先在心里作答，再展开答案核对。", 13, hintColor, false), this, 12);
        Button answerButton = this.createButton(answerShown ? "收起答案" : "显示答案", accentColor);
        answerButton.setContentDescription(answerShown ? "收起答案" : "显示答案");
        content.addView(answerButton, new LinearLayout.LayoutParams(-1, this.dp(52)));
        content.addView(this.createSpacer(14));
        LinearLayout answerBlock = this.createColumn();
        if (answerShown) {
            this.addReviewCard(answerBlock, card);
        }
        content.addView(answerBlock);
        answerButton.setOnClickListener(new AnswerToggleClickListener(this, answerButton, answerBlock, card, materialId));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(this.wrapCentered(content, 920));
        header.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout navigation = this.newRow();
        navigation.setPadding(this.dp(16), this.dp(10), this.dp(16), this.dp(12));
        navigation.setBackgroundColor(-1);
        Button previous = this.createStyledButton("上一条", tintColor, colorText, 0, 0);
        // Disabled on the first card, so the previous-card action never gets an index below 0.
        previous.setEnabled(this.materialQuestionIndex > 0);
        previous.setOnClickListener(new CourseActionClickListener(this, materialId, 3));
        Button catalog = this.createStyledButton("题目目录", softHighlightColor, successColor, 0, 0);
        catalog.setOnClickListener(new CourseActionClickListener(this, materialId, 4));
        // On the last card, the next button becomes the way back to the materials.
        Button next = this.createStyledButton(this.materialQuestionIndex + 1 == cards.size() ? "返回资料" : "下一条", highlightColor, accentColor, 0, 0);
        next.setOnClickListener(new MainClickListener(this, material, materialId, 2));
        navigation.addView(previous, new LinearLayout.LayoutParams(0, this.dp(48), 1.0f));
        navigation.addView(this.createHorizontalSpacer(9));
        navigation.addView(catalog, new LinearLayout.LayoutParams(0, this.dp(48), 1.0f));
        navigation.addView(this.createHorizontalSpacer(9));
        navigation.addView(next, new LinearLayout.LayoutParams(0, this.dp(48), 1.0f));
        header.addView(navigation);
        this.setContentView(header);
    }

    /**
     * Adds each image in order, full width with its aspect ratio kept; an image that cannot be
     * decoded is replaced by a short text instead of being skipped. openLink is handed to the
     * click listener.
     */
    public final void addImages(LinearLayout body, List<String> assetPaths, boolean openLink) {
        for (final String assetPath : assetPaths) {
            Bitmap bitmap = this.loadAssetBitmap(assetPath);
            if (bitmap == null) {
                body.addView(this.createTextView("图示暂时无法显示", 13, this.hintColor, false));
                continue;
            }
            body.addView(this.createSpacer(12));
            ImageView image = new ImageView(this);
            image.setImageBitmap(bitmap);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setContentDescription("原资料图示，点击放大查看");
            image.setOnClickListener(new ActionClickListener(this, assetPath, openLink, 0));
            body.addView(image, new LinearLayout.LayoutParams(-1, -2));
            body.addView(this.createTextView("点击图示可放大查看", 12, this.successColor, false));
        }
    }

    /**
     * Lists the material sources of one subject with per-source progress and clears every quiz
     * mode flag. Saving "material_subject" keeps the last subject picked.
     */
    public final void showMaterialSubjects(String subjectCode) {
        this.cancelTimer();
        this.isChapterMode = false;
        this.isPractice = false;
        this.isTypedPractice = false;
        this.inWrongMode = false;
        this.materialAnswerShown = false;
        this.materialSubject = subjectCode;
        this.currentScreen = "material_sources";
        this.prefs.edit().putString("material_subject", subjectCode).apply();
        LinearLayout header = this.buildHeader("考点背诵", new MainTask(this, 6));
        LinearLayout body = this.createColumn();
        body.setPadding(this.dp(20), this.dp(20), this.dp(20), this.dp(28));
        LinearLayout subjectTabs = this.newRow();
        subjectTabs.setPadding(this.dp(4), this.dp(4), this.dp(4), this.dp(4));
        subjectTabs.setBackground(this.createRoundedBackground(tintColor, 1, borderColor, 18));
        for (String code : new String[]{"13667", "00288"}) {
            Button button = this.createStyledButton(code + ("13667".equals(code) ? " 公共管理" : " 社会调查"), code.equals(subjectCode) ? accentColor : 0, code.equals(subjectCode) ? -1 : colorText, 0, 0);
            button.setOnClickListener(new CourseActionClickListener(this, code, 6));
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
            // "material_seen_<id>" holds the ids of cards already checked; the count includes only
            // ids that still exist among the source's cards.
            Set<String> completed = this.prefs.getStringSet("material_seen_" + material.id, Collections.emptySet());
            List<Question> materialCards = material.cards;
            // Count the cards of this source already checked by the user
            int answered = 0;
            for (Question card2 : materialCards) {
                if (!completed.contains(card2.id)) continue;
                ++answered;
            }
            LayoutUtils.addTextView(card, this.createTextView(materialCards.size() + " 条背诵内容" + (material.pages == 0 ? "" : " · 原资料 " + material.pages + " 页") + " · 已核对 " + answered + " 条", 12, successColor, true), this, 12);
            // The saved index is clamped to the current card count; with no cards, max(0, -1)
            // gives 0.
            int savedIndex = Math.max(0, Math.min(this.prefs.getInt("material_index_" + material.id, 0), materialCards.size() - 1));
            // "开始背诵" only shows when nothing is checked and the saved position is the first card;
            // any progress switches to "继续背诵" with a 1-based position.
            String label = savedIndex == 0 && answered == 0 ? "开始背诵  ›" : "继续背诵 · 第 " + (savedIndex + 1) + " 条  ›";
            Button button = this.createStyledButton(label, material.latest ? accentColor : softHighlightColor, material.latest ? -1 : accentColor, 0, 0);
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
     * Any stored theme other than "pink" uses the other launcher icon.
     */
    public final int getLauncherIcon() {
        String theme = this.prefs.getString("theme_style", "pink");
        return "pink".equals(theme) ? R.mipmap.ic_launcher_pink : R.mipmap.ic_launcher_premium;
    }

    /**
     * Subject picker for plain random practice. It sets isPractice, so the mode cards it builds
     * read and report the practice session key.
     */
    public final void showPracticeSubjects() {
        this.cancelTimer();
        this.isChapterMode = false;
        this.isPractice = true;
        this.inWrongMode = false;
        this.currentScreen = "practice_subjects";
        this.isTypedPractice = false;
        LinearLayout header = this.buildHeader("逐题练习", new MainTask(this, 13));
        LinearLayout body = this.createColumn();
        body.setPadding(this.dp(20), this.dp(22), this.dp(20), this.dp(28));
        LayoutUtils.addTextView(body, this.createTextView("选择练习科目", 18, colorText, true), this, 7);
        body.addView(this.createTextView("每次随机生成一组练习题，确认后显示解析并锁定答案。要按顺序刷遍完整题库，请选择“章节练习”。", 14, hintColor, false));
        body.addView(this.createSpacer(20));
        LinearLayout subject1Card = this.createModeCard("13667", "\u516c\u5171\u7ba1\u7406\u5bfc\u8bba", QuizBank.loadQuestions(this, "13667").size() + "\u9053\u9898\uff08\u5df2\u53bb\u91cd\uff09\u00b7 \u5373\u7b54\u5373\u770b\u89e3\u6790", true);
        LinearLayout subject2Card = this.createModeCard("00288", "\u793e\u4f1a\u8c03\u67e5\u65b9\u6cd5", QuizBank.loadQuestions(this, "00288").size() + "\u9053\u9898\uff08\u5df2\u53bb\u91cd\uff09\u00b7 \u5373\u7b54\u5373\u770b\u89e3\u6790", true);
        if (this.isTablet()) {
            LinearLayout cards = this.newRow();
            cards.addView(subject1Card, new LinearLayout.LayoutParams(0, -2, 1.0f));
            cards.addView(this.createHorizontalSpacer(14));
            cards.addView(subject2Card, new LinearLayout.LayoutParams(0, -2, 1.0f));
            body.addView(cards);
        } else {
            body.addView(subject1Card);
            body.addView(this.createSpacer(14));
            body.addView(subject2Card);
        }
        body.addView(this.createSpacer(18));
        Button historyButton = this.createButton("\u67e5\u770b\u7ec3\u4e60\u8bb0\u5f55");
        historyButton.setOnClickListener(new AnswerSheetClickListener(this, 3));
        body.addView(historyButton, new LinearLayout.LayoutParams(-1, this.dp(52)));
        body.addView(this.createSpacer(10));
        // The button count adds both subjects' wrong books, for example 3 plus 5 gives （8）, and
        // the suffix is left out when the total is 0.
        int wrong13667 = this.wrongCount("13667");
        int wrongBoth = this.wrongCount("00288") + wrong13667;
        Button wrongButton = this.createButton("查看错题本" + (wrongBoth == 0 ? "" : "（" + wrongBoth + "）"));
        wrongButton.setOnClickListener(new MainClickListener2(this, 1));
        body.addView(wrongButton, new LinearLayout.LayoutParams(-1, this.dp(52)));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(this.wrapCentered(body, 980));
        header.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.setContentView(header);
    }

    /**
     * Sets the whole palette for the theme; it has to run before a screen is built, because the
     * builders copy these colours when they create views. An unknown theme name is replaced by
     * "pink" and saved.
     */
    public final void applyTheme(String theme) {
        if (!"men".equals(theme) && !"pink".equals(theme)) {
            this.prefs.edit().putString("theme_style", "pink").apply();
            theme = "pink";
        }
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
        // DONT_KILL_APP keeps the running app alive through the switch. Enabling before disabling
        // keeps at least one launcher entry present at every step.
        manager.setComponentEnabledSetting(show, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        manager.setComponentEnabledSetting(hide, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    // 显示当前题目：题干、选项或作答框，已确认时附带判定结果与解析
    public final void showQuizPage() {
        cancelTimer();
        currentScreen = "quiz";
        // currentIndex must be in range here; every caller sets or clamps it first.
        QuizQuestion question = questions.get(currentIndex);
        boolean canConfirm = isPractice || inWrongMode;
        boolean confirmed = canConfirm && revealedIds.contains(question.id);
        String userAnswer = answers.get(question.id);
        // Confirmed answers stay editable only in these modes
        boolean editable = confirmed && (isTypedPractice || inWrongMode);

        LinearLayout page = createColumn();
        page.setBackgroundColor(pageBackgroundColor);
        LinearLayout header = newRow();
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(3), 0, dp(4), 0);
        header.setBackground(makeGradient(accentColor, cardColor, 0));
        TextView backView = createTextView("←", 24, 0xFFFFFFFF, false);
        backView.setIncludeFontPadding(false);
        backView.setGravity(Gravity.CENTER);
        applyRipple(backView);
        backView.setOnClickListener(new MainClickListener2(this, 23));
        header.addView(backView, new LinearLayout.LayoutParams(dp(38), dp(42)));
        LinearLayout titleBox = createColumn();
        titleBox.setGravity(Gravity.CENTER_VERTICAL);
        TextView codeView = createTextView(currentSubject, 11, 0xE6FFFFFF, true);
        TextView nameView = createTextView(StudyData.getTitle(this, currentSubject), 14, 0xFFFFFFFF, true);
        codeView.setIncludeFontPadding(false);
        nameView.setIncludeFontPadding(false);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        titleBox.addView(codeView);
        titleBox.addView(nameView);
        header.addView(titleBox, new LinearLayout.LayoutParams(0, -2, 1.0F));
        // Only the timed exam gets export and reset; chapter, practice and wrong-retry sessions
        // each get a single button, and the exam's exit button is reached only through the last
        // branch, which is a wrong-book retry.
        if (!inWrongMode && !isPractice) {
            Button exportButton = createStyledButton("导出试卷", softHighlightColor, accentColor, 0, 0);
            exportButton.setTextSize(12.0F);
            exportButton.setSingleLine(true);
            exportButton.setContentDescription("导出当前试卷 PDF");
            exportButton.setOnClickListener(new MainClickListener2(this, 24));
            header.addView(createHorizontalSpacer(2));
            header.addView(exportButton, new LinearLayout.LayoutParams(dp(68), dp(36)));
            header.addView(createHorizontalSpacer(2));
            Button resetButton = createStyledButton("重置", colorDanger, 0xFFFFFFFF, 0, 0);
            resetButton.setTextSize(12.0F);
            resetButton.setSingleLine(true);
            resetButton.setOnClickListener(new MainClickListener2(this, 25));
            header.addView(resetButton, new LinearLayout.LayoutParams(dp(46), dp(36)));
        } else if (isChapterMode) {
            Button redoButton = createStyledButton("重练", colorDanger, 0xFFFFFFFF, 0, 0);
            redoButton.setTextSize(12.0F);
            redoButton.setOnClickListener(new MainClickListener2(this, 26));
            header.addView(redoButton, new LinearLayout.LayoutParams(dp(46), dp(36)));
        } else if (isPractice) {
            // The label follows isTypedPractice, but the click code is the same either way.
            Button redoButton = createStyledButton(isTypedPractice ? "重练" : "换题", colorDanger, 0xFFFFFFFF, 0, 0);
            redoButton.setTextSize(12.0F);
            redoButton.setOnClickListener(new MainClickListener2(this, 27));
            header.addView(redoButton, new LinearLayout.LayoutParams(dp(46), dp(36)));
        } else {
            Button exitButton = createStyledButton("退出", colorDanger, 0xFFFFFFFF, 0, 0);
            exitButton.setTextSize(12.0F);
            exitButton.setOnClickListener(new MainClickListener2(this, 28));
            header.addView(exitButton, new LinearLayout.LayoutParams(dp(46), dp(36)));
        }
        header.addView(createHorizontalSpacer(2));
        timerView = createTextView("", 15, 0xFFFFFFFF, true);
        timerView.setGravity(Gravity.CENTER);
        timerView.setBackground(createRoundedBackground(colorDanger, 1, 0x66FFFFFF, 12));
        header.addView(timerView, new LinearLayout.LayoutParams(dp(94), dp(36)));
        page.addView(header, new LinearLayout.LayoutParams(-1, dp(56)));

        LinearLayout body = createColumn();
        body.setPadding(dp(18), dp(18), dp(18), dp(18));
        LinearLayout infoRow = newRow();
        infoRow.setGravity(Gravity.CENTER_VERTICAL);
        String type = question.type;
        infoRow.addView(makeBadge(typeLabel(type), typeColor(type)), new LinearLayout.LayoutParams(dp(78), dp(30)));
        int fullMarks = question.score;
        TextView progressView = createTextView((currentIndex + 1) + " / " + questions.size() + "  ·  " + fullMarks + "分",
                14, hintColor, true);
        progressView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        infoRow.addView(progressView, new LinearLayout.LayoutParams(0, dp(38), 1.0F));
        body.addView(infoRow);
        if (isChapterMode) {
            body.addView(createTextView(QuizBank.chapterTitle(currentSubject, chapterName), 13, successColor, true));
            body.addView(createSpacer(4));
            body.addView(createTextView("已确认 " + revealedIds.size() + " / " + questions.size()
                    + " 题 · 按题库顺序练习", 12, hintColor, false));
        }
        body.addView(createSpacer(18));
        TextView stemView = createTextView(question.stem, 16, colorText, true);
        stemView.setLineSpacing(dp(4), 1.0F);
        LayoutUtils.addTextView(body, stemView, this, 18);
        // These three references are cleared before the new widgets are built, so saveAnswer never
        // reads a widget left over from the previous question.
        optionGroup = null;
        optionBoxes.clear();
        answerInput = null;
        if (QuizQuestion.isObjectiveType(type)) {
            List options = question.choices;
            if (QUESTION_TYPE_MULTI.equals(type)) {
                LinearLayout boxColumn = createColumn();
                // Multi-select options are CheckBoxes collected into optionBoxes, not a
                // RadioGroup. Each box is tagged with its option letter.
                for (int n = 0; n < options.size(); n++) {
                    CheckBox box = new CheckBox(this);
                    String letter = String.valueOf((char) ('A' + n));
                    box.setTag(letter);
                    box.setText(letter + ".  " + (String) options.get(n));
                    box.setTextColor(colorText);
                    box.setTextSize(15.0F);
                    box.setPadding(dp(6), dp(10), dp(6), dp(10));
                    // The saved answer is a letter string such as "AC", so a box is checked when
                    // its letter appears anywhere in it.
                    box.setChecked(userAnswer != null && userAnswer.contains(letter));
                    if (confirmed) {
                        styleOption(box, letter, question.answer, userAnswer, editable);
                    }
                    boxColumn.addView(box, new LinearLayout.LayoutParams(-1, -2));
                    optionBoxes.add(box);
                }
                body.addView(boxColumn);
            } else {
                optionGroup = new RadioGroup(this);
                optionGroup.setOrientation(LinearLayout.VERTICAL);
                for (int n = 0; n < options.size(); n++) {
                    RadioButton option = new RadioButton(this);
                    String letter = String.valueOf((char) ('A' + n));
                    // Each RadioButton needs its own id: saveAnswer gets the checked id from the
                    // group and looks the view up by it to read the letter tag.
                    option.setId(View.generateViewId());
                    option.setTag(letter);
                    option.setText(letter + ".  " + (String) options.get(n));
                    option.setTextColor(colorText);
                    option.setTextSize(15.0F);
                    option.setPadding(dp(6), dp(10), dp(6), dp(10));
                    optionGroup.addView(option, new RadioGroup.LayoutParams(-1, -2));
                    if (letter.equals(userAnswer)) {
                        option.setChecked(true);
                    }
                    if (confirmed) {
                        styleOption(option, letter, question.answer, userAnswer, editable);
                    }
                }
                // The change listener is attached only while the answer can still change, so a
                // locked, confirmed radio answer cannot be changed.
                if (canConfirm && (!confirmed || editable)) {
                    optionGroup.setOnCheckedChangeListener(new ModeCheckChangeListener(this, question));
                }
                body.addView(optionGroup);
            }
        } else {
            body.addView(createTextView(confirmed && isPractice && !isTypedPractice
                    ? "答案已确认，不能再修改；可查看解析后进入下一题。"
                    : canConfirm
                    ? "写完后点“确认答案”，当前页面会立即显示得分点和参考答案。"
                    : "请按得分点作答。交卷后会显示参考答案，并按关键词给出参考分。",
                    13, successColor, false));
            body.addView(createSpacer(10));
            answerInput = new EditText(this);
            answerInput.setText(userAnswer == null ? "" : userAnswer);
            answerInput.setTextColor(colorText);
            answerInput.setTextSize(15.0F);
            answerInput.setGravity(Gravity.TOP);
            // Questions worth 10 or more points get an 8-line box, smaller ones a 5-line box.
            answerInput.setMinLines(fullMarks >= 10 ? 8 : 5);
            answerInput.setHint("在这里输入你的答案……");
            answerInput.setPadding(dp(14), dp(14), dp(14), dp(14));
            answerInput.setBackground(createRoundedBackground(0xFFFFFFFF, 1, borderColor, 16));
            answerInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // Once confirmed, the text stays editable only in typed practice and wrong-book
            // retries; in plain and chapter practice it is locked.
            answerInput.setEnabled(!confirmed || editable);
            answerInput.setAlpha(1.0F);
            body.addView(answerInput, new LinearLayout.LayoutParams(-1, -2));
        }
        if (confirmed) {
            body.addView(createSpacer(14));
            int earned = question.scoreAnswer(userAnswer);
            boolean choice = QuizQuestion.isObjectiveType(type);
            // Objective answers are judged by reaching full marks; subjective ones only show the
            // keyword score, for example 6/10.
            boolean correct = choice && earned >= fullMarks;
            LinearLayout resultCard = createCard();
            resultCard.setBackground(createRoundedBackground(
                    choice ? (correct ? 0xFFEAF7EE : 0xFFFFEAEE) : softHighlightColor, 1,
                    choice ? (correct ? 0xFF79BE8B : 0xFFE87383) : successColor, 16));
            LayoutUtils.addTextView(resultCard,
                    createTextView(choice ? (correct ? "回答正确" : "回答错误")
                            : "关键词参考分 " + earned + "/" + fullMarks, 16,
                            choice ? (correct ? 0xFF237A43 : 0xFFC9344C) : successColor, true), this, 7);
            resultCard.addView(createTextView("你的答案："
                    + (userAnswer != null && !userAnswer.isEmpty() ? userAnswer : "未作答"), 14, colorText, false));
            resultCard.addView(createSpacer(4));
            resultCard.addView(createTextView((choice ? "正确答案：" : "参考答案：") + question.answer,
                    15, 0xFF237A43, true));
            String analysis = question.analysis;
            if (!analysis.isEmpty()) {
                resultCard.addView(createSpacer(7));
                resultCard.addView(createTextView("解析：" + analysis, 13, hintColor, false));
            }
            if (!choice) {
                List keyPoints = question.keywords;
                if (!keyPoints.isEmpty()) {
                    ArrayList hits = question.matchKeywords(userAnswer);
                    resultCard.addView(createSpacer(7));
                    resultCard.addView(createTextView("得分点：" + TextUtils.join("、", keyPoints)
                            + "\n已命中：" + (hits.isEmpty() ? "暂无" : TextUtils.join("、", hits)), 13,
                            colorDanger, false));
                }
            }
            resultCard.addView(createSpacer(10));
            Button materialButton = createStyledButton("查看相关学习资料", softHighlightColor, accentColor, 1, borderColor);
            materialButton.setOnClickListener(new ChapterStartClickListener(this, question, 2));
            resultCard.addView(materialButton, new LinearLayout.LayoutParams(-1, dp(46)));
            // The rejudge button appears only for editable multi-select and subjective questions;
            // single-choice and true/false answers go through the radio listener instead.
            if (editable && (QUESTION_TYPE_MULTI.equals(type) || !choice)) {
                resultCard.addView(createSpacer(10));
                Button rejudgeButton = createStyledButton("重新判定当前答案", tintColor, accentColor, 1, borderColor);
                rejudgeButton.setOnClickListener(new MainClickListener2(this, 0));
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
        prevButton.setEnabled(currentIndex > 0);
        prevButton.setOnClickListener(new MainClickListener2(this, 29));
        footer.addView(prevButton, new LinearLayout.LayoutParams(0, dp(50), 1.0F));
        footer.addView(createHorizontalSpacer(10));
        Button sheetButton = createStyledButton("答题卡", softHighlightColor, successColor, 0, 0);
        sheetButton.setOnClickListener(new AnswerSheetClickListener(this, 0));
        footer.addView(sheetButton, new LinearLayout.LayoutParams(0, dp(50), 1.0F));
        footer.addView(createHorizontalSpacer(10));
        String actionText;
        // The action label: before confirmation it is the confirm step; on the last question it
        // names the finish step for the mode; otherwise it moves to the next question.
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
        // timerView is recreated on every redraw. The timer text can only be refreshed after it
        // has been assigned above, and the timer is restarted last because it was cancelled at the
        // start of this method.
        refreshTimer();
        scheduleTimer();
    }

    /**
     * The badge is filled with accentColor, and bgColor is used for its 2dp outline.
     */
    public final TextView makeBadge(String text, int bgColor) {
        TextView badge = createTextView(text, 12, 0xFFFFFFFF, true);
        badge.setGravity(Gravity.CENTER);
        badge.setBackground(createRoundedBackground(accentColor, 2, bgColor, 12));
        return badge;
    }

    /**
     * Every mode flag is cleared here, so the next quiz started from this menu begins with no
     * chapter, practice, typed-practice or wrong-question state left over.
     */
    public final void showModeMenu() {
        cancelTimer();
        isChapterMode = false;
        isPractice = false;
        isTypedPractice = false;
        inWrongMode = false;
        currentScreen = SCREEN_QUIZ_MODES;

        LinearLayout page = buildHeader("刷题模式", new MainTask(this, 6));
        LinearLayout body = createColumn();
        body.setPadding(dp(20), dp(22), dp(20), dp(28));

        LayoutUtils.addTextView(body, createTextView("选择练习方式", 18, colorText, true), this, 7);
        body.addView(createTextView("按章节刷遍题库，也可以随机练习、模拟考试或指定题型。", 14, hintColor, false));
        // The totals load both banks on every redraw; the sum is the figure shown in the summary
        // line.
        int count13667 = QuizBank.loadQuestions(this, SUBJECT_GOVERNANCE).size();
        int count00288 = QuizBank.loadQuestions(this, SUBJECT_INVESTIGATION).size();
        int bankCount = count13667 + count00288;
        body.addView(createSpacer(7));
        LayoutUtils.addTextView(body, createTextView("本地题库共 " + bankCount + " 道题（13667：" + count13667 + " 道，00288：" + count00288 + " 道；已去重）。", 13, hintColor, false), this, 20);

        Button examBtn = createTwoLineButton("模拟考试", "150分钟计时 · 随机组卷 · 交卷评分", highlightColor);
        examBtn.setOnClickListener(new MainClickListener2(this, 9));
        Button chapterBtn = createTwoLineButton("章节练习", "完整题库 · 按章顺序 · 进度自动保存", accentColor);
        chapterBtn.setOnClickListener(new MainClickListener2(this, 10));
        Button drillBtn = createTwoLineButton("逐题练习", "随机一组 · 确认后锁定 · 当场看解析", successColor);
        drillBtn.setOnClickListener(new MainClickListener2(this, 11));
        Button typeBtn = createTwoLineButton("指定题目类型", "多选题型 · 专项练习 · 自动保存进度", cardColor);
        typeBtn.setOnClickListener(new MainClickListener2(this, 12));
        body.addView(examBtn, new LinearLayout.LayoutParams(-1, dp(98)));
        body.addView(createSpacer(12));
        body.addView(chapterBtn, new LinearLayout.LayoutParams(-1, dp(98)));
        body.addView(createSpacer(12));
        body.addView(drillBtn, new LinearLayout.LayoutParams(-1, dp(98)));
        body.addView(createSpacer(12));
        body.addView(typeBtn, new LinearLayout.LayoutParams(-1, dp(98)));

        body.addView(createSpacer(24));
        LayoutUtils.addTextView(body, createTextView("复盘与巩固", 16, colorText, true), this, 5);
        body.addView(createTextView("考试和随机逐题练习保存评分记录；章节练习保存各章进度，错题汇总到同一个错题本。", 13, hintColor, false));
        body.addView(createSpacer(11));
        LinearLayout utilityRow = newRow();
        Button recordBtn = createButton("答题记录");
        recordBtn.setOnClickListener(new MainClickListener2(this, 13));
        utilityRow.addView(recordBtn, new LinearLayout.LayoutParams(0, dp(52), 1));
        utilityRow.addView(createHorizontalSpacer(10));
        int wrong13667 = wrongCount(SUBJECT_GOVERNANCE);
        int wrong00288 = wrongCount(SUBJECT_INVESTIGATION);
        int wrongBoth = wrong13667 + wrong00288;
        Button wbBtn = createButton("错题本" + (wrongBoth == 0 ? "" : "（" + wrongBoth + "）"));
        wbBtn.setOnClickListener(new MainClickListener2(this, 14));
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

        int count13667 = QuizBank.loadQuestions(this, SUBJECT_GOVERNANCE).size();
        int count00288 = QuizBank.loadQuestions(this, SUBJECT_INVESTIGATION).size();

        body.addView(createTextView("选择考试科目", 18, colorText, true));
        body.addView(createSpacer(7));
        body.addView(createTextView("本地题库共 " + (count13667 + count00288) + " 道题，已去重；按题型与知识点组卷，考试时间150分钟。", 14, hintColor, false));
        body.addView(createSpacer(20));

        LinearLayout card13667 = createModeCard(SUBJECT_GOVERNANCE, "公共管理导论", count13667 + "道题 · 单选 · 多选 · 判断 · 简答 · 论述 · 案例", false);
        LinearLayout card00288 = createModeCard(SUBJECT_INVESTIGATION, "社会调查方法", count00288 + "道题 · 单选 · 多选 · 简答 · 论述 · 设计 · 计算", false);

        if (isTablet()) {
            LinearLayout row = newRow();
            row.addView(card13667, new LinearLayout.LayoutParams(0, -2, 1));
            row.addView(createHorizontalSpacer(14));
            row.addView(card00288, new LinearLayout.LayoutParams(0, -2, 1));
            body.addView(row);
        } else {
            body.addView(card13667);
            body.addView(createSpacer(14));
            body.addView(card00288);
        }

        body.addView(createSpacer(20));
        Button recordBtn = createButton("查看考试记录");
        recordBtn.setOnClickListener(new AnswerSheetClickListener(this, 1));
        body.addView(recordBtn, new LinearLayout.LayoutParams(-1, dp(52)));
        body.addView(createSpacer(10));
        int wrong13667 = wrongCount(SUBJECT_GOVERNANCE);
        int wrong00288 = wrongCount(SUBJECT_INVESTIGATION);
        int wrongBoth = wrong13667 + wrong00288;
        Button wbBtn = createButton("错题本" + (wrongBoth == 0 ? "" : "（" + wrongBoth + "）"));
        wbBtn.setOnClickListener(new AnswerSheetClickListener(this, 2));
        body.addView(wbBtn, new LinearLayout.LayoutParams(-1, dp(52)));

        ScrollView sv = new ScrollView(this);
        sv.addView(wrapCentered(body, 980));
        page.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(page);
    }

    /**
     * Title and subtitle share one Button through spans: the title is 17dip and bold, the subtitle
     * 13dip. The subtitle span starts at title.length() + 1 to skip the newline. Text is white
     * except on highlightColor buttons, where it uses accentColor.
     */
    public final Button createTwoLineButton(String title, String subtitle, int color) {
        Button button = new Button(this);
        button.setAllCaps(false);
        String text = title + "\n" + subtitle;
        SpannableString spannableString = new SpannableString(text);
        // The true flag makes the size dip-based.
        spannableString.setSpan(new AbsoluteSizeSpan(17, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), title.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(spannableString);
        button.setTextSize(15.0f);
        button.setTextColor(color == highlightColor ? accentColor : -1);
        button.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        button.setPadding(dp(22), dp(10), dp(16), dp(10));
        button.setBackground(createRipple(color, 0, 0, 22));
        button.setStateListAnimator(null);
        return button;
    }

    /**
     * Caches its arguments for redraws, then lists every question below full marks plus every
     * subjective question, since a machine-scored answer should still be reviewed. 60 or more
     * counts as passing.
     */
    public final void showResult(int score, int correct, int total, boolean auto) {
        hasResult = true;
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
        scoreLabel.setGravity(Gravity.CENTER);
        content.addView(scoreLabel);
        TextView summary = createTextView("\u53c2\u8003\u5206 / 100" + (auto ? " \u00b7 \u5df2\u5230\u65f6\u81ea\u52a8\u4ea4\u5377" : ""), 14, hintColor, false);
        summary.setGravity(Gravity.CENTER);
        content.addView(summary);
        content.addView(createSpacer(16));
        LinearLayout objCard = createCard();
        LayoutUtils.addTextView(objCard, createTextView("\u5ba2\u89c2\u9898\u6b63\u786e\uff1a" + correct + " / " + total, 16, colorText, true), this, 7);
        objCard.addView(createTextView("\u4e3b\u89c2\u9898\u6309\u5173\u952e\u5f97\u5206\u70b9\u81ea\u52a8\u4f30\u5206\uff0c\u5efa\u8bae\u7ed3\u5408\u4e0b\u65b9\u53c2\u8003\u7b54\u6848\u4eba\u5de5\u590d\u6838\u3002", 13, hintColor, false));
        LayoutUtils.addCardView(content, objCard, this, 18);
        LayoutUtils.addTextView(content, createTextView("\u9519\u9898\u4e0e\u4e3b\u89c2\u9898\u53c2\u8003", 18, colorText, true), this, 10);
        int wrongCount = 0;
        for (int i = 0; i < questions.size(); i++) {
            QuizQuestion question = questions.get(i);
            int scored = question.scoreAnswer(answers.get(question.id));
            int max = question.score;
            String type = question.type;
            // A full-score subjective answer is still listed, so wrongCount is the number of cards
            // shown, not the number of misses.
            if (scored != max || !QuizQuestion.isObjectiveType(type)) {
                wrongCount++;
                LinearLayout card = createCard();
                LayoutUtils.addTextView(card, createTextView((i + 1) + ". " + typeLabel(type) + " \u00b7 \u5f97 " + scored + "/" + max + "\u5206", 13, successColor, true), this, 7);
                LayoutUtils.addTextView(card, createTextView(question.stem, 16, colorText, true), this, 7);
                String userAnswer = answers.get(question.id);
                card.addView(createTextView("\u4f60\u7684\u7b54\u6848\uff1a" + (userAnswer != null && !userAnswer.isEmpty() ? userAnswer : "\u672a\u4f5c\u7b54"), 13, hintColor, false));
                card.addView(createSpacer(5));
                card.addView(createTextView("\u53c2\u8003\u7b54\u6848\uff1a" + question.answer, 14, accentColor, false));
                if (!QuizQuestion.isObjectiveType(type)) {
                    List keywords = question.keywords;
                    if (!keywords.isEmpty()) {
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
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(root);
    }

    /**
     * A filled button with white text, no outline and a slightly larger text size than
     * createStyledButton uses.
     */
    public final Button createButton(String label, int color) {
        Button button = createStyledButton(label, color, -1, 0, 0);
        button.setTextSize(15.0f);
        return button;
    }

    /**
     * A null query is treated as "". The six filter buttons from both rows go into filterButtons
     * and filterValues in the same order, so index color of one list always matches index color of the
     * other.
     */
    public final void showStudyDetail(String subject, String query, boolean fromQuiz) {
        currentSubject = subject;
        studyFromQuiz = fromQuiz;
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
        searchInput.setBackground(createRoundedBackground(softHighlightColor, 1, borderColor, 14));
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
        // The second filter of the first row differs by subject: "13667" gets the latest-material
        // filter, the other subject a pre-exam filter. The value is what is typed into the search
        // box.
        String[] typeLabels = {"\u5168\u90e8", "13667".equals(subject) ? "\u6700\u65b0\u8d44\u6599" : "\u8003\u524d\u901f\u8bb0", "\u4e3b\u89c2\u9898"};
        String[] typeValues = {"", "13667".equals(subject) ? "2026年10月" : "考前", "主观题"};
        for (int i = 0; i < 3; i++) {
            View button = createStyledButton(typeLabels[i], i == 0 ? highlightColor : softHighlightColor, i == 0 ? accentColor : colorText, 0, 0);
            String value = typeValues[i];
            button.setOnClickListener(new ChapterStartClickListener(searchInput, value, 0));
            filterButtons.add(button);
            filterValues.add(value);
            typeRow.addView(button, new LinearLayout.LayoutParams(0, dp(42), 1.0F));
            if (i < 2) typeRow.addView(createHorizontalSpacer(7));
        }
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
            button.setOnClickListener(new ChapterStartClickListener(searchInput, value, 1));
            filterButtons.add(button);
            filterValues.add(value);
            mixRow.addView(button, new LinearLayout.LayoutParams(0, dp(42), 1.0F));
            if (i < 2) mixRow.addView(createHorizontalSpacer(7));
        }
        LayoutUtils.addCardView(entryCard, mixRow, this, 8);
        entryCard.addView(createTextView("专题默认折叠，点标题展开；搜索后会自动展开匹配内容。", 12, hintColor, false));
        content.addView(entryCard);
        content.addView(createSpacer(14));
        LinearLayout sectionColumn = createColumn();
        content.addView(sectionColumn);
        renderNoteList(sectionColumn, sections, "");
        searchInput.addTextChangedListener(new FilterTextWatcher(this, filterButtons, filterValues, sectionColumn, sections, matchCount));
        if (!searchQuery.isEmpty()) searchInput.setText(searchQuery);
        // Highlights the filter whose value equals the current query; with no query, the "all"
        // button at index 0 is the active one.
        updateOptionButtons(filterButtons, filterValues, searchQuery);
        scrollView.addView(wrapCentered(content, 920));
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(root);
    }

    /**
     * Copies the current widget state into answers. A radio selection gives its letter, checked
     * boxes give their letters in option order (A and C become "AC"), and text is trimmed. An
     * empty value removes the entry, so blank never counts as answered.
     */
    public final void saveAnswer() {
        if (!questions.isEmpty() && currentIndex < questions.size()) {
            QuizQuestion question = questions.get(currentIndex);
            String value = "";
            if (optionGroup != null) {
                int checkedId = optionGroup.getCheckedRadioButtonId();
                // Reads the tag from the view with the checked id; showQuizPage tagged each
                // RadioButton with its letter for this.
                if (checkedId != -1) value = String.valueOf((Object) findViewById(checkedId).getTag());
            } else {
                if (!optionBoxes.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (Object o : optionBoxes) {
                        CheckBox checkBox = (CheckBox) o;
                        if (checkBox.isChecked()) sb.append(checkBox.getTag());
                    }
                    value = sb.toString();
                } else if (answerInput != null) {
                    value = answerInput.getText().toString().trim();
                }
            }
            if (value.isEmpty()) answers.remove(question.id);
            else answers.put(question.id, value);
        }
    }

    /**
     * Picker for the study materials of both subjects; it clears searchQuery so a later detail
     * screen starts unfiltered.
     */
    public final void showStudySubjects() {
        cancelTimer();
        studyFromQuiz = false;
        searchQuery = "";
        currentScreen = "study_subjects";
        ViewGroup header = buildHeader("\u5b66\u4e60\u8d44\u6599", new MainTask(this, 6));
        LinearLayout content = createColumn();
        content.setPadding(dp(20), dp(22), dp(20), dp(28));
        LayoutUtils.addTextView(content, createTextView("\u9009\u62e9\u5b66\u4e60\u79d1\u76ee", 18, colorText, true), this, 7);
        content.addView(createTextView("\u8be6\u7ec6\u77e5\u8bc6\u70b9\u3001\u6613\u9519\u8fa8\u6790\u548c\u7b54\u9898\u6a21\u677f\u90fd\u4fdd\u5b58\u5728\u672c\u5730\uff0c\u53ef\u8fdb\u5165\u79d1\u76ee\u540e\u641c\u7d22\u3002", 14, hintColor, false));
        content.addView(createSpacer(14));
        View updateButton = createButton("\u9605\u8bfb\u6700\u65b0\u8d44\u6599 \u00b7 2026年10月公共管理导论");
        updateButton.setOnClickListener(new MainClickListener2(this, 22));
        content.addView(updateButton, new LinearLayout.LayoutParams(-1, dp(52)));
        content.addView(createSpacer(20));
        LinearLayout admin = createSubjectCard("13667", "\u516c\u5171\u7ba1\u7406\u5bfc\u8bba", StudyData.buildSections(this, "13667").size() + "\u4e2a\u8be6\u7ec6\u4e13\u9898 \u00b7 \u5317\u4eac2026\u73b0\u884c\u6307\u5b9a \u00b7 \u6559\u67502019\u7248");
        LinearLayout soc = createSubjectCard("00288", "\u793e\u4f1a\u8c03\u67e5\u65b9\u6cd5", StudyData.buildSections(this, "00288").size() + "\u4e2a\u8be6\u7ec6\u4e13\u9898 \u00b7 \u5317\u4eac2026\u73b0\u884c\u7edf\u7f16 \u00b7 \u6559\u67502024\u7248");
        if (isTablet()) {
            ViewGroup row = newRow();
            row.addView(admin, new LinearLayout.LayoutParams(0, -2, 1.0f));
            row.addView(createHorizontalSpacer(14));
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

    /**
     * The base card used by most screens: white, 17dp padding, 18dp corners and a 2dp elevation.
     */
    public final LinearLayout createCard() {
        LinearLayout card = createColumn();
        card.setPadding(dp(17), dp(17), dp(17), dp(17));
        card.setBackground(createRoundedBackground(-1, 1, borderColor, 18));
        card.setElevation(dp(2));
        return card;
    }

    /**
     * Enters typed practice mode for the given subject and persists the subject under
     * "typed_subject". Every question type present in the bank starts selected.
     */
    public final void showTypeSelector(String subject) {
        cancelTimer();
        isChapterMode = false;
        isPractice = true;
        isTypedPractice = true;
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
        bankRow.addView(createHorizontalSpacer(9));
        bankRow.addView(banks00, new LinearLayout.LayoutParams(0, dp(52), 1.0f));
        LayoutUtils.addCardView(content, bankRow, this, 18);
        LinkedHashMap counts = new LinkedHashMap();
        for (Object o : QuizBank.loadQuestions(this, subject)) {
            QuizQuestion question = (QuizQuestion) o;
            String type = question.type;
            counts.put(type, ((Integer) counts.getOrDefault(type, 0)) + 1);
        }
        LinkedHashSet selectedTypes = new LinkedHashSet();
        for (int i = 0; i < questionTypes.length; i++) {
            String type = questionTypes[i];
            if (counts.containsKey(type)) selectedTypes.add(type);
        }
        LinearLayout card = createCard();
        LinearLayout titleRow = newRow();
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.addView(createTextView("\u9898\u76ee\u7c7b\u578b", 17, colorText, true), new LinearLayout.LayoutParams(0, -2, 1.0f));
        Button selectAllButton = createStyledButton("\u53d6\u6d88\u5168\u9009", tintColor, accentColor, 1, borderColor);
        titleRow.addView(selectAllButton, new LinearLayout.LayoutParams(dp(76), dp(38)));
        card.addView(titleRow);
        card.addView(createSpacer(8));
        // The first count is the number of types present, and the total counts the whole bank,
        // which is correct while every type is still selected.
        TextView selCount = createTextView("\u5df2\u9009 " + selectedTypes.size() + " \u79cd\u9898\u578b\uff0c\u5171 " + QuizBank.loadQuestions(this, subject).size() + " \u9898", 13, successColor, true);
        ArrayList typeChecks = new ArrayList();
        for (int i = 0; i < questionTypes.length; i++) {
            String type = questionTypes[i];
            Integer count = (Integer) counts.get(type);
            if (count != null) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(typeLabel(type) + "  \u00b7  " + count + "\u9053\u9898");
                checkBox.setTextSize(15.0f);
                checkBox.setTextColor(colorText);
                checkBox.setPadding(dp(4), dp(8), dp(4), dp(8));
                checkBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{accentColor, hintColor}));
                checkBox.setChecked(selectedTypes.contains(type));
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
     * Gives the column the smaller of the screen width in pixels and dp(maxWidthDp), centred at
     * the top, so on wide screens the column has equal margins.
     */
    public final FrameLayout wrapCentered(LinearLayout content, int maxWidthDp) {
        FrameLayout frameLayout = new FrameLayout(this);
        int width = Math.min(getResources().getDisplayMetrics().widthPixels, dp(maxWidthDp));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        frameLayout.addView(content, params);
        return frameLayout;
    }

    /**
     * Shows the wrong book of currentWrongSubject, newest entry first, with a retry button and a
     * button to remove each item. inWrongMode and isPractice are cleared, and back goes to
     * wrongBookReturnTo.
     */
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
        boolean mainSelected = "13667".equals(subjectCode);
        Button mainTab = this.createStyledButton("13667  公共管理", mainSelected ? this.accentColor : 0, mainSelected ? -1 : this.colorText, 0, 0);
        Button socialTab = this.createStyledButton("00288  社会调查", mainSelected ? 0 : this.accentColor, mainSelected ? this.colorText : -1, 0, 0);
        mainTab.setOnClickListener(new RunnableClickListener(selectMain, 0));
        socialTab.setOnClickListener(new RunnableClickListener(selectSocial, 1));
        tabs.addView(mainTab, new LinearLayout.LayoutParams(0, this.dp(46), 1.0f));
        tabs.addView(this.createHorizontalSpacer(6));
        tabs.addView(socialTab, new LinearLayout.LayoutParams(0, this.dp(46), 1.0f));
        column.addView(tabs);
        column.addView(this.createSpacer(16));
        LinearLayout info = this.createCard();
        LayoutUtils.addTextView(info, this.createTextView("错题会自动归档", 16, this.colorText, true), this, 7);
        info.addView(this.createTextView("客观错题、未作答题和主观题参考分未满的题目都会收录。同一知识母题自动合并并累计次数；主观题为关键词参考评分，可随时手动移除。", 14, this.hintColor, false));
        LayoutUtils.addCardView(column, info, this, 18);
        JSONArray wrongItems = this.loadWrongBook(subjectCode);
        int wrongCount = wrongItems.length();
        boolean hasItems = wrongCount > 0;
        TextView title = this.createTextView(subjectCode + "  " + StudyData.getTitle(this, subjectCode) + "（" + wrongCount + "）", 18, this.colorText, true);
        LayoutUtils.addTextView(column, title, this, 10);
        if (!hasItems) {
            column.addView(this.createTextView("暂无错题，模拟考试、逐题练习或章节练习答错后会自动收录。", 14, this.hintColor, false));
        } else {
            Button continueBtn = this.createButton("重练本课 " + wrongCount + " 道错题", this.successColor);
            continueBtn.setOnClickListener(new CourseActionClickListener(this, subjectCode, 7));
            column.addView(continueBtn, new LinearLayout.LayoutParams(-1, this.dp(52)));
            column.addView(this.createSpacer(11));
            // Newest entries are listed first
            for (int i = wrongItems.length() - 1; i >= 0; --i) {
                JSONObject item = wrongItems.optJSONObject(i);
                if (item == null) continue;
                LinearLayout itemCard = this.createCard();
                LinearLayout header = this.newRow();
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.addView(this.makeBadge(this.typeLabel(item.optString("type")), this.typeColor(item.optString("type"))), new LinearLayout.LayoutParams(this.dp(78), this.dp(30)));
                long lastWrongAt = item.optLong("lastWrongAt");
                String dateText = lastWrongAt == 0L ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(lastWrongAt));
                TextView count = this.createTextView("答错 " + item.optInt("wrongCount", 1) + " 次" + (dateText.isEmpty() ? "" : "  ·  " + dateText), 12, this.hintColor, false);
                count.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                header.addView(count, new LinearLayout.LayoutParams(0, this.dp(30), 1.0f));
                LayoutUtils.addCardView(itemCard, header, this, 9);
                itemCard.addView(this.createTextView(item.optString("stem"), 15, this.colorText, true));
                int j = 0;
                String mine = item.optString("mine");
                JSONArray options = item.optJSONArray("options");
                if (options != null && options.length() > 0) {
                    itemCard.addView(this.createSpacer(7));
                    while (j < options.length()) {
                        String letter = String.valueOf((char)(65 + j));
                        // The stored answer is a letter string, so containment marks every correct
                        // letter of a multi-select answer; a picked letter that is not in the
                        // answer is marked as the wrong choice.
                        boolean correct = item.optString("answer").contains(letter);
                        boolean chosenWrong = mine.contains(letter) && !correct;
                        TextView option = this.createTextView(letter + ". " + options.optString(j), 13, correct ? -14452157 : (chosenWrong ? -3591092 : this.hintColor), correct || chosenWrong);
                        option.setPadding(this.dp(10), this.dp(7), this.dp(10), this.dp(7));
                        if (correct || chosenWrong) {
                            option.setBackground(this.createRoundedBackground(correct ? -1640725 : -137237, 1, correct ? -10111108 : -1680789, 10));
                        }
                        itemCard.addView(option);
                        itemCard.addView(this.createSpacer(4));
                        ++j;
                    }
                }
                itemCard.addView(this.createSpacer(8));
                itemCard.addView(this.createTextView("原作答：" + (mine.isEmpty() ? "未作答" : mine) + "  ·  得 " + item.optInt("got") + "/" + item.optInt("points") + "分", 14, this.colorDanger, false));
                itemCard.addView(this.createSpacer(4));
                itemCard.addView(this.createTextView("正确答案：" + item.optString("answer"), 14, -14452157, true));
                if (!item.optString("explanation").isEmpty()) {
                    itemCard.addView(this.createSpacer(4));
                    itemCard.addView(this.createTextView("解析：" + item.optString("explanation"), 13, this.hintColor, false));
                }
                itemCard.addView(this.createSpacer(8));
                itemCard.addView(this.createTextView("点击卡片，重新作答当前错题  ›", 12, this.successColor, true));
                itemCard.addView(this.createSpacer(11));
                Button masteredBtn = this.createButton("已掌握，移出错题本");
                String baseId = item.optString("baseId");
                masteredBtn.setOnClickListener(new WrongItemClickListener(this, subjectCode, baseId, 0));
                itemCard.addView(masteredBtn, new LinearLayout.LayoutParams(-1, this.dp(46)));
                this.applyRipple(itemCard);
                itemCard.setOnClickListener(new WrongQuestionClickListener(0, this, subjectCode, item));
                LayoutUtils.addCardView(column, itemCard, this, 11);
            }
        }
        column.addView(this.createSpacer(20));
        if (hasItems) {
            Button clearBtn = this.createButton("清空本科错题");
            clearBtn.setOnClickListener(new CourseActionClickListener(this, subjectCode, 8));
            column.addView(clearBtn, new LinearLayout.LayoutParams(-1, this.dp(52)));
        }
        scroll.addView(this.wrapCentered(column, 920));
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.setContentView(root);
    }

    /**
     * Example: 199 of 200 rounds to 100%, but while done is below total and showFull is false it
     * is capped at 99%. Total 0 gives 0%, or a dash and a no-answers note when showFull is true.
     */
    public final LinearLayout makeStatBlock(String label, int done, int total, int color, boolean showFull) {
        LinearLayout block = this.createColumn();
        block.setGravity(Gravity.CENTER);
        int percent = Math.round(100.0f * (float)done / (float)Math.max(1, total));
        // An unfinished set never shows 100%
        if (!showFull && done < total) {
            percent = Math.min(99, percent);
        }
        String percentText = total == 0 && showFull ? "—" : percent + "%";
        // The ring's fraction is not capped, so at 199 of 200 the ring is almost full while the
        // label reads 99%.
        block.addView(new ProgressRingView(this, percentText, (float)done / (float)Math.max(1, total), color, this.tintColor, this.colorText), new LinearLayout.LayoutParams(this.dp(96), this.dp(96)));
        block.addView(this.createSpacer(6));
        TextView labelText = this.createTextView(label, 13, this.hintColor, false);
        labelText.setGravity(Gravity.CENTER);
        block.addView(labelText);
        TextView count = this.createTextView(showFull && total == 0 ? "暂未作答" : "" + done + "/" + total + " 题", 15, this.colorText, true);
        count.setGravity(Gravity.CENTER);
        block.addView(count);
        return block;
    }

    /**
     * Summary of a wrong-book retry round: the title changes when every question was mastered, and
     * each question still below full marks is listed again.
     */
    public final void showWrongResult(int mastered, int total, int left) {
        this.cancelTimer();
        this.currentScreen = "wrong_result";
        LinearLayout screen = this.createColumn();
        screen.setBackgroundColor(this.pageBackgroundColor);
        screen.addView(this.buildHeaderWithBack(mastered == total ? "本轮全部掌握" : "错题重练完成", this.currentSubject + " · " + StudyData.getTitle(this, this.currentSubject), new MainTask(this, 4)));
        ScrollView scroll = new ScrollView(this);
        LinearLayout content = this.createColumn();
        content.setPadding(this.dp(20), this.dp(22), this.dp(20), this.dp(28));
        LinearLayout summary = this.createCard();
        summary.addView(this.createTextView("本轮掌握 " + mastered + " / " + total, 22, mastered == total ? this.successColor : this.accentColor, true));
        summary.addView(this.createSpacer(7));
        summary.addView(this.createTextView("答对题目已移出错题本，当前本科仍有 " + left + " 道错题。", 14, this.hintColor, false));
        LayoutUtils.addCardView(content, summary, this, 16);
        int count = 0;
        for (int i = 0; i < this.questions.size(); ++i) {
            QuizQuestion question = this.questions.get(i);
            String answer = this.answers.get(question.id);
            int got = question.scoreAnswer(answer);
            if (got >= question.score) continue;
            this.addQuestionCard(content, i, question.type, got, question.score, question.stem, question.choices, answer, question.answer, question.analysis);
            ++count;
        }
        if (count == 0) {
            content.addView(this.createTextView("这一轮已经全部答对，真不错！", 16, this.successColor, true));
        }
        content.addView(this.createSpacer(12));
        Button back = this.createButton("返回错题本", this.accentColor);
        back.setOnClickListener(new MainClickListener2(this, 8));
        content.addView(back, new LinearLayout.LayoutParams(-1, this.dp(54)));
        scroll.addView(this.wrapCentered(content, 920));
        screen.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.setContentView(screen);
    }

    /**
     * Base button factory. Text is 13sp bold and centred, and the state animator is removed so
     * buttons stay flat; a 0 background is a transparent fill, which createRipple treats as dark
     * and gives a light ripple.
     */
    public final Button createStyledButton(String text, int bgColor, int textColor, int strokeWidth, int strokeColor) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTextSize(13.0f);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        button.setPadding(this.dp(8), 0, this.dp(8), 0);
        button.setBackground(this.createRipple(bgColor, strokeWidth, strokeColor, 14));
        button.setStateListAnimator(null);
        return button;
    }

    /**
     * One pixel wide and the given dp tall, used as vertical gaps inside columns.
     */
    public final Space createSpacer(int dpHeight) {
        Space spacer = new Space(this);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(1, this.dp(dpHeight)));
        return spacer;
    }

    @Override
    public final void onBackPressed() {
        // On home the first press shows a toast and a second press within 2000 ms exits; a slower
        // second press just restarts the wait.
        if ("home".equals(this.currentScreen)) {
            // Exit only on a second back press within two seconds
            long now = System.currentTimeMillis();
            if (now - this.lastBackPressTime <= 2000L) {
                this.finish();
            } else {
                this.lastBackPressTime = now;
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            }
        } else if ("material_sources".equals(this.currentScreen)) {
            this.showHome();
        } else if ("material_contents".equals(this.currentScreen)) {
            this.showMaterialSubjects(this.materialSubject);
        } else if ("material_question".equals(this.currentScreen)) {
            // Leaving a card resets the answer flag, so the card opens with its answer hidden next
            // time.
            this.materialAnswerShown = false;
            if (this.fromMaterialList) {
                this.showMaterialList(this.currentMaterialId);
            } else {
                this.showMaterialSubjects(this.materialSubject);
            }
        } else if ("material_image".equals(this.currentScreen)) {
            if (this.imageFromStudy) {
                this.showStudyDetail(this.currentSubject, this.searchQuery, this.studyFromQuiz);
            } else {
                this.showMaterialQuestion(this.currentMaterialId, this.materialQuestionIndex, true);
            }
        } else if ("quiz".equals(this.currentScreen)) {
            // Wrong-question retries are not saved as resumable progress here or in onPause.
            // Leaving goes through confirmExitReview instead.
            if (this.inWrongMode) {
                this.confirmExitReview();
                return;
            }
            // Saves the answer before persisting, so the value being edited is kept, then returns
            // to the picker that matches the mode.
            this.saveAnswer();
            this.persistProgress();
            this.cancelTimer();
            Toast.makeText(this, "答题进度已保存，下次可继续作答", Toast.LENGTH_SHORT).show();
            if (this.isPractice) {
                if (this.isChapterMode) {
                    this.showChapterList(this.currentSubject);
                } else if (this.isTypedPractice) {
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
            if (this.studyFromQuiz) {
                this.showQuizPage();
            } else {
                this.showStudySubjects();
            }
        } else if ("history_detail".equals(this.currentScreen)) {
            this.showHistory();
        } else if ("history".equals(this.currentScreen)) {
            this.openScreenByKey(this.historyReturnTo);
        } else if ("wrong_result".equals(this.currentScreen)) {
            this.showWrongBook();
        } else if ("wrong_book".equals(this.currentScreen)) {
            this.openScreenByKey(this.wrongBookReturnTo);
        } else if ("chapter_result".equals(this.currentScreen)) {
            this.showChapterList(this.currentSubject);
        } else if ("quiz_subjects".equals(this.currentScreen) || "practice_subjects".equals(this.currentScreen) || "chapter_list".equals(this.currentScreen) || "type_selector".equals(this.currentScreen)) {
            this.showModeMenu();
        } else if ("quiz_modes".equals(this.currentScreen) || "study_subjects".equals(this.currentScreen)) {
            this.showHome();
        } else if ("diagram".equals(this.currentScreen)) {
            // Restores the transparent status bar after the diagram screen. On API 29 the layout
            // flags are set again.
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT == 29) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            this.showStudyDetail(this.currentSubject, this.searchQuery, this.studyFromQuiz);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ("quiz".equals(this.currentScreen)) {
            // The quiz answer is saved and persisted before the redraw, because showQuizPage
            // rebuilds the input widgets empty apart from the saved answer.
            this.saveAnswer();
            this.persistProgress();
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
            // Falls back to "13667" if the selector somehow has no subject.
            this.showTypeSelector(subject == null ? "13667" : subject);
        } else if ("study_subjects".equals(this.currentScreen)) {
            this.showStudySubjects();
        } else if ("study_detail".equals(this.currentScreen)) {
            this.showStudyDetail(this.currentSubject, this.searchQuery, this.studyFromQuiz);
        } else if ("material_sources".equals(this.currentScreen)) {
            this.showMaterialSubjects(this.materialSubject);
        } else if ("material_contents".equals(this.currentScreen)) {
            this.showMaterialList(this.currentMaterialId);
        } else if ("material_question".equals(this.currentScreen)) {
            this.showMaterialQuestion(this.currentMaterialId, this.materialQuestionIndex, this.materialAnswerShown);
        } else if ("material_image".equals(this.currentScreen)) {
            this.showImage(this.currentImagePath, this.imageFromStudy);
        } else if ("history".equals(this.currentScreen)) {
            this.showHistory();
        } else if ("history_detail".equals(this.currentScreen) && this.currentRecord != null) {
            this.showRecordDetail(this.currentRecordSubject, this.currentRecord);
        } else if ("wrong_book".equals(this.currentScreen)) {
            this.showWrongBook();
        } else if ("wrong_result".equals(this.currentScreen)) {
            this.showWrongResult(this.masteredCount, this.retryTotal, this.remainingWrong);
        } else if ("result".equals(this.currentScreen) && this.hasResult) {
            this.showResult(this.totalScore, this.correctCount, this.totalQuestions, this.autoSubmitted);
        } else if ("diagram".equals(this.currentScreen)) {
            this.showDiagram(this.currentSubject);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = this.getSharedPreferences("naniu_quiz", MODE_PRIVATE);
        this.appUpdater = new AppUpdater(this);
        this.applyTheme(this.prefs.getString("theme_style", "pink"));
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.getWindow().setNavigationBarColor(this.accentColor);
        // On API 30 and above the helper handles edge-to-edge drawing. Older versions use the same
        // layout flags as the diagram screen so content draws behind the status bar.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsHelper.disableFitsSystemWindows(this.getWindow());
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        this.currentScreen = "splash";
        LinearLayout splash = this.createColumn();
        splash.setGravity(Gravity.CENTER);
        splash.setPadding(this.dp(30), this.dp(40), this.dp(30), this.dp(40));
        splash.setBackground(this.makeGradient(this.accentColor, this.cardColor, 0));
        ImageView logo = new ImageView(this);
        logo.setImageResource(this.getLauncherIcon());
        splash.addView(logo, new LinearLayout.LayoutParams(this.dp(172), this.dp(172)));
        splash.addView(this.createSpacer(24));
        TextView title = this.createTextView("\u8003\u795e\u9644\u4f53", 30, -1, true);
        title.setGravity(Gravity.CENTER);
        splash.addView(title, new LinearLayout.LayoutParams(-1, -2));
        splash.addView(this.createSpacer(10));
        TextView subtitle = this.createTextView("\u5317\u4eac\u81ea\u8003 \u00b7 \u79bb\u7ebf\u9898\u5e93", 16, -419430401, false);
        subtitle.setGravity(Gravity.CENTER);
        splash.addView(subtitle, new LinearLayout.LayoutParams(-1, -2));
        splash.addView(this.createSpacer(28));
        String version = "";
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch (Exception exception) {
            // The version label stays empty when the package info is unavailable
        }
        TextView versionLabel = this.createTextView("\u7248\u672c " + version, 14, -419430401, false);
        versionLabel.setGravity(Gravity.CENTER);
        splash.addView(versionLabel, new LinearLayout.LayoutParams(-1, -2));
        this.setContentView(splash);
        this.mainHandler.postDelayed(new MainTask(this, 0), 1300L);
    }

    @Override
    public final void onPause() {
        // Keeps quiz progress through a pause; a wrong-book retry only moves the answer into
        // memory, since retries are never saved. The timer stops so no tick runs in the
        // background.
        super.onPause();
        if ("quiz".equals(this.currentScreen)) {
            this.saveAnswer();
            if (!this.inWrongMode) {
                this.persistProgress();
            }
        }
        this.cancelTimer();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if ("quiz".equals(this.currentScreen)) {
            this.scheduleTimer();
        }
        // Resume a pending install once the user returns from the permission screen
        if (appUpdater != null && appUpdater.awaitingPermission && appUpdater.pendingUri != null) {
            // The flag is cleared first, so the install runs once per return; if permission is
            // still denied, the pending file is dropped and the user is pointed to the download
            // folder.
            appUpdater.awaitingPermission = false;
            if (appUpdater.activity.getPackageManager().canRequestPackageInstalls()) {
                appUpdater.installApk(appUpdater.pendingUri);
            } else {
                appUpdater.pendingUri = null;
                appUpdater.showToast("\u5c1a\u672a\u5141\u8bb8\u5b89\u88c5\uff0c\u53ef\u4ece Download/\u8003\u795e\u9644\u4f53 \u624b\u52a8\u5b89\u88c5");
            }
        }
    }

    /**
     * Asks before resetting or swapping the current set. wasOnQuiz is captured before the dialog
     * opens and passed to both the negative listener and the cancel listener.
     */
    public final void showResetDialog(String subject, boolean changeSet) {
        boolean wasOnQuiz = "quiz".equals(this.currentScreen);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle((changeSet ? "\u6362\u4e00\u7ec4\u7ec3\u4e60\u9898\uff1f" : "\u91cd\u7f6e\u5f53\u524d\u8fdb\u5ea6\uff1f")).setMessage((changeSet ? "\u5f53\u524d\u7ec3\u4e60\u8fdb\u5ea6\u4f1a\u88ab\u6e05\u9664\uff0c\u9519\u9898\u672c\u4e0d\u53d7\u5f71\u54cd\u3002" : "\u672a\u63d0\u4ea4\u7684\u7b54\u6848\u4f1a\u88ab\u6e05\u9664\uff0c\u5386\u53f2\u6210\u7ee9\u4e0d\u4f1a\u5220\u9664\u3002")).setPositiveButton((changeSet ? "\u6362\u4e00\u7ec4" : "\u91cd\u7f6e\u5e76\u5f00\u59cb"), new MultiActionClickListener(this, subject, changeSet, 2)).setNegativeButton("\u53d6\u6d88", new ConfirmCloseListener(this, wasOnQuiz));
        Dialog dialog = builder.create();
        dialog.setOnCancelListener(new CancelCloseListener(this, wasOnQuiz));
        dialog.show();
    }

    /**
     * Example: a 1200px-wide screen at density 1.5 is 800dp wide and counts as a tablet; a phone
     * in landscape can also pass through the width test.
     */
    public final boolean isTablet() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float widthDp = dm.widthPixels / dm.density;
        return widthDp >= 700 || getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Text size is in sp and line spacing adds 2dp; callers change gravity and padding themselves.
     */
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

    /**
     * Rounds to the nearest pixel: at density 2.75, dp(16) is 44 and dp(1) is 3.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Picks the ripple colour from the fill's perceived brightness (red 299, green 587, blue 114
     * per thousand). Pure white gives 255 and uses overlayColor; any fill below 165, including a
     * transparent 0, gets a translucent white ripple.
     */
    public final RippleDrawable createRipple(int fill, int strokeWidth, int strokeColor, int radius) {
        GradientDrawable content = createRoundedBackground(fill, strokeWidth, strokeColor, radius);
        int r = Color.red(fill);
        int g = Color.green(fill);
        int b = Color.blue(fill);
        int luminance = (r * 299 + g * 587 + b * 114) / 1000;
        // On dark backgrounds use a light ripple, otherwise the overlay colour.
        int rippleTint = luminance < 165 ? 0x44FFFFFF : overlayColor;
        return new RippleDrawable(ColorStateList.valueOf(rippleTint), content, null);
    }

    @Override
    public void setContentView(View view) {
        // Wrap the content with a gradient strip at the top; the insets listener adjusts both.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(pageBackgroundColor);
        root.addView(view, new FrameLayout.LayoutParams(-1, -1));
        View topStrip = new View(this);
        topStrip.setBackground(makeGradient(accentColor, cardColor, 0));
        root.addView(topStrip, new FrameLayout.LayoutParams(-1, 0, Gravity.TOP));
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        root.setOnApplyWindowInsetsListener(new WindowInsetsPaddingListener(view, paddingLeft, paddingTop,
                paddingRight, paddingBottom, topStrip));
        super.setContentView(root);
        root.requestApplyInsets();
        // currentScreen is read at this moment, so it must be set before setContentView is called.
        // Every screen except splash asks for a light navigation bar.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insets = getWindow().getInsetsController();
            if (insets != null) {
                WindowInsetsHelper.setSystemBarsAppearance(insets, !"splash".equals(currentScreen) ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0);
            }
        }
    }

    /**
     * A flat left-to-right two-colour gradient; cornerDp 0 gives square corners.
     */
    public final GradientDrawable makeGradient(int leftColor, int rightColor, int cornerDp) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { leftColor, rightColor });
        d.setCornerRadius(dp(cornerDp));
        return d;
    }

    /**
     * Opens one chapter in the bank's order and restores its unfinished attempt. An unknown or
     * empty chapter just shows the chapter list again.
     */
    public final void openChapter(String subject, String chapterTitle) {
        List chapterQuestions = (List) QuizBank.groupByChapter(this, subject).get(chapterTitle);
        if (chapterQuestions == null || chapterQuestions.isEmpty()) {
            showChapterList(subject);
            return;
        }
        cancelTimer();
        isChapterMode = true;
        isPractice = true;
        isTypedPractice = false;
        inWrongMode = false;
        currentSubject = subject;
        bankName = subject;
        chapterName = chapterTitle;
        // finishQuiz removes the prefs entry under currentSessionKey, which clears this chapter's
        // unfinished attempt.
        currentSessionKey = chapterSessionKey(subject, chapterTitle);
        questions = new ArrayList(chapterQuestions);
        // Restore answers + per-question revealed state + current position of unfinished attempt.
        JSONObject saved = loadChapterSession(subject, chapterTitle);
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
        // The saved index is clamped, for example 30 in a 25-question chapter becomes 24; a
        // matching currentId found below then takes priority.
        int startIndex = saved.optInt("index", 0);
        int maxIndex = Math.max(0, questions.size() - 1);
        currentIndex = Math.max(0, Math.min(startIndex, maxIndex));
        String currentId = saved.optString("currentId");
        for (int j = 0; j < questions.size(); j++) {
            QuizQuestion q = questions.get(j);
            String ans = savedAnswers != null ? savedAnswers.optString(q.id, "") : "";
            // Only non-blank answers are restored, and a reveal only together with its answer,
            // keeping answers and revealedIds consistent.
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
        remainingSeconds = 9000L;
        // Remembered so the chapter list can offer this chapter next time while it is still
        // unfinished.
        prefs.edit().putString("chapter_last_" + subject, chapterTitle).apply();
        // Persisting at once writes the chapter session even on its first opening, with the
        // cleaned answers.
        persistProgress();
        showQuizPage();
    }

    public final void scheduleTimer() {
        // The timer only runs in a timed exam on the quiz screen. timerPending stops a second tick from
        // being scheduled while one is pending.
        if (inWrongMode || isPractice || timerPending || !"quiz".equals(currentScreen)) {
            return;
        }
        timerPending = true;
        // Removing first guarantees that at most one countdownTask is queued.
        mainHandler.removeCallbacks(countdownTask);
        mainHandler.postDelayed(countdownTask, 1000L);
    }

    /**
     * Saves the answer first, so choosing to continue keeps it; the negative button has no
     * listener and only closes the dialog.
     */
    public final void confirmExitReview() {
        saveAnswer();
        new AlertDialog.Builder(this).setTitle("\u9000\u51fa\u9519\u9898\u91cd\u7ec3\uff1f")
                .setMessage("\u672c\u8f6e\u7b54\u6848\u4e0d\u4f1a\u8ba1\u5165\u8003\u8bd5\u8bb0\u5f55\u6216\u7ec3\u4e60\u8bb0\u5f55\uff0c\u9519\u9898\u672c\u4e5f\u4e0d\u4f1a\u6539\u53d8\u3002")
                .setPositiveButton("\u786e\u8ba4\u9000\u51fa", new DialogActionListener(this, 1))
                .setNegativeButton("\u7ee7\u7eed\u7ec3\u4e60", null).show();
    }

    public final void cancelTimer() {
        // Clearing timerPending lets scheduleTimer post again later.
        timerPending = false;
        mainHandler.removeCallbacks(countdownTask);
    }

    /**
     * Colours one option after confirmation; enabled false locks it while keeping full opacity so
     * the colours stay readable.
     */
    public final void styleOption(CompoundButton view, String optionLetter, String correctAnswer, String userAnswer, boolean enabled) {
        // Matching is by substring, so a multi-choice value like "AC" marks both A and C. An option
        // of the correct answer is styled as correct even when picked; only a wrong pick is red.
        boolean inAnswer = correctAnswer != null && correctAnswer.contains(optionLetter);
        boolean picked = userAnswer != null && userAnswer.contains(optionLetter);
        int bg = 0;
        int border = borderColor;
        int txt = colorText;
        if (inAnswer) {
            bg = -1640725;
            border = -10111108;
            txt = -14452157;
        } else if (picked) {
            bg = -137237;
            border = -1680789;
            txt = -3591092;
        }
        view.setTextColor(txt);
        view.setButtonTintList(ColorStateList.valueOf(txt));
        view.setBackground(createRoundedBackground(bg, 1, border, 12));
        view.setEnabled(enabled);
        view.setAlpha(1.0f);
    }

    /**
     * Large gradient header with a title, a subtitle and the launcher icon, used by the home
     * screen and buildHeaderWithBack.
     */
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

    /**
     * The status line only checks whether a saved session exists under sessionKey(subject,
     * practiceMode); it does not parse it, so an entry restoreSession would reject still shows as
     * resumable.
     */
    public final LinearLayout createModeCard(String subject, String title, String description, boolean practiceMode) {
        LinearLayout card = createCard();
        TextView icon = makeBadge(subject, highlightColor);
        card.addView(icon, new LinearLayout.LayoutParams(dp(74), dp(30)));
        card.addView(createSpacer(12));
        TextView titleView = createTextView(title, 16, colorText, true);
        LayoutUtils.addTextView(card, titleView, this, 7);
        TextView descView = createTextView(description, 13, hintColor, false);
        LayoutUtils.addTextView(card, descView, this, 14);
        String savedKey = sessionKey(subject, practiceMode);
        String saved = prefs.getString(savedKey, "");
        String defaultStatus = practiceMode ? "开始一组新的逐题练习" : "暂无未完成试卷";
        String inProgressText = practiceMode ? "检测到未完成练习，可继续" : "检测到未完成试卷，可继续作答";
        String status = !saved.isEmpty() ? inProgressText : defaultStatus;
        int statusColor = !saved.isEmpty() ? successColor : hintColor;
        card.addView(createTextView(status, 13, statusColor, false));
        applyRipple(card);
        card.setOnClickListener(new ActionClickListener(this, subject, practiceMode, 1));
        return card;
    }

    /**
     * Subject card for the study picker; the whole card is clickable and uses the ripple
     * foreground.
     */
    public final LinearLayout createSubjectCard(String subject, String title, String description) {
        LinearLayout card = createCard();
        ImageView cover = new ImageView(this);
        cover.setImageResource(getLauncherIcon());
        LinearLayout row = newRow();
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cover, new LinearLayout.LayoutParams(dp(68), dp(68)));
        LinearLayout textColumn = createColumn();
        textColumn.setPadding(dp(14), 0, 0, 0);
        TextView titleView = createTextView(subject, 13, successColor, true);
        textColumn.addView(titleView);
        LayoutUtils.addTextView(textColumn, createTextView(title, 16, colorText, true), this, 4);
        textColumn.addView(createTextView(description, 13, hintColor, false));
        row.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        card.addView(row);
        applyRipple(card);
        card.setOnClickListener(new CourseActionClickListener(this, subject, 9));
        return card;
    }

    /**
     * Ends a session. Wrong-book retries branch to processReviewAnswers; everything else is
     * scored, adds its misses to the wrong book, is saved to history and has its session entry
     * removed before the result screen is shown.
     */
    public final void finishQuiz(boolean timeout) {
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
        Iterator questionIterator = questions.iterator();
        while (questionIterator.hasNext()) {
            QuizQuestion q = (QuizQuestion) questionIterator.next();
            totalScore += q.score;
            int got = q.scoreAnswer(answers.get(q.id));
            gainedScore += got;
            if (QuizQuestion.isObjectiveType(q.type)) {
                objectiveTotal++;
                // Objective questions count as correct only at full score; subjective ones add to
                // the point total but not to these counts.
                if (got == q.score) objectiveCorrect++;
            }
        }
        // The score is a rounded percentage: 30 of 40 points gives 75; an empty point total gives
        // 0 instead of dividing by zero.
        int percent = totalScore == 0 ? 0 : Math.round(gainedScore * 100f / totalScore);
        // Collect wrong questions into the wrong book.
        try {
            JSONArray book = loadWrongBook(currentSubject);
            long now = System.currentTimeMillis();
            for (Iterator it = questions.iterator(); it.hasNext(); ) {
                QuizQuestion q = (QuizQuestion) it.next();
                // A question revealed in practice mode never enters the wrong book.
                if (isPractice && revealedIds.contains(q.id)) continue;
                // An unanswered question is scored as "" and, below full marks, goes into the
                // wrong book as unanswered.
                String mine = answers.containsKey(q.id) ? answers.get(q.id) : "";
                int got = q.scoreAnswer(mine);
                if (got >= q.score) continue;
                String baseId = stripVersion(q.id);
                int existing = indexOfBaseId(baseId, book);
                JSONObject prev = existing >= 0 ? book.optJSONObject(existing) : null;
                int wc = (prev != null ? prev.optInt("wrongCount", 1) : 0) + 1;
                long first = prev != null ? prev.optLong("firstWrongAt", now) : now;
                if (existing >= 0) book.remove(existing);
                book.put(questionToJson(q, mine, got, wc, first, now));
            }
            saveWrongBook(currentSubject, book);
        } catch (Exception ignored) {
        }
        // Save this attempt to the per-subject history ring (keep the last 50).
        try {
            String hKey = (isPractice ? "practice_history_" : "history_") + currentSubject;
            JSONArray history = new JSONArray(prefs.getString(hKey, "[]"));
            JSONObject attempt = new JSONObject();
            attempt.put("time", System.currentTimeMillis());
            attempt.put("score", percent);
            attempt.put("correct", objectiveCorrect);
            attempt.put("total", objectiveTotal);
            // For example, if remainingSeconds has dropped to 8400, elapsed is 600. Practice
            // always records 0.
            attempt.put("elapsed", isPractice ? 0L : (9000L - remainingSeconds));
            attempt.put("timeout", timeout);
            // Snapshot question ids, chosen answers and full per-question detail.
            JSONArray ids = new JSONArray();
            JSONObject snapshot = new JSONObject();
            JSONArray details = new JSONArray();
            for (Iterator it = questions.iterator(); it.hasNext(); ) {
                QuizQuestion q = (QuizQuestion) it.next();
                ids.put(q.id);
                String mine = answers.containsKey(q.id) ? answers.get(q.id) : "";
                JSONObject d = new JSONObject();
                d.put("id", q.id);
                d.put("type", q.type);
                d.put("stem", q.stem);
                JSONArray choices = new JSONArray();
                for (String option : q.choices) {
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
            // Blank answers were never stored, so the snapshot holds only answered questions;
            // details still lists each question with its mine value.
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
                for (int h = 1; h < history.length(); h++) {
                    trimmed.put(history.get(h));
                }
                history = trimmed;
            }
            prefs.edit().putString(hKey, history.toString()).apply();
        } catch (Exception ignored) {
        }
        // Removing the session entry means the finished set cannot be resumed; for chapters this
        // clears the chapter's saved attempt too.
        if (currentSessionKey != null) {
            prefs.edit().remove(currentSessionKey).apply();
        }
        showResult(percent, objectiveCorrect, objectiveTotal, timeout);
    }

    /**
     * Same as newRow, returning a horizontal LinearLayout.
     */
    public final LinearLayout createRowLayout() {
        return newRow();
    }

    /**
     * Example: a round of 5 with 3 fully correct removes those 3 entries, re-adds the other 2 with
     * their counts raised, and sets masteredCount 3 and retryTotal 5; remainingWrong is the book's
     * size after saving.
     */
    public final void processReviewAnswers() {
        // Re-check each wrong-book question: correct ones leave the book, wrong ones
        // stay (with bumped wrong count).
        int correct = 0;
        try {
            JSONArray book = loadWrongBook(currentSubject);
            long now = System.currentTimeMillis();
            for (Iterator it = questions.iterator(); it.hasNext(); ) {
                QuizQuestion q = (QuizQuestion) it.next();
                String mine = answers.containsKey(q.id) ? answers.get(q.id) : "";
                int got = q.scoreAnswer(mine);
                String baseId = stripVersion(q.id);
                int existing = indexOfBaseId(baseId, book);
                JSONObject prev = existing >= 0 ? book.optJSONObject(existing) : null;
                if (got >= q.score) {
                    correct++;
                    // A full-score answer removes the entry only if its baseId is still in the
                    // book; no entry is created for it.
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
        // masteredCount holds the number fixed this round, retryTotal holds the round size, and
        // remainingWrong holds what remains in the book after saving.
        masteredCount = correct;
        retryTotal = questions.size();
        remainingWrong = wrongCount(currentSubject);
        // inWrongMode is cleared before the result screen, so later saves and back presses act
        // outside retry mode.
        inWrongMode = false;
        showWrongResult(masteredCount, retryTotal, remainingWrong);
    }

    /**
     * Starts a wrong-book retry with the given list as the question list itself, not a copy. No
     * progress is written, because persistProgress and onPause skip retry mode.
     */
    public final void startReview(String subject, ArrayList list) {
        isChapterMode = false;
        currentSubject = subject;
        isPractice = false;
        isTypedPractice = false;
        questions = list;
        answers.clear();
        revealedIds.clear();
        currentIndex = 0;
        remainingSeconds = 9000L;
        inWrongMode = true;
        showQuizPage();
    }
}
