/*
 * Runnable that builds the comment rows on a background thread and hands them to the fragment's
 * handler. It sorts the shared mark list in PageCacheUpdater.INSTANCE.cache.commentCache in place,
 * then works on a copy. It looks up each mark's page number and title by offset and fills a
 * CommentItem from the mark's entry data. Every run is bracketed by 4099 and 4100, with the row
 * list in a 4098 message between them.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import jp.co.seldevex.dnpiv.activity.TabListActivity;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

public final class CommentLoader implements Runnable
{
    public final CommentListFragment fragment;

    public final void run()
    {
        Handler handler = fragment.handler;
        // Posted before any work so the progress dialog appears on the handler's thread while
        // loading runs here.
        handler.sendMessage(handler.obtainMessage(4099));

        ArrayList items = new ArrayList();

        try
        {
            ArrayList marks;
            Iterator iterator;
            TabListActivity activity = (TabListActivity)fragment.getActivity();
            if (activity == null)
            {
                // A detached fragment ends the run without posting a list; the finally block still
                // posts 4100 so the dialog is dismissed.
                return;
            }
            // A non-zero decrementNonZero of sortType selects the reversed mode-2 ordering;
            // otherwise the mode-1 ordering is applied in its natural direction.
            if (ErrorLogger.decrementNonZero(activity.sortType) != 0)
            {
                PushResponseParser holder = PageCacheUpdater.INSTANCE.cache;
                BlockIndex blockindex = (BlockIndex)holder.commentCache;
                try
                {
                    Comparator comparator = Collections.reverseOrder(new CommentComparator(blockindex, 2));
                    // Sorting the shared list in place also changes the order any other reader of
                    // the cache sees.
                    Collections.sort((ArrayList)blockindex.list, comparator);
                }
                catch (ConcurrentModificationException e)
                {
                    // the list changed while sorting; it is used as it is
                }

                marks = (ArrayList)((BlockIndex)holder.commentCache).list;
                // Iterating a copy means later changes to the shared list cannot disturb the loop
                // below.
                ArrayList copy = new ArrayList(marks);
                iterator = copy.iterator();
            }
            else
            {
                PushResponseParser holder = PageCacheUpdater.INSTANCE.cache;
                BlockIndex blockindex1 = (BlockIndex)holder.commentCache;
                try
                {
                    CommentComparator commentcomparator1 = new CommentComparator(blockindex1, 1);
                    Collections.sort((ArrayList)blockindex1.list, commentcomparator1);
                }
                catch (ConcurrentModificationException e)
                {
                    // the list changed while sorting; it is used as it is
                }

                marks = (ArrayList)((BlockIndex)holder.commentCache).list;
                ArrayList copy = new ArrayList(marks);
                iterator = copy.iterator();
            }
            do
            {
                if(!iterator.hasNext())
                {
                    break;
                }
                Mark mark = (Mark)iterator.next();
                String s = mark.data.name;

                StringEx stringex = new StringEx();
                int i = BridgeFileUtils.convertOffsetToPage(s, stringex);
                // A non-zero lookup result falls back to an empty page number instead of skipping
                // the mark; the title lookup below does the same.
                if(i != 0)
                {
                    stringex.set("");
                }

                StringEx stringex1 = new StringEx();
                int j = BridgeFileUtils.getPageTitle(s, stringex1);
                if(j != 0)
                {
                    stringex1.set("");
                }

                CommentItem commentitem = new CommentItem();
                commentitem.offset = s;
                commentitem.percent = mark.getNumericId();
                commentitem.title = stringex1.get();
                commentitem.pageNumber = stringex.get();

                EntryRecord entry = mark.data;
                commentitem.pageCount = entry.pageCount;
                commentitem.detail = entry.description;
                commentitem.isbn = entry.isbn;

                items.add(commentitem);
            }while(true);
            // Sent only after every mark is converted; an empty list makes updateList show the
            // empty message.
            handler.sendMessage(handler.obtainMessage(4098, items));
            return;
        }
        finally
        {
            // Runs on every exit, including exceptions other than ConcurrentModificationException,
            // which still end the thread.
            handler.sendMessage(handler.obtainMessage(4100));
        }
    }

    public CommentLoader(CommentListFragment commentlistfragment)
    {
        super();
        fragment = commentlistfragment;
    }
}
