/*
 * Carries one page's structure: chapter number, layout blank and white page values, link type,
 * nombre, its own offset, the previous, next and pair pages, and a spread position. Each field has
 * a getter and setter with no checks. It is Serializable with only int and String fields.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.io.Serializable;

/**
 * One page of the open book as the engine lists it: offset, neighbours, spread pair and position. Filled through DifPageStructureInfoList.
 */
public class DifPageStructureInfo implements Serializable {

	private int _chapterNum = 0;
	/**
	 * The layout blank and white page values are ints, not booleans, so callers test them as
	 * numbers and the class does not limit them to 0 and 1.
	 */
	private int _isLayoutBlank = 0;
	private int _isWhitePage = 0;
	private int _linkType = 0;
	/**
	 * The next, previous and pair pages are strings, not references to other DifPageStructureInfo
	 * objects, so nothing here checks that the named page exists.
	 */
	private String _nextPage = "";
	private String _nombre = "";
	private String _offset = "";
	private String _pairPage = "";
	private String _prevPage = "";
	private int _spreadPosition = 0;

	public int getChapterNum() {
		return _chapterNum;
	}

	public void setChapterNum(int chapterNum) {
		this._chapterNum = chapterNum;
	}

	public int getIsLayoutBlank() {
		return _isLayoutBlank;
	}

	public void setIsLayoutBlank(int isLayoutBlank) {
		this._isLayoutBlank = isLayoutBlank;
	}

	public int getIsWhitePage() {
		return _isWhitePage;
	}

	public void setIsWhitePage(int isWhitePage) {
		this._isWhitePage = isWhitePage;
	}

	public int getLinkType() {
		return _linkType;
	}

	public void setLinkType(int linkType) {
		this._linkType = linkType;
	}

	public String getNextPage() {
		return _nextPage;
	}

	public void setNextPage(String nextPage) {
		this._nextPage = nextPage;
	}

	public String getNombre() {
		return _nombre;
	}

	public void setNombre(String nombre) {
		this._nombre = nombre;
	}

	public String getOffset() {
		return _offset;
	}

	public void setOffset(String offset) {
		this._offset = offset;
	}

	public String getPairPage() {
		return _pairPage;
	}

	public void setPairPage(String pairPage) {
		this._pairPage = pairPage;
	}

	public String getPrevPage() {
		return _prevPage;
	}

	public void setPrevPage(String prevPage) {
		this._prevPage = prevPage;
	}

	public int getSpreadPosition() {
		return _spreadPosition;
	}

	public void setSpreadPosition(int spreadPosition) {
		this._spreadPosition = spreadPosition;
	}

}
