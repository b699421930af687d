/*
 * Lays out not-purchased series entries as a vertical list: the constructor installs a linear
 * layout manager and a NotPurchasedSeriesListAdapter. It then adds a divider decoration, but only
 * when the divider drawable resolves. Data arrives through the setNotPurchasedSeriesList binding
 * adapter, whose static entry point forwards to the Companion method, which swaps the adapter's
 * list for a copy of the given one and refreshes the rows. Row and check-box click listeners are
 * handed straight to the adapter, so the adapter set in the constructor must still be attached
 * when they are called.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.listener.CheckBoxClickListener;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 未購入シリーズ本一覧のRecyclerView
 */
public final class NotPurchasedSeriesListRecyclerView extends RecyclerView {
    /**
     * Single shared instance through which the static binding method reaches the list-replacing
     * logic.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public NotPurchasedSeriesListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The adapter is installed first because the listener setters and the binding adapter cast
        // getAdapter() to NotPurchasedSeriesListAdapter and expect to find it.
        this.setRecyclerAdapter(context);

        // Orientation comes from a fresh default LinearLayoutManager, which is vertical, matching
        // the manager installed by setRecyclerAdapter.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, new LinearLayoutManager(context).getOrientation());
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.pushlist_divider);
        // If the drawable cannot be resolved, no divider decoration is added at all, rather than
        // one with the default divider.
        if(divider != null) {
            dividerItemDecoration.setDrawable(divider);
            this.addItemDecoration(dividerItemDecoration);
        }
    }

    /**
     * Data-binding entry for the setNotPurchasedSeriesList attribute; it only delegates, so the
     * Companion holds the single implementation.
     */
    @BindingAdapter("setNotPurchasedSeriesList")
    public static final void setNotPurchasedSeriesList(final RecyclerView view,ArrayList<NotPurchasedSeriesList> al){
        NotPurchasedSeriesListRecyclerView.Companion.setNotPurchasedSeriesList(view,al);
    }

    /**
     * RecyclerViewに独自のAdapterを生成しセットする
     * @param context
     */
    private final void setRecyclerAdapter(Context context) {
        this.setLayoutManager(new LinearLayoutManager(context));
        this.setAdapter(new NotPurchasedSeriesListAdapter());
    }

    /**
     * Adapterの変更を通知する
     */
    public final void notifyDataSetChanged() {
        Adapter adapter = this.getAdapter();
        // The null check makes this a no-op while no adapter is attached.
        if(adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * 未購入シリーズ本一覧リスナーをセットする
     * @param listener
     */
    public final void setOnCheckBoxClickListener(CheckBoxClickListener<NotPurchasedSeriesList> listener) {
        Adapter adapter = this.getAdapter();
        ((NotPurchasedSeriesListAdapter)adapter).setCheckBoxClickListener(listener);
    }

    /**
     * 本一覧リスナーをセットする
     * @param listener
     */
    public final void setOnItemClickListener(ClickListener<NotPurchasedSeriesList> listener) {
        Adapter adapter = this.getAdapter();
        ((NotPurchasedSeriesListAdapter)adapter).setItemClickListener(listener);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; it only gives this public constructor a signature
         * distinct from the private one.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @BindingAdapter({"setNotPurchasedSeriesList"})
        public final void setNotPurchasedSeriesList(RecyclerView view, ArrayList<NotPurchasedSeriesList> list) {
            // The bound RecyclerView must carry a NotPurchasedSeriesListAdapter, which this
            // class's constructor installs.
            NotPurchasedSeriesListAdapter adapter = (NotPurchasedSeriesListAdapter) view.getAdapter();
            adapter.getNotPurchasedSeriesList().clear();
            // A copy is stored, so later edits to the caller's list do not reach the rows until
            // the binding runs again.
            adapter.setNotPurchasedSeriesList(new ArrayList<>(list));
            adapter.notifyItemInserted(0);
            // A full data-set refresh follows, so every visible row is rebound against the new
            // list.
            adapter.notifyDataSetChanged();
        }
    }

}
