/*
 * Shared base for the recommendation adapters. It keeps the LibraryItem list through ArrayAdapter
 * and builds a ThumbnailPaths from the context once; subclasses pass that object to their row
 * views. It also looks up an item by book id with a linear scan.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import unnamed.StringUtils;
import unnamed.ThumbnailPaths;

/**
 * おすすめ本一覧のAdapterの基本
 * サムネイルファイルパスとLibraryItemの一覧を保持する
 */
public abstract class RecommendBaseAdapter extends ArrayAdapter<LibraryItem> {

	/** サムネイルのルートパス情報 */
	private ThumbnailPaths _thumbnail;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param objects
	 */
	public RecommendBaseAdapter(Context context, List<LibraryItem> objects) {
		// Resource id 0 means the base class inflates no layout; subclasses build their own rows
		// in getView.
		super(context, 0, objects);
		_thumbnail = new ThumbnailPaths(context);
	}

	/**
	 * 一覧からbookidが一致する本データを返す
	 * @param bookid
	 * @return
	 */
	public LibraryItem getItem(String bookid) {
		LibraryItem result = null;
		// Returns the first item whose book id matches under StringUtils.equalsIgnoreCaseNonBlank;
		// null rows are skipped, and null is returned when nothing matches.
		for(int i=0;i<getCount();i++) {
			LibraryItem item = getItem(i);
			if(item == null) {
				continue;
			}

			if(StringUtils.equalsIgnoreCaseNonBlank(item.getBook().getBookId(), bookid)) {
				result = item;
				break;
			}
		}
		return result;
	}

	/**
	 * サムネイルのルートパス情報を取得する
	 *
	 * @return サムネイルのルートパス情報
	 */
	public ThumbnailPaths getThumbnailRootPath() {
		return _thumbnail;
	}

}
