/*
 * A RecyclerView that sets itself up in its constructor with a vertical LinearLayoutManager, a new
 * ContinuationListAdapter and, when the drawable resolves, a divider between rows. Layouts supply
 * data through the setContinuationList binding adapter, which replaces the adapter's list. Click
 * listeners are handed on to the same adapter. The static binding adapter and the Companion object
 * both route to one implementation.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.listener.ButtonClickListener;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList;

public final class ContinuationListRecyclerView extends RecyclerView {

    /**
     * Only this two-argument constructor exists, so the view can be inflated from a layout but not
     * created with a context alone.
     */
    public ContinuationListRecyclerView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);

        setRecyclerAdapter(context);

        // RecyclerViewに区切り線を設定する.
        final DividerItemDecoration dividerItem = new DividerItemDecoration(
                context,
                new LinearLayoutManager(context).getOrientation()
        );
        // The divider orientation comes from the default of a new LinearLayoutManager, which is
        // vertical and matches the manager set in setRecyclerAdapter. If the drawable cannot be
        // loaded, no divider is added at all.
        final Drawable dividerDrawable = ContextCompat.getDrawable(context, R.drawable.pushlist_divider);
        if (dividerDrawable != null) {
            dividerItem.setDrawable(dividerDrawable);
            addItemDecoration(dividerItem);
        }
    }

    /**
     * Databindingでlist項目をセットするようのメソッド.
     *
     * @param recyclerView
     * @param list
     */
    @BindingAdapter("setContinuationList")
    public static final void setContinuationList(RecyclerView recyclerView, ArrayList<ContinuationList> list) {
        // Delegates to Companion so that both entry points share one body.
        Companion.setContinuationList(recyclerView, list);
    }

    /**
     * アダプターの設定.
     */
    private void setRecyclerAdapter(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);

        ContinuationListAdapter adapter = new ContinuationListAdapter();
        setAdapter(adapter);
    }

    /**
     * Refreshes every row; if no adapter is attached, nothing happens.
     */
    public final void notifyDataSetChanged() {
        Adapter a = getAdapter();
        if (a != null) {
            a.notifyDataSetChanged();
        }
    }

    /**
     * ContinuationListAdapterで利用するbuttonClickListenerをセット.
     *
     * @param listener
     */
    public final void setOnButtonClickListener(ButtonClickListener<String> listener) {
        ((ContinuationListAdapter) getAdapter())._buttonClickListener = listener;
    }

    /**
     * ContinuationListAdapterで利用するitemClickListenerをセット.
     *
     * @param listener
     */
    public final void setOnItemClickListener(ClickListener<ContinuationList> listener) {
        ((ContinuationListAdapter) getAdapter())._itemClickListener = listener;
    }

    /**
     * companion_object
     */
    public static final Companion Companion = new Companion();
    public static final class Companion {
        /**
         * Databindingでlist項目をセットするようのメソッド.
         *
         * @param recyclerView
         * @param list
         */
        @BindingAdapter(value = {"setContinuationList"})
        public final void setContinuationList(@NonNull RecyclerView recyclerView, @NonNull ArrayList<ContinuationList> list) {
            // The cast assumes the adapter set in the constructor is still attached. The bound
            // list is copied, so later changes to the caller's list do not show until it is bound
            // again.
            ContinuationListAdapter adapter = (ContinuationListAdapter) recyclerView.getAdapter();
            adapter._continuationList.clear();
            adapter._continuationList = new ArrayList<>(list);
            adapter.notifyItemInserted(0);
            adapter.notifyDataSetChanged();
        }

        private Companion() {}
    }
}
