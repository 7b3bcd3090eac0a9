package app.quiz;

import java.util.List;

/** One study note: its title, its body text and the asset paths of its images. */
public final class NoteGroup {
    public final String title;
    public final String summary;
    public final List items;

    public NoteGroup(String title, String summary, List items) {
        this.title = title;
        this.summary = summary;
        this.items = items;
    }
}
