/*
 * Keeps the server's continuation list in step with local storage and deletes entries on the
 * server. fetchContinuationList pages through the server list using a request from
 * createContinuationRequest. It checks each response with checkResponse, reports percent progress
 * on progressSubject, and finally stores the last response's sync date, which later incremental
 * requests read as their start date. syncSeries runs a full fetch, saves the results and deletes
 * local series the server no longer returns. deleteContinuationList posts series ids to the server
 * and, on success, removes the same series locally. Errors leave through sneakyThrow as their
 * original exceptions.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.subjects.PublishSubject;

import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;

public final class ContinuationListSync {
    /**
     * Receives the 0 to 100 percentages emitted by fetchContinuationList; as a PublishSubject it
     * passes on only values emitted after a subscriber attaches.
     */
    public final PublishSubject<Double> progressSubject = PublishSubject.create();

    /**
     * Any non-empty app version is saved before the code is checked, so failing responses still
     * update it. The code is parsed as hex: 0 returns normally and a positive value throws, e.g.
     * "1A" is 26, giving 26 - 2147348480. A negative value throws the base code.
     */
    public static void checkResponse(Context context, ContinuationListResponse response) {
        try {
            AppSettings userPrefs = AppSettings.getInstance(context);
            String serverVersion = response.appVersion;
            if (serverVersion.length() > 0) {
                userPrefs.appVersion = serverVersion;
                userPrefs.save();
            }

            int errorCode = StringUtils.parseHexOrMinusOne(response.code);
            if (errorCode != 0) {
                if (errorCode > 0) {
                    throw new DataAccessException(errorCode - 2147348480);
                }
                SharedHelpers.throwUnchecked(-2147348480);
                return;
            }
        } catch (Throwable t) {
            // Rethrows whatever was caught, including the DataAccessException built above, without
            // wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends every key of params.seriesMap as a repeated seriesIdList parameter, together with the
     * stored user and device credentials. On success it deletes the same series from local
     * storage.
     */
    public static void deleteContinuationList(Context context, DeleteContinuationRequest params) throws DataAccessException {
        try {
            String apiUrl = context.getString(R.string.h_url_delete_continuation_list);
            AppSettings userPrefs = AppSettings.getInstance(context);
            ArrayList<QueryParam> queryParams = new ArrayList<>();
            queryParams.add(new QueryParam("deviceType", context.getString(R.string.h_device_type)));
            queryParams.add(new QueryParam("appId", context.getString(R.string.h_app_id)));
            queryParams.add(new QueryParam("userId", userPrefs.userId));
            queryParams.add(new QueryParam("deviceId", userPrefs.getDeviceId()));
            queryParams.add(new QueryParam("appPassword", userPrefs.appPassword));
            Map seriesMap = params.seriesMap;
            for (Map.Entry entry : (Set<Map.Entry>) seriesMap.entrySet()) {
                queryParams.add(new QueryParam("seriesIdList", (String) entry.getKey()));
            }

            // A network error is thrown before any request is made.
            int networkError = DeviceUtils.getNetworkError(context);
            if (networkError != 0) {
                SharedHelpers.throwUnchecked(networkError);
                return;
            }

            String responseBody;
            UrlFetcher fetcher = HttpClientFactory.create();
            fetcher.post = true;
            String userAgent = DeviceUtils.getUserAgent(context);
            try {
                responseBody = fetcher.execute(apiUrl, userAgent, queryParams);
            } finally {
                fetcher.disconnect();
            }

            fetcher.disconnect();
            Element root = XmlUtils.parse(responseBody);
            // A body that does not parse to an XML root fails with this fixed code before the
            // version or code fields are read.
            if (root == null) {
                SharedHelpers.throwUnchecked(-1872232191);
                return;
            }
            String serverVersion = XmlUtils.getText(root, "appVersion");
            String errorCodeStr = XmlUtils.getText(root, "code");
            AppSettings updatedPrefs = AppSettings.getInstance(context);
            if (serverVersion.length() > 0) {
                updatedPrefs.appVersion = serverVersion;
                updatedPrefs.save();
            }

            // The code "151" skips the error check entirely, so the local deletion below still
            // runs as it does for code 0.
            if (!errorCodeStr.equals("151")) {
                int errorCode = StringUtils.parseHexOrMinusOne(errorCodeStr);
                if (errorCode != 0) {
                    if (errorCode > 0) {
                        // This offset differs from the one in checkResponse; for example, code
                        // "10" is 16 and gives 16 - 2147344384 = -2147344368.
                        throw new DataAccessException(errorCode - 2147344384);
                    }
                    SharedHelpers.throwUnchecked(-2147344384);
                    return;
                }
            }
            // Only reached when the server reported success, so local rows are removed only after
            // the server-side delete succeeded.
            ViewerBridge.deleteContinuationsByIds(context, seriesMap.keySet());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Always asks for page 1 with up to 1000 items and an empty finish date. Only the start date
     * depends on isFullSync.
     */
    public static SyncListParam createContinuationRequest(Context context, boolean isFullSync) {
        SyncListParam request = new SyncListParam();
        request.count = 0;
        request.page = 0;
        request.syncStartDate = "";
        request.syncFinishDate = "";

        request.count = 1000;
        request.page = 1;
        if (isFullSync) {
            request.syncStartDate = "";
        } else {
            if (isFullSync) {
                throw new UnknownStateException();
            }
            // The stored date is the one fetchContinuationList saved at the end of the previous
            // completed fetch; if nothing is stored yet, the default "" is used.
            SharedPreferences prefs = context.getSharedPreferences("h_continuation_sync_date", Context.MODE_PRIVATE);
            String startDate = prefs.getString("PREF_KEY_CONTINUATION_LIST_SYNC_START_DATE", "");
            if (startDate != null) {
                request.syncStartDate = startDate;
            }
        }
        request.syncFinishDate = "";
        return request;
    }

    /**
     * Runs a full fetch, saves the server rows, then deletes library and local series that the
     * server did not return, and re-queries the local continuations for seriesId.
     */
    public final ArrayList syncSeries(Context context, String seriesId) {
        SyncListParam request = createContinuationRequest(context, true);
        ArrayList<Book> serverContinuations = fetchContinuationList(context, request);
        // Read before the save below, so this reflects local state from before this sync.
        ArrayList localContinuations = ViewerBridge.queryContinuations(context, seriesId);

        ViewerBridge.saveContinuations(context, serverContinuations);

        ArrayList seriesIds = new ArrayList<>();
        for (Book item : serverContinuations) {
            seriesIds.add(item.seriesId);
        }
        ArrayList localSeriesIds = new ArrayList<>();
        for (Object item : localContinuations) {
            localSeriesIds.add(((ContinuationContentsRow) item).seriesId);
        }

        Set idsToDelete = new HashSet();
        SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getReadableDatabase();
        String userId = AppSettings.getInstance(context).userId;
        String currentDate = KindedJsonParser.currentDateString();
        // Library series are looked up for the current user and today's date string, separately
        // from the continuation rows queried above.
        ArrayList libraryContents = new BookContentDao(db).findSeriesContinuation(userId, currentDate);
        ArrayList libraryItemIds = new ArrayList<>();
        for (Object content : libraryContents) {
            libraryItemIds.add(((BookArgs) content).content.seriesId);
        }

        // Library series the server did not return are marked for deletion.
        for (Object itemId : libraryItemIds) {
            String libraryItemId = (String) itemId;
            boolean containsInServer = seriesIds.contains(libraryItemId);
            if (!containsInServer) {
                idsToDelete.add(libraryItemId);
            } else if (!containsInServer) {
                throw new UnknownStateException();
            }
        }

        // For example, local [A, B] and server [B, C] leave [A] here. The set then merges A with
        // the library ids and drops duplicates.
        localSeriesIds.removeAll(seriesIds);
        idsToDelete.addAll(localSeriesIds);
        ViewerBridge.deleteContinuationsByIds(context, idsToDelete);

        return ViewerBridge.queryContinuations(context, seriesId);
    }

    /**
     * Emits 0 first, then a percentage after every page. It returns all items from all pages in
     * order, and checkResponse throws before a failing page's items are added.
     */
    public final ArrayList<Book> fetchContinuationList(Context context, SyncListParam params) {
        PublishSubject<Double> progress = this.progressSubject;
        progress.onNext(0.0);
        ArrayList<Book> allItems = new ArrayList<>();
        ContinuationListResponse response = NetUtils.fetchContinuationList(context, params);
        String total = response.totalCount;
        String retrieved = response.fetchedCount;
        checkResponse(context, response);
        for (Book item : response.items) {
            allItems.add(item);
        }

        // These counts must be decimal integers, or parseInt throws NumberFormatException. An
        // empty result of 0 of 0 reports 100 directly, which avoids dividing by zero.
        if (Integer.parseInt(retrieved) == 0 && Integer.parseInt(total) == 0) {
            progress.onNext(100.0);
        }
        if (Integer.parseInt(retrieved) > 0 && Integer.parseInt(total) > 0) {
            // For example, 250 of 1000 gives rint(25.0) = 25.0.
            progress.onNext(Math.rint(Double.parseDouble(retrieved) / Double.parseDouble(total) * 100.0));
        }
        // keep paging while fewer items have been fetched than the server reports in total
        while (Double.parseDouble(response.totalCount) > Double.parseDouble(response.fetchedCount)) {
            params.page++;
            response = NetUtils.fetchContinuationList(context, params);
            checkResponse(context, response);
            for (Book item : response.items) {
                allItems.add(item);
            }
            progress.onNext(Math.rint(Double.parseDouble(response.fetchedCount) / Double.parseDouble(response.totalCount) * 100.0));
        }

        // The last page's sync date becomes the next incremental start date. It is written only if
        // every page succeeded, and apply() saves it asynchronously.
        String lastSyncDate = response.syncDate;
        SharedPreferences prefs = context.getSharedPreferences("h_continuation_sync_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREF_KEY_CONTINUATION_LIST_SYNC_START_DATE", lastSyncDate);
        editor.apply();
        return allItems;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable propagates unchanged and this
        // method never returns normally.
        throw (T) thrown;
    }
}
