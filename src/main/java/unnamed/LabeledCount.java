package unnamed;

/**
 * One BOOK_READ_TBL row: label is the OFFSET column (the last-read position) and count the
 * FINISHED_READING_FLAG column.
 */
public class LabeledCount extends BaseItem {

    public String label = "";

    public int count = 0;
}
