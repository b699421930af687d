/*
 * Loads one file at a time on a worker thread and keeps decoded pages in a PageCacheMem. reqDL
 * records the request, sets m_fDL and starts a thread whose run calls loader once. streamDownLoad
 * reads the whole file at the path built from the content base and decodes it with the canvas key
 * when one exists; for page paths it also stores the data in the cache. Callers poll isDLFlag and
 * then read m_nDLResult, which has to be cleared with resetDL before reqDL accepts another
 * request. cleanDB also resets the step and file number shared by BSAsync.
 */
package jp.co.telteno.android.comicsurfing.dl;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.Flist;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.dl.PageCacheMem;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.util.DRMUtil;

public class BSDL extends AbstractBSDL implements Runnable, BSDef {

	/**
	 * Values held in m_nDLResult: 0 also means no result yet, 1 success, and 3 loaded but not
	 * accepted by the cache; negative values are negated error codes.
	 */
	public static final int DOWNLOAD_ERROR = 0;
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_EMPTY_CACHE = 3;

	/**
	 * Has the same value as DOWNLOAD_SUCCESS, so a face.bin or prog.bin read that is not cached
	 * also reads as success.
	 */
	public static final int READ_SUCCESS = 1;						//読み込み成功
	private static final int DOWNLOAD_STOP = 2;

	private PageCacheMem m_pageCache = null;
	/**
	 * run keeps looping only while this is non-null.
	 */
	private Thread m_runner = null;			//ダウンロードスレッド
	private String contentsUrl = null;		//コンテンツベースURL
	private String m_strUrl = null;			//ダウンロードURL
	private int m_nPage = 0;				//ダウンロード要求ページNo
	private boolean m_fDLDirect = false;	//ダイレクトダウンロードフラグ
	public byte[] m_pbDLBuf = null;			//ダウンロードイメージバッファ
	public int m_nReadPos = 0;				//ダウンロードイメージ読み出し開始位置
	/**
	 * -1 while a request is pending; after a successful read it is the buffer length, which is 0
	 * for pack files because the buffer is then emptied.
	 */
	public int m_nSecSize = 0;				//セクタサイズ
	public String m_strErrDL = null;		//サーバエラー文字列
	/**
	 * Set by stopDL, cleared by fileDL when the read ends; stopDL waits on it.
	 */
	private volatile boolean isDownLoadStop = false;
	/**
	 * True only while streamDownLoad runs; stopDL does nothing when it is false.
	 */
	private volatile boolean isDownLoad = false;

	/**
	 * loader clears this only after m_nDLResult is written, so a poller that sees false reads the
	 * final result.
	 */
	public volatile boolean m_fDL;			//=true:ダウンロード要求あり
	public int m_nDLResult;					//ダウンロード結果
	/**
	 * ダウンロードスレッド待機状態判定
	 * ダウンロードスレッドの待機状態を維持したい場合にtrueとしてください。
	 */
	private boolean m_fDLThreadWait = false;

	private BSFace m_face = null;

	/**
	 * Marks that stopDL has already waited; further stopDL calls return at once until fileDL or
	 * resetDL clears it.
	 */
	private volatile boolean m_fStopDownload;

	private AbstractBSCanvas m_canvas;

	/**
	 * コンストラクタ
	 * @param URL
	 * @param owner
	 */
	public BSDL( String URL, AbstractBSCanvas owner ) {
		m_canvas = owner;
		m_fDL = false;
		m_nDLResult = 0;
		contentsUrl = URL;
		m_pageCache = new PageCacheMem( 1024 * 1024 );
	}

	/**
	 * DLスレッド開始
	 */
	@Override
	public void run() {
		// Each request gets its own thread, which loads once and ends; while the wait flag is set
		// it idles in 40 ms sleeps instead.
		try {
			while( m_runner != null ) {
				if( m_fDLThreadWait == false ) {
					loader();
					return;
				}
				Thread.sleep( 40 );
			}
		}
		catch( java.lang.InterruptedException e ) {
		}
	}


	/**
	 * 1ページ単位のダウンロード処理要求
	 * @param nPage
	 * @param strFile
	 * @param fDLDirect
	 * @return true / false
	 */
	@Override
	public synchronized boolean reqDL( int nPage, String strFile,
			boolean fDLDirect ) {
		// Refuses while a request is in flight or an earlier result has not been cleared with
		// resetDL.
		if( m_fDL == true || m_nDLResult != DOWNLOAD_ERROR ) {
			return false;
		}

		// -1 marks the size as unknown until a read succeeds.
		m_nReadPos = 0;
		m_nSecSize = -1;
		m_pbDLBuf = null;
		m_nPage = nPage;
		m_fDL = true;
		m_strUrl = contentsUrl + "/" + strFile;
		m_fDLDirect = fDLDirect;

		// A new thread is started for each request; the fields above are set before start, so
		// loader sees them.
		m_runner = new Thread( this );
		m_runner.start();

		return true;
	}

