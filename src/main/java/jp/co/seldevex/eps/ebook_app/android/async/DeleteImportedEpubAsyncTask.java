/*
 * Deletes imported EPUB files and their local records on a plain worker thread, then reports a
 * DeleteEpubImportResult on the main thread. execute runs onPreExecute, which shows the spinner
 * and sets RUNNING, on the calling thread. It then starts a thread with DeleteTaskRunnable, which
 * calls doInBackground and posts onPostExecute through a main-looper Handler. The result carries
 * the last non-zero error code, the count of fully deleted items, and the original input list
 * whichever items failed.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import jp.co.seldevex.eps.ebook_app.android.list.item.EpubImportItem;

import unnamed.BookItem;
import unnamed.BridgeFileUtils;
import unnamed.AppSettings;

/**
 * 取込済EPUB削除タスク
 *
 *
 *
 */
public final class DeleteImportedEpubAsyncTask extends AbstractProgressRunnableTask {

    /** OnDeleteEpubImportListener */
    private final OnDeleteEpubImportListener listener;
    /** WeakReference */
    private final WeakReference<Context> _contextWeakReference;
    /** ハンドラ */
    private final Handler _handler;

    /**
     * DeleteEpubImportResult
     *
     */
    public static final class DeleteEpubImportResult {
        /** 削除結果 */
        private int result;
        /** 削除成功件数 */
        private int successCount;
        /** 削除済EPUB一覧 */
        private ArrayList<EpubImportItem> deleteList;

        /**
         * コンストラクタ
         *
         * @param result 削除結果
         * @param successCount 削除成功件数
         * @param deleteList 削除済EPUB一覧
         */
        public DeleteEpubImportResult(int result, int successCount, ArrayList<EpubImportItem> deleteList) {
            super();
            this.result = result;
            this.successCount = successCount;
            this.deleteList = deleteList;
        }
        /**
         * 削除済EPUB一覧
         *
         * @return 削除済EPUB一覧
         */
        public final ArrayList<EpubImportItem> getDeleteList() {
            return deleteList;
        }
        /**
         * 削除結果
         *
         * @return 削除結果
         */
        public final int getResult() {
            return result;
        }
        /**
         * 削除成功件数
         *
         * @return 削除成功件数
         */
        public final int getSuccessCount() {
            return successCount;
        }
        /**
         * 削除済EPUB一覧
         *
         * @param deleteList 削除済EPUB一覧
         */
        public final void setDeleteList(ArrayList<EpubImportItem> deleteList) {
            this.deleteList = deleteList;
        }
        /**
         * 削除結果
         *
         * @param result 削除結果
         */
        public final void setResult(int result) {
            this.result = result;
        }
        /**
         * 削除成功件数
         *
         * @param successCount 削除成功件数
         */
        public final void setSuccessCount(int successCount) {
            this.successCount = successCount;
        }
    }

    /**
     * 削除終了コールバック
     *
     */
    public interface OnDeleteEpubImportListener {

        /**
         * 削除終了コールバック通知
         *
         * @param result - 削除結果
         */
        public void onCompleteDeleteEpubImport(DeleteEpubImportResult result);
    }

