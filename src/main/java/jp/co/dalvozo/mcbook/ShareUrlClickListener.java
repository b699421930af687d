/*
 * Dialog click handler that opens a URL. When the launch distributor code's hash equals one fixed
 * value, it first appends a cid query parameter built from the content code. Otherwise it opens
 * the URL unchanged.
 */
package jp.co.dalvozo.mcbook;

import android.content.DialogInterface;

import unnamed.KindedJsonParser;

public final class ShareUrlClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public final MainActivity activity;
    public final String url;

    public ShareUrlClickListener(MainActivity mainactivity, String s)
    {
        activity = mainactivity;
        url = s;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        String code = activity.launchParams.distributorCode;
        boolean matched = false;
        if(code != null)
        {
            // Same value as String.hashCode()
            char ac[] = code.toCharArray();
            int j = 0;
            for(int k = 0; k < ac.length; k++)
                j = j * 31 + ac[k];
            // Only a code whose hash equals this constant adds the parameter. A null code never
            // does.
            if(j == 280832809)
                matched = true;
        }
        if(matched)
        {
            // The cid value is the prefix "eu_hb_hva_mb_" joined with the launch content code by
            // KindedJsonParser.concat.
            String cid = KindedJsonParser.concat("eu_hb_hva_mb_", activity.launchParams.contentCode);
            StringBuilder builder = new StringBuilder();
            if(url != null)
            {
                builder.append(url);
                // The separator depends on whether a ? is already present. For example, "page?a=1"
                // becomes "page?a=1&cid=" plus the cid value, while "page" becomes "page?cid="
                // plus the cid value.
                if(url.lastIndexOf('?') >= 0)
                    builder.append('&');
                else
                    builder.append('?');
                builder.append("cid=");
                builder.append(cid);
            }
            activity.openUrl(builder.toString());
            return;
        }
        activity.openUrl(url);
    }
}
