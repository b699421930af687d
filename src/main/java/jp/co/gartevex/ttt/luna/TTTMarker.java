/*
 * Extends the TTTComment note with a marked text range (start and end offsets), a marker string
 * and a marker icon color kept both as an ARGB value and as a small ID. MarkerIconColors maps IDs
 * to colors. IconColorIDExchangeTableForLiterature maps marker IDs to the comment icon IDs passed
 * to the inherited setIconColorID. Setting the color by value searches the color table for its ID
 * and falls back to the inherited setIconColor when nothing matches. Setting it by ID reads the
 * color from the table.
 */
package jp.co.gartevex.ttt.luna;

public class TTTMarker extends TTTComment {
	public static final int MARKER_ICON_COLOR_ID_PINK = 0x00000001;
	public static final int MARKER_ICON_COLOR_ID_ORANGE = 0x00000002;
	public static final int MARKER_ICON_COLOR_ID_YELLOW = 0x00000003;
	public static final int MARKER_ICON_COLOR_ID_GREEN = 0x00000004;
	public static final int MARKER_ICON_COLOR_ID_HONTO_BLUE = 0x00000005;
	public static final int ICON_COLOR_ID_END = 10;
	
	/**
	 * Entry i is the ARGB color for marker ID i, so IDs index 0 to 5; index 0 holds 0 rather than
	 * a named color.
	 */
	private static final int[] MarkerIconColors = {
		0x00000000,
		0xffdd6d7d, // ピンク
		0xffd7760d, // オレンジ
		0xffeddb48, // 黄
		0xff588f33, // 緑
		0xff6daad8, // 青
	};
	
	protected int markStartOffset;
	protected int markEndOffset;
	protected int markerIconColor = MarkerIconColors[MARKER_ICON_COLOR_ID_HONTO_BLUE];
	protected int markerIconColorID = MARKER_ICON_COLOR_ID_HONTO_BLUE;
	protected String markerString = null;
	
	/**
	 * Index is a marker ID and the entry a comment icon ID; as written each index holds its own
	 * value, so both conversions return their input for 1 to 5.
	 */
	protected static final int[] IconColorIDExchangeTableForLiterature = {
		0,
		MARKER_ICON_COLOR_ID_PINK,
		MARKER_ICON_COLOR_ID_ORANGE,
		MARKER_ICON_COLOR_ID_YELLOW,
		MARKER_ICON_COLOR_ID_GREEN,
		MARKER_ICON_COLOR_ID_HONTO_BLUE,
	};
	
	/**
	 * Starts at ICON_COLOR_ID_END; getNextMarkerIconColor overwrites it with 0 or 5.
	 */
	private static int NextMarkerIconColorID = ICON_COLOR_ID_END;
	
	public TTTMarker(int markstart, int markend, int offset, String offsetString, String message, int color, String modifiedTime, String colormessage, int indexAtSyncModule, boolean markflag) {
		super(markstart, offset, offsetString, message, color, modifiedTime, markflag);
		
		markStartOffset = markstart;
		markEndOffset = markend;
		setMarkerString(colormessage);
		// Here color is an ARGB value, not an ID; setMarkerIconColor derives the ID from it.
		setMarkerIconColor(color);
		correspondingIndexAtSyncModule = indexAtSyncModule;
	}
	
	/**
	 * Returns the table index whose entry equals colorID, searching from index 1 upward, or -1 if
	 * none matches.
	 */
	public static int convertCommentIconColorIDToMarkerIconColorID(int colorID) {
		for(int i = 1; i < IconColorIDExchangeTableForLiterature.length; i++) {
			if (IconColorIDExchangeTableForLiterature[i] == colorID) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * colorID must be 0 to 5, otherwise the table read throws ArrayIndexOutOfBoundsException.
	 */
	public static int convertMarkerIconColorIDToCommentIconColorID(int colorID) {
		return IconColorIDExchangeTableForLiterature[colorID];
	}
	
	/**
	 * With isSync false the ID becomes ICON_COLOR_ID_END - 5 = 5 and the blue table entry is
	 * returned. With isSync true the ID is reset to 0 and the inherited getNextIconColor supplies
	 * the color.
	 */
	public static int getNextMarkerIconColor(boolean isSync) {
		if (isSync) {
			NextMarkerIconColorID = 0;
			return getNextIconColor(true);
		} else {
			NextMarkerIconColorID = ICON_COLOR_ID_END-5;
			return MarkerIconColors[ICON_COLOR_ID_END-5];
		}
	}

	public TTTMarker(int markstart, int markend, int offsetPx, int colorID, String offsetString, String markermessage, boolean markflag) {
		super(markstart, offsetPx, colorID, offsetString);
		
		markStartOffset = markstart;
		markEndOffset = markend;
		setMarkerString(markermessage);
		// With markflag set, the marker copies the color and ID fields the TTTComment constructor
		// already filled. Otherwise colorID is treated as an ARGB value and looked up.
		if(markflag) {
			markerIconColor = color;
			markerIconColorID = this.colorID;
		} else {
			setMarkerIconColor(colorID);
		}
		correspondingIndexAtSyncModule = -1;
	}
	
	public int getMarkerEndOffset() {
		return markEndOffset;
	}
	
	public int getMarkerIconColor() {
		return markerIconColor;
	}
	
	public int getMarkerIconColorID() {
		return markerIconColorID;
	}
	
	public int getMarkerStartOffset() {
		return markStartOffset;
	}
	
	public String getMarkerString() {
		return markerString;
	}

	public void setMarkerEndOffset(int offset) {
		markEndOffset = offset;
	}
	
	public void setMarkerOffset(int startOffset, int endOffset) {
		markStartOffset = startOffset;
		markEndOffset = endOffset;
	}
	
	/**
	 * The search starts at index 0, so a value of 0 yields ID 0. Example: 0xff588f33 is found at
	 * index 4, so markerIconColorID becomes 4 and setIconColorID(4) runs. A value missing from the
	 * table leaves the ID at ICON_COLOR_ID_END, so it goes to setIconColor and the ID is copied
	 * from the inherited colorID.
	 */
	public void setMarkerIconColor(int colorID) {
		markerIconColor = colorID;
		markerIconColorID = ICON_COLOR_ID_END;
		for(int i = 0; i < MarkerIconColors.length; i++) {
			if (MarkerIconColors[i] == markerIconColor) {
				markerIconColorID = i;
				break;
			}
		}
		if (markerIconColorID == ICON_COLOR_ID_END) {
			setIconColor(markerIconColor);
			markerIconColorID = this.colorID;
		} else {
			setIconColorID(convertMarkerIconColorIDToCommentIconColorID(markerIconColorID));
		}
	}
	
	/**
	 * colorID must be 0 to 5 for the table read. The reverse lookup starts at 1, so ID 0 passes -1
	 * to setIconColorID.
	 */
	public void setMarkerIconColorID(int colorID) {
		markerIconColorID = colorID;
		markerIconColor = MarkerIconColors[colorID];
		setIconColorID(convertCommentIconColorIDToMarkerIconColorID(colorID));
	}
	
	public void setMarkerStartOffset(int offset) {
		markStartOffset = offset;
	}
	
	public void setMarkerString(String markerString) {
		// new String throws NullPointerException for a null argument, so both constructors need a
		// non-null message.
		this.markerString = new String(markerString);
	}
}
