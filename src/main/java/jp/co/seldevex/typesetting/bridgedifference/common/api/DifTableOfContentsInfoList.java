/*
 * Keeps an ordered list of table-of-contents entries plus a cursor, _listArg, that names the
 * current entry. selectArg moves the cursor and inserts a fresh entry there, and the getters and
 * setters without an index then act on that entry by delegating to it. get(int) and size() ignore
 * the cursor.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DifTableOfContentsInfoList implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 4346097183109546120L;
	
	/** DifTableOfContentsInfo list */
	private List<DifTableOfContentsInfo> _tocList = null;
	/** selected list index */
	private int _listArg = 0;
	
	/**
	 * arraysize is only the initial capacity; the list starts empty, so cursor accessors fail
	 * until selectArg inserts an entry.
	 */
	public DifTableOfContentsInfoList(int arraysize) {
		_tocList = new ArrayList<DifTableOfContentsInfo>(arraysize);
	}
	public DifTableOfContentsInfo get(int index) {
		return _tocList.get(index);
	}
	public int getIndex() {
		return _tocList.get(_listArg).getIndex();
	}
	public int getLinkType() {
		return _tocList.get(_listArg).getLinkType();
	}
	public int getOwnerIndex() {
		return _tocList.get(_listArg).getOwnerIndex();
	}
	public String getPosInfoEndPos() {
		return _tocList.get(_listArg).getEndPos();
	}
	public String getPosInfoOffset() {
		return _tocList.get(_listArg).getOffset();
	}
	public int getPosInfoPercent() {
		return _tocList.get(_listArg).getPercent();
	}
	public String getPosInfoStartPos() {
		return _tocList.get(_listArg).getStartPos();
	}
	public String getTitleBuf() {
		return _tocList.get(_listArg).getTitleBuf();
	}
	public int getTitleBufSize() {
		return _tocList.get(_listArg).getTitleBufSize();
	}
	/**
	 * Inserts rather than replaces: on an empty list selectArg(0) gives size 1, and a second
	 * selectArg(0) puts a new entry at 0 and shifts the first to 1. A listArg above size() makes
	 * add throw after the cursor has already changed.
	 */
	public void selectArg(int listArg) {
		_listArg = listArg;
		_tocList.add(listArg, new DifTableOfContentsInfo());
	}
	public void setIndex(int value) {
		_tocList.get(_listArg).setIndex(value);
	}
	public void setLinkType(int value) {
		_tocList.get(_listArg).setLinkType(value);
	}
	public void setOwnerIndex(int ownerIndex) {
		_tocList.get(_listArg).setOwnerIndex(ownerIndex);
	}
	/**
	 * trim() runs here, so a null value throws NullPointerException before it reaches the entry.
	 */
	public void setPosInfoEndPos(String value) {
		_tocList.get(_listArg).setEndPos(value.trim());
	}
	public void setPosInfoOffset(String value) {
		_tocList.get(_listArg).setOffset(value.trim());
	}
	public void setPosInfoPercent(int value) {
		_tocList.get(_listArg).setPercent(value);
	}
	public void setPosInfoStartPos(String value) {
		_tocList.get(_listArg).setStartPos(value.trim());
	}
	public void setTitleBuf(String value) {
		_tocList.get(_listArg).setTitleBuf(value.trim());
	}
	public void setTitleBufSize(int value) {
		_tocList.get(_listArg).setTitleBufSize(value);
	}
	public int size() {
		return _tocList.size();
	}
	public DifTableOfContentsInfoList(List<DifTableOfContentsInfo> tocList) {
		_tocList = tocList;
	}
}
