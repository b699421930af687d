/*
 * Shows one library book as a row in the line layout: a framed thumbnail or, when there is none,
 * the title as text, plus title, author and bookmark, marker and comment icons. initialize must be
 * called first, since it looks up every child view the setters use. setItem then cancels any
 * earlier image load for this view, stores the item and runs setValue, which fills each part. The
 * thumbnail is loaded from a file with Picasso and scaled by this class acting as its
 * Transformation, and _target switches between image and text once the load ends.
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

import com.androidquery.AQuery;

import java.io.File;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import com.squareup.picasso.Transformation;
import unnamed.BookItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import unnamed.ThumbnailPaths;

/**
 * 本棚 ライン表示のビュークラス
 *
 */
public class MyNoteLineView extends LinearLayout implements Transformation {

	/** ライブラリのアイテム */
	private LibraryItem			_item			= null;
	/** AQuery */
	private AQuery				_aQuery			= null;
	/** サムネイルの画像 */
	private ImageView			_thumbnailImage	= null;
	/** サムネイルが無い時表示するテキスト */
	private TextView			_noThumbnailText= null;
	/** 書籍タイトルテキスト */
	private TextView			_titleBookText	= null;
	/** 著者 */
	private TextView			_authorText		= null;
	/** ブックマークアイコン */
	private ImageView			_bookmarkIcon	= null;
	/** マーキングアイコン */
	private ImageView			_markerIcon		= null;
	/** コメントアイコン */
	private ImageView			_commentIcon	= null;
	/** 画像読み込み完了通知 */
	private final Target _target = new Target() {
		/* (非 Javadoc)
		 * @see com.squareup.picasso.Target#onBitmapLoaded(android.graphics.Bitmap, com.squareup.picasso.Picasso.LoadedFrom)
		 */
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// 表示
			setVisibleThumbnail(true);
		}

