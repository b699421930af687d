/*
 * Decides whether an error code is worth reporting, sends it to Firebase Analytics as
 * select_content events when the usage-history setting allows, and stores it as a row in a local
 * SQLite error table capped at ten rows. reportError wraps reportErrorCode and, for exceptions
 * marked reportable, adds a detail event and a second saved row.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class ErrorReporter {

  public static void reportErrorCode(final Context context, final int errorCode, final String itemId) {
    // Filtered codes produce neither an event nor a stored row.
    if (!isReportable(errorCode)) {
      return;
    }

    ErrorReporter.logSelectContent(context, context.getString(R.string.h_event_content_type_error), Integer.toHexString(errorCode));
    // A second event pairing the item id with the hex code is only sent when an item id is given.
    if (!StringUtils.isBlank(itemId)) {
      String firebaseContentError =
          String.format(
              context.getString(R.string.h_event_item_id_content_err),
              itemId, Integer.toHexString(errorCode));
      logSelectContent(context, context.getString(R.string.h_event_content_type_contents_error), firebaseContentError);
    }

    ErrorReporter.saveErrorRecord(context, errorCode, itemId);
  }

  public static void saveErrorRecord(final Context context, final int errorCode, final String message) {
    SQLiteOpenHelper databaseHelper = BookDatabaseHelper.getInstance(context);
    SQLiteDatabase database = null;
    try {
      // トランザクション開始
      database = databaseHelper.getWritableDatabase();
      DatabaseUtils.beginTransaction(database);

      // 保持レコードの上限調整
      TableAccessor bookTable = new TableAccessor(database, 1);
      // Trims so that, after the insert below, at most ten rows remain: with 12 rows, 12 - 10 + 1
      // = 3 are deleted, leaving 9, and the insert makes 10.
      int maxCount = 10;
      int bookCount = 0;
      try {
        bookCount = bookTable.countAll();
        if (bookCount >= maxCount) {
          int overflowCount = (bookCount - maxCount) + 1;
          ArrayList<ErrorLog> logRows = bookTable.findAllErrorLogs();

          // Deletes the first rows in the order findAllErrorLogs returns them; a failed delete is
          // skipped and the loop continues.
          for (int i = 0; i < overflowCount; i++) {
            try {
              bookTable.deleteErrorLog(logRows.get(i).errorDate);
            } catch (Throwable ignore) {}
          }
        }
      } catch (Throwable ignore) {}

      // エラーレコード保存
      ErrorLog logRow = buildErrorRecord(context, errorCode, message);
      // Trim failures were swallowed above, so the insert still runs even if trimming failed.
      TableAccessor logTable = new TableAccessor(database, 1);
      logTable.insertErrorLog(logRow);

      // コミット
      DatabaseUtils.setTransactionSuccessful(database);
    } catch (Throwable ignored) {
    }

    // Runs after any failure as well; the transaction is committed only if
    // setTransactionSuccessful was reached.
    DatabaseUtils.endTransaction(database);
  }

  public static void logSelectContent(
      Context context, final String type, final String info) {
    // Events are sent only when the usage-history setting equals 2.
    if (AppSettings.getInstance(context).sendUsageHistorySetting == 2) {

      FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
      Bundle bundle = new Bundle();
      bundle.putString("content_type", type);
      bundle.putString("item_id", info);
      if (analytics != null) {
        analytics.a.zzh("select_content", bundle);
      }
    }
  }

  public static void reportError(final Context context, final DataAccessException cause, String message) {
    final int errorCode = cause.code;
    // This alone may already log and save the code, so a reportable code with a reportable cause
    // ends up with two stored rows.
    ErrorReporter.reportErrorCode(context, errorCode, message);

    String errorMsg = cause.toString();

    // The detail event requires both a reportable code and the cause's own reportable flag.
    if (!isReportable(errorCode) || !cause.reportable) {
      return;
    }

    logSelectContent(context,
        String.format(
            context.getString(R.string.h_event_content_type_error_detail),
            Integer.toHexString(errorCode)),
        errorMsg);

    // Saved with an empty message, so that row's bookId is empty.
    ErrorReporter.saveErrorRecord(context, errorCode, "");
  }

  public static ErrorLog buildErrorRecord(final Context context, final int errorCode, final String message) {
    ErrorLog row = new ErrorLog();
    AppSettings settings = AppSettings.getInstance(context);

    row.errorDate = Preconditions2.currentDateString();
    row.errorCode = Integer.toHexString(errorCode);

    String settingsValue = AppSettings.getInstance(context).getDeviceId();
    row.deviceId = StringUtils.isBlank(settingsValue) ?
        "" :
        settingsValue;

    row.userId = settings.getUserId();
    row.appVersion = DeviceUtils.getAppVersionName(context);
    // Spaces become underscores, so "A B C" is stored as "A_B_C".
    row.model = Build.MODEL.replace(" ", "_");
    row.osVersion = Build.VERSION.RELEASE;
    row.appId = context.getString(R.string.h_app_id);
    // The message is stored as the book id, blank becoming an empty string.
    row.bookId = StringUtils.isBlank(message) ?
        "" :
        message;
    return row;
  }

  public static boolean isReportable(final int errorCode) {
    // Codes whose top byte is 0x80 are filtered by their low 12 bits only: 0x80000111 is not
    // reportable, 0x80000112 is.
    if ((errorCode & 0xFF000000) == 0x80000000) {
      switch(errorCode & 0xFFF) {
        case 0x111:
        case 0x126:
        case 0x301:
        case 0x501:
        case 0x122:
        case 0x123:
          return false;
        default:
          return true;
      }
    } else {
      // All other codes are checked by exact value against this fixed list.
      switch (errorCode) {
        case -1878982399:
        case -1877475071:
        case -1877475070:
        case -1877475069:
        case -1874525182:
        case -1874525181:
        case -1873804543:
        case -1873804542:
        case -1871707903:
        case -1871707902:
        case -1871642367:
        case -1871380223:
        case -1871379967:
        case -1871379199:
        case -1871314175:
        case -1871313407:
        case -1870593790:
        case -1870593788:
        case -1870593787:
        case -1870592767:
        case -1870592766:
        case -1870331647:
        case -1870200574:
        case -1870200573:
        case -1870135039:
        case -1870069502:
        case -1870069501:
          return false;
        default:
          return true;
      }
    }
  }
}
