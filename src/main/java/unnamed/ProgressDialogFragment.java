/*
 * Shows a non-cancelable horizontal progress dialog whose message, count format, maximum and
 * optional button label come from the fragment arguments. newInstance puts these values into a
 * Bundle, and onCreateDialog reads them back. onResume then attaches the PauseCallback stored in
 * the same Bundle to the button, once the button exists. dismiss closes the held dialog, if it has
 * been created.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.Serializable;

public class ProgressDialogFragment extends DialogFragment {

  /**
   * Serializable so that it can be stored in the arguments Bundle and restored along with the
   * fragment.
   */
  public interface PauseCallback extends Serializable {
    void onPaused(Activity activity);
  }

  /**
   * Stays null until onCreateDialog runs.
   */
  public ProgressDialog progressDialog = null;

  /* 一時停止ボタンの処理は onResume で差し替える */
  static final class PositiveClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    this.progressDialog = new ProgressDialog(getActivity());
    String message = this.getArguments().getString("message", "");
    String countFormat = this.getArguments().getString("countFormat", "");
    String positive = this.getArguments().getString("positive", "");
    int max = this.getArguments().getInt("max", 0);
    progressDialog.setMessage(message);
    progressDialog.setMax(max);
    progressDialog.setProgressNumberFormat(countFormat);
    progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
    // The button is added only when a non-blank label is given, so without one onResume finds no
    // button and sets no pause handler.
    if (!StringUtils.isBlank(positive))
      progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, new PositiveClickListener());
    // The user cannot dismiss the dialog with back or an outside tap; it closes only through
    // dismiss.
    setCancelable(false);
    return this.progressDialog;
  }

  public static ProgressDialogFragment newInstance(String message, String countFormat, String positive, int max, PauseCallback handler) {
    Bundle args = new Bundle();
    args.putString("message", message);
    args.putString("countFormat", countFormat);
    args.putString("positive", positive);
    args.putInt("max", max);
    args.putSerializable("pause", handler);
    ProgressDialogFragment f = new ProgressDialogFragment();
    f.setArguments(args);
    return f;
  }

  @Override
  public final void onResume() {
    super.onResume();
    Serializable serializablePauseHandler = getArguments().getSerializable("pause");
    if (serializablePauseHandler instanceof PauseCallback) {
      final PauseCallback callback = (PauseCallback) serializablePauseHandler;
      // getButton returns the button only after the dialog is shown, which is why the handler is
      // set here and not in onCreateDialog. Setting the view listener replaces the dialog's own
      // click handling, so pressing the button does not close the dialog.
      Button btnPause = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
      if (btnPause != null) {
        btnPause.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            callback.onPaused(getActivity());
          }
        });
      }
    }
  }

  @Override
  public final void dismiss() {
    // An early call before onCreateDialog finds no dialog and does nothing.
    if (this.progressDialog != null) {
      progressDialog.dismiss();
    }
  }
}
