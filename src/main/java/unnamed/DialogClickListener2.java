/*
 * Forwards a dialog button click, with the dialog and button index, to one of three handlers
 * chosen by index; each case casts target to the type its handler needs.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.MultipleContentsEditActivity;
import jp.co.seldevex.eps.ebook_app.android.OneStepPurchaseProcessActivity;
import jp.co.seldevex.eps.ebook_app.android.OneStepPurchaseProcessActivity.EbookCancelErrorCallback;
import jp.co.seldevex.eps.ebook_app.android.model.LibraryController;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * 0 goes to the library confirm listener, 1 goes to the multiple-contents deletion handler
     * with target as an ArrayList, and any other value goes to the purchase cancel-error handler.
     */
    public final int index;
    public final Object target;

    public DialogClickListener2(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.index) {
            case 0:
                LibraryController.invokeConfirmOk((LibraryController.ConfirmAllDownloadDialogListener) target, dialog, which);
                break;


            case 1:
                MultipleContentsEditActivity.onDeletionChoiceSelected((ArrayList) this.target, dialog, which);
                break;

            default:
                EbookCancelErrorCallback.finishOnDismiss((OneStepPurchaseProcessActivity) this.target, dialog, which);
        }
    }
}
