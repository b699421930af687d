/*
 * Looks up one BookItem from two string keys in the background. A progress spinner is shown in
 * onPreExecute and hidden by either onPostExecute or onCancelled. On normal completion the found
 * item goes to the listener.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;

import unnamed.BookItem;

/**
 * セルタッチ後のコンテンツの詳細情報取得
 *
 *
 */
public class DetailContentUpdateAsyncTask extends AbstractProgressAsyncTask<String, Integer, BookItem> {
    /** OnDetailContentUpdateListener */
    private OnDetailContentUpdateListener _listener = null;
    /** WeakReference */
    private WeakReference<Context> _contextWeakReference;

    /**
     * コンストラクタ
     *
     * @param context - Context
     * @param listener - OnDetailContentUpdateListener
     */
    public DetailContentUpdateAsyncTask(Context context, OnDetailContentUpdateListener listener) {
        super();
        this._contextWeakReference = new WeakReference<Context>(context);
        this._listener = listener;
    }

    /**
     * params must hold at least two strings. Both go to BookItem.findBook in order, and its result
     * goes unchanged to the listener.
     */
    @Override
    public BookItem doInBackground(String... params) {
        // 引数の2つの値を元にBookItemを取得
        return BookItem.findBook(this._contextWeakReference.get(), params[0], params[1]);
    }

    @Override
    public void onCancelled() {
        // スピナー非表示
        Context context = this._contextWeakReference.get();
        // Cancellation hides the spinner but never calls the listener.
        dismissProgressSpinner(context);
    }

    @Override
    public void onPostExecute(BookItem result) {
        // スピナー非表示
        Context context = this._contextWeakReference.get();
        // The spinner is hidden before the listener runs, so the listener starts with no spinner
        // showing.
        dismissProgressSpinner(context);
        if (this._listener != null) {
            this._listener.onCompleteDetailContentUpdate(result);
        }
    }

    @Override
    public void onPreExecute() {
        // スピナー表示
        Context context = this._contextWeakReference.get();
        showProgressSpinner(context);
    }

    /**
     * Displays the detail screen.
     *
     */
    public interface OnDetailContentUpdateListener {
        /**
         * Calls an action when detail screen shown.
         *
         * @param result - BookItem
         */
        public void onCompleteDetailContentUpdate(BookItem result);
    }
}
