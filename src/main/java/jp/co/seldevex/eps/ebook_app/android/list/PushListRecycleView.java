/*
 * Shows push notifications in a vertical RecyclerView: the constructor installs a linear layout
 * manager, a PushListAdapter and a divider decoration. The setList binding adapter swaps the
 * adapter's _pushDataList for a copy of the incoming list and refreshes the rows. Click listeners
 * are written to the adapter's public field.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel.PushData;

public class PushListRecycleView extends RecyclerView {

    public PushListRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setRecyclerAdapter(context);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, new LinearLayoutManager(context).getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.pushlist_divider));
        addItemDecoration(dividerItemDecoration);
    }

    @BindingAdapter("setList")
    public static void setList(RecyclerView recyclerView, ArrayList<PushData> alData){
        // The RecyclerView must hold a PushListAdapter, which this view's constructor sets.
        PushListAdapter adapter = ((PushListAdapter) recyclerView.getAdapter());
        adapter._pushDataList.clear();
        // A copy is stored, so later edits by the caller do not change the displayed rows until
        // setList runs again.
        adapter._pushDataList = new ArrayList<PushData>(alData);
        adapter.notifyItemInserted(0);
        adapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        this.getAdapter().notifyDataSetChanged();
    }

    /**
     * The raw ClickListener goes into the adapter's ClickListener<PushData> field, and the adapter
     * calls it with the tapped row's PushData.
     */
    public void setOnItemClickListener(ClickListener listener) {
        ((PushListAdapter)this.getAdapter())._itemClickListener = listener;
    }

    public void setRecyclerAdapter(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new PushListAdapter());
    }

}
