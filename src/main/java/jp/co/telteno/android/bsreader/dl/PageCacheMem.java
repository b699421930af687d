/*
 * Holds decoded page data in memory by page number, keeping the summed length of stored arrays
 * within the limit given to the constructor. addCache takes one page or a bundle of several,
 * passes zipped data through fileDecryption, and calls deleteRow until isaddRow reports room;
 * deleteRow evicts by distance from the page given to setCurrentPage. map, pageList and
 * totalCackeSize change together, and pageList is re-sorted after each add.
 */
package jp.co.telteno.android.bsreader.dl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;

public class PageCacheMem implements BSDef {
private static final int ZIP_SIGNATURE = 0x04034b50;

private Hashtable<Integer, byte[]> map = null;		// キャッシュ実体
/**
 * Sum of the lengths of the arrays in map; changed only by addRow, deleteRow and clear.
 */
private long totalCackeSize = 0;					// 現在のキャッシュサイズ
private long maxCacheSize = 0;						// 最大キャッシュサイズ

private ArrayList<Integer> pageList = new ArrayList<Integer>();	// キャッシュ済みページ番号（昇順）

private int currentPage = 0;

/**
 * pageList を昇順で並び替えるメソッド
 * @param list ソート対象
 */
private void ListSort(ArrayList<Integer> list){
    Collections.sort(list, new Comparator<Integer>(){
        @Override
        public int compare(Integer pageA,Integer pageB) {
        	int	ret = 0;
            if( pageA == null || pageB == null ) return ret; //nullチェック
            if( pageA < pageB ) ret = -1;
            if( pageA > pageB ) ret = 1;
            return ret;
        }
    });
}

/**
 * コンストラクタ
 * @param size キャッシュサイズ
 */
public PageCacheMem(int size) {

	super();

	map = new Hashtable<Integer, byte[]>();

	maxCacheSize = size;

}

/**
 * キャッシュファイルの優先度をint値で返却するメソッド
 * @param nPage 対象ページ
 * @param bFile 優先方向
 * @return ファイルの優先度（値が大きいほど削除対象）
 */
private int getFilePriority(int nPage, boolean bFile) {
	int		nScore;
	final int nMaxPage = 65536;
	int	nFilePage = currentPage;

	// Pages at or below currentPage score their distance; pages above add 65536, so they rank
	// behind every page on the other side. With currentPage 10, page 7 scores 3 and page 12 scores
	// 65538.
	if (bFile) {	// 次方向優先
		if (nPage <= nFilePage) {
			nScore = nFilePage - nPage;
		} else {
			nScore = nPage - nFilePage + nMaxPage;
		}
	} else {		// 逆方向優先
		if (nPage >= nFilePage) {
			nScore = nPage - nFilePage;
		} else {
			nScore = nFilePage - nPage + nMaxPage;
		}

	}

	return nScore;

}

/**
 * ZIP解凍
 * @param buf 対象バイナリ
 * @return 解凍後バイナリ
 */
private byte[] unzip(byte[] buf) {

	ByteArrayInputStream	istream;
	ZipEntry		zipEntry;
	ZipInputStream	zipIs;
	ByteArrayOutputStream	baos;
	byte[]			buf_tmp;
	int				nSize, nReadAlready, nRead;
	boolean			fEnd;
	byte[]			content = null;

	//zip形式でなければそのまま返す
	if (BSLib.getInt(buf, 0) != PageCacheMem.ZIP_SIGNATURE) {
		return (buf);
	}

	try {
		istream = new ByteArrayInputStream(buf);
		zipIs = new ZipInputStream(istream);
		// Only the first entry is extracted; an archive with no entry yields null, as does any
		// IOException.
		zipEntry = zipIs.getNextEntry();
		if (zipEntry != null) {
			fEnd = false;

			nSize = (int)zipEntry.getSize();
			nReadAlready = 0;
			baos = new ByteArrayOutputStream();
			buf_tmp = new byte[10240];
			while (!fEnd) {
				if (nSize != -1 && nSize <= nReadAlready)
					break;

				nRead = zipIs.read(buf_tmp);
			    if (nRead > 0) {
				    baos.write(buf_tmp, 0, nRead);
				    nReadAlready += nRead;
			    }
			    if (nRead < 0 || (nSize == -1 && nRead == 0)) {
			    	fEnd = true;
			    }


			}
			content = baos.toByteArray();

			return content;
		} else {
			return null;
		}
	} catch (IOException e) {
		e.printStackTrace();
		return null;
	}
}

/**
 * ページバイナリを追加するメソッド
 * @param face 汎用クラス
 * @param fZip ZIPか判定
 * @param nPage 追加するページ番号
 * @param buf ページバイナリ
 * @param bFile ファイル読込か判定
 * @return 追加成功か判定
 */
public boolean addCache(BSFace face, boolean fZip, int nPage, byte[] buf, boolean bFile) {

	byte[]	bufAdd, buf_tmp;
	int		nOffset, nSize, nLoop, nPage2;

	int nBufLen = buf.length;
	// A buffer starting with this marker holds a record count at offset 4, then records that each
	// have an 8-byte header of size and page number followed by the page bytes.
	if (843792720 == BSLib.getInt(buf, 0x00)) {

		nLoop = BSLib.getInt(buf, 4);

		nOffset = 8;
		for (int i = 0; i < nLoop; i++) {
			// Each record must leave room for its header and payload inside buf, otherwise the
			// whole call fails; records added before the failure stay cached.
			if (nOffset < 0 || nOffset > nBufLen - 8)
				return false;
			nSize = BSLib.getInt(buf, nOffset);
			if (nSize == 0)
				return true;
			if (nSize < 0 || nSize > nBufLen - nOffset - 8)
				return false;

			nPage2 = BSLib.getInt(buf, nOffset + 4);

			nOffset +=8;

			if (isPageExistDB(nPage2)) {
				nOffset +=nSize;
				continue;
			}

			buf_tmp = new byte[nSize];
			System.arraycopy(buf, nOffset, buf_tmp, 0, nSize);
			nOffset += nSize;

			buf_tmp = fileDecryption(face, fZip, buf_tmp);
			if (buf_tmp == null)
				return false;
			nSize = buf_tmp.length;

			// Eviction uses the decrypted size and gives up with false once deleteRow finds no
			// lower-priority page.
			while (!isaddRow(nPage2, nSize)) {
				if (!deleteRow(nPage2, nSize, bFile)) {
					return false;
				}
			}
			addRow(nPage2, buf_tmp);

		}

		return true;

	} else {

		// Room is first made for the raw length; after fileDecryption it is checked again only if
		// the data grew, for example 4,000 raw bytes that unzip to 9,000.
		while(!isaddRow(nPage, nBufLen)) {
			if (!deleteRow(nPage, nBufLen, bFile)) {
				return false;
			}
		}

		if (fZip) {

			buf_tmp = new byte[nBufLen];
			System.arraycopy(buf, 0, buf_tmp, 0, nBufLen);
			bufAdd = fileDecryption(face, fZip, buf_tmp);
			if (bufAdd == null)
				return false;
			nSize = bufAdd.length;
			if (nSize > nBufLen) {
				while(!isaddRow(nPage, nSize)) {
					if(!deleteRow(nPage, nSize, bFile)) {
						return false;
					}
				}
			}
		} else {

			// Non-zipped data is stored as the caller's own array, without copying.
			bufAdd = buf;

		}

		addRow(nPage, bufAdd);
		return true;

	}

}

/**
 * データベースにページを追加するメソッド
 * @param nPage ページ
 * @param buf データ
 * @return 追加に成功したか判定
 */
public boolean addRow(int nPage, byte[] buf) {

	try {

		// A page already present is left as it is and the call still returns true, so its size is
		// never counted twice.
		if (!map.containsKey(nPage)) {

			map.put(nPage, buf);
			pageList.add(Integer.valueOf(nPage));
			totalCackeSize += buf.length;

		}
		ListSort(pageList);
	} catch (Exception e) {
		return false;
	}

	return true;
}

/**
 * 配列を初期化するメソッド
 */
public void clear() {
	if (map == null)
		return;

	map.clear();
	totalCackeSize = 0;
	pageList.clear();

	currentPage = 0;

}

/**
 * ページを削除するメソッド
 * @param nLoadPage 読込中ページ
 * @param nSize サイズ
 * @param bFile ファイル読込か判定
 * @return 削除に成功したか判定
 */
public boolean deleteRow(int nLoadPage, int nSize, boolean bFile) {

	int index ;
	int nPage;
	int nSize2 = 0;
	boolean fRet = true;

	try {

		// Index -1 means no cached page ranks below the incoming one, which ends the caller's
		// eviction loop.
		index = getLowerPriorityFile(nLoadPage, bFile);
		if (index == -1) {
			return false;
		}

		nPage = pageList.get(index);
		nSize2 = map.get(nPage).length;
		map.remove(nPage);
		pageList.remove(index);
		totalCackeSize -= nSize2;

	} catch (Exception e) {
		fRet = false;
	}

	return fRet;

}

/**
 * データの復号化を行うメソッド
 * @param face 汎用クラス
 * @param fZip ZIPか判定
 * @param pageData 対称データ
 * @return 復号化したデータ
 */
public byte[] fileDecryption(BSFace face, boolean fZip, byte[] pageData) {

	if (fZip) {
		// The decryption routine runs before unzipping when checkFileVersionEqual(4, 2) holds and
		// after it when checkFileVersionLarge(4, 2) holds.
		if (face.checkFileVersionEqual(4, 2)) {
			BSObfuscate.fileDecryption(face, pageData, 0, 0, 3);
		}
		pageData = unzip(pageData);
		if (pageData == null)
			return null;
		if (face.checkFileVersionLarge(4, 2)) {
			BSObfuscate.fileDecryption(face, pageData, 0, 0, 3);
		}
	}

	return pageData;

}

/**
 * キャッシュするページ番号（nPage）を加えた場合に
 * キャッシュサイズに対して優先度の低いファイルを返すメソッド
 * @param nPage ページ
 * @param bFile ファイル読込か判定
 * @return 優先度が低いファイル
 */
public int getLowerPriorityFile(int nPage, boolean bFile) {

	int i, nPri, nPri2;
	int nRet = -1;
	int nDis = 0;
	int nDis2 = 0;

	nPri = getFilePriority(nPage, bFile);
	for (i = 0; i < pageList.size(); i++) {
		nPri2 = getFilePriority((int)pageList.get(i), bFile);
		// Only pages scoring higher than the incoming page are candidates, and the largest gap
		// wins, first index on ties. With currentPage 10 and forward priority, loading page 8
		// (score 2) beside cached 5 (score 5) and 13 (score 65539) evicts 13.
		if (nPri2 <= nPri)
			continue;

		nDis2 = nPri2 - nPri;
		if (nDis2 > nDis) {
			nRet = i;
			nDis = nDis2;
		}
	}

	return nRet;
}

/**
 * nPage番目のページのデータを取り出して返す
 * @param nPage ページ数
 * @return ページデータ
 */
public byte[] getPageData(int nPage) {

	 return map.get(nPage);

}

/**
 * 該当ページのデータがキャッシュされているか否かを返します
 * @param nPage ページ番号
 * @return キャッシュされているか否か
 */
public boolean isPageExistDB(int nPage) {

	return map.containsKey(nPage);

}

/**
 * ページ番号（追加するページ）
 * @param nPage ページ番号（追加するページ）
 * @param nSize ページサイズ
 * @return 追加できるか判定
 */
public boolean isaddRow(int nPage, int nSize) {

	// Fits when the total after adding stays within the limit: with limit 100 and total 60, size
	// 40 gives true and size 41 gives false.
	return totalCackeSize + nSize <= maxCacheSize;

}

/**
 * setCurrentPage
 * @param page 設定するページ
 */
public void setCurrentPage(int page) {

	currentPage = page;

}

}
