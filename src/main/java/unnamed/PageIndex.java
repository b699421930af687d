package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A content's notes: each note label ("note:" plus its name) with the text range it points at, and
 * the page ranges that footnote pages are shown from.
 */
public final class PageIndex {
    /** A note's own text range; as a page request it names the notes section it is shown from. */
    public static final class Note extends PageRequest {
        public int start;
        public int end;
    }

    public static class PageRequest {
        public int sectionStart;
        public int sectionEnd;
        public int startNodePos;
        public int endNodePos;
        public String title;
    }

    public final HashMap<String, Note> entries = new HashMap<String, Note>();
    public final LinkedHashMap<String, PageRequest> requests = new LinkedHashMap<String, PageRequest>();
}
