/*
 * ArrayAdapter that shows import items as EpubImportView rows. A recycled view is reused when it
 * is already an EpubImportView; otherwise a new row is inflated and initialized. In both cases the
 * row then gets its item and the shared ThumbnailPaths built once in the constructor.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.EpubImportItem;
import jp.co.seldevex.eps.ebook_app.android.view.EpubImportView;

import unnamed.ThumbnailPaths;

public class ImportFileSummaryAdapter extends ArrayAdapter<EpubImportItem> {

    private ThumbnailPaths _thumbnail;

    /**
     * コンストラクタ
     */
    public ImportFileSummaryAdapter(Context context, List<EpubImportItem> items) {
        // Resource id 0 is passed because getView builds the rows itself and never uses the
        // ArrayAdapter's default layout.
        super(context, 0, items);

        _thumbnail = new ThumbnailPaths(context);
    }

    /**
     * 行を取得する
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        EpubImportView importView;

        if (convertView == null) {
            // ConvertViewがnullなら新規作成
            importView = (EpubImportView)LayoutInflater.from(getContext()).inflate(R.layout.h_epub_import_row, null);
            // initialize runs only on newly inflated rows; a reused row is already set up and only
            // gets new data.
            importView.initialize();
        }else{
            if (convertView instanceof EpubImportView){
                // 再利用する
                importView = (EpubImportView)convertView;
            }else{
                // 新規作成
                importView = (EpubImportView)LayoutInflater.from(getContext()).inflate(R.layout.h_epub_import_row, null);
                importView.initialize();
            }
        }

        // 行ビューにデータをセット
        importView.setItem(getItem(position), _thumbnail);

        return importView;
    }
}
