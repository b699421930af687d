/*
 * Gives typed access to the five views of the h_not_purchased_series_list_line_row layout and
 * holds the NotPurchasedSeriesList shown in that row. The static inflate methods build the view
 * tree from that layout and return its binding, and bind wraps a view already inflated from it.
 * The overloads without a component pass DataBindingUtil's default component on to the deprecated
 * overloads that take one. A subclass supplies setNotPurchasedSeriesData, whose value
 * getNotPurchasedSeriesData returns.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList;

public abstract class HNotPurchasedSeriesListLineRowBinding extends ViewDataBinding {
  @NonNull
  public final TextView hNotPurchasedSeriesListLineRowBookAuthorView;

  @NonNull
  public final TextView hNotPurchasedSeriesListLineRowBookTitleView;

  /**
   * Checked state follows the bound data's selected flag.
   */
  @NonNull
  public final CheckBox hNotPurchasedSeriesListLineRowCheckBox;

  @NonNull
  public final ImageView hNotPurchasedSeriesListLineRowThumbnailView;

  /**
   * A layout guide only; no data is written to it.
   */
  @NonNull
  public final Guideline verticalGuideline;

  @Bindable
  protected NotPurchasedSeriesList mNotPurchasedSeriesData;

  /**
   * _localFieldCount is how many observable objects the binding can hold listeners on; the final
   * view fields keep these instances for the binding's life.
   */
  public HNotPurchasedSeriesListLineRowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView hNotPurchasedSeriesListLineRowBookAuthorView,
      TextView hNotPurchasedSeriesListLineRowBookTitleView,
      CheckBox hNotPurchasedSeriesListLineRowCheckBox,
      ImageView hNotPurchasedSeriesListLineRowThumbnailView, Guideline verticalGuideline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hNotPurchasedSeriesListLineRowBookAuthorView = hNotPurchasedSeriesListLineRowBookAuthorView;
    this.hNotPurchasedSeriesListLineRowBookTitleView = hNotPurchasedSeriesListLineRowBookTitleView;
    this.hNotPurchasedSeriesListLineRowCheckBox = hNotPurchasedSeriesListLineRowCheckBox;
    this.hNotPurchasedSeriesListLineRowThumbnailView = hNotPurchasedSeriesListLineRowThumbnailView;
    this.verticalGuideline = verticalGuideline;
  }

  /**
   * The implementation must store the value in mNotPurchasedSeriesData, since the getter below
   * only reads that field.
   */
  public abstract void setNotPurchasedSeriesData(
      @Nullable NotPurchasedSeriesList notPurchasedSeriesList);

  @Nullable
  public NotPurchasedSeriesList getNotPurchasedSeriesData() {
    return mNotPurchasedSeriesData;
  }

  @NonNull
  public static HNotPurchasedSeriesListLineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the row is not added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HNotPurchasedSeriesListLineRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row's root gets no layout parameters from a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HNotPurchasedSeriesListLineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id R.layout.h_not_purchased_series_list_line_row chooses the concrete binding
    // type.
    return ViewDataBinding.<HNotPurchasedSeriesListLineRowBinding>inflateInternal(inflater, R.layout.h_not_purchased_series_list_line_row, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HNotPurchasedSeriesListLineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HNotPurchasedSeriesListLineRowBinding>inflateInternal(inflater, R.layout.h_not_purchased_series_list_line_row, null, false, component);
  }

  public static HNotPurchasedSeriesListLineRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HNotPurchasedSeriesListLineRowBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for a view inflated from h_not_purchased_series_list_line_row.
    return (HNotPurchasedSeriesListLineRowBinding)bind(component, view, R.layout.h_not_purchased_series_list_line_row);
  }
}
