package unnamed;

import android.view.View;

import jp.co.seldevex.dnpiv.activity.HelpActivity;

/**
 * The toolbar's home button in the help screen: closes the screen.
 */
public final class HelpNavigationListener implements View.OnClickListener {
    public final HelpActivity activity;

    public HelpNavigationListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
