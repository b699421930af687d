package unnamed;

/** What the first level of the bookshelf shows: all books, a my-list, genres or reading state. */
public enum ShelfType {
    LIBRARY(1, "本棚"),
    MYLIST(2, "マイリスト"),
    GENRE(3, "ジャンル"),
    READING(4, "読書状況");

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