    /**
     * コンストラクタ
     *
     * @param context - Context
     * @param listener - OnDeleteEpubImportListener
     */
    public DeleteImportedEpubAsyncTask(Context context, OnDeleteEpubImportListener listener) {
        super();
        // The Context must be non-null here. It is stored weakly afterwards, so onPreExecute and
        // onPostExecute throw if it has since been collected.
        Objects.requireNonNull(context);

        this.listener = listener;
        _contextWeakReference = new WeakReference<>(context);

        // Bound to the main looper so the posted completion runs on the main thread, whichever
        // thread ran the deletion.
        this._handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 内部ストレージ格納EPUB削除
     *
     * @param item - 削除対象のコンテンツ
     * @return 削除結果 0以外=エラー
     */
    private final int deleteFileToInternalStorage(BookItem item) {
        // 削除処理
        String path = item.getFilePath();
        // A false result from deleteQuietly, including when the path does not exist, gives a fixed
        // code, and the record is not deleted.
        if (!BridgeFileUtils.deleteQuietly(path)) {
            // 削除対象が無い場合もエラーとする
            return -1877651196;
        }
        return 0;
    }

    /**
     * 取込済EPUB削除実施
     *
     * @param params - List&lt;EpubImportItem&gt;
     * @return 削除結果 ({@link DeleteEpubImportResult}
     */
    private final DeleteEpubImportResult doInBackground(ArrayList<EpubImportItem> params) {
        int successCount = 0;
        int errecode = 0;

        // DLモードチェック
        int dlMode = AppSettings.getInstance(_contextWeakReference.get()).downloadMode;
        // downloadMode 1 rejects the whole batch before any file is touched: successCount is 0 and
        // the input list is returned.
        if (dlMode == 1) {
            // サーバーDLの場合NG
            return new DeleteEpubImportResult(-1877651195, 0 , params);
        }

        // 繰り返し削除実行
        for (EpubImportItem d : params) {
            // 内部ストレージに格納されている場合削除処理
            BookItem book = d.getBook();
            // A null book throws here, on the worker thread, before any result is posted.
            Objects.requireNonNull(book);
            int error = deleteFileToInternalStorage(book);
            if (error == 0) {
                // DB削除
                error = d.getBook().deleteLocal(_contextWeakReference.get());
                if (error == 0) {
                    successCount++;
                } else {
                    // errecode keeps only the latest failure. For example, three items where the
                    // first fails with A and the third with B give B, with successCount 1.
                    errecode = error;
                }
            } else {
                errecode = error;
            }
        }
        // The loop never stops at a failure, so every item is attempted.
        return new DeleteEpubImportResult(errecode, successCount, params);
    }

    /**
     * finish
     *
     * @param result - 削除結果 {@link DeleteEpubImportResult}
     */
    private final void onPostExecute(DeleteEpubImportResult result) {
        Context context = _contextWeakReference.get();
        Objects.requireNonNull(context);
        // The spinner is dismissed and the status set to FINISHED before the listener runs.
        dismissProgressSpinner(context);
        this.setStatus(Status.FINISHED);
        if (this.listener != null) {
            this.listener.onCompleteDeleteEpubImport(result);
        }
    }


    /**
     * start
     */
    private final void onPreExecute() {
        Context context = this._contextWeakReference.get();
        Objects.requireNonNull(context);
        // Runs on the thread that calls execute, before the worker thread starts.
        this.showProgressSpinner(context);
        this.setStatus(Status.RUNNING);
    }

    /** 削除タスク */
    public final class DeleteTaskRunnable implements Runnable {

        /** 削除対象アイテム一覧 */
        private final ArrayList<EpubImportItem> itemList;
        /** 削除結果 */
        private DeleteEpubImportResult result;

        /**
         * コンストラクタ
         *
         * @param list 削除対象アイテム一覧
         */
        public DeleteTaskRunnable(ArrayList<EpubImportItem> list) {
            super();
            Objects.requireNonNull(list);
            itemList = list;
        }

        /**
         * 別スレッドで削除を実行する。<br>
         * 結果はハンドラ経由でUIスレッドに投げる。
         */
        @Override
        public void run() {
            // The worker computes the result first, then posts a lambda to the main looper that
            // reads the field just written.
            result = DeleteImportedEpubAsyncTask.this.doInBackground(itemList);
            _handler.post(() -> {
                DeleteEpubImportResult r = result;
                Objects.requireNonNull(r);
                DeleteImportedEpubAsyncTask.this.onPostExecute(r);
            });
        }
    }

    /**
     * 削除タスク実行
     * 
     * @param params 削除対象アイテム一覧
     */
    public final void execute(ArrayList<EpubImportItem> params) {
        // A null list is rejected before the spinner is shown.
        Objects.requireNonNull(params);

        onPreExecute();

        DeleteTaskRunnable r = new DeleteTaskRunnable(params);
        // Each execute call starts a new thread; nothing here blocks a second call while one is
        // still running.
        Thread th = new Thread(r);
        th.start();
    }
}
