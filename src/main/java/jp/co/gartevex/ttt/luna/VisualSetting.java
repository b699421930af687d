/*
 * Lets the user adjust the viewer's screen brightness with a slider. onCreate reads the current
 * brightness from the shared viewer in InstanceBridge and scales it to slider progress, and each
 * slider move writes the value back. A button handler opens the system display settings. A
 * configuration change hides the viewer's current view. Each window focus change records the
 * bounds of the brightness area in touchEnableArea.
 */
package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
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

public class VisualSetting extends Activity {
	// SeekBarのバインド用インスタンス
	private SeekBar sbar = null;
	// 明るさ設定エリアの領域
	private Rect touchEnableArea = new Rect();

	private void setInsets(View hostView) {
		// Only on Android 15 and later, the root view is padded by the combined system bar and
		// display cutout insets. Returning CONSUMED stops child views from applying the same
		// insets again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {  // Android 15 以降のみ適用する。
			ViewCompat.setOnApplyWindowInsetsListener(hostView, new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View v,
						@NonNull WindowInsetsCompat insets) {

					Insets systemBarInsets = insets.getInsets(
							WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
					v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Configの変更時には親View(LunaViewer)を非表示にする。
		if (InstanceBridge.viewerinst != null && InstanceBridge.viewerinst.getCurrentView() != null) {
			InstanceBridge.viewerinst.getCurrentView().setVisibility(View.INVISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vj_visual_setting);
		setInsets(findViewById(R.id.vj_visual_setting_layout));

		// SeekBarのバインドと、初期化
		sbar = ((SeekBar) findViewById(R.id.vj_seekbar_brightness));

		if (InstanceBridge.viewerinst != null && InstanceBridge.viewerinst.getScreenBrightness() != -1) {
			// Brightness is held as a fraction, so 0.35 becomes progress 35; the cast truncates. A
			// value of -1 is treated as unset, and the slider then starts at 50.
			sbar.setProgress((int) (InstanceBridge.viewerinst.getScreenBrightness() * 100f));
		}
		else {
			sbar.setProgress(50);
		}

		// リスナ設定
		sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// つまみがドラッグされると呼ばれる
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (InstanceBridge.viewerinst != null) {
					// Progress is mapped back to a fraction. For example, 42 gives 0.42, while
					// progress 0 is raised to 0.01 instead of being sent as zero.
					float b = ((float) progress) / 100;
					// 0以下の場合は最小値を設定する。
					if (b <= 0f) {
						InstanceBridge.viewerinst.setScreenBrightness(0.01f);
					} else {
						InstanceBridge.viewerinst.setScreenBrightness(b);
					}
				}
			}

			// つまみがタッチされたときに呼ばれる
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// つまみがリリースされたときに呼ばれる
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * 端末の画面設定を開く
	 */
	public void onGotoBrightnessPreference(View targetButton) {
		Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
		startActivity(intent);
	}

	/**
	 * onWindowFocusChanged
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The fullscreen flag is added again on every focus change, not only the first.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 明るさ設定エリアのタッチ可能エリアを設定
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutBrightnessGround);
		// Bounds are read here because the layout has been measured by the time the window gains
		// focus. They are relative to the layout's parent, not the screen.
		touchEnableArea.left = ll.getLeft();
		touchEnableArea.top = ll.getTop();
		touchEnableArea.right = ll.getRight();
		touchEnableArea.bottom = ll.getBottom();

	}
}
