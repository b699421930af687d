/*
 * Runs page loads in the background as a small state machine that callers advance by polling.
 * asyncGetFile chooses the file the viewer needs and starts it at step 1. asyncWait and fileLD
 * then advance it one step per asyncFile call, and asyncFollow queues a prefetch of the nearest
 * uncached file while the machine is idle. The steps stop any running BSDL load (1 and 2), request
 * the file through BSDownload (3), wait for the BSDL thread to clear its flag (4), confirm the
 * page is in the cache (5 or 6), and return to idle at 0; step 99 handles errors. The step, file
 * number and viewer mode are static, so every instance shares them, and BSDL.cleanDB and
 * BSDownload.dlBreak reset them from outside.
 */
package jp.co.telteno.android.comicsurfing.dl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.Flist;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.ErrorCode;

public class BSAsync extends AbstractBSAsync implements BSDef {

	//-----------------------------
	//       変数宣言
	//-----------------------------
	private static int m_nViewerMode = 0;				//書籍モード
	/**
	 * The file that the running or most recent load is for; at step 3 it is turned into a file
	 * name.
	 */
	private static int m_nAsyncFileNo = 0;				//ファイル番号
	/**
	 * Step values: 0 idle, 1 and 2 stopping a previous load, 3 request, 4 wait for the thread, 5
	 * or 6 cache check, 99 error follow-up.
	 */
	private static volatile int m_nAsyncStep = 0;		//処理ステップ
	/**
	 * Exclusive upper bound of the file numbers scanned for prefetch; it is 0 until setFaceInfo
	 * runs, so until then the forward scan finds nothing.
	 */
	private int m_nFileMax = 0;							//ファイル最大数
	/**
	 * asyncGetFile treats a call as the same request only when both the file number and this flag
	 * match, and asyncFollow does not prefetch while it is true.
	 */
	private boolean m_fAsyncHead = false;   			//目次非同期処理フラグ
	/**
	 * Set when nothing is left to prefetch or when the cache did not take a page; it blocks
	 * asyncFollow until asyncGetFile clears it.
	 */
	private boolean m_fAsyncPause = false;				//目次ポーズ
	/**
	 * Read at step 99: true restarts the load at step 4, and false ends the wait with a pause.
	 */
	private boolean m_fAsyncErrResult = false;			//result取得エラー
	private AbstractBSCanvas m_canvas = null;			//Viewのformオブジェクト
	private BSDL m_dl = null;							//BSDLオブジェクト
	private BSDownload m_download = null;				//BSDownloadオブジェクト
	private BSError m_error = null;						//BSErrorオブジェクト

	//=============================
	//       コンストラクタ
	//=============================
	/*****************************************************
	 * 【BSAsync】
	 *      内容：コンストラクタ
	 *      入力：Viewform・BSDLオブジェクト
	 *****************************************************/
	public BSAsync( AbstractBSCanvas canvas, BSDL DL ) {
		m_dl = DL;
		m_canvas = canvas;
		m_error = m_canvas.m_error;
		m_download = new BSDownload( canvas, DL );
	}

	//=============================
	//         ダウンロード
	//=============================
	/*****************************************************
	 * 【asyncFollow】
	 *      内容：シーク先ファイルの先読み設定
	 *      入力：nSeekNo ... シーク先ページ
	 *      出力：なし
	 *****************************************************/
	private void asyncFollow( int nSeekNo ) {
		// Starts only from idle with no pause, head or error state, so a prefetch never replaces a
		// request in progress. It jumps straight to step 3 because at step 0 there is no load to
		// stop.
		int nFileNo;
		//----非同期処理が停止中の場合のみ先読み対象を設定
		if( 	m_nAsyncStep 		== 0
			&&  m_fAsyncPause 		== false
			&& 	m_fAsyncHead 		== false
			&&  m_fAsyncErrResult	== false 	) {
			nFileNo = getDownloadCandidateFile( nSeekNo );
			if( nFileNo != -1 ) {
				m_nAsyncStep = 3;
				m_nAsyncFileNo = nFileNo;
			} else {
				// Every file is cached, so pausing makes later calls skip the scan.
				m_fAsyncPause = true;
			}
		}
	}


