package jp.co.dalvozo.mcbook;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first by last-modified time. Equal times compare as 0.
 */
public final class FileModifiedComparator implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {
        if (((File) obj1).lastModified() < ((File) obj2).lastModified()) {
            return 1;
        }
        if (((File) obj1).lastModified() > ((File) obj2).lastModified()) {
            return -1;
        }
        return 0;
    }
}
