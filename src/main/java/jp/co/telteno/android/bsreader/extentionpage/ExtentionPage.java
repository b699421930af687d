/*
 * Builds per-book navigation state for scaling (zoom) pages and expand add-on pages from offsets
 * in a binary. initExtentionPage dispatches on file version. The 5.0 path takes page counts from a
 * separately parsed offset/size table. Other versions read the page count, the start offset and a
 * zoom table of page numbers and scales. Zoom and expand positions are moved with
 * increment/decrement calls that also move a shared index. The getters turn the current position
 * into a page number by adding the start offset and 10000.
 */
package jp.co.telteno.android.bsreader.extentionpage;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;

public class ExtentionPage implements BSDef{
	String methodName = null;

	//	拡張情報
	private int offsetCount = 0;			//	先頭ページからのオフセット値
	private int extentionPageCount = 0;		//	総ページ数
	/**
	 * Moved together with both zoomPageIndex and expandPageIndex, so it holds their combined net
	 * steps.
	 */
	private int index = 0;
	private int[] scalingFrameNo = null; //	スケーリングページのフレーム番号
	public int[][]scalingOffset = null;	//	移動範囲x,y

	//	スケーリングページ（ズームイン／アウト）
	private int[] arrayPageNumber = null;
	private int[] arrayPageScale = null;
	private int zoomPageCount = 0;
	private int zoomPageIndex = 0;
	//	展開アドオンページ（ズームイン／アウト）
	private int expandPageCount = 0;
	private int expandPageIndex = 0;
	private int[] arrayExpandPageNo = null;
	//	バックアップ
	public byte[] insideFlagBackUp = null;
	public int[] clickEventgBackUp = null;

	public ExtentionPage() {
	}
	/**
	 * 【 エントリ 】
	 * @param bsfacade
	 * @param bsbin
	 * @param page_table_offset
	 * @param ext_table_offset
	 * @return
	 */
	public static ExtentionPage initExtentionPage(BSFace bsfacade, byte[] bsbin , int page_table_offset, int ext_table_offset) {
		//	ファイルバージョン5.0の場合
		if(bsfacade.checkFileVersionEqual(5, 0)) {
			Object[] ret = BSObfuscate.getR50fileInfo(bsbin);
			int[] r50_offsetTable = (int[])ret[0];
			int[] r50_sizeTable = (int[])ret[1];
			// The offset table carries one entry more than there are pages.
			int pageCount = r50_offsetTable.length - 1;
			if(pageCount < 1)
				return null;
			// Gives up unless the first size entry is non-negative and fits in bsbin after the
			// first offset.
			if(r50_sizeTable == null || r50_sizeTable.length < 1
					|| r50_sizeTable[0] < 0 || r50_offsetTable[0] < 0
					|| r50_sizeTable[0] > bsbin.length - r50_offsetTable[0])
				return null;
			ExtentionPage extentionPage = setExtentionPage(pageCount);
			byte[] wk_bsbin = new byte[r50_offsetTable[0]];
			System.arraycopy(bsbin, r50_sizeTable[0], wk_bsbin, 0, wk_bsbin.length);
			int cal = BSLib.getInt(bsbin, ext_table_offset + 32 );
			// If the ext table has a scale-table offset, the short count stored there is
			// subtracted. All remaining pages count as expand pages.
			int expandPageCount = pageCount - (0 < cal ? BSLib.getShort(bsbin, ext_table_offset + cal ) : 0);
			//
			//	拡張アドオンページ
			if(expandPageCount > 0) {
				extentionPage.setExpandPageCount(expandPageCount);
				extentionPage.arrayExpandPageNo = new int[expandPageCount];
				extentionPage.insideFlagBackUp = new byte[expandPageCount*108];
				extentionPage.clickEventgBackUp = new int[expandPageCount];
			} 
			return extentionPage;
		} else {
			return initExtentionPage51(bsbin, page_table_offset, ext_table_offset);
		}
	}
	private static ExtentionPage initExtentionPage51(byte[] bsbin , int page_table_offset, int ext_table_offset) {
		//	総ページ数をチェック
		int pageCount = BSLib.getShort(bsbin, page_table_offset + 32);
		if(pageCount == 0)
			return null;
		ExtentionPage extentionPage = setExtentionPage(pageCount);
		extentionPage.setOffsetCount(BSLib.getShort(bsbin, page_table_offset + 34));
		int cal = BSLib.getInt(bsbin, ext_table_offset + 32);
		int scaleTable_offset;
		int scalingPageCount = 0;
		// At the table is a short count N, then N page-number shorts, then N scale shorts. For N=2
		// at T: count at T, numbers at T+2 and T+4, scales at T+6 and T+8.
		if(cal > 0) {
			scaleTable_offset = ext_table_offset + cal;
			cal = BSLib.getShort(bsbin, scaleTable_offset);
			scaleTable_offset += 2;
			if(cal > 0) {
				extentionPage.setZoomPageCount(cal);
				extentionPage.arrayPageNumber = new int[cal];
				// idx counts down from N, so cal-idx fills slots 0..N-1 in file order.
				for(int idx = cal, wp = scaleTable_offset; idx > 0; idx--, wp += 2) {
					extentionPage.setZoomPageNumber(cal-idx,BSLib.getShort(bsbin,wp));    
				}
				extentionPage.arrayPageScale = new int[cal];
				for(int idx = cal, wp = scaleTable_offset+(2*cal); idx > 0; idx--, wp += 2) {
					extentionPage.setZoomPageScale(cal-idx, BSLib.getShort(bsbin,wp));        
				}
			}
			// Also set when the count read is zero, in which case no zoom arrays are allocated.
			scalingPageCount = cal;
		}
		int expandPageCount = pageCount - scalingPageCount;
		//
		//	拡張アドオンページ
		if(expandPageCount > 0) {
			extentionPage.setExpandPageCount(expandPageCount);
			extentionPage.arrayExpandPageNo = new int[expandPageCount];
			extentionPage.insideFlagBackUp = new byte[expandPageCount*108];
			extentionPage.clickEventgBackUp = new int[expandPageCount];
		} 
		return extentionPage;
	}

