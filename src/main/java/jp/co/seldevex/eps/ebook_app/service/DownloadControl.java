package jp.co.seldevex.eps.ebook_app.service;

import java.util.ArrayList;

import unnamed.DownloadContentInfo;
import unnamed.DownloadParams;
import unnamed.StatusListener;
import unnamed.SyncRequest;

/**
 * ダウンロード操作インタフェイス
 */
public interface DownloadControl
{
    /** ダウンロードを停止する */
    void stop ();

    /** 現在の進捗値を取得する */
    int getProgress ();

    /** リスナーを登録する */
    void setStatusListener (StatusListener listener);

    /** 設定済みの各種リスナーをクリアする */
    void release ();

    /** ダウンロードを起動する */
    int startNext ();

    /** コールバックを設定する */
    void setCallback (SyncRequest callback);

    /** ダウンロード実行中か否かを取得する */
    boolean isRunning ();

    /** パラメタを設定する */
    void setErrorListener (DownloadParams params);

    /**
     * ダウンロードをキューに追加する
     *
     * @param items 対象
     */
    void enqueueAll (ArrayList<DownloadContentInfo> items);

    /**
     * ダウンロードをキューに追加する
     *
     * @param item 対象
     */
    void enqueue (DownloadContentInfo item);
}
