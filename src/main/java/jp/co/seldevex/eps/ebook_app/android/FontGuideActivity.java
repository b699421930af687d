/*
 * Offers a device font download or a skip. The download button builds DownloadParams with type "2"
 * and the font list URL and hands them to fontDownload. Skip, a cancelled download and a
 * successful download each finish the activity. A failure shows the text from
 * getFontDownloadFailMessage in a dialog whose OK also finishes it.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;

import unnamed.DownloadParams;
import unnamed.FontDownloadTask;

/**
 * 本文表示フォントのガイド画面
 * <p>
 * ダウンロードを行うかの確認。
 * @see BaseDownloadActivity
 */
public class FontGuideActivity extends BaseDownloadActivity {

	/**
	 * 初期化
	 */
	private void initialize() {

		// フォントダウンロードボタンを押下時
		getAQuery().id(R.id.h_font_guide_download_view).clicked(this, "onClickDownload");

		// スキップボタン押下時
		getAQuery().id(R.id.h_font_guide_skip_view).clicked(this, "onClickSkip");
	}

	/**
	 * フォントダウンロードを開始
	 * @param view タップされたview
	 */
	@SuppressWarnings("unused")
	public void onClickDownload(View view) {
		// Reached only through the clicked binding in initialize, which names this method by
		// string, so renaming it silently unbinds the button; the same holds for onClickSkip.
		DownloadParams params = new DownloadParams();
		params.deviceType = getString(R.string.h_device_type);
		params.type = "2";	// 端末フォントダウンロード
		params.url = getString(R.string.h_url_font);	// フォント一覧のURL
		fontDownload(params);
	}

	/**
	 * フォントダウンロードをスキップ
	 * @param view タップされたview
	 */
	@SuppressWarnings("unused")
	public void onClickSkip(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h_activity_font_guide);

		setCurrentActivityNumber(19);

		// 画面のInsetを設定する
		setInsets(findViewById(R.id.root_font_guide), findViewById(R.id.font_guide_status_bar_placeholder));

		// Download targets 1 and 8 are allowed here; 8 is also the response case whose progress
		// dialog onProgressDownload suppresses.
		addAllowDownloadTarget(1, 8);

		initialize();
	}

	@Override
	public void onResume() {
		super.onResume();
		sendScreenTracker(getString(R.string.h_screen_name_font_guide));
	}

	@Override
	public void downloadCancel() {
		super.downloadCancel();
		// キャンセルしたらActivityを閉じる
		finish();
	}

	@Override
	public void onProgressDownload(int responseCase, BaseDownloadTask.DownloadProgress downloadProgress) {
		switch (responseCase) {
			// Case 8 skips the base handler entirely, while every other case falls through to the
			// base class.
			case 8:
				// 進捗ダイアログは表示しない
				break;

			default:
				super.onProgressDownload(responseCase, downloadProgress);
		}
	}

	@Override
	public void afterFontDownloaded(FontDownloadTask.TaskState result) {
		// 結果判定
		switch (result.priority) {
			// Only priority 0 counts as success; any other value is passed to
			// getFontDownloadFailMessage to build the dialog text.
			case 0:
				// 成功時
				finish();	// Activityを閉じる
				break;

			default:
				// エラーダイアログを表示
				String errorMessage = getFontDownloadFailMessage(result.priority);
				showDownloadFailMessage(errorMessage);
				break;
		}
		return;
	}

	/**
	 * フォントダウンロードエラーダイアログ表示
	 * @param errorMessage エラーメッセージ
	 */
	private void showDownloadFailMessage(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		{
			builder.setMessage(errorMessage);
			builder.setPositiveButton(getString(R.string.h_common_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();	// Activityを閉じる
				}
			});
			// Unlike the EPUB import dialogs this one is cancelable, and only its OK button calls
			// finish here.
			builder.setCancelable(true);
			builder.setOnKeyListener(getKeyHookListener());
			builder.create().show();
		}
	}
}
