/*
 * Loads question banks from JSON assets, merges identical questions into one canonical entry, and
 * caches the results per file id in three static maps shared by every call. The public lookups
 * call loadQuestions first, because questionIndex and idRedirects stay empty for a file id until
 * that call succeeds. buildQuiz groups questions by questionKey and spreads picks across
 * keyword-matched chapters, favouring keys missing from a recent list kept in SharedPreferences.
 * It then writes that list back. restoreSession rewrites a saved session so its ids and objective
 * answer letters point at the canonical questions.
 */
package app.quiz;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds quizzes locally and restores saved progress from local JSON snapshots. */
public abstract class QuizBank {
    /**
     * SharedPreferences file that holds the recent-key lists, stored under quizType + fileId.
     */
    private static final String MAIN_PREFS = "naniu_quiz";
    /**
     * Canonical, deduplicated questions per file id. An entry here means loadQuestions has already
     * finished for that id.
     */
    public static final HashMap<String, List<QuizQuestion>> questionCache = new HashMap<>();
    /**
     * Every parsed question by its own id, duplicates included, so ids of merged questions can
     * still be resolved.
     */
    public static final HashMap<String, Map<String, QuizQuestion>> questionIndex = new HashMap<>();
    /**
     * Maps each parsed id to the id of its canonical question. A canonical id maps to itself.
     */
    public static final HashMap<String, Map<String, String>> idRedirects = new HashMap<>();

    /**
     * Titles are indexed by chapter number 0 to 11. This set is used only for file id 13667, and
     * chapterTitlesOther for any other id.
     */
    public static final String[] chapterTitles13667 = {"导论与社会治理", "公共管理主体", "公共管理中的政府", "公共管理生态",
            "公共部门资源管理", "虚拟空间管理", "公共服务及其供给", "公共政策及其运行", "公共部门绩效管理", "公共危机管理", "法律与伦理规范", "管理途径与工具"};
    public static final String[] chapterTitlesOther = {
            "社会调查导论", "主题选择与文献回顾", "调查设计与测量", "问卷设计", "抽样", "定量资料收集",
            "定量资料处理", "实地调查", "文献调查", "统计分析", "统计图表", "调查报告"
    };

    /** Keywords per chapter, used to place questions into chapters. */
    public static final String[][] chapterKeywords13667 = {
            {"公共管理概念", "公共管理的特征", "公共利益", "社会治理"},
            {"公共管理主体", "政府组织", "非政府组织", "官僚制", "公共组织"},
            {"服务型政府", "引导型政府", "政府职能", "政府角色"},
            {"公共管理生态", "全球化", "网络化", "生态环境"},
            {"人力资源", "薪酬", "职业生涯", "公共财政", "公共预算", "政务信息", "资源管理"},
            {"虚拟空间", "网络空间", "数字鸿沟", "平台治理"},
            {"公共服务", "服务供给", "均等化", "公共产品"},
            {"公共政策", "政策问题", "政策方案", "政策执行", "政策评估"},
            {"绩效", "考评", "3E", "平衡计分卡", "标杆管理"},
            {"公共危机", "危机管理", "应急", "预警"},
            {"法律规范", "公共伦理", "法治", "伦理"},
            {"战略管理", "治理工具", "管理途径", "政策工具"},
    };

    /**
     * Used for every file id other than 13667. Row i holds the keywords for chapter i of
     * chapterTitlesOther.
     */
    public static final String[][] chapterKeywordsOther = {
            {"社会调查", "调查功能", "调查过程", "调查伦理", "知情同意", "理论基础"},
            {"选题", "调查主题", "文献回顾", "研究主题"},
            {"调查设计", "分析单位", "测量", "操作化", "信度", "效度"},
            {"问卷", "预测试", "自填", "访问", "网络问卷"},
            {"抽样", "总体", "样本", "抽样框", "分层", "整群"},
            {"定量资料", "资料收集", "大数据", "回收率"},
            {"资料整理", "审核", "编码", "数据清理", "数据转化"},
            {"实地调查", "观察", "访谈", "观察者效应"},
            {"文献调查", "内容分析", "二次分析", "现存统计"},
            {"统计分析", "均值", "标准差", "相关", "回归", "参数", "变异系数", "异众比率"},
            {"统计表", "统计图", "条形图", "直方图", "折线图", "散点图"},
            {"调查报告", "报告撰写", "应用性报告", "学术性报告"},
    };

