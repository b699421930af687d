/*
 * Declares the binding for one row of a continuation list. It holds the row's views as public
 * final fields and the bound ContinuationList item, and it provides static factories that inflate
 * or bind h_continuation_list_line_row. The subclass that implements setContinuationBookData
 * decides how item changes reach the views. The overloads without a component pass
 * DataBindingUtil's default component to the overloads that take one, and those delegate to
 * ViewDataBinding's inflateInternal or bind.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList;

public abstract class HContinuationListLineRowBinding extends ViewDataBinding {
  @NonNull
  public final TextView hContinuationListLineRowBookAuthorView;

  @NonNull
  public final TextView hContinuationListLineRowBookTitleView;

  @NonNull
  public final TextView hContinuationListLineRowNoThumbnailTextView;

  @NonNull
  public final TextView hContinuationListLineRowSalesStartDateView;

  @NonNull
  public final ImageView hContinuationListLineRowThumbnailView;

  @NonNull
  public final TextView hContinuationListNewArrivalMark;

  @NonNull
  public final Button hContinuationListNotPurchasedSeriesButton;

  @NonNull
  public final Guideline horizontalGuideline;

  @NonNull
  public final Guideline verticalGuideline;

  /**
   * Written by the subclass setter and null until an item is set; getContinuationBookData returns
   * it as last stored.
   */
  @Bindable
  protected ContinuationList mContinuationBookData;

  /**
   * The views arrive already cast by the subclass from the mapBindings array. _localFieldCount is
   * the number of observable slots the subclass registers.
   */
  public HContinuationListLineRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView hContinuationListLineRowBookAuthorView, TextView hContinuationListLineRowBookTitleView,
      TextView hContinuationListLineRowNoThumbnailTextView,
      TextView hContinuationListLineRowSalesStartDateView, ImageView hContinuationListLineRowThumbnailView,
      TextView hContinuationListNewArrivalMark, Button hContinuationListNotPurchasedSeriesButton,
      Guideline horizontalGuideline, Guideline verticalGuideline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hContinuationListLineRowBookAuthorView = hContinuationListLineRowBookAuthorView;
    this.hContinuationListLineRowBookTitleView = hContinuationListLineRowBookTitleView;
    this.hContinuationListLineRowNoThumbnailTextView = hContinuationListLineRowNoThumbnailTextView;
    this.hContinuationListLineRowSalesStartDateView = hContinuationListLineRowSalesStartDateView;
    this.hContinuationListLineRowThumbnailView = hContinuationListLineRowThumbnailView;
    this.hContinuationListNewArrivalMark = hContinuationListNewArrivalMark;
    this.hContinuationListNotPurchasedSeriesButton = hContinuationListNotPurchasedSeriesButton;
    this.horizontalGuideline = horizontalGuideline;
    this.verticalGuideline = verticalGuideline;
  }

  /**
   * Implementations store the item in mContinuationBookData and schedule a rebind so the row views
   * pick it up.
   */
  public abstract void setContinuationBookData(@Nullable ContinuationList continuationBookData);

  @Nullable
  public ContinuationList getContinuationBookData() {
    return mContinuationBookData;
  }

  @NonNull
  public static HContinuationListLineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated row is added to root; when it is false, root only
    // supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HContinuationListLineRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HContinuationListLineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the row gets no parent layout parameters.
    return ViewDataBinding.<HContinuationListLineRowBinding>inflateInternal(inflater, R.layout.h_continuation_list_line_row, null, false, component);
  }

  @NonNull
  @Deprecated
  public static HContinuationListLineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HContinuationListLineRowBinding>inflateInternal(inflater, R.layout.h_continuation_list_line_row, root, attachToRoot, component);
  }

  public static HContinuationListLineRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HContinuationListLineRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an h_continuation_list_line_row layout for this cast to hold.
    return (HContinuationListLineRowBinding)bind(component, view, R.layout.h_continuation_list_line_row);
  }
}
