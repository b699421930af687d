/*
 * Fills the row's thumbnail, title, author and check box from a NotPurchasedSeriesList and
 * rewrites only the views whose source values changed. mDirtyFlags holds one bit per watched value
 * plus a full-rebind bit: setNotPurchasedSeriesData and onChangeNotPurchasedSeriesData set bits,
 * invalidateAll sets the full-rebind bit, and executeBindings copies and clears the mask under the
 * object lock before reading getters and writing views. Each view is written only when the
 * whole-object bit, its own property bit or the full-rebind bit is set.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.R;

public class HNotPurchasedSeriesListLineRowBindingImpl extends HNotPurchasedSeriesListLineRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The guideline has no bound value, so it is found by id and placed in slot 5 of the array
        // that mapBindings fills.
        sViewsWithIds.put(R.id.vertical_guideline, 5);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public HNotPurchasedSeriesListLineRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array holds 6 views: root 0, thumbnail 1, title 2, author 3, check box 4, guideline
        // 5, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private HNotPurchasedSeriesListLineRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observed object: slot 0 is the NotPurchasedSeriesList registered in
        // setNotPurchasedSeriesData.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            );
        // Clears the tags that mapBindings used to find these views.
        this.hNotPurchasedSeriesListLineRowBookAuthorView.setTag(null);
        this.hNotPurchasedSeriesListLineRowBookTitleView.setTag(null);
        this.hNotPurchasedSeriesListLineRowCheckBox.setTag(null);
        this.hNotPurchasedSeriesListLineRowThumbnailView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Marks everything stale so the first executeBindings writes all four bound views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the full-rebind bit and is part of all four masks in executeBindings, so
                // assignment alone refreshes every bound view.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones start value, means a pass is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids other than notPurchasedSeriesData return false.
        boolean variableSet = true;
        if (BR.notPurchasedSeriesData == variableId) {
            setNotPurchasedSeriesData((jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setNotPurchasedSeriesData(@Nullable jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList NotPurchasedSeriesData) {
        // Moves the slot 0 change listener to the new object so its property changes reach
        // onFieldChange; null just drops the listener.
        updateRegistration(0, NotPurchasedSeriesData);
        this.mNotPurchasedSeriesData = NotPurchasedSeriesData;
        synchronized(this) {
            // Bit 0x1 is in all four masks, so a new object refreshes every bound view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.notPurchasedSeriesData);
        // Schedules executeBindings rather than running it now, merging changes made before the
        // next pass.
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered; any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeNotPurchasedSeriesData((jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList) object, fieldId);
        }
        return false;
    }
    private boolean onChangeNotPurchasedSeriesData(jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList NotPurchasedSeriesData, int fieldId) {
        // field id 0: whole object
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                    return true;
        }
        // thumbnailPath
        else if (fieldId == BR.thumbnailPath) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
            return true;
        }
        // bookTitle
        else if (fieldId == BR.bookTitle) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
            return true;
        }
        // displayAuthor
        else if (fieldId == BR.displayAuthor) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
            return true;
        }
        // selectedFlag
        else if (fieldId == BR.selectedFlag) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
            return true;
        }
        // Unknown property ids return false and schedule nothing.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock so bits set while views are written trigger another
            // pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String notPurchasedSeriesDataDisplayAuthor = null;
        jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList notPurchasedSeriesData = mNotPurchasedSeriesData;
        boolean notPurchasedSeriesDataSelectedFlag = false;
        java.lang.String notPurchasedSeriesDataBookTitle = null;
        java.lang.String notPurchasedSeriesDataThumbnailPath = null;

        // 0x3f covers all six bits; with none set nothing is read.
        if ((dirtyFlags & 0x3fL) != 0) {
                // 0x31 = object 0x1 | selectedFlag 0x10 | full 0x20. Example: a selectedFlag
                // change alone gives dirtyFlags 0x10, so only this read and the check box write
                // run.
                if ((dirtyFlags & 0x31L) != 0) {

                        // With null data the flag stays false and the box is unchecked.
                        if (notPurchasedSeriesData != null) {
                            // read notPurchasedSeriesData.selectedFlag
                            notPurchasedSeriesDataSelectedFlag = notPurchasedSeriesData.getSelectedFlag();
                        }
                }
                // 0x29 = object 0x1 | displayAuthor 0x8 | full 0x20.
                if ((dirtyFlags & 0x29L) != 0) {

                        if (notPurchasedSeriesData != null) {
                            // read notPurchasedSeriesData.displayAuthor
                            notPurchasedSeriesDataDisplayAuthor = notPurchasedSeriesData.getDisplayAuthor();
                        }
                }
                // 0x25 = object 0x1 | bookTitle 0x4 | full 0x20.
                if ((dirtyFlags & 0x25L) != 0) {

                        if (notPurchasedSeriesData != null) {
                            // read notPurchasedSeriesData.bookTitle
                            notPurchasedSeriesDataBookTitle = notPurchasedSeriesData.getBookTitle();
                        }
                }
                // 0x23 = object 0x1 | thumbnailPath 0x2 | full 0x20.
                if ((dirtyFlags & 0x23L) != 0) {

                        if (notPurchasedSeriesData != null) {
                            // read notPurchasedSeriesData.thumbnailPath
                            notPurchasedSeriesDataThumbnailPath = notPurchasedSeriesData.getThumbnailPath();
                        }
                }
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hNotPurchasedSeriesListLineRowBookAuthorView, notPurchasedSeriesDataDisplayAuthor);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hNotPurchasedSeriesListLineRowBookTitleView, notPurchasedSeriesDataBookTitle);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // CompoundButtonBindingAdapter.setChecked changes the box only when the state differs
            // from the current one.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.hNotPurchasedSeriesListLineRowCheckBox, notPurchasedSeriesDataSelectedFlag);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            // Image loading is left to a static method of NotPurchasedSeriesList, which gets a
            // null path when the data is null.
            jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList.setThumbnailImage(this.hNotPurchasedSeriesListLineRowThumbnailView, notPurchasedSeriesDataThumbnailPath);
        }
    }
    /**
     * Starts all ones so the binding reads as dirty before the constructor's invalidateAll narrows
     * it to 0x20.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): notPurchasedSeriesData
        flag 1 (0x2L): notPurchasedSeriesData.thumbnailPath
        flag 2 (0x4L): notPurchasedSeriesData.bookTitle
        flag 3 (0x8L): notPurchasedSeriesData.displayAuthor
        flag 4 (0x10L): notPurchasedSeriesData.selectedFlag
        flag 5 (0x20L): full rebind
    flag mapping end*/
}
