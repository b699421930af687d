/*
 * Sets up a vertical list of MyListSummaryData rows. The constructor installs a
 * LinearLayoutManager, a MyListRecyclerViewAdapter and a divider, and the data-binding attribute
 * setMyList replaces the adapter's contents. The static setMyList and the Companion method run the
 * same code, and every method that casts getAdapter() relies on the adapter installed here not
 * being swapped for another type.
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
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData;

public final class MyListRecyclerView extends RecyclerView
{
	public MyListRecyclerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setRecyclerAdapter(context);

		// DividerItemDecorationの設定
		final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, new LinearLayoutManager(context).getOrientation());
		// The divider is added only when the drawable resolves; if it is null the list simply
		// shows no separators.
		final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.pushlist_divider);
		if (drawable != null) {
			dividerItemDecoration.setDrawable(drawable);
			addItemDecoration(dividerItemDecoration);
		}
	}

	@BindingAdapter("setMyList")
	public static void setMyList(final RecyclerView recyclerView, final ArrayList<MyListSummaryData> myList) {
		Companion.setMyList(recyclerView, myList);
	}

	private void setRecyclerAdapter(final Context context) {
		setLayoutManager(new LinearLayoutManager(context));
		setAdapter(new MyListRecyclerViewAdapter());
	}

	public final void setOnItemClickListener(final ClickListener<MyListSummaryData> clickListener) {
		// The cast throws ClassCastException if another adapter has been set. The listener is
		// stored in the adapter and read only when a row is clicked.
		final MyListRecyclerViewAdapter myListRecyclerViewAdapter = (MyListRecyclerViewAdapter)getAdapter();
		myListRecyclerViewAdapter.setItemClickListener(clickListener);
	}

	public final void notifyDataSetChanged() {
		final Adapter myListRecyclerViewAdapter = getAdapter();
		if (myListRecyclerViewAdapter != null) {
			myListRecyclerViewAdapter.notifyDataSetChanged();
		}
	}

	public static final Companion Companion = new Companion();
	public static final class Companion {
		private Companion() {}

		// Javaで利用できるようにする
		@BindingAdapter("setMyList")
		public final void setMyList(final RecyclerView recyclerView, final ArrayList<MyListSummaryData> myList) {
			// The old list is cleared before it is replaced with a copy of myList, so later
			// changes to the caller's list do not show here. A null myList makes the ArrayList
			// constructor throw after the clear has already run.
			Adapter myListRecyclerViewAdapter = recyclerView.getAdapter();
			((MyListRecyclerViewAdapter)myListRecyclerViewAdapter).getMyList().clear();
			((MyListRecyclerViewAdapter)myListRecyclerViewAdapter).setMyList(new ArrayList<>(myList));
			myListRecyclerViewAdapter.notifyItemInserted(0);
			myListRecyclerViewAdapter.notifyDataSetChanged();
		}
	}
}
