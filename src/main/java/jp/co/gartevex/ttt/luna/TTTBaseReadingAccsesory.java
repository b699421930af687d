package jp.co.gartevex.ttt.luna;

/**
 * What a bookmark, comment and marker share: where it stands (text offset, comic page), its
 * icon colour, its dates, its index in the sync module and whether it was made on this content.
 */
public abstract class TTTBaseReadingAccsesory {
	protected int offset;
	protected int comicPage;
	protected int color;
	protected int colorID;
	protected String inputDate;
	protected String updateDate;
	public int correspondingIndexAtSyncModule = -1;
	protected boolean contentCompatibility = true;
	/** 0: as loaded, 1: changed, 2: to be removed (applied when the viewer takes the edits back). */
	protected int state = 0;

	public abstract void setIconColor(int a_color);

	public abstract void setIconColorID(int a_colorID);

	public int getOffset() {
		return offset;
	}

	public int getComicPage() {
		return comicPage;
	}

	public int getIconColor() {
		return color;
	}

	public int getIconColorID() {
		return colorID;
	}

	public String getInputDate() {
		return inputDate;
	}

	public void setInputDate(String date) {
		inputDate = date;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String date) {
		updateDate = date;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean getContentCompatibility() {
		return contentCompatibility;
	}
}
