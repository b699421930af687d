/*
 * Wraps one BookArgs row for the library screens and holds the static queries and per-book edits
 * that work on the shared BookDatabaseHelper database. Each list method stamps request.currentDate
 * and opens a readable database. It picks listBooksByState, queryBooks or queryBooksByAuthor with
 * an ORDER BY clause and wraps every row in a new BookItem. The listBooks and listFiltered methods
 * choose which list method to call from seriesKey, authorKey and summary. removeBook,
 * removeFromLibrary, deleteLocal, saveNote and saveLastRead each run in a DatabaseUtils
 * transaction that is marked successful only after all of their steps and is ended in finally.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;

/**
 * Serializable wrapper around one BookArgs row with list, count and delete helpers for the
 * library database. Database errors are caught here and turned into empty lists, zero counts, null
 * or a nonzero result code rather than thrown.
 */
public final class BookItem implements Serializable {

	/* EPUB 種別を示す文字列。
	 * "no" なら通常の書籍。
	 * "freeEpub" なら無料 EPUB。"previewEpub" なら試し読み用 EPUB。
	 */

	public String label = "no";
	public boolean checked;

	/**
	 * The wrapped row. Every instance getter reads book.content or book.author. refreshStatus
	 * replaces this object with a freshly loaded row.
	 */
	public BookArgs book;

	/**
	 * Sets free and label from the import flag. A book whose importFlag is not 1 gets free from
	 * freeSheet and keeps label "no". An imported book is never free: it is labelled "freeEpub"
	 * when detectFormat classes its save path as 3, and "previewEpub" otherwise. Example:
	 * importFlag 1 with an EPUB save path gives label "freeEpub" and free false.
	 */
	public BookItem(BookArgs book) {
		this.checked = false;
		this.book = book;
		if (!isPreviewEpub()) {
			free = getPurchaseType() == PriceType.FREE;
			return;
		}

		// 「試し読み EPUB」の場合
		if (isFreeEpub()) {
			// 「無料 EPUB」の場合
			free = false;
			label = "freeEpub";
		} else {
			free = false;
			label = "previewEpub";
		}
	}

	/**
	 * Maps the extension of the file name to a format code, compared without regard to case: 3 for
	 * ".epub", 2 for ".depub" and 1 for anything else. Example: an extension of ".DePub" gives 2.
	 * Only the name part of the path is examined.
	 */
	public static int detectFormat(String path) {
		String extension = BridgeFileUtils.getFileExtension(new File(path).getName());
		if (StringUtils.equalsIgnoreCaseNonBlank(extension, ".epub"))
			return 3;
		return StringUtils.equalsIgnoreCaseNonBlank(extension, ".depub") ? 2 : 1;
	}

