/*
 * Binds the h_fragment_wt_privacy_policy layout to a WalkThroughViewModel, the same model type
 * used by the page binding. It exposes the progress bar, reload button and web view as fields.
 * Every static inflate and bind overload reduces to a ViewDataBinding call with this layout id,
 * falling back to the default DataBindingComponent. HFragmentWtPrivacyPolicyBindingImpl implements
 * setViewModel and drives the views' visibility from the model.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel;

public abstract class HFragmentWtPrivacyPolicyBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar hProgress;

  @NonNull
  public final Button hReload;

  @NonNull
  public final WebView hWebview;

  @Bindable
  protected WalkThroughViewModel mViewModel;

  /**
   * Holds the three views the subclass found. _localFieldCount is three, one per observable
   * visibility value the subclass watches.
   */
  public HFragmentWtPrivacyPolicyBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressBar hProgress, Button hReload, WebView hWebview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hProgress = hProgress;
    this.hReload = hReload;
    this.hWebview = hWebview;
  }

  /**
   * The subclass stores the model and schedules a rebind; the visibility changes land on the next
   * binding pass.
   */
  public abstract void setViewModel(@Nullable WalkThroughViewModel viewModel);

  @Nullable
  public WalkThroughViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HFragmentWtPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HFragmentWtPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HFragmentWtPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HFragmentWtPrivacyPolicyBinding>inflateInternal(inflater, R.layout.h_fragment_wt_privacy_policy, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HFragmentWtPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The result has no parent, so its layout parameters from a container are not applied and the
    // caller attaches it.
    return ViewDataBinding.<HFragmentWtPrivacyPolicyBinding>inflateInternal(inflater, R.layout.h_fragment_wt_privacy_policy, null, false, component);
  }

  public static HFragmentWtPrivacyPolicyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HFragmentWtPrivacyPolicyBinding bind(@NonNull View view, @Nullable Object component) {
    // The view passed in must be the root of this layout for the cast to succeed.
    return (HFragmentWtPrivacyPolicyBinding)bind(component, view, R.layout.h_fragment_wt_privacy_policy);
  }
}