	/*****************************************************
	 * 【getDownloadCandidateFile】
	 *      内容：先読み対象をチェック
	 *      入力：nSeekNo ... シーク先ページ
	 *      出力：ページ番号　(対象がない場合 -1)
	 *****************************************************/
	private int getDownloadCandidateFile( int nSeekNo ) {
		//----nSeekNoより後のテキストをチェック
		for( int nRet = nSeekNo; nRet < m_nFileMax; nRet++ ) {
			// Scans forward from the seek page, then backward, so later files win over earlier
			// ones. For example, with m_nFileMax 10, seek 7, files 7 to 9 cached and 6 not cached,
			// the forward loop finds nothing and the backward loop returns 6.
			if( m_dl.isFileExistDB( nRet ) == false ) {
				return nRet;
			}
		}
		//----nSeekNoより前のテキストをチェック
		for( int nRet = nSeekNo - 1; nRet >= 0; nRet-- ) {
			if( m_dl.isFileExistDB( nRet ) == false ) {
				return nRet;
			}
		}
		return -1;
	}


	/*****************************************************
	 * 【asyncFile】
	 * 		内容：ファイル非同期処理
	 * 		入力：なし
	 * 		出力：false:非同期処理中断
	 *****************************************************/
	private boolean asyncFile() {
		// Runs exactly one step per call. The waiting steps 2 and 4 return without moving until
		// the BSDL thread has cleared its flag. Only step 99 returns false, and only when no retry
		// is pending.
		switch( m_nAsyncStep ) {
			case 0:						//----初期化・ステップ0
				break;

			case 1:						//----知ステップ1(Download停止)
				// Stops a load that may still run for a previous file; stopDL returns at once when
				// nothing is loading.
				m_dl.stopDL();
				m_nAsyncStep++;
				break;

			case 2:						//----知ステップ2
				// resetDL sets the old result back to 0, because BSDL.reqDL refuses a new request
				// while a result is still set.
				if( m_dl.isDLFlag() == false ) {
					m_dl.resetDL();
					m_nAsyncStep++;
				}
				break;

			case 3:						//----ステップ3（ダウンロード）
				String strFileName;
				BSFace face = m_canvas.m_face;

				//----ファイル名作成
				if( face.isPackFile() ) {
					// In a pack file the file number is mapped to a page number, and that page is
					// stored as the Flist target so BSDL can place the loaded bytes under it.
					Flist flist = face.getFlist();
					int nPageNo = flist.getPackFileNo( m_nAsyncFileNo );
					flist.setTargetPageNo( nPageNo );
					strFileName = BSLib.mkFileName( m_nViewerMode, nPageNo, m_canvas.m_master );
				} else {
					strFileName = BSLib.mkFileName( m_nViewerMode, m_nAsyncFileNo, m_canvas.m_master );
				}

				//----ダウンロード
				if( m_download.fileDL( m_nAsyncFileNo, strFileName ) == false ) {
					// reqDL was refused because an old result is still held; going back to step 2
					// resets it, and step 3 then tries again.
					if( m_dl.m_nDLResult == 1 ) {			//前回の結果が残っている場合
						m_nAsyncStep = 2;
						break;
					}
					// Result 3 means the cache did not accept the page, so this file is dropped
					// and prefetch pauses.
					if( m_dl.m_nDLResult == 3 ) {			//キャッシュ未格納の場合
						m_dl.resetDL();
						m_fAsyncPause = true;
						m_nAsyncStep = 0;
						break;
					}
					// Any other failure, including negative error codes, goes to asyncDLError.
					asyncDLError();
					break;
				}
				// Also reached when fileDL found the file already cached and set the result to 1
				// without a thread, so step 4 sees success at once.
				m_nAsyncStep++;
				break;

			case 4:						//----ステップ4(Download待ち)
				if( m_dl.isDLFlag() == false ) {
					// Success only leads to step 5; the cache check there decides whether the file
					// is really stored.
					if( m_dl.m_nDLResult == 1 ) {			//ダウンロード成功の場合
						m_fAsyncErrResult = false;
						m_nAsyncStep++;
						break;
					}
					if( m_dl.m_nDLResult == 3 ) {			//キャッシュ未格納の場合
						m_dl.resetDL();
						m_fAsyncErrResult = false;
						m_fAsyncPause = true;
						m_nAsyncStep = 0;
						break;
					}
					// Leaves step 99 for the next call to handle.
					asyncDLError();

				}
				break;

			case 5:						//----ステップ5(ファイル存在チェック)
			case 6:
				// A file still missing after a successful load is requested again from step 3;
				// resetDL clears the result first so that reqDL accepts it.
				if( m_dl.isFileExistDB( m_nAsyncFileNo ) == false ) {
					m_nAsyncStep = 3;
				} else {
					m_nAsyncStep = 0;
				}
				m_dl.resetDL();
				break;

			case 99:					//----エラー後処理
				// With no retry pending, the wait ends: pause, go idle, and return false so that
				// asyncWait returns false.
				if( m_fAsyncErrResult == false ) {
					m_fAsyncPause = true;
					m_nAsyncStep = 0;
					return false;
				}
				// restartDL sets the BSDL flag again and clears the result; step 4 then waits for
				// the flag to clear.
				m_dl.restartDL();
				m_nAsyncStep = 4;
				break;
		}
		return true;
	}

