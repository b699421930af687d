/*
 * Wraps one EntryRecord row of MARK_TBL and provides static operations that list, insert, rewrite,
 * soft-delete and delete such rows for one user and book. Each operation reads commonInfo the same
 * way: first is the user id, second the book id, third the device type written to rows
 * (markDeleted excepted), and fourth the device type that picks the default color. The write
 * methods build a fresh EntryRecord from markInfo, turn null isbn, publisher and description into
 * empty strings, clear syncDate, and replace an invalid color in pageCount with the default. Query
 * and statement failures are logged and yield null or nothing, while SqlTable inserts and updates
 * are not caught here.
 */
package unnamed;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Date;

public final class Mark {
	public final EntryRecord data;

	public Mark() {
		this.data = new EntryRecord();
	}
	
	/**
	 * A result of -1 from the parser becomes 0, so "12" gives 12 and "-1" gives 0; other values
	 * pass through unchanged.
	 */
	public final int getNumericId() {
		int v;
		v = StringUtils.parseDecimalOrMinusOne(this.data.percentPos);
		if (v == -1) {
			v = 0;
		}
		return v;
	}

	public final void setNumericId(int value) {
		// Stores the number as decimal text, so 7 becomes "7".
		this.data.percentPos = String.valueOf(value);
	}

	public static int defaultColor(final String deviceType) {
		// A case-insensitive match on either of two device types selects the first color and
		// anything else the second; both are six hex digits, so their top byte, the alpha, is 0.
		if (StringUtils.equalsIgnoreCaseNonBlank(deviceType, "MCBook") || 
			StringUtils.equalsIgnoreCaseNonBlank(deviceType, "EPUBX")) {
			return Integer.parseInt("fba9db", 16);
		} else {
			return Integer.parseInt("6daad8", 16);
		}
	}

