package unnamed;

/**
 * A font the EPUB importer found in the book's styles: the font names it is asked for (as the
 * style gives them, comma separated) and the number the converter gave it.
 */
public final class FontEntry {
    public final String names;
    public final int index;

    public FontEntry(String names, int index) {
        this.names = names;
        this.index = index;
    }
}
