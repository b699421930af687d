/*
 * Holds book information as plain fields: title, title reading, display author, publisher and a
 * content format code, each read and written through its own getter and setter with no checks.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

/**
 * Book information read from a book file by the engine (DfepubGetBookInfoV2).
 */
public class DifBookInfo {

	/**
	 * Each string field starts empty rather than null, so an object that was never filled returns
	 * empty text; a setter can still store null.
	 */
	private String _title = "";
	private String _titleKana = "";
	private String _displayAuthor = "";
	private String _publisher = "";
	private int _contentFormat = 0;

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public String getTitleKana() {
		return _titleKana;
	}

	public void setTitleKana(String titleKana) {
		this._titleKana = titleKana;
	}

	public String getDisplayAuthor() {
		return _displayAuthor;
	}

	public void setDisplayAuthor(String displayAuthor) {
		this._displayAuthor = displayAuthor;
	}

	public String getPublisher() {
		return _publisher;
	}

	public void setPublisher(String publisher) {
		this._publisher = publisher;
	}

	public int getContentFormat() {
		return _contentFormat;
	}

	public void setContentFormat(int contentFormat) {
		this._contentFormat = contentFormat;
	}

}
