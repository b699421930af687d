package unnamed;

/** What the first level of the bookshelf shows: all books, a my-list, genres or reading state. */
public enum ShelfType {
    LIBRARY(0, "本棚"),
    MYLIST(1, "マイリスト"),
    GENRE(2, "ジャンル"),
    READING(3, "読書状況");

    public final int value;
    public final String label;

    ShelfType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getCode() {
        return value;
    }
}
