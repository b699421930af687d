/*
 * Describes a table-of-contents row with a position text and a title text, from the
 * s_list_layout_index layout. The constructor fills fields that createView copies into the view
 * once getView builds it. setItemData and setTitle update those fields. They also update the view
 * through getView(null, null), but only if it already exists, since that call never inflates.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * 目次用セルのレイアウトクラス
 *
 */
public class CustomListLayoutIndex extends CustomRowLayout {
	private static final int LAYOUT_ID = R.layout.s_list_layout_index;
	public static final String CLASS_NAME = "CUSTOM_INDEX_ROW";

	/**
	 * コンストラクタ
	 * @param strTag Viewタグ
	 * @param strTitle タイトル
	 * @param srtPosition 目次の位置
	 */
	public CustomListLayoutIndex(String strTag, String strTitle, String srtPosition) {
		super(strTag);
		this.strTitle = strTitle;
		this.srtPosition = srtPosition;
	}

	/**
	 * Viewの生成
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		// Returns null when either text view is missing, so nothing is cached and the row can be
		// built again later.
		View v = inflater.inflate(getLayoutID(), parent, false);
		if (v != null) {
			TextView textPosition = (TextView) v.findViewById(R.id.s_list_layout_index_position_text);
			TextView textTitle = (TextView) v.findViewById(R.id.s_list_layout_index_main_text);
			if (textPosition == null || textTitle == null) {
				v = null;
			} else {
				textPosition.setText(srtPosition);
				textTitle.setText(strTitle);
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
	 * The position string goes to position_text and the title to main_text, the same mapping
	 * createView uses.
	 */
	public void setItemData(String strTitle, String strPosition) {
		this.strTitle = strTitle;
		this.srtPosition = strPosition;
		View v = getView(null, null);
		if (v != null) {
			TextView textTitle = ((TextView) v
					.findViewById(R.id.s_list_layout_index_position_text));
			textTitle.setText(this.srtPosition);
			TextView textPosition = ((TextView) v
					.findViewById(R.id.s_list_layout_index_main_text));
			textPosition.setText(this.strTitle);
		}
	}
	
	/**
	 * Changes the title only; the position text is left as is.
	 */
	public void setTitle(String strText){
		this.strTitle = strText;
		View v = getView(null, null);
		if (v != null) {
			((TextView) v.findViewById(R.id.s_list_layout_index_main_text)).setText(this.strTitle);
		}
	}

	protected String srtPosition = null; //!< 目次の位置
	protected String strTitle = null; //!< タイトル
}
