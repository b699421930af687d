package jp.co.telteno.android.bsreader.terminal;

/**
 * ターミナル情報を管理する
 *
 */
public class BSTerminalInfo {
	/**
	 * Entries are addressed by position, from 0 to getTerminalCount()-1; any other index throws.
	 * An entry built from an ID alone has ID 0 for getObfusvateID, a null table, no smartphone
	 * flag and GPP ID 0. The last entry is a smartphone with GPP ID 0. Every table given must have
	 * at least eight elements.
	 */
	private static final TerminalEntry[] termInfo =
	{
		new TerminalEntry(8),
		new TerminalEntry(10),
		new TerminalEntry(11),
		new TerminalEntry(14),
		new TerminalEntry(17),
		new TerminalEntry(21,4,new int[]{0,3,5,1,7,6,2,4}),
		new TerminalEntry(29,210,new int[]{6,2,0,5,7,1,3,4}, true),
	};
	
	/**
	 * 有効なターミナル数を取得する。
	 * @return ターミナル数
	 */
	public static int getTerminalCount(){
		return termInfo.length;
	}
	/**
	 * 指定したインデックスのターミナルIDを返す
	 * @param index ターミナルエントリのインデックス値
	 * @return ターミナルID
	 */
	public static int getTerminalID(int index){
		return termInfo[index].getTerminalID();
	}
	/**
	 * 指定したインデックスの難読化IDを返す
	 * @param index ターミナルエントリのインデックス値
	 * @return 難読化ID
	 */
	public static int getObfusvateID(int index){
		return termInfo[index].getObfusvateID();
	}
	/**
	 * 指定したインデックスの難読化テーブルを返す
	 * @param index ターミナルエントリのインデックス値
	 * @return 難読化テーブル
	 */
	public static int[] getObfusvateTable(int index){
		// Returns a fresh copy, or null for entries built without a table.
		return termInfo[index].getObfusvateTable();
	}

	/**
	 * 指定したインデックスがスマートフォンかどうかを返す
	 * @param index ターミナルエントリのインデックス値
	 * @return スマートフォンかどうか
	 */
	public static boolean isSmartphone(int index){
		return termInfo[index].isSmartphone();
	}
	/**
	 * 指定したインデックスのGPP IDを返す
	 * @param index ターミナルエントリのインデックス値
	 * @return GPP ID
	 */
	public static int getGPPID(int index){
		return termInfo[index].getGPPID();
	}
	
	/**
	 * ターミナルエントリ
	 *
	 */
	public static class TerminalEntry{
		/**
		 * 端末種類ＩＤ
		 */
		private int m_nTerminalID;
		/**
		 * 難読化ＩＤ
		 */
		private int m_nObfusvateID;
		/**
		 * 難読化テーブル
		 */
		private int[] m_nObfusvateTable;
		/**
		 * スマートフォンフラグ
		 */
		private boolean m_fSmartphone;
		/**
		 * Stays 0 unless the five-argument constructor is used.
		 */
		private int m_GPPID;
		
		/**
		 * コンストラクタ
		 *
		 * @param nTerminalID		端末種類ＩＤ
		 * @param nObfusvateID		難読化ＩＤ
		 * @param nObfusvateTable	難読化テーブル
		 */
		public TerminalEntry(int nTerminalID, int nObfusvateID, int nObfusvateTable[], boolean fSmartphone, int GPPointID ){
			// When the table is null, the nObfusvateID argument is discarded.
			setTerminalInfo(nTerminalID, nObfusvateID, nObfusvateTable);
			m_fSmartphone = fSmartphone;
			m_GPPID = GPPointID;
		}
		public TerminalEntry(int nTerminalID, int nObfusvateID, int nObfusvateTable[], boolean fSmartphone){
			this(nTerminalID, nObfusvateID, nObfusvateTable, fSmartphone, 0 );
		}
		public TerminalEntry(int nTerminalID, int nObfusvateID, int nObfusvateTable[]){
			this(nTerminalID, nObfusvateID, nObfusvateTable, false );
		}
		public TerminalEntry(int nTerminalID){
			this(nTerminalID, 0, null);
		}
		/**
		 * 端末種類情報のセット
		 *
		 * @param nTerminalID		端末種類ＩＤ
		 * @param nObfusvateID		難読化ＩＤ
		 * @param nObfusvateTable	難読化テーブル
		 */
		private void setTerminalInfo(int nTerminalID, int nObfusvateID, int nObfusvateTable[]){
			m_nTerminalID = nTerminalID;
			// With no table the ID is forced to 0, so the ID and the table are either both set or
			// both empty.
			if (nObfusvateTable==null) {
				m_nObfusvateID    = 0;
				m_nObfusvateTable = null;
			} else {
				m_nObfusvateID    = nObfusvateID;
				// Only the first eight elements are copied, so later changes to the caller's array
				// have no effect here. A shorter array throws ArrayIndexOutOfBoundsException, and
				// extra elements are ignored.
				m_nObfusvateTable = new int[8];

				for (int i=0; i<8; i++) {
					m_nObfusvateTable[i] = nObfusvateTable[i];
				}
			}
		}
		
		/**
		 * 端末種類ＩＤの取得
		 *
		 * @return 端末種類ＩＤ
		 */
		public int getTerminalID(){
			return m_nTerminalID;
		}
		/**
		 * 難読化ＩＤの取得
		 *
		 * @return 難読化ＩＤ
		 */
		public int getObfusvateID(){
			return m_nObfusvateID;
		}
		/**
		 * 難読化テーブルの取得
		 *
		 * @return 難読化テーブル
		 */
		public int[] getObfusvateTable(){
			if (m_nObfusvateTable==null) {
				return null;
			} else {
				// Returns a copy so callers cannot alter the stored table.
				int[] nObfusvateTable = new int[8];

				for (int i=0; i<8; i++) {
					nObfusvateTable[i] = m_nObfusvateTable[i];
				}
				return nObfusvateTable;
			}
		}
		/**
		 * スマートフォンかどうかを取得
		 *
		 * @return スマートフォンである場合true、そうでなければfalse
		 */
		public boolean isSmartphone(){
			return m_fSmartphone;
		}
		public int getGPPID(){
			return m_GPPID;
		}


	}
	
}
