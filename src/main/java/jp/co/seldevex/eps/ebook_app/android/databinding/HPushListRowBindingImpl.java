/*
 * Binds one push-list row to a PushListViewModel.PushData: the body fills the title text, the
 * delivery date fills the date text, newArrivals switches the new mark between VISIBLE and GONE,
 * and PushListViewModel.setContainerBackground styles the row container. setPushData and the
 * field-change callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later
 * copies and clears those bits under the lock and touches only the views whose bits are set.
 * invalidateAll sets a bit that every view's mask contains, which forces a full refresh.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel;

public class HPushListRowBindingImpl extends HPushListRowBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public HPushListRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings looks up 4 views under root, and the private constructor casts them into the
        // row container and three text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private HPushListRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 passed to super is the count of observable slots, and slot 0 is the one
        // setPushData registers.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The tags that were used to locate the views are cleared, so they don't remain on the
        // views afterwards.
        this.layoutPushRow.setTag(null);
        this.textPushDataTitle.setTag(null);
        this.textPushDeliveryDate.setTag(null);
        this.textPushNewMark.setTag(null);
        setRootTag(root);
        // Starting fully invalidated means the first executeBindings fills every view, even before
        // any PushData is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 falls inside the outer 0x1f mask and inside every per-view mask (0x11,
                // 0x13, 0x15, 0x19), so all four views are rewritten.
                mDirtyFlags = 0x10L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than pushData returns false and leaves this binding untouched.
        if (BR.pushData == variableId) {
            setPushData((jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel.PushData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPushData(@Nullable jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel.PushData PushData) {
        // Puts the new object in slot 0, so its property changes reach onFieldChange, and the
        // object held there before stops being observed.
        updateRegistration(0, PushData);
        this.mPushData = PushData;
        synchronized(this) {
            // Bit 0x1 alone matches every per-view mask, so setting a new object refreshes all
            // four views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.pushData);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only one registered, so any other slot returns false and triggers
                // no rebind.
                return onChangePushData((jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel.PushData) object, fieldId);
        }
        return false;
    }
    private boolean onChangePushData(jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel.PushData PushData, int fieldId) {
        // Each field id sets only its own bit. For example, a deliveryDate change sets 0x2, which
        // passes only the 0x13 mask, so only the date text is rewritten. Returning true asks the
        // framework for a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.deliveryDate) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.newArrivals) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.body) {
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
        // The bits are copied and zeroed together under the lock, so changes that arrive during
        // this pass stay set for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String pushDataDeliveryDate = null;
        int textPushNewMarkVISIBILITYGONEANDroidVIEWVISIBLE = 0;
        java.lang.String pushDataBody = null;
        // With a null object the strings stay null and newArrivals stays false, so both texts are
        // cleared and the mark becomes GONE.
        jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel.PushData pushData = mPushData;
        boolean newArrivals = false;

        if ((dirtyFlags & 0x1fL) != 0) {


            if (((dirtyFlags & 0x13L) != 0)) {

                    if (pushData != null) {
                        // read pushData.deliveryDate
                        pushDataDeliveryDate = pushData.getDeliveryDate();
                    }
            }
            if (((dirtyFlags & 0x15L) != 0)) {

                    if (pushData != null) {
                        // read pushData.newArrivals
                        newArrivals = pushData.isNewArrivals();
                    }
                // Bit 0x40 (VISIBLE) or 0x20 (GONE) is set only in this local copy, to record
                // which branch of the visibility choice was taken.
                if((dirtyFlags & 0x15L) != 0) {
                    if(newArrivals) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read newArrivals ? View.VISIBLE : View.GONE
                    textPushNewMarkVISIBILITYGONEANDroidVIEWVISIBLE = ((newArrivals) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if (((dirtyFlags & 0x19L) != 0)) {

                    if (pushData != null) {
                        // read pushData.body
                        pushDataBody = pushData.getBody();
                    }
            }
        }
        // Mask 0x11 contains none of the field bits 0x2 to 0x8. The background is therefore
        // reapplied only for a new object or a full invalidation, never for a single field change.
        if ((dirtyFlags & 0x11L) != 0) {

            PushListViewModel.setContainerBackground(this.layoutPushRow, pushData);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textPushDataTitle, pushDataBody);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textPushDeliveryDate, pushDataDeliveryDate);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.textPushNewMark.setVisibility(textPushNewMarkVISIBILITYGONEANDroidVIEWVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pushData
        flag 1 (0x2L): pushData.deliveryDate
        flag 2 (0x4L): pushData.newArrivals
        flag 3 (0x8L): pushData.body
        flag 4 (0x10L): null
        flag 5 (0x20L): newArrivals ? View.VISIBLE : View.GONE (false)
        flag 6 (0x40L): newArrivals ? View.VISIBLE : View.GONE (true)
    flag mapping end*/
}
