/*
 * Holds one question and scores answers to it. The single, multi and truefalse types compare
 * answer letters after normalising them. Other types give full marks for an exact match that
 * ignores whitespace, and otherwise partial marks in proportion to how many keywords the answer
 * contains.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class QuizQuestion {
	public final String id;
	public final String type;
	public final String subject;
	public final String stem;
	public final List<String> choices;
	public final String answer;
	public final String analysis;
	public final int score;
	public final List<String> keywords;

	public QuizQuestion(String id, String subject, String type, String stem, String answer, String analysis, int score, ArrayList<String> keywords, String... choices) {
		this.id = id;
		this.type = type;
		this.subject = subject;
		this.stem = stem;
		// A fixed-size list backed by the varargs array.
		this.choices = Arrays.asList(choices);
		this.answer = isObjectiveType(type) ? normalizeLetters(answer) : answer;
		this.analysis = analysis;
		this.score = score;
		this.keywords = keywords;
	}

	public static boolean isObjectiveType(String type) {
		return "single".equals(type) || "multi".equals(type) || "truefalse".equals(type);
	}

	public static String normalizeLetters(String answer) {
		if (answer == null || answer.isEmpty()) {
			return "";
		}
		// Keeps only letters and sorts them, so order, case and separators do not matter: "c, a"
		// becomes "AC".
		char[] letters = answer.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "").toCharArray();
		Arrays.sort(letters);
		return new String(letters);
	}

	public final ArrayList<String> matchKeywords(String text) {
		ArrayList<String> matched = new ArrayList<>();
		if (text == null) {
			return matched;
		}
		String normalized = text.replaceAll("\\s+", "");
		for (String keyword : keywords) {
			if (normalized.contains(keyword.replaceAll("\\s+", ""))) {
				matched.add(keyword);
			}
		}
		return matched;
	}

	public final int scoreAnswer(String answer) {
		// A blank answer scores 0 before the type is checked.
		if (answer == null || answer.trim().isEmpty()) {
			return 0;
		}
		if (isObjectiveType(type)) {
			return this.answer.equals(normalizeLetters(answer)) ? score : 0;
		}
		String normalizedAnswer = answer.replaceAll("\\s+", "");
		if (normalizedAnswer.equals(this.answer.replaceAll("\\s+", ""))) {
			return score;
		}
		if (keywords.isEmpty()) {
			return 0;
		}
		int matchedCount = 0;
		for (String keyword : keywords) {
			if (normalizedAnswer.contains(keyword.replaceAll("\\s+", ""))) {
				matchedCount++;
			}
		}
		// Partial credit rounds the matched share of the score: 2 of 3 keywords on a 10-point
		// question gives round(6.67) = 7, and min caps the result at score.
		return Math.min(score, Math.round((float) matchedCount / (float) keywords.size() * (float) score));
	}
}
