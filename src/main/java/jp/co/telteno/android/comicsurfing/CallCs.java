/*
 * Entry activity that forwards to BSReader. For a VIEW intent it copies the shop, key and content
 * details into a new BSReader intent and finishes. The content path comes from the extras, or from
 * the path last saved in default shared preferences when the extras lack it. Any other intent
 * whose name is "exit" ends the process. A new intent arriving at a running instance just restarts
 * BSReader without extras.
 */
package jp.co.telteno.android.comicsurfing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

public class CallCs extends Activity {

    /**
     * Starts BSReader with no extras and closes this activity.
     */
    private void callIntent(){
        Intent intent = new Intent(this, BSReader.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
            String path;
            Bundle extra = getIntent().getExtras();
            String shopID = extra.getString("shopID");
            String key = extra.getString("key");
            String contentTitle = extra.getString("contentTitle");
            String contentPublisher = extra.getString("contentPublisher");
            String contentAuthor = extra.getString("contentAuthor");
            path = extra.getString("content_path");
            boolean syncExec = extra.getBoolean("noSync", false);

            // A missing path falls back to the saved one, or an empty string if none was ever
            // saved. A given path is stored with commit, written before continuing, so a later
            // launch without it reuses it.
            if (path == null) {
               SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
               String temp = "";
               temp = preferences.getString("content_path", temp);
               path = temp;
            } else {
               SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
               SharedPreferences.Editor editor = preferences.edit();
               editor.putString("content_path", path);
               editor.commit();
            }

            Intent intent = new Intent(this, BSReader.class);
            intent.putExtra("name", path);
            // The two byte arrays are forwarded only as a pair; if either is missing, neither is
            // passed.
            byte skdm[] = extra.getByteArray("skdm_vcsu");
            byte skhw[] = extra.getByteArray("skhw_vcsu");
            if (skdm!=null && skhw!=null) {
                intent.putExtra("skdm_vcsu", skdm);
                intent.putExtra("skhw_vcsu", skhw);
            }
            intent.putExtra("shopID",   shopID);
            intent.putExtra("key",      key);
            intent.putExtra("contentTitle",      contentTitle);
            intent.putExtra("contentPublisher",      contentPublisher);
            intent.putExtra("contentAuthor",      contentAuthor);
            // noSync defaults to false when absent and is forwarded under the same name.
            intent.putExtra("noSync", syncExec);

            startActivity(intent);
            finish();
        }
        else{
            Bundle extra = getIntent().getExtras();
            String path = extra.getString("name");
            // Outside VIEW, only the name "exit" does anything: System.exit(0) ends the whole
            // process.
            if (path.equals("exit")) System.exit(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent's extras are not read; BSReader is started bare.
        callIntent();
    }
}
