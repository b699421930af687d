/*
 * Supplies the two tabs of the library screen. Position 0 is a LibraryFragment and every other
 * position is a MyListSummaryFragment, both built with the current FilterCondition.
 * getItemPosition lets notifyDataSetChanged recreate only the MyList page, so
 * refreshMyListSummaryFragment rebuilds it with the latest condition while the library page stays.
 * saveState returns null, so the adapter saves no page state.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import jp.co.seldevex.eps.ebook_app.android.MyListSummaryFragment;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.fragment.LibraryFragment;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

/**
 * 書棚、MyListのPagerアダプター
 */
public final class LibraryPagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;
    private final Context context;
    private FilterCondition condition;

    public LibraryPagerAdapter(
            @NonNull FragmentManager fragmentManager,
            @NonNull FilterCondition condition,
            @NonNull Context context
    ) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.condition = condition;
        this.context = context;
    }

    /**
     * 現在の表示位置に対応するFragment の生成
     * @param position Fragment の表示位置
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    private Fragment createFragment(int position){
        if (position == 0){
            // The condition is read when the fragment is created; a later
            // setCurrentFilterCondition does not change pages that already exist.
            return LibraryFragment.newInstance(condition);
        }else{
            return MyListSummaryFragment.Companion.newInstance(condition);
        }
    }

    /**
     * タブ数
     */
    @Override
    public int getCount() {
        return 2;
    }


    /**
     * Fragmentの位置情報取得
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate this page on notifyDataSetChanged.
        // The library page answers POSITION_UNCHANGED and is kept.
        if (object instanceof MyListSummaryFragment){
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    public final void setCurrentFilterCondition(@NonNull FilterCondition condition){
        this.condition = condition;
    }

    /**
     * タブのタイトル
     */
    @NonNull
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {

            case 0:
                return context.getString(R.string.h_library_tab_title_library);

            case 1:
                return context.getString(R.string.h_library_tab_title_my_list);
        }
        // Positions other than 0 and 1 get an empty title.
        return "";
    }

    /**
     * MyListサマリーのリロード
     */
    public final void refreshMyListSummaryFragment() {
        notifyDataSetChanged();
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }
}
