/*
 * Carries one marker: a colour number, comment text, start and end positions, a unique key and an
 * update date, each with a getter and setter. It is Serializable with only int and String fields,
 * so default serialization writes them all.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.io.Serializable;

/**
 * A marker (comment) range of the book. Filled through DifMarkerInfoList.
 */
public class DifMarkerInfo implements Serializable {

	private int _color = 0;
	private String _comment = "";
	/**
	 * Start and end positions are strings the class never compares, so nothing here keeps start
	 * before end or rejects an empty range.
	 */
	private String _endPos = "";
	private String _startPos = "";
	private String _uniqueKey = "";
	private String _updateDate = "";

	public int getColor() {
		return _color;
	}

	public void setColor(int color) {
		this._color = color;
	}

	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		this._comment = comment;
	}

	public String getEndPos() {
		return _endPos;
	}

	public void setEndPos(String endPos) {
		this._endPos = endPos;
	}

	public String getStartPos() {
		return _startPos;
	}

	public void setStartPos(String startPos) {
		this._startPos = startPos;
	}

	public String getUniqueKey() {
		return _uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this._uniqueKey = uniqueKey;
	}

	public String getUpdateDate() {
		return _updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this._updateDate = updateDate;
	}

}
