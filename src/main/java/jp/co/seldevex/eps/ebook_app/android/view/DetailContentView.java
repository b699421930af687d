/*
 * Fills the right-hand detail pane for one BookItem: thumbnail, title, author, publisher, reading
 * state, content type, file size, storage location, and purchase, last-read and limit dates.
 * initialize binds the child views through a stored AQuery and wires the read button to
 * onClickRead, which hands the current book to the listener. setItem must follow, since every
 * setter reads _book; it may disable the read button, then setValue runs one setter per field.
 * Date rows are hidden with GONE when no date is parsed. Thumbnails are scaled by this view's
 * transform to fit the pane's dimension resources.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.File;
import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.R;

import com.squareup.picasso.Transformation;
import unnamed.BookItem;
import unnamed.BookUtil;
import unnamed.BookViewerHelper;
import unnamed.DownloadStatus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import unnamed.StringUtils;
import unnamed.ThumbnailPaths;

/**
 * 詳細画面右のコンテンツ要素.
 */
public class DetailContentView extends LinearLayout implements Transformation {
	/**
	 * イベントのListener.
	 */
	public interface OnDetailContentViewListener {
		/**
		 * 読むボタンを押した時に呼び出される.
		 *
		 * @param item 現在表示されている要素
		 */
		void onRead(final BookItem item);
	}

	/** 表示する本. */
	private BookItem _book = null;

	/** Androidクエリ. */
	private AQuery _aQuery = null;

	/** リスナー. */
	private OnDetailContentViewListener _listener = null;

	/** サムネイル画像. */
	private ImageView _thumbnailImage = null;

	/** サムネイルなし領域. */
	private TextView _noThumbnailText = null;

	/** タイトル. */
	private TextView _titleText = null;

	/** 著者名. */
	private TextView _authorText = null;

	/** 出版社. */
	private TextView _publisherText = null;

	/** 既読状態. */
	private TextView _readingState = null;

	/** パーセントポジション. */
	private TextView _percentPos = null;

	/** コンテンツタイプ. */
	private TextView _contentTypeText = null;

	/** ファイルサイズ. */
	private TextView _fileSizeText = null;

	/** 保存先. */
	private TextView _saveDestinationText = null;

	/** 購入日時. */
	private TextView _purchaseDateText = null;

	/** 既読日時. */
	private TextView _readDateText = null;

	/** 閲覧制限日時. */
	private TextView _browseLimitDateText = null;

	/** ダウンロード制限日時. */
	private TextView _downloadLimitDateText = null;

	/***** Implement Constructor. *****/
	public DetailContentView(final Context context) {
		super(context);
	}

	/***** Event Handling Methods. *****/

	/**
	 * 「読む」コンテンツを読む.
	 *
	 * @param button 読むボタン
	 */
	public void onClickRead(final View button) {
		// This relies on initialize having stored a listener. The book passed is whatever setItem
		// last stored, and is null if setItem has not run.
		this._listener.onRead(this._book);
	}

	/***** Private methods. *****/

	/**
	 * 著者名を設定する.
	 */
	private void setAuthor() {
		final String auther = this._book.getAuthor();

		this._authorText.setText(auther);
	}

	/**
	 * 閲覧制限日時を設定する.
	 */
	private void setBrowseLimitDate() {
		// getCoverPath returns the browse limit date-time (browseLimitDate). A null parse result or blank
		// formatted text hides the row with GONE instead of showing an empty label.
		Date date = BookViewerHelper.parseDateTime(this._book.getCoverPath());
		// An empty default means a failed parse falls into the GONE branch below.
		String limitDateTxt = "";
		if (date != null) {
			limitDateTxt = BookViewerHelper.formatDate(date);
		}
		if (!StringUtils.isBlank(limitDateTxt)) {
			this._browseLimitDateText.setText(getResources().getString(R.string.h_detail_content_browse_limit_date, limitDateTxt));
			this._browseLimitDateText.setVisibility(View.VISIBLE);
		} else {
			this._browseLimitDateText.setVisibility(View.GONE);
		}
	}

