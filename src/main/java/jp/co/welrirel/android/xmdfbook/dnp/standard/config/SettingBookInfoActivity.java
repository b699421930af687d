/*
 * Shows a book's title, author and publisher, passed as Intent extras, as rows of a list screen.
 * onCreate applies the saved status-bar setting and builds the layout. It pads the layout for
 * system bars on newer releases and registers a back handler that finishes with RESULT_CANCELED.
 * The title row is always added, while author and publisher rows appear only when their extra is
 * non-empty.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomAdapter;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomListLayoutCaption;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomListLayoutContent;

/**
 * 書籍情報Activity.
 */
public class SettingBookInfoActivity extends ComponentActivity {
    
    private CustomAdapter adapter;

    /**
     * エッジtoエッジ画面用設定.
     *
     * @param view Insetsを適用するView
     */
    private void setInsets(View view) {
        // Only from API 35 (VANILLA_ICE_CREAM) is the root padded by the system bar and display
        // cutout insets, keeping the list out from under them; returning CONSUMED stops the insets
        // from reaching child views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(view,
                new OnApplyWindowInsetsListener() {
                    @NonNull
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(
                            @NonNull View v,
                            @NonNull WindowInsetsCompat insets) {
                        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout());
                        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                        return WindowInsetsCompat.CONSUMED;
                    }
                });
        }
    }

    /**
     * OnBackPressedCallbackを初期化しバックキーでのActivity終了処理を行う.
     */
    private void setupOnBackPressedCallback() {
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back always ends this screen with RESULT_CANCELED and no result data.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Intent からデータを取得する
        Intent intent = getIntent();
        // Extras are read by these fixed keys; a missing one yields null.
        String titleData  = intent.getStringExtra("BookTitle");
        String authorData = intent.getStringExtra("BookAuthor");
        String publisherData = intent.getStringExtra("BookPublisher");
        
        // ステータスバーを設定から切り替える
        if (DataManager.readStatusBar(this)) {
            // A true status-bar setting forces the window out of fullscreen; otherwise fullscreen
            // is forced, and the opposite flag is cleared first in each case.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // ウィンドウタイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature above has to run before setContentView for the no-title feature to
        // apply.
        setContentView(R.layout.s_setting_bookinfo_layout);
        setInsets(findViewById(R.id.root_s_setting_bookinfo_layout));

        setupOnBackPressedCallback();
        
        ListView listView = (ListView)findViewById(R.id.s_SettingBookInfoList);
        adapter = new CustomAdapter(this);
        listView.setAdapter(adapter);
        
        //------------------------------------
        // リストデータを作成する
        //------------------------------------
        adapter.add(new CustomListLayoutCaption("titleData", titleData));
        // The title row is added even when its extra is null; author and publisher rows get a
        // label prefix and are skipped when absent or empty.
        if ((authorData != null) && (authorData.length() > 0)) {
            adapter.add(new CustomListLayoutContent("authorData", "著者名：" + authorData));
        }
        if ((publisherData != null) && (publisherData.length() > 0)) {
            adapter.add(new CustomListLayoutContent("publisherData", "出版社：" + publisherData));
        }
        
        //------------------------------------
        // スクリーン表示方向
        //------------------------------------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
    }
    
    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
}
