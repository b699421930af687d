/*
 * Dispatches clicks for two dialogs by type. A type of 0 forwards the click to
 * EbookCancelDialog.onReadLaterClick, and any other value casts the dialog to MaterialDatePicker
 * for the input-mode switch.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.datepicker.MaterialDatePicker;

import jp.co.seldevex.eps.ebook_app.android.EbookCancelDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final int type;
    public final DialogFragment dialog;

    /**
     * The dialog must be an EbookCancelDialog when type is 0 and a MaterialDatePicker otherwise,
     * or onClick fails on the cast.
     */
    public DialogClickListener(DialogFragment dialogFragment, int i) {
        this.type = i;
        this.dialog = dialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                EbookCancelDialog.onReadLaterClick((EbookCancelDialog) this.dialog, v);
                break;
            default:
                // Switch the date picker between its two input modes
                MaterialDatePicker picker = (MaterialDatePicker) this.dialog;
                picker.B.setEnabled(picker.b().p());
                picker.z.toggle();
                picker.o = picker.o == 1 ? 0 : 1;
                picker.f(picker.z);
                picker.e();
                break;
        }
    }
}
