/*
 * Parses the table-of-contents jump table out of a book's byte data. It produces per-entry page,
 * koma and view-mode arrays plus a list of title/summary maps for a menu. createInstance runs
 * makeJumpTable, which finds and bounds-checks the item table and copies it into a fixed 4096-byte
 * buffer. mkJumptblString then decodes each entry, and createIndexData builds the menu maps from
 * the decoded arrays and titles. All of this is filled during construction and handed out
 * unchanged by the getters.
 */
package jp.co.telteno.android.bsreader.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSBookIndex {

	/**
	 * Parallel arrays indexed by entry number; index i in each, and in the menu list, refers to
	 * the same entry.
	 */
	private short[] jumpTablePage = null; 			// ジャンプテーブルページ
	private short[] jumpTableKoma = null; 			// ジャンプテーブルコマ区切り
	private short[] jumpTablViewMode = null; 		// ジャンプテーブル表示モード
	private String[] m_strJumpMenuOption; 			// ジャンプメニューオプション

	public static final String TITLE_KEY						= "title";
	public static final String SUMMARY_KEY						= "summary";

	private List<Map<String, String>> menuIndexData 	= null;
	/**
	 * Size of the working buffer; item tables of 4096 bytes or more are rejected.
	 */
	private static final int JUMPTBL_SIZE						= 4096;


	/**
	 * Layout of the copied table: entry count at 0, then one 4-byte entry offset per entry
	 * starting at 4.
	 */
	private static final int JUMPTBL_TBLCOUNT					= 0;
	private static final int JUMPTBL_LISTTBL					= 4;


	/**
	 * Layout of one entry: page at 0, koma at 2, string length at 4, view mode at 6, string bytes
	 * from 8.
	 */
	private static final int JUMPTBLDT_PAGE						= 0;
	private static final int JUMPTBLDT_KOMA						= 2;
	private static final int JUMPTBLDT_VIEWMODE					= 6;
	private static final int JUMPTBLDT_STRLEN					= 4;
	private static final int JUMPTBLDT_STROFF					= 8;
	
	private BSBookIndex() {
        // Loads the suffixes appended to page numbers when no master is given.
        m_strJumpMenuOption	= ResourceString.getResStringList(ResString.INDEX_JUMPMENU_OPTSTR);
	}
	
	/** テキストのインデックスを作成 */
	private void createIndexData(BSFace face, int nCount, String[] text, BSMaster master) {
		// With no entries, menuIndexData stays null.
		if (nCount == 0)
			return;
		menuIndexData = new ArrayList<Map<String, String>>();
		String strIndex = null;
		
		for (int i = 0; i < nCount; i++) {
			// Capacity 2 with load factor 1 holds the two keys without rehashing.
			Map<String, String> data = new HashMap<String, String>(2, 1);
			data.put(TITLE_KEY, text[i]);
			int nPage = jumpTablePage[i];
			int nViewMode;
			int nKomaIdx = jumpTableKoma[i];
			// With a master, the summary text comes from the master; otherwise the viewer mode
			// decides: page 4 gives "4" plus the first suffix in mode 3, and "5" plus the second
			// suffix in mode 2.
			if (master != null) {
				strIndex = master.getStringJumpMenu(nPage, nKomaIdx, jumpTablViewMode[i]);
			} else {
				nViewMode = face.getViewerMode();
				switch(nViewMode){
				case 3:
					strIndex = (nPage) + m_strJumpMenuOption[0];
					break;
				case 2:
					strIndex = (nPage + 1) + m_strJumpMenuOption[1];
					break;
				default:
				}
			}
			data.put(SUMMARY_KEY, strIndex);
			menuIndexData.add(data);
		}
	}
	
	public static BSBookIndex createInstance(byte[] bytes, BSFace face, BSMaster master) {
		BSBookIndex instance = new BSBookIndex();
		// A null return means no usable jump table was found.
		if (!instance.makeJumpTable(bytes, face, master)) {
			return null;
		}
		return instance;
	}
	
	/** 
	 * サムネイルマスターよりジャンプテーブル作成
	 */
	private boolean makeJumpTable(byte[] bytes, BSFace face, BSMaster master) {
		byte[] table = new byte[JUMPTBL_SIZE];

		// Parsing happens only with a master or when face.checkFileVersionOver(2, 0) holds;
		// otherwise the result is false.
		if (master != null || face.checkFileVersionOver(2, 0)) {
			if (bytes == null || bytes.length < 4) {
				return false;
			}
			// もくじの配置情報コマ
			int base_off = BSLib.getInt(bytes, 0x00);
			// The pointer to the item table sits 8 bytes after the base with a master and 16 bytes
			// after it without one.
			if (null != master){
				base_off += 8;
			}else {
				base_off += 16;
			}
			if (base_off < 0 || base_off > bytes.length - 4) {
				return false;
			}
			int itemtbl_off = BSLib.getInt(bytes, base_off);
			if (itemtbl_off > 0 && itemtbl_off <= bytes.length - 2) {
				int item_count = BSLib.getShort(bytes, itemtbl_off);
				if (item_count > 0) {
					// The item length follows the 4-byte header and item_count 4-byte offsets, so
					// 10 items at offset 100 put it at 144; long arithmetic keeps large counts
					// from wrapping before the bounds test.
					long len_off = (long)itemtbl_off + JUMPTBL_LISTTBL + (long)item_count * 4;
					if (len_off > bytes.length - 4) {
						return false;
					}
					int item_len = BSLib.getInt(bytes, (int)len_off);
					// Only item_len bytes are copied, so the rest of the 4096-byte buffer stays
					// zero and entries pointing there read as zeros; a length of 0 still returns
					// true but leaves the arrays and menu data null.
					if (item_len >= 0 && item_len < JUMPTBL_SIZE && item_len <= bytes.length - itemtbl_off) {
						System.arraycopy(bytes, itemtbl_off, table, 0, item_len);
						mkJumptblString(face, item_len, table, master);
						return true;
					}
				}
			}
		}
		return false;
	}

	private void mkJumptblString(BSFace face, int table_len, byte[] table, BSMaster master) {
		if (table_len == 0) {
			return;
		}
		int jtbl_cnt = BSLib.getShort(table, JUMPTBL_TBLCOUNT);
		if (jtbl_cnt < 0) {
			return;
		}
		// At most (4096 - 4) / 4 = 1023 entry offsets fit, so larger counts are clipped.
		int max_cnt = (table.length - JUMPTBL_LISTTBL) / 4;
		if (jtbl_cnt > max_cnt) {
			jtbl_cnt = max_cnt;
		}
		String[] svtmp = new String[ jtbl_cnt ];

		jumpTablePage = new short[ jtbl_cnt ];
		jumpTableKoma = new short[ jtbl_cnt ];
		jumpTablViewMode = new short[ jtbl_cnt ];
		for (int i = 0 ; i < jtbl_cnt; i++) {
			int jtbldt_off = BSLib.getInt(table, JUMPTBL_LISTTBL + i * 4);
			// An entry whose 8-byte header would pass the buffer end gets an empty title and keeps
			// page, koma and view mode at 0.
			if (jtbldt_off < 0 || jtbldt_off > table.length - JUMPTBLDT_STROFF) {
				svtmp[i] = new String("");
				continue;
			}
			// ページ
			jumpTablePage[i] = (short)BSLib.getShort(table, jtbldt_off + JUMPTBLDT_PAGE);
			jumpTableKoma[i] = (short)BSLib.getShort(table, jtbldt_off + JUMPTBLDT_KOMA);
			jumpTablViewMode[i] = (short)BSLib.getShort(table, jtbldt_off + JUMPTBLDT_VIEWMODE);

			// インデクス文字列
			int mlen = BSLib.getShort(table, jtbldt_off + JUMPTBLDT_STRLEN);
			// A length of zero or less, or any exception while decoding, gives an empty title
			// instead of dropping the table.
			try {
				if (mlen > 0) {
					int moff = jtbldt_off + JUMPTBLDT_STROFF;
					svtmp[i] = BSLib.newString(table, moff, mlen, true);
				} else {
					svtmp[i] = new String("");
				}
			} catch (Exception e) {
				svtmp[i] = new String("");
			}
		}
		createIndexData(face, jtbl_cnt, svtmp, master);
	}
	
	/**
	 * The getters return the internal arrays and list themselves, not copies.
	 */
	public short[] getJumpTableKoma() {
		return jumpTableKoma;
	}

	public short[] getJumpTablePage() {
		return jumpTablePage;
	}

	public short[] getJumpTableViewMode() {
		return jumpTablViewMode;
	}

	public List<Map<String, String>> getMenuIndexData() {
		return menuIndexData;
	}
}
