/*
 * Gives typed access to the fragment_notification_info layout: two TextViews, a WebView and a
 * RelativeLayout used as a progress spinner, plus the current PushInfoViewModel. The static
 * inflate and bind overloads without a component pass DataBindingUtil.getDefaultComponent() to
 * deprecated overloads. Those overloads resolve R.layout.fragment_notification_info through
 * ViewDataBinding.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushInfoViewModel;

public abstract class FragmentNotificationInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextView hEmptyStateNotificationInfo;

  @NonNull
  public final TextView hNotificationInfoBody;

  @NonNull
  public final WebView hNotificationInfoHtml;

  @NonNull
  public final RelativeLayout hNotificationInfoProgressSpinner;

  /**
   * Written by the subclass's setViewModel; null until that is called.
   */
  @Bindable
  protected PushInfoViewModel mViewModel;

  /**
   * Views arrive already looked up from the layout; _localFieldCount is how many observable slots
   * the subclass registers.
   */
  public FragmentNotificationInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView hEmptyStateNotificationInfo, TextView hNotificationInfoBody,
      WebView hNotificationInfoHtml, RelativeLayout hNotificationInfoProgressSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hEmptyStateNotificationInfo = hEmptyStateNotificationInfo;
    this.hNotificationInfoBody = hNotificationInfoBody;
    this.hNotificationInfoHtml = hNotificationInfoHtml;
    this.hNotificationInfoProgressSpinner = hNotificationInfoProgressSpinner;
  }

  /**
   * Implementations store the model and schedule a rebind so the four views pick up its state.
   */
  public abstract void setViewModel(@Nullable PushInfoViewModel viewModel);

  @Nullable
  public PushInfoViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentNotificationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentNotificationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNotificationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot behave as in LayoutInflater.inflate; component may be null.
    return ViewDataBinding.<FragmentNotificationInfoBinding>inflateInternal(inflater, R.layout.fragment_notification_info, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentNotificationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the caller places the returned root view.
    return ViewDataBinding.<FragmentNotificationInfoBinding>inflateInternal(inflater, R.layout.fragment_notification_info, null, false, component);
  }

  public static FragmentNotificationInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNotificationInfoBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of a fragment_notification_info layout.
    return (FragmentNotificationInfoBinding)bind(component, view, R.layout.fragment_notification_info);
  }
}
