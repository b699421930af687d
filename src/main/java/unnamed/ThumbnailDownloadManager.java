package unnamed;

import android.content.Context;

import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;
import jp.co.seldevex.eps.ebook_app.service.DownloadQueueController;

/**
 * Downloads the covers of the books a shelf screen shows, one after the other, through a
 * DownloadQueueController; the screen hears of each through task.listener.
 */
public final class ThumbnailDownloadManager {
	public DownloadQueueController task;

	public void init(Context context, BaseDownloadTask.DownloadListener listener) {
		task = new DownloadQueueController(context, 128);
		task.taskListener = task;
		task.listener = listener;
	}

	/* 表紙のダウンロードを待ち行列に追加して、空いていれば開始する */
	public void enqueue(BookItem book) {
		DownloadContentInfo item = new DownloadContentInfo();
		item.downloadType = 2;
		item.userId = book.getBookId();
		item.contentId = book.getContentId();
		item.bookId = book.getContentId();
		item.url = book.getThumbnailUrl();
		task.enqueue(item);
		task.startNext();
	}

	public void cancelAll() {
		task.stop();
	}
}
