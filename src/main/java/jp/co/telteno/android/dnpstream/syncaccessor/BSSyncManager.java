/*
 * Keeps the reader's bookmarks, page comments and last-read page for one content in step with a
 * BookshelfStore, through one shared BSSyncManager instance. initializeSequence must run first: it
 * binds the store to a content path, creates the SyncData and ContentsProperty holders, installs
 * the sync handler and sets isInitSuccess. getBookReedSequence then copies the BSFace settings,
 * picks the content type from the viewer mode and loads both lists. Each add, remove or update
 * call writes through the store and, on success, reloads the whole list and rebuilds its lookup
 * table, so the page queries read the latest load. Only records whose content type equals the
 * current one enter the tables, and releseObject drops all state until the next
 * initializeSequence.
 */
package jp.co.telteno.android.dnpstream.syncaccessor;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.phase2.BookMarkIconList;
import jp.co.telteno.android.bsreader.phase2.CommentIconList;
import jp.co.telteno.android.comicsurfing.BSCanvas;
import jp.co.telteno.android.comicsurfing.BSReader;

import unnamed.BookshelfStore;
import unnamed.DownloadTask;
import unnamed.VolumeRecord;
import unnamed.Mark;
import unnamed.BookmarkRecord;

public class BSSyncManager {

	/**
	 * Created eagerly; its fields stay null until initializeSequence fills them, so most getters
	 * need that call first.
	 */
	private static final BSSyncManager syncManager = new BSSyncManager();
	/**
	 * Set from sync_type in initializeSequence and returned unchanged by getSyncButtonFlag.
	 */
	private boolean isNoSync = false;
	private BookshelfStore accesser = null;

	/**
	 * Indexed by KOMA for viewer mode 2 and by RSCRL for viewer mode 3 in getBookReedSequence.
	 */
	private static final String[] CONTENTS_NAME = { "BSRNEO", "BSRHF" };

	private SyncData syncDataBean = null;
	private ContentsProperty contentsProperty = null;
	private DownloadTask readingInfoSyncTask = null;
	/**
	 * Gates the add methods and saveBookReedSequence; while false, the list loads replace whatever
	 * the store returns with empty lists.
	 */
	private boolean isInitSuccess = false;

	/**
	 * Private, so the static instance is the only one.
	 */
	private BSSyncManager() {
		accesser = null;
		syncDataBean = null;
		contentsProperty = null;
		readingInfoSyncTask = null;
	}

	/**
	 * シングルトン
	 *
	 * @return インスタンス
	 */
	public static BSSyncManager getInstance() {
		return syncManager;
	}

	/**
	 * しおり追加
	 * @param key	ページ番号
	 *
	 * @return true: 追加OK false: 追加NG
	 */
	public boolean addBookmarkSequence(int key) {
		// Before initialization, or after releseObject, there is no store or page count, so the
		// call fails early.
		if (!isInitSuccess) {
			return false;
		}

		BookmarkRecord readingWrapper = new BookmarkRecord();

		// Truncated percentage through the content: key 4 with fileMax 10 gives (5 / 10) * 100 =
		// 50, and the last page, key 9, gives 100.
		int percent = (int)(((double)(key+1) / (double)ContentsProperty.getFileMax(contentsProperty)) * 100L);
		readingWrapper.setPercent( percent );

		// The page number is stored as text; createBookmarkTable parses it back with
		// Integer.valueOf to key the page lookup.
		readingWrapper.data.text = String.valueOf(key);
		readingWrapper.data.position = BookMarkIconList.getBookMarkIcon();
		// Tagging with the current content type is what lets createBookmarkTable keep this record.
		readingWrapper.data.contentType = SyncData.getContentType2(syncDataBean);
		// 失敗時は null が返る
		if ( accesser.insertBookmark(readingWrapper) == null ) {
			return false;
		}

		// 追加しおりを反映させるため一覧を再再取得
		getBookMarksSequence();
		return true;
	}

	/**
	 * しおり削除
	 * @param bw
	 *
	 * @return true: 削除OK false: 削除NG
	 */
	public boolean removeBookmarkSequence( BookmarkRecord bw ) {

		// No isInitSuccess check here, so accesser must already be set; the record goes to
		// updateBookmark and a null result counts as failure.
		if ( accesser.updateBookmark(bw) == null ) {
			return false;
		}

		// 削除しおりを反映させるため一覧を再再取得
		getBookMarksSequence();
		return true;
	}