	/**
	 * parseColor accepts only six or eight hex digits. The value is padded to six digits, so
	 * 0x0000ff becomes "#0000ff", while negative ints give eight digits and are read
	 * as ARGB. 0 is a mark without a color and stays invalid, so it takes the default.
	 */
	public static boolean isValidColor(final int colorValue) {
		if (colorValue == 0) {
			return false;
		}
		// Any exception from formatting or parsing counts as an invalid color.
		try {
			Color.parseColor('#' + String.format("%06x", colorValue));
			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Shares the record passed in rather than copying it, so later changes to src show through
	 * this Mark.
	 */
	public Mark(final EntryRecord src) {
		new EntryRecord();
		this.data = src;
	}
	
	/**
	 * Returns the user's marks for one book with DELETE_FLAG 0, oldest UPDATE_DATE first; yields
	 * null when the query throws and an empty list when nothing matches.
	 */
	public static ArrayList<Mark> listByBook(final SQLiteDatabase db, final ProviderFactory commonInfo) {
		final ArrayList<Mark> dstList;
		dstList = new ArrayList<Mark>();
		final SqlTable tableAccessor;
		tableAccessor = new SqlTable(db, 0);
		final ArrayList<String> argList;
		// Arguments must follow the placeholder order: user id, book id, then DELETE_FLAG 0 as
		// text.
		argList = Preconditions2.argsOf((String) commonInfo.first, (String) commonInfo.second);
		argList.add(String.valueOf(0));
		final String whereExpr;
		whereExpr = " WHERE USER_ID=? AND BOOK_ID=? AND DELETE_FLAG=? ";
		final String orderByExpr;
		orderByExpr = " ORDER BY UPDATE_DATE ASC ";
		final String[] whereArgs;
		whereArgs = argList.toArray(new String[argList.size()]);
		final ArrayList<EntryRecord> markList;
		try {
			markList = tableAccessor.queryRows(whereExpr, whereArgs, orderByExpr);
		} catch (SQLException e) {
			ErrorLogger.log(e, -1876557309);
			return null;
		} catch (Throwable t) {
			ErrorLogger.log(t, -1876557308);
			return null;
		}
		final ArrayList<EntryRecord> src;
		if (markList.isEmpty()) {
			src = new ArrayList<EntryRecord>();
		} else {
			src = markList;
		}
		for (final EntryRecord rec : src) {
			final Mark mark;
			mark = new Mark(rec);
			dstList.add(mark);
		}
		return dstList;
	}
	
	/**
	 * Inserts a new mark built from markInfo and commonInfo and returns a Mark over the inserted
	 * record; errors from the insert propagate to the caller.
	 */
	public static Mark create(final SQLiteDatabase db, final ProviderFactory commonInfo, final Mark markInfo) {
		final Date dtAll;
		dtAll =  new Date();
		final String updateDate;
		// inputDate and updateDate come from the same instant through two formatting helpers;
		// inputDate, together with user and book id, is what deleteMark and markDeleted match rows
		// on.
		updateDate = BookViewerHelper.formatDateTimeMillis(dtAll);
		final String syncDate;
		syncDate = BookViewerHelper.formatDateTime(dtAll);
		final EntryRecord data;
		data = new EntryRecord();
		data.inputDate = updateDate;
		data.userId = (String) commonInfo.first;
		data.bookId = (String) commonInfo.second;
		// Going through getNumericId stores a percentPos that reads as -1 as "0".
		data.percentPos = String.valueOf(markInfo.getNumericId());
		data.pageCount = markInfo.data.pageCount;
		data.name = markInfo.data.name;
		data.author = markInfo.data.author;
		final String bookInfoIsbn;
		bookInfoIsbn = markInfo.data.isbn;
		if (bookInfoIsbn == null) {
			data.isbn = "";
		} else {
			data.isbn = bookInfoIsbn;
		}
		final String bookInfoPublisher;
		bookInfoPublisher = markInfo.data.publisher;
		if (bookInfoPublisher == null) {
			data.publisher = "";
		} else {
			data.publisher = bookInfoPublisher;
		}
		final String bookInfoTitle;
		bookInfoTitle = markInfo.data.description;
		if (bookInfoTitle == null) {
			data.description = "";
		} else {
			data.description = bookInfoTitle;
		}
		// A new mark always starts with rating 0, DELETE_FLAG 0 and an empty syncDate.
		data.rating = 0;
		data.deleteFlag = 0;
		data.contentType = markInfo.data.contentType;
		// The device type stored on the row comes from commonInfo.third, while the default color
		// is chosen from commonInfo.fourth.
		data.deviceType = (String) commonInfo.third;
		data.updateDate = syncDate;
		data.syncDate = "";
		final int colorValue;
		// pageCount carries the mark color here: 0, or anything Color.parseColor rejects, is
		// replaced by the default for the device type.
		colorValue = data.pageCount;
		if (!isValidColor(colorValue)) {
			data.pageCount = defaultColor((String) commonInfo.fourth);
		}
		final SqlTable tableAccessor;
		tableAccessor = new SqlTable(db, 0);
		tableAccessor.insertMarker(data);
		return new Mark(data);
	}
	
	/**
	 * Removes the row outright, matched on INPUT_DATE, USER_ID and BOOK_ID; errors are logged and
	 * swallowed, and nothing is returned, so callers cannot tell whether a row went away.
	 */
	public static void deleteMark(final SQLiteDatabase db, final ProviderFactory commonInfo, final Mark markInfo) {
		final EntryRecord p;
		p = markInfo.data;
		final String inputDate;
		inputDate = p.inputDate;
		final String userId;
		userId = (String) commonInfo.first;
		final String bookId;
		bookId = (String) commonInfo.second;
		SQLiteStatement stmt;
		stmt = null;
		try {
			try {
				final String query;
				query = "DELETE FROM MARK_TBL WHERE INPUT_DATE=? AND USER_ID=? AND BOOK_ID=? ";
				stmt = db.compileStatement(query);
				// bindString does not accept null, so each missing key is bound as an empty string
				// instead.
				if (inputDate == null) {
					stmt.bindString(1, "");
				} else {
					stmt.bindString(1, inputDate);
				}
				if (userId == null) {
					stmt.bindString(2, "");
				} else {
					stmt.bindString(2, userId);
				}
				if (bookId == null) {
					stmt.bindString(3, "");
				} else {
					stmt.bindString(3, bookId);
				}
				stmt.execute();
			} finally {
				// The inner finally closes the statement on success and on failure; the outer
				// catches then log with separate codes.
				if (stmt != null) {
					stmt.close();
				}
			}
		} catch (SQLException e) {
			ErrorLogger.log(e, -1876556541);
			return;
		} catch (Throwable t) {
			ErrorLogger.log(t, -1876556540);
			return;
		}
		final EntryRecord newRowData;
		newRowData = new EntryRecord();
		newRowData.inputDate = inputDate;
		newRowData.userId = userId;
		newRowData.bookId = bookId;
		newRowData.percentPos = String.valueOf(markInfo.getNumericId());
		newRowData.pageCount = p.pageCount;
		newRowData.name = p.name;
		newRowData.author = p.author;
		newRowData.isbn = p.isbn;
		newRowData.publisher = p.publisher;
		newRowData.description = p.description;
		newRowData.rating = p.rating;
		newRowData.deleteFlag = p.deleteFlag;
		newRowData.contentType = p.contentType;
		newRowData.deviceType = (String) commonInfo.third;
		newRowData.updateDate = p.updateDate;
		newRowData.syncDate = "";
		new Mark(newRowData);
		return;
	}
	
	/**
	 * Soft delete: the row stays but gets DELETE_FLAG 1, a fresh UPDATE_DATE and an empty
	 * SYNC_DATE. Returns null on failure. The returned deviceType is taken from markInfo rather than
	 * from commonInfo.third.
	 */
	public static Mark markDeleted(final SQLiteDatabase db, final ProviderFactory commonInfo, final Mark markInfo) {
		final String syncDate;
		syncDate = Preconditions2.currentDateString();
		final EntryRecord data;
		data = new EntryRecord();
		data.inputDate = markInfo.data.inputDate;
		data.userId = (String) commonInfo.first;
		data.bookId = (String) commonInfo.second;
		data.percentPos = String.valueOf(markInfo.getNumericId());
		data.pageCount = markInfo.data.pageCount;
		data.name = markInfo.data.name;
		data.author = markInfo.data.author;
		final String bookInfoIsbn;
		bookInfoIsbn = markInfo.data.isbn;
		if (bookInfoIsbn == null) {
			data.isbn = "";
		} else {
			data.isbn = bookInfoIsbn;
		}
		final String bookInfoPublisher;
		bookInfoPublisher = markInfo.data.publisher;
		if (bookInfoPublisher == null) {
			data.publisher = "";
		} else {
			data.publisher = bookInfoPublisher;
		}
		final String bookInfoTitle;
		bookInfoTitle = markInfo.data.description;
		if (bookInfoTitle == null) {
			data.description = "";
		} else {
			data.description = bookInfoTitle;
		}
		data.rating = markInfo.data.rating;
		data.deleteFlag = 1;
		data.contentType = markInfo.data.contentType;
		data.deviceType = markInfo.data.deviceType;
		data.updateDate = syncDate;
		data.syncDate = "";
		final int colorValue;
		colorValue = data.pageCount;
		if (!isValidColor(colorValue)) {
			data.pageCount = defaultColor((String) commonInfo.fourth);
		}
		final String inputDate;
		inputDate = data.inputDate;
		final String userId;
		userId = data.userId;
		final String bookId;
		bookId = data.bookId;
		final String updateDate;
		updateDate = data.updateDate;
		SQLiteStatement stmt;
		stmt = null;
		try {
			try {
				final String query;
				query = "UPDATE MARK_TBL SET DELETE_FLAG=?, UPDATE_DATE=?, SYNC_DATE=? WHERE INPUT_DATE=? AND USER_ID=? AND BOOK_ID=? ";
				stmt = db.compileStatement(query);
				// Placeholders are bound 1 to 6 in query order: DELETE_FLAG 1, the new
				// UPDATE_DATE, an empty SYNC_DATE, then the three key columns.
				stmt.bindLong(1, 1);
				if (updateDate == null) {
					stmt.bindString(2, "");
				} else {
					stmt.bindString(2, updateDate);
				}
				stmt.bindString(3, "");
				if (inputDate == null) {
					stmt.bindString(4, "");
				} else {
					stmt.bindString(4, inputDate);
				}
				if (userId == null) {
					stmt.bindString(5, "");
				} else {
					stmt.bindString(5, userId);
				}
				if (bookId == null) {
					stmt.bindString(6, "");
				} else {
					stmt.bindString(6, bookId);
				}
				// Only the three SET columns reach the database; the color fallback and the other
				// copied fields end up only in the returned Mark.
				stmt.execute();
			} finally {
				if (stmt != null) {
					stmt.close();
				}
			}
		} catch (SQLException e) {
			ErrorLogger.log(e, -1876556795);
			return null;
		} catch (Throwable t) {
			ErrorLogger.log(t, -1876556794);
			return null;
		}
		return new Mark(data);
	}

	/**
	 * Rewrites the row from markInfo through SqlTable.updateMarker and keeps markInfo's own
	 * updateDate; replace differs only in stamping the current date.
	 */
	public static Mark update(final SQLiteDatabase db, final ProviderFactory commonInfo, final Mark markInfo) {
		final EntryRecord data;
		data = new EntryRecord();
		final EntryRecord src;
		src = markInfo.data;
		final String updateDate;
		updateDate = src.inputDate;
		data.inputDate = updateDate;
		data.userId = (String) commonInfo.first;
		data.bookId = (String) commonInfo.second;
		data.percentPos = String.valueOf(markInfo.getNumericId());
		data.pageCount = src.pageCount;
		data.name = src.name;
		data.author = src.author;
		final String bookInfoIsbn;
		bookInfoIsbn = src.isbn;
		if (bookInfoIsbn == null) {
			data.isbn = "";
		} else {
			data.isbn = bookInfoIsbn;
		}
		final String bookInfoPublisher;
		bookInfoPublisher = src.publisher;
		if (bookInfoPublisher == null) {
			data.publisher = "";
		} else {
			data.publisher = bookInfoPublisher;
		}
		final String bookInfoTitle;
		bookInfoTitle = src.description;
		if (bookInfoTitle == null) {
			data.description = "";
		} else {
			data.description = bookInfoTitle;
		}
		data.rating = src.rating;
		data.deleteFlag = src.deleteFlag;
		data.contentType = src.contentType;
		data.deviceType = (String) commonInfo.third;
		data.updateDate = src.updateDate;
		data.syncDate = "";
		final int colorValue;
		colorValue = data.pageCount;
		if (!isValidColor(colorValue)) {
			data.pageCount = defaultColor((String) commonInfo.fourth);
		}
		final SqlTable tableAccessor;
		tableAccessor = new SqlTable(db, 0);
		tableAccessor.updateMarker(data);
		return new Mark(data);
	}
	
	/**
	 * Same rewrite as update, except that updateDate is set to the current date string, so the row
	 * counts as freshly changed.
	 */
	public static Mark replace(final SQLiteDatabase db, final ProviderFactory commonInfo, final Mark markInfo) {
		final String infoDate;
		infoDate = Preconditions2.currentDateString();
		final EntryRecord data;
		data = new EntryRecord();
		data.inputDate =  markInfo.data.inputDate;
		data.userId =  (String) commonInfo.first;
		data.bookId =  (String) commonInfo.second;
		data.percentPos =  String.valueOf(markInfo.getNumericId());
		data.pageCount =  markInfo.data.pageCount;
		data.name =  markInfo.data.name;
		data.author =  markInfo.data.author;
		final String bookInfoIsbn;
		bookInfoIsbn = markInfo.data.isbn;
		if (bookInfoIsbn == null) {
			data.isbn =  "";
		} else {
			data.isbn =  bookInfoIsbn;
		}
		final String bookInfoPublisher;
		bookInfoPublisher = markInfo.data.publisher;
		if (bookInfoPublisher == null) {
			data.publisher =  "";
		} else {
			data.publisher =  bookInfoPublisher;
		}
		final String bookInfoTitle;
		bookInfoTitle = markInfo.data.description;
		if (bookInfoTitle == null) {
			data.description =  "";
		} else {
			data.description = bookInfoTitle;
		}
		data.rating =  markInfo.data.rating;
		data.deleteFlag =  markInfo.data.deleteFlag;
		data.contentType =  markInfo.data.contentType;
		data.deviceType =  (String) commonInfo.third;
		data.updateDate =  infoDate;
		data.syncDate =  "";
		final int colorValue;
		colorValue = data.pageCount;
		if (!isValidColor(colorValue)) {
			data.pageCount = defaultColor((String) commonInfo.fourth);
		}
		final SqlTable tableAccessor;
		tableAccessor = new SqlTable(db, 0);
		tableAccessor.updateMarker(data);
		return new Mark(data);
	}
	
	/**
	 * Returns rows for the user and book whose MARKER column is the empty string, oldest
	 * UPDATE_DATE first, with any DELETE_FLAG; yields null when the query throws.
	 */
	public static ArrayList listByMarker(final SQLiteDatabase db, final ProviderFactory commonInfo) {
		final ArrayList<Object> markList;
		markList = new ArrayList<Object>();
		final SqlTable tableAccessor;
		tableAccessor = new SqlTable(db, 0);
		final String clientId;
		clientId = (String) commonInfo.first;
		final String productId;
		productId = (String) commonInfo.second;
		final ArrayList<String> argList;
		argList = new ArrayList<String>();
		argList.add(clientId);
		argList.add(productId);
		argList.add("");
		final String whereExpr;
		whereExpr = " WHERE USER_ID=? AND BOOK_ID=? AND MARKER=? ";
		final String orderByExpr;
		orderByExpr = " ORDER BY UPDATE_DATE ASC ";
		final String[] whereArgs;
		whereArgs = argList.toArray(new String[argList.size()]);
		final ArrayList appMarkRecs;
		try {
			appMarkRecs = tableAccessor.queryRows(whereExpr, whereArgs, orderByExpr);
		} catch (SQLException e) {
			ErrorLogger.log(e, -1876557305);
			return null;
		} catch (Throwable t) {
			ErrorLogger.log(t, -1876557304);
			return null;
		}
		final ArrayList src;
		if (appMarkRecs.isEmpty()) {
			src = new ArrayList();
		} else {
			src = appMarkRecs;
		}
		// The list is raw, so each element is cast to EntryRecord before being wrapped.
		for (final Object elem : src) {
			final EntryRecord entryRecord;
			entryRecord = (EntryRecord) elem;
			final Mark appMark;
			appMark = new Mark(entryRecord);
			markList.add(appMark);
		}
		return markList;
	}
}
