/*
 * Shows the error dialog when the cancel step of a one-step purchase fails, for the owning
 * activity, which subscribes this callback to a view model subject. The activity builds the
 * message text. The dialog's single button finishes that activity with no transition animation.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import unnamed.ValueCallback2;
import kotlin.Pair;

/**
 * ワンステップ購入キャンセルのエラー通知を受けてエラーダイアログを表示する
 */
public final class EbookCancelErrorCallback<T> implements ValueCallback2 {

    final OneStepPurchaseProcessActivity owner;

    final Context context;

    public EbookCancelErrorCallback(OneStepPurchaseProcessActivity owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void accept(Object value) {
        Pair<String, Integer> errorInfo = (Pair<String, Integer>) value;
        AlertDialog.Builder builder;
        if (null != errorInfo) {
            final OneStepPurchaseProcessActivity activity = this.owner;
            final Context context = this.context;
            builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

            // The pair's first element and its second element, narrowed from Number to int, go to
            // the activity, which turns them into the message text.
            builder.setMessage(activity.setEbookCancelErrorMsg(errorInfo.getFirst(), ((Number) errorInfo.getSecond()).intValue()));
            builder.setNegativeButton(activity.getString(R.string.h_common_cancel), (dialog, which) -> finishOnDismiss(activity, dialog, which));
            // The dialog is not cancelable, so the button is the only way out, and pressing it
            // closes the activity.
            builder.setCancelable(false);
            builder.create().show();
        }
        // This runs whether or not a pair arrived, so the spinner shown before the cancel call is
        // hidden either way.
        OneStepPurchaseProcessActivity activity2 = this.owner;
        activity2.dismissProgressSpinner();
    }

    /**
     * エラーダイアログのキャンセル押下時に画面を終了する
     */
    public static void finishOnDismiss(final OneStepPurchaseProcessActivity activity, DialogInterface dialogInterface, int i) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