	/**
	 * コメントを追加
	 *
	 */
	public boolean addMarkSequence( int key, String strComment ) {
		if (!isInitSuccess) {
			return false;
		}
		Mark markerWrapper = new Mark();
		// name carries the page number that createMarksTable parses with Integer.parseInt, so it
		// must stay a decimal string; author gets the same value.
		markerWrapper.data.name = String.valueOf(key);
		markerWrapper.data.author = String.valueOf(key);
		int percent = (int)(((double)(key+1) / (double)ContentsProperty.getFileMax(contentsProperty)) * 100L);
		// numericId holds the same truncated percentage as a bookmark, e.g. key 0 with 4 pages
		// gives 25.
		markerWrapper.setNumericId( percent );
		// The comment text is carried in isbn (the COMMENT column).
		markerWrapper.data.isbn = strComment;
		markerWrapper.data.publisher = "";
		// pageCount carries the comment icon value, and contentType the current type so the mark
		// passes the table filter.
		markerWrapper.data.pageCount = CommentIconList.getCommentIcon();
		markerWrapper.data.contentType = SyncData.getContentType2(syncDataBean);
		if ( accesser.insertEntry(markerWrapper) == null ) {
			return false;
		}
		getMarkSequence();
		return true;
	}

	/**
	 * コメント削除
	 * @param mw
	 *
	 * @return true: 削除OK false: 削除NG
	 */
	public boolean removeMarkSequence( Mark mw ) {
		// The mark goes to updateEntry; only a non-null result triggers the reload.
		if ( accesser.updateEntry(mw) == null ) {
			return false;
		}
		getMarkSequence();
		return true;
	}

	/**
	 * コメント更新
	 *
	 * @return true: 更新OK false: 更新NG
	 */
	public boolean updateCommentSequence( Mark mw ) {
		// Calls removeEntry on the store; on a null result the cached marks are not reloaded.
		if ( accesser.removeEntry(mw) == null ) {
			return false;
		}
		getMarkSequence();
		return true;
	}

	/**
	 * 同期処理の実行
	 *
	 */
	public void executeSyncSequence( BSReader activity ) {
		// The content path captured at initialization is the task's only argument.
		String content_path = SyncData.getContentPath2(syncDataBean);
		try {
			// A new task replaces any earlier one in the field, so cancelSyncSequence reaches only
			// the latest; a Throwable while building or starting it is logged and not passed on.
			readingInfoSyncTask
				= new DownloadTask(activity.getApplicationContext(), activity.getSyncHandler(),
					100042);
			readingInfoSyncTask.execute(content_path);
		} catch (Throwable t) {
			Log.w("BSSync", "sync task start failed", t);
		}
	}

	/**
	 * 同期処理のキャンセル
	 *
	 */
	public void cancelSyncSequence() {
		try {
			// Nothing to cancel before the first executeSyncSequence or after releseObject.
			if (readingInfoSyncTask != null) {
				readingInfoSyncTask.cancel(true);
			}
		} catch (Throwable t) {
			Log.d("BSSync", t.getMessage());
		}
	}

	/**
	 * しおりの取得
	 * @param key ページ番号
	 *
	 * @return 追加しおり
	 */
	public BookmarkRecord getBookmark(int key) {
		// The empty flag reflects the whole loaded list, so a false flag can still leave this page
		// out of the table.
		if (SyncData.isBookMarksEmpty(syncDataBean)) {
			return null;
		}
		// bookmarksTable maps page number to list index; a page with no compatible bookmark yields
		// null.
		Integer index = SyncData.getBookmarksTable(syncDataBean).get(key);
		if (index != null) {
			return SyncData.getBookmarks2(syncDataBean).get(index);
		}
		return null;
	}

	public ArrayList<BookmarkRecord> getBookmarks() {
		return SyncData.getBookmarks2(syncDataBean);
	}

	public String getContentAuthor() {
		return SyncData.getContentAuthor2(syncDataBean);
	}

