/*
 * Lets the user write or edit one marker comment and hands it back to the calling screen as an
 * activity result. onCreate reads the marker range, the marker text, the existing comment and, in
 * comic mode, page numbers from the intent extras, fills the views and attaches a watcher that
 * keeps the remaining-character counter current. onCommentSave checks the length and returns the
 * text together with the untouched marker range and string under RETUNR_SAVE. The cancel button
 * and back navigation both go through a confirmation dialog that returns RETUNR_CANCEL. When the
 * device rotates, onConfigurationChanged reuses the stored pageP and pageL to relabel the
 * indicator.
 */
package jp.co.gartevex.ttt.luna;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;

public class TTTCommentInput extends ComponentActivity {

	// コメント入力画面
	// 変更した場合のreturnコード, 戻り値として受け取る。
	public static final int RETUNR_CANCEL = 1;
	/**
	 * RETUNR_SAVE is sent with an intent carrying the comment; the comment view screen treats any
	 * result code other than RETUNR_CANCEL as a saved edit.
	 */
	public static final int RETUNR_SAVE = 2;

	// 最大１４０文字の制限
	public static final int MAX_COMMENT_LENGTH = 140;

	// このAPIを起動する側のActivityが受け取っているreturnCodeに対するフラグ
	public static final int RETURN_CODE_NOACTION = 0;
	public static final int RETURN_CODE_EDITED = 1;

	/**
	 * Display size, re-read in onWindowFocusChanged on every focus change so it follows rotation.
	 */
	private int fullscreenWidth = 0;
	private int fullscreenHeight = 0;

	LinearLayout holderLL = null;

	TextView tvIndicator = null;
	TextView tvContentTitle = null;

	EditText etComment = null;

	// 入力可能文字数
	TextView tvNumChar = null;

	Button btSaveComment = null;
	Button btCancelComment = null;

	// 編集対象のマーカーの範囲と文字列
	private int startoffset;
	/**
	 * The start and end offsets and the marker string are read once in onCreate and returned
	 * unchanged by onCommentSave, so the caller can match the result to its marker.
	 */
	private int endoffset;
	private String markerstring;

	// ページ数表示 comicmodeのみで使用
	private int pageP = 0;
	/**
	 * One-based page numbers for the portrait (pageP) and landscape (pageL) layouts. They are
	 * computed from the marker offset for a new comment, or taken from the extras when editing.
	 */
	private int pageL = 0;

	// 新規コメントかどうか
	private boolean newcoment = false;
	/**
	 * Initial comment text from the extras; an empty string marks a new comment and sets
	 * newcoment.
	 */
	private String commentStr;

