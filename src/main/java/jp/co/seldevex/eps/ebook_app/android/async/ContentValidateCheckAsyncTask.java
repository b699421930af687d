/*
 * Checks in the background whether one BookItem may be opened, and hands an integer result code
 * wrapped in ResultInfo to the listener. doInBackground runs a fixed chain of gates: storage
 * availability, format and download state, preview rules, and presence of the index entry. It then
 * calls validateDrm, which itself ends by calling validityContentDeviceId, and the first non-zero
 * code stops the chain. onPreExecute fills _userAgent for the re-authentication step; until it
 * runs, that field stays the empty string. The Context is held weakly, so every read of it may
 * return null.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.w3c.dom.Element;

import unnamed.ViewerBridge;
import unnamed.DeviceUtils;
import unnamed.PriceType;
import unnamed.StorageType;
import unnamed.DataAccessException;
import unnamed.StringUtils;
import unnamed.BookItem;
import unnamed.BrowseLimitStore;
import unnamed.AppSettings;
import unnamed.XmlUtils;
import unnamed.BookIndex;
import unnamed.BookViewerHelper;
import unnamed.DownloadStatus;

/**
 * コンテンツ有効性判定クラス<br>
 * 画面遷移前のチェック処理
 *
 *
 */
public class ContentValidateCheckAsyncTask extends AbstractProgressAsyncTask<BookItem, Void, AbstractProgressAsyncTask.ResultInfo> {
    /** OnContentValidateCheckListener */
    private OnContentValidateCheckListener _listener = null;
    /** WeakReference */
    private WeakReference<Context> _contextWeakReference;
    
    /** User agent */
    private String _userAgent = "";

    /**
     * コンストラクタ
     *
     * @param context - Context
     * @param listener - OnContentValidateCheckListener
     */
    public ContentValidateCheckAsyncTask(Context context, OnContentValidateCheckListener listener) {
        super();
        // Each use re-reads this weak reference, so a collected Context shows up as null at that
        // point rather than being kept alive by the task.
        this._contextWeakReference = new WeakReference<Context>(context);
        this._listener = listener;
    }

    /**
     * メモリチェック<br>
     * ・設定のDLモード<br>
     * ・コンテンツの保存場所<br>
     *
     * @param book - {@link BookItem} ダウンロードするコンテンツのBookItem情報
     * @return true=OK, false=NG
     */
    private boolean canUseMemory(BookItem book) {
        // DLモード取得
        StorageType dlMode;
        // 未DLなら設定のDLモード、DL済みならコンテンツの保存場所
        if (book.getDownloadStatus() == DownloadStatus.NOT) {
            // A book not yet downloaded is judged by the app-wide storage setting, while a
            // downloaded one is judged by its own stored location. For example, DownloadStatus.NOT
            // with the setting SD_CARD leads to the removable-storage check below.
            dlMode = AppSettings.getInstance(_contextWeakReference.get()).storageType;
        } else {
            dlMode = book.getStorageLocation();
        }
        // Only SD_CARD needs a check; every other storage type passes at once.
        if (dlMode == StorageType.SD_CARD) {
            // 外部ストレージがなければチェックNG
            if (BookViewerHelper.findRemovableStorageDir(_contextWeakReference.get()) == null) {
                // No removable storage directory was found, so a book bound for or kept on the SD
                // card cannot be used.
                return false;
            }
        }
        return true;
    }
    