	public String getContentPath() {
		return SyncData.getContentPath2(syncDataBean);
	}

	public String getContentPublisher() {
		return SyncData.getContentPublisher2(syncDataBean);
	}

	public String getContentTitle() {
		return SyncData.getContentTitle2(syncDataBean);
	}

	public int getLastPageNo() {
		return SyncData.getLastPageNo2(syncDataBean);
	}

	/**
	 * コメントの取得
	 * @param key ページ番号
	 *
	 * @return 追加コメント
	 */
	public ArrayList<Mark> getMark(int key) {
		if (SyncData.isMarksEmpty(syncDataBean)) {
			return null;
		}
		ArrayList<Mark> array = new ArrayList<Mark>();
		// marksTable runs the other way, list index to page, so every entry is scanned; results
		// come in the HashMap's key-set order, which is not specified.
		for (Integer key_index : SyncData.getMarksTable(syncDataBean).keySet()) {
			Integer values = SyncData.getMarksTable(syncDataBean).get(key_index);
			if (Integer.valueOf(key).equals(values)) {
				array.add(SyncData.getMarks2(syncDataBean).get(key_index));
			}
		}
		// No match returns null rather than an empty list, so callers must null-check.
		if (array.size() == 0) {
			return null;
		}
		return array;
	}

	/**
	 * ページ上の最後のコメントのインデックス取得
	 * @param key ページ番号
	 *
	 * @return コメントのインデックス
	 */
	public Integer getMarkIndex(int key) {
		if (SyncData.isMarksEmpty(syncDataBean)) {
			return null;
		}
		// Keeps the highest list index whose page is key: marks at indexes 1 and 4 on page 7 give
		// 4; a page with none gives null.
		Integer max_key = null;
		for (Integer key_index : SyncData.getMarksTable(syncDataBean).keySet()) {
			Integer values = SyncData.getMarksTable(syncDataBean).get(key_index);
			if (Integer.valueOf(key).equals(values)) {
				// get final key on page
				if (max_key == null || max_key < key_index) {
					max_key = key_index;
				}
			}
		}
		return max_key;
	}

	/**
	 * 最大コメントインデックスの取得
	 *
	 * @return コメントのインデックス
	 */
	public Integer getMaxMarkIndex() {
		// Last list index of a compatible mark as of the latest createMarksTable; null when none
		// matched.
		return SyncData.getMaxMarkIndex2(syncDataBean);
	}

	/**
	 * 最小コメントインデックスの取得
	 *
	 * @return コメントのインデックス
	 */
	public Integer getMinMarkIndex() {
		// First list index of a compatible mark as of the latest createMarksTable; null when none
		// matched.
		return SyncData.getMinMarkIndex2(syncDataBean);
	}

	/**
	 * 追加コメントの取得
	 *
	 * @return Arraylist<Mark>  追加コメント
	 */
	public ArrayList<Mark> getMarks() {
		return SyncData.getMarks2(syncDataBean);
	}


	/**
	 * しおりの取得シーケンス
	 *
	 */
	public void getBookMarksSequence() {
		// Replaces the cached list with a fresh load of every bookmark from the store.
		SyncData.setBookmarks(syncDataBean, accesser.loadBookmarks());
		// A null load, or any load while not initialized, becomes an empty list, so
		// createBookmarkTable and size() below get a list.
		if (SyncData.getBookmarks2(syncDataBean) == null || !isInitSuccess) {
			SyncData.setBookmarks(syncDataBean, new ArrayList<BookmarkRecord>());
		}
		syncDataBean.createBookmarkTable();
		// The flag counts all loaded records, including those of other content types that the
		// table left out.
		if (SyncData.getBookmarks2(syncDataBean).size() == 0) {
			SyncData.setBookMarksEmpty(syncDataBean, true);
		} else {
			SyncData.setBookMarksEmpty(syncDataBean, false);
		}
	}