	/**
	 * Fills myList.bookCount and myList.thumbnailPath for one my-list, keyed by its userId and
	 * inputDate. isGenre selects the state-filtered count. Both fields are assigned only after
	 * both queries return, so on any throwable the list keeps its previous values.
	 */
	public static void loadSummary(MyList myList, Context context, boolean isGenre) {
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		BookListRequest request = new BookListRequest();
		request.userId = myList.info.userId;
		// The list's inputDate is the key that identifies it to both the count query and the
		// thumbnail query.
		request.mylistKey = myList.info.inputDate;
		request.currentDate = KindedJsonParser.currentDateString();
		String result = "";
		int count = 0;
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			if (isGenre)
				count = bookContentAccess.countMylistBooksInState(request);
			else
				count = bookContentAccess.countMylistBooks(request);
			result = bookContentAccess.getThumbnailUrl(request);
			myList.bookCount = count;
			myList.thumbnailPath = result;
		} catch (Throwable throwable) {}
	}

	/* 購入が新しい順に取得 */
	public static ArrayList<BookItem> listByPurchaseDate(Context context, BookListRequest request) {
		ArrayList<BookItem> items = new ArrayList<BookItem>();
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		// currentDate is written into the caller's request, so that object still carries the new
		// stamp after the call. Every list method below does the same.
		request.currentDate = KindedJsonParser.currentDateString();
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			java.util.List<BookArgs> books = null;
			if (!request.isSimpleQuery())
				books = bookContentAccess.listBooksByState(request, "ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
			else
				books = bookContentAccess.queryBooks(request, "ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
			java.util.Iterator i$ = books.iterator();
			while (i$.hasNext())
			{
				BookArgs book = (BookArgs)i$.next();
				items.add(new BookItem(book));
			}
		} catch (DataAccessException ex) {}
		return items;
	}

	/* 話順で取得 (並び順はリクエストの指定に従う) */
	public static ArrayList<BookItem> listBySeriesIndex(Context context, BookListRequest request) {
		ArrayList<BookItem> items = new ArrayList<BookItem>();
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		request.currentDate = KindedJsonParser.currentDateString();
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			java.util.List<BookArgs> books = null;
			if (!request.isSimpleQuery())
				books = bookContentAccess.listBooksByState(request, (new StringBuilder()).append("ORDER BY CONTENT.INDEX_OF_SERIES ").append(request.sortOrder).append(" ").toString());
			else
				books = bookContentAccess.queryBooks(request, (new StringBuilder()).append("ORDER BY CONTENT.INDEX_OF_SERIES ").append(request.sortOrder).append(" ").toString());
			java.util.Iterator i$ = books.iterator();
			while (i$.hasNext())
			{
				BookArgs book = (BookArgs)i$.next();
				items.add(new BookItem(book));
			}
		} catch (DataAccessException ex) {}
		return items;
	}

	/**
	 * Picks the query from the filters. Both blank lists everything by last pickup. A non-blank
	 * seriesKey wins over authorKey when both are set.
	 */
	public static ArrayList<BookItem> listBooks(Context context, BookListRequest convert) {
		if (StringUtils.isBlank(convert.seriesKey) && StringUtils.isBlank(convert.authorKey))
			return listAllByPickup(context, convert);
		// With a series set, listByLastPickup orders that series newest pickup first. With only an
		// author set, listSeriesByPickup queries by author with the same order.
		if (!StringUtils.isBlank(convert.seriesKey))
			return listByLastPickup(context, convert);
		if (!StringUtils.isBlank(convert.authorKey))
			return listSeriesByPickup(context, convert);
		else
			return listAllByPickup(context, convert);
	}

	/**
	 * Works like listBooks, but when both keys are blank the summary flag decides. True runs the
	 * one-argument queryBooks, which takes no ORDER BY text and so leaves the row order to that
	 * overload. False lists everything by last pickup.
	 */
	public static ArrayList<BookItem> listFiltered(Context context, BookListRequest convert) {
		if (StringUtils.isBlank(convert.seriesKey) && StringUtils.isBlank(convert.authorKey))
			if (convert.summary) {
				ArrayList<BookItem> bookList = new ArrayList<BookItem>();
				SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
				convert.currentDate = KindedJsonParser.currentDateString();
				try
				{
					SQLiteDatabase readable = database.getReadableDatabase();
					BookContentDao booContentAccess = new BookContentDao(readable);
					// This overload takes no isSimpleQuery branch, unlike the single-order list
					// methods.
					java.util.List<BookArgs> books = booContentAccess.queryBooks(convert);
					Iterator i$ = books.iterator();
					while (i$.hasNext())
					{
						BookArgs book = (BookArgs)i$.next();
						bookList.add(new BookItem(book));
					}
				} catch (DataAccessException ex) {}
				return bookList;
			} else {
				return listAllByPickup(context, convert);
			}
		// seriesKey is checked before authorKey, so it takes precedence when both are
		// set.
		if (!StringUtils.isBlank(convert.seriesKey))
			return listByLastPickup(context, convert);
		if (!StringUtils.isBlank(convert.authorKey))
			return listSeriesByPickup(context, convert);
		else
			return new ArrayList<BookItem>();
	}

	/**
	 * Purchase-date counterpart of listFiltered. seriesKey goes to listByPurchaseDate,
	 * authorKey to listSeriesByPurchase.
	 */
	public static ArrayList<BookItem> listFilteredByPurchase(Context context, BookListRequest convert) {
		if (StringUtils.isBlank(convert.seriesKey) && StringUtils.isBlank(convert.authorKey))
			if (convert.summary) {
				ArrayList<BookItem> bookList = new ArrayList<BookItem>();
				SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
				convert.currentDate = KindedJsonParser.currentDateString();
				try
				{
					SQLiteDatabase readable = database.getReadableDatabase();
					BookContentDao booContentAccess = new BookContentDao(readable);
					// In summary mode this method calls queryBooks2. listFiltered calls queryBooks
					// here, and listFilteredBySeriesKana calls queryBookList.
					java.util.List<BookArgs> books = booContentAccess.queryBooks2(convert);
					Iterator i$ = books.iterator();
					while (i$.hasNext())
					{
						BookArgs book = (BookArgs)i$.next();
						bookList.add(new BookItem(book));
					}
				} catch (DataAccessException ex) {}
				return bookList;
			} else {
				// Without summary, the whole library comes back newest purchase first.
				return listAllByPurchase(context, convert);
			}
		if (!StringUtils.isBlank(convert.seriesKey))
			return listByPurchaseDate(context, convert);
		if (!StringUtils.isBlank(convert.authorKey))
			return listSeriesByPurchase(context, convert);
		else
			return new ArrayList<BookItem>();
	}

	/**
	 * Series-order counterpart of listFiltered. seriesKey orders by INDEX_OF_SERIES in
	 * request.sortOrder, authorKey by series kana.
	 */
	public static ArrayList<BookItem> listFilteredBySeriesKana(Context context, BookListRequest convert) {
		if (StringUtils.isBlank(convert.seriesKey) && StringUtils.isBlank(convert.authorKey))
			if (convert.summary) {
				ArrayList<BookItem> bookList = new ArrayList<BookItem>();
				SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
				convert.currentDate = KindedJsonParser.currentDateString();
				try {
					SQLiteDatabase readable = database.getReadableDatabase();
					BookContentDao booContentAccess = new BookContentDao(readable);
					java.util.List<BookArgs> books = booContentAccess.queryBookList(convert);
					Iterator i$ = books.iterator();
					while (i$.hasNext()) {
						BookArgs book = (BookArgs)i$.next();
						bookList.add(new BookItem(book));
					}
				} catch (DataAccessException ex) {}
				return bookList;
			} else {
				// Without summary, the whole library is ordered by series kana, then SERIES_ID,
				// then INDEX_OF_SERIES.
				return listAllBySeriesKana(context, convert);
			}
		if (!StringUtils.isBlank(convert.seriesKey))
			return listBySeriesIndex(context, convert);
		if (!StringUtils.isBlank(convert.authorKey))
			return listSeriesByKana(context, convert);
		else
			return new ArrayList<BookItem>();
	}

	/* 最終ピックアップが新しい順に取得 */
	public static ArrayList<BookItem> listAllByPickup(Context context, BookListRequest request) {
		ArrayList<BookItem> items = new ArrayList<BookItem>();
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		request.currentDate = KindedJsonParser.currentDateString();
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			java.util.List<BookArgs> books = null;
			if (!request.isSimpleQuery())
				books = bookContentAccess.listBooksByState(request, "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC ");
			else
				books = bookContentAccess.queryBooks(request, "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC ");
			java.util.Iterator i$ = books.iterator();
			while (i$.hasNext()) {
				BookArgs book = (BookArgs)i$.next();
				items.add(new BookItem(book));
			}
		} catch (DataAccessException ex) {}
		return items;
	}

	/* 購入が新しい順に取得 */
	public static ArrayList<BookItem> listAllByPurchase(Context context, BookListRequest request) {
		ArrayList<BookItem> items = new ArrayList<BookItem>();
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		request.currentDate = KindedJsonParser.currentDateString();
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			java.util.List<BookArgs> books = null;
			if (!request.isSimpleQuery())
				books = bookContentAccess.listBooksByState(request, "ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
			else
				books = bookContentAccess.queryBooks(request, "ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
			java.util.Iterator i$ = books.iterator();
			while (i$.hasNext()) {
				BookArgs book = (BookArgs)i$.next();
				items.add(new BookItem(book));
			}
		} catch (DataAccessException ex) {}
		return items;
	}

	/* シリーズの読み順で昇順に取得 */
	public static ArrayList<BookItem> listAllBySeriesKana(Context context, BookListRequest request) {
		ArrayList<BookItem> items = new ArrayList<BookItem>();
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		request.currentDate = KindedJsonParser.currentDateString();
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			java.util.List<BookArgs> books = null;
			if (!request.isSimpleQuery())
				books = bookContentAccess.listBooksByState(request, "ORDER BY CONTENT.SERIES_NAME_KANA, CONTENT.SERIES_ID, CONTENT.INDEX_OF_SERIES ");
			else
				books = bookContentAccess.queryBooks(request, "ORDER BY CONTENT.SERIES_NAME_KANA, CONTENT.SERIES_ID, CONTENT.INDEX_OF_SERIES ");
			java.util.Iterator i$ = books.iterator();
			while (i$.hasNext()) {
				BookArgs book = (BookArgs)i$.next();
				items.add(new BookItem(book));
			}
		} catch (DataAccessException ex) {}
		return items;
	}

	/* 最終ピックアップが新しい順に取得 */
	public static ArrayList<BookItem> listSeriesByPickup(Context context, BookListRequest request) {
		ArrayList<BookItem> items = new ArrayList<BookItem>();
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		request.currentDate = KindedJsonParser.currentDateString();
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			java.util.List<BookArgs> books = null;
			if (!request.isSimpleQuery())
				books = bookContentAccess.queryBooksByAuthor(request, "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC ");
			else
				books = bookContentAccess.queryBooksByAuthor(request, "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC ");
			java.util.Iterator i$ = books.iterator();
			while (i$.hasNext()) {
				BookArgs book = (BookArgs)i$.next();
				items.add(new BookItem(book));
			}
		} catch (DataAccessException ex) {}
		return items;
	}

	/* 購入が新しい順に取得 */
	public static ArrayList<BookItem> listSeriesByPurchase(Context context, BookListRequest request) {
		ArrayList<BookItem> items = new ArrayList<BookItem>();
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		request.currentDate = KindedJsonParser.currentDateString();
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			java.util.List<BookArgs> books = null;
			if (!request.isSimpleQuery())
				books = bookContentAccess.queryBooksByAuthor(request, "ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
			else
				books = bookContentAccess.queryBooksByAuthor(request, "ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
			java.util.Iterator i$ = books.iterator();
			while (i$.hasNext()) {
				BookArgs book = (BookArgs)i$.next();
				items.add(new BookItem(book));
			}
		} catch (DataAccessException ex) {}
		return items;
	}

	/* シリーズ読み順で昇順に取得 */
	public static ArrayList<BookItem> listSeriesByKana(Context context, BookListRequest request) {
		ArrayList<BookItem> items = new ArrayList<BookItem>();
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		request.currentDate = KindedJsonParser.currentDateString();
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			java.util.List<BookArgs> books = null;
			if (!request.isSimpleQuery())
				books = bookContentAccess.queryBooksByAuthor(request, "ORDER BY CONTENT.SERIES_NAME_KANA, CONTENT.SERIES_ID, CONTENT.INDEX_OF_SERIES ");
			else
				books = bookContentAccess.queryBooksByAuthor(request, "ORDER BY CONTENT.SERIES_NAME_KANA, CONTENT.SERIES_ID, CONTENT.INDEX_OF_SERIES ");
			java.util.Iterator i$ = books.iterator();
			while (i$.hasNext()) {
				BookArgs book = (BookArgs)i$.next();
				items.add(new BookItem(book));
			}
		} catch (DataAccessException ex) {}
		return items;
	}

	/* 最終ピックアップが新しい順に取得 */
	public static ArrayList<BookItem> listByLastPickup(Context context, BookListRequest request) {
		ArrayList<BookItem> bookList = new ArrayList<BookItem>();
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		request.currentDate = KindedJsonParser.currentDateString();
		try {
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao booContentAccess = new BookContentDao(readable);
			java.util.List<BookArgs> books = null;
			if (!request.isSimpleQuery())
				books = booContentAccess.listBooksByState(request, "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC ");
			else
				books = booContentAccess.queryBooks(request, "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC ");
			java.util.Iterator i$ = books.iterator();
			while (i$.hasNext()) {
				BookArgs book = (BookArgs)i$.next();
				bookList.add(new BookItem(book));
			}
		} catch (DataAccessException ex) {}
		return bookList;
	}

	/**
	 * The genreId argument is placed in request.userId, and the count comes from countMylistBooks.
	 * Any throwable gives 0, which callers cannot tell apart from a genuinely empty result.
	 */
	public static int countBooks(Context context, String genreId) {
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		BookListRequest request = new BookListRequest();
		request.userId = genreId;
		request.currentDate = KindedJsonParser.currentDateString();
		int count = 0;
		try {
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao booContentAccess = new BookContentDao(readable);
			count = booContentAccess.countMylistBooks(request);
		} catch (Throwable ex) {}
		return count;
	}

	/**
	 * Asks countDownloadable about bookId in the XMDF3 and XMDF3OMF formats, compared against the
	 * current moment formatted by BookViewerHelper. Returns 0 on any throwable.
	 */
	public static int countExpired(Context context, String bookId) {
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		int count = 0;
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			TableAccessor table = new TableAccessor(readable, 0);
			ArrayList<String> formats = new ArrayList<String>();
			formats.add("XMDF3");
			formats.add("XMDF3OMF");
			String yyyymmddhhmm = BookViewerHelper.formatDateTime(new Date());
			count = table.countDownloadable(bookId, yyyymmddhhmm, formats);
		}
		catch (Throwable ex) {}
		return count;
	}

	/**
	 * Returns null both when no row matches the two ids and when the lookup throws.
	 */
	public static BookItem findBook(Context context, String bookId, String contentId)
	{
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		BookItem item = null;
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			BookArgs book = bookContentAccess.findBookById(bookId, contentId);
			if (book != null)
				item = new BookItem(book);
		}
		catch (Throwable ex) {}
		return item;
	}

	/* 冊を削除する。失敗時は0以外を返す。 */
	public static int removeBook(Context context, String bookID) {
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		// This nonzero value is returned when anything is thrown; success returns 0.
		int result = -1874394879;
		SQLiteDatabase writable = null;
		try
		{
			// writable starts as null so that endTransaction in finally still runs, with null,
			// when getWritableDatabase itself throws.
			writable = database.getWritableDatabase();
			DatabaseUtils.beginTransaction(writable);
			ArrayList<String> types = new ArrayList<String>();
			types.add("XMDF3");
			types.add("XMDF3OMF");
			TableAccessor table = new TableAccessor(writable, 0);
			ArrayList<BookContentInfo> books = table.findBooksByFormats(bookID, types);
			java.util.Iterator i$ = books.iterator();
			do {
				if (!i$.hasNext())
					break;
				BookContentInfo info = (BookContentInfo)i$.next();
				// freeSheet 0 is the PURCHASE case of getPurchaseType. Only these rows lose their
				// download state and linked rows.
				if (info.freeSheet == 0) {
					info.state = 0;
					info.downloadProgress = 0;
					info.deleteRightToUseFlag = 1;
					info.downloadDate = "";
					table.updateBookInfo(info);
					(new TableAccessor(writable, 3)).deleteBook(info.userId, info.bookId);
					(new BookReadDao(writable, 0)).deleteByUserAndBook(info.userId, info.bookId);
					(new BookmarkTable(writable)).deleteBookmark(info.userId, info.bookId);
					(new SqlTable(writable, 0)).deleteByUserAndBook(info.userId, info.bookId);
					(new SqlTable(writable, 2)).deleteByUserAndBook(info.userId, info.bookId);
				} else {
					info.deleteRightToUseFlag = 1;
					table.updateBookInfo(info);
				}
			} while (true);
			// Reached only when every update and delete returned without throwing. Otherwise the
			// transaction ends unmarked and result keeps its nonzero value.
			DatabaseUtils.setTransactionSuccessful(writable);
			result = 0;
		} catch (Throwable ex) {}
		finally {
			DatabaseUtils.endTransaction(writable);
		}
		return result;
	}

	/**
	 * Returns true when nothing is downloaded, when either path is blank, or when a download is in
	 * progress for a FREE book whose format is not DIVF4. A finished download with both paths set
	 * needs no download. Example: state 2 with both paths set, format XMDF3 and freeSheet 1 gives
	 * true.
	 */
	public final boolean needsDownload() {
		if (getDownloadStatus() == DownloadStatus.NOT)
			return true;
		if (StringUtils.isBlank(getFilePath()) || StringUtils.isBlank(getLicensePath()))
			return true;
		if (getDownloadStatus() == DownloadStatus.DOWNLOADING)
			return !StringUtils.equalsIgnoreCaseNonBlank(getFormat(), "DIVF4") && getPurchaseType() == PriceType.FREE;
		else
			return false;
	}

	/**
	 * saveFlag 1 maps to MAIN_MEMORY and 2 to USER_MEMORY. Every other value, including 0, maps to
	 * SD_CARD.
	 */
	public final StorageType getStorageLocation() {
		if (book.content.saveFlag == 1)
			return StorageType.MAIN_MEMORY;
		else
			return book.content.saveFlag != 2 ? StorageType.SD_CARD : StorageType.USER_MEMORY;
	}

	public final String getTitle() {
		return book.content.bookTitle;
	}
	/** The browse limit (BROWSE_LIMIT_DATE), "yyyy/MM/dd HH:mm:ss"; blank when reading has no limit. */
	public final String getCoverPath() {
		return book.content.browseLimitDate;
	}

	/** The address of the book's cover on the store's server. */
	public final String getThumbnailUrl() {
		return book.content.thumbnailUrl;
	}

	/**
	 * Only imported books can have a previewer. The method looks for an epub_previewer entry in
	 * the parent directory of the save path and checks the file system on each call.
	 */
	public final boolean hasPreviewer() {
		if (!isPreviewEpub())
			return false;
		String path = (new StringBuilder()).append(BridgeFileUtils.getParentPath(book.content.savePath)).append("/epub_previewer").toString();
		return (new File(path)).exists();
	}

	/**
	 * Reads book.labeledCount without a null check.
	 */
	public final ReadStatus getReadStatus() {
		// A count of 1 means read outright. Otherwise the label is parsed as a number, and a
		// parsed value of 0 or less means unread. Example: a label of "37" gives READING.
		BookmarkRow info = book.labeledCount;
		if (info.count == 1)
		{
			return ReadStatus.READ;
		}
		else
		{
			int percent = StringUtils.parseDecimalOrMinusOne(info.label);
			return percent <= 0 ? ReadStatus.UNREAD : ReadStatus.READING;
		}
	}

	/**
	 * Clamps the parsed label: 0 or below becomes 0, and 99 or above becomes 100, so 99 already
	 * shows as complete. Example: "98" stays 98, while "99" and "250" both give 100.
	 */
	public final int getProgressPercent() {
		int progress = StringUtils.parseDecimalOrMinusOne(book.labeledCount.label);
		if (progress <= 0)
			progress = 0;
		else if (progress >= 99)
			progress = 100;
		return progress;
	}

	/**
	 * Reads downloadProgress, the same field that getDownloadedSize returns as a long.
	 * saveBookInfo copies it back through this getter.
	 */
	public final int getVolumeNumber() {
		return book.content.downloadProgress;
	}

	public final String getFormat() {
		return book.content.format;
	}


	/**
	 * saveReadingInfo stores this value as the authorName of the reading row.
	 */
	public final String getReadingId() {
		return book.author.authorName;
	}

	/** The key of the book's reading row (see saveReadingInfo). */
	public final String getReadingKey() {
		return book.author.authorId;
	}

	/** 2 for an imported book, which has no reading information on the server to sync. */
	public final int getSyncStatus() {
		return getDrmKind();
	}

	/** The IMPORT_FLAG: 0 for a book of the store, 1 for one imported from a file. */
	public final int getSourceType() {
		return book.content.importFlag;
	}

	/** How much of the book has come down; 0 before its download starts. */
	public final long getDownloadedSize() {
		return book.content.downloadProgress;
	}

	/**
	 * The two keys cross names. The content id is the row's bookId, and getBookId returns the
	 * row's userId. Every DAO call in this class passes getBookId() first and getContentId()
	 * second.
	 */
	public final String getContentId() {
		return book.content.bookId;
	}
	/**
	 * saveBookInfo writes this value back as productId.
	 */
	public final String getHashKey() {
		return book.content.productId;
	}

	/**
	 * Returns the same field as getPreviewPath.
	 */
	public final String getDownloadLimit() {
		return book.content.downloadLimitDate;
	}

	/** The download limit (DOWNLOAD_LIMIT_DATE); blank when the book can be downloaded again at any time. */
	public final String getPreviewPath() {
		return book.content.downloadLimitDate;
	}

	/**
	 * Compares the format, without regard to case, against the same two XMDF kinds that removeBook
	 * and countExpired filter on.
	 */
	public final boolean isXmdfFormat() {
		ArrayList<String> types = Preconditions2.listOf("XMDF3", "XMDF3OMF");
		java.util.Iterator i$ = types.iterator();
		do
		{
			if (!i$.hasNext())
				break;
			String type = (String)i$.next();
			if (StringUtils.equalsIgnoreCaseNonBlank(getFormat(), type))
				return true;
		} while (true);
		return false;
	}

	/* 書籍をライブラリから削除する。
	   失敗時は0以外を返す。 */
	public final int removeFromLibrary(Context context, ContentDeleteController deleteMessage)
	{
		// This nonzero value is returned when anything is thrown. That includes the case where
		// table.find returns no row and info is then dereferenced.
		int result = -1874394623;

		// Imported books skip the row handling below. deleteLocal removes them outright, and its
		// result is returned.
		if (isPreviewEpub())
			return deleteLocal(context);

		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		SQLiteDatabase writable = null;

		try
		{

			writable = database.getWritableDatabase();
			DatabaseUtils.beginTransaction(writable);
			TableAccessor table = new TableAccessor(writable, 0);
			BookContentInfo info = table.findBook(getBookId(), getContentId());
			String yyyymmddhhmm = BookViewerHelper.formatDateTime(new Date());
			// The row is dropped together with its read, bookmark and linked rows when the right
			// to use is deleted or when either the download limit or the browse limit has passed.
			// Otherwise the row is kept with state 0 and cleared paths, so needsDownload reports
			// true for it.
			if (info.deleteRightToUseFlag == 1 || BookViewerHelper.isEarlierThan(info.downloadLimitDate, yyyymmddhhmm) || BookViewerHelper.isEarlierThan(info.browseLimitDate, yyyymmddhhmm)) {
				table.deleteBook(getBookId(), getContentId());
				(new BookReadDao(writable, 0)).deleteByUserAndBook(getBookId(), getContentId());
				(new BookmarkTable(writable)).deleteBookmark(getBookId(), getContentId());
				(new SqlTable(writable, 0)).deleteByUserAndBook(getBookId(), getContentId());
				(new SqlTable(writable, 2)).deleteByUserAndBook(getBookId(), getContentId());
			} else
			{
				info.state = 0;
				info.savePath = "";
				info.tempSavePath = "";
				info.downloadProgress = 0;
				info.downloadDate = "";
				table.updateBookInfo(info);
			}
			// This delete runs in both branches above.
			TableAccessor downloadAccess = new TableAccessor(writable, 3);
			downloadAccess.deleteBook(getBookId(), getContentId());
			// Files under the save path and the license path are gathered into one list so a
			// single loop can delete them and count progress.
			ArrayList<String> paths = BridgeFileUtils.listFilesRecursive(getFilePath());
			ArrayList<String> license = BridgeFileUtils.listFilesRecursive(getLicensePath());
			for (Iterator iterator = license.iterator(); iterator.hasNext(); paths.add((String)iterator.next()));
			boolean allSuccess = true;
			for (Iterator i$ = paths.iterator(); i$.hasNext();)
			{
				String path = (String)i$.next();
				if (!BridgeFileUtils.deleteQuietly(path))
					allSuccess = false;
				// deleteMessage is optional. When it is given, each file attempt advances its
				// progress by one, whether or not the delete succeeded. If the shared progress
				// dialog exists, it is set to that count.
				if (deleteMessage != null)
				{
					paths.size();
					// 削除済み件数を進め、進捗ダイアログがあれば反映する
					int progress = deleteMessage.progress + 1;
					deleteMessage.progress = progress;
					ProgressDialogFragment holder = ContentDeleteController.progressHolder;
					if (holder != null && progress > 0)
					{
						ProgressDialog dialog = holder.progressDialog;
						if (dialog != null)
							dialog.setProgress(progress);
					}
				}
			}

			// The directory trees are removed only if every file was deleted, so one failed delete
			// leaves all three trees in place. The database changes are still committed.
			if (allSuccess)
			{
				BridgeFileUtils.deleteDirectoryTree(getFilePath());
				BridgeFileUtils.deleteDirectoryTree(getLicensePath());
				BridgeFileUtils.deleteDirectoryTree(NetUtils.bookshelfPath(context, getStorageLocation(), getBookId(), getContentId()));
			}

			(new ThumbnailPaths(context, getContentId(), getPurchaseType())).clearCache();
			// The transaction is marked only after the file and thumbnail-cache work, so an
			// exception from that work also rolls back the row changes.
			DatabaseUtils.setTransactionSuccessful(writable);
			result = 0;
		}
		catch (Throwable ex) {}
		finally
		{
			DatabaseUtils.endTransaction(writable);
		}
		// These in-memory resets run even when the method failed, so the item reads as not
		// downloaded whatever the database holds.
		book.content.state = 0;
		book.content.downloadProgress = 0;
		return result;
	}

	public final void refreshStatus(Context context)
	{
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		try
		{
			SQLiteDatabase readable = database.getReadableDatabase();
			BookContentDao bookContentAccess = new BookContentDao(readable);
			// Reloads the row by the same pair of keys. If a throwable occurs, the old book is
			// kept.
			book = bookContentAccess.findBookById(getBookId(), getContentId());
		}
		catch (Throwable ex) {}
	}

	/**
	 * Reloads the book's bookmark, marker and comment counts from READ_INFO_PERSONAL_STATE_TBL.
	 * Without a row, or on an error, the counts stay as they were.
	 */
	public final void refreshMarkerInfo(Context context)
	{
		try
		{
			SQLiteDatabase readable = BookDatabaseHelper.getInstance(context).getReadableDatabase();
			ReadInfoDao infoDao = new ReadInfoDao(readable, 1);
			infoDao.name = "READ_INFO_PERSONAL_STATE_TBL";
			// Only the first matching row is used.
			ArrayList rows = infoDao.queryRows(" WHERE USER_ID=? AND BOOK_ID=? ", new String[] {getBookId(), getContentId()}, "");
			if (!rows.isEmpty())
			{
				ReadInfoRow row = (ReadInfoRow)rows.get(0);
				PersonalCounts counts = new PersonalCounts();
				counts.bookmarkCount = row.bookmarkCount;
				counts.markerCount = row.markerCount;
				counts.commentCount = row.commentCount;
				// A fresh PersonalCounts holding only the three counts replaces the previous
				// object.
				book.personalCounts = counts;
			}
		}
		catch (Throwable ex) {}
	}

	/**
	 * True only for an imported book whose save path detectFormat classes as 3. The constructor
	 * uses this test to choose the label.
	 */
	public final boolean isFreeEpub()
	{
		return isPreviewEpub() && 3 == detectFormat(book.content.savePath);
	}

	/**
	 * Writes a read state for this book through updateReadState, with position as the count, a
	 * fresh update stamp and a blank sync date. label and percentPos are set only for a non-blank
	 * note; otherwise they keep LabeledCount's defaults. The activity serves only as the Context,
	 * and failures are swallowed.
	 */
	public final void saveNote(BaseActivity activity, int position, String note)
	{
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(activity);
		String yyyymmddhhmm = KindedJsonParser.currentDateString();
		SQLiteDatabase writable = null;
		try
		{
			writable = database.getWritableDatabase();
			DatabaseUtils.beginTransaction(writable);
			LabeledCount bookmark = new LabeledCount();
			bookmark.userId = getBookId();
			bookmark.bookId = getContentId();
			bookmark.updateDate = yyyymmddhhmm;
			bookmark.syncDate = "";
			bookmark.count = position;
			if (!StringUtils.isBlank(note))
			{
				bookmark.label = note;
				bookmark.percentPos = "0";
			}
			BookReadDao bookReadAccess = new BookReadDao(writable, 0);
			bookReadAccess.updateReadState(bookmark);
			DatabaseUtils.setTransactionSuccessful(writable);
		}
		catch (Throwable ex) {}
		finally
		{
			DatabaseUtils.endTransaction(writable);
		}
	}

	/**
	 * Stamps the last-read date of this book's row with the current time in its own transaction. A
	 * throw leaves the row as it was and is not reported.
	 */
	public final void saveLastRead(Context context)
	{
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		String timestamp = KindedJsonParser.currentDateString();
		SQLiteDatabase writable = null;
		try
		{
			writable = database.getWritableDatabase();
			DatabaseUtils.beginTransaction(writable);
			TableAccessor table = new TableAccessor(writable, 0);
			table.updateLastRead(getBookId(), getContentId(), timestamp);
			DatabaseUtils.setTransactionSuccessful(writable);
		}
		catch (Throwable ex) {}
		finally
		{
			DatabaseUtils.endTransaction(writable);
		}
	}

	public final String getSeriesName()
	{
		return book.content.seriesName;
	}

	public final String getAuthor()
	{
		return book.content.displayAuthorName;
	}

	/**
	 * Returns 2 when the right-to-use deleted flag is set, else 1.
	 */
	public final int getDrmState()
	{
		return book.content.deleteRightToUseFlag != 0 ? 2 : 1;
	}

	/**
	 * Returns the same value as getAuthor.
	 */
	public final String getDirectory()
	{
		return book.content.displayAuthorName;
	}

	/**
	 * Only importFlag 1 counts here. getDrmKind treats any nonzero flag as imported, so a flag of
	 * 2 is imported there but not here.
	 */
	public final boolean isPreviewEpub() {
		return book.content.importFlag == 1;
	}

	/**
	 * Any nonzero freeSheet means FREE.
	 */
	public final PriceType getPurchaseType()
	{
		return book.content.freeSheet != 0 ? PriceType.FREE : PriceType.PURCHASE;
	}

	public final long getFileSize()
	{
		return book.content.dataSetSize;
	}

	/**
	 * Returns 2 when purchaseFlag is set, else 1. saveBookInfo passes this kind through
	 * decrementNonZero to rebuild the stored flag.
	 */
	public final int getVersionKind()
	{
		return book.content.purchaseFlag != 0 ? 2 : 1;
	}
	/**
	 * CONTENT_UPDATE_FLAG by the same rule: 2 when a newer version of the content is waiting.
	 */
	public final int getUpdateStatus()
	{
		return book.content.contentUpdateFlag != 0 ? 2 : 1;
	}

	/**
	 * Changes only the in-memory row: the flag and both paths are rebuilt for the new storage
	 * under the same two ids. Nothing is written to the database until a save method runs, and no
	 * files are moved here.
	 */
	public final void setStorageLocation(BaseActivity activity, StorageType itemType)
	{
		book.content.saveFlag = itemType.value;
		book.content.savePath = NetUtils.bookshelfPath(activity, itemType, getBookId(), getContentId());
		book.content.tempSavePath = NetUtils.tempContentPath(activity, itemType, getBookId(), getContentId());
	}

	public final String getSeriesId()
	{
		return book.content.seriesId;
	}

	public final String getPublisher()
	{
		return book.content.publisher;
	}

	/**
	 * Removes the book row and every linked row in one transaction, then deletes the license tree
	 * and the bookshelf folder for the current storage and clears the thumbnail cache. Unlike
	 * removeFromLibrary, it checks no limits and does not delete files one by one. Returns 0 on
	 * success, otherwise the same nonzero value as removeFromLibrary.
	 */
	public final int deleteLocal(Context context)
	{
		SQLiteOpenHelper database = BookDatabaseHelper.getInstance(context);
		int result = -1874394623;
		SQLiteDatabase writable = null;
		try
		{
			writable = database.getWritableDatabase();
			DatabaseUtils.beginTransaction(writable);
			(new TableAccessor(writable, 0)).deleteBook(getBookId(), getContentId());
			(new BookReadDao(writable, 0)).deleteByUserAndBook(getBookId(), getContentId());
			(new BookmarkTable(writable)).deleteBookmark(getBookId(), getContentId());
			(new SqlTable(writable, 0)).deleteByUserAndBook(getBookId(), getContentId());
			(new SqlTable(writable, 2)).deleteByUserAndBook(getBookId(), getContentId());
			(new TableAccessor(writable, 3)).deleteBook(getBookId(), getContentId());
			BridgeFileUtils.deleteDirectoryTree(getLicensePath());
			BridgeFileUtils.deleteDirectoryTree(NetUtils.bookshelfPath(context, getStorageLocation(), getBookId(), getContentId()));
			(new ThumbnailPaths(context, getContentId(), getPurchaseType())).clearCache();
			DatabaseUtils.setTransactionSuccessful(writable);
			result = 0;
		}
		catch (Throwable ex) {}
		finally
		{
			DatabaseUtils.endTransaction(writable);
		}
		return result;
	}

	/**
	 * state 0 is NOT and 1 is DOWNLOADED. Any other value, such as 2, is DOWNLOADING.
	 */
	public final DownloadStatus getDownloadStatus()
	{

		int status = book.content.state;
		if (status == 0)
			return DownloadStatus.NOT;
		else
			return status == 1 ? DownloadStatus.DOWNLOADED : DownloadStatus.DOWNLOADING;
	}

	/**
	 * Returns the row's userId, the key that every DAO call here passes first.
	 */
	public final String getBookId()
	{
		return book.content.userId;
	}

	/**
	 * setStorageLocation builds this path with tempContentPath. removeFromLibrary and deleteLocal
	 * delete its tree.
	 */
	public final String getLicensePath()
	{

		return book.content.tempSavePath;
	}

	public final String getFilePath()
	{

		return book.content.savePath;
	}

	/**
	 * Upserts the author row keyed by this book's content id and authorId. It looks the row up,
	 * creates one with those keys when absent, refreshes the name and kana, then inserts or
	 * updates. It runs on the caller's database and opens no transaction of its own.
	 */
	public final void saveReadingInfo(SQLiteDatabase writable)
	{
		String contentId = getContentId();
		String lookupKey = book.author.authorId;
		AuthorInfoTable readingAccess = new AuthorInfoTable(writable);
		Author record = readingAccess.findByBookAndAuthor(contentId, lookupKey);
		boolean isNew = record == null;
		if (isNew)
		{
			record = new Author();
			record.bookId = contentId;
			record.authorId = lookupKey;
		}
		record.authorName = getReadingId();
		record.authorNameKana = book.author.authorNameKana;
		if (isNew)
			readingAccess.insert(record);
		else
			readingAccess.update(record);
	}

	/**
	 * Upserts the book row in the same way, copying the descriptive, storage and download fields
	 * from the in-memory book. All four dates are set to now, so saving an existing row also
	 * resets its purchase, pickup and read dates. importFlag and purchaseFlag are rebuilt from the
	 * 1-or-2 kinds through decrementNonZero.
	 */
	public final void saveBookInfo(SQLiteDatabase writable)
	{
		String contentId = getContentId();
		String bookId = getBookId();
		TableAccessor table = new TableAccessor(writable, 0);
		BookContentInfo info = table.findBook(bookId, contentId);
		boolean isNew = info == null;
		if (isNew)
		{
			info = new BookContentInfo();
			info.bookId = contentId;
			info.userId = bookId;
		}
		info.bookTitle = getTitle();
		info.bookTitleKana = book.content.bookTitleKana;
		info.displayAuthorName = getAuthor();
		info.publisher = getPublisher();
		info.category = book.content.category;
		info.seriesName = getSeriesName();
		info.ph2Category = book.content.ph2Category;
		info.productId = getHashKey();
		info.format = getFormat();
		info.seriesId = getSeriesId();
		info.dataSetSize = (int) getFileSize();
		info.freeSheet = getPurchaseType().value;
		info.state = getDownloadStatus().value;
		info.brand = book.content.brand;
		info.saveFlag = getStorageLocation().value;
		info.savePath = getFilePath();
		info.tempSavePath = getLicensePath();
		info.downloadProgress = getVolumeNumber();
		info.importFlag = ErrorLogger.decrementNonZero(getDrmKind());
		info.purchaseFlag = ErrorLogger.decrementNonZero(getVersionKind());
		String yyyymmddhhmm = KindedJsonParser.currentDateString();
		info.downloadDate = yyyymmddhhmm;
		info.purchaseDate = yyyymmddhhmm;
		info.lastPickupDate = yyyymmddhhmm;
		info.lastReadDate = yyyymmddhhmm;
		if (isNew)
			table.insertBookInfo(info);
		else
			table.updateBookInfo(info);
	}
	
	/* 種別フラグが0なら1、それ以外なら2を返す。 */
	public final int getDrmKind()
	{
		// saveBookInfo and getSyncStatus both read this kind instead of the raw flag.
		return book.content.importFlag == 0 ? 1 : 2;
	}

	/**
	 * Set only by the constructor: the FREE purchase type for a book that is not imported, and
	 * false for an imported one. Later changes to the row, including refreshStatus, do not update
	 * it.
	 */
	public boolean free;
}
