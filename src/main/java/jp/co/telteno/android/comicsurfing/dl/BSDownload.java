/*
 * Starts file loads on a BSDL and, through procDL, waits for them on the calling thread. fileDL
 * answers from the page cache or a pack file's Flist when it can, and otherwise queues a BSDL
 * request. procDL pushes a process entry on the canvas and polls every 40 ms until the BSDL flag
 * clears or the entry's loop flag is turned off. It then turns the result into success, a retry
 * dialog or an error report. dlBreak stops a load, resets BSAsync's shared step and file number,
 * and resets the BSDL.
 */
package jp.co.telteno.android.comicsurfing.dl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.Flist;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.error.ErrorString;

public class BSDownload implements BSDef {

	//=============================
	//        変数宣言
	//=============================
	private BSDL m_dl;									//BSDLオブジェクト
	private AbstractBSCanvas m_canvas;					//Viewのformオブジェクト
	/**
	 * Result of procDL; setupDL clears it, and it is set only on success or on an accepted
	 * file-not-found.
	 */
	private boolean	m_fDLResult;						//同期処理終了フラグ

	//=============================
	//       コンストラクタ
	//=============================
	/*****************************************************
	 * 【BSDownload】
	 *      内容：コンストラクタ
	 *      入力：Viewform・BSDLオブジェクト
	 *****************************************************/
	public BSDownload( AbstractBSCanvas canvas, BSDL DL ) {
		m_canvas = canvas;
		m_dl = DL;
	}

	/*****************************************************
	 * 【setupDL】
	 * 		内容：同期処理ファイル情報登録
	 * 		入力：nFileNo         ... ファイル番号
	 * 			 ,strFileName     ... ファイル名
	 * 			 ,nMode           ... ダウンロード種別
	 * 		出力：常にtrue
	 *****************************************************/
	private boolean setupDL( int nFileNo, String strFileName, int nMode ) {
		// Mode bit 1 forces a reload: the current load is broken off and the cache check is
		// skipped. A refused request is reported as a download error, but the method still returns
		// true, so procDL goes on to poll.
		if( strFileName != null ) {
			boolean fRet = false;
			if( ( nMode & 1 ) != 0 ) {			//再ダウンロード
				dlBreak();
				fRet = fileDL( nFileNo, strFileName, true );
			} else {
				fRet = fileDL( nFileNo, strFileName );
			}
			if( fRet == false ) {
				BSException exp = new BSException( ErrorCode.ERRCODE_DL );
				m_canvas.m_error.procError( exp );
			}
		}
		m_fDLResult = false;
		return true;
	}

	/*****************************************************
	 * 【dlBreak】
	 *****************************************************/
	public void dlBreak() {
		if( m_dl == null ) {
			return;
		}
		// Waits only when a load is pending; the value waitDL returns is not used.
		if( m_dl.isDLFlag() == true ) {
			m_dl.stopDL();
			waitDL();
		}
		// Clears the shared async state and the BSDL so that the next request is accepted.
		BSAsync.resetAsyncStep();
		BSAsync.resetAsyncFileNo();
		m_dl.resetDL();
	}

	/*****************************************************
	 * 【exitDL】
	 * 		内容：終了処理（処理なし）
	 *****************************************************/
	private void exitDL() {
	}

	/*****************************************************
	 * 【waitDL】
	 *      内容：ファイル受信待ち受け処理
	 * 		出力：ダウンロード結果
	 * 			  （割り込み発生時は-ERRCODE_LOADCONNECT）
	 *****************************************************/
	private int waitDL() {
		int nRet = 0;

		try {
			for(;;) {
				// Sleeps before the first check, so it takes at least 40 ms even when the load has
				// already ended; an interrupt gives negated LOADCONNECT.
				Thread.sleep( 40 );
				if( m_dl.isDLFlag() == false ) {
					nRet = m_dl.m_nDLResult;
					break;
				}
			}
		}
		catch( java.lang.InterruptedException e ) {
			nRet = -1 * ErrorCode.ERRCODE_LOADCONNECT.getErrorID();
		}
		return nRet;
	}


    /*****************************************************
     * 【fileDL】
	 *      内容：同期処理ファイル情報登録
     *      入力：nFileNo         ... ファイル番号
	 * 			 ,strFileName     ... ファイル名
	 *      出力：ダウンロード済みまたは要求受付時==true
     *****************************************************/
	public boolean fileDL( int nFileNo, String strFileName ) {
		return( fileDL( nFileNo, strFileName, false ) );
	}

