/*
 * Declares the binding for the h_dialog_ebook_cancel layout. It exposes three buttons as public
 * fields and an EbookCancelDialogViewModel slot, and it provides static inflate and bind
 * factories. Setting the view model is left to the subclass. The overloads without a component
 * pass DataBindingUtil's default component to those that take one.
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
import jp.co.seldevex.eps.ebook_app.android.viewmodel.EbookCancelDialogViewModel;

public abstract class HDialogEbookCancelBinding extends ViewDataBinding {
  @NonNull
  public final Button btnOneStepRead;

  @NonNull
  public final Button btnOneStepReadLater;

  @NonNull
  public final Button btnOneStepReturn;

  /**
   * Null until the subclass's setViewModel stores a value; getViewModel returns it as last stored.
   */
  @Bindable
  protected EbookCancelDialogViewModel mViewModel;

  /**
   * The buttons arrive already cast from the mapBindings array by the subclass.
   */
  public HDialogEbookCancelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnOneStepRead, Button btnOneStepReadLater, Button btnOneStepReturn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOneStepRead = btnOneStepRead;
    this.btnOneStepReadLater = btnOneStepReadLater;
    this.btnOneStepReturn = btnOneStepReturn;
  }

  /**
   * Implementations store the view model in mViewModel and schedule a rebind.
   */
  public abstract void setViewModel(@Nullable EbookCancelDialogViewModel viewModel);

  @Nullable
  public EbookCancelDialogViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HDialogEbookCancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HDialogEbookCancelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HDialogEbookCancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment.
    return ViewDataBinding.<HDialogEbookCancelBinding>inflateInternal(inflater, R.layout.h_dialog_ebook_cancel, null, false, component);
  }

  @NonNull
  @Deprecated
  public static HDialogEbookCancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HDialogEbookCancelBinding>inflateInternal(inflater, R.layout.h_dialog_ebook_cancel, root, attachToRoot, component);
  }

  public static HDialogEbookCancelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HDialogEbookCancelBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an h_dialog_ebook_cancel layout for this cast to hold.
    return (HDialogEbookCancelBinding)bind(component, view, R.layout.h_dialog_ebook_cancel);
  }
}
