/*
 * Runs the reader's main-menu overlay: a toolbar of menu items, the title, author and progress
 * indicator, a page seek bar, jump-to-end buttons, a bookmark toggle and a quick-action popup of
 * display settings. Each exit path picks a RETURN_CODE_* value with setResult and then finishes.
 * While the menu is open, the seek bar and jump buttons move pages in InstanceBridge.viewerinst
 * and read the static DataStore directly. onCreate builds the views and, through initiateSeekBar,
 * records the starting position in historyBackOffset. onWindowFocusChanged computes the tap areas
 * and wires the jump buttons, and exitMainMenu stores a history entry when the position has moved.
 */
package jp.co.gartevex.ttt.luna;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.js.TChunkItem;
import jp.co.gartevex.ttt.luna.quickaction.widget.TTTQuickActionViewWrapper;

import unnamed.ListUtils;
import unnamed.QuickActionItem;
import unnamed.QuickActionPopup;

/**
 * Main menu screen: toolbar, indicator, seek bar and page buttons.
 */
public class TTTMainMenu extends ComponentActivity {

	/** 戻り値：キャンセル. */
	public static final int RETURN_CODE_CANCEL = 0;

	/** 戻り値：本棚戻る. */
	public static final int RETURN_CODE_RETURN_TO_BOOKSHELF = RETURN_CODE_CANCEL + 1;

	/** 戻り値：コメント. */
	public static final int RETURN_CODE_COMMENT = RETURN_CODE_RETURN_TO_BOOKSHELF + 1;

	/** 戻り値：しおりON. */
	public static final int RETURN_CODE_BOOKMARK_ON = RETURN_CODE_COMMENT + 1;

	/** 戻り値：しおりOFF. */
	public static final int RETURN_CODE_BOOKMARK_OFF = RETURN_CODE_BOOKMARK_ON + 1;

	/** 戻り値：表示. */
	public static final int RETURN_CODE_DISPLAY = RETURN_CODE_BOOKMARK_OFF + 1;

	/** 戻り値：効果. */
	public static final int RETURN_CODE_DISPLAY_EFFECT = RETURN_CODE_DISPLAY + 1;

	/** 戻り値：フォント. */
	public static final int RETURN_CODE_FONT = RETURN_CODE_DISPLAY_EFFECT + 1;

	/** 戻り値：カラー. */
	public static final int RETURN_CODE_COLOR = RETURN_CODE_FONT + 1;

	/** 戻り値：オーバーフローメニュー表示. */
	public static final int RETURN_CODE_SHOW_OPTION_MENU = RETURN_CODE_COLOR + 1;

	// メインメニュー

	/** 戻り値：コンテンツ一覧. */
	public static final int RETURN_CODE_MENU_CONTENT_LIST = RETURN_CODE_SHOW_OPTION_MENU + 1;

	/** 戻り値：コミックコンテンツ一覧. */
	public static final int RETURN_CODE_MENU_CONTENT_LIST_COMIC = RETURN_CODE_MENU_CONTENT_LIST + 1;

	/** 戻り値：ページ指定. */
	public static final int RETURN_CODE_MENU_CONTENT_PAGE = RETURN_CODE_MENU_CONTENT_LIST_COMIC + 1;

	/** 戻り値：全文検索. */
	public static final int RETURN_CODE_MENU_CONTENT_SEARCH = RETURN_CODE_MENU_CONTENT_PAGE + 1;

	/** 戻り値：コンテンツ同期. */
	public static final int RETURN_CODE_MENU_SYNC = RETURN_CODE_MENU_CONTENT_SEARCH + 1;

	/** 戻り値：履歴多重. */
	public static final int RETURN_CODE_MENU_GOBACK_HISTORY = RETURN_CODE_MENU_SYNC + 1;

	/** 戻り値：履歴多重. */
	public static final int RETURN_CODE_MENU_FORWARD_HISTORY = RETURN_CODE_MENU_GOBACK_HISTORY + 1;

	/** 戻り値：しおり一覧. */
	public static final int RETURN_CODE_MENU_BOOKMARK = RETURN_CODE_MENU_FORWARD_HISTORY + 1;

