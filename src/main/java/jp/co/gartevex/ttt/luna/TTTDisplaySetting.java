/*
 * Settings screen with two pairs of toggle buttons, each kept mutually exclusive by its click
 * handlers. The Mojigumi pair mirrors DataStore.verticalText and calls changeMojigumiDirection on
 * the shared viewer. The DeviceDirection pair mirrors Orientation.getCurrentRotateDirection and
 * asks the viewer to rotate to landscape or portrait. Button states are refreshed from those
 * sources each time focus is gained, and a touch-down outside the band below the background
 * layout's top edge finishes the screen with result 0.
 */
package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;

public class TTTDisplaySetting extends Activity {
	ToggleButton tbMojigumiYoko = null;
	ToggleButton tbMojigumiTate = null;
	ToggleButton tbDeviceDirectionYoko = null;
	ToggleButton tbDeviceDirectionTate = null;
	/**
	 * Assigned only in onWindowFocusChanged after focus is gained. isTapableArea dereferences it,
	 * so it relies on that having happened first.
	 */
	private Rect tapableArea = null;

	private void exitSetting(int result) {

		setResult(result);
		finish();
	}

	private boolean isTapableArea(int x, int y) {
		// Edges are inclusive on all four sides, so the display's bottom row still counts as
		// inside.
		return (tapableArea.left <= x && x <= tapableArea.right &&
				tapableArea.top <= y && y <= tapableArea.bottom);
	}

	private void setInsets(View rootView) {
		// Padding for system bars and cutouts is applied only from API 35 upward.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vj_display_setting);

		setInsets(findViewById(R.id.root_vj_display_setting));

		tbMojigumiYoko = (ToggleButton)findViewById(R.id.vj_tb_display_setting_mojigumi_yoko);
		tbMojigumiTate = (ToggleButton)findViewById(R.id.vj_tb_display_setting_mojigumi_tate);
		tbDeviceDirectionYoko = (ToggleButton)findViewById(R.id.vj_tb_display_setting_device_direction_yoko);
		tbDeviceDirectionTate = (ToggleButton)findViewById(R.id.vj_tb_display_setting_device_direction_tate);


	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ポイントを取得する.
		int x = (int)event.getX();
		int y = (int)event.getY();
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

		// On focus loss, the toggles and tapableArea are left as they were.
		if (hasFocus == false)
			return;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 1: 縦組み
		if (DataStore.verticalText == 1) {
			tbMojigumiTate.setChecked(true);
			tbMojigumiYoko.setChecked(false);

		} else {
			tbMojigumiTate.setChecked(false);
			tbMojigumiYoko.setChecked(true);
		}

		int deviceDirection = Orientation.getCurrentRotateDirection();

		// Only an exact SCREEN_ORIENTATION_PORTRAIT selects Tate. Landscape, unspecified or any
		// other value selects Yoko.
		if ( deviceDirection == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			tbDeviceDirectionTate.setChecked(true);
			tbDeviceDirectionYoko.setChecked(false);
		} else {
			tbDeviceDirectionTate.setChecked(false);
			tbDeviceDirectionYoko.setChecked(true);
		}

		LinearLayout llRL = (LinearLayout) findViewById(R.id.vj_ll_display_setting_background);

		Rect frame = new Rect();
		Display display = (getWindowManager()).getDefaultDisplay();

		frame.left = 0;
		frame.top = 0;
		frame.right = display.getWidth();
		frame.bottom = display.getHeight();

		// The band spans from the background layout's top edge and its width down to the display
		// height.
		tapableArea = new Rect(0, llRL.getTop(), llRL.getWidth(), frame.bottom);
	}

	public void onMojigumiYokoClicked(View v) {

		// Both states are set explicitly, so the pair stays exclusive whatever the tapped button's
		// own toggle did.
		tbMojigumiYoko.setChecked(true);
		tbMojigumiTate.setChecked(false);

		// Both buttons are locked during the change, but only Tate is re-enabled. The selected
		// Yoko stays unclickable until onMojigumiTateClicked re-enables it.
		tbMojigumiYoko.setClickable(false);
		tbMojigumiTate.setClickable(false);

		// While DataStore.isThreadStart() is true, the viewer is not called and only the buttons
		// change. The next focus gain resets them from verticalText.
		if (DataStore.isThreadStart() == false) {
			LunaViewer viewer = InstanceBridge.viewerinst;
			viewer.changeMojigumiDirection(0);
		}

		tbMojigumiTate.setClickable(true);
	}

	public void onMojigumiTateClicked(View v) {
		tbMojigumiYoko.setChecked(false);
		tbMojigumiTate.setChecked(true);

		tbMojigumiYoko.setClickable(false);
		tbMojigumiTate.setClickable(false);

		if (DataStore.isThreadStart() == false) {
			LunaViewer viewer = InstanceBridge.viewerinst;
			viewer.changeMojigumiDirection(1);
		}

		tbMojigumiYoko.setClickable(true);
	}

	public void onDeviceDirectionYokoClicked(View v) {
		tbDeviceDirectionYoko.setChecked(true);
		tbDeviceDirectionTate.setChecked(false);

		tbDeviceDirectionYoko.setClickable(false);
		tbDeviceDirectionTate.setClickable(false);

		if (DataStore.isThreadStart() == false) {
			LunaViewer viewer = InstanceBridge.viewerinst;
			// The flag is set before the rotation request, so it is already in place when
			// callbackSetScreenRotation runs.
			viewer.setPosForDeviceDirection = true;
			viewer.callbackSetScreenRotation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}


		// The same lock pattern applies: only the unselected button is made clickable again, so
		// the selected one cannot be tapped a second time.
		tbDeviceDirectionTate.setClickable(true);

	}

	public void onDeviceDirectionTateClicked(View v) {
		tbDeviceDirectionYoko.setChecked(false);
		tbDeviceDirectionTate.setChecked(true);

		tbDeviceDirectionYoko.setClickable(false);
		tbDeviceDirectionTate.setClickable(false);

		if (DataStore.isThreadStart() == false) {
			LunaViewer viewer = InstanceBridge.viewerinst;
			viewer.setPosForDeviceDirection = true;
			viewer.callbackSetScreenRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		tbDeviceDirectionYoko.setClickable(true);
	}
}
