package listeners;

import android.view.View;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;

/**
 * The page summary button (shown instead of the rail bar when memory is short): opens the page list.
 */
public final class PageSummaryClickListener implements View.OnClickListener {
	public final PageViewActivity activity;

	public PageSummaryClickListener(PageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.navigatePage();
	}
}
