/*
 * Runs the e-book reader screen. It reads the caller's intent extras and the saved reader
 * settings, builds the views and starts a download service. Download progress and completion
 * callbacks then start a load thread, ViewerLoadTask, which reads the book meta, page and chapter
 * lists and the bookmark records through the DifViewerManager V2 bridge and BridgeFileUtils. That
 * thread hands most view work to MessageHandler as numbered messages, so splash, toolbar, rail
 * bar, dialog and page jumps run on the main thread. Navigation, bookmarks, comments, sound,
 * movies, store induction and the settings menus share state held here (pagePosition,
 * leftPageShown, bookMeta) and in process-wide singletons such as PageCacheUpdater.INSTANCE,
 * ReaderSettings.INSTANCE, DeviceLayoutInfo and ViewerUtils.formatConfig. Leaving the screen goes
 * through a WHAT_FINISH_VIEWER message to closeViewer, which saves the position, stops downloads
 * and media, and sets the activity result.
 */
package jp.co.seldevex.dnpiv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.CycleInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import errors.ErrorCodeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.seldevex.dnpiv.view.AutoInvisibleImageView;
import jp.co.seldevex.dnpiv.view.BalloonView;
import jp.co.seldevex.dnpiv.view.DisplaySettingMenuView;
import jp.co.seldevex.dnpiv.view.PageTurningSettingMenuView;
import jp.co.seldevex.dnpiv.view.PageView;
import jp.co.seldevex.dnpiv.view.PopupView;
import jp.co.seldevex.dnpiv.view.ScreenEffectSettingMenuView;
import jp.co.seldevex.dnpiv.view.ScreenSettingMenuView;
import jp.co.seldevex.dnpiv.view.SoundPlayerView;
import jp.co.seldevex.dnpiv.view.SplashCancelListener;
import jp.co.seldevex.dnpiv.view.SplashView;
import jp.co.seldevex.dnpiv.view.StoreInductionView;
import jp.co.seldevex.dnpiv.view.SyncView;
import jp.co.seldevex.dnpiv.view.link.LinkArea;
import jp.co.seldevex.dnpiv.view.link.LinkLayout;
import jp.co.seldevex.dnpiv.view.mainmenu.DownloadProgressView;
import jp.co.seldevex.dnpiv.view.mainmenu.MainMenuBottomView;
import jp.co.seldevex.dnpiv.view.railbar.RailBarView;
import jp.co.seldevex.dnpiv.view.viewpager.CustomViewPager;
import jp.co.seldevex.dnpiv.view.viewpager.ViewPagerEx;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceCallback;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceController;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.BridgeDifferenceDefine;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifChapterInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;

import chapter.ChapterJump;
import compat.HiddenApiCompat;
import unnamed.DeviceLayoutInfo;
import display.MessageDisplayState;
import displaymessage.DisplayMessageSetting;
import downloader.DownloadResponse;
import downloader.DownloadTask;
import downloadparams.DownloadParameter;
import format.FormatConfig;
import http.NameValue;
import linkanim.LinkAnimationRunnable;
import listeners.BookmarkDeleteCancelListener;
import listeners.BookmarkDeleteConfirmListener;
import listeners.FailedDisplayOkListener;
import listeners.MemoryHelpLinkSpan;
import listeners.NavigationClickListener;
import listeners.PageRestoreRunnable;
import listeners.PageSummaryClickListener;
import listeners.UpdateConfirmNoListener;
import listeners.UpdateConfirmYesListener;
import listeners.WindowInsetsApplier;
import menulisteners.HistoryClickListener;
import menulisteners.LeftChapterClickListener;
import menulisteners.RightChapterClickListener;
import unnamed.PageViewListener;
import rich.LinkPopupManager;
import rich.MovieManager;
import unnamed.ReaderSettings;
import sync.SyncTask;
import ui.ToastUtils;
import viewercommon.CommonUtils;
import viewerutil.ViewerUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import unnamed.AnalyticsLogger;
import unnamed.BlockIndex;
import unnamed.BookmarkRecord;
import unnamed.BookshelfStore;
import unnamed.ItemSorter;
import unnamed.LinkAreaUtils;
import unnamed.Mark;
import unnamed.PageCacheUpdater;
import unnamed.PageStateHolder;
import unnamed.PageViewHelper;
import unnamed.PageViewSoundPlayerCallback;
import unnamed.CancelSyncClickListener;
import unnamed.DownloadState;
import jp.co.seldevex.dnpiv.view.SoundPlayerUpdater;
import unnamed.PushResponseParser;
import unnamed.TextItem;
import unnamed.VolumeRecord;
import unnamed.AppInfo;
import unnamed.PageItem;
import unnamed.BookUtil;
import unnamed.BridgeFileUtils;
import unnamed.DatabaseUtils;
import unnamed.DimmingControl;
import unnamed.DownloadUtil;
import unnamed.ErrorLogger;
import unnamed.ImageViewerInfoProvider;
import unnamed.LinkType;
import unnamed.TapAreaController;
import unnamed.PageAdapter;
import unnamed.PageRailAdapter;
import unnamed.PageDataLoader;
import unnamed.StorageType;
import unnamed.StringUtils;
import unnamed.XmlUtils;
import unnamed.DirectionUtils;

/**
 * コンテンツを表示するActivityです。
 */
