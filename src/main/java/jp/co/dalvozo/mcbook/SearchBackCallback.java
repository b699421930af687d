/*
 * Back-press handler for the search screen, active from the moment it is created. If the search
 * view exists, its current query text becomes the activity's search word. The activity then
 * finishes with -1, -1 and that word. If the view is null, the word stored earlier is passed
 * instead.
 */
package jp.co.dalvozo.mcbook;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;

public final class SearchBackCallback extends OnBackPressedCallback {
    public final SearchTextActivity activity;

    public SearchBackCallback(SearchTextActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        SearchView searchView = this.activity.searchView;
        if (searchView != null) {
            String string = searchView.getQuery().toString();
            this.activity.searchWord = string;
        }
        SearchTextActivity activity = this.activity;
        activity.finishWithResult(-1, -1, activity.searchWord);
    }
}
