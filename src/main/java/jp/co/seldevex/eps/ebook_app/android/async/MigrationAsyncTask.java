/*
 * Picks one data migration from the UpgradeType given to doInBackground and hands the final code,
 * with that type, to the listener. UPGRADE1 runs upgradeDb1 and then the whole upgrade2 sequence.
 * upgrade2 rewrites every book record's save flag and paths for the storage chosen by the
 * removable-storage check, then moves the content directory to that storage.
 * UPDATE_SAVEPATH_FOR_CHANGED_SD_PATH only regenerates SD card paths for saved books whose index
 * file is missing. Each database stage gets the BookDatabaseHelper database and runs in its own
 * transaction. A run of any other type that returns no early error code ends by saving the
 * detected storage type to AppSettings.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.AuthorInfoTable;
import unnamed.Author;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.BookIndex;
import unnamed.BridgeFileUtils;
import unnamed.DownloadResumeInfo;
import unnamed.UpgradeType;
import unnamed.DatabaseHelper;
import unnamed.DatabaseUtils;
import unnamed.DatabaseWrapper;
import unnamed.DataAccessException;
import unnamed.ErrorLogger;
import unnamed.ErrorReporter;
import unnamed.HttpClientFactory;
import unnamed.NetUtils;
import unnamed.StorageType;
import unnamed.StringUtils;
import unnamed.TableAccessor;

/**
 * Runs one storage or database migration in the background, chosen by the UpgradeType passed in,
 * and hands the result code to the listener. 0 means success.
 */
