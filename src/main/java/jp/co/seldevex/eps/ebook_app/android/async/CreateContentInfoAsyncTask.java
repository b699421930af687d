/*
 * For each BookItem in the given list, creates and saves an index entry when none exists for its
 * file path. It then returns the same list, unchanged, to the listener.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import java.util.ArrayList;

import unnamed.BookItem;
import unnamed.BookIndex;

/**
 * 中継コンテンツ情報作成処理
 *
 *
 */
public class CreateContentInfoAsyncTask extends AbstractProgressAsyncTask<Object, Integer, ArrayList<BookItem>> {
    /** OnCreateContentInfoListener */
    private OnCreateContentInfoListener _listener;

    /**
     * コンストラクタ
     *
     * @param listener - OnCreateContentInfoListener
     */
    public CreateContentInfoAsyncTask(OnCreateContentInfoListener listener) {
        super();
        this._listener = listener;
    }

    @Override
    public ArrayList<BookItem> doInBackground(Object... params) {
        /** 取得対象の商品一覧 */
        @SuppressWarnings("unchecked")
        ArrayList<BookItem> orderable = (ArrayList<BookItem>) params[0];
        // params[0] must be an ArrayList of BookItem. The cast is unchecked, so a wrong element
        // type only fails when an item is read here.
        for (BookItem item : orderable) {
            // 格納先パスを元にDB検索を行い、有効な商品情報が存在するか否かを判定する
            String filePath = item.getFilePath();
            // 商品DBに存在しない場合は作成する
            if (!BookIndex.exists(filePath)) {
                BookIndex bookIndex = new BookIndex();
                // A non-zero code from create skips the item silently: nothing is saved, no error
                // is reported, and the item stays in the returned list.
                if (0 != bookIndex.create(filePath, item.book)) {
                    continue;
                }
                // The return value of save is ignored.
                bookIndex.save();
            }
        }
        // The same list object is returned, not a filtered copy.
        return orderable;
    }

    @Override
    public void onPostExecute(ArrayList<BookItem> result) {
        if (this._listener != null) {
            this._listener.onCompleteCreateContentInfo(result);
        }
    }

    /**
     * コンテンツ情報作成終了コールバック
     *
     */
    public interface OnCreateContentInfoListener {
        /**
         * コンテンツ情報作成終了コールバック通知
         *
         * @param orderable - 取得対象商品の{@code ArrayList<BookItem>}
         */
        public void onCompleteCreateContentInfo(ArrayList<BookItem> orderable);
    }
}
