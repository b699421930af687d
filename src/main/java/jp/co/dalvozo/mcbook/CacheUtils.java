/*
 * Static helpers for an unpacked content cache. One group decrypts files from a source tree into a
 * destination tree, using the first two path segments as folder names and asking MeCL for each
 * file's original name. Another group deletes encrypted media files. A third reads and writes a
 * status byte that only counts when it sits beside a key built from the Android ID and the size of
 * the first text file. The last two helpers build the cache and Temporary directory paths under
 * the app's files directory.
 */
package jp.co.dalvozo.mcbook;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import jp.co.dalvozo.mecl.MeCL;

public final class CacheUtils {

    public interface ProgressListener {
        public void onProgress(int progress);
    }

    /**
     * Decrypts one file named by a relative path. Example: "0001/Image/p1.dat" splits into
     * fontName "0001" and imageName "Image". If MeCL knows no original name for "p1.dat", it tries
     * "p1.da2". The output goes to destDir/0001/Image/<original name>. Paths with fewer than three
     * segments are ignored, and an output file that already exists is never rewritten.
     */
    public static void decryptFile(MeclSession meclSession, File srcDir, File destDir, String path) {
        File srcFile;
        File destFile;
        String fontName, imageName, fileName, originalName;
        String[] split = path.split("/");
        if (split.length <= 2)
            return;
        fontName = split[0];
        imageName = split[1];
        fileName = new File(path).getName();
        originalName = MeCL.getOriginalName(srcDir.getAbsolutePath(), fontName, imageName, fileName);
        // fall back to the .da2 name of a .dat file
        if (originalName == null && fileName.endsWith(".dat")) {
            originalName = MeCL.getOriginalName(srcDir.getAbsolutePath(), fontName, imageName, fileName.replaceAll("\\.dat$", "\\.da2"));
        }
        if (!TextUtils.isEmpty(originalName)) {
            srcFile = new File(srcDir, path);
            destFile = new File(destDir, fontName + "/" + imageName + "/" + originalName);
            if (!destFile.exists()) {
                File destDirectory = destFile.getParentFile();
                if (destDirectory != null && !destDirectory.exists()) {
                    destDirectory.mkdirs();
                }
                meclSession.mecl.writeDecryptedFileFromFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
            }
        }
    }

    /**
     * Recursive form of decryptFile that reports a result. For a directory it returns the result
     * of the last child it visits, or -1 if the directory has no children. For a file it returns
     * -1 for a short path or an unknown original name, 0 if the output already exists, and
     * otherwise whatever writeDecryptedFileFromFile returns.
     */
    public static int decryptPath(MeclSession meclSession, File srcDir, File destDir, String path) {
        int ret = -1;
        File srcPath = new File(srcDir, path);
        String fontName, imageName, fileName, originalName;
        File srcFile;
        File destFile;

        if (srcPath.isDirectory()) {
            File[] files = srcPath.listFiles();
            for (File file : files) {
                String n = new StringBuilder(path).append('/').append(file.getName()).toString();
                ret = decryptPath(meclSession, srcDir, destDir, n);
            }
        } else {
            String[] split = path.split("/");
            if (split.length <= 2) {
                return ret;     // invalid path
            }
            fontName = split[0];
            imageName = split[1];
            fileName = new File(path).getName();
            originalName = MeCL.getOriginalName(srcDir.getAbsolutePath(), fontName, imageName, fileName);
            // fall back to the .da2 name of a .dat file
            if (originalName == null && fileName.endsWith(".dat")) {
                originalName = MeCL.getOriginalName(srcDir.getAbsolutePath(), fontName, imageName, fileName.replaceAll("\\.dat$", "\\.da2"));
            }

            if (!TextUtils.isEmpty(originalName)) {
                srcFile = new File(srcDir, path);
                destFile = new File(destDir, fontName + "/" + imageName + "/" + originalName);
                if (destFile.exists()) {
                    return 0;
                }
                File destDirectory = destFile.getParentFile();
                if (destDirectory != null && !destDirectory.exists()) {
                    destDirectory.mkdirs();
                }
                ret = meclSession.mecl.writeDecryptedFileFromFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
            }
        }

        return ret;
    }

    /**
     * Walks the tree below dir. Once the walk enters a folder named "Fonts" or "Image", the flag
     * stays true for everything beneath it. Only files under such a folder are deleted, and only
     * if they end in .dat, .da2 or one of those followed by "__". Folders themselves are kept, and
     * an unreadable dir is skipped.
     */
    public static void deleteEncryptedFiles(File dir, boolean isPathMediaType) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    boolean isChildMediaType = isPathMediaType;
                    if (!isPathMediaType) {
                        String name = files[i].getName();
                        if (name.equals("Fonts") || name.equals("Image"))
                            isChildMediaType = true;
                    }

