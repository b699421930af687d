/*
 * Shows one library book as a grid cell: a thumbnail inside a shadow frame sized from the column
 * width, or the title text when no image exists, with bookmark, marker and comment icons laid over
 * it. initialize(columnWidth) finds the child views and sizes the frame and icons once; setItem
 * cancels earlier loads, stores the item and fills the cell through setValue. Picasso loads the
 * image from file and transform scales it to fit the frame. Once it arrives, _target centres it
 * across, sets it on the bottom edge and moves the shadow, fallback and icon layouts to match by
 * padding.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * 本棚 サムネイル表示のビュークラス
 */
public class MyNoteThumbnailView extends LinearLayout implements Transformation {

	/** ライブラリのアイテム */
	private LibraryItem _item						= null;
	/** AQuery */
	private AQuery _aQuery							= null;
	/** サムネイルレイアウト */
	private FrameLayout _thumbnailParent			= null;
	/** サムネイル用の影になるレイアウト */
	private FrameLayout _thumbnailShadow			= null;
	/** サムネイルの画像 */
	private ImageView _thumbnailImage				= null;
	/** サムネイルが無い時表示するレイアウト */
	private FrameLayout _noThumbnailLayout			= null;
	/** サムネイルに表示するアイコンレイアウト */
	private FrameLayout _iconLayout					= null;
	/** ブックマークアイコン */
	private ImageView _bookmarkIcon					= null;
	/** マーキングアイコン */
	private ImageView _markerIcon					= null;
	/** コメントアイコン */
	private ImageView _commentIcon					= null;
	/** カラム幅 */
	private int _columnWidth						= 0;
	/** 画像読み込み完了通知 */
	private Target _target						=
		new Target() {
			/* (非 Javadoc)
			 * @see com.squareup.picasso.Target#onBitmapLoaded(android.graphics.Bitmap, com.squareup.picasso.Picasso.LoadedFrom)
			 */
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				// 表示位置を設定する
				int xPos	= (_thumbnailParent.getWidth() - bitmap.getWidth()) / 2;
				// The bitmap is centred across the parent and set on its bottom edge: in a parent
				// of 288 by 411, a bitmap of 280 by 280 gives xPos 4 and yPos 131.
				int yPos	= (_thumbnailParent.getHeight() - bitmap.getHeight());
				// サムネイルを表示する
				setVisibleThumbnail(true);

				// 位置情報の更新
				setLayoutPosition(xPos, yPos);
			}

