/*
 * Font size screen: the seek bar's starting position comes from DataStore.fontsize, scaled by an
 * integer display density step. Releasing the thumb converts the last progress back through
 * CommonHelpers.proportion and passes it to changeFontScale on the shared viewer. If the viewer is
 * in reflow, the bar snaps back instead. A button tries to open the system display settings, and a
 * touch-down outside the band from the title holder to the bottom of the display closes the screen
 * with result 0.
 */
package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import jp.co.gartevex.ttt.core7.ns.DataStore;

import unnamed.CommonHelpers;

public class TTTFontSetting extends Activity {
	SeekBar sbFontSize = null;
	private Rect tapableArea = null;

	/**
	 * This is the integer density, at least 1. It divides the font size when placing the bar and
	 * goes to proportion when reading the bar back.
	 */
	int step = 1;

	private void exitSetting(int result) {

		setResult(result);
		finish();
	}
	
	private boolean isTapableArea(int x, int y) {
		return (tapableArea.left <= x && x <= tapableArea.right &&
				tapableArea.top <= y && y <= tapableArea.bottom);
	}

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

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both branches read the display density. The cast truncates, so 1.5 becomes 1 and 2.75
		// becomes 2.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			this.step = (int) getResources().getDisplayMetrics().density;
		} else {
			Display display = this.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			this.step = (int) metrics.density;
		}

		// A density below 1, such as 0.75 truncating to 0, is raised to 1. This also keeps the
		// division below from being by zero.
		if (this.step < 1) {
			this.step = 1;
		}
		
		setContentView(R.layout.vj_font_setting);

		setInsets(findViewById(R.id.root_vj_font_setting));

		sbFontSize = (SeekBar)findViewById(R.id.vj_sb_font_setting_font_size);
		

		float logicalfontsize = DataStore.fontsize;
		// Example: fontsize 1.5 with step 2 gives (15 - 10) / 2 = 2.5, which the cast makes 2. The
		// result is then clamped to the range 0 to 15.
		int fontVal = (int) (( Math.floor( logicalfontsize * 10.f ) - 10 ) / this.step);
		if (fontVal > 15) {
			fontVal = 15;
		}
		if (fontVal < 0) {
			fontVal = 0;
		}

		sbFontSize.setProgress( fontVal );
		sbFontSize.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() {

				// Both fields start from the progress just set. stockprogress follows every
				// change, while savedProgress holds only the last value applied to the viewer.
				int stockprogress = sbFontSize.getProgress();
				int savedProgress = sbFontSize.getProgress();

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					stockprogress = progress;
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
					LunaViewer iv = InstanceBridge.viewerinst;
					int tmp  = stockprogress;
					// In reflow, the bar is reset to the last applied value. If that differs,
					// setProgress fires onProgressChanged again, which brings stockprogress back
					// in line.
					if (iv.inReflow) {
						seekBar.setProgress(savedProgress);
					}
					else {
						float logicalFontSize = CommonHelpers.proportion(tmp, step, 10.0f, 1.0f);
						// Any result below 1.0 is raised to 1.0 before the viewer is called.
						if(logicalFontSize < 1.0f) logicalFontSize = 1.0f;
						iv.changeFontScale(logicalFontSize);
						savedProgress = seekBar.getProgress();
					}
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
		Intent intent = new Intent();
        // The settings app's display screen is named as an explicit component. If no such activity
        // exists, the exception is swallowed and nothing happens.
        intent.setClassName("com.android.settings", "com.android.settings.DisplaySettings");
        intent.setAction(Intent.ACTION_MAIN);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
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

		// Focus loss skips the fullscreen flag and leaves tapableArea as it was.
		if (hasFocus == false)
			return;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout llTitleHolder = (LinearLayout) findViewById(R.id.vj_ll_font_setting_title_holder);

		Rect frame = new Rect();
		Display display = (getWindowManager()).getDefaultDisplay();

		frame.left = 0;
		frame.top = 0;
		frame.right = display.getWidth();
		frame.bottom = display.getHeight();

		// The band runs from the title holder's top edge across its width down to the display
		// height, and edges are inclusive.
		tapableArea = new Rect(0, llTitleHolder.getTop(), llTitleHolder.getWidth(), frame.bottom);

	}
}
