/*
 * Handles VIEW intents sent to the app. On resume it parses the intent's data URL into a DeepLink
 * and, after a short delay, routes it to an EPUB import from a content URI, to one of two download
 * flows, or to the book shelf screen. Both download flows work out a rid, refuse while another
 * download runs, and otherwise start a content-info download whose results come back through
 * completeDownloadContentInfo and completeDownloadScheme. The import flow copies the stream into a
 * storage folder, records the path in _epubImportPath and hands it to EpubImportAsyncTask, which
 * reports back through onCompleteEpubImport.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask;
import jp.co.seldevex.eps.ebook_app.android.async.EpubImportAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.item.EpubImportItem;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.AppSettings;
import unnamed.BaseDownloadTask;
import unnamed.BookIndex;
import unnamed.BookItem;
import unnamed.BridgeFileUtils;
import unnamed.ContentMetadata;
import unnamed.DeepLink;
import unnamed.DownloadContentInfo;
import unnamed.DownloadState;
import unnamed.DownloadUtil;
import unnamed.KindedJsonParser;
import unnamed.NetUtils;
import unnamed.PriceType;
import unnamed.SafeToast;
import unnamed.StorageType;
import unnamed.StringUtils;
import unnamed.UrlParams;

/**
 * スキームURLを受け取り、対応する処理を実行するActivity.
 */
public class SchemeActivity extends BaseDownloadActivity implements EpubImportAsyncTask.OnEpubImportListener {

    /**
     * SCHEMEアクション呼び出しディレイ時間.[ms]
     */
    private static final int SCHEME_ACTION_DELAY_TIME = 300;

    /**
     * 読み込みサイズ.[byte]
     */
    private static final int READ_SIZE = 10240;

    /** 設定ダイアログ */
    private AlertDialog _alertDialog = null;

    /** 履歴からの起動か */
    private boolean _launchedFromHistory = false;

    /** EPUBインポートタスク */
    private EpubImportAsyncTask _importAsyncTask = null;

    /**
     * インポートパス.
     */
    private String _epubImportPath = "";

