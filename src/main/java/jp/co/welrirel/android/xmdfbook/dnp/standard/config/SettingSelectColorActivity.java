/*
 * Lets the user pick a text or background color by touching a spectrum image, then hands the
 * edited color set back to the caller. onCreate reads a ColorDataParcelable and an edit target
 * from the starting Intent and shows the decoded spectrum. Each touch inside the spectrum samples
 * one pixel, stores it in the field chosen by the target and redraws the preview bitmap through
 * PreviewHolder. The confirm button and the system back action both end in onTopLeftButtonClick,
 * which returns the data with RESULT_OK, and onDestroy recycles both bitmaps.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import jp.co.seldevex.eps.ebook_app.android.R;

public class SettingSelectColorActivity extends ComponentActivity {
	
	/** 編集対象：文字色 */
	public static final int EDIT_TARGET_TEXT_COLOR = 0;
	/** 編集対象：背景色 */
	public static final int EDIT_TARGET_BACKGROUND_COLOR = 1;
	
	/**
	 * Color set being edited: filled from the Intent in onCreate, changed by touches, and sent
	 * back as the result.
	 */
	private ColorDataParcelable data;
	/**
	 * Chooses which color a touch changes; it is -1 when the Intent has no "target" extra, and
	 * then touches change neither color.
	 */
	private int target;
	private Bitmap bitmapSpectrum;
	/**
	 * Preview image reused across updatePreview calls; it is created on first use at the preview
	 * view's size and recycled in onDestroy.
	 */
	Bitmap preview;

	/**
	 * OS戻るボタン押下時に確定ボタン処理を行う{@link OnBackPressedCallback}を設定します。
	 */
	private void setupOnBackPressedCallback() {
		// The callback is enabled from creation and tied to this activity's lifecycle, so back
		// confirms the current data instead of cancelling.
		OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				onTopLeftButtonClick(findViewById(R.id.s_SettingSelectColor_HeaderLeftButton));
			}
		};
		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
	}
	
	// メニューボタンのイベントを無効化する
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Menu key events are consumed by returning true for both press and release, so they never
		// reach super.
		boolean isMenu = (event.getKeyCode() == KeyEvent.KEYCODE_MENU);
		if (isMenu) {
			return isMenu;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * このメソッドはActivityが最初に作られたときに呼び出されます。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preview = null;
		

		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.s_setting_select_color_layout);
		setupOnBackPressedCallback();

		Intent intent = getIntent();
		data = intent.getParcelableExtra(getResources().getString(R.string.s_intent_data_color));
		target = intent.getIntExtra("target", -1);
		bitmapSpectrum = BitmapFactory.decodeResource(getResources(), R.drawable.v_t_color_spectrum);
		((ImageView)findViewById(R.id.s_SettingSelectColor_Spectrum)).setImageBitmap(bitmapSpectrum);
	}
	
	/**
	 * このメソッドはActivityが完全に終了する直前に呼び出されます。
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(!bitmapSpectrum.isRecycled()){
			bitmapSpectrum.recycle();
		}
		bitmapSpectrum = null;
		
		if(preview != null && !preview.isRecycled()){
			preview.recycle();
		}
		preview = null;
	}

	/**
	 * このメソッドはActivityが処理を停止する直前に呼び出されます。
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * このメソッドはonStartの後やonPauseで停止した後で呼び出されます。
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Reapplied on every resume, so the window is fullscreen again after returning from
		// another screen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * このメソッドはActivityが表示される直前に呼び出されます。
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * このメソッドはActivityが処理を停止した後に呼び出されます。
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 確定ボタン処理
	 */
	public void onTopLeftButtonClick(View view) {
		
		Intent intent = new Intent();
		// The result uses the same string key the data was read from in onCreate.
		intent.putExtra(getResources().getString(R.string.s_intent_data_color), data);
		setResult(RESULT_OK, intent);
		
		finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		ImageView imageView = (ImageView)findViewById(R.id.s_SettingSelectColor_Spectrum);
		Rect rect = new Rect();
		imageView.getHitRect(rect);
		if(rect.contains(x, y)){

			int width = bitmapSpectrum.getWidth();
			int height = bitmapSpectrum.getHeight();
			
			x = x - rect.left;
			y = y - rect.top;
			// Scales the offset in the view to bitmap pixels. For example, a 300-pixel-wide rect
			// over a 600-pixel bitmap maps offset 150 to 300. Rect.contains excludes the right and
			// bottom edges, so the scaled value stays below the bitmap size.
			x = x * width / rect.width();
			y = y * height / rect.height();
			
			int pixel = bitmapSpectrum.getPixel(x, y);
			if(target == EDIT_TARGET_TEXT_COLOR){
				data.text_color = pixel;
				PreviewHolder.setFgColor(pixel);
			}
			else if(target == EDIT_TARGET_BACKGROUND_COLOR){
				data.background_color = pixel;
				PreviewHolder.setBgColor(pixel);
			}
			updatePreview();
		}
		
		// Returns false on every path, so the touch is reported as not handled even when a color
		// was picked.
		return false;
	}
	
	

	public void onTouchSpectrumView(View view) {
		ImageView imageView = (ImageView)findViewById(R.id.s_SettingSelectColor_Spectrum);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// By the time the window gains focus the preview view has been laid out and has a size for
		// updatePreview. For a background edit, background_image_no is reset to 0 before the data
		// goes to PreviewHolder.
		if(hasFocus){
			if(target == EDIT_TARGET_BACKGROUND_COLOR){
				data.background_image_no = 0;
			}
			PreviewHolder.setColor(data);
			updatePreview();
		}
	}

	public void updatePreview(){

		ImageView imageView = (ImageView)findViewById(R.id.s_SettingSelectColor_Preview);
		
		// Allocates only when no live bitmap exists, so later updates redraw into the same one.
		// Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
		// out.
		if(preview == null || preview.isRecycled()){
			preview = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
		}
		PreviewHolder.drawPreview(this, preview);
		imageView.setImageBitmap(preview);

	}
}
