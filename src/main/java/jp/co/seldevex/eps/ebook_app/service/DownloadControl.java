package jp.co.seldevex.eps.ebook_app.service;

import android.os.RemoteException;

import java.util.ArrayList;

import unnamed.DownloadContentInfo;
import unnamed.DownloadParams;
import unnamed.ReadingInfoRequest;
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
    void setStatusListener (BaseDownloadTask.DownloadListener listener);

    /** 設定済みの各種リスナーをクリアする */
    void release ();

    /** ダウンロードを起動する */
    int startNext ();

    /** 書籍一覧の同期要求を設定する */
    void downloadBookList (SyncRequest request) throws RemoteException;

    /** 読書情報の同期要求を設定する */
    void downloadReadingInfo (ReadingInfoRequest request) throws RemoteException;

    /** ダウンロード実行中か否かを取得する */
    boolean isRunning ();

    /** パラメタを設定する */
    void setErrorListener (DownloadParams params) throws RemoteException;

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
