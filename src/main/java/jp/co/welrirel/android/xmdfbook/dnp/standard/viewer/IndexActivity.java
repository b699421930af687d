/*
 * Shows the book's navigation screen as four tabs: a table of contents, bookmarks (hosted by
 * BookmarkActivity), markers and comments. onCreate starts a Handler poll every CHECK_INTERVAL ms.
 * Once ViewerActivity reports the XMDF library initialized and the book opened, and this window
 * has focus, native jniCreateIndex fills the contents adapter through createIndexCallback. The
 * marker and comment lists are rebuilt from a fresh MarkerFileStream on every tab change. The
 * click handlers read that same markers field. A contents or marker click calls a native jump, and
 * a comment click returns its MarkInfo in the result Intent; each of these sets RESULT_OK and
 * finishes.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.DataManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomAdapter;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomListLayoutIconText3;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomListLayoutIndex;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomListLayoutNoItemCaption;

import unnamed.ErrorLogger;

/**
 * 目次リストの表示を行う.
 * 
 */
public class IndexActivity extends TabActivity implements TabHost.OnTabChangeListener {
	// Nativeのライブラリをロード
	static {
		// Loads the native library before any native method runs; without it every jni call in
		// this class would fail with UnsatisfiedLinkError.
		System.loadLibrary("XmdfViewer");
	}

	/** 目次リストへのアダプタ */
	private CustomAdapter adapter;
	/** 目次作成を待つ間のHandler */
	private Handler handler = new Handler();
	/** Activityにフォーカスがあるかどうかのフラグ */
	private boolean isFocused = false;
	/** runnableオブジェクト */
	private Runnable runnable;
	/** checkの最大数を定義 */
	private final int CHECK_RETRY_MAX = 30;
	/** checkを開始する間隔(msec) */
	public static final int CHECK_INTERVAL = 100;
	/** タブホスト */
	private TabHost tabHost;
	/** タブの一意な識別名 */
	private static final String[] TAG = new String[] { "tag1", "tag2", "tag3",
			"tag4" };
	/**
	 * Read from the launching Intent in onCreate; it is forwarded to the bookmark tab and used to
	 * load markers in onTabChanged.
	 */
	private String contentPath;
	/**
	 * Defaults to Configuration.ORIENTATION_PORTRAIT when the extra is absent; it is only
	 * forwarded to BookmarkActivity.
	 */
	private int orientation;
	/**
	 * Replaced on every onTabChanged call; the marker and comment click listeners read it through
	 * getMarkers, so it must be loaded before a list can be clicked.
	 */
	private MarkerFileStream markers;
	/**
	 * Snapshot taken in onTabChanged; the marker and comment tabs build their rows from it in list
	 * order.
	 */
	private ArrayList<MarkInfo> MarkInfos;

	public IndexActivity() {
		super();
	}

	/**
	 * Static accessors that take the instance explicitly; the polling Runnable and the list
	 * listeners use them to reach this activity's state.
	 */
	public static Handler getHandler(IndexActivity instance) {
		return instance.handler;
	}

	/**
	 * Reflects the last onWindowFocusChanged value; both the poll and createIndexListItems need it
	 * to be true.
	 */
	public static boolean isActivityFocused(IndexActivity instance) {
		return instance.isFocused;
	}

	public static MarkerFileStream getMarkers(IndexActivity instance) {
		return instance.markers;
	}

	/**
	 * 目次を作成する. フォーカスがあり目次リストが空の場合に、NATIVE関数のcreateIndexを呼び出して目次を作成する.
	 */
	private void createIndexListItems() {
		// Builds the index at most once: a non-empty adapter means rows already came back from
		// createIndexCallback, so a repeat call adds no duplicates.
		LogManager.push("IndexActivity#createIndexListItems()");
		if (isFocused) {
			if (adapter.isEmpty()) {
				LogManager.log("createIndex");
				jniCreateIndex();
				// 目次作成後に目次リストの情報を更新する.
				adapter.notifyDataSetChanged();
			}
		}
		LogManager.pop();
	}

	public static Runnable getRunnable(IndexActivity instance) {
		return instance.runnable;
	}

	/**
	 * Entry point the poll uses to run createIndexListItems once the book is ready.
	 */
	public static void triggerCreateIndexListItems(IndexActivity instance) {
		instance.createIndexListItems();
	}