	/**
	 * コメントの取得シーケンス
	 *
	 */
	public void getMarkSequence() {
		// Same steps as getBookMarksSequence, for the comment entries and their index-to-page
		// table.
		SyncData.setMarks(syncDataBean, accesser.loadEntries());
		if (SyncData.getMarks2(syncDataBean) == null || !isInitSuccess) {
			SyncData.setMarks(syncDataBean, new ArrayList<Mark>());
		}
		SyncData.createMarksTableFor(syncDataBean);
		if (SyncData.getMarks2(syncDataBean).size() == 0) {
			SyncData.setMarksEmpty(syncDataBean, true);
		} else {
			SyncData.setMarksEmpty(syncDataBean, false);
		}
	}


	/**
	 * アイテムがあるかを検出(mark data)
	 *
	 * @param key ページ番号
	 *
	 * @return 追加アイテムがある時は true
	 */
	public boolean isMainIcon( int key ) {
		// ステータスアイコン
		boolean flg = SyncData.isMarksEmpty(syncDataBean) && SyncData.isBookMarksEmpty(syncDataBean);

		// With both lists empty no page has an icon, and the tables are not read.
		if (flg) {
			return false;
		}
		// A bookmark on the page decides at once; only otherwise are the marks scanned for one
		// whose page equals key.
		flg = SyncData.getBookmarksTable(syncDataBean).get(key) != null;
		if (!flg) {
			for (Integer key_index : SyncData.getMarksTable(syncDataBean).keySet()) {
				Integer values = SyncData.getMarksTable(syncDataBean).get(key_index);
				if (Integer.valueOf(key).equals(values)) {
					return true;
				}
			}
		}
		return flg;
	}

	/**
	 * 同期ボタンフラグ取得
	 *
	 * @return boolean
	 */
	public boolean getSyncButtonFlag() {
		return isNoSync;
	}

	/**
	 * コンテンツ形式取得
	 *
	 * @return	String コンテンツタイプ(BSRNEO/BSRHF/空文字)
	 */
	public String getContentType() {
		return SyncData.getContentType2(syncDataBean);
	}

	/**
	 * コンテンツ形式比較
	 * @param type
	 *
	 * @return BOOLEAN
	 */
	public boolean isCompatibilityContentType( String type ) {
		String ctype = SyncData.getContentType2(syncDataBean);
		// A null on either side counts as no match instead of throwing; this is the filter both
		// table builds and getBookReedSequence apply to stored records.
		if (type == null || ctype == null) {
			return false;
		}
		return ctype.equals(type);
	}

	/**
	 * Per-content settings copied from BSFace in getBookReedSequence; all access goes through
	 * static helpers that take the instance explicitly.
	 */
	public class ContentsProperty {
		private boolean isDisableMove = false;
		/**
		 * Divisor of every percentage; stays 0 until getBookReedSequence sets it.
		 */
		private int fileMax = 0;
		/**
		 * Values 2, 3 and 4 pick which canvas counter saveBookReedSequence reads; 2 and 3 also
		 * pick the content type.
		 */
		private int viewerMode = 0;
		private boolean isSmartPhone = false;

		private ContentsProperty() {}

		public static int getFileMax( ContentsProperty cont ) {
			return cont.fileMax;
		}

		public static boolean isDisableMove2( ContentsProperty cont ) {
			return cont.isDisableMove;
		}

		public static boolean isSmartPhone2( ContentsProperty cont ) {
			return cont.isSmartPhone;
		}

		public static int getViewerMode2( ContentsProperty cont ) {
			return cont.viewerMode;
		}

		public static void setFileMax( ContentsProperty cont, int mx ) {
			cont.fileMax = mx;
		}

		public static void setDisableMove( ContentsProperty cont, boolean sw ) {
			cont.isDisableMove = sw;
		}

		public static void setSmartPhone( ContentsProperty cont, boolean sw ) {
			cont.isSmartPhone = sw;
		}

		public static void setViewerMode( ContentsProperty cont, int mode ) {
			cont.viewerMode = mode;
		}
	}

	/**
	 * Cached content details plus the loaded marks and bookmarks with their lookup tables, read
	 * and written through static helpers that take the instance.
	 */
	public class SyncData {
		private boolean syncable = false;
		private String contentPath = null;
		/**
		 * -1 means no last page; getBookReedSequence is the only caller of setLastPageNo.
		 */
		private int lastPageNo = -1;

		private String contentType = null;
		private String contentTitle = null;
		private String contentPublisher = null;
		private String contentAuthor = null;

