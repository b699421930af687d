/*
 * Decides whether a segment move may happen and records it through BSMaster's setSegmentNo and
 * setStatus, and keeps one first-display flag for each of page modes 2, 3 and 4.
 */
package jp.co.telteno.android.bsreader.composite;

public class BSComposite extends BSMaster {
private boolean m_fLastStep = false;

private boolean m_fKomaFirstEnd = false;
private boolean m_fRScrlFirstEnd = false;
private boolean m_fBunkoFirstEnd = false;

/**
 * コンストラクタ
 * @param buf マスタデータ
 */
public BSComposite(byte[] buf) {

	super(buf);

}

/**
 * セグメント変更の可否判定および変更
 * @param nCode 変更方向
 * @return true:変更成功 false:変更失敗
 */
public boolean chengeSegment(int nCode) {
	boolean	ret = false;
	m_fLastStep = false;
	int	nSegNo = getSegmentNo();
	int	nSegLength = getSegmentCount();

	switch (nCode) {
	case BSMaster.SEGMENT_CHANGENEXT:
	{	// 次セグメント移動
		// With 3 segments, number 1 moves to 2; at 2 the call returns false and leaves state
		// unchanged.
		if ((nSegNo < (nSegLength - 1))) {
			setSegmentNo(nSegNo + 1);
			setStatus(BSMaster.SEGMENT_CHANGENEXT);
			ret = true;
		}
		break;
	}
	case BSMaster.SEGMENT_CHANGEPREV:
	{	// 前セグメント移動
		if ((nSegNo > 0)) {
			setSegmentNo(nSegNo - 1);
			setStatus(BSMaster.SEGMENT_CHANGEPREV);
			ret = true;
		}
		break;
	}
	case BSMaster.SEGMENT_CHANGE:
	{	// セグメント移動(上位から指定)
		// Only range-checks the segment number already set and records the status; the number
		// itself is not changed here.
		if ((nSegNo >= 0) && (nSegNo < nSegLength)) {
			setStatus(BSMaster.SEGMENT_CHANGE);
			ret = true;
		}
		break;
	}
	case BSMaster.SEGMENT_LOADBOOKMARK:
	{	// ブックマークセグメント呼び出し
		if ((nSegNo >= 0) && (nSegNo < nSegLength)) {
			setStatus(BSMaster.SEGMENT_LOADBOOKMARK);
			ret = true;
		}
		break;
	}
	default:
		break;
	}

	return ret;

}

/**
 * 初回表示か判定するメソッド
 * @param nPageMode ページモード
 * @return 判定結果
 */
public boolean chkFormFirstEnd(int nPageMode) {
	boolean	ret = false;

	switch (nPageMode) {
	case 2:
	{
		// Returns the old flag and then sets it, so a mode's first call gives false and later
		// calls give true; other modes always give false.
		ret = m_fKomaFirstEnd;
		m_fKomaFirstEnd = true;
		break;
	}
	case 3:
	{
		ret = m_fRScrlFirstEnd;
		m_fRScrlFirstEnd = true;
		break;
	}
	case 4:
	{
		ret = m_fBunkoFirstEnd;
		m_fBunkoFirstEnd = true;
		break;
	}
	default:
		break;
	}

	return ret;

}

/**
 * 最終セグメント最終ステップを表示しているか否かを返すメソッド
 * @return 現在表示しているステップが最終セグメントの最終ステップかどうか
 */
public boolean isLastStep() {
	return m_fLastStep;
}

}
