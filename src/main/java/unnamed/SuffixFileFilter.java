/*
 * Filters file names by prefix. Type 0 accepts names starting with "aqs.", and every other type
 * accepts names starting with "event". The directory argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class SuffixFileFilter implements FilenameFilter {

    public final int filterType;

    public SuffixFileFilter(int filterType) {
        super();
        this.filterType = filterType;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        switch (this.filterType) {
            case 0:
                return filename.startsWith("aqs.");
            default:
                return filename.startsWith("event");
        }
    }
}
