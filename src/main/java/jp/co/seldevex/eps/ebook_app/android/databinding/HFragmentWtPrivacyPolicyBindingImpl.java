/*
 * Sets the visibility of the progress bar, the web view and an empty-state layout from three
 * observable ints on the view model. Each observable is registered in its own watch slot (0, 1 or
 * 2). A change in one of them sets the matching dirty bit, and executeBindings then refreshes just
 * the view tied to that bit. Setting a new view model (0x8) or calling invalidateAll (0x10)
 * refreshes all three. The reload button is only exposed as a field here and is given no bound
 * value.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel;

public class HFragmentWtPrivacyPolicyBindingImpl extends HFragmentWtPrivacyPolicyBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the reload button is found by id, landing in slot 4. Slots 0 to 3 hold the root, web
    // view, progress bar and empty-state layout.
    sViewsWithIds.put(R.id.h_reload, 4);
  }
  @NonNull
  private final android.widget.LinearLayout mboundView0;
  @NonNull
  private final android.widget.LinearLayout mboundView3;

  public HFragmentWtPrivacyPolicyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private HFragmentWtPrivacyPolicyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Three watched observables: slot 0 empty state, slot 1 web view, slot 2 progress.
    super(bindingComponent, root, 3
        , (android.widget.ProgressBar) bindings[2]
        , (android.widget.Button) bindings[4]
        , (android.webkit.WebView) bindings[1]
        );
    this.hProgress.setTag(null);
    this.hWebview.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView3 = (android.widget.LinearLayout) bindings[3];
    this.mboundView3.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x10 is in all three masks (0x19, 0x1a, 0x1c), so invalidateAll rewrites every
        // visibility.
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

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      setViewModel((WalkThroughViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable WalkThroughViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x8 also sits in all three masks, so swapping the model re-reads and re-registers every
      // observable.
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelVisibleEmptyState((androidx.databinding.ObservableInt) object, fieldId);
      case 1 :
        return onChangeViewModelVisibleWebView((androidx.databinding.ObservableInt) object, fieldId);
      case 2 :
        return onChangeViewModelVisibleProgress((androidx.databinding.ObservableInt) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelVisibleEmptyState(androidx.databinding.ObservableInt ViewModelVisibleEmptyState, int fieldId) {
    // Each handler sets only its own bit, and only for a BR._all notification; other field ids are
    // ignored.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelVisibleWebView(androidx.databinding.ObservableInt ViewModelVisibleWebView, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelVisibleProgress(androidx.databinding.ObservableInt ViewModelVisibleProgress, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    WalkThroughViewModel viewModel = mViewModel;
    // These ints stay 0 when the model or an observable is null. Because 0 equals View.VISIBLE, a
    // null view model makes all three views visible.
    int viewModelVisibleProgressGet = 0;
    androidx.databinding.ObservableInt viewModelVisibleEmptyState = null;
    int viewModelVisibleEmptyStateGet = 0;
    androidx.databinding.ObservableInt viewModelVisibleWebView = null;
    int viewModelVisibleWebViewGet = 0;
    androidx.databinding.ObservableInt viewModelVisibleProgress = null;

    // 0x19 combines the empty-state bit 0x1 with 0x8 and 0x10. For example, if only visibleWebView
    // changed, the mask is 0x2. 0x2 & 0x19 and 0x2 & 0x1c are 0, while 0x2 & 0x1a is 0x2, so only
    // the web view is touched.
    if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read viewModel.visibleEmptyState
                    viewModelVisibleEmptyState = viewModel.visibleEmptyState;
                }
                // Re-registering after a model change moves slot 0 from the old observable to the
                // new one, or to none when null.
                updateRegistration(0, viewModelVisibleEmptyState);

                if (viewModelVisibleEmptyState != null) {
                    // read viewModel.visibleEmptyState.get()
                    viewModelVisibleEmptyStateGet = viewModelVisibleEmptyState.get();
                }
    }
    if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModel != null) {
                    // read viewModel.visibleWebView
                    viewModelVisibleWebView = viewModel.visibleWebView;
                }
                updateRegistration(1, viewModelVisibleWebView);

                if (viewModelVisibleWebView != null) {
                    // read viewModel.visibleWebView.get()
                    viewModelVisibleWebViewGet = viewModelVisibleWebView.get();
                }
    }
    if ((dirtyFlags & 0x1cL) != 0) {
                if (viewModel != null) {
                    // read viewModel.visibleProgress
                    viewModelVisibleProgress = viewModel.visibleProgress;
                }
                updateRegistration(2, viewModelVisibleProgress);

                if (viewModelVisibleProgress != null) {
                    // read viewModel.visibleProgress.get()
                    viewModelVisibleProgressGet = viewModelVisibleProgress.get();
                }
    }
    // The raw int is passed to setVisibility, so the view model must hold one of the View
    // visibility constants.
    if ((dirtyFlags & 0x1cL) != 0) {
        this.hProgress.setVisibility(viewModelVisibleProgressGet);
    }
    if ((dirtyFlags & 0x1aL) != 0) {
        this.hWebview.setVisibility(viewModelVisibleWebViewGet);
    }
    if ((dirtyFlags & 0x19L) != 0) {
        // mboundView3 is the empty-state layout taken from slot 3.
        this.mboundView3.setVisibility(viewModelVisibleEmptyStateGet);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.visibleEmptyState
      flag 1 (0x2L): viewModel.visibleWebView
      flag 2 (0x4L): viewModel.visibleProgress
      flag 3 (0x8L): viewModel
      flag 4 (0x10L): null
    flag mapping end*/
}
