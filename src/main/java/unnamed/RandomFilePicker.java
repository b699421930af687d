/*
 * Picks a random file from a directory whose name is not excluded and whose extension is allowed,
 * returning dir, a slash and the name, or an empty string when the directory is blank, unreadable
 * or has no match. ExtensionFilter tests each name while File.list walks the directory, and
 * SecureRandom chooses among the names that pass.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;

public final class RandomFilePicker {
    public static final SecureRandom random = new SecureRandom();

    public static String pick(ArrayList extensions, ArrayList excludedNames, String dir) {
        if (StringUtils.isBlank(dir)) {
            return "";
        }
        ExtensionFilter filter = new ExtensionFilter();
        filter.excludedNames = new ArrayList();
        new ArrayList();
        filter.allowedExtensions = extensions;
        filter.excludedNames = excludedNames;
        // File.list returns null when dir is not a directory or cannot be read.
        String[] list = new File(dir).list(filter);
        if (list == null || list.length == 0) {
            return "";
        }
        // Each matching name has an equal chance; with three matches, nextInt(3) gives 0, 1 or 2.
        return new StringBuilder(dir).append("/").append(list[random.nextInt(list.length)]).toString();
    }

    public static final class ExtensionFilter implements FilenameFilter {
        public ArrayList<String> excludedNames;
        public ArrayList<String> allowedExtensions;

        @Override
        public final boolean accept(File file, String name) {
            // Exclusion is checked first and compares whole names ignoring case, so an excluded
            // name is rejected even with an allowed extension.
            Iterator<String> it = this.excludedNames.iterator();
            while (it.hasNext()) {
                if (name.equalsIgnoreCase(it.next())) {
                    return false;
                }
            }
            String fileExtension = BridgeFileUtils.getFileExtension(name);
            // Names for which getFileExtension returns null are rejected.
            if (fileExtension == null) {
                return false;
            }
            Iterator<String> it2 = this.allowedExtensions.iterator();
            while (it2.hasNext()) {
                // Extensions also match ignoring case, so "JPG" passes when "jpg" is allowed.
                if (fileExtension.equalsIgnoreCase(it2.next())) {
                    return true;
                }
            }
            return false;
        }
    }
}
