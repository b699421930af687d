/*
 * Backs a screen that shows one push notification, with its header text and a URL to load, and
 * handles deep links found in that content. onCreate stores the push id and delivery date and sets
 * the bound fields. When a link has the app's scheme and the host entry or couponAcquire, the
 * matching scheme method does one of two things. Members with status 1 are sent to registration.
 * Otherwise it posts a request on the IO thread, parses the XML reply, saves any appVersion and
 * turns the result code into dialog text on the main thread. A success also emits
 * pushId_deliveryDate on the campaign or coupon event subject.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.PublishSubject;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;

import unnamed.AppSettings;
import unnamed.DataAccessException;
import unnamed.DeepLink;
import unnamed.DeviceUtils;
import unnamed.HttpClientFactory;
import unnamed.QueryParam;
import unnamed.SharedHelpers;
import unnamed.StringUtils;
import unnamed.UrlFetcher;
import unnamed.ViewerBridge;
import unnamed.XmlUtils;

public class PushInfoViewModel {
    /**
     * Data-binding state read by the layout; the spinner starts visible.
     */
    public final ObservableField<String> _headerText = new ObservableField<>();
    public final ObservableField<String> _url = new ObservableField<>();
    public final ObservableBoolean _isShowProgressSpinner = new ObservableBoolean(true);
    public final ObservableBoolean _isShowEmptyState = new ObservableBoolean(false);
    /**
     * Emits finished dialog text built by settingDialogMessage or settingDialogMessageForCoupon.
     */
    public final PublishSubject<String> _showDialogSubject = PublishSubject.create();
    /**
     * Emits "entry" or "couponAcquire" to say which action needs registration first.
     */
    public final PublishSubject<String> _showRegisterSubject = PublishSubject.create();
    /**
     * Each of these two subjects emits pushId + "_" + deliveryDate once per successful request,
     * e.g. "p1_x" for push id "p1" and delivery date "x".
     */
    public final PublishSubject<String> _sendCampaignEntryEvent = PublishSubject.create();
    public final PublishSubject<String> _sendCouponAcquireEvent = PublishSubject.create();

    private String _pushId = "";
    private String _deliveryDate = "";
    private String _entryId = "";
    private String _couponId = "";

    /**
     * Matches a host that is exactly this domain or ends with a dot followed by it. A subdomain
     * therefore matches, but a host that only ends with the same letters without the dot does not.
     */
    private static final String REGEX_HOST_HONTO = "(^|\\.)honto\\.jp$";

    /**
     * Maps a result code to the campaign entry dialog text. Only the low 12 bits are compared, so
     * a code from the exception path, which has a constant subtracted, still lands on its case.
     * That constant's low 12 bits are zero, so server code 1 yields an exception code whose low
     * bits are 1 and selects the already-entered message. The default message is formatted with
     * the full, unmasked code.
     */
    private String settingDialogMessage(Context _context, int errorCode) {
        String message;
        switch (errorCode & 0xFFF) {
            case 0:
                message = _context.getString(R.string.h_campaign_entry_success);
                String data = _pushId + "_" + _deliveryDate;
                _sendCampaignEntryEvent.onNext(data);
                break;
            case 2:
                message = _context.getString(R.string.h_campaign_entry_error_out_of_term);
                break;
            case 1:
                message = _context.getString(R.string.h_campaign_entry_error_entered);
                break;
            default:
                message = _context.getString(R.string.h_campaign_entry_error_failed, errorCode);
                break;
        }
        return message;
    }

    /**
     * Same masking scheme as settingDialogMessage, with coupon cases 1344 and 1345. The constant
     * subtracted in schemeCouponAcquire also has zero low 12 bits, so a positive server code keeps
     * its low bits through the exception path.
     */
    private String settingDialogMessageForCoupon(Context _context, int errorCode) {
        String message;
        switch (errorCode & 0xFFF) {
            case 0:
                message = _context.getString(R.string.h_coupon_acquire_success);
                String data = _pushId + "_" + _deliveryDate;
                _sendCouponAcquireEvent.onNext(data);
                break;
            case 1345:
                message = _context.getString(R.string.h_coupon_acquire_error_out_of_access);
                break;
            case 1344:
                message = _context.getString(R.string.h_coupon_acquire_error_out_of_count);
                break;
            default:
                message = _context.getString(R.string.h_coupon_acquire_error_failed, errorCode);
                break;
        }
        return message;
    }

    /**
     * True hides the empty state and false shows it.
     */
    public void applyEmptyStateChange(boolean isCheck) {
        if (isCheck) {
            _isShowEmptyState.set(false);
        } else {
            _isShowEmptyState.set(true);
        }
    }

    /**
     * Returns true only when the link starts with the app scheme string and its host is entry,
     * ignoring case. It then stores the link id and starts the entry request at once. Any other
     * link leaves state untouched and returns false.
     */
    public boolean isCampaignEntryScheme(Context context, String scheme) {
        if (scheme.startsWith(context.getString(R.string.h_scheme))) {
            DeepLink deepLink = new DeepLink();
            deepLink.parseUrl(scheme);
            if (StringUtils.equalsIgnoreCaseNonBlank(deepLink.host, "entry")) {
                _entryId = deepLink.getId();
                schemeCampaignEntry(context);
                return true;
            }
        }
        return false;
    }

    /**
     * Works like isCampaignEntryScheme, but for the host couponAcquire; the coupon code is read
     * from the displayCouponCode parameter.
     */
    public boolean isCouponAcquireScheme(Context context, String scheme) {
        if (scheme.startsWith(context.getString(R.string.h_scheme))) {
            DeepLink deepLink = new DeepLink();
            deepLink.parseUrl(scheme);
            if (StringUtils.equalsIgnoreCaseNonBlank(deepLink.host, "couponAcquire")) {
                _couponId = deepLink.params.get("displayCouponCode");
                schemeCouponAcquire(context);
                return true;
            }
        }
        return false;
    }

    public void onCreate(String pushId, String deliveryDate,
                         String text, String url) {
        // The spinner stays up only when there is no URL to load; url must be non-null.
        if (url.isEmpty()) {
            _isShowProgressSpinner.set(true);
        } else {
            _isShowProgressSpinner.set(false);
        }

        _pushId = pushId;
        _deliveryDate = deliveryDate;
        _headerText.set(text);
        setUrl(url);
    }

    /**
     * Posts the entry id from the last matched link and reports the outcome through
     * _showDialogSubject.
     */
    public void schemeCampaignEntry(Context _context)
    {
        // A null id sends nothing; an empty string is still posted.
        if (_entryId == null) {
            return;
        }

        //API実行設定を取得
        AppSettings appSettings = AppSettings.getInstance(_context);

        // 登録状態が1の場合は登録画面へ遷移
        if (appSettings.memberStatus == 1) {
            // Members with status 1 are sent to registration instead, and no request is made.
            _showRegisterSubject.onNext("entry");
            return;
        }

        final String entryId = _entryId;
        ObservableOnSubscribe<Integer> source = new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws DataAccessException {
                int errorCode;

                //ResourceManager取得（パラメータ設定などに使用）
                Context context = _context;
                // _entryId is captured when the request is started, not when the source runs on
                // the IO thread.
                String id = entryId;
                Resources res = context.getResources();

                //URL
                String url = res.getString(R.string.h_url_campaign_entry_html);

                //API実行設定を取得
                AppSettings appSettings = AppSettings.getInstance(context);

                //Postパラメータ生成
                ArrayList<QueryParam> paramList = new ArrayList<QueryParam>();
                paramList.add(new QueryParam("deviceType", res.getString(R.string.h_device_type)));
                paramList.add(new QueryParam("appId", res.getString(R.string.h_app_id)));
                paramList.add(new QueryParam("userId", appSettings.userId));
                paramList.add(new QueryParam("deviceId", appSettings.deviceId()));
                paramList.add(new QueryParam("appPassword", appSettings.appPassword));
                paramList.add(new QueryParam("dispEntryId", id));

                //ネットワーク接続確認
                errorCode = DeviceUtils.getNetworkError(context);
                // A nonzero network error ends the source through SharedHelpers.throwUnchecked
                // before any connection is created.
                if (errorCode != 0) {
                    SharedHelpers.throwUnchecked(errorCode);
                    return;
                }

                //リクエスト実行
                Element rootElement;
                String resultString;
                UrlFetcher fetcher = null;
                // The finally releases the connection whether execute returns or throws; a throw
                // skips the parsing below and reaches onError.
                try {
                    fetcher = HttpClientFactory.create();
                    fetcher.post = true;
                    String useragent = DeviceUtils.getUserAgent(context);
                    resultString = fetcher.execute(url, useragent, paramList);
                } finally {
                    if (fetcher != null) {
                        fetcher.disconnect();
                    }
                }
                //parse XML
                rootElement = XmlUtils.parse(resultString);
                // A reply that does not parse ends the source with its own fixed code.
                if (rootElement == null) {
                    SharedHelpers.throwUnchecked(-1869021183);
                    return;
                }

                String version = XmlUtils.getChildText(rootElement, "appVersion");
                String code = XmlUtils.getChildText(rootElement, "code");

                // appVersionの保存。
                AppSettings settings = AppSettings.getInstance(context);

                // nullブランクでない場合のみ対応
                if (!StringUtils.isBlank(version)) {
                        // Only a non-blank appVersion replaces and persists the stored one.
                        settings.setAppVersion(version);
                        settings.save();
                }

                //parse result code
                int errCode = StringUtils.parseHexOrMinusOne(code);
                // Zero means success. A positive code is wrapped in DataAccessException after a
                // fixed offset is subtracted, so onError can still recover it by masking. A
                // negative value ends through throwUnchecked with a fixed code instead.
                if (errCode != 0) {
                    if (errCode > 0) {
                        throw new DataAccessException(errCode - 2147352576);
                    } else {
                        SharedHelpers.throwUnchecked(-2147352576);
                        return;
                    }
                }
                // This line is reached only when the code parsed to 0, so onNext always receives 0
                // and selects the success case.
                errorCode = StringUtils.parseHexOrMinusOne(code);
                emitter.onNext(errorCode);
            }
        };

        //通信処理を実行
        Observable<Integer> observable = Observable.create(source);
        // The request runs on the IO thread and the callbacks run on the main thread, so the
        // dialog and event subjects emit on the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable r) {
                    }

                    @Override
                    public void onNext(Integer errorCode) {
                        _showDialogSubject.onNext(settingDialogMessage(_context, errorCode));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only DataAccessException results are passed to ViewerBridge and shown.
                        // Any other Throwable ends the request with no dialog.
                        if (e instanceof DataAccessException) {
                            int errorCode = ((DataAccessException) e).errorCode;
                            ViewerBridge.handleResultCode(errorCode, _context);
                            _showDialogSubject.onNext(settingDialogMessage(_context, errorCode));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Coupon counterpart of schemeCampaignEntry: the same registration check, request, XML
     * handling and result-code mapping, with its own URL, displayCouponCode parameter and error
     * constants.
     */
    public void schemeCouponAcquire(Context _context) {
        if (_couponId == null) {
            return;
        }

        AppSettings appSettings = AppSettings.getInstance(_context);

        if (appSettings.memberStatus == 1) {
            _showRegisterSubject.onNext("couponAcquire");
            return;
        }

        ObservableOnSubscribe<Integer> source = new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws DataAccessException {
                // The coupon code is read from the field when the source runs on the IO thread.
                String displayCouponCode = _couponId;

                //URL
                String url = _context.getString(R.string.h_url_coupon_acquire);

                //API実行設定を取得
                AppSettings appSettings = AppSettings.getInstance(_context);

                //Postパラメータ生成
                ArrayList<QueryParam> paramList = new ArrayList<QueryParam>();
                paramList.add(new QueryParam("deviceType", _context.getString(R.string.h_device_type)));
                paramList.add(new QueryParam("appId", _context.getString(R.string.h_app_id)));
                paramList.add(new QueryParam("userId", appSettings.userId));
                paramList.add(new QueryParam("deviceId", appSettings.deviceId()));
                paramList.add(new QueryParam("appPassword", appSettings.appPassword));
                paramList.add(new QueryParam("displayCouponCode", displayCouponCode));

                //ネットワーク接続確認
                int ret = DeviceUtils.getNetworkError(_context);
                if (ret != 0) {
                    SharedHelpers.throwUnchecked(ret);
                    return;
                }

                //リクエスト実行
                Element rootElement;
                String resultString;
                UrlFetcher fetcher = null;
                try {
                    fetcher = HttpClientFactory.create();
                    fetcher.post = true;
                    String useragent = DeviceUtils.getUserAgent(_context);
                    resultString = fetcher.execute(url, useragent, paramList);
                } finally {
                    if (fetcher != null) {
                        fetcher.disconnect();
                    }
                }
                fetcher.disconnect();

                //parse XML
                rootElement = XmlUtils.parse(resultString);
                if (rootElement == null) {
                    SharedHelpers.throwUnchecked(-1869283071);
                    return;
                }

                String version = XmlUtils.getChildText(rootElement, "appVersion");
                String code = XmlUtils.getChildText(rootElement, "code");

                // appVersionの保存。
                AppSettings settings = AppSettings.getInstance(_context);

                // 空でない場合のみ対応
                if (version.length() > 0) {
                    // Any non-empty version is saved here; it is set directly on the field rather
                    // than through setAppVersion.
                    settings.appVersion = version;
                    settings.save();
                }

                //parse result code
                int errCode = StringUtils.parseHexOrMinusOne(code);
                if (errCode != 0) {
                    if (errCode > 0) {
                        // This uses the same offset rule as the campaign request, so
                        // settingDialogMessageForCoupon still finds 1344 or 1345 after masking.
                        throw new DataAccessException(errCode - 2147332096);
                    } else {
                        SharedHelpers.throwUnchecked(-2147332096);
                        return;
                    }
                }
                errCode = StringUtils.parseHexOrMinusOne(code);
                emitter.onNext(errCode);
            }
        };

        //通信処理を実行
        Observable<Integer> observable = Observable.create(source);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable r) {
            }

            @Override
            public void onNext(Integer errorCode) {
                // Successful responses always arrive as 0 and show the acquire-success message.
                _showDialogSubject.onNext(settingDialogMessageForCoupon(_context, errorCode));
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof DataAccessException) {
                    int errorCode = ((DataAccessException) e).errorCode;
                    ViewerBridge.handleResultCode(errorCode, _context);
                    _showDialogSubject.onNext(settingDialogMessageForCoupon(_context, errorCode));
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void setUrl(String url) {
        _url.set(url);
    }

    /**
     * Decides from the host alone. A blank URL or a URL without a host gives false; otherwise the
     * result is whether the host matches REGEX_HOST_HONTO, ignoring case.
     */
    public boolean shouldOpenAppBrowser(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        if (StringUtils.isBlank(host)) {
            return false;
        }

        Pattern pattern = Pattern.compile(REGEX_HOST_HONTO, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(host);
        return matcher.find();
    }
}