	/**
	 * Edge to Edge対応のInsetsリスナーを設定 SDK_INT >= 35 の場合のみ有効
	 * 
	 * @param rootView リスナーを設定するView
	 */
	private void setInsets(View rootView) {
		// On API 35 and above, pads the root by the system bar and display cutout insets and
		// returns CONSUMED so child views do not pad again; on older versions no listener is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(rootView,
					new OnApplyWindowInsetsListener() {
						@NonNull
						@Override
						public WindowInsetsCompat onApplyWindowInsets(
								@NonNull View v,
								@NonNull WindowInsetsCompat windowInsets) {
							Insets systemBars = windowInsets
									.getInsets(WindowInsetsCompat.Type.systemBars()
											| WindowInsetsCompat.Type
													.displayCutout());

							v.setPadding(systemBars.left, systemBars.top,
									systemBars.right, systemBars.bottom);
							return WindowInsetsCompat.CONSUMED;
						}
					});
		}
	}

	/**
	 * ViewerActivityの状態を確認し、XMDFライブラリの初期化と書籍のOpenが完了しているかの確認をする.<br>
	 * 書籍のOpenが完了するとcreateIndexListItems()を動かす.<br>
	 * 確認回数がCHECK_RETRY_MAXを超えた場合は確認を終了する.
	 */
	private void startBookOpenCheck() {
		// The counter lives in this one Runnable object, so it keeps counting across reposts.
		// Checks run at 100, 200, … 3100 ms (cnt 0 to 30); the run at 3200 ms sees cnt 31 > 30 and
		// stops.
		runnable = new Runnable() {
			private int cnt = 0;

			public void run() {
				if (cnt > CHECK_RETRY_MAX) {
					// Drops any pending copy of the poll so nothing runs again after it gives up.
					handler.removeCallbacks(runnable);
					LogManager.log("startBookOpenCheck retry over");
					return;
				}
				// Focus is required as well, because createIndexListItems does nothing without
				// focus, and the poll would stop without having built the list.
				if (ViewerActivity.isXmdfInitialized()
						&& ViewerActivity.isXmdfBookOpened()
						&& isActivityFocused(IndexActivity.this)) {
					triggerCreateIndexListItems(IndexActivity.this);
					handler.removeCallbacks(runnable);
					LogManager
							.log("startBookOpenCheck createIndexListItems() called");
					return;
				}
				cnt++;
				// Reposts this same object, which is the one stored in runnable, so
				// removeCallbacks(runnable) in onDestroy can cancel it.
				handler.postDelayed(this, CHECK_INTERVAL);
				LogManager
						.log("startBookOpenCheck ViewerActivity.isXmdfInitialized()="
								+ ViewerActivity.isXmdfInitialized());
				LogManager
						.log("startBookOpenCheck ViewerActivity.isXmdfBookOpened)="
								+ ViewerActivity.isXmdfBookOpened());
			}
		};
		// The first check is delayed rather than run inline; the handler belongs to the thread
		// that built the activity, so onCreate finishes and the adapter exists before the Runnable
		// first runs.
		handler.postDelayed(runnable, CHECK_INTERVAL);
	}

	/**
	 * Nativeから目次リストへデータを格納する.
	 * 
	 * @param level
	 *            目次の表示順序
	 * @param name
	 *            目次の表示文字列
	 * @param ftpos
	 *            ftpos（章の位置）
	 * 
	 */
	public void createIndexCallback(int level, char[] name, int ftpos) {
		LogManager.push("IndexActivity#createIndexCallback()");
		// The native side passes the title as a char array; it is turned into a String for the
		// row.
		String mokujiName = String.valueOf(name);

		// level is treated as a 1-based row number: with 3 rows, level 4 is appended, while level
		// 2 is skipped if row 1 is filled, so repeated callbacks add no duplicates. The third
		// value is shown as a percentage; for example, ftpos 42 becomes "42%".
		if (level > adapter.getCount() || adapter.getItem(level - 1) == null) {
			// レベルとタイトルとページ数を入れる.
			adapter.add(new CustomListLayoutIndex(ErrorLogger.buildKey(level, "index"),
					mokujiName, ftpos + "%"));
		}
		LogManager.pop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogManager.push("IndexActivity#onCreate()");
		super.onCreate(savedInstanceState);
		// The stored status-bar preference picks the window mode, and the opposite flag is cleared
		// first so the two flags are never set together.
		if (DataManager.readStatusBar(this)) {
			// ステータスバー表示
			// ノッチ対応
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			// ステータスバー非表示
			// ノッチ対応
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		Intent lastIntent = this.getIntent();

		contentPath = lastIntent.getStringExtra("contentPath");
		orientation = lastIntent.getIntExtra("Orientation",
				Configuration.ORIENTATION_PORTRAIT);

		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.s_index_layout);

		// Edge to Edge対応
		setInsets(this.findViewById(R.id.root_s_index_layout));

		// 書籍のOpen完了を待って目次を作成する
		startBookOpenCheck();

		// タブを取得

		tabHost = this.getTabHost();
		// The listener is registered before any tab is added, so it also sees the first selection
		// that TabHost makes when the first tab is added; this loads markers early.
		tabHost.setOnTabChangedListener(this);

		// 目次タブのタブを作成
		TabHost.TabSpec spec = tabHost.newTabSpec(TAG[0]);
		// Each tab uses an inflated custom view as its indicator instead of a text label.
		spec.setIndicator(View.inflate(this.getApplication(),
				R.layout.s_tabview_mokuji_layout, null));
		spec.setContent(R.id.s_IndexList);
		tabHost.addTab(spec);

		// しおりタブのタブを作成
		{
			// The bookmark tab embeds BookmarkActivity and forwards the same path and orientation
			// extras this activity received.
			Intent intent = new Intent().setClass(this, BookmarkActivity.class);
			intent.putExtra("contentPath", contentPath);
			intent.putExtra("Orientation", orientation);

			spec = tabHost.newTabSpec(TAG[1]);
			spec.setIndicator(View.inflate(this.getApplication(),
					R.layout.s_tabview_bookmark_layout, null));
			spec.setContent(intent);
			tabHost.addTab(spec);
		}

		// マーカーリストタブのタブを作成
		spec = tabHost.newTabSpec(TAG[2]);
		spec.setIndicator(View.inflate(this.getApplication(),
				R.layout.s_tabview_mark_layout, null));
		spec.setContent(R.id.s_IndexList2);
		tabHost.addTab(spec);

		// コメントリストタブのタブを作成
		spec = tabHost.newTabSpec(TAG[3]);
		spec.setIndicator(View.inflate(this.getApplication(),
				R.layout.s_tabview_comment_layout, null));
		spec.setContent(R.id.s_IndexList3);
		tabHost.addTab(spec);

		// Child indexes 0 to 3 follow the addTab order: contents, bookmarks, markers, comments.
		tabHost.getTabWidget()
				.getChildAt(0)
				.setBackgroundDrawable(
						this.getResources().getDrawable(R.xml.s_tab_selector));
		tabHost.getTabWidget()
				.getChildAt(1)
				.setBackgroundDrawable(
						this.getResources().getDrawable(R.xml.s_tab_selector));
		tabHost.getTabWidget()
				.getChildAt(2)
				.setBackgroundDrawable(
						this.getResources().getDrawable(R.xml.s_tab_selector));
		tabHost.getTabWidget()
				.getChildAt(3)
				.setBackgroundDrawable(
						this.getResources().getDrawable(R.xml.s_tab_selector));

		// リスト選択時にセレクターを無効にするために、透明セレクターをセットする
		ListView view = (ListView) this.findViewById(R.id.s_IndexList);
		PaintDrawable tsel = new PaintDrawable(this.getResources().getColor(
				R.color.trans_all));
		view.setSelector(tsel);

		// 目次リストがクリックされたときの処理.
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// List positions are 0-based while the native index is 1-based; for example, the
				// first row calls jniIndexJump(1). The activity stays open if the jump fails.
				if (jniIndexJump(position + 1)) {
					// 状態と共にリターンする
					IndexActivity.this.setResult(Activity.RESULT_OK);
					IndexActivity.this.finish();
				}
			} // end OnItemClick
		});

		// アダプタの作成と設定.
		adapter = new CustomAdapter(this);
		// The field adapter created just above is the one that createIndexListItems and
		// createIndexCallback fill.
		view.setAdapter(adapter);

		// リスト選択時にセレクターを無効にするために、透明セレクターをセットする
		ListView view2 = (ListView) this.findViewById(R.id.s_IndexList2);
		PaintDrawable tsel2 = new PaintDrawable(this.getResources().getColor(
				R.color.trans_all));
		view2.setSelector(tsel2);

		// マーカーリストがクリックされたときの処理.
		view2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private ArrayList<MarkInfo> MarkInfos;

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Re-reads the list from markers at click time. Row positions match MarkInfos
				// indexes because the marker tab adds one row per entry in order.
				MarkInfos = IndexActivity.getMarkers(IndexActivity.this)
						.getMarkerInfos();
				// When there are no markers the only row is the "not exist" caption, so a click on
				// it does nothing.
				if (MarkInfos.size() == 0) {
					return;
				}
				MarkInfo s = MarkInfos.get(position);
				// Sends every stored field of the chosen marker to the native side, then returns
				// to the viewer without checking the result.
				jniMarkerJump(s.getflowID(), s.getFlowIndex(),
						s.getStartOffset(), s.getEndOffset(), s.getMarker(),
						s.getPosition(), s.getMarkColorR(), s.getMarkColorG(),
						s.getMarkColorB());
				// 状態と共にリターンする
				IndexActivity.this.setResult(Activity.RESULT_OK);
				IndexActivity.this.finish();
			} // end OnItemClick
		});

		// リスト選択時にセレクターを無効にするために、透明セレクターをセットする
		ListView view3 = (ListView) this.findViewById(R.id.s_IndexList3);
		PaintDrawable tsel3 = new PaintDrawable(this.getResources().getColor(
				R.color.trans_all));
		view3.setSelector(tsel3);

		// コメントリストがクリックされたときの処理.
		view3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private ArrayList<MarkInfo> MarkInfos;

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				MarkInfo info = null;
				// The comment tab lists only entries with getNote() == 1, so the click position is
				// an index among notes. Starting at -1, the first note brings the count to 0. For
				// example, with [marker, note, note] and position 1, the count reaches 1 at offset
				// 2, and that entry is returned.
				int noteNumber = -1;

				MarkInfos = IndexActivity.getMarkers(IndexActivity.this)
						.getMarkerInfos();
				if (MarkInfos.size() == 0) {
					return;
				}
				// noteのみ数えて番号を得る
				for (int offset = 0; offset < MarkInfos.size(); offset++) {
					info = MarkInfos.get(offset);
					if (info.getNote() == 1) {
						noteNumber++;
					}
					if (noteNumber == position) {
						break;
					}
				}

				// Stays -1 when no note was reached, such as a click on the caption row while
				// markers exist but none has a note; the activity then stays open.
				if (noteNumber >= 0) {
					Intent result = new Intent();
					result.putExtra("DisplayComment", info);
					// 状態と共にリターンする
					IndexActivity.this.setResult(Activity.RESULT_OK, result);
					IndexActivity.this.finish();
				}
			} // end OnItemClick
		});

		LogManager.pop();
	}

	@Override
	public void onDestroy() {
		LogManager.push("IndexActivity#onDestroy()");
		super.onDestroy();
		// Cancels a poll still pending so it cannot touch this activity after destruction.
		handler.removeCallbacks(runnable);
		LogManager.pop();
	}

	@Override
	public void onPause() {
		LogManager.push("IndexActivity#onPause()");

		super.onPause();
		LogManager.pop();
	}

	@Override
	public void onResume() {
		LogManager.push("IndexActivity#onResume()");
		super.onResume();
		// 画面の向きは下のアクティビティに合わせる
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		// 表示を再描画
		ListView view = (ListView) this.findViewById(R.id.s_IndexList);
		// Redraws the contents list whenever the activity comes back to the foreground.
		view.invalidate();

		LogManager.pop();
	}

	@Override
	public void onStart() {
		LogManager.push("IndexActivity#onStart()");
		super.onStart();
		LogManager.pop();
	}

	@Override
	public void onStop() {
		LogManager.push("IndexActivity#onStop()");
		super.onStop();
		LogManager.pop();
	}

	/**
	 * 目次リストの情報を作成します。
	 * 
	 * @return 成否
	 */
	public native boolean jniCreateIndex();

	/**
	 * 目次ジャンプのネイティブメソッドを呼び出す.
	 * 
	 * @param index_no
	 *            表示順序
	 * @return 目次ジャンプの成否
	 */
	public native boolean jniIndexJump(int index_no);

	/**
	 * マーカージャンプのネイティブメソッドを呼び出す.
	 * 
	 * @param flowID
	 * @param flowIndex
	 * @return マーカージャンプの成否
	 */
	public native boolean jniMarkerJump(long flowID, long flowIndex,
			long start_flowIndex, long end_flowIndex, String markerString,
			long position, int markColor_R, int markColor_G, int markColor_B);

	/** 目次外字を取得 */
	public native Bitmap jniGetIndexGaijiImage(String face, int code);

	/**
	 * タブが切り替えられた際、その状態にあった処理を行う.
	 * 
	 * @param state
	 *            タブが切り替えられた際の状態
	 * @see TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String state) {
		// ファイルストリームの取り込み
		markers = new MarkerFileStream(contentPath);
		// Reloads markers from storage on every tab switch, including to the contents and bookmark
		// tabs, so changes made elsewhere show up the next time the list is opened.
		markers.loadMarkers(contentPath);
		MarkInfos = markers.getMarkerInfos();
		// Chooses the list to rebuild by the tag given to each tab in onCreate; the contents and
		// bookmark tabs only get the reload above.
		if (state == TAG[2]) {
			// アダプタの作成と設定
			CustomAdapter adapter = new CustomAdapter(this);
			ListView view2 = (ListView) this.findViewById(R.id.s_IndexList2);
			view2.setAdapter(adapter);

			for (int offset = 0; offset < MarkInfos.size(); offset++) {
				int iconId = 0;
				MarkInfo info = MarkInfos.get(offset);
				// マーカーの種類によってアイコン画像を変える
				if (info.getMarkicon_index() == 0) {
					iconId = R.drawable.v_t_mark_004;
				} else if (info.getMarkicon_index() == 1) {
					iconId = R.drawable.v_t_mark_006;
				} else if (info.getMarkicon_index() == 2) {
					iconId = R.drawable.v_t_mark_002;
				} else if (info.getMarkicon_index() == 3) {
					iconId = R.drawable.v_t_mark_005;
				} else if (info.getMarkicon_index() == 4) {
					iconId = R.drawable.v_t_mark_003;
				}

				// マーカー日時を抽出
				String markTime = info.getMark_date();
				// Cuts the stored time at its first '.', so "text.123" shows as "text". A dot at
				// position 0, or no dot, leaves the string unchanged.
				int index = markTime.indexOf(".");
				if (index > 0) {
					markTime = markTime.substring(0, index);
				}

				// Keys follow the MarkInfos index, matching the position-to-index mapping the
				// marker click handler relies on.
				int num = offset;
				adapter.add(new CustomListLayoutIconText3(
						ErrorLogger.buildKey(num, "marker_"), info.getMarker(),
						markTime, iconId, info.getPosition() + "%"));
			}
			// An empty list gets one caption row at position 0; the click handler returns early
			// for it because MarkInfos is empty.
			if (adapter.isEmpty()) {
				String message = this.getResources().getString(
						R.string.s_marklist_notexist);

				adapter.add(new CustomListLayoutNoItemCaption("mark_notexist",
						message));
			}
			view2.invalidate();
		} else if (state == TAG[3]) {
			// アダプタの作成と設定
			CustomAdapter adapter = new CustomAdapter(this);
			ListView view3 = (ListView) this.findViewById(R.id.s_IndexList3);
			view3.setAdapter(adapter);
			// Counts only notes, so note keys run 0, 1, 2, … with no gaps even when plain markers
			// sit between them.
			int noteNumber = 0;
			for (int offset = 0; offset < MarkInfos.size(); offset++) {
				int iconId = 0;
				MarkInfo info = MarkInfos.get(offset);
				// マーカーの種類によってアイコン画像を変える
				if (info.getMarkicon_index() == 0) {
					iconId = R.drawable.v_commnet_004;
				} else if (info.getMarkicon_index() == 1) {
					iconId = R.drawable.v_commnet_006;
				} else if (info.getMarkicon_index() == 2) {
					iconId = R.drawable.v_commnet_002;
				} else if (info.getMarkicon_index() == 3) {
					iconId = R.drawable.v_commnet_005;
				} else if (info.getMarkicon_index() == 4) {
					iconId = R.drawable.v_commnet_003;
				}

				// Only entries flagged as notes become rows, although the icon above is chosen for
				// every entry.
				if (info.getNote() == 1) {
					// コメント日時を抽出
					String noteTime = info.getMark_date();
					int index = noteTime.indexOf(".");
					if (index > 0) {
						noteTime = noteTime.substring(0, index);
					}

					adapter.add(new CustomListLayoutIconText3(
							ErrorLogger.buildKey(noteNumber, "note_"),
							info.getNoteString(), noteTime, iconId,
							info.getPosition() + "%"));
					noteNumber++;
				}

			}
			// Gets a caption row when no entry is a note, even if plain markers exist.
			if (adapter.isEmpty()) {
				String message = this.getResources().getString(
						R.string.s_commentlist_notexist);

				adapter.add(new CustomListLayoutNoItemCaption(
						"comment_notexist", message));
			}
			view3.invalidate();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LogManager.push("IndexActivity#onWindowFocusChanged()");

		super.onWindowFocusChanged(hasFocus);
		// Kept for the poll and createIndexListItems, which build the index only while this window
		// has focus.
		isFocused = hasFocus;

		LogManager.pop();
	}

}
