/*
 * Each option menu item carries a key code, a shortcut character and Japanese and English labels,
 * all fixed when the constant is built and read through getters.
 */
package jp.co.telteno.android.bsreader.resource;

import android.view.KeyEvent;

/**
 * オプションメニュー定数
 * キーコード（AbstractBSCanvas.getGameAction で内部キーへ変換される）、ショートカットキー、表示文字列を持つ
 */
public enum ResOptionMenu {
	MENU(KeyEvent.KEYCODE_M, 'm', "メニュー", "Menu"),
	MOVE(KeyEvent.KEYCODE_J, 'j', "ページ移動", "Move"),
	EXECUTION(KeyEvent.KEYCODE_E, 'e', "実行", "Execute"),
	ZOOM(KeyEvent.KEYCODE_Z, 'z', "拡大", "Zoom"),
	WHOLE_ON(KeyEvent.KEYCODE_W, 'w', "全体表示", "Whole View"),
	/**
	 * SEQUENCE_ON and SEQUENCE_OFF share KEYCODE_S and 's', so a lookup by key code or by shortcut
	 * alone cannot tell the two apart.
	 */
	SEQUENCE_ON(KeyEvent.KEYCODE_S, 's', "フリースクロール", "Free Scroll"),
	SEQUENCE_OFF(KeyEvent.KEYCODE_S, 's', "フリースクロール解除", "Free Scroll Off"),
	BACK(KeyEvent.KEYCODE_B, 'b', "戻る", "Back"),
	;

	ResOptionMenu(int keyCode, char shotCutKey, String strJP, String strEN) {
		m_nKeyCode = keyCode;
		m_cShotCutKey = shotCutKey;
		m_strJP = strJP;
		m_strEN = strEN;
	}

	private final int m_nKeyCode;
	private final char m_cShotCutKey;
	private final String m_strJP;
	private final String m_strEN;

	public int getKeyCode() {
		return m_nKeyCode;
	}

	public char getShotCutKey() {
		return m_cShotCutKey;
	}

	public String getStringJP() {
		return m_strJP;
	}

	public String getStringEN() {
		return m_strEN;
	}
}