	/** 戻り値：コンテンツ情報. */
	public static final int RETURN_CODE_MENU_INFO = RETURN_CODE_MENU_BOOKMARK + 1;

	// View Variables
	/** 初期化済みフラグ. */
	private boolean initiated = false;

	/** Seek bar for pages. */
	private SeekBar sbSeekPage = null;

	/** Tap-able Area Array. */
	private Rect[] tapableArea = new Rect[2];

	// button
	/** Display preference. */
	private ImageButton btDisplayPreference;

	/** Return to Book Shelf. */
	private ImageButton btReturnBookShelf = null;

	/** Book mark. */
	private ImageButton tbBookMark = null;

	/** Annotation. */
	private ImageButton btComment = null;

	/** Go to Last page. */
	private ImageButton btGoToLeft;

	/** Go to First page. */
	private ImageButton btGoToRight;

	/** Progressive ratio */
	private TextView tvIndicator;

	/** Content Title. */
	private TextView tvContentTitle;

	/** Content Author Name. */
	private TextView tvContentAuthor;

	/** Tool Bar. */
	private Toolbar mToolbar = null;

	/** コンテンツの現在地を示す. */
	private long content_position = 0;

	/** QuickActionPopup. */
	private QuickActionPopup quickActionBar = null;

	/** History Back. */
	private long historyBackOffset = -1;

	/**
	 * On a configuration change such as rotation, the menu closes with RETURN_CODE_CANCEL only if
	 * initiated is already true; a change that arrives while initiated is false just sets the
	 * flag. Because onWindowFocusChanged also sets initiated, any change after the window has had
	 * focus closes the menu.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 回転の際はメインメニューを閉じます。
		// (初期化が1回目の時は表示後の回転となるので除外判定しています。)
		if (initiated) {
			setResult(RETURN_CODE_CANCEL);
			finish();
			initiated = false;
		} else {
			initiated = true;
		}
	}

	/**
	 * QuickActionPopupからの終了フラグ
	 */
	boolean selectecQAItem = false;

