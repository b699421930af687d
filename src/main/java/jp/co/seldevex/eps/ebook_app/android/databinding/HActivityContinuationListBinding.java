/*
 * Gives typed access to the views of the h_activity_continuation_list layout and holds the
 * ContinuationListViewModel bound to it. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id, and each bind overload in
 * ViewDataBinding.bind. The default binding component is substituted when the caller passes none.
 * A concrete subclass hands the five located views to the constructor and implements setViewModel,
 * and getViewModel returns the stored mViewModel.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.ContinuationListRecyclerView;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationListViewModel;

public abstract class HActivityContinuationListBinding extends ViewDataBinding {
  @NonNull
  public final View continuationListStatusBarPlaceholder;

  @NonNull
  public final ContinuationListRecyclerView continuationListView;

  @NonNull
  public final LinearLayout hContinuationListEmptyState;

  @NonNull
  public final RelativeLayout hNotificationListProgressSpinner;

  @NonNull
  public final LinearLayout rootContinuationList;

  @Bindable
  protected ContinuationListViewModel mViewModel;

  /**
   * The views arrive already located in the mapped tree. _localFieldCount sets how many observable
   * slots updateRegistration may use.
   */
  public HActivityContinuationListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View continuationListStatusBarPlaceholder,
      ContinuationListRecyclerView continuationListView, LinearLayout hContinuationListEmptyState,
      RelativeLayout hNotificationListProgressSpinner, LinearLayout rootContinuationList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.continuationListStatusBarPlaceholder = continuationListStatusBarPlaceholder;
    this.continuationListView = continuationListView;
    this.hContinuationListEmptyState = hContinuationListEmptyState;
    this.hNotificationListProgressSpinner = hNotificationListProgressSpinner;
    this.rootContinuationList = rootContinuationList;
  }

  /**
   * Implemented by the concrete binding, which stores the model, marks bit 0x8 and requests a
   * rebind.
   */
  public abstract void setViewModel(@Nullable ContinuationListViewModel viewModel);

  @Nullable
  public ContinuationListViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HActivityContinuationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HActivityContinuationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HActivityContinuationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only provides layout params and the tree is not added to it.
    return ViewDataBinding.<HActivityContinuationListBinding>inflateInternal(inflater, R.layout.h_activity_continuation_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HActivityContinuationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root is not attached to any container.
    return ViewDataBinding.<HActivityContinuationListBinding>inflateInternal(inflater, R.layout.h_activity_continuation_list, null, false, component);
  }

  public static HActivityContinuationListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HActivityContinuationListBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from h_activity_continuation_list, and the cast assumes the
    // returned binding is of this type.
    return (HActivityContinuationListBinding)bind(component, view, R.layout.h_activity_continuation_list);
  }
}
