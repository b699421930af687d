/*
 * Wraps DifMarkerInfo entries behind a cursor: add appends, and selectArg only moves the cursor
 * without inserting. The unindexed accessors then act on the selected marker's color, comment,
 * start and end positions, key and date. Strings pass through unchanged, with no trimming.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.util.ArrayList;
import java.util.List;

public class DifMarkerInfoList {

	private List<DifMarkerInfo> _markerList = null;
	/**
	 * The cursor starts at 0 and is not bounds-checked when set; an index outside 0 to size()-1
	 * fails on the next accessor call with IndexOutOfBoundsException.
	 */
	private int _listArg = 0;

	public DifMarkerInfoList()
	{
		this._markerList = new ArrayList<DifMarkerInfo>();
	}

	public DifMarkerInfoList(int count)
	{
		// count reserves capacity only; size() is 0 until add runs.
		this._markerList = new ArrayList<DifMarkerInfo>(count);
	}

	public void add(DifMarkerInfo markerInfo)
	{
		this._markerList.add(markerInfo);
	}

	public DifMarkerInfo get(int i)
	{
		return this._markerList.get(i);
	}


	public int getColor()
	{
		return this._markerList.get(_listArg).getColor();
	}

	public String getComment()
	{
		return this._markerList.get(_listArg).getComment();
	}

	public String getEndPos()
	{
		return this._markerList.get(_listArg).getEndPos();
	}

	public String getStartPos()
	{
		return this._markerList.get(_listArg).getStartPos();
	}


	public String getUniqueKey()
	{
		return this._markerList.get(_listArg).getUniqueKey();
	}


	public String getUpdateDate()
	{
		return this._markerList.get(_listArg).getUpdateDate();
	}


	public void selectArg(int argnum)
	{
		// Unlike the chapter, link and page lists, selecting here inserts no element, so the
		// marker must already exist.
		this._listArg = argnum;
	}


	public void setColor(int Color)
	{
		this._markerList.get(_listArg).setColor(Color);
	}


	public void setComment(String comment) {
		this._markerList.get(_listArg).setComment(comment);
	}


	public void setEndPos(String EndPos)
	{
		this._markerList.get(_listArg).setEndPos(EndPos);
	}


	public void setStartPos(String StartPos)
	{
		this._markerList.get(_listArg).setStartPos(StartPos);
	}


	public void setUniqueKey(String key)
	{
		this._markerList.get(_listArg).setUniqueKey(key);
	}


	public void setUpdateDate(String date)
	{
		this._markerList.get(_listArg).setUpdateDate(date);
	}


	public int size() {
		return this._markerList.size();
	}

}
