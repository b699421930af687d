package unnamed;

import java.io.IOException;
import java.io.InputStream;

import jp.co.dalvozo.mcbook.MeclSession;

/**
 * A source of a book's resources (an archive, a folder, a server), read by path.
 */
public abstract class ContentSource {
    /**
     * What a book container asks of the screen that opened it: the session that decrypts its
     * cached files.
     */
    public interface Callback {
        MeclSession getSession();
    }

    public Callback callback = null;
    /** set once close has given up the source */
    public boolean closed = false;
    /** served from elsewhere (a server), so there is no book file on this device */
    public boolean remote = false;
    /** imported into the shelf by the user rather than bought from the store */
    public boolean imported = false;
    /** shipped with the app */
    public boolean bundled = false;
    /** an EPUB the user side-loaded */
    public boolean sideloaded = false;
    /** an EPUB, converted into a cache on first open */
    public boolean isEpub = false;
    /** carries no shop key, so no user check applies */
    public boolean isUnprotected = false;
    /** its resources are read under their original names, not as cached mcc files */
    public boolean local = false;

    public ContentSource() {
    }

    public ContentSource(Callback callback) {
        this.callback = callback;
    }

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

    /** Whether the source is remote, so that no book file has to exist on this device. */
    public boolean isArchive() {
        return remote;
    }

    public boolean exists(String path) {
        InputStream in = openStream(path, null);
        if (in == null) {
            return false;
        }
        MCBookUtils.closeQuietly(in);
        return true;
    }

    /** The whole resource at path, or null when it can't be read. */
    public byte[] readBytes(String path) {
        try {
            return BridgeFileUtils.readBytes(this, path);
        } catch (IOException e) {
            return null;
        }
    }

    public void close() {
        closed = true;
        release();
    }
}
