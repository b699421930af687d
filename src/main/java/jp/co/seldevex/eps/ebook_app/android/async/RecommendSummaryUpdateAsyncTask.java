/*
 * Reads one page of recommended books for the current user, starting at a given offset, and passes
 * them to a listener as LibraryItem rows. doInBackground reads the rows through
 * BookContentDao.findRecommendedBooks inside a try that catches only DataAccessException. It then
 * wraps each row in a BookItem and then a LibraryItem, stopping early if the task is cancelled.
 * onPostExecute delivers the list.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import unnamed.AppSettings;
import unnamed.BookArgs;
import unnamed.BookContentDao;
import unnamed.BookItem;
import unnamed.DataAccessException;
import unnamed.BookDatabaseHelper;

/** おすすめ一覧を取得する非同期処理クラス。 */
public class RecommendSummaryUpdateAsyncTask extends AbstractProgressAsyncTask<Integer, Integer,
        ArrayList<LibraryItem>> {

    /** おすすめ一覧取得完了リスナ */
    public interface OnRecommendSummaryUpdateListener {
        void onCompleteRecommendSummaryUpdate(ArrayList<LibraryItem> bookList);
    }

    /** リスナ */
    private OnRecommendSummaryUpdateListener _listener = null;

    /** コンテキストの弱参照を保持 */
    private WeakReference<Context> _contextWeakReference;

    /**
     * コンストラクタ.
     *
     * @param context  呼び出し元アクティビティ
     * @param listener 取得完了時のリスナ
     */
    public RecommendSummaryUpdateAsyncTask(Context context, OnRecommendSummaryUpdateListener listener) {
        _contextWeakReference = new WeakReference<Context>(context);
        _listener = listener;
    }

    /**
     * 引数 Integer... offset 開始位置.
     */
    @Override
    public ArrayList<LibraryItem> doInBackground(Integer... args) {
        // 開始位置
        int offset = args[0];
        // Returned even when the read fails, so the listener gets an empty list rather than null.
        ArrayList<LibraryItem> libraryItems = new ArrayList<LibraryItem>();

        // The settings supply only the user id that scopes the recommendation query.
        AppSettings settings = AppSettings.get(_contextWeakReference.get());
        Context context = _contextWeakReference.get();
        final String userId = settings.userId;
        ArrayList<BookItem> books = new ArrayList<BookItem>();
        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
        try {
            // Only DataAccessException is caught; any other exception thrown by the read
            // propagates out of doInBackground.
            SQLiteDatabase db = helper.getReadableDatabase();
            BookContentDao bookDao = new BookContentDao(db);

            // おすすめ書籍を取得
            ArrayList<BookArgs> contents = bookDao.findRecommendedBooks(offset, userId);

            for (BookArgs content : contents) {
                BookItem book = new BookItem(content);
                books.add(book);
            }
        } catch (DataAccessException e) {
        }

        for (BookItem book : books) {
            LibraryItem item = new LibraryItem();
            item.setBook(book);
            // The book's volume number is stored in the item's download-progress slot.
            item.setDownloadProgress(book.getVolumeNumber());
            libraryItems.add(item);

            // Checked after the add, so a cancelled task returns the items built so far, including
            // the current one.
            if (isCancelled()) {
                break;
            }
        }

        return libraryItems;
    }

    @Override
    public void onPostExecute(ArrayList<LibraryItem> items) {
        // Receives the items in the order findRecommendedBooks returned.
        if (_listener != null) {
            _listener.onCompleteRecommendSummaryUpdate(items);
        }
    }
}
