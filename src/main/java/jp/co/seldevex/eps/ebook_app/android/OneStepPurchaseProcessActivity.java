/*
 * Runs the one-step purchase flow through a chain of dialogs driven by listener callbacks.
 * Confirming the purchase calls the view model and subscribes to its completion and error
 * subjects. Completion opens a cancel-confirmation dialog, and its close action starts a cancel
 * call with its own completion and error subscriptions. After purchase the user can read now,
 * which downloads the book after an optional Wi-Fi prompt, or read later. All subscriptions go
 * into one CompositeDisposable, which onDestroy releases along with the view model. System back is
 * disabled.
 */
package jp.co.seldevex.eps.ebook_app.android;

import io.reactivex.disposables.CompositeDisposable;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.viewmodel.OneStepPurchaseProcessViewModel;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.PriceType;
import unnamed.SafeToast;
import unnamed.StringUtils;
import unnamed.ValueCallback2;

/**
 * ワンステップ購入処理画面クラス
 */
public final class OneStepPurchaseProcessActivity extends BaseDownloadActivity implements OneStepPurchaseDialog.OneStepPurchaseListener,
        EbookCancelDialog.EbookCancelListener, BaseActivity.OnDownloadCancelListener {

    // 購入確認ダイアログ表示タグ
    private final String TAG_PURCHASE_CONFIRMATION_DIALOG = "PURCHASE_CONFIRMATION_DIALOG_SHOW";

    // 閉じる確認ダイアログ表示タグ
    private final String TAG_CANCEL_CONFIRMATION_DIALOG = "CANCEL_CONFIRMATION_DIALOG_SHOW";

    /**
     * ViewModel
     */
    private OneStepPurchaseProcessViewModel _viewModel = new OneStepPurchaseProcessViewModel();

    /**
     * 購読の一括管理
     */
    private CompositeDisposable _compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCurrentActivityNumber(43);
        addAllowDownloadTarget(2, 4, 8, 32, 32768, 64, 1, 2048);

        // インテント情報取得
        var bookId = getIntent().getStringExtra("bookId");
        var bookName = getIntent().getStringExtra("bookName");
        // If either extra is missing, nothing is shown and back is not disabled. Only extras that
        // are present but blank lead to the error dialog.
        if (bookId != null && bookName != null) {

            if (StringUtils.isBlank(bookId) || StringUtils.isBlank(bookName)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                // The parameter error reuses the purchase-error message lookup with a fixed code.
                builder.setMessage(setOneStepPurchaseErrorMsg(-1869217532));
                builder.setNegativeButton(getString(R.string.h_common_cancel), (dialog, which) -> onParamErrorCancel(this, dialog, which));
                builder.setCancelable(false);
                // ダイアログ表示
                builder.create().show();
            } else {
                // Results of this dialog come back through the listener methods this activity
                // implements.
                var dialog = OneStepPurchaseDialog.Companion.newInstance(bookId, bookName);
                // ダイアログ表示
                dialog.show(getSupportFragmentManager(), TAG_PURCHASE_CONFIRMATION_DIALOG);
                // Registers this activity as the download error listener; its onDownloadCancel
                // handler closes the screen.
                setOnDownloadErrorListener(this);
            }

            // システムバック無効化処理を呼び出し
            onBackPressedCallback();
        }
    }

    /**
     * 引数エラーダイアログのキャンセル押下時処理
     */
    public static void onParamErrorCancel(OneStepPurchaseProcessActivity activity, DialogInterface dialog, int which) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * リソース破棄
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        _compositeDisposable.dispose(); // 購読破棄
        _viewModel.viewModelDispose(); // ViewModel破棄
    }

    /**
     * onActivityResult
     * リクエストコード23の結果を受けたら自身を終了
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 23 closes the screen; any other result is left to the superclass alone.
        if (requestCode == 23) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * ワンステップダウンロード確定処理
     *
     * @param bookId 書籍ID
     */
    public void executeContentDownload(@NonNull String bookId) {

        // Looks up the book for the current user. With no record there is nothing to download, so
        // the screen closes.
        BookItem contentInfo = BookItem.findBook(this, AppSettings.getInstance(this).userId, bookId);

        if (contentInfo == null) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        // When Wi-Fi is recommended, the download waits on the dialog: confirming starts it, and
        // cancelling closes the screen. The return stops the direct call below from also running.
        if(shouldRecommendWifi(contentInfo)){
            /**
             * WiFi接続推奨時は確認ダイアログを表示
             */
            showWifiRecommendConfirmationDialog(contentInfo, false, (dialog, which) -> contentInfoDownload(bookId, PriceType.PURCHASE, 8, 3), (dialog, which) -> onWifiRecommendCancel(this, dialog, which));
            return;
        }

        // This is the same call as the dialog's confirm path: purchase price type with the fixed
        // arguments 8 and 3.
        contentInfoDownload(bookId, PriceType.PURCHASE, 8, 3);
    }

    /**
     * WiFi接続推奨ダイアログのキャンセル押下時処理
     */
    public static void onWifiRecommendCancel(OneStepPurchaseProcessActivity activity, DialogInterface dialog, int which) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 購入完了後、すぐに読む押下時処理
     */
    @Override
    public void onRead(@NonNull String bookId) {
        // The flag is set before either branch, so it is recorded even when the download is
        // refused.
        getApp().setAfterOneStepPurchaseProcess(true);
        // If another download task is running, the user gets a toast and the screen closes; this
        // book's download is not started.
        if (DownloadServiceFacade2.isCurrentTaskRunning()) {
            SafeToast.show(this, Toast.LENGTH_SHORT, getString(R.string.h_msg_download_other_downloading));
            finish();
            overridePendingTransition(0, 0);
        } else {
            executeContentDownload(bookId);
        }
    }

    /**
     * 購入完了後、あとで読む押下時処理
     */
    @Override
    public void onReadLater() {
        getApp().setAfterOneStepPurchaseProcess(true);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * ワンステップ購入確定処理
     */
    @Override
    public void onOneStepPurchase(String bookName, String bookId) {
        // The view model receives the book before oneStepPurchaseProcess triggers its API call.
        _viewModel.onCreate(this, bookName, bookId);
        oneStepPurchaseProcess(this);
    }

    /**
     * 購入画面キャンセル時処理
     */
    @Override
    public void onOneStepCancel() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * ワンステップ購入処理
     *
     * @param context コンテキスト
     */
    private void oneStepPurchaseProcess(Context context) {
        // プログレス表示
        showProgressSpinner();

        // ワンステップ購入処理呼び出し
        _viewModel.callOneStepPurchase();

        // 購入完了購読
        var purchaseCompleteSubject = _viewModel.getPurchaseCompleteSubject();
        // A null map shows no dialog but still hides the spinner.
        ValueCallback2 purchaseCompleteObserver = (new ValueCallback2<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> bookInfo) {
                if (bookInfo != null) {
                    // ダイアログ表示
                    var dialog = EbookCancelDialog.Companion.newInstance(bookInfo);
                    dialog.show(getSupportFragmentManager(), TAG_CANCEL_CONFIRMATION_DIALOG);
                }

                // プログレス非表示
                dismissProgressSpinner();
            }
        });
        // Both subscriptions are added to the composite so onDestroy disposes them. Each call of
        // this method adds another pair.
        _compositeDisposable.add(purchaseCompleteSubject.subscribe(purchaseCompleteObserver::accept));

        var showOneStepPurchaseErrorDialogSubject = _viewModel.getShowOneStepPurchaseErrorDialogSubject();
        // This shows the purchase error dialog and hides the spinner.
        ValueCallback2 oneStepPurchaseErrorDialogObserver = (new OneStepPurchaseErrorCallback(this, context));
        _compositeDisposable.add(showOneStepPurchaseErrorDialogSubject.subscribe(oneStepPurchaseErrorDialogObserver::accept));
    }

    @Override
    public void onDownloadCancel() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 閉じる押下時処理
     */
    @Override
    public void onEbookCancel() {
        ebookCancelProcess(this);
    }

    /**
     * ワンステップ購入キャンセル処理
     *
     * @param context コンテキスト
     */
    private void ebookCancelProcess(Context context) {
        // プログレス表示
        showProgressSpinner();

        // API呼び出し
        _viewModel.callEbookCancel();

        // 処理完了購読
        var showCompleteDialogSubject = _viewModel.getShowCompleteDialogSubject();
        ValueCallback2 showCompleteDialogObserver = (new ValueCallback2<Boolean>() {
            @Override
            public void accept(Boolean isDismiss) {
                // Any non-null value, true or false, shows the completion dialog.
                if (isDismiss != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                    // ダイアログメッセージ設定
                    builder.setMessage(getString(R.string.h_ebook_return_text));
                    // ボタン設定
                    builder.setNegativeButton(
                            getString(R.string.h_ebook_return_dialog_close_btn_text),
                            null);
                    // ダイアログが閉じられたら画面終了
                    builder.setOnDismissListener(dialog -> {
                        finish();
                        overridePendingTransition(0, 0);
                    });
                    // ダイアログ表示
                    builder.create().show();
                }

                // プログレス非表示
                dismissProgressSpinner();
            }
        });
        _compositeDisposable.add(showCompleteDialogSubject.subscribe(showCompleteDialogObserver::accept));

        var showEbookCancelErrorDialogSubject = _viewModel.getShowEbookCancelErrorDialogSubject();
        // This shows the cancel error dialog, built from a message key and a code, and hides the
        // spinner.
        ValueCallback2 ebookCancelErrorObserver = (new EbookCancelErrorCallback(this, context));
        _compositeDisposable.add(showEbookCancelErrorDialogSubject.subscribe(ebookCancelErrorObserver::accept));
    }

    /**
     * システムバック無効化処理
     */
    private void onBackPressedCallback() {
        // An enabled callback with an empty handler consumes the back press, so system back does
        // nothing on this screen.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // システムバック無効化
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }
}
