/*
 * Runnable that shows the activity's support action bar, if one exists, and then plays the
 * slide-in animation on the activity's toolbar, if that field is set. The two null checks are
 * separate, so either step can run without the other.
 */
package jp.co.dalvozo.mcbook;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class ActionBarShowTask implements Runnable {
    public final MainActivity activity;

    public ActionBarShowTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        ActionBar actionBar = this.activity.getDelegate().getSupportActionBar();
        if (actionBar != null)
            actionBar.show();
        if (activity.toolbar != null) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.mor_slide_in_actionbar);
            activity.toolbar.startAnimation(animation);
        }
    }
}