	/*****************************************************
	 * 【asyncDLError】
	 * 		内容：非同期ダウンロードエラー処理
	 *****************************************************/
	private boolean asyncDLError() {
		// Sets step 99 first. When dlErrRetryEnd does not return true, dlBreak stops the load and
		// resets the shared step and file number to 0, and then the canvas exits.
		m_nAsyncStep = 99;
		m_fAsyncErrResult = false;

		if( m_error.dlErrRetryEnd() != true ) {
			dlBreak();
			m_canvas.exit();
			return false;
		}

		m_fAsyncErrResult = false;
		return false;
	}


    /*****************************************************
     * 【asyncGetFile】
     *      内容：非同期待ちファイル情報登録
     *      入力：nFileNo           ... ファイル番号
     *            ,fAsyncHead       ... 目次非同期処理フラグ
     *      出力：=0:待ちあり、=1:待ちなし、その他:エラーコード
     *****************************************************/
	@Override
	public int asyncGetFile( int nFileNo, boolean fAsyncHead ) {
		// Moves the cache position to the requested file first. Returns 0 when the caller must
		// wait in asyncWait, 1 when the file is already cached, and otherwise an error code.
		m_dl.setCurrentPage( nFileNo );

		if( m_nAsyncStep != 0 ) {
			//----非同期動作中
			if( m_nAsyncStep == 99 ) {	//----エラー時の後処理
				// During error follow-up the caller waits, so that asyncWait can run step 99.
				return 0;
			}
			//----ファイル情報の確認
			if( m_nAsyncFileNo == nFileNo && m_fAsyncHead == fAsyncHead ) {
				// Same file and head flag while the load is still before step 6: keep waiting.
				if( m_nAsyncStep < 6 ) {
					return 0;
				}
				//----再度非同期動作
				asyncFile();

				// One more cache check runs; if it does not end idle, the file could not be
				// confirmed in the cache and is reported as a database failure.
				if( m_nAsyncStep != 0 ) {
					return ErrorCode.ERRCODE_DBFAILED.getErrorID();
				}
				m_fAsyncHead = fAsyncHead;
			}
			//----前回の処理あり
			if( m_dl.isFileExistDB( nFileNo ) == true ) {
				// A different file is requested while a load runs; if it is cached already it is
				// shown at once and the running load is left alone.
				return 1;
			}
		} else {
			//----非同期動作なし
			if( m_dl.isFileExistDB( nFileNo ) == true ) {
				// Clearing the pause lets asyncFollow prefetch again from this page.
				m_fAsyncPause = false;
				m_dl.setCurrentPage( nFileNo );
				m_fAsyncHead = fAsyncHead;
				return 1;
			}
		}
		// Otherwise a new load starts at step 1, so any running load is stopped first.
		m_nAsyncStep = 1;
		m_nAsyncFileNo = nFileNo;
		m_fAsyncHead = fAsyncHead;
		m_fAsyncPause = false;

		return 0;
	}

