/*
 * Keeps the continuation list screen in step with a ContinuationListViewModel. The bound list
 * feeds the recycler view, the empty-state flag swaps the list for the empty-state layout, and the
 * progress flag shows or hides the spinner. Setters and observable callbacks only OR bits into
 * mDirtyFlags and request a rebind. executeBindings then takes and clears them under the lock,
 * reads only the affected values through the view model's getters, re-registers their observers
 * and updates the views. Bit 0x1 is the list, 0x2 the spinner flag, 0x4 the empty-state flag, 0x8
 * the view model and 0x10 a full invalidation.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList;

public class HActivityContinuationListBindingImpl extends HActivityContinuationListBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The status bar placeholder is found by its R.id and stored in slot 5, rather than through a
    // binding tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.continuation_list_status_bar_placeholder, 5);
  }

  // views
  @NonNull
  private final FrameLayout frameLayout;

  /**
   * Starts with every bit set, so hasPendingBindings is true until the constructor's invalidateAll
   * narrows the flags to 0x10.
   */
  private long mDirtyFlags = -1L;

  public HActivityContinuationListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Six slots: 0 is the root LinearLayout, 1 a FrameLayout, 2 the empty-state layout, 3 the
    // recycler view, 4 the spinner layout and 5 the placeholder.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private HActivityContinuationListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The three observable slots are 0 for the list, 1 for the spinner flag and 2 for the
    // empty-state flag.
    super(bindingComponent, root, 3
        , (android.view.View) bindings[5]
        , (jp.co.seldevex.eps.ebook_app.android.list.ContinuationListRecyclerView) bindings[3]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[0]
        );
    // Clears the tags used during mapping. The placeholder is left alone because it was found by
    // id.
    this.continuationListView.setTag(null);
    this.hContinuationListEmptyState.setTag(null);
    this.hNotificationListProgressSpinner.setTag(null);
    this.frameLayout = (android.widget.FrameLayout) bindings[1];
    this.frameLayout.setTag(null);
    this.rootContinuationList.setTag(null);
    setRootTag(root);
    // A full invalidation makes the first pass set every view even before a view model exists.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns 0x10, which lies in every mask, so the next pass re-reads all three values.
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any remaining bit, including the initial -1, means the views may be stale.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only viewModel belongs to this layout; other ids return false. A value of the wrong type
    // makes the cast throw ClassCastException.
    if (BR.viewModel == variableId) {
      setViewModel((jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationListViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationListViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x8 is in all three masks, so a new or null view model refreshes the list, the spinner and
      // the empty state.
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Here slot 1 is the spinner and slot 2 the empty state, the reverse of the notification list
    // binding, so the meanings of bits 0x2 and 0x4 are swapped as well.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelBindContinuationList((ObservableArrayList) object, fieldId);
      case 1 :
        return onChangeViewModelIsShowProgressSpinner((ObservableBoolean) object, fieldId);
      case 2 :
        return onChangeViewModelIsShowContinuationEmptyState((ObservableBoolean) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModelBindContinuationList(ObservableArrayList<ContinuationList> ViewModelBindContinuationList, int fieldId) {
    // Only a whole-object notification (BR._all) sets bit 0x1. Other property ids return false and
    // request no rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelIsShowContinuationEmptyState(ObservableBoolean ViewModelIsShowContinuationEmptyState, int fieldId) {
    // Empty-state changes set 0x4, which only mask 0x1c (and 0x1f) contain.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelIsShowProgressSpinner(ObservableBoolean ViewModelIsShowProgressSpinner, int fieldId) {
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
    long dirtyFlags = 0;
    // Reads and resets the bits atomically, so a change that arrives later in this pass schedules
    // its own rebind.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // field declarations
    androidx.databinding.ObservableArrayList<jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList> viewModelBindContinuationList = null;
    boolean viewModelIsShowProgressSpinnerGet = false;
    int viewModelIsShowContinuationEmptyStateGetViewVISIBLEViewGONE = 0;
    int viewModelIsShowProgressSpinnerGetViewVISIBLEViewGONE = 0;
    boolean viewModelIsShowContinuationEmptyStateGet = false;
    int viewModelIsShowContinuationEmptyStateGetViewVISIBLEViewGONEViewGONEViewVISIBLE = 0;
    androidx.databinding.ObservableBoolean viewModelIsShowProgressSpinner = null;
    jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationListViewModel viewModel = mViewModel;
    androidx.databinding.ObservableBoolean viewModelIsShowContinuationEmptyState = null;

    if ((dirtyFlags & 0x1fL) != 0) {


      // 0x19 covers list, view model or full invalidation. A list change alone sets 0x1: 0x1 &
      // 0x19 = 0x1 runs this branch, while 0x1 & 0x1a and 0x1 & 0x1c are both 0, so neither flag
      // is re-read.
      if ((dirtyFlags & 0x19L) != 0) {

          if (viewModel != null) {
            // read viewModel.bindContinuationList
            viewModelBindContinuationList = viewModel.getBindContinuationList();
          }
        // Moves the slot 0 observer to the current list. Registering null when there is no view
        // model leaves no list observed.
        updateRegistration(0, viewModelBindContinuationList);
      }
      if ((dirtyFlags & 0x1aL) != 0) {

          if (viewModel != null) {
            // read viewModel.isShowProgressSpinner
            viewModelIsShowProgressSpinner = viewModel.isShowProgressSpinner();
          }
        updateRegistration(1, viewModelIsShowProgressSpinner);


          // A missing view model or flag leaves the value false, so the spinner ends up GONE.
          if (viewModelIsShowProgressSpinner != null) {
            // read viewModel.isShowProgressSpinner.get()
            viewModelIsShowProgressSpinnerGet = viewModelIsShowProgressSpinner.get();
          }

        if((dirtyFlags & 0x1aL) != 0) {
            if(viewModelIsShowProgressSpinnerGet){
                dirtyFlags |= 0x100L;
            }
            else {
                dirtyFlags |= 0x80L;
            }
        }


          // read ViewModel.isShowProgressSpinner.get() ? View.VISIBLE : View.GONE
          viewModelIsShowProgressSpinnerGetViewVISIBLEViewGONE = ((viewModelIsShowProgressSpinnerGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
      }
      if ((dirtyFlags & 0x1cL) != 0) {

          if (viewModel != null) {
            // read viewModel.isShowContinuationEmptyState
            viewModelIsShowContinuationEmptyState = viewModel.isShowContinuationEmptyState();
          }
        // Slot 2 tracks the current empty-state flag, or nothing when there is no view model.
        updateRegistration(2, viewModelIsShowContinuationEmptyState);


          // When this is false the recycler view is shown and the empty-state layout hidden.
          if (viewModelIsShowContinuationEmptyState != null) {
            // read viewModel.isShowContinuationEmptyState.get()
            viewModelIsShowContinuationEmptyStateGet = viewModelIsShowContinuationEmptyState.get();
          }

        if((dirtyFlags & 0x1cL) != 0) {
            if(viewModelIsShowContinuationEmptyStateGet){
                dirtyFlags |= 0x440L;
            }
            else {
                dirtyFlags |= 0x220L;
            }
        }


          // read ViewModel.isShowContinuationEmptyState.get() ? View.VISIBLE : View.GONE
          viewModelIsShowContinuationEmptyStateGetViewVISIBLEViewGONE = ((viewModelIsShowContinuationEmptyStateGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
          // read ViewModel.isShowContinuationEmptyState.get() ? View.GONE : View.VISIBLE
          viewModelIsShowContinuationEmptyStateGetViewVISIBLEViewGONEViewGONEViewVISIBLE = ((viewModelIsShowContinuationEmptyStateGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
      }
    }
    // batch finished
    if ((dirtyFlags & 0x1cL) != 0) {

      // A true empty state hides the recycler view and shows the empty-state layout; false does
      // the reverse, so exactly one of the two is visible.
      this.continuationListView.setVisibility(viewModelIsShowContinuationEmptyStateGetViewVISIBLEViewGONEViewGONEViewVISIBLE);
      this.hContinuationListEmptyState.setVisibility(viewModelIsShowContinuationEmptyStateGetViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x19L) != 0) {

      // Passes the list, which is null when no view model is set, to the static
      // setContinuationList helper of ContinuationListRecyclerView.
      jp.co.seldevex.eps.ebook_app.android.list.ContinuationListRecyclerView.setContinuationList(this.continuationListView, viewModelBindContinuationList);
    }
    if ((dirtyFlags & 0x1aL) != 0) {

      // The spinner is VISIBLE only when the flag reads true.
      this.hNotificationListProgressSpinner.setVisibility(viewModelIsShowProgressSpinnerGetViewVISIBLEViewGONE);
    }
  }
}
