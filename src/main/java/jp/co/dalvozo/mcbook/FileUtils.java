/*
 * Reads a named file under the given directory as UTF-16 text.
 */
package jp.co.dalvozo.mcbook;

import java.io.File;

import unnamed.FileText;

public final class FileUtils {
    public static String getContentPath(File file, String str) {
        return FileText.readUtf16File(new File(file, str).getPath());
    }
}
