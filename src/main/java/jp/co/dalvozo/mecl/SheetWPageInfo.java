package jp.co.dalvozo.mecl;

/**
 * One !W (web page) entry of a composed sheet: where the page is placed and its two sources.
 * Each entry is one int and two strings of the arrays the engine fills.
 */
public class SheetWPageInfo {
	private final int placeWPage;
	private final String pSrc;
	private final String pSrc2;

	public SheetWPageInfo(int[] data, int index, String[] strings, int strIndex) {
		this.placeWPage = data[index];
		this.pSrc = strings[strIndex];
		this.pSrc2 = strings[strIndex + 1];
	}

	public int getPlaceWPage() {
		return placeWPage;
	}

	public String getpSrcString() {
		return pSrc;
	}

	public String getpSrc2String() {
		return pSrc2;
	}
}
