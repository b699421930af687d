package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.EpubImportItem;

import unnamed.DatabaseUtils;
import unnamed.BookDatabaseHelper;
import unnamed.DownloadContentInfo;
import unnamed.BridgeFileUtils;
import unnamed.AppSettings;

/**
 * Task of importing EPUB.
 *
 *
 */
public class EpubImportAsyncTask extends AbstractProgressRunnableTask {

    /** OnEpubImportListener */
    private final OnEpubImportListener _listener;
    /** WeakReference */
    private final WeakReference<Context> _contextWeakReference;
    /** ハンドラ */
    private final Handler _handler = new Handler(Looper.getMainLooper());

    /**
     * コンストラクタ
     *
     * @param context - Context
     * @param listener - OnEpubImportListener
     */
    public EpubImportAsyncTask(Context context, OnEpubImportListener listener) {
        super();
        this._contextWeakReference = new WeakReference<Context>(context);
        this._listener = listener;
    }

    /**
     * Result.
     *
     */
    public static class EpubImportResult {
        /** Error code for importing EPUB process. */
        private int _result;
        /** Count in importing EPUB. */
        private int _successCount;
        /** List of import items. */
        private ArrayList<EpubImportItem> _importList;

        /**
         * コンストラクタ
         *
         * @param result - Error code.
         * @param successCount - Count to import.
         * @param list - List of items to be imported.
         */
        public EpubImportResult(int result, int successCount, ArrayList<EpubImportItem> list) {
            super();
            this._result = result;
            this._successCount = successCount;
            this._importList = list;
        }

        /**
         * List of items to be imported.
         *
         * @return List af items.
         */
        public ArrayList<EpubImportItem> getImportList() {
            return _importList;
        }

        /**
         * Error code for importing EPUB process.
         *
         * @return Error code.
         */
        public int getResult() {
            return _result;
        }

        /**
         * Count of imported EPUB.
         *
         * @return Count to import.
         */
        public int getSuccessCount() {
            return _successCount;
        }
    }

    /**
     * Import task end callback.
     *
     */
    public interface OnEpubImportListener {
        /**
         * Import task end callback.
         *
         * @param result - Result.
         */
        public void onCompleteEpubImport(EpubImportResult result);
    }

    /**
     * Import task.
     *
     * @param params - List to be imported.
     * @return Import result {@link EpubImportResult}
     */
    private EpubImportResult doInBackground(ArrayList<EpubImportItem> params) {
        // フォルダ取り込みの可否チェック
        int dlMode = AppSettings.getInstance(_contextWeakReference.get()).downloadMode;
        // Download mode 1 rejects the whole batch before any file is checked, returning the input
        // list with a count of 0.
        if (dlMode == 1) {
            // サーバーダウンロードの場合NG
            return new EpubImportResult(-1877651199, 0 , params);
        }

        int successCount = 0;
        int errorCode = 0;
        for (EpubImportItem epubImport : params) {
            // The context is fetched again for each item; it may be null if it was collected
            // during the loop.
            Context context = _contextWeakReference.get();
            int error;
            // ファイル存在チェック
            if (!BridgeFileUtils.pathExists(epubImport.getBook().getFilePath())) {
                error = -1874393855;
            } else {
                SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
                SQLiteDatabase db = null;
                try {
                    db = helper.getWritableDatabase();
                    // Saving book info and read position, and deleting the license and zip
                    // folders, all happen inside one transaction. The folder deletes are file
                    // operations, so ending the transaction without success does not restore them.
                    DatabaseUtils.beginTransaction(db);
                    // コンテンツ情報をDBに登録する.
                    epubImport.getBook().saveBookInfo(db);
                    epubImport.getBook().saveReadingInfo(db);
                    // Delete license folder.
                    BridgeFileUtils.deleteDirectoryTree(epubImport.getBook().getLicensePath());
                    // Delete Zip download folder
                    BridgeFileUtils.deleteDirectoryTree(DownloadContentInfo.getDownloadPath(context,
                        epubImport.getBook().getBookId(),
                        epubImport.getBook().getContentId(),
                        epubImport.getBook().isPreviewEpub()));
                    // Success is marked only after every step has completed. Any exception skips
                    // it, so endTransaction does not commit the DB writes.
                    DatabaseUtils.setTransactionSuccessful(db);
                    error = 0;
                } catch (Throwable e) {
                    // Any failure maps to one fixed code.
                    error = -1874393854;
                } finally {
                    DatabaseUtils.endTransaction(db);
                }
            }
            if (error == 0) {
                successCount++;
            } else {
                // errorCode holds only the last failing item's code. With 5 items where 2 fail,
                // successCount is 3 and the second failure's code is reported.
                errorCode = error;
            }
        }
        return new EpubImportResult(errorCode, successCount, params);
    }

    /**
     * End import task.
     *
     * @param result - Import result.
     */
    private void onPostExecute(EpubImportResult result) {
        // The context may already be null here; it is passed to dismissProgressSpinner as is.
        this.dismissProgressSpinner(this._contextWeakReference.get());
        this.setStatus(Status.FINISHED);
        if (this._listener != null) {
            this._listener.onCompleteEpubImport(result);
        }
    }

    /**
     * Start import task.
     */
    private void onPreExecute() {
        showProgressSpinner(_contextWeakReference.get());
        setStatus(Status.RUNNING);
    }

    /**
     * Task execution.<br>
     * Sets status with RUNNING, and Shows spinner. Executes import process.<br>
     * It is necessary to implement {@link OnEpubImportListener}.<br>
     *
     * @param params - List of items to be imported.
     */
    public void execute(ArrayList<EpubImportItem> params) {
        // The spinner and RUNNING status are set before the worker thread starts, and each call
        // starts a new thread.
        onPreExecute();
        Thread th = new Thread(new ImportTaskRunnable(params));
        th.start();
    }

    /**
     * run executes on the worker thread and stores the result in a field. postResult then runs on
     * the main looper through the outer handler.
     */
    public final class ImportTaskRunnable implements Runnable {

        /** List of items to be imported. */
        private final ArrayList<EpubImportItem> _itemList;
        /** Import result. */
        private EpubImportResult _result;

        /**
         * コンストラクタ
         *
         * @param list List of items to be imported.
         */
        private ImportTaskRunnable(ArrayList<EpubImportItem> list) {
            _itemList = list;
        }

        @Override
        public void run() {
            _result = runInBackground(EpubImportAsyncTask.this, _itemList);
            getHandler(EpubImportAsyncTask.this).post(() -> runOnPost(this));
        }

        /**
         * End import task.
         */
        private void postResult() {
            notifyPostExecute(EpubImportAsyncTask.this, _result);
        }
    }

    /**
     * These static helpers only forward to the outer instance.
     */
    private static Handler getHandler(EpubImportAsyncTask importTask) {
        return importTask._handler;
    }

    private static EpubImportResult runInBackground(EpubImportAsyncTask importTask, ArrayList<EpubImportItem> list) {
        return importTask.doInBackground(list);
    }

    private static void notifyPostExecute(EpubImportAsyncTask importTask, EpubImportResult result) {
        importTask.onPostExecute(result);
    }

    private static void runOnPost(ImportTaskRunnable task) {
        task.postResult();
    }
}
