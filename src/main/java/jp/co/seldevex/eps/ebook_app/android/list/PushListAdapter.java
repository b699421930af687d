/*
 * Backs the push-notification list. Each row is inflated from h_push_list_row and bound through
 * data binding to the PushData at its position, and a tap on the row hands that PushData to
 * _itemClickListener. The list and the listener are public fields that the owning view assigns
 * directly.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.databinding.HPushListRowBinding;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel.PushData;

/**
 * プッシュ通知リストアダプタ
 */
public class PushListAdapter extends RecyclerView.Adapter<PushListAdapter.BindingViewHolder> {
    /**
     * The setList binding adapter replaces this list wholesale; getItemCount reads its size, so an
     * empty list shows no rows.
     */
    public ArrayList<PushData> _pushDataList = new ArrayList<>();

    public ClickListener<PushData> _itemClickListener = null;

    public static class BindingViewHolder extends RecyclerView.ViewHolder {

        private HPushListRowBinding _binding;

        public BindingViewHolder(View itemView) {
            super(itemView);
            // Attaches the binding object to the inflated row once, so later binds only update
            // variables.
            _binding = DataBindingUtil.bind(itemView);
        }

        public HPushListRowBinding getBinding() {
            return _binding;
        }
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.h_push_list_row, parent, false);
        return new BindingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        final PushData pushData = _pushDataList.get(position);
        // 13: 行レイアウトのデータ変数のバインディングID
        holder.getBinding().setVariable(13, pushData);
        // Applies the new variable immediately instead of on the next frame, so a recycled row
        // never briefly shows the previous item.
        holder.getBinding().executePendingBindings();
        // A fresh listener is set on each bind and captures this position's item, so a recycled
        // row reports its current item.
        holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so one set after binding still takes effect.
                _itemClickListener.onClick(pushData);
            }
        });
    }

    @Override
    public int getItemCount() { return _pushDataList.size();
    }
    }
