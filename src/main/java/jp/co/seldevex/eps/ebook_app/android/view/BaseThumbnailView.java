/*
 * Sets or clears the download-progress label of a library thumbnail cell. Text appears only when
 * isRead is true, the format equals DIVF4 ignoring case, the state is 3 or 4 and the first file is
 * downloaded; every other combination empties the label.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import unnamed.StringUtils;

public class BaseThumbnailView extends LinearLayout {
	public BaseThumbnailView(Context context) {
		super(context);
	}

	/**
	 * ダウンロード中のテキストを表示する.
	 *
	 * @param item         対象要素
	 * @param downloadText 設定対象のView
	 */
	public void setDownloadProgressText(boolean isRead, LibraryItem item, TextView downloadText) {
		if (isRead) {
			if (StringUtils.equalsIgnoreCaseNonBlank(item.getBook().getFormat(), "DIVF4")) {
				final int state = item.getDownloadState();
				if (state == 3 || state == 4) {
					if (item.checkFirstFileDownloaded()) {
						downloadText.setText(getContext().getString(R.string.h_library_progress_ready_for_read));
						return;
					}
				}
			}
		}
		// Writing empty text, rather than leaving the label alone, removes any message an earlier
		// call put on the same TextView.
		downloadText.setText("");
	}

	public BaseThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
