/*
 * Reads R-SCRL condition data from a page's bytes. isConditionContens tests the version and two
 * flag bits. getConditionParamater reads two bytes of an event record. judgmentCondition and
 * updateConditionFlag first locate the control and condition tables from the event header, then
 * pass the work to the inherited abstract step, and any exception becomes false.
 */
package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.extentiondata.AbstractExtentionData;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;

/**
 * R-SCRL 用の拡張データ（実効コマ条件）
 * 拡張データはページデータ内にあり、イベントヘッダの +24 に制御フラグテーブル、+28 に条件テーブルへの
 * オフセット（イベントヘッダからの相対位置、0 なら無し）を持つ。
 */
public class RscrlExtentionData extends AbstractExtentionData {

	private static final int EXT_CONTROL_OFFSET = 24;
	private static final int EXT_CONDITION_OFFSET = 28;

	/**
	 * 実効コマ条件フラグが存在するかチェックする
	 *
	 * @param inVersionInfo 　入力
	 * @param inPointerData 入力
	 */
	public static boolean isConditionContens(int inVersionInfo, int inPointerData) {
		//BOOK5.0以前の場合false
		if(inVersionInfo < 5) {
			return false;
		}
		//拡張フラグと R-SCRL 条件フラグが設定されている場合 true
		if((inPointerData & 0x10000000) != 0
				&& (inPointerData & 0x40) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 実効コマ条件に使用するパラメータ取得する
	 *
	 * @param inEventOffset イベントレコードの位置
	 * @param inPageData   ページデータ
	 */
	public void getConditionParamater(int inEventOffset, byte inPageData[]) {
		eventCondition = 0;
		eventTableNo = 0;

		// If a read throws, both fields stay at the 0 set above instead of keeping the previous
		// event's values.
		eventCondition = BSLib.getByte(inPageData, inEventOffset + 12);
		eventTableNo = BSLib.getByte(inPageData, inEventOffset + 13);
	}

	/**
	 * イベント条件判断を行うか判断する
	 */
	public boolean isJudgmentCondition() {
		return eventCondition != 0;
	}

	/**
	 * ページデータ内の拡張データの位置を求める
	 */
	private boolean setUpExtensionData(byte[] inPageData, int inEventHead) {
		controlFlagOffset = 0;
		conditionFlagOffset = 0;
		if(inPageData == null || inEventHead == 0) {
			return false;
		}
		int control = BSLib.getInt(inPageData, inEventHead + EXT_CONTROL_OFFSET);
		int condition = BSLib.getInt(inPageData, inEventHead + EXT_CONDITION_OFFSET);
		if(control != 0) {
			// Table offsets are relative to the event header, so each one is added to inEventHead;
			// for example, a header at 100 and a stored 40 give 140.
			controlFlagOffset = inEventHead + control;
		}
		if(condition != 0) {
			conditionFlagOffset = inEventHead + condition;
		}
		return exsitExtentionData();
	}

	/**
	 * イベント条件を判断する
	 */
	public boolean judgmentCondition(PointerInt outControlFlag, PointerInt outConditionFlag, byte[] inPageData, int inEventHead) {
		try {
			// Both offsets are computed again for this header before the abstract step runs; a
			// null page, a zero header or a false exsitExtentionData returns false.
			if(!setUpExtensionData(inPageData, inEventHead)) {
				return false;
			}
			abstractJudgmentCondition(outControlFlag, outConditionFlag, inPageData);
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 汎用制御フラグを更新する
	 */
	public boolean updateConditionFlag(int inConditionFlag, byte[] inPageData, int inEventHead) {
		try {
			if(!setUpExtensionData(inPageData, inEventHead)) {
				return false;
			}
			abstractUpdateConditionFlag(inConditionFlag, inPageData);
		} catch(Exception e) {
			return false;
		}
		return true;
	}
}
