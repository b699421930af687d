/*
 * Applies the user's my-list membership changes for a set of books in the background. For each
 * MyListItem whose selection changed, every book is added to or removed from that list, and the
 * final code goes to the listener after the spinner is hidden.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;

import unnamed.BookItem;
import unnamed.MyList;

public class MyListContentEditAsyncTask extends AbstractProgressAsyncTask<Object, Integer, Integer> {

    private WeakReference<Context> _contextWeakReference;

    private OnMyListContentEditListener _listener = null;

    public interface OnMyListContentEditListener {
        void onCompleteMyListContentEdit(int result);
    }

    public MyListContentEditAsyncTask(Context context, OnMyListContentEditListener listener) {
        _contextWeakReference = new WeakReference<>(context);
        _listener = listener;
    }

    @Override
    public Integer doInBackground(Object... args) {
        final ArrayList<BookItem> books = (ArrayList<BookItem>) args[0];
        final ArrayList<MyListItem> myLists = (ArrayList<MyListItem>) args[1];

        int errCode = 0;

        for (final MyListItem item : myLists) {
            if (!item.isChangeSelect()) {
                // 変更が無い場合はスキップ
                continue;
            }

            for (final BookItem book : books) {
                final MyList myList = item.getMyList();

                int result;
                if (item.isSelect()) {
                    result = myList.addBook(_contextWeakReference.get(), book);
                } else {
                    result = myList.removeBook(_contextWeakReference.get(), book);
                }

                // Failures don't stop the loop, and only the last nonzero code is kept. If two
                // calls return codes A and then B, B is reported; 0 means every call returned 0.
                if (result != 0) {
                    errCode = result;
                }
            }
        }

        return errCode;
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
    public void onPostExecute(Integer result) {
        dismissProgressSpinner(_contextWeakReference.get());

        if (_listener != null) {
            _listener.onCompleteMyListContentEdit(result);
        }
    }
}
