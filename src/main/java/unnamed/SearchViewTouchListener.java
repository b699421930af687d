/*
 * On each touch, calls the search view's f() when its g() returns true, then returns false so the
 * touch isn't consumed and still reaches the view.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewTouchListener implements View.OnTouchListener {
    public final SearchView searchView;

    public SearchViewTouchListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (this.searchView.g()) {
            this.searchView.f();
        }

        return false;
    }
}
