/*
 * Draws each book as a LibraryLineView row. getView reuses a recycled view only if it is already a
 * LibraryLineView; otherwise it inflates and initializes a new one. It then hands the row its
 * item, the edit and multiple-contents flags from the base class, the list listener and the shared
 * thumbnail paths.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.view.ILibraryListListener;
import jp.co.seldevex.eps.ebook_app.android.view.LibraryLineView;

/**
 * コンテンツ（書籍）一覧をラインで表示する時に使用するアダプタ
 */
public class LibraryLineAdapter extends LibraryBaseAdapter {

    /**
     * 引数つきのコンストラクタ
     * @param context
     * @param items
     */
    public LibraryLineAdapter(Context context, List<LibraryItem> items, ILibraryListListener libraryListListener) {
        super(context, items);

        // The listener is kept for the adapter's lifetime and passed to every row, so all rows
        // report to the same listener.
        _libraryListListener = libraryListListener;
    }

    /**
     * 行を取得する
     *
     * @param position
     * @param convertView
     * @param parent
     * @return 行ビュー
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LibraryLineView rowView;

        if (convertView == null) {
            // ConvertViewがnullなら新規作成
            rowView = (LibraryLineView)LayoutInflater.from(getContext()).inflate(R.layout.h_library_line_row, null);
            // initialize is called only after inflating; a recycled row keeps its earlier setup
            // and only gets new data.
            rowView.initialize();
        }else{
            if (convertView instanceof LibraryLineView){
                // 再利用する
                rowView = (LibraryLineView)convertView;
            }else{
                // 新規作成
                rowView = (LibraryLineView)LayoutInflater.from(getContext()).inflate(R.layout.h_library_line_row, null);
                rowView.initialize();
            }
        }

        // 行ビューにデータをセット
        rowView.setItem(this.getItem(position), this.isEditing(), this.isMultipleContentsEditing(), _libraryListListener, this.getThumbnailRootPath());

        return rowView;
    }

    /***
     * ライブラリリストへのリスナー
     */
    private ILibraryListListener _libraryListListener;
}
