/*
 * Holds one table-of-contents entry: title text with a separately stored buffer size, a link type,
 * its own index and its parent's index. Start, end, offset and percent are not stored here but
 * forwarded to one DifPositionInfo that the entry owns.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.io.Serializable;

import unnamed.StringUtils;

public class DifTableOfContentsInfo implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 8770763793883855681L;
	
	/**
	 * Created once per entry and never replaced, so every position getter and setter reads or
	 * writes this same object.
	 */
	private DifPositionInfo _pos = new DifPositionInfo();

	/** title string buffer */
	private String _titleBuf = "";
	/** buffer size of title string buffer */
	private int _titleBufSize = 0;
	/** link type */
	private int _linkType = 0;
	/** index value */
	private int _index = 0;
	/** reference parent list index */
	private int _ownerIndex = 0;

	public String getEndPos() {
		return _pos.getEndPos();
	}

	public int getIndex() {
		return _index;
	}

	public int getLinkType() {
		return _linkType;
	}

	public String getOffset() {
		return _pos.getOffset();
	}

	public int getOwnerIndex() {
		return _ownerIndex;
	}

	public int getPercent() {
		return _pos.getPercent();
	}

	public String getStartPos() {
		return _pos.getStartPos();
	}

	public String getTitleBuf() {
		return _titleBuf;
	}

	public int getTitleBufSize() {
		return _titleBufSize;
	}

	public void setEndPos(String endPos) {
		_pos.setEndPos(endPos);
	}

	public void setIndex(int index) {
		_index = index;
	}

	public void setLinkType(int linkType) {
		_linkType = linkType;
	}

	public void setOffset(String offset) {
		_pos.setOffset(offset);
	}

	public void setOwnerIndex(int ownerIndex) {
		_ownerIndex = ownerIndex;
	}

	public void setPercent(int percent) {
		_pos.setPercent(percent);
	}

	public void setStartPos(String startPos) {
		_pos.setStartPos(startPos);
	}

	/**
	 * A null argument is ignored and the previous title (initially empty) stays; otherwise the
	 * text is trimmed first and then passed through StringUtils.normalizeNewlines.
	 */
	public void setTitleBuf(String titleBuf) {
		if (titleBuf != null) {
			_titleBuf = StringUtils.normalizeNewlines(titleBuf.trim());
		}
	}

	public void setTitleBufSize(int titleBufSize) {
		_titleBufSize = titleBufSize;
	}
}
