/*
 * Stores page-structure entries behind a cursor, and selectArg inserts a new DifPageStructureInfo
 * at the index and makes it current. The setters then fill the chapter number, layout flags, link
 * type, neighboring page references, nombre, offset and spread position. The getters read the
 * current entry, and get(i) returns any entry.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DifPageStructureInfoList implements Serializable
{

	private static final long serialVersionUID = -95836156943518966L;
	private List<DifPageStructureInfo> _pagelist = null;
	/**
	 * The cursor is 0 until the first selectArg, so any accessor on an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private int _listArg = 0;

	public DifPageStructureInfoList(int count)
	{
		_pagelist = new ArrayList<DifPageStructureInfo>(count);
	}

	public DifPageStructureInfo get(int i)
	{
		return _pagelist.get(i);
	}

	public int getChapterNum()
	{
		return _pagelist.get(_listArg).getChapterNum();
	}


	public int getIsLayoutBlank()
	{
		return _pagelist.get(_listArg).getIsLayoutBlank();
	}


	public int getIsWhitePage()
	{
		return _pagelist.get(_listArg).getIsWhitePage();
	}


	public int getLinkType()
	{
		return _pagelist.get(_listArg).getLinkType();
	}

	public String getNextPage()
	{
		return _pagelist.get(_listArg).getNextPage();
	}

	/**
	 * @return ノンブル
	 */
	public String getNombre()
	{
		return _pagelist.get(_listArg).getNombre();
	}


	public String getOffset()
	{
		return _pagelist.get(_listArg).getOffset();
	}

	public String getPairPage()
	{
		return _pagelist.get(_listArg).getPairPage();
	}

	public String getPrevPage()
	{
		return _pagelist.get(_listArg).getPrevPage();
	}


	public int getSpreadPosition()
	{
		return _pagelist.get(_listArg).getSpreadPosition();
	}


	// 選択位置に新しい要素を挿入して選択する
	public void selectArg(int argnum)
	{
		_listArg = argnum;
		// The index must be 0 to size(); an index already in use pushes the existing page and
		// those after it one position later.
		_pagelist.add(argnum, new DifPageStructureInfo());
	}


	public void setChapterNum(int chapterNum)
	{
		_pagelist.get(_listArg).setChapterNum(chapterNum);
	}

	public void setIsLayoutBlank(int isLayoutBlank)
	{
		// The DFEPUB_DEF_LAYOUT_BLANK constants give 0 and 1 for this flag, and the setter stores
		// any int unchanged.
		_pagelist.get(_listArg).setIsLayoutBlank(isLayoutBlank);
	}


	public void setIsWhitePage(int isWhitePage)
	{
		_pagelist.get(_listArg).setIsWhitePage(isWhitePage);
	}


	public void setLinkType(int linkType)
	{
		_pagelist.get(_listArg).setLinkType(linkType);
	}

	public void setNextPage(String nextpage)
	{
		// nextPage, offset and prevPage are trimmed and so throw NullPointerException on null,
		// while pairPage and nombre are stored untouched and may be null.
		_pagelist.get(_listArg).setNextPage(nextpage.trim());
	}

	/**
	 * @param nombre ノンブル
	 */
	public void setNombre(String nombre)
	{
		_pagelist.get(_listArg).setNombre(nombre);
	}


	public void setOffset(String offset)
	{
		_pagelist.get(_listArg).setOffset(offset.trim());
	}

	public void setPairPage(String pairPage)
	{
		_pagelist.get(_listArg).setPairPage(pairPage);
	}

	public void setPrevPage(String prevPage)
	{
		_pagelist.get(_listArg).setPrevPage(prevPage.trim());
	}

	public void setSpreadPosition(int spreadPosition)
	{
		_pagelist.get(_listArg).setSpreadPosition(spreadPosition);
	}

	public int size()
	{
		return _pagelist.size();
	}
}
