/*
 * Base activity that adds screen brightness control through the window's layout attributes,
 * system-bar padding for a given view on newer platforms, and thin wrappers around the vibrator
 * service. Brightness uses -1 for automatic and otherwise 1/255 to 1, matching the constants. Each
 * method wraps its work in a LogManager push and pop.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.welrirel.android.utility.LogManager;

/**
 * 各クラスコンポーネントの基本クラス
 * アプリケーションごとのカスタム部分はこのクラスを継承して作成する
 */
public abstract class BaseActivity extends ComponentActivity {

	// 自動調整以外の輝度の最大値
	public static final float BRIGHTNESS_MAX = 1f;

	// 自動調整以外の輝度の最小値
	public static final float BRIGHTNESS_MIN = 1f / 255f;

	// 輝度を自動調整させるときの値
	public static final float BRIGHTNESS_SYSTEM = -1f;

	/**
	 * 画面の明るさを取得する
	 * @return 画面の明るさ
	 */
	public float getBrightness() {
		LogManager.push("BaseActivity#getBrightness()");

		// Stays at the automatic value (-1) if reading the window attributes throws, so callers
		// get a usable value rather than an exception.
		float fBrightness = BRIGHTNESS_SYSTEM;
		try {
			fBrightness = getWindow().getAttributes().screenBrightness;
		} catch (Exception e) {
			LogManager.log("error - " + e);
		}
		LogManager.log("Brightness = " + fBrightness);

		LogManager.pop();
		return fBrightness;
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		LogManager.push("BaseActivity#onCreate()");

		super.onCreate(savedInstanceState);

		LogManager.pop();
	}

	/**
	 * 画面の明るさを設定する<BR>
	 * (引数が輝度の最大・最小値の範囲外が指定された場合、何も行わない)
	 * @param brightness 画面の明るさ
	 */
	public void setBrightness(final float brightness) {
		LogManager.push("BaseActivity#setBrightness()");
		LogManager.log("input param = " + brightness);

		try {
			// Rejects values above 1 and values from 0 up to just under 1/255, and leaves the
			// window as it was. Negative values pass, so -1 restores automatic brightness. For
			// example, 0.002 is rejected because it is below about 0.0039, 0.5 is applied, and -1
			// is applied.
			if ((BRIGHTNESS_MAX < brightness)
					|| ((0 <= brightness) && (brightness < BRIGHTNESS_MIN))) {
				LogManager.log("Invalid param.");
			} else {
				// The attributes are changed on the fetched object and then written back with
				// setAttributes, because the window only applies a change when the params are set
				// again.
				WindowManager.LayoutParams wmLayout = getWindow().getAttributes();
				wmLayout.screenBrightness = brightness;
				getWindow().setAttributes(wmLayout);
			}
		} catch (Exception e) {
			LogManager.log("error - " + e);
		}

		LogManager.pop();
	}

	public void setInsets(View v){
		// The listener is installed only on API level 35 and above; on older levels the view keeps
		// its existing padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(v, new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
					// Pads the view by the larger extent of the system bars and display cutout on
					// each side, so content stays clear of both.
					Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
					view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
					// Returning CONSUMED stops the same insets from reaching child views, which
					// would otherwise pad themselves a second time.
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}

	/**
	 * バイブレーションを停止する
	 */
	public void stopVibration() {
		// Also stops a repeating pattern started by vibration(pattern, repeat) with repeat of 0 or
		// more, which otherwise keeps running.
		LogManager.push("BaseActivity#stopVibration()");

		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();

		LogManager.pop();
	}

	/**
	 * バイブレーションを開始する
	 * @param milliseconds 振動させる時間(ms)
	 */
	public void vibration(final long milliseconds) {
		LogManager.push("BaseActivity#vibration()");
		LogManager.log("input param = " + milliseconds);

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		LogManager.log("Vibrator = " + vibrator);

		vibrator.vibrate(milliseconds);

		LogManager.pop();
	}

	/**
	 * バイブレーションを開始する
	 * @param pattern 振動のパターン
	 * @param repeat 繰り返し開始位置（-1指定で繰り返しなし）
	 */
	public void vibration(final long[] pattern, final int repeat) {
		// In the pattern, the values alternate between wait and vibrate durations in milliseconds,
		// starting with a wait. Repeat is the index to loop back to, or -1 to play once.
		LogManager.push("BaseActivity#vibration()");
		LogManager.log("repeat = " + repeat);

		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern,
				repeat);

		LogManager.pop();
	}
}
