/*
 * Downloads a series' book list with an HTTP POST, parses it, and rewrites the unpurchased entries
 * for that series in the local book database, reporting progress and the result to a
 * DownloadListener. doInBackground holds a ResourceGuard and calls downloadAndStore. That method
 * checks the parameters and the network, reads the whole response into memory, reads appVersion
 * and code from it, then pull-parses the book list into _contentInfo. Inside one transaction,
 * deleteContentInfo clears the user's unpurchased rows for the series and saveContentItem inserts
 * or updates each book, counting inserts in _insertCount. The state field is set before each
 * publishProgress and read by the listener callbacks.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// ---------------------------------------------------------------------------
// ContentInfoDownloadTask : 書籍情報取得タスク
// ---------------------------------------------------------------------------
public final class ContentInfoDownloadTask extends BaseDownloadTask {

    // ---------------------------------------------------------------------------
    // コンテンツ一覧情報
    // ---------------------------------------------------------------------------
    public BookListParser _contentInfo;

    // ---------------------------------------------------------------------------
    // 追加した書籍数
    // ---------------------------------------------------------------------------
    public int _insertCount;

    // ---------------------------------------------------------------------------
    // コンストラクタ
    // ---------------------------------------------------------------------------
    public ContentInfoDownloadTask(Context context, DownloadListener listener) {
        super(context, listener);
    }

    // ---------------------------------------------------------------------------
    // doInBackground : バックグラウンド処理の実行
    // ---------------------------------------------------------------------------
    @Override
    public final Object doInBackground(Object[] params) {

        // The guard is released in the finally block, so it is freed on every return path,
        // including exceptions thrown from downloadAndStore.
        ResourceGuard postGuard = new ResourceGuard(getContext());
        postGuard.acquire();

        try {

            // リクエストパラメータ取得
            DownloadRequest request = (DownloadRequest) params[0];

            // 事前処理
            state = DownloadState.DOWNLOAD_PRETREATMENT;
            publishProgress(new Void[0]);

            // 書籍情報取得／追加
            int errorCode = downloadAndStore(request);

            // Any nonzero code from downloadAndStore (parameter, network, download, parse or
            // database failure) ends here: DOWNLOAD_ERROR is published and the code is returned as
            // the task result.
            if (errorCode != 0) {
                state = DownloadState.DOWNLOAD_ERROR;
                publishProgress(new Void[0]);

                // ステータスを戻す
                return errorCode;
            }

            // キャンセルチェック
            if (isCancelled()) {
                // A cancelled task returns without publishing DOWNLOAD_EXIT, leaving the final
                // state to onCancelled.
                return errorCode;
            }

            // 事後処理
            state = DownloadState.DOWNLOAD_EXIT;
            publishProgress(new Void[0]);

            // ステータスを戻す
            return errorCode;
        } finally {
            postGuard.release();
        }
    }

    // ---------------------------------------------------------------------------
    // deleteContentInfo : 未購入のコンテンツ情報を削除
    // ---------------------------------------------------------------------------
    public final void deleteContentInfo(SQLiteDatabase db, DownloadRequest request) {

        // USER_ID comes from the app settings, not the request, so the delete applies to the
        // currently set user.
        String userId = AppSettings.getInstance(getContext()).userId;
        String seriesId = request.seriesKey;
        // Only rows with PURCHASE_FLAG 0 are removed, so purchased books of the series survive the
        // refresh. downloadAndStore calls this inside its transaction before saving the new list.
        String sql = "DELETE FROM " + "BOOK_CONTENTINFO_TBL" + " WHERE USER_ID=? AND SERIES_ID=? AND PURCHASE_FLAG=?";
        SQLiteStatement statement = null;

        try {
            try {
                statement = db.compileStatement(sql);

                // A null user or series id is bound as an empty string rather than null, so the
                // delete then matches rows stored with that empty value.
                if (userId == null) {
                    statement.bindString(1, "");
                } else {
                    statement.bindString(1, userId);
                }

                if (seriesId == null) {
                    statement.bindString(2, "");
                } else {
                    statement.bindString(2, seriesId);
                }

                statement.bindLong(3, 0L);

                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            // Failures are logged and swallowed, so the caller's transaction continues and new
            // rows are saved even when the old ones were not removed.
            ErrorLogger.log(e, -1876949757);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876949756);
        }
    }

    // ---------------------------------------------------------------------------
    // downloadAndStore : 書籍情報取得／追加
    // ---------------------------------------------------------------------------
    public final int downloadAndStore(DownloadRequest request) {

        // 状態をダウンロード中に変更
        state = DownloadState.DOWNLOADING;

        // プログレス更新
        publishProgress(new Void[0]);

        // リクエストパラメータ取得
        String url = request.url;
        String deviceType = request.deviceType;
        String appId = request.appId;
        String categoryName = request.category;
        String seriesId = request.seriesKey;

        // レスポンス読み込み
        StringBuilder responseBuilder = new StringBuilder();

        // 処理結果
        int errorCode = 0;

        // パラメータチェック
        if (StringUtils.isBlank(deviceType) || StringUtils.isBlank(appId) || StringUtils.isBlank(seriesId)) {
            // Only deviceType, appId and seriesKey are checked; url and category are used as
            // given. This return happens before any network access.
            return -1871248127;
        }

        // URLパラメータ設定
        ArrayList<QueryParam> queryParams = new ArrayList<QueryParam>();
        queryParams.add(new QueryParam("deviceType", deviceType));
        queryParams.add(new QueryParam("appId", appId));
        queryParams.add(new QueryParam("seriesId", seriesId));

        // ネットワークの接続チェック
        errorCode = checkNetworkError(getContext());
        // A nonzero network check result is returned unchanged as the task's error code.
        if (errorCode != 0) {
            return errorCode;
        }

        // ダウンロード
        UrlFetcher client = HttpClientFactory.create();
        // The client is switched to POST before downloadStream receives it together with the three
        // query parameters.
        client.post = true;

        InputStream is = null;
        try {
            is = downloadStream(client, url, queryParams, status);
            if (is == null) {
                return -1871249151;
            }
        } catch (DataAccessException ex) {
            // A DataAccessException carries its own error code, which becomes the result; a null
            // stream gets a fixed code instead.
            return ex.code;
        }

        // ダウンロード処理のループ
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole response is collected in memory because it is parsed twice later: once as a
        // DOM for code and appVersion, and once with a pull parser for the book list.
        OutputStream os = new BufferedOutputStream(byteArrayOutputStream);

        final int BUFFER_SIZE = 10240;
        byte[] buffer = new byte[BUFFER_SIZE];

        int readBytes;
        while (true) {
            // ダウンロード
            try {
                readBytes = is.read(buffer);
            } catch (IOException ex) {
                errorCode = -1871248895;
                break;
            }

            // ダウンロード完了、またはキャンセル
            if (readBytes == -1 || isCancelled()) {
                // Cancellation also ends the loop with code 0; the partial data is then dropped by
                // the isCancelled check further down, which returns 0.
                errorCode = 0;
                break;
            }

            // バッファへ書き込み
            try {
                os.write(buffer, 0, readBytes);
            } catch (IOException ex) {
                errorCode = -1871248894;
                break;
            }
        }

        // 出力ストリームを閉じる
        closeQuietly(os);

        // 入力ストリームを閉じる
        try {
            is.close();
        } catch (IOException ex) {
        }

        // 成功したら文字列に変換
        if (errorCode == 0) {
            // The bytes are read only after os was closed above, because the BufferedOutputStream
            // keeps bytes in its buffer until flushed; reading earlier could miss the tail of the
            // response.
            try {
                responseBuilder.append(new String(byteArrayOutputStream.toByteArray(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                errorCode = -1871248893;
            }
        }

        // ダウンロードを終了する
        if (errorCode != 0) {
            client.disconnect();
        } else {
            client.disconnect();
        }

        // ダウンロード失敗時処理
        if (errorCode != 0) {
            return errorCode;
        }

        // キャンセルされたら何もしない
        if (isCancelled()) {
            return 0;
        }

        // レスポンス解析
        String responseString = responseBuilder.toString();
        AppSettings appSettings = AppSettings.getInstance(getContext());
        Element rootElement = XmlUtils.parse(responseString);

        // ルートエレメントの取得チェック
        if (rootElement == null) {
            // A null root means the text could not be parsed as a document, so neither appVersion
            // nor code is read.
            return -1871248639;
        }

        // アプリバージョンの保存
        String appVersion = XmlUtils.getElementText(rootElement, "appVersion");
        if (!StringUtils.isBlank(appVersion)) {
            // The app version is saved before the result code is checked, so it is stored even
            // when the server reports an error.
            appSettings.setLatestAppVersion(appVersion);
            appSettings.save();
        }

        // 結果コードのチェック
        String code = XmlUtils.getElementText(rootElement, "code");
        if (StringUtils.isBlank(code)) {
            return -1871248638;
        }

        // Any nonzero result is passed to onResultCode and turned into an error from a fixed base.
        // A positive result is added to the base, so a result of 3 gives -2147401728 + 3 =
        // -2147401725; a negative result gives the base itself.
        int resultCode = StringUtils.parseHexOrMinusOne(code);
        if (resultCode != 0) {
            onResultCode(resultCode);
            errorCode = -2147401728;
            if (resultCode > 0) {
                errorCode = -2147401728 + resultCode;
            }
            return errorCode;
        }

        // 書籍一覧の解析
        BookListParser contentInfo = new BookListParser();
        contentInfo.books = new ArrayList<>();
        contentInfo.currentBook = null;
        contentInfo.currentImage = null;
        // _contentInfo refers to the same parser object that is filled below, so the book list is
        // read from it after parsing.
        _contentInfo = contentInfo;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(responseString));
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                // Only start and end tags are passed to BookListParser.parse; text and other
                // events are skipped here.
                if (eventType == XmlPullParser.START_TAG || eventType == XmlPullParser.END_TAG) {
                    contentInfo.parse(parser);
                }
            }
        } catch (XmlPullParserException ex) {
            // A parse failure returns before the database is opened, so the stored rows stay
            // untouched.
            return -1874591487;
        } catch (IOException ex) {
            return -1874591486;
        }

        // キャンセルチェック
        if (isCancelled()) {
            // errorCode is 0 at this point, so a cancellation after parsing ends quietly with no
            // database change.
            return errorCode;
        }

        // データベース取得
        SQLiteOpenHelper databaseHelper = BookDatabaseHelper.getInstance(getContext());

        SQLiteDatabase db = null;
        try {
            // 最新の書籍情報を追加
            db = databaseHelper.getWritableDatabase();

            // トランザクション開始
            DatabaseUtils.beginTransaction(db);

            // The old unpurchased rows are cleared first so that books dropped from the server
            // list do not remain; purchased rows are kept.
            deleteContentInfo(db, request);

            // 雑誌の場合、最新号のみ追加する
            if (StringUtils.equalsIgnoreCaseNonBlank(categoryName, "\u96d1\u8a8c")) {
                BookInfo item = null;
                // Only one magazine issue is saved: the one with the highest index. Because the
                // comparison is >=, the last of equal indexes wins, so for indexes 3, 5, 5 the
                // second 5 is chosen. Since the maximum starts at 0, a book whose index parses to
                // a negative value is never chosen; if no book qualifies, item stays null and
                // saveContentItem does nothing.
                int maxIndexOfSeries = 0;
                for (BookInfo item_ : _contentInfo.books) {
                    int indexOfSeries = StringUtils.parseDecimalOrMinusOne(item_.indexOfSeries);
                    if (indexOfSeries >= maxIndexOfSeries) {
                        item = item_;
                        maxIndexOfSeries = indexOfSeries;
                    }
                }

                saveContentItem(db, request, item);
            } else {
                for (int i = 0; i < _contentInfo.books.size(); i++) {
                    BookInfo item = null;
                    if (_contentInfo.books.size() > i) {
                        item = _contentInfo.books.get(i);
                    }

                    saveContentItem(db, request, item);

                    // Cancellation stops saving further books, but markSuccessful is still called
                    // for the books saved so far.
                    if (isCancelled()) {
                        break;
                    }
                }
            }

            // トランザクションに成功
            DatabaseUtils.markSuccessful(db);
        } catch (Throwable ex) {
            // Any throwable while opening the database or saving skips markSuccessful and becomes
            // a fixed error code; endTransaction runs in every case.
            errorCode = -1871248383;
        } finally {
            DatabaseUtils.endTransaction(db);
        }

        // 書籍情報追加失敗時処理
        if (errorCode != 0) {
            return errorCode;
        }

        // 状態を変更
        state = DownloadState.DOWNLOAD_AFTERTREATMENT;

        // プログレス更新
        publishProgress(new Void[0]);

        // Zero here means the list was stored; doInBackground then publishes DOWNLOAD_EXIT.
        return errorCode;
    }

    // ---------------------------------------------------------------------------
    // saveContentItem : コンテンツ情報をDBに保存する。
    // ---------------------------------------------------------------------------
    public final void saveContentItem(SQLiteDatabase db, DownloadRequest request, BookInfo item) {
        // A null item, as from a magazine list with no qualifying index, is ignored.
        if (item == null) {
            return;
        }

        BookContentInfo info = null;

        String userId = AppSettings.getInstance(getContext()).userId;
        String siteSeriesId = item.bookId;
        String seriesId = request.seriesKey;
        String indexOfSeries = item.indexOfSeries;

        TableAccessor accessor = new TableAccessor(db, 0);

        // userId, siteSeriesId のペアで既存データの検索を行う
        boolean isInsert = false;
        // Existing rows are found by user id and the book's bookId, not by series. Because
        // deleteContentInfo ran first in the same transaction, a found row is no longer an
        // unpurchased row of this series.
        info = accessor.findBook(userId, siteSeriesId);

        // 存在しない → 購入フラグをfalseにして新規作成
        if (info == null) {

            // 同じ巻の購入済みで有効なデータがあれば追加しない
            String now = BookViewerHelper.formatDateTime(new Date());
            // The seven arguments match the placeholders in order: user, series, index, purchase
            // flag 1, delete flag 0, then the current time twice for the two limit dates.
            ArrayList<String> args = new ArrayList<>();
            args.add(userId);
            args.add(seriesId);
            args.add(indexOfSeries);
            args.add(String.valueOf(1));
            args.add(String.valueOf(0));
            args.add(now);
            args.add(now);
            // A purchased, not-deleted copy of the same volume counts as valid when each limit
            // date is empty or not before now; the dates are compared as text.
            String where = "WHERE "
                    .concat("USER_ID=? AND SERIES_ID=? AND INDEX_OF_SERIES=? AND PURCHASE_FLAG=? AND DELETE_RIGHT_TO_USE_FLAG=? AND (DOWNLOAD_LIMIT_DATE='' OR (DOWNLOAD_LIMIT_DATE<>'' AND DOWNLOAD_LIMIT_DATE>=?)) AND (BROWSE_LIMIT_DATE='' OR (BROWSE_LIMIT_DATE<>'' AND BROWSE_LIMIT_DATE>=?)) ");
            ArrayList purchasedBooks;
            try {
                // On a query failure the error is logged and the item is skipped without throwing,
                // so the caller's loop and transaction go on.
                purchasedBooks = accessor.queryBooks(where, args.toArray(new String[args.size()]), "");
            } catch (SQLException e) {
                ErrorLogger.log(e, -1876950511);
                return;
            } catch (Throwable e) {
                ErrorLogger.log(e, -1876950510);
                return;
            }
            // When such a purchased copy exists, the unpurchased entry is not added, so the volume
            // is not listed twice.
            if (!purchasedBooks.isEmpty()) {
                return;
            }

            isInsert = true;

            // データを新規作成
            info = new BookContentInfo();
            info.userId = userId;
            info.bookId = siteSeriesId;

            // Only new rows get these flags set to 0; an update keeps the stored import, purchase
            // and delete flags.
            info.importFlag = 0;

            // 購入フラグ→false
            info.purchaseFlag = 0;

            info.deleteRightToUseFlag = 0;
        }

        info.bookTitle = item.bookTitle;
        info.seriesId = seriesId;
        // The index is stored as a number parsed from the server's text.
        info.indexOfSeries = StringUtils.parseDecimalOrMinusOne(item.indexOfSeries);
        info.displayAuthorName = item.displayAuthors;
        info.productId = item.productId;
        info.contentUpdateFlag = 0;

        // 属性"324"のサムネイルURLを取得
        String thumb = "";
        // The first image whose size is "324" supplies the thumbnail. If there is none,
        // thumbnailUrl is left as it was, so an update keeps the old URL.
        for(BookInfo.Image image : item.images){
            if(image.size.equals("324")){
                thumb = image.path;
                break;
            }
        }
        if(!StringUtils.isBlank(thumb)){
            info.thumbnailUrl = thumb;
        }

        if (isInsert) {

            // データが無いから作成
            accessor.insertBookInfo(info);

            // _insertCount counts only inserts and is passed as progress in onPostExecute and
            // onCancelled.
            _insertCount++;
        } else {

            // データが存在するから更新
            accessor.updateBookInfo(info);
        }
    }

    // ---------------------------------------------------------------------------
    // onPostExecute : 処理結果通知
    // ---------------------------------------------------------------------------
    @Override
    public final void onPostExecute(Object result) {

        // 処理結果を通知
        Integer resultCode = (Integer) result;
        // result is the Integer returned by doInBackground; the listener gets it together with the
        // insert count and the final state.
        DownloadListener listener = this.listener;
        if (listener != null) {
            TaskState taskState = new TaskState(resultCode);
            taskState.progress = _insertCount;
            taskState.phase = state;
            listener.onFinish(taskState);
        }
    }

    // ---------------------------------------------------------------------------
    // onCancelled : キャンセル通知
    // ---------------------------------------------------------------------------
    @Override
    public final void onCancelled() {

        // 状態を変更
        state = DownloadState.DOWNLOAD_CANCEL;

        // キャンセルを通知
        DownloadListener listener = this.listener;
        if (listener != null) {
            // A cancel is reported as a state update with DOWNLOAD_CANCEL followed by a finish
            // with result 0, so listeners see a normal end rather than an error code.
            listener.onStart(new Progress(state, totalBytes, downloadedBytes));
            TaskState taskState = new TaskState(0);
            taskState.progress = _insertCount;
            taskState.phase = state;
            listener.onFinish(taskState);
        }
    }

    // ---------------------------------------------------------------------------
    // onProgressUpdate : プログレス更新
    // ---------------------------------------------------------------------------
    @Override
    public final void onProgressUpdate(Object[] values) {

        // 状態の更新を通知
        DownloadListener listener = this.listener;
        if (listener != null) {
            listener.onStart(new Progress(state, totalBytes, downloadedBytes));
        }
    }
}
