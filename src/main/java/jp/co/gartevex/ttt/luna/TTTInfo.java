/*
 * Information menu screen whose buttons open the book information, visual setting and usage
 * screens, and whose checkbox switches automatic orientation on the shared viewer. When
 * DataStore.comicmode is false, the setting, version information and separator rows are hidden.
 * The whole layout is hidden while the visual setting screen opens and shown again when focus
 * returns. The checkbox is re-read from Orientation on every focus change.
 */
package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;

public class TTTInfo extends Activity {
	ToggleButton tbDeviceDirectionYoko = null;
	ToggleButton tbDeviceDirectionTate = null;
	CheckBox ckDeviceDirection = null;

	LinearLayout llSelf = null;
	LinearLayout llSettingHolder = null;
	LinearLayout llInformationVersionHolder = null;
	LinearLayout llSeparator003 = null;

	private void setInsets(View rootView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

			ViewCompat.setOnApplyWindowInsetsListener(
				rootView,
				new OnApplyWindowInsetsListener() {
					@NonNull
					@Override
					public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {

						Insets systemBars = insets.getInsets(
							WindowInsetsCompat.Type.systemBars() |
							WindowInsetsCompat.Type.displayCutout()
						);
						// 干渉域にpaddingを設定
						view.setPadding(
							systemBars.left,
							systemBars.top,
							systemBars.right,
							systemBars.bottom
						);
						return WindowInsetsCompat.CONSUMED;
					}
				}
			);
		}
	}

	public void onBookInfoClicked(View v) {
		Intent intent = new Intent();
		intent.setClass(this, TTTBookInfo.class);
		startActivity(intent);
	}

	public void onBrightnessClicked(View v) {

		// The layout is hidden before the launch. onWindowFocusChanged makes it visible again once
		// this screen regains focus.
		llSelf.setVisibility(View.INVISIBLE);

		Intent intent = new Intent();
		intent.setClass(this, VisualSetting.class);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// This throws IllegalStateException once a WebView already exists in the process, and
			// IllegalArgumentException for an invalid suffix. Both are ignored, so the suffix only
			// takes effect when it is set before any WebView is created.
			WebView.setDataDirectorySuffix("Luna");
		} catch(IllegalStateException e) {
		} catch (IllegalArgumentException e) {
		}

		setContentView(R.layout.vj_info);

		setInsets(findViewById(R.id.root_vj_info));

		llSelf = (LinearLayout)findViewById(R.id.vj_ll_info_whole);
		llSettingHolder = (LinearLayout)findViewById(R.id.vj_ll_info_setting_holder);
		llInformationVersionHolder = (LinearLayout)findViewById(R.id.vj_ll_info_information_version_info);
		llSeparator003 = (LinearLayout)findViewById(R.id.vj_info_separator003);

		ckDeviceDirection = (CheckBox) findViewById(R.id.checkBox1);

		if(DataStore.comicmode == false) {
			//テキストでは設定・バージョン情報・区切り線を非表示
			llSettingHolder.setVisibility(View.GONE);
			llInformationVersionHolder.setVisibility(View.GONE);
			llSeparator003.setVisibility(View.GONE);
		}


	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// There is no hasFocus check here, so the checkbox below is re-synced on focus loss as
		// well as gain.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int deviceDirection = Orientation.getCurrentRotateDirection();
		// Only SCREEN_ORIENTATION_UNSPECIFIED counts as checked. Any other value leaves the box
		// unchecked.
		if ( deviceDirection == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			ckDeviceDirection.setChecked(true);
			ckDeviceDirection.setClickable(true);

		} else {
			ckDeviceDirection.setChecked(false);
			ckDeviceDirection.setClickable(true);


		}

		if(hasFocus) {
			llSelf.setVisibility(View.VISIBLE);
		}

	}

	public void onDeviceDirectionClicked(View v) {
		int deviceDirection = Orientation.getCurrentRotateDirection();
		// The new check state comes from the orientation before the change, not from the click.
		// UNSPECIFIED unchecks the box and stops orientation, and any other value checks it and
		// restarts orientation.
		if ( deviceDirection == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			ckDeviceDirection.setChecked(false);
			ckDeviceDirection.setClickable(true);
			InstanceBridge.viewerinst.callbackStopOrientation();

		} else {
			ckDeviceDirection.setChecked(true);
			ckDeviceDirection.setClickable(true);
			InstanceBridge.viewerinst.callbackReStartOrientation();

		}
	}

	public void onHowToUseClicked(View v) {
		Intent intent = new Intent();
		intent.setClass(this, TTTHowToUse.class);
		// The usage screen is started for a result with request code 1.
		startActivityForResult(intent, 1);
	}
}
