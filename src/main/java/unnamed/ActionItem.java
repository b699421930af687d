/*
 * Holds an action's owning PageViewActivity with enabled and visible flags; the base getters
 * return a null icon and an empty title and description.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;

public class ActionItem {
    public PageViewActivity activity;
    public boolean enabled;
    public boolean visible;

    public Drawable getIcon() {
        return null;
    }

    public String getDescription() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public ActionItem(PageViewActivity pageViewActivity) {
        this.enabled = true;
        this.visible = true;
        this.activity = pageViewActivity;
    }

    /**
     * Leaves activity null and both flags false.
     */
    public ActionItem() {
    }
}
