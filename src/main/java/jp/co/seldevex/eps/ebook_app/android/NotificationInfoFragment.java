/*
 * Shows the detail of one push notification. The push id, delivery date, body and URL come from
 * the fragment arguments or from showNotificationInfo, and go to a PushInfoViewModel that the
 * layout binding uses to fill a WebView. The WebView client intercepts every navigation.
 * Campaign-entry and coupon schemes go to the view model, and other URLs open in StoreActivity or
 * an external app. View-model subjects drive alerts, analytics events and the launch of
 * RegisterActivity. Its result, and that of the optional MemberRegisterActivity, returns through
 * four launchers tagged 45–48, and a successful result runs the pending campaign entry or coupon
 * acquisition.
 */
package jp.co.seldevex.eps.ebook_app.android;

import io.reactivex.disposables.CompositeDisposable;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.databinding.FragmentNotificationInfoBinding;
import jp.co.seldevex.eps.ebook_app.android.fragment.BaseFragment;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushInfoViewModel;

import unnamed.DeviceUtils;
import unnamed.BookViewerHelper;
import unnamed.SharedHelpers;

/**
 * お知らせ詳細画面
 */
public class NotificationInfoFragment extends BaseFragment {

    /**
     * 通知
     */
    public static final String TAG_NOTIFICATION_INFO = "TAG_NOTIFICATION_INFO";
    /**
     * Loaded into the WebView and set as the view model URL by clearWebView to blank the detail
     * pane.
     */
    private static final String BLANK_PAGE = "about:blank";

