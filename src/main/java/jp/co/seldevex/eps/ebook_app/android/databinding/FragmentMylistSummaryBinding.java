/*
 * Gives typed access to the fragment_mylist_summary layout: the empty-state LinearLayout, the
 * MyListRecyclerView and the current MyListSummaryViewModel. The inflate and bind overloads
 * without a component pass DataBindingUtil.getDefaultComponent() to the deprecated overloads.
 * Those overloads hand R.layout.fragment_mylist_summary to ViewDataBinding's inflateInternal or
 * bind.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.MyListRecyclerView;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryViewModel;

public abstract class FragmentMylistSummaryBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout myListSummaryEmptyState;

  @NonNull
  public final MyListRecyclerView myListSummaryView;

  /**
   * Written only through the subclass's setViewModel, so getViewModel returns null until that is
   * called.
   */
  @Bindable
  protected MyListSummaryViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass registers; the two views
   * arrive already looked up from the layout.
   */
  public FragmentMylistSummaryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout myListSummaryEmptyState, MyListRecyclerView myListSummaryView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.myListSummaryEmptyState = myListSummaryEmptyState;
    this.myListSummaryView = myListSummaryView;
  }

  /**
   * Implementations store the model in mViewModel and schedule a rebind so the views pick up its
   * state.
   */
  public abstract void setViewModel(@Nullable MyListSummaryViewModel viewModel);

  @Nullable
  public MyListSummaryViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentMylistSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMylistSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMylistSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMylistSummaryBinding>inflateInternal(inflater, R.layout.fragment_mylist_summary, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentMylistSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<FragmentMylistSummaryBinding>inflateInternal(inflater, R.layout.fragment_mylist_summary, null, false, component);
  }

  public static FragmentMylistSummaryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMylistSummaryBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a fragment_mylist_summary layout.
    return (FragmentMylistSummaryBinding)bind(component, view, R.layout.fragment_mylist_summary);
  }
}
