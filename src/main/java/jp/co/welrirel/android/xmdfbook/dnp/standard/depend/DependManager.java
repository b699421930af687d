/*
 * Singleton that holds the display size, the current text typeface, at most one running
 * image-decode task, and a Handler for decode-finished messages and timer tasks.
 * asyncDecodeThreadStart stores a task and runs it on a minimum-priority thread. When the task
 * reports back through asyncDecodeFinishNotification, a message is posted to the handler.
 * handleMessage then clears the stored task and, unless the engine cancelled it, passes the result
 * to the native jniAsyncDecodeImageComplete. asyncDecodeCancel flags the task, waits for it to
 * finish, and drops any queued finish messages.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.depend;

import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import jp.co.welrirel.android.utility.LogManager;

import unnamed.BitmapDecodeTask;

/**
 * アプリ依存部分を管理するクラス
 */
public class DependManager {

	// AsyncImage用Handler
	public class DependHandler extends Handler {
		/** 非同期デコード終了通知 */
		public static final int MESSAGE_ASYNC_FINISH_NOTIFY = 0;
		
		/**
		 * The no-argument Handler constructor binds to the Looper of the creating thread. The
		 * thread that first calls instance() must therefore have a Looper, and handleMessage and
		 * timer tasks run on that thread.
		 */
		public DependHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			
			LogManager.push( "DependManager.DependHandler#handleMessage() " + Thread.currentThread() );
			
			switch(msg.what){
			case MESSAGE_ASYNC_FINISH_NOTIFY:
				LogManager.log( "[MESSAGE_ASYNC_FINISH_NOTIFY]" );
				BitmapDecodeTask threadData = (BitmapDecodeTask)msg.obj;
				LogManager.log( "threadData = " + threadData );
				LogManager.log( "asyncThreadData = " + DependManager.this.asyncThreadData );
				// The stored task is cleared only if it is still this one, so a newer task started
				// after this one finished stays registered.
				if( DependManager.this.asyncThreadData == threadData ){
					DependManager.this.asyncThreadData = null;
				}
				
				LogManager.log( "check 1" );
				
				// 非同期デコード開始からキャンセルされてない場合のみ、通知
				if( !threadData.getCancelRequestFromEngine() ){
					
					LogManager.log( "before call jniAsyncDecodeImageComplete(" +
							Long.toHexString(threadData.engineDecodeInfo) + ", " +
							threadData.result + ", " +
							threadData.bookOpenId + ", " +
							threadData.xsize + ", " +
							threadData.ysize + ", " +
							threadData.imageData + ")" );
					
					// This is reached only while the cancel request is unset, so a cancelled
					// decode never reaches the native side.
					instance().jniAsyncDecodeImageComplete(
							threadData.engineDecodeInfo,
							threadData.result,
							threadData.bookOpenId,
							threadData.xsize,
							threadData.ysize,
							threadData.imageData );
				}
				break;
			default:
				super.handleMessage(msg);
			}
			