    /** Loads and deduplicates the local question bank from the assets, caching the result. */
    public static List<QuizQuestion> loadQuestions(Context context, String fileId) {
        // Later calls return the same cached list object, so changes a caller makes to it are seen
        // by every later caller.
        List<QuizQuestion> cached = questionCache.get(fileId);
        if (cached != null) return cached;
        List<QuizQuestion> questions = new ArrayList<>();
        try {
            JSONArray source = new JSONArray(readAsset(context, "questions_" + fileId + ".json"));
            // Only these two ids merge an extra asset. Its items are appended after the main ones,
            // so a main-file question wins when both are identical.
            if ("13667".equals(fileId) || "00288".equals(fileId)) {
                JSONArray extra = new JSONArray(readAsset(context, "questions_" + fileId + "_extra.json"));
                for (int i = 0; i < extra.length(); i++) source.put(extra.getJSONObject(i));
            }
            for (int i = 0; i < source.length(); i++) {
                JSONObject item = source.getJSONObject(i);
                JSONArray choicesJson = item.optJSONArray("options");
                // A missing "options" array gives zero choices.
                String[] choices = new String[choicesJson == null ? 0 : choicesJson.length()];
                for (int c = 0; c < choices.length; c++) choices[c] = choicesJson.getString(c);
                ArrayList<String> keywords = new ArrayList<>();
                JSONArray keywordsJson = item.optJSONArray("keywords");
                if (keywordsJson != null) {
                    for (int keyword = 0; keyword < keywordsJson.length(); keyword++) keywords.add(keywordsJson.getString(keyword));
                }
                // A missing id, subject, type or stem makes getString throw and fails the whole
                // load. A missing answer or explanation becomes "" and missing points become 0.
                questions.add(new QuizQuestion(item.getString("id"), item.getString("subject"), item.getString("type"),
                        item.getString("stem"), item.optString("answer"), item.optString("explanation"),
                        item.optInt("points"), keywords, choices));
            }
        } catch (Exception error) {
            // Nothing is cached on failure, so the next call reads the assets again.
            throw new IllegalStateException("无法读取本地题库 questions_" + fileId + ".json", error);
        }

        // Identical questions collapse into the first one; every id maps to that canonical question.
        Map<String, QuizQuestion> index = new LinkedHashMap<>();
        Map<String, String> redirects = new HashMap<>();
        LinkedHashMap<String, QuizQuestion> canonical = new LinkedHashMap<>();
        for (QuizQuestion question : questions) {
            // A later question with the same id replaces the earlier one in the index.
            index.put(question.id, question);
            ArrayList<String> choices = new ArrayList<>();
            for (String choice : question.choices) choices.add(stripWhitespace(choice));
            // Sorting makes the signature independent of option order.
            Collections.sort(choices);
            ArrayList<String> answers = new ArrayList<>();
            if (QuizQuestion.isObjectiveType(question.type)) {
                // Letters are turned into choice text so reordered options still match. Answer "B"
                // over [甲, 乙] and answer "A" over [乙, 甲] both give 乙. A letter outside the range,
                // lowercase included, becomes "invalid:" plus that letter.
                for (char option : question.answer.toCharArray()) {
                    int choiceIndex = option - 'A';
                    answers.add(choiceIndex < 0 || choiceIndex >= question.choices.size() ? "invalid:" + option
                            : stripWhitespace(question.choices.get(choiceIndex)));
                }
                Collections.sort(answers);
            } else {
                answers.add(stripWhitespace(question.answer));
            }
            ArrayList<String> keywords = new ArrayList<>();
            for (String keyword : question.keywords) keywords.add(stripWhitespace(keyword));
            Collections.sort(keywords);
            // The signature combines the type, the stem without 【…】 tags or whitespace, the sorted
            // choices, the sorted answer texts, the score and the sorted keywords. The explanation
            // is left out, so questions differing only in it merge.
            String signature = new JSONArray().put(question.type)
                    .put(stripWhitespace(question.stem.replaceAll("【[^】]*】", "")))
                    .put(new JSONArray(choices)).put(new JSONArray(answers)).put(question.score)
                    .put(new JSONArray(keywords)).toString();
            // The first question with a signature becomes canonical. Later ones only add a
            // redirect to it.
            if (!canonical.containsKey(signature)) canonical.put(signature, question);
            redirects.put(question.id, canonical.get(signature).id);
        }
        questionIndex.put(fileId, index);
        idRedirects.put(fileId, redirects);
        // Canonical questions keep the order of first appearance.
        questionCache.put(fileId, new ArrayList<>(canonical.values()));
        return questionCache.get(fileId);
    }

