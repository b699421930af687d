package listeners;

import android.view.View;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;

/**
 * The toolbar's home button: closes the viewer once the book is open and the screen isn't busy.
 */
public final class NavigationClickListener implements View.OnClickListener {
	public final PageViewActivity activity;

	public NavigationClickListener(PageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.splashView.getVisibility() != View.VISIBLE && !activity.suppressUi) {
			activity.finishViewer();
		}
	}
}
