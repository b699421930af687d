/*
 * Sets the page image from the view model's observable image resource id. executeBindings reads
 * viewModel.pageImageResourceId, registers it as watched field 0 and passes its int value to
 * WtPageFragment.setImageSrc. When that observable reports a change, onFieldChange sets bit 0x1,
 * so the next pass repeats the read. Bits in mDirtyFlags, copied and cleared under the object
 * lock, track whether the observable, the view model or a full refresh is pending.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.BR;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel;

public class HFragmentWtPageBindingImpl extends HFragmentWtPageBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // No view is looked up by id, so mapBindings fills only slot 0 (the root layout) and slot 1
    // (the image view).
    sViewsWithIds = null;
  }
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public HFragmentWtPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private HFragmentWtPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One watched observable: slot 0, the page image resource id.
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[1]
        );
    this.hImage.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 requests a full refresh and lies inside the 0x7 mask, so the image is reapplied on
        // the next pass.
        mDirtyFlags = 0x4L;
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
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelPageImageResourceId((androidx.databinding.ObservableInt) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelPageImageResourceId(androidx.databinding.ObservableInt ViewModelPageImageResourceId, int fieldId) {
    // Only a BR._all notification marks the field dirty. Any other field id returns false and
    // leaves the flags unchanged.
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
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    WalkThroughViewModel viewModel = mViewModel;
    // Stays 0 when the view model or its observable is null, and that 0 is what setImageSrc then
    // receives.
    int viewModelPageImageResourceIdGet = 0;
    androidx.databinding.ObservableInt viewModelPageImageResourceId = null;

    if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.pageImageResourceId
                    viewModelPageImageResourceId = viewModel.pageImageResourceId;
                }
                // Called even with null, so a previously watched observable is dropped from slot 0
                // and the current one, if any, is listened to instead.
                updateRegistration(0, viewModelPageImageResourceId);

                if (viewModelPageImageResourceId != null) {
                    // read viewModel.pageImageResourceId.get()
                    viewModelPageImageResourceIdGet = viewModelPageImageResourceId.get();
                }
    }
    if ((dirtyFlags & 0x7L) != 0) {
        jp.co.seldevex.eps.ebook_app.android.fragment.WtPageFragment.setImageSrc(this.hImage, viewModelPageImageResourceIdGet);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.pageImageResourceId
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): null
    flag mapping end*/
}
