/*
 * Feeds MyListSummaryData rows into a RecyclerView through data binding. onCreateViewHolder
 * inflates h_mylist_summary_line_row and binds it once in the ViewHolder, and onBindViewHolder
 * pushes the item into that binding and wires a click handler. getItemCount reads the size of a
 * list that is set from outside, so callers must notify the adapter after swapping the list.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.databinding.HMylistSummaryLineRowBinding;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData;

public final class MyListRecyclerViewAdapter extends RecyclerView.Adapter<MyListRecyclerViewAdapter.ViewHolder>
{
	private ArrayList<MyListSummaryData> myList = new ArrayList<>();

	@Override
	public int getItemCount() {
		return myList.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final MyListSummaryData myListSummaryData = myList.get(position);
		final ViewDataBinding viewDataBinding = holder.getBinding();
		// A holder whose view produced no binding is left unfilled and gets no click handler.
		if (viewDataBinding == null) {
			return;
		}

		viewDataBinding.setVariable(8, myListSummaryData);
		// The new values are applied at once, so a recycled row does not show the previous item
		// until the next frame.
		viewDataBinding.executePendingBindings();

		viewDataBinding.getRoot().setOnClickListener(view -> {
			// The listener field is read at click time, so a listener set after binding still
			// takes effect.
			if (itemClickListener != null) {
				itemClickListener.onClick(myListSummaryData);
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.h_mylist_summary_line_row, parent, false);
		return new ViewHolder(Objects.requireNonNull(view));
	}

	public final class ViewHolder extends RecyclerView.ViewHolder {
		private final HMylistSummaryLineRowBinding _binding;

		public ViewHolder(View view) {
			super(view);
			_binding = DataBindingUtil.bind(view);
		}

		public final HMylistSummaryLineRowBinding getBinding() {
			return _binding;
		}
	}

	private ClickListener<MyListSummaryData> itemClickListener;
	public final void setItemClickListener(ClickListener<MyListSummaryData> itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public final ClickListener<MyListSummaryData> getItemClickListener() {
		return itemClickListener;
	}

	public final void setMyList(ArrayList<MyListSummaryData> myList) {
		// The reference is stored without copying, and getMyList hands back this same live list.
		this.myList = myList;
	}

	public final ArrayList<MyListSummaryData> getMyList() {
		return myList;
	}
}
