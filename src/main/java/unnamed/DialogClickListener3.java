/*
 * Dialog click listener that forwards each click, with its dialog and button index, to one of two
 * static handlers chosen by kind. Kind 0 goes to LibraryController's confirm-all-download handler,
 * with target cast to its dialog listener type. Any other kind goes to the one-step purchase error
 * handler, with target cast to the activity.
 */
package unnamed;

import android.content.DialogInterface;

import jp.co.seldevex.eps.ebook_app.android.OneStepPurchaseProcessActivity;
import jp.co.seldevex.eps.ebook_app.android.OneStepPurchaseProcessActivity.OneStepPurchaseErrorCallback;
import jp.co.seldevex.eps.ebook_app.android.model.LibraryController;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int kind;

    public final Object target;

    /**
     * target must have the type that the chosen kind casts it to, or onClick throws
     * ClassCastException.
     */
    public DialogClickListener3(Object target, int i) {
        kind = i;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        int k = this.kind;
        Object o = this.target;
        switch (k) {
            case 0:
                LibraryController.onConfirmAllDownloadClick((LibraryController.ConfirmAllDownloadDialogListener) o, dialogInterface, n);
                return;
            default:
                OneStepPurchaseErrorCallback.onErrorDialogClick((OneStepPurchaseProcessActivity) o, dialogInterface, n);
                return;
        }
    }
}
