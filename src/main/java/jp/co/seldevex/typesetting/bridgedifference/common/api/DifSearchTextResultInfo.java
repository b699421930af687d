/*
 * Holds one full-text search hit: the matched text, the text before and after it, a title, an
 * offset, a percentage, and the offset to resume from. The string setters ignore null, so a null
 * argument leaves the field at its last value, which starts as an empty string. The size fields
 * are set separately and are not derived from the strings.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import unnamed.StringUtils;

public class DifSearchTextResultInfo {

	private String _offset = "";
	private int _percent = 0;
	private String _textBuf = "";
	private String _textBufBefore = "";
	private String _textBufAfter = "";
	private int _textBufSize = 0;
	private int _textBufBeforeSize = 0;
	private int _textBufAfterSize = 0;
	private String _lastSearchOffset = "";
	private String _titleBuf = "";
	private int _titleBufSize = 0;

	public String getLastSearchOffset()
	{
		return _lastSearchOffset;
	}

	public String getOffset()
	{
		return _offset;
	}

	public int getPercent()
	{
		return _percent;
	}

	public String getTextBuf()
	{
		return _textBuf;
	}

	public String getTextBufAfter()
	{
		return _textBufAfter;
	}

	public int getTextBufAfterSize()
	{
		return _textBufAfterSize;
	}

	public String getTextBufBefore()
	{
		return _textBufBefore;
	}

	public int getTextBufBeforeSize()
	{
		return _textBufBeforeSize;
	}

	public int getTextBufSize()
	{
		return _textBufSize;
	}

	public String getTitleBuf()
	{
		return _titleBuf;
	}

	public int getTitleBufSize()
	{
		return _titleBufSize;
	}

	public void setLastSearchOffset(String lastSearchOffset)
	{
		if (lastSearchOffset != null)
		{
			// Trimming happens before StringUtils.normalizeNewlines, so leading and trailing line
			// breaks are removed first; the text and title setters use the same order.
			_lastSearchOffset = StringUtils.normalizeNewlines(lastSearchOffset.trim());
		}
	}

	public void setOffset(String offset)
	{
		if (offset != null)
		{
			// The offset is trimmed but not passed through normalizeNewlines, unlike the other
			// string fields.
			_offset = offset.trim();
		}
	}

	/**
	 * Sets the value that getPercent reads back.
	 */
	public void setParcent(int percent)
	{
		_percent = percent;
	}

	public void setTextBuf(String textBuf)
	{
		if (textBuf != null)
		{
			_textBuf = StringUtils.normalizeNewlines(textBuf.trim());
		}
	}

	public void setTextBufAfter(String textBufAfter)
	{
		if (textBufAfter != null)
		{
			_textBufAfter = StringUtils.normalizeNewlines(textBufAfter.trim());
		}
	}

	public void setTextBufAfterSize(int textBufAfterSize)
	{
		// The size is stored as given, with no check against the string: setTextBufAfter("ab")
		// followed by setTextBufAfterSize(64) leaves a size of 64 with a two-character text.
		_textBufAfterSize = textBufAfterSize;
	}

	public void setTextBufBefore(String textBufBefore)
	{
		if (textBufBefore != null)
		{
			_textBufBefore = StringUtils.normalizeNewlines(textBufBefore.trim());
		}
	}

	public void setTextBufBeforeSize(int textBufBeforeSize)
	{
		_textBufBeforeSize = textBufBeforeSize;
	}

	public void setTextBufSize(int textBufSize)
	{
		_textBufSize = textBufSize;
	}

	public void setTitleBuf(String titleBuf)
	{
		if (titleBuf != null)
		{
			_titleBuf = StringUtils.normalizeNewlines(titleBuf.trim());
		}
	}

	public void setTitleBufSize(int titleBufSize)
	{
		this._titleBufSize = titleBufSize;
	}
}