	/**
	 * コンテンツタイプを設定する.
	 */
	private void setContentType() {
		// The raw ph2Category value is inserted into the localized content-type format.
		this._contentTypeText.setText(getResources().getString(R.string.h_detail_content_type, this._book.book.content.ph2Category));
	}

	/**
	 * ダウンロード制限日時を設定する.
	 */
	private void setDownloadLimitDate() {
		// Same pattern as the browse limit; getPreviewPath returns the download limit date-time (downloadLimitDate).
		Date date = BookViewerHelper.parseDateTime(this._book.getPreviewPath());
		String limitDateTxt = "";
		if (date != null) {
			limitDateTxt = BookViewerHelper.formatDate(date);
		}
		if (!StringUtils.isBlank(limitDateTxt)) {
			this._downloadLimitDateText.setText(getResources().getString(R.string.h_detail_content_download_limit_date, limitDateTxt));
			this._downloadLimitDateText.setVisibility(View.VISIBLE);
		} else {
			this._downloadLimitDateText.setVisibility(View.GONE);
		}
	}

	/**
	 * 入手全文ファイルのサイズを表示する.
	 */
	private void setFileSize() {
		// The array is passed as the varargs of getString, so the formatted size fills the single
		// placeholder.
		Object[] formatArgs = { BookUtil.formatFileSize(this._book.getFileSize()) };
		this._fileSizeText.setText(getResources().getString(R.string.h_detail_content_file_size, formatArgs));
	}

	/**
	 * サムネイルがない場合タイトルを設定する.
	 */
	private void setNoThumbnailText() {
		this._noThumbnailText.setText(this._book.getTitle());
	}

	/**
	 * 出版社を設定する.
	 */
	private void setPublisher() {
		this._publisherText.setText(getResources().getString(R.string.h_detail_content_publisher, this._book.getPublisher()));
	}

	/**
	 * 購入日時を設定する.
	 */
	private void setPurchaseDate() {
		// Same hide-when-missing pattern as the limit dates, applied to the content's purchase
		// date string.
		Date date = BookViewerHelper.parseDateTime(this._book.book.content.purchaseDate);
		String purchaseDate = "";
		if (date != null) {
			purchaseDate = BookViewerHelper.formatDate(date);
		}
		if (!StringUtils.isBlank(purchaseDate)) {
			this._purchaseDateText.setText(getResources().getString(R.string.h_detail_content_purchase_date, purchaseDate));
			this._purchaseDateText.setVisibility(View.VISIBLE);
		} else {
			this._purchaseDateText.setVisibility(View.GONE);
		}
	}

	/**
	 * 既読日時を設定する.
	 */
	private void setReadDate() {
		// The last-read row follows the same rule, so a book with no parseable lastReadDate shows
		// no read-date line at all.
		Date date = BookViewerHelper.parseDateTime(this._book.book.content.lastReadDate);
		String readDate = "";
		if (date != null) {
			readDate = BookViewerHelper.formatDate(date);
		}
		if (!StringUtils.isBlank(readDate)) {
			this._readDateText.setText(getResources().getString(R.string.h_detail_content_read_date, readDate));
			this._readDateText.setVisibility(View.VISIBLE);
		} else {
			this._readDateText.setVisibility(View.GONE);
		}
	}

