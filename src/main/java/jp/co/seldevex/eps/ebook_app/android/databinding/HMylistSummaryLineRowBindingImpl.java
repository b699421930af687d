/*
 * Fills the row's count, thumbnail and title views from a MyListSummaryData and rewrites only the
 * views whose source values changed. A long bit mask, mDirtyFlags, records what is stale:
 * setMyListSummaryData and onChangeMyListSummaryData set bits, invalidateAll sets the full-rebind
 * bit, and executeBindings copies and clears the mask under the object lock before reading getters
 * and writing views. The right icon view is looked up by id but no value is ever written to it.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.R;

public class HMylistSummaryLineRowBindingImpl extends HMylistSummaryLineRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The right icon has no bound value, so it is found by id and placed in slot 4 of the
        // array that mapBindings fills.
        sViewsWithIds.put(R.id.h_my_list_line_row_right_icon_view, 4);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public HMylistSummaryLineRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array holds 5 views: root at 0, thumbnail 1, title 2, count 3, right icon 4,
        // matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private HMylistSummaryLineRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observed object: slot 0 is the MyListSummaryData registered in setMyListSummaryData.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags that mapBindings used to find these views.
        this.hMyListLineRowCountView.setTag(null);
        this.hMyListLineRowThumbnailView.setTag(null);
        this.hMyListLineRowTitleView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Marks everything stale so the first executeBindings writes all three bound views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-rebind bit and appears in all three masks tested in
                // executeBindings, so plain assignment is enough to refresh count, thumbnail and
                // title.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones start value, means executeBindings still has
            // work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than myListSummaryData returns false and changes nothing.
        boolean variableSet = true;
        if (BR.myListSummaryData == variableId) {
            setMyListSummaryData((jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMyListSummaryData(@Nullable jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData MyListSummaryData) {
        // Moves the slot 0 change listener from the previous object to this one so its property
        // changes reach onFieldChange; passing null just drops the listener.
        updateRegistration(0, MyListSummaryData);
        this.mMyListSummaryData = MyListSummaryData;
        synchronized(this) {
            // Bit 0x1 is in all three masks, so a new object refreshes every bound view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.myListSummaryData);
        // Schedules executeBindings rather than running it now, so several changes before the next
        // pass are merged.
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered; any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeMyListSummaryData((jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMyListSummaryData(jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData MyListSummaryData, int fieldId) {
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
        // myListTitle
        else if (fieldId == BR.myListTitle) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
            return true;
        }
        // bookCount
        else if (fieldId == BR.bookCount) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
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
            // Copying and clearing under the lock means changes flagged while the views are
            // written set fresh bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String myListSummaryDataBookCountJavaLangStringTug = null;
        jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData myListSummaryData = mMyListSummaryData;
        java.lang.String myListSummaryDataThumbnailPath = null;
        java.lang.String myListSummaryDataMyListTitle = null;
        int myListSummaryDataBookCount = 0;

        // 0x1f covers all five bits; with none set nothing is read.
        if ((dirtyFlags & 0x1fL) != 0) {


                // 0x19 = object 0x1 | bookCount 0x8 | full 0x10. Example: a bookCount change alone
                // gives dirtyFlags 0x8, so only this block and the count write run.
                if ((dirtyFlags & 0x19L) != 0) {

                        // With null data the count stays 0 and the text below is still built from
                        // the count unit resource with 0.
                        if (myListSummaryData != null) {
                            // read myListSummaryData.bookCount
                            myListSummaryDataBookCount = myListSummaryData.getBookCount();
                        }


                        // book count formatted with the count unit string resource
                        myListSummaryDataBookCountJavaLangStringTug = ((hMyListLineRowCountView).getResources().getString(R.string.h_library_count_unit, myListSummaryDataBookCount));
                }
                // 0x13 = object 0x1 | thumbnailPath 0x2 | full 0x10.
                if ((dirtyFlags & 0x13L) != 0) {

                        if (myListSummaryData != null) {
                            // read myListSummaryData.thumbnailPath
                            myListSummaryDataThumbnailPath = myListSummaryData.getThumbnailPath();
                        }
                }
                // 0x15 = object 0x1 | myListTitle 0x4 | full 0x10.
                if ((dirtyFlags & 0x15L) != 0) {

                        if (myListSummaryData != null) {
                            // read myListSummaryData.myListTitle
                            myListSummaryDataMyListTitle = myListSummaryData.getMyListTitle();
                        }
                }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // TextViewBindingAdapter.setText leaves the view alone when the new text equals the
            // current one.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hMyListLineRowCountView, myListSummaryDataBookCountJavaLangStringTug);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // Image loading is left to a static method of MyListSummaryData, which gets a null
            // path when the data is null.
            jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData.setMyListThumbnailImage(this.hMyListLineRowThumbnailView, myListSummaryDataThumbnailPath);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hMyListLineRowTitleView, myListSummaryDataMyListTitle);
        }
    }
    /**
     * Starts all ones so the binding reads as dirty before the constructor's invalidateAll narrows
     * it to 0x10.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): myListSummaryData
        flag 1 (0x2L): myListSummaryData.thumbnailPath
        flag 2 (0x4L): myListSummaryData.myListTitle
        flag 3 (0x8L): myListSummaryData.bookCount
        flag 4 (0x10L): full rebind
    flag mapping end*/
}
