/*
 * Holds page bitmaps read from a book header and caches the currently loaded pack file, for a main
 * page range and for an extension range addressed by page numbers of 10000 and up. getFLIST parses
 * the bitmaps, getPackFileNo finds the first page of the pack holding a page, setPackPageData
 * stores a pack with that first page number, and getPageData slices one page out of the stored
 * pack. Each public page method subtracts 10000 and switches to the extension fields for large
 * numbers.
 */
package jp.co.telteno.android.bsreader.common;

public class Flist implements BSDef {

	private byte[] flistArray = null;
	private byte[] extentionFlistArray = null;
	/**
	 * -1 means no pack is loaded for that range.
	 */
	private int nowPackPageNo = -1;
	private int nowExtentionPackPageNo = -1;
	private byte[] packPageData = null;
	private byte[] extentionPackPageData = null;
	private int targetPackNo = 0;

	/**
	 * FLISTを返します。
	 * @param data
	 * @return FLIST 取得できなかった場合NULL
	 */
	public static Flist getFLIST(final byte[] data , boolean extention) {

		Flist flist = null;
		int offset = 0;
		// The int at 0 points to a block; bit 0x4000 of the int at 8 says page data exists, with
		// the flist position 28 bytes into that block.
		offset = BSLib.getInt(data, 0 );
		// 掲載ページ情報
		int dwFormat = BSLib.getInt( data, 8 );
		if ( ( dwFormat & 0x00004000 ) != 0 ) {
			offset += 28;
			int nFlistStart = BSLib.getInt(data,  offset);
			// ﾊﾟﾃﾞｨﾝｸﾞを含むfListｻｲｽﾞ
			int flistsize = BSLib.getUShort( data, nFlistStart );

			// The flist is a 2-byte unsigned size followed by that many bitmap bytes; a zero size
			// or one running past the buffer gives null.
			if( flistsize <= 0 || nFlistStart < 0 || flistsize > data.length - nFlistStart - 2 ) {
				return null;
			}

			flist = new Flist();

			flist.setFlistArray(Flist.getFlistBit(data , nFlistStart+2 , flistsize));

			// The start moves forward by the main size; the extension size is read 2 bytes after
			// that and its data begins 4 bytes after it. A bad size only leaves the extension
			// null.
			if( extention ) {
				offset = flistsize;
				nFlistStart += offset;
				// 拡張データが存在するか
				flistsize = BSLib.getUShort( data, nFlistStart + 2 );

				if( flistsize > 0 && flistsize <= data.length - nFlistStart - 4 ) {
					nFlistStart += 4;
					flist.setExtentionFlistArray( Flist.getFlistBit(data , nFlistStart , flistsize));
				}
			}

		}
		// Null when the format bit is clear.
		return flist;
	}

	private static byte[] getFlistBit(final byte[] data ,final int startFlist ,final int size){
		byte[] array = new byte[size];
		System.arraycopy(data, startFlist, array, 0, size);
		return array;
	}

	/**
	 * 指定のページが内包されるパックファイルの先頭ページNoを返します。
	 * @param pageNo 指定済み
	 * @return pack ファイルの先頭ページNo
	 */
	public int getPackFileNo(final int pageNo) {

		int loop_page_no = pageNo;
		byte[] array = null;
		if( loop_page_no >= 10000 ) {
			array = extentionFlistArray;
			loop_page_no = loop_page_no - 10000;
		}
		else {
			array = flistArray;
		}

		// Scans down to the nearest set bit; with bits 0 and 5 set, page 7 returns 5. With no set
		// bit cnt ends at -1, which becomes 9999 for extension pages.
		int cnt = loop_page_no;
		for (; cnt >= 0; cnt--) {
			boolean isBitON = BSLib.getBit(array, 0, cnt);
			if (isBitON) {
				break;
			}
		}
		return pageNo >= 10000 ? (cnt+10000) : cnt;
	}

	/**
	 * pageNoで指定したページが内包されるパックファイルのバイナリを返します。
	 * @param pageNo
	 * @return
	 */
	public byte[] getPageData(int pageNo) {

		byte[] data = null;
		int nPack   = 0;

		if( pageNo >= 10000 ) {
			data = extentionPackPageData;
			nPack = nowExtentionPackPageNo;
			pageNo = pageNo - 10000;
		}
		else {
			data = packPageData;
			nPack = nowPackPageNo;
		}

		if( data == null ) {
			return null;
		}

		// Skips 4 bytes, then reads records of a 4-byte size plus data, record i holding page
		// nPack+i; e.g. nPack 20 and page 22 select the third record.
		int start = 4;
		int size  = 0;
		int offset =  start;
		int dataSize = data.length;
		int create_no = 0;
		boolean findTarget = false;
		while (offset + 4 <= dataSize) {
			size = BSLib.getInt(data, offset);
			offset += 4;
			if (size != 0) {
				// A negative size, or one running past the data, ends the search with null.
				if (size < 0 || size > dataSize - offset) {
					break;// データが終端以上になるので不明
				}
				if (nPack + create_no == pageNo) {
					findTarget = true;
					break;
				}
				offset = offset + size;
				create_no++;
			}
			else {
				break;// サイズ0はデータの終端
			}
		}

		if (findTarget) {
			start = offset;
		}
		else {
			return null;// 見つかりませんでした。
		}

		// Returns a copy of that record alone.
		byte[] targetPage = new byte[size];
		System.arraycopy(data, start, targetPage, 0, size);

		return targetPage;
	}

	/**
	 * パックファイルが読み込み済みのページのNoを返します。
	 * @return
	 */
	public int getTargetPageNo() {

		return targetPackNo;
	}

	/**
	 * 指定のページが、現在読み込み済みのパックファイルか判定します。
	 * @param pageNo
	 * @return
	 */
	public boolean isPackPage(final int pageNo) {

		// Matches only the stored first page of the pack, not the other pages inside it.
		if( pageNo >= 10000 ) {
			if( ( pageNo - 10000 ) == nowExtentionPackPageNo ) {
				return true;
			}
		}
		else {
			if( pageNo == nowPackPageNo ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param extentionFlistArray Set extentionFlistArray.
	 */
	public void setExtentionFlistArray( byte[] extentionFlistArray ) {
		this.extentionFlistArray = extentionFlistArray;
	}

	/**
	 * flist配列のセット
	 * @param flistArray
	 */
	public void setFlistArray(final byte[] flistArray) {
		this.flistArray = flistArray;
	}

	/**
	 * 現在読み込み済みのパックファイルのページNoをセットします。
	 * @param nowPackPageNo
	 */
	public void setNowPackPageNo(int nowPackPageNo) {
		if( nowPackPageNo >= 10000 ) {
			this.nowExtentionPackPageNo = ( nowPackPageNo - 10000 );
		}
		else {
			this.nowPackPageNo = nowPackPageNo;
		}
	}

	/**
	 * 読み込み済みのパックファイルをセットします。
	 * @param page_no
	 * @param data
	 */
	public void setPackPageData( int page_no , byte[] data ) {
		if( page_no >= 10000 ) {
			extentionPackPageData = data;
		}
		else {
			packPageData = data;
		}

		// Uses the same 10000 split, so the page number lands in the field paired with the data
		// slot chosen above.
		setNowPackPageNo( page_no );
	}

	/**
	 * パックファイルが読み込み済みのページのNoをセットします。
	 * @param nPageNo
	 */
	public void setTargetPageNo(int nPageNo) {
		this.targetPackNo = nPageNo;
	}

}
