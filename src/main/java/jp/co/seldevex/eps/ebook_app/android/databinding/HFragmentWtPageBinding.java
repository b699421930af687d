/*
 * Binds the h_fragment_wt_page layout to a WalkThroughViewModel and exposes its single image view
 * as hImage. The inflate and bind overloads all end in ViewDataBinding calls carrying this layout
 * id, with the default DataBindingComponent when none is given. HFragmentWtPageBindingImpl
 * implements setViewModel and sets the image from the model.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel;

public abstract class HFragmentWtPageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView hImage;

  @Bindable
  protected WalkThroughViewModel mViewModel;

  /**
   * The subclass passes in the image view it found and a local field count of one, for the
   * observable image id it watches.
   */
  public HFragmentWtPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView hImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hImage = hImage;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind, so the image is set on
   * the next binding pass rather than immediately.
   */
  public abstract void setViewModel(@Nullable WalkThroughViewModel viewModel);

  @Nullable
  public WalkThroughViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HFragmentWtPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HFragmentWtPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HFragmentWtPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HFragmentWtPageBinding>inflateInternal(inflater, R.layout.h_fragment_wt_page, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HFragmentWtPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Not attached to any parent; the caller must add the returned root view itself.
    return ViewDataBinding.<HFragmentWtPageBinding>inflateInternal(inflater, R.layout.h_fragment_wt_page, null, false, component);
  }

  public static HFragmentWtPageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HFragmentWtPageBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from the h_fragment_wt_page layout for this cast to hold.
    return (HFragmentWtPageBinding)bind(component, view, R.layout.h_fragment_wt_page);
  }
}
