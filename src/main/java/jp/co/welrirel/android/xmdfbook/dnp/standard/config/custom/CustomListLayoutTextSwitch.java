/*
 * Describes a list row pairing a text with a ToggleButton, from the s_list_layout_text_switch
 * layout. The constructor's state sets the button once, in createView. After that the button
 * itself holds the on/off state, which isChecked and setChecked read and write through the view
 * cached by CustomRowLayout.getView.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * トグルボタン＋テキスト表示セルのレイアウトクラス
 *
 */
public class CustomListLayoutTextSwitch extends CustomRowLayout {
	public static final int LAYOUT_ID = R.layout.s_list_layout_text_switch;
	public static final String CLASS_NAME = "CUSTOM_TEXT_SWITCH_ROW";

	/**
	 * コンストラクタ
	 * @param strTag Viewタグ
	 * @param strData 表示したい文字列
	 * @param defaultState 初期表示状態
	 */
	public CustomListLayoutTextSwitch(String strTag, String strData, boolean defaultState) {
		super(strTag);
		this.strData = strData;
		this.checkedDefault = defaultState;
	}

	/**
	 * Viewの生成
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		// Inflates without attaching, and returns null if either the text or the button is
		// missing.
		View v = inflater.inflate(LAYOUT_ID, parent, false);
		if (v != null) {
			TextView tView = (TextView) v.findViewById(R.id.s_list_layout_text_switch_text);
			ToggleButton tButton = (ToggleButton) v.findViewById(R.id.s_list_layout_text_switch_switch);
			if (tView == null || tButton == null) {
				v = null;
			} else {
				tView.setText(strData);
				tButton.setChecked(checkedDefault);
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
	 * ボタン状態の取得
	 * @return trueの場合、ON状態
	 */
	public boolean isChecked() {
		// Returns false when no view has been built yet, whatever the constructor's default was.
		View v = getView(null, null);
		if (v == null) {
			return false;
		}
		ToggleButton tButton = (ToggleButton) v.findViewById(R.id.s_list_layout_text_switch_switch);
		return tButton.isChecked();
	}

	/**
	 * ボタン状態の設定
	 * @param isChecked true:ON状態
	 */
	public void setChecked(boolean isChecked) {
		// Has no effect before the view exists, because checkedDefault is not changed here; a view
		// built later still starts in the constructor's state.
		View v = getView(null, null);
		if (v != null) {
			ToggleButton tButton = (ToggleButton) v.findViewById(R.id.s_list_layout_text_switch_switch);
			tButton.setChecked(isChecked);
		}
	}

	/**
	 * 表示文字列の設定
	 * @param strText 表示文字列
	 */
	public void setString(String strText) {
		// Stores the text and, if the view already exists, shows it at once.
		this.strData = strText;
		View v = getView(null, null);
		if (v != null) {
			TextView tView = (TextView) v.findViewById(R.id.s_list_layout_text_switch_text);
			tView.setText(this.strData);
		}
	}
	
	protected String strData = null; //!< 表示文字列
	protected boolean checkedDefault = false; //!< 初期状態
}
