/*
 * Shows the comments attached to the viewer's markers one at a time, with next and back
 * navigation, editing and deletion. onCreate fills commentIndexList with the container positions
 * of commented, compatible markers and picks the entry whose sync index matches the extra.
 * setupView renders the entry at currentSelectedCommentIndex, skipping markers in state 2, and
 * sets both navigation buttons. Editing launches TTTCommentInput with request code 0, and
 * onActivityResult writes the new text back, reloads the viewer's markers and rebuilds the list.
 * Deleting sets state 2 on the shared marker, and returnCodeStock reports any change to the caller
 * on exit.
 */
package jp.co.gartevex.ttt.luna;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;

public class TTTCommentView extends ComponentActivity {
	// コメント表示画面
	// 無し・変更した場合のreturnコード, 戻り値として受け取る。
	public static final int RETURN_CODE_NOACTION = 0;
	public static final int RETURN_CODE_EDITED = 1;
	/**
	 * Starts at RETURN_CODE_NOACTION and becomes RETURN_CODE_EDITED after any deletion or saved
	 * edit. It is the result given on back navigation and when the last comment is deleted.
	 */
	private int returnCodeStock = 0;

	private LinearLayout llGoNext = null;
	private LinearLayout llGoBack = null;
	private Button btGoNext = null;
	private Button btGoBack = null;
	private TextView tvGoNext = null;
	private TextView tvGoBack = null;

	private TextView tvIndicator = null;
	private TextView tvDate = null;
	private TextView tvContentTitleOrSelectedString = null;
	private TextView tvMainComment = null;

	private Button btEdit = null;
	private Button btDelete = null;

	// Viewerが保持するマーカーコンテナ
	private TTTMarkContainer markC = null;
	// コメント付きのマーカーを指す、Container::get(int )メソッドのインデックス値の集合。
	// 要素数は可変、範囲は[0, MarkContainer.size()-1]
	private ArrayList<Integer> commentIndexList = new ArrayList<Integer>();
	// commentIndexList上の、現在表示中のコメントの位置
	private int currentSelectedCommentIndex = -1;

	boolean dialogPositive = false;

	/**
	 * State 2 marks a marker as deleted; the marker stays in the container, where setupView skips
	 * it and onActivityResult preserves it. If a later entry exists, removing the current one
	 * shifts the later entry into the same position, so setupView redraws at the unchanged index
	 * with step 0. When the last entry is deleted, the previous one is shown first and the removal
	 * happens afterwards. The buttons are then recomputed, because setupView judged them against
	 * the longer list. For example, with size 3 at position 2, the view moves to 1, the list drops
	 * to 2, and next is disabled.
	 */
	private void deleteComment() {
		// 選択中のコメントを削除状態にする
		markC.get(commentIndexList.get(currentSelectedCommentIndex)).setState(2);

		// コンテナの書き換えを通知
		returnCodeStock = RETURN_CODE_EDITED;

		// 削除後の表示更新
		if (currentSelectedCommentIndex < commentIndexList.size()-1) {
			// 消去
			commentIndexList.remove(currentSelectedCommentIndex);
			// このままカレントインデックス利用すれば、次のコメントの描画が行われる
			setupView(currentSelectedCommentIndex, 0); // 変化しない
		}
		else {
			// 最後のコメントを消した場合は前のコメントを表示する
			// カレントインデックスをデクリメント
			int temp = currentSelectedCommentIndex--;
			setupView(currentSelectedCommentIndex, -1);
			// 消去
			commentIndexList.remove(temp);
			setEnabledNextButton(hasNextComment(currentSelectedCommentIndex));
			setEnabledBackButton(hasPrevComment(currentSelectedCommentIndex));

		}

		// Once no comments remain, the screen closes with the stored code, which is EDITED at this
		// point.
		if (commentIndexList.size() == 0)  {
			// コメントがなくなったらreturnCodeを返してActivityを終了する
			setResult(returnCodeStock);
			// Activity finish
			finish();
		}

	}


