/*
 * Gives typed access to the views of the fragment_notification_list layout and holds the
 * PushListViewModel bound to it. Every inflate overload ends in ViewDataBinding.inflateInternal
 * with that layout id, and every bind overload ends in ViewDataBinding.bind. When the caller
 * passes no component, the default binding component is used. A concrete subclass receives the
 * already located views in its constructor and implements setViewModel, while getViewModel returns
 * whatever mViewModel holds.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.PushListRecycleView;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel;

public abstract class FragmentNotificationListBinding extends ViewDataBinding {
  @NonNull
  public final PushListRecycleView cardViewPush;

  @NonNull
  public final RelativeLayout hNotificationListProgressSpinner;

  @NonNull
  public final TextView txtPusEmpty;

  @Bindable
  protected PushListViewModel mViewModel;

  /**
   * The three views arrive already found in the inflated tree. _localFieldCount tells
   * ViewDataBinding how many observable slots updateRegistration may use.
   */
  public FragmentNotificationListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PushListRecycleView cardViewPush, RelativeLayout hNotificationListProgressSpinner,
      TextView txtPusEmpty) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardViewPush = cardViewPush;
    this.hNotificationListProgressSpinner = hNotificationListProgressSpinner;
    this.txtPusEmpty = txtPusEmpty;
  }

  /**
   * Left to the concrete binding, which stores the model, marks its dirty bit and schedules a
   * rebind.
   */
  public abstract void setViewModel(@Nullable PushListViewModel viewModel);

  @Nullable
  public PushListViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentNotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default binding component from
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentNotificationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout params.
    return ViewDataBinding.<FragmentNotificationListBinding>inflateInternal(inflater, R.layout.fragment_notification_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentNotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root view is not attached to any container.
    return ViewDataBinding.<FragmentNotificationListBinding>inflateInternal(inflater, R.layout.fragment_notification_list, null, false, component);
  }

  public static FragmentNotificationListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNotificationListBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to a view already inflated from fragment_notification_list, and the cast assumes
    // the returned binding is of this type.
    return (FragmentNotificationListBinding)bind(component, view, R.layout.fragment_notification_list);
  }
}
