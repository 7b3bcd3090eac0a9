/*
 * Immutable value holder: its constructor stores six values (two version fields, a url, a size, a
 * sha256 string and notes) in public final fields, without checks.
 */
package app.quiz;

public final class QuizRecord {
    public final long versionCode;
    public final String versionName;
    public final String url;
    public final long size;
    public final String sha256;
    public final String notes;

    public QuizRecord(long versionCode, String versionName, String url, long size, String sha256, String notes) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.size = size;
        this.sha256 = sha256;
        this.notes = notes;
    }
}
