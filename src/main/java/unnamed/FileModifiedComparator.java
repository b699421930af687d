/*
 * Orders files newest first by comparing lastModified in descending order. Equal times compare as
 * 0.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;
        return Long.compare(f2.lastModified(), f1.lastModified());
    }
}
