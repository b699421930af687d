/*
 * Gives typed access to the row layout and three text views of the h_push_list_row layout and
 * holds the PushListViewModel.PushData shown in that row. The static inflate methods build the
 * view tree from that layout and return its binding, and bind wraps a view already inflated from
 * it; the overloads without a component pass DataBindingUtil's default component on. A subclass
 * supplies setPushData, whose value getPushData returns.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel;

public abstract class HPushListRowBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout layoutPushRow;

  @NonNull
  public final TextView textPushDataTitle;

  @NonNull
  public final TextView textPushDeliveryDate;

  @NonNull
  public final TextView textPushNewMark;

  @Bindable
  protected PushListViewModel.PushData mPushData;

  /**
   * _localFieldCount is how many observable objects the binding can hold listeners on; the final
   * view fields keep these instances for the binding's life.
   */
  public HPushListRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutPushRow, TextView textPushDataTitle, TextView textPushDeliveryDate,
      TextView textPushNewMark) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutPushRow = layoutPushRow;
    this.textPushDataTitle = textPushDataTitle;
    this.textPushDeliveryDate = textPushDeliveryDate;
    this.textPushNewMark = textPushNewMark;
  }

  /**
   * The implementation must store the value in mPushData, since the getter below only reads that
   * field.
   */
  public abstract void setPushData(@Nullable PushListViewModel.PushData pushData);

  @Nullable
  public PushListViewModel.PushData getPushData() {
    return mPushData;
  }

  @NonNull
  public static HPushListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the row is not added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HPushListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row's root gets no layout parameters from a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HPushListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id R.layout.h_push_list_row chooses the concrete binding type.
    return ViewDataBinding.<HPushListRowBinding>inflateInternal(inflater, R.layout.h_push_list_row, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HPushListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HPushListRowBinding>inflateInternal(inflater, R.layout.h_push_list_row, null, false, component);
  }

  public static HPushListRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HPushListRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from h_push_list_row.
    return (HPushListRowBinding)bind(component, view, R.layout.h_push_list_row);
  }
}
