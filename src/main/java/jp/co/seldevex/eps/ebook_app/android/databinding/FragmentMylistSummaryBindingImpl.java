/*
 * Binds MyListSummaryViewModel to the my-list summary views using a bit mask of pending work.
 * Setting the view model, or a change in isRegistered, isShowEmptyState or bindMyListSummary, sets
 * a bit and requests a rebind. executeBindings then snapshots and clears the mask and refreshes
 * only the view groups whose bits are set. The observables use registration slots 0 to 2, matching
 * onFieldChange's cases and bits 0x1, 0x2 and 0x4; 0x8 marks a new view model and 0x10 a full
 * invalidation.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.R;

public class FragmentMylistSummaryBindingImpl extends FragmentMylistSummaryBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView3;

    public FragmentMylistSummaryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects four views into indices 0 to 3: the root FrameLayout, the recycler
        // view, the empty-state layout and the message TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentMylistSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 reserves one observable slot each for isRegistered, isShowEmptyState and
        // bindMyListSummary.
        super(bindingComponent, root, 3
            , (android.widget.LinearLayout) bindings[2]
            , (jp.co.seldevex.eps.ebook_app.android.list.MyListRecyclerView) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.myListSummaryEmptyState.setTag(null);
        this.myListSummaryView.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x10 lies in every group mask (0x19, 0x1a,
                // 0x1c), so it alone triggers all three refreshes.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, including 0x8 or 0x10, means a refresh is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than viewModel is rejected by returning false.
        if (BR.viewModel == variableId) {
            setViewModel((jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 is in all three group masks, so a new view model re-reads and re-registers every
            // observable.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateRegistration in executeBindings; an
        // unknown slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsRegistered((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelIsShowEmptyState((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelBindMyListSummary((androidx.databinding.ObservableArrayList<jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsRegistered(androidx.databinding.ObservableBoolean ViewModelIsRegistered, int fieldId) {
        // Only BR._all marks bit 0x1; any other field id leaves the mask untouched and returns
        // false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsShowEmptyState(androidx.databinding.ObservableBoolean ViewModelIsShowEmptyState, int fieldId) {
        // Same rule as above, for bit 0x2.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBindMyListSummary(androidx.databinding.ObservableArrayList<jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData> ViewModelBindMyListSummary, int fieldId) {
        // Same rule, for bit 0x4.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so changes arriving during this pass set fresh
            // bits and cause another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isShowEmptyStateGet = false;
        int viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewGONEViewVISIBLE = 0;
        boolean isRegisteredGet = false;
        androidx.databinding.ObservableBoolean ViewModelIsRegistered = null;
        jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryViewModel viewModel = mViewModel;
        int viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean ViewModelIsShowEmptyState = null;
        androidx.databinding.ObservableArrayList<jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData> viewModelBindMyListSummary = null;
        java.lang.String viewModelIsRegisteredAndroidContentResourcesGetStringAndroidXDatabindingEditableBooleantrueIsRegisteredGet = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // Group 0x19 covers the isRegistered bit, a new view model and full invalidation; for
            // example, after setViewModel the mask is 0x8, and 0x8 & 0x19 is nonzero, so this
            // block runs.
            if ((dirtyFlags & 0x19L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.isRegistered
                            ViewModelIsRegistered = viewModel.isRegistered();
                        }
                        // Moves slot 0's listener to the current observable, or drops it when
                        // there is no view model.
                        updateRegistration(0, ViewModelIsRegistered);


                        if (ViewModelIsRegistered != null) {
                            // read viewModel.isRegistered.get()
                            isRegisteredGet = ViewModelIsRegistered.get();
                        }
                if((dirtyFlags & 0x19L) != 0) {
                    if(isRegisteredGet) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }

                        // True picks the login-confirmation string and false the logout one; a
                        // null view model or observable leaves isRegisteredGet false, so the
                        // logout string is shown.
                        viewModelIsRegisteredAndroidContentResourcesGetStringAndroidXDatabindingEditableBooleantrueIsRegisteredGet = ((isRegisteredGet) ? mboundView3.getResources().getString(R.string.h_empty_state_my_list_summary_tab_confirm_login): mboundView3.getResources().getString(R.string.h_empty_state_my_list_summary_tab_confirm_logout));
            }
            // Group 0x1a covers isShowEmptyState; a lone change there (mask 0x2) skips the other
            // two groups entirely.
            if ((dirtyFlags & 0x1aL) != 0) {



                        if (viewModel != null) {
                            // read viewModel.isShowEmptyState
                            ViewModelIsShowEmptyState = viewModel.isShowEmptyState();
                        }
                        updateRegistration(1, ViewModelIsShowEmptyState);


                        if (ViewModelIsShowEmptyState != null) {
                            // read viewModel.isShowEmptyState.get()
                            isShowEmptyStateGet = ViewModelIsShowEmptyState.get();
                        }
                if((dirtyFlags & 0x1aL) != 0) {
                    if(isShowEmptyStateGet) {
                            dirtyFlags |= 0x140L;
                    }
                    else {
                            dirtyFlags |= 0xa0L;
                    }
                }
                        // The two visibilities are opposites: true shows the empty state and hides
                        // the list, while false, also the case with no view model, does the
                        // reverse.
                        if(isShowEmptyStateGet) {
                            viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewGONEViewVISIBLE = View.VISIBLE;
                        } else {
                            viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewGONEViewVISIBLE = View.GONE;
                        }
                        if(isShowEmptyStateGet) {
                            viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewVISIBLEViewGONE = View.GONE;
                        } else {
                            viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewVISIBLEViewGONE = View.VISIBLE;
                        }
            }
            // Group 0x1c only re-reads and re-registers the list; the list itself is handed to the
            // recycler view below.
            if ((dirtyFlags & 0x1cL) != 0) {



                        if (viewModel != null) {
                            // read viewModel.bindMyListSummary
                            viewModelBindMyListSummary = viewModel.getBindMyListSummary();
                        }
                        updateRegistration(2, viewModelBindMyListSummary);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {

            // Views are written only for the groups computed above, so clean groups keep their
            // current text, visibility and list.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelIsRegisteredAndroidContentResourcesGetStringAndroidXDatabindingEditableBooleantrueIsRegisteredGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            this.myListSummaryEmptyState.setVisibility(viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewGONEViewVISIBLE);
            this.myListSummaryView.setVisibility(viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // Receives null when there is no view model or no list.
            jp.co.seldevex.eps.ebook_app.android.list.MyListRecyclerView.setMyList(this.myListSummaryView, viewModelBindMyListSummary);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isRegistered
        flag 1 (0x2L): viewModel.isShowEmptyState
        flag 2 (0x4L): viewModel.bindMyListSummary
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
        0x200L / 0x400L: viewModel.isRegistered.get() false / true
        0xa0L / 0x140L: viewModel.isShowEmptyState.get() false / true
    flag mapping end*/
}
