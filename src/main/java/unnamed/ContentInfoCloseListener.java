/*
 * Click handler that closes the content-info screen by calling finish on the ContentInfoActivity
 * it was given.
 */
package unnamed;

import android.view.View;

import jp.co.seldevex.dnpiv.activity.ContentInfoActivity;

public final class ContentInfoCloseListener implements View.OnClickListener {
    public final ContentInfoActivity activity;

    public ContentInfoCloseListener(final ContentInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.finish();
    }
}
