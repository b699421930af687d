package unnamed;

import java.util.ArrayList;

/**
 * Joins a relative path to a base path with "/" and resolves its "." and ".." segments, e.g.
 * ("OEBPS", "Text/../Images/a.png") gives "OEBPS/Images/a.png" and (".", "a.xhtml") gives
 * "a.xhtml". A path that starts with "/" is taken as it is.
 */
public final class PathJoiner {
    private PathJoiner() {
    }

    public static String join(String base, String path) {
        String whole = path.startsWith("/") ? path : base + "/" + path;
        boolean absolute = whole.startsWith("/");
        ArrayList<String> parts = new ArrayList<>();
        for (String part : whole.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..") && !parts.isEmpty() && !parts.get(parts.size() - 1).equals("..")) {
                parts.remove(parts.size() - 1);
            } else if (!(part.equals("..") && absolute)) {
                parts.add(part);
            }
        }
        String joined = String.join("/", parts);
        return absolute ? "/" + joined : joined;
    }
}
