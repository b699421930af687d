/*
 * Carries one bookmark: a colour number, an offset, a unique key and an update date, each with a
 * getter and setter and no checks. It is Serializable with only int and String fields, so default
 * Java serialization writes every field.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.io.Serializable;

/**
 * A bookmark of the book. Filled through DifBookMarkInfoList.
 */
public class DifBookMarkInfo implements Serializable {

	private int _color = 0;
	private String _offset = "";
	private String _uniqueKey = "";
	private String _updateDate = "";

	public int getColor() {
		return _color;
	}

	public void setColor(int color) {
		this._color = color;
	}

	public String getOffset() {
		return _offset;
	}

	public void setOffset(String offset) {
		this._offset = offset;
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