		/**
		 * Null until createMarksTable runs, and reset to null when it finds no compatible mark.
		 */
		private Integer maxMarkIndex;
		private Integer minMarkIndex;

		private ArrayList<Mark> marks = null;
		/**
		 * Key is a mark's list index, value its page number.
		 */
		private HashMap<Integer, Integer> marksTable = null;
		/**
		 * Starts true so page queries return early before the first load.
		 */
		private boolean isMarksEmpty = true;

		private ArrayList<BookmarkRecord> bookmarks = null;
		/**
		 * Key is a page number, value the bookmark's list index.
		 */
		private HashMap<Integer, Integer> bookmarksTable = null;
		private boolean isBookMarksEmpty = true;

		private SyncData() {}

		public static boolean isSyncable2( SyncData sdata ) {
			return sdata.syncable;
		}
		
		public static String getContentPath2( SyncData sdata ) {
			return sdata.contentPath;
		}

		public static int getLastPageNo2( SyncData sdata ) {
			return sdata.lastPageNo;
		}

		public static String getContentType2( SyncData sdata ) {
			return sdata.contentType;
		}

		public static String getContentTitle2( SyncData sdata ) {
			return sdata.contentTitle;
		}

		public static String getContentPublisher2( SyncData sdata ) {
			return sdata.contentPublisher;
		}

		public static String getContentAuthor2( SyncData sdata ) {
			return sdata.contentAuthor;
		}

		public static ArrayList<Mark> getMarks2( SyncData sdata ) {
			return sdata.marks;
		}

		public static HashMap<Integer, Integer> getMarksTable( SyncData sdata ) {
			return sdata.marksTable;
		}

		public static boolean isMarksEmpty( SyncData sdata ) {
			return sdata.isMarksEmpty;
		}

		public static ArrayList<BookmarkRecord> getBookmarks2( SyncData sdata ) {
			return sdata.bookmarks;
		}

		public static HashMap<Integer, Integer> getBookmarksTable( SyncData sdata ) {
			return sdata.bookmarksTable;
		}

		public static boolean isBookMarksEmpty( SyncData sdata ) {
			return sdata.isBookMarksEmpty;
		}

		public static Integer getMaxMarkIndex2( SyncData sdata ) {
			return sdata.maxMarkIndex;
		}
		
		public static Integer getMinMarkIndex2( SyncData sdata ) {
			return sdata.minMarkIndex;
		}

		public static void setContentType( SyncData sdata, String type ) {
			sdata.contentType = type;
		}

		public static void setBookmarks( SyncData sdata, ArrayList<BookmarkRecord> mks ) {
			sdata.bookmarks = mks;
		}

		public static void setBookMarksEmpty( SyncData sdata, boolean sw ) {
			sdata.isBookMarksEmpty = sw;
		}

		public static void setMarksEmpty( SyncData sdata, boolean sw ) {
			sdata.isMarksEmpty = sw;
		}

		public static void setLastPageNo( SyncData sdata, int no ) {
			sdata.lastPageNo = no;
		}

		public static void setMarks( SyncData sdata, ArrayList<Mark> mrk ) {
			sdata.marks = mrk;
		}

		public static void createMarksTableFor( SyncData sdata ) {
			sdata.createMarksTable();
		}

		public static void initializeData( SyncData sdata, BSReader reader, String path, boolean type ) {
			// Passes sync as true, so syncable ends up equal to type.
			sdata.initialize(reader, path, type, true);
		}

		// コメントのインデックス -> ページ番号
		private void createMarksTable() {
			// marks must be non-null; getMarkSequence ensures that before calling.
			int count = marks.size();
			minMarkIndex = null;
			maxMarkIndex = null;
			HashMap<Integer, Integer> buf = new HashMap<Integer, Integer>();
			// Trace: compatible marks at indexes 0 and 2 on pages 3 and 5, with index 1 of another
			// type, give {0→3, 2→5}, min 0 and max 2.
			for (int i=0; i<count; i++) {
				Mark mrk = marks.get(i);
				// isCompatibilityContentType is the enclosing manager's method, so it compares
				// with the manager's current syncDataBean type.
				if (isCompatibilityContentType(mrk.data.contentType)) {
					// Integer.parseInt throws NumberFormatException if name is not a decimal
					// number.
					buf.put( i, Integer.parseInt(mrk.data.name) );
					if (minMarkIndex == null) {
						minMarkIndex = i;
					}
					maxMarkIndex = i;
				}
			}
			// The table is built aside and assigned once at the end, so it is replaced whole.
			marksTable = buf;
		}

