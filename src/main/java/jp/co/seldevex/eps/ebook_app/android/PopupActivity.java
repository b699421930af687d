/*
 * Shows a popup screen in one of two forms, chosen by the launching intent's EXTRA_TYPE: a fixed
 * message with an image and an OK button, or a WebView that renders HTML passed in the intent with
 * a Close button. onCreate reads the type and calls initialize, which fills the chosen form, sizes
 * the popup to a share of the usable screen and registers back handling. The back handler and
 * onDestroy both depend on _webView, which is created only for the WebView form. Every close path
 * sets RESULT_VALUE_SUCCESS before finishing.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import unnamed.DeviceUtils;
import unnamed.StringUtils;

public class PopupActivity extends BaseActivity
{
    public static final int TYPE_NOT_MOUNTED_VIEWER = 1;
    public static final int TYPE_STARTUP_INFORMATION = 2;

    public static final int RESULT_VALUE_SUCCESS = RESULT_FIRST_USER + 0;
    public static final int RESULT_VALUE_FINISH = RESULT_FIRST_USER + 1;

    private static final String BLANK_PAGE = "about:blank";

    private int _type = TYPE_NOT_MOUNTED_VIEWER;
    private WebView _webView = null;
    private boolean _isBrowseBack = false;

    /**
     * Any type other than TYPE_NOT_MOUNTED_VIEWER falls to the startup-information form, so an
     * unknown type still gets the WebView popup.
     */
    private void initialize() {
        if (_type == TYPE_NOT_MOUNTED_VIEWER) {
            initializeNotMountedViewer();
        } else {
            initializeStartupInformation();
        }

        setPopupLayout();

        onBackPressedCallback();
    }

    private void initializeNotMountedViewer() {
        getAQuery().id(R.id.h_popup_title).getTextView().setVisibility(View.VISIBLE);
        getAQuery().id(R.id.h_popup_title).getTextView().setText(getString(R.string.h_popup_not_mounted_viewer_title));

        getAQuery().id(R.id.h_popup_image).getImageView().setVisibility(View.VISIBLE);
        getAQuery().id(R.id.h_popup_image).getImageView().setImageResource(R.drawable.h_popup_image);

        getAQuery().id(R.id.h_popup_description_text).getTextView().setVisibility(View.VISIBLE);
        getAQuery().id(R.id.h_popup_description_text).getTextView().setText(getString(R.string.h_popup_not_mounted_viewer_description));

        getAQuery().id(R.id.h_popup_button).getButton().setText(getString(R.string.h_common_ok));
        // AQuery binds the click to a method by name through reflection, so onClickOK must stay
        // public, keep this exact name and take a View.
        getAQuery().id(R.id.h_popup_button).clicked(this, "onClickOK");

        String contentType = getString(R.string.h_event_content_type_popup);
        // A missing EXTRA_UPDATE_CONTENT_NUM gives 0, which is sent as the content number.
        String contentNumber = StringUtils.intToString(getIntent().getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0));

        sendEventTracker(contentType, contentNumber);
    }

    private void initializeStartupInformation() {
        getAQuery().id(R.id.h_popup_title).getTextView().setVisibility(View.VISIBLE);
        getAQuery().id(R.id.h_popup_title).getTextView().setText(getString(R.string.h_popup_startup_information_title));

        String url = getString(R.string.h_url_startup_information);
        // The HTML comes from the intent, and the resource URL is only the base for resolving
        // relative links. The empty last argument is the history URL recorded for this page.
        String html = getIntent().getStringExtra("EXTRA_STARTUP_INFORMATION_HTML");

        // Stored in the field so the back handler, setWebSettings and onDestroy can reach it. It
        // stays null in the other form.
        _webView = getAQuery().id(R.id.h_popup_web_view).getWebView();

        _webView.setVisibility(View.VISIBLE);
        _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        _webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", "");

        setWebSettings();

        getAQuery().id(R.id.h_popup_button).getButton().setText(getString(R.string.h_common_close));
        getAQuery().id(R.id.h_popup_button).clicked(this, "onClickClose");
    }

    /**
     * Registers the back-press handling with OnBackPressedDispatcher.
     */
    private void onBackPressedCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The message form has no WebView, so back always closes it with the same result
                // as the OK button.
                if (_webView == null) {
                    setResult(RESULT_VALUE_SUCCESS);
                    finish();
                    return;
                }

                // History is walked only when _isBrowseBack is set and there is an earlier entry.
                // Otherwise back closes the popup.
                if (_webView.canGoBack() && _isBrowseBack) {
                    WebBackForwardList backForwardList = _webView.copyBackForwardList();
                    int currentIndex = backForwardList.getCurrentIndex();

                    // This scans backward for the nearest entry that is neither the error page nor
                    // about:blank. For example, with history [A, about:blank, error, current] and
                    // currentIndex 3, offsets -1 and -2 are skipped and goBackOrForward(-3) lands
                    // on A.
                    for (int index = -1; _webView.canGoBackOrForward(index); index--) {
                        String url = backForwardList.getItemAtIndex(currentIndex + index).getUrl();

                        if (!StringUtils.equalsIgnoreCaseNonBlank(url, getString(R.string.h_url_error)) &&
                                !StringUtils.equalsIgnoreCaseNonBlank(url, BLANK_PAGE)) {
                            _webView.goBackOrForward(/*steps*/index);
                            return;
                        }
                    }

                    // This is reached when every earlier entry was skipped, so a plain single step
                    // back is taken.
                    _webView.goBack();

                } else {
                    setResult(RESULT_VALUE_SUCCESS);
                    finish();
                }
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * The rates are fractions of the usable screen. For example, a usable width of 1000 px at 0.85
     * gives 850 px, truncated by the int cast.
     */
    private void setPopupLayout(float w_rate, float h_rate) {
        int w = (int)((float)DeviceUtils.getUsableWidth(this) * w_rate);
        int h = (int)((float)DeviceUtils.getUsableHeight(this) * h_rate);

        LinearLayout layout = (LinearLayout)getAQuery().find(R.id.h_popup_layout).getView();
        ViewGroup.LayoutParams params = layout.getLayoutParams();

        params.width = w;
        params.height = h;

        layout.setLayoutParams(params);
        layout.setBackgroundResource(R.drawable.h_dialog_full);

        ((RelativeLayout)getAQuery().find(R.id.h_popup_background).getView()).setBackgroundColor(ContextCompat.getColor(this, R.color.h_background_outside_color));
    }

    /**
     * JavaScript and DOM storage are enabled so the supplied HTML can run scripts. Pinch zoom
     * stays available while the on-screen zoom buttons are hidden.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebSettings() {
        WebSettings webSettings = _webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(DeviceUtils.getUserAgent(this));
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
    }

    public void onClickClose(View view) {
        setResult(RESULT_VALUE_SUCCESS);
        finish();
    }

    public void onClickOK(View view) {
        setResult(RESULT_VALUE_SUCCESS);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The usable width and height change on rotation or resize, so the popup size is worked
        // out again from the new values.
        setPopupLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_popup);

        // A missing EXTRA_TYPE falls back to the message form.
        _type = getIntent().getIntExtra("EXTRA_TYPE", TYPE_NOT_MOUNTED_VIEWER);

        if (_type == TYPE_NOT_MOUNTED_VIEWER) {
            setCurrentActivityNumber(25);
        } else {
            setCurrentActivityNumber(27);
        }

        initialize();
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and its loading is stopped before destroy.
        // Nulling the field afterwards keeps the back handler on its no-WebView path.
        if (_webView != null) {
            ViewGroup viewGroup = (ViewGroup) _webView.getParent();

            if (viewGroup != null) {
                viewGroup.removeView(_webView);
            }

            _webView.stopLoading();
            _webView.destroy();
            _webView = null;
        }

        super.onDestroy();
    }

    private void setPopupLayout() {
        // The rates are picked by screen size class: 90% by 85% for class 4, and 85% by 70% for
        // every other class.
        int size_class = DeviceUtils.getScreenSizeClass(this);

        // screen size class 4 gets a larger popup
        if (size_class == 4) {
            setPopupLayout(0.9f, 0.85f);
        } else {
            setPopupLayout(0.85f, 0.7f);
        }
    }
}
