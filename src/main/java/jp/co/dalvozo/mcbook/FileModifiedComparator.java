/*
 * Orders File objects newest first by lastModified: a file modified later sorts before an older
 * one, and equal times compare as 0.
 */
package jp.co.dalvozo.mcbook;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        if (((File) lhs).lastModified() < ((File) rhs).lastModified()) {
            return 1;
        }
        if (((File) lhs).lastModified() > ((File) rhs).lastModified()) {
            return -1;
        }
        return 0;
    }
}