	/**
	 * DLを必要とするかの判定
	 * @return m_fDL
	 */
	@Override
	public boolean isDLFlag() {
		return m_fDL;
	}

	/**
	 * 再ダウンロード
	 */
	@Override
	public void restartDL() {
		// Sets the request up again without starting a thread; only a runner still looping in run
		// picks it up.
		m_fDL = true;					//ダウンロードフラグをセットして、ダウンロードを再開します。
		m_nDLResult = DOWNLOAD_ERROR;
		m_nReadPos = 0;
		m_nSecSize = -1;
		m_pbDLBuf = null;
	}

	/**
	 * ダウンロード実行
	 * @return ダウンロード結果
	 */
	private int fileDL() {
		// isDownLoad brackets the read so stopDL knows a load is active, and clearing
		// isDownLoadStop afterwards releases a stopDL waiting for it.
		m_fStopDownload = false;
		isDownLoad = true;				//DL実行中オン
		int result = streamDownLoad();	//DL結果保存
		isDownLoad = false;				//DL実行中オフ
		isDownLoadStop = false;
		return result;
	}

	/**
	 * ダウンロードリクエスト受付
	 * @return true / false
	 */
	private boolean loader() {
		boolean ret = false;

		/** if: fDLフラグがtrueの場合*/
		if( m_fDL == true ){
			// The result is written before the flag is cleared, which is the order the pollers
			// depend on.
			m_nDLResult = fileDL();	//ダウンロード実行結果
			m_fDL = false;		//再ダウンロードの阻止
			ret = true;
		}
		return ret;
	}

	/**
	 * ダウンロードメイン処理
	 * @return ダウンロード結果
	 */
	private int streamDownLoad() {
		RandomAccessFile accessFile = null;
		int result = 0;

		try {
			// m_strUrl is opened as a local file path and read with one call into a buffer sized
			// to the file.
			accessFile = new RandomAccessFile( m_strUrl, "r" );
			m_pbDLBuf = new byte[ (int) accessFile.length() ];
			accessFile.read( m_pbDLBuf );
			m_nReadPos = m_pbDLBuf.length;
			result = READ_SUCCESS;

		} catch( final FileNotFoundException e ) {
			// A missing face.bin or prog.bin is reported as file-not-found, and any other failure
			// as a load/connection error. Codes are stored negated, and BSDownload.procDL negates
			// them back.
			if( m_strUrl.indexOf( "face.bin" ) >= 0 || m_strUrl.indexOf( "prog.bin" ) >= 0 ) {
				result = -ErrorCode.ERRCODE_FILENOTHING.getErrorID();
			} else {
				result = -ErrorCode.ERRCODE_LOADCONNECT.getErrorID();
			}
		} catch( final IOException e ) {
			result = -ErrorCode.ERRCODE_LOADCONNECT.getErrorID();
		} catch( final Throwable e ) {
			result = -ErrorCode.ERRCODE_LOADCONNECT.getErrorID();
		}
		finally {
			if( accessFile != null ) {
				try {
					accessFile.close();
				} catch( IOException e1 ) {
				}
			}
		}

		/** if: ダウンロード成功の場合 */
		if( result == READ_SUCCESS ){
			// The canvas key, when present, decodes the buffer before it is stored or cached.
			DRMUtil drm = m_canvas.getKeyData();
			m_pbDLBuf = (drm != null) ? drm.decode( m_pbDLBuf ) : m_pbDLBuf;
			/** if: DB書き込みURLの場合 */
			if( !(m_strUrl.indexOf("face.bin") >= 0) && !(m_strUrl.indexOf("prog.bin") >= 0) ){
				/** if: パックファイルの場合 */
				if( m_face.isPackFile() == true ){
					// For pack files the data goes into the Flist under the target page that
					// BSAsync set before the load; the cache outcome then gives DOWNLOAD_SUCCESS
					// or DOWNLOAD_EMPTY_CACHE.
					Flist flist = m_face.getFlist();
					flist.setPackPageData( flist.getTargetPageNo(), m_pbDLBuf );
				}
				/** if: ダウンロード実行結果の保存: addPageCache */
				result = addPageCache() ? DOWNLOAD_SUCCESS : DOWNLOAD_EMPTY_CACHE;
			}

			// face.bin and prog.bin skip caching and keep READ_SUCCESS.
			m_nSecSize = m_pbDLBuf.length;
		}
		return result;
	}

