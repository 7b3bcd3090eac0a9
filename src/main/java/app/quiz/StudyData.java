/*
 * Builds the note list for one study key: loadStudy parses the study_<key>.json asset once and
 * keeps it in a shared map, buildSections turns its sections into notes and appends one note per
 * card of each library chapter from MaterialReview.loadSources, and getTitle reads the title with
 * the key as fallback.
 */
package app.quiz;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StudyData {
    /**
     * Keyed by study key; entries are never removed.
     */
    public static final HashMap cache = new HashMap();

    public static JSONObject loadStudy(Context context, String key) {
    if (!cache.containsKey(key)) {
      try {
        // On any read or parse failure nothing is stored, so a later call tries the asset again.
        JSONObject study = new JSONObject(QuizBank.readAsset(context, "study_" + key + ".json"));
        cache.put(key, study);
      } catch (Exception exception) {
        throw new IllegalStateException("无法读取本地学习资料 study_" + key + ".json", exception);
      }
    }
    return (JSONObject) cache.get(key);
  }
  public static ArrayList buildSections(Context context, String key) {
          ArrayList result = new ArrayList();
          JSONObject study = loadStudy(context, key);
          JSONArray sections = study.optJSONArray("sections");
      if (sections == null) {
          // With no sections only the material notes below are added.
          sections = new JSONArray();
        }
    for (int i = 0;
         i < sections.length(); i++) {
              JSONObject studyNode = sections.optJSONObject(i);
              if (studyNode != null) {
                      // Non-object entries are skipped; a missing title or body becomes an empty
                      // string.
                      result.add(new NoteGroup(studyNode.optString("title"), studyNode.optString("body"), new ArrayList()));
                    }
                }
                
//        已导入资料表中的题目按考点逐条成章，每章内从 1 开始编号
        ArrayList materialNotes=new ArrayList();
    for(Chapter materialChapter:MaterialReview.loadSources(context, key)){
        if(!materialChapter.library) {
                continue;}
        for (int j= 0; j<materialChapter.cards.size(); j++) {
                  Question question = (Question) materialChapter.cards.get(j);
                  String answerMaterial = question.answer;
                  String analysis = question.explanation;
                  StringBuilder bodyMaterial = new StringBuilder();
                  // Chapter title and page, card chapter name, blank line, answer, then the
                  // explanation after another blank line when it is non-empty.
                  bodyMaterial.append(materialChapter.title).append(" · 原PDF第").append(question.page).append("页").append("\n").append(question.chapterName).append("\n\n").append(answerMaterial);
                  if(!analysis.isEmpty()){
                      bodyMaterial.append("\n\n").append(analysis);
                    }
                  // Numbering restarts at 1 in each chapter.
                  materialNotes.add(new NoteGroup("最新资料｜2026年10月 · 考点" + (j + 1) + " " + question.text, bodyMaterial.toString(), question.images));
                }
          }
        result.addAll(materialNotes);
        return result;
    }
    public static String getTitle(Context context, String key) {
      return loadStudy(context, key).optString("title", key);
    }
}
