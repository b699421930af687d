/*
 * Closes the held SettingActivity when any view this listener is attached to is clicked.
 */
package unnamed;

import android.view.View;

import jp.co.seldevex.dnpiv.activity.SettingActivity;

public final class SettingClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public SettingClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
