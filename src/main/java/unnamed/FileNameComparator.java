/*
 * Orders files by name in reverse, case-sensitive String order, so "b.txt" sorts before "a.txt".
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        File file1 = (File) o1;
        File file2 = (File) o2;
        return file2.getName().compareTo(file1.getName());
    }
}
