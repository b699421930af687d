/*
 * Runs a queue of download items one at a time, choosing a task for each item and chaining
 * follow-up tasks as each one ends. enqueue adds an item to both the list and the key map under
 * syncLock, and startNext reads the head without removing it and launches a preview, thumbnail or
 * book task on the thread pool executor. onFinish either hands the same item to the next stage
 * (preview to book, book to post-processing) or drops it from the queue and starts the next one.
 * Completion reaches the base class only when the queue is empty or a specific result code
 * arrives. pendingItems and itemsByKey are always added to, removed from and cleared together.
 */
package jp.co.seldevex.eps.ebook_app.service;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppSettings;
import unnamed.BookDownloadTask;
import unnamed.BookIndex;
import unnamed.CipherLock;
import unnamed.DivfDownloadTask;
import unnamed.DownloadContentInfo;
import unnamed.DownloadState;
import unnamed.EbookDownloadTask;
import unnamed.PreviewDownloadTask;
import unnamed.StringUtils;
import unnamed.ThumbnailDownloadTask;

/**
 * マルチ書籍用ダウンロードコントローラ
 */
public final class DownloadQueueController extends BaseDownloadTask
{
    /** 実行中書籍ダウンロードタスク */
    public unnamed.BaseDownloadTask currentTask;
    /** ダウンロード対象書籍リスト */
    public final ArrayList<DownloadContentInfo> pendingItems;
    /** ダウンロード対象書籍リマップ */
    public final HashMap<String, DownloadContentInfo> itemsByKey;
    /** タスクリスナ */
    public unnamed.BaseDownloadTask.DownloadListener taskListener;
    /** 次タスク用 コンテンツID */
    public String bookCode;
    /** 次タスク用 基盤リクエスト */
    public BookIndex baseRequest;
    /** ストリーム種別 */
    public String streamKind;
    /** 同期ロック */
    public final CipherLock syncLock;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param processType 種別
     */
    public DownloadQueueController (Context context, int processType)
    {
        super(context, processType);
        this.currentTask = null;                         // 未初期化
        this.pendingItems = new ArrayList<>();   // 待ち行列
        this.itemsByKey = new HashMap<>();   // キー地図
        this.taskListener = null;                        // リスナー未設定
        // bookCode and streamKind start empty rather than null: startNext treats a blank bookCode
        // as having no content ID, and the empty streamKind is passed as it is to
        // DivfDownloadTask.
        this.bookCode = "";                              // コンテンツID未設定
        this.baseRequest = null;                         // 基盤要求未設定
        this.streamKind = "";                            // ストリーム種未設定
        // syncLock guards pendingItems and itemsByKey, and the facade takes the same lock when it
        // reads or edits them from outside.
        this.syncLock = new CipherLock();
        this.syncLock.mode = 0;
    }

    /** 現在のダウンロードタスクを停止する */
    @Override
    public final void stop ()
    {
        // 現在実行中のダウンロードタスクを停止する
        unnamed.BaseDownloadTask task = this.currentTask;
        if (task != null) {
            // Dropping the reference after cancelling makes isRunning and getProgress report no
            // task (false and 0).
            task.cancel(true);
            this.currentTask = null;
        }
        // 以後ダウンロードされないようにキューをクリアする
        this.pendingItems.clear();
        // With both collections cleared, a later startNext finds nothing and returns 0.
        this.itemsByKey.clear();
    }

    /** プログレス率取得 */
    @Override
    public final int getProgress ()
    {
        unnamed.BaseDownloadTask task = this.currentTask;
        return (task == null) ? 0 : task.getProgress();
    }

    /** ダウンロードのリソースをクリアする */
    @Override
    public final void release ()
    {
        // Unlike stop, this does not cancel the current task; it only drops the reference.
        // Clearing taskListener means tasks created afterwards get no listener until one is set
        // again.
        AppSettings.refresh();
        this.currentTask = null;    // 実行タスク未設定
        this.pendingItems.clear();  // 処理待ちリスト解除
        this.itemsByKey.clear();    // キーの地図を解除
        this.taskListener = null;   // タスクリスナ未設定
    }

