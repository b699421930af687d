/*
 * Fills a library row's download-progress label with a localized message chosen from the item's
 * download state, a completion flag and the book format. Subclasses supply the row layout and call
 * setDownloadProgressText, which either formats a stopped message itself or hands it to a private
 * helper. That helper adds a minute-level limit to the message only when the book's preview path
 * string is non-blank.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import unnamed.BookViewerHelper;
import unnamed.StringUtils;

abstract public class BaseLineView extends LinearLayout {
	public BaseLineView(final Context context) {
		super(context);
	}

	/**
	 * The preview path is parsed as a date-time and formatted to minutes, then passed as the first
	 * format argument ahead of the file count and title. A blank value selects the shorter stop
	 * message without a limit.
	 */
	private void setDownloadProgressTextStateOfStop(final int book_file_count, final String title, final LibraryItem target, final TextView downloading_text) {
		if (!StringUtils.isBlank(target.getBook().getPreviewPath())) {
			Date end = BookViewerHelper.parseDateTime(target.getBook().getPreviewPath());
			String end_day = BookViewerHelper.formatMinutes(end);
			downloading_text.setText(getResources().getString(R.string.h_library_progress_download_stop_has_limit, end_day, book_file_count, title));
		} else {
			downloading_text.setText(getResources().getString(R.string.h_library_progress_download_stop, book_file_count, title));
		}
	}

	/**
	 * ダウンロード中のテキストを表示する.
	 *
	 * @param target         対象要素
	 * @param downloading_text 設定対象のView
	 */
	public void setDownloadProgressText(final boolean is_dl_completed, final int book_file_count, final String title, final LibraryItem target, final TextView downloading_text) {
		int state = target.getDownloadState();
		// Only states 2, 3 and 4 count as in progress. Any other value, including 0 or an unknown
		// code, shows the stopped text, whatever is_dl_completed says.
		if (state != 2 && state != 3 && state != 4) {
			setDownloadProgressTextStateOfStop(book_file_count, title, target, downloading_text);
		} else if (is_dl_completed) {
			// Only a DIVF4 book in state 3 or 4 whose first file is present gets the
			// ready-for-read text. For example, a DIVF4 book in state 2 falls through to the plain
			// downloading text.
			if (StringUtils.equalsIgnoreCaseNonBlank(target.getBook().getFormat(), "DIVF4")) {
				if ((target.getDownloadState() == 3 || target.getDownloadState() == 4) && target.checkFirstFileDownloaded()) {
					downloading_text.setText(getResources().getString(R.string.h_library_progress_downloading_ready_for_read, book_file_count, title));
					// Returning here keeps the generic downloading text below from overwriting the
					// ready message.
					return;
				}
			}
			downloading_text.setText(getResources().getString(R.string.h_library_progress_downloading, book_file_count, title));
		} else {
			downloading_text.setText(getResources().getString(R.string.h_library_progress_downloading, book_file_count, title));
		}
	}

	public BaseLineView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseLineView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
