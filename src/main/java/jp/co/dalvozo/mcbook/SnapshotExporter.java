/*
 * Exports the pages of a SheetView into a zip in outputDir, stepping from page to page through
 * messageHandler. Each onPageUpdated posts message 2, which captures the sheet's drawing cache and
 * writes it on a background PngEntryWriteTask; message 3 updates progress and sends 4 to turn the
 * page or 5 to finish. finishExport closes the zip with description.xml, keeps or deletes the
 * file, restores sheet settings and shows the result dialog, whose OK button undoes the
 * orientation and animation changes. cancelled and status are written under this object's lock by
 * ExportCancelListener and setStatus.
 */
package jp.co.dalvozo.mcbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mecl.SheetInfo;

import unnamed.MCBookUtils;
import unnamed.SheetParams;

public final class SnapshotExporter implements SheetView.PageUpdateListener {

	public final MainActivity activity;

	public String bookName;
	/**
	 * True from the start of an export until finishExport; onPageUpdated and the cancel listener
	 * act only while it is set.
	 */
	public boolean exporting;
	public boolean cancelled;
	/**
	 * 0 means no error; nonzero codes map to the messages in finishExport, which records its own
	 * code 5 only while status is still 0, so an earlier error is kept.
	 */
	public int status;

	public ProgressDialog progressDialog;
	public long startTime;
	public long endTime;

	/**
	 * Fixed at construction as mcbookshot under the external storage root.
	 */
	public final File outputDir;
	/**
	 * Name of the in-progress zip inside outputDir; it is replaced by the final name on success
	 * and cleared on failure or cancel, and showResultDialog prints it when it is non-empty.
	 */
	public String fileName;
	public ZipOutputStream zipStream;

	public SheetView sheetView;
	public int pageQuality;
	public boolean lockOrientation;

	public SnapshotExporter(MainActivity that) {
		this.activity = that;

		bookName = null;

		exporting = false;
		cancelled = false;
		status = 0;

		progressDialog = null;
		startTime = 0;
		endTime = 0;

		outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mcbookshot");
		fileName = null;
		zipStream = null;

		sheetView = null;
		pageQuality = 0;
		lockOrientation = false;
	}

	/**
	 * Created without a Looper argument, so it runs on the constructing thread's looper; codes: 1
	 * sets the progress max, 2 captures, 3 reports progress and picks the next step, 4 turns the
	 * page, 5 finishes.
	 */
	public final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				if( progressDialog != null ) {
					progressDialog.setMax(msg.arg1);
					progressDialog.setIndeterminate(false);
				}
				break;

			case 2:
				PageSnapshot snapshot = (PageSnapshot)msg.obj;

				// Invalidates and then takes the drawing cache on the handler thread, handing the
				// bitmap to a background PngEntryWriteTask.
				sheetView.invalidate();
				Bitmap bmp = sheetView.getDrawingCache();
				new Thread(new PngEntryWriteTask(SnapshotExporter.this, snapshot, bmp)).start();
				break;

			case 3:
				PageSnapshot ss = (PageSnapshot)msg.obj;
				SheetView pv = ss.sheet;
				progressDialog.setProgress(ss.pageIndex);

				SheetInfo sheet = pv.getCurrentSheetInfo();
				// An unknown current sheet counts as not last, so the export goes on until
				// isLastPage or cancel.
				if( (sheet != null ? !sheet.isLastPage() : true) && !cancelled ) {
					messageHandler.sendEmptyMessage(4);
				} else {
					messageHandler.sendEmptyMessage(5);
				}
				break;

			case 4:
				// When turnPage(true) returns false it is retried every 100 ms, until it succeeds
				// or a cancel switches to finishing.
				if( !sheetView.turnPage(true) ) {
					if( !cancelled ) {
						messageHandler.sendEmptyMessageDelayed(4, 100);
					} else {
						messageHandler.sendEmptyMessage(5);
					}
				}
				break;

