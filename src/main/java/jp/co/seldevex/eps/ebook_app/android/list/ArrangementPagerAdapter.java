/*
 * Pages a caller-supplied list of fragments in a ViewPager. The caller fills it with setItemList.
 * removeAllItem clears both the list and the matching fragments held by the FragmentManager before
 * a new list is set. Because getItemPosition always answers POSITION_NONE, each
 * notifyDataSetChanged, as in refreshMyListSummaryFragment, drops and recreates every page.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.MyListSummaryFragment;
import jp.co.seldevex.eps.ebook_app.android.fragment.ArrangementFragment;
import jp.co.seldevex.eps.ebook_app.android.fragment.BaseFragment;

public class ArrangementPagerAdapter extends FragmentPagerAdapter {

    /**
     * ArrangementFragmentリスト
     */
    private List<BaseFragment> _fragmentList = new ArrayList<BaseFragment>();

    /**
     * コンストラクタ
     */
    public ArrangementPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragment の入れ替わり（更新）を実現するため POSITION_NONE をリターンするのがポイント. これをリターンすると, Fragment が削除され再作成される.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return _fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {

        // Positions out of range give null instead of throwing; with 3 items, positions 3 and -1
        // both return null.
        return (0 <= position && position < _fragmentList.size()) ? _fragmentList.get(position) : null;
    }

    /**
     * 全リスト初期化
     */
    public void removeAllItem(FragmentManager fragmentManager) {

        // -------------------------------------------------- Fragmentの削除
        List<Fragment> lists = fragmentManager.getFragments();
        if (lists != null) {
            // Only ArrangementFragment and MyListSummaryFragment instances are removed; other
            // fragments in the manager stay. The transaction is committed allowing state loss and
            // then executed at once, so the removal is complete before the list is cleared and new
            // pages take the same positions.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : lists) {
                if (fragment != null) {
                    if (fragment instanceof ArrangementFragment || fragment instanceof MyListSummaryFragment) {
                        ft.remove(fragment);
                    }
                }
            }
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        // -------------------------------------------------- Fragmentを削除

        // リストを初期化
        _fragmentList.clear();
    }

    /**
     * 配列セット
     */
    public void setItemList(ArrayList<BaseFragment> fragmentList) {
        // The caller's list object itself is kept, not a copy, so later changes the caller makes
        // to it are seen by getCount and getItem.
        _fragmentList = fragmentList;
    }

    /**
     * アイテム配列の取得
     */
    public List<BaseFragment> getItemList() {
        return _fragmentList;
    }

    /**
     * MyListサマリーのリロード
     */
    public void refreshMyListSummaryFragment() {
        notifyDataSetChanged();
    }
}
