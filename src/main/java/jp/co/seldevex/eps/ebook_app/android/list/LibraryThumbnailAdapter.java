/*
 * Draws each book as a LibraryThumbnailView cell sized by a column width given at construction.
 * New cells are inflated and initialized with that width, and recycled LibraryThumbnailView cells
 * are reused. Filling a cell with its item waits for a one-shot pre-draw listener. The data is
 * therefore set just before the cell is next drawn, using the edit flags, listener and thumbnail
 * paths current at that moment.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.view.ILibraryListListener;
import jp.co.seldevex.eps.ebook_app.android.view.LibraryThumbnailView;

/**
 * コンテンツ（書籍）一覧をサムネイルで表示する時に使用するアダプタ
 */
public class LibraryThumbnailAdapter extends LibraryBaseAdapter {

    /**
     * サムネイルのカラム幅
     */
    private int _columnWidth;

    /**
     * 引数つきのコンストラクタ
     * @param context コンテキスト
     * @param items 書籍情報
     * @param columnWidth 一列幅
     */
    public LibraryThumbnailAdapter(Context context, List<LibraryItem> items, int columnWidth, ILibraryListListener libraryListListener) {
        super(context, items);

        _columnWidth = columnWidth;
        _libraryListListener = libraryListListener;
    }

    /**
     * 行を取得する
     * @param convertView
     * @param parent 親ビュー
     * @return ビューを返す
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LibraryThumbnailView rowView;

        if (convertView == null) {
                // ConvertViewがnullなら新規作成
            rowView = (LibraryThumbnailView)LayoutInflater.from(getContext()).inflate(R.layout.h_library_thumbnail_row, null);
            rowView.initialize(_columnWidth);
        }else{
            if (convertView instanceof LibraryThumbnailView){
                // 再利用する
                rowView = (LibraryThumbnailView)convertView;
            }else{
                // 新規作成
                rowView = (LibraryThumbnailView)LayoutInflater.from(getContext()).inflate(R.layout.h_library_thumbnail_row, null);
                rowView.initialize(_columnWidth);
            }
        }

        // 行ビューにデータをセット
        rowView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so each getView call fills the cell at most
                // once.
                rowView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The list may shrink between getView and the draw; with position 5 and only 5
                // items left, the cell is not filled.
                if (position < getCount()) {
                    rowView.setItem(
                            getItem(position), isEditing(), isMultipleContentsEditing(), getLibraryListListener(LibraryThumbnailAdapter.this), getThumbnailRootPath());
                }
                return true;
            }
        });
        return rowView;
    }

    /**
     * ライブラリリストへのリスナー
     */
    private ILibraryListListener _libraryListListener;

    /**
     * ライブラリリストへのリスナーを取得する
     * @return リスナー
     */
    public static ILibraryListListener getLibraryListListener(LibraryThumbnailAdapter adapter){
        // A static accessor that the anonymous pre-draw listener uses to read the given adapter's
        // private listener field.
        return adapter._libraryListListener;
    }
}
