/*
 * Feeds a pager with RecommendFragment pages held in _fragmentList. setItemList replaces the list,
 * and removeAllItem detaches every RecommendFragment from the given FragmentManager before
 * clearing it. Because getItemPosition always reports POSITION_NONE, each notifyDataSetChanged
 * makes the pager rebuild its pages from the current list.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.fragment.RecommendFragment;

/**
 * おすすめ本一覧のFragmentAdapter
 */
public class RecommendPagerAdapter extends FragmentPagerAdapter {

	/** RecommendFragment一覧 */
	private List<RecommendFragment> _fragmentList;

	/**
	 * コンストラクタ
	 *
	 * @param fm
	 */
	public RecommendPagerAdapter(FragmentManager fm) {
		super(fm);
		_fragmentList = new ArrayList<RecommendFragment>();
	}

	@Override
	public Fragment getItem(int position) {
		// Out-of-range positions return null instead of throwing; for example, position 3 with
		// three fragments gives null.
		if (position < 0 || position >= _fragmentList.size()) {
			// 範囲外の場合はnull
			return null;
		}

		return _fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return _fragmentList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// 常にPOSITION_NONEを返す
		return POSITION_NONE;
	}

	/**
	 * おすすめ棚の段数を取得する
	 * @param position
	 * @return
	 */
	public int getSegmentNum(int position) {
		int result = 0;
		// A missing page yields 0 segments; otherwise the fragment reports its own count.
		RecommendFragment fragment = (RecommendFragment) getItem(position);
		if(fragment == null) {
			return result;
		}

		result = fragment.getSegmentNum();

		return result;
	}

	/**
	 * 全データを削除する
	 *
	 * @param fm
	 */
	public void removeAllItem(FragmentManager fm) {
		// FragmentManagerからRecommendFragmentを全削除
		List<Fragment> fragments = fm.getFragments();
		if (fragments != null) {
			// All removals share one transaction. It is committed with state loss allowed so it
			// still runs after state has been saved, then executed at once so the fragments are
			// gone before the list is cleared.
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment instanceof RecommendFragment) {
					fragmentTransaction.remove(fragment);
				}
			}
			fragmentTransaction.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}

		// fragmentListクリア
		_fragmentList.clear();
	}

	/**
	 * おすすめ本一覧をセットする
	 *
	 * @param fragmentList
	 */
	public void setItemList(ArrayList<RecommendFragment> fragmentList) {
		// Keeps the caller's list itself, not a copy, so later changes to that list change the
		// pages.
		_fragmentList = fragmentList;
	}

	/**
	 * おすすめ本一覧を取得する
	 *
	 * @return _fragmentList
	 */
	public List<RecommendFragment> getItemList() {
		return _fragmentList;
	}
}
