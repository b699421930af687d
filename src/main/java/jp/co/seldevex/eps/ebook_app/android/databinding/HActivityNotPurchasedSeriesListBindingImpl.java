/*
 * Binds a not-purchased-series list screen to a NotPurchasedSeriesListViewModel. Four observable
 * fields of the view model drive four things: the add-to-cart button's background and
 * clickability, whether an empty-state layout or the list is shown, a progress overlay's
 * visibility, and the list contents. setViewModel and onFieldChange only set bits in mDirtyFlags
 * and request a rebind. executeBindings later takes and clears those bits under the lock and
 * touches only the views whose bits are set. Button clicks come back through
 * _internalCallbackOnClick, which forwards them to the view model.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.R;

public class HActivityNotPurchasedSeriesListBindingImpl extends HActivityNotPurchasedSeriesListBinding implements jp.co.seldevex.eps.ebook_app.android.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts are used. sViewsWithIds gives mapBindings the id of the one view that
     * has no binding tag, so that view can still be placed in the bindings array.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The status bar placeholder goes to slot 5, which the private constructor passes to the
        // superclass as its placeholder view.
        sViewsWithIds.put(R.id.not_purchased_series_status_bar_placeholder, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * mboundView3 is the RelativeLayout whose visibility follows isShowProgressSpinner.
     * mboundView1 above is the LinearLayout shown only in the empty state.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView3;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings fills a 6-slot array. Slots 0 to 4 come from tagged views in the layout and slot
     * 5 comes from the id table.
     */
    public HActivityNotPurchasedSeriesListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private HActivityNotPurchasedSeriesListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable fields this binding can register, local ids 0 to 3 in
        // executeBindings. The views passed are slots 4, 2, 5 and 0: button, list, placeholder and
        // root.
        super(bindingComponent, root, 4
            , (android.widget.Button) bindings[4]
            , (jp.co.seldevex.eps.ebook_app.android.list.NotPurchasedSeriesListRecyclerView) bindings[2]
            , (android.view.View) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            );
        // Clears the tags that mapBindings used to locate each bound view.
        this.hNotPurchasedSeriesListAddCartButton.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.RelativeLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.notPurchasedSeriesListView.setTag(null);
        this.rootNotPurchasedSeries.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new jp.co.seldevex.eps.ebook_app.android.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty so the first executeBindings pass reads every field and sets
        // every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because bit 0x20 is in every block mask of
                // executeBindings, so the other bits add nothing.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means some view still has to be updated.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than viewModel returns false and leaves the binding unchanged.
        if (BR.viewModel == variableId) {
            setViewModel((jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesListViewModel ViewModel) {
        // Bit 0x10 is in every block mask. A new view model, or null, therefore re-reads all four
        // fields and moves all four registrations to the new observables.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateRegistration in executeBindings. Ids 0 to 3 set
        // bits 0x1, 0x2, 0x4 and 0x8, and any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsShowProgressSpinner((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelIsShowEmptyState((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelBindNotPurchasedSeriesList((androidx.databinding.ObservableArrayList<jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList>) object, fieldId);
            case 3 :
                return onChangeViewModelIsClickableAddCartButton((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsShowProgressSpinner(androidx.databinding.ObservableBoolean ViewModelIsShowProgressSpinner, int fieldId) {
        // Only a BR._all notification marks the field dirty. Any other fieldId returns false and
        // schedules no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsShowEmptyState(androidx.databinding.ObservableBoolean ViewModelIsShowEmptyState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBindNotPurchasedSeriesList(androidx.databinding.ObservableArrayList<jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList> ViewModelBindNotPurchasedSeriesList, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsClickableAddCartButton(androidx.databinding.ObservableBoolean ViewModelIsClickableAddCartButton, int fieldId) {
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
        // Snapshots and clears the flags under the lock. A change that arrives during this pass
        // sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the view model or a field is null: spinner hidden, list shown,
        // empty layout hidden, button gray and not clickable.
        java.lang.Boolean viewModelIsShowProgressSpinnerGet = false;
        androidx.databinding.ObservableBoolean viewModelIsShowProgressSpinner = null;
        int viewModelIsShowProgressSpinnerViewVISIBLEViewGONE = 0;
        int viewModelIsShowEmptyState1VIEWGONE = 0;
        jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesListViewModel viewModel = mViewModel;
        int colorToDrawableHDimGrayHHontoBlue = 0;
        int viewModelIsShowEmptyState1VIEWVISIBLEViewGONE = 0;
        java.lang.Boolean viewModelIsShowEmptyState1Get = false;
        androidx.databinding.ObservableArrayList<jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList> viewModelBindNotPurchasedSeriesList = null;
        androidx.databinding.ObservableBoolean viewModelIsShowEmptyState = null;
        java.lang.Boolean viewModelIsClickableAddCartButtonGet = false;
        androidx.databinding.ObservableBoolean viewModelIsClickableAddCartButton = null;
        boolean viewModelIsClickableAddCartButtonGetViewHDimGrayH = false;

        // 0x3f covers bits 0 to 5, so nothing is read if no field, view model or full invalidation
        // is pending.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 is the spinner field (0x1), the view model (0x10) or all (0x20).
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isShowProgressSpinner
                        viewModelIsShowProgressSpinner = viewModel.isShowProgressSpinner();
                    }
                    // Binds local field 0 to the current observable, or drops the old one when it
                    // is null, so later changes arrive as onFieldChange(0, ...).
                    updateRegistration(0, viewModelIsShowProgressSpinner);


                    if (viewModelIsShowProgressSpinner != null) {
                        // read viewModel.isShowProgressSpinner.get()
                        viewModelIsShowProgressSpinnerGet = viewModelIsShowProgressSpinner.get();
                    }
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelIsShowProgressSpinnerGet) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                    // read viewModel.isShowProgressSpinner.get() ? View.VISIBLE : View.GONE
                    viewModelIsShowProgressSpinnerViewVISIBLEViewGONE = ((viewModelIsShowProgressSpinnerGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x32 is the empty-state field (0x2), the view model or all. For example, empty true
            // gives the empty layout VISIBLE and the list GONE.
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isShowEmptyState
                        viewModelIsShowEmptyState = viewModel.isShowEmptyState();
                    }
                    updateRegistration(1, viewModelIsShowEmptyState);


                    if (viewModelIsShowEmptyState != null) {
                        // read viewModel.isShowEmptyState.get()
                        viewModelIsShowEmptyState1Get = viewModelIsShowEmptyState.get();
                    }

                if((dirtyFlags & 0x32L) != 0) {
                    if(viewModelIsShowEmptyState1Get) {
                            dirtyFlags |= 0xa00L;
                    }
                    else {
                            dirtyFlags |= 0x500L;
                    }
                }

                    // read viewModel.isShowEmptyState.get() ? View.GONE : View.VISIBLE
                    viewModelIsShowEmptyState1VIEWGONE = ((viewModelIsShowEmptyState1Get) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read viewModel.isShowEmptyState.get() ? View.VISIBLE : View.GONE
                    viewModelIsShowEmptyState1VIEWVISIBLEViewGONE = ((viewModelIsShowEmptyState1Get) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The list is only registered here, not read. The whole observable list is handed to
            // the RecyclerView below.
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.bindNotPurchasedSeriesList
                        viewModelBindNotPurchasedSeriesList = viewModel.getBindNotPurchasedSeriesList();
                    }
                    updateRegistration(2, viewModelBindNotPurchasedSeriesList);
            }
            // 0x38 is the clickable field (0x8), the view model or all. true gives a blue
            // background and a clickable button, false gives a dim gray background and a
            // non-clickable one.
            if ((dirtyFlags & 0x38L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isClickableAddCartButton
                        viewModelIsClickableAddCartButton = viewModel.isClickableAddCartButton();
                    }
                    updateRegistration(3, viewModelIsClickableAddCartButton);


                    if (viewModelIsClickableAddCartButton != null) {
                        // read viewModel.isClickableAddCartButton.get()
                        viewModelIsClickableAddCartButtonGet = viewModelIsClickableAddCartButton.get();
                    }
                if((dirtyFlags & 0x38L) != 0) {
                    if(viewModelIsClickableAddCartButtonGet) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read viewModel.isClickableAddCartButton.get()
                    viewModelIsClickableAddCartButtonGetViewHDimGrayH = ((viewModelIsClickableAddCartButtonGet) ? (true) : (false));

                    // read viewModel.isClickableAddCartButton.get() ? @color/h_honto_blue : @color/h_dim_gray
                    colorToDrawableHDimGrayHHontoBlue = ((viewModelIsClickableAddCartButtonGet) ? (getColorFromResource(hNotPurchasedSeriesListAddCartButton, R.color.h_honto_blue)) : (getColorFromResource(hNotPurchasedSeriesListAddCartButton, R.color.h_dim_gray)));
                if((dirtyFlags & 0x38L) != 0) {
                    if(viewModelIsClickableAddCartButtonGetViewHDimGrayH) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
            }
        }

        // The chosen color is turned into a drawable for the background. setOnClick attaches
        // mCallback1 and sets the button's clickable state from the same flag.
        if ((dirtyFlags & 0x38L) != 0) {


                    androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.hNotPurchasedSeriesListAddCartButton,
                    androidx.databinding.adapters.Converters.convertColorToDrawable(colorToDrawableHDimGrayHHontoBlue));
                    androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.hNotPurchasedSeriesListAddCartButton, mCallback1, viewModelIsClickableAddCartButtonGetViewHDimGrayH);
        }
        // The two views get opposite visibilities, so exactly one of the empty layout and the list
        // is visible.
        if ((dirtyFlags & 0x32L) != 0) {

                this.mboundView1.setVisibility(viewModelIsShowEmptyState1VIEWVISIBLEViewGONE);
                this.notPurchasedSeriesListView.setVisibility(viewModelIsShowEmptyState1VIEWGONE);
        }
        // With no view model or no spinner field, the overlay gets the default GONE.
        if ((dirtyFlags & 0x31L) != 0) {

            this.mboundView3.setVisibility(viewModelIsShowProgressSpinnerViewVISIBLEViewGONE);
        }
        // Passes the list, or null when the view model or its list is null, to the RecyclerView's
        // static setter.
        if ((dirtyFlags & 0x34L) != 0) {

            jp.co.seldevex.eps.ebook_app.android.list.NotPurchasedSeriesListRecyclerView.setNotPurchasedSeriesList(this.notPurchasedSeriesListView, viewModelBindNotPurchasedSeriesList);
        }
    }
    /**
     * sourceId is not checked because mCallback1 is the only callback. mViewModel is read once
     * into a local, and a click with no view model does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesListViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onClickAddCartButton();
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.isShowProgressSpinner
        flag 1 (0x2L): viewModel.isShowEmptyState
        flag 2 (0x4L): viewModel.bindNotPurchasedSeriesList
        flag 3 (0x8L): viewModel.isClickableAddCartButton
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): all
    flag mapping end*/
}