    /** 待ち行列の先頭を起動する */
    @Override
    public final int startNext ()
    {
        // 作業中の場合は何もしない
        if (isAsyncTaskRunning(this.currentTask)) {
            // While a task is still running, this nonzero code is returned instead of 0 and the
            // queue is left as it is.
            return -1873411839;
        }

        // 先頭要素を取得する（キューからは削除しない）
        DownloadContentInfo item = null;
        // The head stays queued until onFinish removes it by key, and onFinish keeps it there when
        // the phase is DOWNLOAD_CANCEL.
        this.syncLock.lock();
        {
            if (this.pendingItems.size() > 0) {
                item = this.pendingItems.get(0);
            }
        }
        this.syncLock.unlock();

        // 待ち行列が空の場合は何もしない
        if (item == null) {
            return 0;
        }

        // 基本設定値を作成する
        BookIndex cipher = new BookIndex();
        // isPrivate picks both the book task class and the arguments the task is started with.
        boolean isPrivate = item.isPrivate;

        // プレビューダウンロードタスクを選択する
        // A cover (downloadType 2) is never a book, whatever its content and sale types.
        if (item.downloadType != 2 && item.contentType == 0 &&
                item.saleType == 0) {
            // For example, downloadType 1 with contentType 0 and saleType 0 gets a preview.
            // downloadType 2 always gets a thumbnail. downloadType 1 with contentType 1 gets a
            // BookDownloadTask, or a DivfDownloadTask when the item is private.
            this.currentTask = new PreviewDownloadTask(this.context, this);
        }
        // サムネイルダウンロードタスクを選択する
        else if (item.downloadType == 2) {
            ThumbnailDownloadTask task = new ThumbnailDownloadTask(this.context, this);
            // The thumbnail task's counters are reset to 0 before it starts.
            task.downloadedCount = 0;
            task.retryCount = 0;
            this.currentTask = task;
        }
        // 以上以外は書籍ダウンロードタスクを選択する
        else {
            this.currentTask = (!isPrivate) ? new BookDownloadTask(this.context, this)
                    : new DivfDownloadTask(this.context, this, this.streamKind);
        }

        // リスナー及びタスクを起動する
        unnamed.BaseDownloadTask task = this.currentTask;
        task.listener = this.taskListener;
        // There are three argument shapes. A private item gets item, baseRequest and true.
        // Otherwise a non-blank bookCode gets item, a new empty BookIndex and bookCode, and with
        // no bookCode only the item and the new BookIndex are passed.
        if (isPrivate) {
            // プライベートBOOKは基盤リクエストを指定して起動する
            task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    item, this.baseRequest, isPrivate);
        }
        else if (!StringUtils.isBlank(this.bookCode)) {
            // コンテンツIDと共に実行する
            this.currentTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    item, cipher, this.bookCode);
        }
        else {
            // コンテンツIDが未設定の場合はIDなしで実行する
            this.currentTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    item, cipher);
        }
        // 0 is returned both after a start and when the queue is empty, so callers need isRunning
        // to tell these apart.
        return 0;
    }

    /**
     * 通知時の進捗画面を更新する
     * @param state 設定情報
     */
    @Override
    public final void onStart (unnamed.BaseDownloadTask.Progress state)
    {
        if (this.listener != null) {
            // 進捗率（最大100）
            int percent;
            if (state.start != 0L) {
                // The product is computed in long before the cast. For example, start 2000 and end
                // 500 gives 25, and end 3000 gives 150, which is capped to 100. A start of 0
                // yields 0 rather than dividing by zero.
                percent = (int) ((state.end * 100L) / state.start);
                if (percent > 100) {
                    percent = 100;
                }
            }
            else {
                percent = 0;
            }
            DownloadProgress progress = new DownloadProgress(state.state, percent);
            progress.summary = state.label;
            progress.retries = state.count;
            progress.offset = state.flags;
            // enabled is copied only when state.label matches a queued key; otherwise the
            // DownloadProgress default stands.
            if (this.itemsByKey.containsKey(state.label)) {
                progress.enabled = this.itemsByKey.get(state.label).enabled;
            }
            this.listener.onProgressDownload(this.taskType, progress);
        }
    }

    /** 現在実行中か否か */
    @Override
    public final boolean isRunning ()
    {
        // 実行中の非同期タスクがあるか否かを返す
        return isAsyncTaskRunning(this.currentTask);
    }

    /**
     * ダウンロード完了/中断時
     * @param state 処理結果
     */
    @Override
    public final void onFinish (unnamed.BaseDownloadTask.TaskState state)
    {
        int resultCode = state.priority;
        // The follow-up task is given these clone() results rather than the finished task's own
        // objects.
        DownloadContentInfo itemCopy = state.settings.clone();
        BookIndex cipherCopy = state.buffer.clone();

        // プレビュー完了時
        if (this.currentTask != null && this.currentTask instanceof PreviewDownloadTask &&
                resultCode == 0 && state.phase != DownloadState.DOWNLOAD_CANCEL) {
            // タスクを切替える
            this.currentTask = new BookDownloadTask(this.context, this);
            this.currentTask.listener = this.taskListener;

            // 非同期で書籍ダウンロードを開始する
            this.currentTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    itemCopy, cipherCopy);
            return;
        }

        // 書籍完了時
        if (this.currentTask != null && this.currentTask instanceof BookDownloadTask &&
                resultCode == 0 && state.phase != DownloadState.DOWNLOAD_CANCEL &&
                state.phase != DownloadState.DOWNLOAD_EXIT) {
            // ダウンロード後処理を開始する
            boolean isDIVF = StringUtils.equalsIgnoreCaseNonBlank(cipherCopy.info.format, "DIVF4");
            unnamed.BaseDownloadTask task;
            if (isDIVF) {
                task = new DivfDownloadTask(this.context, this, this.streamKind);
            }
            else {
                EbookDownloadTask ebookTask = new EbookDownloadTask(this.context, this);
                ebookTask.files = new ArrayList<>();
                task = ebookTask;
            }
            this.currentTask = task;

            // 後処理タスクを非同期で実行する
            task.listener = this.taskListener;
            task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    itemCopy, cipherCopy);
            return;
        }

        // 中断せずに処理完了の場合はタスクキューから削除する
        if (state.phase != DownloadState.DOWNLOAD_CANCEL && itemCopy != null) {
            String itemKey = itemCopy.getKey();
            this.syncLock.lock();
            {
                DownloadContentInfo item = this.itemsByKey.get(itemKey);
                if (item != null) {
                    this.pendingItems.remove(item);   // キューから削除
                    this.itemsByKey.remove(itemKey);  // リマップから削除
                }
            }
            this.syncLock.unlock();
        }

        // この結果コードの場合は次を開始せずに完了を通知する
        if (resultCode == -1871312895) {
            super.onFinish(state);
            return;
        }

        // 処理待ちリスト内のアイテム数
        int pendingCount = 0;
        this.syncLock.lock();
        {
            pendingCount = this.pendingItems.size();
        }
        this.syncLock.unlock();

        // キューに次のアイテムがある場合は次を開始する
        if (pendingCount > 0) {
            // currentTask is cleared first so that startNext's running check does not look at the
            // task that is finishing.
            this.currentTask = null;
            startNext();
        }
        // 完了を通知する
        else {
            // The base class is notified only once the queue is empty, with the last task's state.
            super.onFinish(state);
        }
    }

    /**
     * ダウンロード対象を追加する
     * @param item ダウンロード対象
     */
    @Override
    public final void enqueue (DownloadContentInfo item)
    {
        // Items are kept in arrival order. A second item with an existing key is ignored and the
        // first one stays. Nothing starts here: startNext must be called.
        this.syncLock.lock();
        {
            String key = item.getKey();  // 書籍リマップのキー
            if (!this.itemsByKey.containsKey(key)) {
                this.pendingItems.add(item);          // 待ち行列に追加
                this.itemsByKey.put(key, item);   // リマップに登録
            }
        }
        this.syncLock.unlock();
    }
}