	//
	// MarkContainerを参照するためのgetterメソッド
	//
	public static TTTMarkContainer getMarkerContainer(TTTCommentView activity) { return activity.markC; }
	//
	// commentIndexListを参照するためのgetterメソッド
	//
	public static ArrayList<Integer> getCommentIndexList(TTTCommentView activity) { return activity.commentIndexList; }
	//
	// 現在表示中のコメントがコメントリスト中の何番目にあるのか参照するためのgetterメソッド
	//
	public static int getCurrentSelectedCommentIndex(TTTCommentView activity) { return activity.currentSelectedCommentIndex; }
	//
	// 進捗表示のTextViewを参照するためのgetterメソッド
	//
	public static TextView getTvIndicator(TTTCommentView activity) { return activity.tvIndicator; }

	/**
	 * Returns the matching value itself, which equals markerIndex, not its position in the list;
	 * returns -1 when no entry matches.
	 */
	private int findCommentAtMarkerIndex(int markerIndex) {
		for (int i = 0; i < commentIndexList.size(); i++) {
			int selectedMarkerIndex = commentIndexList.get(i);
			if (selectedMarkerIndex == markerIndex) {
				return selectedMarkerIndex;
			}
		}

		return -1;
	}

	//
	// returnCodeを取得するメソッド
	//
	public static int getReturnCodeStock(TTTCommentView activity) { return activity.returnCodeStock; }



	/**
	 * Maps a list position to a container index, returning -1 for an empty list or for a position
	 * at or past the end.
	 */
	private int getMarkerIndexContainTheComment(int currentCommentIndex) {
		int numCommentAtMarker = commentIndexList.size();
		if (numCommentAtMarker == 0) {
			return -1;
		}

		if (numCommentAtMarker <= currentCommentIndex) {
			return -1;
		}

		return commentIndexList.get(currentCommentIndex);
	}


	/**
	 * True only when the list has at least two entries and currentCommentIndex is between 1 and
	 * size-1. For example, size 3 gives true for positions 1 and 2.
	 */
	private boolean hasPrevComment(int currentCommentIndex) {
		int numCommentAtMarker = commentIndexList.size() - 1;

		if (currentCommentIndex < 0) {
			return false;
		}

		if (numCommentAtMarker <= 0) {
			return false;
		}

		if (numCommentAtMarker - currentCommentIndex < 0) {
			return false;
		}

		if (currentCommentIndex - 1 < 0) {
			return false;
		}

		return true;
	}


	/**
	 * True only when the list has at least two entries and currentCommentIndex is between 0 and
	 * size-2. For example, size 3 gives true for positions 0 and 1. Marker state is not examined.
	 */
	private boolean hasNextComment(int currentCommentIndex) {
		int numCommentAtMarker = commentIndexList.size() - 1;

		if (currentCommentIndex < 0) {
			return false;
		}

		if (numCommentAtMarker <= 0) {
			return false;
		}

		if (numCommentAtMarker - currentCommentIndex < 0) {
			return false;
		}

		if (numCommentAtMarker - (currentCommentIndex + 1) < 0) {
			return false;
		}

		return true;
	}


