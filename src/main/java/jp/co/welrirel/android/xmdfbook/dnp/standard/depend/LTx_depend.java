package jp.co.welrirel.android.xmdfbook.dnp.standard.depend;

import android.graphics.Paint;

/**
 * 文字幅系ラッパークラス ルートディレクトリパッケージ依存
 */
public class LTx_depend {

	/**
	 * 現在のフォントでの文字幅を取得する
	 *
	 * @param size 文字サイズ
	 * @param bold 太字
	 * @param ch 文字
	 * @param vertical 縦書き
	 * @return 文字幅
	 */
	public static int LTx_getPropFontWidth(int size, boolean bold, char ch, boolean vertical) {
		// In vertical writing every character takes a full square cell.
		if (vertical) {
			return size;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(DependManager.instance().getTypeface());
		paint.setTextSize(size);
		paint.setFakeBoldText(bold);
		return Math.round(paint.measureText(String.valueOf(ch)));
	}
}
