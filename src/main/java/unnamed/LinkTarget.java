package unnamed;

/**
 * A link area under the reader's tap: the link's id, the page it jumps to, the file or URL it
 * opens, and, for sound and movie, whether it has no file and the message to show when it can't
 * play.
 */
public final class LinkTarget {
    public String id = "";
    public String pageId = "";
    public String path = "";
    public boolean noPath = true;
    public String unplayMessage = "";
}
