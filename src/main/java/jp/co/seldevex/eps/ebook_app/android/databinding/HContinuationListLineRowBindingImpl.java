/*
 * Fills one continuation-list row from a ContinuationList item: title, authors, sales start date
 * with a heading, thumbnail and new-arrival mark. The item is registered as an observable in slot
 * 0, so its property notifications reach onChangeContinuationBookData, which gives each property
 * its own dirty bit. setContinuationBookData sets 0x1 and invalidateAll sets 0x40. executeBindings
 * takes and clears the bits under the lock. For each view, it re-reads and sets a value only if
 * that property's bit, 0x1 or 0x40 is set.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList;

public class HContinuationListLineRowBindingImpl extends HContinuationListLineRowBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Views without bindings get slots 6 to 9 here; slots 0 to 5 are the root and the bound views
    // that mapBindings finds by their tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.h_continuation_list_line_row_no_thumbnail_text_view, 6);
    sViewsWithIds.put(R.id.vertical_guideline, 7);
    sViewsWithIds.put(R.id.horizontal_guideline, 8);
    sViewsWithIds.put(R.id.h_continuation_list_not_purchased_series_button, 9);
  }

  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public HContinuationListLineRowBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 10 slots: one more than the highest slot, 9.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private HContinuationListLineRowBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts follow the base constructor's parameter order, not the slot order: authors is slot
    // 4, title 3, no-thumbnail text 6, date 5, thumbnail 1, new-arrival mark 2.
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.Button) bindings[9]
        , (androidx.constraintlayout.widget.Guideline) bindings[8]
        , (androidx.constraintlayout.widget.Guideline) bindings[7]
        );
    // Tags are cleared only on views that have bindings; the no-thumbnail text, the button and the
    // guidelines are left as they are.
    this.hContinuationListLineRowBookAuthorView.setTag(null);
    this.hContinuationListLineRowBookTitleView.setTag(null);
    this.hContinuationListLineRowSalesStartDateView.setTag(null);
    this.hContinuationListLineRowThumbnailView.setTag(null);
    this.hContinuationListNewArrivalMark.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x40 is the full-refresh bit, and every mask in executeBindings includes it, so all views
      // are recomputed.
      mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.continuationBookData == variableId) {
      setContinuationBookData((ContinuationList) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setContinuationBookData(@Nullable ContinuationList ContinuationBookData) {
    // Registration happens in the setter, so replacing the item moves the property listener from
    // the old object to the new one; a null item drops the listener.
    updateRegistration(0, ContinuationBookData);
    this.mContinuationBookData = ContinuationBookData;
    synchronized (this) {
      // 0x1 is included in every mask, so a new item refreshes all five views.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.continuationBookData);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0: {
        return onChangeContinuationBookData((jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList) object, fieldId);
      }
    }
    return false;
  }

  private boolean onChangeContinuationBookData(
      jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList ContinuationBookData,
      int fieldId) {
    // 0: any property changed; the other ids map to the flags listed at the end of the class
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      // A whole-object notification sets 0x1, which matches every mask, so every property is
      // re-read.
      return true;
    } else if (fieldId == BR.thumbnailPath) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    } else if (fieldId == BR.newArrivalFlag) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    } else if (fieldId == BR.bookTitle) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    } else if (fieldId == BR.displayAuthors) {
      synchronized (this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    } else if (fieldId == BR.salesStartDate) {
      synchronized (this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    // A property id not listed above returns false, so no rebind is requested.
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // The bits are copied and cleared atomically, so a change made during the pass sets new bits
      // for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList continuationBookData = mContinuationBookData;
    boolean newArrivalFlag = false;
    java.lang.String releaseDateHeadingContinuationBookDataSalesStartDate = null;
    java.lang.String continuationBookDataDisplayAuthors = null;
    java.lang.String continuationBookDataSalesStartDate = null;
    int continuationBookDataNewArrivalFlagViewVISIBLEViewGONE = 0;
    java.lang.String continuationBookDataThumbnailPath = null;
    java.lang.String continuationBookDataBookTitle = null;
    java.lang.String releaseDateHeading = null;

    // 0x7f covers bits 0 to 6, meaning any item, property or full-refresh change.
    if ((dirtyFlags & 0x7fL) != 0) {

      // 0x61 is 0x40 | 0x20 | 0x1: a full refresh, a salesStartDate change or a new item. The
      // heading string is read from resources again on each such pass.
      if ((dirtyFlags & 0x61L) != 0) {

        // With a null item, the date stays null, and Java string concatenation yields the heading
        // followed by the text null.
        if (continuationBookData != null) {
          // read continuationBookData.salesStartDate
          continuationBookDataSalesStartDate = continuationBookData.getSalesStartDate();
        }

        // read @string/h_continuation_list_release_date_heading
        releaseDateHeading = this.hContinuationListLineRowSalesStartDateView
            .getResources().getString(jp.co.seldevex.eps.ebook_app.android.R.string.h_continuation_list_release_date_heading);

        // read @string/h_continuation_list_release_date_heading + continuationBookData.salesStartDate
        releaseDateHeadingContinuationBookDataSalesStartDate =
            releaseDateHeading
                + continuationBookDataSalesStartDate;
      }
      // 0x51 is 0x40 | 0x10 | 0x1, so authors are re-read only on their own change, a new item or
      // a full refresh.
      if ((dirtyFlags & 0x51L) != 0) {

        if (continuationBookData != null) {
          // read continuationBookData.displayAuthors
          continuationBookDataDisplayAuthors = continuationBookData.getDisplayAuthors();
        }
      }
      // 0x49 is 0x40 | 0x8 | 0x1, for the book title.
      if ((dirtyFlags & 0x49L) != 0) {

        if (continuationBookData != null) {
          // read continuationBookData.bookTitle
          continuationBookDataBookTitle = continuationBookData.getBookTitle();
        }
      }
      // 0x43 is 0x40 | 0x2 | 0x1, for the thumbnail path.
      if ((dirtyFlags & 0x43L) != 0) {

        if (continuationBookData != null) {
          // read continuationBookData.thumbnailPath
          continuationBookDataThumbnailPath = continuationBookData.getThumbnailPath();
        }
      }
      // 0x45 is 0x40 | 0x4 | 0x1, for the new-arrival flag; a null item leaves it false.
      if ((dirtyFlags & 0x45L) != 0) {

        if (continuationBookData != null) {
          // read continuationBookData.newArrivalFlag
          newArrivalFlag = continuationBookData.getNewArrivalFlag();
        }
        // Records the branch taken in the local copy only: 0x100 when the flag is set and 0x80
        // when it is not.
        if ((dirtyFlags & 0x45L) != 0) {
          if (newArrivalFlag) {
            dirtyFlags |= 0x100L;
          } else {
            dirtyFlags |= 0x80L;
          }
        }

        // read continuationBookData.newArrivalFlag ? View.VISIBLE : View.GONE
        continuationBookDataNewArrivalFlagViewVISIBLEViewGONE =
            ((newArrivalFlag) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
      }
    }
    // Each view update uses the same mask as its read. Otherwise, an unchanged view would be
    // overwritten with the null or default value the local variable starts with.
    if ((dirtyFlags & 0x51L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter
          .setText(this.hContinuationListLineRowBookAuthorView, continuationBookDataDisplayAuthors);
    }
    if ((dirtyFlags & 0x49L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter
          .setText(this.hContinuationListLineRowBookTitleView, continuationBookDataBookTitle);
    }
    if ((dirtyFlags & 0x61L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter
          .setText(this.hContinuationListLineRowSalesStartDateView,
              releaseDateHeadingContinuationBookDataSalesStartDate);
    }
    if ((dirtyFlags & 0x43L) != 0) {

      // Thumbnail loading goes to the static NotPurchasedSeriesList.setThumbnailImage, which
      // receives null when there is no item.
      jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList
          .setThumbnailImage(this.hContinuationListLineRowThumbnailView,
              continuationBookDataThumbnailPath);
    }
    if ((dirtyFlags & 0x45L) != 0) {

      // For example, a newArrivalFlag of true shows the mark, while false or no item gives GONE.
      this.hContinuationListNewArrivalMark
          .setVisibility(continuationBookDataNewArrivalFlagViewVISIBLEViewGONE);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  /* flag mapping
      flag 0 (0x1L): continuationBookData
      flag 1 (0x2L): continuationBookData.thumbnailPath
      flag 2 (0x4L): continuationBookData.newArrivalFlag
      flag 3 (0x8L): continuationBookData.bookTitle
      flag 4 (0x10L): continuationBookData.displayAuthors
      flag 5 (0x20L): continuationBookData.salesStartDate
      flag 6 (0x40L): null
      flag 7 (0x80L): continuationBookData.newArrivalFlag ? View.VISIBLE : View.GONE
      flag 8 (0x100L): continuationBookData.newArrivalFlag ? View.VISIBLE : View.GONE
  flag mapping end*/
}
