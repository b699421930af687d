/*
 * Inserts a new my-list row in one database transaction on a background thread and reports a
 * result code plus a copy of the list to the listener. The row's key fields are filled in here
 * from the current time and the stored user id before the insert.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.Date;

import unnamed.AppSettings;
import unnamed.BookViewerHelper;
import unnamed.BookDatabaseHelper;
import unnamed.DatabaseUtils;
import unnamed.TableAccessor;
import unnamed.MyList;
import unnamed.MyListInfo;

public class MyListCreateAsyncTask extends AbstractProgressAsyncTask<MyList, Void, MyListCreateAsyncTask.MyListCreateResult> {

    private WeakReference<Context> _contextWeakReference;

    private OnMyListCreateListener _listener = null;

    public interface OnMyListCreateListener {
        void onCompleteMyListCreate(int result, MyList myList);
    }

    /**
     * Holds the code and a clone of the list taken when the result is built. getMyList returns a
     * further clone on each call.
     */
    public static class MyListCreateResult {
        private int _result;
        private MyList _myList = null;

        public MyListCreateResult(int result, MyList myList) {
            _result = result;
            _myList = myList.clone();
        }

        public int getResult() {
            return _result;
        }

        public MyList getMyList() {
            return _myList.clone();
        }
    }

    public MyListCreateAsyncTask(Context context, OnMyListCreateListener listener) {
        _contextWeakReference = new WeakReference<>(context);
        _listener = listener;
    }

    @Override
    public MyListCreateAsyncTask.MyListCreateResult doInBackground(final MyList... params) {
        int errCode = 0;
        final MyList myList = params[0];
        // params[0] is the list to create, and only its info object is filled in and written.
        final Context context = _contextWeakReference.get();
        final SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
        final AppSettings settings = AppSettings.getInstance(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            DatabaseUtils.beginTransaction(database);
            final Date date = new Date();
            // One Date feeds both strings, so the key in inputDate and the updateDate describe the
            // same instant. Other tasks use inputDate as the list id in their lookups.
            final String id = BookViewerHelper.formatDateTimeMillis(date);
            final String updatedAt = BookViewerHelper.formatDateTime(date);
            final MyListInfo row = myList.info;
            // The caller's MyListInfo is changed in place before the insert, so these fields stay
            // set even when the insert fails.
            row.inputDate = id;
            row.userId = settings.userId;
            row.deleteFlag = 0;
            row.updateDate = updatedAt;
            row.syncDate = "";
            new TableAccessor(database, 2).insertMyList(row);
            DatabaseUtils.commitTransaction(database);
        } catch (Throwable e) {
            // Fixed code for any failure; 0 means success.
            errCode = -1874329343;
        } finally {
            // Runs on both paths: after the commit on success, or after the catch on failure.
            // database is still null here if getWritableDatabase threw.
            DatabaseUtils.endTransaction(database);
        }
        return new MyListCreateAsyncTask.MyListCreateResult(errCode, myList);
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
    public void onPostExecute(MyListCreateAsyncTask.MyListCreateResult results) {
        dismissProgressSpinner(_contextWeakReference.get());

        if (_listener != null) {
            _listener.onCompleteMyListCreate(results.getResult(), results.getMyList());
        }
    }
}