	/**
	 * 既読状態を設定する.
	 */
	private void setReadingProgress() {
		// The reading-state badge and percentage appear only when the version kind is 2; any other
		// kind hides both. UNREAD shows the badge without a percentage, while READING and READ add
		// the progress percent through the percent format.
		if (this._book.getVersionKind() == 2) {
			switch (this._book.getReadStatus()) {
				case UNREAD:
					this._readingState.setBackgroundResource(R.drawable.h_library_unread_background);
					this._readingState.setText(getResources().getString(R.string.h_library_unread));
					this._readingState.setTextColor(getResources().getColor(R.color.h_unread_border_text_color));
					this._percentPos.setVisibility(View.GONE);
					break;
				case READING:
					this._readingState.setBackgroundResource(R.drawable.h_library_reading_background);
					this._readingState.setText(getResources().getString(R.string.h_library_reading));
					this._readingState.setTextColor(getResources().getColor(R.color.h_honto_blue));
					this._percentPos.setText(getResources().getString(R.string.h_library_percent_pos, this._book.getProgressPercent()));
					this._percentPos.setVisibility(View.VISIBLE);
					break;
				case READ:
					this._readingState.setBackgroundResource(R.drawable.h_library_read_background);
					this._readingState.setText(getResources().getString(R.string.h_library_read));
					this._readingState.setTextColor(getResources().getColor(R.color.h_read_border_text_color));
					this._percentPos.setText(getResources().getString(R.string.h_library_percent_pos, this._book.getProgressPercent()));
					this._percentPos.setVisibility(View.VISIBLE);
					break;
			}
			this._readingState.setVisibility(View.VISIBLE);
		} else {
			this._readingState.setVisibility(View.GONE);
			this._percentPos.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存先を表示する.
	 */
	private void setSaveDestination() {
		final DownloadStatus status = this._book.getDownloadStatus();
		// A NOT status hides the storage line. Any other status shows it, and a location that none
		// of the cases below matches leaves save_place empty in the formatted text.
		if (status == DownloadStatus.NOT) {
			this._saveDestinationText.setVisibility(View.GONE);
		} else {
			this._saveDestinationText.setVisibility(View.VISIBLE);
			String save_place = "";
			switch (this._book.getStorageLocation()) {
				case MAIN_MEMORY:
					save_place = getContext().getString(R.string.h_common_save_main);
					break;
				case SD_CARD:
					save_place = getContext().getString(R.string.h_common_save_sdcard);
					break;
				case USER_MEMORY:
					save_place = getContext().getString(R.string.h_common_save_user_memory);
					break;
			}
			this._saveDestinationText.setText(getResources().getString(R.string.h_detail_content_save_destination, save_place));
		}
	}

	/**
	 * サムネイルを設定する.
	 *
	 * @param path サムネイルを操作するユーティリティ.
	 */
	private void setThumbnail(final ThumbnailPaths path) {
		// Unlike the list row, no Target is attached here, so which thumbnail view is visible
		// depends only on hasIcon.
		path.setPaths(this._book.getContentId(), this._book.getPurchaseType());

		if (path.hasIcon()) {
			final File file = new File(path.getIconPath());
			final RequestCreator request = Picasso.with(getContext()).load(file);
			request.transform(this);
			request.into(this._thumbnailImage);
			setVisibleThumbnail(true);
		} else {
			setVisibleThumbnail(false);
		}
	}

	/**
	 * タイトルを設定する.
	 */
	private void setTitle() {
		final String title = this._book.getTitle();

		this._titleText.setText(title);
	}

	/**
	 * 値を設定する.
	 *
	 * @param path サムネイルを操作するユーティリティ.
	 */
	private void setValue(final ThumbnailPaths path) {
		setThumbnail(path);
		// The no-thumbnail area carries the title, so the pane shows the book name whenever the
		// image view is hidden.
		setNoThumbnailText();
		setTitle();
		setAuthor();
		setPublisher();
		setReadingProgress();
		setContentType();
		setFileSize();
		setSaveDestination();
		setPurchaseDate();
		setReadDate();
		setBrowseLimitDate();
		setDownloadLimitDate();
	}

	/**
	 * サムネイルの可視状態を設定する.
	 * @param is_visible 可視がtrue、不可視がfalse
	 * 不可視の場合はサムネイルなし領域を可視とする.
	 */
	private void setVisibleThumbnail(boolean is_visible) {
		if (is_visible) {
			this._thumbnailImage.setVisibility(View.VISIBLE);
			this._noThumbnailText.setVisibility(View.GONE);
		} else {
			this._thumbnailImage.setVisibility(View.GONE);
			this._noThumbnailText.setVisibility(View.VISIBLE);
		}
	}

	/*****  Public methods. *****/
	public void initialize(final OnDetailContentViewListener listener) {
		this._listener = listener;
		// The AQuery is kept in a field because setItem reuses it to find the read button.
		this._aQuery = new AQuery(this);
		this._thumbnailImage = this._aQuery.id(R.id.h_detail_content_thumbnail_view).getImageView();
		this._noThumbnailText = this._aQuery.id(R.id.h_detail_content__no_thumbnail_text_view).getTextView();
		this._titleText = this._aQuery.id(R.id.h_detail_content_title_view).getTextView();
		this._authorText = this._aQuery.id(R.id.h_detail_content_author_view).getTextView();
		this._publisherText = this._aQuery.id(R.id.h_detail_content_publisher).getTextView();
		this._readingState = this._aQuery.id(R.id.h_detail_content_layout_reading_state).getTextView();
		this._percentPos = this._aQuery.id(R.id.h_detail_content_layout_percent_pos).getTextView();
		this._contentTypeText = this._aQuery.id(R.id.h_detail_content_content_type_view).getTextView();
		this._fileSizeText = this._aQuery.id(R.id.h_detail_content_file_size_view).getTextView();
		this._saveDestinationText = this._aQuery.id(R.id.h_detail_content_save_destination_view).getTextView();
		this._purchaseDateText = this._aQuery.id(R.id.h_detail_content_purchase_date_view).getTextView();
		this._readDateText = this._aQuery.id(R.id.h_detail_content_read_date).getTextView();
		this._browseLimitDateText = this._aQuery.id(R.id.h_detail_content_browse_limit_date_view).getTextView();
		this._downloadLimitDateText = this._aQuery.id(R.id.h_detail_content_download_limit_date_view).getTextView();
		// AQuery binds the handler by method name, so onClickRead must keep that name and its
		// public single-View signature.
		this._aQuery.id(R.id.h_detail_content_read_button).clicked(this, "onClickRead");
	}

	/*****  Getter/Setter. *****/

	/**
	 * 画像加工を識別するキーを取得する.
	 *
	 * @return 画像加工のキー.
	 */
	@Override
	public String key() {
		// Same keying as the list row: class name plus content id, so this pane's larger scaled
		// bitmap is cached apart from the row's.
		return getClass().getName() + this._book.getContentId();
	}

	/**
	 * 値を設定する.
	 *
	 * @param book 対象コンテンツ
	 */
	public void setItem(final BookItem book, final ThumbnailPaths path) {
		this._book = book;

		// DIVF4以外で未ダウンロードの場合は[読む]ボタンを非活性にする.
		if (!StringUtils.equalsIgnoreCaseNonBlank(book.getFormat(), "DIVF4") && this._book.getDownloadStatus() != DownloadStatus.DOWNLOADED) {
			this._aQuery.id(R.id.h_detail_content_read_button).getButton().setEnabled(false);
		}

		// The button state is decided before any field is filled, and only from the format and the
		// download status.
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
		final int contentWidth = getResources().getDimensionPixelSize(R.dimen.h_detail_content_thumbnail_width);
		// 最大縦幅算出
		final int contentHeight = getResources().getDimensionPixelSize(R.dimen.h_detail_content_thumbnail_height);
		// 拡大縮小率を算出(要素より小さい画像の場合は拡大される。)
		float ratio = Math.min((float) contentWidth / bitmap.getWidth(), (float) contentHeight / bitmap.getHeight());

		// 画像の拡大縮小
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(
				bitmap,
				(int) (bitmap.getWidth() * ratio),
				(int) (bitmap.getHeight() * ratio),
				false);

		// Here the whole dimension is the content area, with no frame subtracted. Example: a
		// 200x300 area and a 400x400 image give ratios 0.5 and 0.75, so the result is 200x200. The
		// source is recycled only when createScaledBitmap returned a new object.
		if (resizedBitmap != bitmap) {
			bitmap.recycle();
		}

		return resizedBitmap;
	}

	/**
	 * Inflation uses this constructor. The listener, AQuery and views stay null until initialize
	 * is called.
	 */
	public DetailContentView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailContentView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