		// ページ番号 -> しおりのインデックス
		public void createBookmarkTable() {
			int count = bookmarks.size();
			HashMap<Integer, Integer> buf = new HashMap<Integer, Integer>();
			for (int i=0; i<count; i++) {
				BookmarkRecord mrk = bookmarks.get(i);
				if (isCompatibilityContentType(mrk.data.contentType)) {
					// Two compatible bookmarks on the same page keep only the later list index.
					buf.put( Integer.valueOf(mrk.data.text), i );
				}
			}
			bookmarksTable = buf;
		}

		private void initialize( BSReader reader, String path, boolean type, boolean sync ) {
			contentPath = path;
			// sync false would force syncable off, but initializeData passes true.
			syncable = type;
			if (!sync) {
				syncable = false;
			}
			// Title, publisher and author are read from the reader here and not refreshed
			// elsewhere in this class.
			contentPublisher = reader.getContentsPublisher();
			contentTitle = reader.getContentsTitle();
			contentAuthor = reader.getContentsAouthor();
		}
	}

	/**
	 * 移動無効フラグ取得
	 */
	public boolean isDisableMove() {
		return ContentsProperty.isDisableMove2(contentsProperty);
	}

	/**
	 * コンテンツページ数取得
	 */
	public int getFaileMax() {
		return ContentsProperty.getFileMax(contentsProperty);
	}

	/**
	 * コンテンツの表示モードを取得
	 */
	public int getViewerMode() {
		return ContentsProperty.getViewerMode2(contentsProperty);
	}
	
	public boolean isInitSuccess() {
		return isInitSuccess;
	}
	
	/**
	 * Both limits are compared with the whole loaded list, records of every content type included.
	 */
	private static final int BOOKMARK_MAX = 100; // しおり最大設定可能数
	private static final int COMMENT_MAX = 100; // メモ最大設定可能数
	
	public boolean checkBookMarkSizeError() {
		// This is true when the count reaches or exceeds BOOKMARK_MAX.
		return SyncData.getBookmarks2(syncDataBean) != null && SyncData.getBookmarks2(syncDataBean).size() >= BOOKMARK_MAX;
	}
	
	public boolean checkCommentSizeError() {
		// This is true when the count reaches or exceeds COMMENT_MAX.
		return SyncData.getMarks2(syncDataBean) != null && SyncData.getMarks2(syncDataBean).size() >= COMMENT_MAX;
	}

	public boolean isSmartPhone() {
		return ContentsProperty.isSmartPhone2(contentsProperty);
	}

	public boolean isSyncable() {
		return SyncData.isSyncable2(syncDataBean);
	}

	/**
	 * Indexes into CONTENTS_NAME.
	 */
	private static final int KOMA = 0;
	private static final int RSCRL = 1;

	/**
	 * 最終既読ページの取得
	 * @return 取得できた場合 true
	 */
	public boolean getBookReedSequence( BSFace face ) {
		// -1 stands for no saved page and makes the method return false.
		int nFinalPageNo = -1;

		// The volume record is read first, but its content type is compared only after the new
		// type is set below.
		VolumeRecord rw = accesser.loadVolume();

		ContentsProperty.setDisableMove(contentsProperty, face.isDisenableMoveMenu());
		ContentsProperty.setFileMax(contentsProperty, face.getFileMax());
		ContentsProperty.setViewerMode(contentsProperty, face.getViewerMode());
		ContentsProperty.setSmartPhone(contentsProperty, face.isSmartphone());
		// Reset first, so viewer modes other than 2 and 3 leave an empty type instead of an
		// earlier one.
		SyncData.setContentType(syncDataBean, "");
		if (ContentsProperty.getViewerMode2(contentsProperty) == 2) {
			SyncData.setContentType(syncDataBean, CONTENTS_NAME[KOMA]);
		} else if (ContentsProperty.getViewerMode2(contentsProperty) == 3) {
			SyncData.setContentType(syncDataBean, CONTENTS_NAME[RSCRL]);
		}
		
		// Must follow the type setup, because both table builds filter by this content type.
		getSyncAPIObjectes();

		if ((rw != null)) {
			// A saved page counts only when the record has data and its type matches; parseInt
			// throws NumberFormatException on non-numeric data.
			if (!TextUtils.isEmpty(rw.getData()) && isCompatibilityContentType(rw.label.contentType)) {
				nFinalPageNo = Integer.parseInt(rw.getData());
			}
		}
		// e.g. saved data "12" with a matching type stores lastPageNo 12 and returns true.
		if (nFinalPageNo != -1) {
			SyncData.setLastPageNo(syncDataBean, nFinalPageNo);
			return true;
		}
		return false;
	}
	
