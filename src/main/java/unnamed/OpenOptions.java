package unnamed;

/**
 * Options the EPUB importer is opened with.
 */
public final class OpenOptions {
    public int flag;
    public boolean completeWordStyle;
    public Integer dpi;
    public boolean strict;
}
