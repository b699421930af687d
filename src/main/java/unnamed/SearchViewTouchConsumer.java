/*
 * A touch listener that returns true for every event, so each touch on the view it is set on
 * counts as consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewTouchConsumer implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        int i = SearchView.D;
        return true;
    }
}
