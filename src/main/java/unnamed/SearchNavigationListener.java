package unnamed;

import android.view.View;

import jp.co.seldevex.dnpiv.activity.SearchActivity;

/**
 * The toolbar's home button in the search screen: stops the search running and closes the screen.
 */
public final class SearchNavigationListener implements View.OnClickListener {
    public final SearchActivity activity;

    public SearchNavigationListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.stopSearchThread();
        activity.finish();
    }
}