public class MigrationAsyncTask extends
		AbstractProgressAsyncTask<UpgradeType, Void, Integer> {

	/**
	 * Old SAVE_FLAG value checked by getNewSaveMemory; a book stored with it is remapped to
	 * MAIN_MEMORY, whatever the removable check says.
	 */
	private final static int MAIN_TO_USER			= 1;
	
	/** Listener to call onCompleteMigration method */
	private OnMigrationListener _listener = null;

	/**
	 * Type of the running migration; doInBackground sets it and onPostExecute passes it to the
	 * listener. It stays NOT until doInBackground runs.
	 */
	private UpgradeType _customize = UpgradeType.NOT;

	/**
	 * Held weakly so the task does not keep the context alive. get() can return null: moveContent
	 * turns that into its failure code, while the other stages pass the null on to their helpers.
	 */
	private WeakReference<Context> _contextWeakReference;

	/**
	 * Constructor
	 */
	public MigrationAsyncTask(Context context, OnMigrationListener listener) {
		super();

		_contextWeakReference = new WeakReference<Context>(context);
		_listener = listener;
	}

	/**
	 * Drops the old tables. AUTHOR_TBL, BOOK_AUTHOR_REL_TBL, BOOK_COMMON_TBL and SERIES_TBL are
	 * read by upgradeAuthor and upgradeBookContent1, so this must run after them.
	 */
	private void deleteTables(DatabaseWrapper database) {
		database.dropTable("AUTHOR_TBL");
		database.dropTable("BOOK_COMMON_TBL");
		database.dropTable("BOOK_AUTHOR_REL_TBL");
		database.dropTable("BOOK_BY_DEVICE_TBL");
		database.dropTable("SERIES_TBL");
		database.dropTable("BOOK_GENRE_REL_TBL");	
		database.dropTable("PERIODICAL_TBL");
		database.dropTable("SERIES_AUTHOR_REL_TBL");
		
		Cursor cursor;
		// DOWNLOAD_PROGRESS_INFO is probed with a count query first. If the query fails, the table
		// is treated as absent and the method returns without dropping it.
		try {
			cursor = database.database.rawQuery("SELECT COUNT(*) FROM DOWNLOAD_PROGRESS_INFO", null);
		} catch (SQLException e) {
			// テーブルが存在しない場合はなにもしない
			return;
		}
		// The probe cursor only shows that the table exists, so it is closed unread before the
		// drop.
		if (cursor != null) {
			cursor.close();
		}
		database.dropTable("DOWNLOAD_PROGRESS_INFO");
	}

	/**
	 * Maps an old SAVE_FLAG to the new storage. Flag 1 gives MAIN_MEMORY. Any other flag gives
	 * SD_CARD when external storage is removable and USER_MEMORY when it is not, so flag 2 with a
	 * removable card yields SD_CARD.
	 */
	private StorageType getNewSaveMemory(int oldSaveFlag, boolean isSDCardAsRemovable) {
		if (oldSaveFlag == MAIN_TO_USER) {
			return StorageType.MAIN_MEMORY;
		}

		if (isSDCardAsRemovable) {
			return StorageType.SD_CARD;
		} else {
			return StorageType.USER_MEMORY;
		}
	}
	
	/**
	 * Returns false when both paths are blank, or when equalsIgnoreCaseNonBlank matches them.
	 * Otherwise it returns true, and the stored path is rewritten.
	 */
	private boolean isDoUpdateSavePath(String oldSavePath, String newSavePath) {
		if (!(StringUtils.isBlank(oldSavePath) && StringUtils.isBlank(newSavePath))) {
				if (!StringUtils.equalsIgnoreCaseNonBlank(oldSavePath, newSavePath)) {
					return true;
				}
		}
		
		return false;
	}

	/**
	 * Moves the app directory on primary external storage to the new storage root. It returns 0 on
	 * success, -1877540348 when the new root is blank, and -1877540349 when the move fails or the
	 * context is gone.
	 */
	private int moveContent(boolean isSDCardAsRemovable) {
		Context context = _contextWeakReference.get();
		if (context != null) {
			// Starts empty so that, when external storage is not mounted, the old path is just a
			// slash followed by the package name.
			String oldBasePath = "";
			String newBasePath;
			// Both branches build the same old path and differ only in the destination root. The
			// flag is the one upgrade2 read before its database step.
			if (isSDCardAsRemovable) {
				// SDカード共有型になった場合
				// エミュレート内部ストレージ→SDカード
				if ("mounted".equals(Environment.getExternalStorageState())) {
					oldBasePath = Environment.getExternalStorageDirectory().getPath();
				}
				oldBasePath += "/" + context.getPackageName();
				newBasePath = BridgeFileUtils.getExternalStoragePath(context);
			} else {
				// SDカード共有型になっていない場合
				// エミュレート内部ストレージ→ユーザーデータ領域
				if ("mounted".equals(Environment.getExternalStorageState())) {
					oldBasePath = Environment.getExternalStorageDirectory().getPath();
				}
				oldBasePath += "/" + context.getPackageName();
				newBasePath = HttpClientFactory.getUserMemoryPath(context);
			}
			// A blank destination is rejected before any file is touched.
			if (StringUtils.isBlank(newBasePath)) {
				return -1877540348;
			}
			if (BridgeFileUtils.moveFile(oldBasePath, newBasePath)) {
				return 0;
			}
		}
		return -1877540349;
	}

	/**
	 * Rewrites one book's SAVE_FLAG, SAVE_PATH and TEMP_SAVE_PATH for the storage chosen by
	 * getNewSaveMemory. SQL errors are logged and swallowed, so it returns true even when the
	 * update fails, and the loop in upgradeBookContent2 goes on with the next book.
	 */
	private boolean updateSaveInfo(BookContentInfo content, boolean isSDCardAsRemovable,
			DatabaseWrapper database) {

		int oldSaveFlag = content.saveFlag;

		StorageType newSaveMemory = getNewSaveMemory(oldSaveFlag, isSDCardAsRemovable);
		String newSavePath = "";
		String newTempSavePath = "";
		// Paths are generated only for books whose state is not 0. A state-0 book keeps empty new
		// paths, so when the update runs, its stored paths become empty strings.
		if (content.state != 0) {
			newSavePath = NetUtils.bookshelfPath(_contextWeakReference.get(),
					newSaveMemory, content.userId, content.bookId);
			newTempSavePath = NetUtils.tempContentPath(
					_contextWeakReference.get(), newSaveMemory, content.userId,
					content.bookId);
		}

		// Either change alone triggers the write. A book already on the target storage is still
		// rewritten when its recorded path differs from the newly generated one.
		boolean convertToNewMomory = (oldSaveFlag != newSaveMemory.value);
		boolean saveDeleted = isDoUpdateSavePath(content.savePath, newSavePath);

		if (convertToNewMomory || saveDeleted) {

			// 保存フラグと保存先パスを更新する
			SQLiteStatement statement = null;
			// The inner finally closes the statement before the outer catches log the error, so a
			// failing execute still releases it.
			try {
				try {
					statement = database.database.compileStatement(
							"UPDATE BOOK_CONTENTINFO_TBL SET "
									+ "SAVE_PATH=?, SAVE_FLAG=?, TEMP_SAVE_PATH=? WHERE "
									+ "USER_ID=? AND BOOK_ID=? ");
					statement.bindString(1, newSavePath);
					statement.bindLong(2, newSaveMemory.value);
					statement.bindString(3, newTempSavePath);
					DatabaseHelper.bindStringOrEmpty(statement, 4, content.userId);
					DatabaseHelper.bindStringOrEmpty(statement, 5, content.bookId);
					statement.execute();
				} finally {
					if (statement != null)statement.close();
				}
			} catch (SQLException e) {
				ErrorLogger.logError(e, -1875769087);
			} catch (Throwable e) {
				ErrorLogger.logError(e, -1875769086);
			}
		}

		return true;
	}

	/**
	 * SDカードに保存されるファイルのディレクトリパスが変更された場合の保存パス更新処理<br/>
	 * (すべてのコンテンツの保存先パス更新)
	 * 
	 * @return
	 * 		[0 ： 保存パス更新処理が問題なく完了]<br/>
	 * 		[0以外 ： 処理の実行に失敗した ]
	 */
	private int updateSavePathForChangedSDPath() {
		// 新しい保存パスはSDカードのものを生成する
		StorageType oldStorageTypeIfCardChanged = StorageType.SD_CARD;

		// All books are updated in one transaction.
		SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(_contextWeakReference.get());
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			DatabaseUtils.beginTransaction(database);
			
			// Only books from findSavedBooks are visited. Paths are regenerated only for a book
			// with a non-blank save path and no index file at that path; books whose index is
			// still found where recorded are left alone.
			TableAccessor booksDao = new TableAccessor(database, 0);
			ArrayList<BookContentInfo> books = booksDao.findSavedBooks();
			for (BookContentInfo bookContentInfo : books) {
				
				// 保存パス情報が無い場合は処理不要
				if (!StringUtils.isBlank(bookContentInfo.savePath)) {
					// インデックスファイルが存在する場合は処理不要
					if (!BookIndex.exists(bookContentInfo.savePath)) {
						// このコンテンツの新しくなった保存パス情報を生成
						String newSavePath = NetUtils.bookshelfPath(_contextWeakReference.get(),
								oldStorageTypeIfCardChanged, bookContentInfo.userId, bookContentInfo.bookId);
						String newTmpSavePath =  NetUtils.tempContentPath(_contextWeakReference.get(), 
								oldStorageTypeIfCardChanged, bookContentInfo.userId, bookContentInfo.bookId);
						// 新しくなった保存パス情報でデータを更新
						booksDao.updateSavePath(
								bookContentInfo.userId,
								bookContentInfo.bookId,
								newSavePath,
								newTmpSavePath);
					}
				}
			}
			
			// Reached only after every book is processed. An exception from any update skips this
			// line, so endTransaction ends the transaction for all books together without the
			// success mark.
			DatabaseUtils.setTransactionSuccessful(database);
			
		} finally {
			DatabaseUtils.endTransaction(database);
		}

		// Returns 0 whenever the loop completes. Failures surface only as exceptions, which
		// doInBackground turns into its general error code.
		return 0;
	}

	/**
	 * Stops at the first non-zero code. If upgradeDb1 returns -1877540351, neither upgradeDb2 nor
	 * the file move runs.
	 */
	private int upgrade1() {
		int result = upgradeDb1();

		if (result != 0) {
			return result;
		}

		result = upgrade2();

		if (result != 0) {
			return result;
		}

		return 0;
	}

	private int upgrade2() {
		// Removability is read here for moveContent; upgradeBookContent2 reads it again for the
		// database step.
		boolean isSDCardAsRemovable = Environment.isExternalStorageRemovable();

		int result = upgradeDb2();

		if (result != 0) {
			return result;
		}

		// Runs only after upgradeDb2 has ended its transaction, so the file move is not part of
		// that transaction.
		result = moveContent(isSDCardAsRemovable);

		if (result != 0) {

			return result;
		}

		return 0;
	}

	/**
	 * Runs all first-stage changes in one transaction: authors, book columns and search strings,
	 * user state, error rows, then table drops. A DataAccessException yields -1877540351. Other
	 * exceptions escape to doInBackground, after endTransaction runs without the success mark.
	 */
	private int upgradeDb1() {

		SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(_contextWeakReference.get());
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			DatabaseUtils.beginTransaction(database);

			DatabaseWrapper databaseWrapper = new DatabaseWrapper(database);
			AuthorInfoTable authorDao = new AuthorInfoTable(database);

			upgradeAuthor(databaseWrapper,authorDao);
			upgradeBookContent1(databaseWrapper,authorDao);
			upgradeUserState(databaseWrapper);
			upgradeError(databaseWrapper);
			// Must stay last, because the earlier steps read tables that this call drops.
			deleteTables(databaseWrapper);

			DatabaseUtils.setTransactionSuccessful(database);

		} catch (DataAccessException e) {
			return -1877540351;
		} finally {
			DatabaseUtils.endTransaction(database);
		}
		return 0;
	}

	/**
	 * Rewrites save info for all books in one transaction. The transaction is marked successful
	 * even when upgradeBookContent2 returns false; that case only changes the returned code to
	 * -1877540350.
	 */
	private int upgradeDb2() {

		SQLiteOpenHelper helper = BookDatabaseHelper
				.getInstance(_contextWeakReference.get());
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			DatabaseUtils.beginTransaction(database);

			DatabaseWrapper databaseWrapper = new DatabaseWrapper(database);
			boolean result = upgradeBookContent2(databaseWrapper);

			int migrationResult = 0;
			if (!result) {
				migrationResult = -1877540350;
			}
			
			DatabaseUtils.setTransactionSuccessful(database);
			return migrationResult;
		} finally {
			DatabaseUtils.endTransaction(database);
		}
	}

	/**
	 * Copies author data into the table behind AuthorInfoTable, one inserted row per book-author
	 * pair from the join, so an author linked to three books yields three rows. The cursor is
	 * closed before inserting, and query errors are not caught here.
	 */
	private void upgradeAuthor(DatabaseWrapper databaseWrapper, AuthorInfoTable authorDao) {
		Cursor cursor = null;
		ArrayList<Author> authors;
		try {
			String sql = "SELECT REL.BOOK_ID, AUTHOR.AUTHOR_ID, "
					+ "AUTHOR.AUTHOR_NAME, AUTHOR.AUTHOR_NAME_KANA, "
					+ "AUTHOR.EXTENSION01, AUTHOR.EXTENSION02, AUTHOR.EXTENSION03, "
					+ "AUTHOR.EXTENSION04, AUTHOR.EXTENSION05 "
					+ "FROM AUTHOR_TBL AS AUTHOR INNER JOIN BOOK_AUTHOR_REL_TBL AS REL "
					+ "ON REL.AUTHOR_ID=AUTHOR.AUTHOR_ID ";

			cursor = databaseWrapper.database.rawQuery(sql, new String[] {});
			authors = authorDao.readRows(cursor);
		} finally {
			if (cursor != null)cursor.close();
		}
		if (!authors.isEmpty()) {
			for (Author author : authors) {
				authorDao.insert(author);
			}
		}
	}

	/**
	 * Fills the new book columns in three passes: one UPDATE from the old tables,
	 * CONTENT_MODIFIED_DATE from rows read through TableAccessor type 3, and SEARCH_STRING built
	 * from each book's authors. The UPDATE and the per-row modified-date writes rethrow on
	 * failure. A failed read of those rows, a failed author query or a failed search-string write
	 * logs and returns, leaving later work undone while the transaction continues.
	 */
	private void upgradeBookContent1(DatabaseWrapper databaseWrapper, AuthorInfoTable authorDao)
			throws DataAccessException {

		// Copies book and series columns from the old tables into BOOK_CONTENTINFO_TBL. Only books
		// with a BOOK_COMMON_TBL row are updated; series columns stay NULL without a series row.
		// LAST_PICKUP_DATE takes the latest of three dates: read 5, download 7, purchase 3 gives
		// 7. A NULL date makes its comparisons unknown, which can fall through to PURCHASE_DATE.
		// Any STATE other than 1 becomes 0.
		String sql = "UPDATE "
				+ "BOOK_CONTENTINFO_TBL SET "
				
				+ "BOOK_TITLE = ( SELECT BOOK_TITLE FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ), "

				+ "BOOK_TITLE_KANA = ( SELECT BOOK_TITLE_KANA FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ), "

				+ "SERIES_ID = ( SELECT SERIES_ID FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ), "

				+ "INDEX_OF_SERIES = ( SELECT INDEX_OF_SERIES FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ), "

				+ "DISPLAY_AUTHOR_NAME = ( SELECT DISPLAY_AUTHOR_NAME FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ), "

				+ "PUBLISHER = ( SELECT PUBLISHER FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ), "

				+ "PURCHASE_URL = ( SELECT PURCHASE_URL FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ), "

				+ "PH2_CATEGORY = ( SELECT PH2_CATEGORY FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ), "

				+ "BRAND = ( SELECT BRAND FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ), "

				+ "ISBN = ( SELECT ISBN FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ), "

				+ "SERIES_NAME = ( SELECT SERIES_TBL.SERIES_NAME FROM SERIES_TBL, BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID "
				+ "AND BOOK_COMMON_TBL.SERIES_ID=SERIES_TBL.SERIES_ID ), "

				+ "SERIES_NAME_KANA = ( SELECT SERIES_TBL.SERIES_NAME_KANA "
				+ "FROM SERIES_TBL, BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID "
				+ "AND BOOK_COMMON_TBL.SERIES_ID=SERIES_TBL.SERIES_ID ), "

				+ "PERCENT_POS = ( SELECT BOOK_READ_TBL.PERCENT_POS "
				+ "FROM BOOK_READ_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.USER_ID=BOOK_READ_TBL.USER_ID "
				+ "AND BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_READ_TBL.BOOK_ID ), "

				+ "LAST_PICKUP_DATE = "
				+ "( CASE "
				+ "WHEN ((LAST_READ_DATE >= DOWNLOAD_DATE) AND "
				+ "(LAST_READ_DATE >= PURCHASE_DATE)) THEN LAST_READ_DATE "
				+ "WHEN ((DOWNLOAD_DATE >= PURCHASE_DATE) AND "
				+ "(LAST_READ_DATE IS NULL OR DOWNLOAD_DATE >= LAST_READ_DATE)) THEN DOWNLOAD_DATE "
				+ "ELSE PURCHASE_DATE "
				+ "END ), "

				+ "STATE = ( CASE "
				+ "WHEN STATE <> 1 THEN 0 "
				+ "ELSE STATE "
				+ "END ), "

				+ "THUMBNAIL_URL = '' "

				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID = ( SELECT BOOK_COMMON_TBL.BOOK_ID "
				+ "FROM BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID ) "

				+ "OR BOOK_CONTENTINFO_TBL.BOOK_ID = ( SELECT BOOK_COMMON_TBL.BOOK_ID "
				+ "FROM SERIES_TBL, BOOK_COMMON_TBL "
				+ "WHERE BOOK_CONTENTINFO_TBL.BOOK_ID=BOOK_COMMON_TBL.BOOK_ID "
				+ "AND BOOK_COMMON_TBL.SERIES_ID=SERIES_TBL.SERIES_ID ) "
				;

		try {
			databaseWrapper.database.execSQL(sql);
		} catch (SQLException e) {
			ErrorLogger.logError(e, -1875769343);
			// A failure here rolls back the whole upgradeDb1 transaction.
			throw e;
		}

		// CONTENT_MODIFIED_DATE が未設定の書籍のみ値を更新する
		TableAccessor content2Dao = new TableAccessor(databaseWrapper.database, 3);

		ArrayList<DownloadResumeInfo> content2s;
		try {
			// Empty selection, arguments and order read every row. If this read fails, both the
			// modified-date pass and the search-string pass are skipped.
			content2s = content2Dao.queryRows("", new String[] {}, "");
		} catch (SQLException e) {
			ErrorLogger.logError(e, -1876425215);
			return;
		} catch (Throwable e) {
			ErrorLogger.logError(e, -1876425214);
			return;
		}
		if (content2s.isEmpty()) {
			content2s = new ArrayList<DownloadResumeInfo>();
		}
		if (content2s.size() > 0) {
			TableAccessor bookDao = new TableAccessor(databaseWrapper.database, 0);
			String tableName = bookDao.name;
			for (DownloadResumeInfo content2 : content2s) {
				try {
					// A row with no matching book, or whose book already has a modified date,
					// changes nothing. A book with a blank CONTENT_MODIFIED_DATE takes the date
					// stored in the matching row.
					BookContentInfo book = bookDao.findBook(content2.userId, content2.bookId);
					if (book != null && StringUtils.isBlank(book.contentModifiedDate)) {
						String modifiedDateSql = "UPDATE " + tableName + " SET "
								+ "CONTENT_MODIFIED_DATE=? "
								+ "WHERE USER_ID=? "
								+ "AND BOOK_ID=?";
						SQLiteStatement statement = null;
						try {
							statement = databaseWrapper.database.compileStatement(modifiedDateSql);
							DatabaseHelper.bindStringOrEmpty(statement, 1, content2.contentModifiedDate);
							DatabaseHelper.bindStringOrEmpty(statement, 2, content2.userId);
							DatabaseHelper.bindStringOrEmpty(statement, 3, content2.bookId);
							
							statement.execute();
						} finally {
							if (statement != null)statement.close();
						}
					}
				} catch (SQLException e) {
					ErrorLogger.logError(e, -1875767295);
					// The first failing row rolls back the whole upgradeDb1 transaction.
					throw e;
				} catch (Throwable e) {
					// Non-SQL failures are wrapped in RuntimeException, which upgradeDb1 does not
					// catch, so they reach doInBackground's general error code.
					ErrorLogger.logError(e, -1875767294);
					throw new RuntimeException(e);
				}
			}
		}

		// 書籍ごとの著者情報から検索文字列を構築する
		String authorTableName = authorDao.name;
		
		ArrayList<DatabaseWrapper.SearchEntry> searchEntries = new ArrayList<DatabaseWrapper.SearchEntry>();
		TableAccessor contentDao = new TableAccessor(databaseWrapper.database, 0);
		// Every book row is visited. Authors are matched by BOOK_ID alone, so every user's row for
		// one book gets the same author list.
		ArrayList<BookContentInfo> books = contentDao.findAllBooks();
		for (BookContentInfo book : books) {

			// 書籍に対応するAuthorInfo群を取得する
			AuthorInfoTable bookAuthorDao = new AuthorInfoTable(databaseWrapper.database);
			ArrayList<Author> authors;
			try {
				authors = bookAuthorDao.query(
						" WHERE BOOK_ID=? ", new String[]{ book.bookId }, "");
			} catch (SQLException e) {
				ErrorLogger.logError(e, -1876883711);
				return;
			} catch (Throwable e) {
				ErrorLogger.logError(e, -1876883710);
				return;
			}
			if (authors.isEmpty()) {
				authors = new ArrayList<Author>();
			}

			// 著者情報がある場合は検索用の構造体を構築する
			if (authors.size() > 0) {
				DatabaseWrapper.SearchEntry entry = new DatabaseWrapper.SearchEntry();
				entry.userId = book.userId;
				entry.bookId = book.bookId;
				entry.bookTitle = book.bookTitle;
				entry.bookTitleKana = book.bookTitleKana;
				entry.publisher = book.publisher;

				StringBuilder builder1 = new StringBuilder();
				StringBuilder builder2 = new StringBuilder();
				// Names and kana are each joined with CRLF in author order; authors A and B give
				// A\r\nB, with no trailing separator.
				for (Author author : authors) {
					if (builder1.length() != 0) {
						builder1.append("\r\n");
					}
					builder1.append(author.authorName);
					if (builder2.length() != 0) {
						builder2.append("\r\n");
					}
					builder2.append(author.authorNameKana);
				}
				entry.authorName = builder1.toString();
				entry.authorNameKana = builder2.toString();

				searchEntries.add(entry);
			}
		}

		// 登録すべきSearchStringがある場合
		if (!searchEntries.isEmpty()) {
			// Each search string is title, title kana, author names, author kana and publisher,
			// separated by CRLF. For title T, kana t, authors A and B with kana a and b, and
			// publisher P, it is T\r\nt\r\nA\r\nB\r\na\r\nb\r\nP. StringBuilder appends a null
			// field as the text null.
			for (DatabaseWrapper.SearchEntry entry : searchEntries) {
				StringBuilder builder = new StringBuilder();
				builder.append(entry.bookTitle);
				builder.append("\r\n");
				builder.append(entry.bookTitleKana);
				builder.append("\r\n");
				builder.append(entry.authorName);
				builder.append("\r\n");
				builder.append(entry.authorNameKana);
				builder.append("\r\n");
				builder.append(entry.publisher);
				String searchString = builder.toString();
				
				SQLiteStatement statement = null;
				try {
					try {
						statement = databaseWrapper.database
								.compileStatement("UPDATE BOOK_CONTENTINFO_TBL SET SEARCH_STRING=? WHERE "
										+ "USER_ID=? AND BOOK_ID=? ");
						statement.bindString(1, searchString);
						DatabaseHelper.bindStringOrEmpty(statement, 2, entry.userId);
						DatabaseHelper.bindStringOrEmpty(statement, 3, entry.bookId);
						statement.execute();
					} finally {
						if (statement != null)statement.close();
					}
				} catch (SQLException e) {
					// A failed write stops the pass, and later entries keep their old
					// SEARCH_STRING. Nothing is rethrown, so upgradeDb1 still marks its
					// transaction successful.
					ErrorLogger.logError(e, -1875769087);
					return;
				} catch (Throwable e) {
					ErrorLogger.logError(e, -1875769086);
					return;
				}
			}
		}

	}

	/**
	 * Copies EXTENSION01 into APP_ID for every ERROR_TBL row. A failure is only logged, and the
	 * rest of upgradeDb1 goes on.
	 */
	private void upgradeError(DatabaseWrapper databaseWrapper) {
		try {
			String sql = "UPDATE ERROR_TBL SET APP_ID = EXTENSION01 ";

			databaseWrapper.database.execSQL(sql);
		} catch (SQLException e) {
			ErrorLogger.logError(e, -1875769599);
			return;
		}
	}

	/**
	 * Copies SYNC_DATE into DISPLAY_LAST_SYNC_DATE for every USER_STATE_TBL row. A failure is only
	 * logged, and the rest of upgradeDb1 goes on.
	 */
	private void upgradeUserState(DatabaseWrapper databaseWrapper) {
		try {
			String sql = "UPDATE USER_STATE_TBL SET DISPLAY_LAST_SYNC_DATE = SYNC_DATE ";

			databaseWrapper.database.execSQL(sql);
		} catch (SQLException e) {
			ErrorLogger.logError(e, -1875769855);
			return;
		}
	}

	private boolean upgradeBookContent2(DatabaseWrapper databaseWrapper) {
		// Read once, so every book in the loop is mapped with the same value.
		boolean isSDCardAsRemovable = Environment.isExternalStorageRemovable();

		// 書籍テーブルのすべてのレコードに対して保存先情報の更新をかける
		TableAccessor booksTable = new TableAccessor(
				databaseWrapper.database, 0);

		// updateSaveInfo never reports failure.
		ArrayList<BookContentInfo> books = booksTable.findAllBooks();
		
		// Starts true, so an empty book table counts as success; it turns false only if some
		// book's update reports failure.
		boolean result = true;
		for (BookContentInfo book : books) {
			if (!updateSaveInfo(book, isSDCardAsRemovable, databaseWrapper)) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public Integer doInBackground(UpgradeType... params) {

		// Only the first argument is used. It is stored before the switch so onPostExecute can
		// report it even when the migration fails.
		UpgradeType customize = params[0];
		_customize = customize;

		try {

			int resultCode = 0;

			// Types without a case, such as NOT, do no migration but still reach the settings
			// update below. A null type throws inside the try and becomes -1877540607.
			switch (customize) {

			case UPGRADE1:
				resultCode = upgrade1();
				// A non-zero code returns at once, skipping the settings update.
				if (resultCode != 0) return resultCode;
				break;

			case UPGRADE2:
				resultCode = upgrade2();
				if (resultCode != 0) return resultCode;
				break;

			case UPDATE_SAVEPATH_FOR_CHANGED_SD_PATH:
			{
				// SDカード領域のパス変更に伴う、
				// データの保存パス情報更新処理
				resultCode = updateSavePathForChangedSDPath();

				// In the SD path case a non-zero code is reported but not returned, and the task
				// still ends with 0.
				if (resultCode != 0) {
					ErrorReporter.reportErrorCode(
							_contextWeakReference.get(),
							resultCode,"");
				}
			}
			break;

			}
			
			// SDカードのパス変更対応の場合は保存先設定を更新しない
			if (customize != UpgradeType.UPDATE_SAVEPATH_FOR_CHANGED_SD_PATH) {
				// 「SDカード共有型判定」をアプリの設定に書き込む
				AppSettings settings = AppSettings.getInstance(_contextWeakReference.get());
				// Removable external storage is recorded as SD_CARD and any other storage as
				// USER_MEMORY, the same choice getNewSaveMemory makes for flags other than 1.
				settings.storageType = Environment.isExternalStorageRemovable() ?
						StorageType.SD_CARD : StorageType.USER_MEMORY;
				settings.save();
			}

		} catch (Throwable e) {

			// Any exception from any stage, including those rethrown by upgradeBookContent1, ends
			// here with one general code, so the listener cannot tell which stage failed.
			return -1877540607;
		}
		return 0;
	}

	@Override
	public void onPostExecute(Integer result) {
		
		// With no listener, the result is dropped.
		if (_listener != null) {
			_listener.onCompleteMigration(result, _customize);
		}
	}

	/**
	 * Receives the final code and _customize, which is the type given to doInBackground.
	 */
	public interface OnMigrationListener {
		/**
		 * 移行完了時に呼び出されます。
		 * @param resultCode
		 * 			処理結果（0なら正常終了、それ以外は異常）
		 * @param migrationType 
		 * 			移行したType
		 */
		void onCompleteMigration(int resultCode, UpgradeType migrationType);
	}
}
