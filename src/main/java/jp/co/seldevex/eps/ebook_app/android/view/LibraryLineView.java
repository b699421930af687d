/*
 * Renders one row of a library list for an item shown as an author entry, a series summary or a
 * single book, and keeps that row current while it is bound. setItem is the entry point for each
 * bind: it cancels Picasso work and handler messages left from the previous item, hides every
 * optional child in preSetValue, then setValue loads the thumbnail and fills the layout chosen by
 * getLayoutType. After that, a Handler owned by the view posts repeating ticks every 100 ms,
 * depending on the editing mode: one polls the item's download state and progress, the other polls
 * its selection flag. The view is also its own Picasso Transformation, which scales each cover to
 * fit inside the thumbnail frame.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

/**
 * 書庫リスト(1行表示)のView.
 */
public class LibraryLineView extends BaseLineView implements Transformation {
    /**
     * Delay in milliseconds between download-polling ticks, passed to sendMessageDelayed in
     * monitoringDownload.
     */
    private static final int MONITORING_DOWNLOAD_INTERVAL = 100;
    /**
     * Delay in milliseconds between selection-polling ticks, passed to sendMessageDelayed in
     * monitoringSelect.
     */
    private static final int MONITORING_SELECTION_INTERVAL = 100;

    /**
     * Upper bound given to the progress bar, so progress values are treated as percentages from 0
     * to 100.
     */
    private static final int PROGRESS_MAX = 100;

    /**
     * Item currently bound by setItem; nearly every method reads it, so none of them may run
     * before the first setItem.
     */
    private LibraryItem _item = null;
    private AQuery _aQuery = null;

    private ImageView _thumbnailImage = null;
    private TextView _noThumbnailText = null;
    private View _thumbnailOverlay = null;
    private ImageView _continuationsLabel = null;
    private ImageView _newBookLabel = null;
    private ImageView _freeBookLabel = null;
    private LinearLayout _bookLayout = null;
    private TextView _bookTitleText = null;
    private TextView _bookAuthorText = null;
    private TextView _fileSizeText = null;
    private LinearLayout _downloadLayout = null;
    private ProgressBar _downloadProgress = null;
    private TextView _downloadProgressText = null;
    private TextView _browseLimitDateView = null;
    private TextView _downloadLimitDateView = null;
    private TextView _readingState = null;
    private TextView _percentPos = null;
    private TextView _bookCount = null;
    private LinearLayout _downloadedIcon = null;
    private ImageView _updateIcon = null;
    private LinearLayout _authorLayout = null;
    private TextView _authorTitleText = null;
    private TextView _authorCount = null;
    private LinearLayout _rightLayout = null;
    private ImageView _downloadStopIcon = null;
    private ImageView _downloadResumeIcon = null;
    private ImageView _nextIcon = null;
    private ImageView _menuIcon = null;
    private ImageView _selectIcon = null;

    private boolean _isEditing = false;
    private boolean _isMultipleContentsEditing = false;

    /**
     * Last download status seen by updateBookStateLayout. It starts at NOT, so the first tick for
     * an item whose book has any other status refreshes the labels and the update icon.
     */
    private DownloadStatus _bookState = DownloadStatus.NOT;

    /**
     * Owns the polling loops for this row; setItem removes its queued messages before each rebind,
     * so ticks for an old item never run against the new one.
     */
    private final MessageHandler _handler = new MessageHandler(this);

