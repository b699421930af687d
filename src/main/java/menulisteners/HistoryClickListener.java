package menulisteners;

import android.view.View;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.view.mainmenu.MainMenuBottomView;

/**
 * The history button: goes back to the page read before the last jump (then offers the way
 * forward again), or forward to it.
 */
public final class HistoryClickListener implements View.OnClickListener {
	public final MainMenuBottomView view;

	public HistoryClickListener(MainMenuBottomView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		PageViewActivity activity = (PageViewActivity) view.listener;
		int mode = view.historyState == MainMenuBottomView.HistoryState.PREV ? 3 : 2;
		activity.navigateToOffset(activity.historyOffset, mode);
	}
}
