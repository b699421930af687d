package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.io.Serializable;

/**
 * A chapter of the open book: its number, start offset and position in percent. The engine fills it through DifChapterInfoList.
 */
public class DifChapterInfo implements Serializable {

	private int _chapterNum = 0;
	private String _offset = "";
	private int _percent = 0;

	public int getChapterNum() {
		return _chapterNum;
	}

	public void setChapterNum(int chapterNum) {
		this._chapterNum = chapterNum;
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

}
