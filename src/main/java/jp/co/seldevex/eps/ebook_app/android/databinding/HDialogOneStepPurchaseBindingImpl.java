/*
 * Copies the view model's book name into the dialog's text view and records pending work in the
 * mDirtyFlags bit mask. setViewModel and invalidateAll set bits and request a rebind.
 * executeBindings later takes and clears the mask under the object lock, reads the name and writes
 * the text. The view model itself is not observed, so a later change to its book name shows only
 * after setViewModel or invalidateAll is called again.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.OneStepPurchaseDialogViewModel;

public class HDialogOneStepPurchaseBindingImpl extends HDialogOneStepPurchaseBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Gives the two buttons, found by id, slots 2 and 3 in the array that mapBindings fills. Slots
    // 0 and 1 receive the root layout and the text view.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_one_step_cancel, 2);
    sViewsWithIds.put(R.id.btn_one_step_purchase, 3);
  }
  @NonNull
  private final android.widget.LinearLayout mboundView0;
  @NonNull
  private final android.widget.TextView mboundView1;

  public HDialogOneStepPurchaseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private HDialogOneStepPurchaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero watched observables, which matches onFieldChange ignoring every change.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[2]
        , (android.widget.Button) bindings[3]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 means refresh everything. It falls inside the 0x3 mask tested in executeBindings, so
        // the text is rewritten even when the view model is unchanged.
        mDirtyFlags = 0x2L;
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
    // Any id other than viewModel returns false so the caller knows it was not handled.
    if (BR.viewModel == variableId) {
      setViewModel((OneStepPurchaseDialogViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable OneStepPurchaseDialogViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x1 marks a new view model. Listeners on this binding's own viewModel property are told
      // before the rebind is scheduled.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The mask is copied and zeroed under the lock, so a flag set while the views update
      // survives for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    OneStepPurchaseDialogViewModel viewModel = mViewModel;
    java.lang.String bookName = null;

    if ((dirtyFlags & 0x3L) != 0) {
      // With no view model, bookName stays null and the text view is set to null, showing no text.
      if (viewModel != null) {
        // read viewModel.bookName
        bookName = viewModel.get_bookName();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, bookName);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): null
    flag mapping end*/
}
