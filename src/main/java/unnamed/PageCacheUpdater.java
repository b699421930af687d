/*
 * Singleton that converts a book's stored reading positions to the DIVF4 format and then rebuilds
 * the in-memory caches. refresh reads the volume record, the bookmarks and the marks from store.
 * When the store's content format is DIVF4, it rewrites the position of each record that is not
 * yet DIVF4. Bookmarks and marks are then deduplicated by position, and the list is reloaded if
 * anything was written. The results fill the ItemSorter and BlockIndex held by cache. While store
 * is null, refresh only empties those caches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

public final class PageCacheUpdater {
    public static final PageCacheUpdater INSTANCE;

    /**
     * Created once in the static initializer and never replaced there. refresh reads it on every
     * call.
     */
    public PushResponseParser cache;
    /**
     * Starts null and must be assigned before refresh or computeOnWorker touches any stored data.
     */
    public BookshelfStore store;

    static {
        PageCacheUpdater instance = new PageCacheUpdater();
        instance.cache = new PushResponseParser();
        instance.store = null;
        INSTANCE = instance;
    }

    /**
     * Parses the text as a decimal, adds one, and converts the result with convertPageToOffset.
     * For example, "41" becomes 42 before conversion. Unparseable text gives -1 + 1 = 0.
     */
    public static String lengthPlusOneString(String lengthString) {
        int length = StringUtils.parseDecimalOrMinusOne(lengthString);
        int value = length + 1;
        StringEx out = new StringEx();
        BridgeFileUtils.convertPageToOffset(String.valueOf(value), out);
        return out.get();
    }

    /**
     * Integer division rounds down. For example, 250 pages at 30 gives 75, while 3 pages at 10
     * gives 0, which is raised to 1 so the result is never page 0.
     */
    public static String percentString(int totalPages, int percent) {
        int value = totalPages * percent / 100;
        if (value == 0) {
            value = 1;
        }
        StringEx out = new StringEx();
        BridgeFileUtils.convertPageToOffset(String.valueOf(value), out);
        return out.get();
    }

    /**
     * percent is used only for records whose old type is not DIVF2.
     */
    public final void refresh(int percent) {
        ArrayList<Mark> marks = null;
        VolumeRecord volume = null;

        if (this.store != null) {
            VolumeRecord loaded = this.store.loadVolume();
            // A missing volume, or one with a blank inputDate, leaves volume null, so cache.cache
            // is cleared below.
            if (loaded != null && !StringUtils.isBlank(loaded.label.inputDate)) {
                String pageFormat = (String) this.store.contentInfo.fourth;
                // Converts only when the store's format is DIVF4 and this record is not already
                // DIVF4.
                if (StringUtils.equalsIgnoreCaseNonBlank(pageFormat, "DIVF4")
                        && !StringUtils.equalsIgnoreCaseNonBlank("DIVF4", loaded.label.contentType)) {

                    // A DIVF2 label is read as a number and moved on by one. Any other type is
                    // recomputed from getPercent() as the page total.
                    loaded.label.label = StringUtils.equalsIgnoreCaseNonBlank("DIVF2", loaded.label.contentType)
                            ? lengthPlusOneString(loaded.label.label)
                            : percentString(loaded.getPercent(), percent);
                    loaded.label.contentType = "DIVF4";
                    // Blocks until the worker task finishes. The returned int is not used here.
                    computeOnWorker(loaded);
                }
                // The volume is cached whether or not it was converted.
                volume = loaded;
            }
        }

        // When store is set this stays null until the load below replaces it.
        List<BookmarkRecord> bookmarks = (this.store == null)
                ? new ArrayList<BookmarkRecord>()
                : null;

        if (this.store != null) {
            bookmarks = this.store.loadBookmarks();
            if (bookmarks != null) {
                boolean dirty = false;
                Map<String, BookmarkRecord> seen = new LinkedHashMap<String, BookmarkRecord>();
                for (BookmarkRecord bookmark : bookmarks) {
                    String pageFormat2 = (String) this.store.contentInfo.fourth;
                    if (StringUtils.equalsIgnoreCaseNonBlank(pageFormat2, "DIVF4")) {
                        TextItem data = bookmark.data;
                        if (!StringUtils.equalsIgnoreCaseNonBlank("DIVF4", data.contentType)) {
                            String updated = StringUtils.equalsIgnoreCaseNonBlank("DIVF2", data.contentType)
                                    ? lengthPlusOneString(data.text)
                                    : percentString(bookmark.getPercent(), percent);
                            // updateBookmark receives the record before its fields change. The
                            // duplicate handling below uses the same call on the record it
                            // discards. The record returned by insertBookmark then replaces the
                            // loop variable, so the duplicate check uses it.
                            this.store.updateBookmark(bookmark);
                            data.text = updated;
                            data.contentType = "DIVF4";
                            bookmark = this.store.insertBookmark(bookmark);
                            dirty = true;
                        }
                    }

                    // Deduplicates by position text. When two share a key, the one with the
                    // strictly later updateDate stays in seen and updateBookmark is applied to the
                    // other. On a tie the first one seen stays.
                    String key = bookmark.data.text;
                    if (seen.containsKey(key)) {
                        int order = StringUtils.compareNullSafe(bookmark.data.updateDate, seen.get(key).data.updateDate);
                        if (order > 0) {
                            this.store.updateBookmark(seen.get(key));
                            seen.remove(key);
                            seen.put(key, bookmark);
                        } else {
                            this.store.updateBookmark(bookmark);
                        }
                        dirty = true;
                    } else {
                        seen.put(key, bookmark);
                    }
                }
                // Reloads after any write, so the list reflects the store rather than the objects
                // changed in memory.
                if (dirty) {
                    bookmarks = this.store.loadBookmarks();
                }
            }
            // A failed load becomes an empty list, so the cache loops below never see null.
            if (bookmarks == null) {
                bookmarks = new ArrayList<BookmarkRecord>();
            }
        }

        if (this.store == null) {
            marks = new ArrayList<Mark>();
        }
        if (this.store != null) {
            marks = this.store.loadEntries();
            if (marks != null) {
                boolean dirty = false;
                Map<String, Mark> seen = new LinkedHashMap<String, Mark>();
                for (Mark mark : marks) {
                    String pageFormat = (String) this.store.contentInfo.fourth;
                    if (StringUtils.equalsIgnoreCaseNonBlank(pageFormat, "DIVF4")) {
                        EntryRecord data = mark.data;
                        // Same conversion as for bookmarks. A non-DIVF2 mark uses getNumericId()
                        // as the page total, and both name and author receive the new position.
                        if (!StringUtils.equalsIgnoreCaseNonBlank("DIVF4", data.contentType)) {
                            String updated = StringUtils.equalsIgnoreCaseNonBlank("DIVF2", data.contentType)
                                    ? lengthPlusOneString(data.name)
                                    : percentString(mark.getNumericId(), percent);
                            this.store.updateEntry(mark);
                            data.name = updated;
                            data.author = updated;
                            data.contentType = "DIVF4";
                            mark = this.store.insertEntry(mark);
                            dirty = true;
                        }
                    }

                    // Marks are deduplicated by name with the same newest-wins rule as bookmarks.
                    String key = mark.data.name;
                    if (seen.containsKey(key)) {
                        int order = StringUtils.compareNullSafe(mark.data.updateDate, seen.get(key).data.updateDate);
                        if (order > 0) {
                            this.store.updateEntry(seen.get(key));
                            seen.remove(key);
                            seen.put(key, mark);
                        } else {
                            this.store.updateEntry(mark);
                        }
                        dirty = true;
                    } else {
                        seen.put(key, mark);
                    }
                }
                if (dirty) {
                    marks = this.store.loadEntries();
                }
            }
            if (marks == null) {
                marks = new ArrayList<Mark>();
            }
        }

        if (this.cache != null) {
            // Clearing a list or map before replacing it also empties any other holder of the old
            // object.
            this.cache.cache = volume;
            ItemSorter sorter = (ItemSorter) this.cache.store;
            // groups refers to the same map as itemsByKey. It is cleared just below and rebuilt in
            // place, with one list per position text in load order.
            Map<String, ArrayList<BookmarkRecord>> groups = sorter.itemsByKey;
            sorter.items.clear();
            sorter.itemsByKey.clear();
            sorter.items = (ArrayList<BookmarkRecord>) bookmarks;

            for (BookmarkRecord bookmark : bookmarks) {
                String key = bookmark.data.text;
                ArrayList<BookmarkRecord> group = groups.containsKey(key)
                        ? groups.get(key)
                        : new ArrayList<BookmarkRecord>();
                group.add(bookmark);
                groups.put(key, group);
            }

            BlockIndex index = (BlockIndex) this.cache.commentCache;
            // indexedEntries refers to index.map. It is rebuilt the same way, keyed by
            // BlockIndex.keyOf.
            Map<String, ArrayList<Mark>> indexedEntries = index.map;
            index.list.clear();
            index.map.clear();
            index.list = marks;

            for (Mark mark : marks) {
                String key = BlockIndex.keyOf(mark);
                ArrayList<Mark> list = indexedEntries.containsKey(key)
                        ? indexedEntries.get(key)
                        : new ArrayList<Mark>();
                list.add(mark);
                indexedEntries.put(key, list);
            }
        }
    }

    /**
     * Runs a ComputeTask on a new single-thread executor and waits for its Integer result. It
     * returns the fixed value 4341763 when store is null or the task throws. The finally block
     * shuts the executor down on every path, so no worker thread outlives the call.
     */
    public final int computeOnWorker(VolumeRecord volume) {
        if (this.store == null) {
            return 4341763;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future future = executor.submit(new ComputeTask(this, volume));
            try {
                return (Integer) future.get();
            } catch (Exception ignored) {
                return 4341763;
            }
        } finally {
            executor.shutdown();
        }
    }
}
