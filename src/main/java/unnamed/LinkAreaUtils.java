package unnamed;

import android.graphics.PointF;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.seldevex.typesetting.bridgedifference.common.api.DifTableOfContentsInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifTableOfContentsInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPath;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifRect;

/**
 * Helpers of the page screen: hit tests and paths of link areas, the open book's bookmarks and
 * comments (from PageCacheUpdater's in-memory records, deleted through its store), and the table
 * of contents as a list of the entries that can be jumped to.
 */
public final class LinkAreaUtils {
    /** Deleting a bookmark failed. */
    public static final int ERROR_BOOKMARK_DELETE = 4333824;
    /** Deleting a comment failed. */
    public static final int ERROR_COMMENT_DELETE = 4337920;

    private LinkAreaUtils() {
    }

    public static boolean containsPoint(DifRect rect, PointF point) {
        return point.x >= rect.getX() && point.x <= rect.getX() + rect.getW()
                && point.y >= rect.getY() && point.y <= rect.getY() + rect.getH();
    }

    public static DifPath firstOrNull(List<DifPath> paths) {
        return paths == null || paths.isEmpty() ? null : paths.get(0);
    }

    public static DifPath firstPath(List<DifPath> paths) {
        return firstOrNull(paths);
    }

    /** A link's file relative to the book's folder; "" without one. */
    public static String resolvePath(String basePath, String path) {
        if (StringUtils.isBlank(path)) {
            return "";
        }
        return new File(basePath, path).getPath();
    }

    /** A link area shows no download progress while no rich content is being downloaded. */
    public static boolean isProgressHidden(String pageId, String linkId) {
        return !BridgeFileUtils.isDownloadActive();
    }

    /** A rich object can be fetched only with both its page and its id. */
    public static boolean isValidTarget(String offset, String key) {
        return !StringUtils.isBlank(offset) && !StringUtils.isBlank(key);
    }

    private static ItemSorter bookmarks() {
        PushResponseParser records = PageCacheUpdater.INSTANCE.cache;
        return records == null ? null : (ItemSorter) records.store;
    }

    private static BlockIndex comments() {
        PushResponseParser records = PageCacheUpdater.INSTANCE.cache;
        return records == null ? null : (BlockIndex) records.commentCache;
    }

    /** The bookmarks on the page at offset (a new, possibly empty list). */
    public static ArrayList<BookmarkRecord> getBookmarks(String offset) {
        ItemSorter sorter = bookmarks();
        ArrayList<BookmarkRecord> found = sorter == null ? null : sorter.itemsByKey.get(offset);
        return found == null ? new ArrayList<BookmarkRecord>() : new ArrayList<BookmarkRecord>(found);
    }

    public static ArrayList<BookmarkRecord> findBookmarks(String offset) {
        return getBookmarks(offset);
    }

    /** The comments on the page at offset (a new, possibly empty list). */
    public static ArrayList<Mark> getMarks(String offset) {
        BlockIndex index = comments();
        ArrayList<Mark> found = index == null ? null : index.map.get(offset);
        return found == null ? new ArrayList<Mark>() : new ArrayList<Mark>(found);
    }

    public static ArrayList<Mark> findMarks(String offset) {
        return getMarks(offset);
    }

    public static ArrayList<Mark> findMarksByOffset(String offset) {
        return getMarks(offset);
    }

    public static ArrayList<Mark> findByOffset(String offset) {
        return getMarks(offset);
    }

    public static ArrayList<Mark> findByBook(String offset) {
        return getMarks(offset);
    }

    /** Deletes a bookmark in the store and from the records; 0, or ERROR_BOOKMARK_DELETE. */
    public static int deleteBookmark(BookmarkRecord bookmark) {
        BookshelfStore store = PageCacheUpdater.INSTANCE.store;
        if (bookmark == null || store == null || store.updateBookmark(bookmark) == null) {
            return ERROR_BOOKMARK_DELETE;
        }
        ItemSorter sorter = bookmarks();
        if (sorter != null) {
            sorter.items.remove(bookmark);
            ArrayList<BookmarkRecord> group = sorter.itemsByKey.get(bookmark.data.text);
            if (group != null) {
                group.remove(bookmark);
                if (group.isEmpty()) {
                    sorter.itemsByKey.remove(bookmark.data.text);
                }
            }
        }
        return 0;
    }

    /** Deletes a comment in the store and from the records; 0, or ERROR_COMMENT_DELETE. */
    public static int deleteMark(Mark mark) {
        BookshelfStore store = PageCacheUpdater.INSTANCE.store;
        if (mark == null || store == null || store.updateEntry(mark) == null) {
            return ERROR_COMMENT_DELETE;
        }
        BlockIndex index = comments();
        if (index != null) {
            index.list.remove(mark);
            String key = BlockIndex.keyOf(mark);
            ArrayList<Mark> group = index.map.get(key);
            if (group != null) {
                group.remove(mark);
                if (group.isEmpty()) {
                    index.map.remove(key);
                }
            }
        }
        return 0;
    }

    public static int deleteMarker(Mark mark) {
        return deleteMark(mark);
    }

    /** The entries of the table of contents that lead somewhere (have an offset). */
    public static List<DifTableOfContentsInfo> toTocList(DifTableOfContentsInfoList list) {
        ArrayList<DifTableOfContentsInfo> entries = new ArrayList<DifTableOfContentsInfo>();
        for (int i = 0; i < list.size(); i++) {
            DifTableOfContentsInfo info = list.get(i);
            if (!StringUtils.isBlank(info.getOffset())) {
                entries.add(info);
            }
        }
        return entries;
    }

    /** The same entries as a new engine list. */
    public static DifTableOfContentsInfoList convertTableOfContents(DifTableOfContentsInfoList list) {
        List<DifTableOfContentsInfo> entries = toTocList(list);
        DifTableOfContentsInfoList converted = new DifTableOfContentsInfoList(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            DifTableOfContentsInfo info = entries.get(i);
            converted.selectArg(i);
            converted.setIndex(info.getIndex());
            converted.setLinkType(info.getLinkType());
            converted.setOwnerIndex(info.getOwnerIndex());
            converted.setPosInfoEndPos(info.getEndPos());
            converted.setPosInfoOffset(info.getOffset());
            converted.setPosInfoPercent(info.getPercent());
            converted.setPosInfoStartPos(info.getStartPos());
            converted.setTitleBuf(info.getTitleBuf() == null ? "" : info.getTitleBuf());
            converted.setTitleBufSize(info.getTitleBufSize());
        }
        return converted;
    }
}
