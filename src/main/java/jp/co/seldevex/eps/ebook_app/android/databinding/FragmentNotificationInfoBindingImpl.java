/*
 * Binds PushInfoViewModel to the notification views using a bit mask of pending work. Four public
 * observable fields of the view model (_isShowEmptyState, _url, _isShowProgressSpinner,
 * _headerText) sit in registration slots 0 to 3 and map to bits 0x1, 0x2, 0x4 and 0x8. A new view
 * model sets 0x10 and a full invalidation sets 0x20. executeBindings snapshots and clears the
 * mask, re-reads and re-registers only the dirty observables, then updates the matching views,
 * loading the URL through NotificationInfoFragment.loadUrl.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import jp.co.seldevex.eps.ebook_app.android.BR;

public class FragmentNotificationInfoBindingImpl extends FragmentNotificationInfoBinding {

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
    private final android.widget.LinearLayout mboundView0;

    public FragmentNotificationInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers five views into indices 0 to 4: the root LinearLayout,
        // hNotificationInfoBody, the WebView, hEmptyStateNotificationInfo and the spinner layout,
        // unpacked in that mapping by the super call below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentNotificationInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 reserves one observable slot per watched view-model field.
        super(bindingComponent, root, 4
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.webkit.WebView) bindings[2]
            , (android.widget.RelativeLayout) bindings[4]
            );
        this.hEmptyStateNotificationInfo.setTag(null);
        this.hNotificationInfoBody.setTag(null);
        this.hNotificationInfoHtml.setTag(null);
        this.hNotificationInfoProgressSpinner.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass fills all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 alone suffices because it lies in every group mask (0x31, 0x32, 0x34,
                // 0x38).
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit remains, including 0x10 or 0x20.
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
            setViewModel((jp.co.seldevex.eps.ebook_app.android.viewmodel.PushInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable jp.co.seldevex.eps.ebook_app.android.viewmodel.PushInfoViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 is also in every group mask, so swapping the view model refreshes and
            // re-registers all four observables.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Case numbers follow the updateRegistration slots, not the bit order: slot 1 is _url (bit
        // 0x2) and slot 3 is _headerText (bit 0x8).
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsShowEmptyState((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelUrl((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelIsShowProgressSpinner((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelHeaderText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsShowEmptyState(androidx.databinding.ObservableBoolean ViewModelIsShowEmptyState, int fieldId) {
        // Only BR._all marks a bit; any other field id leaves the mask as it is and returns false,
        // and the three handlers below follow the same rule.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsShowProgressSpinner(androidx.databinding.ObservableBoolean ViewModelIsShowProgressSpinner, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUrl(androidx.databinding.ObservableField<java.lang.String> ViewModelUrl, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHeaderText(androidx.databinding.ObservableField<java.lang.String> ViewModelHeaderText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock; a change landing during this pass sets new bits
            // and triggers a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewVISIBLEViewGONE = 0;
        boolean viewModelIsShowEmptyStateGet = false;
        java.lang.String viewModelHeaderTextGet = null;
        boolean viewModelIsShowProgressSpinnerGet = false;
        androidx.databinding.ObservableBoolean viewModelIsShowProgressSpinner = null;
        jp.co.seldevex.eps.ebook_app.android.viewmodel.PushInfoViewModel viewModel = mViewModel;
        androidx.databinding.ObservableBoolean viewModelIsShowEmptyState = null;
        java.lang.String viewModelUrlGet = null;
        int viewModelIsShowProgressSpinnerAndroidxDatabindingViewUtilsViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelUrl = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelHeaderText = null;
        int viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x3fL) != 0) {


            // Group 0x31 covers the empty-state bit, a new view model and full invalidation.
            if ((dirtyFlags & 0x31L) != 0) {



                        if (viewModel != null) {
                            // read viewModel._isShowEmptyState
                            viewModelIsShowEmptyState = viewModel._isShowEmptyState;
                        }
                        // Re-points slot 0's listener at the current observable, or drops it when
                        // the view model is null.
                        updateRegistration(0, viewModelIsShowEmptyState);


                        if (viewModelIsShowEmptyState != null) {
                            // read viewModel._isShowEmptyState.get()
                            viewModelIsShowEmptyStateGet = viewModelIsShowEmptyState.get();
                        }
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelIsShowEmptyStateGet) {
                            dirtyFlags |= 0xa00L;
                    }
                    else {
                            dirtyFlags |= 0x500L;
                    }
                }
                        // The visibilities are opposites: true shows hEmptyStateNotificationInfo
                        // and hides the WebView, while false, also with no view model, does the
                        // reverse.
                        if(viewModelIsShowEmptyStateGet) {
                            viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewGONEViewVISIBLE = View.VISIBLE;
                        } else {
                            viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewGONEViewVISIBLE = View.GONE;
                        }
                        if(viewModelIsShowEmptyStateGet) {
                            viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewVISIBLEViewGONE = View.GONE;
                        } else {
                            viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewVISIBLEViewGONE = View.VISIBLE;
                        }
            }
            // Example: a _url change sets only 0x2; 0x2 & 0x3f is nonzero, and of the four groups
            // only 0x32 matches, so just the URL is re-read and reloaded.
            if ((dirtyFlags & 0x32L) != 0) {


                        if (viewModel != null) {
                            // read viewModel._url
                            viewModelUrl = viewModel._url;
                        }
                        updateRegistration(1, viewModelUrl);


                        // viewModelUrlGet stays null when the view model or field is missing, and
                        // that null is still passed to loadUrl.
                        if (viewModelUrl != null) {
                            // read viewModel._url.get()
                            viewModelUrlGet = viewModelUrl.get();
                        }
            }
            if ((dirtyFlags & 0x34L) != 0) {



                        if (viewModel != null) {
                            // read viewModel._isShowProgressSpinner
                            viewModelIsShowProgressSpinner = viewModel._isShowProgressSpinner;
                        }
                        updateRegistration(2, viewModelIsShowProgressSpinner);


                        if (viewModelIsShowProgressSpinner != null) {
                            // read viewModel._isShowProgressSpinner.get()
                            viewModelIsShowProgressSpinnerGet = viewModelIsShowProgressSpinner.get();
                        }
                if((dirtyFlags & 0x34L) != 0) {
                    if(viewModelIsShowProgressSpinnerGet) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                        // The spinner shows only when the flag reads true; false or a missing view
                        // model hides it.
                        if(viewModelIsShowProgressSpinnerGet) {
                            viewModelIsShowProgressSpinnerAndroidxDatabindingViewUtilsViewGONEViewVISIBLE = View.VISIBLE;
                        } else {
                            viewModelIsShowProgressSpinnerAndroidxDatabindingViewUtilsViewGONEViewVISIBLE = View.GONE;
                        }
            }
            // Group 0x38 covers _headerText alone apart from the shared 0x10 and 0x20 bits.
            if ((dirtyFlags & 0x38L) != 0) {


                        if (viewModel != null) {
                            // read viewModel._headerText
                            viewModelHeaderText = viewModel._headerText;
                        }
                        updateRegistration(3, viewModelHeaderText);


                        // A missing view model or field leaves the header text null for setText.
                        if (viewModelHeaderText != null) {
                            // read viewModel._headerText.get()
                            viewModelHeaderTextGet = viewModelHeaderText.get();
                        }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x31L) != 0) {

            // Each view write is guarded by the same group mask as its computation above, so only
            // dirty groups touch their views.
            this.hEmptyStateNotificationInfo.setVisibility(viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewGONEViewVISIBLE);
            this.hNotificationInfoHtml.setVisibility(viewModelIsShowEmptyStateAndroidxDatabindingViewUtilsViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hNotificationInfoBody, viewModelHeaderTextGet);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            // Runs whenever the URL group is dirty, including after setViewModel or invalidateAll,
            // even if the URL string itself has not changed.
            jp.co.seldevex.eps.ebook_app.android.NotificationInfoFragment.loadUrl(this.hNotificationInfoHtml, viewModelUrlGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            this.hNotificationInfoProgressSpinner.setVisibility(viewModelIsShowProgressSpinnerAndroidxDatabindingViewUtilsViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel._isShowEmptyState
        flag 1 (0x2L): viewModel._url
        flag 2 (0x4L): viewModel._isShowProgressSpinner
        flag 3 (0x8L): viewModel._headerText
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
        0x40L / 0x80L: viewModel._isShowProgressSpinner.get() false / true
        0x500L / 0xa00L: viewModel._isShowEmptyState.get() false / true
    flag mapping end*/
}
