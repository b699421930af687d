package unnamed;

/**
 * A content's Info/hashira.tbl (running heads): each row a heading (column0) and the text
 * position it starts at (column1).
 */
public final class HashiraTable {
    public static final class Entry {
        public String column0 = null;
        public int column1 = 0;
    }
}
