package listeners;

import android.content.DialogInterface;

import downloader.DownloadResponse;
import jp.co.seldevex.dnpiv.activity.PageViewActivity;

/**
 * "No" on a newer version of the content: the viewer opens the version it has.
 */
public final class UpdateConfirmNoListener implements DialogInterface.OnClickListener {
	public final PageViewActivity activity;
	public final DownloadResponse.Result result;

	public UpdateConfirmNoListener(PageViewActivity activity, DownloadResponse.Result result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.startViewerLoad();
	}
}
