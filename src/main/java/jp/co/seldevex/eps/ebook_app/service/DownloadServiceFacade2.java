/*
 * Static helpers over the shared service object that read or change its main
 * DownloadQueueController. The methods here that read service directly return an empty or zero
 * result when it is null, and otherwise hold serviceLock. Where they reach the controller's queue,
 * they also take its syncLock inside serviceLock, always in that order. The task type used for
 * stopping, running checks and listener binding comes from getConcurrency, which is the service's
 * mainType, or 8 when that is 0.
 */
package jp.co.seldevex.eps.ebook_app.service;

import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.BaseDownloadActivity;

import unnamed.DownloadContentInfo;
import unnamed.StringUtils;

/**
 * ダウンロード機能インタフェイス
 */
public final class DownloadServiceFacade2 extends DownloadServiceFacade {
    // region タスク系

    /** 現在実行中のタスクを停止する */
    public static void stopCurrentTask()
    {
        // This stops whatever type getConcurrency resolves to, so 8 applies when there is no
        // service.
        stopTaskOfType(getConcurrency());
    }

    /** タスクが実行中か否かを返す */
    public static boolean isCurrentTaskRunning()
    {
        return isTaskRunning(getConcurrency());
    }

    /**
     * 書籍に対応するアイテムを実行中タスクと待ち行列から削除する
     *
     * @param bookCode 書籍ID
     */
    public static void cancelItem(String bookCode)
    {
        // The running task is matched case-insensitively and only for a non-blank key, so a blank
        // bookCode never stops it. The queue uses an exact map lookup, so a key that differs only
        // in case stops the task but leaves the queued entry.
        if (service == null) {
            return;
        }

        // ロックを獲得する
        serviceLock.lock();
        {
            DownloadQueueController task = service.mainTask;
            if (task != null) {
                // 現在実行中のキーをチェックする
                if (task.currentTask != null)
                {
                    DownloadContentInfo content = task.currentTask.contentInfo;
                    if (content != null &&
                            StringUtils.equalsIgnoreCaseNonBlank(content.getKey(), bookCode)) {
                        // 実行中のタスクを停止する
                        task.currentTask.cancel(true);
                        task.currentTask = null;
                    }
                }

                // 書籍コードチェック
                task.syncLock.lock();
                {
                    // リマップから書籍を取得する
                    DownloadContentInfo item = task.itemsByKey.get(bookCode);

                    // 書籍に該当するデータがある場合
                    if (item != null) {
                        task.pendingItems.remove(item); // キューから削除
                        task.itemsByKey.remove(bookCode);  // リマップから削除
                    }
                }
                task.syncLock.unlock();
            }
        }
        // ロックを解除する
        serviceLock.unlock();
    }

    /**
     * コンテンツIDとアイテムのリスト地図を取得する
     */
    public static HashMap<String, DownloadContentInfo> getItemMap()
    {
        HashMap<String, DownloadContentInfo> map = new HashMap<>();
        if (service == null) {
            return map;
        }

        // ロックを獲得する
        serviceLock.lock();
        DownloadQueueController task = service.mainTask;
        // This returns a copy of the controller's map taken under its lock, so later queue changes
        // do not show through after the lock is released.
        if (task != null) {
            task.syncLock.lock();
            map = new HashMap<>(task.itemsByKey);
            task.syncLock.unlock();
        }
        // ロックを解除して結果を返す
        serviceLock.unlock();
        return map;
    }

    /**
     * 現在の同時接続数を取得する
     *
     * <p>取得できない場合は8とする</p>
     */
    public static int getConcurrency()
    {
        // getMaxCount returns 0 when there is no service, so the fallback 8 applies then too. A
        // mainType of 16 is returned as 16.
        int pcs = getMaxCount();
        if (pcs == 0) {
            pcs = 8;
        }
        return pcs;
    }

    /**
     * 現在実行中のエントリを取得する
     *
     * @return コンテンツ情報キー
     */
    public static String getCurrentKey()
    {
        if (service == null) {
            return "";
        }

        // The result stays empty when there is no controller, no current task, or no contentInfo
        // on that task.
        String key = "";
        // ロックを獲得する
        serviceLock.lock();
        DownloadContentInfo content;
        DownloadQueueController task = service.mainTask;
        if (task != null && task.currentTask != null &&
                (content = task.currentTask.contentInfo) != null) {
            key = content.getKey();
        }
        // ロックを解除する
        serviceLock.unlock();
        return key;
    }

    /** 書籍のダウンロードタスクが実行中か否か */
    public static boolean isDownloading()
    {
        // This is the same check as isCurrentTaskRunning.
        return isTaskRunning(getConcurrency());
    }

    /** ダウンロードを依頼した種別（8 または 16） */
    public static int getRequestActivityNumber()
    {
        // Unlike getConcurrency, there is no fallback, so this returns 0 without a service.
        return getMaxCount();
    }

    /** ダウンロード中の書籍（キーとアイテム） */
    public static HashMap<String, DownloadContentInfo> getDownloadingBooks()
    {
        // The result is the copied map from getItemMap, empty when there is no service or
        // controller.
        return getItemMap();
    }

    /**
     * アクティビティと受信機をバインドする
     *
     * @param activity メイン画面
     */
    public static void bindActivity(BaseDownloadActivity activity)
    {
        attachDownloadListenerToType(activity, getConcurrency());
    }

    /**
     * 最大同時接続数
     *
     * @return 最大同時接続数
     */
    public static int getMaxCount()
    {
        if (service == null) {
            return 0;
        }

        // ロックを獲得する
        int concurrency = 0;
        serviceLock.lock();
        // mainType is read under serviceLock so that it matches the state the other locked helpers
        // see.
        concurrency = service.mainType;
        // ロックを解除して結果を返す
        serviceLock.unlock();
        return concurrency;
    }
    // endregion
}
