package rich;

import android.content.Context;
import android.view.View;

import jp.co.seldevex.dnpiv.view.PopupView;

/**
 * The link popup of the viewer: the view it shows in and the page it shows. Lock on the manager
 * while changing either.
 */
public final class LinkPopupManager {
	public final Context context;
	public PopupView popupView = null;
	public String url = "";

	public LinkPopupManager(Context context) {
		this.context = context;
	}

	public final synchronized void reset() {
		url = "";
	}

	public final synchronized boolean isShowing() {
		return popupView != null && popupView.getVisibility() == View.VISIBLE;
	}
}