    /**
     * Kept in a field because Picasso holds a Target only weakly; a local target could be
     * collected before the bitmap arrives. It receives the same request that setThumbnail loads
     * into the image view, and it reveals the thumbnail and its labels only once loading succeeds.
     */
    private final Target _target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            showThumbnail(LibraryLineView.this);
            // Labels and the overlay are applied only after the bitmap exists, so they never sit
            // on an empty frame.
            runThumbnailAdditionalViewDisplay(LibraryLineView.this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure the frame falls back to the text view that setNoThumbnailText has filled
            // with the row's name.
            setVisibleThumbnail(false);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Row shapes chosen by getLayoutType; each one maps to one of setAuthorLayout, setSeriesLayout
     * or setBookLayout.
     */
    public enum LayoutType {
        AUTHOR,
        SERIES,
        BOOK
    }

    /**
     * The child view fields stay null until initialize runs, so callers must call initialize after
     * inflation and before the first setItem.
     */
    public LibraryLineView(Context context) {
        super(context);
    }

    public LibraryLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Drives both polling loops on the thread of the Looper it was created on. Being static and
     * holding the view through a WeakReference, a delayed message does not keep a detached row
     * alive.
     */
    public static class MessageHandler extends Handler {
        private final static int MSG_MONITORING_DOWNLOAD = 1;
        private final static int MSG_MONITORING_SELECT = 2;

        private final WeakReference<LibraryLineView> _refView;

        public MessageHandler(LibraryLineView lineView) {
            _refView = new WeakReference<>(lineView);
        }

        @Override
        public void handleMessage(Message msg) {
            LibraryLineView lineView = _refView.get();
            // Once the view has been collected, the message is dropped and no new tick is posted,
            // which ends that loop.
            if (lineView != null) {
                // Any Throwable is swallowed here. Because each monitoring method re-posts itself
                // only at its end, an exception thrown before that point stops its loop until the
                // next setItem starts it again.
                try {
                    switch (msg.what) {
                        case MSG_MONITORING_DOWNLOAD:
                            runMonitoringDownload(lineView);
                            break;
                        case MSG_MONITORING_SELECT:
                            runMonitoringSelect(lineView);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable t) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Forwards to the instance method, so the anonymous Target can apply the overlay and labels to
     * a given row.
     */
    public static void runThumbnailAdditionalViewDisplay(final LibraryLineView lineView) {
        lineView.setThumbnailAdditionalViewDisplay();
    }

    public static void runMonitoringDownload(final LibraryLineView lineView) {
        lineView.monitoringDownload();
    }

    public static void runMonitoringSelect(final LibraryLineView lineView) {
        lineView.monitoringSelect();
    }

    /**
     * Looks up every child of the row once through AQuery and caches it in a field. Later methods
     * use the fields without null checks, so each listed id must exist in the inflated layout.
     */
    public void initialize() {
        _aQuery = new AQuery(this);

        _thumbnailImage = _aQuery.id(R.id.h_library_line_row_thumbnail_view).getImageView();
        _noThumbnailText = _aQuery.id(R.id.h_library_line_row_no_thumbnail_text_view).getTextView();
        _thumbnailOverlay = _aQuery.id(R.id.h_library_line_row_thumbnail_overlay).getView();
        _continuationsLabel = _aQuery.id(R.id.h_library_line_row_continuations_icon_view).getImageView();
        _newBookLabel = _aQuery.id(R.id.h_library_line_row_new_icon_view).getImageView();
        _freeBookLabel = _aQuery.id(R.id.h_library_line_row_free_icon_view).getImageView();
        _bookLayout = (LinearLayout)_aQuery.id(R.id.h_library_line_row_layout_book).getView();
        _bookTitleText = _aQuery.id(R.id.h_library_line_row_book_title_view).getTextView();
        _bookAuthorText = _aQuery.id(R.id.h_library_line_row_book_author_view).getTextView();
        _fileSizeText = _aQuery.id(R.id.h_library_line_row_book_file_size_view).getTextView();
        _downloadLayout = (LinearLayout)_aQuery.id(R.id.h_library_line_row_book_layout_download_progress).getView();
        _downloadProgress = _aQuery.id(R.id.h_library_line_row_book_download_progress).getProgressBar();
        _downloadProgressText = _aQuery.id(R.id.h_library_line_row_book_download_progress_text_view).getTextView();
        _browseLimitDateView = _aQuery.id(R.id.h_library_line_row_book_browse_limit_date_view).getTextView();
        _downloadLimitDateView = _aQuery.id(R.id.h_library_line_row_book_download_limit_date_view).getTextView();
        _readingState = _aQuery.id(R.id.h_library_line_row_book_layout_reading_state).getTextView();
        _percentPos = _aQuery.id(R.id.h_library_line_row_book_layout_percent_pos).getTextView();
        _bookCount = _aQuery.id(R.id.h_library_line_row_book_count_view).getTextView();
        _downloadedIcon = (LinearLayout)_aQuery.id(R.id.h_library_line_row_book_layout_downloaded).getView();
        _updateIcon = _aQuery.id(R.id.h_library_line_row_update_icon_view).getImageView();
        _authorLayout = (LinearLayout)_aQuery.id(R.id.h_library_line_row_layout_author).getView();
        _authorTitleText = _aQuery.id(R.id.h_library_line_row_author_title_view).getTextView();
        _authorCount = _aQuery.id(R.id.h_library_line_row_author_count_view).getTextView();
        _rightLayout = (LinearLayout)_aQuery.id(R.id.h_library_line_row_layout_right).getView();
        _downloadStopIcon = _aQuery.id(R.id.h_library_line_row_download_stop_icon_view).getImageView();
        _downloadResumeIcon = _aQuery.id(R.id.h_library_line_row_download_resume_icon_view).getImageView();
        _nextIcon = _aQuery.id(R.id.h_library_line_row_next_view).getImageView();
        _menuIcon = _aQuery.id(R.id.h_library_line_row_menu_icon_view).getImageView();
        _selectIcon = _aQuery.id(R.id.h_library_line_row_check_view).getImageView();

        // The menu icon opens this row's context menu; whether the icon is shown is decided later
        // in setPartOfBookLayoutFromEditing and setDownloadLayoutVisibility.
        _menuIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContextMenu();
            }
        });
    }

    /**
     * Picasso uses this key to cache the bitmap produced by transform. Adding the content id keeps
     * one entry per content. It reads _item, so a request using this transformation must start
     * after _item is assigned, as setItem does.
     */
    @Override
    public String key() {
        return getClass().getName() + _item.getBook().getContentId();
    }

    /**
     * Rebinds a possibly recycled row to a new item, and the order of steps matters. Pending
     * Picasso requests and handler messages are cancelled first, so a late bitmap or tick for the
     * previous item cannot overwrite this one. preSetValue then hides everything before setValue
     * shows what this item needs, and only then are the polling loops started.
     */
    public void setItem(LibraryItem item, boolean isEditing, boolean isMultipleContentsEditing,
                        ILibraryListListener listener, ThumbnailPaths thumbnailPaths) {
        _item = item;
        // Both the image view request and the Target request must be cancelled, because
        // setThumbnail sends the same load to both.
        Picasso.with(getContext()).cancelRequest(_thumbnailImage);
        Picasso.with(getContext()).cancelRequest(_target);
        _isEditing = isEditing;
        _isMultipleContentsEditing = isMultipleContentsEditing;
        _handler.removeMessages(MessageHandler.MSG_MONITORING_DOWNLOAD);
        _handler.removeMessages(MessageHandler.MSG_MONITORING_SELECT);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        setFocusable(false);

        // The stop-icon listener captures this call's item and listener, so each rebind replaces
        // the callback and a tap cancels the download of the current item only.
        setDownloadStopEventListener(item, listener);

        preSetValue();
        setValue(thumbnailPaths);

        // Multi-contents editing runs both loops. Plain browsing runs only the download loop, and
        // only for book rows, because changeDownloadLayout ignores sort type 4 and series
        // summaries. Plain editing runs only the selection loop.
        if (_isMultipleContentsEditing) {
            // 複数巻編集モード時
            Message msgMonitoringDownload = _handler.obtainMessage(MessageHandler.MSG_MONITORING_DOWNLOAD);
            _handler.sendMessage(msgMonitoringDownload);

            Message msgMonitoringSelect = _handler.obtainMessage(MessageHandler.MSG_MONITORING_SELECT);
            _handler.sendMessage(msgMonitoringSelect);
        } else if (!_isEditing) {
            // 編集モード時以外
            if (_item.getSortType() != 4 && !_item.isSeriesSummary()) {
                Message msgMonitoringDownload = _handler.obtainMessage(MessageHandler.MSG_MONITORING_DOWNLOAD);
                _handler.sendMessage(msgMonitoringDownload);
            }
        } else {
            // 編集モード時のみ
            Message msgMonitoringSelect = _handler.obtainMessage(MessageHandler.MSG_MONITORING_SELECT);
            _handler.sendMessage(msgMonitoringSelect);
        }
    }

    /**
     * Replaces any earlier click listener on the stop icon. A null listener leaves a listener in
     * place that does nothing when tapped.
     */
    public void setDownloadStopEventListener(final LibraryItem item, final ILibraryListListener listener) {
        if (_downloadStopIcon != null) {
            _downloadStopIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancelContentDownload(item);
                    }
                }
            });
        }
    }

    /**
     * Picks which download controls to show from the item's download state. States 2, 3 and 4 show
     * the stop icon and state 5 shows the resume icon. Any other state still shows the resume icon
     * when the book's own status is DOWNLOADING; otherwise the progress area is hidden and the
     * metadata is restored.
     */
    private void changeDownloadLayout() {
        // Author rows (sort type 4) and series summaries have no download area, so nothing is
        // changed for them.
        if (_item.isSeriesSummary() || _item.getSortType() == 4) {
            return;
        }

        int downloadState = _item.getDownloadState();
        if (downloadState == 2
                || downloadState == 3
                || downloadState == 4) {
            setDownloadLayoutVisibility(true);
            _downloadStopIcon.setVisibility(View.VISIBLE);
            _downloadResumeIcon.setVisibility(View.GONE);
        } else if (downloadState == 5) {
            setDownloadLayoutVisibility(true);
            _downloadStopIcon.setVisibility(View.GONE);
            _downloadResumeIcon.setVisibility(View.VISIBLE);
        } else if (_item.getBook().getDownloadStatus() == DownloadStatus.DOWNLOADING) {
            setDownloadLayoutVisibility(true);
            _downloadStopIcon.setVisibility(View.GONE);
            _downloadResumeIcon.setVisibility(View.VISIBLE);
        } else {
            setDownloadLayoutVisibility(false);
            _downloadStopIcon.setVisibility(View.GONE);
            _downloadResumeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the bar's drawable according to the download state: states 2, 3 and 4 use the
     * downloading drawable, every other state uses the plain one. The old drawable's bounds are
     * copied so the new one is laid out at the same size before the bar has been measured again.
     */
    private void changeProgressDrawable() {
        Rect bounds = _downloadProgress.getProgressDrawable().getBounds();

        Drawable drawable;
        int downloadState = _item.getDownloadState();
        if (downloadState == 2
                || downloadState == 3
                || downloadState == 4) {
            drawable = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.h_library_downloading_progress, null);
        } else {
            drawable = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.h_library_download_progress, null);
        }

        // ResourcesCompat can return null, in which case the current drawable is kept.
        if (drawable != null) {
            drawable.setBounds(bounds);
            _downloadProgress.setProgressDrawable(drawable);
        }

        // Moving the value up by one and back again forces the bar to redraw with the new drawable
        // even though its progress is unchanged.
        int progress = _downloadProgress.getProgress();
        _downloadProgress.setProgress(progress +1);
        _downloadProgress.setProgress(progress);
    }

    /**
     * Forwards to the private setter so the anonymous Target can show the loaded image.
     */
    public static void showThumbnail(final LibraryLineView lineView) {
        lineView.setVisibleThumbnail(true);
    }

    /**
     * Author row: shows getReadingId as the heading and the book's count through a count-unit
     * string, with the next arrow and no menu or checkbox.
     */
    private void setAuthorLayout() {
        BookItem bookItem = _item.getBook();

        _authorLayout.setVisibility(View.VISIBLE);

        _authorTitleText.setText(bookItem.getReadingId());
        _authorCount.setText(getContext().getString(R.string.h_library_count_unit, bookItem.book.count));
        _authorCount.setVisibility(View.VISIBLE);

        _rightLayout.setVisibility(View.VISIBLE);
        _nextIcon.setVisibility(View.VISIBLE);
        _menuIcon.setVisibility(View.GONE);
        _selectIcon.setVisibility(View.GONE);
    }

    /**
     * The byline shows getDirectory; version kind 1 dims it to the light gray that setBookTitle
     * also uses.
     */
    private void setBookAuthor() {
        BookItem bookItem = _item.getBook();

        _bookAuthorText.setText(bookItem.getDirectory());

        if (bookItem.getVersionKind() == 1) {
            _bookAuthorText.setTextColor(getResources().getColor(R.color.h_gray_CCCCCC));
        } else {
            _bookAuthorText.setTextColor(getResources().getColor(R.color.h_dim_gray));
        }
    }

    /**
     * Fills a single-book row. The download steps run last because setDownloadLayoutVisibility,
     * reached through changeDownloadLayout, hides or restores the metadata views that the earlier
     * steps set up.
     */
    private void setBookLayout() {
        _bookLayout.setVisibility(View.VISIBLE);

        setBookTitle();
        setBookAuthor();

        setBrowseLimitDate();
        setDownloadLimitDate();

        setReadingProgress();
        _bookCount.setVisibility(View.GONE);

        setPartOfBookLayoutFromEditing();

        setDownloadProgress();
        // This call stays before changeDownloadLayout, so the drawable is chosen by the same state
        // that decides whether the progress area is shown.
        changeProgressDrawable();
        changeDownloadLayout();
    }

    private void setBookTitle() {
        BookItem bookItem = _item.getBook();
        // Series summaries are titled by series name, while other rows use the book title.
        String title = _item.isSeriesSummary() ? bookItem.getSeriesName() : bookItem.getTitle();
        _bookTitleText.setText(title);

        if (bookItem.getVersionKind() == 1) {
            _bookTitleText.setTextColor(getResources().getColor(R.color.h_gray_CCCCCC));
        } else {
            _bookTitleText.setTextColor(Color.BLACK);
        }
    }

    /**
     * Treats the cover path value as a date-time string. When the current time formatted by
     * formatDateTime is later than it, the row shows the limit-over text; otherwise it shows the
     * parsed value formatted to minutes. A blank value hides the line.
     */
    private void setBrowseLimitDate() {
        BookItem bookItem = _item.getBook();

        final String coverPath = bookItem.getCoverPath();

        if (!StringUtils.isBlank(coverPath)) {
            String now = BookViewerHelper.formatDateTime(new Date());
            if (BookViewerHelper.isEarlierThan(coverPath, now)) {
                _browseLimitDateView.setText(getContext().getString(R.string.h_library_browse_limit_over));
            } else {
                Date coverDate = BookViewerHelper.parseDateTime(bookItem.getCoverPath());
                _browseLimitDateView.setText(getContext().getString(R.string.h_library_browse_limit,
                        BookViewerHelper.formatMinutes(coverDate)));
            }
            _browseLimitDateView.setVisibility(View.VISIBLE);
        } else {
            _browseLimitDateView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the text area between download mode and metadata mode; the two modes share space in
     * the row.
     */
    private void setDownloadLayoutVisibility(boolean isVisible) {
        if (isVisible) {
            _downloadLayout.setVisibility(View.VISIBLE);
            _downloadProgressText.setVisibility(View.VISIBLE);
            _bookAuthorText.setVisibility(View.GONE);
            _downloadLimitDateView.setVisibility(View.GONE);
            _browseLimitDateView.setVisibility(View.GONE);
            _readingState.setVisibility(View.GONE);
            _percentPos.setVisibility(View.GONE);
            _fileSizeText.setVisibility(View.GONE);
            _downloadedIcon.setVisibility(View.GONE);

            // In download mode the update icon still follows the DRM state while the menu is
            // hidden.
            setUpdate();
            _menuIcon.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the progress area's space in the layout when it is
            // not in use.
            _downloadLayout.setVisibility(View.INVISIBLE);
            _downloadProgressText.setVisibility(View.GONE);
            _bookAuthorText.setVisibility(View.VISIBLE);

            // Hiding the progress area must restore what showing it cleared, so each metadata
            // setter runs again against the current item.
            setDownloadLimitDate();
            setBrowseLimitDate();
            setReadingProgress();
            setPartOfBookLayoutFromEditing();

            setThumbnailLabelForNewBook();
        }
    }

    /**
     * The download-limit line appears only when the cover path value is blank and the preview path
     * value is not; it then shows the preview path parsed as a date-time and formatted to minutes.
     * Because of the blank check, it never shows together with the browse-limit line.
     */
    private void setDownloadLimitDate() {
        BookItem bookItem = _item.getBook();

        if (StringUtils.isBlank(bookItem.getCoverPath()) && !StringUtils.isBlank(bookItem.getPreviewPath())) {
            Date coverDate = BookViewerHelper.parseDateTime(bookItem.getPreviewPath());
            _downloadLimitDateView.setText(getContext().getString(R.string.h_library_download_limit,
                    BookViewerHelper.formatMinutes(coverDate)));
            _downloadLimitDateView.setVisibility(View.VISIBLE);
        } else {
            _downloadLimitDateView.setVisibility(View.GONE);
        }
    }

    /**
     * Seeds the bar with getVolumeNumber on a 0 to 100 scale, then builds the label from the bar's
     * value and the formatted file size. The first argument passed to setDownloadProgressText is
     * false in multi-contents editing.
     */
    private void setDownloadProgress() {
        BookItem bookItem = _item.getBook();

        _downloadProgress.setMax(PROGRESS_MAX);
        _downloadProgress.setProgress(bookItem.getVolumeNumber());

        // Reading the value back from the bar uses the number the bar actually stores rather than
        // the raw input.
        int progress = _downloadProgress.getProgress();
        String fileSizeString = BookUtil.formatFileSize(bookItem.getFileSize());
        setDownloadProgressText(!_isMultipleContentsEditing, progress, fileSizeString, _item, _downloadProgressText);
    }

    /**
     * The downloaded marker appears only when the status is DOWNLOADED and the DRM state is 1.
     */
    private void setDownloaded() {
        BookItem bookItem = _item.getBook();

        if (bookItem.getDownloadStatus() == DownloadStatus.DOWNLOADED
                && bookItem.getDrmState() == 1) {
            _downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            _downloadedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the fallback text shown when no cover image can be displayed.
     */
    private void setNoThumbnailText() {
        BookItem bookItem = _item.getBook();
        String title;

        // Matches getLayoutType. Author rows use the author's name, series rows the series name,
        // and book rows use the title.
        if (_item.getSortType() == 4) {
            title = bookItem.getReadingId();
        } else {
            title = _item.isSeriesSummary() ? bookItem.getSeriesName() : bookItem.getTitle();
        }

        _aQuery.id(R.id.h_library_line_row_no_thumbnail_text_view).getTextView().setText(title);
    }

    /**
     * Sets the right-hand controls for the current mode. Both editing modes show the file size and
     * a checkbox that reflects isSelect, and hide the downloaded marker, the update icon and the
     * right layout. Plain browsing shows the update and downloaded markers as the book's state
     * dictates, plus a menu icon for every version kind except 1.
     */
    private void setPartOfBookLayoutFromEditing() {
        BookItem bookItem = _item.getBook();

        if (_isMultipleContentsEditing) {
            String fileSizeString = BookUtil.formatFileSize(bookItem.getFileSize());
            _fileSizeText.setText(fileSizeString);
            _fileSizeText.setVisibility(View.VISIBLE);
            _downloadedIcon.setVisibility(View.GONE);
            _updateIcon.setVisibility(View.GONE);
            _rightLayout.setVisibility(View.GONE);
            _nextIcon.setVisibility(View.GONE);
            _selectIcon.setVisibility(View.VISIBLE);
            _menuIcon.setVisibility(View.GONE);
            // Applying the checkbox image here shows the right image immediately instead of
            // waiting for the first selection tick 100 ms later.
            toggleCheckBoxIcon();
        } else if (_isEditing) {
            String fileSizeString = BookUtil.formatFileSize(bookItem.getFileSize());
            _fileSizeText.setText(fileSizeString);
            _fileSizeText.setVisibility(View.VISIBLE);
            _downloadedIcon.setVisibility(View.GONE);
            _updateIcon.setVisibility(View.GONE);
            _rightLayout.setVisibility(View.GONE);
            _selectIcon.setVisibility(View.VISIBLE);
            toggleCheckBoxIcon();
        } else {
            setUpdate();
            setDownloaded();
            _fileSizeText.setVisibility(View.GONE);
            _rightLayout.setVisibility(View.VISIBLE);
            _nextIcon.setVisibility(View.GONE);
            _selectIcon.setVisibility(View.GONE);

            if (bookItem.getVersionKind() == 1) {
                _menuIcon.setVisibility(View.GONE);
            } else {
                _menuIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The reading badge appears only for version kind 2 with both the cover path and preview path
     * values blank. Read-status ordinals 3 and 2 show a badge with a percentage from
     * getProgressPercent, and ordinal 1 shows a badge without one.
     */
    private void setReadingProgress() {
        BookItem bookItem = _item.getBook();

        if (bookItem.getVersionKind() == 2
                && StringUtils.isBlank(bookItem.getCoverPath())
                && StringUtils.isBlank(bookItem.getPreviewPath())) {
            switch (bookItem.getReadStatus().ordinal()) {
                case 3:
                    _readingState.setBackgroundResource(R.drawable.h_library_read_background);
                    _readingState.setText(getResources().getString(R.string.h_library_read));
                    _readingState.setTextColor(getResources().getColor(R.color.h_read_border_text_color));
                    _percentPos.setText(getResources().getString(R.string.h_library_percent_pos, bookItem.getProgressPercent()));
                    _percentPos.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    _readingState.setBackgroundResource(R.drawable.h_library_reading_background);
                    _readingState.setText(getResources().getString(R.string.h_library_reading));
                    _readingState.setTextColor(getResources().getColor(R.color.h_honto_blue));
                    _percentPos.setText(getResources().getString(R.string.h_library_percent_pos, bookItem.getProgressPercent()));
                    _percentPos.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    _readingState.setBackgroundResource(R.drawable.h_library_unread_background);
                    _readingState.setText(getResources().getString(R.string.h_library_unread));
                    _readingState.setTextColor(getResources().getColor(R.color.h_unread_border_text_color));
                    _percentPos.setVisibility(View.GONE);
                    break;
                // For any other ordinal the badge keeps whatever text and style it already had,
                // yet it is still made visible below.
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
     * One download tick. Layout and drawable are rebuilt only when the item reports a change, and
     * the flag is cleared afterwards, so each change is applied once. Labels and progress are
     * refreshed on every tick.
     */
    private void monitoringDownload() {
        if (_item.isChangeDownloadState()) {
            changeProgressDrawable();
            changeDownloadLayout();
            _item.clearChangeDownloadState();
        }

        updateBookStateLayout();
        updateDownloadProgress();

        // Removing queued copies before posting keeps at most one pending tick, even if setItem
        // has also posted one.
        _handler.removeMessages(MessageHandler.MSG_MONITORING_DOWNLOAD);
        Message msgMonitoringDownload = _handler.obtainMessage(MessageHandler.MSG_MONITORING_DOWNLOAD);
        _handler.sendMessageDelayed(msgMonitoringDownload, MONITORING_DOWNLOAD_INTERVAL);
    }

    /**
     * One selection tick: the checkbox image is refreshed from isSelect, because the flag can
     * change elsewhere while the row stays bound.
     */
    private void monitoringSelect() {
        toggleCheckBoxIcon();

        _handler.removeMessages(MessageHandler.MSG_MONITORING_SELECT);
        Message msgMonitoringSelect = _handler.obtainMessage(MessageHandler.MSG_MONITORING_SELECT);
        _handler.sendMessageDelayed(msgMonitoringSelect, MONITORING_SELECTION_INTERVAL);
    }

    /**
     * Scales the cover uniformly to fit inside the thumbnail size minus a frame inset on each
     * side, using the smaller of the two axis ratios. For example, with a 90 by 120 pixel frame
     * and a 300 by 600 bitmap, the ratios are 0.3 and 0.2, so 0.2 wins and the result is 60 by
     * 120. The source is recycled only when a new bitmap was created, as Picasso expects of
     * transformations.
     */
    @Override
    public Bitmap transform(Bitmap bitmap) {
        // サムネイル画像のサイズ指定
        int frameWidth = getResources().getDimensionPixelSize(R.dimen.h_line_row_thumbnail_width) - getResources().getDimensionPixelSize(R.dimen.h_line_row_frame) * 2;
        int frameHeight = getResources().getDimensionPixelSize(R.dimen.h_line_row_thumbnail_height) - getResources().getDimensionPixelSize(R.dimen.h_line_row_frame) * 2;

        final float ratioHeight = frameHeight / (float) bitmap.getHeight();
        final float ratioWidth = frameWidth / (float) bitmap.getWidth();
        float ratio = Math.min(ratioWidth, ratioHeight);

        // Casting truncates, so each side can come out up to one pixel smaller than the exact
        // scaled size.
        int outWidth = (int) (bitmap.getWidth() * ratio);
        int outHeight = (int) (bitmap.getHeight() * ratio);

        Bitmap resized = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, false);
        if (resized != bitmap) {
            bitmap.recycle();
        }
        return resized;
    }

    // タイトルのダウンロード状態が変化しているか確認
    private void updateBookStateLayout() {
        BookItem bookItem = _item.getBook();

        if (bookItem.getDownloadStatus() != _bookState) {
            setThumbnailLabelForNewBook();
            setUpdate();

            _bookState = bookItem.getDownloadStatus();
        }
    }

    // ダウンロードプログレスの更新
    private void updateDownloadProgress() {
        int downloadProgress = _item.getDownloadProgress();
        String fileSizeString = BookUtil.formatFileSize(_item.getBook().getFileSize());

        int downloadState = _item.getDownloadState();

        if (downloadState == 2
                || downloadState == 3
                || downloadState == 4
                || downloadState == 5) {
            _downloadProgress.setMax(PROGRESS_MAX);
            if (_item.getDownloadProgress() != 0) {
                _downloadProgress.setProgress(downloadProgress);
            }
        }

        setDownloadProgressText(!_isMultipleContentsEditing, downloadProgress, fileSizeString, _item, _downloadProgressText);
    }

    /**
     * Resets every optional child to GONE, so a recycled row shows nothing from its previous item
     * until the layout setters turn on what applies.
     */
    private void preSetValue() {
        _bookLayout.setVisibility(View.GONE);
        _authorLayout.setVisibility(View.GONE);
        _thumbnailOverlay.setVisibility(View.GONE);
        _continuationsLabel.setVisibility(View.GONE);
        _newBookLabel.setVisibility(View.GONE);
        _freeBookLabel.setVisibility(View.GONE);
        _downloadLayout.setVisibility(View.GONE);
        _downloadProgressText.setVisibility(View.GONE);
        _browseLimitDateView.setVisibility(View.GONE);
        _downloadLimitDateView.setVisibility(View.GONE);
        _readingState.setVisibility(View.GONE);
        _percentPos.setVisibility(View.GONE);
        _bookCount.setVisibility(View.GONE);
        _downloadedIcon.setVisibility(View.GONE);
        _updateIcon.setVisibility(View.GONE);
        _fileSizeText.setVisibility(View.GONE);
        _rightLayout.setVisibility(View.GONE);
        _downloadStopIcon.setVisibility(View.GONE);
        _downloadResumeIcon.setVisibility(View.GONE);
        _nextIcon.setVisibility(View.GONE);
        _menuIcon.setVisibility(View.GONE);
        _selectIcon.setVisibility(View.GONE);
    }

    /**
     * Series summary row: title and byline, no dates or reading badge, a volume count from the
     * book's count and a next arrow instead of a menu or checkbox.
     */
    private void setSeriesLayout() {
        _bookLayout.setVisibility(View.VISIBLE);

        setBookTitle();
        setBookAuthor();

        _browseLimitDateView.setVisibility(View.GONE);
        _downloadLimitDateView.setVisibility(View.GONE);
        _readingState.setVisibility(View.GONE);
        _percentPos.setVisibility(View.GONE);

        _bookCount.setText(getContext().getString(R.string.h_library_count_unit, _item.getBook().book.count));
        _bookCount.setVisibility(View.VISIBLE);

        _fileSizeText.setVisibility(View.GONE);
        _downloadedIcon.setVisibility(View.GONE);
        _updateIcon.setVisibility(View.GONE);
        _rightLayout.setVisibility(View.VISIBLE);
        _nextIcon.setVisibility(View.VISIBLE);
        _menuIcon.setVisibility(View.GONE);
        _selectIcon.setVisibility(View.GONE);
    }

    /**
     * Starts the cover load. The frame backgrounds are reset first, because a recycled row may
     * carry a different background.
     */
    private void setThumbnail(ThumbnailPaths thumbnailPaths) {
        clearThumbnailBackGround();
        _thumbnailImage.setBackgroundResource(R.drawable.h_thumbnail_frame);
        _noThumbnailText.setBackgroundResource(R.drawable.h_thumbnail_frame);

        BookItem bookItem = _item.getBook();
        // The shared ThumbnailPaths object is pointed at this book by content id and purchase type
        // before any of its getters are read.
        thumbnailPaths.setPaths(bookItem.getContentId(), bookItem.getPurchaseType());

        if (thumbnailPaths.hasIcon()) {
            setVisibleThumbnail(true);
            // The same request is sent to the image view and to the Target: the view receives the
            // bitmap, while the Target adds the labels on success or falls back to text on
            // failure.
            RequestCreator request = Picasso.with(getContext()).load(new File(thumbnailPaths.getIconPath()));
            request.transform(this);
            request.into(_thumbnailImage);
            request.into(_target);
        } else {
            // Without an icon file, the overlay and labels are applied at once, since no load
            // callback will arrive.
            setVisibleThumbnail(false);
            setThumbnailAdditionalViewDisplay();
        }
    }

    /**
     * Applies the overlay and both kinds of thumbnail label; it runs after a successful load, or
     * at once when no icon exists.
     */
    private void setThumbnailAdditionalViewDisplay() {
        setThumbnailOverlay();
        setThumbnailLabelForNewBook();
        setThumbnailLabelForFreeBook();
    }

    /**
     * The free label requires a count of 1, FREE purchase type, version kind 2, no preview EPUB
     * and no continuation mark, so it never shows together with the continuation label.
     */
    private void setThumbnailLabelForFreeBook() {
        BookItem bookItem = _item.getBook();

        if (bookItem.book.count == 1 && bookItem.getPurchaseType() == PriceType.FREE
                && bookItem.getVersionKind() == 2
                && !bookItem.isPreviewEpub()
                && !_item.shouldShowContinuationsMark()) {
            _freeBookLabel.setVisibility(View.VISIBLE);
        } else {
            _freeBookLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The continuation mark wins over the new label. Otherwise, the new label shows for PURCHASE
     * items of version kind 2 whose browse limit date is blank.
     */
    private void setThumbnailLabelForNewBook() {
        final boolean isNewSerialBook = _item.shouldShowContinuationsMark();
        if (isNewSerialBook) {
            _continuationsLabel.setVisibility(View.VISIBLE);
            _newBookLabel.setVisibility(View.GONE);
        } else {
            _continuationsLabel.setVisibility(View.GONE);

            BookItem bookItem = _item.getBook();

            if (bookItem.getPurchaseType() == PriceType.PURCHASE
                    && bookItem.getVersionKind() == 2
                    && StringUtils.isBlank(bookItem.book.content.browseLimitDate)) {
                _newBookLabel.setVisibility(View.VISIBLE);
            } else {
                _newBookLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Version kind 1 covers the thumbnail with the overlay, in line with the dimmed text that rows
     * of that kind get.
     */
    private void setThumbnailOverlay() {
        int versionKind = _item.getBook().getVersionKind();
        if (versionKind == 1) {
            _thumbnailOverlay.setVisibility(View.VISIBLE);
        } else {
            _thumbnailOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * The update icon follows DRM state 2 alone; each caller decides whether the icon's area is in
     * view.
     */
    private void setUpdate() {
        BookItem bookItem = _item.getBook();

        if (bookItem.getDrmState() == 2) {
            _updateIcon.setVisibility(View.VISIBLE);
        } else {
            _updateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The thumbnail and fallback text are set for every row type before the layout for this row
     * type is filled.
     */
    private void setValue(ThumbnailPaths thumbnailPaths) {
        setThumbnail(thumbnailPaths);
        setNoThumbnailText();
        switch (getLayoutType()) {
            case AUTHOR:
                setAuthorLayout();
                break;
            case SERIES:
                setSeriesLayout();
                break;
            default:
                setBookLayout();
        }
    }

    private void clearThumbnailBackGround() {
        _thumbnailImage.setBackground(null);
    }

    /**
     * Exactly one of the image and the fallback text is visible after each call.
     */
    private void setVisibleThumbnail(boolean isVisible) {
        if (isVisible) {
            _thumbnailImage.setVisibility(View.VISIBLE);
            _noThumbnailText.setVisibility(View.GONE);
        } else {
            _thumbnailImage.setVisibility(View.GONE);
            _noThumbnailText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selected items get the filled checkbox icon and unselected items the outline icon; both
     * polling and layout code call this.
     */
    private void toggleCheckBoxIcon() {
        boolean isSelect = _item.isSelect();
        if (isSelect) {
            _selectIcon.setImageResource(R.drawable.h_check_box_icon_vector);
        } else {
            _selectIcon.setImageResource(R.drawable.h_check_box_outline_icon_vector);
        }
    }

    /**
     * Sort type 4 is tested first, so an item with that sort type is laid out as an author row
     * even when it is also a series summary.
     */
    private LayoutType getLayoutType() {
        if (_item.getSortType() == 4) {
            return LayoutType.AUTHOR;
        } else if (_item.isSeriesSummary()) {
            return LayoutType.SERIES;
        }

        return LayoutType.BOOK;
    }
}
