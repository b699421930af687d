/*
 * Checks and maintains a set of files listed by a parsed info file, under a directory name that
 * each subclass supplies. Every final method first calls getContentDirectory and treats a blank
 * name as a special case. loadContentFiles is the shared entry point: it yields the listed items
 * only when every one of them exists as a regular file under NetUtils.fontsPath. The later steps
 * then open each path without their own existence check, to compute checksums, invert leading
 * bytes, or delete the whole folder.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.CRC32;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;

/**
 * The downloaded fonts a book is typeset with. create picks the fonts: true gives the EPUB fonts
 * of imported and free EPUB books, false the body fonts of the store's books.
 */
public abstract class ContentIntegrity {
    /**
     * verifyCrc calls this once per listed file with the content directory, the item's key and the
     * file's CRC32, or 0 when the file could not be read; returning false stops verification at
     * that file.
     */
    public abstract boolean checkCrc(String directory, String key, long crc);

    public abstract void clearContent(Context context);

    /**
     * A blank result makes verifyCrc, xorContentHeaders and hasContentFiles return false, and
     * makes isContentValid return true without touching any file.
     */
    public abstract String getContentDirectory(Context context);

    public abstract boolean prepareContent(String format, String hashKey, String label);

    public abstract boolean startDownload(BaseActivity activity, String format, String hashKey, String label);

    /**
     * Returns the parsed item list itself, each element used as a ResultInfo.Builder whose label
     * is a file name and whose key is handed to checkCrc.
     */
    public static ArrayList loadContentFiles(Context context, String str) {
        ArrayList arrayList = new ArrayList();
        FontInfoParser fontInfoParserLoadFontInfo = FontInfoParser.loadFontInfo(context, str);
        // No parsed info and a missing file both give callers an empty list, so a size of 0 is the
        // single signal that content is absent or incomplete.
        if (fontInfoParserLoadFontInfo == null) {
            return arrayList;
        }
        ArrayList arrayList2 = fontInfoParserLoadFontInfo.fontGroup.items;
        // One missing file empties the whole list in place rather than filtering it, so a partial
        // set is treated like no set at all.
        if (!allFilesExist(context, str, arrayList2)) {
            arrayList2.clear();
        }
        return arrayList2;
    }

    public static ContentIntegrity create(boolean z) {
        return z ? new EpubFontIntegrity() : new BookFontIntegrity();
    }

    /**
     * Returns false at the first label that is not an existing regular file under
     * NetUtils.fontsPath(context, str); a directory with that name also fails the isFile check,
     * and an empty list returns true.
     */
    public static boolean allFilesExist(Context context, String str, ArrayList arrayList) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ResultInfo.Builder builder = (ResultInfo.Builder) it.next();
            File file = new File(NetUtils.fontsPath(context, str) + "/" + builder.label);
            if (!file.exists() || !file.isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Computes a CRC32 of every listed file and asks checkCrc to compare each one; the result is
     * true only when the list is non-empty and every comparison passes.
     */
    public final boolean verifyCrc(Context context) {
        String contentDirectory = getContentDirectory(context);
        if (StringUtils.isBlank(contentDirectory)) {
            return false;
        }
        ArrayList arrayListLoadContentFiles = loadContentFiles(context, contentDirectory);
        // An empty list means the info failed to load or a file is missing, so there is nothing to
        // verify and the check fails.
        if (arrayListLoadContentFiles.size() == 0) {
            return false;
        }
        Iterator it = arrayListLoadContentFiles.iterator();
        while (it.hasNext()) {
            ResultInfo.Builder builder = (ResultInfo.Builder) it.next();
            String str = NetUtils.fontsPath(context, contentDirectory) + "/" + builder.label;
            CRC32 crc32 = new CRC32();
            // The file is read in 1024-byte chunks and only each read's count i is fed to CRC32,
            // so a final short read of, say, 300 bytes adds just those 300.
            byte[] bArr = new byte[1024];
            long crcValue;
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(str));
                while (true) {
                    int i = bufferedInputStream.read(bArr);
                    if (i == -1) {
                        break;
                    } else {
                        crc32.update(bArr, 0, i);
                    }
                }
                crcValue = crc32.getValue();
            } catch (FileNotFoundException unused) {
                // a missing or unreadable file is checked with a checksum of 0
                crcValue = 0L;
            } catch (IOException unused2) {
                crcValue = 0L;
            } catch (Throwable th) {
                // Any other throwable closes the stream and is rethrown, ending the loop.
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException unused3) {
                    }
                }
                throw th;
            }
            // The stream is closed here after success or after a caught IOException; a close
            // failure is ignored because the checksum is already taken.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException unused4) {
                }
            }
            // One failed comparison returns false at once, leaving the later files unchecked.
            if (!checkCrc(contentDirectory, builder.key, crcValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes the whole fonts directory for the content name. It returns true when there is no
     * directory name, no directory on disk, or BridgeFileUtils reports the tree deleted.
     */
    public final boolean isContentValid(Context context) {
        String contentDirectory = getContentDirectory(context);
        if (StringUtils.isBlank(contentDirectory)) {
            return true;
        }
        String strFontsPath = NetUtils.fontsPath(context, contentDirectory);
        return !new File(strFontsPath).exists() || BridgeFileUtils.deleteDirectoryTree(strFontsPath);
    }

    /**
     * True only when a directory name exists, its info parses and every listed file is present; no
     * file contents are read.
     */
    public final boolean hasContentFiles(Context context) {
        String contentDirectory = getContentDirectory(context);
        return !StringUtils.isBlank(contentDirectory) && loadContentFiles(context, contentDirectory).size() != 0;
    }

    /**
     * Applies x ^ 0xFF to up to 8 leading bytes of each listed file, so a second call restores
     * them. Returns false at the first file that cannot be opened or written, and files handled
     * before it stay changed.
     */
    public final boolean xorContentHeaders(Context context) {
        String contentDirectory = getContentDirectory(context);
        if (StringUtils.isBlank(contentDirectory)) {
            return false;
        }
        ArrayList arrayListLoadContentFiles = loadContentFiles(context, contentDirectory);
        if (arrayListLoadContentFiles.size() == 0) {
            return false;
        }
        Iterator it = arrayListLoadContentFiles.iterator();
        while (it.hasNext()) {
            ResultInfo.Builder builder = (ResultInfo.Builder) it.next();
            String str = NetUtils.fontsPath(context, contentDirectory) + "/" + builder.label;
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(new File(str), "rw");
                // invert the first 8 bytes of the file in place
                byte[] bArr = new byte[8];
                // j is the count actually read, so a 5-byte file has 5 bytes inverted (0x41
                // becomes 0xBE) and longer files only their first 8.
                long j = randomAccessFile.read(bArr, 0, 8);
                for (int i = 0; i < j; i++) {
                    bArr[i] = Integer.valueOf(bArr[i] ^ 255).byteValue();
                }
                // Reading moved the file pointer forward by j, so seeking back by j makes the
                // write land on the same bytes at offset 0.
                randomAccessFile.seek(randomAccessFile.getFilePointer() - j);
                randomAccessFile.write(bArr, 0, (int) j);
            } catch (IOException unused) {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException unused2) {
                    }
                }
                return false;
            } catch (Throwable th) {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException unused3) {
                    }
                }
                return false;
            }
            // The close after a successful write sits outside the try, and its failure is ignored.
            try {
                randomAccessFile.close();
            } catch (IOException unused4) {
            }
        }
        return true;
    }
}
