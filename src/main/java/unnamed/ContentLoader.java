package unnamed;

/**
 * Loads a book's content from its path for the MCBook viewer's session.
 */
public final class ContentLoader {
    public final String contentPath;

    public ContentLoader(String contentPath) {
        this.contentPath = contentPath;
    }
}
