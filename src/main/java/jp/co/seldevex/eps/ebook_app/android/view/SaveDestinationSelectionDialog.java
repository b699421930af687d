/*
 * Shows a dialog that cannot be cancelled, offering to open the save settings, with a checkbox to
 * stop showing it again. Each button first copies the checkbox state into _isChecked.
 * sendFATracker then logs the choice and sets the application's never-show flag according to the
 * stored storage type, and the dialog is dismissed. The settings button also opens
 * SettingsActivity.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.SettingsActivity;

import unnamed.AppSettings;

public class SaveDestinationSelectionDialog extends DialogFragment {
    private Activity _activity;
    /**
     * Refreshed on every checkbox and button click, so sendFATracker sees the state at the moment
     * of the press.
     */
    private boolean _isChecked = false;

    public static SaveDestinationSelectionDialog newInstance() {
        return new SaveDestinationSelectionDialog();
    }

    @Override
    public @NonNull
    AlertDialog onCreateDialog(Bundle savedInstanceState) {

        // Kept for sendFATracker, which does nothing while it is null.
        _activity = getActivity();
        FragmentActivity activity = (FragmentActivity) _activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        View layoutView = View.inflate(this.getContext(), R.layout.h_save_destination_selection_dialog, null);
        builder.setView(layoutView);
        final CheckBox neverShowCheckBox = layoutView.findViewById(R.id.checkbox_never_show);
        neverShowCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _isChecked = neverShowCheckBox.isChecked();
            }
        });
        layoutView.findViewById(R.id.btn_cancel_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _isChecked = neverShowCheckBox.isChecked();
                onClickCancel();
            }
        });
        layoutView.findViewById(R.id.btn_to_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _isChecked = neverShowCheckBox.isChecked();
                onClickSetting();
            }
        });
        // With cancelling turned off, the back key and outside touches leave it open; only the two
        // buttons dismiss it.
        setCancelable(false);
        return builder.create();
    }

    private void onClickCancel() {
        sendFATracker(getString(R.string.h_event_content_type_save_destination_selection_dialog), getString(R.string.h_event_item_id_save_destination_selection_dialog_cancel));
        dismiss();
    }

    private void onClickSetting() {
        sendFATracker(getString(R.string.h_event_content_type_save_destination_selection_dialog), getString(R.string.h_event_item_id_save_destination_selection_dialog_move));
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        // Passes EXTRA_ACTIVITY 44 and EXTRA_IS_SHOW_SAVE_SETTINGS true. REORDER_TO_FRONT brings
        // an existing SettingsActivity forward instead of stacking a new one.
        intent.putExtra("EXTRA_ACTIVITY", 44);
        intent.putExtra("EXTRA_IS_SHOW_SAVE_SETTINGS", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        dismiss();
    }

    private void sendFATracker(String contentType, String itemId) {
        if (_activity != null) {

            AppSettings appSettings = AppSettings.getInstance(_activity);
            EBookShelfApplication application = ((EBookShelfApplication) _activity.getApplication());
            int saveDestination = appSettings.storageType.code;
            // For storage code 2, the button event is logged either way; a checked box also sets
            // the never-show flag and logs a separate never-show event. For code 1, nothing is
            // logged and a checked box only sets the flag. Other codes do nothing.
            if (saveDestination == 2 && !_isChecked) {
                application.getFATracker().logContentSelected(contentType, itemId);
            } else if (saveDestination == 2) {
                application.getFATracker().logContentSelected(contentType, itemId);
                application.setNeverShowSaveDestinationSelectionAgainFlag(true);
                application.getFATracker().logContentSelected(contentType, getString(R.string.h_event_item_id_save_destination_selection_dialog_never_show));
            } else if (saveDestination == 1) {
                if (_isChecked) {
                    application.setNeverShowSaveDestinationSelectionAgainFlag(true);
                }
            }
        }
    }
}
