/*
 * Builds a row with a title, a date string and an icon from the s_list_layout_icon_text2 layout.
 * The constructor formats the Date once into a locale string. createView inflates the layout and
 * fills its three widgets, returning null if any is missing. setItemData and setTitle change the
 * stored values and push them into the view returned by getView(null, null), when there is one.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * <BR>テキストとテキスト、及び右端にアイコンが表示される、行のViewを作成するレイアウトクラス。
 *
 */
public class CustomListLayoutIconText2 extends CustomRowLayout {
	
	/**レイアウトID*/
	public static final int LAYOUT_ID
											= R.layout.s_list_layout_icon_text2;
	/**クラス名*/
	public static final String CLASS_NAME
											= "CUSTOM_ICON_TEXT2_ROW";
	
	/**アイコンImageView*/
	protected ImageView iconImage;

	/** タイトル文字列内容 */
	protected String strTitle;
	/** 日にち文字内容 */
	protected String strDate;
	
	/**アイコンID*/
	protected int icon;

	/**
	 * コンストラクタ。
	 * @param tag CustomListViewクラス用のタグ
	 * @param text 文字列
	 * @param image アイコン
	 */
	public CustomListLayoutIconText2(String tag, String text, Date date, int image) {
		super(tag);
		strTitle = text;
		// The date becomes text here in the default locale; setItemData, by contrast, takes a
		// string that is already formatted.
		strDate = date.toLocaleString();
		icon = image;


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
			TextView title = (TextView)view.findViewById(R.id.s_list_layout_icon_text2_text1);
			TextView date = (TextView)view.findViewById(R.id.s_list_layout_icon_text2_text2);
			ImageView image = (ImageView)view.findViewById(R.id.s_list_layout_icon_text2_image);
			
			// All three widgets must be present; otherwise null is returned instead of a partly
			// filled row.
			if(title != null && date != null && image != null) {
				title.setText(strTitle);
				date.setText(strDate);
				image.setImageResource(icon);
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
	 * 項目情報の変更
	 * @param date １項目分の日時付き文字列
	 */
	public void setItemData(String title, String date, int image) {
		// The stored values also feed later createView calls, even when no view exists yet.
		strTitle = title;
		strDate = date;
		icon = image;
		
		// With null arguments getView has no inflater or parent; the widgets are updated only when
		// it returns a view.
		View view = getView(null, null);
		if(view != null) {
			TextView textView = (TextView)view.findViewById(R.id.s_list_layout_icon_text2_text1);
			textView.setText(strTitle);
			textView = (TextView)view.findViewById(R.id.s_list_layout_icon_text2_text2);
			textView.setText(strDate);
			ImageView imageView = (ImageView)view.findViewById(R.id.s_list_layout_icon_text2_image);
			imageView.setImageResource(icon);
		}
	}

    /**
    * 項目情報(タイトル名)の変更
    * @param title タイトル名
    */
    public void setTitle(String title) {
        // Changes only the title; the date and icon stay as they are.
        strTitle = title;
        View view = getView(null, null);
        if(view != null) {
            TextView textView = (TextView)view.findViewById(R.id.s_list_layout_icon_text2_text1);
            textView.setText(strTitle);
        }
    }

}