    /** Picks a fixed number of questions per type, preferring ones not used recently, and records the picks. */
    public static ArrayList<QuizQuestion> buildQuiz(Context context, String fileId, String quizType) {
        List<QuizQuestion> all = loadQuestions(context, fileId);
        ArrayList<QuizQuestion> selected = new ArrayList<>();
        // Keys come from the same preference entry this method overwrites below.
        ArrayList<String> usedKeys = loadIdList(context, quizType + fileId);
        // File 13667 asks for 42 questions (20+5+10+4+2+1) and other files for 35 (20+5+6+2+1+1).
        // Fewer come back when a type has too few distinct keys.
        if ("13667".equals(fileId)) {
            pickQuestions(all, selected, fileId, "single", 20, usedKeys);
            pickQuestions(all, selected, fileId, "multi", 5, usedKeys);
            pickQuestions(all, selected, fileId, "truefalse", 10, usedKeys);
            pickQuestions(all, selected, fileId, "short", 4, usedKeys);
            pickQuestions(all, selected, fileId, "essay", 2, usedKeys);
            pickQuestions(all, selected, fileId, "case", 1, usedKeys);
        } else {
            pickQuestions(all, selected, fileId, "single", 20, usedKeys);
            pickQuestions(all, selected, fileId, "multi", 5, usedKeys);
            pickQuestions(all, selected, fileId, "short", 6, usedKeys);
            pickQuestions(all, selected, fileId, "essay", 2, usedKeys);
            pickQuestions(all, selected, fileId, "design", 1, usedKeys);
            pickQuestions(all, selected, fileId, "calc", 1, usedKeys);
        }
        String key = quizType + fileId;
        // Keys picked now go first, then earlier stored keys not already listed. Cutting the list
        // at the limit therefore drops the oldest keys.
        ArrayList<String> sameTypeRecent = new ArrayList<>();
        for (QuizQuestion question : selected) {
            String identity = questionKey(question);
            if (!sameTypeRecent.contains(identity)) sameTypeRecent.add(identity);
        }
        for (String recent : loadIdList(context, key)) if (!sameTypeRecent.contains(recent)) sameTypeRecent.add(recent);
        // The limit is at least 300. For 42 picks it is max(300, 420) = 420.
        int limit = Math.max(300, selected.size() * 10);
        JSONArray nextAvoidance = new JSONArray();
        for (int i = 0; i < Math.min(limit, sameTypeRecent.size()); i++) nextAvoidance.put(sameTypeRecent.get(i));
        // apply() saves in the background without reporting failure.
        context.getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE).edit()
                .putString(key, nextAvoidance.toString()).apply();
        return selected;
    }

    /**
     * Keeps the canonical questions whose type is in types. A null or empty set gives an empty
     * list.
     */
    public static ArrayList<QuizQuestion> filterByTypes(Context context, String fileId, Set<String> types) {
        List<QuizQuestion> all = loadQuestions(context, fileId);
        ArrayList<QuizQuestion> result = new ArrayList<>();
        if (types == null || types.isEmpty()) return result;
        // Walks the canonical list, so merged duplicates never appear and load order is kept.
        for (QuizQuestion question : all) if (types.contains(question.type)) result.add(question);
        return result;
    }

    /**
     * Resolves any parsed id, a merged duplicate's id included, to its canonical question. An
     * unknown id gives null.
     */
    public static QuizQuestion findQuestion(Context context, String fileId, String questionId) {
        loadQuestions(context, fileId);
        // Ids without a redirect are looked up as given.
        String canonical = idRedirects.get(fileId).getOrDefault(questionId, questionId);
        QuizQuestion question = questionIndex.get(fileId).get(canonical);
        if (question != null) return question;
        // Fallback scan of the canonical list for an id not in the index.
        for (QuizQuestion candidate : loadQuestions(context, fileId)) if (candidate.id.equals(canonical)) return candidate;
        return null;
    }

    /** Maps a saved session's ids and objective answer letters onto the deduplicated questions. */
    public static JSONObject restoreSession(Context context, String fileId, JSONObject state) throws JSONException {
        // Holds every parsed id, with each canonical question stored under its own id.
        HashMap<String, QuizQuestion> questionMap = loadQuestionMap(context, fileId);
        JSONArray idsJson = state.optJSONArray("ids");
        JSONObject answers = state.optJSONObject("answers");
        HashSet<String> revealed = new HashSet<>();
        JSONArray revealedJson = state.optJSONArray("revealed");
        if (revealedJson != null) for (int i = 0; i < revealedJson.length(); i++) revealed.add(revealedJson.optString(i));
        // Candidates are the saved ids in order, then answered ids missing from that list, with no
        // repeats.
        ArrayList<String> candidates = new ArrayList<>();
        if (idsJson != null) for (int i = 0; i < idsJson.length(); i++) {
            String id = idsJson.optString(i);
            if (!candidates.contains(id)) candidates.add(id);
        }
        if (answers != null) {
            JSONArray keys = answers.names();
            if (keys != null) for (int i = 0; i < keys.length(); i++) {
                String id = keys.optString(i);
                if (!candidates.contains(id)) candidates.add(id);
            }
        }

        ArrayList<String> restoredIds = new ArrayList<>();
        JSONObject restoredAnswers = new JSONObject();
        HashSet<String> completedIds = new HashSet<>();
        // Ids that no longer resolve are dropped. Duplicates fold into the first position their
        // canonical id took.
        for (String id : candidates) {
            QuizQuestion current = questionMap.get(id);
            QuizQuestion canonical = findQuestion(context, fileId, id);
            if (current == null || canonical == null) continue;
            if (!restoredIds.contains(canonical.id)) restoredIds.add(canonical.id);
            String answer = answers == null ? "" : answers.optString(id, "");
            // An unanswered id stays in the list but gets no answer.
            if (answer.trim().isEmpty()) continue;
            boolean itemRevealed = revealed.contains(id);
            // A revealed answer for a canonical id is final. A later unrevealed answer for the
            // same canonical id is skipped, while a later revealed one replaces an earlier
            // unrevealed one.
            if (completedIds.contains(canonical.id)) continue;
            if (restoredAnswers.has(canonical.id) && !itemRevealed) continue;

            // Only merged objective questions need remapping, because letter positions can differ
            // between duplicates. Example: saved "B" over [甲, 乙, 丙] is 乙, which sits at index 0 of
            // canonical [乙, 甲, 丙], so the answer becomes "A".
            if (QuizQuestion.isObjectiveType(current.type) && !current.id.equals(canonical.id)) {
                StringBuilder remapped = new StringBuilder();
                // The saved answer is kept unchanged when any letter cannot be mapped.
                boolean allMatched = true;
                for (char saved : QuizQuestion.normalizeLetters(answer).toCharArray()) {
                    int oldIndex = saved - 'A';
                    if (oldIndex < 0 || oldIndex >= current.choices.size()) { allMatched = false; break; }
                    String choiceText = stripWhitespace(current.choices.get(oldIndex));
                    boolean matched = false;
                    for (int newIndex = 0; newIndex < canonical.choices.size(); newIndex++) {
                        if (choiceText.equals(stripWhitespace(canonical.choices.get(newIndex)))) {
                            remapped.append((char) ('A' + newIndex));
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) { allMatched = false; break; }
                }
                if (allMatched) answer = QuizQuestion.normalizeLetters(remapped.toString());
            }
            restoredAnswers.put(canonical.id, answer);
            if (itemRevealed) completedIds.add(canonical.id);
        }
        // Uses the saved currentId, else the saved id at the saved index (a negative index counts
        // as 0), resolved to its canonical question.
        QuizQuestion currentQuestion = findQuestion(context, fileId, state.optString("currentId",
                idsJson == null ? "" : idsJson.optString(Math.max(0, state.optInt("index", 0)), "")));
        // Works on a copy, so fields not rewritten below carry over unchanged.
        JSONObject restored = new JSONObject(state.toString());
        restored.put("ids", new JSONArray(restoredIds));
        restored.put("answers", restoredAnswers);
        restored.put("revealed", new JSONArray(completedIds));
        restored.put("currentId", currentQuestion == null ? "" : currentQuestion.id);
        // An index of -1 for a question missing from restoredIds is clamped to 0.
        restored.put("index", currentQuestion == null ? 0 : Math.max(0, restoredIds.indexOf(currentQuestion.id)));
        return restored;
    }

    /**
     * Keys are "review" or "topic_N", as produced by groupByChapter. "topic_3" gives 第4章 plus
     * titles[3]. A non-numeric or out-of-range N throws.
     */
    public static String chapterTitle(String fileId, String chapterKey) {
        if ("review".equals(chapterKey)) return "综合巩固";
        String[] titles = "13667".equals(fileId) ? chapterTitles13667 : chapterTitlesOther;
        int chapterNumber = Integer.parseInt(chapterKey.substring("topic_".length()));
        return "第" + (chapterNumber + 1) + "章 " + titles[chapterNumber];
    }

    /**
     * Removes whitespace anywhere in the string, not only at the ends. Used for every text
     * comparison here.
     */
    public static String stripWhitespace(String value) { return value.replaceAll("\\s+", ""); }

    /** Type plus the normalized stem, or the id without its version suffix when the stem is too short. */
    public static String questionKey(QuizQuestion question) {
        // Drops 【…】 tags, punctuation, symbols and whitespace, and lowercases the result. Stems
        // under 8 characters fall back to the id, with a trailing "_v" plus digits removed, so
        // "q12_v3" gives "q12".
        String stem = question.stem == null ? "" : question.stem.replaceAll("【[^】]*】", "")
                .replaceAll("[\\p{P}\\p{S}\\s]+", "").toLowerCase(java.util.Locale.CHINA);
        if (stem.length() >= 8) return question.type + ":" + stem;
        return question.type + ":" + question.id.replaceFirst("_v\\d+$", "");
    }

    /**
     * Returns an empty list when the entry is missing or not valid JSON. Blank and repeated
     * entries are dropped and order is kept.
     */
    public static ArrayList<String> loadIdList(Context context, String key) {
        ArrayList<String> ids = new ArrayList<>();
        String raw = context.getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE).getString(key, "");
        if (raw == null || raw.isEmpty()) return ids;
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                String id = array.optString(i);
                if (!id.isEmpty() && !ids.contains(id)) ids.add(id);
            }
        } catch (Exception ignored) {}
        return ids;
    }

    /**
     * Returns a new map: every parsed id, with each canonical question stored under its own id.
     * Callers can modify it without touching the cache.
     */
    public static HashMap<String, QuizQuestion> loadQuestionMap(Context context, String fileId) {
        loadQuestions(context, fileId);
        HashMap<String, QuizQuestion> map = new HashMap<>(questionIndex.get(fileId));
        for (QuizQuestion question : loadQuestions(context, fileId)) map.put(question.id, question);
        return map;
    }

    public static int matchChapter(String fileId, QuizQuestion question) {
        // Removes only a leading tag, and only when the tag is non-empty.
        String stemTopic = question.stem.replaceAll("^【[^】]+】", "");
        String[][] keywordGroups = "13667".equals(fileId) ? chapterKeywords13667 : chapterKeywordsOther;
        int best = -1, bestScore = 0;
        for (int chapter = 0; chapter < keywordGroups.length; chapter++) {
            int score = 0;
            for (String keyword : keywordGroups[chapter]) {
                // A keyword found in the stem scores 4 + length/3 with integer division, so "公共政策"
                // scores 5. A hit in the answer scores 2 and one in the analysis scores 1. Ties
                // keep the earlier chapter, and no hit at all returns -1.
                if (stemTopic.contains(keyword)) score += 4 + keyword.length() / 3;
                else if (question.answer.contains(keyword)) score += 2;
                else if (question.analysis.contains(keyword)) score++;
            }
            // A strict comparison, so a zero score never changes best from -1.
            if (score > bestScore) { bestScore = score; best = chapter; }
        }
        return best;
    }

    /**
     * Questions sharing a questionKey form one group, and at most one question is taken from each
     * group.
     */
    public static void pickQuestions(List<QuizQuestion> all, ArrayList<QuizQuestion> out, String fileId,
                                      String type, int count, ArrayList<String> usedKeys) {
        LinkedHashMap<String, List<QuizQuestion>> groups = new LinkedHashMap<>();
        for (QuizQuestion question : all) if (type.equals(question.type)) {
            String key = questionKey(question);
            if (!groups.containsKey(key)) groups.put(key, new ArrayList<>());
            groups.get(key).add(question);
        }
        java.util.LinkedHashMap<Integer, List<String>> chapters = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, List<QuizQuestion>> group : groups.entrySet()) {
            // The chapter comes from the group's first question. An unmatched group gets floorMod
            // of its key's hash by 12, always between 0 and 11.
            int chapter = matchChapter(fileId, group.getValue().get(0));
            if (chapter < 0) chapter = Math.floorMod(group.getKey().hashCode(), 12);
            if (!chapters.containsKey(chapter)) chapters.put(chapter, new ArrayList<>());
            chapters.get(chapter).add(group.getKey());
        }
        ArrayList<Integer> chapterOrder = new ArrayList<>(chapters.keySet());
        // Chapter order is random on each call.
        Collections.shuffle(chapterOrder);
        // Shuffling and then sorting with a stable sort puts unused keys first and keeps random
        // order within both bands.
        for (List<String> keys : chapters.values()) { Collections.shuffle(keys); keys.sort(new OrderComparator(usedKeys)); }
        // One key per chapter per round; the first pass skips recently used keys, the second allows them.
        ArrayList<String> chosenKeys = new ArrayList<>();
        // Each round takes at most one key from each chapter. A band ends when count is reached or
        // a round adds nothing. Example: count 5 with chapter A holding 3 keys and chapter B
        // holding 1 gives A, B, A, A, then an empty round, so 4 keys come back when no used keys
        // remain.
        for (int unusedBand = 0; unusedBand < 2 && chosenKeys.size() < count; unusedBand++) {
            while (true) {
                boolean added = false;
                for (Integer chapter : chapterOrder) {
                    for (String key : chapters.get(chapter)) {
                        if (chosenKeys.contains(key) || unusedBand == 0 && usedKeys.contains(key)) continue;
                        chosenKeys.add(key);
                        added = true;
                        break;
                    }
                    if (chosenKeys.size() == count) break;
                }
                if (!added || chosenKeys.size() >= count) break;
            }
        }
        for (String key : chosenKeys) {
            List<QuizQuestion> alternatives = groups.get(key);
            // The groups are lists built here, so shuffling them leaves the cached list alone.
            Collections.shuffle(alternatives);
            out.add(alternatives.get(0));
        }
    }

    public static LinkedHashMap<String, List<QuizQuestion>> groupByChapter(Context context, String fileId) {
        LinkedHashMap<String, List<QuizQuestion>> grouped = new LinkedHashMap<>();
        // Slots are created in order topic_0 to topic_11 and then review, and empty slots are
        // removed at the end.
        for (int chapter = 0; chapter < 12; chapter++) grouped.put("topic_" + chapter, new ArrayList<>());
        grouped.put("review", new ArrayList<>());
        // Questions with the same key all go to the chapter matched for the first of them.
        HashMap<String, Integer> chapterByGroup = new HashMap<>();
        for (QuizQuestion question : loadQuestions(context, fileId)) {
            String key = questionKey(question);
            // Each key keeps the chapter of its first question, so all variants land together. A
            // result of -1 sends the whole group to review.
            if (!chapterByGroup.containsKey(key)) chapterByGroup.put(key, matchChapter(fileId, question));
            int chapterNumber = chapterByGroup.get(key);
            grouped.get(chapterNumber < 0 ? "review" : "topic_" + chapterNumber).add(question);
        }
        grouped.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        return grouped;
    }

    /**
     * Keys found in avoid sort after all others. Any two keys in the same band compare as equal.
     */
    private static class OrderComparator implements java.util.Comparator<String> {
        private final ArrayList<String> avoid;
        OrderComparator(ArrayList<String> avoid) { this.avoid = avoid; }
        @Override public int compare(String o1, String o2) {
            boolean old1 = avoid.contains(o1), old2 = avoid.contains(o2);
            return old1 == old2 ? 0 : old1 ? 1 : -1;
        }
    }

    /**
     * Decodes the asset as UTF-8 and ends every line, the last one included, with '\n'. A missing
     * asset throws IOException.
     */
    public static String readAsset(Context context, String name) throws java.io.IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(name), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) text.append(line).append('\n');
        }
        return text.toString();
    }
}
