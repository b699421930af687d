package jp.co.telteno.android.bsreader.composite;

import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSMaster {
public static final int SEGMENT_TITLE = 0;
public static final int SEGMENT_CHANGENEXT = 1;
public static final int SEGMENT_CHANGEPREV = 2;
public static final int SEGMENT_CHANGE = 3;
public static final int SEGMENT_LOADBOOKMARK = 4;

public static final int SEGMENT_JUMP_OTHER = 0;
public static final int SEGMENT_JUMP_INSIDE = 1;
public static final int SEGMENT_NO_JUMP = 2;

private static int MASTEROFFSET_SEGMENT		= 0;

private static final String[] m_strJumpMenuOption = ResourceString.getResStringList(ResString.INDEX_JUMPMENU_OPTSTR);

private byte[] master = null;

private int status = 0;
private int segmentNo = 0;
private int segmentPageNo = 0;
private int segmentPageStepNo = 0;
private int segmentCount = 0;

private int[] arraySegmentPageCount = null;
private int[] arraySegmentCompormnentFileCount = null;

private int totalPageCount = 0;
private byte[] userBookmarkBuffer = null;

/**
 * コンストラクタ
 * @param buf マスタデータ
 */
public BSMaster(byte[] buf) {
	setMasterBin(buf);

	setTotalPageCount(BSLib.getShort(buf, 0x0c));
}

/**
 * セグメントごとのページ数配列からトータルページ数を求める
 * @param aSegmentPageCount セグメントごとのページ数配列
 * @param nSegmentNo 現在のセグメントNo
 * @param nPageNoSegE セグメント内ページNo
 * @return トータルページ数
 */
public static int getPageNo(int[] aSegmentPageCount, int nSegmentNo, int nPageNoSegE) {
	int	nPageNoE = 0;
	for (int i = 0;i < nSegmentNo;i++) {
		nPageNoE = nPageNoE + aSegmentPageCount[i];
	}

	return (nPageNoE + nPageNoSegE);
}

/**
 * 現在のセグメントが終端か判定
 * @param obj 判定対象
 * @return 判定結果
 */
public static boolean isSegmentEnd(BSMaster obj) {

	if (obj == null) {
		return true;
	}
	return (obj.getSegmentNo() >= obj.getSegmentCount() - 1);

}

/**
 * 現在のセグメントが先頭か判定
 * @param obj 判定対象
 * @return 判定結果
 */
public static boolean isSegmentStart(BSMaster obj) {

	if (obj == null) {
		return true;
	}
	return (obj.getSegmentNo() == 0);

}

/**
 * 次のセグメントへの移動可否判定を返します
 * @param nPageNo 比較する値
 * @param nTargetPageNo 移動先のセグメント内ページ番号
 * @param nJump 移動先のセグメント番号
 * @return ジャンプフラグ
 */
private int judgementMoveSegment(int nPageNo, int nTargetPageNo, int nJump) {
	int ret = BSMaster.SEGMENT_NO_JUMP;

    if (nJump == this.segmentNo) {
        	if (nPageNo == nTargetPageNo) { // 同一セグメントの前移動
        		ret = BSMaster.SEGMENT_CHANGEPREV;
        		this.segmentPageNo = nTargetPageNo;
        	} else {
        		ret = BSMaster.SEGMENT_CHANGENEXT;
        		this.segmentPageNo = nTargetPageNo;
        	}
    } else {
    	/* 該当セグメントへジャンプ */
        ret = BSMaster.SEGMENT_TITLE;

        this.segmentNo = nJump;
        this.segmentPageNo = nTargetPageNo;
        this.segmentPageStepNo = 0;
    }
    return ret;
}

/**
 * マスターデータのデータをセットします
 * @param buf マスターデータ
 */
private void setMasterBin(byte[] buf) {
	master = buf;
}

/**
 * 設定コンテンツのトータルページ数をセットします
 * @param page トータルページ数
 */
private void setTotalPageCount(int page) {
	totalPageCount = page;
}

/**
 * セグメント区切り判定を行います
 * @param nPageNo ページ番号
 * @param nPageMode ページモード
 * @return ジャンプフラグ
 */
public int checkSegmentJump(int nPageMode, int nPageNo) {
	boolean		fIn;
	int			i, ns, nPageCount, nPageNoSub, nCheckNo;

	fIn = false;

	nCheckNo = nPageNo;

	ns			= segmentCount;
	nPageCount  = 0;
	for (i = 0; i < ns; i++) {
		nPageCount += arraySegmentPageCount[i];
		if (nCheckNo + 1 <= nPageCount) {
			fIn = true;
			break;
		}
	}

	if (fIn) {
		nPageNoSub = nPageCount - arraySegmentPageCount[i];
		return judgementMoveSegment(nPageMode, (nPageNo - nPageNoSub), i);
	} else {
		return BSMaster.SEGMENT_TITLE;
	}

}

/**
 * セグメントあたりのページ数を格納した配列を返します
 * @return arraySegmentPageCount
 */
public int[] getArraySegmentPageCount() {
	return arraySegmentPageCount;
}

/**
 * セグメント内の全ページの構成ファイル数を返します
 * @param nPageNo ページ番号
 * @return arraySegmentCompormnentFileCount
 */
public int getCompornentFileCount(int nPageNo) {
	return arraySegmentCompormnentFileCount[nPageNo];
}

/**
 * 指定したページ番号（＋セグメント番号）を絶対ページ番号として返します
 * @param nMode ページモード
 * @param nSegNo セグメント番号
 * @param nFilePageNo ページ番号
 * @return 絶対ページ番号
 */
public int getIndexPageNo(int nMode, int nSegNo, int nFilePageNo) {
	int	nPageNo = nFilePageNo;
	if (nMode == 3)
		nPageNo--;

	int	nPageNoE = 0;
	for (int i = 0;i < nSegNo;i++) {
		nPageNoE = nPageNoE + arraySegmentPageCount[i];
	}

	return (nPageNoE + nPageNo);
}

/**
 * マスタデータをバイト配列の形式で返します
 * @return master マスタデータ
 */
public byte[] getMasterBin() {
	return master;
}

/**
 * 現在のセグメントのトータルページ数からの現在ページ数を求めて返します
 * @param nPageNo 現在のページ数
 * @return トータルページ数から見た現在ページ数
 */
public int getNowPageNo(int nPageNo) {
	int	nPageNum = 0;
	for (int i = 0;i < segmentNo;i++) {
		nPageNum = nPageNum + arraySegmentPageCount[i];
	}

	return (nPageNum + nPageNo + 1);
}

/**
 * セグメントの総数を返します
 * @return セグメント数
 */
public int getSegmentCount() {
	return segmentCount;
}

/**
 * セグメントの情報を取得します
 * @return 取得に成功したか
 */
public boolean getSegmentData() {
	int		i, nOffsetSegment;
	nOffsetSegment = BSLib.getInt(master, 0) + 4;
	nOffsetSegment = BSLib.getInt(master, nOffsetSegment + MASTEROFFSET_SEGMENT);

	segmentCount = BSLib.getShort(master, nOffsetSegment);
	if (segmentCount <= 0)
		return false;

	arraySegmentPageCount = new int[segmentCount];
	arraySegmentCompormnentFileCount = new int[segmentCount];

	nOffsetSegment += 2;
	for (i = 0; i < segmentCount; i++) {
		arraySegmentPageCount[i] = BSLib.getShort(master, nOffsetSegment);
		arraySegmentCompormnentFileCount[i] = BSLib.getShort(master, nOffsetSegment + 2);

		nOffsetSegment += 4;
	}

	return true;
}

/**
 * 現在のセグメントNoを返します
 * @return 現在のセグメントNo
 */
public int getSegmentNo() {
	return segmentNo;
}

/**
 * 現在セグメントの表示中のページ番号を返します
 * @return segmentPageNo
 */
public int getSegmentPageNo() {
	return segmentPageNo;
}

/**
 * 現在のセグメントの表示中のステップNoを返します
 * @return ステップNo
 */
public int getSegmentPageStepNo() {
	return segmentPageStepNo;
}

/**
 * 現在のステータスを返します
 * @return ステータス
 */
public int getStatus() {
	return status;
}

/**
 * ジャンプメニューの文字列を取得します
 * @param nSegNo セグメント番号
 * @param nFilePageNo ページ番号
 * @param nJumpMode モード
 * @return ジャンプメニューの文字列
 */
public String getStringJumpMenu(int nSegNo, int nFilePageNo, int nJumpMode) {

	String	str = null;

	switch (nJumpMode) {
	case 1:
		nFilePageNo = getIndexPageNo(1, nSegNo, nFilePageNo);
		nFilePageNo++;	// 1Base表示
		str = nFilePageNo + m_strJumpMenuOption[1];
		break;
	case 3:
		str = getIndexPageNo(1, nSegNo, nFilePageNo) + m_strJumpMenuOption[0];
		break;
	}

	return str;

}

/**
 * 設定コンテンツのトータルページ数を返します
 * @return トータルページ数
 */
public int getTotalPageCount() {
	return totalPageCount;
}

/**
 * ユーザーデータ（ブックマークデータ）をバイト配列の形式で返します
 * @return userBookmarkBuffer ユーザーデータ
 */
public byte[] getUserBookmarkBuffer() {
	return userBookmarkBuffer;
}

/**
 * データを読み込むとともにセグメント情報を取得して各変数を初期化します
 * @param nPage コンテンツの最初に設定されているページNo
 * @param bookId コンテンツNo
 * @return 初期化に成功したか
 */
public boolean initMasterBin(int nPage, int bookId) {

	boolean		b;
	b = getSegmentData();
	if (!b)
		return false;

	BSFace.getStoryData(null, master, nPage, bookId, this);

	return true;

}

/**
 * 現在のセグメントNoをセットします
 * @param n セグメントNo
 */
public void setSegmentNo(int n) {
	segmentNo = n;
}

/**
 * 現在セグメントの表示中のページ番号をセットします
 * @param n ページ番号
 */
public void setSegmentPageNo(int n) {
	segmentPageNo = n;
}

/**
 * 現在のセグメントの表示中のステップNoをセットします
 * @param n ステップNo
 */
public void setSegmentPageStepNo(int n) {
	segmentPageStepNo = n;
}

/**
 * 改セグメントを含む全体でのステータスを変更します
 * @param n ステータスを表すint値
 */
public void setStatus(int n) {
	status = n;
}

/**
 * ユーザーデータ（ブックマークデータ）をバイト配列の形式でセットします
 * @param n ユーザーデータ
 */
public void setUserBookmarkBuffer(byte[] n) {
	userBookmarkBuffer = n;
}
}