	/**
	 * On API 35 and later, pads the root so content clears the system bars and cutouts. The bottom
	 * uses the larger of the bar inset and the keyboard inset, so the editor and buttons stay
	 * above the soft keyboard. Returning CONSUMED keeps child views from applying the same insets
	 * again.
	 */
	private void setInsets(View root) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
				public @NonNull WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
					final Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
					final Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
					v.setPadding(systemBars.left, systemBars.top, systemBars.right, Math.max(systemBars.bottom, imeInsets.bottom));
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}

	// 戻るジェスチャや戻るボタン押下時は、キャンセル処理にする。
	private void setupOnBackPressedCallback() {
		// The callback is enabled from creation, so every back press goes to the same confirmation
		// dialog as the cancel button instead of closing the screen directly.
		OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				onCommentCancel(null);
				return;
			}
		};
		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
		return;
	}

	/*
	 *  キャンセルボタンハンドラ
	 */
	public void onCommentCancel( View v ) {
		// Confirms before discarding. Only the positive button ends the screen, with RETUNR_CANCEL
		// and no data; the negative button leaves the editor open with its text intact.
		new AlertDialog.Builder(this)
				.setMessage(R.string.vj_comment_input_cancel_dialog_message)
				.setPositiveButton(R.string.vj_comment_input_cancel_dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 値を返してActivityを終了する
						setResult(RETUNR_CANCEL);
						// Activity finish
						finish();
					}
				})
				.setNegativeButton(R.string.vj_comment_input_cancel_dialog_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 何もしない
					}
				})
				.create()
				.show();
	}

	/*
	 *   保存ボタンハンドラ
	 */
	public void onCommentSave( View v ) {
		// Counted in Java chars, the same measure the on-screen counter uses, so this check and
		// the counter always agree.
		int currentSum = etComment.getText().toString().length();
		// 値を返してActivityを終了する
		if (currentSum <= 0) {
			// An empty comment is not saved: the dialog only closes itself, and the method returns
			// with the activity still open.
			new AlertDialog.Builder(this)
					.setMessage(R.string.vj_comment_input_dialog_confirm_none_comment_message)
					.setPositiveButton(R.string.vj_comment_input_dialog_confirm_none_comment_button_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 何もしない
						}
					})
					.create()
					.show();
			return;
		}

		if (currentSum > MAX_COMMENT_LENGTH) {
			// The message resource holds a MAX_LENGTH placeholder that is replaced by the limit.
			// For example, a 141-character comment shows the message with 140. Nothing is
			// truncated, so the user must shorten the text.
			String displayString = getString(R.string.vj_comment_input_dialog_confirm_overflow_comment_message).replace("MAX_LENGTH", String.valueOf(TTTCommentInput.MAX_COMMENT_LENGTH));
			new AlertDialog.Builder(this)
					.setMessage(displayString)
					.setPositiveButton(R.string.vj_comment_input_dialog_confirm_none_comment_button_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 何もしない
						}
					})
					.create()
					.show();
			return;
		}

		// コメント本文文字列(編集後の文字列を返す)
		Intent intent = new Intent();
		// The extras use the same resource-string keys the caller used to send data, so it can
		// read them back; the offsets and marker string are echoed exactly as received.
		intent.putExtra(getString(R.string.vj_intent_dataname_comment_string), etComment.getText().toString());
		intent.putExtra(getString(R.string.vj_intent_dataname_marker_start_offset), this.startoffset);
		intent.putExtra(getString(R.string.vj_intent_dataname_marker_end_offset), this.endoffset);
		intent.putExtra(getString(R.string.vj_intent_dataname_marker_string), this.markerstring);
		setResult(RETUNR_SAVE, intent);
		// Activity finish
		finish();
	}

	/**
	 * Only in comic mode, rewrites the indicator for the new orientation from the stored pageP and
	 * pageL, overriding the percentage text set in onCreate. When editing, the stored number for
	 * that orientation is shown as is.
	 */
	@Override
	public void onConfigurationChanged(Configuration Config) {
		// 親クラスのメソッドを呼ぶ
		super.onConfigurationChanged(Config);

		// コミックモード以外では処理対象外
		if (DataStore.comicmode) {
			int pageIndex = 1;
			if (this.newcoment){
				// 新規コメント作成時
				if (Config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// 横長
					pageIndex = this.pageL;
				}
				else {
					// 縦長
					pageIndex = this.pageP - (this.pageP%2);
					// For a new comment in portrait, pageP loses its odd remainder: 5 becomes 4,
					// while 1 becomes 0 and is clamped here to 1.
					if (pageIndex <= 0) pageIndex = 1;
				}
			}else{
				// 編集の場合
				if (Config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// 横長
					pageIndex = this.pageL;
				} else {
					// 縦長
					pageIndex = this.pageP;
				}
			}
			// 向き反映
			tvIndicator = (TextView) findViewById( R.id.vj_tv_comment_input_information_indicator_string );
			tvIndicator.setText(String.valueOf(pageIndex) + "ページ");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 空のキーボードのサイズを取得
		KeyboardView k = new KeyboardView(this, null);
		int keyBoardHight = k.getHeight();

		// ActivityとXMLを関連付け
		setContentView( R.layout.vj_comment_input );

		// 枠のスペース調整
		setInsets(findViewById(R.id.root_vj_comment_input));

		// 戻るボタンを押した場合のコールバック設定
		setupOnBackPressedCallback();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		this.startoffset = extras.getInt(getString(R.string.vj_intent_dataname_marker_start_offset));
		this.endoffset = extras.getInt(getString(R.string.vj_intent_dataname_marker_end_offset));
		this.markerstring = extras.getString(getString(R.string.vj_intent_dataname_marker_string));

		// 進捗表示
		tvIndicator = (TextView) findViewById( R.id.vj_tv_comment_input_information_indicator_string );
		// The indicator starts with whatever text the caller sent as the percentage extra. The
		// comment view sends its current indicator text, which in comic mode is already a page
		// label.
		tvIndicator.setText( extras.getString( getString( R.string.vj_intent_dataname_content_percentage ) ) );

		// タイトル表示
		tvContentTitle = (TextView) findViewById( R.id.vj_tv_comment_input_information_book_title_string );
		if ( DataStore.comicmode == true)
			tvContentTitle.setText(extras.getString(getString(R.string.vj_intent_dataname_content_title)));
		else
			tvContentTitle.setText(this.markerstring);

		// 入力可能文字数
		tvNumChar = (TextView)findViewById( R.id.vj_tv_comment_input_char_length );
		tvNumChar.setTextColor(Color.DKGRAY);

		// 保存ボタン
		btSaveComment = (Button)findViewById( R.id.vj_bt_comment_input_save );
		btSaveComment.setEnabled(true);
		// キャンセルボタン
		btCancelComment = (Button)findViewById( R.id.vj_bt_comment_input_cancel );


		// コメントのあるなし
		this.commentStr = extras.getString(getString(R.string.vj_intent_dataname_comment_string));
		// Initial counter value. For example, an existing 150-character comment gives -10 and is
		// shown in red; both other branches use dark gray.
		int remainingChar = MAX_COMMENT_LENGTH - this.commentStr.length();
		// 入力可能文字数
		tvNumChar.setText(String.valueOf(remainingChar));

		if ((remainingChar < 0))
			tvNumChar.setTextColor(Color.RED);
		else if (remainingChar == MAX_COMMENT_LENGTH)
			tvNumChar.setTextColor(Color.DKGRAY);
		else
			tvNumChar.setTextColor(Color.DKGRAY);

		// New comment in comic mode: pages are derived from the part containing startoffset. In
		// portrait, partIndex 4 gives pageP 5 and pageL 3. In landscape, partIndex 2 gives pageP 4
		// and pageL 3, while partIndex 0 leaves pageP at 0 and pageL at 1.
		if ( this.commentStr.length() == 0) {
			this.newcoment = true;
			if ( DataStore.comicmode == true ){
				int partIndex = DataStore.dotbook.getPartIndex(this.startoffset);
				Resources res = getResources();
				switch (res.getConfiguration().orientation) {
					case Configuration.ORIENTATION_PORTRAIT: // 縦長
						this.pageP = partIndex + 1;
						this.pageL = (this.pageP / 2) + 1;
						break;
					case Configuration.ORIENTATION_LANDSCAPE: // 横長
						if (partIndex != 0){
							this.pageP = partIndex * 2;
						}
						this.pageL = partIndex + 1;
						break;
				}//switch
			}
		}
		else{
			// Editing: the page numbers come from extras that the comment view already made
			// one-based; a missing key reads as 0.
			this.pageP = extras.getInt("pageP");
			this.pageL = extras.getInt("pageL");
		}



		// コメント入力対象
		etComment = (EditText)findViewById( R.id.vj_et_comment_input_editor );
		// The text is set before the watcher is attached, so loading the existing comment does not
		// fire onTextChanged; the counter was already set above.
		etComment.setText(this.commentStr);
		etComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputed from the whole text on each change. For example, 140 chars gives 0,
				// and 141 gives -1 and turns the counter red. Input is not blocked past the limit;
				// only onCommentSave refuses it.
				int remainingChar = MAX_COMMENT_LENGTH - s.length();
				if ((remainingChar < 0))
					tvNumChar.setTextColor(Color.RED);
				else if (remainingChar == MAX_COMMENT_LENGTH)
					tvNumChar.setTextColor(Color.DKGRAY);
				else
					tvNumChar.setTextColor(Color.DKGRAY);

				tvNumChar.setText(String.valueOf(remainingChar));
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// UIハンドラからのWidthサイズ、Heightサイズを取得
		this.fullscreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		this.fullscreenHeight = getWindowManager().getDefaultDisplay().getHeight();

	}
}
