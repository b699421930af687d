/*
 * Scans the app's recent process exit records on Android 11 and later for exits that the system
 * describes as memory-limit kills, and logs one analytics event for each such exit not seen
 * before. Each exit's process name picks a SharedPreferences file, which holds the timestamp of
 * the last exit checked for that process and the values used to build the event's item id. check()
 * reads up to 20 records, first decides whether a viewer-process exit is still unsent, and then
 * passes each entry to checkExitInfo with one set of file names shared across the whole run. Any
 * exception during the run is swallowed, so a failure only means no event is sent.
 */
package jp.co.seldevex.eps.ebook_app.android.model;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.AnalyticsLogger;
import unnamed.AppSettings;
import unnamed.StringUtils;

/**
 * アプリ終了履歴からメモリ制限による終了(MemoryLimiter:AnonSwap)を検知し、
 * アナリティクスを送信する。
 */
public class MemoryLimitChecker {
    /**
     * ApplicationExitInfoを取得する最大数。
     */
    private static final int EXIT_REASON_MAX_NUM = 20;
    /**
     * 最後に確認したアプリ終了情報の時刻のキー。
     * プロセスごとのSharedPreferencesに保存する。
     */
    private static final String PREF_KEY_LAST_CHECKED_EXIT_TIMESTAMP = "LAST_CHECKED_EXIT_TIMESTAMP";
    /**
     * アプリのメモリ制限による終了を判定するためのキーワード。
     */
    private static final String MEMORY_LIMIT_DESCRIPTION_KEYWORD = "MemoryLimiter:AnonSwap";
    /**
     * Used only to log the event; when it is null, sendEventTrackerMemoryLimitError returns before
     * logging.
     */
    private final AnalyticsLogger _faTracker;

    /**
     * Source of the system service, the preference files, string resources and app settings used
     * throughout.
     */
    private final Context _context;

    public MemoryLimitChecker(Context context, AnalyticsLogger faTracker) {
        _context = context;
        _faTracker = faTracker;
    }

    /**
     * イベントで送信する ItemID を組み立てる
     */
    private String buildItemId(String processName, String isbn, String cid) {
        // A blank process name yields null, which checkExitInfo treats as "send nothing".
        if (StringUtils.isBlank(processName)) {
            return null;
        }

        // ビューワプロセスからの呼び出し判定
        int idFormatResourceId;
        // checkExitInfo passes the LAST_SCREEN value as isbn and the LAST_BOOK_ID value as cid, so
        // a viewer process formats its id from LAST_BOOK_ID while any other process uses
        // LAST_SCREEN.
        if (isViewerProcess(processName)) {
            idFormatResourceId = R.string.h_event_item_id_memory_limit_error_viewer;
            isbn = cid;
        } else {
            idFormatResourceId = R.string.h_event_item_id_memory_limit_error_bookshelf;
        }

        // With a blank chosen value no id is built, for example a viewer process whose file has no
        // LAST_BOOK_ID.
        if (StringUtils.isBlank(isbn)) {
            return null;
        }

        // The value is substituted as the single format argument of the chosen string resource.
        return _context.getString(idFormatResourceId, isbn);
    }

    /**
     * Android11以降
     * 終了情報をチェックし、初検出時にアナリティクス送信する
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void checkExitInfo(ApplicationExitInfo info, Set<String> prefFileNames) {
        String processName = info.getProcessName();
        String prefFileName = getPrefFileName(processName);

        // 同一ファイルの重複確認を避けるため、確認済みの保存先は処理しない
        if (!prefFileNames.add(prefFileName)) {
            // Set.add returns false for a file already seen in this run, so only the first entry
            // in list order for each file is examined, even when that entry then returns early as
            // already checked.
            return;
        }

        SharedPreferences pref = _context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);

        // 確認済みの場合は何もしない
        long timestamp = info.getTimestamp();
        // A timestamp equal to or older than the stored one counts as checked. Only a newer value
        // is treated as new.
        if (isAlreadyChecked(timestamp, pref)) {
            return;
        }

        // メモリ制限による終了ではないなら終了日時だけ保存する
        if (!isMemoryLimitExit(info)) {
            // Exits for other reasons still advance the stored timestamp, so they are not looked
            // at again.
            saveCheckedTimestamp(timestamp, pref);
            return;
        }

        // メモリ制限による終了なのでアナリティクス送信する
        String screen = pref.getString("LAST_SCREEN", null);
        String id = pref.getString("LAST_BOOK_ID", null);
        // Arguments are passed in the order (screen, id), matching the isbn and cid parameters.
        String itemId = buildItemId(processName, screen, id);

        // The timestamp is stored before the item id is checked, so an exit with no usable id is
        // still marked as checked and is not retried.
        saveCheckedTimestamp(timestamp, pref);

        if (StringUtils.isBlank(itemId)) {
            return;
        }

        String contentType = _context.getString(R.string.h_event_content_type_error);
        sendEventTrackerMemoryLimitError(contentType, itemId);
    }

    /**
     * Uses the application's mapping from process name to file name, falling back to the bookshelf
     * file when that mapping returns a blank name.
     */
    private String getPrefFileName(String processName) {
        String prefFileName;

        // プロセス名に対応するSharedPreferencesファイル名があれば使用する
        prefFileName = EBookShelfApplication.getMemoryLimitPreferenceFileName(processName);
        if (!StringUtils.isBlank(prefFileName)) {
            return prefFileName;
        }

        // フォールバック。本棚のSharedPreferencesファイル名を返す
        return "BookShelf_Pref";
    }

