package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the MCBook cache: deleting a folder and packing one into an archive.
 */
public final class FileUtil {

    public static void delete(File file) {
        BridgeFileUtils.deleteRecursively(file);
    }

    /**
     * Writes every file under dir into the zip archive at zipPath, named by its path relative to
     * dir with "/" separators, as the .mcc archives BookCacheTask unpacks.
     */
    public static void pack(String zipPath, String dir) throws IOException {
        File root = new File(dir);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            pack(out, root, "");
        }
    }

    static void pack(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        byte[] buf = new byte[65536];
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                pack(out, file, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            out.closeEntry();
        }
    }
}
