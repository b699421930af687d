package jp.co.telteno.android.bsreader.touch;

/**
 * タッチ動作の基底クラス
 * 現在のプロシージャ番号から各ビューアのタッチ処理へ振り分ける
 */
public abstract class AbstractBSTouchAction {

	/**
	 * 動作前の準備
	 * @return false なら処理しない
	 */
	public boolean init() {
		return true;
	}

	/**
	 * プロシージャ番号ごとの振り分け
	 * @param nProc プロシージャスタック先頭の番号
	 */
	public void touchAction( int nProc ) {
		if( !init() ) return;
		switch( nProc ) {
			case 3:		// コマビューア
				touchJpegView();
				break;
			case 4:		// R-SCRL ビューア
				touchRScrlView();
				break;
			case 5:		// R-SCRL イベント
				touchRScrlEvent();
				break;
			case 6:		// R-SCRL バルーン
				touchRScrlBalloon();
				break;
			case 36:	// R-SCRL ズーム
				touchRScrlZoom();
				break;
			case 22:	// 文庫ビューア
				touchBunkoView();
				break;
			case 23:	// 文庫挿絵
				touchBunkoIllust();
				break;
			default:
				break;
		}
	}

	public void touchJpegView() {}

	public void touchRScrlView() {}

	public void touchRScrlEvent() {}

	public void touchRScrlBalloon() {}

	public void touchRScrlZoom() {}

	public void touchBunkoView() {}

	public void touchBunkoIllust() {}
}
