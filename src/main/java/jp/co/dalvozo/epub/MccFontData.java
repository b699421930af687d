/*
 * Holds what the converter knows about one font and where extractFont put its output. index
 * numbers the Fonts/NNN.dat and .pit files, location 2 makes extractFont skip the font, and the
 * file-path fields receive the written paths or empty strings.
 */
package jp.co.dalvozo.epub;

import java.util.Arrays;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public final class MccFontData
{
	public int index = 0;
	public String fontFile = null;
	public int fontFormat = 0;
	public int location = 0;
	/**
	 * Final, and both constructors set it to false.
	 */
	public final boolean use;

	public FontFileAnalyzer.FontFile.NameTable namingTable = null;
	public String fontDisplayName = null;
	public final FontFileAnalyzer.FontFile.NameTable.NameRecord[] fontDisplayNameRecords = new FontFileAnalyzer.FontFile.NameTable.NameRecord[2];
	/**
	 * Wrapped by Collections.synchronizedSortedSet, so single calls are synchronized, but
	 * iterating over it still needs a manual lock on the set.
	 */
	public final SortedSet fontDisplayAliasNameSet = Collections.synchronizedSortedSet(new TreeSet());
	public int glyphSetType;
	public String fontDataFile;
	public String tmhDataFile;
	public String tmvDataFile;
	public String romanPichFile;

	/**
	 * Sets location to 2, so extractFont returns without writing files unless location is changed.
	 * The no-argument constructor leaves location at 0 and glyphSetType at -1.
	 */
	public MccFontData(int index, int mccGlyphsetType, String displayName) {
		use = false;
		fontDisplayName = null;
		namingTable = null;
		fontDisplayNameRecords[0] = null;
		fontDisplayNameRecords[1] = null;
		fontDataFile = null;
		tmhDataFile = null;
		tmvDataFile = null;
		romanPichFile = null;
		location = 2;
		this.index = index;
		fontDisplayName = displayName;
		glyphSetType = mccGlyphsetType;
	}

	public final String toString() {
		String str = "";
		str += "EPUBMccFontData [index=" + index + ", fontFile=" + fontFile + ", fontFormat=" + fontFormat + ", location=" + location + ", use=" + use + ", namingTable=" + namingTable +
			", fontDisplayName=" + fontDisplayName + ", fontDisplayNameRecords=" + Arrays.toString(fontDisplayNameRecords) + ", fontDisplayAliasNameSet=" + fontDisplayAliasNameSet + ", glyphSetType="
				+ glyphSetType + ", fontDataFile=" + fontDataFile + ", tmhDataFile=" + tmhDataFile + ", tmvDataFile=" + tmvDataFile + ", romanPichFile=" + romanPichFile + "]";
		return str;
	}

	public MccFontData() {
		use = false;
		fontDisplayName = null;
		namingTable = null;
		fontDisplayNameRecords[0] = null;
		fontDisplayNameRecords[1] = null;
		glyphSetType = -1;
		fontDataFile = null;
		tmhDataFile = null;
		tmvDataFile = null;
		romanPichFile = null;
	}
}