			case 5:
				finishExport();
				break;
			}
		}
	};

	// エクスポート処理の終了
	public void finishExport() {
		PowerManager.WakeLock wakeLock = MCBookUtils.wakeLock;
		if( wakeLock != null ) {
			if( wakeLock.isHeld() ) wakeLock.release();
		}

		// description.xml is the last zip entry, holding the device model, the orientation and the
		// local time.
		if( zipStream != null ) {
			ZipEntry zipEntry = new ZipEntry("description.xml");
			boolean fail = false;
			try {
				zipStream.putNextEntry(zipEntry);
			} catch (IOException e) {
				fail = true;
			}
			// 処理中に未エラーの状態が入っている場合のみエラーステータスを設定する
			if(fail && status == 0) setStatus(5);
			if(!fail) {
				String dateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Constants.locale).format(new Date());
				// Inserts a colon into the zone offset, e.g. +0900 becomes +09:00.
				dateTime = dateTime.substring(0, dateTime.length() - 2) + ":" + dateTime.substring(dateTime.length() - 2);
				int orientation = activity.getResources().getConfiguration().orientation;
				String description = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<description>\n\t<device>"
						+ Build.MODEL
						+ "</device>\n\t<orientation>"
						+ (orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait")
						+ "</orientation>\n\t<date>"
						+ dateTime
						+ "</date>\n</description>";
				try {
					zipStream.write(description.getBytes());
				} catch (IOException e) {
					if(status == 0) setStatus(5);
				}
			}
		}

		// If close fails, the stream is closed once more, and zipStream ends up null in both
		// cases.
		if( zipStream != null ) {
			try {
				zipStream.flush();
				zipStream.close();
				zipStream = null;
			} catch (IOException e) {
				if(status == 0) setStatus(5);
				try {
					zipStream.close();
				} catch (IOException e2) {
					// pass
				}
				zipStream = null;
			}
		}
		File zipFile = new File(outputDir, fileName);
		// Cancelled or failed runs delete the partial zip; successful ones rename it to a
		// timestamped name, and a failed rename sets status 6 while the media scan is still
		// requested for the target path.
		if( cancelled || status != 0 ) {
			zipFile.delete();
			fileName = null;
		} else {
			String fileName = createFileName(true);
			File file = new File(outputDir, fileName);
			if( zipFile.renameTo(file) ) {
				this.fileName = fileName;
			} else {
				setStatus(6);
			}
			MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, new MediaScanListener());
		}

		// Restores the page effect saved in pageQuality and turns the drawing cache off again.
		SheetParams params = sheetView.getParams();
		params.pageEffect = pageQuality;
		sheetView.setParamsAndRedraw(params);
		sheetView.setDrawingCacheEnabled(false);

		exporting = false;
		endTime = System.currentTimeMillis();
		String message;
		if( cancelled ) {
			message = "キャンセルされました";
		} else {
			switch( status ) {
			case 1: message="予期しないエラーが発生しました。"; break;
			case 2: message="SDカードを認識できません。\nSDカードが挿入されているか確認して下さい。"; break;
			case 3: message="SDカード直下にある mcbookshot がフォルダではありません。\n削除するかフォルダとして作成し直して下さい。"; break;
			case 4: message="mcbookshot フォルダの作成に失敗しました。\nSDカードの空き容量を確認して下さい。"; break;
			case 5: message="SDカードに空き容量が不足しているため処理を中止します。\n空き容量を確保してから再度実行して下さい。"; break;
			case 6: message="ファイル名の変更に失敗しました。"; break;
			case 0: message="正常終了しました"; break;
			default:message=String.format(Constants.locale, "エラーが発生しました。 (%d)", status); break;
			}
		}
		// ダイアログ表示
		showResultDialog(message);
	}

	/**
	 * Shows a non-cancelable result dialog with elapsed time as h:mm:ss.mmm, e.g. 3725042 ms
	 * prints 1:02:05.042, followed by the saved path when there is one.
	 */
	public void showResultDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.mor_menu_snapshot_all);

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(message);
		stringBuilder.append("\n");
		stringBuilder.append(
				"処理時間：" + String.format(Constants.locale,
						"%d:%02d:%02d.%03d",
						(endTime - startTime) / (60 * 60 * 1000),
						(endTime - startTime) % (60 * 60 * 1000) / (60 * 1000),
						(endTime - startTime) % (60 * 1000) / 1000,
						(endTime - startTime) % 1000));
		if( fileName != null && fileName.length() > 0 ) {
			stringBuilder.append("\n");
			stringBuilder.append("保存ファイル名：\n" + new File(outputDir, fileName).getAbsolutePath());
		}
		builder.setMessage(stringBuilder.toString());
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK dismisses the progress dialog, restores orientation and turns sheet
				// animations back on.
				progressDialog.dismiss();
				// 画面の向きのロックなど
				Activity currentActivity = activity;
				if( currentActivity != null ) {
					// With lockOrientation, the request becomes unspecified if landscape is
					// locked, otherwise sensor. Without it, MCBookUtils unlocks the orientation.
					if( lockOrientation ) {
						if( MCBookUtils.isLandscapeLocked(currentActivity) ) {
							currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						} else {
							currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					} else {
						MCBookUtils.unlockOrientation(currentActivity);
					}
				}
				sheetView.setSuppressAnimation(false);
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onPageUpdateStart() {}

	@Override
	public void onPageUpdated(SheetView sheetView, int status, int phase, int pendingAnimations) {
		if( exporting && zipStream != null ) {
			Message msg = messageHandler.obtainMessage(2, new PageSnapshot(sheetView, status));
			SheetInfo currentSheet = sheetView.getCurrentSheetInfo();
			long delay = currentSheet != null ? (currentSheet.getWPageCount() > 0 ? 500 : 0) : 0;
			messageHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * Carries the sheet and the status value from onPageUpdated, which message 3 uses as the
	 * progress value.
	 */
	public final class PageSnapshot {
		public final SheetView sheet;
		public final int pageIndex;
		public PageSnapshot(SheetView pageView, int status) {
			this.sheet = pageView;
			this.pageIndex = status;
		}
	}

	/**
	 * Builds SnapShot_<name>_<MMddHHmmss>.zip, or _incomplete when isSucceeded is false; e.g.
	 * bookName dir/MyBook.dat gives SnapShot_MyBook_<time>.zip, while a name whose only dot comes
	 * first becomes empty.
	 */
	public String createFileName(boolean isSucceeded) {
		String fileName = null;

		if( bookName != null ) {
			// ルート+ディレクトリパスを含まないファイル名を取得
			fileName = bookName;
			int index = fileName.lastIndexOf('/');
			if( index != -1 ) fileName = fileName.substring(index+1);
			index = fileName.lastIndexOf('.');
			if( index != -1 ) fileName = fileName.substring(0, index);
		} else {
			String packageName = activity.getPackageName();
			int end = packageName.lastIndexOf('.');
			if( end == -1 ) end = packageName.length();
			// Uses the second-to-last package segment: "a.b.c" gives "b", and a name without dots
			// is used whole.
			int start = packageName.lastIndexOf('.', end-1) + 1;
			fileName = packageName.substring(start, end);
		}
		// 実行日時など
		String dateString = isSucceeded ? new SimpleDateFormat("MMddHHmmss", Constants.locale).format(new Date()) : "incomplete";
		// *.zip
		fileName = String.format(Constants.locale, "SnapShot_%s_%s.zip", fileName, dateString);

		return fileName;
	}

	/**
	 * Synchronized on the exporter, the same lock ExportCancelListener takes when it sets
	 * cancelled.
	 */
	public synchronized void setStatus(int status) {
		this.status = status;
	}

}
