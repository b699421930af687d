/*
 * Renders one book row and keeps its download display current while the row is bound. initialize
 * must run first to look up the child views. setItem then binds a LibraryItem: it cancels the
 * Picasso loads and polling left from the row's previous item, hides the optional views, and fills
 * every field through setValue. For a single-volume book it also starts a polling loop on
 * MonitoringHandler. Each poll redraws the progress drawable and the layout only when the item
 * flags a state change, but updates the bar and its label every time. The class also scales
 * thumbnails as a Picasso Transformation.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.androidquery.AQuery;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import com.squareup.picasso.Transformation;
import unnamed.BookItem;
import unnamed.BookUtil;
import unnamed.BookViewerHelper;
import unnamed.DownloadStatus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import unnamed.PriceType;
import unnamed.StringUtils;
import unnamed.ThumbnailPaths;

public class RecommendLineView extends BaseLineView implements Transformation {
	/**
	 * Set by setItem; almost every method dereferences it, so they may only run after setItem.
	 */
	private LibraryItem			_item					= null;
	private AQuery				_aQuery					= null;
	/**
	 * This and the other view fields stay null until initialize runs.
	 */
	private ImageView			_thumbnailImage			= null;
	private TextView			_noThumbnailText		= null;
	private ImageView			_freeBookLabel			= null;
	private TextView			_titleBookText			= null;
	private TextView			_authorText				= null;
	private TextView			_fileSizeText			= null;
	private LinearLayout		_downloadLayout			= null;
	private ProgressBar			_downloadProgress		= null;
	private TextView			_downloadProgressText	= null;
	private TextView			_browseLimitDateText	= null;
	private TextView			_downloadLimitDateText	= null;
	private TextView			_readingState			= null;
	private TextView			_percentPos				= null;
	private TextView			_countBook				= null;
	private ImageView			_downloadedIcon			= null;
	private ImageView			_downloadStopIcon		= null;
	private ImageView			_downloadResumeIcon		= null;
	private ImageView			_nextIcon				= null;

	/**
	 * MonitoringHandler's constructor calls Handler's no-argument constructor, which binds it to
	 * the looper of the thread that builds the view.
	 */
	private final MonitoringHandler _handler			= new MonitoringHandler(this);

	/**
	 * Delay in milliseconds between two polls of the download state.
	 */
	private static final int	MONITORING_DOWNLOAD_INTERVAL = 100;

	/**
	 * Bar scale, so progress values are read out of 100; for example, 40 fills 40% of the bar.
	 */
	private static final int 	PROGRESS_MAX = 100;

	/**
	 * Holds the view only weakly, so a queued poll does not keep the row alive; once the view is
	 * collected, the message is dropped and the loop ends.
	 */
	public static class MonitoringHandler extends Handler {

		private static final int MSG_MONITORING_DOWNLOAD = 1;

		private final WeakReference<RecommendLineView> _refView;

		public MonitoringHandler(RecommendLineView view) {
			_refView = new WeakReference<RecommendLineView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			RecommendLineView view = _refView.get();
			if (view == null) {
				return;
			}
			// Any throwable is swallowed. monitoringDownload reschedules itself only at its end,
			// so an exception stops polling for this row until setItem starts it again.
			try {
				switch (msg.what) {
				case MSG_MONITORING_DOWNLOAD:
					view.monitoringDownload();
					break;
				}
			} catch (Throwable t) {
				// 例外は無視する
			}
		}
	}

	/**
	 * Constructor with 1 parameter.
	 *
	 * @param context
	 */
	public RecommendLineView(Context context) {
		super(context);
	}

	/**
	 * Constructor with 2 parameters.
	 *
	 * @param context
	 * @param attrs
	 */
	public RecommendLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor with 3 parameters.
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public RecommendLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * ダウンロードの変化状況を監視する。
	 * 100ミリ秒毎に変化を見てUIのプログレスの変化、テキストラベルの変化と
	 * レイアウトの変更を行う。
	 */
	private void monitoringDownload() {
		// ダウンロードデータの状態変化がある場合描画を実行
		if (_item.isChangeDownloadState()) {
			// ダウンロードデータの状態変化に伴いプログレスバーの描画変更
			changeProgressDrawable();
			// ダウンロードデータの状態変化に伴いレイアウトのVISIBILITYを変更
			changeDownloadLayout();
			// ダウンロード完了時に表示を更新する場合があるので変化フラグをクリアする
			_item.clearChangeDownloadState();
		}

		// ダウンロード進捗状況をプログレスバーに設定
		updateDownloadProgress();
		// ダウンロード進捗状況をテキストラベルに設定
		updateDownloadProgressText();

		// 以降100ミリ秒毎にタイマを実行
		_handler.removeMessages(MonitoringHandler.MSG_MONITORING_DOWNLOAD);
		// Removing pending messages first leaves at most one poll queued from this path. The loop
		// reschedules itself on every tick and stops when setItem clears the queue, an exception
		// skips this step, or the view is collected.
		Message msg = _handler.obtainMessage(MonitoringHandler.MSG_MONITORING_DOWNLOAD);
		_handler.sendMessageDelayed(msg, MONITORING_DOWNLOAD_INTERVAL);
	}

	/**
	 * 本棚上の行レイアウトの初期化。（再利用のため各ViewのVISIBILITYをGONEにしておく）
	 */
	private void preSetValue() {
		// Rows are reused, so views that only some books show start hidden and each setter decides
		// whether to show them. Title, author, file-size and thumbnail views are not reset here;
		// setValue overwrites them.
		_freeBookLabel.setVisibility(View.GONE);
		_downloadLayout.setVisibility(View.GONE);
		_downloadProgressText.setVisibility(View.GONE);
		_browseLimitDateText.setVisibility(View.GONE);
		_downloadLimitDateText.setVisibility(View.GONE);
		_readingState.setVisibility(View.GONE);
		_percentPos.setVisibility(View.GONE);
		_countBook.setVisibility(View.GONE);
		_downloadedIcon.setVisibility(View.GONE);
		_downloadStopIcon.setVisibility(View.GONE);
		_downloadResumeIcon.setVisibility(View.GONE);
		_nextIcon.setVisibility(View.GONE);
	}

	/**
	 * 本棚上の行の著者名を設定。
	 */
	private void setAuthor() {
		BookItem book = _item.getBook();
		_authorText.setText(book.getDirectory());
	}

	/**
	 * 本棚上の行のブラウズ期限を設定。
	 * 期限がない場合は、VISIBILITYをGONEにする。
	 */
	private void setBrowseLimitDate() {
		BookItem book = _item.getBook();
		// This value is parsed as a date-time string below. The label appears only for a
		// single-volume book whose value is not blank.
		String coverPath = book.getCoverPath();
		// 1巻ではなかった場合もしくは期限がない場合は非表示に
		if (book.book.count != 1 || StringUtils.isBlank(coverPath)) {
			// 表示項目ではないので非表示
			_browseLimitDateText.setVisibility(View.GONE);
			return;
		}
		// The limit is compared with the device's current time, formatted the same way. A limit
		// earlier than now shows the "over" text; otherwise the label shows the limit passed
		// through formatMinutes.
		Date serverDate = new Date();
		String serverTime = BookViewerHelper.formatDateTime(serverDate);
		if (BookViewerHelper.isEarlierThan(coverPath, serverTime)) {
			_browseLimitDateText.setText(getContext().getString(R.string.h_library_browse_limit_over));
		} else {
			Object[] param = { BookViewerHelper.formatMinutes(BookViewerHelper.parseDateTime(book.getCoverPath())) };
			_browseLimitDateText.setText(getContext().getString(R.string.h_library_browse_limit, param));
		}
		_browseLimitDateText.setVisibility(View.VISIBLE);
	}

	/**
	 * 本棚上の行の巻数を設定。
	 * 1以下の場合は、VISIBILITYをGONEにする。
	 */
	private void setCountBook() {
		BookItem book = _item.getBook();
		if (book.book.count > 1) {
			_countBook.setText(getContext().getString(R.string.h_library_count_unit, book.book.count));
			_countBook.setVisibility(View.VISIBLE);
		} else {
			_countBook.setVisibility(View.GONE);
		}
	}

	/**
	 * 本棚上の行のダウンロード関連のレイアウトのVISIBILITYを設定。
	 * @param inVisible ダウンロード状態の時はtrue。非ダウンロード状態の場合false。
	 */
	private void setDownloadLayoutVisibility(boolean inVisible) {
		// true hides the author, limit, reading and file-size views behind the progress area.
		// false makes the progress area INVISIBLE, so it still takes up its layout space, and
		// re-runs the normal setters so those views return as far as the book allows.
		if (inVisible) {
			//ダウンロード中の場合は、ダウンロード関連のレイアウトを表示します。
			_downloadLayout.setVisibility(View.VISIBLE);
			_downloadProgressText.setVisibility(View.VISIBLE);
			// ダウンロード中の場合は、表示しないレイアウトを非表示にします。
			_authorText.setVisibility(View.GONE);
			_downloadLimitDateText.setVisibility(View.GONE);
			_browseLimitDateText.setVisibility(View.GONE);
			_readingState.setVisibility(View.GONE);
			_percentPos.setVisibility(View.GONE);
			_fileSizeText.setVisibility(View.GONE);
		} else {
			//ダウンロード中ではない場合は、ダウンロード関連のレイアウトを非表示にします。
			_downloadLayout.setVisibility(View.INVISIBLE);
			_downloadProgressText.setVisibility(View.GONE);
			//ダウンロード中ではない場合は、ダウンロード完了時と同様のレイアウトを表示します。
			_authorText.setVisibility(View.VISIBLE);
			setDownloadLimitDate();
			setBrowseLimitDate();
			setReadingProgress();
			setFileSize();
			setDownloaded();
		}
	}

	/**
	 * 本棚上の行のダウンロード期限を設定。
	 * 期限がない場合は、VISIBILITYをGONEにする。
	 */
	private void setDownloadLimitDate() {
		BookItem book = _item.getBook();
		// Shown only when the book has one volume, getCoverPath is blank and getPreviewPath is
		// not. It therefore never appears with the browse limit, which needs a non-blank
		// getCoverPath.
		if (book.book.count == 1 && StringUtils.isBlank(book.getCoverPath())
				&& !StringUtils.isBlank(book.getPreviewPath())) {
			Object[] param = { BookViewerHelper.formatMinutes(BookViewerHelper.parseDateTime(book.getPreviewPath())) };
			_downloadLimitDateText.setText(getContext().getString(R.string.h_library_download_limit, param));
			_downloadLimitDateText.setVisibility(View.VISIBLE);
		} else {
			_downloadLimitDateText.setVisibility(View.GONE);
		}
	}

	/**
	 * 本棚上の行のダウンロード進捗プログレスバーの初期状態を設定。
	 */
	private void setDownloadProgress() {
		// Multi-volume rows skip this and never poll. For a single volume, the first bar value
		// comes from getVolumeNumber, and ProgressBar clamps it into 0 to 100.
		if (_item.getBook().book.count == 1) {
			_downloadProgress.setMax(PROGRESS_MAX);// Max=100
			_downloadProgress.setProgress( _item.getBook().getVolumeNumber());
		}
	}

	/**
	 * 本棚上の行のダウンロード進捗ラベルの初期状態を設定。
	 */
	private void setDownloadProgressText() {
		// Reads the bar's current value, so this must run after setDownloadProgress;
		// updateDownloadProgressText makes the same call on each poll.
		setDownloadProgressText(
				true,
				_downloadProgress.getProgress(),
				BookUtil.formatFileSize(_item.getBook().getFileSize()),
				_item,
				_downloadProgressText);
	}

	/**
	 * 本棚上の行のダウンロード完了アイコンを設定。
	 * 1巻でダウンロード済みかつDRM状態が1の場合に表示する。
	 */
	private void setDownloaded() {
		BookItem book = _item.getBook();
		// All three conditions must hold: one volume, status DOWNLOADED and getDrmState() equal to
		// 1. Any other DRM state hides the icon.
		if (book.book.count == 1 && book.getDownloadStatus() == DownloadStatus.DOWNLOADED && book.getDrmState() == 1) {
			_downloadedIcon.setVisibility(View.VISIBLE);
		} else {
			_downloadedIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 本棚上の行のファイルサイズラベルを設定。
	 */
	private void setFileSize() {
		BookItem book = _item.getBook();
		if (book.book.count == 1) {
			String fileSize = BookUtil.formatFileSize(book.getFileSize());
			_fileSizeText.setText(fileSize);
			_fileSizeText.setVisibility(View.VISIBLE);
		} else {
			_fileSizeText.setVisibility(View.GONE);
		}
	}

	/**
	 * 本棚上の行のFREE表示アイコンを設定。
	 * 1巻かつ無料の場合に表示する。
	 */
	private void setFreeBookLayout() {
		BookItem book = _item.getBook();
		// Hidden for multi-volume rows even when the book is free. While a thumbnail is loading,
		// this runs only after the bitmap arrives through _target.
		if (book.book.count == 1 && book.getPurchaseType() == PriceType.FREE) {
			_freeBookLabel.setVisibility(View.VISIBLE);
		} else {
			_freeBookLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * 本棚上の行のレイアウト表示を変更。
	 */
	private void setLayoutDisplay() {
		setFreeBookLayout();
	}

	/**
	 * 本棚上の行の次巻を設定。
	 */
	private void setNextBook() {
		BookItem book = _item.getBook();
		// The next icon, like the volume count label, appears only when count is above 1; for
		// example, 3 shows both, while 1 or 0 hides both.
		if (book.book.count > 1) {
			_nextIcon.setVisibility(View.VISIBLE);
		} else {
			_nextIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 本棚上の行のサムネイルがない場合のタイトル文字を設定。
	 */
	private void setNoThumbnailText() {
		BookItem book = _item.getBook();
		// Multi-volume rows show getPublisher in place of the title, the same choice setTitleBook
		// makes.
		String noThumbnailText = (book.book.count > 1) ? book.getPublisher() : book.getTitle();
		_aQuery.id(R.id.h_recommend_line_row_no_thumbnail_text_view).getTextView().setText(noThumbnailText);
	}

	/**
	 * 本棚上の行の読了ラベルを設定。
	 * 表示対象でない場合はラベル自体を非表示。
	 */
	private void setReadingProgress() {
		BookItem book = _item.getBook();
		// Needs one volume, version kind 2, and both getCoverPath and getPreviewPath blank, so the
		// reading label never shares the row with either limit label.
		if (book.book.count == 1 //１巻のみ
			&& book.getVersionKind() == 2
			&& StringUtils.isBlank(book.getCoverPath())
			&& StringUtils.isBlank(book.getPreviewPath())
			) {
			// Cases 1 to 3 set the label's background, text and colour, and cases 2 and 3 also
			// show the percent from getProgressPercent. For any other ordinal, such as 0, nothing
			// is set here; the label is still made visible below, and _percentPos keeps its
			// current visibility.
			switch (book.getReadStatus().ordinal()) {
			case 1:
				// 未読
				_readingState.setBackgroundResource(R.drawable.h_library_unread_background);
				_readingState.setText(getResources().getString(R.string.h_library_unread));
				_readingState.setTextColor(getResources().getColor(R.color.h_unread_border_text_color));
				_percentPos.setVisibility(View.GONE);
				break;
			case 2:
				// 読書中
				_readingState.setBackgroundResource(R.drawable.h_library_reading_background);
				_readingState.setText(getResources().getString(R.string.h_library_reading));
				_readingState.setTextColor(getResources().getColor(R.color.h_honto_blue));
				_percentPos.setText(getResources().getString(R.string.h_library_percent_pos,
						book.getProgressPercent()));
				_percentPos.setVisibility(View.VISIBLE);
				break;
			case 3:
				// 読了
				_readingState.setBackgroundResource(R.drawable.h_library_read_background);
				_readingState.setText(getResources().getString(R.string.h_library_read));
				_readingState.setTextColor(getResources().getColor(R.color.h_read_border_text_color));
				_percentPos.setText(getResources().getString(R.string.h_library_percent_pos,
						book.getProgressPercent()));
				_percentPos.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			_readingState.setVisibility(View.VISIBLE);
		} else {
			_readingState.setVisibility(View.GONE);
			_percentPos.setVisibility(View.GONE);
		}
	}

	/**
	 * 本棚上の行のレイアウトのサムネイルを設定。
	 */
	private void setThumbnail(ThumbnailPaths thumbnailPaths) {
		clearThumbnailBackGround();

		// Set Frame
		_thumbnailImage.setBackgroundResource(R.drawable.h_thumbnail_frame);
		_noThumbnailText.setBackgroundResource(R.drawable.h_thumbnail_frame);

		BookItem book = _item.getBook();
		thumbnailPaths.setPaths(book.getContentId(), book.getPurchaseType());

		// With an icon file, the image is shown at once and the free label waits for _target's
		// callback. Without one, the title text replaces the image and the free label is set
		// immediately.
		if (thumbnailPaths.hasIcon()) {
			setVisibleThumbnail(true);
			RequestCreator request = Picasso.with(getContext()).load(new File(thumbnailPaths.getIconPath()));
			// Passing this applies transform() below, which scales the bitmap to fit inside the
			// frame.
			request.transform(this);
			request.into(_thumbnailImage);
			// The same request also goes to _target, whose callbacks switch between the image and
			// the fallback text once the load ends. Picasso holds targets only weakly, so _target
			// is kept in a field.
			request.into(_target);
		} else {
			setVisibleThumbnail(false);
			setLayoutDisplay();
		}
	}

	/**
	 * 本棚上の行のレイアウトの本のタイトル、責任表示項目名を設定。
	 */
	private void setTitleBook() {
		BookItem book = _item.getBook();
		String title = (book.book.count > 1) ? book.getPublisher() : book.getTitle();
		_titleBookText.setText(title);
	}

	/**
	 * 本棚上の行のレイアウトの各項目に値を設定。
	 */
	private void setValue(ThumbnailPaths thumbnailPaths) {
		setThumbnail(thumbnailPaths);
		setNoThumbnailText();
		setTitleBook();
		setAuthor();
		setFileSize();
		setDownloadProgress();
		setDownloadProgressText();
		setBrowseLimitDate();
		setDownloadLimitDate();
		setReadingProgress();
		setCountBook();
		setDownloaded();
		setNextBook();
		// These two run last because changeDownloadLayout can hide the author, limit, reading and
		// file-size views that the earlier setters just showed, or re-run those setters when
		// nothing is downloading.
		changeProgressDrawable();
		changeDownloadLayout();
	}
	/**
	 * サムネイルのVisibleを設定する
	 *
	 * @param visible trueの場合ImageViewを表示し、サムネイルなし用のTextViewを非表示にする。
	 *                falseの場合ImageViewを非表示にし、サムネイルなし用のTextViewを表示する。
	 */
	private void setVisibleThumbnail(boolean visible) {
		if (visible) {
			_thumbnailImage.setVisibility(View.VISIBLE);
			_noThumbnailText.setVisibility(View.GONE);
		} else {
			_thumbnailImage.setVisibility(View.GONE);
			_noThumbnailText.setVisibility(View.VISIBLE);
		}
	}

	public void initialize() {
		// Must run before setItem or any setter, because it resolves every child view. Until it
		// runs, setDownloadStopEventListener does nothing, since _downloadStopIcon is still null.
		_aQuery = new AQuery(this);
		_thumbnailImage = _aQuery.id(R.id.h_recommend_line_row_thumbnail_view).getImageView();
		_noThumbnailText = _aQuery.id(R.id.h_recommend_line_row_no_thumbnail_text_view).getTextView();
		_freeBookLabel = _aQuery.id(R.id.h_recommend_line_row_free_icon_view).getImageView();
		_titleBookText = _aQuery.id(R.id.h_recommend_line_row_book_title_view).getTextView();
		_authorText = _aQuery.id(R.id.h_recommend_line_row_book_author_view).getTextView();
		_fileSizeText = _aQuery.id(R.id.h_recommend_line_row_book_file_size_view).getTextView();
		_downloadLayout = (LinearLayout)_aQuery.id(R.id.h_recommend_line_row_book_layout_download_progress).getView();
		_downloadProgress = _aQuery.id(R.id.h_recommend_line_row_book_download_progress).getProgressBar();
		_downloadProgressText = _aQuery.id(R.id.h_recommend_line_row_book_download_progress_text_view).getTextView();
		_browseLimitDateText = _aQuery.id(R.id.h_recommend_line_row_book_browse_limit_date_view).getTextView();
		_downloadLimitDateText = _aQuery.id(R.id.h_recommend_line_row_book_download_limit_date_view).getTextView();
		_readingState = _aQuery.id(R.id.h_recommend_line_row_book_layout_reading_state).getTextView();
		_percentPos = _aQuery.id(R.id.h_recommend_line_row_book_layout_percent_pos).getTextView();
		_countBook = _aQuery.id(R.id.h_recommend_line_row_book_count_view).getTextView();
		_downloadedIcon = _aQuery.id(R.id.h_recommend_line_row_downloaded_icon_view).getImageView();
		_downloadStopIcon = _aQuery.id(R.id.h_recommend_line_row_download_stop_icon_view).getImageView();
		_downloadResumeIcon = _aQuery.id(R.id.h_recommend_line_row_download_resume_icon_view).getImageView();
		_nextIcon = _aQuery.id(R.id.h_recommend_line_row_next_view).getImageView();
	}

	/**
	 * 本棚上の行ViewインスタンスとContentIdを紐づけるためのキーを返す。
	 *
	 * @return クラス名とContentIdを連結したキー
	 */
	@Override
	public String key() {
		// This needs setItem to have run first. For example, the content id "123" gives the key
		// "jp.co.seldevex.eps.ebook_app.android.view.RecommendLineView123".
		return getClass().getName() + _item.getBook().getContentId();
	}

	/**
	 * ダウンロード停止アイコンにクリックイベントを登録する。
	 *
	 * @param item        LibraryItemインスタンス
	 * @param eventListener 本棚上の対象アイコンクリック時のリスナー
	 */
	public void setDownloadStopEventListener(final LibraryItem item, final ILibraryListListener eventListener) {
		if (null != _downloadStopIcon) {
			// A new listener is attached on every setItem, so a reused row cancels the item it
			// currently shows; nothing happens when eventListener is null.
			_downloadStopIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != eventListener) {
						eventListener.onCancelContentDownload(item);
					}
				}
			});
		}
	}

	/**
	 * サムネイルの背景をクリアする。
	 */
	private void clearThumbnailBackGround() {
		_thumbnailImage.setBackground(null);
	}

	/**
	 * 本棚行の内容をView対して設定する。
	 *
	 * @param item LibraryItemインスタンス
	 * @param eventListener 本棚上の対象アイコンクリック時のリスナー
	 * @param thumbnailPaths ThumbnailPathsインスタンス
	 */
	public void setItem(LibraryItem item, ILibraryListListener eventListener, ThumbnailPaths thumbnailPaths) {
		this._item = item;

		// 画像要求キューからの取り出しをキャンセル
		Picasso.with(getContext()).cancelRequest(_thumbnailImage);
		// Cancelling for both the image view and the target stops a late bitmap for the previous
		// book from landing in this reused row.
		Picasso.with(getContext()).cancelRequest(_target);

		// Stops the previous item's polling; it restarts below only for a single-volume book.
		_handler.removeMessages(MonitoringHandler.MSG_MONITORING_DOWNLOAD);

		setBackgroundColor(getResources().getColor(android.R.color.white));
		setFocusable(false);

		setDownloadStopEventListener(item, eventListener);

		// The reset must come before setValue so that every setter starts from hidden views.
		preSetValue();
		setValue(thumbnailPaths);

		// 1巻の場合はタイマを実行
		if (_item.getBook().book.count == 1) {
			// The first poll is sent without delay; monitoringDownload then schedules each later
			// one at MONITORING_DOWNLOAD_INTERVAL.
			Message msg = _handler.obtainMessage(MonitoringHandler.MSG_MONITORING_DOWNLOAD);
			_handler.sendMessage(msg);
		}
	}

	private final Target _target = new Target() {
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// Only a loaded bitmap shows the image, and only then is the free label evaluated.
			setVisibleThumbnail(true);
			setLayoutDisplay();
		}
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			// On failure the fallback text is shown, and the free label stays hidden as
			// preSetValue left it.
			setVisibleThumbnail(false);
		}
	};

	/** {@inheritDoc} */
	@Override
	public Bitmap transform(Bitmap source) {

		// The target box is the thumbnail size minus the frame on both sides; for example, 100x140
		// px with a 4 px frame gives 92x132.
		int targetWidth = getResources().getDimensionPixelSize(R.dimen.h_line_row_thumbnail_width)
				  - (getResources().getDimensionPixelSize(R.dimen.h_line_row_frame)*2),
			targetHeight = getResources().getDimensionPixelSize(R.dimen.h_line_row_thumbnail_height)
			  - (getResources().getDimensionPixelSize(R.dimen.h_line_row_frame)*2);
		// The smaller ratio fits the whole bitmap inside the box and keeps its aspect. A 200x300
		// source gives min(0.46, 0.44) = 0.44 and an 88x132 result. Sources smaller than the box
		// are scaled up.
		float ratio = Math.min((float) targetWidth / source.getWidth(), (float) targetHeight / source.getHeight());
		Bitmap resized = Bitmap.createScaledBitmap(source,
				(int) (source.getWidth() * ratio),
				(int) (source.getHeight() * ratio),
				false);
		// Picasso's Transformation contract expects the source to be recycled when a different
		// bitmap is returned, and never when the same one comes back.
		if (resized != source) {
			source.recycle();
		}
		return resized;
	}

	/** downloadProgressDrawableに現在のdownloadStateに対応したレイアウトの属性をセットする。 */
	private void changeProgressDrawable() {
		Drawable downloadProgressDrawable;
		// The new drawable takes the old one's bounds so it draws at the bar's current size
		// straight away.
		Rect bounds = _downloadProgress.getProgressDrawable().getBounds();
		int downloadState = _item.getDownloadState();
		// States 2, 3 and 4 use the downloading drawable; every other state, including 5, uses the
		// plain one.
		if(downloadState == 2 || downloadState == 3 || downloadState == 4){
			downloadProgressDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.h_library_downloading_progress, null);
		}else{
			downloadProgressDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.h_library_download_progress, null);
		}
		downloadProgressDrawable.setBounds(bounds);
		_downloadProgress.setProgressDrawable(downloadProgressDrawable);
		final int i = _downloadProgress.getProgress();
		// 描画を更新させるため進捗を一度変えて戻す
		_downloadProgress.setProgress(i + 1);
		_downloadProgress.setProgress(i);
	}

	/** ステータスによって、非表示や表示を切り替える。 */
	private void changeDownloadLayout() {
		// ステータスを取得
		int downloadState = _item.getDownloadState();

		// Worked cases: state 3 shows the progress views with the stop icon; state 5 shows them
		// with the resume icon. Any other state shows them with the resume icon only for a
		// single-volume book whose status is DOWNLOADING; otherwise it hides them and restores the
		// normal row.
		if (downloadState == 2 || downloadState == 3 || downloadState == 4) {
			// 動的ステータス(ダウンロード中)の場合
			// ダウンロード状況を表示
			setDownloadLayoutVisibility(true);

			// ダウンロード停止ボタンを表示
			_downloadStopIcon.setVisibility(View.VISIBLE);
			_downloadResumeIcon.setVisibility(View.GONE);
		} else {
			if(downloadState == 5){
				// ダウンロード再開待ちの場合
				// ダウンロード状況を表示
				setDownloadLayoutVisibility(true);

				// ダウンロード再開ボタンを表示
				_downloadStopIcon.setVisibility(View.GONE);
				_downloadResumeIcon.setVisibility(View.VISIBLE);
			}else{
				// ダウンロード状態ではない場合
				if (_item.getBook().book.count == 1 && _item.getBook().getDownloadStatus() == DownloadStatus.DOWNLOADING) {
					setDownloadLayoutVisibility(true);
					_downloadStopIcon.setVisibility(View.GONE);
					_downloadResumeIcon.setVisibility(View.VISIBLE);
				} else {
					// ダウンロード状況を表示しない
					setDownloadLayoutVisibility(false);

					// ダウンロード停止・ダウンロード再開ボタンを非表示
					_downloadStopIcon.setVisibility(View.GONE);
					_downloadResumeIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * ダウンロード進捗ラベルを更新する。
	 */
	private void updateDownloadProgressText() {
		// Runs on every poll whatever the state, re-reading the bar's value and the file size.
		setDownloadProgressText(
				true,
				_downloadProgress.getProgress(),
				BookUtil.formatFileSize(_item.getBook().getFileSize()),
				_item,
				_downloadProgressText
		);
	}

	/**
	 * ダウンロード関連のステータスの場合のみ、ダウンロード進捗プログレスバーを更新する。
	 */
	private void updateDownloadProgress() {

		int downloadState = _item.getDownloadState();

		// The bar moves only in states 2 to 5. A progress of 0 leaves it unchanged, so the bar
		// keeps the value from setDownloadProgress or an earlier poll.
		if(downloadState == 2 || downloadState == 3
				|| downloadState == 4 || downloadState == 5){
			_downloadProgress.setMax(PROGRESS_MAX);// Max=100
			// 進捗が0でない場合のみ更新
			if(_item.getDownloadProgress() != 0){
				_downloadProgress.setProgress(_item.getDownloadProgress());
			}
		}
	}
}
