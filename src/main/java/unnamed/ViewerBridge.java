/*
 * Keeps each signed-in user's continuation rows in the book database and talks to the app auth and
 * remove endpoints. The database helpers key every row by the userId that AppSettings holds at
 * call time. saveContinuations runs upsertContinuation for each book inside one transaction, and
 * loadContinuationList turns the null from a failed queryContinuations into a checked exception.
 * authenticateApp and removeApp share one path: check the network, build parameters from
 * AppSettings and string resources, POST, parse the XML reply, save any appVersion, then map the
 * reply code to a value passed to SharedHelpers.throwUnchecked. The interface methods start
 * PageViewActivity from an Activity context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;

/**
 * Connects the page viewer activity, the per-user continuation table and the app auth and remove
 * requests. All helpers are static except the interface methods.
 */
public class ViewerBridge implements Viewer {

    /**
     * Deletes the current user's row for each series id in set, inside one transaction; the
     * elements must be Strings. If a delete throws, setTransactionSuccessful is skipped and only
     * endTransaction runs in finally.
     */
    public static void deleteContinuationsByIds(Context context, Set set) {
        // Dereferencing both arguments makes a null context or set fail with NullPointerException
        // before the database is opened.
        context.getClass();
        set.getClass();
        SQLiteDatabase readableDatabase = BookDatabaseHelper.getInstance(context).getReadableDatabase();
        try {
            DatabaseUtils.beginTransaction(readableDatabase);
            // Read once before the loop, so every delete in this call uses the same user id.
            String str = AppSettings.getInstance(context).userId;
            ReadingStateTable readingStateTable = new ReadingStateTable(readableDatabase, 1);
            Iterator it = set.iterator();
            // An empty set still begins and ends a transaction and deletes nothing.
            while (it.hasNext()) {
                readingStateTable.deleteByUserAndSeries(str, (String) it.next());
            }
            DatabaseUtils.setTransactionSuccessful(readableDatabase);
        } finally {
            DatabaseUtils.endTransaction(readableDatabase);
        }
    }