	/**
	 * Pads for the system bars and display cutout only, with no keyboard inset, and only on API 35
	 * and later.
	 */
	private void setInsets(View root) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
				public @NonNull
				WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
					final Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
					v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}

	// 戻るジェスチャや戻るボタン押下時は、returnCodeを返して終了する。
	private void setupOnBackPressedCallback() {
		// Back always closes the screen with returnCodeStock, so the caller learns about edits and
		// deletions made before leaving.
		OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				setResult(getReturnCodeStock(TTTCommentView.this));
				// Activity finish
				finish();
				return;
			}
		};
		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
		return;
	}

	// インデックスを指定して「進む」（incrementalFlag=1） or 「戻る」（incrementalFlag=-1）方向に表示を更新する
	// 表示できるコメントがあったかどうかを返す
	private boolean setupView(int currentIndex, int incrementalFlag) {
		// Starting at currentIndex, walks the list by incrementalFlag past markers in state 2
		// until it finds a live one, then stores that position as currentSelectedCommentIndex and
		// fills the views. An out-of-range start blanks the texts and disables both buttons.
		// Running off either end, or meeting a null marker, returns false and leaves the views and
		// the current index as they were.
		int targetMarkerIndex = -1;

		// currentIndexが配列のインデクス範囲内にいるかどうかの確認
		if (currentIndex < 0 || commentIndexList.size() <= currentIndex) {
			// 配列外の数字をインデクスとして利用
			tvContentTitleOrSelectedString.setText("");
			tvMainComment.setText("");
			tvDate.setText("");
			// コメントインデックスがそもそも変化していないのでカレントコメントインデックスはいじらない。
			setEnabledNextButton(false);
			setEnabledBackButton(false);

			return false;
		}

		TTTMarker marker = null;
		while (commentIndexList.size() > currentIndex) {
			if (currentIndex < 0) {
				// ０未満のインデックス値になった場合には、返す
				return false;
			}

			targetMarkerIndex = commentIndexList.get(currentIndex);
			marker = markC.get(targetMarkerIndex);
			if (marker == null) {
				return false;
			}

			// 削除済みでないマーカーが見つかれば表示する
			if (marker.getState() != 2) {
				break;
			}

			// 次（または前）のインデックスへ
			currentIndex += incrementalFlag;
		}

		// 表示できるコメントが見つからなかった
		if (commentIndexList.size() <= currentIndex) {
			return false;
		}

		// インデックス情報を保持
		currentSelectedCommentIndex = currentIndex;

		int percentage = 0;
		if (DataStore.comicmode) {
			int pages = marker.getComicPage();
			// In view mode 2 the page is halved and rounded up, then shown one-based: page 5
			// becomes 3 and is shown as 4.
			if(DataStore.viewmode == 2)pages = (pages / 2) + (pages % 2);
			tvIndicator.setText(String.valueOf(pages + 1) + getString(R.string.vj_tab_item_word_page));
			// 漫画であればタイトル表示
			tvContentTitleOrSelectedString.setText(InstanceBridge.viewerinst.contentTitle);
		}
		else {
			// Outside comic mode, the indicator shows the reading percentage at the marker's start
			// offset.
			percentage = DataStore.getCurrentPercent(marker.getMarkerStartOffset());

			tvIndicator.setText(String.valueOf(percentage) + "%");
			tvContentTitleOrSelectedString.setText(marker.getMarkerString());
		}

		tvMainComment.setText(marker.getCommentString());


		// The update date is shown cut to its first 19 characters; shorter strings are shown as
		// they are.
		String updateDate = marker.getUpdateDate();
		String views = "";
		if(updateDate.length() > 19){
			// 文字数が多い場合は、カットする
			views = updateDate.substring(0,19);
		}
		else{
			views = updateDate;
		}
		tvDate.setText(views);

		// The buttons are refreshed from the stored position, so they reflect where the walk
		// stopped rather than where it began.
		setEnabledNextButton(hasNextComment(currentSelectedCommentIndex));
		setEnabledBackButton(hasPrevComment(currentSelectedCommentIndex));
		return true;
	}

	/**
	 * Keeps the holder layout and its button in the same enabled state.
	 */
	private void setEnabledNextButton(boolean setting) {
		llGoNext.setEnabled(setting);
		btGoNext.setEnabled(setting);
	}

	private void setEnabledBackButton(boolean setting) {
		llGoBack.setEnabled(setting);
		btGoBack.setEnabled(setting);
	}

	/**
	 * Request code 0 is the edit screen started by the edit button. Any result other than
	 * RETUNR_CANCEL is read as a saved comment; its text is written into the current marker and
	 * pushed to the viewer.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 編集画面から帰ってきたとき
		if (requestCode == 0) {
			if (resultCode != TTTCommentInput.RETUNR_CANCEL) {
				// 結果を受け取る

				// 受け取ったデータ:修正されたコメント本文を取得
				String recievedCommentString = data.getStringExtra(getString(R.string.vj_intent_dataname_comment_string));
				// テキスト更新
				tvMainComment.setText(recievedCommentString);


				// マーカーのコメントを更新
				TTTMarker editMarker = markC.get(commentIndexList.get(currentSelectedCommentIndex));
				editMarker.setCommentString(recievedCommentString);

				// Viewerに更新が必要なことを伝える
				returnCodeStock = RETURN_CODE_EDITED;

				// Viewerにある既存のコメントマーカー情報を更新
				InstanceBridge.viewerinst.updateMaker(editMarker);
				// 削除済みのコメントを覚えておき、読み直した後も削除状態にする
				ArrayList<String> deleted = new ArrayList<String>();
				// Deleted markers are remembered by input date before loadMark and matched by that
				// date afterwards to set state 2 again. A marker sharing an input date with a
				// deleted one is therefore also marked deleted.
				for (int i = 0; i < markC.size(); i++) {
					if (markC.get(i).getState() == 2) deleted.add(markC.get(i).getInputDate());
				}
				// そのままリソースも更新
				InstanceBridge.viewerinst.loadMark();
				for (int i = 0; i < markC.size(); i++) {
					if (deleted.contains(markC.get(i).getInputDate())) markC.get(i).setState(2);
				}

				InstanceBridge.viewerinst.requestReDraw = true;

				// updateDateの取得、反映
				String updateDate = editMarker.getUpdateDate();
				String views = "";
				if(updateDate.length() > 19){
					// 文字数が多い場合は、カットする
					views = updateDate.substring(0,19);
				}
				else{
					views = updateDate;
				}
				tvDate.setText(views);

				// コメントのインデックスリストを作り直す
				commentIndexList.clear();
				// Unlike in onCreate, the rebuilt list also leaves out markers in state 2, so
				// positions can shift. The view then moves to the last entry rather than the
				// edited one, and an empty list blanks the view.
				for (int i = 0; i < markC.size(); i++) {
					String commentString = markC.get(i).getCommentString();
					if (commentString.length() > 0) {
						if (markC.get(i).getContentCompatibility() && markC.get(i).getState() != 2) {
							commentIndexList.add(i);
						}
					}
				}

				// コメントのある最後のインデクス位置を表示するように更新
				setupView(commentIndexList.size() - 1, +1);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration Config) {
		// 親クラスのメソッドを呼ぶ
		super.onConfigurationChanged(Config);

		// コミックモード以外では処理対象外
		if (DataStore.comicmode) {
			// In comic mode, the current marker's zero-based page is relabeled for the new
			// orientation. Landscape halves it rounding up, so page 5 shows as 4, while portrait
			// shows it as 6. Unlike setupView, this keys on orientation, not on viewmode.
			int pageP = markC.get(commentIndexList.get(currentSelectedCommentIndex)).getComicPage();

			int pageIndex = pageP;
			if (Config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横長
				pageIndex = pageP / 2;
				pageIndex = pageIndex + pageP % 2;
			} else {
				// 縦長
				pageIndex = pageP;
			}

			tvIndicator.setText(String.valueOf(pageIndex + 1) + getString(R.string.vj_tab_item_word_page));
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Viewerが保持するMarkerContainer
		markC = InstanceBridge.viewerinst.markerContainer;

		// FullScreen表示に設定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// ActivityとXMLを関連付け
		setContentView( R.layout.vj_comment_view );

		// 枠のスペース調整
		setInsets(findViewById(R.id.root_vj_comment_view));

		// 戻るボタンを押した場合のコールバック設定
		setupOnBackPressedCallback();


		llGoBack = (LinearLayout)findViewById(R.id.vj_ll_comment_view_go_back_button_holder);
		llGoNext = (LinearLayout)findViewById(R.id.vj_ll_comment_view_go_next_button_holder);
		btGoBack = (Button) findViewById(R.id.vj_bt_comment_view_go_back);
		btGoNext = (Button) findViewById(R.id.vj_bt_comment_view_go_next);

		// 目次番号と日付を表示する領域
		tvIndicator = (TextView) findViewById( R.id.vj_tv_tab_content_item_indicator_string );
		tvDate = (TextView) findViewById( R.id.vj_tv_tab_content_item_date_string );

		// 本のタイトルもしくは選択文字列
		tvContentTitleOrSelectedString = (TextView) findViewById( R.id.vj_tv_tab_content_item_main_string );
		// コメント本文
		tvMainComment = (TextView) findViewById( R.id.vj_tv_comment_view_comment_string );
		// 編集ボタン
		btEdit = (Button) findViewById( R.id.vj_bt_comment_view_edit );

		// 編集ボタンにイベントハンドラを設定
		btEdit.setOnClickListener(new View.OnClickListener() {
			// Sends the current marker's comment, marker text, indicator text and list position to
			// the input screen. In comic mode it adds pageP and pageL one-based; for example, page
			// 5 gives pageP 6 and pageL 4.
			public void onClick(View v) {

				// コメント入力画面に渡す情報
				Intent intent = new Intent();

				intent.setClass(TTTCommentView.this, TTTCommentInput.class);

				intent.putExtra( getString( R.string.vj_intent_dataname_content_title ), InstanceBridge.viewerinst.contentTitle );
				intent.putExtra( getString( R.string.vj_intent_dataname_content_percentage ), TTTCommentView.getTvIndicator(TTTCommentView.this).getText());
				intent.putExtra( getString( R.string.vj_intent_dataname_selected_comment_index ),  TTTCommentView.getCurrentSelectedCommentIndex( TTTCommentView.this));
				intent.putExtra( getString( R.string.vj_intent_dataname_comment_string ), TTTCommentView.getMarkerContainer( TTTCommentView.this ).get( TTTCommentView.getCommentIndexList( TTTCommentView.this ).get( TTTCommentView.getCurrentSelectedCommentIndex( TTTCommentView.this ) ) ).getCommentString());
				intent.putExtra( getString( R.string.vj_intent_dataname_marker_string ), TTTCommentView.getMarkerContainer(TTTCommentView.this).get(TTTCommentView.getCommentIndexList(TTTCommentView.this).get(TTTCommentView.getCurrentSelectedCommentIndex(TTTCommentView.this))).getMarkerString());
				if (DataStore.comicmode == true) {
					int pageP = TTTCommentView.getMarkerContainer(TTTCommentView.this).get(TTTCommentView.getCommentIndexList(TTTCommentView.this).get(TTTCommentView.getCurrentSelectedCommentIndex(TTTCommentView.this))).getComicPage();
					int pageL = pageP / 2;
					pageL = pageL + pageP % 2;
					intent.putExtra("pageP", pageP + 1);
					intent.putExtra("pageL", pageL + 1);
				}
				// Request code 0 is the value onActivityResult checks for.
				startActivityForResult(intent, 0);
			}
		});


		// 消去ボタン
		btDelete = (Button) findViewById( R.id.vj_bt_comment_view_delete );
		// 消去ボタンにイベントハンドラを設定
		btDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick( View v ) {

				dialogPositive = false;

				new AlertDialog.Builder(TTTCommentView.this)
						.setMessage(R.string.vj_comment_view_delete_dialog_message)
						.setPositiveButton(R.string.vj_comment_view_delete_dialog_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion happens only after confirmation; the negative button or
								// dismissing the dialog leaves everything as it is.
								requestDeleteComment(TTTCommentView.this);
							}
						})
						.setNegativeButton(R.string.vj_comment_view_delete_dialog_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 何もしない
							}
						})
						.setCancelable(true)
						.create()
						.show();
			}
		});

		// コメントがあり互換性のあるマーカーのインデックスを保持
		for (int i = 0; i < markC.size(); i++) {
			// Collects every marker with a non-empty comment and content compatibility. Markers
			// already in state 2 are not filtered here, but setupView skips them.
			if (markC.get(i).getCommentString().length() > 0) {
				if (markC.get(i).getContentCompatibility()) {
					commentIndexList.add(i);
				}
			}
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// 表示するコメントのIndex番号を取得
		this.currentSelectedCommentIndex = -1;
		// The extra is matched against each marker's correspondingIndexAtSyncModule, not against
		// list positions, and the last match wins. With no match the index stays -1, so setupView
		// blanks the view and disables navigation.
		int tempIndex = extras.getInt(getString(R.string.vj_intent_dataname_selected_comment_index));
		for(int i = 0; i < commentIndexList.size(); i ++) {
			if (markC.get(this.commentIndexList.get(i)).correspondingIndexAtSyncModule == tempIndex) {
				currentSelectedCommentIndex = i;
			}
		}
		// 表示
		setupView(currentSelectedCommentIndex, +1);
	}

	/**
	 * Static entry point the delete dialog's listener uses to reach deleteComment.
	 */
	public static void requestDeleteComment(TTTCommentView activity){
		activity.deleteComment();
	}

	/**
	 * Steps forward, and setupView skips deleted markers in the same direction; the next button is
	 * enabled only when a later position exists.
	 */
	public void onGoNextClicked(View view){
		// 次のコメントへ
		currentSelectedCommentIndex = currentSelectedCommentIndex + 1;
		setupView(currentSelectedCommentIndex, +1);
	}

	/**
	 * Steps backward, and setupView skips deleted markers toward the start; the back button is
	 * enabled only from position 1 onward.
	 */
	public void onGoBackClicked(View view){
		// 前のコメントへ
		currentSelectedCommentIndex = currentSelectedCommentIndex - 1;
		setupView(currentSelectedCommentIndex, -1);
	}

}