	/**
	 * キャッシュデータへの格納
	 * @return true / false
	 */
	private boolean addPageCache() {
		boolean ret = false;
		boolean isPageMode = false;
		byte[] data;
		boolean isReverse = false;

		// Only paths containing "page" or "k" are cached; others return false and so give
		// DOWNLOAD_EMPTY_CACHE. "page" selects page mode and "rev=1" reverse order. For pack files
		// the data comes from the Flist and the load buffer is emptied.
		if( m_strUrl.indexOf( "page" ) != -1 || m_strUrl.indexOf( "k" ) != -1 ) {
			isPageMode = (m_strUrl.indexOf( "page" ) != -1);
			isReverse = (m_strUrl.indexOf( "rev=1" ) != -1);
			data = (m_face.isPackFile()) ? m_face.getFlist().getPageData( m_nPage) : m_pbDLBuf;
			if( m_face.isPackFile() ) {
				m_pbDLBuf = new byte[ 0 ];
			}
			ret = m_pageCache.addCache( m_face, isPageMode, m_nPage, data, isReverse );
		}
		return ret;
	}

	/**
	 * ダウンロードバッファの取得
	 * @return byte配列
	 */
	@Override
	public byte[] getDLBuf() {
		return m_pbDLBuf;
	}

	/**
	 * キャッシュデータの更新
	 * @param face
	 * @param isPageMode
	 * @param nPage
	 * @param data
	 */
	@Override
	public void pushDB( BSFace face, boolean isPageMode, int nPage, byte[] data ) {
		// Stores the data in normal order; BSDownload uses this for pack pages already held in the
		// Flist.
		m_pageCache.addCache( face, isPageMode, nPage, data, false );
	}


	@Override
	public int getSecSize() {
		return m_nSecSize;
	}

	/*****************************************************
	 * 【isFileExistDB】
	 *      内容：データベースにファイルが存在するか確認する
	 *      入力：int nFileNo          ファイル番号
	 *      出力：boolean true:存在する その他:存在しない
	 *****************************************************/
	@Override
	public boolean isFileExistDB( int nFileNo ) {
		if( m_pageCache.isPageExistDB( nFileNo ) == true ) {
			return( true );
		}
		return( false );
	}

	/**
	 * データベースからファイルを取得する
	 * @param nFileNo
	 * @return ページデータ
	 */
	@Override
	public byte[] getFileDB( int nFileNo ) {
		return m_pageCache.getPageData( nFileNo );
	}

	/**
	 * データベースからファイル削除
	 *****************************************************
	 * 【cleanDB】
	 *      内容：データベースからBookのファイルを削除
	 *****************************************************/
	@Override
	public void cleanDB() {
		// Stops any load, resets the step and file number shared by BSAsync, then empties the
		// cache.
		stopDL();
		BSAsync.resetAsyncStep();
		BSAsync.resetAsyncFileNo();
		m_pageCache.clear();
		System.gc();

	}

	/*****************************************************
	 * setCurrentPage
	 *     キャッシュする位置を切り替える
	 *****************************************************/
	@Override
	public void setCurrentPage( int currentPage ) {
		m_pageCache.setCurrentPage( currentPage );
	}

	@Override
	public void resetDL() {
		// Waits for a running load through stopDL, then clears the request and sets the result
		// back to 0 so the next reqDL is accepted.
		stopDL();
		m_fDL = false;
		m_nDLResult = 0;
		m_nPage = 0;
		m_strUrl = null;
		m_fDLDirect = false;
		m_pbDLBuf = null;
		m_fStopDownload = false;
	}

	@Override
	public synchronized void stopDL() {
		// Synchronized with reqDL, so no new request can start while this waits.
		if( m_fDL == false ) {
			return;
		}

		// ダウンロード中の場合だけ終了する
		if( m_fStopDownload ||
		   !isDownLoad ) {
			return;
		}

		// The read does not check this flag, so the wait lasts until the current read finishes and
		// fileDL clears it, or until m_fDL is cleared.
		isDownLoadStop = true;		// ダウンロード中止リクエスト
		// ダウンロード中止完了をまつ
		while( isDownLoadStop && m_fDL ) {
			try {
				Thread.sleep( 40 );
			} catch (InterruptedException e) {
				// An interrupt does not end the wait; the loop keeps polling.
				Log.e( "stopDL", e.getMessage() );
			}
		}
		// Recorded so that further calls return at once until the next fileDL or resetDL.
		m_fStopDownload = true;
		isDownLoadStop = false;
	}

	/**
	 * ダウンロードスレッドの待機状態を設定
	 * 呼び出し元のスレッド状態を制御したい場合に利用してください。
	 * @param wait DLスレッド待機状態
	 */
	@Override
	public void setDLThreadWaitFlag( boolean wait ) {
		// While true, a thread started by reqDL sleeps in run instead of loading; setting it to
		// false lets that thread load.
		m_fDLThreadWait = wait;
	}

	/**
	 * ダウンロード対象のFaceオブジェクトを格納します。
	 * @param face ダウンロード対象のFaceオブジェクト
	 */
	@Override
	public void setFace( BSFace face ) {
		m_face = face;
	}

	/**
	 * 離脱ダウンロード停止処理
	 */
	@Override
	public void exitDL() {
		// resetDL waits for a load in progress and clears m_fDL, so the stopDL inside cleanDB returns
		// without waiting.
		resetDL();
		cleanDB();
	}

	public String getContentPath() {
		return contentsUrl;
	}

}