			/* (非 Javadoc)
			 * @see com.squareup.picasso.Target#onBitmapFailed(android.graphics.drawable.Drawable)
			 */
			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				// A failed load shows the no-thumbnail layout with the title but leaves the
				// paddings as they were.
				setVisibleThumbnail(false);
			}

			// Nothing is done before the load starts; setThumbnail has already made the image view
			// visible.
			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				// ignore
			}
		};

	/**
	 * The constructors only pass their arguments on, so fields stay null and no size is set until
	 * initialize runs.
	 */
	public MyNoteThumbnailView(Context context) {
		super(context);
	}

	public MyNoteThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNoteThumbnailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * サムネイル画像の背景を消す
	 */
	private void clearThumbnailBackGround() {
		_thumbnailImage.setBackground(null);
	}

	/**
	 * サムネイルに表示するブックマークアイコンを設定する
	 */
	private void setBookmark() {
		// ブックマーク件数が存在しない時は表示しない
		int bookmarkCount	= _item.getBook().book.personalCounts.bookmarkCount;
		if (0 < bookmarkCount) {
			_bookmarkIcon.setVisibility(View.VISIBLE);
		} else {
			_bookmarkIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * サムネイルに表示するコメントアイコンを設定する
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
	 * サムネイルのレイアウト位置を設定する
	 * @param xpos
	 * @param ypos
	 */
	private void setLayoutPosition(int xpos, int ypos) {
		// 影の考慮
		int shadowPadding		= getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow);
		// 影分調整
		xpos					-= shadowPadding;
		// Both offsets lose the shadow size, then each layout gets its own padding from them: with
		// shadow 4, xpos 4 and ypos 131 become 0 and 127, so the shadow layout is padded 0, 123,
		// 0, 0, and the no-thumbnail and icon layouts each 4, 127, 4, 4.
		ypos					-= shadowPadding;
		// サムネイル用の影になるレイアウトの移動
		_thumbnailShadow.setPadding(xpos, ypos - shadowPadding, xpos, 0);
		// サムネイルが無い時のレイアウトの設定
		_noThumbnailLayout.setPadding(xpos + shadowPadding, ypos, xpos + shadowPadding, shadowPadding);
		// サムネイルアイコン領域の移動
		_iconLayout.setPadding(shadowPadding, ypos, shadowPadding, shadowPadding);
	}

	/**
	 * サムネイルのレイアウトサイズを設定する
	 * @param columnWidth
	 */
	private void setLayoutSize(int columnWidth) {
		// サムネイルサイズの変更
		ViewGroup.LayoutParams tParent	= _thumbnailParent.getLayoutParams();
		// レイアウト幅を取得しサイズを設定する
		int width		= columnWidth - getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_padding_side) * 2;

		// 影の考慮
		tParent.width	= width + getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2;
		// 高さ = 幅の1.44倍とする
		tParent.height	= (int) (width * 1.44) + getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2;
		// パラメーター書き換え
		_thumbnailParent.setLayoutParams(tParent);

		// サムネイルが無い時のテキストの文字サイズの設定をする
		View cView						= _aQuery.id(R.id.h_my_note_thumbnail_row_no_thumbnail_text_view).getTextView();
		// The sizes above come from the column width: for a column of 300, a side padding of 10
		// and a shadow of 4, width is 280, the parent is 288 wide and (int)(280 * 1.44) + 8 = 411
		// high, and the fallback title text is set to 288 / 8 = 36 pixels.
		TextView textView				= (TextView)cView;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tParent.width / 8.0f);

		// アイコンオーバレイの幅と高さの変更
		cView							= _aQuery.id(R.id.h_my_note_thumbnail_row_layout_icon_overlay).getView();
		// The icon overlay takes the inner width and a third of the parent height, 280 by 137 in
		// that example.
		LinearLayout iconLayout			= (LinearLayout)cView;
		ViewGroup.LayoutParams lParent	= iconLayout.getLayoutParams();
		// 幅の設定
		lParent.width					= width;
		// 高さの設定（1/3)
		lParent.height					= tParent.height / 3;
		iconLayout.setLayoutParams(lParent);

		// ブックマークアイコン
		cView							= _aQuery.id(R.id.h_my_note_thumbnail_row_bookmark_icon_view).getImageView();
		// Each of the three icons gets a third of the overlay width and half its height, 93 by 68
		// in that example, with integer division dropping the remainder.
		ImageView bookmarkImageView		= (ImageView)cView;
		ViewGroup.LayoutParams itParent	= bookmarkImageView.getLayoutParams();
		// 幅の設定(1/3)
		itParent.width					= lParent.width / 3;
		// 高さの設定（ 1/2)
		itParent.height					= lParent.height / 2;
		bookmarkImageView.setLayoutParams(itParent);

		// マーキングアイコン
		cView							= _aQuery.id(R.id.h_my_note_thumbnail_row_marker_icon_view).getImageView();
		ImageView markerImageView		= (ImageView)cView;
		itParent	= markerImageView.getLayoutParams();
		// 幅の設定(1/3)
		itParent.width					= lParent.width / 3;
		// 高さの設定（ 1/2)
		itParent.height					= lParent.height / 2;
		markerImageView.setLayoutParams(itParent);

		// コメントアイコン
		cView							= _aQuery.id(R.id.h_my_note_thumbnail_row_comment_icon_view).getImageView();
		ImageView commentImageView		= (ImageView)cView;
		itParent	= commentImageView.getLayoutParams();
		// 幅の設定(1/3)
		itParent.width					= lParent.width / 3;
		// 高さの設定（ 1/2)
		itParent.height					= lParent.height / 2;
		commentImageView.setLayoutParams(itParent);
	}

	/**
	 * サムネイルに表示するマーキングアイコンを設定する
	 */
	private void setMarker() {
		// マーキング件数が存在しない時は表示しない
		int markerCount	= _item.getBook().book.personalCounts.markerCount;
		// Only a positive count shows the icon, the same rule as in setBookmark and setComment.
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
		// The title goes into the same text view whose font size setLayoutSize scaled to the
		// column.
		AQuery aQuery			= _aQuery.id(R.id.h_my_note_thumbnail_row_no_thumbnail_text_view);
		TextView textView		= aQuery.getTextView();
		textView.setText(book.getTitle());
	}

	/**
	 * サムネイルを設定する
	 * @param path
	 */
	private void setThumbnail(ThumbnailPaths path) {
		BookItem book= _item.getBook();
		// サムネイルの背景を消す
		clearThumbnailBackGround();

		// Paths are set for this book before hasIcon and getIconPath are read, so both answer for
		// the current item.
		path.setPaths(book.getContentId(), book.getPurchaseType());
		// The image view is shown before the file loads. onBitmapLoaded then repositions the
		// layouts, and a failed load shows the no-thumbnail layout instead.
		if (path.hasIcon()) {
			setVisibleThumbnail(true);
			// サムネイルを表示する
			Picasso il		= Picasso.with(getContext());
			RequestCreator rq	= il.load(new File(path.getIconPath()));
			// This view serves as the Transformation, so Picasso calls transform to fit the bitmap
			// into the frame and key to separate cached results.
			rq.transform(this);
			// The image view draws the bitmap while _target, kept in a field because Picasso holds
			// targets weakly, repositions the layouts around it.
			rq.into(_thumbnailImage);
			rq.into(_target);
		} else {
			// テキストで表示する
			setVisibleThumbnail(false);
			// レイアウトの位置を設定する
			int shadowPadding		= getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow);
			// With no image the offsets are shadow and twice shadow, which setLayoutPosition turns
			// into 0 and shadow: the shadow layout gets no padding and the no-thumbnail and icon
			// layouts are inset by one shadow width on every side.
			setLayoutPosition(shadowPadding, shadowPadding * 2);
		}
	}

	/**
	 * 各種データを設定する
	 */
	private void setValue(ThumbnailPaths path) {
		// サムネイルの設定
		setThumbnail(path);
		// サムネイルが無い時のテキスト
		setNoThumbnailText();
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
			_noThumbnailLayout.setVisibility(View.GONE);
		} else {
			_thumbnailImage.setVisibility(View.GONE);
			_noThumbnailLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初期化処理
	 * @param columnWidth カラム幅
	 */
	public void initialize(int columnWidth) {
		// AQuery の初期化
		_aQuery						= new AQuery(this);
		// サムネイルレイアウト
		View cView					= _aQuery.id(R.id.h_my_note_thumbnail_row_layout_parent).getView();
		// サムネイルレイアウトの取得
		_thumbnailParent			= (FrameLayout)cView;
		// サムネイル用の影になるレイアウト
		cView						= _aQuery.id(R.id.h_my_note_thumbnail_row_layout_shadow).getView();
		_thumbnailShadow			= (FrameLayout)cView;
		// サムネイル画像ビュー
		_thumbnailImage				= _aQuery.id(R.id.h_my_note_thumbnail_row_thumbnail_view).getImageView();
		// サムネイル無しレイアウト
		cView						= _aQuery.id(R.id.h_my_note_thumbnail_row_layout_no_thumbnail).getView();
		_noThumbnailLayout			= (FrameLayout)cView;
		// サムネイルのアイコン領域
		cView						= _aQuery.id(R.id.h_my_note_thumbnail_row_layout_icon).getView();
		// setLayoutSize, called next, reads _thumbnailParent and finds views through _aQuery, so
		// it has to follow these lookups; _columnWidth is stored afterwards for key.
		_iconLayout					= (FrameLayout)cView;
		// ブックマークアイコン
		_bookmarkIcon				= _aQuery.id(R.id.h_my_note_thumbnail_row_bookmark_icon_view).getImageView();
		// マーカーアイコン
		_markerIcon					= _aQuery.id(R.id.h_my_note_thumbnail_row_marker_icon_view).getImageView();
		// コメントアイコン
		_commentIcon				= _aQuery.id(R.id.h_my_note_thumbnail_row_comment_icon_view).getImageView();
		// レイアウトサイズの設定
		setLayoutSize(columnWidth);
		// カラム幅
		_columnWidth				= columnWidth;
	}

	/* (非 Javadoc)
	 * @see com.squareup.picasso.Transformation#key()
	 */
	@Override
	public String key() {
		// Adding the column width to the book id keeps a bitmap scaled for one column width from
		// being taken out of the cache for another.
		return getClass().getName() + "_" + _item.getBook().getBookId() + "_" + _columnWidth;
	}

	/**
	 * 表示するアイテムを設定する<br>
	 * 設定時に画像の読み込みを取り消す
	 * @param item
	 * @param path
	 */
	public void setItem(LibraryItem item, ThumbnailPaths path) {
		// The item is stored before setValue starts a load, since key and every setter read it.
		_item			= item;

		// Cancelling both earlier requests stops a load for the previous item from drawing into
		// this view or moving its layouts after the new item is set.
		Picasso il	= Picasso.with(getContext());
		// サムネイル画像を除去
		il.cancelRequest(_thumbnailImage);
		// 画像ロード全体から除去する
		il.cancelRequest(_target);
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
		int thumbnailWidth	= _thumbnailParent.getWidth() - getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2;
		// The fit area is the parent's current on-screen size minus the shadow on both sides, so
		// it depends on the parent having been laid out at the size setLayoutSize asked for.
		int thumbnailHeight	= _thumbnailParent.getHeight() - getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2;

		float scalew	= thumbnailWidth / (float)source.getWidth();
		float scaleh	= thumbnailHeight / (float)source.getHeight();
		// The smaller factor keeps the aspect ratio and fits the whole image: in an area of 280 by
		// 403, a 200 by 200 source scales by 1.4 to 280 by 280.
		float scale		= Math.min(scalew, scaleh);
		Bitmap bitmap	= Bitmap.createScaledBitmap(source, (int)(source.getWidth() * scale),(int)(source.getHeight() * scale), false);
		// When a new bitmap was created the source is recycled, as a Picasso Transformation must;
		// a source handed back unchanged is kept.
		if (bitmap != source) {
			// ゴミ掃除
			source.recycle();
		}
		return bitmap;
	}
}
