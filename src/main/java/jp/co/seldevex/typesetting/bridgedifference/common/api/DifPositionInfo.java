/*
 * Carries one position: an offset, start and end positions as strings and a percent as an int,
 * each with a getter and setter and no checks, in a Serializable class.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.io.Serializable;

/**
 * A position in the book: offset, start and end positions and percent.
 */
public class DifPositionInfo implements Serializable {

	private String _endPos = "";
	private String _offset = "";
	/**
	 * The percent is not clamped, so any int, including values below 0 or above 100, is kept as
	 * given.
	 */
	private int _percent = 0;
	private String _startPos = "";

	public String getEndPos() {
		return _endPos;
	}

	public void setEndPos(String endPos) {
		this._endPos = endPos;
	}

	public String getOffset() {
		return _offset;
	}

	public void setOffset(String offset) {
		this._offset = offset;
	}

	public int getPercent() {
		return _percent;
	}

	public void setPercent(int percent) {
		this._percent = percent;
	}

	public String getStartPos() {
		return _startPos;
	}

	public void setStartPos(String startPos) {
		this._startPos = startPos;
	}

}