	/*****************************************************
	 * 【asyncWait】
	 *      内容：非同期待ち受け処理
	 *****************************************************/
	@Override
	public boolean asyncWait( int nMode, boolean fReDisplay ) {
		return asyncWait( nMode, fReDisplay, true );
	}

	@Override
	public synchronized boolean asyncWait( int mode, boolean retry, boolean defaultRetry ) {
		// Advances the machine only while the canvas has no pending draw, so drawing and loading
		// alternate on 40 ms polls. Returns true once the step is idle, and false when step 99
		// ends without a retry or the thread is interrupted.
		boolean fRet = false;
		m_canvas.setOptionMenuVisible( false );					//画像の出力処理中はオプションメニュー無効
		m_canvas.setUpdate( true );							//再描画
		m_canvas.repaint();									//再描画
		try {
			for(;;) {
				if( m_canvas.isUpdate() == false ) {			//描画完了後に非同期処理
					if( m_nAsyncStep == 0 ) {
						fRet = true;
						break;
					}
					if( asyncFile() == false ) {
						break;
					}
					if( m_canvas.isUpdate() == true ) {		//描画の更新あり
						m_canvas.repaint();					//再描画
					}
				}
				Thread.sleep( 40 );
			}
		}
		catch( java.lang.InterruptedException e ) {
		}
		// The menu is turned back on for every way out of the loop, including interruption.
		m_canvas.setOptionMenuVisible( true );
		return fRet;
	}

	/*****************************************************
	 * 【dlBreak】
	 *****************************************************/
	@Override
	public void dlBreak() {
		m_download.dlBreak();
	}

	/*****************************************************
	 * 【setAsyncFileNo】
	 * 		内容：非同期処理ファイル番号設定
	 *****************************************************/
	static public void setAsyncFileNo( int nFileNo ) {
		m_nAsyncFileNo = nFileNo;
	}

	/*****************************************************
	 * 【resetAsyncStep】
	 * 		内容：非同期処理ステップ初期化
	 *****************************************************/
	static public void resetAsyncStep() {
		m_nAsyncStep = 0;
	}

	/*****************************************************
	 * 【resetAsyncFileNo】
	 * 		内容：非同期処理ファイル番号初期化
	 *****************************************************/
	static public void resetAsyncFileNo() {
		m_nAsyncFileNo = 0;
	}

	/*****************************************************
	 * 【setFaceInfo】
	 * 		内容：表示モード設定
	 *****************************************************/
	@Override
	public void setFaceInfo( int nMode, int nFileMax ) {
		// The viewer mode is static and is passed to BSLib.mkFileName at step 3.
		m_nViewerMode = nMode;
		m_nFileMax = nFileMax;
	}

	@Override
	public boolean fileDLRetry( int nFileNo, String strFileName, int nMode ) {
		return m_download.fileDLRetry( nFileNo, strFileName, nMode );
	}

	@Override
	public void fileLD( int nFileNo ) {
		// Advances one step first, so a load that just finished can reach idle and let asyncFollow
		// queue the next prefetch in the same call.
		asyncFile();
		asyncFollow( nFileNo );
	}
}
