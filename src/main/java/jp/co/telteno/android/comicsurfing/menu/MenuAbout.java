/*
 * Shows the open content's title, author and publisher on a full-screen screen with no title bar.
 * The values come from the BSSyncManager singleton, not from the intent. onCreate keeps the
 * MenuModel passed in the "MENU_DATA" extra so that choosing the option menu entry can hand it
 * back with result code 8. The result defaults to RESULT_OK with the launching intent, and the
 * back callback replaces it with code 11 and no data before finishing.
 */
package jp.co.telteno.android.comicsurfing.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.comicsurfing.BSReader;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;
import jp.co.seldevex.eps.ebook_app.android.R;

public class MenuAbout extends ComponentActivity {

    /**
     * メニューインフレータ
     */
    private MenuInflater m_memuInflater = null;


    /**
     * メニューモデル
     */
    private MenuModel m_menuModel;

    /**
     * Only on API 35 and above, pads the given root view by the system bar and display cutout
     * insets so content is not drawn under them. Returning CONSUMED stops the same insets being
     * passed on to child views. Below API 35 no listener is set and the layout keeps its own
     * padding.
     */
    private void setInsets(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }
    }

    private void setupOnBackPressedCallback() {
        // Registered with this activity as lifecycle owner, so the callback only takes part while
        // the activity is at least started. Passing true enables it at once, replacing the default
        // back behaviour.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(11);
                finish();
            }
        });
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 再起動の後処理
        if(BSReader.finishIfReboot(this)) {
            // When finishIfReboot reports true, nothing else is set up: no back callback, no
            // layout and no result.
            return;
        }

        setupOnBackPressedCallback();

        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //フルスクリーン表示にする
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.v_c_bsr_bibliographic_information);
        setInsets(findViewById(R.id.LinearLayout01));

        //Intentの受け取り
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Kept only so that onMenuItemSelected can send it back.
        m_menuModel = (MenuModel) bundle.get("MENU_DATA");

        TextView contentTitle = (TextView) this.findViewById(R.id.about_contents_title);
        TextView contentAuthor = (TextView) this.findViewById(R.id.about_author);
        TextView contentPublisher = (TextView) this.findViewById(R.id.about_publisher);
        contentTitle.setText(BSSyncManager.getInstance().getContentTitle());
        // The one-argument setTextSize uses scaled pixels, so this is 18sp.
        contentTitle.setTextSize(18);
        contentTitle.setTextColor(Color.WHITE);

        String author = BSSyncManager.getInstance().getContentAuthor();
        contentAuthor.setText(getResources().getString(R.string.v_c_bsr_author_pref) + " " + author);
        contentAuthor.setTextColor(Color.GRAY);

        String publisher = BSSyncManager.getInstance().getContentPublisher();
        contentPublisher.setText(getResources().getString(R.string.v_c_bsr_publisher_pref) + " " + publisher);
        contentPublisher.setTextColor(Color.GRAY);

        // Set last so that a plain finish reports RESULT_OK with the original intent. The back and
        // menu paths call setResult again and override it.
        this.setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);
        if (item.getItemId() == R.menu.v_c_bsr_option_menu_list) {
            Intent intent = new Intent();
            intent.putExtra("MENU_DATA", m_menuModel);
            setResult(8, intent);
            finish();
        }
        return true;
    }
}
