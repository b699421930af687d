/*
 * Describes a list row showing a bitmap beside a percentage text, from the s_list_layout_image
 * layout. Values given to the constructor or the setters are applied only when createView runs.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * 画像表示セルのレイアウトクラス
 *
 */
public class CustomListLayoutImage extends CustomRowLayout {
	public static final int LAYOUT_ID = R.layout.s_list_layout_image;
	public static final String CLASS_NAME = "CUSTOM_IMAGE_ROW";

	/**
	 * コンストラクタ
	 * @param strTag Viewタグ
	 * @param bitmap イメージ用ビットマップ
	 * @param percent 百分率
	 */
	public CustomListLayoutImage(String strTag, Bitmap bitmap, String percent) {
		super(strTag);
		this.bitmap = bitmap;
		this.percent = percent;
	}

	/**
	 * Viewの生成
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		View v = inflater.inflate(LAYOUT_ID, parent, false);
		if (v != null) {
			ImageView iv = (ImageView) v.findViewById(R.id.s_list_layout_index_image);
			TextView tv = (TextView) v.findViewById(R.id.s_list_layout_index_text);
			if (iv == null || tv == null) {
				v = null;
			} else {
				iv.setImageBitmap(bitmap);
				// Sizes the text to what is left of the parent's width after a truncated 80%
				// share. For a parent 333 px wide, 333 * 0.8 = 266.4 becomes 266, so the text gets
				// 67 px. This reads parent, so createView needs a non-null parent, which getView
				// supplies.
				tv.setWidth(parent.getWidth() - (int)((double)parent.getWidth() * 0.8));
				tv.setText(percent);
			}
		}
		return v;
	}

	public String getClassName() {
		return CLASS_NAME;
	}

	/**
	 * Viewリソースの取得
	 */
	public int getLayoutID() {
		return LAYOUT_ID;
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setText(String percent) {
		this.percent = percent;
	}

	protected String percent = null; //!< 項目の文字列
	protected Bitmap bitmap = null;
}
