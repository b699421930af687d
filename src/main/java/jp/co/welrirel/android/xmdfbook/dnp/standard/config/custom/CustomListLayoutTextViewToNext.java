/*
 * Describes a list row with bold text and a second area whose background color is set in code,
 * from the s_list_layout_text_view_to_next layout. createView and setData both paint that area,
 * and setData does so only once getView has built the view.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * ２エリアに表示されたテキスト表示セルのレイアウトクラス
 *
 */
public class CustomListLayoutTextViewToNext extends CustomRowLayout{
	public static final int LAYOUT_ID = R.layout.s_list_layout_text_view_to_next;
	public static final String CLASS_NAME = "CUSTOM_TEXT_VIEW_TO_NEXT_ROW";

	/**
	 * @param strTag Viewタグ
	 * @param strData 表示したい文字列
	 * @param color 背景色
	 */
	public CustomListLayoutTextViewToNext(String strTag, String strData, int color) {
		super(strTag);
		this.strData = strData;
		this.color = color;
	}

	/**
	 * Viewの生成
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		View v = inflater.inflate(LAYOUT_ID, parent, false);
		if (v != null) {
			TextView tView = (TextView) v.findViewById(R.id.s_list_layout_text_view_to_next_text);
			// This view's background must be a GradientDrawable or the cast below throws
			// ClassCastException. mutate() gives this view its own drawable state, so setColor
			// does not recolor other views inflated with the same background resource.
			View tb = v.findViewById(R.id.s_list_layout_text_view_to_next_view);
			if (tView == null || tb == null) {
				v = null;
			} else {
				tView.setTypeface(Typeface.DEFAULT_BOLD);
				tView.setText(strData);
				((GradientDrawable)tb.getBackground().mutate()).setColor(color);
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
	 * @param color 背景色
	 */
	public void setData(String strText, int color) {
		this.strData = strText;
		this.color = color;
		View v = getView(null, null);
		if (v != null) {
			TextView tView = (TextView) v.findViewById(R.id.s_list_layout_text_view_to_next_text);
			tView.setText(this.strData);
			// Repaints with the new color the same way createView does, mutating first for the
			// same reason.
			View tb = v.findViewById(R.id.s_list_layout_text_view_to_next_view);
			((GradientDrawable)tb.getBackground().mutate()).setColor(this.color);
		}
	}
	
	protected String strData = null; //!< 表示文字列
	protected int color = 0; //!< 背景色
}
