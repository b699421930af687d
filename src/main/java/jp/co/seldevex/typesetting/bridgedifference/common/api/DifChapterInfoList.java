/*
 * Holds chapter entries behind a cursor, and selectArg both moves the cursor and inserts a fresh
 * DifChapterInfo there. The list is therefore filled by calling selectArg(n), then the setters for
 * that entry.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DifChapterInfoList implements Serializable
{

	private static final long serialVersionUID = 5318490936191657866L;
	private List<DifChapterInfo> _chapterList = null;
	private int _listArg = 0;

	public DifChapterInfoList(int count)
	{
		_chapterList = new ArrayList<DifChapterInfo>(count);
	}

	public DifChapterInfo get(int i)
	{
		return _chapterList.get(i);
	}

	public int getChapterNum()
	{
		return _chapterList.get(_listArg).getChapterNum();
	}

	public String getOffset()
	{
		return _chapterList.get(_listArg).getOffset();
	}

	public int getPercent()
	{
		return _chapterList.get(_listArg).getPercent();
	}

	// 選択位置に新しい要素を挿入して選択する
	public void selectArg(int argnum)
	{
		// argnum must lie between 0 and size(); inserting shifts the entry at argnum and those
		// after it up by one, so selecting the same index twice creates two entries.
		_listArg = argnum;
		_chapterList.add(argnum, new DifChapterInfo());
	}

	public void setChapterNum(int chapterNum)
	{
		_chapterList.get(_listArg).setChapterNum(chapterNum);
	}

	public void setOffset(String offset)
	{
		// The offset is trimmed before it is stored, and a null argument throws
		// NullPointerException.
		_chapterList.get(_listArg).setOffset(offset.trim());
	}

	public void setPercent(int percent)
	{
		_chapterList.get(_listArg).setPercent(percent);
	}

	public int size()
	{
		return _chapterList.size();
	}
}
