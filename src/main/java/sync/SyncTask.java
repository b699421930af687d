package sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.BaseDownloadTask;
import unnamed.BookInfoDownloadTask;
import unnamed.DeviceUtils;
import unnamed.ReadingInfoRequest;

/**
 * The viewer's sync button: runs the app's reading-information sync with the server (the same
 * request the shelf sends, with the viewer's account) and hands the result to the viewer's
 * handler as message what: RESULT_FINISHED, RESULT_NETWORK_ERROR without a network,
 * RESULT_CANCELLED when cancelled, or the server's error code.
 */
public final class SyncTask extends AsyncTask<Object, Void, Integer> {
	public static final Integer RESULT_FINISHED = 0;
	public static final Integer RESULT_DELETE_MAX_OVER = 1;
	public static final Integer RESULT_CANCELLED = 2;
	public static final Integer RESULT_NETWORK_ERROR = 3;

	public final Context context;
	public final Handler handler;
	public final int what;
	public final ReadingInfoRequest request = new ReadingInfoRequest();

	public SyncTask(PageViewActivity activity, Handler handler, int what) {
		this.context = activity.getApplicationContext();
		this.handler = handler;
		this.what = what;
		request.url = activity.getString(R.string.h_url_reading_info);
		request.deviceType = activity.getString(R.string.h_device_type);
		request.appId = activity.getString(R.string.h_app_id);
		request.userId = activity.userId;
		request.deviceId = activity.deviceId;
		request.appPassword = activity.appPassword;
	}

	@Override
	protected final Integer doInBackground(Object... params) {
		if (BaseDownloadTask.checkNetworkError(context) != 0) {
			return RESULT_NETWORK_ERROR;
		}
		int code = new BookInfoDownloadTask(context, null).syncBookInfo(request);
		if (isCancelled()) {
			return RESULT_CANCELLED;
		}
		if (code == DeviceUtils.ERROR_NETWORK_OFFLINE) {
			return RESULT_NETWORK_ERROR;
		}
		return code == 0 ? RESULT_FINISHED : Integer.valueOf(code);
	}

	@Override
	protected final void onPostExecute(Integer result) {
		handler.sendMessage(handler.obtainMessage(what, result));
	}

	@Override
	protected final void onCancelled() {
		handler.sendMessage(handler.obtainMessage(what, RESULT_CANCELLED));
	}
}
