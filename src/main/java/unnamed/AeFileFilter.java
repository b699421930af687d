/*
 * Accepts only directory entries whose names start with ".ae" (case-sensitive) when listing files.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class AeFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith(".ae");
    }
}
