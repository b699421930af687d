/*
 * Supplies thumbnail-style rows for the recommendation grid. Each row is a RecommendThumbnailView
 * inflated from h_recommend_thumbnail_row and initialized with the column width given at
 * construction. Filling a row is deferred to a one-shot pre-draw listener, which binds the item,
 * the shared listener and the thumbnail paths just before the view is drawn.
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
import jp.co.seldevex.eps.ebook_app.android.view.RecommendThumbnailView;

/**
 * おすすめ本一覧用のAdapter
 */
public class RecommendThumbnailAdapter extends RecommendBaseAdapter {

	/** 1カラムあたりの横幅 */
	private int _columnWidth;

	/** リスナー */
	private ILibraryListListener _libraryListListener;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param items
	 * @param columnWidth
	 * @param libraryListListener
	 */
	public RecommendThumbnailAdapter(Context context,
			List<LibraryItem> items, int columnWidth,
			ILibraryListListener libraryListListener) {
		super(context, items);
		_columnWidth = columnWidth;
		_libraryListListener = libraryListListener;
	}

	/**
	 * ILibraryListListener取得
	 *
	 * @param adapter
	 * @return _libraryListListener
	 */
	public static ILibraryListListener getLibraryListListener(RecommendThumbnailAdapter adapter) {
		// Static accessor that the anonymous pre-draw listener uses to reach this adapter's
		// listener.
		return adapter._libraryListListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecommendThumbnailView thumbnailView;

		// A recycled view is reused only when it is a RecommendThumbnailView; otherwise a new one
		// is inflated and sized to the column width.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			thumbnailView = (RecommendThumbnailView) inflater.inflate(
					R.layout.h_recommend_thumbnail_row, null);
			thumbnailView.initialize(_columnWidth);
		} else {
			if (convertView instanceof RecommendThumbnailView) {
				thumbnailView = (RecommendThumbnailView) convertView;
			} else {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				thumbnailView = (RecommendThumbnailView) inflater.inflate(
						R.layout.h_recommend_thumbnail_row, null);
				thumbnailView.initialize(_columnWidth);
			}
		}

		// サムネイル表示の設定
		ViewTreeObserver obs = thumbnailView.getViewTreeObserver();
		// A new listener is registered on every getView call. Each one removes itself on its first
		// pre-draw, so it binds at most once.
		obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ViewTreeObserver obs = thumbnailView.getViewTreeObserver();
				obs.removeOnPreDrawListener(this);
				// Guards against the list shrinking between getView and the draw; for example,
				// position 5 once the list drops to 4 items leaves the row unbound.
				if (position < getCount()) {
					thumbnailView.setItem(getItem(position),
							getLibraryListListener(RecommendThumbnailAdapter.this),
							getThumbnailRootPath());
				}
				// Returning true lets the current draw pass proceed.
				return true;
			}
		});

		return thumbnailView;
	}
}