    /**
     * The values 22 and 16 go to base-class registration before the app is initialized. The value
     * 16 is also the request number that the download guards compare with
     * DownloadServiceFacade2.getRequestActivityNumber(), and the value passed to
     * contentInfoDownload.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 現在のActivityを登録します.
        setCurrentActivityNumber(22);

        // ダウンロード許可対象を登録します.
        addAllowDownloadTarget(16);

        // 初期化処理を実行します.
        initialize();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // 常にに最新のintentを持つようにします.
        super.onNewIntent(intent);
        // onResume reads getIntent(), so the stored intent must be replaced here. Otherwise a link
        // that arrives while this activity already exists would be ignored and the earlier intent
        // reused.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 設定ダイアログのレジューム処理を実行します.
        if (_alertDialog != null && !_alertDialog.isShowing()) {
            _alertDialog.show();
        }

        // Intent情報を取得します.
        Intent intent = getIntent();
        if (intent != null) {
            // 履歴からの起動かを判定します.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                // Nothing in this class sets the flag back to false, so it stays true for the rest
                // of this instance. While it is true, both download flows and bootApplication
                // clear the stored scheme info and show the shelf instead of downloading.
                _launchedFromHistory = true;
            }

            // スキーマアクションを実行します.
            if (StringUtils.equals(Intent.ACTION_VIEW, intent.getAction())) {
                // URLを解析します.
                String url = intent.getData().toString();
                // The DeepLink supplies the scheme, host, uri and params that schemeAction later
                // reads.
                final DeepLink bSScheme = new DeepLink();
                bSScheme.parseUrl(url);
                final String mimeType = intent.getType();
                // Clears the action so that a later resume does not run this link again.
                intent.setAction(null);
                // The Handler is bound to the main thread's looper, so schemeAction runs there 300
                // ms later. It uses the DeepLink and mime type captured as finals, not a later
                // intent.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        schemeAction(bSScheme, mimeType);
                    }
                }, SCHEME_ACTION_DELAY_TIME);
            }

            // This check does not depend on the intent action. As long as the referrer book id
            // stays non-empty, every resume calls progressiveDownload(null), which takes its rid
            // from that id with a FREE price type.
            if(!getApp().getReferrerBookId().isEmpty()){
                progressiveDownload(null);
            }
        }
    }

    /**
     * 外部機能の呼び出しスキームURLのアクションを実行します.
     * 
     * @param scheme
     *            スキームデータ
     * @param type
     *            タイプ
     */
    private void schemeAction(DeepLink scheme, String type) {
        // The checks run in a fixed order. A content URI of EPUB type is imported before the host
        // is looked at. An empty host or URL shows the shelf. After that, the host "download"
        // selects the legacy flow, while "progressive" or an app-links URL prefix selects the
        // progressive flow.
        final String host = scheme.host;
        final String url = scheme.uri.toString();

        // ファイルインポートのスキームなら
        if (isImportTarget(type, scheme.scheme)) {
            importEpubFile(scheme);
            return;
        }

        // 書籍管理画面を表示します.
        if (StringUtils.isEmpty(host) || StringUtils.isEmpty(url)) {
            bootApplication();
            return;
        }

        // ホストによって処理を振り分けます.
        if (StringUtils.equals(host, "download")) {
            // 従来形式のダウンロードです.
            legacyDownload(scheme);
        } else if (StringUtils.equals(host, "progressive") || url.startsWith(getString(R.string.h_url_app_links))) {
            // プログレッシブダウンロード形式です.
            final PriceType priceType = StringUtils.equals(scheme.params.get("sp"), String.valueOf(1))
                    ? PriceType.FREE : PriceType.PURCHASE;
            // The "sp" param equal to "1" selects FREE, and any other value selects PURCHASE. The
            // rid is computed here only to validate the link: an empty result shows the shelf.
            // progressiveDownload recomputes it from the same params.
            final String contentId = scheme.getId();
            final String rid = BookIndex.appendTrialSuffix(priceType.code, contentId);
            if (StringUtils.isEmpty(rid)) {
                bootApplication();
                return;
            }
            progressiveDownload(scheme);
        } else {
            // 書籍管理画面を表示します.
            bootApplication();
        }
    }

    /**
     * 書籍管理画面を表示します.<br>
     * スキームによるダウンロード中の場合は何もしません.
     */
    private void bootApplication() {
        // DL中の場合は何もしない
        if (DownloadServiceFacade2.isDownloading() && DownloadServiceFacade2.getRequestActivityNumber() == 16) {
            // A running download requested with number 16 leaves this activity open and untouched,
            // so the download's callbacks still reach it.
            return;
        }

        // Stored scheme info is cleared only for history launches, before moving to the shelf.
        if (_launchedFromHistory) {
            getApp().clearSchemeInfo();
        }

        // 書籍管理画面を表示します.
        launchActivity();
    }

