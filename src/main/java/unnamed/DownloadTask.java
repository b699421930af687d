/*
 * Runs a background sync for purchased books. For each content id it posts the device's sync data
 * to the server, validates the XML reply, parses the sync info and stores read positions,
 * bookmarks and marks locally. doInBackground loops over the ids and calls download, which chains
 * fetchSyncInfo, parseResponse and saveToDatabase and turns any DataAccessException into a status
 * of 0 to 4. onPostExecute and onCancelled map that status to a DownloadState, an optional Handler
 * message and a listener TaskState. session holds the current book across these steps, and
 * resultCode carries the server's code onward.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public final class DownloadTask extends BaseDownloadTask {
    /**
     * Status 0 means success. The other statuses used here are 1 for error, 2 for a server code of
     * 1281, 3 for the case the network check rejects, and 4 for cancellation.
     */
    public static final int RESULT_OK;
    public Handler handler;
    public int messageWhat;
    public String resultCode;
    public BookshelfStore session;

    static {
        RESULT_OK = 0;
    }

    /**
     * This constructor leaves resultCode, session and handler at their defaults and does not call
     * AppSettings.init, so it relies on the listener alone for reporting.
     */
    public DownloadTask(Context context, DownloadListener listener) {
        super(context, listener);
    }

    public DownloadTask(Context context, Handler handler, int messageWhat) {
        super(context, (DownloadListener) null);
        this.resultCode = "";
        this.session = null;
        this.handler = handler;
        this.messageWhat = messageWhat;
        AppSettings.init();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // params[0] is one content id String or an ArrayList of ids. The optional params[1]
        // Boolean, when true, skips all work for members whose memberStatus is 1.
        int index = 0;
        Integer result = 0;
        ResourceGuard guard = new ResourceGuard(getContext());
        // The guard is acquired for the whole run and released in finally, so every early return
        // also releases it.
        guard.acquire();
        try {
            Object flagParam;
            boolean flag;
            if (params.length > 1 && (flagParam = params[1]) != null) {
                flag = (Boolean) flagParam;
            } else {
                flag = false;
            }
            AppSettings settings = AppSettings.load(getContext());
            if (flag && settings.memberStatus == 1) {
                return result;
            }
            this.state = DownloadState.DOWNLOAD_PRETREATMENT;
            publishProgress(new Void[0]);
            Object target = params[0];
            ArrayList list = new ArrayList<>();
            if (target instanceof String) {
                list.add((String) target);
            } else {
                list = (ArrayList) target;
            }
            int size = list.size();
            while (index < size) {
                String contentId = (String) list.get(index);
                index++;
                if (!StringUtils.isBlank(contentId)) {
                    // A fresh BookshelfStore is created for each id, so session and reportError
                    // always refer to the book currently being processed.
                    this.session = new BookshelfStore(getContext());
                    this.session.setContent(contentId);
                    if (this.session.isPurchased()) {
                        int rc = download();
                        // Any nonzero status from download stops the loop, so later ids in the
                        // list are not synced after a failure or a cancellation.
                        if (rc != 0) {
                            return rc;
                        }
                        continue;
                    }
                }
                // a skipped entry is an error only when it is the sole entry
                if (list.size() <= 1) {
                    return 1;
                }
            }
            return result;
        } finally {
            guard.release();
        }
    }

    @Override
    public final void onProgressUpdate(Object[] progress) {
        if (this.listener != null) {
            this.listener.onStart(new Progress(this.state, this.totalBytes, this.downloadedBytes));
        }
    }

    @Override
    public final void onPostExecute(Object ret) {
        int finishCode;
        Integer result = (Integer) ret;
        Integer dispCode = result;
        // Statuses 0 and 2 both count as a normal exit, 4 counts as a cancel, and anything else
        // counts as an error. The handler receives the raw status, not the state.
        if (dispCode.intValue() == RESULT_OK) {
            this.state = DownloadState.DOWNLOAD_EXIT;
        } else if (dispCode.intValue() == 2) {
            this.state = DownloadState.DOWNLOAD_EXIT;
        } else if (dispCode.intValue() == 4) {
            this.state = DownloadState.DOWNLOAD_CANCEL;
        } else {
            this.state = DownloadState.DOWNLOAD_ERROR;
        }
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(this.messageWhat, result));
        }
        if (this.listener != null) {
            int dispCode2 = result.intValue();
            String errCode = this.resultCode;
            if (dispCode2 == 0) {
                finishCode = 0;
            } else if (dispCode2 == 1) {
                if (!StringUtils.isBlank(errCode)) {
                    // For status 1 with a server code, a nonzero parsed value is passed to
                    // onResultCode. A positive value is added to the same base that fetchSyncInfo
                    // subtracts, so a parsed 5 becomes -2147454971, while a negative value leaves
                    // the base alone.
                    int code = StringUtils.parseHexOrMinusOne(errCode);
                    if (code != RESULT_OK) {
                        onResultCode(code);
                        finishCode = -2147454976;
                        if (code > 0) {
                            finishCode += code;
                        }
                    } else {
                        finishCode = -1870200575;
                    }
                } else {
                    finishCode = -1870200575;
                }
            } else if (dispCode2 == 2) {
                finishCode = -1870200574;
            } else if (dispCode2 == 3) {
                finishCode = -1870200573;
            } else if (dispCode2 != 4) {
                finishCode = -1870200572;
            } else {
                finishCode = 0;
            }
            this.listener.onFinish(new TaskState(finishCode));
        }
    }

    @Override
    public final void onCancelled() {
        // Sends status 4, the same handler value a cancelled run gets, but the listener receives a
        // TaskState built with RESULT_OK and with its phase set to DOWNLOAD_CANCEL.
        this.state = DownloadState.DOWNLOAD_CANCEL;
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(this.messageWhat, Integer.valueOf(4)));
        }
        if (this.listener != null) {
            TaskState ts = new TaskState(RESULT_OK);
            ts.phase = this.state;
            this.listener.onFinish(ts);
        }
    }

    /**
     * Cancellation is checked only between the steps, after the network call and after parsing,
     * never during them, and progress is published before returning 4. On success the result of
     * saveToDatabase is returned, either 0 or 2.
     */
    public final int download() {
        int rc = 1;
        try {
            this.state = DownloadState.DOWNLOADING;
            publishProgress(new Void[0]);
            SyncDataBuilder bld = SyncDataBuilder.build(getContext(), this.session.contentInfo);
            String ret = fetchSyncInfo(bld);
            if (isCancelled()) {
                publishProgress(new Void[0]);
                return 4;
            }
            SyncDataHandler syncData = parseResponse(bld, ret);
            if (isCancelled()) {
                publishProgress(new Void[0]);
                return 4;
            }
            int saved = saveToDatabase(syncData);
            this.state = DownloadState.DOWNLOAD_EXIT;
            publishProgress(new Void[0]);
            return saved;
        } catch (DataAccessException cause) {
            reportError(cause);
            // This value is the one fetchSyncInfo passes to throwUnchecked when the network check
            // fails, so only that case becomes status 3. Every other failure keeps status 1, and
            // non-DataAccessException throwables are wrapped before being reported.
            if (cause.code == -1870331647) {
                rc = 3;
            }
        } catch (Throwable th) {
            reportError(new DataAccessException(th, -1870331646));
        }
        return rc;
    }

    public final void reportError(DataAccessException cause) {
        // The error is tagged with the current content id, or with an empty id when no book has
        // been loaded yet.
        if (this.session == null) {
            ErrorReporter.reportError(getContext(), cause, "");
        } else {
            ErrorReporter.reportError(getContext(), cause, (String) this.session.contentInfo.second);
        }
    }

    /**
     * The checks run in this order: network, parseable XML root, a non-blank code, a code of 0 or
     * 1281, a matching contentsId, and a syncInfo element. Each failed check passes its own value
     * to throwUnchecked and returns null.
     */
    public final String fetchSyncInfo(SyncDataBuilder bld) throws DataAccessException {
        if (DeviceUtils.isNetworkAvailable(getContext())) {
            String url = getContext().getString(R.string.h_url_sync_info);
            ArrayList qplist = new ArrayList<>();
            qplist.add(new QueryParam("userId", bld.userId, true));
            qplist.add(new QueryParam("deviceId", bld.deviceId, true));
            qplist.add(new QueryParam("deviceType", bld.deviceType, true));
            qplist.add(new QueryParam("appPassword", bld.appPassword, true));
            qplist.add(new QueryParam("appId", bld.appId, true));
            qplist.add(new QueryParam("contentsId", bld.bookId, true));
            qplist.add(new QueryParam("sync", bld.syncXml, true));
            qplist.add(new QueryParam("errorInfo", bld.logText, false));
            UrlFetcher client = HttpClientFactory.create();
            client.post = true;
            String result;
            try {
                // The connection is disconnected in finally, so it is closed even when fetchString
                // fails.
                result = fetchString(client, url, qplist, this.status);
            } finally {
                client.disconnect();
            }
            StringBuilder strbuf = new StringBuilder();
            AppSettings cfg = AppSettings.load(getContext());
            Element root = XmlUtils.parse(result);
            if (root != null) {
                String version = XmlUtils.getText(root, "appVersion");
                if (!StringUtils.isBlank(version)) {
                    // A reported appVersion is saved before the code is checked, so it is
                    // persisted even when the reply is later rejected.
                    cfg.setVersion(version);
                    cfg.persist();
                }
                // Stored on the instance so that saveToDatabase can detect 1281 and onPostExecute
                // can report the code after a status-1 failure.
                this.resultCode = XmlUtils.getText(root, "code");
                if (!StringUtils.isBlank(this.resultCode)) {
                    int rc = StringUtils.parseHexOrMinusOne(this.resultCode);
                    if (rc == RESULT_OK || rc == 1281) {
                        String retCid = XmlUtils.getText(root, "contentsId");
                        // The reply must name the same book that was requested, compared without
                        // regard to case, or the sync data is rejected.
                        if (StringUtils.equalsIgnoreCaseNonBlank((String) this.session.contentInfo.second, retCid)) {
                            Element elem = XmlUtils.getChild(root, "syncInfo");
                            if (elem != null) {
                                strbuf.append(XmlUtils.toXmlString(elem));
                                SQLiteOpenHelper hlpr = BookDatabaseHelper.getInstance(getContext());
                                SQLiteDatabase db = null;
                                try {
                                    db = hlpr.getWritableDatabase();
                                    DatabaseUtils.beginTransaction(db);
                                    SQLiteStatement delstmt = null;
                                    try {
                                        try {
                                            // The whole error table is cleared once a valid reply
                                            // arrives, before the syncInfo XML string is returned.
                                            delstmt = db.compileStatement("DELETE FROM ERROR_TBL");
                                            delstmt.execute();
                                        } finally {
                                            if (delstmt != null) {
                                                delstmt.close();
                                            }
                                        }
                                    } catch (SQLException e2) {
                                        throw new DataAccessException((Throwable) e2, -1876360189);
                                    } catch (Throwable e2) {
                                        throw new DataAccessException(e2, -1876360188);
                                    }
                                    DatabaseUtils.markSuccessful(db);
                                } catch (Throwable ignored) {
                                    // clearing the error table is best effort; the sync info is returned anyway
                                } finally {
                                    DatabaseUtils.endTransaction(db);
                                }
                                return strbuf.toString();
                            } else {
                                SharedHelpers.throwUnchecked(-1870331133);
                                return null;
                            }
                        } else {
                            SharedHelpers.throwUnchecked(-1870331134);
                            return null;
                        }
                    } else {
                        // A server code outside 0 and 1281 is offset by the same base that
                        // onPostExecute adds back. For example, a parsed 7 becomes -2147454969.
                        SharedHelpers.throwUnchecked(rc - 2147454976);
                        return null;
                    }
                } else {
                    SharedHelpers.throwUnchecked(-1870331135);
                    return null;
                }
            } else {
                SharedHelpers.throwUnchecked(-1870330879);
                return null;
            }
        } else {
            SharedHelpers.throwUnchecked(-1870331647);
            return null;
        }
    }

    public final SyncDataHandler parseResponse(SyncDataBuilder bld, String result) {
        Context context = getContext();
        ProviderFactory info = this.session.contentInfo;
        // The handler is fully set up with the context, content and the builder's xmlBuilder
        // before parsing, because the parse and the later apply calls read these fields. Parser
        // errors and I/O errors get separate codes.
        SyncDataHandler syncData = new SyncDataHandler();
        syncData.syncDate = "";
        syncData.syncResult = null;
        syncData.syncInfoList = new ArrayList<>();
        syncData.context = context;
        syncData.syncContext = info;
        syncData.syncResult = bld.xmlBuilder;
        try {
            syncData.parseSyncXml(result);
            return syncData;
        } catch (XmlPullParserException e) {
            SharedHelpers.throwUnchecked(-1869086463);
            return null;
        } catch (IOException e) {
            SharedHelpers.throwUnchecked(-1869086462);
            return null;
        }
    }

    public final int saveToDatabase(SyncDataHandler syncData) throws DataAccessException {
        ArrayList<SyncInfo> syncInfoList = syncData.syncInfoList;
        Context mContext = syncData.context;
        // When the reply produced no list, the apply step is skipped, but the sync state and
        // display date below are still written.
        if (syncInfoList != null) {
            ArrayList<VolumeRecord> readlist = new ArrayList<>();
            ArrayList<BookmarkRecord> bmlist = new ArrayList<>();
            ArrayList<Mark> marklist = new ArrayList<>();
            Iterator it = syncInfoList.iterator();
            while (it.hasNext()) {
                SyncInfo si = (SyncInfo) it.next();
                // kind "1": read info, "2": bookmark, "3": mark
                if (StringUtils.equalsIgnoreCaseNonBlank(si.type, "1")) {
                    readlist.add(syncData.toReadInfoItem(si));
                } else if (StringUtils.equalsIgnoreCaseNonBlank(si.type, "2")) {
                    bmlist.add(syncData.toBookmarkItem(si));
                } else if (StringUtils.equalsIgnoreCaseNonBlank(si.type, "3")) {
                    marklist.add(syncData.toMarkItem(si));
                }
            }
            SQLiteOpenHelper hlpr = BookDatabaseHelper.getInstance(mContext);
            SQLiteDatabase db = null;
            try {
                db = hlpr.getWritableDatabase();
                DatabaseUtils.beginTransaction(db);
                // All four apply calls share one transaction, and markSuccessful is reached only
                // after every one of them returns. Any throwable becomes a DataAccessException
                // with this block's code.
                syncData.applySyncInfoList(db);
                syncData.applyReadInfoList(db, readlist);
                syncData.applyBookmarkList(db, bmlist);
                syncData.applyMarkList(db, marklist);
                DatabaseUtils.markSuccessful(db);
            } catch (Throwable th) {
                throw new DataAccessException(-1869084927);
            } finally {
                DatabaseUtils.endTransaction(db);
            }
        }
        SQLiteOpenHelper hlpr2 = BookDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db2 = null;
        try {
            db2 = hlpr2.getWritableDatabase();
            DatabaseUtils.beginTransaction(db2);
            // The sync state and the display sync date are written in separate transactions, each
            // with its own error code, after the list block.
            syncData.saveSyncState(db2, syncData.syncDate);
            DatabaseUtils.markSuccessful(db2);
        } catch (Throwable th2) {
            throw new DataAccessException(-1869085439);
        } finally {
            DatabaseUtils.endTransaction(db2);
        }
        SQLiteOpenHelper hlpr3 = BookDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db3 = null;
        try {
            db3 = hlpr3.getWritableDatabase();
            DatabaseUtils.beginTransaction(db3);
            syncData.saveDisplaySyncDate(db3);
            DatabaseUtils.markSuccessful(db3);
        } catch (Throwable th3) {
            throw new DataAccessException(-1869085183);
        } finally {
            DatabaseUtils.endTransaction(db3);
        }
        // A server code of 1281 is still a successful sync, but it yields status 2, which
        // onPostExecute treats as a normal exit with its own finish code.
        if (StringUtils.parseHexOrMinusOne(this.resultCode) == 1281) {
            return 2;
        }
        return RESULT_OK;
    }
}
