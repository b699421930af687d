package unnamed;

/**
 * A content's Info/note.tbl: each row a note's label (column0), its start and end text pointers
 * (column1, column2), a title (column3) and its list-display flag (column4).
 */
public final class NoteTable {
    public static final class Note {
        public String column0 = null;
        public int column1 = 0;
        public int column2 = 0;
        public String column3 = null;
        public int column4 = 0;
    }
}
