/*
 * Holds the ordered TTTMarker list as one shared instance: getInstance creates it lazily, and
 * releaseInstance drops it so the next call starts empty. The add methods build markers from raw
 * fields and append them. get, size and remove work by list index, and sort reorders the list with
 * a caller's comparator. Creating the container and calling initiate both hand ICON_COLOR_ID_END
 * to TTTComment.initiateNextIconColor; setCurrentIconColor forwards any other ID.
 */
package jp.co.gartevex.ttt.luna;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TTTMarkContainer {
	private static TTTMarkContainer instance = null;
	private ArrayList<TTTMarker> marks;
	
	private TTTMarkContainer(int firstColor) {
		marks = new ArrayList<TTTMarker>();
		TTTComment.initiateNextIconColor(TTTMarker.ICON_COLOR_ID_END, false);
	}
	
	/**
	 * Once an instance exists it is returned as is, whatever firstColor is passed.
	 */
	public static TTTMarkContainer getInstance(int firstColor) {
		if (instance != null) {
			return instance;
		}
		
		instance = new TTTMarkContainer(firstColor);
		return instance;
	}
	
	public static void releaseInstance() {
		instance = null;
	}
	
	public void addMark(int markstart, int markend, int offset, String offsetString, String message, int color, String modifiedTime, String colormessage, int indexAtSyncModule, boolean markflag) {
		marks.add(new TTTMarker(markstart, markend, offset, offsetString, message, color, modifiedTime, colormessage, indexAtSyncModule, markflag));
	}

	
	public void addMarker(int markstart, int markend, int offsetPx, int colorID, String markermessage, String modifiedTime, boolean markflag) {
		marks.add(new TTTMarker(markstart, markend, offsetPx, colorID, markermessage, modifiedTime, markflag));
	}
	
	public int size() {
		return marks.size();
	}
	
	public TTTMarker get(int index) {
		return marks.get(index);
	}

	public TTTMarker getLastItem() {
		// Throws IndexOutOfBoundsException on an empty container, because it reads index size - 1
		// = -1.
		return marks.get(marks.size() - 1);
	}
	
	public void initiate(boolean resetIconColor) {
		marks.clear();
		TTTComment.initiateNextIconColor(TTTMarker.ICON_COLOR_ID_END, resetIconColor);
	}

	public void removeMark(int index) {
		marks.remove(index);
	}
	
	public void setCurrentIconColor(int iconColorID, boolean isSync) {
		TTTComment.initiateNextIconColor(iconColorID, isSync);
	}
	
	/**
	 * Collections.sort is stable, so markers the comparator ranks equal keep their insertion
	 * order.
	 */
	public void sort(Comparator comparator) {
		Collections.sort(marks, comparator);
	}
}
