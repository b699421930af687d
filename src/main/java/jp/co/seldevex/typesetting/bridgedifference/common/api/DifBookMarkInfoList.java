/*
 * Wraps a list of DifBookMarkInfo with a cursor: selectArg chooses an index, and the unindexed
 * getters and setters then read or write that element, while get(i) reaches any index directly.
 * Elements enter only through add, so a caller adds first and selects after.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.util.ArrayList;
import java.util.List;

public class DifBookMarkInfoList {

	private List<DifBookMarkInfo> _bookmarkList = null;
	/**
	 * The cursor starts at 0, so on an empty list every cursor-based accessor throws
	 * IndexOutOfBoundsException.
	 */
	private int _listArg = 0;

	public DifBookMarkInfoList()
	{
		this._bookmarkList = new ArrayList<DifBookMarkInfo>();
	}

	/**
	 * count only sets the initial capacity; size() stays 0 until add is called.
	 */
	public DifBookMarkInfoList(int count)
	{
		this._bookmarkList = new ArrayList<DifBookMarkInfo>(count);
	}

	public void add(DifBookMarkInfo bookMarkInfo)
	{
		this._bookmarkList.add(bookMarkInfo);
	}

	public DifBookMarkInfo get(int i)
	{
		return this._bookmarkList.get(i);
	}

	/**
	 * 色情報
	 * @return 色
	 */
	public int getColor()
	{
		return this._bookmarkList.get(_listArg).getColor();
	}


	public String getOffset()
	{
		return this._bookmarkList.get(_listArg).getOffset();
	}

	public String getUniqueKey()
	{
		return this._bookmarkList.get(_listArg).getUniqueKey();
	}

	public String getUpdateDate()
	{
		return this._bookmarkList.get(_listArg).getUpdateDate();
	}

	public void selectArg(int argnum)
	{
		this._listArg = argnum;
	}

	public void setColor(int Color)
	{
		this._bookmarkList.get(_listArg).setColor(Color);
	}

	public void setOffset(String Offset)
	{
		this._bookmarkList.get(_listArg).setOffset(Offset);
	}

	public void setUniqueKey(String key)
	{
		this._bookmarkList.get(_listArg).setUniqueKey(key);
	}

	public void setUpdateDate(String date)
	{
		this._bookmarkList.get(_listArg).setUpdateDate(date);
	}

	public int size()
	{
		return this._bookmarkList.size();
	}

}
