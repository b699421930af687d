/*
 * Maps result codes to Phase2 error codes through a fixed, read-only table; codes not listed give
 * null.
 */
package jp.co.telteno.android.bsreader.phase2.error;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Phase2CodeMap {
	
	/**
	 * Phase2リザルトコードとエラーコードの参照テーブル
	 */
	private static final Map<Integer,Integer> PHASE2_CODE_MAP;
	static {
		Map<Integer,Integer> map = new HashMap<Integer, Integer>();
		
		// Phase2情報を0x0003_0000とリザルトコードの組合せで表す。
		// map.put(リザルトコード, Phase2コード）
		map.put(-1, 196608);
		map.put(2, 196609);
		map.put(3, 196610);
		map.put(4, 196611);
		map.put(5, 196612);
		map.put(6, 196613);
		map.put(7, 196614);
		map.put(17, 196615);
		map.put(21, 196616);
		map.put(22, 196617);
		// After 196617 (0x30009) comes 196624 (0x30010), so the low part skips 0x3000A to 0x3000F.
		map.put(23, 196624);
		map.put(24, 196625);
		map.put(28, 196626);
		map.put(29, 196627);
		
		// put on this view throws UnsupportedOperationException.
		PHASE2_CODE_MAP = Collections.unmodifiableMap(map);
	}
	
	public static Integer codeConversion(Object key){
		// Unlisted codes such as 1 or 8 return null.
		return PHASE2_CODE_MAP.get(key);
	}

	public static Map<Integer,Integer> getPhase2Code(){
		return PHASE2_CODE_MAP;
	}
}
