package jp.co.gartevex.ttt.luna;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.Tlog;
import jp.co.gartevex.ttt.luna.quickaction.widget.TTTQuickActionViewWrapper;
import unnamed.Bookmark;
import unnamed.Mark;
import unnamed.QuickActionItem;

public class LunaViewer extends ComponentActivity{
	//デバック用ログ。
	private static Tlog log = new Tlog("LunaViewer");
	private static int VIEWER_RESULT_CODE = 0x10000;
	private long content_position;
	private boolean isZooming = true;
	private int mode = 0;
	private float curRatio = 1.0f;
	private BookView vc = null;	// 本文ビュー
	private boolean get_data = true;
	private boolean zoom = false;
	private boolean showdialog = false;
	private int dialog_id = -1;
	private boolean ignoreuserinput = false;
	private int systemBarHeight = -1;
	private int systemBarWidth = 0;
	private String uristr = null;
	private Uri inputUri = null;
	Context context = null;
	private int flipMode;
	private View currentView;
	private boolean flipTap;
	private boolean requestInitiateDotBook;
	private Toast prevToast;
	public TTTSyncImplement sync;
	TTTBookmarkContainer bookmarkContainer;
	TTTMarkContainer markerContainer;
	boolean requestSplash;
	//選択中のマーカーindex(-1で未選択)
	private int currentSelectedMarkerIndex;
	//マーカー消去用インデックス
	private int clearMarkerIndex;
	/** TTTQuickActionViewWrapper */
	private TTTQuickActionViewWrapper quickActionBar;
	boolean needLoadingPereferenceAndSyncData;
	private PowerManager.WakeLock mWakeLock;
	private PopupWindow splash;
	private Handler splashHandler;
	SyncMessageTimer syncMessageTimer;

