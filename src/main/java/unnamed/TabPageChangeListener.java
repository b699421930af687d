package unnamed;

import androidx.viewpager.widget.ViewPager;

import jp.co.seldevex.dnpiv.activity.TabListActivity;

/**
 * Follows the tab list's pages: the sort item is shown only on the tabs that can be sorted.
 */
public final class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final TabListActivity activity;

    public TabPageChangeListener(TabListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.updateSortItemVisibility();
    }
}
