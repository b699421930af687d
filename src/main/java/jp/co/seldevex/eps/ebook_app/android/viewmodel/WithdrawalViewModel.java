/*
 * Runs account withdrawal behind a confirmation dialog and reports the outcome through Rx subjects
 * and an observable spinner flag. onCreate must run first, because the dialog, the readiness call
 * and the error handling all use the stored context. A click shows a dialog that cannot be
 * dismissed by back or an outside tap. Its positive button starts a Completable that calls
 * BookUtil.ensureReady on the io scheduler and delivers the result on the main thread. Success
 * publishes true on the completion subject, and a DataAccessException publishes its code and an
 * optional message on the failure subject. The usage-tracking subject fires as soon as the work is
 * started.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ObservableBoolean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookUtil;
import unnamed.DataAccessException;
import unnamed.ViewerBridge;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class WithdrawalViewModel {

    private Context _context;

    private final ObservableBoolean isShowProgressSpinner = new ObservableBoolean(false);

    private final PublishSubject<Boolean> withdrawalCompleteSubject = PublishSubject.create();

    private final PublishSubject<Pair<Integer, String>> withdrawalFailureSubject = PublishSubject.create();

    /**
     * 退会実行時のイベントトラッカー送信フラグ.
     */
    private final PublishSubject<Boolean> isSendEventTrackerForUsage = PublishSubject.create();

    /**
     * Returns a user-facing part of the message only for one specific error code. Any other code,
     * a null message, or a message with no colon yields null. The message is split on every colon,
     * keeping empty pieces, and the second piece is returned: "E:bad input:x" gives "bad input",
     * "E:" gives an empty string, and "E" gives null.
     */
    private final String checkUserCausedFailureMessage(DataAccessException err) {
        // 利用者に起因するエラーの場合、メッセージを":"で分割した2番目の要素を返す
        if (err.code == -1878392319) {
            String message = err.getMessage();
            List<String> splitList;
            if (message != null) {
                String delimiter = ":";
                int index = StringsKt.indexOf(message, delimiter, 0, false);
                if (index != -1) {
                    ArrayList<String> parts = new ArrayList<>(10);
                    int start = 0;
                    // Each pass takes the text before the next colon and moves start past that
                    // colon. The text after the last colon is added once the loop ends.
                    do {
                        parts.add(message.subSequence(start, index).toString());
                        start = delimiter.length() + index;
                        index = StringsKt.indexOf(message, delimiter, start, false);
                    } while (index != -1);
                    parts.add(message.subSequence(start, message.length()).toString());
                    splitList = parts;
                } else {
                    splitList = CollectionsKt.listOf(message.toString());
                }
            } else {
                splitList = null;
            }
            if (splitList != null && splitList.size() > 1) {
                return splitList.get(1);
            }
        }
        return null;
    }

    /**
     * 退会処理を開始する.
     */
    private final void startWithdrawalProcess() {
        // Completable.create defers runWithdrawal until subscription, and subscribeOn makes it run
        // on an io thread. As a result, the caller returns before the withdrawal work is done.
        Completable source = Completable.create(emitter -> runWithdrawal(this, emitter));
        Scheduler scheduler = Schedulers.io();
        Objects.requireNonNull(scheduler, "scheduler is null");
        Completable subscribed = source.subscribeOn(scheduler);
        Scheduler mainScheduler = AndroidSchedulers.mainThread();

        // observeOn moves the callbacks onto the main thread before they touch the spinner flag
        // and the subjects.
        subscribed.observeOn(mainScheduler).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            /**
             * Called once the deferred computation completes normally.
             */
            @Override
            public void onComplete() {
                isShowProgressSpinner().set(false);
                getWithdrawalCompleteSubject().onNext(true);
            }

            /**
             * Called once if the deferred computation 'throws' an exception.
             *
             * @param error the exception, not null.
             */
            @Override
            public void onError(Throwable error) {
                // Only DataAccessException is handled here. Its code goes to
                // ViewerBridge.handleResultCode first; then the code and the message from
                // checkUserCausedFailureMessage, which may be null, are published, and the spinner
                // is hidden.
                if (error instanceof DataAccessException) {
                    DataAccessException err = (DataAccessException) error;
                    ViewerBridge.handleResultCode(err.code, WithdrawalViewModel.this._context);
                    // ==================================
                    // アプリ固有のエラーメッセージの処理
                    // ==================================
                    String errorMessage = checkUserCausedFailureMessage(err);
                    int errorCode = err.code;
                    Pair<Integer, String> result = new Pair<>(errorCode, errorMessage);
                    getWithdrawalFailureSubject().onNext(result);
                    // Spinner(ProgressBar)を閉じる
                    isShowProgressSpinner().set(false);
                }
            }
        });
    }

    /**
     * 退会処理を実行する.
     */
    private static final void runWithdrawal(WithdrawalViewModel self, CompletableEmitter emitter) {
        // Runs on the io thread chosen by subscribeOn. The spinner is shown before the blocking
        // readiness call, and the observer's callbacks hide it again.
        self.isShowProgressSpinner().set(true);
        try {
            BookUtil.ensureReady(self._context);
            // Success
            emitter.onComplete();
        } catch (DataAccessException e) {
            // Failure
            emitter.onError(e);
        }
    }

    public final void onClick() {
        // 確認ダイアログを表示する。
        withdrawalConfirmDialog();
    }

    /**
     * 確認ダイアログを表示する.
     */
    private final void withdrawalConfirmDialog() {
        Context context = _context;

        // Uses the context stored by onCreate. The negative button has no listener, so pressing
        // cancel only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.withdrawalAlertDialogTheme);
        alertDialog.setMessage(R.string.h_msg_withdrawal_confirm);
        alertDialog.setPositiveButton(R.string.h_withdrawal_button, new WithdrawalViewModel.ConfirmClickListener(this));
        alertDialog.setNegativeButton(R.string.h_common_cancel, null);
        alertDialog.setCancelable(false);
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Stores the context used by every later step and resets the spinner. Call this before
     * onClick.
     */
    public final void onCreate(final Context context) {
        this._context = context;
        this.isShowProgressSpinner.set(false);
    }

    public final PublishSubject<Boolean> getWithdrawalCompleteSubject() {
        return this.withdrawalCompleteSubject;
    }

    public final PublishSubject<Pair<Integer, String>> getWithdrawalFailureSubject() {
        return this.withdrawalFailureSubject;
    }

    public final PublishSubject<Boolean> isSendEventTrackerForUsage() {
        return this.isSendEventTrackerForUsage;
    }

    public final ObservableBoolean isShowProgressSpinner() {
        return this.isShowProgressSpinner;
    }

    /**
     * Holds the view model so that the dialog's positive button can start the withdrawal.
     */
    private static final class ConfirmClickListener implements DialogInterface.OnClickListener {
        private final WithdrawalViewModel view;

        public ConfirmClickListener(WithdrawalViewModel view) {
            this.view = view;
        }

        /**
         * This method will be invoked when a button in the dialog is clicked.
         *
         * @param dialog the dialog that received the click
         * @param which  the button that was clicked
         */
        public void onClick(DialogInterface dialog, int which) {
            confirmWithdrawal(this.view, dialog, which);
        }
    }

    /**
     * Starts the asynchronous withdrawal, then emits true on the tracking subject at once, before
     * the withdrawal result is known.
     */
    private static final void confirmWithdrawal(WithdrawalViewModel viewModel, DialogInterface dialog, int which) {
        viewModel.startWithdrawalProcess();
        viewModel.isSendEventTrackerForUsage.onNext(true);
    }
}
