package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * Asks how a tab list is sorted: one choice of the "items" argument, "position" checked first.
 * The choice goes to the listener.
 */
public final class SortDialogFragment extends DialogFragment {

    /** Told the chosen position. */
    public interface Listener {
        void onSortSelected(int position);
    }

    public Listener listener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.v_dnpiv_app_name);
        builder.setSingleChoiceItems(args.getStringArray("items"), args.getInt("position", 0),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSortSelected(which);
                        }
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
