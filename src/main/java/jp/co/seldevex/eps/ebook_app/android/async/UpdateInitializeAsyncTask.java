/*
 * Removes the "#Samples" book in doInBackground, and also appSettings.sampleBookId when sampleType
 * is 2. It then clears each shelf book's thumbnail cache and deletes the shelf rows in one
 * transaction. Every step reads the context through one weak reference. The status and count it
 * gathers travel in an UpdateInitializeResult to onPostExecute, which hands them to the listener
 * if one was given.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.BookItem;
import unnamed.DatabaseUtils;
import unnamed.PriceType;
import unnamed.TableAccessor;
import unnamed.ThumbnailPaths;

public class UpdateInitializeAsyncTask extends AbstractProgressAsyncTask<Void, Void, UpdateInitializeAsyncTask.UpdateInitializeResult> {

    /**
     * Held weakly so the task does not keep the context alive; each get() below may yield null
     * once the context has been collected.
     */
    private WeakReference<Context> _contextWeakReference;

    /**
     * May stay null, in which case onPostExecute drops the result.
     */
    private OnUpdateInitializeListener _listener = null;

    public UpdateInitializeAsyncTask(Context context, OnUpdateInitializeListener listener) {
        super();
        _contextWeakReference = new WeakReference<>(context);
        this._listener = listener;
    }

    @Override
    public UpdateInitializeResult doInBackground(Void... params) {

        AppSettings appSettings = AppSettings.getInstance(_contextWeakReference.get());

        // result keeps the "#Samples" removal status unless the second removal returns nonzero,
        // which replaces it; updateContentCount stays 0 unless that second removal returns 0.
        int result = 0;
        int updateContentCount = 0;

        result = BookItem.removeBook(_contextWeakReference.get(), "#Samples");
        if (result == 0) {
            result = 0;
        }
        // sampleType が 2 の場合は sampleBookId の本も処理する
        if (appSettings.sampleType == 2) {
            int sampleBookResult = BookItem.removeBook(_contextWeakReference.get(), appSettings.sampleBookId);
            if (sampleBookResult == 0) {
                updateContentCount = BookItem.countExpired(_contextWeakReference.get(), appSettings.sampleBookId);
            } else {
                result = sampleBookResult;
            }
        }

        // 本棚の本ごとにサムネイルをクリアしてから本棚の本を削除する
        Context context = _contextWeakReference.get();
        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            // Thumbnail clearing and shelf deletion share one transaction; endTransaction in the
            // finally runs on every path, even when getWritableDatabase throws and database is
            // still null.
            DatabaseUtils.beginTransaction(database);
            TableAccessor accessor = new TableAccessor(database, 0);
            ArrayList<BookContentInfo> shelfBooks = accessor.findShelfBooks();
            // Caches are cleared first, while findShelfBooks still supplies the book ids whose
            // rows deleteShelfBooks then removes.
            for(BookContentInfo bookContentInfo : shelfBooks) {
                // A nonzero freeSheet selects the free thumbnail location; zero selects the
                // purchased one.
                PriceType priceType = bookContentInfo.freeSheet != 0 ? PriceType.FREE : PriceType.PURCHASE;
                ThumbnailPaths thumbnailPaths = new ThumbnailPaths(context, bookContentInfo.bookId, priceType);
                thumbnailPaths.clearCache();
            }
            accessor.deleteShelfBooks();
            // Reached only if nothing above threw; any Throwable skips it and is caught without
            // touching result, so the returned status reflects the book removals alone.
            DatabaseUtils.setTransactionSuccessful(database);
        } catch (Throwable ignore) {
        } finally {
            DatabaseUtils.endTransaction(database);
        }

        return new UpdateInitializeResult(result, updateContentCount);
    }

    @Override
    public void onPostExecute(UpdateInitializeResult result) {
        if (_listener != null) {
            _listener.onCompleteUpdateInitialize(result);
        }
    }

    public interface OnUpdateInitializeListener {
        void onCompleteUpdateInitialize(UpdateInitializeResult result);
    }

    /**
     * Immutable carrier for the status code and expired count from doInBackground.
     */
    public static class UpdateInitializeResult {
        private int _result;
        private int _updateContentCount;

        public UpdateInitializeResult(int result, int updateContentCount) {
            this._result = result;
            this._updateContentCount = updateContentCount;
        }

        public int getResult() {
            return _result;
        }

        public int getUpdateContentCount() {
            return _updateContentCount;
        }
    }
}