    /**
     * 従来形式のダウンロードを開始します.
     * 
     * @param scheme
     *            スキームデータ
     */
    private void legacyDownload(DeepLink scheme) {
        // The URL is rebuilt from the DeepLink and parsed as an encrypted URL. A sample flag of
        // "1" means FREE, and anything else means PURCHASE.
        final String url = scheme.buildUrl();
        final UrlParams urlParams = new UrlParams();
        urlParams.parseEncryptedUrl(url);

        final boolean isFree = StringUtils.equals(urlParams.getSampleFlag(), String.valueOf(1));
        final PriceType priceType = isFree ? PriceType.FREE : PriceType.PURCHASE;
        final String contentsId = urlParams.getContentsId();

        final String rid = BookIndex.appendTrialSuffix(priceType.code, contentsId);
        // Guard against overlapping downloads. If the running download was requested with 16, a
        // toast appears only when its book map lacks this rid, and the activity stays. If it was
        // requested from elsewhere, a toast appears and the activity finishes. In every case no
        // new download starts.
        if (DownloadServiceFacade2.isDownloading()) {
            // スキームによる他の書籍ダウンロードとの重複を防ぎます.
            if (DownloadServiceFacade2.getRequestActivityNumber() == 16) {
                // 同一ridではないチェック
                if (!DownloadServiceFacade2.getDownloadingBooks().containsKey(rid)) {
                    SafeToast.show(this, Toast.LENGTH_SHORT, getString(R.string.h_msg_download_other_downloading));
                }
            } else {
                SafeToast.show(this, Toast.LENGTH_SHORT, getString(R.string.h_msg_download_other_downloading));
                finish();
            }
            return;
        }

        // 履歴からの起動でなければ.
        if (!_launchedFromHistory) {
            // 子機未登録かつ購入形態の場合にはダウンロードを許可しません.
            if (AppSettings.getInstance(this).memberStatus != 2 && priceType == PriceType.PURCHASE) {
                // A memberStatus other than 2 blocks PURCHASE content. The message's OK button
                // leads to bootApplication.
                showBootApplicationMessage(getString(R.string.h_msg_download_content_unregistered));
                return;
            }

            // While the viewer is marked as launching, the download is handed to
            // closeViewerAndSchemeDownload with flag "0". A false result shows a long toast, and
            // the activity finishes either way.
            if (Singleton.bookShelfState.isLaunchingViewer) {
                // スキームでダウンロード依頼があった場合はダウンロードを優先します.
                final boolean closeStatus = closeViewerAndSchemeDownload(String.valueOf(0), rid, priceType);
                if (!closeStatus) {
                    SafeToast.show(this, Toast.LENGTH_LONG, getString(R.string.h_msg_download_viewer_launched));
                }
                finish();
                return;
            }

            // コンテンツ情報のダウンロードを開始します.
            contentInfoDownload(rid, priceType, 16, 0);
        } else {
            // History launches never download. They drop the stored scheme info and go to the
            // shelf.
            getApp().clearSchemeInfo();

            // 書籍管理画面を表示します.
            launchActivity();
        }
    }

    /**
     * プログレッシブダウンロードを開始します.
     * 
     * @param scheme
     *            スキームデータ
     */
    private void progressiveDownload(DeepLink scheme) {
        final String rid;
        final String makeFileFlag;
        final PriceType priceType;

        // A null scheme is the referrer path from onResume. It always uses FREE and an empty
        // make-file flag.
        if (scheme == null) {
            // スキーム設定クラスからデータを取得
            priceType = PriceType.FREE;
            rid = getApp().getReferrerBookId();
            makeFileFlag = "";
        } else {
            priceType = StringUtils.equals(scheme.params.get("sp"), String.valueOf(1))
                    ? PriceType.FREE : PriceType.PURCHASE;
            final String contentsId = scheme.getId();
            rid = BookIndex.appendTrialSuffix(priceType.code, contentsId);
            // makeFileFlag comes from the "pr" param and later picks the mode passed to
            // contentInfoDownload.
            makeFileFlag = scheme.params.get("pr");
        }

        // This guard matches the one in legacyDownload: toast only for a different rid when the
        // running request number is 16, otherwise toast and finish.
        if (DownloadServiceFacade2.isDownloading()) {
            // スキームによる他の書籍ダウンロードとの重複を防ぎます.
            if (DownloadServiceFacade2.getRequestActivityNumber() == 16) {
                // 同一ridではないチェック
                if (!DownloadServiceFacade2.getDownloadingBooks().containsKey(rid)) {
                    SafeToast.show(this, Toast.LENGTH_SHORT, getString(R.string.h_msg_download_other_downloading));
                }
            } else {
                SafeToast.show(this, Toast.LENGTH_SHORT, getString(R.string.h_msg_download_other_downloading));
                finish();
            }
            return;
        }

        // 履歴からの起動でなければ.
        if (!_launchedFromHistory) {
            // 子機未登録かつ購入形態の場合にはダウンロードを許可しません.
            if (AppSettings.getInstance(this).memberStatus != 2 && priceType == PriceType.PURCHASE) {
                showBootApplicationMessage(getString(R.string.h_msg_download_content_unregistered));
                return;
            }

            if (Singleton.bookShelfState.isLaunchingViewer) {
                // スキームでダウンロード依頼があった場合はダウンロードを優先します.
                final boolean closeStatus = closeViewerAndSchemeDownload(makeFileFlag, rid, priceType);
                if (!closeStatus) {
                    SafeToast.show(this, Toast.LENGTH_LONG, getString(R.string.h_msg_download_viewer_launched));
                }
                finish();
                return;
            }

            // コンテンツ情報のダウンロードを開始します.
            // ダウンロードパラメータの判別
            if (StringUtils.isEmpty(makeFileFlag)) {
                // The flag picks the last argument. Empty, which is always the case on the
                // referrer path, gives 3. "1" gives 1. Any other text gives 0, so pr=2 behaves
                // like a legacy download.
                contentInfoDownload(rid, priceType, 16, 3);
            } else if (StringUtils.equals(makeFileFlag, String.valueOf(1))) {
                contentInfoDownload(rid, priceType, 16, 1);
            } else {
                contentInfoDownload(rid, priceType, 16, 0);
            }
        } else {
            getApp().clearSchemeInfo();

            // 書籍管理画面を表示します.
            launchActivity();
        }
    }

