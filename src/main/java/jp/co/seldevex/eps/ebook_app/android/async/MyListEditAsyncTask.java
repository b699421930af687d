/*
 * Saves edits to one my-list in the background. A rename runs in its own transaction, and then
 * each library book whose selection changed is added or removed. The rename and the book changes
 * are independent, so a failed rename does not stop the membership updates, and the listener gets
 * the last nonzero code.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import unnamed.BookViewerHelper;
import unnamed.BookDatabaseHelper;
import unnamed.DatabaseUtils;
import unnamed.TableAccessor;
import unnamed.MyList;
import unnamed.StringUtils;

public class MyListEditAsyncTask extends AbstractProgressAsyncTask<Object, Integer, Integer> {

    private WeakReference<Context> _contextWeakReference;

    private OnMyListEditListener _listener = null;

    public interface OnMyListEditListener {
        void onCompleteMyListEdit(int result);
    }

    public MyListEditAsyncTask(Context context, OnMyListEditListener listener) {
        _contextWeakReference = new WeakReference<>(context);
        _listener = listener;
    }

    @Override
    public Integer doInBackground(Object... params) {
        // params[0] must be a MyList and params[1] an ArrayList of LibraryItem. The list is copied
        // into a CopyOnWriteArrayList, so the loop walks a snapshot taken here.
        final MyList myList = (MyList)params[0];
        final CopyOnWriteArrayList<LibraryItem> items = new CopyOnWriteArrayList<>((ArrayList<LibraryItem>)params[1]);

        int errCode = 0;

        // The rename runs only when StringUtils.equalsIgnoreCaseNonBlank does not treat the stored
        // listName and newTitle as equal. The row is found by inputDate.
        if (!StringUtils.equalsIgnoreCaseNonBlank(myList.info.listName, myList.newTitle)) {
            // 本棚名更新
            final SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(_contextWeakReference.get());
            SQLiteDatabase database = null;
            int errorCode = 0;
            try {
                database = helper.getWritableDatabase();
                DatabaseUtils.beginTransaction(database);
                final String updatedAt = BookViewerHelper.formatDateTime(new Date());
                new TableAccessor(database, 2).updateMyListInfo(myList.info.inputDate, myList.newTitle, updatedAt);
                DatabaseUtils.commitTransaction(database);
            } catch (Throwable e) {
                // A local code holds the rename result until the transaction has ended, and it is
                // copied into errCode only when it is set.
                errorCode = -1874329087;
            } finally {
                DatabaseUtils.endTransaction(database);
            }

            if (errorCode != 0) {
                errCode = errorCode;
            }
        }

        for (final LibraryItem item : items) {
            if (!item.isChangeSelect()) {
                // 変更が無い場合はスキップ
                continue;
            }

            int result;
            if (item.isSelect()) {
                result = myList.addBook(_contextWeakReference.get(), item.getBook());
            } else {
                result = myList.removeBook(_contextWeakReference.get(), item.getBook());
            }

            // For example, a failed rename followed by one failing addBook returns the addBook
            // code. If every book call returns 0, the rename code stands.
            if (result != 0) {
                errCode = result;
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
            _listener.onCompleteMyListEdit(result);
        }
    }
}
