/*
 * Adapter for a RecyclerView of NotPurchasedSeriesList rows bound through data binding, with a row
 * click listener and a checkbox listener set from outside. The checkbox is hidden and disabled
 * when the app is not the web variant. A shared isTouched flag tells a user's tap on a checkbox
 * apart from check changes made while binding. Only taps update the item's selected flag and
 * notify checkBoxClickListener.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.databinding.HNotPurchasedSeriesListLineRowBinding;
import jp.co.seldevex.eps.ebook_app.android.listener.CheckBoxClickListener;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesList;

public final class NotPurchasedSeriesListAdapter extends RecyclerView.Adapter<NotPurchasedSeriesListAdapter.ViewHolder>
{
	private ArrayList<NotPurchasedSeriesList> notPurchasedSeriesList = new ArrayList<>();

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		final NotPurchasedSeriesList item = notPurchasedSeriesList.get(position);
		holder.getBinding().setVariable(12, item);
		// The flag is reset before the pending bindings run. A recycled checkbox still carries the
		// listener from its previous item, and any check change made by the binding must not reach
		// that old item.
		isTouched = false;
		holder.getBinding().executePendingBindings();
		holder.getBinding().getRoot().setOnClickListener(view -> {
			if (itemClickListener != null) {
				itemClickListener.onClick(item);
			}
		});

		// Returning false leaves the touch to the checkbox, so it still toggles. The flag is set
		// first, so the checked-change listener then sees it.
		holder.getBinding().hNotPurchasedSeriesListLineRowCheckBox.setOnTouchListener((view, event) -> {
			isTouched = true;
			return false;
		});

		if (holder.getBinding().hNotPurchasedSeriesListLineRowCheckBox != null) {
			holder.getBinding().hNotPurchasedSeriesListLineRowCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				// Clearing the flag means one tap yields one callback. The item gets the new state
				// before the listener runs: for example, a tap that checks the box sets the
				// selected flag to true.
				if (isTouched) {
					isTouched = false;
					item.setSelectedFlag(isChecked);
					if (checkBoxClickListener != null) {
						checkBoxClickListener.onClickCheckBox(item);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount()
	{
		return notPurchasedSeriesList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.h_not_purchased_series_list_line_row, parent, false);
		// This is applied once at creation, so every holder created in a non-web app has the
		// checkbox hidden and disabled.
		if (!EBookShelfApplication.isAppForWeb()) {
			final CheckBox checkBox = view.findViewById(R.id.h_not_purchased_series_list_line_row_check_box);
			checkBox.setVisibility(View.INVISIBLE);
			checkBox.setEnabled(false);
		}
		return new ViewHolder(view);
	}

	public static final class ViewHolder extends RecyclerView.ViewHolder {
		private final HNotPurchasedSeriesListLineRowBinding binding;

		public ViewHolder(View view) {
			super(view);
			binding = DataBindingUtil.bind(view);
		}

		public HNotPurchasedSeriesListLineRowBinding getBinding() {
			return binding;
		}
	}

	private ClickListener<NotPurchasedSeriesList> itemClickListener;
	public void setItemClickListener(ClickListener<NotPurchasedSeriesList> itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public ClickListener<NotPurchasedSeriesList> getItemClickListener() {
		return itemClickListener;
	}

	private CheckBoxClickListener<NotPurchasedSeriesList> checkBoxClickListener;
	public void setCheckBoxClickListener(CheckBoxClickListener<NotPurchasedSeriesList> checkBoxClickListener) {
		this.checkBoxClickListener = checkBoxClickListener;
	}

	public CheckBoxClickListener<NotPurchasedSeriesList> getCheckBoxClickListener() {
		return checkBoxClickListener;
	}

	/**
	 * The flag is shared by all rows rather than kept per holder. It holds only between a touch
	 * and the checked change that follows it.
	 */
	private boolean isTouched;

	public void setNotPurchasedSeriesList(ArrayList<NotPurchasedSeriesList> notPurchasedSeriesList) {
		this.notPurchasedSeriesList = notPurchasedSeriesList;
	}

	public ArrayList<NotPurchasedSeriesList> getNotPurchasedSeriesList() {
		return notPurchasedSeriesList;
	}
}
