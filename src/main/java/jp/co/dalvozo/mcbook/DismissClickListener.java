/*
 * Dialog click handler with an empty body, so pressing the button does nothing beyond the dialog's
 * own handling.
 */
package jp.co.dalvozo.mcbook;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