    /*****************************************************
     * 【fileDL】
	 *      内容：同期処理ファイル情報登録
     *      入力：nFileNo         ... ファイル番号
	 * 			 ,strFileName     ... ファイル名
	 * 			 ,fDLKind         ... 再ダウンロード
	 *      出力：ダウンロード済みまたは要求受付時==true
     *****************************************************/
	public boolean fileDL(int nFileNo, String strFileName, boolean fDLKind) {
		// Without a forced reload, a cached file or a pack page already in the Flist is served
		// without a thread by setting the result to 1, which BSAsync step 4 and procDL read as
		// success. Page mode applies when the viewer mode is 3. Otherwise reqDL is called, and it
		// returns false if a load is pending or a result is still set.
		if( strFileName == null ) {
			return false;
		}

		BSFace face = m_canvas.m_face;

		//----ダウンロード済みのためDLしない
		if( fDLKind == false ) {
			if( m_dl.isFileExistDB( nFileNo ) == true ) {
				//----ダウンロード済み
				m_dl.m_nDLResult = 1;
				return true;
			} else if( face.isPackFile() ) {
				//----分冊の場合
				Flist flist = face.getFlist();
				if( flist != null ) {
					byte[] data = flist.getPageData( nFileNo );
					if( data != null ) {
						boolean isPageMode = false;
						if( face.getViewerMode() == 3 ) {
							isPageMode = true;
						}
						m_dl.pushDB( face, isPageMode, nFileNo, data );
						if( m_dl.isFileExistDB( nFileNo ) == true ) {
							//----ダウンロード済み
							m_dl.m_nDLResult = 1;
							return true;
						}
					}
				}
			}
		}

		//----ダウンロード処理（非同期）
		return( m_dl.reqDL( nFileNo, strFileName, fDLKind ) );
	}


	public boolean fileDLRetry( int nFileNo, String fileName, int nMode ) {
		return  procDL( nFileNo, fileName, nMode );
	}

	//=============================
	//         ダウンロード
	//=============================
	/*****************************************************
	 * 【procDL】
	 * 		内容：ファイルダウンロード待ち処理
	 * 		入力：nFileNo ... ファイル番号
	 * 			 ,fileName ... ファイル名
	 * 			 ,nMode ... ダウンロード種別
	 * 		出力：同期処理終了フラグ
	 *****************************************************/
	public boolean procDL( int nFileNo, String fileName, int nMode ) {
		// Process 13 stays pushed for the whole wait and is popped on every return.
		m_canvas.pushProc( 13 );
		if( setupDL(nFileNo, fileName, nMode ) == false ) {
			m_canvas.popProc();
			return false;
		}

		m_canvas.setUpdate( true );							//再描画
		m_canvas.repaint();									//再描画
		try {
			// The loop runs while the top entry's loop flag stays true, so other code can end the
			// wait by clearing it.
			m_canvas.setProcLoop( m_canvas.getProcSP() - 1, true );
			while( m_canvas.isProcLoop( m_canvas.getProcSP() - 1 ) == true ) {
				if( m_dl.isDLFlag() == false ) {
					//----処理中断
					int nDLRet = m_dl.m_nDLResult;
					if( nDLRet == 1 ) {	//ダウンロード成功の場合
						//----処理終了
						m_canvas.paintWait();			//再描画
						m_fDLResult = true;
						break;
					}
					// Results are negated codes; for example, a missing face.bin stored as
					// -FILENOTHING gives FILENOTHING here.
					int nErrCode = -nDLRet;
					if( nErrCode == ErrorCode.ERRCODE_LOADCONNECT.getErrorID() ) {
						// Bit 8 offers cancel only and bit 0x10 end or retry. When the dialog
						// returns true, the load is set up again and the async step reset, but the
						// wait still ends with false.
						if( (nMode & 8) != 0 ) {			//中止のみ
							//----中断処理
							if( m_canvas.m_error.dlErrRetryCancel() == true  ) {
								m_canvas.setUpdate( true );					//再描画
								m_dl.restartDL();
								BSAsync.resetAsyncStep();
							}
							break;
						} else if( ( nMode & 0x10 ) != 0 ) {	//中止・再試行
							//----中断処理または再試行処理
							if( m_canvas.m_error.dlErrRetryEnd() == true ) {
								m_canvas.setUpdate( true );					//再描画
								m_dl.restartDL();
								BSAsync.resetAsyncStep();
							}
						}
						break;
					} else if( nErrCode == ErrorCode.ERRCODE_FILENOTHING.getErrorID()
							&& ( nMode & 0x100 ) != 0 ){
						//----処理終了
						m_fDLResult = true;
						break;
					}
					// Any other code is reported with its message and ends the wait
					// unsuccessfully.
					m_canvas.m_error.procError( new BSException( nErrCode, getErrorString(nErrCode) ) );
					break;
				}
				if( m_canvas.isUpdate() == true ) {		//描画の更新あり
					m_canvas.repaint();					//再描画
				}
				Thread.sleep( 40 );
			}
		}
		catch( java.lang.InterruptedException e ) {
		}
		exitDL();
		m_canvas.popProc();
		return( m_fDLResult );
	}

	private String getErrorString( int nErrCode ) {
		String strRet = ErrorString.getErrorString( nErrCode );

		// For a server error message, text kept in the BSDL replaces the stock string when
		// present.
		if( nErrCode == ErrorCode.ERRCODE_SERVERERRMSG.getErrorID() ) {
			if( m_dl.m_strErrDL != null ) {
				strRet = m_dl.m_strErrDL;
			}
		}
		return strRet;
	}

}
