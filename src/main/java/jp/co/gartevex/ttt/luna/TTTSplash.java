/*
 * Activity that shows the vj_splash layout full screen and ignores the Back button, by registering
 * an enabled callback whose handler does nothing.
 */
package jp.co.gartevex.ttt.luna;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import jp.co.seldevex.eps.ebook_app.android.R;

public class TTTSplash extends ComponentActivity {
	private void setupOnBackPressedCallback() {
		// Enabled from construction, so the dispatcher hands each back press here instead of
		// finishing the activity.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// 何もしない
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.vj_splash);
		
		// 戻るボタンを無効にする
		setupOnBackPressedCallback();
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
