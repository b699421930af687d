/*
 * Dialog listener that asks a running bulk deletion to stop, working only through static fields of
 * BulkDeletionManager. When a progress dialog fragment is present, it switches the dialog message
 * to the cancel text and disables the positive button. It then sets the shared delete state to
 * DELETE_STOP and counts down the cancel latch.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import java.util.concurrent.CountDownLatch;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class BulkDeletionCancelListener implements DialogInterface.OnClickListener {
    public final Context context;

    public BulkDeletionCancelListener(Context context) {
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int whichButton) {
        ProgressDialogFragment fragment = BulkDeletionManager.dialogFragment;
        if (fragment != null) {
            String message = this.context.getString(R.string.h_bulk_deletion_cancel_message);
            ProgressDialog progressDialog = fragment.progressDialog;
            if (progressDialog != null) {
                progressDialog.setMessage(message);
            }
            ProgressDialogFragment progressDialogFragment = BulkDeletionManager.dialogFragment;
            AlertDialog alertDialog = progressDialogFragment.progressDialog;
            if (alertDialog != null) {
                // -1 is DialogInterface.BUTTON_POSITIVE.
                final Button b = alertDialog.getButton(-1);
                b.setEnabled(false);
            }
            // The stop state is written before the latch is released, so a thread woken by
            // countDown already sees DELETE_STOP.
            BulkDeletionManager.deleteState = BulkDeletionManager.DeleteState.DELETE_STOP;
            CountDownLatch countDownLatch = BulkDeletionManager.cancelLatch;
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }
}
