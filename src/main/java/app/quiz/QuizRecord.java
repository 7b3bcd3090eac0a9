package app.quiz;

/**
 * Immutable value holder: every field is final and set only by the constructor.
 */
public final class QuizRecord {
    public final long timestamp;
    public final String title;
    public final String summary;
    public final long duration;
    public final String source;
    public final String note;

    public QuizRecord(long timestamp, String title, String summary, long duration, String source, String note) {
        this.timestamp = timestamp;
        this.title = title;
        this.summary = summary;
        this.duration = duration;
        this.source = source;
        this.note = note;
    }
}
