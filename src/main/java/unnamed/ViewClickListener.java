/*
 * Single click listener shared by two targets, chosen by mode. Mode 0 forwards the click to the
 * contents-edit activity's sort handler, and any other mode hides a SearchView.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

import jp.co.seldevex.eps.ebook_app.android.MultipleContentsEditActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public ViewClickListener(KeyEvent.Callback obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        KeyEvent.Callback callback = this.target;
        switch (i) {
            case 0:
                // The target must be a MultipleContentsEditActivity here; the clicked view is
                // passed through to the handler.
                MultipleContentsEditActivity.onSortButtonClick((MultipleContentsEditActivity) callback, view);
                return;
            default:
                // Any mode other than 0 expects a SearchView target, and the cast throws
                // ClassCastException for anything else.
                SearchView searchView = (SearchView) callback;
                searchView.hide();
                return;
        }
    }
}