    @Override
    public void completeDownloadContentInfo(BaseDownloadTask.TaskState taskState, final int read,
            final int action) {

        // taskState.priority carries the result code, and 0 means success. On success the book is
        // looked up by the bookId and price type from the fetched metadata.
        int errorCode = taskState.priority;
        // コンテンツダウンロードの結果によって分岐します.
        if (errorCode == 0) {
            ContentMetadata contentMetadata = taskState.buffer.clone().info;
            BookItem bookItem = getBook(contentMetadata.bookId, contentMetadata.getPriceType());

            // When Wi-Fi is recommended, executeContent waits until the user accepts the dialog.
            // Declining dismisses the spinner and shows the shelf.
            if (shouldRecommendWifi(bookItem)) {
                confirmExecutionUsingWifi(bookItem, read, action);
                return;
            }
            executeContent(bookItem, read, action);
        } else {
            // On failure the spinner is removed first, then a message built from the error code
            // and content id is shown. Its OK button leads to bootApplication.
            dismissProgressSpinner();

            String contentId = taskState.settings.clone().getContentId();
            showBootApplicationMessage(getContentDownloadFailMessage(errorCode, contentId, taskState.error));
        }
    }

    @Override
    public void completeDownloadScheme(final BaseDownloadTask.TaskState taskState,
            final DownloadContentInfo contentInfo) {
        // Both progress UIs are closed before the outcome is checked, so they disappear on
        // success, error and cancel alike.
        dismissProgressSpinner();
        dismissDownloadDialog();

        final DownloadState downloadState = taskState.phase;
        final int priority = taskState.priority;
        // Success requires both the DOWNLOAD_EXIT phase and code 0. A cancel shows nothing here.
        // Any other combination goes to showDownloadErrorMessage.
        if (downloadState == DownloadState.DOWNLOAD_EXIT && priority == 0) {
            // スキーム呼び出し情報を保持します.
            final PriceType priceType = contentInfo.purchaseCode == 1 ? PriceType.FREE : PriceType.PURCHASE;

            // スキーム設定クラスへデータを設定
            final HashMap<String, String> dataHashMap = new HashMap<>();
            // The three keys record scheme type 2, the content id and the price-type code. A
            // purchaseCode of 1 maps to FREE, and anything else maps to PURCHASE.
            dataHashMap.put("SCHEME_TYPE", String.valueOf(2));
            dataHashMap.put("SCHEME_BOOK_ID", contentInfo.getContentId());
            dataHashMap.put("SCHEME_FREE_SHEET", String.valueOf(priceType.code));
            // The map is kept in the application object, so it outlives this activity when it
            // finishes or starts the shelf.
            getApp().setSchemeInfo(dataHashMap);

            // リファラー書籍IDがある場合は遷移しない
            if (getApp().getReferrerBookId().isEmpty()) {
                // スキームからダウンロードした場合はシェルフに遷移
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        launchActivity();
                    }
                });
            } else {
                // With a referrer book id present, the activity just closes and no shelf is
                // launched.
                finish();
            }

        } else if (downloadState != DownloadState.DOWNLOAD_CANCEL) {
            // スキームによるコンテンツダウンロード失敗時のエラーハンドリングを実行します.
            showDownloadErrorMessage(taskState);
        }
    }

    @Override
    public void downloadCancel() {
        // After the base class handles the cancel, the shelf is shown and this activity finishes.
        super.downloadCancel();
        launchActivity();
    }

    /**
     * コンテンツを実行します.<br>
     * プログレッシブダウンロードの場合はシェルフへ遷移し、それ以外はコンテンツをダウンロードします.
     * 
     * @param bookItem
     *            書籍情報
     * @param read
     *            読み込み
     * @param action
     *            アクション
     */
    private void executeContent(BookItem bookItem, int read, int action) {

        // The format and action decide the branch. The progressive branch stores the same
        // scheme-info map as completeDownloadScheme and posts the shelf launch. The other branch
        // starts the actual content download with the same read value.
        String contentId = bookItem.getContentId();
        PriceType priceType = bookItem.getPurchaseType();

        if (isProgressiveDownload(bookItem.getFormat(), action)) {
            // プログレッシブダウンロード実行.
            dismissProgressSpinner();
            // スキーム呼び出し情報を保持します.
            // スキーム設定クラスへデータを設定
            final HashMap<String, String> dataHashMap = new HashMap<>();
            dataHashMap.put("SCHEME_TYPE", String.valueOf(2));
            dataHashMap.put("SCHEME_BOOK_ID", contentId);
            dataHashMap.put("SCHEME_FREE_SHEET", String.valueOf(priceType.code));
            getApp().setSchemeInfo(dataHashMap);

            // スキームからダウンロードした場合はシェルフに遷移
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    launchActivity();
                }
            });
        } else {
            // コンテンツのダウンロードを開始します.
            contentDownload(read, contentId, priceType);
        }
    }

    /**
     * Wi-Fiの利用を推奨する確認ダイアログを表示します.
     * 
     * @param bookItem
     *            書籍情報
     * @param read
     *            読み込み
     * @param action
     *            アクション
     */
    private void confirmExecutionUsingWifi(final BookItem bookItem, final int read, final int action) {
        // The false argument and both listeners go to the base-class dialog. Accepting re-enters
        // executeContent with the original read and action values.
        showWifiRecommendConfirmationDialog(bookItem, false,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executeContent(bookItem, read, action);
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissProgressSpinner();
                        bootApplication();
                    }
                });
    }

    /**
     * 書籍管理画面を表示します.
     */
    private void launchActivity() {
        // 書籍管理画面を表示します.
        Intent intent = new Intent(SchemeActivity.this, EBookShelfActivity.class);
        // MAIN with LAUNCHER targets the shelf the way a launcher icon would.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // For an activated app, BROUGHT_TO_FRONT and RESET_TASK_IF_NEEDED are added to NEW_TASK so
        // the existing shelf task is reused. Otherwise only NEW_TASK is set.
        if (getApp().isApplicationActivated()) {
            // アプリが、アクティブなら、アクティビティを再利用する.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        } else {
            // アプリが、バックグラウンドなら、アクティビティを再利用しない.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("");
        }
        startActivity(intent);
        // finish() follows startActivity so this activity does not stay on the back stack beneath
        // the shelf.
        finish();
    }

    /**
     * コンテンツダウンロードの失敗を表示します.
     * 
     * @param state
     *            　タスク状態.
     */
    private void showDownloadErrorMessage(final BaseDownloadTask.TaskState state) {

        // Three specific codes go to the file-locked dialog. Every other code gets the generic
        // failure message with the content id.
        int priority = state.priority;
        switch (priority) {
            case -1874787326:
                showFileLockedMessage(priority);
                break;
            case -1871510783:
                showFileLockedMessage(priority);
                break;
            case -1871510782:
                showFileLockedMessage(priority);
                break;
            default:
                showBootApplicationMessage(getContentDownloadFailMessage(priority,
                        state.settings.clone().getContentId(), state.error));
                break;
        }
    }

    /**
     * 書籍ロック状態のエラーを表示します.
     * 
     * @param errorCode
     *            エラーコード
     */
    private void showFileLockedMessage(int errorCode) {

        // The dialog cannot be cancelled, so one of its two buttons must close it. Help opens a
        // fixed URL through ACTION_VIEW, ignores any failure to start it, and always finishes.
        // Close leads to bootApplication.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // getErrorMessage receives the locked-file text as its fallback, and its message field is
        // cast to String.
        builder.setMessage((String) DownloadUtil.getErrorMessage(this, errorCode,
                getString(R.string.h_msg_download_file_locked)).message)
                .setPositiveButton(getString(R.string.h_common_help), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.h_url_error_file_locked)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        try {
                            startActivity(intent);
                        } catch (Throwable e) {
                            // ignored
                        }
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.h_common_close), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        bootApplication();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * メッセージを表示し、OK押下で書籍管理画面を表示します.
     * 
     * @param message
     *            メッセージ
     */
    private void showBootApplicationMessage(String message) {
        // A dialog shown on a finishing activity can fail because the window is going away, so
        // nothing is shown then.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bootApplication();
                        }
                    })
                    .setCancelable(false)
                    .setOnKeyListener(getKeyHookListener())
                    .create()
                    .show();
        }
    }

    /**
     * 初期化処理を行います.
     */
    private void initialize() {
        // アプリの初期化処理を行う
        getApp().initializeApp();
    }

    /**
     * The steps run in this order: the membership check, the copy into storage, a check that a
     * path was recorded, building the import item, a guard against a running task, and then an
     * import of a one-item list.
     */
    private void importEpubFile(DeepLink scheme) {

        AppSettings settings = AppSettings.getInstance(this);

        // 子機登録を確認
        if (settings.memberStatus != 2) {
            showBootApplicationMessage((String) DownloadUtil.getErrorMessage(this, -1877651199,
                    getString(R.string.h_msg_epub_import_error_unregistered)).message);
            return;
        }

        // EPUBを保存先フォルダにローカルコピー
        int errCode = saveFileToInternalStorage(scheme.uri, settings);
        // A non-zero code from the copy becomes a message that leads to the shelf, with the
        // import-error text as fallback.
        if (errCode != 0) {
            showBootApplicationMessage((String) DownloadUtil.getErrorMessage(this, errCode, getString(R.string.h_msg_epub_import_error)).message);
            return;
        }

        if(StringUtils.isEmpty(_epubImportPath)) {
            showBootApplicationMessage((String) DownloadUtil.getErrorMessage(this, errCode, getString(R.string.h_msg_epub_import_error)).message);
            return;
        }

        // A null item means the copied path could not be turned into an import entry. In that case
        // a plain error message is shown.
        EpubImportItem epubItem = EpubImportItem.getInstance(this, _epubImportPath, settings.storageType);
        if (epubItem == null) {
            showBootApplicationMessage(getString(R.string.h_msg_epub_import_error));
            return;
        }
        // 二重起動を阻止します.
        if ((_importAsyncTask != null) && (_importAsyncTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING)) {
            // When an earlier import is still running, this file has already been copied but is
            // not queued. The method returns silently.
            return;
        }

        // インポートのタスクを開始します.
        ArrayList<EpubImportItem> targets = new ArrayList<>();
        targets.add(epubItem);

        // Passing this as the listener routes the result to onCompleteEpubImport.
        _importAsyncTask = new EpubImportAsyncTask(this, this);
        _importAsyncTask.execute(targets);
    }

    private boolean isImportTarget(String type, String scheme) {
        boolean isImport = StringUtils.equals(type, "application/epub+zip");
        boolean isFileScheme = StringUtils.equals(scheme, "content");
        if (isImport && isFileScheme) {
            return true;
        }

        return false;
    }

    private int saveFileToInternalStorage(Uri srcUri, AppSettings settings) {
        ContentResolver resolver = getContentResolver();

        // The display name may contain directories, so getName keeps only the last part:
        // "a/b/book.epub" becomes "book.epub". An empty name becomes "EPUB".
        String fileName = getFileName(srcUri);
        // 表示名にパスが含まれていてもファイル名部分のみを使用します.
        fileName = new File(fileName).getName();
        if (fileName.isEmpty()) {
            fileName = "EPUB";
        }

        // - コピー先
        String rootPath;
        // SD-card storage uses an "/epub" folder under the external path. Internal storage uses
        // NetUtils.epubPath.
        if (settings.getStorageType() == StorageType.SD_CARD) {
            String sdcardPath = BridgeFileUtils.getExternalStoragePath(this);
            if (StringUtils.isEmpty(sdcardPath)) {
                rootPath = "";
            } else {
                rootPath = KindedJsonParser.concat(sdcardPath, "/epub");
            }
        } else {
            rootPath = NetUtils.epubPath(this);
        }

        // A file with the same name in that folder is overwritten, because FileOutputStream
        // truncates it on opening.
        File file = new File(rootPath, fileName);

        // - コピー元
        try (InputStream is = resolver.openInputStream(srcUri); FileOutputStream fos = new FileOutputStream(file)) {
            int read;
            byte[] bytes = new byte[READ_SIZE];
            // This check runs after the output stream has already created the target file. A null
            // input stream still returns an error code.
            if (is == null) {
                return -1877651198;
            }
            // Each read fills at most 10240 bytes, and only the count read is written. If every
            // read fills the buffer, a 25,000-byte file is written as 10240 + 10240 + 4520.
            while ((read = is.read(bytes)) != -1) {
                fos.write(bytes, 0, read);
            }
            _epubImportPath = "";
            // The path is recorded only after the whole stream has been written. A failed copy
            // returns earlier and leaves the previous value in place.
            _epubImportPath = file.getAbsolutePath();
        } catch (IOException e) {
            // Any IOException from opening, reading, writing or closing becomes this code. Both
            // streams are closed by try-with-resources.
            return -1877651197;
        }

        return 0;
    }

    /**
     * The suppressed lint check concerns the column index, which is checked against -1 before use.
     */
    @SuppressLint("Range")
    private String getFileName(Uri uri) {
        String fileName = "";

        // All columns of the first row are queried, and only DISPLAY_NAME is read. A null cursor,
        // no rows or a missing column leaves "". The cursor is closed automatically.
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index != -1) {
                    fileName = cursor.getString(index);
                }
            }
        }

        return fileName;
    }

    @Override
    public void onCompleteEpubImport(EpubImportAsyncTask.EpubImportResult result) {
        // A result of 0 shows the completion dialog. The code also used for the membership failure
        // in importEpubFile gets the unregistered fallback text, and every other code gets the
        // generic import-error text.
        int errCode = result.getResult();
        if (errCode == 0) {
            showImportCompleteMessage();
        } else {
            if (errCode == -1877651199) {
                showBootApplicationMessage( //
                        (String) DownloadUtil.getErrorMessage(this, errCode, getString(R.string.h_msg_epub_import_error_unregistered)).message);
            } else {
                showBootApplicationMessage( //
                        (String) DownloadUtil.getErrorMessage(this, errCode, getString(R.string.h_msg_epub_import_error)).message);
            }
        }
    }

    private void showImportCompleteMessage() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setMessage(getString(R.string.h_msg_epub_import_end))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The shelf launch is posted, so it runs after the click handler has
                            // returned and the dialog has been dismissed.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    launchActivity();
                                }
                            });
                        }
                    })
                    .setCancelable(false)
                    .setOnKeyListener(getKeyHookListener())
                    .create()
                    .show();
        }
    }
}
