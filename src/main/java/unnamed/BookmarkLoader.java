/*
 * Builds the rows for the bookmark list on a background thread and hands them to
 * BookmarkListFragment's handler. It posts 4099 to open the progress dialog, then sorts the shared
 * bookmark store. Each record becomes a CommentItem with its page number and chapter title, and
 * the list is posted as 4098. The finally block always posts 4100 to close the dialog.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;

import jp.co.seldevex.dnpiv.activity.TabListActivity;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

public final class BookmarkLoader implements Runnable {

    public final BookmarkListFragment fragment;

    public BookmarkLoader(BookmarkListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        BookmarkListFragment fragment = this.fragment;
        Handler handler = fragment.handler;

        handler.sendMessage(handler.obtainMessage(4099));
        ArrayList<CommentItem> bookmarkList = new ArrayList<>();
        try {
            // ソートした一覧を複製
            ArrayList<BookmarkRecord> bookmarks;
            TabListActivity activity = (TabListActivity) fragment.getActivity();
            // A detached fragment ends the run early. The finally block still closes the dialog,
            // but no list is posted, so the screen keeps its previous rows.
            if (activity == null) {
                return;
            }
            int sortType = ErrorLogger.decrementNonZero(activity.sortType);
            // The sort order depends on the activity's sortType. The items are copied after
            // sorting, so the loop below works on a snapshot of the store's list.
            if (sortType != 0) {
                ItemSorter manager = (ItemSorter) PageCacheUpdater.INSTANCE.cache.store;
                manager.sort(2, false);
                bookmarks = new ArrayList<>(manager.items);
            } else {
                ItemSorter manager = (ItemSorter) PageCacheUpdater.INSTANCE.cache.store;
                manager.sort(1, true);
                bookmarks = new ArrayList<>(manager.items);
            }

            // 全件の表示用データを作成
            for (BookmarkRecord b: bookmarks) {
                String aBookmarkOffset = b.data.text;
                StringEx aPageNumber = new StringEx();
                // The lookups return non-zero on failure. The row then shows an empty page number
                // or chapter title instead of being dropped.
                if(BridgeFileUtils.convertOffsetToPage(aBookmarkOffset, aPageNumber) != 0) {
                    aPageNumber.set("");
                }

                StringEx aChapter = new StringEx();
                if(BridgeFileUtils.getPageTitle(aBookmarkOffset, aChapter) != 0) {
                    aChapter.set("");
                }

                CommentItem item = new CommentItem();
                item.offset = aBookmarkOffset;
                item.percent = b.getPercent();
                TextItem t = b.data;
                item.pageCount = t.position;
                item.pageNumber = aPageNumber.get();
                item.title = aChapter.get();
                bookmarkList.add(item);
            }
            handler.sendMessage(handler.obtainMessage(4098, bookmarkList));
        } finally {
            handler.sendMessage(handler.obtainMessage(4100));
        }
    }
}
