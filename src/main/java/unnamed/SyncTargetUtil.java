package unnamed;

import java.util.ArrayList;

/** The books (their xid paths) whose reading information the next sync of type 32 or 32768 sends. */
public final class SyncTargetUtil {
    private static ArrayList<String> targetPaths = new ArrayList<>();

    public static synchronized void setTargetPaths(ArrayList<String> paths) {
        targetPaths = new ArrayList<>(paths);
    }

    public static synchronized ArrayList<String> getTargetPaths() {
        return new ArrayList<>(targetPaths);
    }
}
