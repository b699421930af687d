/*
 * Binds the h_dialog_one_step_purchase layout to a OneStepPurchaseDialogViewModel and gives
 * callers the cancel and purchase buttons as fields. Every static inflate and bind overload ends
 * in a call to ViewDataBinding with this layout id. Each uses the default DataBindingComponent
 * unless one is passed. HDialogOneStepPurchaseBindingImpl supplies setViewModel and the view
 * updates. Callers therefore inflate or bind first, then set the view model to have the views
 * filled.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.OneStepPurchaseDialogViewModel;

public abstract class HDialogOneStepPurchaseBinding extends ViewDataBinding {
  @NonNull
  public final Button btnOneStepCancel;

  @NonNull
  public final Button btnOneStepPurchase;

  @Bindable
  protected OneStepPurchaseDialogViewModel mViewModel;

  /**
   * Receives the buttons after the subclass has located them in the inflated views.
   * _localFieldCount goes to ViewDataBinding as the number of observables the subclass watches,
   * which is zero for this dialog.
   */
  public HDialogOneStepPurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnOneStepCancel, Button btnOneStepPurchase) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOneStepCancel = btnOneStepCancel;
    this.btnOneStepPurchase = btnOneStepPurchase;
  }

  public abstract void setViewModel(@Nullable OneStepPurchaseDialogViewModel viewModel);

  @Nullable
  public OneStepPurchaseDialogViewModel getViewModel() {
    // Returns the stored field only. A new model must go through setViewModel, or the views are
    // not refreshed.
    return mViewModel;
  }

  @NonNull
  public static HDialogOneStepPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HDialogOneStepPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HDialogOneStepPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HDialogOneStepPurchaseBinding>inflateInternal(inflater, R.layout.h_dialog_one_step_purchase, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HDialogOneStepPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false means the returned root is not attached to anything,
    // so the caller adds it to a hierarchy itself.
    return ViewDataBinding.<HDialogOneStepPurchaseBinding>inflateInternal(inflater, R.layout.h_dialog_one_step_purchase, null, false, component);
  }

  public static HDialogOneStepPurchaseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HDialogOneStepPurchaseBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view inflated from this same layout; the result is cast to this binding type.
    return (HDialogOneStepPurchaseBinding)bind(component, view, R.layout.h_dialog_one_step_purchase);
  }
}
