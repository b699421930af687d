/*
 * Base for the book list adapters. It holds the items, one ThumbnailPaths made from the context,
 * and two mode flags that subclasses read in getView when they draw each row. It also adds a
 * lookup of an item by book id.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import unnamed.StringUtils;
import unnamed.ThumbnailPaths;

/**
 * コンテンツ一覧表示で使用するアダプタのベースクラス
 */
 public abstract class LibraryBaseAdapter extends ArrayAdapter<LibraryItem> {

     /**
     * 編集モード有効フラグ
     */
    private boolean _isEditing = false;

     /**
      * 配本モード（完読通知配信モード）有効フラグ
      */
     private boolean _isMultipleContentsEditing = false;

    /**
     * サムネイルルートパス
     */
    private ThumbnailPaths _thumbnail;

    /**
     * 引数つきのコンストラクタ
     * @param context
     * @param items
     */
    public LibraryBaseAdapter(Context context, List<LibraryItem> items) {
        super(context,0,items);
        // サムネイルのルートパスを作成しておく
        _thumbnail = new ThumbnailPaths(context);
    }

    /**
     * bookIdから行データを検索する
     * @param bookId
     * @return 該当する行データ
     */
    public LibraryItem getItem(String bookId) {
        // Scans the items in list order and returns the first one whose book content id matches
        // bookId under StringUtils.equalsIgnoreCaseNonBlank. Null items are skipped, and null is
        // returned when no item matches.
        for (int i = 0; i < getCount(); i++) {
            LibraryItem item = getItem(i);
            if (item != null && StringUtils.equalsIgnoreCaseNonBlank(item.getBook().getContentId(), bookId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return サムネイルパスオブジェクト
     */
    public ThumbnailPaths getThumbnailRootPath() {
        return _thumbnail;
    }

    /**
     * @return 編集モード有効フラグを返す
     */
    public boolean isEditing(){
        return _isEditing;
    }

     /**
      * @return 配本モード（完読通知配信モード）有効フラグを返す
      */
     public boolean isMultipleContentsEditing(){
         return _isMultipleContentsEditing;
     }

    /**
     * 編集モード有効フラグをセットする
     * @param isEditing 編集モード有効フラグ
     */
    public void setEditingFlag(boolean isEditing){
        // This only stores the flag; rows show it the next time getView runs, for example after
        // notifyDataSetChanged.
        _isEditing = isEditing;
    }

     /**
      * 配本モード（完読通知配信モード）有効フラグをセットする
      * @param isMultipleContentsEditing 配本モード（完読通知配信モード）有効フラグ
      */
     public void setMultipleContentsEditing(boolean isMultipleContentsEditing){
         // Like setEditingFlag, this takes effect only on the next getView.
         _isMultipleContentsEditing = isMultipleContentsEditing;
     }
}
