/*
 * Keeps the notification list views in step with a PushListViewModel. The push list feeds the
 * recycler view, the empty-state flag swaps the list for the empty text, and the progress flag
 * shows or hides the spinner. Setters and observable callbacks only set bits in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock, re-reads
 * just the affected values, re-registers their observers and applies them to the views. Bit 0x1 is
 * the list, 0x2 the empty-state flag, 0x4 the spinner flag, 0x8 the view model and 0x10 a full
 * invalidation.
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
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel;

public class FragmentNotificationListBindingImpl extends FragmentNotificationListBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // With no included layouts and no views looked up by id, mapBindings finds every view through
    // its binding tag.
    sIncludes = null;
    sViewsWithIds = null;
  }

  // views
  @NonNull
  private final FrameLayout frameLayout;

  /**
   * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
   * invalidateAll narrows the flags to 0x10.
   */
  private long mDirtyFlags = -1L;

  public FragmentNotificationListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Collects four views: slot 0 is the root FrameLayout, 1 the recycler view, 2 the empty text
    // and 3 the spinner layout.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private FragmentNotificationListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The three observable slots match registration ids 0 to 2 in executeBindings and
    // onFieldChange.
    super(bindingComponent, root, 3
        , (jp.co.seldevex.eps.ebook_app.android.list.PushListRecycleView) bindings[1]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    // Clears the tags used to locate each view during mapping now that each view is held in a
    // field.
    this.cardViewPush.setTag(null);
    this.hNotificationListProgressSpinner.setTag(null);
    this.frameLayout = (android.widget.FrameLayout) bindings[0];
    this.frameLayout.setTag(null);
    this.txtPusEmpty.setTag(null);
    setRootTag(root);
    // Marks everything dirty so the first executeBindings sets every view, even while no view
    // model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs the flags. 0x10 lies inside every mask in executeBindings, so all
      // three values get re-read.
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any remaining bit, including the initial -1, means the views may still show stale values.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the viewModel variable belongs to this layout; any other id returns false and changes
    // nothing. A value of the wrong type makes the cast throw ClassCastException.
    if (BR.viewModel == variableId) {
      setViewModel((jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x8 is in all three masks, so a new view model, or null, refreshes the list, the empty
      // state and the spinner together.
      mDirtyFlags |= 0x8L;
    }
    // Notifies observers of this binding's own viewModel property before scheduling
    // executeBindings.
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot passed to updateRegistration: 0 is the push list, 1 the empty-state
    // flag and 2 the spinner flag. Any other slot reports no change.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelPushList((ObservableArrayList) object, fieldId);
      case 1 :
        return onChangeViewModelIsShowEmptyState((ObservableBoolean) object, fieldId);
      case 2 :
        return onChangeViewModelIsShowProgressSpinner((ObservableBoolean) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModelIsShowEmptyState(ObservableBoolean ViewModelIsShowEmptyState, int fieldId) {
    // Only a whole-object notification (BR._all) dirties bit 0x2. Any other property id returns
    // false, so no rebind is requested.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelIsShowProgressSpinner(ObservableBoolean ViewModelIsShowProgressSpinner, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelPushList(ObservableArrayList<PushListViewModel.PushData> ViewModelPushList, int fieldId) {
    // Same rule for the list: only BR._all sets bit 0x1.
    if (fieldId == BR._all) {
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
    // Reads and resets the pending bits in one locked step. A change arriving during the rest of
    // this pass therefore sets fresh bits and triggers its own rebind instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // field declarations

    int ViewModelIsShowEmptyStateGetViewVISIBLEViewGONE = 0;
    androidx.databinding.ObservableArrayList<jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel.PushData> viewModelPushList = null;
    boolean viewModelIsShowEmptyStateGet = false;
    int viewModelIsShowEmptyStateGetViewGONEViewVISIBLE = 0;
    androidx.databinding.ObservableBoolean viewModelIsShowEmptyState = null;
    int viewModelIsShowProgressSpinnerGetViewVISIBLEViewGONE = 0;
    jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel viewModel = mViewModel;
    boolean viewModelIsShowProgressSpinnerGet = false;
    androidx.databinding.ObservableBoolean viewModelIsShowProgressSpinner = null;

    if ((dirtyFlags & 0x1fL) != 0) {


      // 0x19 means list, view model or full invalidation. For example, after setViewModel alone
      // the flags are 0x8, and 0x8 & 0x19 = 0x8, so the list is re-read.
      if ((dirtyFlags & 0x19L) != 0) {

          if (viewModel != null) {
            // read viewModel.pushList
            viewModelPushList = viewModel._pushList;
          }
        // Re-registering slot 0 stops observing any earlier list and watches the new one. With no
        // view model, null is registered and no list is observed.
        updateRegistration(0, viewModelPushList);
      }
      if ((dirtyFlags & 0x1aL) != 0) {

          if (viewModel != null) {
            // read viewModel.isShowEmptyState
            viewModelIsShowEmptyState = viewModel._isShowEmptyState;
          }
        updateRegistration(1, viewModelIsShowEmptyState);


          // With no view model or flag the value stays false, which shows the list and hides the
          // empty text.
          if (viewModelIsShowEmptyState != null) {
            // read viewModel.isShowEmptyState.get()
            viewModelIsShowEmptyStateGet = viewModelIsShowEmptyState.get();
          }

        if((dirtyFlags & 0x1aL) != 0) {
            if(viewModelIsShowEmptyStateGet){
                dirtyFlags |= 0x500L;
            }
            else {
                dirtyFlags |= 0x280L;
            }
        }


          // read ViewModel.isShowEmptyState.get() ? View.VISIBLE : View.GONE
          ViewModelIsShowEmptyStateGetViewVISIBLEViewGONE = ((viewModelIsShowEmptyStateGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
          // read ViewModel.isShowEmptyState.get() ? View.GONE : View.VISIBLE
          viewModelIsShowEmptyStateGetViewGONEViewVISIBLE = ((viewModelIsShowEmptyStateGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
      }
      if ((dirtyFlags & 0x1cL) != 0) {

          if (viewModel != null) {
            // read viewModel.isShowProgressSpinner
            viewModelIsShowProgressSpinner = viewModel._isShowProgressSpinner;
          }
        // Slot 2 follows the current spinner flag, or nothing when there is no view model.
        updateRegistration(2, viewModelIsShowProgressSpinner);


          if (viewModelIsShowProgressSpinner != null) {
            // read viewModel.isShowProgressSpinner.get()
            viewModelIsShowProgressSpinnerGet = viewModelIsShowProgressSpinner.get();
          }

        if((dirtyFlags & 0x1cL) != 0) {
            if(viewModelIsShowProgressSpinnerGet){
                dirtyFlags |= 0x40L;
            }
            else {
                dirtyFlags |= 0x20L;
            }
        }


          // read ViewModel.isShowProgressSpinner.get() ? View.VISIBLE : View.GONE
          viewModelIsShowProgressSpinnerGetViewVISIBLEViewGONE = ((viewModelIsShowProgressSpinnerGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
      }
    }
    // batch finished
    if ((dirtyFlags & 0x1aL) != 0) {

      // When the empty state is true the list becomes GONE and the text VISIBLE; when false it is
      // the reverse, so exactly one of the two is shown.
      this.cardViewPush.setVisibility(viewModelIsShowEmptyStateGetViewGONEViewVISIBLE);
      this.txtPusEmpty.setVisibility(ViewModelIsShowEmptyStateGetViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x19L) != 0) {

      // Passes the list, which is null when there is no view model, to the static setList helper
      // of PushListRecycleView.
      jp.co.seldevex.eps.ebook_app.android.list.PushListRecycleView.setList(this.cardViewPush, viewModelPushList);
    }
    if ((dirtyFlags & 0x1cL) != 0) {

      // The spinner is VISIBLE only when the flag reads true. A missing view model or flag leaves
      // it GONE.
      this.hNotificationListProgressSpinner.setVisibility(viewModelIsShowProgressSpinnerGetViewVISIBLEViewGONE);
    }
  }
}