    private FragmentNotificationInfoBinding _binding;
    private PushInfoViewModel _viewModel;
    /**
     * Collects the four view-model subscriptions made in onCreateView. It is cleared rather than
     * disposed, so a recreated view can add new ones.
     */
    private CompositeDisposable _compositeDisposable = new CompositeDisposable();
    /**
     * Launchers are registered in field initializers, that is, during construction, which the
     * Activity Result API requires before the fragment is created. Each callback tags its result
     * with a fixed id: 45 campaign, 46 coupon, 47 member campaign, 48 member coupon.
     */
    private final ActivityResultLauncher<Intent> _registerActivityForCampaignResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCampaignResult);
    private final ActivityResultLauncher<Intent> _registerActivityForCouponResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCouponResult);
    private final ActivityResultLauncher<Intent> _memberRegisterActivityForCampaignResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onMemberCampaignResult);
    private final ActivityResultLauncher<Intent> _memberRegisterActivityForCouponResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onMemberCouponResult);

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String TARGET_PUSH_ID = "TARGET_PUSH_ID";
    private static final String TARGET_DELIVERY_DATE = "TARGET_DELIVERY_DATE";
    private static final String TARGET_URL = "TARGET_URL";
    private static final String TARGET_BODY = "TARGET_BODY";

    /**
     * Constructor
     */
    public NotificationInfoFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // タブレットの場合はコンテナ内のViewを削除する
        if (container != null && DeviceUtils.isTablet(getContext())) {
            container.removeAllViews();
        }

        // A new view model is created on every view creation, so content from an earlier view is
        // not carried over.
        _viewModel = new PushInfoViewModel();
        _binding = DataBindingUtil.inflate(inflater, R.layout.fragment_notification_info, container, false);
        _binding.setViewModel(_viewModel);

        initializeWebView();

        // The offline check feeds the view model's empty-state logic; showNotificationInfo repeats
        // it when the content is replaced later.
        boolean isOffline = DeviceUtils.isOffline(getActivity());
        _viewModel.applyEmptyStateChange(isOffline);

        if (getArguments() != null) {
            final String targetPushId = getArguments().getString(TARGET_PUSH_ID);
            final String targetDeliveryDate = getArguments().getString(TARGET_DELIVERY_DATE);
            final String targetBody = getArguments().getString(TARGET_BODY);
            final String targetUrl = getArguments().getString(TARGET_URL);

            // The raw delivery date is parsed and reformatted for display. If parsing yields null,
            // the view model gets an empty date string instead of the raw text.
            Date notificationDate = BookViewerHelper.parseDateTime(targetDeliveryDate);
            String strNotificationDate = "";
            if (notificationDate != null) {
                strNotificationDate = BookViewerHelper.formatDate(notificationDate);
            }
            _viewModel.onCreate(targetPushId, strNotificationDate, targetBody, targetUrl);
        }


        // The subjects are subscribed here, so their events are handled from the first page load
        // onward.
        showCampaignEntryDialog();
        showRegister();
        campaignEntryTracker();
        couponAcquireTracker();

        return _binding.getRoot();
    }

    /**
     * ロケーションの動作を制御
     */
    public class WebViewClientNotification extends WebViewClient {
        /**
         * Every path returns true, so the WebView never follows a link itself. A URL is consumed
         * by the view model's campaign or coupon scheme check, handed to an external app, or
         * opened in StoreActivity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            super.shouldOverrideUrlLoading(view, url);

            // With no attached activity nothing is launched, but true is still returned, so the
            // link is simply dropped.
            if (getActivity() != null) {
                final FragmentActivity context = getActivity();

                // キャンペーン
                if (_viewModel.isCampaignEntryScheme(context, url)) {
                    return true;
                }

                // クーポン
                if (_viewModel.isCouponAcquireScheme(context, url)) {
                    return true;
                }

                // URLs the view model does not flag for the in-app browser go to whichever
                // external app handles ACTION_VIEW for the URI.
                if (!_viewModel.shouldOpenAppBrowser(url)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // 対応するアプリがない場合は何もしない
                    }
                } else {
                    openAppBrowser(context, url);
                }
            }
            return true;
        }

        /**
         * Opens the URL inside StoreActivity, passing it under the "EXTRA_URL" extra.
         */
        private void openAppBrowser(Context context, String url) {
            Intent intent = new Intent(context, StoreActivity.class);
            intent.putExtra("EXTRA_URL", url);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent before stopLoading and destroy, so it is not
        // destroyed while still in the view hierarchy.
        WebView webView = _binding.hNotificationInfoHtml;
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
        }

        // Clearing here ends every view-model subscription made in onCreateView.
        _compositeDisposable.clear();
        super.onDestroyView();
    }

    /**
     * WebView初期化
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView() {
        // Must run after inflation because it reads the WebView from the binding. It installs the
        // navigation interceptor, enables JavaScript and DOM storage, turns off form-data saving
        // and sets the user agent from DeviceUtils.
        WebView webView = _binding.hNotificationInfoHtml;
        webView.setWebViewClient(new WebViewClientNotification());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setUserAgentString(DeviceUtils.getUserAgent(getContext()));

        // ズーム関連を設定
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // Overview mode with a wide viewport fits the page width to the screen. Pinch zoom stays
        // enabled while the on-screen zoom buttons are hidden.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);

        settings.setDomStorageEnabled(true);
    }

    /**
     * キャンペーン結果
     *
     * @param result
     */
    private void onCampaignResult(ActivityResult result) {
        // All four result callbacks only forward their fixed launcher id with the result code; the
        // id tells onLauncherResult which flow finished.
        onLauncherResult(45, result.getResultCode());
    }

    /**
     * クーポン結果
     *
     * @param result
     */
    private void onCouponResult(ActivityResult result) {
        onLauncherResult(46, result.getResultCode());
    }

    /**
     * 会員キャンペーン結果
     *
     * @param result
     */
    private void onMemberCampaignResult(ActivityResult result) {
        onLauncherResult(47, result.getResultCode());
    }

    /**
     * 会員クーポン結果
     *
     * @param result
     */
    private void onMemberCouponResult(ActivityResult result) {
        onLauncherResult(48, result.getResultCode());
    }

    /**
     * Ids 45 and 46 come from RegisterActivity launches and go to finishRegister. Ids 47 and 48
     * come from MemberRegisterActivity and go to finishMemberRegister. Any other id is ignored.
     */
    private void onLauncherResult(int launcherId, int resultCode) {
        switch (launcherId) {
            case 45:
            case 46:
                finishRegister(launcherId, resultCode);
                return;
            case 47:
            case 48:
                finishMemberRegister(launcherId, resultCode);
                return;
            default:
                return;
        }
    }

    @BindingAdapter("loadUrl")
    public static void loadUrl(WebView view, String url) {
        if (url.isEmpty()) {
            return;
        }
        view.loadUrl(url);
    }

    /**
     * お知らせ詳細画面の作成
     *
     * @param pushId
     * @param deliveryDate
     * @param url
     * @param body
     */
    public static NotificationInfoFragment newInstance(String pushId, String deliveryDate, String url, String body) {
        // Values go into arguments rather than constructor parameters, so the framework restores
        // them when it recreates the fragment.
        Bundle args = new Bundle();

        args.putString(TARGET_PUSH_ID, pushId);
        args.putString(TARGET_DELIVERY_DATE, deliveryDate);
        args.putString(TARGET_URL, url);
        args.putString(TARGET_BODY, body);

        NotificationInfoFragment fragment = new NotificationInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * プッシュ詳細画面Track
     *
     * @param pushId
     * @param notificationDate
     */
    private void notificationInfoTracker(String pushId, String notificationDate) {
        // PUSH詳細画面Track
        EBookShelfApplication application = (EBookShelfApplication) getActivity().getApplication();
        // The content id is built by SharedHelpers.concatStrings from the push id, an underscore
        // and the date. In the shown code this tracker runs only from showNotificationInfo, not
        // from onCreateView.
        String contentId = SharedHelpers.concatStrings(pushId, "_", notificationDate);
        application.getFATracker().logContentSelected(
                getString(R.string.h_event_content_type_show_notification_info),
                contentId);
    }

    /**
     * Both trackers log the item id emitted by the view model as a selected-content event, each
     * under its own content type.
     */
    private void campaignEntryTracker() {
        _compositeDisposable.add(
                _viewModel._sendCampaignEntryEvent.subscribe(itemId -> {
                    ((EBookShelfApplication) getActivity().getApplication()).getFATracker().logContentSelected(
                            getString(R.string.h_event_content_type_campaign_entry),
                            itemId);
                })
        );
    }

    private void couponAcquireTracker() {
        _compositeDisposable.add(
                _viewModel._sendCouponAcquireEvent.subscribe(itemId -> {
                    ((EBookShelfApplication) getActivity().getApplication()).getFATracker().logContentSelected(
                            getString(R.string.h_event_content_type_coupon_acquire),
                            itemId);
                })
        );
    }

    /**
     * Alert text emitted by the view model is shown through BaseFragment's showAlertMessage.
     */
    private void showCampaignEntryDialog() {
        _compositeDisposable.add(
                _viewModel._showDialogSubject.subscribe(message -> {
                    showAlertMessage(message);
                })
        );
    }

    private void showRegister() {
        _compositeDisposable.add(
                _viewModel._showRegisterSubject.subscribe(type -> {
                    if (!getActivity().isDestroyed() && !getActivity().isFinishing()) {
                        Intent intent = new Intent(getContext(), RegisterActivity.class);
                        // REORDER_TO_FRONT brings an existing RegisterActivity in the task forward
                        // instead of stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        if (type == "entry") {
                            _registerActivityForCampaignResultLauncher.launch(intent);
                            return;
                        }
                        _registerActivityForCouponResultLauncher.launch(intent);
                    }
                })
        );
    }

    /**
     * Reached from finishRegister after result code 3. Id 45 picks the member campaign launcher
     * (47) and any other id the member coupon launcher (48), so the pending action survives the
     * extra registration step.
     */
    private void showMemberRegister(int launcherId) {
        if (!getActivity().isDestroyed() && !getActivity().isFinishing()) {
            Intent intent = new Intent(getActivity(), MemberRegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (launcherId == 45) {
                _memberRegisterActivityForCampaignResultLauncher.launch(intent);
                return;
            }
            _memberRegisterActivityForCouponResultLauncher.launch(intent);
        }
    }

    /**
     * Both execute methods hand the current context to the view model, which performs the action
     * that was waiting on registration.
     */
    private void executeCampaignEntry() {
        _viewModel.schemeCampaignEntry(getContext());
    }

    private void executeCouponAcquire() {
        _viewModel.schemeCouponAcquire(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // 画面Track
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.sendScreenTracker(getString(R.string.h_screen_name_push_message));
        }
    }

    /**
     * Web画面クリア
     *
     * @param hasNetwork
     */
    public void clearWebView(boolean hasNetwork) {
        // The WebView is navigated to the blank page only when there is a network, but the view
        // model URL is reset in both cases.
        if (hasNetwork) {
            _binding.hNotificationInfoHtml.loadUrl(BLANK_PAGE);
        }
        _viewModel.setUrl(BLANK_PAGE);
    }

    /**
     * 選択したお知らせ詳細を表示
     *
     * @param url
     * @param body         お知らせメッセージ
     * @param pushId
     * @param deliveryDate
     */
    public void showNotificationInfo(String url, String body, String pushId, String deliveryDate) {
        // Swaps content in an already shown fragment. Unlike onCreateView, the delivery date goes
        // to the view model unformatted, and the detail-view event is logged here.
        boolean isOffline = DeviceUtils.isOffline(getActivity());
        _viewModel.applyEmptyStateChange(isOffline);

        _viewModel.onCreate(pushId, deliveryDate, body, url);

        notificationInfoTracker(pushId, deliveryDate);
    }

    /**
     * Result 1 runs the action for id 45 (campaign) or 46 (coupon), and 3 starts member
     * registration. Any other code drops the action. Example: (46, 3) → showMemberRegister(46) →
     * member coupon launcher → (48, 1) → executeCouponAcquire.
     */
    private void finishRegister(int launcherId, int resultCode) {
        if (resultCode != 1) {
            if (resultCode == 3) {
                // 会員登録Activity起動
                showMemberRegister(launcherId);
            }
        } else {
            if (launcherId == 45) {
                executeCampaignEntry();
            } else if (launcherId == 46) {
                executeCouponAcquire();
            }
        }
    }

    /**
     * Only result code 1 continues; any other code ends the flow with no message.
     */
    private void finishMemberRegister(int launcherId, int resultCode) {
        if (resultCode == 1) {
            if (launcherId == 47) {
                executeCampaignEntry();
            } else if (launcherId == 48) {
                executeCouponAcquire();
            }
        }
    }
}
