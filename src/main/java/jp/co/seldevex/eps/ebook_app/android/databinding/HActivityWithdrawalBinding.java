/*
 * Typed base for the withdrawal screen's binding. It holds final references to its root, an inner
 * layout, the withdrawal button, the status bar placeholder and six text views, plus the bound
 * WithdrawalViewModel. The static inflate overloads all end in ViewDataBinding.inflateInternal
 * with the withdrawal layout id, and both bind overloads end in ViewDataBinding.bind. A missing
 * DataBindingComponent is replaced by the default one. A subclass provides setViewModel.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WithdrawalViewModel;

public abstract class HActivityWithdrawalBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout hPushSettingsLayoutRoot;

  @NonNull
  public final Button hWithdrawalButton;

  @NonNull
  public final TextView hWithdrawalFifthText;

  @NonNull
  public final TextView hWithdrawalFirstText;

  @NonNull
  public final TextView hWithdrawalFourthText;

  @NonNull
  public final TextView hWithdrawalIndex;

  @NonNull
  public final TextView hWithdrawalSecondText;

  @NonNull
  public final TextView hWithdrawalThirdText;

  @NonNull
  public final LinearLayout rootWithdrawal;

  @NonNull
  public final View withdrawalStatusBarPlaceholder;

  /**
   * Written by the subclass's setViewModel. It is null until then, and getViewModel returns it as
   * is.
   */
  @Bindable
  protected WithdrawalViewModel mViewModel;

  /**
   * Only stores views that the subclass has already resolved. _localFieldCount is how many
   * observable fields the subclass registers.
   */
  public HActivityWithdrawalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout hPushSettingsLayoutRoot, Button hWithdrawalButton,
      TextView hWithdrawalFifthText, TextView hWithdrawalFirstText,
      TextView hWithdrawalFourthText, TextView hWithdrawalIndex,
      TextView hWithdrawalSecondText, TextView hWithdrawalThirdText,
      LinearLayout rootWithdrawal, View withdrawalStatusBarPlaceholder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hPushSettingsLayoutRoot = hPushSettingsLayoutRoot;
    this.hWithdrawalButton = hWithdrawalButton;
    this.hWithdrawalFifthText = hWithdrawalFifthText;
    this.hWithdrawalFirstText = hWithdrawalFirstText;
    this.hWithdrawalFourthText = hWithdrawalFourthText;
    this.hWithdrawalIndex = hWithdrawalIndex;
    this.hWithdrawalSecondText = hWithdrawalSecondText;
    this.hWithdrawalThirdText = hWithdrawalThirdText;
    this.rootWithdrawal = rootWithdrawal;
    this.withdrawalStatusBarPlaceholder = withdrawalStatusBarPlaceholder;
  }

  public abstract void setViewModel(@Nullable WithdrawalViewModel viewModel);

  @Nullable
  public WithdrawalViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HActivityWithdrawalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HActivityWithdrawalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root and attachToRoot are passed through unchanged, so attaching depends on the caller.
   */
  @NonNull
  @Deprecated
  public static HActivityWithdrawalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HActivityWithdrawalBinding>inflateInternal(inflater, R.layout.h_activity_withdrawal, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HActivityWithdrawalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HActivityWithdrawalBinding>inflateInternal(inflater, R.layout.h_activity_withdrawal, null, false, component);
  }

  /**
   * Binds an already-inflated withdrawal layout and casts the result of ViewDataBinding.bind to
   * this type.
   */
  public static HActivityWithdrawalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HActivityWithdrawalBinding bind(@NonNull View view, @Nullable Object component) {
    return (HActivityWithdrawalBinding)bind(component, view, R.layout.h_activity_withdrawal);
  }
}
