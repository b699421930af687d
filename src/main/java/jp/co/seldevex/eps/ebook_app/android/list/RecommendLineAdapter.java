/*
 * Supplies line-style rows for the recommendation list. Each row is a RecommendLineView inflated
 * from h_recommend_line_row and initialized once. It is then filled with the item at its position,
 * the shared listener and the base class's thumbnail paths.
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
import jp.co.seldevex.eps.ebook_app.android.view.RecommendLineView;

/**
 * おすすめ本一覧（ライン表示）のAdapter
 */
public class RecommendLineAdapter extends RecommendBaseAdapter {

	/** 本一覧のリスナー */
	private ILibraryListListener _libraryListListener;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param items
	 * @param libraryListListener
	 */
	public RecommendLineAdapter(Context context, List<LibraryItem> items,
			ILibraryListListener libraryListListener) {
		super(context, items);
		_libraryListListener = libraryListListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendLineView recommendLineView = null;

		// A new view is inflated when there is nothing to recycle or the recycled view is of
		// another type; only freshly inflated views get initialize().
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflated without a parent, so no parent layout params are applied to the row's root.
			recommendLineView = (RecommendLineView) inflater.inflate(
					R.layout.h_recommend_line_row, null);
			recommendLineView.initialize();
		} else {
			if (convertView instanceof RecommendLineView) {
				recommendLineView = (RecommendLineView) convertView;

			} else {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				recommendLineView = (RecommendLineView) inflater.inflate(
						R.layout.h_recommend_line_row, null);
				recommendLineView.initialize();
			}
		}

		// Runs for reused and new views alike, so a recycled row always shows the item for its
		// current position.
		recommendLineView.setItem(getItem(position), _libraryListListener,
				getThumbnailRootPath());

		return recommendLineView;
	}
}
