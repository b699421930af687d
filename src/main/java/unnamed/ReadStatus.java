package unnamed;

/** A book's reading state; label is the tab title of the reading shelf (NON shows every book). */
public enum ReadStatus {
    NON(0, "すべて"),
    UNREAD(1, "未読"),
    READING(2, "読書中"),
    READ(3, "読了");

    public final int value;
    public final String label;

    ReadStatus(int value, String label) {
        this.value = value;
        this.label = label;
    }
}
