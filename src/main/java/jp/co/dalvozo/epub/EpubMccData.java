/*
 * Holds the working state for writing one EPUB as MCC data. That state is an in-memory output
 * stream with an offset and a file flag, the strings in docList, an href-to-position table, and
 * font tables keyed by name and by integer ID. It also holds setting and style tables kept as
 * strings, image, audio and video maps, and optional MCBook setting blocks. The constructor
 * creates every collection empty and synchronized. The string tables and mcbookSettings start
 * null.
 */
package jp.co.dalvozo.epub;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed.ImageData;

/**
 * EPUB 转换为 MCC 时使用的数据。
 */
public final class EpubMccData {
	public McbookSettings mcbookSettings = null;
	public final List<String> docList;

	/*
	 * MCC 数据输出流
	 */
	public final ByteArrayOutputStream mccDataStream;
	public int mccDataOffset = 0;
	public boolean mccDataFile = false;

	/**
	 * href 与位置的对应表
	 */
	public final Map<String, Integer> hrefPosMap;

	/**
	 * 可用字体表
	 */
	public SortedMap<String, MccFontData> availableFontMap;

	/**
	 * MCC 字体 ID 与字体数据的对应表
	 */
	public final SortedMap<Integer, MccFontData> mccFontMap;

	/**
	 * MCC 字体 ID 与字体家族名的对应表
	 */
	public final SortedMap<Integer, String> mccFontFamilyMap;

	/**
	 * 显示设置表
	 */
	public String viewSettingTbl = null;

	/**
	 * 版式设置表
	 */
	public String formSettingTbl = null;

	/**
	 * 排版设置表
	 */
	public String compSettingTbl = null;

	/**
	 * 段落样式表
	 */
	public String paragStyleTbl = null;

	/**
	 * 字符样式表
	 */
	public String charStyleTbl = null;

	/**
	 * 储存图像数据
	 */
	public final Map<String, ImageData> mccImageMap;

	/**
	 * 存储声音数据
	 */
	public final Map<String, String> mccAudioMap;

	/**
	 * 储存视频数据
	 */
	public final Map<String, String> mccVideoMap;

    /**
     * 构造方法
     */
    public EpubMccData() {
		// Lists and hash maps keep insertion order. The TreeMaps keep their keys sorted: font
		// names in natural String order and font IDs ascending.
		docList = Collections.synchronizedList(new ArrayList<String>());
		mccDataStream = new ByteArrayOutputStream();
		hrefPosMap = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
		// availableFontMap is not final, so it can be replaced later. A map put in its place has
		// no synchronization unless the caller adds it.
		availableFontMap = Collections.synchronizedSortedMap(new TreeMap<String, MccFontData>());
		mccFontMap = Collections.synchronizedSortedMap(new TreeMap<Integer, MccFontData>());
		mccFontFamilyMap = Collections.synchronizedSortedMap(new TreeMap<Integer, String>());
		mccImageMap = Collections.synchronizedMap(new LinkedHashMap<String, ImageData>());
		mccAudioMap = Collections.synchronizedMap(new LinkedHashMap<String, String>());
		mccVideoMap = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	}

	/**
	 * toString.
	 */
	@Override
	public final String toString() {
		StringBuilder result = new StringBuilder();
		result.append("EPUBMccData [docList=").append(docList);
		// ByteArrayOutputStream.toString decodes all buffered bytes with the platform charset, so
		// this text contains the whole MCC buffer.
		result.append(", mccDataStream=").append(mccDataStream);
		result.append(", mccDataOffset=").append(mccDataOffset);
		result.append(", mccDataFile=").append(mccDataFile);
		result.append(", hrefPosMap=").append(hrefPosMap);
		result.append(", availableFontMap=").append(availableFontMap);
		result.append(", mccFontMap=").append(mccFontMap);
		result.append(", mccFontFamilyMap=").append(mccFontFamilyMap);
		result.append(", viewSettingTbl=").append(viewSettingTbl);
		result.append(", formSettingTbl=").append(formSettingTbl);
		result.append(", compSettingTbl=").append(compSettingTbl);
		result.append(", paragStyleTbl=").append(paragStyleTbl);
		result.append(", charStyleTbl=").append(charStyleTbl);
		result.append(", mccImageMap=").append(mccImageMap);
		result.append(", mccAudioMap=").append(mccAudioMap);
		result.append(", mccVideoMap=").append(mccVideoMap);
		// McbookSettings has no toString of its own, so only its class name and identity hash
		// appear here.
		result.append(", mcbookSettings=").append(mcbookSettings);
		result.append("]");
		return result.toString();
	}


	/**
	 * Eight byte-array blocks, each null until assigned.
	 */
	public static final class McbookSettings {
		public byte[] block1 = null;
		public byte[] block2 = null;
		public byte[] block3 = null;
		public byte[] block4 = null;
		public byte[] block5 = null;
		public byte[] block6 = null;
		public byte[] block7 = null;
		public byte[] block8 = null;
	}
}
