package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's back button of a viewer sub screen: closes it.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final Activity activity;

    public NavigationClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