	/**
	 * Marks first, then bookmarks; each reload is independent of the other.
	 */
	public void getSyncAPIObjectes() {
		getMarkSequence();
		getBookMarksSequence();
	}

	public boolean saveBookReedSequence( final AbstractBSCanvas canvas_ ) {
		if (!isInitSuccess) {
			return false;
		}
		// max comes from getBookReedSequence, which must run first for a meaningful percentage.
		int max = ContentsProperty.getFileMax(contentsProperty);
		int pno = 0;
		// Viewer modes other than 2, 3 and 4 leave pno at 0, so the first page is saved.
		if (ContentsProperty.getViewerMode2(contentsProperty) == 2) {
			pno = canvas_.m_koma.getKomaNo();
		} else if (ContentsProperty.getViewerMode2(contentsProperty) == 3) {
			pno = canvas_.m_rscrl.getRScrlPageNo();
		} else if (ContentsProperty.getViewerMode2(contentsProperty) == 4) {
			pno = canvas_.m_bunko.getBunkoNo();
		}

		// e.g. page 19 of 20 gives (20 / 20) * 100 = 100.
		int percent = (int)(((double)(pno+1) / (double)max) * 100L);
		final VolumeRecord bw = new VolumeRecord();
		bw.setPercent(percent);
		bw.setData(String.valueOf(pno));
		bw.label.contentType = SyncData.getContentType2(syncDataBean);

		// The store write runs on a one-off worker thread while this thread blocks on the Future,
		// so the call stays synchronous for its caller.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<Boolean> boolFuture 
					= executor.submit(() -> {
							// updateVolume
							if (accesser.updateVolume(bw) == null) {
								return false;
							}
							return true;
						});
			Boolean isSuccess = false;
			// Any exception from get, such as interruption or a failure inside updateVolume, is
			// dropped and falls through to return false.
			try {
				isSuccess = boolFuture.get(); // wait for future task complete
				return isSuccess;
			} catch (Exception e) {
			}
		} finally {
			// Runs on every path, including the early return, so the executor takes no new tasks
			// and its thread ends once idle.
			executor.shutdown();
		}

		return false;
	}

	public void releseObject() {
		// After this, the add methods and saveBookReedSequence return false; the other methods
		// need initializeSequence again before use.
		isInitSuccess = false;
		accesser = null;
		syncDataBean = null;
		readingInfoSyncTask = null;
		contentsProperty = null;
	}

	public boolean initializeSequence( String content_path, BSCanvas canvas_, boolean sync_type ) {
		// The store is bound to content_path before SyncData is filled, because initializeData
		// reads its isPurchased result.
		accesser = new BookshelfStore(canvas_.m_parent.getApplicationContext());
		accesser.setContent(content_path);

		syncDataBean = new SyncData();
		contentsProperty = new ContentsProperty();

		// Installs a fresh BSSyncHandler for this canvas on the parent reader.
		canvas_.m_parent.setSyncHandler(new BSSyncHandler(canvas_));

		// syncable becomes the store's isPurchased result.
		SyncData.initializeData(syncDataBean, canvas_.m_parent, content_path, accesser.isPurchased());
		isInitSuccess = true;
		isNoSync = sync_type;

		// Always returns true; an exception in the steps above propagates to the caller instead.
		return true;
	}

}
