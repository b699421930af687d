package unnamed;

import java.io.Serializable;

/** How many bookmarks, markers and comments a user has in one book. */
public final class PersonalCounts implements Serializable {
    public int bookmarkCount;
    public int markerCount;
    public int commentCount;
}