    /**
     * コンテンツ有効性検証<br>
     * ・コンテンツ情報がDBに存在するか。<br>
     * ・カバー画像の情報がDBに存在するか。<br>
     * ・DIVF4形式ではないか。<br>
     * ・デバイスIDが変更されていないか。<br>
     * ・家族IDが変更されていないか。<br>
     * ・コンテンツのデバイスIDが変更されていないか。<br>
     * ・ライセンスキーが有効か。<br>
     *
     * @param book - {@link BookItem} チェック対象のコンテンツ
     * @return エラーコード 0=正常
     */
    private int validateDrm(BookItem book) throws DataAccessException {
        // Later steps read limit.bookIndex and limit.context from this same instance, after
        // validateContentPath and validateCoverPath have run on it.
        BrowseLimitStore limit = BrowseLimitStore.getInstance(_contextWeakReference.get());
        Context context = limit.context;
        int ret;

        // 商品DBに存在するか
        if ((ret = limit.validateContentPath(book.getFilePath())) != 0) {
            return ret;
        }
        // 商品DBに存在するか(カバー画像)
        if ((ret = limit.validateCoverPath(book.getCoverPath())) != 0) {
            return ret;
        }
        // フォーマットと購入状態のチェック ※DIVF4以外の購入コンテンツのみ以降の処理を行う
        if (!StringUtils.equalsIgnoreCaseNonBlank(book.getFormat(), "DIVF4")
                && book.getPurchaseType() == PriceType.PURCHASE) {
            // デバイスIDチェック
            String deviceId = DeviceUtils.getDeviceId(context);
            // A blank device ID gets its own fixed code, distinct from the mismatch case below.
            if (StringUtils.isBlank(deviceId)) {
                ret = -1874525951;
            } else {
                AppSettings appSettings = AppSettings.getInstance(context);
                if (!StringUtils.equalsIgnoreCaseNonBlank(deviceId, appSettings.getRegisteredDeviceId())) {
                    int lastAuthError = appSettings.getLastAuthError();
                    // On a mismatch, the last stored authentication error is reported. Only when
                    // none is stored (0) does the fixed mismatch code take its place; for example,
                    // lastAuthError 0 gives -1874525950, while any non-zero value is returned as
                    // is.
                    if(lastAuthError == 0){
                        lastAuthError = -1874525950;
                    }
                    ret = lastAuthError;
                }
            }
            if (ret != 0) {
                return ret;
            }
            // 家族IDチェック
            if (limit.bookIndex.contentInfo == null) {
                ret = -1874525695;
            } else {
                AppSettings appSettings = AppSettings.getInstance(context);
                if (!StringUtils.equalsIgnoreCaseNonBlank(appSettings.familyId, limit.bookIndex.contentInfo.familyId)) {
                    ret = -1874525694;
                }
            }
            if (ret != 0) {
                return ret;
            }

            // This is the last gate, and it also runs the license check.
            ret = validityContentDeviceId(limit, book);
            if (ret != 0) {
                return ret;
            }
        }
        return 0;
    }
    
    /**
     * コンテンツのデバイスID判定
     *
     * @param limit - 閲覧制限データ管理クラス
     * @param book - ダウンロード対象のコンテンツ
     * @return 0=コンテンツのデバイスIDに問題なし。それ以外=エラー
     */
    private int validityContentDeviceId(BrowseLimitStore limit, BookItem book) throws DataAccessException {
        // The checkDeviceId code is the starting result. Only the value -1874525437 enters the
        // branch below; any other non-zero value is returned, and 0 goes straight to the license
        // check.
        int ret = limit.checkDeviceId();
        Context context = _contextWeakReference.get();
        // With the Context gone, the checkDeviceId code is returned unchanged, skipping both the
        // branch and the license check.
        if (context == null) {
            return ret;
        }
        // true の場合はライセンスキー判定を行わない
        boolean isOfflineAccess = false;
        // 有効性ID判定
        if (ret == -1874525437) {
            // When isOffline is true, the app re-authenticates and the device ID is written into
            // the index. Otherwise the stored IDs are only compared, and the license check is
            // skipped.
            if (DeviceUtils.isOffline(context)) {
                // アプリ認証情報の更新
                ViewerBridge.authenticateApp(context, _userAgent, null, "", "");
                // デバイスID取得
                String deviceId = DeviceUtils.getDeviceId(context);

                BookIndex index = limit.bookIndex;
                if (index.contentInfo == null) {
                    ret = -1874524927;
                } else {
                    // コンテンツIDからライセンスキーを取得
                    String licenseKey = BrowseLimitStore.getLicenseKey(limit.getContentId(book.getFilePath()), deviceId);
                    if (licenseKey == null) {
                        ret = -1874524926;
                    } else {
                        // インデックスXMLにデバイスID登録
                        String indexContentsXml = index.indexXml;
                        // Each failing step gets its own code: a parse failure, a missing contents
                        // element, or a failed setChildValue.
                        Element root = XmlUtils.parse(indexContentsXml);
                        if (root == null) {
                            ret = -1874786991;
                        } else {
                            Element contentsElement = XmlUtils.getChildElement(root, "contents");
                            if (contentsElement == null) {
                                ret = -1874786990;
                            } else {
                                boolean succes = XmlUtils.setChildValue(contentsElement, "deviceId", deviceId);
                                if (succes == false) {
                                    ret = -1874786989;
                                } else {
                                    // The declaration is prepended to the serialized root before
                                    // it replaces indexXml. contentInfo.deviceId is updated in
                                    // memory to match.
                                    index.indexXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                                            + XmlUtils.toXmlString(root);
                                    index.contentInfo.deviceId = deviceId;
                                    ret = 0;
                                }
                            }
                        }
                        // The license key is written only after the XML update succeeded, and save
                        // runs only when updateLicenseKey returns 0, so any earlier failure leaves
                        // nothing saved.
                        if (ret == 0) {
                            // ライセンスキーの更新
                            if ((ret = index.updateLicenseKey(licenseKey)) == 0) {
                                ret = index.save();
                            }
                        }
                    }
                }
            } else {
                // This branch compares the deviceId field of the settings, not
                // DeviceUtils.getDeviceId, against the device ID stored in the content info.
                if (limit.bookIndex.contentInfo == null) {
                    ret = -1874524415;
                } else {
                    AppSettings appSettings = AppSettings.getInstance(limit.context);
                    // コンテンツのデバイスIDの比較
                    String devid = appSettings.deviceId;
                    if (StringUtils.isBlank(devid)) {
                        ret = -1874524414;
                    } else if (!StringUtils.equalsIgnoreCaseNonBlank(devid, limit.bookIndex.contentInfo.deviceId)) {
                        ret = -1874524413;
                    } else {
                        ret = 0;
                    }
                }
                // The flag is set whatever the comparison gave, but a non-zero ret is returned
                // below before the flag is read.
                isOfflineAccess = true;
            }
        }
        if (ret != 0) {
            return ret;
        }
        // The license check runs for the isOffline branch and when no branch was taken; it is
        // skipped after the plain comparison.
        if (!isOfflineAccess) {
            // ライセンスキー判定
            ret = limit.validateLicense(book.book);
        }
        return ret;
    }

