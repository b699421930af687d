/*
 * Describes one list row holding an icon and three text lines (date, message, percentage), built
 * from the s_list_layout_icon_text3 layout. The constructor and the setters store values in
 * fields. createView copies those fields into the inflated view when CustomRowLayout.getView first
 * builds it. The setters then call getView(null, null), which only returns an already-built view
 * and never inflates one. So before the row is shown, a setter only updates the fields that
 * createView will use.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * アイコン・テキスト３行表示セルのレイアウトクラス
 *
 */
public class CustomListLayoutIconText3 extends CustomRowLayout {
	private static final int LAYOUT_ID = R.layout.s_list_layout_icon_text3;
	public static final String CLASS_NAME = "CUSTOM_ICON_TEXT3_ROW";

	/**
	 * コンストラクタ
	 * @param strTag Viewタグ
	 * @param strMessage メッセージ
	 * @param strDate 日付
	 * @param icon アイコン
	 * @param strPer 百分率
	 */
	public CustomListLayoutIconText3(String strTag, String strMessage, String strDate, int icon, String strPer) {
		super(strTag);
		this.strMessage = strMessage;
		this.strDate = strDate;
		this.icon = icon;
		this.strPer = strPer;
	}

	/**
	 * Viewの生成
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		// Inflates without attaching to parent, leaving the list to add the row. If any of the
		// four child views is missing, null is returned, so getView caches nothing and a later
		// call with an inflater and parent tries again.
		View v = inflater.inflate(getLayoutID(), parent, false);
		if (v != null) {
			TextView textDate = (TextView) v.findViewById(R.id.s_list_layout_icon_text3_text1);
			TextView textMessage = (TextView) v.findViewById(R.id.s_list_layout_icon_text3_text2);
			TextView textPer = (TextView) v.findViewById(R.id.s_list_layout_icon_text3_text3);
			ImageView imageView = (ImageView) v.findViewById(R.id.s_list_layout_icon_text3_image);
			if (textDate == null || textMessage == null || textPer == null || imageView == null) {
				v = null;
			} else {
				textDate.setText(strDate);
				textMessage.setText(strMessage);
				imageView.setImageResource(icon);
				textPer.setText(strPer);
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
	 * Replaces all four values at once: text1 gets the date, text2 the message and text3 the
	 * percentage, matching createView.
	 */
	public void setItemData(String strMessage, String strDate, int iconID, String strPer) {
		this.strMessage = strMessage;
		this.strDate = strDate;
		this.icon = iconID;
		this.strPer = strPer;
		View v = getView(null, null);
		if (v != null) {
			TextView textTitle = ((TextView) v
					.findViewById(R.id.s_list_layout_icon_text3_text1));
			textTitle.setText(this.strDate);
			TextView textPosition = ((TextView) v
					.findViewById(R.id.s_list_layout_icon_text3_text2));
			textPosition.setText(this.strMessage);
			TextView textPer = ((TextView) v
					.findViewById(R.id.s_list_layout_icon_text3_text3));
			textPer.setText(this.strPer);
			ImageView imageView = (ImageView) v.findViewById(R.id.s_list_layout_icon_text3_image);
			imageView.setImageResource(this.icon);
		}
	}
	
	/**
	 * Updates only the message line; the date, icon and percentage stay as they are.
	 */
	public void setMessage(String strText){
		this.strMessage = strText;
		View v = getView(null, null);
		if (v != null) {
			((TextView) v.findViewById(R.id.s_list_layout_icon_text3_text2)).setText(this.strMessage);
		}
	}
	
	public void setPer(String strText){
		this.strPer = strText;
		View v = getView(null, null);
		if (v != null) {
			((TextView) v.findViewById(R.id.s_list_layout_icon_text3_text3)).setText(this.strPer);
		}
	}

	protected String strDate = null; //!< 日付
	protected String strMessage = null; //!< 項目の文字列
	/**
	 * Drawable resource id, passed to setImageResource.
	 */
	protected int icon = 0;//!< アイコン
	protected String strPer = null; //!< 文字列
	protected ImageView iconImage;

}