                    deleteEncryptedFiles(files[i], isChildMediaType);
                } else {
                    if (isPathMediaType) {
                        String name = files[i].getName();
                        if (name.endsWith(".dat") || name.endsWith(".dat__") ||
                                name.endsWith(".da2") || name.endsWith(".da2__")) {
                            files[i].delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * The file holds the cache key followed by one status byte; a 16-byte key, for example, gives
     * a 17-byte file. The result is 0, 1 or 2 only when the key bytes match a freshly built key
     * and the last byte is one of those values. A missing file, a key mismatch, any other byte or
     * any I/O error gives -1.
     */
    public static int readCacheStatus(Context context, File cacheDir) {
        File checkFile = new File(cacheDir, "cachecheck.dat");
        if (!checkFile.exists()) {
            return -1;
        }

        int status = -1;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(checkFile);

            int size = (int)checkFile.length();
            byte[] buf = new byte[size];
            int total = 0;
            int len;
            // Reads until the buffer is full or the stream ends. A read of zero bytes also stops
            // the loop.
            while ((len = fis.read(buf, total, size - total)) > 0) {
                total += len;
            }

            if (size > 0) {
                byte[] hash = new byte[size - 1];
                System.arraycopy(buf, 0, hash, 0, hash.length);

                byte[] key = buildCacheKey(context, cacheDir);
                if (Arrays.equals(hash, key)) {
                    if (buf[size - 1] == 0 ||
                            buf[size - 1] == 1 ||
                            buf[size - 1] == 2) {
                        status = buf[size - 1];
                    }
                }
            }
        } catch (FileNotFoundException e) {
        } catch (NumberFormatException e) {
        } catch (IOException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return status;
    }

    /**
     * Replaces the check file with the current key followed by status as one byte, so only the low
     * 8 bits are kept. Returns 0 on success, -5 when the I/O error message reports a full device,
     * and -4 for any other write error.
     */
    public static int writeCacheStatus(Context context, File cacheDir, int status) {
        File checkFile = new File(cacheDir, "cachecheck.dat");
        if (checkFile.exists()) {
            checkFile.delete();
        }

        byte[] key = buildCacheKey(context, cacheDir);
        byte[] buf = new byte[key.length + 1];
        System.arraycopy(key, 0, buf, 0, key.length);
        buf[buf.length - 1] = (byte)status;

        FileOutputStream fos = null;
        int ret = 0;
        try {
            fos = new FileOutputStream(checkFile);
            fos.write(buf);
        } catch (IOException e) {
            if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                ret = -5;
            } else {
                ret = -4;
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return ret;
    }

    /**
     * Writes an 8-byte marker file: seven random bytes followed by the value 1. Any earlier file
     * of that name is deleted first.
     */
    public static void writeCacheCheck(File checkDir) {
        File checkFile = new File(checkDir, "cachecheck2.dat");
        if (checkFile.exists()) {
            checkFile.delete();
        }

        Random random = new Random();
        byte[] buf = new byte[8];
        byte[] seed = new byte[7];
        random.nextBytes(seed);
        System.arraycopy(seed, 0, buf, 0, 7);
        buf[buf.length - 1] = 1;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(checkFile);
            fos.write(buf);
        } catch (IOException e) {
            // the result is not used
            e.getMessage().equals("No space left on device");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // Android ID XORed with the inverted low bytes of the first text file's size
    public static byte[] buildCacheKey(Context context, File cacheDir) {
        // getBytes uses the platform default charset, so the key length follows the ID's encoded
        // length. An empty or null ID gives a one-byte key.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] ret;
        if (!TextUtils.isEmpty(androidId)) {
            ret = androidId.getBytes();
        } else {
            ret = new byte[1];
            ret[0] = 0;
        }

        File file = new File(cacheDir, "0001/Text/aText.dat");
        long unique = file.exists() ? file.length() : 0;
        byte[] obmitSize = new byte[2];
        // Example: a 4660-byte (0x1234) text file gives mask bytes ~0x34 = 0xCB and ~0x12 = 0xED.
        // Key bytes at even indexes are XORed with 0xCB and bytes at odd indexes with 0xED. If the
        // file is missing, both masks are 0xFF. A change in the file's size therefore changes the
        // key and makes a stored status unreadable.
        obmitSize[0] = (byte)(~(unique & 0xff));
        obmitSize[1] = (byte)(~((unique & 0xff00) >>> 8));

        for (int i = 0; i < ret.length; i++) {
            ret[i] ^= obmitSize[i % 2];
        }

        return ret;
    }

    /**
     * Gives <files>/mor_cache/<contentsName>, the root that the decrypt and status helpers work
     * under.
     */
    public static File getCacheDir(Context context, String contentsName) {
        return new File(new File(context.getFilesDir(), "mor_cache"), contentsName);
    }

    /**
     * Gives the Temporary subfolder of the same directory that getCacheDir returns.
     */
    public static File getTemporaryDir(Context context, String contentsName) {
        return new File(context.getFilesDir(), new StringBuilder("mor_cache")
                .append(File.separator).append(contentsName)
                .append(File.separator).append("Temporary").toString());
    }
}
