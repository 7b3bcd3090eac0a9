/*
 * Loads material sources from a bundled JSON asset once and keeps them in a static unmodifiable
 * cache. Callers get filtered copies or single lookups from that cache.
 */
package app.quiz;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MaterialReview {
	static final int SOURCE_SCHEMA_VERSION = 1;

	public static List<Chapter> sourceCache;

	/**
	 * Missing or non-array fields give an empty list; the result is unmodifiable.
	 */
	public static List<String> parseStringArray(String fieldName, JSONObject source) {
		List<String> values = new ArrayList<>();
		JSONArray jsonArray = source.optJSONArray(fieldName);
		if (jsonArray != null) {
			for (int index = 0; index < jsonArray.length(); index++) {
				values.add(jsonArray.optString(index));
			}
		}
		return Collections.unmodifiableList(values);
	}

	public static Chapter findSource(Context context, String sourceId) {
		// Loads with no category filter so any source can match, and returns null when no id
		// matches.
		for (Chapter source : loadSources(context, null)) {
			if (source.id.equals(sourceId)) {
				return source;
			}
		}
		return null;
	}

	public static ArrayList<Chapter> loadSources(Context context, String categoryCode) {
		// A failed read or a schemaVersion other than 1 throws and leaves the cache null, so the
		// next call tries again.
		if (sourceCache == null) {
			try {
				JSONObject root = new JSONObject(QuizBank.readAsset(context, "material_review.json"));
				if (root.getInt("schemaVersion") != SOURCE_SCHEMA_VERSION) {
					throw new IllegalStateException("资料格式不支持");
				}
				List<Chapter> materials = new ArrayList<>();
				JSONArray materialArray = root.getJSONArray("sources");
				for (int index = 0; index < materialArray.length(); index++) {
					materials.add(new Chapter(materialArray.getJSONObject(index)));
				}
				sourceCache = Collections.unmodifiableList(materials);
			} catch (Exception error) {
				throw new IllegalStateException("无法读取考点背诵内容", error);
			}
		}
		// Each call returns a fresh mutable list, so callers can edit it without touching the
		// cache; a null category keeps every source.
		ArrayList<Chapter> filtered = new ArrayList<>();
		for (Chapter source : sourceCache) {
			if (categoryCode == null || source.code.equals(categoryCode)) {
				filtered.add(source);
			}
		}
		return filtered;
	}
}
