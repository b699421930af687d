/*
 * Downloads my-list data in the background and stores it locally. doInBackground holds a
 * ResourceGuard and sets up a session whose target is the AppSettings. runDownload then posts a
 * request, keeps the myList element of the reply, parses it with a MyListSyncer, writes it to the
 * database, and sends a second post whose accepted reply is synced as well. runDownload returns 0,
 * 1, 2, 3 or 4, and onPostExecute maps that code to a final DownloadState and a listener reason.
 * The server result code is held in resultCode between steps, so later steps read whatever the
 * latest post stored.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public final class MyListDownloadTask extends BaseDownloadTask<Void, Void, Integer>
{
  /**
   * Its target holds the AppSettings set by initSession; runDownload, parseResponse and
   * updateMyList cast it back, so initSession must run first.
   */
  public CrashReportContinuation session;
  
  /**
   * Raw code attribute of the most recent server reply; fetchMyList sets it, updateMyList
   * overwrites it, and saveToDatabase and onPostExecute read it.
   */
  public String resultCode;
  
  public MyListDownloadTask(Context context, DownloadListener listener) {
    super(context, listener);
  }
  
  @Override
  public final Integer doInBackground(Void... params) {
    Context context = getContext();
    // The guard is released in finally, so it is freed even when a step throws or the task returns
    // early.
    ResourceGuard guard = new ResourceGuard(context);
    guard.acquire();
    try {
      state = DownloadState.DOWNLOAD_PRETREATMENT;
      publishProgress(new Void[0]);
      // A cancel before the download starts returns 0 without creating the session.
      if (isCancelled()) {
        return 0;
      }
      initSession();
      return runDownload();
    } finally {
      guard.release();
    }
  }

  public final void initSession() {
    Context context = getContext();
    CrashReportContinuation session = new CrashReportContinuation();
    session.target = null;
    this.session = session;
    // The session object is assigned to the field before its target is filled, so this.session is
    // never left null once this method runs.
    this.session.target = AppSettings.fromContext(context);
  }
  
  public final int runDownload() {
    try {
      state = DownloadState.DOWNLOADING;
      publishProgress(new Void[0]);

      //request my list info
      MyListXmlExporter exporter = MyListXmlExporter.build(getContext(), (AppSettings) session.target);
      // Each isCancelled check publishes progress and returns 4, which onPostExecute maps to
      // DOWNLOAD_CANCEL.
      String response = fetchMyList(exporter);
      
      if (isCancelled()) {
        publishProgress(new Void[0]);
        return 4;
      }

      //parse the returned my list xml
      MyListSyncer syncer = parseResponse(exporter, response);

      if (isCancelled()) {
        publishProgress(new Void[0]);
        return 4;
      }
      
      // Must run before updateMyList, because it reads this.resultCode from the first reply and
      // updateMyList replaces that value.
      int myListResultCode = saveToDatabase(syncer);
      
      //build a fresh request for the follow-up post
      MyListXmlExporter sortMyListExporter = MyListXmlExporter.build(getContext(), (AppSettings) session.target);
      updateMyList(syncer, sortMyListExporter);
      
      state = DownloadState.DOWNLOAD_EXIT;
      publishProgress(new Void[0]);
      
      return myListResultCode;
    } catch (DataAccessException e) {
      ErrorReporter.reportError(getContext(), e, "");
      // A DataAccessException carrying the no-network code yields 3; any other such exception
      // yields 1. Other throwables are reported under a fixed code and also yield 1.
      return e.code == -1870135039 ? 3 : 1;
    } catch (Throwable e2) {
      ErrorReporter.reportErrorCode(getContext(), -1870135038, "");
      return 1;
    }
  }
  
  public final String fetchMyList(MyListXmlExporter exporter) throws DataAccessException {
    Context context = getContext();
    if (!DeviceUtils.isNetworkAvailable(context)) {
      SharedHelpers.throwUnchecked(-1870135039);
      return null;
    }
    StringBuilder fetch_response_sb = new StringBuilder();
    // The reply is collected into the StringBuilder passed in, because postMyListRequest returns
    // nothing.
    postMyListRequest(exporter, fetch_response_sb);
    StringBuilder buf = new StringBuilder();
    String bookshelfXml = fetch_response_sb.toString();
    AppSettings settings = AppSettings.fromContext(getContext());
    Element response = XmlUtils.parse(bookshelfXml);
    if (response == null) {
      SharedHelpers.throwUnchecked(-1870134271);
      return null;
    }
    
    String appVersion = XmlUtils.getAttribute(response, "appVersion");
    // A non-blank appVersion attribute is written into the settings and saved before the result
    // code is checked, so it is kept even when the code leads to a throw.
    if (!StringUtils.isBlank(appVersion)) {
      settings.setAppVersion(appVersion);
      settings.save();
    }
    
    String resultCode = XmlUtils.getAttribute(response, "code");
    this.resultCode = resultCode;
    if (StringUtils.isBlank(resultCode)) {
      SharedHelpers.throwUnchecked(-1870134527);
      return null;
    }
    
    int code = StringUtils.parseHexOrMinusOne(resultCode);
    // Only the parsed values 0 and 1281 let the reply through. For example, a parsed code of 5 is
    // thrown as 5 - 2147450880, which is -2147450875.
    if (!(code == 0 || code == 1281)) {
      // server result codes are reported offset into the API error range
      SharedHelpers.throwUnchecked(code - 2147450880);
      return null;
    }
    
    Element myList = XmlUtils.getChild(response, "myList");
    if (myList == null) {
      SharedHelpers.throwUnchecked(-1870134526);
      return null;
    }
    // Returns the myList element serialized back to an XML string, which parseResponse parses
    // again.
    return buf.append(XmlUtils.toXmlString(myList)).toString();
  }
  
  public final void postMyListRequest(MyListXmlExporter exporter, StringBuilder out_result) throws DataAccessException {
    // Sends the six exporter fields as parameters of a POST to the configured my-list URL. The
    // fetcher is disconnected in finally, even when fetchString throws.
    String url = getContext().getString(R.string.h_url_my_list_info);

    ArrayList<QueryParam> params = new ArrayList<QueryParam>();
    params.add(new QueryParam("userId", exporter.userId, true));
    params.add(new QueryParam("deviceId", exporter.deviceId, true));
    params.add(new QueryParam("deviceType", exporter.deviceType, true));
    params.add(new QueryParam("appPassword", exporter.appPassword, true));
    params.add(new QueryParam("appId", exporter.appId, true));
    params.add(new QueryParam("myList", exporter.myList, true));

    UrlFetcher fetcher = HttpClientFactory.newFetcher();
    fetcher.post = true;
    try {
      out_result.append(fetchString(fetcher, url, params, status));
    } finally {
      fetcher.disconnect();
    }
  }
  
  public final MyListSyncer parseResponse(MyListXmlExporter exporter, String xml) {
    Context context = getContext();
    AppSettings appInfo = (AppSettings) session.target;
    ListExportData pData = exporter.exportData;
    MyListSyncer syncer = new MyListSyncer(context, appInfo, pData);
    try {
      // Parser and I/O failures are turned into two distinct error codes.
      syncer.parseXml(xml);
      return syncer;
    } catch (XmlPullParserException e) {
      SharedHelpers.throwUnchecked(-1869151999);
      return null;
    } catch (IOException e2) {
      SharedHelpers.throwUnchecked(-1869151998);
      return null;
    }
  }

  public final int saveToDatabase(MyListSyncer syncer) throws DataAccessException {
    ArrayList<ItemInfo> items = syncer.myLists;
    Context context = syncer.context;
    int code = 0;
    // The list transaction runs only when the syncer produced a list. Null entries are skipped,
    // and an entry's contents are upserted only when its flags equal 0.
    if (items != null) {
      SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
      SQLiteDatabase db = null;
      try {
        db = helper.getWritableDatabase();
        DatabaseUtils.beginTransaction(db);
        syncer.updateSyncDates(db);
        for (ItemInfo item : items) {
          if (item != null) {
            syncer.upsertMyList(db, item);
            if (item.flags == 0) {
              syncer.upsertContents(db, item.value, item.items);
            }
          }
        }
        DatabaseUtils.setTransactionSuccessful(db);
      } catch (Throwable t) {
        // Any failure inside the transaction is wrapped with the cause. setTransactionSuccessful
        // is then skipped, so endTransaction does not commit the changes.
        throw new DataAccessException(-1869150975, t, true);
      } finally {
        DatabaseUtils.endTransaction(db);
      }
    }
    // the user's sync date is stored whether or not any lists came back
    SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
    SQLiteDatabase db2 = null;
    try {
      db2 = helper.getWritableDatabase();
      DatabaseUtils.beginTransaction(db2);
      syncer.updateUserSyncState(db2);
      DatabaseUtils.setTransactionSuccessful(db2);
    } catch (Throwable t) {
      throw new DataAccessException(-1869151231);
    } finally {
      DatabaseUtils.endTransaction(db2);
    }
    // A first reply whose parsed code is 1281 turns an otherwise successful save into result 2.
    if (StringUtils.parseHexOrMinusOne(this.resultCode) == 1281) {
      code = 2;
    }
    return code;
  }
  
  public final void updateMyList(MyListSyncer syncer, MyListXmlExporter sortMyListExporter) throws DataAccessException {
    try {
      // With no exported items, the follow-up post is skipped entirely.
      if (((ArrayList) sortMyListExporter.exportData.items).size() <= 0) {
        return;
      }

      Context context = getContext();
      if (!DeviceUtils.isNetworkAvailable(context)) {
        throw new DataAccessException(-1870135039);
      }
      StringBuilder fetch_response_sb = new StringBuilder();
      postMyListRequest(sortMyListExporter, fetch_response_sb);
      Element resultDoc = XmlUtils.parse(fetch_response_sb.toString());
      if (resultDoc == null) {
        throw new DataAccessException(-1870134271);
      }
      String resultCode = XmlUtils.getAttribute(resultDoc, "code");
      this.resultCode = resultCode;
      if (StringUtils.isBlank(resultCode)) {
        throw new DataAccessException(-1870134015);
      }
      int code = StringUtils.parseHexOrMinusOne(resultCode);

      // Only an accepted code leads to a database sync. Other codes fall through silently, but
      // resultCode still holds them for onPostExecute.
      if (code == 0 || 1281 == code) {
        Context ctx = getContext();
        AppSettings appInfo = (AppSettings) session.target;
        ListExportData pData = sortMyListExporter.exportData;
        
        MyListSyncer syncer2 = new MyListSyncer(ctx, appInfo, pData);
        // A fresh syncer is built over the follow-up export data but reuses the first syncer's
        // syncDate, so both writes carry the same date.
        syncer2.syncDate = syncer.syncDate;
        syncer2.syncToDatabase();
      }
      
    } catch (DataAccessException e) {
      // DataAccessException is rethrown so that runDownload can map it to a result code; every
      // other throwable is swallowed.
      throw e;
    } catch (Throwable e2) {
      // any other failure of this follow-up request is ignored
    }
  }
  
  @Override
  public final void onPostExecute(Integer code) {
    DownloadState state;
    switch (code) {
      case 0:
      case 2:
        state = DownloadState.DOWNLOAD_EXIT;
        break;
      default:
        // Every code other than 0, 2 and 4 ends in DOWNLOAD_ERROR.
        if (code != 4) {
          state = DownloadState.DOWNLOAD_ERROR;
          break;
        }
        state = DownloadState.DOWNLOAD_CANCEL;
        break;
    }
    this.state = state;
    
    int reason = 0;
    
    DownloadListener listener = this.listener;
    if (listener != null) {
      String resultCode = this.resultCode;

      switch (code) {
        case 0:
          reason = 0;
          break;

        // When the stored code parses to a positive value, reason is that value plus -2147450880;
        // for example, 3 gives -2147450877. A blank code or a parsed 0 gives a fixed reason, and a
        // negative value gives the base alone.
        case 1: // Error
          if (!StringUtils.isBlank(resultCode)) {
            int c = StringUtils.parseHexOrMinusOne(resultCode);
            if (c == 0) {
              reason = -1870069503;
            } else {
              // The hook runs for every non-zero parsed value before the reason is chosen.
              onResultCode(c);
              if (c <= 0) {
                reason = -2147450880;
              } else {
                reason = -2147450880 + c;
              }
            }
          } else {
            reason = -1870069503;
          }
          break;


        case 2:
          reason = -1870069502;
          break;
        case 3:
          reason = -1870069501;
          break;
        case 4:
          reason = 0;
          break;
        default:
          reason = -1870069500;
          break;
      }
      
      listener.onFinish(new TaskState(reason));
    } 
  }
  
  @Override
  public final void onCancelled() {
    super.onCancelled();
    this.state = DownloadState.DOWNLOAD_CANCEL;

    DownloadListener listener = this.listener;
    if (listener != null) {
      // The listener receives reason 0 with phase DOWNLOAD_CANCEL, so it can tell a cancel apart
      // from a normal finish.
      TaskState taskState = new TaskState(0);
      taskState.phase = this.state;
      listener.onFinish(taskState);
    }
  }
  
  @Override
  public final void onProgressUpdate(Void... values) {
    DownloadListener listener = this.listener;
    if (listener != null) {
      // Each publishProgress call from runDownload reaches the listener as onStart, carrying the
      // current state and byte counts.
      listener.onStart(new Progress(this.state, this.totalBytes, this.downloadedBytes));
    }
  }

}
