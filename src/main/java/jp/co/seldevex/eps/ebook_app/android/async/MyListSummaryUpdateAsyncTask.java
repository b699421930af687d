/*
 * Loads every stored my-list in the background, calls BookItem.loadSummary on each one, and wraps
 * the lists as MyListItems for the listener. This class starts no spinner.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;

import unnamed.BookItem;
import unnamed.MyList;

public class MyListSummaryUpdateAsyncTask extends AbstractProgressAsyncTask<Void, Integer, ArrayList<MyListItem>> {

    private WeakReference<Context> _contextWeakReference;

    private OnMyListSummaryUpdateListener _listener = null;

    public interface OnMyListSummaryUpdateListener {
        void onCompleteMyListSummaryUpdate(ArrayList<MyListItem> items);
    }

    public MyListSummaryUpdateAsyncTask(Context context, OnMyListSummaryUpdateListener listener) {
        _contextWeakReference = new WeakReference<>(context);
        _listener = listener;
    }

    @Override
    public ArrayList<MyListItem> doInBackground(final Void... params) {
        final ArrayList<MyListItem> items = new ArrayList<MyListItem>();

        final ArrayList<MyList> myLists = MyList.listMyLists(_contextWeakReference.get());
        for (final MyList myList : myLists) {
            // Cancellation is checked before each list, and a cancelled run returns an empty list
            // instead of the items built so far.
            if (this.isCancelled()) {
                return new ArrayList<MyListItem>();
            }

            MyListItem item = new MyListItem();
            // loadSummary is called with the list before the list is attached, so the item holds
            // the same MyList instance that was passed in.
            BookItem.loadSummary(myList, _contextWeakReference.get(), false);
            item.setMyList(myList);
            items.add(item);
        }

        return items;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onPostExecute(ArrayList<MyListItem> results) {
        if (_listener != null) {
            _listener.onCompleteMyListSummaryUpdate(results);
        }
    }
}
