/*
 * Content categories, each holding a fixed display label string.
 */
package unnamed;

public enum ContentType {
    NON(""),
    OTHER("書籍"),
    COMIC("コミック"),
    MAGAZINE("雑誌"),
    MYLIST("マイリスト");

    public final String label;

    ContentType(String str) {
        this.label = str;
    }
}
