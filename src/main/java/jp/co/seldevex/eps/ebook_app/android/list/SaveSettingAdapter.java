/*
 * Lists the save options of the settings screen as CheckedTextView rows from h_settings_save_row.
 * Each new row stores a CheckedTextHolder as its tag, so recycled rows skip the view lookup. Every
 * bind styles the row from its item's enabled flag. setEnabled only changes that flag, so the list
 * must be refreshed before the change shows.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.SaveItem;

/**
 * 設定画面の保存項目Adapter
 */
public class SaveSettingAdapter extends ArrayAdapter<SaveItem> {

    public SaveSettingAdapter(Context context){
        // getView inflates rows itself rather than relying on this layout id.
        super(context, R.layout.h_settings_save_row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        CheckedTextHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated against the parent without attaching, so the row's layout params come from
            // the list.
            row = inflater.inflate(R.layout.h_settings_save_row, parent, false);
            holder = new CheckedTextHolder();
            holder.setCheckTextView((CheckedTextView) row.findViewById(R.id.h_settings_save_checked_text));
            row.setTag(holder);
        } else {
            row = convertView;
            // Recycled rows carry the holder set when they were created, so convertView is taken
            // to be a row from this adapter.
            holder = (CheckedTextHolder) row.getTag();
        }
        SaveItem item = getItem(position);
        holder.getCheckTextView().setText(item.getText());

        // Enabled items are drawn black and left non-clickable. Disabled items are drawn dim gray
        // and made clickable, so the row itself consumes the tap and the list's item-click
        // handling does not fire for it.
        if (item.isEnabled()) {
            holder.getCheckTextView().setTextColor(getContext().getResources().getColor(
                    android.R.color.black));
            holder.getCheckTextView().setEnabled(true);
            holder.getCheckTextView().setClickable(false);
        } else {
            holder.getCheckTextView().setTextColor(getContext().getResources().getColor(R.color.h_dim_gray));
            holder.getCheckTextView().setEnabled(false);
            holder.getCheckTextView().setClickable(true);
        }

        return row;
    }

    /**
     * 保存項目が選択可能かどうかをセットする
     *
     * @param position
     * @param enabled
     */
    public void setEnabled(int position, boolean enabled) {
        // Only the model changes; the row shows the new state at its next getView.
        SaveItem item = getItem(position);
        item.setEnabled(enabled);
    }

    /**
     * 保存するのチェックテキストビュー保持クラス
     */
    public static final class CheckedTextHolder {

        /** チェックテキストビュー */
        private CheckedTextView _checkTextView;

        /**
         * CheckedTextView取得
         *
         * @return _checkTextView
         */
        public CheckedTextView getCheckTextView() {
            return _checkTextView;
        }

        /**
         * CheckedTextView設定
         *
         * @param checkTextView
         */
        public void setCheckTextView(CheckedTextView checkTextView) {
            _checkTextView = checkTextView;
        }
    }
}
