/*
 * Gives typed access to the four views of the h_mylist_summary_line_row layout and holds the
 * MyListSummaryData shown in that row. The static inflate methods build the view tree from that
 * layout and return its binding, and bind wraps a view already inflated from it. The overloads
 * without a component pass DataBindingUtil's default component on to the deprecated overloads that
 * take one. A subclass supplies setMyListSummaryData, which stores the value that
 * getMyListSummaryData returns.
 */
package jp.co.seldevex.eps.ebook_app.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData;

public abstract class HMylistSummaryLineRowBinding extends ViewDataBinding {
  @NonNull
  public final TextView hMyListLineRowCountView;

  @NonNull
  public final AppCompatImageView hMyListLineRowRightIconView;

  @NonNull
  public final ImageView hMyListLineRowThumbnailView;

  @NonNull
  public final TextView hMyListLineRowTitleView;

  @Bindable
  protected MyListSummaryData mMyListSummaryData;

  /**
   * _localFieldCount is how many observable objects the binding can hold listeners on; the view
   * fields are final, so they keep these instances for the binding's life.
   */
  public HMylistSummaryLineRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView hMyListLineRowCountView, AppCompatImageView hMyListLineRowRightIconView,
      ImageView hMyListLineRowThumbnailView, TextView hMyListLineRowTitleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hMyListLineRowCountView = hMyListLineRowCountView;
    this.hMyListLineRowRightIconView = hMyListLineRowRightIconView;
    this.hMyListLineRowThumbnailView = hMyListLineRowThumbnailView;
    this.hMyListLineRowTitleView = hMyListLineRowTitleView;
  }

  /**
   * The implementation must store the value in mMyListSummaryData, since the getter below only
   * reads that field.
   */
  public abstract void setMyListSummaryData(@Nullable MyListSummaryData myListSummaryData);

  @Nullable
  public MyListSummaryData getMyListSummaryData() {
    return mMyListSummaryData;
  }

  @NonNull
  public static HMylistSummaryLineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the row is not added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HMylistSummaryLineRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row's root gets no layout parameters from a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HMylistSummaryLineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Takes the concrete binding type from the layout id R.layout.h_mylist_summary_line_row.
    return ViewDataBinding.<HMylistSummaryLineRowBinding>inflateInternal(inflater, R.layout.h_mylist_summary_line_row, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HMylistSummaryLineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HMylistSummaryLineRowBinding>inflateInternal(inflater, R.layout.h_mylist_summary_line_row, null, false, component);
  }

  public static HMylistSummaryLineRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HMylistSummaryLineRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is passed so the binding for this layout is built; the cast holds only for
    // views inflated from h_mylist_summary_line_row.
    return (HMylistSummaryLineRowBinding)bind(component, view, R.layout.h_mylist_summary_line_row);
  }
}
