/*
 * Shows two lists: a settings list whose single row opens SettingSearchActivity, and an info list
 * whose rows open SettingBookInfoActivity and SettingHelpActivity. Each child starts for a result
 * with request code 0. Any result other than RESULT_CANCELED is passed back to this activity's
 * caller with the same code, and this activity then finishes. The back button returns
 * RESULT_CANCELED. Book details come from this activity's own Intent extras.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.DataManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SettingBookInfoActivity;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SettingHelpActivity;

/**
 * 本リーダー情報に関する情報を表示するアクティビティ.
 * 
 */
public class InfoActivity extends ComponentActivity {
	/**
	 * Edge to Edge対応のInsetsリスナーを設定 SDK_INT >= 35 の場合のみ有効
	 * 
	 * @param rootView リスナーを設定するView
	 */
	private void setInsets(View rootView) {
		// On API 35 and above, pads the root by the system bar and cutout insets and consumes
		// them; older versions keep the default layout.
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
											| WindowInsetsCompat.Type.displayCutout());

							v.setPadding(systemBars.left, systemBars.top,
									systemBars.right, systemBars.bottom);
							return WindowInsetsCompat.CONSUMED;
						}
					});
		}
	}

	/**
	 * OnBackPressedCallbackを設定
	 */
	private void setupOnBackPressedCallback() {
		// Created enabled, so every back press ends here with RESULT_CANCELED and never falls
		// through to the default handling.
		OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		};
		// Bound to this activity's lifecycle, so the callback is removed when the activity is
		// destroyed.
		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
	}

	/**
	 * 別アクティビティからの戻り値を受け取る.
	 * 
	 * @param requestCode
	 *            遷移リクエストコード
	 * @param resultCode
	 *            遷移先からの結果コード
	 * @param result
	 * @return なし
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// 戻りがキャンセル以外の場合
		if (Activity.RESULT_CANCELED != resultCode) {
			// 本アクティビティもfinishして、呼び出し側に同じ結果コードで返す
			setResult(resultCode);
			// requestCode is not checked, so all three children are handled alike. Only the result
			// code goes back to the caller; the child's result Intent is dropped.
			finish();
		}
	}

	/**
	 * 書籍情報を参照する {@link SettingBookInfoActivity} に遷移.
	 * 
	 * @param view
	 *            書籍表示項目リストの項目となるView
	 * @return なし
	 * @see android.widget.ListView
	 */
	public void onBookInfoButtonClick(View view) {
		LogManager.push("InfoActivity#onBookInfoButtonClick()");
		Intent intent = new Intent(this, SettingBookInfoActivity.class);

		// 呼び出し元のアクティビティから すでに取得してある書籍情報をセットする
		Intent myIntent = getIntent();
		// Copies the title, author and publisher extras that the caller put on this activity's
		// Intent; a missing extra is forwarded as null.
		intent.putExtra("BookTitle", myIntent.getStringExtra("BookTitle"));
		intent.putExtra("BookAuthor", myIntent.getStringExtra("BookAuthor"));
		intent.putExtra("BookPublisher",
				myIntent.getStringExtra("BookPublisher"));

		// 遷移実行
		startActivityForResult(intent, 0);
		LogManager.pop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored status-bar preference decides the window flags, and the opposite flag is
		// cleared before the chosen one is added.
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
		// Called before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.s_info_layout);
		setInsets(this.findViewById(R.id.root_s_info_layout));
		// Installs the back handling that returns RESULT_CANCELED.
		setupOnBackPressedCallback();

		// リストビューの設定
		setListView();
		// The orientation follows the activity below this one in the task.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
	}

	/**
	 * 利用ガイドを参照する.
	 * 
	 * @param view
	 *            書籍情報リストの項目となるView
	 * @return なし
	 * @see android.widget.ListView
	 */
	public void onHelpButtonClick(View view) {
		LogManager.push("InfoActivity#onHelpButtonClick()");
		Intent intent = new Intent(this, SettingHelpActivity.class);

		// Request code 0 here too, so onActivityResult treats the help screen like the other
		// children.
		startActivityForResult(intent, 0);
		LogManager.pop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 設定を参照する.
	 * 
	 * @param view
	 *            設定リストの項目となるView
	 * @return なし
	 * @see android.widget.ListView
	 */
	public void onSettingSearchButtonClick(View view) {
		LogManager.push("InfoActivity#onSearchSettingButtonClick()");
		// The only target of the settings list's single row, reached through SettingAdapter.
		Intent intent = new Intent(this, SettingSearchActivity.class);

		startActivityForResult(intent, 0);
		LogManager.pop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * 表示するリストビューの設定を行う。
	 * 新規作成した {@link InfoAdapter} にViewに与える文字列のリスト(String型）をセットする。
	 * 作成したViewをリストビューにセットする。
	 * 
	 * @return なし
	 * @see InfoAdapter
	 */
	public void setListView() {
		// Row meaning comes from the order of insertion: in the info list, position 0 is book info
		// and position 1 is help, which InfoAdapter.getView depends on.
		Resources resources = getResources();
		// 設定リスト
		ArrayList<String> settingList = new ArrayList<String>();
		settingList.add(resources.getString(R.string.s_info_setting_search));
		// 新規作成した作成した SettingAdapter にリストをセットする
		SettingAdapter settingAdapter = new SettingAdapter(
				InfoActivity.this, R.layout.s_info_layout_listview, settingList);
		// Viewにアダプタをかませる
		((ListView) findViewById(R.id.s_InfoSettingList))
				.setAdapter(settingAdapter);

		// 書籍情報 と ガイド部分
		ArrayList<String> infoList = new ArrayList<String>();
		infoList.add(resources.getString(R.string.s_info_bookinfo));
		infoList.add(resources.getString(R.string.s_info_help));
		// 新規作成した作成した InfoAdapter にリストをセットする
		InfoAdapter infoAdapter = new InfoAdapter(this,
				R.layout.s_info_layout_listview, infoList);
		// Viewにアダプタをかませる
		((ListView) findViewById(R.id.s_InfoInfoList)).setAdapter(infoAdapter);
	}


	/**
	 * 本リーダーに関する情報を表示をするアダプターのサブクラス.
	 * 
	 * 
	 */
	public class InfoAdapter extends ArrayAdapter<String> {
		/**
		 * 文字列リストがセットされたことのあるViewにセットする文字列のリスト
		 */
		private List<String> items;
		/** Viewを生成するためのレイアウトインフレータ */
		private LayoutInflater inflater;

		/**
		 * コンストラクタメソッド.
		 * 
		 * @param context
		 *            コンテキスト
		 * @param viewResourceId
		 *            Viewに適用するレイアウトリソースID
		 * @param items
		 *            Viewにセットする文字列のリスト
		 * @see ArrayAdapter
		 */
		public InfoAdapter(Context context, int viewResourceId,
				List<String> items) {
			// Keeps the same list passed to ArrayAdapter, and getView reads row text from it by
			// position.
			super(context, viewResourceId, items);
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reuses a recycled view when one is given, and binds a new click listener each time so a
		 * recycled row acts on its current position.
		 */
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View targetView = convertView;

			if (null == targetView) {
				// Viewにレイアウトを適用.
				targetView = inflater.inflate(R.layout.s_info_layout_listview,
						null);
			}
			String viewText = items.get(pos);
			TextView view = (TextView) targetView
					.findViewById(R.id.s_info_textview);
			view.setText(viewText);
			// targetViewにonClickListenerを登録,
			// onClick内に各項目に対応した処理を施す.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				public void onClick(View view) {
					// Position 0 opens book info and any other position opens help, so a third row
					// added in setListView would also open help.
					if (pos == 0) {
						// [本のプロパティ]の時
						onBookInfoButtonClick(view);
					} else {
						// [本リーダーの利用ガイド]の時
						onHelpButtonClick(view);
					}
				}
			};
			targetView.setOnClickListener(onClickListener);
			return targetView;
		}
	}

	/**
	 * 本リーダーの設定や書籍に関する内容の表示を行う.
	 * {@link android.widget.ArrayAdapter}のサブクラス.
	 */
	public class SettingAdapter extends ArrayAdapter<String> {
		/**
		 * 文字列リストがセットされたことのあるViewにセットする文字列のリスト
		 */
		private List<String> items;
		/** Viewを生成するためのレイアウトインフレータ */
		private LayoutInflater inflater;

		/**
		 * コンストラクタメソッド.
		 * 
		 * @param context
		 *            コンテキスト
		 * @param resId
		 *            Viewに適用するレイアウトリソースID
		 * @param items
		 *            Viewにセットする文字列のリスト
		 * @see ArrayAdapter
		 */
		public SettingAdapter(Context context, int resId, List<String> items) {
			super(context, resId, items);
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Every row in this list gets the same action: it opens the search settings, whatever its
		 * position.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			View targetView = convertView;

			if (null == targetView) {
				// Viewにレイアウトを適用
				targetView = inflater.inflate(R.layout.s_info_layout_listview,
						null);
			}

			String viewText = items.get(pos);

			TextView view = (TextView) targetView
					.findViewById(R.id.s_info_textview);
			view.setText(viewText);

			// targetViewにonClickListenerを登録.
			// onClick内に各項目に対応した処理を施す.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				public void onClick(View view) {
					onSettingSearchButtonClick(view);
				}
			};
			targetView.setOnClickListener(onClickListener);
			return targetView;
		}
	}
}
