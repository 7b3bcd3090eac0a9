/*
 * Builds an immutable chapter from a JSON object. It requires id, code, title and a cards array;
 * description, page count and the two flags fall back to empty, 0 and false. Each card becomes a
 * Question, so one malformed card aborts the whole chapter with that card's exception.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One chapter of the material bank. */
public final class Chapter {
    public final String id;
    public final String code;
    public final String title;
    public final String description;
    public final int pages;
    public final boolean latest;
    public final boolean library;
    public final List cards;

    public Chapter(JSONObject source) throws JSONException {
        id = source.getString("id");
        code = source.getString("code");
        title = source.getString("title");
        description = source.optString("description");
        pages = source.optInt("pages");
        latest = source.optBoolean("latest");
        library = source.optBoolean("library");
        ArrayList<Question> loaded = new ArrayList<Question>();
        JSONArray cardArray = source.getJSONArray("cards");
        for (int i = 0; i < cardArray.length(); i++) loaded.add(new Question(cardArray.getJSONObject(i)));
        // A chapter whose cards array is empty is rejected, so every constructed Chapter has at
        // least one card.
        if (loaded.isEmpty()) throw new IllegalStateException("资料没有自测内容：" + id);
        // Wrapped read-only so holders of the chapter can't change its card list.
        cards = Collections.unmodifiableList(loaded);
    }
}
