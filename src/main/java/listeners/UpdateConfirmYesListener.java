package listeners;

import android.content.DialogInterface;

import downloader.DownloadResponse;
import jp.co.seldevex.dnpiv.activity.PageViewActivity;

/**
 * "Yes" on a newer version of the content: the download service fetches it, then the viewer
 * opens it.
 */
public final class UpdateConfirmYesListener implements DialogInterface.OnClickListener {
	public final PageViewActivity activity;
	public final DownloadResponse.Result result;

	public UpdateConfirmYesListener(PageViewActivity activity, DownloadResponse.Result result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.downloadService.update(result);
	}
}
