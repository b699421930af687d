/*
 * Dialog click handler with an empty body, so its button triggers no extra action.
 */
package jp.co.dalvozo.mcbook;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
