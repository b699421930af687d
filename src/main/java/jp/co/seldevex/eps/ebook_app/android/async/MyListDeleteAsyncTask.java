/*
 * Deletes a my-list in the background. Inside one transaction, the list row is flagged as deleted
 * with a fresh update time, and the list's book relation rows for the same list id and user are
 * removed. The code and a clone of the item go to the listener once the spinner is hidden.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;

import unnamed.BookViewerHelper;
import unnamed.ReadingStateTable;
import unnamed.BookDatabaseHelper;
import unnamed.DatabaseUtils;
import unnamed.TableAccessor;
import unnamed.MyList;
import unnamed.MyListInfo;

public class MyListDeleteAsyncTask extends AbstractProgressAsyncTask<MyListItem, Integer, MyListDeleteAsyncTask.MyListDeleteResult> {

    private WeakReference<Context> _contextWeakReference;

    private OnMyListDeleteListener _listener = null;

    public interface OnMyListDeleteListener {
        void onCompleteMyListDelete(int result, MyListItem item);
    }

    /**
     * Keeps a clone of the item made when the result is built and returns another clone from
     * getItem.
     */
    public static class MyListDeleteResult {
        private int _result;
        private MyListItem _item = null;

        public MyListDeleteResult(int result, MyListItem item) {
            _result = result;
            _item = item.clone();
        }

        public int getResult() {
            return _result;
        }

        public MyListItem getItem() {
            return _item.clone();
        }
    }

    public MyListDeleteAsyncTask(Context context, OnMyListDeleteListener listener) {
        _contextWeakReference = new WeakReference<>(context);
        _listener = listener;
    }

    @Override
    public MyListDeleteResult doInBackground(final MyListItem... params) {
        int errCode = 0;
        final MyListItem item = params[0];
        final MyList myList = item.getMyList();
        final Context context = _contextWeakReference.get();
        // The list's inputDate serves as its id in both tables, and userId narrows the relation
        // delete to that user.
        final MyListInfo row = myList.info;
        final SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            DatabaseUtils.beginTransaction(database);
            final String updatedAt = BookViewerHelper.formatDateTime(new Date());
            // The list row is kept and only marked, while the relation rows are removed. The
            // commit is reached only when both calls return without throwing.
            new TableAccessor(database, 2).markDeleted(row.inputDate, updatedAt);
            new ReadingStateTable(database, 0).deleteRows(row.inputDate, row.userId);
            DatabaseUtils.commitTransaction(database);
        } catch (Throwable e) {
            // Fixed code for any failure; 0 means success.
            errCode = -1874328831;
        } finally {
            // Always called, including when getWritableDatabase threw and database is still null.
            DatabaseUtils.endTransaction(database);
        }
        return new MyListDeleteResult(errCode, item);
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
    public void onPostExecute(MyListDeleteResult result) {
        dismissProgressSpinner(_contextWeakReference.get());

        if (_listener != null) {
            // The listener receives a clone, not the MyListItem that was passed to execute.
            _listener.onCompleteMyListDelete(result.getResult(), result.getItem());
        }
    }
}
