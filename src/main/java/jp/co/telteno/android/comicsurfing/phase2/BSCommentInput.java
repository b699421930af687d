/*
 * Screen for entering a new page comment or editing an existing one, limited to 140 characters.
 * onCreate reads the MODE extra: VIEW_MAINMENU starts from an empty comment for PAGE_NO, while
 * DETAIL loads a Mark from BSSyncManager by LIST_NO and edits the text stored in its isbn field.
 * afterTextChanged keeps m_nCommentLength and m_fIsEdit current, and saveComment and cancelComment
 * both read those fields. saveComment validates, then calls addMarkSequence or
 * updateCommentSequence; errors go through showDialog ids that onCreateDialog turns into alerts.
 */
package jp.co.telteno.android.comicsurfing.phase2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.Insets;

import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.comicsurfing.BSReader;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.EntryRecord;
import unnamed.Mark;

public class BSCommentInput extends androidx.activity.ComponentActivity implements TextWatcher {
	
	/**
	 * Dialog ids passed to showDialog and matched by the switch in onCreateDialog.
	 */
	private static final int COMMENT_EMPTY = 0;
	private static final int COMMENT_OVER = 1;
	private static final int SYNC_FAILED = 2;
	private static final int COMMENT_SIZE_OVER = 3;
	private static final int SYNC_UPDATE_FAILED = 5;
	
	private int fileNo;
	private String comment = null;
	private String defaultComment = null;
	
	private EditText editText = null;
	private Button save_button = null;
	private SpannableStringBuilder editableText = null;
	private TextView commentLength = null;
	
	/**
	 * True whenever the editor holds at least one character, not only when the text differs from
	 * the starting text; set by afterTextChanged.
	 */
	private boolean m_fIsEdit = false;
	private int m_nCommentLength = 0;
	private Mark m_mark = null;
	
	private String contentsTitle = null;			// コンテンツタイトル
	/**
	 * True only in DETAIL mode; it chooses update over add in saveComment, skips the size check
	 * and sets where the cursor starts.
	 */
	private boolean isUpdate = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 再起動時のインテントかチェック
		if(BSReader.finishIfReboot(this))
			return;

		setupOnBackPressedCallback();	// 戻るキーはコールバックで処理する

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		
		// A mode other than the two below leaves fileNo at 0 and comment null, so the editor
		// starts empty.
		String mode = b.getString("MODE");
		// メインメニュー画面から遷移した場合
		if(mode.equals("VIEW_MAINMENU")){
			fileNo = b.getInt("PAGE_NO");
			comment = "";
		}
		// しおり・付箋履歴画面から遷移した場合
		else if(mode.equals("DETAIL")){
			int no = b.getInt("LIST_NO");
			m_mark = BSSyncManager.getInstance().getMarks().get(no);
			EntryRecord record = m_mark.data;
			// 編集にコメントをセット
			comment = record.isbn;
			// The mark stores its page index as text; a non-numeric value makes Integer.valueOf
			// throw NumberFormatException.
			fileNo = Integer.valueOf(record.name);			// 文字列→数値に変換しておく
			isUpdate = true;
		}
	    
	    setContentView(R.layout.v_c_bsr_main_menu_comment_input);
	    setInsets(findViewById(R.id.comment_input_linear_layout));

	    // ページ番号の表示
	    TextView text =(TextView)findViewById(R.id.page_no);
		// Shows a one-based page number, e.g. fileNo 4 shows "5" followed by the first jump menu
		// option string.
		text.setText(String.valueOf((fileNo + 1))+ ResourceString.getResStringList(ResString.INDEX_JUMPMENU_OPTSTR)[0]);
	    
	    contentsTitle = BSSyncManager.getInstance().getContentTitle();
		text = (TextView)findViewById(R.id.contents_title);
		text.setText(contentsTitle);
	    
	    editText = (EditText)findViewById(R.id.edit_comment);
	    this.getWindow().setSoftInputMode(5);
	    // The listener is attached before setText so that afterTextChanged also runs for the
	    // initial text, setting the length, edit flag and counter.
	    editText.addTextChangedListener(this);
	    editText.setText(comment);
		editableText = (SpannableStringBuilder)editText.getText();
		
		// When editing, the cursor goes after the existing text; a new comment starts at position
		// 0.
		if(isUpdate)
			editText.setSelection(comment.length());
		else
			editText.setSelection(0);
		
    	// 編集前の状態を保持しておく
    	defaultComment = comment;
	    
