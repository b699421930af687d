/*
 * Binds the walk-through screen to a WalkThroughViewModel. The view model's two ObservableInt
 * fields set the visibility of two inner LinearLayouts, and each int is passed straight to
 * setVisibility. Changes from setViewModel or onFieldChange set bits in mDirtyFlags and request a
 * rebind. executeBindings takes and clears the bits under the lock, re-registers the observables
 * it reads and updates only the layouts whose bits are set. invalidateAll in the constructor makes
 * the first pass set both layouts.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.R;

public class HActivityWalkThroughActivityBindingImpl extends HActivityWalkThroughActivityBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Untagged views go to slots 3 to 8 of the 9-slot bindings array. Slots 0 to 2 are the
        // root and the two bound LinearLayouts, found by their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.walk_through_status_bar_placeholder, 3);
        sViewsWithIds.put(R.id.view_pager, 4);
        sViewsWithIds.put(R.id.lyt_indicator, 5);
        sViewsWithIds.put(R.id.h_next_button, 6);
        sViewsWithIds.put(R.id.h_privacy_policy_text, 7);
        sViewsWithIds.put(R.id.h_agree_button, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    // dirty flags
    private long mDirtyFlags = -1L;

    public HActivityWalkThroughActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private HActivityWalkThroughActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 local fields: visibleImageLayout is id 0 and visiblePrivacyPolicyLayout is id 1.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.viewpager.widget.ViewPager) bindings[4]
            , (android.view.View) bindings[3]
            );
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.rootWalkThrough.setTag(null);
        setRootTag(root);
        // Sets bit 0x8, which both update masks include, so both layouts get a visibility on the
        // first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids other than viewModel return false.
        if (BR.viewModel == variableId) {
            setViewModel((jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in both masks, 0xd and 0xe, so a new or null view model re-reads both
            // fields.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Id 0 sets bit 0x1 and id 1 sets bit 0x2. Any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelVisibleImageLayout((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelVisiblePrivacyPolicyLayout((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelVisibleImageLayout(androidx.databinding.ObservableInt ViewModelVisibleImageLayout, int fieldId) {
        // Only a BR._all notification marks the field dirty. Other field ids are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVisiblePrivacyPolicyLayout(androidx.databinding.ObservableInt ViewModelVisiblePrivacyPolicyLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are copied and cleared under the lock, so changes made during this pass
        // schedule a new one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelVisiblePrivacyPolicyLayoutGet = 0;
        androidx.databinding.ObservableInt viewModelVisibleImageLayout = null;
        int viewModelVisibleImageLayoutGet = 0;
        jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel viewModel = mViewModel;
        androidx.databinding.ObservableInt viewModelVisiblePrivacyPolicyLayout = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is the image field (0x1), the view model (0x4) or all (0x8).
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.visibleImageLayout
                        viewModelVisibleImageLayout = viewModel.visibleImageLayout;
                    }
                    // Ties local field 0 to this ObservableInt, or removes the old tie when it is
                    // null.
                    updateRegistration(0, viewModelVisibleImageLayout);


                    // With no view model or field the value stays 0, which is View.VISIBLE, so the
                    // layout is shown.
                    if (viewModelVisibleImageLayout != null) {
                        // read viewModel.visibleImageLayout.get()
                        viewModelVisibleImageLayoutGet = viewModelVisibleImageLayout.get();
                    }
            }
            // 0xe is the privacy policy field (0x2), the view model or all.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.visiblePrivacyPolicyLayout
                        viewModelVisiblePrivacyPolicyLayout = viewModel.visiblePrivacyPolicyLayout;
                    }
                    updateRegistration(1, viewModelVisiblePrivacyPolicyLayout);


                    if (viewModelVisiblePrivacyPolicyLayout != null) {
                        // read viewModel.visiblePrivacyPolicyLayout.get()
                        viewModelVisiblePrivacyPolicyLayoutGet = viewModelVisiblePrivacyPolicyLayout.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {

            // The int is used directly as a View visibility constant, for example View.GONE hides
            // the image layout.
            this.mboundView1.setVisibility(viewModelVisibleImageLayoutGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Same for the privacy policy layout, with the default 0 leaving it visible.
            this.mboundView2.setVisibility(viewModelVisiblePrivacyPolicyLayoutGet);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.visibleImageLayout
        flag 1 (0x2L): viewModel.visiblePrivacyPolicyLayout
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): all
    flag mapping end*/
}
