package unnamed;

/**
 * A font the EPUB importer found in the book's styles: its name and size.
 */
public final class FontEntry {
    public final String name;
    public final int size;

    public FontEntry(String name, int size) {
        this.name = name;
        this.size = size;
    }
}
