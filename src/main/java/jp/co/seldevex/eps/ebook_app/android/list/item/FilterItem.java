/*
 * Holds the display text, title, subtitle and ShelfType for one filter row. Text and shelf type
 * are fixed at construction, while title and subtitle can be replaced through setters.
 */
package jp.co.seldevex.eps.ebook_app.android.list.item;

import unnamed.ShelfType;

public class FilterItem {

	private String _text;
	private String _title;
	private String _subtitle;
	private ShelfType _shelfType;

	public FilterItem(String text, String title, String subtitle, ShelfType type) {
		_text = text;
		_title = title;
		_subtitle = subtitle;
		_shelfType = type;
	}

	public ShelfType getShelfType() {
		return _shelfType;
	}

	public String getSubTitle() {
		return _subtitle;
	}

	public String getText() {
		return _text;
	}

	public String getTitle() {
		return _title;
	}

	public void setSubTitle(String subTitle) {
		this._subtitle = subTitle;
	}

	public void setTitle(String _title) {
		this._title = _title;
	}
}
