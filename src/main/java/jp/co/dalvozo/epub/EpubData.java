/*
 * Carries the state of one EPUB conversion. It holds the content URI, the output directories,
 * device font paths, and the result objects of the container, package, table-of-contents and MCC
 * stages. Each result field starts null and isConverted starts false. Nothing in this class sets
 * them after construction.
 */
package jp.co.dalvozo.epub;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * EPUB 转换用的数据。
 */
public final class EpubData {
	public URI contentUri = null;
	public String convRootDir = null;
	public String convBookDir = null;
	public boolean isBookNameDir = true;

	/** 设备字体路径表 */
	public final Map<String, Integer> deviceFontPathMap;

	public EpubContainerAnalyzer.ContainerResult epubContainerResult = null;
	public EpubContentAnalyzer.ContentResult epubContentResult = null;
	public TocHandler.Toc epubTocResult = null;
	public EpubMccData epubMccResult = null;
	public boolean isConverted = false;
	public final int displayDensityDpi;

    /**
     * 构造方法
     */
    public EpubData() {
		// Fixed at 160 for every instance, and being final it cannot change afterwards.
		displayDensityDpi = 160;
		// Keeps insertion order and synchronizes single calls. Iterating over it still needs a
		// lock on the map itself.
		deviceFontPathMap = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
	}

	/**
	 * toString。
	 */
	@Override
	public final String toString() {
		StringBuilder result = new StringBuilder();
		result.append("EPUBData [contentUri=").append(contentUri);
		result.append(", convRootDir=").append(convRootDir);
		result.append(", convBookDir=").append(convBookDir);
		result.append(", isBookNameDir=").append(isBookNameDir);
		result.append(", deviceFontPathMap=").append(deviceFontPathMap);
		result.append(", isConverted=").append(isConverted);
		result.append(", epubContainerResult=").append(epubContainerResult);
		result.append(", epubContentResult=").append(epubContentResult);
		result.append(", epubTocResult=").append(epubTocResult);
		result.append(", epubMccResult=").append(epubMccResult);
		result.append(", displayDensityDpi=").append(displayDensityDpi);
		// mccFile is always printed as null, because the class has no such field.
		result.append(", mccFile=null");
		result.append("]");
		return result.toString();
	}
}
