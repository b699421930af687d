/*
 * Shows the error dialog when a one-step purchase fails, for the owning activity, which subscribes
 * this callback to its view model's purchase-error subject. The emitted value is an integer error
 * code, which the activity turns into message text. The dialog's single button finishes the
 * activity with no transition animation.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import unnamed.ValueCallback2;

/**
 * ワンステップ購入のエラー通知を受けてエラーダイアログを表示する
 */
public final class OneStepPurchaseErrorCallback<T> implements ValueCallback2 {

    final OneStepPurchaseProcessActivity owner;
    final Context context;

    public OneStepPurchaseErrorCallback(OneStepPurchaseProcessActivity owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void accept(Object value) {
        Integer errorCode = (Integer) value;
        AlertDialog.Builder builder;
        if (null != errorCode) {
            final OneStepPurchaseProcessActivity activity = this.owner;
            final Context context = this.context;
            builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

            // The code is passed as received, with no mapping here; the wording comes entirely
            // from the activity.
            builder.setMessage(activity.setOneStepPurchaseErrorMsg(errorCode));
            builder.setNegativeButton(activity.getString(R.string.h_common_cancel), (dialog, which) -> finishOnDismiss(activity, dialog, which));
            // Back and outside taps cannot dismiss the dialog, so the screen stays until the
            // button is pressed.
            builder.setCancelable(false);
            builder.create().show();
        }
        // The spinner is hidden whether or not a code arrived.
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
