/*
 * Brightness screen: progress on a seek bar is mapped to a brightness starting at 0.2 and pushed
 * straight to the shared LunaViewer in InstanceBridge, and a button opens the system display
 * settings. A touch-down outside a band that runs from the title holder to the bottom of the
 * display closes the screen with result 0. Both the band and the bar's starting position are set
 * in onWindowFocusChanged, so isTapableArea needs that method to have run first, because
 * tapableArea stays null until then.
 */
package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;

public class TTTDisplayEffectSetting extends Activity {
	SeekBar sbBrightness = null;
	private Rect tapableArea = null;

	private void exitSetting(int result) {

		setResult(result);
		finish();
	}
	
	/**
	 * All four edges are inclusive, unlike Rect.contains, so a point exactly on the right or
	 * bottom edge counts as inside.
	 */
	private boolean isTapableArea(int x, int y) {
		return (tapableArea.left <= x && x <= tapableArea.right &&
				tapableArea.top <= y && y <= tapableArea.bottom);
	}

	private void setInsets(View rootView) {
		// The system bar and cutout padding is only installed from API 35 upward. On earlier
		// versions no listener is set.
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
						// Returning CONSUMED stops the insets from being passed on to child views,
						// so only the root gets padding.
						return WindowInsetsCompat.CONSUMED;
					}
				}
			);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vj_display_effect_setting);

		setInsets(findViewById(R.id.root_vj_display_effect_setting));

		sbBrightness = (SeekBar)findViewById(R.id.vj_sb_display_effect_setting_brightness);
		sbBrightness.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				LunaViewer iv = InstanceBridge.viewerinst;
				// Progress p becomes (p + 20) / 100. For example, 0 gives 0.2 and 80 gives 1.0.
				iv.setScreenBrightness((float)(progress + 20) / 100);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onGotoBrightnessPreference(View v) {
		//システム標準の画面設定画面へ
        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
	    startActivity(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ポイントを取得する.
		int x = (int)event.getX();
		int y = (int)event.getY();
		// Only the down action is tested. The event still reaches the superclass after the screen
		// is finished.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isTapableArea(x, y)) {
			} else {
				exitSetting(0);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// This method has no hasFocus check, so everything below also runs when focus is lost.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout llTitleHolder = (LinearLayout) findViewById(R.id.vj_ll_display_effect_setting_title_holder);

		Rect frame = new Rect();
		Display display = (getWindowManager()).getDefaultDisplay();

		frame.left = 0;
		frame.top = 0;
		frame.right = display.getWidth();
		frame.bottom = display.getHeight();

		// frame only supplies the display height from the Display API; its left, top and right are
		// not used afterwards.
		tapableArea = new Rect(0, llTitleHolder.getTop(), llTitleHolder.getWidth(), frame.bottom);

		//現在の値で初期化
		float value = InstanceBridge.viewerinst.getScreenBrightness();
		// パーセンテージ%に変換する
		if(value < 0 || 1 < value) {
			sbBrightness.setProgress(80);
		}
		else {

			// This inverts the listener's mapping: 0.75 gives 75 - 20 = 55. Values below 0.2 go
			// negative and are clamped to 0.
			int percentage = (int)(value * 100) - 20;
			if(percentage < 0) {
				percentage = 0;
			}
			sbBrightness.setProgress(percentage);
		}

	}
}
