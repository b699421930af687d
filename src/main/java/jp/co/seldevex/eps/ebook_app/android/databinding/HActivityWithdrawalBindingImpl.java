/*
 * Connects the withdrawal screen's layout to a WithdrawalViewModel. Clicks on the withdrawal
 * button are passed to the view model's onClick, and a RelativeLayout is shown or hidden from the
 * view model's isShowProgressSpinner observable. Setters and observable callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock and applies only the view updates they select. The bits are 0x1 when the spinner observable
 * changed, 0x2 when the view model was replaced and 0x4 for a full refresh.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import jp.co.seldevex.eps.ebook_app.android.BR;

public class HActivityWithdrawalBindingImpl extends HActivityWithdrawalBinding implements jp.co.seldevex.eps.ebook_app.android.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each listed view id to its slot in the array that mapBindings fills; slots 0 to 2
        // are not listed and hold the root, the button and the RelativeLayout that the bindings
        // use.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(jp.co.seldevex.eps.ebook_app.android.R.id.withdrawal_status_bar_placeholder, 3);
        sViewsWithIds.put(jp.co.seldevex.eps.ebook_app.android.R.id.h_push_settings_layout_root, 4);
        sViewsWithIds.put(jp.co.seldevex.eps.ebook_app.android.R.id.h_withdrawal_index, 5);
        sViewsWithIds.put(jp.co.seldevex.eps.ebook_app.android.R.id.h_withdrawal_first_text, 6);
        sViewsWithIds.put(jp.co.seldevex.eps.ebook_app.android.R.id.h_withdrawal_second_text, 7);
        sViewsWithIds.put(jp.co.seldevex.eps.ebook_app.android.R.id.h_withdrawal_third_text, 8);
        sViewsWithIds.put(jp.co.seldevex.eps.ebook_app.android.R.id.h_withdrawal_fourth_text, 9);
        sViewsWithIds.put(jp.co.seldevex.eps.ebook_app.android.R.id.h_withdrawal_fifth_text, 10);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public HActivityWithdrawalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 11 is one more than the highest slot, 10, used above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private HActivityWithdrawalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 gives the single observable slot, 0, used for
        // isShowProgressSpinner. Each cast must match the slot numbers above; for example, slot 4
        // is the LinearLayout listed under h_push_settings_layout_root.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.Button) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[0]
            , (android.view.View) bindings[3]
            );
        // Clears the layout tags that mapBindings used to find these bound views.
        this.hWithdrawalButton.setTag(null);
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.rootWithdrawal.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new jp.co.seldevex.eps.ebook_app.android.generated.callback.OnClickListener(this, 1);
        // Forces the first executeBindings to attach the click listener and compute the spinner
        // visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, which loses nothing: 0x4 lies inside the 0x7 mask,
                // so a full refresh runs every step that 0x1 or 0x2 would.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial all-ones value, means executeBindings still has
            // work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is accepted; any other id returns false so the caller can tell
        // that it was not applied.
        if (BR.viewModel == variableId) {
            setViewModel((jp.co.seldevex.eps.ebook_app.android.viewmodel.WithdrawalViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable jp.co.seldevex.eps.ebook_app.android.viewmodel.WithdrawalViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // The spinner observable is not registered here; executeBindings reads and registers it on
        // the next pass.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the registration that executeBindings makes with updateRegistration(0,
                // ...).
                return onChangeViewModelIsShowProgressSpinner((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsShowProgressSpinner(androidx.databinding.ObservableBoolean ViewModelIsShowProgressSpinner, int fieldId) {
        // 0: any property changed
        if (fieldId == BR._all) {
            // Only a whole-object notification (BR._all), which an ObservableBoolean sends when
            // its value changes, marks 0x1 and returns true to request a rebind. Other ids return
            // false.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared in one locked step, so a change that arrives during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.seldevex.eps.ebook_app.android.viewmodel.WithdrawalViewModel viewModel = mViewModel;
        androidx.databinding.ObservableBoolean viewModelIsShowProgressSpinner = null;
        int viewModelIsShowProgressSpinnerViewVISIBLEViewGONE = 0;
        boolean viewModelIsShowProgressSpinnerGet = false;

        // For example, a view model swap (0x2) re-reads the observable, re-registers it and
        // recomputes the visibility.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.isShowProgressSpinner
                    viewModelIsShowProgressSpinner = viewModel.isShowProgressSpinner();
                }
                // Registering the current observable moves the listener off the previous view
                // model's observable; passing null drops it.
                updateRegistration(0, viewModelIsShowProgressSpinner);


                // If the view model or its observable is null, the value stays false, which leads
                // to GONE.
                if (viewModelIsShowProgressSpinner != null) {
                    // read viewModel.isShowProgressSpinner.get()
                    viewModelIsShowProgressSpinnerGet = viewModelIsShowProgressSpinner.get();
                }
            // These bits record which branch the condition took, 0x10 for visible and 0x8 for
            // gone, and they are set only in the local copy.
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelIsShowProgressSpinnerGet) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read viewModel.isShowProgressSpinner.get() ? View.VISIBLE : View.GONE
                viewModelIsShowProgressSpinnerViewVISIBLEViewGONE = ((viewModelIsShowProgressSpinnerGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The listener is set only on a full refresh because mCallback2 never changes. A view
        // model swap needs no new listener, since the click handler reads mViewModel when the
        // click happens.
        if ((dirtyFlags & 0x4L) != 0) {

            this.hWithdrawalButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // For example, true gives VISIBLE; false or a missing view model gives GONE.
            this.mboundView2.setVisibility(viewModelIsShowProgressSpinnerViewVISIBLEViewGONE);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The view model is read at click time, so a click with no view model set does nothing.
        // sourceId is not checked because only one callback exists.
        jp.co.seldevex.eps.ebook_app.android.viewmodel.WithdrawalViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isShowProgressSpinner
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): viewModel.isShowProgressSpinner.get() ? View.VISIBLE : View.GONE
        flag 4 (0x10L): viewModel.isShowProgressSpinner.get() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
