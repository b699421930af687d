/*
 * Builds and reads link entries through a cursor: selectArg inserts a new DifLinkInfo at the given
 * index and makes it current. The setters then fill its type, move position, expiry, object id,
 * and a rectangle given as four coordinate pairs plus width and height. The unindexed getters read
 * the current entry back, and get(i) returns any entry directly. The string setters trim their
 * input, so a null string throws NullPointerException.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.util.ArrayList;
import java.util.List;

public class DifLinkInfoList {

	private List<DifLinkInfo> _linkList = null;
	/**
	 * Index of the current entry; it is 0 until selectArg runs, so a getter called on an empty
	 * list throws IndexOutOfBoundsException.
	 */
	private int _listArg = 0;

	public DifLinkInfoList(int count)
	{
		// count sets capacity only; the list stays empty until selectArg inserts entries.
		_linkList = new ArrayList<DifLinkInfo>(count);
	}

	public DifLinkInfo get(int i)
	{
		return _linkList.get(i);
	}

	public String getExpirationDate()
	{
		return _linkList.get(_listArg).getExpirationDate();
	}

	public int getLinkType()
	{
		// The stored type is a short and widens to int here without change.
		return _linkList.get(_listArg).getType();
	}

	public String getMovePos()
	{
		return _linkList.get(_listArg).getMovePos();
	}

	public String getObjectId()
	{
		return _linkList.get(_listArg).getObjectId();
	}


	public double getRectInfoCoordinates1X()
	{
		return _linkList.get(_listArg).getCoordinates1X();
	}

	public double getRectInfoCoordinates1Y()
	{
		return _linkList.get(_listArg).getCoordinates1Y();
	}

	public double getRectInfoCoordinates2X()
	{
		return _linkList.get(_listArg).getCoordinates2X();
	}

	public double getRectInfoCoordinates2Y()
	{
		return _linkList.get(_listArg).getCoordinates2Y();
	}

	public double getRectInfoCoordinates3X()
	{
		return _linkList.get(_listArg).getCoordinates3X();
	}

	public double getRectInfoCoordinates3Y()
	{
		return _linkList.get(_listArg).getCoordinates3Y();
	}

	public double getRectInfoCoordinates4X()
	{
		return _linkList.get(_listArg).getCoordinates4X();
	}

	public double getRectInfoCoordinates4Y()
	{
		return _linkList.get(_listArg).getCoordinates4Y();
	}

	public double getRectInfoHeightSize()
	{
		return _linkList.get(_listArg).getRectInfoHeightSize();
	}

	public double getRectInfoWidthSize()
	{
		return _linkList.get(_listArg).getRectInfoWidthSize();
	}

	// 選択位置に新しい要素を挿入して選択する
	public void selectArg(int argnum)
	{
		_listArg = argnum;
		// add(index, element) accepts 0 to size(), and a larger index throws
		// IndexOutOfBoundsException; an index inside the list shifts the entry there and those
		// after it up by one rather than replacing it.
		_linkList.add(argnum, new DifLinkInfo());
	}

	public void setExpirationDate(String date)
	{
		// Trimming removes leading and trailing whitespace; V_DEF_LINK_EXPIRATIONDATE_MAX fixes
		// this field at 19 bytes, but no length check is made here.
		_linkList.get(_listArg).setExpirationDate(date.trim());
	}

	public void setLinkType(int linkType)
	{
		// The int is narrowed to short, which keeps only the low 16 bits: 65537 is stored as 1,
		// and getLinkType then returns 1.
		_linkList.get(_listArg).setType((short) linkType);
	}

	public void setMovePos(String movePos)
	{
		_linkList.get(_listArg).setMovePos(movePos.trim());
	}

	public void setObjectId(String objectId)
	{
		_linkList.get(_listArg).setObjectId(objectId.trim());
	}

	public void setRectInfoCoordinates1X(double coordinate)
	{
		// Each coordinate setter writes one double to the current entry; no order or range among
		// the four points is checked.
		_linkList.get(_listArg).setCoordinates1X(coordinate);
	}

	public void setRectInfoCoordinates1Y(double coordinate)
	{
		_linkList.get(_listArg).setCoordinates1Y(coordinate);
	}

	public void setRectInfoCoordinates2X(double coordinate)
	{
		_linkList.get(_listArg).setCoordinates2X(coordinate);
	}

	public void setRectInfoCoordinates2Y(double coordinate)
	{
		_linkList.get(_listArg).setCoordinates2Y(coordinate);
	}

	public void setRectInfoCoordinates3X(double coordinate)
	{
		_linkList.get(_listArg).setCoordinates3X(coordinate);
	}

	public void setRectInfoCoordinates3Y(double coordinate)
	{
		_linkList.get(_listArg).setCoordinates3Y(coordinate);
	}

	public void setRectInfoCoordinates4X(double coordinate)
	{
		_linkList.get(_listArg).setCoordinates4X(coordinate);
	}

	public void setRectInfoCoordinates4Y(double coordinate)
	{
		_linkList.get(_listArg).setCoordinates4Y(coordinate);
	}

	public void setRectInfoHeightSize(double size)
	{
		_linkList.get(_listArg).setRectInfoHeightSize(size);
	}

	public void setRectInfoWidthSize(double size)
	{
		_linkList.get(_listArg).setRectInfoWidthSize(size);
	}

	public int size()
	{
		return _linkList.size();
	}
}