    /**
     * Upserts each Book in arrayList under its own seriesId, inside one transaction.
     * upsertContinuation logs and swallows its own query and write failures, so the loop goes on
     * and the transaction is still marked successful. Exceptions raised outside its try blocks,
     * such as Integer.parseInt on a book field or a non-Book element, stop the loop and skip
     * setTransactionSuccessful.
     */
    public static void saveContinuations(Context context, ArrayList arrayList) {
        context.getClass();
        SQLiteDatabase readableDatabase = BookDatabaseHelper.getInstance(context).getReadableDatabase();
        try {
            DatabaseUtils.beginTransaction(readableDatabase);
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Book book = (Book) it.next();
                readableDatabase.getClass();
                upsertContinuation(readableDatabase, context, book.seriesId, book);
            }
            DatabaseUtils.setTransactionSuccessful(readableDatabase);
        } finally {
            DatabaseUtils.endTransaction(readableDatabase);
        }
    }

    /**
     * Reads the row for (current user, seriesId). If no row exists, a new one is inserted; otherwise
     * the row is updated in place. Only the first matching row is used. If the read fails, the
     * error is logged and nothing is written.
     */
    public static void upsertContinuation(SQLiteDatabase sQLiteDatabase, Context context, String seriesId, Book book) {
        ArrayList rows;
        ContinuationContentsRow continuationContentsRow;
        boolean z;
        // The row key comes from the signed-in user in AppSettings, not from the book.
        String userId = AppSettings.getInstance(context).userId;
        // Bound in order to the two placeholders: userId first, then seriesId.
        ArrayList args = Preconditions2.listOf(userId, seriesId);
        try {
            String query = "SELECT USER_ID, SERIES_ID, BOOK_ID, BOOK_TITLE, INDEX_OF_SERIES, DISPLAY_AUTHOR_NAME, PURCHASE_URL, PH2_CATEGORY, THUMBNAIL_URL, NEW_ARRIVAL_FLAG, SALES_START_DATE, SHOW_CONTENTS_FLAG, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05 FROM "
                    + "CONTINUATION_CONTENTS_TBL" + " " + " WHERE USER_ID=? AND SERIES_ID=? " + " " + "";
            Cursor cursor = null;
            String[] strArr = (String[]) args.toArray(new String[args.size()]);
            try {
                cursor = sQLiteDatabase.rawQuery(query, strArr);
                rows = ReadingStateTable.parseContinuationContents(cursor);
            } catch (Throwable th) {
                // If rawQuery throws, cursor is still null and nothing is closed. The rethrown
                // error reaches the outer handlers, which log it and return before anything is
                // written.
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            // Closed here only on the success path; the failure path closed it before rethrowing.
            cursor.close();
        } catch (SQLException e2) {
            // SQLException and any other Throwable are logged with separate codes, and both end
            // the method.
            ErrorLogger.log(e2, -1875377663);
            return;
        } catch (Throwable e3) {
            ErrorLogger.log(e3, -1875377662);
            return;
        }
        if (rows.isEmpty()) {
            continuationContentsRow = null;
        } else {
            continuationContentsRow = (ContinuationContentsRow) rows.get(0);
        }
        if (continuationContentsRow == null) {
            ContinuationContentsRow continuationContentsRow2 = new ContinuationContentsRow();
            continuationContentsRow2.userId = userId;
            continuationContentsRow2.seriesId = seriesId;
            // A new row always starts with newArrivalFlag 1.
            continuationContentsRow2.newArrivalFlag = 1;
            continuationContentsRow = continuationContentsRow2;
            z = true;
        } else {
            // An existing row's flag is set to 1 only when the book's index is higher. Stored 3
            // with book "4" sets it; stored 4 with "4" keeps the stored flag, so a 1 is never
            // cleared here. Integer.parseInt throws NumberFormatException out of the method on
            // non-numeric text, while the index written below goes through
            // StringUtils.parseDecimalOrMinusOne.
            if (continuationContentsRow.indexOfSeries < Integer.parseInt(book.indexOfSeries)) {
                continuationContentsRow.newArrivalFlag = 1;
            }
            z = false;
        }
        // Both paths overwrite these fields from the book, and purchaseUrl and ph2Category become
        // empty strings every time. The extension fields are never assigned, so they keep whatever
        // the row already held.
        continuationContentsRow.bookId = book.bookId;
        continuationContentsRow.bookTitle = book.bookTitle;
        String indexOfSeries = book.indexOfSeries;
        continuationContentsRow.indexOfSeries = StringUtils.parseDecimalOrMinusOne(indexOfSeries);
        continuationContentsRow.displayAuthorName = book.displayAuthors;
        continuationContentsRow.purchaseUrl = "";
        continuationContentsRow.ph2Category = "";
        // Each image for which equalsIgnoreCaseNonBlank("324", imageSize) holds overwrites
        // thumbnailUrl, so the last match wins. With no match, an existing row keeps its stored
        // thumbnail.
        Iterator it = book.imageList.iterator();
        while (it.hasNext()) {
            BookImage bookImage = (BookImage) it.next();
            if (StringUtils.equalsIgnoreCaseNonBlank("324", bookImage.imageSize)) {
                continuationContentsRow.thumbnailUrl = bookImage.imagePath;
            }
        }
        continuationContentsRow.salesStartDate = book.salesStartDate;
        // Integer.parseInt throws on a non-numeric displayFlag before either statement runs, so
        // nothing is written.
        continuationContentsRow.showContentsFlag = Integer.parseInt(book.displayFlag);
        if (z) {
            try {
                // The 17 placeholders follow the column list. Text columns go through
                // bindStringOrEmpty, and INDEX_OF_SERIES, NEW_ARRIVAL_FLAG and SHOW_CONTENTS_FLAG
                // through bindLong at positions 5, 10 and 12. Adding a column shifts every later
                // index.
                SQLiteStatement compileStatement = sQLiteDatabase.compileStatement(SharedHelpers.concatStrings("INSERT INTO ", "CONTINUATION_CONTENTS_TBL", "(USER_ID, SERIES_ID, BOOK_ID, BOOK_TITLE, INDEX_OF_SERIES, DISPLAY_AUTHOR_NAME, PURCHASE_URL, PH2_CATEGORY, THUMBNAIL_URL, NEW_ARRIVAL_FLAG, SALES_START_DATE, SHOW_CONTENTS_FLAG, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?)"));
                try {
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 1, continuationContentsRow.userId);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 2, continuationContentsRow.seriesId);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 3, continuationContentsRow.bookId);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 4, continuationContentsRow.bookTitle);
                    compileStatement.bindLong(5, (long) continuationContentsRow.indexOfSeries);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 6, continuationContentsRow.displayAuthorName);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 7, continuationContentsRow.purchaseUrl);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 8, continuationContentsRow.ph2Category);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 9, continuationContentsRow.thumbnailUrl);
                    compileStatement.bindLong(10, (long) continuationContentsRow.newArrivalFlag);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 11, continuationContentsRow.salesStartDate);
                    compileStatement.bindLong(12, (long) continuationContentsRow.showContentsFlag);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 13, continuationContentsRow.extension01);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 14, continuationContentsRow.extension02);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 15, continuationContentsRow.extension03);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 16, continuationContentsRow.extension04);
                    DatabaseHelper.bindStringOrEmpty(compileStatement, 17, continuationContentsRow.extension05);
                    compileStatement.execute();
                } catch (Throwable e4) {
                    // Closes the statement on failure and rethrows to the handlers below; the
                    // success path closes it after execute.
                    Throwable th2 = e4;
                    if (compileStatement != null) {
                        compileStatement.close();
                    }
                    throw th2;
                }
                compileStatement.close();
            } catch (SQLException e5) {
                // Write failures are logged and swallowed, so callers such as saveContinuations
                // see no error.
                ErrorLogger.log(e5, -1875377407);
            } catch (Throwable e6) {
                ErrorLogger.log(e6, -1875377406);
            }
        } else {
            try {
                // The SET list rewrites all 17 columns, including the key columns with their own
                // values. Positions 18 and 19 bind the WHERE key, so every row with this user and
                // series is updated, not just the one read.
                SQLiteStatement compileStatement2 = sQLiteDatabase.compileStatement(SharedHelpers.concatStrings("UPDATE ", "CONTINUATION_CONTENTS_TBL", " SET USER_ID=?, SERIES_ID=?, BOOK_ID=?, BOOK_TITLE=?, INDEX_OF_SERIES=?, DISPLAY_AUTHOR_NAME=?, PURCHASE_URL=?, PH2_CATEGORY=?, THUMBNAIL_URL=?, NEW_ARRIVAL_FLAG=?, SALES_START_DATE=?, SHOW_CONTENTS_FLAG=?, EXTENSION01=?, EXTENSION02=?, EXTENSION03=?, EXTENSION04=?, EXTENSION05=? WHERE USER_ID=? AND SERIES_ID=? "));
                try {
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 1, continuationContentsRow.userId);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 2, continuationContentsRow.seriesId);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 3, continuationContentsRow.bookId);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 4, continuationContentsRow.bookTitle);
                    compileStatement2.bindLong(5, (long) continuationContentsRow.indexOfSeries);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 6, continuationContentsRow.displayAuthorName);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 7, continuationContentsRow.purchaseUrl);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 8, continuationContentsRow.ph2Category);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 9, continuationContentsRow.thumbnailUrl);
                    compileStatement2.bindLong(10, (long) continuationContentsRow.newArrivalFlag);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 11, continuationContentsRow.salesStartDate);
                    compileStatement2.bindLong(12, (long) continuationContentsRow.showContentsFlag);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 13, continuationContentsRow.extension01);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 14, continuationContentsRow.extension02);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 15, continuationContentsRow.extension03);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 16, continuationContentsRow.extension04);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 17, continuationContentsRow.extension05);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 18, continuationContentsRow.userId);
                    DatabaseHelper.bindStringOrEmpty(compileStatement2, 19, continuationContentsRow.seriesId);
                    compileStatement2.execute();
                } catch (Throwable e7) {
                    Throwable th3 = e7;
                    if (compileStatement2 != null) {
                        compileStatement2.close();
                    }
                    throw th3;
                }
                compileStatement2.close();
            } catch (SQLException e8) {
                // Logged with codes separate from the insert path, then swallowed.
                ErrorLogger.log(e8, -1875377151);
            } catch (Throwable e9) {
                ErrorLogger.log(e9, -1875377150);
            }
        }
    }

    /**
     * sortOrder is concatenated into the ORDER BY clause, not bound as a parameter, so it must be a
     * sort direction such as "ASC" or "DESC". The method returns null on a query failure and an empty
     * list when no rows match.
     */
    public static ArrayList queryContinuations(Context context, String sortOrder) {
        ArrayList arrayList;
        // A null context fails here with NullPointerException before the database is opened.
        context.getClass();
        SQLiteDatabase readableDatabase = BookDatabaseHelper.getInstance(context).getReadableDatabase();
        String userId = AppSettings.getInstance(context).userId;
        // Only userId is bound; the ORDER BY text is appended to the query string.
        ArrayList arrayList2 = new ArrayList();
        arrayList2.add(userId);
        // Example: sortOrder "DESC" gives " ORDER BY SALES_START_DATE DESC ", which is appended
        // after the WHERE clause.
        String orderBy = SharedHelpers.concatStrings(" ORDER BY SALES_START_DATE ", sortOrder, " ");
        try {
            String query = "SELECT USER_ID, SERIES_ID, BOOK_ID, BOOK_TITLE, INDEX_OF_SERIES, DISPLAY_AUTHOR_NAME, PURCHASE_URL, PH2_CATEGORY, THUMBNAIL_URL, NEW_ARRIVAL_FLAG, SALES_START_DATE, SHOW_CONTENTS_FLAG, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05 FROM CONTINUATION_CONTENTS_TBL  WHERE USER_ID=?  "
                    + orderBy;
            Cursor cursor = null;
            String[] strArr = (String[]) arrayList2.toArray(new String[arrayList2.size()]);
            try {
                cursor = readableDatabase.rawQuery(query, strArr);
                arrayList = ReadingStateTable.parseContinuationContents(cursor);
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            cursor.close();
        } catch (SQLException e) {
            ErrorLogger.log(e, -1875376127);
            return null;
        } catch (Throwable e2) {
            ErrorLogger.log(e2, -1875376126);
            return null;
        }
        if (arrayList.isEmpty()) {
            return new ArrayList();
        }
        return arrayList;
    }

    /** queryContinuations for the continuation list screen: the user's rows in the given sales-date order; a failed query throws */
    public static ArrayList<ContinuationContentsRow> loadContinuationList(Context context, String order) throws DataAccessException, InterruptedException {
        ArrayList rows = queryContinuations(context, order);
        // Both failure kinds become a DataAccessException carrying the code the SQLException
        // branch logged, even when the query failed with another Throwable.
        if (rows == null) {
            throw new DataAccessException(-1875376127);
        }
        return rows;
    }

    /**
     * Posts the auth request, with str as the second argument to execute, and returns normally
     * only when the reply's code maps to 0; every other outcome is passed to
     * SharedHelpers.throwUnchecked. str2 becomes newDeviceId, and str3 and str4 become pushId and
     * pushPermission.
     */
    public static void authenticateApp(Context context, String str, String str2, String str3, String str4) throws DataAccessException {
        int i;
        // A non-zero network error is passed on as is, before settings are read or a request is
        // built.
        int networkError = DeviceUtils.getNetworkError(context);
        if (networkError == 0) {
            AppSettings settings = AppSettings.getInstance(context);
            ArrayList arrayList = new ArrayList();
            arrayList.add(new QueryParam("userId", settings.userId, true));
            arrayList.add(new QueryParam("deviceId", settings.getDeviceId(), true));
            arrayList.add(new QueryParam("deviceType", context.getString(R.string.h_device_type), true));
            arrayList.add(new QueryParam("appPasswd", settings.appPassword, true));
            arrayList.add(new QueryParam("appId", context.getString(R.string.h_app_id), true));
            // newDeviceId is sent only when str2 is not blank. pushId and pushPermission are added
            // together and depend only on str3, so str4 is sent whatever its value.
            if (!StringUtils.isBlank(str2)) {
                arrayList.add(new QueryParam("newDeviceId", str2, true));
            }
            if (!StringUtils.isBlank(str3)) {
                arrayList.add(new QueryParam("pushId", str3, false));
                arrayList.add(new QueryParam("pushPermission", str4, false));
            }
            UrlFetcher fetcher = HttpClientFactory.create();
            fetcher.post = true;
            String response;
            // disconnect runs in finally, so the connection is released whether execute returns or
            // throws; an exception from execute reaches the caller.
            try {
                response = fetcher.execute(context.getString(R.string.h_url_app_auth), str, arrayList);
            } finally {
                fetcher.disconnect();
            }
            Element root = XmlUtils.parseDocumentElement(response);
            // An unparsed reply (null root) and a blank or missing code element each go to
            // throwUnchecked with their own fixed codes.
            if (root != null) {
                String appVersion = XmlUtils.getElementText(root, "appVersion");
                // A non-blank appVersion is saved before the code is checked, so it is kept even
                // when the code reports an error.
                if (!StringUtils.isBlank(appVersion)) {
                    settings.setAppVersion(appVersion);
                    settings.save();
                }
                String code = XmlUtils.getElementText(root, "code");
                if (!StringUtils.isBlank(code)) {
                    // Maps the parseHexOrMinusOne result v: 0 maps to 0, a positive v maps to
                    // -2147471360 + v, and any negative v maps to -2147471360. For example, v 290
                    // gives -2147471070.
                    int parseHexOrMinusOne = StringUtils.parseHexOrMinusOne(code);
                    if (parseHexOrMinusOne == 0) {
                        i = 0;
                    } else if (parseHexOrMinusOne > 0) {
                        i = -2147471360 + parseHexOrMinusOne;
                    } else {
                        i = -2147471360;
                    }
                    if (i != 0) {
                        // Only code 290 also clears the stored account, reinitialises messaging
                        // and updates topics before the error is passed on. The code text is
                        // parsed again here rather than derived from i.
                        if (StringUtils.parseHexOrMinusOne(code) == 290) {
                            AppSettings.getInstance(context).clearAccount();
                            BookshelfSync.initMessaging();
                            BookshelfSync.updateTopics(context);
                        }
                        SharedHelpers.throwUnchecked(i);
                        return;
                    }
                    return;
                }
                SharedHelpers.throwUnchecked(-1873804286);
                return;
            }
            SharedHelpers.throwUnchecked(-1873804287);
        } else {
            SharedHelpers.throwUnchecked(networkError);
        }
    }

    /**
     * Does no work for any arguments and always returns 0.
     */
    @Override
    public int process(Context context, String str, HashMap hashMap) {
        return 0;
    }

    /**
     * Runs the same account reset as authenticateApp's code-290 branch when
     * DownloadUtil.isErrorCode(i) holds and the low 12 bits of i, after the format and parse
     * below, give 290.
     */
    public static void handleResultCode(int i, Context context) {
        // Masks i to its low 12 bits (0 to 4095) and formats them with %x. For example, 290
        // becomes "122", and that text is then passed through parseHexOrMinusOne for the
        // comparison.
        if (DownloadUtil.isErrorCode(i) && StringUtils.parseHexOrMinusOne(String.format(Locale.getDefault(), "%x", new Object[]{Integer.valueOf(i & 4095)})) == 290) {
            AppSettings settings = AppSettings.getInstance(context);
            settings.clearAccount();
            BookshelfSync.initMessaging();
            BookshelfSync.updateTopics(context);
        }
    }

    /**
     * Posts the remove request along the same path authenticateApp uses. On code 0 it clears the
     * local account, and a non-zero result from clearAccount is passed to throwUnchecked too.
     */
    public static void removeApp(Context context, String str) throws DataAccessException {
        int i;
        int networkError = DeviceUtils.getNetworkError(context);
        if (networkError == 0) {
            AppSettings settings = AppSettings.getInstance(context);
            ArrayList arrayList = new ArrayList();
            // memberStatus 2 sends the deviceId field directly, and any other status sends
            // getDeviceId(). userId and appPasswd are the same on both branches.
            if (settings.memberStatus == 2) {
                arrayList.add(new QueryParam("userId", settings.userId, true));
                arrayList.add(new QueryParam("deviceId", settings.deviceId, true));
                arrayList.add(new QueryParam("appPasswd", settings.appPassword, true));
            } else {
                arrayList.add(new QueryParam("userId", settings.userId, true));
                arrayList.add(new QueryParam("deviceId", settings.getDeviceId(), true));
                arrayList.add(new QueryParam("appPasswd", settings.appPassword, true));
            }
            arrayList.add(new QueryParam("deviceType", context.getString(R.string.h_device_type), true));
            arrayList.add(new QueryParam("appId", context.getString(R.string.h_app_id), true));
            UrlFetcher fetcher = HttpClientFactory.create();
            fetcher.post = true;
            String response;
            try {
                response = fetcher.execute(context.getString(R.string.h_url_app_remove), str, arrayList);
            } finally {
                fetcher.disconnect();
            }
            Element root = XmlUtils.parseDocumentElement(response);
            if (root != null) {
                String appVersion = XmlUtils.getElementText(root, "appVersion");
                if (!StringUtils.isBlank(appVersion)) {
                    settings.setAppVersion(appVersion);
                    settings.save();
                }
                String code = XmlUtils.getElementText(root, "code");
                if (!StringUtils.isBlank(code)) {
                    // Uses the same mapping as authenticateApp with base -2147475456: v 1 gives
                    // -2147475455, and any negative v gives the base.
                    int parseHexOrMinusOne = StringUtils.parseHexOrMinusOne(code);
                    if (parseHexOrMinusOne == 0) {
                        i = 0;
                    } else if (parseHexOrMinusOne > 0) {
                        i = parseHexOrMinusOne - 2147475456;
                    } else {
                        i = -2147475456;
                    }
                    // Here the account is cleared on success, whereas authenticateApp clears it
                    // only on code 290.
                    if (i == 0) {
                        int clearResult = settings.clearAccount();
                        if (clearResult != 0) {
                            SharedHelpers.throwUnchecked(clearResult);
                            return;
                        }
                        return;
                    }
                    SharedHelpers.throwUnchecked(i);
                    return;
                }
                SharedHelpers.throwUnchecked(-1873804798);
                return;
            }
            SharedHelpers.throwUnchecked(-1873804799);
        } else {
            SharedHelpers.throwUnchecked(networkError);
        }
    }

    /**
     * context must be an Activity or the cast throws. The caller's intent travels as the
     * "finishViewer" extra.
     */
    @Override
    public boolean handleClose(Context context, Intent intent) {
        Intent intent2 = new Intent(context, PageViewActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a PageViewActivity already in the task to the
        // front instead of stacking a new one.
        intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent2.putExtra("finishViewer", intent);
        ((Activity) context).startActivity(intent2);
        // Always reports the close as handled.
        return true;
    }

    /**
     * Ignores the map; this bridge keeps no font state.
     */
    @Override
    public void setFontInfo(HashMap hashMap) {
    }

    /**
     * Copies a fixed set of keys from params into PageViewActivity extras and starts it for a
     * result under requestCode, always returning 0. Keys not listed are dropped. A non-Activity
     * context throws ClassCastException only after every extra is built.
     */
    @Override
    public long showViewer(Context context, int requestCode, String contentPath, Map params) {
        Intent intent = new Intent(context, PageViewActivity.class);
        intent.putExtra("contentPath",          contentPath);
        // Each value must have the cast type, or a ClassCastException stops the launch; a missing
        // key passes null.
        intent.putExtra("tempPath",             (String) params.get("tempPath"));
        intent.putExtra("shopID",               (String) params.get("shopID"));
        intent.putExtra("contentTitle",         (String) params.get("contentTitle"));
        intent.putExtra("contentAuthor",        (String) params.get("contentAuthor"));
        intent.putExtra("contentPublisher",     (String) params.get("contentPublisher"));
        intent.putExtra("viewerFormat",         (String) params.get("viewerFormat"));
        intent.putExtra("viewerTitle",          (String) params.get("viewerTitle"));
        intent.putExtra("userId",               (String) params.get("userId"));
        intent.putExtra("bookId",               (String) params.get("bookId"));
        intent.putExtra("continuationId",       (String) params.get("continuationId"));
        intent.putExtra("deviceId",             (String) params.get("deviceId"));
        intent.putExtra("beforeDeviceId",       (String) params.get("beforeDeviceId"));
        intent.putExtra("deviceType",           (String) params.get("deviceType"));
        intent.putExtra("appPassword",          (String) params.get("appPassword"));
        intent.putExtra("appId",                (String) params.get("appId"));
        // Integer and Boolean values resolve to putExtra's Serializable overload, not the int or
        // boolean one, so a missing key stores a null extra rather than throwing on unboxing.
        intent.putExtra("test",                 (Integer) params.get("test"));
        intent.putExtra("sampleFlag",           (Integer) params.get("sampleFlag"));
        intent.putExtra("previewMode",          (String) params.get("previewMode"));
        intent.putExtra("authItemDownloadUrl",  (String) params.get("authItemDownloadUrl"));
        intent.putExtra("downloadMode",         (Integer) params.get("downloadMode"));
        intent.putExtra("saveMemory",           (Integer) params.get("saveMemory"));
        intent.putExtra("noSync",               (Boolean) params.get("noSync"));
        intent.putExtra("logFolderPath",        (String) params.get("logFolderPath"));
        intent.putExtra("storeInductionUrl",    (String) params.get("storeInductionUrl"));
        intent.putExtra("settingUserId",        (String) params.get("settingUserId"));
        intent.putExtra("userAgent",            (String) params.get("userAgent"));
        intent.putExtra("sendUsageHistory",     (Boolean) params.get("sendUsageHistory"));
        intent.putExtra("limitOfCommentLength", (Integer) params.get("limitOfCommentLength"));
        intent.putExtra("helpUrl",              (String) params.get("helpUrl"));
        intent.putExtra("errorCheck",           (Boolean) params.get("errorCheck"));
        intent.putExtra("clearCache",           (Boolean) params.get("clearCache"));
        intent.putExtra("purchaseFlag",         (Integer) params.get("purchaseFlag"));
        intent.putExtra("isImportBook",         (Boolean) params.get("isImportBook"));
        ((Activity) context).startActivityForResult(intent, requestCode);
        return 0L;
    }

    /**
     * Has no fields, so every instance behaves the same.
     */
    public ViewerBridge() {
    }
}
