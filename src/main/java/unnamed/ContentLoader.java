package unnamed;

/**
 * Loads a book's content from its path for the MCBook viewer's session.
 */
public final class ContentLoader {
    public final String contentPath;
    /** the content's parts, set once the content is open */
    public LoaderInfo info = null;

    public ContentLoader(String contentPath) {
        this.contentPath = contentPath;
    }
}
