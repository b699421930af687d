/*
 * Dialog button handler that opens a mail address with a VIEW intent. It adds a mailto: scheme
 * unless the address already starts with one. If starting the intent throws, it shows an error
 * alert with an OK button.
 */
package jp.co.dalvozo.mcbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class MailToClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public final MainActivity activity;
    public final String address;

    public MailToClickListener(MainActivity mainactivity, String s)
    {
        activity = mainactivity;
        address = s;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        String s = "mailto:";
        if(address.startsWith(s))
            s = "";
        android.content.Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(s + address));
        try
        {
            activity.startActivity(intent);
        }
        catch(Exception exception)
        {
            activity.showAlertDialog(activity.getString(R.string.mor_error_create_new_mail), R.string.mor_ok);
        }
    }
}
