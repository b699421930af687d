/*
 * Provides the in-book text search screen, driving the shared viewer in InstanceBridge. The left
 * and right buttons and the Enter key call findString with directions 1, -1 and 0. The back button
 * clears the highlight and returns to the page offset captured in onCreate. Initial text passed in
 * the intent is searched once, on the first focus change, in a direction chosen by
 * DataStore.isNextL2R. A touch outside the search belt either hides the keyboard or finishes with
 * RESULT_CANCELED. The back key finishes with RESULT_OK, and onStop always finishes.
 */
package jp.co.gartevex.ttt.luna;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;

public class search extends androidx.activity.ComponentActivity {

	private Button leftButton = null;
	private Button rightButton = null;
	private Button backButton = null;
	private EditText edit = null;
	/**
	 * This rect stays empty until the first focus change. Until then, contains is false
	 * everywhere, so any touch counts as outside the belt.
	 */
	private Rect searchBeltArea = new Rect();
	/**
	 * Set when the intent supplies initial text, and cleared after the one search it triggers.
	 */
	private boolean initialSearch = false;
	/**
	 * Reading position at onCreate, restored by the back button.
	 */
	private int startPageOff = 0;

	private View.OnClickListener onClickLeftButton = new View.OnClickListener() {
		public void onClick(View v) {
			if (InstanceBridge.viewerinst != null) {
				// Direction 1 is the value the initial search uses for leftward searching.
				InstanceBridge.viewerinst.findString(edit.getText().toString(), 1);
			}
		}
	};

	private View.OnClickListener onClickRightButton = new View.OnClickListener() {
		public void onClick(View v) {
			if (InstanceBridge.viewerinst != null) {
				InstanceBridge.viewerinst.findString(edit.getText().toString(), -1);
			}
		}
	};

	private View.OnClickListener onClickBackButton = new View.OnClickListener() {
		public void onClick(View v) {
			if (InstanceBridge.viewerinst != null) {
				InstanceBridge.viewerinst.clearFindSelection();
				// Jumps back only when a search has moved the reading position away from the
				// starting offset.
				if (DataStore.getCurrentOffset() != startPageOff) {
					InstanceBridge.viewerinst.setPagesByAbsOffset(startPageOff);
				}
			}
		}
	};

	private Point touchStartPoint = new Point(0, 0);
	private boolean isDrag = false;

	private void exitActivity()
	{
		finish();
	}


	private void setInsets(View hostView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {  // Android 15 以降のみ適用する。
			ViewCompat.setOnApplyWindowInsetsListener(hostView, new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View v,
						@NonNull WindowInsetsCompat insets) {

					Insets systemBarInsets = insets.getInsets(
							WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
					Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());



					// The bottom padding takes whichever is taller, the navigation bar or the
					// keyboard. With a 48 px bar and an 800 px keyboard it uses 800, so the search
					// belt stays above the keyboard.
					v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, Math.max(systemBarInsets.bottom, imeInsets.bottom));
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}

	private void setupOnBackPressedCallback() {
		OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// RESULT_OK for the back key is distinct from the RESULT_CANCELED set by an
				// outside touch, so the caller can tell the two exits apart.
				setResult(RESULT_OK);  // フラグを戻り値として設定
				finish();  // 本画面を終了
			}
		};
		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //フルスクリーン
		// The no-title feature must be requested before setContentView, which is why it comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.vj_search);
		setInsets(findViewById(R.id.vj_seach_lauyout));

		setupOnBackPressedCallback();

		leftButton = (Button) findViewById(R.id.vj_searchLeftArrow);
		leftButton.setOnClickListener(onClickLeftButton);
		rightButton = (Button) findViewById(R.id.vj_searchRightArrow);
		rightButton.setOnClickListener(onClickRightButton);
		backButton = (Button) findViewById(R.id.vj_searchBack);
		backButton.setOnClickListener(onClickBackButton);
		// Captured before any search runs, so the value is the page the user came from.
		startPageOff = DataStore.getCurrentOffset();
		edit = (EditText) findViewById(R.id.vj_editText_searchstring);
		edit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one Enter press searches once. Empty text is
				// ignored, and the key counts as consumed only when findString returns true.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && (edit.length() != 0)
						&& (InstanceBridge.viewerinst != null)) {
					return InstanceBridge.viewerinst.findString(edit.getText().toString(), 0);
				}
				return false;
			}
		});

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra's key name comes from a string resource.
			String initialString = bundle.getString(getString(R.string.vj_intent_dataname_search_initial_text));
			if (initialString != null) {
				edit.setText(initialString);
				initialSearch = true;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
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
		// Finishing in onStop means that leaving the screen ends it instead of keeping it in the
		// back stack.
		exitActivity();
	}

	private void showEditBox() {
		edit.setVisibility(View.VISIBLE);
		edit.requestFocus();
		InputMethodManager mgr = (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// search画面のビルトイン閉じる処理
		// 検索文字表示エリアのタッチでは閉じない
		// 背景や独自部品をタッチしたら閉じる
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int nX = (int) event.getX();
			int nY = (int) event.getY();
			if (!searchBeltArea.contains(nX, nY)) {
				// 検索文字表示エリア以外をタッチ。
				InputMethodManager mgr = (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				// While the text box has focus, an outside touch only hides the keyboard and keeps
				// the screen open.
				if (edit.hasFocus()) {
					// キーボードが浮いているのでキーボードを下ろして、search画面はまだ閉じない。
					mgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				} else {
					// edit表示エリア外で。
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * onWindowFocusChanged
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//Viewのサイズと座標を取得
		View v = findViewById(R.id.linearLayout1);
		// 検索文字表示エリアのタッチ可能エリアを設定
		searchBeltArea.left = v.getLeft();
		searchBeltArea.top = v.getTop();
		searchBeltArea.right = v.getRight();
		searchBeltArea.bottom = v.getBottom();
		// Focus changes are used here because the layout and the viewer are ready by then. The
		// flag limits the automatic search to the first call.
		if (initialSearch == true) {
			// 検索語入力補助機能で初期値をセットして検索を開始する。
			if (DataStore.isNextL2R() == true) {
				if (InstanceBridge.viewerinst != null) {
					InstanceBridge.viewerinst.findString(edit.getText().toString(), 1);	//左へ
				}
			} else {
				if (InstanceBridge.viewerinst != null) {
					// デフォルト。最初右方向。
					InstanceBridge.viewerinst.findString(edit.getText().toString(), -1);	//右へ
				}
			}
		}
		// Cleared unconditionally, so later focus changes, such as returning from the keyboard, do
		// not repeat the search.
		initialSearch = false;
	}
}
