/*
 * Builds a single-text caption row from the s_list_layout_caption layout and fills its text widget
 * with the stored string.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * <BR>テキストが表示される、行のViewを作成するレイアウトクラス。
 *
 */
public class CustomListLayoutCaption extends CustomRowLayout {
	
	/**レイアウトID*/
	public static final int LAYOUT_ID
											= R.layout.s_list_layout_caption;
	/**クラス名*/
	public static final String CLASS_NAME
											= "CUSTOM_CAPTION_ROW";	
	/**　文字列内容 */
	protected String strData;
	
	/**
	 * コンストラクタ。
	 * @param tag CustomListViewクラス用のタグ
	 * @param text 文字列
	 */
	public CustomListLayoutCaption(String tag, String text) {
		super(tag);
		
		// The caption text; setString can replace it before the view is built.
		strData = text;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomRowLayout#createView(android.view.LayoutInflater, android.view.ViewGroup)
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		// Inflated against the parent for layout parameters but not attached; CustomAdapter adds
		// it to its own container.
		View view = inflater.inflate(LAYOUT_ID, parent, false);
		if(view != null) {
			TextView textView = (TextView) view.findViewById(R.id.s_list_layout_caption_text);
			// Returns null instead of a view that has no text widget.
			if(textView != null) {
				textView.setText(strData);
			} else {
				view = null;
			}
		}
		return view;
	}
	
	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomRowLayout#getClassName()
	 */
	@Override
	public String getClassName() {
		return CLASS_NAME;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomRowLayout#getLayoutID()
	 */
	@Override
	public int getLayoutID() {
		return LAYOUT_ID;
	}
	
	/**
	 * 項目情報(文字情報)の変更
	 * @param text 項目情報
	 */
	public void setString(String text) {
		// Stores the text only; no view already built is touched, so the change shows the next
		// time createView runs.
		strData = text;
	}

}
