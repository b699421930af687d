/*
 * Backs a pager with a fixed list of fragments: the page count is the list's size and each
 * position returns the list's fragment at that index.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves the walkthrough pages from the given fragment list by position.
 */
public class WtFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list itself is held, not a copy, so later changes to it change the pages
     * served.
     */
    private final List<Fragment> _fragmentList;

    public WtFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        _fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // An index outside the list throws IndexOutOfBoundsException.
        return _fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return _fragmentList.size();
    }
}
