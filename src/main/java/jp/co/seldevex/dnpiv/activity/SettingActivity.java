/*
 * Shows the reader's settings and information screen: download state, the app version combined
 * with the viewer engine's version, and buttons for resetting settings, content information and
 * help. Button taps are routed by view id, and both sub-screens get this screen's extras
 * unchanged. Settings are saved on every pause, and a restored instance closes itself.
 */
package jp.co.seldevex.dnpiv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifVersionInfo;

import unnamed.AppInfo;
import unnamed.ReaderSettings;
import unnamed.SettingClickListener;
import unnamed.SettingDialogClickListener;
import unnamed.StringUtils;

public class SettingActivity extends BaseViewerActivity {

    public static final int ZERO = 0;
    public final Intent resultIntent = new Intent();
    /**
     * Taken from the "contentDownloaded" extra; it stays false when there is no intent or no
     * extra, and it picks the downloaded or downloading label.
     */
    public boolean contentDownloaded = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_dnpiv_setting);

        setInsets(findViewById(R.id.root_iv_setting));
        setupViews();
    }

    public final void setupViews() {
        Intent intent = getIntent();
        if (intent != null) {
            contentDownloaded = intent.getBooleanExtra("contentDownloaded", false);
        }
        TextView downloadInfoTextView = findViewById(R.id.v_dnpiv_download_info_text);
        downloadInfoTextView.setText(contentDownloaded ? getString(R.string.v_dnpiv_downloaded) : getString(R.string.v_dnpiv_downloading));

        TextView version = findViewById(R.id.v_dnpiv_setting_version_text);
        String appVersion = AppInfo.INSTANCE.getVersionName();
        DifVersionInfo v2VersionInfo = new DifVersionInfo();
        IDifViewer pvManager = DifViewerManager.getV2Instance();
        int getVersionResultCode = pvManager.getVersionInfo(v2VersionInfo);
        // The engine version is used only when getVersionInfo returns 0; otherwise it is blank and
        // only the app version shows. For example, app version A and engine version B display as
        // "A (B)".
        getVersionResultCode = (getVersionResultCode == 0) ? ZERO : getVersionResultCode;
        String v2Version = (getVersionResultCode == 0) ? v2VersionInfo.getVersion() : "";
        version.setText(!StringUtils.isBlank(v2Version) ? appVersion + " (" + v2Version + ")" : appVersion);
        Toolbar navigationToolbar = findViewById(R.id.v_dnpiv_toolbar);
        navigationToolbar.setTitle(R.string.v_dnpiv_setting_info);
        navigationToolbar.setNavigationIcon(R.drawable.v_dnpiv_menu_home);
        navigationToolbar.setNavigationOnClickListener(new SettingClickListener(this));
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return filterKeyEvent(event);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever either sub-screen returns, this screen's result becomes RESULT_CANCELED with
        // the empty resultIntent.
        setResult(RESULT_CANCELED, resultIntent);
    }

    /**
     * A null view or an unlisted id does nothing.
     */
    public void onClickButton(View view) {

        if (view != null) {

            if (view.getId() == R.id.v_dnpiv_setting_default) {
                // 確認
                AlertDialog.Builder aldg = new AlertDialog.Builder(this);
                aldg.setMessage(getResources().getString(R.string.v_dnpiv_confirm_initialize_setting));
                aldg.setTitle(getString(R.string.v_dnpiv_app_name));
                aldg.setPositiveButton(R.string.v_dnpiv_dialog_btn_yes, new SettingDialogClickListener(this));
                aldg.setNegativeButton(R.string.v_dnpiv_dialog_btn_no, null);
                // The confirmation can only be closed with its buttons; Yes hands control to
                // SettingDialogClickListener and No just dismisses it.
                aldg.setCancelable(false);
                aldg.setOnKeyListener(new KeyFilterListener());
                aldg.create().show();

            } else if (view.getId() == R.id.v_dnpiv_content_info) {
                // コンテンツ情報
                Intent contentInfo = new Intent();
                // Request codes 19 and 20 both end in onActivityResult, which sets the same
                // cancelled result.
                contentInfo.putExtras(getIntent().getExtras());
                contentInfo.setClass(this, ContentInfoActivity.class);
                startActivityForResult(contentInfo, 19);
            } else if (view.getId() == R.id.v_dnpiv_help) {
                // 使い方
                Intent help = new Intent();
                help.putExtras(getIntent().getExtras());
                help.setClass(this, HelpActivity.class);
                startActivityForResult(help, 20);
            }
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        sendScreenTracker(getString(R.string.v_dnpiv_screen_name_setting));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saved on every pause, so leaving the screen by any route keeps the current settings.
        ReaderSettings.INSTANCE.save();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored instance closes itself instead of rebuilding the screen.
        finish();
    }
}
