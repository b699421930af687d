package unnamed;

/**
 * The row of a book cache's bookInfo.tbl, column by column: title and its reading, first and
 * second author with readings, publisher and its reading, keyword, target, genre, cover and
 * thumbnail file names, and the columns after them.
 */
public final class BookInfoRow {
    public String column0;
    public String column1;
    public String column2;
    public String column3;
    public String column4;
    public String column5;
    public String column6;
    public String column7;
    public String column8;
    public String column9;
    public String column10;
    public String column11;
    public String column12;
    public String column13;
    public String column14;
    public String column15;
    public String column16;
    public String column17;
    public String column18;
}