	    save_button = (Button)findViewById(R.id.save_comment);
	    save_button.setEnabled(true);
	    
		// This may already be set, because the counter update triggered by setText looks the view
		// up on its own.
		commentLength =(TextView)BSCommentInput.this.findViewById(R.id.comment_length);
	}

	/**
	 * Android-15以降 Edge-to-Edge対応
	 * システムバー・ディスプレイカットアウト分のパディングを設定する
	 * 
	 * @param view
	 */
	private void setInsets(View view){
		// Insets are padded only on API 35 and later; older versions keep the layout as declared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(view, new androidx.core.view.OnApplyWindowInsetsListener() {
				@Override @androidx.annotation.NonNull
				public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(@androidx.annotation.NonNull View v, @androidx.annotation.NonNull androidx.core.view.WindowInsetsCompat windowInsets) {
				Insets insets = windowInsets.getInsets(
					androidx.core.view.WindowInsetsCompat.Type.systemBars() | androidx.core.view.WindowInsetsCompat.Type.displayCutout()
				);
				// システムバー、あるいはディスプレイカットアウトと重ならないように画面端にパディングを適用します
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				// 子ビューを処理したので、このWindowInsetsは消費したことにします
				return androidx.core.view.WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}

private void setupOnBackPressedCallback(){
	// Enabled from the start, so every back press goes to cancelComment, which may ask for
	// confirmation instead of closing.
	OnBackPressedCallback callback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			// 本当の戻るボタン押下時の処理
			cancelComment(getEditText(BSCommentInput.this));
		}
	};
	this.getOnBackPressedDispatcher().addCallback(this, callback);
}

	//入力ボタン
	//OKボタン
	public void saveComment(View view){
		// The checks run in order: the size limit (new comments only), sync initialization, empty
		// text, then length. For example, 141 characters passes the first three and shows
		// COMMENT_OVER.
		if(BSSyncManager.getInstance().checkCommentSizeError() && !isUpdate){
			//コメントの容量超過時はエラーダイアログ表示
			showDialog(COMMENT_SIZE_OVER);
		}else if(!BSSyncManager.getInstance().isInitSuccess()){
			//初期化失敗時
			showDialog(SYNC_FAILED);
		}else if(m_nCommentLength == 0){
			//既存のコメントが無い状態で、OKがおされた場合
			showDialog(COMMENT_EMPTY);
		}else if(m_nCommentLength > 140){
			showDialog(COMMENT_OVER);
		}else{
			Intent intent = new Intent();
			boolean result = false;
			int syncFailedId = SYNC_FAILED;				// ｼﾝｸ処理失敗時のダイアログID
			// The text is read again from the editor at save time.
			editableText = (SpannableStringBuilder)editText.getText();
			if(isUpdate){
				m_mark.data.isbn = editableText.toString();
				result = BSSyncManager.getInstance().updateCommentSequence(m_mark);

				// An update failure uses its own dialog so the message names the update rather
				// than the add.
				syncFailedId = SYNC_UPDATE_FAILED;
			}else{
				result = BSSyncManager.getInstance().addMarkSequence(fileNo, editableText.toString());
			}
			if(result==false){
				// RESULT_CANCELED stays set when the failure dialog's OK button finishes the
				// activity.
				setResult(RESULT_CANCELED);
				showDialog(syncFailedId);
			}else
			{
				// Only new comments return PAGE_NO to the caller; edits return an empty intent.
				if(!isUpdate){
				//新規登録の場合
				//戻り先ページ番号を設定しておく
					intent.putExtra("PAGE_NO", fileNo);
				}
				
				setResult(RESULT_OK, intent);
				finish();
			}
		}	
}
	
	//Cancelボタン
	public void cancelComment(View view){
		editableText = (SpannableStringBuilder)editText.getText();
		String current_comment = editableText.toString();

		// Empty text always finishes at once, even when editing, because m_fIsEdit is false at
		// length 0. For example, changing "abc" to "abd" in edit mode asks for confirmation, while
		// clearing all text closes the screen without asking.
		if(!m_fIsEdit) ///入力前の状態でキャンセルボタンがおされたとき
		{
			finish();
		}
		else if(current_comment.length() == 0 && !isUpdate){
			finish();
		}else if(isUpdate && current_comment.equals(defaultComment)){
			finish();
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(BSCommentInput.this);
			builder.setTitle(R.string.v_c_bsr_main_menu_comment_regist);
			builder.setMessage(R.string.v_c_bsr_main_menu_comment_cancel_message);
			//ダイアログOKボタン　タップで入力画面終了
			builder.setPositiveButton(R.string.v_c_bsr_alert_dialog_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					finish();
				}
			});
			//ダイアログCancelボタン　タップで何もしない
			builder.setNegativeButton(R.string.v_c_bsr_alert_dialog_cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					//何もしない
				}
			});
			builder.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The search key is swallowed while the dialog is open; other keys keep
					// default handling, so back dismisses it because it is cancelable.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}else{
						return false;
					}
				 }});
			builder.setCancelable(true);
			//ダイアログの作成を行う
			AlertDialog a_dlg = builder.create();
			//ダイアログを表示する
			a_dlg.show();
		}
	}
	
	/**
	 * length is the number of characters left and goes negative past 140. For example, 150
	 * characters shows -10 in red. The view lookup here is lazy because the first call comes from
	 * setText in onCreate, before commentLength is assigned.
	 */
	private void updateCommentLength(int length){		//現在の文字カウンタ 140 - editableText.length
		if(commentLength == null){
		commentLength =(TextView)findViewById(R.id.comment_length);
		}
		commentLength.setText(String.valueOf(length));
		if(length < 0){							//コメント 140字超フォントカラー赤
			commentLength.setTextColor(Color.RED);
		}
		else{											//140字以下フォントカラーグレー
			commentLength.setTextColor(getResources().getColor(R.color.v_c_bsr_color_gray));
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// The comment field is kept in step with every edit.
		comment = s.toString();
		//入力されている文字からデータカウント
		m_nCommentLength = comment.length();
		//入力可能な文字列から現在入力されている文字列の長さを引く
		int commentCount = 140 - m_nCommentLength;
		//入力文字数が0の場合は未入力状態にする
		if(m_nCommentLength == 0){
			m_fIsEdit = false;
		}else{
			m_fIsEdit = true;
		}
		//カウンタを更新する
		updateCommentLength(commentCount);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	/**
	 * Used by the back callback to pass the editor as cancelComment's View argument, which
	 * cancelComment does not read.
	 */
	public static EditText getEditText(BSCommentInput self){
		return self.editText;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Each id builds a new dialog, and an unknown id returns null. The empty and too-long
		// dialogs only dismiss, so the user can keep typing. The sync and size dialogs finish the
		// activity on OK.
		switch(id){
		//コメント未入力の場合表示
		case COMMENT_EMPTY:
			return new AlertDialog.Builder(BSCommentInput.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.v_c_bsr_error_title)
				.setMessage(R.string.v_c_bsr_main_menu_cooment_empty)
				.setPositiveButton(R.string.v_c_bsr_alert_dialog_ok_en, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						//何もしない
					}
					})
				.create();
		//140文字を超えた場合表示
		case COMMENT_OVER:
			return new AlertDialog.Builder(BSCommentInput.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.v_c_bsr_error_title)
				.setMessage(R.string.v_c_bsr_main_menu_cooment_over)
				.setPositiveButton(R.string.v_c_bsr_alert_dialog_ok_en, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						//何もしない
					}
					})
				.create();
		//サーバー通信エラーが発生した場合表示
		case SYNC_FAILED:
            // These dialogs take their text from ResourceString rather than from layout string
            // resources.
            String dialogTitle = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
            String result = ResourceString.getResString(ResString.SYNC_COMMENT_ADD_FAILED);
			return new AlertDialog.Builder(BSCommentInput.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(dialogTitle)
				.setMessage(result)
				.setPositiveButton(R.string.v_c_bsr_alert_dialog_ok_en, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
					})
				.create();
		//コメント更新時にサーバ通信エラーが発生した場合表示
		case SYNC_UPDATE_FAILED:
			String dialog_title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
			String dialog_message = ResourceString.getResString(ResString.SYNC_COMMENT_UPDATE_FAILED);
			return new AlertDialog.Builder(BSCommentInput.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(dialog_title)
				.setMessage(dialog_message)
				.setPositiveButton(R.string.v_c_bsr_alert_dialog_ok_en, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
					})
				.create();
		//コメントサイズ超過時表示
		case COMMENT_SIZE_OVER:
			String title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
			String message = ResourceString.getResString(ResString.SYNC_COMMENT_SIZE_OVER);
			return new AlertDialog.Builder(BSCommentInput.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.v_c_bsr_alert_dialog_ok_en, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
					})
				.create();
			
		}
		return null;
	}
	
}
