package unnamed;

import androidx.activity.OnBackPressedCallback;

import jp.co.seldevex.dnpiv.activity.SearchActivity;

/**
 * Back in the search screen: the search running is stopped and the screen closes.
 */
public final class SearchBackPressCallback extends OnBackPressedCallback {
    public final SearchActivity activity;

    public SearchBackPressCallback(SearchActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.stopSearchThread();
        activity.finish();
    }
}