public class PageViewActivity extends BaseViewerActivity
		implements DownloadServiceCallback.Listener,
		DownloadTask.Listener, PageViewListener, SplashView.Listener, MainMenuBottomView.MainMenuBottomViewListener,
		RailBarView.RailBarListener, ViewPagerEx.OnPageChangeListener, StoreInductionView.InductionListener,
		SyncView.BarListener, LinkArea.LinkAreaListener, BalloonView.BalloonListener, SoundPlayerView.Listener,
		DisplaySettingMenuView.DisplaySettingMenuListener, ScreenSettingMenuView.ScreenSettingListener, ScreenEffectSettingMenuView.ScreenEffectListener,
		PageTurningSettingMenuView.PageTurningListener {

	/** 処理結果：正常終了 */
	private static final int RESULT_SUCCESS = 4325376;
	/** 処理結果：ビュワーの異常終了 */
	private static final int RESULT_VIEWER_ERROR = 4327423;

	/** ページ状態の復元 */
	private static final int MSGID_RESTORE_PAGE_STATE = 4096;
	/** スプラッシュ画面の表示状態の設定 */
	private static final int WHAT_SHOW_SPLASH = 4097;
	/** スプラッシュ画面のキャンセルボタンの活性制御 */
	private static final int WHAT_ACTIVATE_SPLASH_CANCEL = 4098;
	/** 下部メニューのシークバー設定 */
	private static final int WHAT_INIT_CONTROL = 4099;
	/** ページ遷移アイコンの表示 */
	private static final int WHAT_SHOW_DIRECTION_ICONS = 4100;
	/** ツールバーのタイトル表示 */
	private static final int WHAT_SHOW_TOOLBAR_TITLE = 4101;
	/** 現在ページのしおり削除 */
	private static final int MSGID_BOOKMATK_DELETE = 4102;
	/** レールバーの更新 */
	private static final int WHAT_UPDATE_RAILBAR = 4103;
	/** 最初に表示するページへの移動 */
	private static final int WHAT_GOTO_PAGE = 4104;
	/** サウンドプレイヤーの初期化 */
	private static final int WHAT_INIT_SOUNDPLAYVIEW = 4105;
	/** 読み込み中ダイアログのオン・オフ制御 */
	private static final int MSGID_PAGE_LOAD_START = 4112;
	/**
	 * Pairs with MSGID_PAGE_LOAD_START. The start message creates a loading dialog only when none
	 * exists, and this message dismisses whatever dialog exists. Starts and ends are not counted,
	 * so the first end closes the dialog.
	 */
	private static final int MSGID_PAGE_LOAD_END = 4113;
	/** リンクポップアップ、サウンド、動画のマネージャを生成する */
	private static final int WHAT_CREATE_MANAGERS = 4128;
	/** Webリンクをブラウザで開く */
	private static final int MSGID_OPEN_WEB_LINK = 4144;
	/** リンクポップアップWebViewを開く */
	private static final int MSGID_OPEN_LINK_POPUP_WV = 4160;
	/** サウンド再生 */
	private static final int WHAT_START_AUDIO = 4176;
	/** 動画の再生 */
	private static final int WHAT_PLAY_MOVIE = 4192;
	/** ダイアログ表示 */
	private static final int WHAT_DISPLAY_MSG_DIALOG = 4208;
	/** コンテンツのメッセージ表示 */
	private static final int WHAT_SHOW_DISPLAY_MESSAGE = 4209;
	/** ダウンロード完了時のエラー通知 */
	private static final int WHAT_DOWNLOAD_FINISHED = 4210;
	/** 単純なエラーダイアログ表示 */
	private static final int WHAT_SIMPLE_ERROR_DIALOG = 4211;
	/** 整合性チェック結果ダイアログ表示 */
	private static final int WHAT_DISPLAY_ERROR_DIALOG = 4212;
	/** ヘルプを表示するダイアログを表示する */
	private static final int WHAT_DISPLAY_HELP_DIALOG = 4213;
	/** 表示不可ダイアログ表示 */
	private static final int WHAT_SHOW_FAILED_DISPLAY = 4214;
	/** トースト表示 */
	private static final int WHAT_SHOW_TOAST = 4224;
	/** チュートリアル表示 */
	private static final int WHAT_SHOW_TUTORIAL = 4240;
	/** 同期結果 */
	private static final int WHAT_SYNC = 8192;
	/** ビュワーの終了 */
	private static final int WHAT_FINISH_VIEWER = 65535;

	/** ステータスバー表示設定時のシステムUIフラグ */
	private static final int SYSTEM_UI_STATUS_BAR_SHOWN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	/** ステータスバー非表示設定時のシステムUIフラグ */
	private static final int SYSTEM_UI_STATUS_BAR_HIDDEN = SYSTEM_UI_STATUS_BAR_SHOWN | View.SYSTEM_UI_FLAG_FULLSCREEN;
	/** メニュー表示時のシステムUIフラグ */
	private static final int SYSTEM_UI_MENU_SHOWN = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

	/** ビュワー読み込みスレッドの排他用オブジェクト */
	public final Object threadLock = new Object();

	/** スプラッシュビュー */
	public SplashView splashView = null;

	/** 同期バー */
	public SyncView syncView = null;

	/** ViewPagerEx */
	public CustomViewPager viewPager = null;

	/** 画像ダウンロードプログレス */
	public DownloadProgressView pageProgressBar = null;

	/** 下部メニュー */
	public MainMenuBottomView mainMenuBottomView = null;

	/** 現在ページコメントアイコンビュー */
	public ImageView currentPageCommentIcon = null;

	/** 現在ページしおりアイコンビュー */
	public ImageView currentPageBookmark = null;

	/** SoundPlayerView */
	public SoundPlayerView soundPlayerView = null;

	/** 左方向へのページ遷移アイコン */
	public AutoInvisibleImageView leftPageTransitionIcon = null;

	/** 右方向へのページ遷移アイコン */
	public AutoInvisibleImageView rightPageTransitionIcon = null;

	/** 縦読みモード時のページ遷移アイコン */
	public AutoInvisibleImageView topPageTransitionIcon = null;

	/** BrightnessController */
	public final DimmingControl dimmingControl = new DimmingControl();

	/** 輝度調整レイヤービュー */
	public View brightnessLayer = null;

	/** レールバー */
	public RailBarView railBarView = null;

	/** PageSummary起動Button */
	public View pageSummaryButton = null;

	/** リンク用ポップアップビュー */
	public PopupView linkPopupView = null;

	/** ストア誘導View */
	public StoreInductionView storeInductionView = null;

	/** アラートダイアログ */
	public AlertDialog alertDialog = null;

	/** チュートリアルのオーバーレイ */
	public BalloonView tutorialBalloonView = null;

	/** 設定（外観表示）メニュー */
	public DisplaySettingMenuView displaySettingMenuView = null;

	/** 設定（画面設定）メニュー */
	public ScreenSettingMenuView screenSettingView = null;

	/** 設定（ページめくり演出）メニュー */
	public ScreenEffectSettingMenuView screenEffectSettingView = null;

	/** 設定（ページめくり設定）メニュー */
	public PageTurningSettingMenuView pageTurningSettingMenuView = null;

	/** BridgeDifferenceI/F */
	public DifViewerManager bridgeHelper = new DifViewerManager();

	/** ツールバー */
	public Toolbar toolbar = null;

	/** ビュワー読み込みスレッド */
	public Thread viewerLoadThread = null;

	/** 終了処理中かどうか */
	public boolean finishing = false;

	/** スプラッシュ画面からのキャンセルが可能かどうか */
	public boolean viewerEnabled = true;

	/** 読み込み完了状態判定変数 */
	public boolean viewerLoaded = false;

	/** コンテンツファイルがダウンロード済かの判定に使用するフラグ */
	public boolean contentDownloaded = false;

	/** ダウンロードステータス */
	public DownloadState downloadState = DownloadState.NON;

	/** 直前に取得したダウンロードステータス */
	public DownloadState lastDownloadState = DownloadState.NON;

	/** リンクエリア */
	public LinkArea.LinkInfo linkArea = null;

	/**
	 * Checked by loadViewerContent before any content is read. False cancels the download, queues
	 * the limit-date message and makes the load return 1.
	 */
	public boolean limitDateValid = true;

	/**
	 * Result code copied from the last download completion. loadViewerContent tests it for a
	 * file-locked error when the book meta cannot be read, and onCompleteDownload finishes the
	 * viewer with the preview-type message for one specific value.
	 */
	public int lastErrorCode = 0;

	/**
	 * Auth error code from the last download completion. It selects the messages in
	 * loadViewerContent, onCompleteDownload and the WHAT_DOWNLOAD_FINISHED toast. startViewerLoad
	 * sends it again as that message's arg1 after the first load.
	 */
	public int lastSubErrorCode = 0;

	/**
	 * When true, the WHAT_DOWNLOAD_FINISHED handler skips the offline toast for an auth code whose
	 * low twelve bits are 0.
	 */
	public boolean errorShown = false;

	// 呼び出し元からのパラメータ
	public String shopId = "";

	/**
	 * Content root. It feeds DownloadParameter, the page pager, the bookshelf store, the
	 * display-message setting, the content-file check and the sync task.
	 */
	public String contentPath = "";

	/**
	 * Deleted, together with everything below it, in onCreate when clearCache is true.
	 */
	public String tempPath = "";

	public String userId = "";

	/**
	 * Besides the download, it builds the cid query value for web links, fills the store induction
	 * parameters and is recorded in CommonUtils.currentBookId.
	 */
	public String bookId = "";

	/**
	 * Sent to the store induction view as its continuation id.
	 */
	public String continuationId = "";

	public String deviceId = "";

	/**
	 * Given to the download controller directly, not through DownloadParameter.
	 */
	public String beforeDeviceId = "";

	public String deviceType = "";

	public String appPassword = "";

	public String appId = "";

	/**
	 * Read from the extra named test and passed on as DownloadParameter.testMode.
	 */
	public int testMode = 0;

	/**
	 * Selects the format helper in onCreate and the format recorded on new bookmarks. DIVF2,
	 * EPUB2IV and DIVF4 get ImageViewerInfoProvider; any other value gets FormatConfig.
	 */
	public String viewerFormat = "";

	/**
	 * 1 marks free content. It picks the free labels in analytics and, with a store URL outside
	 * preview, shows the cart menu item.
	 */
	public int sampleFlag = 0;

	/**
	 * Only the exact value no counts as normal viewing; it enables the cid suffix on web links and
	 * store induction. onCreate stores an empty string when the extra is missing, and the checks
	 * treat that like preview. In preview, loadViewerContent copies the title, author and
	 * publisher from the book meta into the intent.
	 */
	public String previewMode = "no";

	public String authItemDownloadUrl = "";

	/**
	 * 2 starts the page download progress bar at 0 of 0 during onCreate.
	 */
	public int downloadMode = 1;

	/**
	 * 3 on Android 11 or later replaces the rail bar with the page summary button and hides the
	 * rail bar tutorial balloon. The default depends on whether external storage is removable.
	 */
	public int saveMemory = 2;

	/**
	 * loadViewerContent stores its inverse in formatConfig.syncEnabled.
	 */
	public boolean noSync = false;

	/**
	 * Folder handed to CommonUtils.initLog and to the content-file check.
	 */
	public String logFolderPath = "";

	/**
	 * Empty disables both the flick and the cart routes into the store induction view, and hides
	 * the cart menu item.
	 */
	public String storeInductionUrl = "";

	/**
	 * Whether it is empty chooses the registered or not-registered label in the
	 * store-induction-not-shown analytics event.
	 */
	public String settingUserId = "";

	/** ユーザーエージェント */
	public String userAgent = "";

	/** 送信可否判定 */
	public boolean sendUsageHistory = false;

	/**
	 * When true, ViewerLoadTask runs checkContentFiles before loading the content.
	 */
	public boolean errorCheck = false;

	/**
	 * When true, onCreate deletes the tempPath directory tree before the viewer starts.
	 */
	public boolean clearCache = false;

	/**
	 * Passed through as DownloadParameter.purchaseFlag; it is 1 when the extra is missing.
	 */
	public int purchaseFlag = 1;

	/**
	 * Passed through as DownloadParameter.importBook.
	 */
	public boolean isImportBook = false;

	/** ヘルプURL */
	public String helpUrl = "";

	/** 現在表示されているコンテンツの情報 */
	public DifBookMeta bookMeta = new DifBookMeta();

	/** コンテンツの総ページ数 */
	public int totalPage = 0;

	/** 最初ページのページ番号 */
	public int firstPageNumber = 0;

	/** 最終ページのページ番号 */
	public int lastPageNumber = 0;

	/** 現在ページしおりアイコンのパディング(上) */
	public int bookmarkPaddingTop = 0;

	/** 現在ページしおりアイコンのパディング(右) */
	public int bookmarkPaddingEnd = 0;

	/** 閲覧中ページ情報 */
	public volatile PageItem pagePosition = null;

	/** メインページが先かどうか */
	public volatile boolean leftPageShown = true;

	public volatile boolean pageChanging = false;

	/** 履歴移動前のオフセット */
	public String historyOffset = "";

	/** 同期処理タスク */
	public SyncTask syncTask = null;

	/** 同期キャンセルフラグ */
	public boolean isSyncCancelled = false;

	/** 通常ページリスト */
	public ArrayList pageStructureList = new ArrayList<>();

	/** 目次リスト */
	public ArrayList chapterList = new ArrayList<>();

	/** ダウンロードサービス */
	public DownloadServiceController downloadService = null;

	/** リンクポップアップ */
	public LinkPopupManager linkPopupManager = null;

	/** ムービーマネージャ */
	public MovieManager movieManager = null;

	/** ビュワー読み込みの開始待ちかどうか */
	public boolean startupPending = true;

	/** 読み込み中の画面操作の抑制 */
	public boolean suppressUi = false;

	/** ダイアログ表示中に保留した終了コード */
	public int dialogPendingCode = 0;

	/** ダイアログ表示中に保留したIntent */
	public Intent pendingIntent = null;

	/** ダイアログ表示中に保留したActivity結果 */
	public int pendingResultCode = RESULT_SUCCESS;

	/** EventTracker */
	public AnalyticsLogger eventTracker = null;

	/** メッセージハンドラー */
	public final MessageHandler uiHandler = new MessageHandler(this);

	/** 同期結果のハンドラー */
	public final SyncHandler syncHandler = new SyncHandler(this);

	public boolean overlayShown = false;

	/** ツールバー表示中かどうか */
	public boolean systemUiForced = false;

	/** 拡大表示中かどうか（PageView が設定する） */
	public boolean zoomed = false;

	/** 詳細設定メニュー（画面設定・ページめくり演出）を開いているかどうか */
	public boolean menuShowing = false;

	/** サウンドプレイヤーのレイアウト */
	public View soundPlayerLayout = null;

	/** タップ領域設定 */
	public final TapAreaController tapAreaController = new TapAreaController();

	/** ダウンロードの進捗を表示するリンク */
	public LinkArea.LinkTarget progressTarget = null;

	/** 外観表示設定メニューを開いているかどうか */
	public boolean isSettingMenuShown = false;

	/**
	 * ヘッダーメニューのイベントハンドラ.
	 */
	public final Toolbar.OnMenuItemClickListener toolbarMenuListener = new Toolbar.OnMenuItemClickListener() {
		// Each branch compares the item id with one menu id, so only the matching branch does any
		// work. The click is reported as handled whatever the id.
		@Override
		public final boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
				// Home leaves the viewer only once the splash is gone and no reload is suppressing
				// the UI.
				if (splashView.getVisibility() != View.VISIBLE && !suppressUi) {
					finishViewer();
				}
			}
			if (item.getItemId() == R.id.v_dnpiv_toolbar_menu_01_cart) {
				// カート
				setToolbarVisibility(View.GONE);
				// The padding is set before the view is refreshed, so the store page sits below a
				// shown status bar.
				updateStoreInductionLayout();
				StoreInductionView inductionView = storeInductionView;
				// loadViewerContent sets this flag to false when it first loads the view. Each
				// user-triggered opening, here and in showStoreInduction, sets it to true before
				// refresh.
				inductionView.hasPendingUpdate = true;
				inductionView.refresh(true);
				sendEventTracker(getString(R.string.v_dnpiv_event_content_type_iv_store_induction_tap),
						getString(sampleFlag == 1 ? R.string.v_dnpiv_event_label_free_sheet_free
								: R.string.v_dnpiv_event_label_free_sheet_purchase));
			}
			if (item.getItemId() == R.id.v_dnpiv_toolbar_menu_01_bookmark) {
				toggleBookmark(pagePosition);
			}
			if (item.getItemId() == R.id.v_dnpiv_toolbar_menu_01_display_setting) {
				// isSettingMenuShown is set before applyUiVisibility so that call keeps the
				// menu-style system UI flags instead of the reading flags. The padding is applied
				// before the menu becomes visible.
				isSettingMenuShown = true;
				systemUiForced = false;
				applyUiVisibility();
				applySettingMenuPadding(PageViewActivity.this);
				displaySettingMenuView.setVisibility(View.VISIBLE);
			}
			if (item.getItemId() == R.id.v_dnpiv_toolbar_menu_01_toc) {
				// 目次
				putCurrentOffsetExtras();
				Intent intent = new Intent();
				intent.putExtras(getIntent().getExtras());
				// listNo selects the tab of TabListActivity: 0 here, 1 for bookmarks and 3 from
				// navigatePage. All three use request code 4.
				intent.putExtra("listNo", 0);
				intent.setClass(PageViewActivity.this, TabListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 4);
			}
			if (item.getItemId() == R.id.v_dnpiv_toolbar_menu_01_bookmark_list) {
				// しおり
				putCurrentOffsetExtras();
				Intent intent = new Intent();
				intent.putExtras(getIntent().getExtras());
				intent.putExtra("listNo", 1);
				intent.setClass(PageViewActivity.this, TabListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 4);
			}
			if (item.getItemId() == R.id.v_dnpiv_toolbar_menu_01_comment) {
				// コメント
				PushResponseParser records = PageCacheUpdater.INSTANCE.cache;
				// A missing record cache counts as 0 comments. At 100 or more, a message is shown
				// instead of the editor.
				if ((records == null ? 0 : ((BlockIndex) records.commentCache).list.size()) >= 100) {
					showMessageDialog(getString(R.string.v_dnpiv_comment_err_max));
				} else {
					// コメントエディット画面
					Intent commentEditIntent = getIntent();
					PageItem pageItem = pagePosition;
					boolean mFirst = leftPageShown;
					// Picks the page for the comment. A single page uses the main page. A spread
					// in orientation 1 uses the side currently shown, from leftPageShown. Any
					// other orientation asks PageViewHelper.isMainSide about the sub page.
					if (pageItem.isSpread()) {
						if (DeviceLayoutInfo.getOrientation(PageViewActivity.this) != 1) {
							mFirst = PageViewHelper.isMainSide(pageItem.subInfo);
						}
					} else {
						mFirst = true;
					}
					commentEditIntent.putExtra("offset", (mFirst ? pageItem.mainInfo : pageItem.subInfo).getOffset());
					// The percent is computed from leftPageShown, not from the side chosen above.
					commentEditIntent.putExtra("percent", pagePosition.getPercent(PageViewActivity.this, leftPageShown));
					commentEditIntent.setClass(PageViewActivity.this, CommentEditActivity.class);
					startActivityForResult(commentEditIntent, 2);
				}
			}
			if (item.getItemId() == R.id.v_dnpiv_toolbar_menu_01_page_summary) {
				// ページ概要表示
				navigatePage();
			}
			if (item.getItemId() == R.id.v_dnpiv_toolbar_menu_01_search) {
				// 検索
				Intent intent = new Intent();
				intent.putExtras(getIntent().getExtras());
				intent.setClass(PageViewActivity.this, SearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1. onActivityResult copies any returned extras into this activity's
				// intent, where restorePageState later looks for an offset.
				startActivityForResult(intent, 1);
			}
			if (item.getItemId() == R.id.v_dnpiv_toolbar_menu_01_sync) {
				// 同期
				setToolbarVisibility(View.GONE);
				// The cancel flag is cleared before a new run so handleSyncResult reports this
				// run's own status.
				isSyncCancelled = false;
				syncView.setSynBarMessage(getString(R.string.v_dnpiv_sync_running));
				syncView.setBarVisible(true);
				// The current position is saved before the sync task starts. startSyncTask starts
				// the task only if the bookshelf store exists and reports a purchase.
				PageViewHelper.saveViewerState(PageViewActivity.this, bookMeta, pagePosition, !leftPageShown, false, viewerFormat);
				startSyncTask(false);
			}
			if (item.getItemId() == R.id.v_dnpiv_toolbar_menu_01_setting) {
				// 設定
				Intent intent = new Intent();
				intent.putExtras(getIntent().getExtras());
				intent.setClass(PageViewActivity.this, SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 5 makes onActivityResult lay out the pages again and rebind the
				// detailed setting menus.
				startActivityForResult(intent, 5);
			}
			return true;
		}
	};

	/**
	 * ツールバーにコンテンツのタイトル、著者、出版社を表示する
	 */
	public static void setToolbarTitles(PageViewActivity activity) {
		String contentTitle = activity.getIntent().getStringExtra("contentTitle");
		if (contentTitle == null) {
			contentTitle = "";
		}
		String contentAuthor = activity.getIntent().getStringExtra("contentAuthor");
		if (contentAuthor == null) {
			contentAuthor = "";
		}
		String contentPublisher = activity.getIntent().getStringExtra("contentPublisher");
		if (contentPublisher == null) {
			contentPublisher = "";
		}
		activity.toolbar.setTitle(contentTitle);
		activity.toolbar.setSubtitle(String.format("%s/%s", contentAuthor, contentPublisher));
	}

	/**
	 * 最初に表示するページへ移動する
	 */
	public static void moveToInitialPage(PageViewActivity activity, String offset) {
		// Top padding is added except at rotation 0 with a cutout. pagePosition is set before
		// moveToOffset, because updatePageInfo reads it.
		int statusBarOffset = ScreenSize.getStatusBarOffset();
		if (activity.getWindowManager().getDefaultDisplay().getRotation() != 0
				|| DeviceLayoutInfo.getInstance().displayCutout == null) {
			activity.viewPager.setPadding(0, statusBarOffset, 0, 0);
		}
		// createViewMode also sets the pager orientation, so the pager is reoriented before
		// navigateToLink runs.
		activity.viewPager.setViewPagerParam(activity.contentPath, activity.bookMeta, activity.pageStructureList);
		activity.viewPager.setPageViewMode(activity.createViewMode());
		String movedOffset = activity.viewPager.navigateToLink(65, offset);
		// An empty result means the jump reached nothing; the position and page info are then left
		// untouched.
		if (!StringUtils.isEmpty(movedOffset)) {
			activity.pagePosition = activity.viewPager.getCurrentPageItem();
			activity.moveToOffset(movedOffset);
		}
	}

	/**
	 * コンテンツ固有のメッセージを表示します。
	 */
	public static void showDisplayMessage(PageViewActivity activity) {
		// The dialog appears only when the setting ends in the VIEW state and the book meta
		// carries a non-empty message.
		MessageDisplayState viewState = MessageDisplayState.VIEW;
		String displayMessage = activity.bookMeta.getMessage();

		DisplayMessageSetting info = new DisplayMessageSetting(activity.contentPath);
		if (BridgeFileUtils.pathExists((String) info.settingPath)) {
			String xmlString = BridgeFileUtils.readTextFile((String) info.settingPath);
			if (xmlString != null) {
				Element root = XmlUtils.parse(xmlString);
				if (root != null) {
					String dspMsg = XmlUtils.getText(root, "displayMessage");
					// A displayMessage value that is empty or equal to 1 keeps the message
					// visible; any other text hides it. A missing or unparsable setting file
					// leaves the state the DisplayMessageSetting constructor gave it.
					if (!StringUtils.isEmpty(dspMsg) && !StringUtils.isEqual(dspMsg, String.valueOf(1))) {
						info.state = MessageDisplayState.HIDE;
					} else {
						info.state = viewState;
					}
				}
			}
		}

		if ((MessageDisplayState) info.state == viewState && !StringUtils.isEmpty(displayMessage)) {
			View messageView = LayoutInflater.from(activity).inflate(R.layout.v_dnpiv_display_message, null);

			Dialog messageDialog = new Dialog(activity, R.style.v_dnpiv_style_display_message);
			messageDialog.setTitle("");
			messageDialog.setContentView(messageView);

			WebView html_textView = (WebView) messageView.findViewById(R.id.v_dnpiv_display_message_web_view);
			// Colour 0 is fully transparent, so the dialog style shows through. The HTML is loaded
			// with no base URL.
			html_textView.setBackgroundColor(0);
			html_textView.loadDataWithBaseURL(null, displayMessage, "text/html", "UTF-8", null);

			CheckBox checkBox = (CheckBox) messageView.findViewById(R.id.v_dnpiv_display_message_checkbox);
			Button closeButton = (Button) messageView.findViewById(R.id.v_dnpiv_display_message_button);
			// The close listener receives the checkbox, the setting, the dialog and the web view.
			closeButton.setOnClickListener(new DisplayMessageCloseListener(checkBox, info, messageDialog, html_textView));

			messageDialog.show();
		}
	}

	/**
	 * 表示不可ダイアログを表示する
	 */
	public static void showFailedDisplayDialog(PageViewActivity activity) {
		// The link span covers the first match of a pattern taken from a string resource. The
		// resource text is used as a regular expression, so special characters in it act as regex
		// syntax.
		MemoryHelpLinkSpan linkSpan = new MemoryHelpLinkSpan(activity);
		String message = activity.getString(R.string.v_dnpiv_err_diplay_by_memory);
		Matcher matcher = Pattern.compile(activity.getString(R.string.v_dnpiv_link_err_diplay_by_memory))
				.matcher(message);
		int start;
		int end;
		// With no match, the span is set over the empty range 0 to 0.
		if (matcher.find()) {
			start = matcher.start();
			end = matcher.end();
		} else {
			end = 0;
			start = 0;
		}
		SpannableString spannable = new SpannableString(message);
		spannable.setSpan(linkSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		View view = activity.getLayoutInflater().inflate(R.layout.v_dnpiv_dialog_failed_display,
				(ViewGroup) activity.findViewById(R.id.v_dnpiv_layout_failed_display), false);
		TextView textView = (TextView) view.findViewById(R.id.v_dnpiv_text_failed_display);
		textView.setText(spannable);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		builder.setTitle(R.string.v_dnpiv_app_name);
		builder.setPositiveButton(R.string.v_dnpiv_dialog_btn_ok, new FailedDisplayOkListener());
		// The dialog cannot be cancelled, so its OK button is the way out.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * ヘルプ表示ダイアログを表示する
	 */
	public static void showHelpDialog(PageViewActivity activity, String message) {
		// Any dialog kept in alertDialog is dismissed first so two modal dialogs do not stack.
		if (activity.alertDialog != null) {
			activity.alertDialog.dismiss();
			activity.alertDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setTitle(R.string.v_dnpiv_app_name);
		builder.setPositiveButton(R.string.v_dnpiv_dialog_help, new HelpOpenListener(activity));
		builder.setNegativeButton(R.string.v_dnpiv_dialog_close, new HelpCloseListener(activity));
		builder.setCancelable(false);
		builder.setOnKeyListener(new BaseViewerActivity.KeyFilterListener());
		builder.create().show();
	}

	/**
	 * リンクポップアップにWebViewを追加して表示する
	 */
	public static void addLinkPopupWebView(PageViewActivity activity) {
		// The toolbar is hidden before the popup content is added.
		activity.setToolbarVisibility(View.GONE);
		LinkPopupManager manager = activity.linkPopupManager;
		// Holding the manager lock keeps the popup view and url from being replaced by
		// initOverlayManagers, or reset by another thread, while the web view is attached.
		synchronized (manager) {
			WebView webView = new WebView(manager.context);
			manager.popupView.addView(webView);
			// -1 is MATCH_PARENT for both width and height. The four margins come from dimension
			// resources.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
			Resources resources = manager.context.getResources();
			params.topMargin = (int) resources.getDimension(R.dimen.v_dnpiv_link_popup_margin_top);
			params.bottomMargin = (int) resources.getDimension(R.dimen.v_dnpiv_link_popup_margin_bottom);
			params.rightMargin = (int) resources.getDimension(R.dimen.v_dnpiv_link_popup_margin_right);
			params.leftMargin = (int) resources.getDimension(R.dimen.v_dnpiv_link_popup_margin_left);
			webView.setLayoutParams(params);
			manager.popupView.loadLocalPage(webView, manager.url);
		}
	}

	/**
	 * 整合性チェック結果のダイアログを表示する
	 */
	public static void showErrorDialog(PageViewActivity activity, String message) {
		if (activity.alertDialog != null) {
			activity.alertDialog.dismiss();
			activity.alertDialog = null;
		}
		// The new dialog is kept in alertDialog below. loadViewerContent can then see it showing
		// and store its errors as pending instead of posting another dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setTitle(R.string.v_dnpiv_app_name);
		builder.setPositiveButton(R.string.v_dnpiv_dialog_btn_ok, new ErrorCheckOkListener(activity));
		builder.setCancelable(false);
		builder.setOnKeyListener(new BaseViewerActivity.KeyFilterListener());
		(activity.alertDialog = builder.create()).show();
	}

	/**
	 * Webリンクをブラウザで開く
	 */
	public static void openWebLink(PageViewActivity activity, String url) {
		String targetUrl;
		if (StringUtils.isEqual(activity.previewMode, "no")) {
			String cid = activity.getString(R.string.v_dnpiv_cid_web_link, activity.bookId);
			StringBuilder builder = new StringBuilder(url);
			if (!url.contains("?")) {
				builder.append("?");
			} else {
				builder.append("&");
			}
			NameValue param = new NameValue("cid", cid);
			targetUrl = builder.append(param.name + "=" + param.value).toString();
		} else {
			targetUrl = url;
		}
		Uri uri = Uri.parse(targetUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// If no activity can handle the link, the method ends quietly and sends no analytics
		// event. The event label uses the original url, not the one with cid.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return;
		}
		activity.sendEventTracker(activity.getString(R.string.v_dnpiv_event_category_web_link) + "_" + url,
				activity.bookId);
	}

	/**
	 * 移動先が現在のページと異なるかどうか
	 */
	public static boolean isNewPosition(String targetOffset, PageItem pageItem) {
		// An empty target counts as no move.
		if (StringUtils.isEmpty(targetOffset)) {
			return false;
		}
		String mainOffset = pageItem.mainInfo.getOffset();
		String subOffset = pageItem.isSpread() ? pageItem.subInfo.getOffset() : "";
		// The sub offset is empty for a single page, so only the main offset is compared there.
		// Example: a spread showing A and B returns false for A or B and true for C.
		return !StringUtils.isEqual(mainOffset, targetOffset) && !StringUtils.isEqual(subOffset, targetOffset);
	}

	/**
	 * コンテンツ情報を読み込み、表示の準備を行う
	 * @return 0：成功 1：中断またはエラー
	 */
	public static int loadViewerContent(PageViewActivity activity) {
		// Runs on the viewer load thread. finishing is checked again between steps so a splash
		// cancel stops the load early, and most view work is posted to uiHandler.
		IDifViewer viewerV2 = DifViewerManager.getV2Instance();
		// The bridge is marked as starting before any early return; this method clears it only
		// just before its successful return.
		viewerV2.setBootViewerStarted(true);
		if (activity.finishing) {
			return 1;
		}

		if (!activity.limitDateValid) {
			// The download is cancelled before the message is queued, so no download keeps running
			// after this error.
			activity.downloadService.cancel();
			String message = activity.getString(R.string.v_dnpiv_err_limit_date_over);
			Dialog dialog = activity.alertDialog;
			// When another dialog in alertDialog is showing, the text goes out as a plain message
			// dialog and dialogPendingCode becomes 65535, the same number as WHAT_FINISH_VIEWER.
			// Otherwise the simple error dialog is used.
			if (dialog == null ? false : dialog.isShowing()) {
				activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(WHAT_DISPLAY_MSG_DIALOG, message));
				activity.dialogPendingCode = 65535;
			} else {
				activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(WHAT_SIMPLE_ERROR_DIALOG, message));
			}
			return 1;
		}

		// Both codes are read once, from the last download completion, and decide the messages
		// below.
		int errorCode = activity.lastErrorCode;
		int subErrorCode = activity.lastSubErrorCode;
		if (activity.finishing) {
			return 1;
		}

		// コンテンツ情報の取得
		IntEx metaError = new IntEx();
		// bookMeta is filled in place. A nonzero result ends the load with an error message and a
		// return value of 1.
		int metaResult = BridgeFileUtils.getBookMetaData(activity.bookMeta, metaError);
		if (metaResult != 0) {
			if (!activity.finishing) {
				activity.downloadService.cancel();
				// A file-locked error gets the help dialog, with its help button, when a help URL
				// is set.
				if (ErrorCodeUtils.isFileLockedError(errorCode) && !StringUtils.isEmpty(activity.helpUrl)) {
					String message = DatabaseUtils.buildErrorMessage(activity, errorCode,
							activity.getString(R.string.v_dnpiv_err_file_locked));
					activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(WHAT_DISPLAY_HELP_DIALOG, message));
				} else {
					// Chooses the message. If the sub code is neither -1871445503 nor -1871445502
					// and the network is up, a sub code whose low twelve bits are 769 (for example
					// 0x80000301) gives the limit-date text, and any other gives the book-meta
					// text. Otherwise the offline text is used. The meta result is the code shown
					// in the message.
					int messageId = subErrorCode != -1871445503 && subErrorCode != -1871445502 && DeviceLayoutInfo.isNetworkConnected(activity)
							? ((subErrorCode & 0xfff) != 769 ? R.string.v_dnpiv_err_book_meta
									: R.string.v_dnpiv_err_book_meta_limit_date_over_1)
							: R.string.v_dnpiv_network_offline_2;
					String message = DatabaseUtils.buildErrorMessage(activity, metaResult, activity.getString(messageId));
					Dialog dialog = activity.alertDialog;
					if (dialog == null ? false : dialog.isShowing()) {
						activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(WHAT_DISPLAY_MSG_DIALOG, message));
						activity.dialogPendingCode = 65535;
					} else {
						activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(WHAT_SIMPLE_ERROR_DIALOG, message));
					}
				}
			}
			return 1;
		}

		// In any mode other than no, the title extras are overwritten with the book meta's title,
		// creator and publisher.
		if (!StringUtils.isEqual(activity.previewMode, "no")) {
			activity.getIntent().putExtra("contentTitle", activity.bookMeta.getTitle());
			activity.getIntent().putExtra("contentAuthor", activity.bookMeta.getCreator());
			activity.getIntent().putExtra("contentPublisher", activity.bookMeta.getPublisher());
		}
		// The orientation is stored both in the intent and in DeviceLayoutInfo before
		// applyScreenOrientation runs.
		activity.getIntent().putExtra("contentOrientation", activity.bookMeta.getOrientation());
		DeviceLayoutInfo.getInstance().orientationMode = activity.bookMeta.getOrientation();
		activity.applyScreenOrientation();

		// The values pass through a small map and out again. searchable is true only when
		// isSearchable returns 1, and syncEnabled is the inverse of noSync.
		Integer searchableKey = 1;
		HashMap map = new HashMap<>();
		map.put(searchableKey, activity.bookMeta.isSearchable() == 1);
		map.put(2, activity.noSync);
		FormatConfig config = ViewerUtils.formatConfig;
		config.searchable = (Boolean) map.get(searchableKey);
		config.syncEnabled = !(Boolean) map.get(2);

		// Blank colour and bind position go into the intent, whose extras are copied to the
		// screens started from here.
		activity.getIntent().putExtra("blankColor", activity.bookMeta.getBlankColor());
		activity.getIntent().putExtra("bindPosition", activity.bookMeta.getBindPosition().getValue());

		// ビュワーのバージョンチェック
		String version = ViewerUtils.formatConfig.getVersion();
		// Zero means the viewer can open this content version. Any other value cancels the
		// download and becomes the finishing result code; only 1075344900 adds an error message
		// intent.
		int launchableVersion = DifViewerManager.getV2Instance().isLaunchableVersion(version);
		if (launchableVersion != 0) {
			activity.downloadService.cancel();
			Intent returnIntent = null;
			if (launchableVersion == 1075344900) {
				returnIntent = new Intent();
				returnIntent.putExtra("errorMessage", activity.getString(R.string.v_dnpiv_err_not_launch_viewer_version));
			}
			Dialog dialog = activity.alertDialog;
			// While a dialog is showing, the finish is stored as pending (code, result and intent)
			// instead of being posted.
			if (dialog == null ? false : dialog.isShowing()) {
				activity.dialogPendingCode = 65535;
				activity.pendingResultCode = launchableVersion;
				activity.pendingIntent = returnIntent;
			} else {
				activity.uiHandler.sendMessage(
						activity.uiHandler.obtainMessage(WHAT_FINISH_VIEWER, launchableVersion, 0, returnIntent));
			}
			return 1;
		}

		SplashView splash = activity.splashView;
		// The splash progress bar is bumped by one at three points of the load. These calls run on
		// the load thread.
		splash.progressBar.setProgress(splash.progressBar.getProgress() + 1);

		IntEx pageCount = new IntEx();
		// totalPage keeps its old value if the bridge cannot count pages.
		if (DifViewerManager.getV2Instance().getTotalPageCount(pageCount) == 0) {
			activity.totalPage = pageCount.get();
			activity.getIntent().putExtra("totalPage", activity.totalPage);
		}
		DifPageMeta firstPageMeta = new DifPageMeta();
		// The first and last page numbers come from the first entry of the top and tail page
		// lists, converted to page numbers. They stay unchanged when the lookup fails.
		if (BridgeFileUtils.getTopPage(firstPageMeta, new IntEx()) == 0) {
			StringEx pageNumber = new StringEx();
			BridgeFileUtils.convertOffsetToPage(firstPageMeta.getPageList().get(0).getOffset(), pageNumber);
			activity.firstPageNumber = StringUtils.toInt(pageNumber.get());
		}
		DifPageMeta lastPageMeta = new DifPageMeta();
		if (BridgeFileUtils.getTailPage(lastPageMeta, new IntEx()) == 0) {
			StringEx pageNumber = new StringEx();
			BridgeFileUtils.convertOffsetToPage(lastPageMeta.getPageList().get(0).getOffset(), pageNumber);
			activity.lastPageNumber = StringUtils.toInt(pageNumber.get());
		}
		if (activity.finishing) {
			return 1;
		}

		// The lists are cleared before being refilled so a reload does not append to the previous
		// pages and chapters.
		activity.pageStructureList.clear();
		ViewerUtils.getPageStructureList(activity.pageStructureList);
		splash = activity.splashView;
		splash.progressBar.setProgress(splash.progressBar.getProgress() + 1);
		activity.chapterList.clear();
		DifViewerManager.getV2Instance().getChapterList(activity.chapterList, new IntEx());
		// Title, seek bar and rail bar setup run on the main thread once the page and chapter
		// lists are ready.
		activity.uiHandler.sendEmptyMessage(WHAT_SHOW_TOOLBAR_TITLE);
		activity.uiHandler.sendEmptyMessage(WHAT_INIT_CONTROL);
		activity.uiHandler.sendEmptyMessage(WHAT_UPDATE_RAILBAR);
		if (activity.finishing) {
			return 1;
		}

		// From here on the splash cancel button is disabled, and onSplashCancel does nothing
		// while viewerEnabled is false.
		activity.viewerEnabled = false;
		activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(WHAT_ACTIVATE_SPLASH_CANCEL, Boolean.FALSE));

		// しおり・コメントの読み込み
		PageCacheUpdater manager = PageCacheUpdater.INSTANCE;
		// BookmarkRecord and comment records are rebuilt for this content on every load. totalPage must
		// already be set before the reload.
		String path = activity.contentPath;
		(manager.store = new BookshelfStore(activity)).setContent(path);
		manager.cache = new PushResponseParser();
		manager.refresh(activity.totalPage);
		splash = activity.splashView;
		splash.progressBar.setProgress(splash.progressBar.getProgress() + 1);

		// A reload started by prepareReload keeps suppressUi true. The direction icons, the
		// display message, the overlay managers and the sound player updater are then not set up
		// again.
		if (!activity.suppressUi) {
			activity.uiHandler.sendEmptyMessage(WHAT_SHOW_DIRECTION_ICONS);
			activity.uiHandler.sendEmptyMessage(WHAT_SHOW_DISPLAY_MESSAGE);
			activity.uiHandler.sendEmptyMessage(WHAT_CREATE_MANAGERS);
			activity.uiHandler.sendEmptyMessage(WHAT_INIT_SOUNDPLAYVIEW);
		}
		// Queued on every load that gets this far, so auth or network problems in lastSubErrorCode
		// are reported as a toast.
		activity.uiHandler.sendMessage(
				activity.uiHandler.obtainMessage(WHAT_DOWNLOAD_FINISHED, activity.lastSubErrorCode, 0));

		// ストア誘導の準備
		if (!StringUtils.isEmpty(activity.storeInductionUrl) && StringUtils.isEqual(activity.previewMode, "no")) {
			StoreInductionView.InductionParams parameter = new StoreInductionView.InductionParams();
			parameter.storeUrl = activity.storeInductionUrl;
			parameter.bookId = activity.bookId;
			parameter.continuationId = activity.continuationId;
			parameter.bookName = activity.bookMeta.getTitle();
			parameter.bookAuthor = activity.bookMeta.getCreator();
			parameter.displayMode = activity.bookMeta.getBindPosition().getValue();
			activity.storeInductionView.setParameter(parameter);
			StoreInductionView inductionView = activity.storeInductionView;
			inductionView.hasPendingUpdate = false;
			inductionView.load(inductionView.params);
		}

		// 最初に表示するページの決定（前回位置が範囲外なら先頭）
		DifPageMeta startPageMeta = new DifPageMeta();
		String firstOffset;
		if (BridgeFileUtils.getTopPage(startPageMeta, new IntEx()) == 0) {
			firstOffset = startPageMeta.getPageList().get(0).getOffset();
		} else {
			firstOffset = "";
		}
		// The saved reading position is used only when its page number does not exceed
		// lastPageNumber. With lastPageNumber 120, a saved page 130 falls back to the first page.
		// With no saved record, the first page offset is used.
		VolumeRecord lastPosition = (VolumeRecord) PageCacheUpdater.INSTANCE.cache.cache;
		String lastOffset;
		if (lastPosition != null) {
			lastOffset = lastPosition.getData();
		} else {
			lastOffset = firstOffset;
		}
		StringEx lastPageNumberEx = new StringEx();
		BridgeFileUtils.convertOffsetToPage(lastOffset, lastPageNumberEx);
		String startOffset = StringUtils.toInt(lastPageNumberEx.get()) <= activity.lastPageNumber ? lastOffset : firstOffset;
		// The move itself runs on the main thread through moveToInitialPage.
		activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(WHAT_GOTO_PAGE, startOffset));
		DifViewerManager.getV2Instance().setBootViewerStarted(false);
		return 0;
	}

	/**
	 * コンテンツファイルの整合性チェック処理
	 */
	public static void checkContentFiles(PageViewActivity activity) {
		// 表示終了済みの場合、処理を行わない
		if (activity.finishing) {
			return;
		}
		// Clears any pending code left by an earlier dialog before the check result is shown.
		activity.dialogPendingCode = 0;
		CommonUtils.initLog(activity.logFolderPath);

		String settingFilePath = CommonUtils.getSettingFilePath(activity.contentPath);
		IntEx missingCount = new IntEx();
		// missingCount receives the number that the some-files message reports. A nonzero result
		// means the check itself failed.
		int result = DifViewerManager.getV2Instance().checkContentFile(activity.logFolderPath, settingFilePath, missingCount);

		Message message;
		if (result != 0) {
			// The result dialog goes through WHAT_DISPLAY_ERROR_DIALOG. That dialog is kept in
			// alertDialog and closes through ErrorCheckOkListener.
			message = activity.uiHandler.obtainMessage(WHAT_DISPLAY_ERROR_DIALOG,
					activity.getString(R.string.v_dnpiv_error_check_error));
		} else {
			String errorMsg;
			if (missingCount.get() > 0) {
				errorMsg = activity.getString(R.string.v_dnpiv_error_check_some, String.valueOf(missingCount.get()));
			} else {
				errorMsg = activity.getString(R.string.v_dnpiv_error_check_none);
			}
			message = activity.uiHandler.obtainMessage(WHAT_DISPLAY_ERROR_DIALOG, errorMsg);
		}
		activity.uiHandler.sendMessage(message);
	}

	/**
	 * 同期結果を同期バーに表示する
	 */
	public static void handleSyncResult(PageViewActivity activity, int status) {
		String message;
		boolean isUpdated;

		// A cancel by the user overrides any status. FINISHED and DELETE_MAX_OVER mark the data as
		// updated; CANCELLED and NETWORK_ERROR do not. Any other status shows the cancelled text
		// with the number appended, so status 7 shows the text followed by (7).
		if (!activity.isSyncCancelled) {
			if (status == SyncTask.RESULT_FINISHED.intValue()) {
				message = activity.getString(R.string.v_dnpiv_sync_finished);
				isUpdated = true;
			} else if (status == SyncTask.RESULT_DELETE_MAX_OVER.intValue()) {
				message = activity.getString(R.string.v_dnpiv_sync_delete_max_over);
				isUpdated = true;
			} else if (status == SyncTask.RESULT_CANCELLED.intValue()) {
				message = activity.getString(R.string.v_dnpiv_sync_cancelled);
				isUpdated = false;
			} else if (status == SyncTask.RESULT_NETWORK_ERROR.intValue()) {
				message = activity.getString(R.string.v_dnpiv_sync_error_network);
				isUpdated = false;
			} else {
				message = String.format(Locale.JAPAN, "%1$s(%2$d)",
						activity.getString(R.string.v_dnpiv_sync_cancelled), Integer.valueOf(status));
				isUpdated = false;
			}
		} else {
			message = activity.getString(R.string.v_dnpiv_sync_cancelled);
			isUpdated = false;
		}

		// The result message is set and the bar is hidden together.
		activity.syncView.setSynBarMessage(message);
		activity.syncView.setBarVisible(false);

		// Only an updating result rebuilds the bookmark and comment caches and refreshes both
		// icons.
		if (isUpdated) {
			PageCacheUpdater.INSTANCE.refresh(activity.totalPage);
			activity.updateCommentIcon();
			activity.updateBookmarkIcon();
		}
	}

	/**
	 * ビュワーを終了する
	 */
	public static void closeViewer(PageViewActivity activity, int resultCode, Intent data) {
		// A second close, such as a second finish message, returns here without doing anything.
		if (activity.isFinishing()) {
			return;
		}

		// viewPager is null after onDestroy, so this cleanup is skipped there and only the result
		// and finish run.
		if (activity.viewPager != null) {
			// 設定状態の送信
			ReaderSettings settings = ReaderSettings.INSTANCE;
			// Each of the three settings sends its on label for value 2 and its off label for
			// anything else.
			String verticalScroll = activity.getString(settings.verticalPageTurning == 2
					? R.string.v_dnpiv_event_label_vertical_page_scroll_on
					: R.string.v_dnpiv_event_label_vertical_page_scroll_off);
			activity.sendEventTracker(
					activity.getString(R.string.v_dnpiv_event_content_type_iv_setting_state_vertical_page_scroll),
					verticalScroll);
			String nextPage = activity.getString(settings.anywhereMoveToNextPage == 2
					? R.string.v_dnpiv_event_label_always_move_to_the_next_page_on
					: R.string.v_dnpiv_event_label_always_move_to_the_next_page_off);
			activity.sendEventTracker(
					activity.getString(R.string.v_dnpiv_event_content_type_iv_setting_state_always_move_to_the_next_page),
					nextPage);
			String animatedPaging = activity.getString(settings.slidePageTurning == 2
					? R.string.v_dnpiv_event_item_id_animated_paging_on
					: R.string.v_dnpiv_event_item_id_animated_paging_off);
			activity.sendEventTracker(
					activity.getString(R.string.v_dnpiv_event_content_type_setting_state_animated_paging),
					animatedPaging);

			// Any dialog in alertDialog is closed before the activity goes away.
			if (activity.alertDialog != null) {
				activity.alertDialog.dismiss();
				activity.alertDialog = null;
			}

			// ダウンロードタスクの停止（最大でおよそ400ms待つ）
			DownloadServiceController service = activity.downloadService;
			DownloadTask task = service.task;
			// The running task is cancelled and polled every 100 ms. The loop leaves after the
			// fourth sleep or on an interrupt, and the reference is dropped even if the task still
			// runs.
			if (task != null) {
				task.cancel(true);
				int waitCount = 0;
				while (service.task.getStatus() == AsyncTask.Status.RUNNING) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
					if (++waitCount > 3) {
						break;
					}
				}
				service.task = null;
			}
			// Both queues are emptied so no leftover request starts again.
			service.downloadList.clear();
			service.requestList.clear();

			// 終了時の位置保存
			PageViewHelper.saveViewerState(activity, activity.bookMeta, activity.pagePosition, !activity.leftPageShown, false, activity.viewerFormat);

			PageCacheUpdater manager = PageCacheUpdater.INSTANCE;
			PushResponseParser records = manager.cache;
			// Bookmark and comment caches are emptied in place, both the lists and the keyed maps.
			// The store reference is then dropped, so later record reads find no store.
			if (records != null) {
				ItemSorter bookmarks = (ItemSorter) records.store;
				bookmarks.items.clear();
				bookmarks.itemsByKey.clear();
				BlockIndex comments = (BlockIndex) records.commentCache;
				comments.list.clear();
				comments.map.clear();
			}
			manager.store = null;

			// The listeners are detached so late download callbacks no longer reach this activity.
			// onDestroy then sees a null listener and skips its own release.
			activity.downloadService.release();
			DownloadServiceController controller = activity.downloadService;
			controller.downloadListener = null;
			controller.taskListener = null;
			activity.splashView.cancelTimers();

			// UIの解放
			SoundPlayerView playerView = activity.soundPlayerView;
			// The periodic SoundPlayerUpdater runnable is removed from the player's handler.
			Handler handler = playerView.handler;
			if (handler != null) {
				handler.removeCallbacks(playerView.host);
			}

			LinkPopupManager popupManager = activity.linkPopupManager;
			if (popupManager != null) {
				// The popup is hidden and reset under the manager lock, like the other popup
				// accesses.
				synchronized (popupManager) {
					popupManager.popupView.setVisibility(View.GONE);
					popupManager.reset();
				}
			}

			// The player is stopped before it is released.
			PageStateHolder soundManager = activity.soundPlayerView.player;
			if (soundManager != null) {
				soundManager.stop();
				activity.soundPlayerView.player.release();
			}

			MovieManager movie = activity.movieManager;
			if (movie != null) {
				synchronized (movie) {
					movie.reset();
				}
			}

			activity.storeInductionView.release();
			activity.clearSearchHistory();
		}

		// resultCode comes from the finish message's arg1, for example RESULT_SUCCESS or a version
		// check result.
		activity.setResult(resultCode, data);
		activity.finish();
	}

	/**
	 * リンクポップアップ、サウンド、動画のマネージャを生成する
	 */
	public static void initOverlayManagers(PageViewActivity activity) {
		// Runs on the main thread through WHAT_CREATE_MANAGERS, after the book meta has been
		// loaded, so the content type below is known.
		LinkPopupManager popupManager = new LinkPopupManager(activity.getApplicationContext());
		activity.linkPopupManager = popupManager;
		PopupView popupView = activity.linkPopupView;
		// The popup manager is reset before it receives the popup view, under its own lock.
		synchronized (popupManager) {
			popupManager.reset();
			popupManager.popupView = popupView;
		}

		SoundPlayerView playerView = activity.soundPlayerView;
		PageStateHolder soundManager = new PageStateHolder();
		playerView.player = soundManager;
		synchronized (soundManager) {
			soundManager.release();
		}

		// Content types 3 and 4 turn continuous playback off and lock its toggle.
		if (activity.bookMeta.getContentType() == 3 || activity.bookMeta.getContentType() == 4) {
			SoundPlayerView soundView = activity.soundPlayerView;
			soundView.continuousToggle.setChecked(false);
			soundView.continuousToggle.setEnabled(false);
		}

		(activity.movieManager = new MovieManager(activity.getApplicationContext())).reset();
	}

	/**
	 * 動画を再生する
	 */
	public static void playMovie(PageViewActivity activity) {
		MovieManager manager = activity.movieManager;
		int errorCode;
		synchronized (manager) {
			// The code starts as the no-player value, so an ActivityNotFoundException leaves it in
			// place. An IllegalArgumentException from FileProvider, raised for a path outside its
			// configured roots, gives the play error. Success sets 0.
			errorCode = 4370944;
			try {
				// The authority string has to match the FileProvider declared for the app.
				Uri uriForFile = FileProvider.getUriForFile(manager.context, "jp.co.seldevex.eps.ebook_app.android",
						new File(manager.moviePath));
				Intent intent = new Intent(manager.context, SimpleVideoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uriForFile);
				manager.context.startActivity(intent);
				errorCode = 0;
			} catch (ActivityNotFoundException e) {
			} catch (IllegalArgumentException e) {
				errorCode = 4370945;
			}
		}
		// Errors are shown after the lock is released, with the numeric code built into the
		// message.
		if (errorCode != 0) {
			Resources resources = activity.getResources();
			int messageId;
			switch (errorCode) {
				case 4370944:
					messageId = R.string.v_dnpiv_err_movie_not_app;
					break;
				case 4370945:
					messageId = R.string.v_dnpiv_err_movie_play;
					break;
				default:
					messageId = R.string.v_dnpiv_err_rich_play;
					break;
			}
			activity.showMessageDialog(DatabaseUtils.buildErrorMessage(activity, errorCode, resources.getString(messageId)));
		}
	}

	/**
	 * サウンドの再生・一時停止を切り替える
	 */
	public static void startSoundPlayback(PageViewActivity activity) {
		SoundPlayerView playerView = activity.soundPlayerView;
		// Before the first load, the playback rate is reset to normal and its control is hidden.
		if (!playerView.player.prepared) {
			playerView.rateMenu.setVisibility(View.INVISIBLE);
			playerView.playbackRate = 1.0F;
			playerView.updateRateText();
		}
		PageStateHolder manager = playerView.player;
		int errorCode;
		synchronized (manager) {
			if (manager.prepared) {
				// A prepared sound is played, or paused while it plays.
				try {
					manager.play();
					errorCode = 0;
				} catch (IllegalStateException e) {
					errorCode = 4370704;
				}
			} else if (manager.mediaPlayer == null) {
				manager.stop();
				errorCode = manager.prepare() == 0 ? 0 : 4370688;
			} else {
				// Still preparing: the next tap plays it.
				errorCode = 0;
			}
		}
		// loading is cleared whatever the outcome.
		playerView.loading = false;

		// The code picks the message text and is also shown inside it.
		if (errorCode != 0) {
			int messageId;
			if (errorCode == 4370704) {
				messageId = R.string.v_dnpiv_err_sound_play;
			} else if (errorCode == 4370720) {
				messageId = R.string.v_dnpiv_err_sound_pause;
			} else if (errorCode == 4370736) {
				messageId = R.string.v_dnpiv_err_sound_stop;
			} else {
				switch (errorCode) {
					case 4370688:
					case 4370689:
					case 4370690:
					case 4370691:
						messageId = R.string.v_dnpiv_err_sound_play;
						break;
					default:
						messageId = R.string.v_dnpiv_err_rich_play;
						break;
				}
			}
			Resources resources = activity.getResources();
			activity.showMessageDialog(DatabaseUtils.buildErrorMessage(activity, errorCode, resources.getString(messageId)));
		}
	}

	/**
	 * 設定メニューにシステムバー分のパディングを設定する
	 */
	public static void applySettingMenuPadding(PageViewActivity activity) {
		// Uses the system bar insets cached in DeviceLayoutInfo, so all four setting menus get the
		// same padding.
		int top = DeviceLayoutInfo.getInstance().topInset;
		int bottom = DeviceLayoutInfo.getInstance().bottomInset;
		int right = DeviceLayoutInfo.getInstance().rightInset;
		int left = DeviceLayoutInfo.getInstance().leftInset;
		activity.displaySettingMenuView.setPadding(left, top, right, bottom);
		activity.screenSettingView.setPadding(left, top, right, bottom);
		activity.screenEffectSettingView.setPadding(left, top, right, bottom);
		activity.pageTurningSettingMenuView.setPadding(left, top, right, bottom);
	}

	/**
	 * 見開きの両ページのしおりを削除する
	 */
	public static void removeCurrentBookmark(PageViewActivity activity) {
		// Handled through MSGID_BOOKMATK_DELETE. It deletes the first bookmark on each page of the
		// current item, main first, and deletes the sub one only if the main one succeeded. A
		// single page looks up an empty sub offset. If either first bookmark is null, the fixed
		// code 4333824 is reported.
		DifPageStructureInfo mainPage = activity.pagePosition.mainInfo;
		DifPageStructureInfo subPage = activity.pagePosition.subInfo;
		boolean spread = activity.pagePosition.isSpread();

		String mainOffset = mainPage.getOffset();
		String subOffset = spread ? subPage.getOffset() : "";

		ArrayList<BookmarkRecord> mainBookmarks = LinkAreaUtils.getBookmarks(mainOffset);
		ArrayList<BookmarkRecord> subBookmarks = LinkAreaUtils.getBookmarks(subOffset);

		int errorCode = 0;
		BookmarkRecord mainBookmark = mainBookmarks.get(0);
		BookmarkRecord subBookmark = subBookmarks.get(0);
		if (mainBookmark != null && subBookmark != null) {
			errorCode = LinkAreaUtils.deleteBookmark(mainBookmark);
			if (errorCode == 0) {
				errorCode = LinkAreaUtils.deleteBookmark(subBookmark);
			}
		} else {
			errorCode = 4333824;
		}

		if (errorCode != 0) {
			activity.showMessageDialog(DatabaseUtils.buildErrorMessage(activity, errorCode,
					activity.getString(R.string.v_dnpiv_bookmark_err_del)));
		} else {
			// On success the page icon is hidden and the toolbar bookmark icon refreshed.
			activity.currentPageBookmark.setVisibility(View.GONE);
			activity.updateToolbarMenu();
		}
	}

	/**
	 * 画面復帰時にページの状態を復元する。 offsetがある場合はoffsetに移動し、 settingChangeがある場合は表示設定を再反映する。
	 */
	public static void restorePageState(PageViewActivity activity) {
		// Runs 200 ms after onResume. Brightness, rail bar, scrolling and both icons are refreshed
		// first.
		DimmingControl.applyDimming(activity.brightnessLayer);
		activity.railBarView.setTranslate();
		activity.viewPager.stopScroll();
		activity.updateCommentIcon();
		activity.updateBookmarkIcon();

		// onActivityResult merges the extras returned by other screens into this intent. An offset
		// wins over a setting change, and each extra is removed once used so a later resume does
		// not repeat it.
		String targetOffset = activity.getIntent().getStringExtra("offset");
		boolean fromSettingChange = activity.getIntent().getBooleanExtra("settingChange", false);
		activity.pagePosition = activity.viewPager.getCurrentPageItem();
		if (!StringUtils.isEmpty(targetOffset)) {
			activity.getIntent().removeExtra("offset");
			String currentOffset = activity.pagePosition.getOffset(activity.leftPageShown);
			PageItem pagePosition = activity.pagePosition;
			// When the jump lands on a new page, the previous offset becomes the history target
			// and the history button shows PREV.
			String movedOffset = activity.viewPager.navigateToLink(65, targetOffset);
			if (isNewPosition(movedOffset, pagePosition)) {
				activity.moveToOffset(movedOffset);
				activity.historyOffset = currentOffset;
				activity.mainMenuBottomView.setHistoryButton(MainMenuBottomView.HistoryState.PREV);
			}
		} else if (fromSettingChange) {
			activity.getIntent().removeExtra("settingChange");
			// After a settings change, the status bar flags are applied again and the pages are
			// laid out again.
			int flag = ReaderSettings.INSTANCE.statusBarDisplay == 2 ? SYSTEM_UI_STATUS_BAR_SHOWN : SYSTEM_UI_STATUS_BAR_HIDDEN;
			activity.getWindow().getDecorView().setSystemUiVisibility(flag);
			activity.reloadPageLayout();
		}
		((PageAdapter) activity.viewPager.getAdapter()).refreshPage(activity.viewPager.getCurrentItem());
	}

	/**
	 * 同期処理を開始する
	 */
	public final void startSyncTask(boolean force) {
		BookshelfStore database = PageCacheUpdater.INSTANCE.store;
		// A missing store or an unpurchased book skips sync. force is true from onPause and false
		// from the menu.
		if (database == null ? true : !database.isPurchased()) {
			return;
		}
		(syncTask = new SyncTask(this, syncHandler, WHAT_SYNC)).execute(contentPath, Boolean.valueOf(force));
	}

	/**
	 * 現在の設定に合わせた表示モードを生成する
	 */
	public final DirectionUtils createViewMode() {
		viewPager.getPageViewMode();
		DirectionUtils viewMode;
		// Orientation 2 with the spread setting on (2) gives mode 2. Otherwise vertical scroll gives
		// mode 3 with a vertical pager, and anything else gives mode 1.
		if (DeviceLayoutInfo.getOrientation(this) == 2 && ReaderSettings.INSTANCE.spreadDisplay == 2) {
			viewMode = new DirectionUtils(2);
		} else {
			if (PageViewHelper.isVerticalScroll(this)) {
				viewMode = new DirectionUtils(3);
				viewPager.setOrientation(1);
				return viewMode;
			}
			viewMode = new DirectionUtils(1);
		}
		viewPager.setOrientation(0);
		return viewMode;
	}

	/**
	 * 前後の章（章送りがない場合は先頭・末尾ページ）へ移動する
	 */
	public final void onChapterJump(ChapterJump jump) {
		// Scrolling stops and the current item is read again, so the history offset is the page
		// actually shown.
		viewPager.stopScroll();
		this.pagePosition = viewPager.getCurrentPageItem();
		String fromOffset = this.pagePosition.getOffset(leftPageShown);
		PageItem fromPage = this.pagePosition;
		String targetOffset = "";
		String movedOffset;
		// With chapter jumps enabled, direction 17 moves back and 18 forward through chapterList.
		// Without them, 17 goes to the top page and 18 to the tail page.
		if (bookMeta.isChapterJump() == 1) {
			CustomViewPager pager = viewPager;
			ArrayList chapters = this.chapterList;
			pager.pageReady = true;
			PageAdapter adapter = (PageAdapter) pager.getAdapter();
			adapter.moveMode = 0;
			PageItem pageItem = adapter.getPageState(pager.getCurrentItem());
			int direction = jump.direction;
			if (direction == 17) {
				// For a spread, moving back uses the sub page's chapter when the bind position is
				// 1, and moving forward uses it when the bind position is not 1. Single pages use
				// the main page.
				int chapterNum = (pageItem.isSpread() && pageItem.bookMeta.getBindPosition().getValue() == 1
						? pageItem.subInfo : pageItem.mainInfo).getChapterNum();
				// Trace with chapters [c1 at A, c2 at B] and the current page in c2. If the page
				// contains B, the target is A; if not, the target is B, the start of the current
				// chapter. At the start of c1 the target stays empty.
				for (int i = 0; i < chapters.size(); i++) {
					DifChapterInfo info = (DifChapterInfo) chapters.get(i);
					if (chapterNum == info.getChapterNum()) {
						if (pageItem.containsOffset(info.getOffset())) {
							// 章の先頭にいる場合は前の章へ
							int prev = i - 1;
							if (prev >= 0) {
								DifChapterInfo prevInfo = (DifChapterInfo) chapters.get(prev);
								if (prevInfo != null) {
									targetOffset = prevInfo.getOffset();
								}
							}
							break;
						}
						targetOffset = info.getOffset();
						break;
					}
				}
			} else if (direction == 18) {
				int chapterNum = (pageItem.isSpread() && pageItem.bookMeta.getBindPosition().getValue() != 1
						? pageItem.subInfo : pageItem.mainInfo).getChapterNum();
				// Moving forward takes the next chapter's offset; in the last chapter it takes the
				// tail page. A chapter number that is not in the list leaves the target empty.
				for (int i = 0; i < chapters.size(); i++) {
					if (chapterNum == ((DifChapterInfo) chapters.get(i)).getChapterNum()) {
						int next = i + 1;
						if (next < chapters.size()) {
							targetOffset = ((DifChapterInfo) chapters.get(next)).getOffset();
							break;
						}
						// 最後の章の場合は最終ページへ
						DifPageMeta meta = new DifPageMeta();
						if (BridgeFileUtils.getTailPage(meta, new IntEx()) == 0) {
							targetOffset = meta.getPageList().get(0).getOffset();
						}
						break;
					}
				}
			}
			movedOffset = pager.navigateToLink(65, targetOffset);
		} else {
			CustomViewPager pager = viewPager;
			pager.pageReady = true;
			DifPageMeta meta = new DifPageMeta();
			IntEx error = new IntEx();
			int direction = jump.direction;
			// Directions other than 17 and 18, or a failed page lookup, pass the empty target.
			boolean found = direction != 17
					? direction == 18 && BridgeFileUtils.getTailPage(meta, error) == 0
					: BridgeFileUtils.getTopPage(meta, error) == 0;
			movedOffset = pager.navigateToLink(65, found ? meta.getPageList().get(0).getOffset() : targetOffset);
		}
		// History is recorded only for a move to a different page.
		if (isNewPosition(movedOffset, fromPage)) {
			historyOffset = fromOffset;
			mainMenuBottomView.setHistoryButton(MainMenuBottomView.HistoryState.PREV);
		}
		// If nothing moved, page info is refreshed for the old offset, so the page number and rail
		// bar still show the current page.
		if (StringUtils.isEmpty(movedOffset) || StringUtils.isEqual(fromOffset, movedOffset)) {
			updatePageInfo(fromOffset);
		}
		setRailBarVisibility(View.VISIBLE);
	}

	/**
	 * サウンドを読み込んで再生する
	 */
	public final void playSound(final String soundPath, final String soundKey) {
		// An invalid path or key flashes the page's link areas and stops any playing sound instead
		// of loading.
		if (!LinkAreaUtils.isValidTarget(soundPath, soundKey)) {
			showLinkAreaAnimation();
			soundPlayerView.player.stop();
			return;
		}
		// The loading dialog is shown before the thread starts, and the finally block ends it on
		// success and on error.
		uiHandler.sendEmptyMessage(MSGID_PAGE_LOAD_START);
		new Thread(new Runnable() {
			@Override
			public final void run() {
				try {
					StringEx soundFile = new StringEx();
					// The bridge resolves the sound to a file whose path comes back in soundFile,
					// and the player prepares it under soundKey.
					int result = DifViewerManager.getV2Instance().getRichContent(
							BridgeDifferenceDefine.V_DEF_RICHCONTENTS_TYPE_SOUND, soundPath, soundKey, 0L, soundFile);
					if (result == 0) {
						result = soundPlayerView.prepareSource(soundKey, soundFile.get());
					}
					if (result != 0) {
						Context applicationContext = getApplicationContext();
						String message;
						// A capacity-over result gets its own text; other failures get the generic
						// rich-content text.
						if (DifViewerManager.getV2Instance().isRichCapacityOver(result)) {
							message = getString(R.string.v_dnpiv_err_rich_capacity_over);
						} else {
							message = getString(R.string.v_dnpiv_err_rich_play);
						}
						String errorMessage = DatabaseUtils.buildErrorMessage(applicationContext, result, message);
						uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_DISPLAY_MSG_DIALOG, errorMessage));
					} else {
						// Playback starts on the main thread through WHAT_START_AUDIO.
						uiHandler.sendEmptyMessage(WHAT_START_AUDIO);
					}
				} finally {
					uiHandler.sendEmptyMessage(MSGID_PAGE_LOAD_END);
				}
			}
		}).start();
	}

	/**
	 * 現在ページのリンクエリアを点滅表示する
	 */
	public final void showLinkAreaAnimation() {
		CustomViewPager pager = viewPager;
		if (pager != null) {
			PageAdapter adapter = (PageAdapter) pager.getAdapter();
			int currentItem = pager.getCurrentItem();
			PageView pageView = adapter.pageViews.get(currentItem);
			LinkLayout layout = adapter.linkLayouts.get(currentItem);
			// Nothing happens until the adapter has a link layout for the current item, or when
			// that layout has no link areas.
			if (layout != null) {
				// The areas are positioned from the page image matrix so they follow the current
				// zoom and scroll.
				layout.setLinkAreaPosition(pageView.getImageViewMatrix());
				if (layout.getChildCount() > 0) {
					layout.setVisibility(View.VISIBLE);
					// Opacity goes from 1 to 0 over 5000 ms, and CycleInterpolator(4) makes that
					// four pulses. LinkAnimationRunnable starts the animation 500 ms later, and
					// the layout listens to it.
					AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
					animation.setDuration(5000);
					animation.setInterpolator(new CycleInterpolator(4));
					animation.setAnimationListener(layout);
					new Handler().postDelayed(new LinkAnimationRunnable(layout, animation), 500L);
				}
			}
		}
	}

	/**
	 * 位置を保存し、ビュワーの再読み込みを準備する
	 */
	public final void prepareReload() {
		// Saves the position. Then, unless the splash is up, it shows the loading dialog and sets
		// startupPending and suppressUi, so the next startViewerLoad starts a fresh load thread.
		// ViewerLoadTask clears suppressUi when it ends.
		if (viewPager != null) {
			PageViewHelper.saveViewerState(this, bookMeta, pagePosition, !leftPageShown, false, viewerFormat);
		}
		if (splashView.getVisibility() != View.VISIBLE) {
			uiHandler.sendEmptyMessage(MSGID_PAGE_LOAD_START);
			startupPending = true;
			suppressUi = true;
		}
	}

	/**
	 * 指定オフセットへ移動し、履歴ボタンを更新する
	 * @param historyMode 1：履歴なし 2：戻る 3：進む
	 */
	public final void navigateToOffset(String offset, int historyMode) {
		viewPager.stopScroll();
		this.pagePosition = viewPager.getCurrentPageItem();
		String fromOffset = this.pagePosition.getOffset(leftPageShown);
		PageItem fromPage = this.pagePosition;
		String movedOffset = viewPager.navigateToLink(65, offset);
		// History mode 1 records nothing. Modes 2 and 3 record the previous offset and set the
		// button to PREV or NEXT.
		if (historyMode != 1 && isNewPosition(movedOffset, fromPage)) {
			historyOffset = fromOffset;
			if (historyMode == 2) {
				mainMenuBottomView.setHistoryButton(MainMenuBottomView.HistoryState.PREV);
			} else if (historyMode == 3) {
				mainMenuBottomView.setHistoryButton(MainMenuBottomView.HistoryState.NEXT);
			}
		}
		if (StringUtils.isEmpty(movedOffset) || StringUtils.isEqual(fromOffset, movedOffset)) {
			updatePageInfo(fromOffset);
		}
	}

	/**
	 * ストア誘導画面にステータスバー分のパディングを設定する
	 */
	public final void updateStoreInductionLayout() {
		int statusBar = ReaderSettings.INSTANCE.statusBarDisplay;
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int top;
		// The top padding is the visible frame top, except when statusBarDisplay is 1 or the
		// screen is at rotation 0 with a cutout; then it is 0.
		if (statusBar != 1 && (rotation != 0 || DeviceLayoutInfo.getInstance().displayCutout == null)) {
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			top = rect.top;
		} else {
			top = 0;
		}
		((StoreInductionView) findViewById(R.id.v_dnpiv_store_induction_view)).setPadding(0, top, 0, 0);
	}

	/**
	 * しおりを削除する
	 */
	public final int deleteBookmark(BookmarkRecord bookmark) {
		// Shows the store's error code and returns it on failure. On success it hides the icon,
		// updates the menu and returns 0.
		int errorCode = LinkAreaUtils.deleteBookmark(bookmark);
		if (errorCode != 0) {
			showMessageDialog(DatabaseUtils.buildErrorMessage(this, errorCode, getString(R.string.v_dnpiv_bookmark_err_del)));
			return errorCode;
		}
		currentPageBookmark.setVisibility(View.GONE);
		updateToolbarMenu();
		return 0;
	}

	/**
	 * 設定変更後に画面を再設定する
	 */
	public final void refreshLayout() {
		// Called after settings change. It applies brightness and the rail bar position again,
		// then lays out the pages again before the current page is refreshed.
		DimmingControl.applyDimming(brightnessLayer);
		railBarView.setTranslate();
		viewPager.stopScroll();
		reloadPageLayout();
		((PageAdapter) viewPager.getAdapter()).refreshPage(viewPager.getCurrentItem());
	}

	/**
	 * 指定オフセットのページを表示する
	 */
	public final void moveToOffset(String targetOffset) {
		CustomViewPager pager = viewPager;
		// Does nothing when there is no pager (after onDestroy) or while pageReady is false, as
		// reloadPageLayout leaves it.
		if (pager == null) {
			return;
		}
		if (pager.pageReady) {
			PageItem state = pager.getCurrentPageItem();
			if (state != null) {
				// The current page's data load is requested before the jump with mode 81.
				pager.loadBook(state.getPageId());
			}
			pager.navigateToLink(81, targetOffset);
			updatePageInfo(targetOffset);
			viewPager.stopScroll();
			PageAdapter adapter = (PageAdapter) viewPager.getAdapter();
			// The page is refreshed only once its view exists in the adapter.
			PageView pageView = adapter.pageViews.get(viewPager.getCurrentItem());
			if (pageView != null) {
				viewPager.refreshCurrentPage();
			}
			updateCommentIcon();
			updateBookmarkIcon();
		}
	}

	/**
	 * ステータスバーの高さと表示領域のサイズを更新する
	 */
	public final void updateDisplaySize() {
		Rect rect = new Rect();
		// The visible frame top is stored as the status bar height. Before Android 9 the real
		// display size is used, minus that top when the status bar is shown: 1080 by 2340 with a
		// top of 63 gives 1080 by 2277.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		DeviceLayoutInfo.getInstance().statusBarHeight = rect.top;
		Point displaySize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			displaySize = ScreenSize.getDisplaySize(this, getWindowManager().getDefaultDisplay().getRotation());
		} else {
			Point realSize = new Point(0, 0);
			getWindowManager().getDefaultDisplay().getRealSize(realSize);
			displaySize = new Point(realSize.x, realSize.y
					- (ReaderSettings.INSTANCE.statusBarDisplay == 2 ? DeviceLayoutInfo.getInstance().statusBarHeight : 0));
		}
		DeviceLayoutInfo.getInstance().cachedSize = displaySize;
	}

	/** {@inheritDoc} 戻る、メニュー、方向キー、音量キーの処理を行います。 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// While finishing, every key goes straight to filterKeyEvent.
		if (isFinishing()) {
			return filterKeyEvent(event);
		}

		int keyCode = event.getKeyCode();

		// Back is always consumed. On key down it closes, in this order: the splash (cancel), the
		// link popup, store induction, the display settings menu, an open detailed menu (returning
		// to display settings), and finally the viewer. While the sync bar is showing or the UI is
		// suppressed, it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (splashView.getVisibility() == View.VISIBLE) {
					onSplashCancel();
				} else if (syncView.getSyncBarVisibility() != View.VISIBLE && !suppressUi) {
					LinkPopupManager popupManager = linkPopupManager;
					// linkPopupManager is created in initOverlayManagers, so it can still be null
					// here.
					if (popupManager != null && popupManager.isShowing()) {
						// ポップアップ系
						synchronized (popupManager) {
							popupManager.popupView.setVisibility(View.GONE);
						}
					} else if (storeInductionView != null && storeInductionView.isVisibleNow()) {
						// ストア誘導
						storeInductionView.hide();
					} else if (displaySettingMenuView.getVisibility() == View.VISIBLE) {
						// 設定メニュー
						displaySettingMenuView.setVisibility(View.GONE);
						isSettingMenuShown = false;
						applyUiVisibility();
					} else {
						// 詳細設定から表示設定に戻る
						View detailSetting;
						if (screenSettingView.getVisibility() == View.VISIBLE) {
							detailSetting = screenSettingView;
						} else if (screenEffectSettingView.getVisibility() == View.VISIBLE) {
							detailSetting = screenEffectSettingView;
						} else if (pageTurningSettingMenuView.getVisibility() == View.VISIBLE) {
							detailSetting = pageTurningSettingMenuView;
						} else {
							// ビュワーを閉じる
							finishViewer();
							return true;
						}
						detailSetting.setVisibility(View.GONE);
						displaySettingMenuView.setVisibility(View.VISIBLE);
					}
				}
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu acts on key up and only when nothing covers the pages. It applies the menu
			// system flags, flashes the links if the toolbar was hidden and toggles the overflow
			// menu.
			if (event.getAction() == KeyEvent.ACTION_UP && splashView.getVisibility() != View.VISIBLE
					&& !suppressUi && !linkPopupManager.isShowing() && !storeInductionView.isVisibleNow()
					&& toolbar != null) {
				getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_MENU_SHOWN);
				if (!toolbar.isShown()) {
					showLinkAreaAnimation();
				}
				updateToolbarMenu();
				if (toolbar.canShowOverflowMenu()) {
					if (toolbar.isOverflowMenuShowing()) {
						toolbar.hideOverflowMenu();
					} else {
						toolbar.showOverflowMenu();
					}
				}
			}
			return true;
		}

		// Page keys work only with no splash, no suppressed UI and no store induction shown;
		// otherwise the keys go to filterKeyEvent.
		boolean operable = !(splashView.getVisibility() == View.VISIBLE || suppressUi || storeInductionView.isVisibleNow());

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// ページめくり（綴じ方向に合わせる）
			if (operable) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// With bind position 2, left means next and right means previous; other values
					// reverse this. Only key down turns a page, but both down and up are consumed.
					int bindPosition = bookMeta.getBindPosition().getValue();
					PageAdapter adapter = (PageAdapter) viewPager.getAdapter();
					PageView pageView = adapter.pageViews.get(viewPager.getCurrentItem());
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (bindPosition == 2) {
							pageView.navigateNext();
						} else {
							pageView.navigatePrevious();
						}
					} else {
						if (bindPosition == 2) {
							pageView.navigatePrevious();
						} else {
							pageView.navigateNext();
						}
					}
				}
				return true;
			}
			return filterKeyEvent(event);
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// 音量キーでのページめくり
			if (operable && ReaderSettings.INSTANCE.volumeKeyPageTurning != 1 && !soundPlayerView.player.isPlaying()) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					PageAdapter adapter = (PageAdapter) viewPager.getAdapter();
					PageView pageView = adapter.pageViews.get(viewPager.getCurrentItem());
					if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						pageView.navigateNext();
					} else {
						pageView.navigatePrevious();
					}
				}
				return true;
			}
			return filterKeyEvent(event);
		}

		return filterKeyEvent(event);
	}

	/**
	 * 現在ページのしおりアイコンを更新する
	 */
	public final void updateBookmarkIcon() {
		// The first bookmark on the shown page decides the icon image, through its colour field.
		BookmarkRecord bookmark = PageViewHelper.getFirstPageItem(this, pagePosition, leftPageShown);
		if (bookmark != null) {
			currentPageBookmark.setImageResource(CommonUtils.getBookmarkIcon(bookmark.data.position, 1));
			currentPageBookmark.setVisibility(View.VISIBLE);
		} else {
			currentPageBookmark.setVisibility(View.GONE);
		}
		updateToolbarMenu();
		// At rotation 0 with a cutout, the base padding is kept. Otherwise a nonzero status bar
		// offset is added on top of the padding captured in onCreate.
		if (getWindowManager().getDefaultDisplay().getRotation() == 0 && DeviceLayoutInfo.getInstance().displayCutout != null) {
			return;
		}
		int statusBarOffset = ScreenSize.getStatusBarOffset();
		if (statusBarOffset != 0) {
			currentPageBookmark.setPadding(0, statusBarOffset + bookmarkPaddingTop, bookmarkPaddingEnd, 0);
		}
	}

	/**
	 * 現在ページのコメントアイコンを更新する
	 */
	public final void updateCommentIcon() {
		// The icon variant comes from the comment's page count; the icon is hidden when the shown
		// page has no comment.
		Mark comment = PageViewHelper.getFirstPageItemV2(this, pagePosition, leftPageShown);
		if (comment != null) {
			currentPageCommentIcon.setImageResource(ViewerUtils.getCommentIcon(comment.data.pageCount, 1));
			currentPageCommentIcon.setVisibility(View.VISIBLE);
		} else {
			currentPageCommentIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * フリックでストア誘導画面を表示する
	 */
	public final void showStoreInduction(int trigger) {
		// Works only with a store URL and outside preview. Trigger 2 records a thumbnail jump;
		// anything else records a page transition.
		if (!StringUtils.isEmpty(storeInductionUrl) && StringUtils.isEqual(previewMode, "no")) {
			setToolbarVisibility(View.GONE);
			updateStoreInductionLayout();
			StoreInductionView inductionView = this.storeInductionView;
			inductionView.params.transitionType = trigger == 2 ? LinkType.THUMBNAIL_JUMP : LinkType.PAGE_TRANSITION;
			inductionView.hasPendingUpdate = true;
			inductionView.refresh(true);
			sendEventTracker(getString(R.string.v_dnpiv_event_category_iv_store_induction),
					getString(R.string.v_dnpiv_event_action_store_induction_flick));
		}
	}

	/** {@inheritDoc} ストア誘導の表示結果を送信します。 */
	@Override
	public final void onShowChanged(boolean shown, int errorCode, boolean hasContinuation) {
		// When not shown, the content type reads like type（plan／registered） with full-width
		// brackets. The label is empty response for 0, network interruption for -1873804543 and
		// -1873804542, HTTP status error when DownloadUtil says so, and timeout otherwise.
		if (shown) {
			sendEventTracker(getString(R.string.v_dnpiv_event_category_store_induction), "");
		} else {
			String plan = getString(sampleFlag == 1 ? R.string.v_dnpiv_event_action_not_show_free
					: R.string.v_dnpiv_event_action_not_show_purchase);
			String registered = getString(StringUtils.isEmpty(settingUserId)
					? R.string.v_dnpiv_event_action_not_show_not_registered
					: R.string.v_dnpiv_event_action_not_show_registered);
			sendEventTracker(new StringBuilder()
							.append(getString(R.string.v_dnpiv_event_content_type_store_induction_not_show)).append("\uff08")
							.append(plan).append("\uff0f").append(registered).append("\uff09").toString(),
					getString(errorCode == 0 ? R.string.v_dnpiv_event_label_empty_response
							: errorCode != -1873804543 && errorCode != -1873804542
									? DownloadUtil.isHttpStatusError(errorCode)
											? R.string.v_dnpiv_event_label_http_status_error
											: R.string.v_dnpiv_event_label_timeout
									: R.string.v_dnpiv_event_label_network_interruption));
		}
		// A separate continuation display event is sent whenever hasContinuation is true.
		if (hasContinuation) {
			sendEventTracker(getString(R.string.v_dnpiv_event_category_continuations),
					getString(R.string.v_dnpiv_event_action_continuations_display));
		}
	}

	/**
	 * 初回起動時のチュートリアルを表示する
	 */
	public final void showTutorial() {
		final SharedPreferences preferences = getSharedPreferences("iv4_preference", Context.MODE_PRIVATE);
		boolean showMainMenuTutorial = preferences.getBoolean("tutorial_about_main_menu", true);
		boolean showRailBarTutorial = preferences.getBoolean("tutorial_about_rail_bar", true);
		// One tutorial runs per launch. The main menu one comes first; the rail bar one comes on a
		// later launch. Each clears its preference flag once shown. After both, rail bar
		// thumbnails are small and the toolbar is hidden.
		if (showMainMenuTutorial) {
			tutorialBalloonView.setText(R.string.v_dnpiv_balloon_main_menu_title, R.string.v_dnpiv_balloon_main_menu_content, 0);
			tutorialBalloonView.setFixedTriangle(false);
			setToolbarVisibility(View.VISIBLE);
			tutorialBalloonView.setVisibility(View.VISIBLE);
			preferences.edit().putBoolean("tutorial_about_main_menu", false).apply();
		} else if (showRailBarTutorial) {
			railBarView.applyThumbnailSize(RailBarView.ThumbnailSize.LARGE);
			// The rail bar balloon appears 300 ms after the large thumbnails are applied. On
			// Android 11 or later with saveMemory 3 the rail bar is replaced, so the balloon is
			// hidden and its flag stays set.
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					tutorialBalloonView.setText(R.string.v_dnpiv_balloon_rail_bar_title,
							R.string.v_dnpiv_balloon_rail_bar_content, 0);
					tutorialBalloonView.setFixedTriangle(true);
					setToolbarVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && saveMemory == 3) {
						tutorialBalloonView.setVisibility(View.GONE);
						return;
					}
					tutorialBalloonView.setVisibility(View.VISIBLE);
					preferences.edit().putBoolean("tutorial_about_rail_bar", false).apply();
				}
			}, 300L);
		} else {
			railBarView.applyThumbnailSize(RailBarView.ThumbnailSize.SMALL);
			setToolbarVisibility(View.GONE);
		}
	}

	/**
	 * 現在ページのしおりを追加または削除する
	 */
	public final void toggleBookmark(PageItem pageItem) {
		DifPageStructureInfo mainPage = pageItem.mainInfo;
		DifPageStructureInfo subPage = pageItem.subInfo;
		String subOffset = "";
		String mainOffset;
		if (pageItem.isSpread()) {
			// For a spread outside orientation 1, both page offsets are checked. In orientation 1
			// only the side being shown is checked, chosen by leftPageShown.
			if (DeviceLayoutInfo.getOrientation(this) != 1) {
				mainOffset = mainPage.getOffset();
				subOffset = subPage.getOffset();
			} else if (!this.leftPageShown) {
				mainOffset = subPage.getOffset();
			} else {
				mainOffset = mainPage.getOffset();
			}
		} else {
			mainOffset = mainPage.getOffset();
		}
		ArrayList<BookmarkRecord> mainBookmarks = LinkAreaUtils.getBookmarks(mainOffset);
		ArrayList<BookmarkRecord> subBookmarks = LinkAreaUtils.getBookmarks(subOffset);

		// No bookmark on either offset means add; otherwise the existing one is deleted.
		if (mainBookmarks.size() == 0 && subBookmarks.size() == 0) {
			// しおりの追加
			boolean mainFirst = this.leftPageShown;
			PushResponseParser records = PageCacheUpdater.INSTANCE.cache;
			String errorMessage;
			// At 100 stored bookmarks, adding is refused; a missing cache counts as 0.
			if ((records == null ? 0 : ((ItemSorter) records.store).items.size()) >= 100) {
				errorMessage = getString(R.string.v_dnpiv_bookmark_err_max_num);
			} else {
				// 最後に更新したしおりの次の色を使う
				PushResponseParser currentRecords = PageCacheUpdater.INSTANCE.cache;
				((ItemSorter) currentRecords.store).sort(2, true);
				ArrayList<BookmarkRecord> bookmarkList = ((ItemSorter) currentRecords.store).items;
				int color = CommonUtils.BOOKMARK_COLORS[0][0];
				if (bookmarkList.size() != 0) {
					// The latest bookmark is the one with the greatest updateDate, compared
					// null-safely. The entry after its colour in the ten-colour table becomes the
					// new colour, wrapping around, so a latest colour at index 9 gives index 0.
					// With no bookmarks, the first colour is used.
					BookmarkRecord latest = null;
					for (BookmarkRecord bookmark : bookmarkList) {
						if (latest == null) {
							latest = bookmark;
						}
						if (StringUtils.compareNullSafe(latest.data.updateDate, bookmark.data.updateDate) < 0) {
							latest = bookmark;
						}
					}
					int latestColor = latest.data.position;
					for (int i = 0; i < 10; i++) {
						if (CommonUtils.BOOKMARK_COLORS[i][0] == latestColor) {
							color = CommonUtils.BOOKMARK_COLORS[(i + 1) % 10][0];
						}
					}
				}

				boolean useMain;
				// The side is chosen as in the comment menu: a single page uses main, orientation
				// 1 uses the side flag, and any other orientation asks PageViewHelper.isMainSide
				// about the sub page.
				if (pageItem.isSpread()) {
					if (DeviceLayoutInfo.getOrientation(this) == 1) {
						useMain = mainFirst;
					} else {
						useMain = PageViewHelper.isMainSide(pageItem.subInfo);
					}
				} else {
					useMain = true;
				}
				String offset = (useMain ? pageItem.mainInfo : pageItem.subInfo).getOffset();
				int percent = pageItem.getPercent(this, mainFirst);
				String format = viewerFormat;
				BookmarkRecord newBookmark = new BookmarkRecord();
				// DIVF2 and EPUB2IV viewers store DIVF2 bookmarks; any other format stores DIVF4.
				String bookmarkFormat = !StringUtils.isEqual("DIVF2", format) && !StringUtils.isEqual("EPUB2IV", format)
						? "DIVF4" : "DIVF2";
				newBookmark.data.text = offset;
				newBookmark.setPercent(percent);
				TextItem entity = newBookmark.data;
				entity.position = color;
				entity.contentType = bookmarkFormat;

				PageCacheUpdater manager = PageCacheUpdater.INSTANCE;
				BookshelfStore database = manager.store;
				// The error code stays 4341764 when there is no store or the insert returns null.
				int errorCode = 4341764;
				if (database != null) {
					BookmarkRecord saved = database.insertBookmark(newBookmark);
					if (saved != null) {
						// The saved record is appended to the cache list and to the list under its
						// offset key, which is created on first use. The icon and menu then see it
						// without a reload.
						PushResponseParser savedRecords = manager.cache;
						if (savedRecords != null) {
							ItemSorter list = (ItemSorter) savedRecords.store;
							list.items.add(saved);
							String savedOffset = saved.data.text;
							ArrayList<BookmarkRecord> sameOffsetList;
							if (list.itemsByKey.containsKey(savedOffset)) {
								sameOffsetList = list.itemsByKey.get(savedOffset);
							} else {
								sameOffsetList = new ArrayList<>();
							}
							sameOffsetList.add(saved);
							list.itemsByKey.put(savedOffset, sameOffsetList);
						}
						errorCode = 0;
					}
				}
				// On success the icon shows in the new colour and the toolbar is updated.
				if (errorCode == 0) {
					currentPageBookmark.setImageResource(CommonUtils.getBookmarkIcon(color, 1));
					currentPageBookmark.setVisibility(View.VISIBLE);
					updateToolbarMenu();
					return;
				}
				errorMessage = DatabaseUtils.buildErrorMessage(this, errorCode, getString(R.string.v_dnpiv_bookmark_err_save));
			}
			showMessageDialog(errorMessage);
		} else {
			// しおりの削除
			BookmarkRecord target;
			// A bookmark on only one side is deleted at once. Bookmarks on both sides ask for
			// confirmation, and the dialog listeners receive uiHandler.
			if (mainBookmarks.size() != 0 && subBookmarks.size() == 0) {
				target = mainBookmarks.get(0);
			} else if (mainBookmarks.size() == 0 && subBookmarks.size() != 0) {
				target = subBookmarks.get(0);
			} else {
				// 見開きの両ページにしおりがある場合は確認する
				MessageHandler handler = uiHandler;
				String message = getString(R.string.v_dnpiv_bookmark_confirm_delete_spread);
				BaseViewerActivity.ConfirmDialog dialog = new BaseViewerActivity.ConfirmDialog(this, message);
				dialog.setOnKeyListener(new BaseViewerActivity.KeyFilterListener());
				dialog.setPositiveButton(R.string.v_dnpiv_dialog_btn_yes, new BookmarkDeleteConfirmListener(handler));
				dialog.setNegativeButton(R.string.v_dnpiv_dialog_btn_no, new BookmarkDeleteCancelListener(handler));
				dialog.show();
				return;
			}
			deleteBookmark(target);
		}
	}

	/**
	 * メニュー類を非表示にしてシステムUIを設定する
	 */
	public final void applyUiVisibility() {
		// Hides the toolbar, progress bar, bottom menu and rail bar. An open display settings menu
		// keeps the menu-style flags; otherwise the status bar setting picks the shown flags (2)
		// or the hidden flags.
		toolbar.setVisibility(View.GONE);
		pageProgressBar.setVisibility(View.GONE);
		mainMenuBottomView.setVisibility(View.GONE);
		setRailBarVisibility(View.GONE);
		if (isSettingMenuShown) {
			getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_MENU_SHOWN);
			return;
		}
		int flag = ReaderSettings.INSTANCE.statusBarDisplay == 2 ? SYSTEM_UI_STATUS_BAR_SHOWN : SYSTEM_UI_STATUS_BAR_HIDDEN;
		getWindow().getDecorView().setSystemUiVisibility(flag);
	}

	/** {@inheritDoc} 現在ページのオフセットをIntentに設定します。 */
	@Override
	public final void putCurrentOffsetExtras() {
		// The side comes from the page view when it exists and defaults to the main side. A null
		// position writes empty offsets. The sub offset is derived from the chosen offset by the
		// page item.
		PageAdapter adapter = (PageAdapter) viewPager.getAdapter();
		PageView pageView = adapter.pageViews.get(viewPager.getCurrentItem());
		boolean mainFirst = pageView != null ? pageView.isShowingLeftPage() : true;
		PageItem pageItem = this.pagePosition;
		String offset;
		if (pageItem == null) {
			offset = "";
		} else if (pageItem.isSpread() && !mainFirst) {
			offset = pageItem.subInfo.getOffset();
		} else {
			offset = pageItem.mainInfo.getOffset();
		}
		getIntent().putExtra("currentOffsetMain", offset);
		getIntent().putExtra("currentOffsetSub", pageItem == null ? "" : pageItem.getSubOffset(this, offset));
	}

	/**
	 * ページ番号、シークバー、レールバーの表示を更新する
	 */
	public final void updatePageInfo(String offset) {
		StringEx pageNumber = new StringEx();
		int page;
		// A failed conversion shows page 0.
		if (BridgeFileUtils.convertOffsetToPage(offset, pageNumber) == 0) {
			page = StringUtils.toInt(pageNumber.get());
		} else {
			page = 0;
		}
		// The bottom menu text, seek bar, rail bar and intent extras all follow the offset.
		mainMenuBottomView.setPageInfo(page, totalPage);
		mainMenuBottomView.setSeekBarProgress(page);
		railBarView.setPosition(offset);
		getIntent().putExtra("currentOffsetMain", offset);
		getIntent().putExtra("currentOffsetSub", pagePosition.getSubOffset(this, offset));
		DownloadServiceController service = this.downloadService;
		// A running download receives the new offset through both the task and the controller.
		if (service != null && service.isRunning()) {
			DownloadTask task = service.task;
			if (task != null) {
				task.setCurrentOffset(offset);
			}
			service.currentOffset = offset;
		}
	}

	/**
	 * 表示モードを再設定してページを再配置する
	 */
	public final void reloadPageLayout() {
		// Order of steps: build the new mode (which also sets the pager orientation), stop
		// scrolling, resize the rail thumbnails, stop the page loader thread, clear its cache,
		// mark the pager not ready and notify the adapter. After 300 ms, fix the paddings and jump
		// back to the saved offset.
		DirectionUtils viewMode = createViewMode();
		viewPager.stopScroll();
		RailBarView railBar = this.railBarView;
		if (railBar.adapter != null) {
			railBar.applyThumbnailSize(railBar.thumbnailSize);
		}
		CustomViewPager pager = viewPager;
		boolean mainFirst = this.leftPageShown;
		PageAdapter adapter = (PageAdapter) pager.getAdapter();
		PageItem pageItem = adapter.getPageState(pager.getCurrentItem());
		final String offset;
		if (pageItem == null) {
			offset = "";
		} else {
			String currentOffset = pageItem.getOffset(mainFirst);
			PageDataLoader loader = adapter.loader;
			// The loader is stopped under its lock. The join waits at most 1500 ms, and an
			// interrupt is ignored.
			synchronized (loader) {
				if (loader.loaderThread != null) {
					loader.stopRequested = true;
					try {
						loader.loaderThread.join(1500L);
					} catch (InterruptedException e) {
					}
					loader.loaderThread = null;
				}
			}
			adapter.loader.clearCache();
			// pageReady false makes moveToOffset do nothing until the pager is ready again.
			pager.pageReady = false;
			adapter.viewMode = viewMode;
			adapter.moveMode = 33;
			adapter.notifyDataSetChanged();
			offset = currentOffset;
		}
		// Padding and navigation run 300 ms later. If the pager has been destroyed meanwhile, the
		// runnable ends.
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (viewPager != null && currentPageBookmark != null) {
					int rotation = getWindowManager().getDefaultDisplay().getRotation();
					int statusBarOffset = ScreenSize.getStatusBarOffset();
					// Rotation 0 with a cutout clears the top padding. Otherwise the status bar
					// offset pads the pager and is added to the bookmark icon's base padding.
					if (rotation == 0 && DeviceLayoutInfo.getInstance().displayCutout != null) {
						viewPager.setPadding(0, 0, 0, 0);
						currentPageBookmark.setPadding(0, bookmarkPaddingTop, bookmarkPaddingEnd, 0);
					} else {
						viewPager.setPadding(0, statusBarOffset, 0, 0);
						currentPageBookmark.setPadding(0, statusBarOffset + bookmarkPaddingTop, bookmarkPaddingEnd, 0);
					}
				}
				if (viewPager == null) {
					return;
				}
				// An empty offset (no current page item) skips the jump; the current item's offset
				// is then used either way.
				if (!StringUtils.isEmpty(offset)) {
					viewPager.navigateToLink(33, offset);
				}
				pagePosition = viewPager.getCurrentPageItem();
				moveToOffset(pagePosition.getCurrentOffset());
			}
		}, 300L);
	}

	/**
	 * コメントアイコンのタップでコメント表示画面を開く
	 */
	public void onCommentIcon(View view) {
		// Opens only when the shown page has a comment. The comment's name field is sent as the
		// offset, with request code 2.
		Mark comment = PageViewHelper.getFirstPageItemV2(this, pagePosition, leftPageShown);
		if (comment != null) {
			Intent intent = new Intent();
			intent.putExtras(getIntent().getExtras());
			intent.putExtra("offset", comment.data.name);
			intent.setClass(this, CommentDisplayActivity.class);
			startActivityForResult(intent, 2);
		}
	}

	/** {@inheritDoc} ダウンロード完了時の処理を行います。 */
	@Override
	public final void onCompleteDownload(int type, DownloadResponse.Result result) {
		CustomViewPager pager = viewPager;
		// After onDestroy nothing is done.
		if (pager == null) {
			return;
		}
		// The pager leaves online mode, and the result codes are stored for loadViewerContent and
		// the toast.
		pager.setOnline(false);
		lastErrorCode = result.resultCode;
		lastSubErrorCode = result.authErrorCode;
		// Type 8 sends message 2 to the rail bar handler.
		if (type == 8) {
			railBarView.handler.sendEmptyMessage(2);
		}
		// This result code finishes the viewer, with the preview-type message as the result data.
		if (lastErrorCode == 1075344656) {
			Intent intent = new Intent();
			intent.putExtra("errorMessage", getString(R.string.v_dnpiv_err_preview_type));
			uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_FINISH_VIEWER, lastErrorCode, 0, intent));
			return;
		}

		int subErrorCode = lastSubErrorCode;
		// An available update with no sub error asks the user before loading. The dialog listeners
		// receive the result, and this method returns without starting the load.
		if (subErrorCode == 0 && result.updateAvailable) {
			// コンテンツ更新の確認
			long fileSize = Long.parseLong(result.bookInfo.contentInfo.fileSize);
			DeviceLayoutInfo.getInstance();
			// The network type comes from the ConnectivityManager type constants. No network gives
			// 1. The mobile types 0 and 2 to 5 give 2, Wi-Fi (1) gives 3, Bluetooth (7) gives 5
			// and Ethernet (9) gives 6.
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			int networkType;
			if (activeNetworkInfo == null) {
				networkType = 1;
			} else {
				switch (activeNetworkInfo.getType()) {
					case 0:
					case 2:
					case 3:
					case 4:
					case 5:
						networkType = 2;
						break;
					case 1:
						networkType = 3;
						break;
					case 7:
						networkType = 5;
						break;
					case 9:
						networkType = 6;
						break;
					default:
						networkType = 1;
						break;
				}
			}
			// モバイル回線で100MB以上の場合はサイズを表示する
			String sizeNote;
			// The size is shown only on mobile and at 100 MB or more. 157286400 bytes is 150 MB
			// and adds the note; a zero or negative size counts as 0.
			if (networkType == 2 && (fileSize > 0L ? (int) (fileSize / 1048576L) : 0) >= 100) {
				String sizeText = BookUtil.formatFileSize(fileSize);
				sizeNote = new StringBuilder("\n\n")
						.append(String.format(Locale.JAPAN,
								getResources().getString(R.string.v_dnpiv_download_large_size_confirm), sizeText))
						.toString();
			} else {
				sizeNote = "";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.v_dnpiv_confirm_update_content_message) + sizeNote);
			builder.setPositiveButton(R.string.v_dnpiv_dialog_btn_yes, new UpdateConfirmYesListener(this, result));
			builder.setNegativeButton(R.string.v_dnpiv_dialog_btn_no, new UpdateConfirmNoListener(this, result));
			builder.setCancelable(false);
			builder.setOnKeyListener(new BaseViewerActivity.KeyFilterListener());
			builder.create().show();
			return;
		}

		// Checks sub codes other than 0, -1871445503 and -1871445502. When the top eight bits are
		// 0x80, the low twelve bits decide: 290 (as in 0x80000122) gives the device-id message; 0,
		// 295, 769, 321 and 322 give no message and the load goes on; any other gives the auth
		// message. Other codes return if the result says to ignore errors, and otherwise show the
		// auth message.
		if (subErrorCode != 0 && subErrorCode != -1871445503 && subErrorCode != -1871445502) {
			String message = null;
			if ((~0xffffff & subErrorCode) == Integer.MIN_VALUE) {
				int detail = subErrorCode & 0xfff;
				if (detail == 290) {
					message = getString(R.string.v_dnpiv_err_need_device_id_none);
				} else if (detail != 0 && detail != 295 && detail != 769 && detail != 321 && detail != 322) {
					message = getString(R.string.v_dnpiv_err_auth2);
				}
			} else {
				if (result.ignoreError) {
					return;
				}
				message = getString(R.string.v_dnpiv_err_auth2);
			}
			if (message != null) {
				// A message here stops the load, and the simple error dialog takes over.
				String errorMessage = DatabaseUtils.buildErrorMessage(this, lastSubErrorCode, message);
				uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_SIMPLE_ERROR_DIALOG, errorMessage));
				return;
			}
		}
		// Every other path starts the viewer load.
		startViewerLoad();
	}

	/**
	 * {@inheritDoc} 画面サイズを更新し、読み込み済みであればページを再配置します。
	 */
	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		// On Android 9 or later, the size is measured again after the next layout pass by a
		// listener that removes itself. This is in addition to the immediate update.
		super.onConfigurationChanged(configuration);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			final View mainLayout = findViewById(R.id.v_dnpiv_main_layout);
			mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public final void onGlobalLayout() {
					updateDisplaySize();
					mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}
		updateDisplaySize();
		// Once loaded and not reloading, the pages are laid out again, the link popup is hidden
		// and the sound player layout is rebuilt.
		if (viewerLoaded && !suppressUi) {
			reloadPageLayout();
			LinkPopupManager popupManager = this.linkPopupManager;
			if (popupManager != null) {
				synchronized (popupManager) {
					popupManager.popupView.setVisibility(View.GONE);
				}
			}
			soundPlayerView.inflateLayout(true);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= 30) {
			Insets insetsIgnoringVisibility = getWindowManager().getCurrentWindowMetrics().getWindowInsets()
					.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
			if (insetsIgnoringVisibility.bottom != 0 || insetsIgnoringVisibility.left != 0
					|| insetsIgnoringVisibility.right != 0) {
				DeviceLayoutInfo.getInstance();
			}
		} else {
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			Point realSize = new Point(0, 0);
			defaultDisplay.getRealSize(realSize);
			Point size = new Point(0, 0);
			defaultDisplay.getSize(size);
			if (size.x < realSize.x || size.y < realSize.y) {
				DeviceLayoutInfo.getInstance();
			}
		}
		// On Android 9 or later, hidden API access is enabled; failures are ignored.
		if (sdkInt >= 28) {
			try {
				HiddenApiCompat.enable();
			} catch (IllegalStateException | IllegalArgumentException e) {
			}
		}

		// The insets listener is set right after the layout is inflated.
		setContentView(R.layout.v_dnpiv_dnp_viewer);
		getWindow().getDecorView().setOnApplyWindowInsetsListener(new WindowInsetsApplier(this));

		// 呼び出し元から渡されたパラメータ
		Intent intent = getIntent();
		// Each string extra falls back to an empty string, and the numeric and boolean extras fall
		// back to the defaults given here.
		if (intent != null) {
			if ((contentPath = intent.getStringExtra("contentPath")) == null) {
				contentPath = "";
			}
			if ((tempPath = intent.getStringExtra("tempPath")) == null) {
				tempPath = "";
			}
			if ((shopId = intent.getStringExtra("shopID")) == null) {
				shopId = "";
			}
			if ((userId = intent.getStringExtra("userId")) == null) {
				userId = "";
			}
			if ((bookId = intent.getStringExtra("bookId")) == null) {
				bookId = "";
			}
			if ((continuationId = intent.getStringExtra("continuationId")) == null) {
				continuationId = "";
			}
			if ((deviceId = intent.getStringExtra("deviceId")) == null) {
				deviceId = "";
			}
			if ((beforeDeviceId = intent.getStringExtra("beforeDeviceId")) == null) {
				beforeDeviceId = "";
			}
			if ((deviceType = intent.getStringExtra("deviceType")) == null) {
				deviceType = "";
			}
			if ((appPassword = intent.getStringExtra("appPassword")) == null) {
				appPassword = "";
			}
			if ((appId = intent.getStringExtra("appId")) == null) {
				appId = "";
			}
			testMode = intent.getIntExtra("test", 0);
			if ((viewerFormat = intent.getStringExtra("viewerFormat")) == null) {
				viewerFormat = "";
			}
			sampleFlag = intent.getIntExtra("sampleFlag", 0);
			if ((previewMode = intent.getStringExtra("previewMode")) == null) {
				previewMode = "";
			}
			if ((authItemDownloadUrl = intent.getStringExtra("authItemDownloadUrl")) == null) {
				authItemDownloadUrl = "";
			}
			downloadMode = intent.getIntExtra("downloadMode", 1);
			// The default saveMemory is the SD card value when external storage is removable, and
			// the user memory value otherwise.
			saveMemory = intent.getIntExtra("saveMemory",
					(Environment.isExternalStorageRemovable() ? StorageType.SD_CARD : StorageType.USER_MEMORY).value);
			noSync = intent.getBooleanExtra("noSync", false);
			if ((logFolderPath = intent.getStringExtra("logFolderPath")) == null) {
				logFolderPath = "";
			}
			if ((storeInductionUrl = intent.getStringExtra("storeInductionUrl")) == null) {
				storeInductionUrl = "";
			}
			if ((settingUserId = intent.getStringExtra("settingUserId")) == null) {
				settingUserId = "";
			}
			if ((userAgent = intent.getStringExtra("userAgent")) == null) {
				userAgent = "";
			}
			this.sendUsageHistory = intent.getBooleanExtra("sendUsageHistory", false);
			errorCheck = intent.getBooleanExtra("errorCheck", false);
			clearCache = intent.getBooleanExtra("clearCache", false);
			purchaseFlag = intent.getIntExtra("purchaseFlag", 1);
			isImportBook = intent.getBooleanExtra("isImportBook", false);
			if ((helpUrl = intent.getStringExtra("helpUrl")) == null) {
				helpUrl = "";
			}
			// HelpActivity opens the help page that AppInfo holds
			AppInfo.INSTANCE.helpUrl = helpUrl;
		}
		updateDisplaySize();

		String format = viewerFormat;
		boolean usageHistory = this.sendUsageHistory;
		String currentBookId = bookId;
		// The bridge is initialised with the format before any later getV2Instance call.
		DifViewerManager.initV2(format);

		// ビュワー設定の読み込み
		ReaderSettings settings = ReaderSettings.INSTANCE;
		// Settings come from a fixed file under the app files directory. A missing file keeps the
		// reset defaults, and each element read supplies its own default.
		settings.filePath = getFilesDir().getPath() + "/LibraryEbook/ImageViewerSetting.xml";
		settings.reset();
		if (!BridgeFileUtils.pathExists(settings.filePath)) {
			settings.reset();
		} else {
			String xmlString = BridgeFileUtils.readTextFile(settings.filePath);
			if (xmlString == null) {
				settings.reset();
			}
			Element documentElement = XmlUtils.parse(xmlString);
			if (documentElement != null) {
				settings.verticalPageTurning = ReaderSettings.readSelect(documentElement, "verticalPageTurning", 1);
				settings.anywhereMoveToNextPage = ReaderSettings.readSelect(documentElement, "anywhereMoveToNextPage", 1);
				settings.slidePageTurning = ReaderSettings.readSelect(documentElement, "slidePageTurning", 2);
				settings.screenRotation = ReaderSettings.readSelect(documentElement, "screenRotation", 1);
				settings.spreadDisplay = ReaderSettings.readSelect(documentElement, "spreadDisplay", 1);
				settings.scaleMaintain = ReaderSettings.readSelect(documentElement, "scaleMaintain", 1);
				settings.statusBarDisplay = ReaderSettings.readSelect(documentElement, "statusBarDisplay", 1);
				settings.railBarProgress = ReaderSettings.readInt(documentElement, "railBarProgress", 0);
				settings.tapAreaPosition = ReaderSettings.readInt(documentElement, "tapAreaPosition", 0);
				settings.brightness = ReaderSettings.readInt(documentElement, "brightness", 100);
				settings.volumeKeyPageTurning = ReaderSettings.readSelect(documentElement, "volumeKeyPageTurning", 1);
			}
		}
		DeviceLayoutInfo displayInfo = DeviceLayoutInfo.getInstance();
		// lastRotation is -1 when screenRotation is 2. Otherwise it is 0 for orientation 2 and 1
		// for anything else.
		displayInfo.lastRotation = settings.screenRotation == 2 ? -1 : DeviceLayoutInfo.getOrientation(this) == 2 ? 0 : 1;
		// The format helper is created here because the splash setup below reads its background
		// and version.
		ViewerUtils.formatConfig = !StringUtils.isEqual("DIVF2", format) && !StringUtils.isEqual("EPUB2IV", format)
				&& !StringUtils.isEqual("DIVF4", format) ? new FormatConfig(this) : new ImageViewerInfoProvider(this);
		// With usage history on, CommonUtils gets its own tracker in addition to eventTracker.
		if (usageHistory) {
			CommonUtils.usageTracker = new AnalyticsLogger(this);
		}
		CommonUtils.currentBookId = currentBookId;
		if (clearCache) {
			BridgeFileUtils.deleteDirectoryTree(tempPath);
		}
		// The search keyword and the cache directory are cleared at each start.
		clearSearchHistory();
		int flag = settings.statusBarDisplay == 2 ? SYSTEM_UI_STATUS_BAR_SHOWN : SYSTEM_UI_STATUS_BAR_HIDDEN;
		getWindow().getDecorView().setSystemUiVisibility(flag);

		// スプラッシュビューの設定
		SplashView splash = (SplashView) findViewById(R.id.v_dnpiv_splash_layer_layout);
		splashView = splash;
		// The listener is cleared first and set to this activity once the view is wired.
		splash.listener = null;
		((LinearLayout) splash.findViewById(R.id.v_dnpiv_splash_center_layout))
				.setBackground(ViewerUtils.formatConfig.getSplashBackground());
		splash.progressBar = (ProgressBar) splash.findViewById(R.id.v_dnpiv_splash_progress);
		((TextView) splash.findViewById(R.id.v_dnpiv_splash_version))
				.setText(String.format(splash.getResources().getString(R.string.v_dnpiv_view_image_splash_ver),
						ViewerUtils.formatConfig.getVersion()));
		(splash.cancelButton = (Button) splash.findViewById(R.id.v_dnpiv_splash_cancel_button))
				.setOnClickListener(new SplashCancelListener(splash));
		splashView.setListener(this);

		// 同期バーの設定
		SyncView syncBar = (SyncView) findViewById(R.id.v_dnpiv_sync_bar_layout_parent);
		syncView = syncBar;
		syncBar.touchArea = syncBar;
		syncBar.syncBar = (RelativeLayout) syncBar.findViewById(R.id.v_dnpiv_sync_bar_layout);
		(syncBar.syncButton = (ImageButton) syncBar.findViewById(R.id.v_dnpiv_sync_bar_cancel_button))
				.setOnClickListener(new CancelSyncClickListener(syncBar));
		syncView.setListener(this);

		(viewPager = (CustomViewPager) findViewById(R.id.v_dnpiv_viewpager)).setOrientation(0);
		viewPager.setPageViewListener(this);
		viewPager.setLinkAreaListener(this);
		viewPager.setOnPageChangeListener(this);
		viewPager.setFailedDisplayListener(new FailedDisplayListener(this));

		DownloadProgressView progressView = (DownloadProgressView) findViewById(R.id.v_dnpiv_download_progress_base);
		pageProgressBar = progressView;
		(progressView.progressBar = (ProgressBar) progressView.findViewById(R.id.v_dnpiv_download_progress_horizontal))
				.setMax(0);
		progressView.progressBar.setProgress(0);
		pageProgressBar.setVisibility(View.GONE);

		// 下部メニューの設定
		MainMenuBottomView bottomView = (MainMenuBottomView) findViewById(R.id.v_dnpiv_main_menu_bottom);
		mainMenuBottomView = bottomView;
		(bottomView.seekBar = (SeekBar) bottomView.findViewById(R.id.v_dnpiv_main_menu_bottom_seek_bar))
				.setOnSeekBarChangeListener(bottomView.seekBarListener);
		View parent = (View) bottomView.getParent();
		bottomView.previewLayout = (LinearLayout) parent.findViewById(R.id.v_dnpiv_parent_page_balloon);
		(bottomView.previewFrame = (FrameLayout) parent.findViewById(R.id.v_dnpiv_page_balloon)).setVisibility(View.VISIBLE);
		bottomView.previewText = (TextView) parent.findViewById(R.id.v_dnpiv_page_balloon_text);
		(bottomView.historyButton = (ImageButton) bottomView.findViewById(R.id.v_dnpiv_main_menu_bottom_history))
				.setEnabled(false);
		bottomView.historyButton.setOnClickListener(new HistoryClickListener(bottomView));
		(bottomView.prevButton = (ImageButton) bottomView.findViewById(R.id.v_dnpiv_main_menu_bottom_left_chapter))
				.setOnClickListener(new LeftChapterClickListener(bottomView));
		(bottomView.nextButton = (ImageButton) bottomView.findViewById(R.id.v_dnpiv_main_menu_bottom_right_chapter))
				.setOnClickListener(new RightChapterClickListener(bottomView));
		mainMenuBottomView.setListener(this);
		if (downloadMode == 2) {
			pageProgressBar.setDownloadProgress(0, 0);
		}

		(tutorialBalloonView = (BalloonView) findViewById(R.id.v_dnpiv_tutorial_balloon_view)).setListener(this);
		(displaySettingMenuView = (DisplaySettingMenuView) findViewById(R.id.v_dnpiv_display_setting_menu)).setListener(this);
		(screenSettingView = (ScreenSettingMenuView) findViewById(R.id.v_dnpiv_screen_setting_menu)).setListener(this);
		(screenEffectSettingView = (ScreenEffectSettingMenuView) findViewById(R.id.v_dnpiv_screen_effect_setting_menu))
				.setListener(this);
		(pageTurningSettingMenuView = (PageTurningSettingMenuView) findViewById(R.id.v_dnpiv_page_turning_setting_menu))
				.setListener(this);

		// レールバーの設定
		RailBarView railBar = (RailBarView) findViewById(R.id.v_dnpiv_rail_bar_base);
		railBarView = railBar;
		(railBar.gallery = (Gallery) railBar.findViewById(R.id.v_dnpiv_rail_bar))
				.setOnItemClickListener(railBar.itemClickListener);
		railBar.gallery.setOnTouchListener(railBar.touchListener);
		railBarView.setListener(this);

		(pageSummaryButton = findViewById(R.id.v_dnpiv_move_to_page_summary))
				.setOnClickListener(new PageSummaryClickListener(this));
		(currentPageCommentIcon = (ImageView) findViewById(R.id.v_dnpiv_comment_icon)).setVisibility(View.GONE);
		(currentPageBookmark = (ImageView) findViewById(R.id.v_dnpiv_bookmark_icon)).setVisibility(View.GONE);
		// The base padding is captured before any status bar offset is added, because the icon
		// updates add the offset to these values.
		bookmarkPaddingTop = currentPageBookmark.getPaddingTop();
		bookmarkPaddingEnd = currentPageBookmark.getPaddingEnd();
		(soundPlayerView = (SoundPlayerView) findViewById(R.id.v_dnpiv_sound_player)).inflateLayout(false);
		soundPlayerView.setListener(this);
		// soundPlayerLayout is the same view as soundPlayerView.
		soundPlayerLayout = soundPlayerView;
		soundPlayerView.setViewPositionAdjustmentCallback(new PageViewSoundPlayerCallback(this));
		soundPlayerView.setVisibility(View.GONE);
		leftPageTransitionIcon = (AutoInvisibleImageView) findViewById(R.id.v_dnpiv_direction_left);
		rightPageTransitionIcon = (AutoInvisibleImageView) findViewById(R.id.v_dnpiv_direction_right);
		topPageTransitionIcon = (AutoInvisibleImageView) findViewById(R.id.v_dnpiv_direction_bottom);
		leftPageTransitionIcon.setVisibility(View.GONE);
		rightPageTransitionIcon.setVisibility(View.GONE);
		topPageTransitionIcon.setVisibility(View.GONE);
		brightnessLayer = findViewById(R.id.v_dnpiv_brightness_layer_layout);
		(linkPopupView = (PopupView) findViewById(R.id.v_dnpiv_link_popup_view)).setVisibility(View.GONE);
		(storeInductionView = (StoreInductionView) findViewById(R.id.v_dnpiv_store_induction_view))
				.setVisibility(View.GONE);
		// The store view is set up with the caller's user agent.
		storeInductionView.setUp(userAgent);
		storeInductionView.setListener(this);

		// ツールバーの設定
		(toolbar = (Toolbar) findViewById(R.id.v_dnpiv_toolbar)).setNavigationIcon(R.drawable.v_dnpiv_menu_home);
		toolbar.inflateMenu(R.menu.v_dnpiv_toolbar_menu_01);
		MenuItem syncItem = toolbar.getMenu().findItem(R.id.v_dnpiv_toolbar_menu_01_sync);
		// The sync item follows formatConfig.syncEnabled of the format helper created above.
		if (ViewerUtils.formatConfig.syncEnabled) {
			syncItem.setVisible(true);
		} else {
			syncItem.setVisible(false);
		}
		toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
		toolbar.setOnMenuItemClickListener(toolbarMenuListener);
		updateToolbarMenu();

		DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
		eventTracker = new AnalyticsLogger(getApplicationContext());
		if (this.sendUsageHistory) {
			CommonUtils.startUsageTracking(this);
		}
		// The flags are reset for this launch before the splash is shown and the download service
		// starts.
		this.finishing = false;
		viewerEnabled = true;
		viewerLoaded = false;
		uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_SHOW_SPLASH, View.VISIBLE, 0));

		// ダウンロードサービスの開始
		DownloadServiceController service = this.downloadService;
		// A controller that is already running is cancelled; otherwise a new one is created.
		// Binding and the parameters come before start, and this activity is set as both listeners
		// so progress and completion reach onProgressDownload and onCompleteDownload.
		if (service != null) {
			if (service.isRunning()) {
				this.downloadService.cancel();
			}
		} else {
			this.downloadService = new DownloadServiceController(getApplicationContext(), 8);
		}
		this.downloadService.bind();
		DownloadParameter parameter = new DownloadParameter();
		parameter.shopId = shopId;
		parameter.userId = userId;
		parameter.bookId = bookId;
		parameter.deviceId = deviceId;
		parameter.deviceType = deviceType;
		parameter.appPassword = appPassword;
		parameter.appId = appId;
		parameter.viewerFormat = viewerFormat;
		parameter.previewMode = previewMode;
		parameter.downloadMode = downloadMode;
		parameter.sampleFlag = sampleFlag;
		parameter.testMode = testMode;
		parameter.saveMemory = saveMemory;
		parameter.authItemDownloadUrl = authItemDownloadUrl;
		parameter.contentPath = contentPath;
		parameter.tempPath = tempPath;
		parameter.purchaseFlag = purchaseFlag;
		parameter.importBook = isImportBook;
		this.downloadService.setParameter(parameter);
		DownloadServiceController controller = this.downloadService;
		controller.downloadListener = this;
		controller.taskListener = this;
		controller.beforeDeviceId = beforeDeviceId;
		controller.start();
	}

	@Override
	public final void onDestroy() {
		// The page loader thread is stopped as in reloadPageLayout before the adapter is detached.
		// viewPager is then null, which the other callbacks test.
		PageAdapter adapter = (PageAdapter) viewPager.getAdapter();
		PageDataLoader loader = adapter.loader;
		synchronized (loader) {
			if (loader.loaderThread != null) {
				loader.stopRequested = true;
				try {
					loader.loaderThread.join(1500L);
				} catch (InterruptedException e) {
				}
				loader.loaderThread = null;
			}
		}
		adapter.loader.clearCache();
		viewPager.setAdapter(null);
		viewPager = null;

		RailBarView railBar = this.railBarView;
		// Rail bar data is cleared and set to null, and the gallery views are removed.
		railBar.items.clear();
		railBar.items = null;
		railBar.positionMap.clear();
		railBar.positionMap = null;
		PageRailAdapter railBarAdapter = railBar.adapter;
		if (railBarAdapter != null) {
			railBarAdapter.clear();
		}
		Gallery gallery = railBar.gallery;
		if (gallery != null) {
			gallery.removeAllViewsInLayout();
		}
		DownloadServiceController controller = this.downloadService;
		// The controller is released only if closeViewer has not already cleared its listener.
		if (controller != null && controller.downloadListener != null) {
			controller.release();
			controller.downloadListener = null;
			controller.taskListener = null;
		}
		SoundPlayerView playerView = this.soundPlayerView;
		if (playerView != null && playerView.handler != null) {
			playerView.handler.removeCallbacks(playerView.host);
		}
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		// While the activity stays alive, the position is saved and a forced sync starts. Settings
		// are saved even while finishing.
		super.onPause();
		viewPager.pause();
		if (!isFinishing()) {
			PageViewHelper.saveViewerState(this, bookMeta, pagePosition, !leftPageShown, false, viewerFormat);
			startSyncTask(true);
		}
		ReaderSettings.INSTANCE.save();
	}

	/** {@inheritDoc} ダウンロードの進捗とステータスを反映します。 */
	@Override
	public final void onProgressDownload(int type, DownloadServiceCallback.Progress progress) {
		// The bar shows percent out of 100. A value of 100 or more marks the content as
		// downloaded, which is also copied into the intent.
		int percent = progress.percent;
		pageProgressBar.setDownloadProgress(100, percent);
		contentDownloaded = percent >= 100;
		getIntent().putExtra("contentDownloaded", contentDownloaded);
		DownloadState status = progress.status;
		downloadState = status;
		CustomViewPager pager = viewPager;
		// NON, pre-treatment, downloading and after-treatment put the pager online, and
		// DOWNLOADING also starts the viewer load. Exit, cancel and error take it offline. Going
		// offline starts the load only when the previous state was NON or pre-treatment.
		if (status == DownloadState.NON || status == DownloadState.DOWNLOAD_PRETREATMENT) {
			if (pager != null) {
				pager.setOnline(true);
			}
		} else if (status == DownloadState.DOWNLOADING) {
			if (pager != null) {
				pager.setOnline(true);
				startViewerLoad();
			}
		} else if (status == DownloadState.DOWNLOAD_AFTERTREATMENT) {
			if (pager != null) {
				pager.setOnline(true);
			}
		} else if (status == DownloadState.DOWNLOAD_EXIT || status == DownloadState.DOWNLOAD_CANCEL
				|| status == DownloadState.DOWNLOAD_ERROR) {
			if (pager != null) {
				pager.setOnline(false);
			}
		} else if (status == DownloadState.DOWNLOAD_NETWORK_OFFLINE) {
			if (pager != null) {
				pager.setOnline(false);
				DownloadState lastState = this.lastDownloadState;
				if (lastState == DownloadState.NON || lastState == DownloadState.DOWNLOAD_PRETREATMENT) {
					startViewerLoad();
				}
			}
		}
		// The state is remembered for the next offline check.
		this.lastDownloadState = downloadState;
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		TypedValue value = new TypedValue();
		// Each focus change reads the action bar height from the theme, in pixels, before the size
		// update.
		getTheme().resolveAttribute(R.attr.actionBarSize, value, true);
		DeviceLayoutInfo.getInstance().actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data,
				getResources().getDisplayMetrics());
		updateDisplaySize();
	}

	/**
	 * ツールバーの表示とメニュー項目の状態を更新する
	 */
	public final void updateToolbarMenu() {
		SplashView splash = splashView;
		// operable is false while the splash shows, the UI is suppressed, the link popup shows or
		// store induction is visible. The toolbar is hidden in those cases and when it is not
		// already shown, so this method keeps or hides the toolbar but does not reveal a hidden
		// one.
		boolean operable = (splash != null ? splash.getVisibility() != View.VISIBLE : true) & !suppressUi;
		LinkPopupManager popupManager = this.linkPopupManager;
		if (popupManager != null) {
			operable &= !popupManager.isShowing();
		}
		StoreInductionView inductionView = this.storeInductionView;
		if ((inductionView != null ? !(operable & !inductionView.isVisibleNow()) : !operable) || !toolbar.isShown()) {
			setToolbarVisibility(View.GONE);
		} else {
			setToolbarVisibility(View.VISIBLE);
		}

		Menu menu = toolbar.getMenu();
		MenuItem cartItem = menu.findItem(R.id.v_dnpiv_toolbar_menu_01_cart);
		// The cart is used only for sample content with a store URL outside preview, and is
		// enabled when the store view has content. Whenever the cart item is visible, the bookmark
		// item is hidden.
		if (sampleFlag == 1 && !StringUtils.isEmpty(storeInductionUrl) && StringUtils.isEqual(previewMode, "no")) {
			StoreInductionView storeView = this.storeInductionView;
			boolean enabled;
			synchronized (storeView) {
				enabled = storeView.hasContent();
			}
			cartItem.setEnabled(enabled);
		} else {
			cartItem.setVisible(false);
		}

		MenuItem bookmarkItem = menu.findItem(R.id.v_dnpiv_toolbar_menu_01_bookmark);
		// The bookmark icon shows "on" when the shown page has a bookmark.
		bookmarkItem.setIcon(PageViewHelper.getFirstPageItem(this, pagePosition, leftPageShown) == null
				? R.drawable.v_dnpiv_menu_bookmark_off_selector
				: R.drawable.v_dnpiv_menu_bookmark_on_selector);
		if (menu.findItem(R.id.v_dnpiv_toolbar_menu_01_cart).isVisible()) {
			bookmarkItem.setVisible(false);
		}

		MenuItem searchItem = menu.findItem(R.id.v_dnpiv_toolbar_menu_01_search);
		if (ViewerUtils.formatConfig.searchable) {
			searchItem.setEnabled(true);
		} else {
			searchItem.setEnabled(false);
		}

		MenuItem syncItem = menu.findItem(R.id.v_dnpiv_toolbar_menu_01_sync);
		BookshelfStore database = PageCacheUpdater.INSTANCE.store;
		// Sync is enabled only when a store exists and the book is purchased.
		syncItem.setEnabled(database != null ? database.isPurchased() : false);
	}

	/**
	 * 綴じ方向に合わせてページ遷移アイコンを表示する
	 */
	public static void showDirectionIcons(PageViewActivity activity, int bindPosition) {
		// Vertical scroll shows only the top icon. Otherwise bind position 1 shows the left icon
		// and any other value shows the right one.
		if (PageViewHelper.isVerticalScroll(activity)) {
			activity.leftPageTransitionIcon.setVisibility(View.GONE);
			activity.rightPageTransitionIcon.setVisibility(View.GONE);
			activity.topPageTransitionIcon.setVisibility(View.VISIBLE);
		} else {
			if (bindPosition == 1) {
				activity.leftPageTransitionIcon.setVisibility(View.VISIBLE);
				activity.rightPageTransitionIcon.setVisibility(View.GONE);
			} else {
				activity.leftPageTransitionIcon.setVisibility(View.GONE);
				activity.rightPageTransitionIcon.setVisibility(View.VISIBLE);
			}
			activity.topPageTransitionIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * エラーダイアログを表示する
	 */
	public static void showSimpleErrorDialog(PageViewActivity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setTitle(R.string.v_dnpiv_app_name);
		builder.setPositiveButton(R.string.v_dnpiv_dialog_btn_ok, new SimpleErrorOkListener(activity));
		builder.setCancelable(false);
		builder.setOnKeyListener(new BaseViewerActivity.KeyFilterListener());
		builder.create().show();
	}

	/**
	 * 検索キーワードとキャッシュを削除する
	 */
	public final void clearSearchHistory() {
		// Removes the stored search keyword and empties the cache directory. It is called at start
		// and on close.
		getSharedPreferences("iv4_preference", Context.MODE_PRIVATE).edit().remove("search_keyword").apply();
		BridgeFileUtils.clearDirectory(BridgeFileUtils.getCacheDirectory(getApplicationContext()));
	}

	/**
	 * 読み込みを中断してビュワーを終了する
	 */
	public final void onSplashCancel() {
		// Acts once while cancelling is allowed. finishing blocks new loads and the download is
		// cancelled. A helper thread then waits under threadLock for the load thread to end before
		// asking to finish, so the main thread is not blocked.
		if (viewerEnabled && !finishing) {
			finishing = true;
			downloadService.cancel();
			new Thread(new Runnable() {
				@Override
				public final void run() {
					synchronized (threadLock) {
						Thread loadThread = viewerLoadThread;
						if (loadThread != null) {
							try {
								loadThread.join();
							} catch (InterruptedException e) {
							}
						}
					}
					finishViewer();
				}
			}).start();
		}
	}

	/**
	 * コンテンツ情報をIntentに設定する
	 */
	public final void setContentInfo(String contentTitle, String contentAuthor, String contentPublisher,
			String viewerTitle) {
		getIntent().putExtra("contentTitle", contentTitle);
		getIntent().putExtra("contentAuthor", contentAuthor);
		getIntent().putExtra("contentPublisher", contentPublisher);
		getIntent().putExtra("viewerTitle", viewerTitle);
	}

	/**
	 * 選択されたリンクエリアを保持する
	 */
	public final void setLinkArea(int linkType, String linkUrl, String linkTitle) {
		// An empty url or title clears the stored link.
		if (!StringUtils.isEmpty(linkUrl) && !StringUtils.isEmpty(linkTitle)) {
			linkArea = new LinkArea.LinkInfo(linkUrl, linkTitle, linkType);
		} else {
			linkArea = null;
		}
	}

	/**
	 * タッチ操作をキャンセルして現在ページを表示し直す
	 */
	public final void resetPagePosition() {
		// A synthetic cancel event ends any touch in progress. The pager then returns to the
		// current offset, and PageRestoreRunnable runs 300 ms later.
		viewPager.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0));
		pagePosition = viewPager.getCurrentPageItem();
		viewPager.navigateToLink(81, pagePosition.getCurrentOffset());
		new Handler().postDelayed(new PageRestoreRunnable(this), 300L);
	}

	/**
	 * 画面効果設定の変更を反映する
	 */
	public final void onScreenEffectSettingChanged(BridgeDifferenceDefine.ScreenEffectSetting setting) {
		// A status bar change measures again and lays the pages out again before the orientation
		// is applied; an orientation change only applies the orientation.
		switch (setting) {
			case FLAG_STATUS_BAR_DISPLAY:
				updateDisplaySize();
				refreshLayout();
				// 画面の向きも再設定する
			case FLAG_SCREEN_ORIENTATION:
				applyScreenOrientation();
				break;
			default:
				break;
		}
	}

	/**
	 * ツールバー表示時のシステムUIを設定する
	 */
	public final void setToolbarVisibility(int visibility) {
		// INVISIBLE and GONE hide all menus and reapply the reading flags. VISIBLE shows the
		// toolbar, the bottom menu and the rail bar that applyUiVisibility hides. Other values are
		// ignored.
		if (visibility != View.VISIBLE) {
			if (visibility == View.INVISIBLE || visibility == View.GONE) {
				systemUiForced = false;
				applyUiVisibility();
			}
		} else {
			systemUiForced = true;
			getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_MENU_SHOWN);
			if (!toolbar.isShown()) {
				showLinkAreaAnimation();
			}
			toolbar.setVisibility(View.VISIBLE);
			mainMenuBottomView.setVisibility(View.VISIBLE);
			setRailBarVisibility(View.VISIBLE);
		}
	}

	/**
	 * レールバー（またはページ概要ボタン）の表示を切り替える
	 */
	public final void setRailBarVisibility(int visibility) {
		// On Android 11 or later with saveMemory 3, the rail bar stays hidden and the page summary
		// button shows, whatever visibility is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && saveMemory == 3) {
			railBarView.setVisibility(View.GONE);
			pageSummaryButton.setVisibility(View.VISIBLE);
		} else {
			railBarView.setVisibility(visibility);
			pageSummaryButton.setVisibility(View.GONE);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onLoadStarted() {
		// A page view's load start shows the loading dialog on the main thread.
		uiHandler.sendEmptyMessage(MSGID_PAGE_LOAD_START);
	}

	/**
	 * ステータスバーを隠す設定（全画面表示）かどうか
	 */
	public final boolean isFullScreenMode() {
		// Any value other than 2 means the status bar is hidden.
		return ReaderSettings.INSTANCE.statusBarDisplay != 2;
	}

	/**
	 * 外観表示設定メニューが閉じられた
	 */
	public final void onSettingMenuClosed() {
		applyUiVisibility();
	}

	/**
	 * 詳細設定メニューが閉じられた：外観表示設定メニューに戻る
	 */
	public final void onMenuClosed() {
		displaySettingMenuView.setVisibility(View.VISIBLE);
	}

	/**
	 * 画面設定（見開き・拡大維持・画質）が変わった
	 */
	public final void onScreenSettingChanged() {
		refreshLayout();
	}

	/**
	 * ページめくり設定が変わった
	 */
	public final void onPageTurningSettingChanged() {
		refreshLayout();
	}

	/**
	 * チュートリアルが閉じられた
	 */
	public final void onTutorialBalloonClosed() {
		setToolbarVisibility(View.GONE);
	}

	/**
	 * 最終ページからさらにめくろうとした：ストア誘導を表示する
	 */
	public final void onLastPageReached(LinkType type) {
		// Thumbnail jumps map to trigger 2; anything else maps to 1.
		showStoreInduction(type == LinkType.THUMBNAIL_JUMP ? 2 : 1);
	}

	/** {@inheritDoc} ストア誘導の読み込み開始：カートの状態を更新します。 */
	@Override
	public final void onLoadStart() {
		// Refreshes the cart item, whose state depends on the store view's content.
		updateToolbarMenu();
	}

	/** {@inheritDoc} ストア誘導を閉じます。 */
	@Override
	public final void onClose() {
		storeInductionView.hide();
		// After the store view is hidden, the reading UI flags are applied again.
		applyUiVisibility();
	}

	/** {@inheritDoc} */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/** {@inheritDoc} 表示ページが変わったら読み込みとページ情報を更新します。 */
	@Override
	public final void onPageSelected(int position) {
		// Returns when the pager is gone (after onDestroy) or the current item is null. Otherwise
		// the page's data is loaded and the page info and both icons follow it.
		if (viewPager == null) {
			return;
		}
		pagePosition = viewPager.getCurrentPageItem();
		if (pagePosition == null) {
			return;
		}
		viewPager.loadBook(pagePosition.getPageId());
		updatePageInfo(pagePosition.getOffset());
		updateCommentIcon();
		updateBookmarkIcon();
	}

	/** {@inheritDoc} */
	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * ページ一覧 (TabListActivity のページ概要タブ) を開く。
	 */
	public final void navigatePage() {
		// The offsets are put in the intent before its extras are copied.
		putCurrentOffsetExtras();
		Intent intent = new Intent();
		intent.putExtras(getIntent().getExtras());
		intent.putExtra("listNo", 3);
		intent.setClass(this, TabListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 4);
	}

	/**
	 * ビュワーを終了する
	 */
	public final void finishViewer() {
		// Goes through the handler so closeViewer runs on the main thread with RESULT_SUCCESS.
		uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_FINISH_VIEWER, RESULT_SUCCESS, 0, null));
	}

	/** {@inheritDoc} */
	@Override
	public final void onIntent(Intent intent) {
		// The given intent is returned as the result data.
		uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_FINISH_VIEWER, RESULT_SUCCESS, 0, intent));
	}

	/** {@inheritDoc} 選択された続刊を呼び出し元に返してビュワーを終了します。 */
	@Override
	public final void onContinue(String continuationId) {
		sendEventTracker(getString(R.string.v_dnpiv_event_category_continuations),
				getString(R.string.v_dnpiv_event_action_continuations_select));

		// The chosen continuation id is returned in a fresh intent.
		Intent intent = new Intent();
		intent.putExtra("continuationId", continuationId);
		intent.removeExtra("internalWebViewUrl");
		intent.removeExtra("intentBookId");
		intent.removeExtra("intentBookName");
		uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_FINISH_VIEWER, RESULT_SUCCESS, 0, intent));
	}

	/** {@inheritDoc} */
	@Override
	public final void onLoadFinished() {
		uiHandler.sendEmptyMessage(MSGID_PAGE_LOAD_END);
	}

	/**
	 * ビュワー読み込みスレッドを開始する
	 */
	public final void startViewerLoad() {
		// Runs under threadLock. Nothing happens once finishing is set. The first call while
		// startupPending starts a load thread unless one is alive; later calls only post the
		// download-finished toast again with lastSubErrorCode.
		synchronized (threadLock) {
			if (finishing) {
				return;
			}
			if (startupPending) {
				Thread loadThread = viewerLoadThread;
				if (loadThread == null || !loadThread.isAlive()) {
					(viewerLoadThread = new Thread(new ViewerLoadTask())).start();
				}
			} else {
				uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_DOWNLOAD_FINISHED, lastSubErrorCode, 0));
			}
			// Cleared on each call that gets past finishing; in this code only prepareReload sets
			// it again.
			startupPending = false;
		}
	}

	/**
	 * 他画面からの戻り処理
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returned extras are merged into this intent, which restorePageState reads on the next
		// resume.
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				getIntent().putExtras(extras);
			}
		}
		// Back from settings (request 5), the layout is refreshed and every detailed settings menu
		// reloads its views.
		if (requestCode == 5) {
			refreshLayout();
			screenSettingView.bindViews();
			screenEffectSettingView.bindViews();
			screenEffectSettingView.updateOrientationViews();
			pageTurningSettingMenuView.setupViews();
		}
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A finishViewer extra holding an intent ends the viewer, wrapped again under the same
		// key. Any other extras are merged into the current intent.
		Intent finishData = (Intent) intent.getParcelableExtra("finishViewer");
		if (finishData != null) {
			Intent it = new Intent();
			it.putExtra("finishViewer", finishData);
			onIntent(it);
			return;
		}
		if (intent.getExtras() != null) {
			getIntent().putExtras(intent.getExtras());
		}
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public final void onResume() {
		super.onResume();
		applyUiVisibility();
		// A finishViewer flag in the intent closes at once, with the data under finishViewerData.
		// Otherwise the page state is restored 200 ms later and a page view is logged.
		if (getIntent().getBooleanExtra("finishViewer", false)) {
			Intent finishData = (Intent) getIntent().getParcelableExtra("finishViewerData");
			uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_FINISH_VIEWER, RESULT_SUCCESS, 0, finishData));
			return;
		}
		uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSGID_RESTORE_PAGE_STATE), 200L);

		// ページビュー送信
		String screenName = getString(R.string.v_dnpiv_screen_name_page_view);
		if (sendUsageHistory) {
			eventTracker.logScreenView(screenName);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	/**
	 * 同期結果を受け取るハンドラー
	 */
	public static final class SyncHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep a finished activity alive.
		 */
		public final WeakReference<PageViewActivity> activityRef;

		public SyncHandler(PageViewActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			// A collected activity drops the message. Only WHAT_SYNC is handled, and any exception
			// is ignored.
			PageViewActivity local = activityRef.get();
			if (local == null) {
				return;
			}
			try {
				if (msg.what == WHAT_SYNC) {
					handleSyncResult(local, (Integer) msg.obj);
				}
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * メッセージハンドラー ※Activityを弱参照で保持します。
	 */
	public static final class MessageHandler extends Handler {
		public final WeakReference<PageViewActivity> activityRef;

		public MessageHandler(PageViewActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			// Each message runs on the main thread. A throw from any case is logged and closes the
			// viewer with RESULT_VIEWER_ERROR.
			PageViewActivity local = activityRef.get();
			if (local == null) {
				return;
			}
			try {
				switch (msg.what) {
					case MSGID_RESTORE_PAGE_STATE:
						restorePageState(local);
						break;
					case WHAT_SHOW_SPLASH: {
						int visibility = msg.arg1;
						local.splashView.setVisibility(visibility);
						int screenNameId;
						// Showing the splash logs the splash screen; hiding it logs the page view
						// only after a successful load.
						if (visibility == View.VISIBLE) {
							screenNameId = R.string.v_dnpiv_screen_name_splash;
						} else {
							if (!local.viewerLoaded) {
								break;
							}
							screenNameId = R.string.v_dnpiv_screen_name_page_view;
						}
						// ページビュー送信
						String screenName = local.getString(screenNameId);
						if (local.sendUsageHistory) {
							local.eventTracker.logScreenView(screenName);
						}
						break;
					}
					case WHAT_ACTIVATE_SPLASH_CANCEL:
						local.splashView.setEnableCancel((Boolean) msg.obj);
						break;
					case WHAT_INIT_CONTROL:
						local.mainMenuBottomView.setSeekBarParam(local.totalPage, local.firstPageNumber,
								local.lastPageNumber, local.bookMeta.getBindPosition().getValue());
						break;
					case WHAT_SHOW_DIRECTION_ICONS:
						showDirectionIcons(local, local.bookMeta.getBindPosition().getValue());
						break;
					case WHAT_SHOW_TOOLBAR_TITLE:
						setToolbarTitles(local);
						break;
					case MSGID_BOOKMATK_DELETE:
						removeCurrentBookmark(local);
						break;
					case WHAT_UPDATE_RAILBAR:
						local.railBarView.setRailBarParam(local.bookMeta, local.chapterList);
						break;
					case WHAT_GOTO_PAGE:
						moveToInitialPage(local, (String) msg.obj);
						break;
					case WHAT_INIT_SOUNDPLAYVIEW: {
						// A new handler starts the SoundPlayerUpdater; closeViewer and onDestroy
						// remove that runnable.
						SoundPlayerView soundPlayerView = local.soundPlayerView;
						(soundPlayerView.handler = new Handler())
								.post(soundPlayerView.host = new SoundPlayerUpdater(soundPlayerView));
						break;
					}
					case MSGID_PAGE_LOAD_START:
						// A dialog is created only when none exists, so repeated starts do not
						// stack dialogs.
						if (local.loadingDialog == null) {
							(local.loadingDialog = new BaseViewerActivity.LoadingDialog(local)).setCancelable(false);
							local.loadingDialog.setOnKeyListener(new BaseViewerActivity.KeyFilterListener());
							local.loadingDialog.show();
						}
						break;
					case MSGID_PAGE_LOAD_END: {
						Dialog dialog = local.loadingDialog;
						if (dialog != null) {
							dialog.dismiss();
							local.loadingDialog = null;
						}
						break;
					}
					case WHAT_CREATE_MANAGERS:
						initOverlayManagers(local);
						break;
					case MSGID_OPEN_WEB_LINK:
						openWebLink(local, (String) msg.obj);
						break;
					case MSGID_OPEN_LINK_POPUP_WV:
						addLinkPopupWebView(local);
						break;
					case WHAT_START_AUDIO:
						startSoundPlayback(local);
						break;
					case WHAT_PLAY_MOVIE:
						playMovie(local);
						break;
					case WHAT_SHOW_TOAST:
						ToastUtils.show(local, 1, (String) msg.obj);
						break;
					case WHAT_SHOW_TUTORIAL:
						local.showTutorial();
						break;
					case WHAT_FINISH_VIEWER:
						closeViewer(local, msg.arg1, (Intent) msg.obj);
						break;
					case WHAT_DISPLAY_MSG_DIALOG:
						local.showMessageDialog((String) msg.obj);
						break;
					case WHAT_SHOW_DISPLAY_MESSAGE:
						showDisplayMessage(local);
						break;
					case WHAT_DOWNLOAD_FINISHED: {
						// 認証・通信エラーの通知
						int errorCode = msg.arg1;
						if (errorCode != -1871445503 && errorCode != -1871445502) {
							if ((~0xffffff & errorCode) != Integer.MIN_VALUE) {
								break;
							}
							int detail = errorCode & 0xfff;
							if (detail != 0) {
								int messageId;
								if (detail == 295) {
									messageId = R.string.v_dnpiv_err_auth1;
								} else if (detail == 769) {
									messageId = R.string.v_dnpiv_err_book_meta_limit_date_over_2;
								} else if (detail == 321 || detail == 322) {
									messageId = R.string.v_dnpiv_err_auth1;
								} else {
									break;
								}
								ToastUtils.show(local, 1,
										DatabaseUtils.buildErrorMessage(local, errorCode, local.getString(messageId)));
								break;
							}
							if (local.errorShown || local.contentDownloaded) {
								break;
							}
						} else if (local.contentDownloaded) {
							break;
						}
						ToastUtils.show(local, 1, local.getString(R.string.v_dnpiv_network_offline_1));
						break;
					}
					case WHAT_SIMPLE_ERROR_DIALOG:
						showSimpleErrorDialog(local, (String) msg.obj);
						break;
					case WHAT_DISPLAY_ERROR_DIALOG:
						showErrorDialog(local, (String) msg.obj);
						break;
					case WHAT_DISPLAY_HELP_DIALOG:
						showHelpDialog(local, (String) msg.obj);
						break;
					case WHAT_SHOW_FAILED_DISPLAY:
						showFailedDisplayDialog(local);
						break;
					default:
						break;
				}
			} catch (Throwable th) {
				ErrorLogger.log(th, RESULT_VIEWER_ERROR);
				closeViewer(local, RESULT_VIEWER_ERROR, null);
			}
		}
	}

	/**
	 * 表示領域のサイズを求める
	 */
	public static final class ScreenSize {
		/**
		 * Starts from the window bounds on Android 11 or later and from the real display size
		 * otherwise, then trims by the visible frame.
		 */
		public static Point getDisplaySize(Activity activity, int rotation) {
			int noOffset = 0;
			Point point = new Point(0, 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				WindowMetrics currentWindowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
				point.set(currentWindowMetrics.getBounds().width(), currentWindowMetrics.getBounds().height());
			} else {
				activity.getWindowManager().getDefaultDisplay().getRealSize(point);
			}
			Rect rect = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int statusBar = ReaderSettings.INSTANCE.statusBarDisplay;
			Point size;
			// At rotation 0, the full size is used when there is no cutout and the status bar is
			// hidden; otherwise the frame top is removed. Other rotations remove the frame top
			// only when the status bar is shown (2), and also the side bar width: the left edge
			// for rotation 1, and the gap right of the frame otherwise. For a width of 2340 with a
			// frame right edge of 2214, that gap is 126, leaving 2214.
			if (rotation == 0) {
				if (DeviceLayoutInfo.getInstance().displayCutout == null && statusBar != 2) {
					size = new Point(point.x, point.y);
				} else {
					size = new Point(point.x, point.y - rect.top);
				}
			} else {
				int top = statusBar == 2 ? rect.top : noOffset;
				int side = rotation == 1 ? rect.left : point.x - rect.right;
				size = new Point(point.x - side, point.y - top);
			}
			return size;
		}

		public static int getStatusBarOffset() {
			// The top inset when the status bar is shown (2), and 0 otherwise.
			return ReaderSettings.INSTANCE.statusBarDisplay == 2 ? DeviceLayoutInfo.getInstance().topInset : 0;
		}
	}

	/**
	 * file:スキームのURLを読み込ませないWebViewClient
	 */
	public static final class FileUrlWebViewClient extends WebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading any file: URL; other URLs load
			// normally.
			if (url.startsWith("file:")) {
				return true;
			}
			return false;
		}
	}

	/**
	 * ビュワーの読み込み処理
	 */
	public final class ViewerLoadTask implements Runnable {
		@Override
		public final void run() {
			try {
				// Cleared first so the viewer reads as not loaded for the whole run.
				viewerLoaded = false;
				if (errorCheck) {
					// 整合性チェックを有効にした場合に処理を実行する
					checkContentFiles(PageViewActivity.this);
				}
				int loadResult = loadViewerContent(PageViewActivity.this);
				if (loadResult != 0 && loadResult != 1) {
					uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_FINISH_VIEWER, loadResult, 0, null));
					return;
				}
				// Only a 0 result marks the viewer as loaded.
				if (loadResult == 0) {
					viewerLoaded = true;
				}
			} finally {
				// スプラッシュ画面を閉じる
				uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_SHOW_SPLASH, View.GONE, 0));
				uiHandler.sendEmptyMessage(MSGID_PAGE_LOAD_END);
				// Runs whatever the result: the splash and loading dialog close, suppressUi is
				// cleared so the UI responds again, and the tutorial is queued.
				suppressUi = false;
				uiHandler.sendEmptyMessage(WHAT_SHOW_TUTORIAL);
			}
		}
	}
}