    /**
     * 最新のApplicationExitInfoを取得して返す
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private List<ApplicationExitInfo> getRecentProcessExitReasons(int maxNum) {
        // Stays empty when the service is unavailable or returns null, so callers simply loop zero
        // times.
        List<ApplicationExitInfo> infoList = Collections.EMPTY_LIST;

        final ActivityManager am = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            final String packageName = _context.getPackageName();
            // A pid of 0 requests records for every process of the package, capped at maxNum
            // entries.
            List<ApplicationExitInfo> targetList = am.getHistoricalProcessExitReasons(packageName, 0, maxNum);
            if (targetList != null) {
                infoList = targetList;
            }
        }

        return infoList;
    }

    /**
     * Returns true if any viewer-process memory-limit exit is newer than the timestamp in its file.
     * check() then skips non-viewer entries for the whole run, so only viewer entries can take
     * each file's single slot.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private boolean hasUnsentViewerMemoryLimitExit(List<ApplicationExitInfo> infoList) {
        for (ApplicationExitInfo info : infoList) {
            String processName = info.getProcessName();
            if (!isViewerProcess(processName)) {
                continue;
            }

            if (!isMemoryLimitExit(info)) {
                continue;
            }

            String prefFileName = getPrefFileName(processName);
            SharedPreferences pref = _context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);

            long timestamp = info.getTimestamp();
            // Only reads the stored value and writes nothing, so checkExitInfo still sees this
            // exit as new afterwards.
            if (!isAlreadyChecked(timestamp, pref)) {
                return true;
            }
        }

        return false;
    }

    private boolean isAlreadyChecked(long timestamp, SharedPreferences pref) {
        // With no preferences every exit counts as unchecked.
        if (pref == null) {
            return false;
        }

        // The default 0 means a file never written treats only an exit timestamp of 0 or less as checked.
        long lastCheckedTimestamp = pref.getLong(PREF_KEY_LAST_CHECKED_EXIT_TIMESTAMP, 0);
        // Example: stored 1000 means an exit at 1000 is checked and one at 1001 is new.
        return timestamp <= lastCheckedTimestamp;
    }

    /**
     * メモリ制限による終了か判定する
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private boolean isMemoryLimitExit(ApplicationExitInfo info) {
        if (info == null) {
            return false;
        }

        // 終了理由が「その他」であること
        if (info.getReason() != ApplicationExitInfo.REASON_OTHER) {
            return false;
        }

        // 説明文にメモリ制限のキーワードが含まれること
        String description = info.getDescription();
        if (description == null) {
            return false;
        }

        // A case-sensitive substring match anywhere in the description.
        return description.contains(MEMORY_LIMIT_DESCRIPTION_KEYWORD);
    }

    /**
     * ビューワプロセスのProcessNameか判定する
     */
    private boolean isViewerProcess(String processName) {
        if (StringUtils.isBlank(processName)) {
            return false;
        }

        // Only these five exact names count as viewer processes; every other name, including the
        // main process, is treated as non-viewer.
        return processName.equals("jp.co.seldevex.eps.ebook_app.android:dnpiv") ||
                processName.equals("jp.co.seldevex.eps.ebook_app.android:sharpv") ||
                processName.equals("jp.co.seldevex.eps.ebook_app.android:MCBook") ||
                processName.equals("jp.co.seldevex.eps.ebook_app.android:remote") ||
                processName.equals("jp.co.seldevex.eps.ebook_app.android:TTTLunaViewer");
    }

    /**
     * 確認済みのアプリ終了時刻を保存する。
     * アナリティクスへの重複送信を防ぐために使用する。
     */
    private void saveCheckedTimestamp(long timestamp, SharedPreferences pref) {
        if (pref == null) {
            return;
        }

        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later read in the same run sees the new timestamp.
        pref.edit()
                .putLong(PREF_KEY_LAST_CHECKED_EXIT_TIMESTAMP, timestamp)
                .apply();
    }

    private void sendEventTrackerMemoryLimitError(String contentType, String itemId) {

        // 引数が欠けている または トラッカーが無い場合は送信しない
        if (StringUtils.isBlank(contentType) ||
                StringUtils.isBlank(itemId) ||
                _faTracker == null) {
            return;
        }

        // アナリティクス未使用の場合は送信しない
        AppSettings appSettings = AppSettings.getInstance(_context);
        // Any setting value other than 2 stops the send.
        if (appSettings.sendUsageHistorySetting != 2) {
            return;
        }

        _faTracker.logContentSelected(contentType, itemId);
    }

    /**
     * ApplicationExitInfoからメモリ制限による終了(MemoryLimiter:AnonSwap)を
     * 検知し、該当する場合はアナリティクスを送信する。
     *
     * アプリ終了情報APIが利用可能な端末（Android 11 以上）のみ対象。
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void check() {
        try {
            // At most EXIT_REASON_MAX_NUM (20) records are considered per run.
            List<ApplicationExitInfo> infoList = getRecentProcessExitReasons(EXIT_REASON_MAX_NUM);

            // 未送信のビューワプロセスのメモリ制限終了がある場合は、ビューワプロセスの情報のみ処理する。
            boolean unsentViewerExit = hasUnsentViewerMemoryLimitExit(infoList);

            // Shared by every checkExitInfo call in this run so each preference file is handled at
            // most once.
            HashSet<String> prefFileNames = new HashSet<>();
            for (ApplicationExitInfo info : infoList) {
                // While a viewer exit is unsent, non-viewer entries are skipped before
                // checkExitInfo, so they never claim a file's slot in this run.
                if (unsentViewerExit && !isViewerProcess(info.getProcessName())) {
                    continue;
                }

                checkExitInfo(info, prefFileNames);
            }
        } catch (Exception ex) {
            // アナリティクス送信は必須ではないため例外は無視する
        }
    }
}
