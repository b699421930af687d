/*
 * Writes the display order of all the given my-lists in the background. Each row's sort value is
 * updated by its inputDate with one shared update time, and a single code goes to the listener.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import unnamed.BookViewerHelper;
import unnamed.BookDatabaseHelper;
import unnamed.DatabaseUtils;
import unnamed.TableAccessor;
import unnamed.MyList;
import unnamed.MyListInfo;

public class MyListSortAsyncTask extends AbstractProgressAsyncTask<ArrayList<MyList>, Integer, Integer> {

    private WeakReference<Context> _contextWeakReference;

    private OnMyListSortListener _listener = null;

    public interface OnMyListSortListener {
        void onCompleteMyListSort(int result);
    }

    public MyListSortAsyncTask(Context context, OnMyListSortListener listener) {
        _contextWeakReference = new WeakReference<>(context);
        _listener = listener;
    }

    @Override
    public Integer doInBackground(final ArrayList<MyList>... params) {
        int errCode = 0;
        final ArrayList<MyList> myLists = params[0];

        final SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(_contextWeakReference.get());
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            DatabaseUtils.beginTransaction(database);
            // One timestamp is taken before the loop, so every row updated in this run gets the
            // same update time.
            final String updatedAt = BookViewerHelper.formatDateTime(new Date());
            final TableAccessor dao = new TableAccessor(database, 2);
            // All updates share one transaction, which commits only after the last update returns.
            // An empty list runs no updates and returns 0.
            for (int i = 0; i < myLists.size(); i++) {
                final MyListInfo row = myLists.get(i).info;
                final String id = row.inputDate;
                // The sort values already held in each MyListInfo are written as they are; the
                // list position i is not used to compute them.
                dao.updateMyListSort(row.sort, id, updatedAt);
            }
            DatabaseUtils.commitTransaction(database);
        } catch (Throwable e) {
            // Fixed code for any failure.
            errCode = -1874325247;
        } finally {
            // Called on success and on failure alike, including when database is still null.
            DatabaseUtils.endTransaction(database);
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
            _listener.onCompleteMyListSort(result);
        }
    }
}
