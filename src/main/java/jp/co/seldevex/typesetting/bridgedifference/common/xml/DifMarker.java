/*
 * Holds one marker on a page: a unique key, start and end positions kept as strings, an int color,
 * a comment, an input date string and a list of DifRect areas. Fields start as empty strings, 0
 * and an empty list, and the setters store whatever is passed, including null, without checks.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is for dif marker.
 */
public class DifMarker {
    
    /** holds unique key */
    private String _uniqueKey = "";
    /** holds start positioin */
    private String _startPos = "";
    /** holds end positioin */
    private String _endPos = "";
    /** holds mark marker color*/
    private int _color = 0;
    /** holds comment */
    private String _comment = "";
    /** holds date of registration */
    private String _inputDate = "";  
    /** holds rect group */
    private List<DifRect> _rect = new ArrayList<DifRect>();  
	public int getColor() {
		return _color;
	}
	public String getComment() {
		return _comment;
	}
	public String getEndPos() {
		return _endPos;
	}
	public String getInputDate() {
		return _inputDate;
	}
	/**
	 * Returns the live list, so adding or removing rectangles through it changes this marker.
	 */
	public List<DifRect> getRect() {
		return _rect;
	}
	public String getStartPos() {
		return _startPos;
	}
	public String getUniqueKey() {
		return _uniqueKey;
	}
	public void setColor(int _color) {
		this._color = _color;
	}
	public void setComment(String _comment) {
		this._comment = _comment;
	}
	public void setEndPos(String _endPos) {
		this._endPos = _endPos;
	}
	public void setInputDate(String _inputDate) {
		this._inputDate = _inputDate;
	}
	public void setRect(List<DifRect> _rect) {
		this._rect = _rect;
	}
	public void setStartPos(String _startPos) {
		this._startPos = _startPos;
	}
	public void setUniqueKey(String _uniqueKey) {
		this._uniqueKey = _uniqueKey;
	}

    
}