	/** Create Main Menu Screen. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト指定
		setContentView(R.layout.vj_main_menu);
		// This must follow setContentView, because the root view it pads only exists once the
		// layout is inflated.
		setInsets(findViewById(R.id.root_vj_main_menu));

		// BackKeyをフック
		setupOnBackPressedCallback();

		// 初期化
		mToolbar = (Toolbar) findViewById(R.id.vj_ll_main_menu_toolbar);
		// DataStore.comicmode selects which toolbar menu is inflated, and the findItem lookups
		// later in onCreate work on that menu.
		if (DataStore.comicmode == true) {
			mToolbar.inflateMenu(R.menu.vj_main_toolbar_menu_comic);
		} else {
			mToolbar.inflateMenu(R.menu.vj_main_toolbar_menu);
		}

		// ツールバーのメニュー
		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			// Every toolbar item becomes a result code through setMainMenuResult, and the menu
			// closes at once without going through exitMainMenu.
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// 選択されたメニューのID
				int selectedItemId = item.getItemId();

				// 結果をセット
				setMainMenuResult(selectedItemId);

				// メインメニューを終了
				finish();

				return false;
			}
		});

		LayoutInflater.from(this);

		// QuickAction作成
		prepareQuickAction();

		sbSeekPage = (SeekBar) findViewById(R.id.vj_sb_main_menu_seekpage);
		Drawable d;
		// The inverted drawable is used when isNextL2R is true, which matches the reversed
		// progress mapping that initiateSeekBar applies in that case.
		if (DataStore.isNextL2R() == false) {
			d = getResources().getDrawable(R.drawable.vj_main_seekbar_style);
		} else {
			d = getResources().getDrawable(R.drawable.vj_main_seekbar_invert_style);
		}
		sbSeekPage.setProgressDrawable(d);

		btDisplayPreference = (ImageButton) findViewById(R.id.vj_bt_main_menu_display_preference);
		btDisplayPreference.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is anchored to the tapped button; closing the menu from it depends on
				// the dismiss listener set in prepareQuickAction.
				quickActionBar.show(v);
			}
		});

		btReturnBookShelf = (ImageButton) findViewById(R.id.vj_bt_main_menu_return_shelf);
		btReturnBookShelf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// exitMainMenu is used here rather than a bare finish so that a page move made
				// inside the menu is recorded as history.
				exitMainMenu(RETURN_CODE_RETURN_TO_BOOKSHELF);
			}
		});

		btGoToLeft = (ImageButton) findViewById(R.id.vj_bt_main_menu_to_left);

		btGoToRight = (ImageButton) findViewById(R.id.vj_bt_main_menu_to_right);

		tvContentTitle = (TextView) findViewById(R.id.vj_tv_main_menu_title);
		tvContentAuthor = (TextView) findViewById(R.id.vj_tv_main_menu_author);
		tvIndicator = (TextView) findViewById(R.id.vj_tv_main_menu_indicator);

		// bookmark
		tbBookMark = (ImageButton) findViewById(R.id.vj_tb_main_menu_bookmark);
		btComment = (ImageButton) findViewById(R.id.vj_bt_main_menu_comment);

		// nullポインタ対策
		Bundle b = getIntent().getExtras();
		// Each of the three extras falls back to an empty string when absent, so setText never
		// receives null.
		String titleName = b.getString(getString(R.string.vj_intent_dataname_content_title)) != null
				? b.getString(getString(R.string.vj_intent_dataname_content_title))
				: "";
		String titleAuthor = b.getString(getString(R.string.vj_intent_dataname_content_author)) != null
				? b.getString(getString(R.string.vj_intent_dataname_content_author))
				: "";
		String indicator = b.getString(getString(R.string.vj_intent_dataname_content_percentage)) != null
				? b.getString(getString(R.string.vj_intent_dataname_content_percentage))
				: "";
		tvContentTitle.setText(titleName);
		tvContentAuthor.setText(titleAuthor);
		tvIndicator.setText(indicator);

		MenuItem syncMenu = mToolbar.getMenu().findItem(R.id.vj_tb_main_menu_sync);
		// The nosync flag hides the sync item entirely. Otherwise a false or missing sync status
		// leaves the item visible but disabled.
		if (b.getBoolean(getString(R.string.vj_intent_dataname_nosync), false)) {
			syncMenu.setVisible(false);
		} else if (!b.getBoolean(getString(R.string.vj_intent_dataname_sync_status), false)) {
			// 同期disable
			syncMenu.setEnabled(false);
		}

		// ジャンプするページ情報無い場合はFalse
		if (!DataStore.enableBackPages())
			mToolbar.getMenu().findItem(R.id.vj_tb_main_menu_goback_history).setEnabled(false);
		// The forward-history check runs only outside comic mode, so in comic mode the forward
		// item keeps whatever enabled state the inflated menu gives it.
		if (!DataStore.comicmode && !DataStore.enableForwardPages()) {
			mToolbar.getMenu().findItem(R.id.vj_tb_main_menu_forward_history).setEnabled(false);
		}

		// A missing extra counts as false, so the icon starts in the off state.
		changeBookMarkState(b.getBoolean(getString(R.string.vj_intent_dataname_current_page_has_bookmark)));

		// put Interface Parts
		// needed init Seek bar
		initiateSeekBar();

		// 起動元に寄ってオーバーフローメニュー表示
		if (b.getBoolean(getString(R.string.vj_intent_dataname_show_menu), false)) {
			// The overflow menu opens immediately only when the caller asks for it through this
			// extra.
			mToolbar.showOverflowMenu();
		}
	}

	/**
	 * キー操作
	 * 
	 */
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {

		// The hardware menu key opens the toolbar overflow and consumes the event; every other key
		// goes to the default handling.
		switch (keyCode) {
		// MenuKey
			case KeyEvent.KEYCODE_MENU :
				mToolbar.showOverflowMenu();
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Show QuickActionPopup.
	 * 
	 */
	public void onShowBar(View v) {
		// Shows the same quick-action popup as the display preference button, anchored to the
		// given view.
		quickActionBar.show(v);
	}

	// タップ範囲外であれば終了する
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Only ACTION_DOWN is checked. A press outside both bar rectangles closes the menu with
		// RETURN_CODE_CANCEL. This relies on tapableArea having been filled by
		// onWindowFocusChanged.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				if (!isTapableArea(x, y)) {
					exitMainMenu(RETURN_CODE_CANCEL);
				}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * bookmark touched.
	 */

	public void onBookmarkClicked(View view) {
		// The number of bookmarks on the current page chooses the action: zero adds one, exactly
		// one removes it directly, and more than one asks for confirmation before removing them
		// all.
		final int[] bookmarks = InstanceBridge.viewerinst.getCurrentPageBookmarks();

		if (bookmarks.length == 0) {
			// 100個以上はだめ
			if (InstanceBridge.viewerinst.bookmarkContainer.size() >= 100) {
				new AlertDialog.Builder(this).setMessage(R.string.vj_bookmark_limit_dialog_message)
						.setPositiveButton(R.string.vj_bookmark_limit_dialog_button,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
						.create().show();
				return;
			}

			// 現在のページにbookmarkがなければbookmark加える
			InstanceBridge.viewerinst.callbackAddBookmark();

			// The icon is switched on here, after the viewer has been told through
			// callbackAddBookmark.
			changeBookMarkState(true);
		} else if (bookmarks.length > 1) {
			// The confirm handler reads the page's bookmarks again instead of using the outer
			// array. Pressing the negative button or cancelling the dialog sets the icon back on,
			// because nothing was removed.
			new AlertDialog.Builder(this)
					.setTitle(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_title)
					.setMessage(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_message)
					.setPositiveButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									final int[] bookmarks = InstanceBridge.viewerinst.getCurrentPageBookmarks();
									// Bookmarks are removed from the last array element to the
									// first, in the same order as the single-bookmark branch.
									for (int i = bookmarks.length - 1; i >= 0; --i) {
										InstanceBridge.viewerinst.removeBookmark(bookmarks[i]);
									}
									changeBookMarkState(false);
									InstanceBridge.viewerinst.callbackRemoveBookmark();
								}
							})
					.setNegativeButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									changeBookMarkState(true);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							changeBookMarkState(true);
						}
					}).create().show();

		} else {
			// 現在のページにbookmarkがあれば削除
			for (int i = bookmarks.length - 1; i >= 0; --i) {
				// This branch is reached only with exactly one bookmark, so the loop runs once.
				// After it, the icon turns off and the viewer is notified.
				InstanceBridge.viewerinst.removeBookmark(bookmarks[i]);
			}
			changeBookMarkState(false);
			// bookmark削除をViewer側にcallback
			InstanceBridge.viewerinst.callbackRemoveBookmark();
		}
	}

	/**
	 * This closes with the comment code directly and, unlike exitMainMenu, records no history
	 * entry.
	 */
	public void onCommentClicked(View view) {
		setResult(RETURN_CODE_COMMENT);
		finish();
	}

	/**
	 * touched tapable area check.
	 * 
	 * @param x
	 * @param y
	 * @return boolean
	 */
	private boolean isTapableArea(int x, int y) {
		// The bounds are inclusive on every side. For example, with an upper bar of 1080×150, a
		// tap at (540, 150) still counts as inside and keeps the menu open.
		for (int i = 0; i < tapableArea.length; i++) {
			if (tapableArea[i].left <= x && x <= tapableArea[i].right && tapableArea[i].top <= y
					&& y <= tapableArea[i].bottom) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prepare QuickActionPopup.
	 * 
	 */
	private void prepareQuickAction() {
		// The flag is cleared so that only a selection made in this popup lets the dismiss
		// listener finish the activity.
		selectecQAItem = false;
		quickActionBar = new TTTQuickActionViewWrapper(this, false);

		// 1個目
		QuickActionItem qaShow = new QuickActionItem();
		qaShow.icon = getResources().getDrawable(R.drawable.v_t_quick_action_display_screen);
		String platen = getText(R.string.vj_main_menu_quick_display).toString();
		qaShow.title = platen;
		qaShow.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectecQAItem = true;
				setResult(RETURN_CODE_DISPLAY);
				quickActionBar.dismiss();
			}
		};

		// 2個目
		QuickActionItem qaEffects = new QuickActionItem();
		qaEffects.icon = getResources().getDrawable(R.drawable.v_t_quick_action_display_effect);
		String effect = getText(R.string.vj_main_menu_quick_display_effect).toString();
		qaEffects.title = effect;
		qaEffects.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectecQAItem = true;
				setResult(RETURN_CODE_DISPLAY_EFFECT);
				quickActionBar.dismiss();
			}
		};

		// 3こ目
		QuickActionItem qaFont = new QuickActionItem();
		qaFont.icon = getResources().getDrawable(R.drawable.v_t_quick_action_display_font);
		String font = getText(R.string.vj_main_menu_quick_font).toString();
		qaFont.title = font;
		qaFont.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectecQAItem = true;
				setResult(RETURN_CODE_FONT);
				quickActionBar.dismiss();
			}
		};

		// 4個目
		QuickActionItem qaColor = new QuickActionItem();
		qaColor.icon = getResources().getDrawable(R.drawable.v_t_quick_action_display_color);
		String color = getText(R.string.vj_main_menu_quick_color).toString();
		qaColor.title = color;
		qaColor.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectecQAItem = true;
				setResult(RETURN_CODE_COLOR);
				quickActionBar.dismiss();
			}
		};

		quickActionBar.addQuickAction(qaShow);
		quickActionBar.addQuickAction(qaEffects);
		quickActionBar.addQuickAction(qaFont);
		// Tapping outside the popup dismisses it without a selection; selectecQAItem stays false,
		// so the menu remains open. A selected item has already set its result, and finishing here
		// returns that result.
		quickActionBar.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (selectecQAItem) {
					finish();
				}
			}
		});
	}

	/**
	 * After created Main Menu Bar, using onWindowFocusChanged
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus is ignored. Each time focus is regained, the fullscreen flag, button
		// visibility, tap areas and jump-button listeners are all set up again.
		if (!hasFocus) {
			return;
		}
		// メインメニューを全画面モードに変更
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Comic mode hides the display preference button; every other mode hides the comment
		// button.
		if (DataStore.comicmode == true) {
			findViewById(R.id.vj_bt_main_menu_display_preference).setVisibility(View.GONE);
		} else {
			findViewById(R.id.vj_bt_main_menu_comment).setVisibility(View.GONE);
		}

		// メインメニュー ユーザーエリア定義
		LinearLayout upperBar = (LinearLayout) findViewById(R.id.vj_ll_main_menu_upper);
		LinearLayout lowerBar = (LinearLayout) findViewById(R.id.vj_ll_main_menu_lower);

		Rect rectgle = new Rect();
		Display display = getWindowManager().getDefaultDisplay();
		// 右と下のみ設定する
		rectgle.right = display.getWidth();
		rectgle.bottom = display.getHeight();

		// Tap-able Area
		tapableArea[0] = new Rect(0, 0, upperBar.getWidth(), upperBar.getHeight());
		// The lower rectangle is anchored to the display's bottom edge. For example, a display
		// height of 1920 and a lower bar height of 200 give a rectangle from y = 1720 to y = 1920.
		tapableArea[1] = new Rect(0, rectgle.bottom - lowerBar.getHeight(), lowerBar.getWidth(), rectgle.bottom);

		// 左右ボタンのリスナー設定
		initiateLRButtons();

		// Setting the flag here means a later configuration change closes the menu in
		// onConfigurationChanged.
		initiated = true;
	}

	private void initiateLRButtons() {

		// The left button jumps to the end of the content when pages advance left to right, and to
		// the start otherwise. The right button does the mirror of this.
		btGoToLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int offset;
				if (DataStore.isNextL2R()) {
					// Obtain the last part start offset from TableOfContents data
					if (DataStore.comicmode) {
						// In comic mode, the position becomes the last part's index, the indicator
						// shows "N/N", and the viewer offset comes from chunk.start of the element
						// that ListUtils.getElement(1, …) returns.
						content_position = DataStore.dotbook.partsList.list.size() - 1;
						offset = ((TChunkItem) ListUtils.getElement(1, DataStore.dotbook.partsList.list))
								.chunk.start;
						tvIndicator.setText(String.valueOf(DataStore.dotbook.partsList.list.size()) + "/"
								+ String.valueOf(DataStore.dotbook.partsList.list.size()));
					} else {
						// In text mode, the last in-body offset (body size − 1) is converted to an
						// absolute offset, which serves both as the stored position and as the
						// viewer target.
						content_position = DataStore
								.convertInBodyOffsetToAbsOffset(DataStore.getBodySize() - 1);
						offset = (int) content_position;
						tvIndicator.setText("100%");
					}
				} else {
					// Obtain the first part start offset from TableOfContents data
					content_position = 0;
					// Jumping to the start uses absolute offset 0, and the indicator shows "1/N"
					// or "0%".
					offset = 0;
					if (DataStore.comicmode) {
						tvIndicator.setText("1/" + String.valueOf(DataStore.dotbook.partsList.list.size()));
					} else {
						tvIndicator.setText("0%");
					}
				}

				// Seek Barを左に
				sbSeekPage.setProgress(0);
				// The viewer moves immediately, and the bookmark icon and jump buttons are then
				// refreshed from the new page.
				InstanceBridge.viewerinst.setPagesByAbsOffset(offset);

				int[] pageBookmarks = InstanceBridge.viewerinst.getCurrentPageBookmarks();
				if (pageBookmarks.length > 0) {
					changeBookMarkState(true);
				} else {
					changeBookMarkState(false);
				}

				// 遷移タブの有効無効一括処理
				setBtStatus();
			}

		});

		btGoToRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int offset;
				if (DataStore.isNextL2R() == false) {
					// Obtain the last part start offset from TableOfContents data
					if (DataStore.comicmode) {
						content_position = DataStore.dotbook.partsList.list.size() - 1;
						offset = ((TChunkItem) ListUtils.getElement(1, DataStore.dotbook.partsList.list))
								.chunk.start;
						tvIndicator.setText(String.valueOf(DataStore.dotbook.partsList.list.size()) + "/"
								+ String.valueOf(DataStore.dotbook.partsList.list.size()));
					} else {
						content_position = DataStore
								.convertInBodyOffsetToAbsOffset(DataStore.getBodySize() - 1);
						offset = (int) content_position;
						tvIndicator.setText("100%");
					}
				} else {
					// Obtain the first part start offset from TableOfContents data
					content_position = 0;
					offset = 0;
					if (DataStore.comicmode) {
						tvIndicator.setText("1/" + String.valueOf(DataStore.dotbook.partsList.list.size()));
					} else {
						tvIndicator.setText("0%");
					}
				}

				// Seek Barを右に
				sbSeekPage.setProgress(sbSeekPage.getMax());
				InstanceBridge.viewerinst.setPagesByAbsOffset(offset);

				int[] pageBookmarks = InstanceBridge.viewerinst.getCurrentPageBookmarks();
				if (pageBookmarks.length > 0) {
					changeBookMarkState(true);
				} else {
					changeBookMarkState(false);
				}

				// 遷移タブの有効無効一括処理
				setBtStatus();
			}
		});
	}

	/**
	 * The current position is packed into one long: the absolute offset goes in the upper 32 bits,
	 * and the part index (or 0 outside comic mode) goes in the lower 32 bits. For example, offset
	 * 5 in part 3 gives 0x0000000500000003. exitMainMenu packs the position the same way for
	 * comparison.
	 */
	private void initiateSeekBar() {
		// 履歴多重機能ジャンプ先判定用に現在ページのオフセットを記録
		historyBackOffset = (DataStore.getCurrentOffset() & 0xFFFFFFFFL) << 32 & 0xFFFFFFFF00000000L
				| ((DataStore.comicmode ? DataStore.dotbook.currentPartIndex : 0) & 0xFFFFFFFFL);

		int maxProgress;
		if (DataStore.comicmode) {
			// Indicator
			content_position = DataStore.dotbook.currentPartIndex;
			maxProgress = DataStore.dotbook.partsList.list.size() - 1;
		} else {
			// Set Seek Bar Current Percentage
			content_position = DataStore.getOffsetInBody();

			// Seek Bar Max Value
			maxProgress = DataStore.getBodySize();
			// For text, the bar range is 0 to body size − 1. For example, a body of 1000 gives a
			// maximum of 999.
			--maxProgress;

			// If Current Part is last page, one before the maximum
			if (DataStore.dotbook.current_part.last) {
				if (DataStore.isLastPage()) {
					// On the last page of the last part, the position is set one below the
					// maximum; with a maximum of 999, that is 998.
					content_position = maxProgress - 1;
				}
			}
			if (DataStore.dotbook.current_part.first) {
				DataStore.isFirstPage();
			}
		}

		// Check buttons
		setBtStatus();
		// setMax must come before setProgress, because SeekBar clamps progress to the current
		// maximum, which defaults to 100.
		sbSeekPage.setMax(maxProgress);
		if (DataStore.isNextL2R() == false) {
			sbSeekPage.setProgress((int) content_position);
		} else {
			// Invert Left to Right, change scroll bar to Right to Left
			sbSeekPage.setProgress(sbSeekPage.getMax() - (int) content_position);
		}
		// Dragging only updates content_position. The viewer is moved once, when the finger is
		// lifted.
		sbSeekPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int offset;
				if (DataStore.comicmode) {
					// In comic mode, content_position is a part index, and its chunk.start is the
					// absolute offset.
					offset = DataStore.dotbook.partsList.list.get((int) content_position).chunk.start;
				} else {
					offset = DataStore.convertInBodyOffsetToAbsOffset((int) content_position);
				}
				InstanceBridge.viewerinst.setPagesByAbsOffset(offset);
				int[] pageBookmarks = InstanceBridge.viewerinst.getCurrentPageBookmarks();
				if (pageBookmarks.length > 0) {
					changeBookMarkState(true);
				} else {
					changeBookMarkState(false);
				}

				if (DataStore.comicmode) {
					// The comic indicator is 1-based; part index 2 of 10 shows "3/10".
					tvIndicator.setText(String.valueOf(DataStore.dotbook.currentPartIndex + 1) + "/"
							+ String.valueOf(DataStore.dotbook.partsList.list.size()));
				} else {
					int perce = DataStore.getCurrentPercent(-1);
					// When the last page of the last part is reached, the indicator shows 100%
					// regardless of the computed value.
					if (DataStore.dotbook.current_part.last && DataStore.isLastPage()) {
						// if progress in the last page in the last part, we look like 100 percentage.
						perce = 100;
					}
					tvIndicator.setText(String.valueOf(perce) + "%");
				}
				setBtStatus();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are mapped back. Programmatic setProgress calls from the jump
				// buttons leave content_position as they set it.
				if (fromUser) {
					if (DataStore.isNextL2R() == false) {
						content_position = progress;
					} else {
						// reverse seek bar position
						content_position = seekBar.getMax() - progress;
						// The mirrored value is clamped at 0, so content_position never goes
						// negative.
						if (content_position < 0) {
							content_position = 0;
						}
					}
				}
			}
		});
	}

	/**
	 * Change BookMark State.
	 * 
	 * @param isAdded boolean
	 */
	private void changeBookMarkState(boolean isAdded) {
		// Only the background image changes; no bookmark data is touched here.
		if (isAdded) {
			tbBookMark.setBackgroundResource(R.drawable.v_menu_bookmark_on);
		} else {
			tbBookMark.setBackgroundResource(R.drawable.v_menu_bookmark_off);
		}
	}

	/**
	 * Button Enable/Disable
	 */
	private void setBtStatus() {
		// set defaults
		btGoToLeft.setEnabled(true);
		btGoToRight.setEnabled(true);
		// Both jump buttons start enabled. The one pointing past the last page of the last part,
		// or before the first page of the first part, is then disabled according to the reading
		// direction.
		if (DataStore.dotbook.current_part.last) {
			if (DataStore.isLastPage()) {
				if (DataStore.isNextL2R() == false) {
					btGoToRight.setEnabled(false);
				} else {
					btGoToLeft.setEnabled(false);
				}
			}
		}
		if (DataStore.dotbook.current_part.first && DataStore.isFirstPage()) {
			if (DataStore.isNextL2R() == false) {
				btGoToLeft.setEnabled(false);
			} else {
				btGoToRight.setEnabled(false);
			}
		}
	}

	/**
	 * バックキーでメインメニューを閉じる
	 */
	private void setupOnBackPressedCallback() {
		// Back closes the menu without setResult or history recording. The caller receives the
		// last code set, or the platform default RESULT_CANCELED (0, the same as
		// RETURN_CODE_CANCEL) if none was set.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
			}
		};
		this.getOnBackPressedDispatcher().addCallback(this, callback);
	}

	/**
	 * メインメニューの戻り値を設定
	 */
	private void setMainMenuResult(int selectedItemId) {
		// Any ID not listed here, including the plain contents-list item, maps to
		// RETURN_CODE_MENU_CONTENT_LIST.
		if (selectedItemId == R.id.vj_tb_main_menu_contents_list_comic) {
			setResult(RETURN_CODE_MENU_CONTENT_LIST_COMIC);
		} else if (selectedItemId == R.id.vj_tb_main_menu_contents_page) {
			setResult(RETURN_CODE_MENU_CONTENT_PAGE);
		} else if (selectedItemId == R.id.vj_tb_main_menu_search) {
			setResult(RETURN_CODE_MENU_CONTENT_SEARCH);
		} else if (selectedItemId == R.id.vj_tb_main_menu_sync) {
			setResult(RETURN_CODE_MENU_SYNC);
		} else if (selectedItemId == R.id.vj_tb_main_menu_goback_history) {
			setResult(RETURN_CODE_MENU_GOBACK_HISTORY);
		} else if (selectedItemId == R.id.vj_tb_main_menu_forward_history) {
			setResult(RETURN_CODE_MENU_FORWARD_HISTORY);
		} else if (selectedItemId == R.id.vj_tb_main_menu_bookmark) {
			setResult(RETURN_CODE_MENU_BOOKMARK);
		} else if (selectedItemId == R.id.vj_tb_main_menu_information) {
			setResult(RETURN_CODE_MENU_INFO);
		} else {
			setResult(RETURN_CODE_MENU_CONTENT_LIST);
		}
	}

	/**
	 * Apply window insets as padding.
	 */
	private void setInsets(View view) {
		// Insets are applied only on API level 35 and above; on older versions the view keeps its
		// layout padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
					Insets safeArea = insets.getInsets(WindowInsetsCompat.Type.systemBars() |
							WindowInsetsCompat.Type.displayCutout());
					// The system-bar and display-cutout insets become padding, so the bars stay
					// clear of the status bar, navigation bar and notches.
					v.setPadding(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom);
					// Returning CONSUMED stops the insets from being passed on to child views, so
					// none of them pads a second time.
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}

	/**
	 * エグジット処理
	 */
	private void exitMainMenu(int resultCode) {

		// History Back 用オフセット値
		long nowOffset = (DataStore.getCurrentOffset() & 0xFFFFFFFFL) << 32 & 0xFFFFFFFF00000000L
				| ((DataStore.comicmode ? DataStore.dotbook.currentPartIndex : 0) & 0xFFFFFFFFL);

		// ページ移動のあるときのみ履歴に保存
		if (nowOffset != historyBackOffset && nowOffset != historyBackOffset) {
			// The pair (start position, current position) is stored only when the packed value
			// differs from the one recorded at open, so a menu that is opened and closed without
			// moving adds no entry.
			DataStore.setBackPages(historyBackOffset, nowOffset);
		}

		// The result is set after the history update, and finishing then returns it to the caller.
		setResult(resultCode);
		finish();
	}
}
