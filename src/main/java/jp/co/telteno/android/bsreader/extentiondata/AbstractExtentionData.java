/*
 * Keeps 256 on/off condition flags in a 32-byte bit array and evaluates and updates them against
 * tables read from an extension-data binary. abstractUpdateConditionFlag switches flags on and off
 * from a control-flag table, and abstractJudgmentCondition checks an event's condition groups
 * against those flags and, when none match, writes out an event tag and a link page number. Both
 * read their tables relative to the protected offset fields. The flags can be loaded from bytes,
 * queried bit by bit, and spliced as a 64-digit hex string into a URL template by
 * createSendDataUrl.
 */
package jp.co.telteno.android.bsreader.extentiondata;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;

abstract public class AbstractExtentionData implements BSDef {
	/**
	 * Only ever assigned a label here and never read in this class.
	 */
	String methodName = null;

	public AbstractExtentionData() {
		initConditionFlag();
	}
	/**
	 * 条件一致判定処理
	 * @param eventTag { イベントTAG の設定先 }
	 * @param pageNo { リンク先のページ番号の設定先 }
	 * @param pBSBin { 拡張データバイナリ}
	 */
	public void abstractJudgmentCondition(PointerInt eventTag, PointerInt pageNo, byte[] pBSBin ) {
		int idx, chk=1, tmp;
		int loop, eventBase, eventEnd;
		// The index table holds 4-byte entries after one leading byte at conditionFlagOffset. Each
		// entry is an offset relative to conditionFlagOffset, so table number 2 reads its entry at
		// conditionFlagOffset+9.
		eventBase = conditionFlagOffset + 1 + (eventTableNo<<2);
		eventEnd = conditionFlagOffset + BSLib.getInt(pBSBin, eventBase);	//	イベントに対しての条件の先頭位置 
		{
			//	イベントの条件部分の処理。 eventEnd 以下の条件部分を順番にすべて処理
			for( idx = eventEnd+1, loop = BSLib.getByte(pBSBin, eventEnd), chk=1; loop>0; loop-- ) {
				int cnt = BSLib.getByte(pBSBin, idx++);
				boolean m ;
				int n ;
				chk = 1;
				//{"cnt":3,"cond":
				//[{"no":1,"flag":true},
				// {"no":2,"flag":false},
				// {"no":3,"flag":false}]},
				for ( int i=0; i<cnt; i++  ) {
					m = getCondition(BSLib.getByte(pBSBin, idx++));
					n = idx++;
					if( chk==1 && m != BSLib.getBoolean(pBSBin, n) ) {		//	条件が一致しない場合
						chk=0;
					}
				}
				if( chk == 1 ) {
					break;
				}
			}
			// Only meaningful when no group matched: idx then points just past the last group,
			// where the fallback record starts.
			eventEnd = idx;
		}
		if( chk == 0 )	//	すべての条件が一致しなかった場合
		{
			tmp = BSLib.getByte(pBSBin, eventEnd++);
			// The page number is 16-bit little-endian; bytes 0x34, 0x12 give 0x1234.
			idx = BSLib.getByte(pBSBin, eventEnd++);
			idx |= (BSLib.getByte(pBSBin, eventEnd++))<<8&0xFF00;
			eventTag.set(tmp);	//	イベントTAG設定
			pageNo.set(idx);	//	リンク先のページ番号
		}
	}
	/**
	 * 汎用制御フラグ更新処理
	 * @param index 制御フラグテーブルの位置
	 * @param pBSBin { 拡張データバイナリ}
	 */
	public void abstractUpdateConditionFlag( int index, byte[] pBSBin ) {
		methodName = "abstractUpdateConditionFlag";
		int idx, cnt;
		int eventBase ;
		int updateCondition_base ;
		// Same layout as the condition index, but relative to controlFlagOffset.
		eventBase = controlFlagOffset + 1 + (index<<2);
		eventBase =  BSLib.getInt(pBSBin, eventBase);
		updateCondition_base = controlFlagOffset + eventBase ;

		//	汎用制御フラグ(ON)
		//
		for ( idx = updateCondition_base+1, cnt = BSLib.getByte(pBSBin, updateCondition_base); cnt>0; cnt--, idx++ ){
			int x;
			x = BSLib.getByte(pBSBin, idx);
			setCondition(x, true);
		}

		//	汎用制御フラグ(OFF)
		//
		for ( idx++, cnt = BSLib.getByte(pBSBin, idx-1); cnt>0; cnt--, idx++ ){
			int x;
			x = BSLib.getByte(pBSBin, idx);
			setCondition(x, false);
		}
	}

	/**
	 * 条件制御フラグの bit 0-9 を出力するデバッグ用メソッド。
	 * @param msg 未使用
	 */
	public void dbgConditionFlag(String msg){
		StringBuffer sb;
		System.out.println("flag = 0,1,2,3,4,5,6,7,8,9 ");
		sb = new StringBuffer(50);

		for( int i = 0 ; i < 10 ; i++){
			if( i%10 == 0 ){
			sb.append("i = "); 	sb.append(i); 	sb.append(":[");
		}
		sb.append(getCondition(i) ? 1 : 0); 
		if( i != 0 && i%9 == 0 ){ sb.append("]\n"); }
		else { sb.append(","); }
		}
		System.out.print(sb);
	}