    @Override
    public ResultInfo doInBackground(BookItem... params) {
        // Only the first BookItem is checked; any further arguments are ignored.
        BookItem book = params[0];
        ResultInfo result;
        
        /*
         * メモリチェック
         */
        if (!canUseMemory(book)) {
            return new ResultInfo(-1877475070);
        }
        
        /*
         * フォーマットと購入状態のチェック ※DIVF4, かつ未DLのものは以降の処理なし
         */
        if (StringUtils.equalsIgnoreCaseNonBlank(book.getFormat(), "DIVF4")
                && book.getDownloadStatus() == DownloadStatus.NOT) {
            return new ResultInfo(0);
        }

        /*
         * プレビューコンテンツアクセス時のチェック
         */
        if (!book.hasPreviewer() && (StringUtils.equalsIgnoreCaseNonBlank(book.label, "previewEpub"))) {
            return new ResultInfo(-1877475069);
        }

        /*
         * プレビューコンテンツの場合はチェック済みとみなす。
         */
        if (book.isPreviewEpub()) {
            return new ResultInfo(0);
        }

        /*
         * DBに格納済みか
         */
        if (!BookIndex.exists(book.getFilePath())) {
            return new ResultInfo(-1877475071);
        }

        try {
            /*
             * 有効か
             */
            int drm = validateDrm(book);
            if (drm != 0) {
                return new ResultInfo(drm);
            }
        } catch (DataAccessException e) {
            result = new ResultInfo(e.errorCode);
            result.setBookshelfException(e);
            return result;
        }

        return new ResultInfo(0);
    }

    @Override
    public void onPostExecute(AbstractProgressAsyncTask.ResultInfo result) {
        // With no listener, the result is dropped.
        if (_listener != null) {
            _listener.onCompleteContentValidateCheck(result);
        }
    }
    
    @Override
    public void onPreExecute() {
        // ユーザーエージェント取得
        Context context = _contextWeakReference.get();
        if (context != null) {
            // Stored here so that validityContentDeviceId can pass it to authenticateApp.
            this._userAgent = DeviceUtils.getUserAgent(context);
        }
    }

    /**
     * コンテンツ有効性判定終了コールバック
     *
     */
    public interface OnContentValidateCheckListener {
        /**
         * コンテンツ有効性判定終了コールバック通知
         *
         * @param result - エラーコードラッパー
         */
        public void onCompleteContentValidateCheck(ResultInfo result);
    }

}
