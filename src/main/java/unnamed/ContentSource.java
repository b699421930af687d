package unnamed;

import java.io.InputStream;

/**
 * A source of a book's resources (an archive, a folder, a server), read by path.
 */
public abstract class ContentSource {
    /**
     * Opens the resource at path; null when there is none. When length is given, its first
     * element receives the resource's size in bytes if the source knows it.
     */
    public abstract InputStream openStream(String path, int[] length);

    /** Gives up what the source holds open. */
    public abstract void release();

    /**
     * Whether texts read from this source may be kept in BookViewerHelper's text cache. A source
     * that says nothing is read afresh each time.
     */
    public boolean isCacheable() {
        return false;
    }
}
