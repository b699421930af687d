/*
 * Click handler that cancels the dialog delivering the click, whichever button was pressed.
 */
package jp.co.dalvozo.mcbook;

import android.content.DialogInterface;

/**
 * Cancels the dialog on click.
 */
public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }

}
