/*
 * Gives typed access to the views of the h_activity_not_purchased_series_list layout and holds the
 * NotPurchasedSeriesListViewModel bound to it. The inflate overloads end in
 * ViewDataBinding.inflateInternal and the bind overloads in ViewDataBinding.bind, both with that
 * layout id. The default binding component is supplied when the caller passes none. A subclass
 * hands the already located views to the constructor and implements setViewModel. getViewModel
 * returns whatever mViewModel holds, which is null until set.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.NotPurchasedSeriesListRecyclerView;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesListViewModel;

public abstract class HActivityNotPurchasedSeriesListBinding extends ViewDataBinding {
  @NonNull
  public final Button hNotPurchasedSeriesListAddCartButton;

  @NonNull
  public final NotPurchasedSeriesListRecyclerView notPurchasedSeriesListView;

  @NonNull
  public final View notPurchasedSeriesStatusBarPlaceholder;

  @NonNull
  public final LinearLayout rootNotPurchasedSeries;

  @Bindable
  protected NotPurchasedSeriesListViewModel mViewModel;

  /**
   * The four views arrive already located in the mapped tree. _localFieldCount sets how many
   * observable slots updateRegistration may use.
   */
  public HActivityNotPurchasedSeriesListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button hNotPurchasedSeriesListAddCartButton,
      NotPurchasedSeriesListRecyclerView notPurchasedSeriesListView,
      View notPurchasedSeriesStatusBarPlaceholder, LinearLayout rootNotPurchasedSeries) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hNotPurchasedSeriesListAddCartButton = hNotPurchasedSeriesListAddCartButton;
    this.notPurchasedSeriesListView = notPurchasedSeriesListView;
    this.notPurchasedSeriesStatusBarPlaceholder = notPurchasedSeriesStatusBarPlaceholder;
    this.rootNotPurchasedSeries = rootNotPurchasedSeries;
  }

  /**
   * Left to a concrete subclass, which decides how the model reaches the views.
   */
  public abstract void setViewModel(@Nullable NotPurchasedSeriesListViewModel viewModel);

  @Nullable
  public NotPurchasedSeriesListViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HActivityNotPurchasedSeriesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HActivityNotPurchasedSeriesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HActivityNotPurchasedSeriesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout params.
    return ViewDataBinding.<HActivityNotPurchasedSeriesListBinding>inflateInternal(inflater, R.layout.h_activity_not_purchased_series_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HActivityNotPurchasedSeriesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root view is detached.
    return ViewDataBinding.<HActivityNotPurchasedSeriesListBinding>inflateInternal(inflater, R.layout.h_activity_not_purchased_series_list, null, false, component);
  }

  public static HActivityNotPurchasedSeriesListBinding bind(@NonNull View view) {
    // Uses the default binding component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HActivityNotPurchasedSeriesListBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view already inflated from h_activity_not_purchased_series_list, and the cast
    // assumes the returned binding is of this type.
    return (HActivityNotPurchasedSeriesListBinding)bind(component, view, R.layout.h_activity_not_purchased_series_list);
  }
}
