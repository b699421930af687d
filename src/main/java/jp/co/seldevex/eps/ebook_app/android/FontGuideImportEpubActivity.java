/*
 * Asks on creation whether to download the EPUB font, and closes itself on Cancel, on a cancelled
 * download or on success. Download tracks an event and calls fontDownload with type "3" and the
 * font list URL. Progress goes entirely to BaseDownloadActivity, since onProgressDownload is not
 * overridden here. A failed download shows a cancelable error dialog whose OK finishes the
 * activity.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import unnamed.DownloadParams;
import unnamed.FontDownloadTask;

/**
 * EPUBインポート時のフォントダウンロード確認画面
 * <p>
 * ダウンロードを行うかの確認。
 * @see BaseDownloadActivity
 */
public class FontGuideImportEpubActivity extends BaseDownloadActivity {

	/**
	 * フォントダウンロード開始
	 */
	private void downloadEpubFont() {

		// The event is sent before the download starts, whatever its outcome.
		sendEventTracker(getString(R.string.h_event_content_type_epub_font), getString(R.string.h_event_item_id_epub_font_download));

		DownloadParams params = new DownloadParams();
		params.deviceType = getString(R.string.h_device_type);
		params.type = "3";	// EPUB font
		params.url = getString(R.string.h_url_font);	// フォント一覧のURL
		fontDownload(params);
	}

	/**
	 * ダウンロード確認ダイアログ表示
	 */
	private void showDownloadDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		{
			builder.setMessage(getString(R.string.h_msg_font_download_confirm));

			builder.setPositiveButton(getString(R.string.h_common_download), (dialog, which) -> {
				downloadEpubFont();
			});

			builder.setNegativeButton(getString(R.string.h_common_cancel), (dialog, which) -> {
				finish();	// 画面を閉じる
			});
			// The confirmation cannot be cancelled, so the user must choose Download or Cancel.
			builder.setCancelable(false);
			builder.create().show();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h_activity_free_epub_font);

		setCurrentActivityNumber(30);

		// Only target 1 is allowed here, unlike the font guide screen, which also allows 8.
		addAllowDownloadTarget(1);

		// The dialog is the only content flow of this screen; nothing is bound to views in the
		// layout.
		showDownloadDialog();
	}

	@Override
	public void downloadCancel() {
		super.downloadCancel();
		// キャンセルしたらActivityを閉じる
		finish();
	}

	@Override
	public void afterFontDownloaded(FontDownloadTask.TaskState result) {
		// 結果判定
		switch (result.priority) {
			// Priority 0 is success; every other value gets its message from
			// getFontDownloadFailMessage.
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
			// Cancelable, so only the OK button closes the activity from this dialog.
			builder.setCancelable(true);
			builder.setOnKeyListener(getKeyHookListener());
			builder.create().show();
		}
	}
}
