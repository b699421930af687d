package unnamed;

/**
 * A content's Info/link_svg.tbl: each row an SVG image's id (column0) and the name of the table
 * of its link areas (fileName), read into linkTable.
 */
public final class SvgLinkIndex {
    public static final class Entry {
        public String column0 = null;
        public String fileName = null;
        public SvgLinkTable linkTable = null;
    }
}
