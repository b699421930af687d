package jp.co.welrirel.android.xmdfbook.dnp.standard.depend;

import java.util.Calendar;

import unnamed.BitmapDecodeTask;
import unnamed.DependTimerTask;

/**
 * ユーティリティラッパークラス ルートディレクトリパッケージ依存
 */
public class UTx_depend {

	/**
	 * イメージファイルのデコード処理を非同期で実行することをエンジンに通知する
	 * 
	 * @param type イメージファイルの種類
	 * @param fileData イメージファイルの中身
	 * @param maxWidth 最大幅
	 * @param maxHeight 最大高さ
	 * @param colorDepth 色深度
	 * @param reducePalette パレット減色
	 * @param engineDecodeInfo エンジンのデコード処理を記録するテーブルポインタ
	 * @param fileID ファイルＩＤ
	 * @return 0 正常
	 */
	public static int UTx_AsyncDecodeImage( int type,byte[] fileData,int maxWidth,
			int maxHeight,int colorDepth,boolean reducePalette,long engineDecodeInfo,
			int fileID){
		
    	int wRet = 0;
		
    	// ビットマップデコードスレッドデータ生成
    	BitmapDecodeTask data = new BitmapDecodeTask();
    	data.fileType	= type;
    	data.fileData	= fileData;
    	data.maxWidth	= maxWidth;
    	data.maxHeight	= maxHeight;
    	data.pixelSize	= colorDepth;
    	data.isGray     = reducePalette;
    	data.engineDecodeInfo   = engineDecodeInfo;
    	data.bookOpenId = fileID;

		boolean ret = DependManager.instance().asyncDecodeThreadStart( data );
		// A request made while a decode is still running returns 1 and is not decoded or queued.
		if( !ret ){
			
			// 当メソッドに関しては、スレッドが既に適用中の場合に非同期デコードしないように
			// するためこういった処理になっている。
			wRet = 1;
		}
    	
    	return wRet;
	}

	/**
	 * 現在処理中のUTx_AsyncDecodeImageを中止することをエンジンに通知する
	 *
	 * @return 0 正常
	 */
	public static int UTx_CancelAsyncDecodeImage() {
		// Blocks until the running decode thread finishes.
		DependManager.instance().asyncDecodeCancel();
		return 0;
	}
	
	
	/**
	 * glovalmallocしたものの解放
	 * 
	 * @param lpByte 解放するバイト列
	 * @param memHandle 解放するmemHandle
	 * @return 0 正常
	 */
	public static int UTx_destroyGlobalPtr(byte[] lpByte, Object memHandle ){
		return 0;
	}
	
	/**
	 * 引数からmallocされたアドレスを取得
	 * 
	 * @param memHandle バイト列へ
	 * @return バイト列
	 */
	public static byte[] UTx_getGlobalPtr(Object memHandle ){
		return null;
	}

	/**
	 * 現在の日時を取得
	 * 
	 * @return 0 正常
	 */
	public static int UTx_getSystemTime(short shHour, short shMinute,
			short shSecond, short shMSec ) {
		Calendar now = Calendar.getInstance();
		now.get( Calendar.HOUR_OF_DAY );
		now.get( Calendar.MINUTE );
		now.get( Calendar.SECOND );
		now.get( Calendar.MILLISECOND );
		return 0;
	}

	/**
	 * クリップボートへデータの設定
	 * 
	 * @param data クリップボートへセットする文字列
	 * @param handle
	 * @return 0 正常
	 */
	public static int UTx_setStrToClipBoard(String data, Object handle){
		return 0;
	}

	/**
	 * 新しくmalloc
	 * 
	 * @param dwSize malloc_sizeへ
	 * @param memHandle 格納ハンドル
	 * @return 0 正常
	 */
	public static int UTx_makeGlobalPtr( int dwSize, Object memHandle ){
		return 0;
	}
	
	public static void UTX_IT_ReleaseBaseTimer(Runnable task){
		// Removes only pending runs of this task; pass the object returned by
		// UTX_IT_StartBaseTimer.
		DependManager.instance().releaseTimer(task);
	}
	
	public static Runnable UTX_IT_StartBaseTimer(){
		DependTimerTask task = new DependTimerTask();
		// Each call makes a new task and posts it once after 50 ms. The returned task is the
		// handle for release.
		int time = 50;
		DependManager.instance().setTimer(task, time);
		return task;
	}
}
