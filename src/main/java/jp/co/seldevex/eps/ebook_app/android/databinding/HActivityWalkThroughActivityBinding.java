/*
 * Typed base for the walk-through screen's binding. It holds final references to the screen's two
 * buttons, privacy policy text, indicator row, pager, status bar placeholder and root, plus the
 * bound WalkThroughViewModel. Every static inflate overload ends in
 * ViewDataBinding.inflateInternal with the walk-through layout id, and every bind overload ends in
 * ViewDataBinding.bind. Each uses the default DataBindingComponent when none is given. Subclasses
 * supply setViewModel, which stores into mViewModel.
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
import androidx.viewpager.widget.ViewPager;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel;

public abstract class HActivityWalkThroughActivityBinding extends ViewDataBinding {
  @NonNull
  public final Button hAgreeButton;

  @NonNull
  public final Button hNextButton;

  @NonNull
  public final TextView hPrivacyPolicyText;

  @NonNull
  public final LinearLayout lytIndicator;

  @NonNull
  public final LinearLayout rootWalkThrough;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final View walkThroughStatusBarPlaceholder;

  /**
   * Set only through the subclass's setViewModel. It stays null until then, which is what
   * getViewModel returns.
   */
  @Bindable
  protected WalkThroughViewModel mViewModel;

  /**
   * Only stores the views that the subclass has already pulled from its bindings array.
   * _localFieldCount is how many observables the subclass may register.
   */
  public HActivityWalkThroughActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button hAgreeButton, Button hNextButton,
      TextView hPrivacyPolicyText, LinearLayout lytIndicator, LinearLayout rootWalkThrough,
      ViewPager viewPager, View walkThroughStatusBarPlaceholder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hAgreeButton = hAgreeButton;
    this.hNextButton = hNextButton;
    this.hPrivacyPolicyText = hPrivacyPolicyText;
    this.lytIndicator = lytIndicator;
    this.rootWalkThrough = rootWalkThrough;
    this.viewPager = viewPager;
    this.walkThroughStatusBarPlaceholder = walkThroughStatusBarPlaceholder;
  }

  public abstract void setViewModel(@Nullable WalkThroughViewModel viewModel);

  @Nullable
  public WalkThroughViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HActivityWalkThroughActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HActivityWalkThroughActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HActivityWalkThroughActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HActivityWalkThroughActivityBinding>inflateInternal(inflater, R.layout.h_activity_walk_through_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HActivityWalkThroughActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HActivityWalkThroughActivityBinding>inflateInternal(inflater, R.layout.h_activity_walk_through_activity, null, false, component);
  }

  /**
   * For a view that is already inflated. The result is cast from ViewDataBinding.bind using the
   * walk-through layout id.
   */
  public static HActivityWalkThroughActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HActivityWalkThroughActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (HActivityWalkThroughActivityBinding)bind(component, view, R.layout.h_activity_walk_through_activity);
  }
}
