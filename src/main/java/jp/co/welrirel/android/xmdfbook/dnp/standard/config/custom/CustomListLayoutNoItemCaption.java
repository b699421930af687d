/*
 * Describes a list row that shows a single caption string from the s_list_layout_noitemcaption
 * layout. createView returns null when the layout lacks its text view, so getView caches nothing.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * 2行文字列表示セルのレイアウトクラス
 *
 */
public class CustomListLayoutNoItemCaption extends CustomRowLayout {
	public static final int LAYOUT_ID = R.layout.s_list_layout_noitemcaption;
	public static final String CLASS_NAME = "CUSTOM_NOITEM_CAPTION_ROW"; 

	/**
	 * コンストラクタ
	 * @param strTag Viewタグ
	 * @param strData 表示したい文字列
	 */
	public CustomListLayoutNoItemCaption(String strTag, String strData) {
		super(strTag);
		this.strData = strData;
	}

	/**
	 * Viewの生成
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		View v = inflater.inflate(getLayoutID(), parent, false);
		if (v != null) {
			TextView tView = (TextView) v.findViewById(R.id.s_list_layout_noitemcaption_text);
			if (tView == null) {
				v = null;
			} else {
				tView.setText(strData);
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

	/**
	 * 表示文字列の設定
	 * @param strText 表示文字列
	 */
	public void setString(String strText) {
		// Only stores the string and does not touch a view already built, so the text appears only
		// in a view created after this call.
		this.strData = strText;
	}

	protected String strData = null; //!< 表示文字列
}
