package unnamed;

import java.io.File;

/**
 * The tables of one opened book, read from its cache directory (rootPath) and content
 * subdirectory (bookDir).
 */
public final class BookContext {
    public final String rootPath;
    public final String bookDir;
    public FontSettings fontSettings;
    public PageIndex pageIndex;

    public BookContext(String rootPath, String subContentId) {
        this.rootPath = rootPath;
        this.bookDir = new File(rootPath, subContentId).getPath();
    }
}