		/* (非 Javadoc)
		 * @see com.squareup.picasso.Target#onBitmapFailed(android.graphics.drawable.Drawable)
		 */
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			// A failed load hides the image view and shows the title text that setNoThumbnailText
			// filled in.
			setVisibleThumbnail(false);
		}

		// Nothing happens before the load starts, so the visibility that setThumbnail chose stays
		// until a result arrives.
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			// ignore
		}
	};

	/**
	 * The constructors only pass their arguments on; no child view is looked up here, so every
	 * field stays null until initialize runs.
	 */
	public MyNoteLineView(Context context) {
		super(context);
	}

	public MyNoteLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNoteLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * サムネイル画像の背景を消す
	 */
	private void clearThumbnailBackGround() {
		_thumbnailImage.setBackground(null);
	}

	/**
	 * 著者を設定する
	 */
	private void setAuthor() {
		BookItem book	= _item.getBook();
		_authorText.setText(book.getAuthor());
	}

	/**
	 * ブックマークをセットする
	 */
	private void setBookmark() {
		// ブックマーク件数が存在しない時は表示しない
		int bookmarkCount	= _item.getBook().book.personalCounts.bookmarkCount;
		// Only a positive count shows the icon; zero or a negative count hides it with GONE, so
		// the row closes the gap. setMarker and setComment keep the same rule for their counts.
		if (0 < bookmarkCount) {
			_bookmarkIcon.setVisibility(View.VISIBLE);
		} else {
			_bookmarkIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * コメントアイコンをセットする
	 */
	private void setComment() {
		// コメント件数が存在しない時は表示しない
		int commentCount	= _item.getBook().book.personalCounts.commentCount;
		if (0 < commentCount) {
			_commentIcon.setVisibility(View.VISIBLE);
		} else {
			_commentIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * マーキングアイコンをセットする
	 */
	private void setMarker() {
		// マーキング件数が存在しない時は表示しない
		int markerCount	= _item.getBook().book.personalCounts.markerCount;
		if (0 < markerCount) {
			_markerIcon.setVisibility(View.VISIBLE);
		} else {
			_markerIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * サムネイルが無い時のテキストを設定する
	 */
	private void setNoThumbnailText() {
		// 本タイトルを設定する
		BookItem book			= _item.getBook();
		// This id is the one initialize stored in _noThumbnailText, so the title lands in the text
		// view that appears whenever no image is shown.
		AQuery aQuery			= _aQuery.id(R.id.h_my_note_line_row_no_thumbnail_text_view);
		TextView textView		= aQuery.getTextView();
		textView.setText(book.getTitle());
	}

	/**
	 * サムネイルを設定する
	 * @param path
	 */
	private void setThumbnail(ThumbnailPaths path) {
		// サムネイルの背景を消す
		clearThumbnailBackGround();
		// 背景の画像をセットする
		_thumbnailImage.setBackgroundResource(R.drawable.h_thumbnail_frame);
		// テキストの背景を設定しておく
		_noThumbnailText.setBackgroundResource(R.drawable.h_thumbnail_frame);

		BookItem book	= _item.getBook();
		// The paths are set for this book's content id and purchase type before hasIcon and
		// getIconPath are read, so both answer for the current item.
		path.setPaths(book.getContentId(), book.getPurchaseType());

		// The image view is shown before the file loads. onBitmapLoaded shows it again, and a
		// failed load shows the no-thumbnail text instead.
		if (path.hasIcon()) {
			setVisibleThumbnail(true);
			// サムネイルを表示する
			Picasso il		= Picasso.with(getContext());
			RequestCreator rq	= il.load(new File(path.getIconPath()));
			// Passing this view as the Transformation makes Picasso call transform to scale the
			// bitmap and key to tell its cached results apart.
			rq.transform(this);
			// The same request goes to the image view, which draws the bitmap, and to _target,
			// which only switches visibility; Picasso holds targets weakly, so _target is kept in
			// a field.
			rq.into(_thumbnailImage);
			rq.into(_target);
		} else {
			// テキストで表示する
			setVisibleThumbnail(false);
		}
	}

	/**
	 * タイトルを設定する
	 */
	private void setTitleBook() {
		// 本タイトルを設定する
		BookItem book			= _item.getBook();
		_titleBookText.setText(book.getTitle());
	}

	/**
	 * 各種データを設定する
	 */
	private void setValue(ThumbnailPaths path) {
		// サムネイルの設定
		setThumbnail(path);
		// サムネイルが無い時のテキスト
		setNoThumbnailText();
		// タイトルの設定
		setTitleBook();
		// 著者の設定
		setAuthor();
		// ブックマークの設定
		setBookmark();
		// マーカーの設定
		setMarker();
		// コメントの設定
		setComment();
	}

	/**
	 * サムネイルのビジビリティを設定する
	 * @param visible
	 */
	private void setVisibleThumbnail(boolean visible) {
		if (visible) {
			// 各ビューを設定する
			_thumbnailImage.setVisibility(View.VISIBLE);
			_noThumbnailText.setVisibility(View.GONE);
		} else {
			_thumbnailImage.setVisibility(View.GONE);
			_noThumbnailText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初期化処理
	 */
	public void initialize() {
		// AQuery の初期化
		_aQuery			= new AQuery(this);
		// サムネイル画像ビュー
		_thumbnailImage	= _aQuery.id(R.id.h_my_note_line_row_thumbnail_view).getImageView();
		// サムネイル無しテキストビュー
		_noThumbnailText= _aQuery.id(R.id.h_my_note_line_row_no_thumbnail_text_view).getTextView();
		// 本タイトルテキストビュー
		_titleBookText	= _aQuery.id(R.id.h_my_note_line_row_book_title_view).getTextView();
		// 著者
		_authorText		= _aQuery.id(R.id.h_my_note_line_row_book_author_view).getTextView();
		// ブックマークアイコン
		_bookmarkIcon	= _aQuery.id(R.id.h_my_note_line_row_bookmark_icon_view).getImageView();
		// マーカーアイコン
		_markerIcon		= _aQuery.id(R.id.h_my_note_line_row_marker_icon_view).getImageView();
		// コメントアイコン
		_commentIcon	= _aQuery.id(R.id.h_my_note_line_row_comment_icon_view).getImageView();
	}

	/* (非 Javadoc)
	 * @see com.squareup.picasso.Transformation#key()
	 */
	@Override
	public String key() {
		// Joining the class name with the book id keeps cached bitmaps of different books apart;
		// it reads _item, which setItem assigns before any load starts.
		return getClass().getName() + _item.getBook().getBookId();
	}

	/**
	 * 表示するアイテムを設定する<br>
	 * 設定時に画像の読み込みを取り消す
	 * @param item
	 * @param path
	 */
	public void setItem(LibraryItem item, ThumbnailPaths path) {
		_item				= item;

		// Both requests from the previous item are cancelled so a load still running for it can't
		// show its bitmap or change visibility after the new item is set.
		Picasso il		= Picasso.with(getContext());
		// サムネイル画像を除去
		il.cancelRequest(_thumbnailImage);
		// 　画像ロード全体から除去する
		il.cancelRequest(_target);
		// 背景を白に設定しておく
		setBackgroundColor(this.getResources().getColor(android.R.color.white));
		// フォーカスの設定
		setFocusable(false);
		// 各種表示項目の設定
		setValue(path);
	}

	/* (非 Javadoc)
	 * @see com.squareup.picasso.Transformation#transform(android.graphics.Bitmap)
	 */
	@Override
	public Bitmap transform(Bitmap source) {
		// サムネイルの表示可能サイズを算出
		int thumbnailWidth	= getResources().getDimensionPixelSize(R.dimen.h_line_row_thumbnail_width) - getResources().getDimensionPixelSize(R.dimen.h_line_row_frame) * 2;
		// The usable area is the thumbnail dimension minus the frame on both sides, for width and
		// height alike.
		int thumbnailHeight	= getResources().getDimensionPixelSize(R.dimen.h_line_row_thumbnail_height) - getResources().getDimensionPixelSize(R.dimen.h_line_row_frame) * 2;

		float scalew	= thumbnailWidth	/ (float) source.getWidth();
		float scaleh	= thumbnailHeight	/ (float) source.getHeight();
		// The smaller factor fits the whole image with its aspect ratio kept: for an area of 100
		// by 144 and a source of 200 by 200, scalew is 0.5 and scaleh 0.72, giving 100 by 100.
		float scale		= Math.min(scalew, scaleh);
		Bitmap bitmap	= Bitmap.createScaledBitmap(source, (int) (source.getWidth() * scale), (int) (source.getHeight() * scale), false);
		// When a new bitmap was made the source is recycled, as a Picasso Transformation must do;
		// a source handed back unchanged is returned as is.
		if (bitmap != source) {
			// ゴミ掃除
			source.recycle();
		}
		return bitmap;
	}
}
