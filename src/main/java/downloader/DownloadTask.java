package downloader;

import android.os.AsyncTask;
import android.os.Build;

import downloadparams.DownloadParameter;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceCallback;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceController;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import unnamed.DownloadState;
import unnamed.StringUtils;

/**
 * Makes the viewer's book ready to read: authenticates the engine and opens the book at the
 * content path. The book's files are already on the device (the shelf downloaded them); nothing
 * is fetched from the server here. A book without a file key of its own is opened with the
 * empty key of sixteen zeros. Progress and the end go to the controller's listeners on the UI
 * thread.
 */
public final class DownloadTask extends AsyncTask<DownloadParameter, DownloadServiceCallback.Progress, DownloadResponse.Result> {
	/** Key of a book that has none. */
	public static final String NO_FILE_KEY = "0000000000000000";

	/** Told when the task has ended. */
	public interface Listener {
		void onCompleteDownload(int type, DownloadResponse.Result result);
	}

	public final DownloadServiceController controller;
	public volatile String currentOffset = "";

	public DownloadTask(DownloadServiceController controller) {
		this.controller = controller;
	}

	/** The page being read (downloads of a streamed book would start there). */
	public final void setCurrentOffset(String offset) {
		currentOffset = offset;
	}

	@Override
	protected final DownloadResponse.Result doInBackground(DownloadParameter... params) {
		DownloadParameter parameter = params[0];
		DownloadResponse.Result result = new DownloadResponse.Result();
		publishProgress(new DownloadServiceCallback.Progress(DownloadState.DOWNLOAD_PRETREATMENT, 0));
		IDifViewer viewer = DifViewerManager.getV2Instance();
		int auth = viewer.mutualAuthentication();
		if (auth != 0) {
			result.authErrorCode = auth;
			result.resultCode = auth;
			publishProgress(new DownloadServiceCallback.Progress(DownloadState.DOWNLOAD_ERROR, 0));
			return result;
		}
		if (isCancelled()) {
			return result;
		}
		String deviceId = StringUtils.isBlank(parameter.deviceId) ? StringUtils.getDeviceId() : parameter.deviceId;
		String format = StringUtils.isBlank(parameter.viewerFormat) ? "DIVF4" : parameter.viewerFormat;
		int open = viewer.openBook(parameter.contentPath, deviceId, (short) 160, format, Build.MODEL, (short) 0,
				(byte) 0, (byte) 0, "0", "0", "0", NO_FILE_KEY);
		if (open != 0) {
			result.resultCode = open;
			publishProgress(new DownloadServiceCallback.Progress(DownloadState.DOWNLOAD_ERROR, 0));
			return result;
		}
		publishProgress(new DownloadServiceCallback.Progress(DownloadState.DOWNLOADING, 100));
		publishProgress(new DownloadServiceCallback.Progress(DownloadState.DOWNLOAD_EXIT, 100));
		return result;
	}

	@Override
	protected final void onProgressUpdate(DownloadServiceCallback.Progress... values) {
		DownloadServiceCallback.Listener listener = controller.downloadListener;
		if (listener != null) {
			listener.onProgressDownload(controller.type, values[0]);
		}
	}

	@Override
	protected final void onPostExecute(DownloadResponse.Result result) {
		Listener listener = controller.taskListener;
		if (listener != null) {
			listener.onCompleteDownload(controller.type, result);
		}
	}
}
