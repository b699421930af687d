/*
 * Keeps a book's reading position, bookmarks and markers in a BookshelfStore bound to the book's
 * folder, and moves older file-based data into that store. loadSyncData must run first: it creates
 * the shared static store, restores the reading position from the store or from a .udt file,
 * deletes the app's own files when the store holds nothing, then loads bookmarks and markers,
 * copying local ones into the store when it lacks them. Positions are saved as uppercase hex
 * strings with eight digits per field, built by getforSyncOffset and getforSyncStartEndPos and
 * read back by slicing in getSynOffsetData. Colors are mapped between icon indexes and stored
 * color integers, and lists are capped at 100 entries by dropping the oldest.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.content.Context;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.BookmarkInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.MarkInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.MarkerFileStream;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.XmdfView;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.sBookmark;
import jp.co.welrirel.xmdf.xmdfng.util.LastErrorManager;

import unnamed.ArgsUtil;
import unnamed.VolumeRecord;
import unnamed.BookshelfStore;
import unnamed.DateComparator;
import unnamed.EntryRecord;
import unnamed.Mark;
import unnamed.TextItem;
import unnamed.BookmarkRecord;
import unnamed.SetReadTask;
import unnamed.StringBuilders;

public class SyncManager {

	/**
	 * Runs once when the class is initialized, so the native methods declared below can be bound;
	 * a missing library fails with UnsatisfiedLinkError at that point.
	 */
	static
	{
		System.loadLibrary("XmdfViewer");
	}

	private static final long serialVersionUID = 3607060397903239841L;
	/**
	 * Starts true and is set to false by most failed store calls; nothing in this class sets it
	 * back to true.
	 */
	public static boolean mError = true;

	/**
	 * Shared by every static method, so only one book's data can be handled at a time; set in
	 * loadSyncData.
	 */
	private static Context synccontext;
	/**
	 * Created in loadSyncData; every store read or write in this class goes through it, so calling
	 * those methods before loadSyncData dereferences null.
	 */
	private static BookshelfStore readingInfoAccesser;

    /** Default date format for xMDF API */
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss.SSS";
    // Content type
    public static final String CONTENT_TYPE = "XMDF";

	// 同期時の追加時のブックマークの色
	public static final int BOOKMARK_RED = 					16525609;
	public static final int BOOKMARK_PINK = 				14511485;
	public static final int BOOKMARK_ORANGE = 				14120461;
	public static final int BOOKMARK_YELLOW = 				15588168;
	public static final int BOOKMARK_GREEN = 				5803827;
	public static final int BOOKMARK_HONTOBLUE = 			7187160;
	public static final int BOOKMARK_BLUE = 				2377350;
	public static final int BOOKMARK_PURPLE = 	 			11834564;
	public static final int BOOKMARK_MAGENTA = 				15210105;
	public static final int BOOKMARK_CREAM = 				12563859;
	
	// 同期時の追加時のマークの色
	public static final int MARK_YELLOW = 		15588168;
	public static final int MARK_PINK = 		16525609;
	public static final int MARK_GREEN = 		5803827;
	public static final int MARK_BLUE = 		7187160;
	public static final int MARK_ORANGE = 		14120461;
	
	// Markerが重複により削除されたかのFlag
	public static boolean mMarkerDeleted = false;
	// 同期開始時のデータ判定フラグ
	public static boolean isSyncable = false;
	/**
	 * 栞情報の同期用情報をStringへ変換。
	 * @param FlowID フローID
	 * @param Offset オフセット値
	 * @param Paragraph 段落開始位置
	 * @param ByteOffset バイトオフセット値
	 * @return 文字列情報
	 * */
	private static String getforSyncOffset(long FlowID,long Offset,int Paragraph,int ByteOffset)
	{
		// Turns the four position fields into one 32-character string, eight uppercase hex digits
		// per field in the order flow ID, offset, paragraph, byte offset. The fixed layout holds
		// only when each value fits in eight hex digits; a longer value, such as a negative long,
		// is not trimmed and would shift the later fields.
		LogManager.push("SyncManager#getforSyncOffset");
		String retString = "";
		// Hex値の対応
		String Flow = Long.toHexString(FlowID).toUpperCase();
		String OffsetString = Long.toHexString(Offset).toUpperCase();
		String Paragraphstr = Integer.toHexString(Paragraph).toUpperCase();
		String ByteOffsetstr =  Integer.toHexString(ByteOffset).toUpperCase();
		ArrayList<String> strlst = new ArrayList<String>();
		strlst.add(Flow);
		strlst.add(OffsetString);
		strlst.add(Paragraphstr);
		strlst.add(ByteOffsetstr);
	
		// Each field is left-padded with zeros to eight digits. For example, flowID 1, offset 42,
		// paragraph 3 and byteOffset 255 give "00000001", "0000002A", "00000003" and "000000FF",
		// joined as "000000010000002A00000003000000FF".
		for(int i=0; i < strlst.size(); i++)
		{
			// データベース上８桁固定のため８桁に満たない場合、先頭０で補う。
			if(strlst.get(i).length() < 8)
			{
				int data = 8 - strlst.get(i).length();
				for(int j=0;j<data;j++)
				{
					strlst.set(i,"0" + strlst.get(i));
				}
			}
			
			// Appends to the running result, so the fields keep the order in which they were added
			// above, which is the order getSynOffsetData slices them back.
			retString = StringBuilders.fromString(retString).append(strlst.get(i)).toString();
			
		}
		LogManager.pop();
		return retString;
	}
	/**
	 * マーカー情報の同期用情報をStringへ変換。
	 * @param FlowID フローID
	 * @param Offset オフセット値
	 * @return 文字列情報
	 * */
	private static String getforSyncStartEndPos(long FlowID,long Offset)
	{
		// Builds a 16-character key of flow ID then offset, each padded to eight hex digits; flow
		// 2 and offset 16 give "0000000200000010". getSyncFlowID reads back characters 0 to 8 and
		// getSyncOffset reads characters 8 to 16.
		LogManager.push("SyncManager#getforSyncStartEndPos");
		String retString = "";
		String Stratstr = Long.toHexString(FlowID).toUpperCase();
		String EndOffsetstr = Long.toHexString(Offset).toUpperCase();
		ArrayList<String> strlst = ArgsUtil.toList(Stratstr, EndOffsetstr);
		for(int i=0; i < strlst.size(); i++)
		{
			if(strlst.get(i).length() < 8)
			{
				int data = 8 - strlst.get(i).length();
				for(int j=0;j<data;j++)
				{
					strlst.set(i, "0" + strlst.get(i));
				}
			}
			retString = StringBuilders.fromString(retString).append(strlst.get(i)).toString();
		}
		LogManager.pop();
		return retString;
	}
	
	/**
	 * 16進StringからLongへ変換します。
	 * @param Hex 16進String値
	 * @return Long値
	 * */
	private static long HexToLong(String Hex)
	{
		// Reads the string as base 16, from the rightmost character leftward, multiplying the
		// place value by 16 at each step. "0000002A" gives 10·1 + 2·16 = 42.
		long longValue = 0;
		char[] chars = Hex.toCharArray();
		// i walks from the last index down to 0, value holds the current digit, and data is the
		// place value: 1, 16, 256 and so on.
		for(long i = chars.length-1,value = 0,data = 1; i > -1; i--,data *= 16)
		{
			switch(chars[(int) i])
			{
			case'0':
				value = 0;
				break;
			case'1':
				value = 1;
				break;
			case'2':
				value = 2;
				break;
			case'3':
				value = 3;
				break;
			case'4':
				value = 4;
				break;
			case'5':
				value = 5;
				break;
			case'6':
				value = 6;
				break;
			case'7':
				value = 7;
				break;
			case'8':
				value = 8;
				break;
			case'9':
				value = 9;
				break;
			case'A':
				value = 10;
				break;
			case'B':
				value = 11;
				break;
			case'C':
				value = 12;
				break;
			case'D':
				value = 13;
				break;
			case'E':
				value = 14;
				break;
			case'F':
				value = 15;
				break;
			// Lowercase letters and any other non-hex character count as digit 0 here. Callers
			// pass uppercase, as produced by the toUpperCase calls above.
			default:
				value = 0;
				break;
			}
			longValue += value * data;
		}
		return longValue;
	}
	/**
	 * 読破ステータス取得するメソッド。
	 * @return 読破ステータス bookmarkinfo
	
	 */
	public static BookmarkInfo getSyncBookReadInfo()
	{
		// Reads the stored reading position and splits its data string into the four position
		// fields, taking the percent as the rate. Returns null when the store has no record or the
		// record has no data, which loadSyncData takes as the cue to look for a .udt file.
		LogManager.push("SyncManager#getSyncBookReadInfo");
		String Offset;
		VolumeRecord pBookRead= new VolumeRecord();
		BookmarkInfo bookmarkinfo = new BookmarkInfo();
		// SYNCライブラリ上で読破ステータスを保存する領域を見つける。
		pBookRead = readingInfoAccesser.loadVolume();
		if(pBookRead != null)
		{
			// 読破ステータスにあるテーブルを見つける。

			Offset = pBookRead.getData();
			// The string is expected in the getforSyncOffset layout; a shorter string makes the
			// field getters return 0 instead of throwing.
			if(Offset != null)
			{
				// 16進数で読破ステータスを取り出す。
				bookmarkinfo.flowID = getSyncFlowID(Offset);
				bookmarkinfo.offset = getSyncOffset(Offset);
				bookmarkinfo.secDirStartPos = getSyncSecDirStartPos(Offset);
				bookmarkinfo.secClippingOffset = getSyncSecClippingOffset(Offset);
				bookmarkinfo.rate = pBookRead.getPercent();
			}
			else
			{
				// 取得したデータが空の場合、NULLを返す。
				bookmarkinfo = null;
				LogManager.error("Offset is Null.");
			}
		}
		else
		{
			// 取得したデータが空の場合、NULLを返す。
			bookmarkinfo = null;
			LogManager.error("pBookRead is Null.");
		}
		LogManager.pop();
		return bookmarkinfo;
	}
	/**
	 * 読破ステータス書き込むメソッド。
	 *  
	 * @return 読破ステータス
	 * @param bookmarkinfo
	 */
	public static boolean setSyncBookReadInfo(BookmarkInfo bookmarkinfo){
	
		// Encodes the position with getforSyncOffset, attaches the rate and content type, and
		// writes the record on a separate thread while this call blocks until the result arrives.
		// A null argument returns false without touching the store.
		LogManager.push("SyncManager#setSyncBookReadInfo");
		if(bookmarkinfo == null) {
			LogManager.error("bookmarkinfo is Null.");
			LogManager.pop();
            return false;
        }

		VolumeRecord ubookread= new VolumeRecord();
		String strOffset = getforSyncOffset(bookmarkinfo.flowID, bookmarkinfo.offset, bookmarkinfo.secDirStartPos, bookmarkinfo.secClippingOffset);
		ubookread.setData(strOffset);
		ubookread.setPercent(bookmarkinfo.rate);
		ubookread.label.contentType = CONTENT_TYPE;
		LogManager.error("setSyncBookReadInfo:" + ubookread.getData());
		LogManager.error("setSyncBookReadInfo:" + ubookread.getPercent());
		// 更新する。
		ExecutorService es = Executors.newSingleThreadExecutor();
		// The executor is created for this single write and shut down in the finally block,
		// whether the task succeeds, fails or throws.
		try {
			Future future = es.submit(new SetReadTask(ubookread, 1));
			Boolean isSuccess;
			try {
				// Blocks until SetReadTask finishes. Any exception from the task or from waiting
				// is caught, and the method falls through to return false.
				isSuccess = (Boolean) future.get();
				return isSuccess;
			} catch (Exception e) {
			}
		} finally {
			// Runs even on the early return above, so no worker thread is left behind after each
			// write.
			es.shutdown();
		}
		return false;
	}

	/**
	 * Writes the record through the store; a null reply counts as failure, sets mError to false
	 * and records an error code.
	 */
	private static Boolean updateBookRead(VolumeRecord bookmarkinfo) {
		// 更新する。
		VolumeRecord retupdateBookRead = readingInfoAccesser.updateVolume(bookmarkinfo);
		if(retupdateBookRead != null)
		{
			LogManager.pop();
			return true;
		}
		else
		{
			// This failure is also logged, and the caller receives false.
			mError = false;
			LogManager.error("SyncManager#setBookRead#error");
			LogManager.error("retBookRead is Null.");
			LogManager.pop();
			LastErrorManager.setLastError(1, 720, 1);
			return false;
		}
	}
	/**
	 * 読破ステータスのBookRead用。
	 * @param ubookread 読破ステータス
	 * @return 成否
	 */
	public static Boolean setBookRead(VolumeRecord ubookread){
		// Public entry to updateBookRead, which runs on the calling thread.
		return updateBookRead(ubookread);
	}

	/**
	 * 読破ステータスにある　Offset値を求めるメッソド。
	 * @param Offset Offset値
	 * @return Offset値
	 */
	private static long getSyncOffset(String Offset)
	{
		LogManager.push("SyncManager#getSyncOffset");
		// Offset is the second eight-digit field, characters 8 to 16. The same slice is used for
		// mark start and end keys, where it holds the offset after the flow index.
		return getSynOffsetData(Offset,8,16);
	}
	
	/**
	 * 読破ステータスにあるSecDirStartPos値を求めるメッソド。
	 * @param Offset SecDirStartPos値
	 * @return SecDirStartPos値
	 */
	private static int getSyncSecDirStartPos(String Offset)
	{
		LogManager.push("SyncManager#getSyncSecDirStartPos");
		// Third field, characters 16 to 24, narrowed to int.
		return (int)(getSynOffsetData(Offset, 16, 24));
	}
	
	/**
	 * 読破ステータスにあるSecClippingOffset値を求めるメッソド。
	 * @param Offset SecClippingOffset値
	 * @return SecClippingOffset値
	 */
	private static int getSyncSecClippingOffset(String Offset)
	{
		LogManager.push("SyncManager#getSyncSecClippingOffset");
		return (int)(getSynOffsetData(Offset, 24, 32));
	}
	/**
	 * 読破ステータスにある　flowID値を求めるメッソド。
	 * @param Offset FlowID値
	 * @return FlowID値
	 */
	private static long getSyncFlowID(String Offset)
	{
		LogManager.push("SyncManager#getSyncFlowID");
		// First field, characters 0 to 8; in mark keys this is the flow index.
		return getSynOffsetData(Offset, 0, 8);

	}
	/**
	 * 読破ステータスにある　flowID・Offset・SecDirStartPos・SecClippingOffset値を求めるメッソド。
	 * @param Offset 値
	 * @param Start 開始位置
	 * @param End　終了位置
	 * @return 値
	 */
	private static long getSynOffsetData(String Offset,int Start,int End)
	{
		// Slices Offset[Start, End) and parses it as hex. A null, empty or too-short string gives
		// 0 rather than an exception, so a damaged record decodes as position zero.
		LogManager.push("SyncManager#getSynOffsetData");
		/** Offset値*/
		long offsetData = 0;
		LogManager.log("Offset =" + Offset);
		if(Offset != null)
		{
			// Checking End alone would be enough because the callers always pass Start below End;
			// this guard is what keeps substring from throwing.
			if(Offset.length() < Start || Offset.length() < End)
			{
				return 0;
			}
			// An empty string already fails the length check for every field the callers read, so
			// this branch is a second guard.
			if(Offset.equals(""))
			{
				return 0;
			}
			else
			{
				// A field holds at most eight hex digits, so the parsed value never exceeds
				// 0xFFFFFFFF and fits in a long without overflow.
				String strOffset = Offset.substring(Start, End);
				LogManager.log("Offset = " + strOffset);
				offsetData = HexToLong(strOffset);
				LogManager.log("offsetData = " + offsetData);
			
			}
			LogManager.pop();
		}
		else
		{
			return 0;
		}
		return offsetData;
	}
	
	/**
	 * SYNCライブラリのブックマークを取得。
	 * @param path コンテンツのパス
	 */
	private static void loadSyncBookMark(String path) {
		// Makes the bookmark file match the store. If writing the store's bookmarks to the file
		// fails, local bookmarks from the file are copied into the store, the file is removed, and
		// the file is written again from the store.
		LogManager.push("SyncManager#loadSyncBookMark");
		boolean ispSyncAllBookmarkInfo = false;
		// ブックマークのデータを取得する。
		sBookmark mBookmark = new sBookmark(path);
		// Writes the store's bookmarks into the sBookmark file for this path and reports whether
		// that write succeeded.
		ispSyncAllBookmarkInfo = SyncManager.getSyncAllBookmarkInfo(path);
		// A null list from the file is treated as having no local bookmarks, but the file is still
		// removed below.
		if (ispSyncAllBookmarkInfo == false) {
			ArrayList<BookmarkInfo> bookmarkInfos = new ArrayList<BookmarkInfo>(
					0);
			// SYNCライブラリが無い場合、自作ブックマークのデータを取得する。
			bookmarkInfos = mBookmark.getBookMarksInfo(path);
			if (bookmarkInfos == null) {
			} else {
				for (int i = 0; i < bookmarkInfos.size(); i++) {
					BookmarkInfo bookmarkInfo = bookmarkInfos.get(i);
					// データをSYNCライブラリに書き込む。
					SyncManager.addSyncBookmarkInfo(bookmarkInfo);
				}
			}
			// 自作ブックマークのデータを削除する。(ファイルを削除)
			mBookmark.removeBookMarksInfo();
			// Runs after migration so that the file is rewritten from the store, which now also
			// holds the copied bookmarks.
			ispSyncAllBookmarkInfo = SyncManager.getSyncAllBookmarkInfo(path);
		}
		LogManager.pop();
	}

	/*
	 * 取得したMarkerのセットのうち100個あふれるものを古い順に削除
	 *
	 * @param markinfo 
	 */
	private static ArrayList<MarkInfo> removeOldData(
			ArrayList<MarkInfo> markinfo) {
		// Builds a subset of at most 100 markers by walking the marker dates in the order produced
		// by the sort and reverse below, collecting every marker that carries each date in turn.
		// Null input gives an empty list.
		LogManager.push("SyncManager#removeOldData");
		ArrayList<MarkInfo> removedMarker = new ArrayList<MarkInfo>();
		if (markinfo != null) {
			ArrayList<String> m_Date = new ArrayList<String>(); // データー件数分
			MarkInfo markInfo;
			for (int i = 0; i < markinfo.size(); i++) {
				markInfo = new MarkInfo();
				markInfo = markinfo.get(i);
				m_Date.add(markInfo.getMark_date());
			}
			// Dateの昇順に予めソートしておく
			Collections.sort(m_Date, new DateComparator());
			// The reversed list decides which dates are taken first when the 100 limit cuts the
			// subset short.
			Collections.reverse(m_Date);
			LogManager.log("m_markInfos.size    = " + markinfo.size());
			// Counts how many markers matched the previous date, so that repeated copies of that
			// date in m_Date are skipped instead of collected twice.
			int countDataNum = 0;
			// 上からデータをsize()に注意しながら100件取り出す。
			forpoint: for (int i_info = 0; i_info < m_Date.size()
					&& removedMarker.size() != 100; i_info++) {
				// Example: m_Date is [d3, d2, d2, d1]. i_info 0 collects the one d3 marker; i_info
				// 1 collects both d2 markers and sets countDataNum to 2; on the next pass i_info
				// becomes 2 + 2 - 1 = 3, which skips the second d2 and goes to d1.
				if (countDataNum > 1) {
					// 同じ日付のデータが複数件取り出されているので、その分i_infoを進める
					i_info = i_info + countDataNum - 1;
				}
				if (i_info > m_Date.size() - 1) {
					// i_infoがsize以上になったらfor文を終了
					break forpoint;
				}
				countDataNum = 0;
				for (int i = 0; i < markinfo.size(); i++) {
					markInfo = new MarkInfo();
					markInfo = markinfo.get(i);
					// The size check also stops collection in the middle of a date, so a date with
					// many markers can be only partly included when the limit is reached.
					if (removedMarker.size() < 100
							&& markInfo.getMark_date().equals(m_Date.get(i_info))) {
						removedMarker.add(markInfo);
						countDataNum++;
					}
				}
			}
		}
		LogManager.pop();
		return removedMarker;
	}

	/**
	 * 取得したMarkerのセットをソート
	 *
	 * @param markinfo マーカ情報
	 */
	private static ArrayList<MarkInfo> sortMarkInfos(
			ArrayList<MarkInfo> markinfo) {
		// Sorts by mark date in ascending order and returns a new list; null or empty input is
		// returned as it is.
		if (markinfo == null || markinfo.size() == 0) {
			return markinfo;
		}
		MarkInfo[] markarray = markinfo.toArray(new MarkInfo[0]);
		Arrays.sort(markarray, new Comparator<MarkInfo>() {
			@Override
			public int compare(MarkInfo info1, MarkInfo info2) {
				// The dates are compared as strings, so their order is chronological only when the
				// dates share one zero-padded format.
				return info1.getMark_date().compareTo(info2.getMark_date());
			}
		});
		return new ArrayList<MarkInfo>(Arrays.asList(markarray));
	}

	/**
	 * 取得したMarkerのセットをマージする
	 *
	 * @param markinfo マーカ情報
	 */
	private static ArrayList<MarkInfo> mergeMarkInfos(
			ArrayList<MarkInfo> markinfo) {
		// Removes markers that overlap a newer marker in the same flow, then trims the result to
		// the 100 newest. Each marker that is dropped is deleted from the store and cleared from
		// the view through jniMarkClear.
		if (markinfo == null || markinfo.size() == 0) {
			return markinfo;
		}
		int listSize = markinfo.size();
		ArrayList<MarkInfo> markList = sortMarkInfos(markinfo);
		MarkInfo mainMark, subMark;
		
		// Walks from the newest marker (last after sorting) toward the oldest, so that when two
		// markers overlap the newer one survives. Markers already flagged for deletion are skipped
		// on both sides.
		for(int i = listSize - 1; i > 0; i--) {
			mainMark = markList.get(i);
			if(mainMark.isDelete())
				continue;
			for(int j = i - 1; j >= 0; j--) {
				subMark = markList.get(j);
				if(subMark.isDelete())
					continue;
				if(mainMark.getFlowIndex() == subMark.getFlowIndex()) {
					// Inclusive range overlap: A [10, 20] and newer B [15, 30] in the same flow
					// overlap because 10 ≤ 30 and 15 ≤ 20, so A is flagged and mMarkerDeleted is
					// set; A [10, 14] would be kept.
					if(subMark.getStartOffset() <= mainMark.getEndOffset() && mainMark.getStartOffset() <= subMark.getEndOffset()) {
						mMarkerDeleted = true;
						subMark.setDelete(true);
					}
					else
						subMark.setDelete(false);
				}
			}
		}
	
		// Second pass, in date order: flagged markers are removed from the store and from the
		// view, and the others are kept in order.
		ArrayList<MarkInfo> returnMarkList = new ArrayList<MarkInfo>(0);
		for(int x = 0; x < listSize; x++) {
			mainMark = markList.get(x);
			if(mainMark.isDelete()) {
				// Both the stored copy and the drawn highlight are removed, so the view does not
				// keep showing a mark that no longer exists in the store.
				SyncManager.removeSyncMarkInfo(mainMark);
				XmdfView.jniMarkClear(mainMark.getflowID(), mainMark.getFlowIndex(),
										mainMark.getStartOffset(), mainMark.getEndOffset(),
											mainMark.getMarker(), mainMark.getPosition(),
												mainMark.getMarkColorR(), mainMark.getMarkColorG(), mainMark.getMarkColorB());
			}
			else {
				returnMarkList.add(mainMark);
			}
		}
		
		// listSize is fixed before the loop because each pass removes index 0. For example, 103
		// survivors give three passes that drop the three oldest.
		listSize = returnMarkList.size();
		// 取得したマーカのセットから古い順にあふれる分は削除
		for (int i = 0; i < listSize - 100; i++) {
			// Index 0 is always the oldest survivor because the list keeps the ascending date
			// order from sortMarkInfos.
			subMark = returnMarkList.get(0);
			SyncManager.removeSyncMarkInfo(subMark);
			XmdfView.jniMarkClear(subMark.getflowID(), subMark.getFlowIndex(), subMark.getStartOffset(), 
					subMark.getEndOffset(), subMark.getMarker(), subMark.getPosition(), subMark.getMarkColorR(), 
					subMark.getMarkColorG(), subMark.getMarkColorB());
		    returnMarkList.remove(0);
		}

		return returnMarkList;
	}
	
	/**
	 * SYNCライブラリのマーカ情報を取得。
	 * @param path コンテンツのパス
	 */
	private static void loadSyncMark(String path) {
		// Does for markers what loadSyncBookMark does for bookmarks, using the marker file kept by
		// MarkerFileStream; when local markers are copied, more than 100 are first cut down by
		// removeOldData and long notes are shortened.
		LogManager.push("SyncManager#loadSyncMark");
		boolean isgetSyncBookMarkersInfo = false;

		LogManager.log("strContentPath =" + path);
		MarkerFileStream mMarkInfo = new MarkerFileStream(path);
		LogManager.log("mMarkInfo =" + mMarkInfo);
		isgetSyncBookMarkersInfo = SyncManager.getSyncAllMarkInfo(path);
		LogManager.log("isgetSyncBookMarkersInfo =" + isgetSyncBookMarkersInfo);
		// false means writing the store's markers to the file did not happen, either because the
		// store returned no markers or because the file write failed.
		if (isgetSyncBookMarkersInfo == false) {
			ArrayList<MarkInfo> markinfo = new ArrayList<MarkInfo>(0);
			// SYNCライブラリが無い場合、自作マーカーのデータを取得する。
			markinfo = mMarkInfo.getMarksDataInfo(path);
			if (markinfo == null) {
			} else {
				// 取得したマーカーのセットのうち100個あふれるものを古い順にSYNCライブラリに追加してから削除
				if (markinfo.size() > 100) {
					// removeOldData returns a new list, so markers left out of it are never copied
					// and are lost when the file is removed below.
					markinfo = removeOldData(markinfo);
				}
				for (int i = 0; i < markinfo.size(); i++) {
					MarkInfo markInfo = markinfo.get(i);
					// MARK140字以上ある場合は140字以外をカットする。
					if (markInfo.getNote() == 1
							&& markInfo.getNoteString().length() > 140) {
						// Only markers whose note flag is 1 are cut; a 150-character note keeps
						// its first 140 characters before being stored.
						String strNoteString = markInfo.getNoteString();
						markInfo.setNoteString(strNoteString.substring(0, 140));
					}
					// マーカー注釈のデータをSYNCライブラリに書き込む。
					SyncManager.addSyncMarkInfo(markInfo);
				}
			}
			// 自作マーカーのデータを削除する。(ファイルを削除)
			mMarkInfo.removeBookMarkersInfo();
			// Rewrites the marker file from the store after the copy.
			isgetSyncBookMarkersInfo = SyncManager.getSyncAllMarkInfo(path);
		}
		LogManager.pop();
	}

	/**
	 * SYNCライブラリに全部のブックマークを取得。
	 * @param  path コンテンツのパス
	 * @return 成否
	 */
	public static boolean getSyncAllBookmarkInfo(String path){
		// Loads all bookmarks through allBookmarkInfos and overwrites the sBookmark file for path
		// with them. A null path sets an error code and returns false.
		LogManager.push("SyncManager#getSyncAllBookmarkInfo");
		if(path == null) {
			LogManager.error("getSyncAllBookmarkInfo is error");
			LastErrorManager.setLastError(1, 720, 4);
			return false;
		}
		boolean is_pSetBookMarksInfos = false;
		sBookmark m_Bookmark = new sBookmark(path);
		ArrayList<BookmarkInfo> bookmarkInfos = new ArrayList<BookmarkInfo>(0);
		//全てのブックmarkの情報を取得する。
		bookmarkInfos = allBookmarkInfos(path);
		// allBookmarkInfos never returns null on any of its paths, so size() here cannot fail.
		LogManager.log("bookmarkInfos.size() = " + bookmarkInfos.size());
		// The method's result is this file write's result, not whether the store held any
		// bookmarks.
		is_pSetBookMarksInfos = m_Bookmark.setBookMarksInfo(path, bookmarkInfos);
		LogManager.pop();
		return is_pSetBookMarksInfos;
	}

	/**
	 * SYNCライブラリに全部のマーカを取得。
	 * @param  path コンテンツのパス
	 * @return 成否
	 */
	public static boolean getSyncAllMarkInfo(String path){
		// Loads all markers through allMarkInfos and writes them to the marker file for path. A
		// null path sets an error code and returns false.
		LogManager.push("SyncManager#getSyncAllMarkInfo");
		if(path == null) {
			LogManager.error("SyncManager#getSyncAllMarkInfo is error");
			LastErrorManager.setLastError(1, 720, 6);
			return false;
		}
		boolean is_pSetMarksInfos = false;
		
		MarkerFileStream mark_mgr = new MarkerFileStream(path);
		
		ArrayList<MarkInfo> markinfos = new ArrayList<MarkInfo>(0);
		//全てのIについてのマーカの情報を取得する。
		markinfos = allMarkInfos(path);
		LogManager.log("markinfos.size() = " + markinfos.size());
		
		MarkInfo markinfo;
		// With no markers the file is left untouched and the method returns false, which makes
		// loadSyncMark try to migrate local markers.
		if (markinfos.size() > 0) {
			for (int i = 0; i < markinfos.size(); i++) {
				markinfo = new MarkInfo();
				if(!markinfo.getNoteString().equals("")){
					LogManager.error("getSyncAllMarkInfo#markinfo#getNoteString" + markinfo.getNoteString());
				}
			}
			is_pSetMarksInfos=mark_mgr.setMarksInfo( path, markinfos);
		}
		LogManager.pop();
		return is_pSetMarksInfos;
	}
	
	/**
	 * SYNCライブラリにブックマークを追加。
	 * @param bookmarkinfo ブックマーク情報
	 * @return 処理日付
	 */
	public static Date addSyncBookmarkInfo(BookmarkInfo bookmarkinfo) {
		// Stores one bookmark. The position goes into data.text in the 32-character layout, the
		// percent is taken from sioriString, and the icon index is stored as a color. Returns the
		// store's input date parsed with DATE_PATTERN, or null when bookmarkinfo is null, the
		// insert fails, or the date does not parse.
		LogManager.push("SyncManager#addSyncBookmarkInfo");
		if(bookmarkinfo != null)
		{
			BookmarkRecord tAddBookmark = new BookmarkRecord();
			// Hex値の対応
			String strOffset = getforSyncOffset(bookmarkinfo.flowID, bookmarkinfo.offset, bookmarkinfo.secDirStartPos, bookmarkinfo.secClippingOffset);
			TextItem data = tAddBookmark.data;
			data.text = strOffset;
			// The percent is the text before the first "%": "42%" gives 42. A "%" at index 0 or no
			// "%" at all gives 0. sioriString must not be null, and a non-integer prefix such as
			// "42.5" makes parseInt throw NumberFormatException.
			int i_percent = bookmarkinfo.sioriString.indexOf("%");
			if (i_percent > 0) {
				String strPersent = bookmarkinfo.sioriString.substring(0,
						i_percent);
				tAddBookmark.setPercent(Integer.parseInt(strPersent));
			} else {
				tAddBookmark.setPercent(0);
			}
			// Indexes outside 0 to 9 are stored as BOOKMARK_BLUE.
			data.position = SyncManager.chgBookMarkIndexToColor(bookmarkinfo.iconNo);
			data.contentType = CONTENT_TYPE;
			BookmarkRecord retAddBookmark= readingInfoAccesser.insertBookmark(tAddBookmark);
			if(retAddBookmark != null)
			{
				// string2date returns null on a parse failure, so a successful insert can still
				// return null.
				Date date = string2date(retAddBookmark.data.inputDate);
				LogManager.pop();
				return date;
			}
			else
			{
				mError = false;
				LogManager.error("SyncManager#addBookmark#error");
				LastErrorManager.setLastError(1, 720, 10);
			}
		}
		
		return null;
	}
	
	/**
	 * SYNCライブラリにマーカを追加。
	 * @param markinfo MarkInfo情報
	 * @return 処理日付
	 */
	public static String addSyncMarkInfo(MarkInfo markinfo) {
		// Stores one marker, spreading it over the record's fields: start key in name, end key in
		// author, color in pageCount, marker in publisher, note in isbn. allMarkInfos reads the
		// same fields back. Returns the store's input date string, or "" when markinfo is null or
		// the insert fails.
		LogManager.push("SyncManager#addSyncMarkInfo");
		String retString = "";
		if(markinfo != null)
		{
			Mark tAddMark = new Mark();
			// Both keys begin with the flow index, so the end key repeats the start key's flow.
			String strStartOffset = getforSyncStartEndPos(markinfo.getFlowIndex(), markinfo.getStartOffset());
			EntryRecord data = tAddMark.data;
			data.name = strStartOffset;
			String strEndOffset = getforSyncStartEndPos(
					markinfo.getFlowIndex(), markinfo.getEndOffset());
			data.author = strEndOffset;
			// Position is kept as the record's numeric ID and read back with getNumericId in
			// allMarkInfos.
			tAddMark.setNumericId(markinfo.getPosition());
			data.pageCount = SyncManager.chgMarkIndexToColor(markinfo
					.getMarkicon_index());
			data.publisher = markinfo.getMarker();
			data.contentType = CONTENT_TYPE;
			// Replaces a null note with "" on the caller's object itself, not only on the stored
			// copy.
			if (markinfo.getNoteString() == null) {
				markinfo.setNoteString("");
			}
			data.isbn = markinfo.getNoteString();
			Mark retAddMark= readingInfoAccesser.insertEntry(tAddMark);
			if(retAddMark != null)
			{
				retString = retAddMark.data.inputDate;
			}
			else
			{
				mError = false;
				LogManager.error("SyncManager#addMark#error");
				LastErrorManager.setLastError(1, 720, 7);
			}
			LogManager.pop();
		}
		return retString;
	}
	
	/**
	 * SYNCライブラリのブックマークを削除。
	 * @param bookmarkinfo BookMark情報
	 * @return 成否
	 */
	public static boolean removeSyncBookmarkInfo(BookmarkInfo bookmarkinfo) {
		// Finds the first stored bookmark whose position string decodes to all four fields of
		// bookmarkinfo and passes it to updateBookmark. Returns false only for null input or when
		// that update fails; no match, or a failed load, still returns true.
		LogManager.push("SyncManager/removeSyncBookmarkInfo");
		if(bookmarkinfo != null)
		{
			BookmarkRecord retBookmarks;
			BookmarkRecord pBookmark;
			TextItem data2;
			String Offset;
			ArrayList<BookmarkRecord> retAllBookmarks = readingInfoAccesser.loadBookmarks();
			if(retAllBookmarks != null)
			{
				for(int i = 0;i < retAllBookmarks.size();i++)
				{
					pBookmark = retAllBookmarks.get(i);
					data2 = pBookmark.data;
					Offset = data2.text;
					if(Offset == null)
					{
						continue;
					}
					// 一致しているかを確認する。
					if(SyncManager.getSyncOffset(Offset) == bookmarkinfo.offset && SyncManager.getSyncFlowID(Offset) == bookmarkinfo.flowID
							&& SyncManager.getSyncSecDirStartPos(Offset) == bookmarkinfo.secDirStartPos
							&& SyncManager.getSyncSecClippingOffset(Offset) == bookmarkinfo.secClippingOffset)
					{
						// Only the first match is handled; the loop stops after it.
						retBookmarks= readingInfoAccesser.updateBookmark(pBookmark);
						if(retBookmarks == null)
						{
							mError = false;
							LogManager.error("SyncManager#removeBookmark#error");
							LastErrorManager.setLastError(1, 720, 11);
							return false;
						}
						break;
					}
				}
			}
			else
			{
				mError = false;
				LogManager.error("SyncManager#allBookmarks#error");
				LastErrorManager.setLastError(1, 720, 12);
			}
			LogManager.pop();
			// A failed load of the bookmark list is reported through mError and LastErrorManager,
			// not through this result.
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * SYNCライブラリのマーカを削除。
	 * @param markinfo MarkInfo情報
	 * @return 成否
	 */
	public static boolean removeSyncMarkInfo(MarkInfo markinfo) {
		// Finds the first stored marker with the same flow index, start offset and end offset and
		// passes it to updateEntry. The result only tells whether markinfo was non-null; a missing
		// match or a store failure is reported through mError and LastErrorManager.
		LogManager.push("SyncManager#removeSyncMarkInfo");
		if(markinfo != null)
		{
			Mark retMarks;
			Mark pMark;
			EntryRecord data1;
			EntryRecord data2;
			String StartOffset;
			String EndOffset;
			long flowID;
			ArrayList<Mark> retAllMarks = readingInfoAccesser.loadEntries();
			if(retAllMarks != null)
			{
				for(int i = 0;i < retAllMarks.size();i++)
				{
					pMark= retAllMarks.get(i);
					data1 = pMark.data;
					data2 = pMark.data;
					StartOffset = data1.name;
					EndOffset = data2.author;
					// The flow index is read from the start key only; the end key's flow part is
					// not compared.
					flowID = SyncManager.getSyncFlowID(StartOffset);
					// 一致しているかを確認する。
					if(flowID == markinfo.getFlowIndex() && SyncManager.getSyncOffset(StartOffset) == markinfo.getStartOffset() && SyncManager.getSyncOffset(EndOffset) == markinfo.getEndOffset())
					{	//一致する場合更新処理 true
						// A failed update is recorded, but the loop still stops and the method
						// still returns true.
						retMarks= readingInfoAccesser.updateEntry(pMark);
						if(retMarks == null)
						{
							mError = false;
							LogManager.error("SyncManager#removeMark#error");
							LastErrorManager.setLastError(1, 720, 8);
						}
						break;
					}
				}
			}
			else
			{
				mError = false;
				LogManager.error("SyncManager#allMarks#error");
				LastErrorManager.setLastError(1, 720, 9);
			}
			LogManager.pop();
			// updateSyncMarkInfo relies on this result, so its add step runs whenever both of its
			// arguments are non-null.
			return true;
		}
		else
		{
			return false;
		}
	
	}
	
	/**
	 * SYNCライブラリのブックマークを取得。
	 * @param path コンテンツのパス
	 * @return ブックマーク情報
	 */
	public static ArrayList<BookmarkInfo> allBookmarkInfos(String path) {
		// Returns the store's bookmarks sorted oldest first and capped at 100. When the store is
		// empty, local bookmarks from the sBookmark file are copied into it and returned instead.
		// A failed load returns an empty list, so the result is never null.
		LogManager.push("SyncManager#allBookmarkInfos");
		ArrayList<BookmarkInfo> bookmarkInfos = new ArrayList<BookmarkInfo>(0);
		ArrayList<BookmarkRecord> retAllBookmarks;
		sBookmark mBookmark = new sBookmark(path);
		retAllBookmarks = readingInfoAccesser.loadBookmarks();
		if (retAllBookmarks != null) {
			// 全ブックマークデータがある場合、処理する
			if (retAllBookmarks.size() == 0) {
				// SYNCライブラリが空の場合（自作ライブラリから取得する）
				ArrayList<BookmarkInfo> appBookmarkInfos = mBookmark.getBookMarksInfo(path);
				// SYNCライブラリへ取得したブックマークのデータを移す。
				if (appBookmarkInfos != null) {
					// Each local bookmark is inserted one by one; a failed insert is recorded by
					// addSyncBookmarkInfo but does not stop the loop.
					for (int i = 0; i < appBookmarkInfos.size(); i++) {
						BookmarkInfo bookmarkinfo = appBookmarkInfos.get(i);
						SyncManager.addSyncBookmarkInfo(bookmarkinfo);
					}
					// The local list is returned, not a reload from the store, so modifiedDate
					// comes from the file rather than from the insert dates.
					return sortBookmarkInfos(appBookmarkInfos);
				}
			} else {
				// Store records are decoded into BookmarkInfo: position from data.text, icon from
				// the stored color, and rate plus a "N%" label from the percent.
				int retAllBookmarks_size = retAllBookmarks.size();
				// ブックマークのデータを取得する。(セットされている位置から最後まで)
				for (int i = 0; i < retAllBookmarks_size; i++) {
					BookmarkInfo Bookmark = new BookmarkInfo();
					// XMDFライブラリからデータを取得する。
					BookmarkRecord pBookmark = retAllBookmarks.get(i);
					TextItem data = pBookmark.data;
					TextItem data2 = pBookmark.data;
					String Offset = data.text;
					if (Offset != null) {
						Bookmark.flowID = SyncManager.getSyncFlowID(Offset);
						Bookmark.offset = SyncManager.getSyncOffset(Offset);
						Bookmark.secDirStartPos = SyncManager.getSyncSecDirStartPos(Offset);
						Bookmark.secClippingOffset = SyncManager.getSyncSecClippingOffset(Offset);
					} else {
						// A record without a position string becomes position zero instead of
						// being skipped.
						Bookmark.flowID = 0;
						Bookmark.offset = 0;
						Bookmark.secDirStartPos = 0;
						Bookmark.secClippingOffset = 0;
					}
					// Colors that are not in the bookmark palette map to index 0.
					Bookmark.iconNo = SyncManager
							.chgBookMarkColorToIndex(data2.position);
					Bookmark.rate = pBookmark.getPercent();
					Bookmark.sioriString = String.valueOf(pBookmark
							.getPercent()) + "%";
					Bookmark.modifiedDate = string2date(data2.inputDate);
					bookmarkInfos.add(Bookmark);
				}
				// Sorting by modifiedDate also removes the oldest entries beyond 100 from the
				// store.
				bookmarkInfos = sortBookmarkInfos(bookmarkInfos);
			}
		} else {
			mError = false;
			LogManager.error("allBookmarks is Null.");
			LastErrorManager.setLastError(1, 720, 2);
		}
		LogManager.pop();
		return bookmarkInfos;

	}

	/**
	 * SYNCライブラリのマーカを取得。
	 * @param path コンテンツのパス
	 * @return マーカ情報
	 */
	public static ArrayList<MarkInfo> allMarkInfos(String path) {
		// Returns the store's markers merged and capped at 100 by mergeMarkInfos. When the store
		// is empty, local markers are copied in, trimmed and with their notes cut, and returned
		// without merging. A failed load or an empty result gives an empty list, never null.
		LogManager.push("SyncManager#allMarkInfos");
		ArrayList<Mark> retAllMarks;
		retAllMarks = readingInfoAccesser.loadEntries();
		ArrayList<MarkInfo> markinfos = new ArrayList<MarkInfo>(0);
		MarkerFileStream mMarkInfo = new MarkerFileStream(path);

		if (retAllMarks != null) {
			// 属性値に応じてデータを整理する
			markinfos = new ArrayList<MarkInfo>(retAllMarks.size());
			if (retAllMarks.size() == 0) {
				// SYNCライブラリが空の場合（自作ライブラリから取得する）
				ArrayList<MarkInfo> appMarkInfos = mMarkInfo.getMarksDataInfo(path);
				// SYNCライブラリへ取得したマーカーのデータを移す。
				if (appMarkInfos == null) {
				} else {
					// 取得したマーカーのセットのうち100個あふれるものを古い順に削除
					if (appMarkInfos.size() > 100) {
						appMarkInfos = removeOldData(appMarkInfos);
					}
					MarkInfo markinfo;
					for (int i = 0; i < appMarkInfos.size(); i++) {
						markinfo = appMarkInfos.get(i);
						// MARK140字以上ある場合は140字以外をカットする。
						if (markinfo.getNote() == 1
								&& markinfo.getNoteString().length() > 140) {
							String strNoteString = markinfo.getNoteString();
							markinfo.setNoteString(strNoteString.substring(0, 140));
						}
						SyncManager.addSyncMarkInfo(markinfo);
					}
					LogManager.log("allBookmarkInfos#m_markInfos");
					// This early return skips mergeMarkInfos, so overlaps among migrated markers
					// stay as they are until the next load reads them back from the store.
					return appMarkInfos;
				}
			} else {
				int retAllMarks_size = retAllMarks.size();
				// マーカーのデータを取得する。(セットされている位置から最後まで)
				for (int i = 0; i < retAllMarks_size; i++) {
					MarkInfo markinfo = new MarkInfo();
					// XMDFライブラリからデータを取得する。
					Mark pMark = retAllMarks.get(i);
					EntryRecord data1 = pMark.data;
					EntryRecord data2 = pMark.data;
					String StartOffset = data1.name;
					String EndOffset = data1.author;
					// If either key is missing, the position becomes flow 0 and offsets 0 rather
					// than the marker being dropped.
					if (StartOffset == null || EndOffset == null) {
						markinfo.setFlowIndex(0);
						markinfo.setStartOffset(0);
						markinfo.setEndOffset(0);
					} else {
						markinfo.setFlowIndex(SyncManager
								.getSyncFlowID(StartOffset));
						markinfo.setStartOffset(SyncManager
								.getSyncOffset(StartOffset));
						markinfo.setEndOffset(SyncManager
								.getSyncOffset(EndOffset));
					}
					markinfo.setPosition(pMark.getNumericId());
					markinfo.setMark_date(data2.inputDate);
					markinfo.setMarkicon_index(SyncManager
							.chgMarkColorToIndex(data2.pageCount));
					// RGB parts come from DataManager for the decoded icon index, so an unknown
					// stored color is drawn with index 1's color.
					markinfo.setMarkColor(DataManager
							.indexMarkColorR(markinfo.getMarkicon_index()),
							DataManager.indexMarkColorG(markinfo
									.getMarkicon_index()), DataManager
									.indexMarkColorB(markinfo
											.getMarkicon_index()));
					markinfo.setMarker(data2.publisher);
					markinfo.setNoteString(data2.isbn);
					markinfo.setNote_date(data2.inputDate);
					// The note flag is derived from the text: a null or empty note gives 0,
					// anything else gives 1.
					if (data2.isbn == null || data2.isbn.equals("") == true) {
						markinfo.setNote(0);
					} else {
						markinfo.setNote(1);
					}
					markinfos.add(markinfo);
				}
			}
		} else {
			mError = false;
			LogManager.error("allMarks is Null.");
			LastErrorManager.setLastError(1, 720, 5);
		}
		LogManager.pop();
		// Merging may delete overlapping or overflowing markers from the store and from the view
		// as a side effect of this read.
		return mergeMarkInfos(markinfos);
	}

	/**
	 * マーカー情報の改定。
	 * @param newmarkinfo 移行後マーカー情報
	 * @param oldmarkinfo 移行前マーカー情報
	 * @return 処理日付
	 */
	public static String updateSyncMarkInfo(MarkInfo newmarkinfo, MarkInfo oldmarkinfo) {
		// Replaces a marker by removing the stored match for oldmarkinfo and then inserting
		// newmarkinfo. Returns the insert's date string, or "" when either argument is null.
		LogManager.push("SyncManager#updateSyncMarkInfo");
		if(oldmarkinfo != null && newmarkinfo != null)
		{
			boolean retremoveSyncMarkInfo = removeSyncMarkInfo(oldmarkinfo);
			if(retremoveSyncMarkInfo == true)
			{
				// Runs even when no stored marker matched, because removeSyncMarkInfo returns true
				// for any non-null argument.
				return addSyncMarkInfo(newmarkinfo);
			}
		}
		return "";
	}

	/**
	 * The method that acquires the outtage of the XMDF.
	 * @param filePath Path of the file where the bookmark exists.
	 * @return "interruption data"
	 */
	public static native BookmarkInfo jnigetUdtDataInfo(String filePath);

	/**
	 * Implemented in the native library loaded by the static block; takes a flow ID and an offset
	 * and returns an int.
	 */
	public static native int jniGetSyncmarkRate (
	long  flowID,
	long offset);
	
	/**
	 * 日付を文字列から取得
	 * @param date_str: 日付を表す文字列
	 * @return 生成された日付
	 */
	private static Date string2date(String date_str) {
		// A new formatter is built on each call. A string that does not match DATE_PATTERN sets an
		// error code and yields null.
		DateFormat dataFormat = new SimpleDateFormat(DATE_PATTERN);
		try {
			return dataFormat.parse(date_str);
		} catch (ParseException e) {
			LastErrorManager.setLastError(1, 720, 3);
		}
		return null;
	}
	/**
	 * loadSyncData
	 * @param path コンテンツのパス
	 * @return 処理Status
	 */
	public static BookmarkInfo loadSyncData(Context context, String path) {
		// Entry point for a book: binds the static store, restores the reading position, then
		// syncs bookmarks and markers. path must contain ".zbf" when the .udt, .zbm or .zbn names
		// are derived, or substring throws StringIndexOutOfBoundsException. Returns the restored
		// position, or null when neither the store nor the .udt file holds one.
		LogManager.push("SyncManager#loadSyncData");
		SyncManager.synccontext = context;
		// Replaces any store from a previous book, which is why this must run before any other
		// method here.
		SyncManager.readingInfoAccesser = new BookshelfStore(SyncManager.synccontext);
		String[] target = path.split("/");
		// Drops the last path segment: "/books/abc.zbf" gives "/books/".
		String strContentPath = path.substring(0,
				path.lastIndexOf(target[target.length - 1]));
		LogManager.error("strContentPath".concat(strContentPath));
		SyncManager.readingInfoAccesser.setContent(strContentPath);
		// 同期開始時のデータ判定フラグ取得
		SyncManager.isSyncable = readingInfoAccesser.isPurchased();
		// Read before allMarkInfos runs below, so the store's reading position is taken before any
		// marker migration or merge.
		BookmarkInfo bookmarkInfo = getSyncBookReadInfo();
		// すべてのブックマークを取得
		ArrayList<BookmarkRecord> retAllBookmarks = readingInfoAccesser
				.loadBookmarks();
		// すべてのマーカーを取得
		ArrayList<MarkInfo> retAllMarks = allMarkInfos(path);
		// Without a stored position, "/books/abc.zbf" leads to "/books/abc.udt". A position found
		// there is written to the store; otherwise the app files are cleaned up when the store is
		// empty.
		if (bookmarkInfo == null) {
			LogManager.log("bookmarkInfo == null");
			// SYNCライブラリの読破ステータスがNULLの場合、UDTライブラリのデータを取得
			String Udtpath = path.substring(0, path.lastIndexOf(".zbf"))
					.concat(".udt");
			// Calls the native library; null means the .udt file gave no position.
			bookmarkInfo = SyncManager.jnigetUdtDataInfo(Udtpath);
			boolean udtSaved = true;
			// UDTライブラリを取得した場合
			if (bookmarkInfo != null) {
				// SYNCライブラリに設定する。
				udtSaved = setSyncBookReadInfo(bookmarkInfo);
			} else {
				// SYNCライブラリ、UDTライブラリとも読破ステータスデータがない場合
				// SYNCライブラリ、自作ライブラリの同期が取れているか判定し、ライブラリが空の場合は処理する。
				deleteAppData(retAllBookmarks, retAllMarks, path);
			}
			// The .udt file is deleted when it held no data, or when its status has been written
			// to the sync store.
			if (udtSaved) {
				// udtSaved stays true when no position was found, so an empty .udt file is also
				// removed; a failed store write keeps the file for a later attempt.
				File file = new File(Udtpath);
				file.delete();
			}
		} else {
			// SYNCライブラリに設定する。
			setSyncBookReadInfo(bookmarkInfo);
			// SYNCライブラリ、自作ライブラリの同期が取れているか判定し、ライブラリが空の場合は処理する。
			deleteAppData(retAllBookmarks, retAllMarks, path);
		}
		// SYNCライブラリのブックマークを取得。
		loadSyncBookMark(path);
		// SYNCライブラリのマーカを取得。
		loadSyncMark(path);
		LogManager.pop();
		return bookmarkInfo;
	}

	/**
	 * 読破ステータスを保存
	 * @param pBookRead 読破ステータス
	 * @return 処理Status
	 */
	public static boolean saveSyncData(BookmarkInfo pBookRead)
	{
		// Writes the reading position through setSyncBookReadInfo; null input returns false
		// without writing.
		LogManager.push("SyncManager#saveSyncData");
		boolean Savestatus = false;
		if (pBookRead != null) {
			Savestatus = setSyncBookReadInfo(pBookRead);
		}
		LogManager.pop();
		return Savestatus;
	}

	/**
	 * SYNCライブラリ、自作ライブラリの同期が取れているか判定し、ライブラリが空の場合は処理する。
	 * @param releadings 検索読破ステータス
	 * @param remarkinfos マーカー情報
	 * @param path コンテンツのパス
	 */
	public static void deleteAppData(ArrayList<BookmarkRecord> releadings,
			ArrayList<MarkInfo> remarkinfos, String path) {
		// Deletes the app's own files for a book whose store lists are empty: an empty bookmark
		// list removes the .zbm and .newzbm files, and an empty marker list removes the .zbn file.
		// A null list leaves its files alone.
		LogManager.push("SyncManager#deleteAppData");
		String strUdtName = "";
		String strUdtPath = "";
		String strNewbmPath = "";
		if (releadings != null) {
			// Called before loadSyncBookMark and loadSyncMark, so with an empty store those
			// methods find no local bookmark file left to migrate.
			if (releadings.size() == 0) {
				// SYNCライブラリが空の場合
				strUdtPath = path.substring(0, path.lastIndexOf(".zbf"))
						.concat(".zbm");
				strNewbmPath = path.substring(0, path.lastIndexOf(".zbf"))
						.concat(".newzbm");
				File file = new File(strUdtPath);
				file.delete();
				file = new File(strNewbmPath);
				file.delete();
			}
		}
		if (remarkinfos != null) {
			// remarkinfos comes from allMarkInfos, which may have just copied local markers into
			// the store, so an empty list here means there was nothing to keep.
			if (remarkinfos.size() == 0) {
				// SYNCライブラリが空の場合
				strUdtName = path.substring(0, path.lastIndexOf(".zbf"))
						.concat(".zbn");
				File file = new File(strUdtName);
				file.delete();
			}
		}
		LogManager.pop();
	}

	/**
	 * BookmarkInfoの配列をdateでsort
	 * @param info ソートしたいブックマークテーブル
	 * @return ソート後ブックマークテーブル
	 */
	private static ArrayList<BookmarkInfo> sortBookmarkInfos (ArrayList<BookmarkInfo> info) {
		// Sorts by modifiedDate, oldest first, then drops from the front until at most 100 remain;
		// 103 entries remove the 3 oldest. Null or empty input is returned as it is.
		if(info == null || info.size() == 0)
			return info;

		BookmarkInfo[] bookarray = info.toArray(new BookmarkInfo[0]);
		Arrays.sort(bookarray, new Comparator<BookmarkInfo>() {
			@Override
			public int compare(BookmarkInfo info1, BookmarkInfo info2) {
				return info1.modifiedDate.compareTo(info2.modifiedDate);
			}
		});
		ArrayList<BookmarkInfo> rtnBookmark = new ArrayList<BookmarkInfo>(Arrays.asList(bookarray));
		
		// 取得したブックマークのセットから古い順にあふれる分は削除
		for(int i = 0, j = rtnBookmark.size(); i < j - 100; i++) {
			// The dropped entry is also deleted from the store, so the cap applies to stored data,
			// not only to the returned list.
			BookmarkInfo removeMark = rtnBookmark.get(0);
			SyncManager.removeSyncBookmarkInfo(removeMark);
			rtnBookmark.remove(0);
		}
		
		return rtnBookmark;
	}
	
	/**
	 * ブックマークの色を数字で判断し、SC情報に追加する。
	 * @param bookmarkinfo
	 * @return index
	 */
	public static int chgBookMarkIndexToColor(int bookmarkinfo) {
		// Maps a bookmark icon index 0 to 9 to its stored color; index 3 gives BOOKMARK_YELLOW,
		// which chgBookMarkColorToIndex maps back to 3.
		LogManager.push("SyncManager#chgBookMarkIndexToColor");
		// Any index outside 0 to 9 gets this color, so it reads back as index 6.
		int ichk = BOOKMARK_BLUE;
		switch (bookmarkinfo) {
		case 0:
			ichk = BOOKMARK_RED;
			break;
		case 1:
			ichk = BOOKMARK_PINK;
			break;
		case 2:
			ichk = BOOKMARK_ORANGE;
			break;
		case 3:
			ichk = BOOKMARK_YELLOW;
			break;
		case 4:
			ichk = BOOKMARK_GREEN;
			break;
		case 5:
			ichk = BOOKMARK_HONTOBLUE;
			break;
		case 6:
			ichk = BOOKMARK_BLUE;
			break;
		case 7:
			ichk = BOOKMARK_PURPLE;
			break;
		case 8:
			ichk = BOOKMARK_MAGENTA;
			break;
		case 9:
			ichk = BOOKMARK_CREAM;
			break;
		}
		LogManager.log("color = " + ichk);
		LogManager.pop();
		return ichk;
	}
	
	/**
	 * SC情報のブックマークの色を数字で判断し、ブックマークの色を設定する。
	 * @param color_info ブックマークの色
	 * @return index
	 */
	public static int chgBookMarkColorToIndex(int color_info) {
		// Inverse of chgBookMarkIndexToColor; a color that is not in the palette gives index 0.
		LogManager.push("SyncManager#chgBookMarkColorToIndex");
		int index = 0;
		LogManager.log("Color = " + color_info);
		// The mask ignores the top 8 bits of the stored int, so only the low 24 bits must match a
		// constant.
		switch (color_info & 0x00ffffff) {
		case BOOKMARK_RED:  // 赤
			index = 0;
			break;
		case BOOKMARK_PINK:  // ピンク
			index = 1;
			break;
		case BOOKMARK_ORANGE:  // 橙
			index = 2;
			break;
		case BOOKMARK_YELLOW:  // 黄
			index = 3;
			break;
		case BOOKMARK_GREEN:  // 緑
			index = 4;
			break;
		case BOOKMARK_HONTOBLUE:  // 水色
			index = 5;
			break;
		case BOOKMARK_BLUE:  // 青
			index = 6;
			break;
		case BOOKMARK_PURPLE:  // 紫
			index = 7;
			break;
		case BOOKMARK_MAGENTA:  // 赤紫
			index = 8;
			break;
		case BOOKMARK_CREAM:  // クリーム
			index = 9;
			break;
		}
		LogManager.log("index = " + index);
		LogManager.pop();
		return index;
	}
	
	/**
	 * マーカー色を数字で判断し、表示。
	 * @param color_info マーカー色
	 * @return index
	 */
	private static int chgMarkIndexToColor(int color_info) {
		// Maps a marker icon index 0 to 4 to its stored color; the order differs from the
		// constants' declaration order, with index 1 as blue and index 2 as pink.
		LogManager.push("SyncManager#chgMarkIndexToColor");
		// Indexes outside 0 to 4 are stored as MARK_BLUE and read back as index 1.
		int color = MARK_BLUE;
		switch (color_info) {
		case 0:
			color = MARK_YELLOW;
	        break;
		case 1:
			color = MARK_BLUE;
	        break;
		case 2:
			color = MARK_PINK;
	        break;
		case 3:
			color = MARK_GREEN;
	        break;
		case 4:
			color = MARK_ORANGE;
	        break;
		}
		LogManager.log("color = " + color);
		LogManager.pop();
		return color;
	}
	
	/**
	 * カラーを数字で判断し、マーカー色として設定する。
	 * @param color_info カラー色
	 * @return index
	 */
	private static int chgMarkColorToIndex(int color_info) {
		// Inverse of chgMarkIndexToColor, comparing only the low 24 bits.
		LogManager.push("SyncManager#chgMarkColorToIndex");
		// The default equals blue's index, so an unknown stored color is shown as blue, matching
		// the default of chgMarkIndexToColor.
		int index = 1;
		LogManager.log("Color = " + color_info);
		switch (color_info & 0x00ffffff) {
		case MARK_YELLOW:  // 黄
			index = 0;
			break;
		case MARK_PINK:  // ピンク
			index = 2;
			break;
		case MARK_GREEN:  // 緑
			index = 3;
			break;
		case MARK_BLUE:  // 青
			index = 1;
			break;
		case MARK_ORANGE:  // 橙
			index = 4;
			break;
		}
		LogManager.log("index = " + index);
		LogManager.pop();
		
		return index;
	}
}
