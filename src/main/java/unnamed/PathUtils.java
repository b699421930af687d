package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Opens the container of a book file (an .mcc archive or an EPUB) named by a file URI.
 */
public final class PathUtils {

    /**
     * A book on this device: a zip archive (.mcc, .epub, .epubx) or an unpacked folder. Paths are
     * the archive's entry names, or file paths under the folder.
     */
    public static final class FileSource extends ContentSource {
        public final File file;
        public ZipFile zipFile = null;

        public FileSource(File file, Callback callback) {
            super(callback);
            this.file = file;
            String name = file != null ? file.getName().toLowerCase(Locale.ROOT) : "";
            // An EPUB is read under its own file names and carries no shop key.
            isEpub = name.endsWith(".epub") || name.endsWith(".epubx");
            local = isEpub;
            sideloaded = isEpub;
            imported = isEpub;
            isUnprotected = isEpub;
        }

        @Override
        public synchronized InputStream openStream(String path, int[] length) {
            if (closed || file == null || path == null) {
                return null;
            }
            try {
                if (file.isDirectory()) {
                    File target = new File(file, path);
                    if (!target.isFile()) {
                        return null;
                    }
                    if (length != null) {
                        length[0] = (int) target.length();
                    }
                    return new FileInputStream(target);
                }
                if (zipFile == null) {
                    zipFile = new ZipFile(file);
                }
                ZipEntry entry = zipFile.getEntry(path.startsWith("/") ? path.substring(1) : path);
                if (entry == null || entry.isDirectory()) {
                    return null;
                }
                if (length != null && entry.getSize() >= 0) {
                    length[0] = (int) entry.getSize();
                }
                return zipFile.getInputStream(entry);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public synchronized void release() {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
                zipFile = null;
            }
        }
    }

    /** The container of the book file at uri (a file URI); one that holds nothing for null. */
    public static ContentSource openContent(String uri, ContentSource.Callback callback) {
        String path = uri != null ? Uri.parse(uri).getPath() : null;
        return new FileSource(path != null ? new File(path) : null, callback);
    }
}
