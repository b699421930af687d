package unnamed;

/** Where a book's files are saved; code is the value stored in the database and the settings. */
public enum StorageType {
    SD_CARD(0),
    MAIN_MEMORY(1),
    USER_MEMORY(2);

    public final int code;
    public final int value;

    StorageType(int code) {
        this.code = code;
        this.value = code;
    }
}