			LogManager.pop();
		}
	}
	
	// 単一オブジェクト用
	private static DependManager singleObj = null;
	// ディスプレイ横サイズ
	private static int disp_width = 0;
	// ディスプレイ縦サイズ
	private static int disp_height = 0;
	// フォント名
	protected String fontname = null;
	// フォントタイプ
	protected Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
	// 非同期画像処理
	protected BitmapDecodeTask asyncThreadData = null;
	// 非同期デコード終了通知・タイマー用Handler
	protected DependHandler handler = new DependHandler();
	
	static {
		// Loads the native library once at class initialisation so the native methods are bound
		// before any instance is used.
		System.loadLibrary("XmdfViewer");
	}

	/**
	 * コンストラクタ
	 */
	private DependManager() {
	}
	
	/**
	 * 縦画面サイズを取得する
	 * 
	 * @return 縦画面サイズ
	 */
	public static int getDispHeightSize(){
		return disp_height;
	}
	
	/**
	 * 横画面サイズを取得する
	 * 
	 * @return 横画面サイズ
	 */
	public static int getDispWidthSize(){
		return disp_width;
	}

	/**
	 * ファイルアクセス時の１度に読み込むバイト数を取得する
	 * 
	 * @return ファイルアクセス時の１度に読み込むバイト数
	 */
	public static int getFileMaxSize() {
		// The value is the average of the two display sides: 480 and 800 give (480+800)/2 = 640.
		// Before setDispSize is called it is 0.
		int fileMaxSize = (disp_width + disp_height) / 2;
		LogManager.push( "getFileMaxSize disp_width = " + disp_width + ",disp_height = " + disp_height + ",total = " + fileMaxSize);
		LogManager.pop();
		return fileMaxSize;
	}

	/**
	 * 単一オブジェクト取得
	 * 
	 * @return 単一オブジェクト
	 */
	public static DependManager instance() {
		// The instance is created lazily without locking. After release() a fresh object is built
		// with the default typeface and no task, while the static display sizes are kept.
		if (singleObj == null) {
			singleObj = new DependManager();
		}
		return singleObj;
	}
	
	/**
	 * 解放
	 */
	public static void release() {
		singleObj = null;
	}

	/**
	 * JNI::非同期デコード処理
	 */
	public native boolean jniAsyncDecodeImageComplete(
			long engineDecodeInfo, int result,
			int bookOpenId, int xsize, int ysize, int[] imageData);
	
	/**
	 * 非同期画像処理を開始する。
	 * 
	 * @param data 非同期画像処理データ
	 * @return true:成功、false:スレッド生成中により開始しなかった。
	 */
	public boolean asyncDecodeThreadStart(BitmapDecodeTask data) {
		LogManager.push( "DependManager#asyncDecodeThreadStart()" );
		LogManager.log( "data = " + data );
		
		boolean ret = false;
		
		// Only one decode may be registered at a time. A second start returns false, which
		// UTx_AsyncDecodeImage turns into 1.
		if( asyncThreadData == null ){
			ret = true;
			asyncThreadData = data;
			Thread thread = new Thread( asyncThreadData );
			
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		} else {
			LogManager.log( "Thread is existed." );
		}
		LogManager.log( "return:" + ret );
		
		LogManager.pop();
		return ret;
	}

	/**
	 * Canvas::非同期画像処理を待機する
	 */
	public void asyncDecodeCancel(){
		LogManager.push( "DependManager#asyncDecodeCancel()" );
		LogManager.log( "asyncThreadData = " + asyncThreadData );
		if( asyncThreadData != null ){
			// isCanceled is set for the task itself. The engine cancel flag is what handleMessage
			// checks to skip the native callback.
			asyncThreadData.isCanceled = true;
			asyncThreadData.setCancelRequestFromEngine(true);
			
			LogManager.log( "Cancel wait start." );
			// スレッドが動いてる場合は終了するまでループ。
			while( asyncThreadData != null && !asyncThreadData.isThreadFinished ){
				try {
					Thread.yield();
				} catch( Exception e ){
				}
			}
			
			// ハンドラ上に登録してある通知を全て消す
			handler.removeMessages( DependHandler.MESSAGE_ASYNC_FINISH_NOTIFY );
			// Cleared after pending messages are removed, so no stale finish message can arrive
			// after the cancel.
			asyncThreadData = null;
			LogManager.log( "Cancel wait end." );
		}
		LogManager.pop();
	}

	/**
	 * Canvas::非同期画像処理完了通知
	 */
	public void asyncDecodeFinishNotification(Object obj){
		LogManager.push( "DependManager#asyncDecodeFinishNotification()" );
		LogManager.log( "obj=" + obj );
		
		// Reports from a task that is no longer current are dropped. Posting the report moves the
		// native callback off the decoding thread onto the handler's thread.
		if( obj.equals(asyncThreadData) ){
			handler.sendMessage( handler.obtainMessage( DependHandler.MESSAGE_ASYNC_FINISH_NOTIFY, obj ) );
		}
		LogManager.pop();
	}

	/**
	 * JNI::時間管理イベントを終了する
	 *  
	 * @return true 画像更新された false 画像更新されていない
	 */
	public native boolean jniExecTimerEvent();

	/**
	 * フォントタイプを取得する
	 * 
	 * @return Typeface フォントタイプ
	 */
	public Typeface getTypeface() {
		return typeface;
	}
	
	/**
	 * 時間管理を解放する
	 * 
	 * @param task 巻き戻すタイマータスク
	 */
	public void releaseTimer(Runnable task){
		handler.removeCallbacks(task);
	}

	/**
	 * 内部バッファのサイズを設定する
	 * 
	 * @param width 内部バッファwidth
	 * @param height 内部バッファheight
	 */
	public void setDispSize(int width, int height) {
		disp_width = width;
		disp_height = height;
	}
	
	/**
	 * フォントを指定
	 * 
	 * @param fontName フォント名
	 */
	public Typeface setFont(String fontName) {
		LogManager.push( "DependManager#setFont()" );
		LogManager.log( "fontName = \"" + fontName + "\"" );
		try {
			File fontfile = null;
			if (fontName != null) {
				// ファイル名だけの場合、フォントファイル検索
				String paths[] = {
					"",
					Environment.getRootDirectory().getAbsolutePath(),
					Environment.getExternalStorageDirectory().getAbsolutePath()
				};
				// Candidates are tried in order: fontName as given, then the root directory path
				// plus fontName, then the external storage path plus fontName. Each is joined by
				// plain concatenation, so fontName needs a leading separator to match under the
				// last two.
				for (int i = 0; i < paths.length; i++) {
					File file = new File(paths[i] + fontName);
					if (file.exists()) {
						fontfile = file;
						break;
					}
				}
				if (fontfile != null) {
					typeface = Typeface.createFromFile(fontfile.getAbsolutePath());
				} else {
					typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
				}
				LogManager.log( fontname + " => " + fontName );
				fontname = fontName;
			} else if ( fontname != null ) {
				LogManager.log( fontname + " => " + fontName );
				typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
				fontname = null;
			}
		} catch (Exception e) {
			// On failure the typeface keeps whatever value it held before the exception, and that
			// value is returned.
			LogManager.error("error :" + e);
		}
		
		LogManager.pop();
		return typeface;
	}

	/**
	 * 時間管理を開始する
	 * 
	 * @param task 巻き戻すタイマータスク
	 * @param preferredDelay 遅延時間
	 */
	public void setTimer(Runnable task, int preferredDelay){
		// Removing the task first means a repeat call reschedules it instead of queueing it twice.
		handler.removeCallbacks(task);
		handler.postDelayed(task, preferredDelay);
	}

}
