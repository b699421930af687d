/*
 * Static helpers that wrap calls on the viewer returned by DifViewerManager.getV2Instance() and
 * that read, write, copy, move and delete files and directories. The viewer wrappers return int
 * status codes, treat 0 as the end of the path, and several call the viewer twice: once to learn a
 * size or without page meta, then again with a buffer or meta. Writers first create the parent
 * directory through getParentPath and ensureDirectory. Some helpers swallow exceptions and report
 * through a boolean, null or empty string, while the ContentSource readers, writeFile and
 * writeFileWithHeader let IOException propagate. moveFile is built from copyFile, copyDirectory,
 * deleteQuietly and deleteDirectoryTree.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifBookInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;
import jp.co.dalvozo.mccimportepub.MCCImportEPUB;

public class BridgeFileUtils {
    public static final BridgeFileUtils INSTANCE = new BridgeFileUtils();

    /**
     * Looks up a page with up to two viewer calls, both sharing the caller's buffer, bufferSize,
     * meta and pageCount holders. The first call uses a 5,000,000-byte buffer and a page count of
     * 500. A 0 result returns 0 at once; any other code picks a retry path.
     */
    public static int getAbsolutePage(String s, ByteArrayEx buffer, IntEx bufferSize, DifPageMeta meta, IntEx pageCount) {
        IDifViewer v2Instance = DifViewerManager.getV2Instance();
        bufferSize.set(5000000);
        buffer.createByteArray(bufferSize.get());
        pageCount.set(500);
        int absolutelyPageAt = v2Instance.getAbsolutelyPageAt((byte) 0, s, buffer, bufferSize, meta, pageCount);
        // The viewer's two buffer-size checks choose the retry, and each check reads the code from
        // the first call.
        if (absolutelyPageAt != 0) {
            if (!v2Instance.isPageBufferSizeOver(absolutelyPageAt)) {
                // On this path the buffer and the page count are both enlarged, to 10,000,000
                // bytes and 30,000 pages, before the single retry. Its code is returned unchanged
                // unless it is 0.
                if (v2Instance.isPageBufferSizeOverForIV2(absolutelyPageAt)) {
                    pageCount.set(30000);
                    bufferSize.set(10000000);
                    buffer.createByteArray(bufferSize.get());
                    absolutelyPageAt = v2Instance.getAbsolutelyPageAt((byte) 0, s, buffer, bufferSize, meta, pageCount);
                    if (absolutelyPageAt == 0) {
                        return 0;
                    }
                }
                return absolutelyPageAt;
            }
            // The new buffer takes its size from bufferSize as it stands after the first call, so
            // any size the viewer stored there is used. Here pageCount keeps its current value.
            buffer.createByteArray(bufferSize.get());
            int retried = v2Instance.getAbsolutelyPageAt((byte) 0, s, buffer, bufferSize, meta, pageCount);
            if (retried != 0) {
                return retried;
            }
        }
        // Reached when the first call gave 0 or the retry after isPageBufferSizeOver gave 0.
        return 0;
    }

    /**
     * Returns absolute paths of regular files only. A missing path or an unlistable directory
     * gives an empty list, a plain file gives a one-element list, and directories contribute their
     * files depth-first in listFiles order without being listed themselves. For a tree a/x.txt,
     * a/b/y.txt, both file paths come back and neither directory does.
     */
    public static ArrayList listFilesRecursive(String s) {
        File file = new File(s);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        if (file.isFile()) {
            ArrayList list = new ArrayList<>();
            list.add(file.getAbsolutePath());
            return list;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        ArrayList list = new ArrayList<>();
        for (File child : files) {
            if (child.isFile()) {
                list.add(child.getAbsolutePath());
            } else {
                // Each nested result is appended element by element to this level's list, so the
                // final list is flat.
                ArrayList nested = listFilesRecursive(child.getAbsolutePath());
                int size = nested.size();
                int i = 0;
                while (i < size) {
                    Object path = nested.get(i);
                    i++;
                    list.add((String) path);
                }
            }
        }
        return list;
    }

    /**
     * Uses the usual two-pass size query. mutualAuthentication must succeed first, and any
     * non-zero code from it ends the call before the book is read.
     */
    public static int getBookInfo(String s, DifBookInfo info, ByteArrayEx buffer, IntEx bufferSize) {
        IDifViewer v2Instance = DifViewerManager.getV2Instance();
        int mutualAuthentication = v2Instance.mutualAuthentication();
        if (mutualAuthentication != 0) {
            return mutualAuthentication;
        }
        // A null buffer makes this pass report only the needed size into bufferSize. The second
        // pass allocates exactly that many bytes and fetches the data.
        int bookInfo = v2Instance.getBookInfo(s, info, null, bufferSize);
        if (bookInfo != 0) {
            return bookInfo;
        }
        buffer.createByteArray(bufferSize.get());
        int bookInfo2 = v2Instance.getBookInfo(s, info, buffer, bufferSize);
        if (bookInfo2 != 0) {
            return bookInfo2;
        }
        return 0;
    }

    /**
     * Calls the viewer first with null meta and then with the caller's meta, passing the same size
     * holder to both. Only the second call fills meta, and a non-zero code from either call is
     * returned.
     */
    public static int getBookMetaData(DifBookMeta meta, IntEx size) {
        IDifViewer v2Instance = DifViewerManager.getV2Instance();
        int bookMetaData = v2Instance.getBookMetaData(null, size);
        if (bookMetaData != 0) {
            return bookMetaData;
        }
        int bookMetaData2 = v2Instance.getBookMetaData(meta, size);
        if (bookMetaData2 != 0) {
            return bookMetaData2;
        }
        return 0;
    }

    /**
     * Prefers the external cache directory when external storage reports "mounted" and the context
     * provides one, otherwise falls back to the internal cache. Gives "" for a null context or
     * when neither directory exists.
     */
    public static String getCacheDirectory(Context context) {
        if (context == null) {
            return "";
        }
        File externalCacheDir;
        String path;
        if ("mounted".equals(Environment.getExternalStorageState())
                && (externalCacheDir = context.getExternalCacheDir()) != null) {
            path = externalCacheDir.getPath();
        } else {
            path = "";
        }
        // A blank external path, whether from an unmounted state or a null directory, sends the
        // lookup to the internal cache.
        if (StringUtils.isBlank(path)) {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                return cacheDir.getPath();
            }
            return "";
        }
        return path;
    }

    /**
     * The result keeps the leading dot, so "book.tar.gz" gives ".gz". A string without any dot, or
     * a null one, gives null. The dot is looked for in the whole string, so a dot in a directory
     * name counts too.
     */
    public static String getFileExtension(String str) {
        if (str == null) {
            return null;
        }
        int lastIndex = str.lastIndexOf('.');
        if (lastIndex != -1) {
            return str.substring(lastIndex);
        }
        return null;
    }

    public static String getFileName(String str) {
        if (str == null) {
            return "";
        }
        return new File(str).getName();
    }

    /**
     * Gives the parent of the app's files directory, which is the app's private data root. Null
     * context gives "".
     */
    public static String getDataDirectory(Context context) {
        if (context == null) {
            return "";
        }
        return context.getFilesDir().getParent();
    }

    public static int getPageTitle(String s, StringEx title) {
        int pageTitle = DifViewerManager.getV2Instance().getPageTitle(s, title);
        if (pageTitle != 0) {
            return pageTitle;
        }
        return 0;
    }

    /**
     * A path without a directory part, such as "a.txt", has no parent File and gives "" rather
     * than ".".
     */
    public static String getParentPath(String s) {
        if (s == null) {
            return "";
        }
        File parentFile = new File(s).getParentFile();
        if (parentFile != null) {
            return parentFile.getAbsolutePath();
        }
        return "";
    }

    /**
     * With a null context the data directory is "", so the result is the rooted
     * "/LibraryEbook/SearchResult.ser".
     */
    public static String getSearchResultPath(Context context) {
        return getDataDirectory(context) + "/LibraryEbook/SearchResult.ser";
    }

    public static String getRelativePath2() {
        return DifViewerManager.getV2Instance().getRelativePath();
    }

    /**
     * If primary external storage is removable, the first app-specific external directory is used.
     * Otherwise the second entry is used, and "" comes back when there is only one entry. A null
     * entry, which can stand for an unavailable volume, also gives "".
     */
    public static String getExternalStoragePath(Context context) {
        if (context == null) {
            return "";
        }
        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        if (externalFilesDirs != null && externalFilesDirs.length != 0) {
            if (Environment.isExternalStorageRemovable()) {
                File file = externalFilesDirs[0];
                if (file == null) {
                    return "";
                }
                return file.getPath();
            }
            if (externalFilesDirs.length == 1) {
                return "";
            }
            File file = externalFilesDirs[1];
            if (file == null) {
                return "";
            }
            return file.getPath();
        }
        return "";
    }

    /**
     * The first call passes no page meta. If it returns 0 or the viewer's page-not-found code, the
     * out value is reset and a second call is made with difPageMeta. A page-not-found code from
     * the second call is reported as 0 to the caller.
     */
    public static int getTailPage(DifPageMeta difPageMeta, IntEx intEx) {
        IDifViewer v2Instance = DifViewerManager.getV2Instance();
        IntEx intEx2 = new IntEx();
        int tailPage = v2Instance.getTailPage(null, intEx2, null, intEx);
        if (tailPage != 0 && !v2Instance.isPageNoFound(tailPage)) {
            return tailPage;
        }
        // Cleared so the second call does not start from whatever the first call left in the
        // holder.
        intEx2.set(0);
        int tailPage2 = v2Instance.getTailPage(null, intEx2, difPageMeta, intEx);
        if (tailPage2 != 0 && !v2Instance.isPageNoFound(tailPage2)) {
            return tailPage2;
        }
        return 0;
    }

    /**
     * Same two-call pattern as getTailPage, asking the viewer for the first page instead of the
     * last.
     */
    public static int getTopPage(DifPageMeta difPageMeta, IntEx intEx) {
        IDifViewer v2Instance = DifViewerManager.getV2Instance();
        IntEx intEx2 = new IntEx();
        int topPage = v2Instance.getTopPage(null, intEx2, null, intEx);
        if (topPage != 0 && !v2Instance.isPageNoFound(topPage)) {
            return topPage;
        }
        intEx2.set(0);
        int topPage2 = v2Instance.getTopPage(null, intEx2, difPageMeta, intEx);
        if (topPage2 != 0 && !v2Instance.isPageNoFound(topPage2)) {
            return topPage2;
        }
        return 0;
    }

    public static boolean isBootViewerStarted() {
        return DifViewerManager.getV2Instance().isBootViewerStarted();
    }

    public static boolean isDirectoryPath(String str) {
        if (str == null) {
            return false;
        }
        return new File(str).isDirectory();
    }

    /**
     * Reads the flag that setDownloadActive stores on the viewer instance. The flag lives there,
     * not in this class.
     */
    public static boolean isDownloadActive() {
        return DifViewerManager.getV2Instance().isDownloadInfoStarted();
    }

    /**
     * Returns a boxed Boolean that is true when either the external or the internal cache path is
     * non-blank.
     */
    public static Boolean hasCacheDirectory(Context context) {
        return !StringUtils.isBlank(getCacheDirectory(context));
    }

    /**
     * Any existing path counts as success, even one that is a regular file and not a directory. A
     * missing path gives the result of mkdirs, which also creates absent parents.
     */
    public static boolean ensureDirectory(String str) {
        if (str == null) {
            return false;
        }
        File file = new File(str);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /** Renames when both paths share the same top-level directory, otherwise copies and deletes the source. */
    public static boolean moveFile(String s, String s2) {
        // The top-level directory is split index 1, since an absolute path such as "/sdcard/a"
        // splits into "", "sdcard", "a". Paths with fewer than two segments, such as "a", leave
        // result false.
        boolean result = false;
        if (s != null && s2 != null) {
            String[] split = s.split("/");
            String[] split2 = s2.split("/");
            if (split.length >= 2 && split2.length >= 2) {
                boolean needsCopy;
                if (split[1].equalsIgnoreCase(split2[1])) {
                    File file = new File(s);
                    File file2 = new File(s2);
                    // An existing target is removed first so renameTo can take its place.
                    // deleteDirectoryTree returns false for a regular file, so an existing target
                    // file makes the move fail with no copy attempted.
                    if (file2.exists()) {
                        result = deleteDirectoryTree(s2);
                    } else {
                        result = true;
                    }
                    if (!result) {
                        needsCopy = false;
                    } else {
                        // A failed rename, for example across mounts that share a first segment,
                        // falls back to copy-and-delete.
                        result = file.renameTo(file2);
                        needsCopy = !result;
                    }
                } else {
                    needsCopy = true;
                }
                // The source is deleted only after a successful copy. The returned value reflects
                // the copy alone, not whether the delete succeeded.
                if (needsCopy) {
                    boolean sourceIsFile = new File(s).isFile();
                    boolean copied = sourceIsFile ? copyFile(s, s2) : copyDirectory(s, s2);
                    if (copied) {
                        if (sourceIsFile) {
                            deleteQuietly(s);
                        } else {
                            deleteDirectoryTree(s);
                        }
                    }
                    return copied;
                }
            }
        }
        return result;
    }

    /**
     * Reads the whole file as UTF-8. The chunk buffer is sized to the file length, so most files
     * are read in one pass. Any failure, including a missing file, gives null. An empty file gets
     * a zero-length buffer, read returns 0 at once, and the result is "".
     */
    public static String readTextFile(String s) {
        File file = new File(s);
        ByteArrayOutputStream output = null;
        FileInputStream input = null;
        String text = null;
        try {
            input = new FileInputStream(s);
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[(int) file.length()];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            text = new String(output.toByteArray(), "UTF-8");
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {}
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {}
            }
        }
        return text;
    }

    /**
     * Reads one serialized object through WhitelistObjectInputStream, with its allowed-class set
     * reset and then rebuilt by initAllowedClasses before reading. Every listed exception gives
     * null.
     */
    public static Object readObjectFile(String s) {
        FileInputStream fileInputStream = null;
        WhitelistObjectInputStream objectInputStream = null;
        Object result = null;
        try {
            fileInputStream = new FileInputStream(s);
            objectInputStream = new WhitelistObjectInputStream(fileInputStream);
            objectInputStream.allowedClasses = null;
            objectInputStream.initAllowedClasses();
            Object object = objectInputStream.readObject();
            if (object != null) {
                // After reading, the concrete class of the returned object is passed through
                // resolveClass once more, so the stream's class check also runs on the top-level
                // object's actual class.
                objectInputStream.resolveClass(ObjectStreamClass.lookup(object.getClass()));
            }
            result = object;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (NullPointerException e) {
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {}
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {}
            }
        }
        return result;
    }

    public static void setDownloadActive(boolean infoStarted) {
        DifViewerManager.getV2Instance().setDownloadInfoStarted(infoStarted);
    }

    /**
     * Plus signs are escaped to %2B first, so they stay literal instead of turning into spaces:
     * "a+b%20c" decodes to "a+b c". On any decoding exception the original string is returned
     * unchanged.
     */
    public static String urlDecode(String decode) {
        if (decode != null) {
            try {
                decode = URLDecoder.decode(decode.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {}
        }
        return decode;
    }

    /**
     * Returns true only if the parent directory exists or was created and the text was written
     * without an IOException. A bare file name has an empty parent path that ensureDirectory
     * cannot create, so it returns false.
     */
    public static boolean writeTextFile(String path, String text) {
        boolean created = ensureDirectory(getParentPath(path));
        if (!created) {
            return false;
        }
        BufferedWriter bufferedWriter = null;
        FileOutputStream fileOutputStream = null;
        boolean written = false;
        try {
            fileOutputStream = new FileOutputStream(path);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
            bufferedWriter.write(text);
            written = created;
        } catch (FileNotFoundException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            // Closing the writer flushes its buffer into the file stream. Errors on close are
            // ignored, so written may already be true even if the final flush fails.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {}
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {}
            }
        }
        return written;
    }

    /**
     * Null arguments are replaced by "." before being handed to PathJoiner.join.
     */
    public static String joinPath(String s, String s2) {
        return PathJoiner.join(s == null ? "." : s, s2 == null ? "." : s2);
    }

    /**
     * Same rules as writeTextFile, with the raw bytes written through a buffered stream.
     */
    public static boolean writeBytesFile(String str, byte[] array) {
        boolean created = ensureDirectory(getParentPath(str));
        if (!created) {
            return false;
        }
        OutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;
        boolean written = false;
        try {
            fileOutputStream = new FileOutputStream(str);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(array);
            written = created;
        } catch (FileNotFoundException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {}
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {}
            }
        }
        return written;
    }

    /**
     * Copies the entry named s from contentSource to the file s2 in 8 KB chunks, creating s2's
     * parent directories first. If openStream returns null, no target file is created. Exceptions
     * propagate, and contentSource.release() always runs in finally.
     */
    public static void copyResource(ContentSource contentSource, String s, String s2) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File file = new File(s2);
            File parent = new File(file.getParent());
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // A null size holder is passed because the copy reads until end of stream and does not
            // need the length.
            inputStream = contentSource.openStream(s, null);
            if (inputStream != null) {
                inputStream = new BufferedInputStream(inputStream);
                outputStream = new FileOutputStream(new File(s2));
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            contentSource.release();
        }
    }

    /**
     * Same rules as writeTextFile, with o written through Java serialization. A non-serializable
     * object fails with an IOException, which gives false.
     */
    public static boolean writeObjectFile(Object o, String str) {
        boolean created = ensureDirectory(getParentPath(str));
        if (!created) {
            return false;
        }
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        boolean written = false;
        try {
            fileOutputStream = new FileOutputStream(str);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(o);
            written = created;
        } catch (FileNotFoundException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {}
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {}
            }
        }
        return written;
    }

    /**
     * Deletes children before their parent, because a directory must be empty before File.delete
     * can remove it. A missing file does nothing, and no result is reported.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            int attempt = 0;
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File child : listFiles) {
                        deleteRecursively(child);
                    }
                }
            }
            // A directory may still be held briefly; retry a few times.
            if (!file.delete() && file.exists() && file.isDirectory()) {
                try {
                    // At most 20 retries, 50 ms apart, so a directory that stays locked costs
                    // about one second before giving up. An interrupt ends the retries.
                    for (; attempt < 20 && !file.delete(); attempt++) {
                        Thread.sleep(50L);
                    }
                } catch (InterruptedException e) {}
            }
        }
    }

    /**
     * Walks the tree and puts each regular file whose path contains any of the given substrings
     * into map, keyed by the path with backslashes turned into forward slashes. A file matching
     * several substrings is put under the same key each time. An empty array adds nothing.
     */
    public static void collectFilesMatching(File file, String[] array, Map<String, File> map) {
        if (file.exists()) {
            int i = 0;
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    int length = listFiles.length;
                    for (; i < length; i++) {
                        File child = listFiles[i];
                        if (child.isDirectory() || child.isFile()) {
                            collectFilesMatching(child, array, map);
                        }
                    }
                }
            } else if (file.isFile()) {
                String replace = file.getPath().replace("\\", "/");
                int length = array.length;
                for (; i < length; i++) {
                    if (replace.contains(array[i])) {
                        map.put(replace, file);
                    }
                }
            }
        }
    }

    /** Writes the first 128 bytes through MCCImportEPUB and the remainder to a companion "__" file. */
    public static void writeFileWithHeader(String s, byte[] src) throws IOException {
        // Example: a 300-byte src saves bytes 0 to 127 to s through saveFile and writes the other
        // 172 bytes to s + "__". A 100-byte src goes entirely to saveFile and no "__" file is
        // written. A 128-byte src produces an empty "__" file.
        File parentFile = new File(s).getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (src.length < 128) {
            MCCImportEPUB.saveFile(s, src, src.length);
            return;
        }
        MCCImportEPUB.saveFile(s, src, 128);
        String str = s.concat("__");
        byte[] rest = new byte[src.length - 128];
        System.arraycopy(src, 128, rest, 0, src.length - 128);
        // The companion file is overwritten, not appended, since append is false.
        writeFile(str, rest, false);
    }

    /**
     * Writes all of b, appending when append is true and truncating the file otherwise. Closing
     * the buffered stream also closes the underlying FileOutputStream.
     */
    public static void writeFile(String pathname, byte[] b, boolean append) throws IOException {
        File file = new File(pathname);
        File parent = new File(file.getParent());
        if (!parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file, append);
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(out, 8192);
            bufferedOutputStream.write(b, 0, b.length);
            bufferedOutputStream.flush();
        } finally {
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        }
    }

    /**
     * openStream may report the entry's size through sizeHolder. Returns null when the stream is
     * null, and contentSource.release() runs in finally whatever happens.
     */
    public static byte[] readBytes(ContentSource contentSource, String s) throws IOException {
        InputStream inputStream = null;
        byte[] bytes = null;
        try {
            int[] sizeHolder = {-1};
            inputStream = contentSource.openStream(s, sizeHolder);
            if (inputStream != null) {
                int offset = 0;
                int size = sizeHolder[0];
                // With a known positive size, bytes are read straight into an array of exactly
                // that size. Once offset reaches size, read is asked for 0 bytes and returns 0,
                // which ends the loop.
                if (size > 0) {
                    bytes = new byte[size];
                    while (true) {
                        int read = inputStream.read(bytes, offset, size - offset);
                        if (read <= 0) {
                            return bytes;
                        }
                        offset += read;
                    }
                }
                // Without a size, the stream is drained in 8 KB chunks into a growable buffer
                // until read returns -1.
                byte[] buffer = new byte[8192];
                BufferedInputStream bufferedInputStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    bufferedInputStream = new BufferedInputStream(inputStream, 8192);
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    while (true) {
                        int read = bufferedInputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    bytes = byteArrayOutputStream.toByteArray();
                } finally {
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                }
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            contentSource.release();
        }
        return bytes;
    }

    /**
     * Decodes readBytes' result as UTF-8. A null stream passes through as null, and IOException
     * propagates.
     */
    public static String readText(ContentSource contentSource, String s) throws IOException {
        byte[] bytes = readBytes(contentSource, s);
        if (bytes != null) {
            return new String(bytes, "UTF-8");
        }
        return null;
    }

    /**
     * Backslashes become forward slashes before joining with ".". A null path throws
     * NullPointerException.
     */
    public static synchronized String normalizePath(String path) {
        return joinPath(".", path.replace("\\", "/"));
    }

    /**
     * On a non-zero status the output string is reset to "" before the status is returned, so
     * callers never see a partial result next to an error.
     */
    public static int convertOffsetToPage(String str, StringEx stringEx) {
        int cvOffsetToCPage = DifViewerManager.getV2Instance().cvOffsetToCPage(str, stringEx);
        if (cvOffsetToCPage != 0) {
            stringEx.set("");
        }
        return cvOffsetToCPage;
    }

    /**
     * Same reset-on-error rule as convertOffsetToPage, but the status is discarded and only
     * stringEx reports the outcome.
     */
    public static void convertPageToOffset(String str, StringEx stringEx) {
        if (DifViewerManager.getV2Instance().cvCPageToOffset(str, stringEx) != 0) {
            stringEx.set("");
        }
    }

    /**
     * Creates the target and its parents through ensureFileExists, then copies the whole source
     * with one channel transfer from offset 0. Returns true only if no exception occurred. A
     * missing source gives false but leaves the empty target file in place.
     */
    public static boolean copyFile(String s, String str) {
        boolean exists = ensureFileExists(str);
        if (!exists) {
            return false;
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel sourceChannel = null;
        FileChannel targetChannel = null;
        boolean copied = false;
        try {
            fileInputStream = new FileInputStream(s);
            fileOutputStream = new FileOutputStream(str);
            sourceChannel = fileInputStream.getChannel();
            targetChannel = fileOutputStream.getChannel();
            sourceChannel.transferTo(0L, sourceChannel.size(), targetChannel);
            copied = exists;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        } finally {
            if (sourceChannel != null) {
                try {
                    sourceChannel.close();
                } catch (IOException e) {}
            }
            if (targetChannel != null) {
                try {
                    targetChannel.close();
                } catch (IOException e) {}
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {}
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {}
            }
        }
        return copied;
    }

    /**
     * Stops at the first failure, leaving a partial copy. An empty source directory gives true.
     * Each target is targetDir + "/" + name.
     */
    public static boolean copyDirectory(String sourceDir, String targetDir) {
        int i = 0;
        if (sourceDir != null && targetDir != null && sourceDir.length() != 0 && targetDir.length() != 0) {
            File file = new File(sourceDir);
            String[] list = file.list();
            if (list == null) {
                return false;
            }
            int length = list.length;
            boolean result = true;
            for (; i < length; i++) {
                File child = new File(file, list[i]);
                String target = Preconditions2.builderOf(targetDir, "/").append(child.getName()).toString();
                // A subdirectory is created at its target path first and then copied recursively.
                // Its result decides whether the loop continues.
                if (child.isDirectory()) {
                    result = ensureDirectory(target);
                    if (result) {
                        result = copyDirectory(child.getAbsolutePath(), target);
                    }
                } else {
                    result = copyFile(child.getAbsolutePath(), target);
                }
                if (!result) {
                    return result;
                }
            }
            return result;
        }
        return false;
    }

    /**
     * An existing regular file gives true. Otherwise the parent is created and a new empty file is
     * made. A path that is an existing directory fails both checks and gives false.
     */
    public static boolean ensureFileExists(String str) {
        File file = new File(str);
        if (!file.isFile()) {
            try {
                ensureDirectory(file.getParent());
                if (isDirectoryPath(file.getParent()) && file.createNewFile()) {
                    return true;
                }
            } catch (IOException e) {}
            return false;
        }
        return true;
    }

    /**
     * A missing path counts as success. Only an existing path that cannot be deleted gives false.
     * It is meant for single files, since a non-empty directory cannot be deleted this way.
     */
    public static boolean deleteQuietly(String s) {
        if (s == null) {
            return false;
        }
        File file = new File(s);
        return !file.exists() || file.delete();
    }

    /**
     * Deletes the directory s and everything below it, stopping at the first child that cannot be
     * removed. A regular file or a missing path has no listing and gives false, and an empty
     * directory is simply deleted.
     */
    public static boolean deleteDirectoryTree(String s) {
        if (s == null) {
            return false;
        }
        File file = new File(s);
        String[] list = file.list();
        if (list == null) {
            return false;
        }
        boolean result = true;
        for (String name : list) {
            File child = new File(file, name);
            if (child.isDirectory()) {
                result = deleteDirectoryTree(child.getAbsolutePath());
            } else {
                result = child.delete();
            }
            if (!result) {
                break;
            }
        }
        // The directory itself is removed only when every child was removed, since File.delete
        // fails on a non-empty directory.
        if (result) {
            return file.delete();
        }
        return result;
    }

    /**
     * Deletes every regular file at any depth but keeps all directories, s included, because the
     * recursive call never deletes the child directory itself. Stops at the first file that cannot
     * be deleted. A regular file or a missing path gives false.
     */
    public static boolean clearDirectory(String s) {
        if (s == null) {
            return false;
        }
        File file = new File(s);
        String[] list = file.list();
        if (list == null) {
            return false;
        }
        boolean result = true;
        for (String name : list) {
            File child = new File(file, name);
            if (child.isDirectory()) {
                result = clearDirectory(child.getAbsolutePath());
            } else {
                result = child.delete();
            }
            if (!result) {
                return result;
            }
        }
        return result;
    }

    public static boolean pathExists(String s) {
        if (s == null) {
            return false;
        }
        return new File(s).exists();
    }
}
