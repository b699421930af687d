/*
 * Optionally sets the unacquired-new-book flag for the family in the reading-state table. It then
 * loads series continuation entries for a given table and the current date, and passes them as
 * BookItems to the listener. params[0] supplies the table name through toString and params[1] a
 * boolean as text; both must be present. Database errors in both phases are swallowed, so the
 * returned list is never null.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.DatabaseUtils;
import unnamed.BookDatabaseHelper;
import unnamed.KindedJsonParser;
import unnamed.BookItem;
import unnamed.BookContentDao;
import unnamed.BookArgs;
import unnamed.AppSettings;
import unnamed.ReadingStateTable;

/**
 * 続刊告知表示タスク
 *
 *
 */
public class ContinuationSummaryUpdateAsyncTask extends AbstractProgressAsyncTask<Object, Integer, ArrayList<BookItem>> {
    /** OnContinuationSummaryUpdateListener */
    private OnContinuationSummaryUpdateListener _listener = null;
    /** WeakReference */
    private WeakReference<Context> _contextWeakReference;

    /**
     * コンストラクタ
     * 
     * @param context - Context
     * @param listener - OnContinuationSummaryUpdateListener
     */
    public ContinuationSummaryUpdateAsyncTask(Context context, OnContinuationSummaryUpdateListener listener) {
        super();
        this._contextWeakReference = new WeakReference<Context>(context);
        this._listener = listener;
    }

    @Override
    public ArrayList<BookItem> doInBackground(Object... params) {
        String table = params[0].toString();
        // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text, such as
        // "1", means false and skips the update.
        boolean checked = Boolean.parseBoolean(params[1].toString());

        // チェックをタップした場合
        if(checked) {
            Context context = this._contextWeakReference.get();
            SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                // The update is committed only if setTransactionSuccessful is reached.
                // endTransaction in finally closes the transaction on success or error, and db may
                // still be null there if getWritableDatabase threw.
                DatabaseUtils.beginTransaction(db);
                AppSettings appSettiongs = AppSettings.getInstance(context);
                // 家族IDを元に未取得フラグを更新
                ReadingStateTable readingStateTable = new ReadingStateTable(db, 2);
                // Sets the flag to 1 for rows matching the family ID held in the settings.
                readingStateTable.updateUnacquiredNewBookFlag(1,appSettiongs.familyId);
                DatabaseUtils.setTransactionSuccessful(db);
            } catch (Throwable e) {

            } finally {
                DatabaseUtils.endTransaction(db);
            }
         }

        // 続刊情報を取得
        Context context = this._contextWeakReference.get();
        ArrayList<BookItem> bookInfoList = new ArrayList<BookItem>();

        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
        // The current date string is passed with the table name, and findSeriesContinuation
        // filters by both.
        String currentDate = KindedJsonParser.currentDateString();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            BookContentDao bookContentDao = new BookContentDao(db);
            ArrayList<BookArgs> bookInfos = bookContentDao.findSeriesContinuation(table, currentDate);
            for (BookArgs bookInfo : bookInfos) {
                BookItem bookItem = new BookItem(bookInfo);
                bookInfoList.add(bookItem);
            }
        } catch (Throwable e) {
        }
        // If the query or a conversion fails partway, the items added before the failure are still
        // returned.
        return bookInfoList;
    }

    @Override
    public void onPostExecute(ArrayList<BookItem> result) {
        if (this._listener != null) {
            this._listener.onCompleteContinuationSummaryUpdate(result);
        }
    }

    /**
     * 続刊情報更新終了コールバック
     *
     */
    public interface OnContinuationSummaryUpdateListener {
        /**
         * 続刊情報更新終了コールバック通知
         *
         * @param result - 続刊情報の{@code ArrayList<BookItem>}
         */
        public void onCompleteContinuationSummaryUpdate(ArrayList<BookItem> result);
    }
}
