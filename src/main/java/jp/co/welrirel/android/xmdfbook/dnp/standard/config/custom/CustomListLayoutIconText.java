/*
 * Builds a row with a text and an optional clickable icon from the s_list_layout_icon_text layout.
 * createView fills in the text, sets the icon image and registers this row as the icon's click
 * listener. A tap on the icon is passed, with this row, to the OnClickListener given at
 * construction. setString updates the stored text and any view returned by getView(null, null).
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * <BR>テキストが表示される、行のViewを作成するレイアウトクラス。
 *
 */
public class CustomListLayoutIconText extends CustomRowLayout  implements View.OnClickListener{
	
	/**　文字列内容 */
	protected String strData;
	
	/**レイアウトID*/
	public static final int LAYOUT_ID
											= R.layout.s_list_layout_icon_text;
	/**クラス名*/
	public static final String CLASS_NAME
											= "CUSTOM_ICON_TEXT_ROW";	
	
	/**アイコンID*/
	protected int imageId;
	
	/** リスナー */
	protected OnClickListener listener;
	/**
	 * Receives icon taps together with the tapped row, so one listener can serve many rows.
	 */
	public interface OnClickListener{
		public void onIconClick(CustomListLayoutIconText item);
	}
	
	/**
	 * コンストラクタ。
	 * @param tag CustomListViewクラス用のタグ
	 * @param text 文字列
	 * @param image アイコン
	 * @param listener リスナー
	 */
	public CustomListLayoutIconText(String tag, String text, int image, boolean bShowPressed, OnClickListener listener) {
		// Sets the same fields as the four-argument constructor below.
		super(tag);
		
		strData = text;
		imageId = image;
		
		
		this.listener = listener;
	}
	public CustomListLayoutIconText(String tag, String text, int image, OnClickListener listener) {
		super(tag);
		
		strData = text;
		imageId = image;
		
		
		this.listener = listener;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomRowLayout#createView(android.view.LayoutInflater, android.view.ViewGroup)
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(LAYOUT_ID, parent, false);
		if(view != null) {
			TextView dummy = (TextView)view.findViewById(R.id.s_list_layout_icon_text_dummy);
			TextView text = (TextView)view.findViewById(R.id.s_list_layout_icon_text_text);
			ImageView image = (ImageView)view.findViewById(R.id.s_list_layout_icon_text_image);
			
			if(dummy != null && text != null && image != null) {
				// The dummy text view is made focusable only for rows whose tag equals "DEF".
				dummy.setFocusable(getTag().equals("DEF"));
				text.setText(strData);
				// An image ID of -1 means no icon: the image keeps its layout default and gets no
				// click listener, so onIconClick cannot fire for this row.
				if(imageId != -1){
					image.setImageResource(imageId);
					image.setOnClickListener(this);
				}
				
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
	 * アイコンクリック時の動作
	 */
	@Override
	public void onClick(View view) {
		// Only the icon view reaches the listener; createView registers this row only on that
		// view.
		if(view.getId() == R.id.s_list_layout_icon_text_image){
			listener.onIconClick(this);
		}
		
	}
	
	/**
	 * 項目情報(文字情報)の変更
	 * @param text 項目情報
	 */
	public void setString(String text) {
		// The text is stored, then getView(null, null) is called and the text widget of the
		// returned view, if any, is updated.
		strData = text;
		
		View view = getView(null,null);
		if(view != null) {
			TextView textView = (TextView)view.findViewById(R.id.s_list_layout_icon_text_text);
			if(textView != null) {
				textView.setText(strData);
			}
		}
	}
}
