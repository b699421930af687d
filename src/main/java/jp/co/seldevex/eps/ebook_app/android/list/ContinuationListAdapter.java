/*
 * RecyclerView adapter for continuation-list rows. Its owner fills the public _continuationList
 * and sets the two public listeners. Each bind puts one row's data into its data-binding layout
 * and attaches two click handlers. One covers the whole row and passes the row item; the other
 * covers the round arrow button and passes the item's series id. removeAt deletes a single row
 * with an item-removed notification.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.databinding.HContinuationListLineRowBinding;
import jp.co.seldevex.eps.ebook_app.android.listener.ButtonClickListener;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList;

public class ContinuationListAdapter extends RecyclerView.Adapter<ContinuationListAdapter.ContinuationViewHolder> {

    public ClickListener<ContinuationList> _itemClickListener;

    public ButtonClickListener<String> _buttonClickListener;

    public ArrayList<ContinuationList> _continuationList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return _continuationList.size();
    }

    @NonNull
    @Override
    public ContinuationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.h_continuation_list_line_row, parent, false);
        return new ContinuationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContinuationViewHolder holder, int position) {
        // The handlers below capture this item rather than the position, so after removeAt shifts
        // later rows they still report the right item.
        final ContinuationList continuationList = _continuationList.get(position);

        //表示するタイムラインデータをバインド.
        holder.getBinding().setVariable(4, continuationList);
        // Applying the binding now means a reused row shows the new item before it is drawn, not
        // on a later frame.
        holder.getBinding().executePendingBindings(); //即時実行

        //続きを読むのクリックイベント.
        holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both listeners are read at click time, so they must be set before the user can
                // tap a row.
                _itemClickListener.onClick(continuationList);
            }
        });

        //続きを読むの丸で囲まれている矢印のクリックイベント.
        holder.getBinding().hContinuationListNotPurchasedSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //シリーズIDを押下時に渡す.
                _buttonClickListener.onClickButton(continuationList.getSeriesId());
            }
        });
    }

    /**
     * ホルダークラス
     */
    public static class ContinuationViewHolder extends RecyclerView.ViewHolder {

        private HContinuationListLineRowBinding _binding;

        public ContinuationViewHolder(@NonNull View itemView) {
            super(itemView);
            // bind attaches a binding to the already inflated row, so the holder reaches its views
            // through the binding.
            _binding = DataBindingUtil.bind(itemView);
        }

        public HContinuationListLineRowBinding getBinding() {
            return _binding;
        }
    }

    /**
     * Only the given position is notified, and rows after it move up one place; removing position
     * 1 from 4 rows leaves the old rows 2 and 3 at positions 1 and 2.
     */
    public void removeAt(int position) {
        _continuationList.remove(position);
        notifyItemRemoved(position);
    }
}
