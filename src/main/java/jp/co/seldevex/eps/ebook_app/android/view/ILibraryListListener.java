package jp.co.seldevex.eps.ebook_app.android.view;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

/**
 * 本棚一覧画面用のリスナを定義するインターフェースです。
 */
public interface ILibraryListListener {
    /**
     * 本棚一覧画面の動作を定義します。
     *
     * 指定したコンテンツのダウンロードをキャンセルします。
     *
     * @param item 本棚アイテムの情報
     */
    void onCancelContentDownload(LibraryItem item);

}
