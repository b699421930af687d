/*
 * Click handler whose onClick ignores both the dialog and the pressed button.
 */
package jp.co.dalvozo.mcbook;

import android.content.DialogInterface;

/**
 * An empty click listener.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }

}
