package unnamed;

/**
 * A row of a book cache's Fonts/font.tbl: font name, font file, horizontal and vertical kana
 * spacing tables, Latin pitch table (column0 to column4), kind and typeface number (column5,
 * column6).
 */
public final class FontInfo {
    public String column0 = null;
    public String column1 = null;
    public String column2 = null;
    public String column3 = null;
    public String column4 = null;
    public int column5 = 0;
    public int column6 = 0;
}
