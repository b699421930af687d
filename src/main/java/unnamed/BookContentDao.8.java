package unnamed;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

/**
 * Data access for the book shelf; each query returns one row per author, built from raw SQL over
 * the content and author tables.
 */
public final class BookContentDao extends DatabaseHelper {

	/**
	 * A SQL selection fragment and its positional arguments. Each ? in selection takes the element
	 * of args at the same position.
	 */
	public static final class WhereClause {

		public StringBuilder selection = new StringBuilder();
		public final ArrayList<String> args;

		public WhereClause(final StringBuilder selection, final ArrayList<String> args) {
			new ArrayList<String>();
			this.selection = selection;
			this.args = args;
		}

	}

	/**
	 * Returns one BookContent per author, ordered by author kana name and then author id, with the
	 * request's limit and offset applied to authors rather than to books. Each row carries that
	 * author's book count, total data set size and oldest download date. Failures are wrapped in
	 * DataAccessException, with separate codes for SQLException and any other Throwable.
	 */
	public ArrayList<BookContent> queryBooks3(final BookListRequest request) throws DataAccessException {

		if (request.isMyListFiltered()) {

			// 本棚のAND条件を組み立てる
			final WhereClause whereClause = buildContentClause(request);
			final StringBuilder selection = whereClause.selection;
			final ArrayList<String> selectionArgs = whereClause.args;

			// The selection is inserted into the SQL four times (grouping, representative pick,
			// name lookup and outer filter), so its arguments are bound four times in the same
			// order.
			final ArrayList<String> queryArgs = new ArrayList<String>();
			queryArgs.addAll(selectionArgs);
			queryArgs.addAll(selectionArgs);
			queryArgs.addAll(selectionArgs);
			queryArgs.addAll(selectionArgs);

			// The innermost query groups by author and finds the latest LAST_PICKUP_DATE. The
			// middle query joins back the books with that date and keeps MAX(BOOK_ID), so ties
			// resolve to the largest id. The name subquery takes MIN of each name per author.
			// Books with no author row group under a NULL AUTHOR_ID, which matches nothing in the
			// outer equality joins, so they never appear. Each "WHERE " + selection is followed
			// directly by GROUP BY or ORDER BY, so the selection must end in whitespace. The outer
			// query puts "AND " before it, so it must not be empty.
			final String sql = "SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, AUTHOR.AUTHOR_ID AS AUTHOR_ID, AUTHOR.AUTHOR_NAME_KANA AS AUTHOR_NAME_KANA, AUTHOR.AUTHOR_NAME AS AUTHOR_NAME, AUTHOR_CONTENT.COUNT AS COUNT, AUTHOR_CONTENT.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, AUTHOR_CONTENT.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE " +
					"FROM " +
					"(" +
					"SELECT MAX(CONTENT.BOOK_ID) AS BOOK_ID, AUTHOR.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, AUTHOR.AUTHOR_ID AS AUTHOR_ID, AUTHOR.COUNT AS COUNT, AUTHOR.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, AUTHOR.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE " +
					"FROM (" +
					"SELECT MAX(CONTENT.LAST_PICKUP_DATE) AS LAST_PICKUP_DATE, AUTHOR.AUTHOR_ID AS AUTHOR_ID, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE " +
					"FROM " +
					"BOOK_CONTENTINFO_TBL AS CONTENT " +
					"LEFT JOIN " +
					"AUTHORINFO_TBL AS AUTHOR " +
					"ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID " +
					"WHERE " + selection.toString() +
					"GROUP BY AUTHOR.AUTHOR_ID " +
					") AS AUTHOR " +
					"LEFT JOIN " +
					"(" +
					"BOOK_CONTENTINFO_TBL AS CONTENT " +
					"LEFT JOIN " +
					"AUTHORINFO_TBL AS AUTHOR3 " +
					"ON CONTENT.BOOK_ID=AUTHOR3.BOOK_ID " +
					") AS CONTENT " +
					"ON AUTHOR.LAST_PICKUP_DATE=CONTENT.LAST_PICKUP_DATE AND AUTHOR.AUTHOR_ID=CONTENT.AUTHOR_ID "+
					"WHERE " + selection.toString() + "GROUP BY AUTHOR.AUTHOR_ID, AUTHOR.LAST_PICKUP_DATE, AUTHOR.COUNT " +
					") AS AUTHOR_CONTENT, " +
					"( " +
					"SELECT MIN(AUTHOR.AUTHOR_NAME_KANA) AS AUTHOR_NAME_KANA, MIN(AUTHOR.AUTHOR_NAME) AS AUTHOR_NAME, AUTHOR.AUTHOR_ID AS AUTHOR_ID "
					+ "FROM BOOK_CONTENTINFO_TBL AS CONTENT " +
					"LEFT JOIN AUTHORINFO_TBL AS AUTHOR "+
					"ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID "+
					"WHERE " + selection.toString()+
					"GROUP BY AUTHOR.AUTHOR_ID " +
					") AS AUTHOR, " +
					"BOOK_CONTENTINFO_TBL AS CONTENT " +
					"WHERE " +
					"CONTENT.BOOK_ID = AUTHOR_CONTENT.BOOK_ID AND " +
					"AUTHOR_CONTENT.AUTHOR_ID = AUTHOR.AUTHOR_ID AND " +
					selection.toString() +
					"ORDER BY AUTHOR.AUTHOR_NAME_KANA, AUTHOR.AUTHOR_ID " +
					buildLimitClause(request.limit, request.offset);

			final ArrayList<BookContent> books;
			// Closed in finally on both the success and the failure path.
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(sql, queryArgs.toArray(new String[queryArgs.size()]));
				books = readBookEntries(cursor);
			} catch (final SQLException e) {
				// The SQLException catch must stay first, or the Throwable catch would take these
				// errors and tag them with the other code.
				throw new DataAccessException(e, -1875836649);
			} catch (final Throwable t) {
				throw new DataAccessException(t, -1875836648);
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return books;
		}
		// 本棚のAND条件を組み立てる
		final WhereClause whereClause = buildContentClause(request);
		final StringBuilder selection = whereClause.selection;
		final ArrayList<String> selectionArgs = whereClause.args;

		final ArrayList<String> queryArgs = new ArrayList<String>();
		queryArgs.addAll(selectionArgs);
		queryArgs.addAll(selectionArgs);
		queryArgs.addAll(selectionArgs);
		queryArgs.addAll(selectionArgs);

		// This variant also left-joins BOOK_READ_TBL at every level, so READ columns are in scope
		// wherever the selection is inserted.
		String sql = "SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, AUTHOR.AUTHOR_ID AS AUTHOR_ID, AUTHOR.AUTHOR_NAME_KANA AS AUTHOR_NAME_KANA, AUTHOR.AUTHOR_NAME AS AUTHOR_NAME, AUTHOR_CONTENT.COUNT AS COUNT, AUTHOR_CONTENT.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, AUTHOR_CONTENT.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE " +
				"FROM " +
				"(" +
				"SELECT MAX(CONTENT.BOOK_ID) AS BOOK_ID, AUTHOR.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, AUTHOR.AUTHOR_ID AS AUTHOR_ID, AUTHOR.COUNT AS COUNT, AUTHOR.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, AUTHOR.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE " +
				"FROM (" +
				"SELECT MAX(CONTENT.LAST_PICKUP_DATE) AS LAST_PICKUP_DATE, AUTHOR.AUTHOR_ID AS AUTHOR_ID, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE " +
				"FROM BOOK_CONTENTINFO_TBL AS CONTENT ";
		// A non-blank myListKey turns each level into an inner join on the list relation, keeping
		// only books in that list. The same join is added at all four levels so that counts, the
		// representative book, names and outer rows agree.
		if (!StringUtils.isBlank(request.myListKey)) {
			sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
		}

		sql += "LEFT JOIN " +
			"AUTHORINFO_TBL AS AUTHOR " +
			"ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID " +
			"LEFT JOIN BOOK_READ_TBL AS READ " +
			"ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) " +
			"WHERE " + selection.toString() + "GROUP BY AUTHOR.AUTHOR_ID " +
			") AS AUTHOR " +
			"LEFT JOIN " +
			"(" +
			"BOOK_CONTENTINFO_TBL AS CONTENT ";

		if (!StringUtils.isBlank(request.myListKey)) {
			sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
		}

		sql +=  "LEFT JOIN " +
			"AUTHORINFO_TBL AS AUTHOR3 " +
			"ON CONTENT.BOOK_ID=AUTHOR3.BOOK_ID " +
			") AS CONTENT " +
			"ON AUTHOR.LAST_PICKUP_DATE = CONTENT.LAST_PICKUP_DATE AND AUTHOR.AUTHOR_ID = CONTENT.AUTHOR_ID " +
			"LEFT JOIN BOOK_READ_TBL AS READ " +
			"ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) " +
			"WHERE " + selection.toString() + "GROUP BY AUTHOR.AUTHOR_ID, AUTHOR.LAST_PICKUP_DATE, AUTHOR.COUNT " +
			") AS AUTHOR_CONTENT, " +
			"( " +
			"SELECT MIN(AUTHOR.AUTHOR_NAME_KANA) AS AUTHOR_NAME_KANA, MIN(AUTHOR.AUTHOR_NAME) AS AUTHOR_NAME, AUTHOR.AUTHOR_ID AS AUTHOR_ID "
			+ "FROM BOOK_CONTENTINFO_TBL AS CONTENT ";

		if (!StringUtils.isBlank(request.myListKey)) {
			sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
		}

		sql += "LEFT JOIN AUTHORINFO_TBL AS AUTHOR "+
			"ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID "+
			"LEFT JOIN BOOK_READ_TBL AS READ " +
			"ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) " +
			"WHERE " + selection.toString()+
			"GROUP BY AUTHOR.AUTHOR_ID " +
			") AS AUTHOR, " +
			"BOOK_CONTENTINFO_TBL AS CONTENT " +
			"LEFT JOIN BOOK_READ_TBL AS READ " +
			"ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) ";

		if (!StringUtils.isBlank(request.myListKey)) {
			sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
		}

		sql += "WHERE " +
			"CONTENT.BOOK_ID = AUTHOR_CONTENT.BOOK_ID AND " +
			"AUTHOR_CONTENT.AUTHOR_ID = AUTHOR.AUTHOR_ID AND " +
			selection.toString() + "ORDER BY AUTHOR.AUTHOR_NAME_KANA, AUTHOR.AUTHOR_ID " +
			buildLimitClause(request.limit, request.offset);

		final ArrayList<BookContent> books;
		Cursor cursor = null;
		try {
			// The argument order must follow the order of the ? placeholders in the final SQL
			// text.
			String[] selectionArgArray = queryArgs.toArray(new String[queryArgs.size()]);

			cursor = database.rawQuery(sql, selectionArgArray);
			books = readBookEntries(cursor);
		} catch (final SQLException e) {
			throw new DataAccessException(e, -1875836585);
		} catch (final Throwable t) {
			throw new DataAccessException(t, -1875836584);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return books;
	}

}
