/*
 * Hosts the store web pages in a WebView and turns store links and JavaScript bridge calls into
 * content downloads, login prompts and external app launches. onResume picks a target URL (an
 * explicit EXTRA_URL first, then the page on screen, then the store top) and loads it through
 * AutoLoginManager. Bridge calls from page script are checked, posted to ActivityHandler and
 * handled on the handler's thread by downloadLegacy or downloadProgressive. Those call
 * contentInfoDownloadAfterDownloadCancel, whose result comes back through
 * completeDownloadContentInfo. Failed loads store the failing URL in _errorUrl for reload().
 * onDestroy saves the WebView state in an app-wide bundle that the next instance restores when no
 * EXTRA_URL was given.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.model.AutoLoginManager;

import unnamed.AppSettings;
import unnamed.BaseDownloadTask;
import unnamed.BookIndex;
import unnamed.BookItem;
import unnamed.DeepLink;
import unnamed.DeviceUtils;
import unnamed.ErrorReporter;
import unnamed.PriceType;
import unnamed.StringUtils;
import unnamed.UrlParams;
import unnamed.ContentMetadata;

public class StoreActivity extends BaseDownloadActivity
{
    private static final String BLANK_PAGE = "about:blank";
    /**
     * Used both as the progress bar maximum and as the progress level treated as a finished load,
     * so WebView progress of 80 to 100 fills the bar and hides it.
     */
    private static final int LOAD_COMPLETE_PROGRESS_VALUE = 80;
    /**
     * Delay in milliseconds between the bar reaching its cap and being hidden, so the full bar is
     * briefly visible.
     */
    private static final int PROGRESS_BAR_HIDDEN_DELAY = 100;

    /**
     * Created in the constructor, so its looper is that of the thread building the activity;
     * JSKicker posts bridge calls to it so the download work runs there instead of on the bridge
     * thread.
     */
    private final ActivityHandler _handler;

    private ProgressBar _progressBar;
    private WebView _webView;

    /**
     * Set true after a non-error page finishes and false on the error page; the back callback
     * steps through WebView history only while this is true, and otherwise closes the activity.
     */
    private boolean _isBrowseBack;

    //通信エラー時のURL
    private String _errorUrl;

    /**
     * Set when the book from EXTRA_READ_BOOK comes back from request 23 with purchase type code 1;
     * the next onResume clears it and skips reloading the page once.
     */
    private boolean _resumeFromFreeContent;

    private AutoLoginManager _autoLoginManager;

    /**
     * Launchers are registered while fields initialise, before onCreate, as
     * registerForActivityResult requires; each one forwards its result to onLauncherResult under a
     * fixed request code (13, 12, 15 or 16).
     */
    final private ActivityResultLauncher<Intent> _registerActivityForDownloadErrorResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onRegisterDownloadErrorResult(result));
    final private ActivityResultLauncher<Intent> _registerActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onRegisterResumeResult(result));
    final private ActivityResultLauncher<Intent> _memberRegisterActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onMemberRegisterResumeResult(result));
    final private ActivityResultLauncher<Intent> _memberRegisterActivityForDownloadErrorResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onMemberRegisterDownloadErrorResult(result));

    public StoreActivity() {
        this._handler = new ActivityHandler(this);
        this._progressBar = null;
        this._webView = null;

        this._isBrowseBack = false;

        this._errorUrl = "";

        this._resumeFromFreeContent = false;

        this._autoLoginManager = new AutoLoginManager();
    }

    /**
     * Shows the Wi-Fi recommendation dialog; confirming opens the content with the book's own
     * format, id and purchase type, and declining only removes the progress spinner, so no
     * download starts.
     */
    private void confirmExecutionUsingWifi(BookItem item, int service, int downloadMode)
    {
        showWifiRecommendConfirmationDialog(item, false, new DialogInterface.OnClickListener()
        {
            // Public defined methods for outer/inner class (alphabetical order)

            @Override
            public void onClick(DialogInterface dialogInterface, int n)
            {
                executeContent(item.getFormat(), downloadMode, service, item.getContentId(), item.getPurchaseType());
            }
        },
        new DialogInterface.OnClickListener()
        {
            // Public defined methods for outer/inner class (alphabetical order)

            @Override
            public void onClick(DialogInterface dialogInterface, int n)
            {
                dismissProgressSpinner();
            }
        });
    }

    /**
     * Reads an encrypted download URL; a sample flag equal to "1" makes it FREE, and anything
     * else, including a missing flag, makes it PURCHASE. For example, a user whose member status
     * is 1 may fetch a sample, but asking for purchased content shows the login guide instead of
     * downloading.
     */
    private void downloadLegacy(String s)
    {
        final UrlParams p = new UrlParams();
        p.parseEncryptedUrl(s);

        final boolean free = StringUtils.equalsIgnoreCaseNonBlank(p.getSampleFlag(), String.valueOf(1));
        final PriceType pt = free ? PriceType.FREE : PriceType.PURCHASE;
        final String id = p.getContentsId();
        // The book key depends on the price type code, so the same content id gives different keys
        // for its trial and purchased copies.
        final String bid = BookIndex.appendTrialSuffix(pt.code, id);
        final AppSettings settings = AppSettings.getInstance(this);
        if ((settings.memberStatus != 2) && (pt == PriceType.PURCHASE))
        {
            showLoginGuideDialogForDownloadError();
            return;
        }

        contentInfoDownloadAfterDownloadCancel(bid, pt, 8, 0);
    }

    /**
     * Same flow as downloadLegacy but for a plain deep link: query "sp" = "1" picks FREE, and "pr"
     * = "1" passes 1 as the last argument instead of 0.
     */
    private void downloadProgressive(String s)
    {
        final DeepLink params = new DeepLink();
        params.parseUrl(s);

        final boolean free = StringUtils.equalsIgnoreCaseNonBlank(params.params.get("sp"), String.valueOf(1));
        final PriceType pt = free ? PriceType.FREE : PriceType.PURCHASE;
        final String id = params.getId();
        final String bid = BookIndex.appendTrialSuffix(pt.code, id);
        final AppSettings settings = AppSettings.getInstance(this);
        if ((settings.memberStatus != 2) && (pt == PriceType.PURCHASE))
        {
            showLoginGuideDialogForDownloadError();
            return;
        }

        if (StringUtils.equalsIgnoreCaseNonBlank(params.params.get("pr"), String.valueOf(1)))
        {
            contentInfoDownloadAfterDownloadCancel(bid, pt, 8, 1);
            return;
        }

        contentInfoDownloadAfterDownloadCancel(bid, pt, 8, 0);
    }

    private void finishMemberRegisterForDownloadError(Intent intent)
    {
        finishRegisterForDownloadError(intent);
    }

    /**
     * Result code 1 reloads the page that was pending before registration and copies the updated
     * content count into the activity's intent, defaulting to 0 when no data came back; other
     * result codes leave the page as it is.
     */
    private void finishMemberRegisterForResume(int n, Intent intent)
    {
        switch (n)
        {
        case 1:
            _autoLoginManager.loadTargetUrl(this, _webView, getTargetUrl());
            int i = 0;
            if (intent != null)
            {
                i = intent.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0);
            }
            getIntent().putExtra("EXTRA_UPDATE_CONTENT_NUM", i);
            break;

        default:
            break;
        }
    }

    /**
     * Sends the user to the library, passing this activity's number and the updated content count
     * (0 when there is no result data), reorders an existing library to the front and closes the
     * store.
     */
    private void finishRegisterForDownloadError(Intent intent)
    {
        final Intent next = new Intent(this, LibraryParentActivity.class);

        final int n = (intent != null) ? intent.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0) : 0;
        next.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        next.putExtra("EXTRA_UPDATE_CONTENT_NUM", n);
        next.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(next);

        finish();
    }

    /**
     * Result code 1 reloads the pending page the same way as finishMemberRegisterForResume; code 3
     * continues to member registration under request 15; other codes do nothing.
     */
    private void finishRegisterForResume(int n, Intent intent)
    {
        switch (n)
        {
        default:
            break;

        case 1:
            _autoLoginManager.loadTargetUrl(this, _webView, getTargetUrl());
            
            int i = 0;
            if (intent != null)
            {
                i = intent.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0);
            }
            getIntent().putExtra("EXTRA_UPDATE_CONTENT_NUM", i);

            break;

        case 3:
            showMemberRegister(15);
            break;
        }
    }

    /**
     * Picks the URL in this order: a non-blank EXTRA_URL, the WebView's current URL unless it is
     * the error page, then the store top. EXTRA_URL is removed each time, so a URL passed by
     * intent is loaded once and later resumes keep the page the user is on.
     */
    private String getTargetUrl()
    {
        String url = "";

        final Intent intent = getIntent();
        if (intent != null)
        {
            final String urlResume = intent.getStringExtra("EXTRA_URL");
            if (!StringUtils.isBlank(urlResume))
            {
                url = urlResume;
            }

            intent.removeExtra("EXTRA_URL");
        }

        if (StringUtils.isBlank(url))
        {
            final String urlCurrent = _webView.getUrl();
            if ((!StringUtils.isBlank(urlCurrent)) && (!StringUtils.equalsIgnoreCaseNonBlank(_webView.getUrl(), getString(R.string.h_url_error))))
            {
                url = urlCurrent;
            }
        }

        if (StringUtils.isBlank(url))
        {
            url = getString(R.string.h_url_top);
        }

        return url;
    }

    /**
     * Resets the error and back-navigation state, then builds the toolbar and the WebView before
     * fetching the progress bar, and registers the back handler last.
     */
    private void initialize()
    {
        _isBrowseBack = false;
        _errorUrl = "";

        initializeToolbar();

        setEditorFocus(true);
        initializeWebView();

        _progressBar = getAQuery().id(R.id.h_store_progressBar).getProgressBar();
        _progressBar.setVisibility(View.GONE);

        onBackPressedCallback();
    }

    private void initializeToolbar()
    {
        final Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
        setToolbar(toolbar);

        //タイトル
        toolbar.setTitle(R.string.h_toolbar_title_store);

        //メニュー項目読み込み
        toolbar.inflateMenu(R.menu.h_action_menu_store);
        toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);

        //ツールバーのナビゲーション種類の設定
        setToolbarNavigationType(4);

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            // Public defined methods for outer/inner class (alphabetical order)

            @Override
            public void onClick(View view)
            {
                // Taps on the navigation icon are ignored while a viewer is being launched.
                if(!isLaunchingViewer())
                finishActivity(Activity.RESULT_OK);
            }
        });
    }

    /**
     * Registers the page callbacks and the JavaScript bridge under the name
     * "ebook_store_jsfunction", enables JavaScript and DOM storage, and uses the app's own user
     * agent.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initializeWebView()
    {
        _webView = getAQuery().find(R.id.h_store_web_view).getWebView();

        // リスナおよびブリッジの登録
        _webView.setWebViewClient(new WebViewClientStore());
        _webView.setWebChromeClient(new WebChromeClientStore());

        // 縦・横スクロールバーの初期化
        _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 書店JSから呼び出すネイティブメソッドの登録
        _webView.addJavascriptInterface(new JSKicker(), "ebook_store_jsfunction");
        final WebSettings settings = _webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setUserAgentString(DeviceUtils.getUserAgent(this));

        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);

        settings.setDomStorageEnabled(true);
        
        String url = null;

        final Intent intent = getIntent();
        if (intent != null)
        {
            url = intent.getStringExtra("EXTRA_URL");
        }

        final Bundle bundle = getApp().getWebViewBundle();

        // Restores the saved history only when no explicit URL was passed, because onResume will
        // load an explicit URL anyway.
        if ((null != bundle) && StringUtils.isBlank(url))
        {
            _webView.restoreState(bundle);
        }
    }

    /**
     * Skips loading when the WebView already shows the target, so returning to the activity does
     * not reload the current page.
     */
    private void loadUrl()
    {
        final String url = getTargetUrl();
        if (!_autoLoginManager.isCurrentPage(_webView, url))
        {            
            _autoLoginManager.loadTargetUrl(this, _webView, url);
        }
    }

    /**
     * Back steps through WebView history and skips entries for the error page or about:blank. For
     * example, with history [A, error, blank, current] at index 3, steps -1 and -2 are skipped and
     * goBackOrForward(-3) shows A. If a step goes past the start of history, a plain goBack is
     * used.
     */
    private void onBackPressedCallback()
    {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (_webView == null)
                {
                    finishActivity(Activity.RESULT_OK);
                }

                if (_webView.canGoBack() && _isBrowseBack)
                {
                    // 戻る時の履歴が有った場合WebViewを一つ前に戻す
                    int nStep = -1;

                    final WebBackForwardList list = _webView.copyBackForwardList();
                    final int n = list.getCurrentIndex();

                    //表示中の履歴から一番最近の履歴が正しく戻れない時に、更に一つ前に戻る
                    while (true)
                    {
                        if (!_webView.canGoBackOrForward(nStep))
                        {
                            _webView.goBack();
                            break;
                        }

                        final String url = list.getItemAtIndex(n + nStep).getUrl();

                        if (StringUtils.equalsIgnoreCaseNonBlank(url, getString(R.string.h_url_error)) || StringUtils.equalsIgnoreCaseNonBlank(url, "about:blank"))
                        {
                            --nStep;
                            continue;
                        }

                        _webView.goBackOrForward(nStep);
                        break;
                    }
                }
                else
                {
                    finishActivity(Activity.RESULT_OK);
                }
            }
        };
        // add the callback to the dispatcher
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Each store menu item logs an event and then loads its page through AutoLoginManager; the
     * reload item calls reload() instead, and unknown items return false so other handlers can
     * process them.
     */
    private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final Context context = getBaseContext();

            if (item.getItemId() == R.id.h_action_menu_store_top)
            {
                sendEventTracker(getString(R.string.h_event_content_type_store_menu), getString(R.string.h_event_item_id_store_menu_top));
                _autoLoginManager.loadTargetUrl(context, _webView, getString(R.string.h_url_store_menu_top));
                return true;
            }

            if (item.getItemId() == R.id.h_action_menu_store_search)
            {
                sendEventTracker(getString(R.string.h_event_content_type_store_menu), getString(R.string.h_event_item_id_store_menu_search));
                _autoLoginManager.loadTargetUrl(context, _webView, getString(R.string.h_url_store_menu_search));
                return true;
            }

            if (item.getItemId() == R.id.h_action_menu_store_coupon)
            {
                sendEventTracker(getString(R.string.h_event_content_type_store_menu), getString(R.string.h_event_item_id_store_menu_coupon));
                _autoLoginManager.loadTargetUrl(context, _webView, getString(R.string.h_url_coupon_list));
                return true;
            }

            if (item.getItemId() == R.id.h_action_menu_store_wishlist)
            {
                sendEventTracker(getString(R.string.h_event_content_type_store_menu), getString(R.string.h_event_item_id_store_menu_wishlist));
                _autoLoginManager.loadTargetUrl(context, _webView, getString(R.string.h_url_wishlist));
                return true;
            }

            if (item.getItemId() == R.id.h_action_menu_store_cart)
            {
                sendEventTracker(getString(R.string.h_event_content_type_store_menu), getString(R.string.h_event_item_id_store_menu_cart));
                _autoLoginManager.loadTargetUrl(context, _webView, getString(R.string.h_url_store_menu_cart));
                return true;
            }

            if (item.getItemId() == R.id.h_action_menu_store_free)
            {
                sendEventTracker(getString(R.string.h_event_content_type_store_menu), getString(R.string.h_event_item_id_store_menu_free));
                _autoLoginManager.loadTargetUrl(context, _webView, getString(R.string.h_url_store_menu_free));
                return true;
            }

            if (item.getItemId() == R.id.h_action_menu_store_feature)
            {
                sendEventTracker(getString(R.string.h_event_content_type_store_menu), getString(R.string.h_event_item_id_store_menu_feature));
                _autoLoginManager.loadTargetUrl(context, _webView, getString(R.string.h_url_feature_today));
                return true;
            }

            if (item.getItemId() == R.id.h_action_menu_store_reload)
            {
                sendEventTracker(getString(R.string.h_event_content_type_store_menu), getString(R.string.h_event_item_id_store_menu_reload));
                reload();
                return true;
            }

            return false;
        }
    };

    /**
     * On the error page or about:blank, the URL that failed is loaded again. When none was
     * recorded, or the one that failed was the auto-login URL, the target is worked out again
     * through loadUrl. On any other page the WebView reloads normally.
     */
    private void reload()
    {
        if(StringUtils.equalsIgnoreCaseNonBlank(_webView.getUrl(), getString(R.string.h_url_error)) || StringUtils.equalsIgnoreCaseNonBlank(_webView.getUrl(), "about:blank"))
        {
            if ((StringUtils.isBlank(_errorUrl)) || (StringUtils.equalsIgnoreCaseNonBlank(_errorUrl, getString(R.string.h_url_auto_login))))
            {
                loadUrl();
            }
            else
            {
                _webView.loadUrl(_errorUrl);
            }
        }
        else
        {
            _webView.reload();
        }
    }

    /**
     * Only member status 1 can see the guide. With no earlier display it shows at once; otherwise
     * it shows only once the current time is past the last display plus 30 days, for example shown
     * on the 1st at 10:00, it shows again after 10:00 on the 31st.
     */
    private boolean shouldShowLoginGuideDialog()
    {
        final AppSettings settings = AppSettings.getInstance(this);
        if (settings.memberStatus != 1)
        {
            return false;
        }

        final Date lastShowLoginGuideDate = getApp().getLastShowLoginGuideDate();
        if (null == lastShowLoginGuideDate)
        {
            // 前回のログインガイドダイアログ表示が無い場合は表示する
            return true;
        }

        // ログインガイドダイアログの再表示タイミングの時間をカレンダーで準備
        final Calendar cal = Calendar.getInstance();
        cal.setTime(lastShowLoginGuideDate);
        // 再表示のタイミングは30日単位
        cal.add(Calendar.DAY_OF_MONTH, 30);
        final Date reShowDate = cal.getTime();

        // 現在の時刻をカレンダーで準備
        final Date currentDate = new Date();

        final Calendar resumeCal = Calendar.getInstance();
        // 再表示のタイミングの時刻
        resumeCal.setTime(reShowDate);

        final Calendar resumeDate = Calendar.getInstance();
        // 現在の時刻をセット
        resumeDate.setTime(currentDate);

        // 再表示タイミングの時刻が現在時刻を過ぎている場合、再表示タイミングとみなす（= 再表示時間帯に入っていなければFalse）
        return resumeCal.before(resumeDate);
    }

    /**
     * The only button opens registration under request 13; dismissing the dialog just cancels the
     * download.
     */
    private void showLoginGuideDialogForDownloadError()
    {
        // 登録・ログイン画面に遷移するダイアログを表示
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        builder.setMessage(getString(R.string.h_msg_download_content_unregistered));

        builder.setPositiveButton(
                getString(R.string.h_common_login),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        showRegister(13);
                    }
                }
        );

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The display time is saved after showing, so the 30-day wait in shouldShowLoginGuideDialog
     * starts again whether or not the user logs in.
     */
    private void showLoginGuideDialogForResume()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        builder.setMessage(getString(R.string.h_msg_login_guide));

        builder.setPositiveButton(
                getString(R.string.h_common_login),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        showRegister(12);
                    }
                }
        );

        builder.setNegativeButton(getString(R.string.h_common_skip), null);

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.show();

        getApp().setLastShowLoginGuideDate(new Date());
    }

    /**
     * Does nothing once the activity is finishing or destroyed; request 15 returns to the resume
     * flow and 16 to the download-error flow, and any other code launches nothing.
     */
    private void showMemberRegister(int requestCode)
    {
        if (isDestroyed() || isFinishing())
        {
            return;
        }

        final Intent intent = new Intent(this, MemberRegisterActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (15 == requestCode)
        {
            _memberRegisterActivityResultLauncher.launch(intent);
        }
        else if (16 == requestCode)
        {
            _memberRegisterActivityForDownloadErrorResultLauncher.launch(intent);
        }
    }

    private void showReConnectDialog()
    {
        // ＷＥＢ接続を確認するダイアログを表示
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        builder.setMessage(getString(R.string.h_msg_fail_display));

        builder.setPositiveButton(
                getString(R.string.h_common_reconnect),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        reload();
                    }
                }
        );

        builder.setNegativeButton(getString(R.string.h_common_cancel), null);

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same guard as showMemberRegister; request 12 is the resume flow and 13 the download-error
     * flow.
     */
    private void showRegister(int requestCode)
    {
        if (isDestroyed() || isFinishing())
        {
            return;
        }

        final Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (12 == requestCode)
        {
            _registerActivityResultLauncher.launch(intent);
        }
        else if (13 == requestCode)
        {
            _registerActivityForDownloadErrorResultLauncher.launch(intent);
        }
    }

    /**
     * The positive button opens the configured WebView update page in a new task; the negative
     * button opens the failing URL in an external app, and failures to start it are ignored.
     */
    private void showSslErrorDialog(final String url)
    {
        // SSLエラー時のダイアログを表示
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        // ダイアログの設定
        builder.setTitle(getString(R.string.h_title_fail_ssl));
        builder.setMessage(getString(R.string.h_msg_fail_ssl));

        builder.setPositiveButton(
                getString(R.string.h_confirm_update),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.h_google_play_webview)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton(
                R.string.h_common_open_in_browser,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        // ブラウザで開く
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        try {
                            startActivity(intent);
                        }
                        catch (Throwable e) {
                            // nop
                        }
                    } // onClick()
                }); // setNegativeButton()

            builder.setCancelable(true);

            final AlertDialog dialog = builder.create();
            dialog.show();
        }

    private void onRegisterDownloadErrorResult(ActivityResult activityResult) {
        onLauncherResult(13, activityResult.getResultCode(),
                activityResult.getData());
    }

    private void onRegisterResumeResult(ActivityResult activityResult) {
        onLauncherResult(12, activityResult.getResultCode(),
                activityResult.getData());
    }

    private void onMemberRegisterResumeResult(ActivityResult activityResult) {
        onLauncherResult(15, activityResult.getResultCode(),
                activityResult.getData());
    }

    private void onMemberRegisterDownloadErrorResult(ActivityResult activityResult) {
        onLauncherResult(16, activityResult.getResultCode(),
                activityResult.getData());
    }

    // Public defined methods for outer/inner class (alphabetical order)

    @Override
    public void completeDownloadContentInfo(BaseDownloadTask.TaskState state, int service, int downloadMode)
    {
        // A priority of 0 leads to opening the content: the book is found from a cloned buffer's
        // metadata, and when Wi-Fi is recommended for it the user is asked first. Any other value
        // removes the spinner and shows the alert for the task state.
        if (state.priority == 0)
        {
            final ContentMetadata metadata = state.buffer.clone().info;
            final String id = metadata.bookId;
            final PriceType pt = metadata.getPriceType();

            final BookItem item = getBook(id, pt);
            if (shouldRecommendWifi(item))
            {
                confirmExecutionUsingWifi(item, service, downloadMode);
                return;
            }

            executeContent(item.getFormat(), downloadMode, service, id, pt);
            return;
        }

        dismissProgressSpinner();
        showAlertDialog(state);
    }

    @Override
    public void finishActivity(int n)
    {
        // Clears the stored boot info before finishing so the next start does not reopen the store
        // from it.
        setResult(n);
        getApp().clearBootInfo();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 23 is checked against the book stored in this activity's intent, not against the
        // returned data.
        if (23 == requestCode)
        {
            final Intent t = getIntent();
            final BookItem book =  (BookItem) t.getSerializableExtra("EXTRA_READ_BOOK");
            if ((null != book) && StringUtils.equalsIgnoreCaseNonBlank(String.valueOf(book.getPurchaseType().code), String.valueOf(1)))
            {
                _resumeFromFreeContent = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.h_activity_store);

        // The activity number 2 is sent with registration and library intents, and
        // addAllowDownloadTarget(2, 8) is registered before initialize so the store's downloads
        // are accepted.
        setCurrentActivityNumber(2);
        setInsets(findViewById(R.id.root_store), findViewById(R.id.store_status_bar_placeholder));

        addAllowDownloadTarget(2, 8);

        initialize();
    }

    @Override
    public void onDestroy()
    {
        // Saves history into the app object before tearing the view down, then detaches it from
        // its parent, stops loading and destroys it.
        if (null != _webView)
        {
            final Bundle bundle = new Bundle();
            _webView.saveState(bundle);

            getApp().setWebViewBundle(bundle);

            final ViewGroup parent = (ViewGroup) _webView.getParent();
            if (null != parent)
            {
                parent.removeView(_webView);
            }

            _webView.stopLoading();
            _webView.destroy();
            _webView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onLauncherResult(int requestCode, int resultCode, Intent data) {
        super.onLauncherResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 16: {
                finishMemberRegisterForDownloadError(data);
            }
            break;

            case 15: {
                finishMemberRegisterForResume(resultCode, data);
            }
            break;

            case 13: {
                finishRegisterForDownloadError(resultCode, data);
            }
            break;

            case 12: {
                finishRegisterForResume(resultCode, data);
            }
            break;
        }

    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // The activity keeps its original intent and takes only EXTRA_URL from the new one, which
        // onResume then loads through getTargetUrl; a missing extra is stored as null, which
        // counts as blank there.
        if (null != intent)
        {
            final Intent current = getIntent();
            current.putExtra("EXTRA_URL", intent.getStringExtra("EXTRA_URL"));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Sets the user agent again after the state is restored.
        final WebSettings settings = _webView.getSettings();

        settings.setUserAgentString(DeviceUtils.getUserAgent(this));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The login guide check runs before the free-content early return, so the guide can appear
        // even when the page is not reloaded.
        setBootInfo(2, "", "");

        if (shouldShowLoginGuideDialog())
        {
            showLoginGuideDialogForResume();
        }

        if (_resumeFromFreeContent)
        {
            _resumeFromFreeContent = false;
            return;
        }

        loadUrl();
        sendScreenTracker(getString(R.string.h_screen_name_store));
    }

    // Private defined methods for outer/inner class (alphabetical order)

    private void finishRegisterForDownloadError(int n, Intent intent)
    {
        switch (n)
        {
            case 3:
                showMemberRegister(16);
                break;

            default:
                finishRegisterForDownloadError(intent);
                break;
        }
    }

    // Public classes/interfaces

    public static class ActivityHandler extends Handler
    {
        // Private defined constants
        private static final int MSG_DOWNLOAD_LEGACY = 1000;
        /**
         * Two message types carry the bridge URL in message.obj: 1000 for a legacy encrypted link
         * and 1001 for a progressive deep link.
         */
        private static final int MSG_DOWNLOAD_PROGRESSIVE = 1001;

        // Private defined variables
        private final WeakReference<StoreActivity> _refActivity;

        // Constructor
        public ActivityHandler(StoreActivity activity)
        {
            // A weak reference lets a pending message run after the activity is gone without
            // holding on to it; handleMessage then drops the message.
            _refActivity = new WeakReference<>(activity);
        }

        // Public defined methods for outer/inner class (alphabetical order)

        @Override
        public void handleMessage(Message message)
        {
            final StoreActivity activity = _refActivity.get();
            if (null == activity)
            {
                return;
            }

            // Any exception while handling a download message is swallowed, so a malformed URL
            // from the page does nothing.
            try
            {
                switch (message.what)
                {
                    case MSG_DOWNLOAD_LEGACY:
                    {
                        activity.downloadLegacy((String) message.obj);
                        break;
                    }

                    case MSG_DOWNLOAD_PROGRESSIVE:
                    {
                        activity.downloadProgressive((String) message.obj);
                        break;
                    }
                }
            }
            catch (Throwable e)
            {
                // nop
            }
        }
    }

    // WebViewクライアント。画面遷移等の処理
    public class WebViewClientStore extends WebViewClient
    {
        // Public defined methods for outer/inner class (alphabetical order)

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend)
        {
            // Form resubmission is always allowed by sending the resend message.
            if (null != resend)
            {
                resend.sendToTarget();
            }
        }

        @Override
        public void onLoadResource(final WebView view, final String url)
        {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // Only the configured error page turns back-navigation off; any other page that
            // finishes turns it back on.
            final boolean isError = StringUtils.equalsIgnoreCaseNonBlank(url, getString(R.string.h_url_error));

            //エラーページ表示時はブラウザの戻るを無効にする
            if (isError)
            {
                //エラー発生時オフ
                _isBrowseBack = false;
            }
            else
            {
                _isBrowseBack = true;
            }

            // ページのタイトルをサブタイトルに表示
            final Toolbar toolbar = getToolbar();
            toolbar.setSubtitle(view.getTitle());

            view.requestFocus();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Setting the max to the cap makes WebView percentages below 80 show as a share of 80.
            _progressBar.setVisibility(View.VISIBLE);
            _progressBar.setMax(LOAD_COMPLETE_PROGRESS_VALUE);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
        {
            // The failing URL is stored before the error page is loaded, so reload() and the
            // reconnect dialog can retry the real page rather than the error page.
            super.onReceivedError(webView, errorCode, description, failingUrl);
            showReConnectDialog();
            _errorUrl = failingUrl;
            webView.loadUrl(getString(R.string.h_url_error));
        }

        @Override
        public void onReceivedSslError(final WebView webview, SslErrorHandler sslerrorhandler, final SslError error)
        {
            // The SSL error is always cancelled. Only pages whose URL contains the store host path
            // get the dialog, the error page and the error record, and only while _errorUrl is
            // blank, so once an error URL is recorded later SSL errors show nothing.
            sslerrorhandler.cancel();
            String url = webview.getUrl();
            if ((!StringUtils.isBlank(url)) && (url.contains("store.example/")))
            {
                if (StringUtils.isBlank(_errorUrl))
                {
                    showSslErrorDialog(url);
                    _errorUrl = url;
                    webview.loadUrl(getString(R.string.h_url_error));
                    final Context context = StoreActivity.this;
                    final String sslErrorUrl = error.getUrl();
                    if (ErrorReporter.isReportable(-1878916863))
                    {
                        ErrorReporter.logSelectContent(context, context.getString(R.string.h_event_content_type_security), sslErrorUrl);
                        ErrorReporter.saveErrorRecord(context, -1878916863, sslErrorUrl);
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request)
        {
            String url = request.getUrl().toString();

            if (overrideFileProtocol(url))
            {
                return true;
            }

            if (overrideAuScheme(url))
            {
                return true;
            }

            if (overrideDnpScheme(url))
            {
                return true;
            }

            return false;
        }

        // Private defined methods for outer/inner class (alphabetical order)

        private boolean overrideAuScheme(String url)
        {
            // These schemes are handed to whichever app handles them, and failure to start one is
            // ignored while the URL still counts as handled.
            final boolean override =
                    (url.startsWith("control-auoneidsetting://")) ||
                            (url.startsWith("ast-servicestart://")) ||
                            (url.startsWith("auonemkt://"));
            if (override)
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // REORDER_TO_FRONTフラグは付けておく
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try
                {
                    startActivity(intent);
                }
                catch (Throwable e)
                {
                    // nop
                }
            }

            return override;
        }

        private boolean overrideDnpScheme(String s)
        {
            // With the app's own scheme, an empty host or an unknown host opens the library,
            // "download" starts an encrypted download and "progressive" a progressive one.
            if (s.startsWith(getString(R.string.h_scheme)))
            {
                final DeepLink params = new DeepLink();
                params.parseUrl(s);

                final String host = params.host;
                if (StringUtils.isBlank(host))
                {
                    schemeStartLibrary();
                }
                else if (StringUtils.equalsIgnoreCaseNonBlank(host, "download"))
                {
                    schemeContentDownload(params);
                }
                else if (StringUtils.equalsIgnoreCaseNonBlank(host, "progressive"))
                {
                    schemeProgressiveDownload(params);
                }
                else
                {
                    schemeStartLibrary();
                }

                return true;
            }

            if (s.startsWith("intent://"))
            {
                try
                {
                    startActivityFromIntentScheme(s);
                    return true;
                }
                catch (URISyntaxException e)
                {
                    // nop
                }
            }

            return false;
        }

        private boolean overrideFileProtocol(String url)
        {
            return url.startsWith("file:");
        }

        private void schemeContentDownload(DeepLink params)
        {
            final UrlParams p = new UrlParams();
            // The deep link is rebuilt into a URL and parsed as an encrypted download, then
            // follows the same free or purchase and member rules as downloadLegacy.
            p.parseEncryptedUrl(params.buildUrl());

            final boolean free = StringUtils.equalsIgnoreCaseNonBlank(p.getSampleFlag(), String.valueOf(1));
            final PriceType pt = free ? PriceType.FREE : PriceType.PURCHASE;
            final String id = p.getContentsId();
            final String bid = BookIndex.appendTrialSuffix(pt.code, id);
            final AppSettings settings = AppSettings.getInstance(StoreActivity.this);
            if ((settings.memberStatus != 2) && (pt == PriceType.PURCHASE))
            {
                showLoginGuideDialogForDownloadError();
                return;
            }

            contentInfoDownloadAfterDownloadCancel(bid, pt, 8, 0);
        }

        private void schemeProgressiveDownload(DeepLink params)
        {
            final boolean free = StringUtils.equalsIgnoreCaseNonBlank(params.params.get("sp"), String.valueOf(1));
            final PriceType pt = free ? PriceType.FREE : PriceType.PURCHASE;
            final String id = params.getId();
            final String bid = BookIndex.appendTrialSuffix(pt.code, id);
            // A blank book key means the link had no usable id, so the library opens instead.
            if (StringUtils.isBlank(bid))
            {
                schemeStartLibrary();
                return;
            }

            final AppSettings settings = AppSettings.getInstance(StoreActivity.this);
            if ((settings.memberStatus != 2) && (pt == PriceType.PURCHASE))
            {
                showLoginGuideDialogForDownloadError();
                return;
            }

            final boolean prvw = StringUtils.equalsIgnoreCaseNonBlank(params.params.get("pr"), String.valueOf(1));
            if (prvw)
            {
                contentInfoDownloadAfterDownloadCancel(bid, pt, 8, 1);
            }
            else
            {
                contentInfoDownloadAfterDownloadCancel(bid, pt, 8, 0);
            }
        }

        private void startActivityFromIntentScheme(String url) throws URISyntaxException
        {
            // Clearing the component and selector means the page can only name an action, data and
            // package, and cannot choose which component starts.
            final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // ページから任意のコンポーネントを直接起動させない
            intent.setComponent(null);
            intent.setSelector(null);

            final Intent next = (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) ? intent
                    : new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + intent.getPackage()));
            if ((next != intent) && (intent.getPackage() == null))
            {
                return;
            }
            try
            {
                startActivity(next);
            }
            catch (ActivityNotFoundException e)
            {
                // nop
            }
        }
    }

    // Public classes/interfaces

    // WebChromeクライアント。JavaScriptなどの処理
    public class WebChromeClientStore extends WebChromeClient
    {
        // Public defined methods for outer/inner class (alphabetical order)

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            // Alerts are confirmed at once.
            result.confirm();
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // For example, progress 45 shows 45 of 80; progress 90 fills the bar to 80 and hides
            // it 100 ms later, but only while the bar is visible.
            if (newProgress >= LOAD_COMPLETE_PROGRESS_VALUE)
            {
                if (View.VISIBLE == _progressBar.getVisibility())
                {
                    _progressBar.setProgress(LOAD_COMPLETE_PROGRESS_VALUE);
                    new Handler().postDelayed(new Runnable()
                    {
                        // Public defined methods for outer/inner class (alphabetical order)

                        @Override
                        public void run()
                        {
                            _progressBar.setVisibility(View.GONE);
                        }
                    }, PROGRESS_BAR_HIDDEN_DELAY);
                }
            }
            else
            {
                _progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            // Keeps the toolbar subtitle in step with the page title as soon as it arrives, before
            // onPageFinished sets it again.
            final Toolbar toolbar = getToolbar();
            toolbar.setSubtitle(title);
        }
    }

    // JavaScriptからNativeを呼び出すメソッドのインターフェイス
    public class JSKicker
    {
        // Public defined methods for outer/inner class (alphabetical order)

        @JavascriptInterface
        public int displaySite(String url)
        {
            // Opens the URL in whichever app handles it, and returns 1 when it cannot be started.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // REORDER_TO_FRONTフラグは付けておく
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            try
            {
                startActivity(intent);
            }
            catch (Throwable e)
            {
                return 1;
            }

            return 0;
        }

        @JavascriptInterface
        public int progressiveDL(String url)
        {
            // Only URLs with an accepted prefix are queued, and the download runs later on the
            // handler's thread, so 0 means queued, not finished.
            if (!checkUrl(url))
            {
                return 1;
            }

            final Message message = _handler.obtainMessage(ActivityHandler.MSG_DOWNLOAD_PROGRESSIVE, url);
            _handler.sendMessage(message);

            return 0;
        }

        @JavascriptInterface
        public int startDL(String url)
        {
            if (!checkUrl(url))
            {
                return 1;
            }

            final Message message = _handler.obtainMessage(ActivityHandler.MSG_DOWNLOAD_LEGACY, url);
            _handler.sendMessage(message);

            return 0;
        }

        // Private defined methods for outer/inner class (alphabetical order)

        private Boolean checkUrl(String url)
        {
            // Accepts a URL only when it starts with one of three configured prefixes: the general
            // check prefix, the legacy one or the progressive one.
            if (url.startsWith(getString(R.string.h_url_scheme_check)) ||
                    url.startsWith(getString(R.string.h_url_scheme_check_legacy)) ||
                    url.startsWith(getString(R.string.h_url_scheme_check_progressive))) {
                return true;
            }

            return false;
        }
    }
}
