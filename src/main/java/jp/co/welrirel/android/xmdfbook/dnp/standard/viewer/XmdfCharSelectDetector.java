package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import jp.co.welrirel.android.utility.LogManager;

/**
 * XFV文字範囲選択クラス。
 *
 */
public class XmdfCharSelectDetector {
	
	// ---------- ↓定数↓----------
	
	/**　文字範囲選択開始 */
	public static final boolean START_CHANGE = true;
	/** 文字範囲選択終了 */
	public static final boolean END_CHANGE = false;

	// ---------- ↓変数↓----------
	
	/** マーカー情報 */
	private MarkInfo m_markinfo = null;

	// ---------- ↓JNI↓----------
	
	static{
		// The static initializer loads the native library when the class is first used; every jni*
		// method depends on it and fails with UnsatisfiedLinkError without it.
		System.loadLibrary("XmdfViewer");
	}
	
	// ---------- ↓メソッド↓----------

	/**
	 * 文字範囲選択変更の選択対象か取得
	 * @param ischar_disp_valid true：反転有効 false：反転無効
	 * @param scrxpos スクリーンX座標
	 * @param scrypos スクリーンY座標
	 * @return true：選択対象、false：選択対象外
	 */
	public boolean bCharSelect(boolean ischar_disp_valid,int scrxpos ,int scrypos ){		
		LogManager.push("XmdfCharSelectDetector#bCharSelect()");  //方法:XmdfCharSelectDetector.bCharSelect文字範囲選択にあるテキストの領域はどうかを指定する
		boolean Jkekka = false;
		// The result is true only when the native check places the point inside selectable text.
		if (jniGetPointerstatus( ischar_disp_valid,  scrxpos,  scrypos)){  //ポインタ座標から指定して情報を得ます
			Jkekka = true;
			LogManager.log("CharSelect OK !");
		}
		LogManager.pop();  
		return Jkekka;
	}
	
	/**
	 * 文字範囲選択開始
	 */
	public void startCharSelect(){
		LogManager.push("XmdfCharSelectDetector#startCharSelect()"); //方法:XmdfCharSelectDetector.文字範囲選択開始（スクリーン座標構造体）
		// The native success flag is discarded, so callers are not told if the mode was not
		// entered.
		jniCharselmodeStart();  //文字範囲選択モードへ移行(戻り値は使用しない)
		LogManager.pop();  
	}
	
	/**
	 * 文字範囲選択変更
	 * @param start true:開始位置を選択 false:終了位置を選択
	 * @param x スクリーンX座標
	 * @param y スクリーンY座標
	 * @return ポインタ情報
	 */
	public PointerInfo changeCharsel(boolean start, int x , int y){
		LogManager.push("XmdfCharSelectDetector#changeCharsel()");  //方法:XmdfCharSelectDetector.文字範囲選択変更（スクリーン座標構造体）
		// The log scope is popped before the native call, so the call runs outside the logged
		// scope.
		LogManager.pop();  
		// Pass START_CHANGE to move the selection start or END_CHANGE to move the end; the value
		// becomes the native method's first argument.
		return jniChangeCharselrange( start,  x ,  y);
	}
	
	/**
	 * マーカー情報取得
	 * @param scrxpos スクリーンX座標
	 * @param scrypos スクリーンY座標
	 * @return マーカー情報(MarkInfo)。取得できない場合null
	 */
	public MarkInfo getMarkInfo(int scrxpos , int scrypos){
		LogManager.push("XmdfCharSelectDetector#getMarkInfo()");  //方法:XmdfCharSelectDetector.マーカー情報取得
		LogManager.pop();  
		// Returns null when there is no marker at the given point.
		return jniGetUserMark(scrxpos, scrypos);
	}
	
	/**
	 * マーカー再選択
	 * @param marker MarkInfoクラス
	 * @return ポインタ情報
	 */
	public PointerInfo markReSelect(MarkInfo marker){
		LogManager.push("XmdfCharSelectDetector#MarkReSelect()");  //方法:XmdfCharSelectDetector.マーカー再選択
		LogManager.pop();  
		// marker must be non-null; its nine values are passed in the order the native signature
		// declares them.
		return jniMarkReSelect (marker.getflowID(), marker.getFlowIndex(), marker.getStartOffset(),
				marker.getEndOffset(), marker.getMarker(), marker.getPosition(), marker.getMarkColorR(),
				marker.getMarkColorG(), marker.getMarkColorB());
	}

	// ---------- ↓JNI関数↓----------
	
	/**
	 * ポインタ座標からカーソルが文字の範囲内にあるか確認します。
	 * フィールドに情報が取得できる、もしくは文字範囲選択変更の指定があるものとします（フィールドに情報が無い場合、文字範囲選択変更対象ではないので処理を行いません）。
	 * @param ischar_disp_valid true：反転有効 false：反転無効
	 * @param scrxpos X座標
	 * @param scrypos Y座標
	 */
	public native boolean jniGetPointerstatus(boolean ischar_disp_valid,int scrxpos ,int scrypos );
	/**
	 * 文字範囲選択モードへ移行します。
	 * @return true：成功 false：失敗
	 */
	public native boolean jniCharselmodeStart();
	
	/**
	 * 文字範囲選択開始変更を行います。
	 * @param ischar_disp_valid true：反転有効 false：反転無効
	 * @param x X座標
	 * @param y Y座標
	 * @return ポインタ情報
	 */
	public native PointerInfo jniChangeCharselrange(boolean ischar_disp_valid , int x , int y);
	  
	/**
	 * マーカー情報取得
	 * @param scrxpos スクリーンX座標
	 * @param scrypos スクリーンY座標
	 * @return マーカー情報(MarkInfo)。取得できない場合null
	 */
	public native MarkInfo jniGetUserMark(int scrxpos , int scrypos);
	
	/**
	 * マーカー再選択
	 * @param sitefileid 絶対ファイルID
	 * @param flowindex フローインデックス
	 * @param spos 開始位置
	 * @param epos 終了位置
	 * @param marker マーカー文字列
	 * @param position マーカー位置
	 * @param col_r マーカー色（Ｒ）
	 * @param col_g マーカー色（Ｇ）
	 * @param col_b マーカー色（Ｂ）
	 * @return ポインタ情報
	 */
	public native PointerInfo jniMarkReSelect(long sitefileid, long flowindex, long spos , long epos , String marker, long position , int col_r ,int col_g, int col_b);

}