	/**
	 * 汎用制御フラグ取得処理
	 * @param index ビット位置
	 * @return フラグの値
	 */
	public boolean getCondition(int index) {
		try{
			// Null array, indexes outside 0..255 and any exception from the bit read all yield
			// false.
			return (conditionFlag == null || index < 0 || index > MAX_CONDITION_BIT-1)?false:BSLib.getBit(conditionFlag,index/8,index%8);
		} catch ( Exception e ) {}	//	例外時に false 返すので無処理
		return false;
	}

	/**
	 * Neither offset is assigned in this class; they are read as base positions into the binary.
	 */
	protected int conditionFlagOffset;
	protected byte[] conditionFlag = null;
	protected int controlFlagOffset;
	protected int eventCondition;
	protected int eventTableNo;
	
	public boolean exsitExtentionData() {
		return (controlFlagOffset != 0 || conditionFlagOffset != 0);	//	どちらかかに値が存在すれば

	}

	public byte[] getConditionFlag() {
		return conditionFlag;
	}

	/**
	 * getConditionFlag に対応したHexの値の文字列をを取得
	 */
	public String getConditionHexString() {
		String hString = null;
		if(conditionFlag != null) {
			StringBuilder strBuf = new StringBuilder(MAX_CONDITION * 2);
			// Bytes run from the last (31) to the first, and within each byte from bit 7 to bit 0,
			// so byte 31 comes first. If only flag 0 is set, the result is 62 zeros followed by
			// "01".
			for( int byteNo = MAX_CONDITION; byteNo > 0; byteNo-- ) {
				int v = 0;
				for(int bitNo=8; bitNo > 0; bitNo-- ) {
					v = (v << 1) | (BSLib.getBit(conditionFlag,byteNo-1,bitNo-1) ? 1 : 0);
				}
				strBuf.append(paddingZero(v, 16, 2));
			}
			hString = strBuf.toString().toUpperCase();
		}
		return hString;
	}
	/**
	 * 汎用制御フラグの配列をビット列として数値に変換する。
	 * @param b 変換元の配列
	 */
	private int getBinary2int(byte[] b){
		/** 
		 * パース不要byte配列から ８ビットごとを数字に置き換えて String にする為のバッファ
		 */
		StringBuilder strBuf;	
		int wInt;
		if(b == null) return 0;
		else if(b.length == 0) return 0;
		strBuf = new StringBuilder(64);
		for( int byteNo = MAX_CONDITION; byteNo > 0; byteNo-- ) {
			for(int bitNo=8; bitNo > 0; bitNo-- ) {
				strBuf.append(BSLib.getBit(b,byteNo-1,bitNo-1) ? 1 : 0);
			}
		}
		wInt = Integer.parseInt(strBuf.toString(),2);
		return wInt;
	}
	/**
	 * 数値を指定の進数の文字列にし、左を0で埋める
	 * @param target 変換元の数値
	 * @param num	変換後の進数
	 * @param keta	左0Padding の桁数指定
	 * @return	変換後の文字列
	 */
	private String paddingZero(int target, int num, int keta) {
		// With target 10, radix 16 and width 2, "a" becomes "0a". Strings already at least keta
		// long are returned unchanged.
		String strNum = Integer.toString(target, num);
		int pos = keta;
		if(pos <= strNum.length())
			return strNum;
		else
		{
			char c[] = new char[pos];
			while(pos>0) {
				c[pos-1] = '0';
				pos--;
			}
			char tmp[] = strNum.toCharArray();
			System.arraycopy(tmp, 0, c, keta - strNum.length(), strNum.length());
			return new String(c);
		}
	}

	/**
	 * インスタンス化時に初期化
	 */
	private void initConditionFlag() {
		conditionFlag = new byte[MAX_CONDITION];
		BSLib.bytefill(conditionFlag, (byte)0, MAX_CONDITION);
	}

	private static final int MAX_CONDITION_BIT = 8 * 32 ;				//	フラグのbit最大値
	public static final int MAX_CONDITION     = MAX_CONDITION_BIT / 8 ;	//	フラグのbit最大値をbyteに変換した最大値( MAX_CONDITION_BIT に依存 )

	/**
	 * 汎用制御フラグ設定処理 bit単位で設定
	 * @param index -bit位置を表す
	 * @param flag true/false
	 */
	public void setCondition(int index, boolean flag) {
		if(conditionFlag != null) {
			if(index >= 0 && index <= MAX_CONDITION_BIT-1) {
				BSLib.setBit(conditionFlag,index/8,index%8, flag);
			}
		}
	}
	/**
	 * bsbinからの読み出し用 バイト配列をconditionFlagに設定
	 * @param pSrc - 読み込む配列
	 */
	public void loadConditionFlag(byte[] pSrc) {
		// pSrc must hold at least MAX_CONDITION bytes, or arraycopy throws.
		if(pSrc != null) {
			System.arraycopy(pSrc,0,conditionFlag,0,MAX_CONDITION);
		}
	}
	public String createSendDataUrl(String pSrc) {
		String ret;
		int target;
		StringBuffer sb;
		String wHex;
		// Only the first "BSFLAG" (6 characters) is replaced. "x?f=BSFLAG&y" becomes "x?f="
		// followed by the 64 hex digits and "&y".
		target = pSrc.indexOf("BSFLAG");
		if(target >= 0) {
			wHex = getConditionHexString();
			if(target == 0) {
				ret = wHex + pSrc.substring(6);
			}else {
				sb = new StringBuffer(pSrc.length()-6+wHex.length());
				ret = sb
					.append(pSrc.substring(0,target))
					.append(wHex)
					.append(pSrc.substring(target+6))
					.toString();
			}
		} else {
			ret = pSrc;
		}
		return ret;
	}
}
