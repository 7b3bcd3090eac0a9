/*
 * Parses one card's JSON into a question. The id and question text are required. The other fields
 * fall back to empty, 0 or default labels, and options and images are read through
 * MaterialReview.parseStringArray.
 */
package app.quiz;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** One material card read as a self-test question. */
public final class Question {
    public final String id;
    public final String text;
    public final String answer;
    public final String chapterName;
    public final int page;
    public final String explanation;
    public final String answerLabel;
    public final String kind;
    public final List options;
    public final List images;

    public Question(JSONObject source) throws JSONException {
        id = source.getString("id");
        text = source.getString("question");
        answer = source.optString("answer");
        chapterName = source.optString("chapter");
        page = source.optInt("page");
        explanation = source.optString("explanation");
        answerLabel = source.optString("answerLabel", "参考答案");
        kind = source.optString("kind", "考点回忆");
        options = MaterialReview.parseStringArray("options", source);
        images = MaterialReview.parseStringArray("images", source);
        // Because && binds tighter than ||, this rejects empty text, or a card with neither an
        // answer nor images; an image-only card with an empty answer is accepted.
        if (text.isEmpty() || answer.isEmpty() && images.isEmpty()) {
            throw new IllegalStateException("资料题目不完整：" + id);
        }
    }
}
