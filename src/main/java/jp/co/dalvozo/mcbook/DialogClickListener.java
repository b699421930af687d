/*
 * Dialog button handler that, whichever button is pressed, closes the activity through
 * finishWithResult with a null Intent.
 */
package jp.co.dalvozo.mcbook;

import android.content.DialogInterface;
import android.content.Intent;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.finishWithResult((Intent) null);
    }
}
