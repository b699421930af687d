/*
 * Builds, on a background thread, one MyListItem per stored my-list and marks a list as selected
 * when the single given book already belongs to it. MyList.listMyLists supplies the lists, and for
 * each list the relation row is looked up through ReadingStateTable by the list's inputDate and
 * the book's ids. The spinner is shown in onPreExecute and dismissed in onCancelled or
 * onPostExecute, and the finished list goes to the listener.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;

import unnamed.BookItem;
import unnamed.BookMyListRelation;
import unnamed.ReadingStateTable;
import unnamed.BookDatabaseHelper;
import unnamed.MyList;

public class MyListAddSummaryUpdateAsyncTask extends AbstractProgressAsyncTask<ArrayList<BookItem>, Integer, ArrayList<MyListItem>> {

    private WeakReference<Context> _contextWeakReference;
    private OnMyListAddSummaryListener _listener = null;

    public interface OnMyListAddSummaryListener {
        void onCompleteMyListAddSummary(ArrayList<MyListItem> items);
    }

    public MyListAddSummaryUpdateAsyncTask(final Context context, OnMyListAddSummaryListener listener) {
        _contextWeakReference = new WeakReference<>(context);
        _listener = listener;
    }

    @Override
    public ArrayList<MyListItem> doInBackground(final ArrayList<BookItem>... params) {
        final ArrayList<BookItem> books = params[0];
        final ArrayList<MyListItem> items = new ArrayList<MyListItem>();

        // The lists are read once up front. Cancellation is checked only between lists, and a
        // cancelled run returns an empty list rather than the items built so far.
        final ArrayList<MyList> myLists = MyList.listMyLists(_contextWeakReference.get());
        for (final MyList myList : myLists) {
            boolean selected = false;

            if (this.isCancelled()) {
                return new ArrayList<MyListItem>();
            }

            for(final BookItem book : books) {
                // The lookup runs only for a one-book selection. With two or more books the loop
                // exits before any query, so every list comes out unselected; with no books the
                // loop body never runs and selected stays false.
                if (books.size() >= 2){
                    break;
                }
                final Context context = _contextWeakReference.get();
                final String myListId = myList.info.inputDate;
                final SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
                try {
                    final SQLiteDatabase database = helper.getReadableDatabase();
                    final BookMyListRelation row = new ReadingStateTable(database, 0).findRelation(myListId, book.getBookId(), book.getContentId());
                    // 登録済みで削除されていなければ選択状態
                    selected = row != null && row.deleteFlag == 0;
                } catch (Throwable e) {
                    // Any failure to open the database or read the row counts as not registered
                    // instead of aborting the whole list.
                    selected = false;
                }
                if (selected == true) {
                    break;
                }
            }

            MyListItem item = new MyListItem();
            item.setMyList(myList);
            item.setSelect(selected);
            items.add(item);
        }

        return items;
    }

    @Override
    public void onPreExecute() {
        showProgressSpinner(_contextWeakReference.get());
    }

    @Override
    public void onCancelled() {
        dismissProgressSpinner(_contextWeakReference.get());
    }

    @Override
    public void onPostExecute(ArrayList<MyListItem> results) {
        dismissProgressSpinner(_contextWeakReference.get());

        if (_listener != null) {
            _listener.onCompleteMyListAddSummary(results);
        }
    }
}