	private void actionMainMenu(final int menuIndex) {
		switch (menuIndex) {
			//目次
			case 10:
			// Cases 10 and 11 both open the tab list on tab 0, with request code 9.
			case 11: {
				Intent intent = new Intent();
				intent.setClass(this, TTTTabList.class);
				intent.putExtra(getString(R.string.vj_tablist_select_id), 0);
				startActivityForResult(intent, 9);
				break;
			}
			//目次ページへ
			case 12: {
				//目次ページの行き先を取得します(遷移先が無い場合は負の値が返ります)
				int destination = DataStore.getContentsPageOffset();
				//遷移先に飛ぶ
				if(destination >= 0){
					setPagesByAbsOffset(destination);
				}
				//遷移先が無い場合はトーストを表示します
				else {
					// The previous toast is cancelled so repeated taps do not queue messages.
					if(prevToast != null) {
						prevToast.cancel();
						prevToast = null;
					}
					prevToast = Toast.makeText(this, R.string.vj_error_no_contentspage, Toast.LENGTH_SHORT);
					prevToast.show();
				}
				break;
			}
			//検索へ
			case 13: {
				Intent searchIntent = new Intent();
				searchIntent.setClassName(context, "jp.co.gartevex.ttt.luna.search");
				InstanceBridge.firstCall_SearchActivity = true;
				startActivityForResult(searchIntent, 3);
				findViewById(R.id.linearLayoutDammy).setVisibility(View.VISIBLE);
				break;
			}
			//同期ボタン
			case 14: {
				//見た目を変えます。
				TextView messageTextButton = syncMessageTimer.getTargetLayout().findViewById(R.id.vj_tv_sync_bar_message);
				messageTextButton.setText(R.string.vj_sync_bar_message_processing);
				findViewById(R.id.vj_iv_main_view_cansel).setEnabled(true);
				syncMessageTimer.setEnableStart(true);
				syncMessageTimer.startShowTimer();
				// The read state is recorded before the sync starts.
				setBookRead();
				sync.executeSync();//同期を開始します。
				break;
			}
			//前のページへ
			case 15:
				moveBackPage();
				break;
			//次のページへ
			case 16:
				forwardBackPage();
				break;
			//しおりへ
			case 17: {
				int[] currentPageBookmarks = getCurrentPageBookmarks();
				// With no bookmark on the page, one is added. With several, they are removed only
				// after confirmation. With exactly one, it is removed directly.
				if(currentPageBookmarks.length == 0){
					callbackAddBookmark();
				}
				else if(currentPageBookmarks.length > 1){
					//確認のうえブックマークを全て削除します。
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_title);
					builder.setMessage(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_message);
					builder.setPositiveButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The bookmarks are read again when the user confirms, not taken from
							// the array captured when the dialog opened.
							int[] currentPageBookmarks = getCurrentPageBookmarks();
							// Bookmarks are removed from the last entry down, so lower indices
							// still in the array are unaffected if a removal shifts later entries.
							for (int i = currentPageBookmarks.length - 1; i >= 0; --i) {
								removeBookmark(currentPageBookmarks[i]);
							}
							callbackRemoveBookmark();
						}
					});
					builder.setNegativeButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//何もしない(ダイアログを消去します。)
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							//何もしない(ダイアログを消去します。)
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();

				}
				// しおりを削除します
				else {
					for (int i = currentPageBookmarks.length - 1; i >= 0; --i) {
						removeBookmark(currentPageBookmarks[i]);
					}
					callbackRemoveBookmark();
				}
				break;
			}
			//ドット本詳細へ
			case 18:
				showInfo();
				break;
			default:
				break;
		}
	}

	/**
	 * ブックマークを追加します。
	 *
	 * return true で追加成功、false で失敗です。
	 */
	private boolean addBookmark() {
		//ビューワーの表示内で最も左上にある文章のオフセット値を取得します。
		int baseParam = DataStore.getCurrentPageStartOffsetForSyncOffset();
		//ページ番号情報を取得します(※ コミックモードのみ使用)
		int pageNumber = DataStore.pageNumber_ComicMode;
		bookmarkContainer.addBookmark(baseParam, pageNumber);
		TTTBaseReadingAccsesory item = bookmarkContainer.getLastItem();

		//同期用のデータに変換
		Bookmark bookmark = new Bookmark();
		bookmark.data.position = item.colorID;
		bookmark.data.contentType = getString(R.string.vj_sync_contenttype_dotbook);
		bookmark.setPercent(
				DataStore.comicmode == true ?
						(int)((float)pageNumber / (DataStore.dotbook.partsList.list.size() - 1) * 100f) :
						DataStore.getCurrentPercent(baseParam)
		);
		bookmark.data.text = convertToCombinedOffsetForSyncModule(pageNumber, DataStore.convertOffsetToBasePointer(baseParam));
		bookmark.data.position = item.getIconColor();
		Bookmark result = sync.addBookmark(bookmark);
		// On sync failure, false is returned, but the item already added to the container stays in
		// place.
		if(result == null){
			//失敗
			return false;
		}
		//入力日の上書き
		item.setInputDate(result.data.inputDate);
		// The new item is always the last one, so its sync index is size - 1.
		item.correspondingIndexAtSyncModule = bookmarkContainer.size() - 1;//ここにインデックスを設定
		return true;
	}
	/**
	 * マーカーの追加
	 *
	 * return true で追加成功、false で失敗です。
	 */
	private boolean addMarker(int offset, int number, String comment, String memo) {
		//最大数を超えたら追加しません
		if(markerContainer.size() >= 100){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.vj_marker_limit_dialog_message);
			builder.setPositiveButton(R.string.vj_marker_limit_dialog_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					//そのままダイアログを消すだけ
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return false;
		}

		//まずマーカー追加をする。
		//ビューワーの表示内の文章のオフセット値を取得します。
		int baseParam = DataStore.getCurrentOffset();
		//ページ番号情報を取得します(※ コミックモードのみ使用)
		int pageNumber = DataStore.pageNumber_ComicMode;
		// A null comment or memo becomes "", so the container and the sync record never receive
		// null.
		String comment2 = (comment == null ? "" : comment);
		String memo2 = (memo == null ? "" : memo);
		markerContainer.addMarker(offset, number, pageNumber, TTTMarker.getNextMarkerIconColor(DataStore.comicmode), memo2, comment2, DataStore.comicmode);

		TTTBaseReadingAccsesory item = markerContainer.getLastItem();

		//ここから同期処理
		Mark mark = new Mark();
		mark.data.pageCount = item.getIconColor();
		mark.data.contentType = getString(R.string.vj_sync_contenttype_dotbook);
		mark.data.name = convertToCombinedOffsetForSyncModule(pageNumber, DataStore.convertOffsetToBasePointer(offset));
		mark.data.author = convertToCombinedOffsetForSyncModule(pageNumber, DataStore.convertOffsetToBasePointer(number));
		mark.data.publisher = comment2;
		mark.data.isbn =  memo2;
		mark.setNumericId(
				(DataStore.comicmode == true ?
						(int)((float)pageNumber / (DataStore.dotbook.partsList.list.size() - 1) * 100f) :
						DataStore.getCurrentPercent(baseParam))
		);

		Mark result = sync.addMark(mark);
		if(result == null){
			//失敗
			return false;
		}
		//入力日・更新日の上書き
		item.setInputDate(result.data.inputDate);
		item.setUpdateDate(result.data.updateDate);
		item.correspondingIndexAtSyncModule = markerContainer.size() - 1;//ここにインデックスを設定
		return true;
	}

	private float adjustEventX(final float eventX) {
		// On API 35 and later, the root's padding is subtracted so touches map into the content
		// area. If the result would be negative, for example padding 48 and x 30, the raw value is
		// kept.
		if (Build.VERSION.SDK_INT >= 35) {
			float result = eventX - findViewById(R.id.vj_layout_main_root).getPaddingLeft();
			if(result < 0){
				return eventX;
			}
			return result;
		}
		return eventX;
	}

	private float adjustEventY(final float eventY) {
		if (Build.VERSION.SDK_INT >= 35) {
			float result = eventY - findViewById(R.id.vj_layout_main_root).getPaddingTop();
			if(result < 0){
				return eventY;
			}
			return result;
		}
		return eventY;
	}
	/**
	 * 進み先がある場合そこへ移動する
	 */
	private boolean forwardBackPage() {
		final long perent = DataStore.getForwardPages();
		// The value packs two ints: the high 32 bits are the text offset and the low 32 bits are
		// the comic-mode page. For example, 0x0000000500000003 gives offset 5 and page 3. Both
		// halves are decoded before the sign check, but they are only used when the value is not
		// negative.
		final int destination = (int) ((perent >> 32) & 0xffffffff);
		final int comicmodePage = (int) (perent & 0xffffffff);
		//進み先が無い場合は処理無し
		if (perent < 0) {
			return false;
		}
		DataStore.pageNumber_ComicMode = comicmodePage;

		setPagesByAbsOffset(destination);
		return true;
	}

	private static String getExtention(final String sourcePath) {
		if (sourcePath == null) {
			return null;
		}

		// 拡張子の位置を取得
		final int pos = sourcePath.lastIndexOf(".");

		// 拡張子が無ければ何もしない
		if (pos <= -1) {
			return sourcePath;
		}

		// 拡張子を返す
		return sourcePath.substring(pos + 1);
	}

	private void handleCommentUpdate() {
		//更新状態のマーカーを同期に反映し、削除状態のマーカーを削除します。
		TTTMarkContainer markerContainer = this.markerContainer;
		//最初に更新チェック
		int listSize = markerContainer.size();
		for (int index = 0; index < listSize; index = index + 1) {
			TTTMarker _element = markerContainer.get(index);
			//1: 更新
			if (_element.getState() == 1) {
				updateMaker(_element);
			}

		}

		//次に削除状態のマーカーを削除します。
		int removeCount = 0;
		for (int index = 0; index < listSize; index = index + 1) {
			// Each removal shifts later markers down by one, so the loop index is reduced by the
			// number already removed. For example, states [2,2,0] remove at real index 0 twice and
			// then check real index 0 again. listSize stays at the count taken before any removal.
			int realIndex = index - removeCount;
			//2: 削除
			if (markerContainer.get(realIndex).getState() == 2) {
				removeMarker(realIndex);
				removeCount = removeCount + 1;
			}
		}

		// The marks are reloaded after the updates and removals have been applied.
		loadMark();
	}

	private int in2file(final Context context, final InputStream in,
						String file) throws IOException {
		int ret = 1;
		OutputStream out = null;
		final byte[] buf = new byte[1024 * 1024];
		int len;

		try {
			out = context.openFileOutput(file, Context.MODE_PRIVATE);
			while (true) {
				// The stop flag is checked before every read. A stop returns 101 and leaves the
				// partial file written. A full copy returns 1.
				if (DataStore.isThreadStop()) {
					ret = 101;
					break;
				}
				len = in.read(buf);
				// read returns -1 at end of stream, and a zero-length read also ends the copy.
				if (len <= 0) {
					break;
				}
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (final Exception e) {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (final Exception _ex) {
				/* IGNORE */
			}
			throw e;
		}

		return ret;
	}

	/**
	 * 全プロパティの設定をここでする
	 */
	private void initiateProperties() {
		inputUri = null;
		// The static code outlives the activity instance, so it is reset on every initialisation.
		VIEWER_RESULT_CODE = 0x10000;
		DataStore.forceMihirakiOnLandscape = false;
		needLoadingPereferenceAndSyncData = true;
		TTTDip.Density = getResources().getDisplayMetrics().density;
		//スプラッシュ画面を開くようにします。
		requestSplash = true;
		InstanceBridge.viewerinst = this;
		bookmarkContainer = null;
		bookmarkContainer = TTTBookmarkContainer.getInstance(10);
		markerContainer = null;
		markerContainer = TTTMarkContainer.getInstance(5);
		content_position = 0L;
		requestInitiateDotBook = true;
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// The wake lock is only created here and is not acquired.
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE,
				"LunaViewer");
	}

	/**
	 * スクロール表示中か（ズーム中またはスクロールモード）を返します。
	 *
	 * @return
	 */
	private boolean isScroll() {
		// Zooming always counts as scrolling. Otherwise only view mode 1 does.
		return (zoom == true ? true : DataStore.viewmode == 1);
	}

	// 2本指の中点を求めます(取得できない場合は1本目の座標を使います)
	private void midPoint(final PointF point, final MotionEvent event) {
		try {
			// The indexed getX(int) is looked up by reflection. If it is absent, the
			// single-pointer coordinates are used instead. If a call fails, the point becomes (0,
			// 0).
			Class<MotionEvent> t = (Class<MotionEvent>) event.getClass();
			Method getX2 = t.getMethod("getX", int.class);
			Method getY2 = t.getMethod("getY", int.class);
			try {
				point.set((((Float) getX2.invoke(event, new Integer(0)))
								.floatValue() + ((Float) getX2.invoke(event, new Integer(
								1))).floatValue()) / 2,
						(((Float) getY2.invoke(event, new Integer(0)))
								.floatValue() + ((Float) getY2.invoke(event, new Integer(
								1))).floatValue()) / 2);
			} catch (final Exception ex) {
				point.set(0, 0);
			}
			return;
		} catch (final NoSuchMethodException ex) {
			// 単一ポインタの座標で代用します
		}
		try {
			Class<MotionEvent> t = (Class<MotionEvent>) event.getClass();
			// If invoking getX() or getY() fails here, the point is left unchanged.
			Method getX = t.getMethod("getX");
			Method getY = t.getMethod("getY");
			try {
				point.set(((Float) getX.invoke(event)).floatValue(),
						((Float) getY.invoke(event)).floatValue());
			} catch (final Exception ex) {
			}
		} catch (final SecurityException ex) {
			point.set(0, 0);
		} catch (final NoSuchMethodException ex) {
			point.set(0, 0);
		}

	}

	/**
	 * 戻り先がある場合そこへ移動する
	 */
	private boolean moveBackPage() {
		final long backPages = DataStore.getBackPages();
		if (backPages < 0) {
			return false;
		}
		// This uses the same packing as forwardBackPage. A negative value means there is nowhere
		// to go back to, and nothing changes.
		DataStore.pageNumber_ComicMode = (int) (backPages & 0xffffffffL);
		setPagesByAbsOffset((int) ((backPages >> 32) & 0xffffffffL));
		return true;
	}

	private void prepareQuickAction(){
		quickActionBar = new TTTQuickActionViewWrapper(LunaViewer.this, false);
		QuickActionItem web_search = new QuickActionItem();
		web_search.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_web_search);
		web_search.label = getText(R.string.vj_viewer_quick_web_search).toString();
		web_search.clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQAWebSearch();
				quickActionBar.dismiss();
			}
		};
		QuickActionItem web_dictionary = new QuickActionItem();
		web_dictionary.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_web_dictionary);
		web_dictionary.label = getText(R.string.vj_viewer_quick_web_search_dictionary).toString();
		web_dictionary.clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQAWebDictionary();
				quickActionBar.dismiss();
			}
		};
		QuickActionItem text_search = new QuickActionItem();
		text_search.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_text_search);
		text_search.label = getText(R.string.vj_viewer_quick_text_search).toString();
		text_search.clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQASearchText();
				quickActionBar.dismiss();
			}
		};
		QuickActionItem marker = new QuickActionItem();
		marker.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_mark);
		marker.label = getText(R.string.vj_viewer_quick_marker).toString();
		marker.clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQAAddMarker();
				quickActionBar.dismiss();
			}
		};
		QuickActionItem comment = new QuickActionItem();
		comment.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_comment);
		comment.label = getText(R.string.vj_viewer_quick_comment).toString();
		comment.clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQAAddComment();
				quickActionBar.dismiss();
			}
		};
		QuickActionItem clear = new QuickActionItem();
		clear.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_clear);
		clear.label = getText(R.string.vj_viewer_quick_clear).toString();
		clear.clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQAClear();
				quickActionBar.dismiss();
			}
		};
		quickActionBar.addQuickAction(web_search);
		quickActionBar.addQuickAction(web_dictionary);
		quickActionBar.addQuickAction(text_search);
		quickActionBar.addQuickAction(marker);
		quickActionBar.addQuickAction(comment);
		quickActionBar.addQuickAction(clear);

		quickActionBar.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing the bar always clears the selection back to -1, meaning none.
				currentSelectedMarkerIndex = -1;
			}
		});
	}

	private int raw2file(final Context context, final int resId, final String file) throws IOException {
		InputStream in = null;

		// A negative resource id returns 0 before DataStore's file names are touched.
		if (resId < 0) {
			return 0;
		}
		// The file names are set before copying, so they already point at the file if the copy
		// fails or stops.
		DataStore.currentFilename = context.getFilesDir().getAbsolutePath() + "/" + file;
		DataStore.baseFilename = file;
		in = context.getResources().openRawResource(resId);
		return in2file(context, in, file);
	}
}
