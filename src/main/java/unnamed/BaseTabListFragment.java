package unnamed;

import android.app.Dialog;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import jp.co.seldevex.dnpiv.activity.BaseViewerActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * Base of the tab list's fragments: a progress dialog while a list loads, and a yes/no dialog
 * whose answer comes back to a handler (4096 yes, 4097 no), as the viewer's screens do it.
 */
public class BaseTabListFragment extends Fragment {
    /** The progress dialog while shown; whoever dismisses it sets this back to null. */
    public Dialog dialog = null;

    /** Shows the progress dialog, unless one is shown already. */
    public final void showProgressDialog() {
        if (dialog == null && getActivity() != null) {
            dialog = new BaseViewerActivity.ProgressDialog2(getActivity(), R.style.v_dnpiv_style_custom_progress_spinner);
            dialog.setContentView(R.layout.v_dnpiv_custom_progress_spinner);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new BaseViewerActivity.KeyFilterListener());
            dialog.show();
        }
    }

    /** Shows an error message with OK. */
    public final void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(message);
        builder.setTitle(getString(R.string.v_dnpiv_app_name));
        builder.setPositiveButton(R.string.v_dnpiv_dialog_btn_ok, null);
        builder.setCancelable(false);
        builder.setOnKeyListener(new BaseViewerActivity.KeyFilterListener());
        builder.create().show();
    }

    /** Asks message with yes and no; the answer goes to handler. */
    public final void showConfirmDialog(Handler handler, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(message);
        builder.setTitle(getString(R.string.v_dnpiv_app_name));
        builder.setPositiveButton(R.string.v_dnpiv_dialog_btn_yes, new MessageOnClickListener(handler));
        builder.setNegativeButton(R.string.v_dnpiv_dialog_btn_no, new NegativeClickListener(handler));
        builder.setCancelable(false);
        builder.setOnKeyListener(new BaseViewerActivity.KeyFilterListener());
        builder.create().show();
    }
}
