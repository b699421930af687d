/*
 * Dialog button handler that opens the phone dialer with a stored number. It adds a tel: scheme
 * unless the number already starts with one. If starting the dialer throws, it shows an error
 * alert with an OK button.
 */
package jp.co.dalvozo.mcbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class DialNumberListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final String phoneNumber;

    public DialNumberListener(MainActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String prefix = "tel:";
        // For example, "0312345678" becomes "tel:0312345678", while "tel:0312345678" is used
        // unchanged.
        if (phoneNumber.startsWith(prefix)) {
            prefix = "";
        }
        Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                Uri.parse(prefix + phoneNumber));
        try {
            activity.startActivity(dialIntent);
        } catch (Exception exception) {
            activity.showAlertDialog(
                    activity.getString(R.string.mor_error_dial_the_number),
                    R.string.mor_ok);
        }
    }
}