	//	展開ページを表示中か
	public static boolean rscrlIsExpandingPage(ExtentionPage extentionPage) {
		return (extentionPage != null && extentionPage.getExpandPageIndex() > 0);
	}
	/**
	 * 拡張ページ数
	 * @param expandPageCount
	 */
	private void setExpandPageCount(int expandPageCount) {
		this.expandPageCount = expandPageCount;
	}
	/**
	 * Shared by both init paths; allocates per-page frame numbers and x,y scaling offsets.
	 */
	private static ExtentionPage setExtentionPage(int pageCount) {
		ExtentionPage extentionPage = new ExtentionPage();
		extentionPage.setExtentionPageCount(pageCount); //	総ページ数
		extentionPage.scalingFrameNo = new int[pageCount];
		extentionPage.scalingOffset = new int[pageCount][2];
		return extentionPage;
	}
	/**
	 * 	総ページ数
	 * @param extentionPageCount
	 */
	private void setExtentionPageCount(int extentionPageCount) {
		this.extentionPageCount = extentionPageCount;
	}
	/**
	 * 先頭ページからのオフセット値
	 * @param offsetCount
	 */
	private void setOffsetCount(int offsetCount) {
		this.offsetCount = offsetCount;
	}
	/**
	 * ズームページ数
	 * @param zoomPageCount
	 */
	private void setZoomPageCount(int zoomPageCount) {
		this.zoomPageCount = zoomPageCount;
	}
	private void setZoomPageNumber(int index, int pageNumber) {
		arrayPageNumber[index] = pageNumber;
	}
	private void setZoomPageScale(int index, int pageScale) {
		arrayPageScale[index] = pageScale;
	}
	/**
	 * There is no lower-bound check, so callers must not step below zero.
	 */
	public void decrementExpandPageIndex() {
		expandPageIndex--;
		index--;
	}
	public void decrementZoomPageIndex() {
		zoomPageIndex--;
		index--;
	}
	public int getExpandPageCount() {
		return expandPageCount;
	}
	public int getExpandPageIndex() {
		return expandPageIndex;
	}
	/**
	 * Position 0 means no expand page is shown, and dft is returned. Position 2 with
	 * arrayExpandPageNo[1]=5 and offset 3 gives 10008.
	 */
	public int getExpandPageNo(int dft) {
		int pageno = dft;
		int index;
 		if((index = getExpandPageIndex()) != 0) {
 			index--;
			pageno = getExpandPageNumber(index);
			pageno += getOffsetCount();
			pageno += 10000 ;
		}
		return pageno;
	}
	public int getExpandPageNumber(int index) {
		return arrayExpandPageNo[index];
	}
	public int getExtentionPageCount() {
		return extentionPageCount;
	}
	public int getIndex() {
		return index;
	}
	public int getOffsetCount() {
		return offsetCount;
	}
	public int getScalingFrameNo(int index) {
		return scalingFrameNo[index];
	}
	public int getZoomPageCount() {
		return zoomPageCount;
	}
	public int getZoomPageIndex() {
		return zoomPageIndex;
	}
	public int getZoomPageNo(int dft) {
		int pageno = dft;
		int index;
 		if((index = getZoomPageIndex()) != 0){
 			index--;
			pageno = getZoomPageNumber(index);
			pageno += getOffsetCount() ;
			pageno += 10000 ; 
		}
		return pageno;
	}
	public int getZoomPageNumber(int index) {
		// Stored numbers are one-based; a stored 4 returns 3.
		return arrayPageNumber[index] - 1;
	}
	/**
	 * Requires a zoom table to have been read, and array must be at least as long as the zoom
	 * count.
	 */
	public void getZoomPageScale(int[] array) {
		for(int i=0;i<arrayPageScale.length;i++) {
			array[i] = arrayPageScale[i];
		}
	}
	public void incrementExpandPageIndex() {
		expandPageIndex++;
		index++;
	}
	public void incrementZoomPageIndex() {
		zoomPageIndex++;
		index++;
	}
	//	ズームアウト可否
	public boolean isCanZoomingDown() {
		// Zooming is disabled while an expand page is shown, whatever the zoom position.
		if(expandPageIndex > 0){	//	拡張ページ対応
			return false;
		}
		return(zoomPageIndex < zoomPageCount);
	}
	//	ズームイン可否
	public boolean isCanZoomingUp() {
		if(expandPageIndex > 0){	//	拡張ページ対応
			return false;
		}
		return(zoomPageIndex > 0);
	}
	public void setExpandPageNumber(int index, int pageNo) {
		arrayExpandPageNo[index] = pageNo;
		
	}
	public void setScalingFrameNo(int index,int frameNo) {
		scalingFrameNo[index] = frameNo;
		
	}
	public int getZoomPageScale(int index){
		return arrayPageScale[index];
	}
	/**
	 * Like getZoomPageNo(int), but for an explicit position. Position 1 with stored number 4 and
	 * offset 0 gives 10003.
	 */
	public int getZoomPageNo(int dft,int targetIndex){
		int pageno = dft;
		if(targetIndex != 0){
			int index;
			index = targetIndex - 1;
			pageno = getZoomPageNumber(index);
			pageno += getOffsetCount();
			pageno += 10000 ;
		}
		return pageno;
	}

}
