/*
 * Renders one row of a continuous-reading list showing a BookItem's thumbnail, new-arrival mark,
 * title and author. initialize must run first to look up the child views by id. setItem then
 * cancels this row's pending Picasso loads, stores the book and fills every field through
 * setValue. Thumbnails load from a local file through Picasso and are scaled by this view's own
 * transform. The anonymous Target switches between the image and the no-thumbnail text once the
 * load succeeds or fails. Both key and transform read the current book or the view's dimension
 * resources.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.androidquery.AQuery;

import java.io.File;

import jp.co.seldevex.eps.ebook_app.android.R;

import com.squareup.picasso.Transformation;
import unnamed.BookItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import unnamed.ThumbnailPaths;

/**
 * 連続閲覧リスト行要素.
 */
public class ContinuationListLineView extends LinearLayout implements Transformation {
	/** 対象書籍. */
	private BookItem _book = null;
	/** サムネイル画像. */
	private ImageView _thumbnailImage = null;
	/** サムネイルなし領域. */
	private TextView _noThumbnailText = null;
	/** 新着マーク. */
	private TextView _newArrivalMark = null;
	/** タイトル. */
	private TextView _titleBookText = null;
	/** 著者名. */
	private TextView _authorText = null;

	/** サムネイル画像のRequestのためのTarget. */
	private final Target _target = new Target() {
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		// A successful load shows the image, and a failed load shows the no-thumbnail area.
		// Prepare leaves the current state as it is.
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			ContinuationListLineView.this.setVisibleThumbnail(true);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			ContinuationListLineView.this.setVisibleThumbnail(false);
		}
	};

	/***** Implement Constructor. *****/
	public ContinuationListLineView(final Context context) {
		super(context);
	}

	/***** Private methods. *****/
	/**
	 * サムネイル枠の背景をクリアする.
	 */
	private void clearThumbnailBackGround() {
		this._thumbnailImage.setBackground(null);
	}

	/**
	 * 著者名を設定する.
	 */
	private void setAuthor() {
		final String auther = this._book.getAuthor();

		this._authorText.setText(auther);
	}

	/**
	 * 新着フラグを設定する.
	 */
	private void setNewArrivalMark() {
		// Only a flag of exactly 1 shows the mark. INVISIBLE, unlike GONE, keeps the mark's space
		// so the title and author do not shift between rows.
		final int flag = this._book.book.content.newArrivalFlag;

		if (flag == 1) {
			this._newArrivalMark.setVisibility(View.VISIBLE);
		} else {
			this._newArrivalMark.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * サムネイルを設定する.
	 *
	 * @param path サムネイルを操作するユーティリティ.
	 */
	private void setThumbnail(final ThumbnailPaths path) {
		clearThumbnailBackGround();
		this._thumbnailImage.setBackgroundResource(R.drawable.h_thumbnail_frame);
		this._noThumbnailText.setBackgroundResource(R.drawable.h_thumbnail_frame);
		// The path helper is pointed at this book's content id and purchase type before hasIcon
		// and getIconPath are asked about it.
		path.setPaths(this._book.getContentId(), this._book.getPurchaseType());

		if (path.hasIcon()) {
			// The image is shown before the load finishes. The Target's failure callback later
			// swaps in the no-thumbnail text if the file cannot be decoded.
			this.setVisibleThumbnail(true);
			final File file = new File(path.getIconPath());
			final RequestCreator request = Picasso.with(getContext()).load(file);
			// Passing this makes Picasso run this view's transform and use its key for the scaled
			// result.
			request.transform(this);
			// The same request goes to two destinations: the ImageView displays the bitmap, while
			// _target only adjusts which of the two thumbnail views is visible.
			request.into(this._thumbnailImage);
			request.into(this._target);
		} else {
			this.setVisibleThumbnail(false);
		}
	}

	/**
	 * タイトルを設定する.
	 */
	private void setTitle() {
		final String title = this._book.getTitle();

		this._titleBookText.setText(title);
	}

	/**
	 * 値を設定する.
	 *
	 * @param path サムネイルを操作するユーティリティ.
	 */
	private void setValue(final ThumbnailPaths path) {
		setThumbnail(path);
		setNewArrivalMark();
		setTitle();
		setAuthor();
	}

	/**
	 * サムネイルの可視状態を設定する.
	 * @param is_visible 可視がtrue、不可視がfalse
	 * 不可視の場合はサムネイルなし領域を可視とする.
	 */
	private void setVisibleThumbnail(boolean is_visible) {
		// Exactly one of the image and the no-thumbnail text is visible at a time. GONE removes
		// the hidden one from layout.
		if (is_visible) {
			this._thumbnailImage.setVisibility(View.VISIBLE);
			this._noThumbnailText.setVisibility(View.GONE);
		} else {
			this._thumbnailImage.setVisibility(View.GONE);
			this._noThumbnailText.setVisibility(View.VISIBLE);
		}
	}

	/***** Public methods. *****/

	public void initialize() {
		// The AQuery lookups are rooted at this view, so the layout must already be inflated into
		// it. setItem and the setters dereference these fields, so this must run first.
		final AQuery query = new AQuery(this);
		this._thumbnailImage = query.id(R.id.h_continuation_list_line_row_thumbnail_view).getImageView();
		this._noThumbnailText = query.id(R.id.h_continuation_list_line_row_no_thumbnail_text_view).getTextView();
		this._newArrivalMark = query.id(R.id.h_continuation_list_new_arrival_mark).getTextView();
		this._titleBookText = query.id(R.id.h_continuation_list_line_row_book_title_view).getTextView();
		this._authorText = query.id(R.id.h_continuation_list_line_row_book_author_view).getTextView();
	}

	/***** Getter/Setter. *****/

	/**
	 * 画像加工を識別するキーを取得する.
	 *
	 * @return 画像加工のキー.
	 */
	@Override
	public String key() {
		// The key is the class name followed by the content id. Picasso therefore caches one
		// scaled bitmap per book for this row type, separate from the one DetailContentView
		// produces for the same book.
		return getClass().getName() + this._book.getContentId();
	}

	/**
	 * 値を設定する.
	 *
	 * @param book           対象書籍
	 * @param path 			サムネイル画像情報
	 */
	public void setItem(final BookItem book, final ThumbnailPaths path) {
		this._book = book;

		// Cancelling both destinations before anything else stops a slow load for the previously
		// shown book from landing in this row after it shows a new one.
		Picasso.with(getContext()).cancelRequest(this._thumbnailImage);
		Picasso.with(getContext()).cancelRequest(this._target);

		setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
		setFocusable(false);
		setValue(path);
	}

	/**
	 * 画像加工時に呼び出される.
	 * 指定サイズに合わせて画像を拡大縮小する.
	 *
	 * @param   bitmap 操作画像
	 * @return  加工後のBitmap
	 **/
	@Override
	public Bitmap transform(final Bitmap bitmap) {
		// 最大横幅算出
		final int contentWidth = getResources().getDimensionPixelSize(R.dimen.h_line_row_thumbnail_width) - getResources().getDimensionPixelSize(R.dimen.h_line_row_frame) * 2;
		// 最大縦幅算出
		final int contentHeight = getResources().getDimensionPixelSize(R.dimen.h_line_row_thumbnail_height) - getResources().getDimensionPixelSize(R.dimen.h_line_row_frame) * 2;
		// 拡大縮小率を算出(要素より小さい画像の場合は拡大される。)
		float ratio = Math.min((float) contentWidth / bitmap.getWidth(), (float) contentHeight / bitmap.getHeight());

		// 画像の拡大縮小
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(
				bitmap,
				(int) (bitmap.getWidth() * ratio),
				(int) (bitmap.getHeight() * ratio),
				false);

		// createScaledBitmap can hand back the input itself when the size is unchanged, so the
		// source is recycled only when a new bitmap was made. Example: a 100x140 thumbnail with a
		// 4-pixel frame leaves a 92x132 area. A 184x200 image gives ratios 0.5 and 0.66, the
		// smaller 0.5 wins, and the result is 92x100.
		if (resizedBitmap != bitmap) {
			bitmap.recycle();
		}

		return resizedBitmap;
	}

	/**
	 * Inflation uses this constructor. The child-view fields stay null until initialize is called.
	 */
	public ContinuationListLineView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ContinuationListLineView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
