/*
 * Deletes content records that findPurchasedNotRecommended reports, together with their cached
 * thumbnails. doInBackground reads those records first and clears each one's thumbnail cache using
 * its content id and purchase type. It then runs deleteUnrecommendedContent inside a transaction
 * on a writable database. onPostExecute tells the listener the task has finished but passes no
 * success or failure information.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.BookArgs;
import unnamed.BookContentDao;
import unnamed.BookItem;
import unnamed.BookDatabaseHelper;
import unnamed.DatabaseUtils;
import unnamed.ThumbnailPaths;

/** 未購入コンテンツのリソースを削除する非同期処理クラス */
public class NotPurchasedContentDeleteAsyncTask extends AbstractProgressAsyncTask<Void, Void, Void> {

    /** リスナ */
    private OnNotPurchaseContentDeleteListener _listener = null;

    /** 未購入コンテンツ削除完了リスナ */
    public interface OnNotPurchaseContentDeleteListener {
        void onCompleteNotPurchaseContentDelete();
    }

    /** コンテキストの弱参照を保持 */
    private WeakReference<Context> _contextWeakReference;

    /**
     * コンストラクタ.
     * @param context 呼び出し元アクティビティ
     * @param listener 削除完了時のリスナ
     */
    public NotPurchasedContentDeleteAsyncTask(Context context, OnNotPurchaseContentDeleteListener listener) {
        _contextWeakReference = new WeakReference<Context>(context);
        _listener = listener;
    }

    /**
     * Always returns null; the outcome is not passed on.
     */
    @Override
    public Void doInBackground(Void... params) {
        // 表紙等を削除する書籍一覧を取得
        Context context = _contextWeakReference.get();
        // Filled only from the read below; the book ids must be taken before the rows holding them
        // are deleted.
        ArrayList<BookItem> books = new ArrayList<BookItem>();
        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // If reading fails, no thumbnails are cleared and the delete below is skipped.
            ArrayList<BookArgs> contents = new BookContentDao(db).findPurchasedNotRecommended();
            for (BookArgs content : contents) {
                books.add(new BookItem(content));
            }
        } catch (Throwable e) {
            return null;
        }

        // データ削除前に、サムネイル類を削除
        for (BookItem book : books) {
            // Each book gets its own ThumbnailPaths built from its content id and purchase type.
            new ThumbnailPaths(_contextWeakReference.get(), book.getContentId(), book.getPurchaseType()).clearCache();
        }

        // データを削除
        SQLiteOpenHelper dbHelper = BookDatabaseHelper.getInstance(_contextWeakReference.get());
        SQLiteDatabase db = null;

        try {
            // The delete needs a writable handle, unlike the read above.
            db = dbHelper.getWritableDatabase();
            DatabaseUtils.beginTransaction(db);
            BookContentDao bookDao = new BookContentDao(db);
            bookDao.deleteUnrecommendedContent();
            // Reached only when the delete returns without throwing; a throw skips the success
            // mark before the transaction ends.
            DatabaseUtils.markSuccessful(db);
        } catch (Throwable e) {
        }
        // Placed after the try/catch, so it runs whether or not the delete threw.
        DatabaseUtils.endTransaction(db);

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Called after every run, including when the read or delete failed.
        if (_listener != null) {
            _listener.onCompleteNotPurchaseContentDelete();
        }
    }
}
