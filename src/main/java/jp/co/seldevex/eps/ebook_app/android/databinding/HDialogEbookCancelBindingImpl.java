/*
 * Shows the book name and amount from an EbookCancelDialogViewModel in the dialog's two text
 * views. No observable is registered (the local field count is 0 and onFieldChange always returns
 * false). The text is therefore refreshed only when setViewModel or invalidateAll marks the
 * binding dirty and a rebind runs; changes inside the view model do not refresh it on their own.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.EbookCancelDialogViewModel;

public class HDialogEbookCancelBindingImpl extends HDialogEbookCancelBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The three buttons get slots 3 to 5 by id; slots 0 to 2 are the root and the two bound text
    // views.
    sViewsWithIds.put(R.id.btn_one_step_return, 3);
    sViewsWithIds.put(R.id.btn_one_step_read_later, 4);
    sViewsWithIds.put(R.id.btn_one_step_read, 5);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  @NonNull
  private final android.widget.TextView mboundView1;

  @NonNull
  private final android.widget.TextView mboundView2;

  public HDialogEbookCancelBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 6 slots: one more than the highest slot, 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private HDialogEbookCancelBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts follow the base constructor's order: read is slot 5, read-later is slot 4 and
    // return is slot 3.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[5]
        , (android.widget.Button) bindings[4]
        , (android.widget.Button) bindings[3]
        );
    // Only the root and the two text views have their tags cleared; executeBindings never touches
    // the buttons.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (android.widget.TextView) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x2 is the full-refresh bit; together with the view model bit 0x1, it is covered by the
      // 0x3 mask.
      mDirtyFlags = 0x2L;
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
    if (BR.viewModel == variableId) {
      setViewModel((jp.co.seldevex.eps.ebook_app.android.viewmodel.EbookCancelDialogViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable EbookCancelDialogViewModel ViewModel) {
    // The view model is only stored, not registered, so later changes inside it do not mark this
    // binding dirty.
    this.mViewModel = ViewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With no observable slots, no field change is ever handled.
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // The bits are copied and cleared in one locked step, so a setViewModel during the pass is
      // kept for the next pass.
      mDirtyFlags = 0;
    }
    jp.co.seldevex.eps.ebook_app.android.viewmodel.EbookCancelDialogViewModel viewModel = mViewModel;
    java.lang.String viewModelGet_amount = null;
    java.lang.String viewModelGet_bookName = null;

    // Either bit causes both strings to be read together. With a null view model, both stay null.
    if ((dirtyFlags & 0x3L) != 0) {

      if (viewModel != null) {
        // read viewModel.get_amount()
        viewModelGet_amount = viewModel.get_amount();
        // read viewModel.get_bookName()
        viewModelGet_bookName = viewModel.get_bookName();
      }
    }
    // The same mask as the read, so both text views are always set together. A null view model
    // passes null text to both.
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter
          .setText(this.mboundView1, viewModelGet_bookName);
      androidx.databinding.adapters.TextViewBindingAdapter
          .setText(this.mboundView2, viewModelGet_amount);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): null
  flag mapping end*/
}
