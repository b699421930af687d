/*
 * Two list kinds, each carrying a fixed integer code: LIBRARY is 0 and MYLIST is 1.
 */
package unnamed;

/**
 * リストタイプ列挙型
 */
public enum ListType {
    LIBRARY(0),
    MYLIST(1);

    public final int code;

    private ListType(int code) {
        this.code = code;
    }
}
