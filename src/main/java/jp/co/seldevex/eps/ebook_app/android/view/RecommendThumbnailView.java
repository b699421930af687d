/*
 * Draws one recommended item's cover tile and keeps its badges, overlays and download progress in
 * step with a LibraryItem. initialize looks up the child views and sizes them from the column
 * width, and it must run before setItem. setItem binds an item: it cancels any Picasso load and
 * monitor message left from the previous item, hides the overlays, and then fills in the cover,
 * text and download views. Picasso loads the cover file and scales it with transform, and once the
 * cover arrives the Target positions every overlay around it. For items whose book count is 1, a
 * Handler loop re-reads the item's download state and progress every MONITORING_DOWNLOAD_INTERVAL
 * ms.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import unnamed.BookViewerHelper;
import unnamed.DownloadStatus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import unnamed.PriceType;
import unnamed.StringUtils;
import unnamed.ThumbnailPaths;

/**
 * Shows one recommended item's cover with its status overlays, and implements Transformation so
 * loaded covers are scaled to fit inside the shadow frame.
 */
public class RecommendThumbnailView extends BaseThumbnailView implements Transformation {


    /*************************************************
     *  Members
     *************************************************/

    private LibraryItem _item = null;

    //--- Layouts
    private AQuery _aQuery = null;
    /**
     * Child views are looked up in initialize and stay null until then, so setItem, transform and
     * the Target callbacks all depend on initialize having run.
     */
    private FrameLayout _thumbnailParent = null;
    private FrameLayout _thumbnailShadow = null;
    private ImageView _thumbnailImage = null;
    private FrameLayout _noThumbnailLayout = null;
    private FrameLayout _summaryBookLayout = null;
    private FrameLayout _downloadedLayout = null;
    private FrameLayout _freeBookLayout = null;
    private FrameLayout _browseExpirationLayout = null;
    private FrameLayout _limitOverLayout = null;
    private FrameLayout _downloadLayout = null;
    private FrameLayout _downloadOverlay = null;
    private ProgressBar _downloadProgress = null;
    private TextView _downloadText = null;
    private ImageView _downloadStopIcon = null;

    //--- Width
    private int _columnWidth = 0;

    //--- downlaod monitoring
    private static final int MONITORING_DOWNLOAD_INTERVAL = 100; // msec
    /**
     * setMax uses this value, so the progress values set later are read on a 0 to 100 scale.
     */
    private static final int PROGRESS_MAX = 100;
    /**
     * Each view has one handler for its monitoring loop. setItem removes its messages and
     * monitoringDownload removes them before re-posting, so at most one MSG_MONITORING_DOWNLOAD is
     * queued at a time.
     */
    private ThumbnailMonitorHandler _handler = new ThumbnailMonitorHandler(this);
    /**
     * Holds the view only through a WeakReference, so a queued message does not keep a discarded
     * view alive.
     */
    public static class ThumbnailMonitorHandler extends Handler {

        //--- constant
        private final static int MSG_MONITORING_DOWNLOAD = 1;

        //--- members
        private final WeakReference<RecommendThumbnailView> _refView;

        //--- Constractor
        public ThumbnailMonitorHandler(RecommendThumbnailView view) {
            //--- Resister View
            this._refView = new WeakReference<RecommendThumbnailView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendThumbnailView view = _refView.get();
            // If the view has been collected, the message is dropped and the loop ends, because
            // nothing reschedules it.
            if (view == null) return;
            // Any Throwable from monitoringDownload is swallowed. The next message is posted at
            // the end of monitoringDownload, so a throw before that point stops the loop until
            // setItem starts it again.
            try {
                switch (msg.what) {
                case MSG_MONITORING_DOWNLOAD:
                    view.monitoringDownload();
                    break;
                }
            } catch (Throwable e) {
                // 握りつぶし
            }
        }
    }

    //--- image load
    private Target _target = new Target() {

        // Receives the bitmap already scaled by transform. The left padding centres it and the top
        // padding aligns it to the bottom: a 300x430 parent and a 290x350 bitmap give paddingLeft
        // 5 and paddingTop 80.
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            //--- 表紙画像の位置調整
            int paddingLeft = (_thumbnailParent.getWidth() - bitmap.getWidth()) / 2;
            int paddingTop = _thumbnailParent.getHeight() - bitmap.getHeight();

            //--- Apply
            setVisibleThumbnail(true);
            // Fits the shadow and overlays to the cover's bounds, then decides which of the
            // summary, downloaded, free and expiration badges to show.
            setLayoutPosition(paddingLeft, paddingTop);
            setLayoutDisplay();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // When the load fails, the no-thumbnail layout takes the image view's place.
            setVisibleThumbnail(false);
        }
    };


    /*************************************************
     *  Constructor
     *************************************************/

    public RecommendThumbnailView(Context context) {
        super(context);
    }

    public RecommendThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /*************************************************
     *  Public
     *************************************************/
    /**
     * Initialize
     * @param columnWidth
     */
    public void initialize(int columnWidth) {

        //--- lookup resources
        _aQuery = new AQuery(this);
        // AQuery is rooted at this view, so each id lookup finds a child of this tile. The
        // FrameLayout casts require the layout to declare these ids as FrameLayouts.
        _thumbnailParent
                = (FrameLayout) _aQuery.id(R.id.h_recommend_thumbnail_row_layout_parent)
                .getView();
        _thumbnailShadow = (FrameLayout) _aQuery.id(R.id.h_recommend_thumbnail_row_layout_shadow).getView();
        _thumbnailImage = _aQuery.id(R.id.h_recommend_thumbnail_row_thumbnail_view).getImageView();
        _noThumbnailLayout = (FrameLayout) _aQuery.id(R.id.h_recommend_thumbnail_row_layout_no_thumbnail).getView();
        _summaryBookLayout = (FrameLayout) _aQuery.id(R.id.h_recommend_thumbnail_row_layout_summary).getView();
        _downloadedLayout = (FrameLayout) _aQuery.id(R.id.h_recommend_thumbnail_row_layout_downloaded).getView();
        _freeBookLayout = (FrameLayout) _aQuery.id(R.id.h_recommend_thumbnail_row_layout_free).getView();
        _browseExpirationLayout = (FrameLayout) _aQuery.id(R.id.h_recommend_thumbnail_row_layout_browse_expiration).getView();
        _limitOverLayout = (FrameLayout) _aQuery.id(R.id.h_recommend_thumbnail_row_layout_limit_over).getView();
        _downloadLayout = (FrameLayout) _aQuery.id(R.id.h_recommend_thumbnail_row_layout_download).getView();
        _downloadOverlay = (FrameLayout) _aQuery.id(R.id.h_recommend_thumbnail_row_download_overlay).getView();
        _downloadProgress = _aQuery.id(R.id.h_recommend_thumbnail_row_download_progress).getProgressBar();
        _downloadStopIcon = _aQuery.id(R.id.h_recommend_thumbnail_row_download_stop_icon_view).getImageView();
        _downloadText = _aQuery.id(R.id.h_recommend_thumbnail_row_download_text).getTextView();

        //--- Set layout size
        setLayoutSize(columnWidth);
        // Kept for key(), so tiles at different column widths get different keys.
        _columnWidth = columnWidth;
    }

    /**
     * get unique Key.
     *
     * @return unique Key
     */
    @Override
    public String key() {
        // Joins the class name, the content id and the column width, with "_" between them. _item
        // must already be set by setItem, or this throws a NullPointerException.
        return this.getClass().getName() + "_" + _item.getBook().getContentId() + "_" + _columnWidth;
    }

    /**
     * setDownloadStopEventListener.
     *
     * @param item      LibraryItem
     * @param listener  ILibraryListListener
     */
    public void setDownloadStopEventListener(final LibraryItem item, final ILibraryListListener listener) {
        //--- listener
        if (_downloadStopIcon != null) {
            // Replaces any earlier click listener, so a recycled tile cancels the download of the
            // item it now shows. A null listener makes the click do nothing.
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
     * Set item.
     * @param item           LibraryItem
     * @param listener       ILibraryListListener
     * @param thumbnailPaths ThumbnailPaths
     */
    public void setItem(LibraryItem item, ILibraryListListener listener, ThumbnailPaths thumbnailPaths) {
        //--- Initialize
        _item = item;
        // Both Picasso requests made in setThumbnail are cancelled, so a slow load for the
        // previous item cannot land on this one.
        Picasso.with(getContext()).cancelRequest(_thumbnailImage);
        Picasso.with(getContext()).cancelRequest(_target);
        // Stops the previous item's monitoring loop before a new one may be started below.
        _handler.removeMessages(ThumbnailMonitorHandler.MSG_MONITORING_DOWNLOAD);
        this.setFocusable(false);

        //--- Set listener
        setDownloadStopEventListener(item, listener);

        //--- Reset values
        preSetValue();

        //--- set values to layouts
        setValue(thumbnailPaths);
        // Only single-book items (count 1) are monitored. The first check runs at once and then
        // reschedules itself every MONITORING_DOWNLOAD_INTERVAL ms.
        if (_item.getBook().book.count == 1) {
            //--- Start download monitoring
            Message msg = _handler.obtainMessage(ThumbnailMonitorHandler.MSG_MONITORING_DOWNLOAD);
            _handler.sendMessage(msg);
        }
    }

    /*************************************************
     *  Override/Implements.
     *************************************************/
    /**
     * transform
     *
     * @param src : Bitmap
     * @return scaled Bitmap
     */
    @Override
    public Bitmap transform(Bitmap src) {
        //--- 指定サイズに合わせて画像をリサイズする
        float resizeRate = 0.0F;
        //--- 表示領域(影のPaddingを除いた値)
        int maxWidth = _thumbnailParent.getWidth() - getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2;
        // Each bound is the parent's size minus the shadow width on both sides, so a 300x430
        // parent with a shadow of 5 gives a 290x420 box.
        int maxHeight = _thumbnailParent.getHeight() - getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2;

        // The smaller ratio is used so that both sides fit. A 580x700 cover gives wRate 0.5 and
        // hRate 0.6, so it is scaled by 0.5 to 290x350. Covers smaller than the box are scaled up
        // the same way.
        float wRate = (float) maxWidth / (float) src.getWidth();
        float hRate = (float) maxHeight / (float) src.getHeight();
        //--- リサイズ後の表紙画像が指定サイズに収まる場合
        resizeRate = Math.min(wRate, hRate);

        // Filtering is off, so the bitmap is scaled by nearest-neighbour sampling.
        Bitmap dst = Bitmap.createScaledBitmap(
                src,
                (int) ((float) src.getWidth() * resizeRate),
                (int) ((float) src.getHeight() * resizeRate),
                false
        );
        // createScaledBitmap can return the source itself when the size is unchanged, so only a
        // distinct source is recycled. This matches Picasso's Transformation contract of recycling
        // the input when a new bitmap is returned.
        if (dst != src) {
            src.recycle();
        }
        return dst;
    }


    /*************************************************
     *  Private
     *************************************************/
    private void setThumbnail(ThumbnailPaths thumbnailPaths) {
        //--- 本情報
        BookItem book = this._item.getBook();

        //--- 割り当て前に前の表紙を消す
        clearThumbnailBackGround();

        //--- 表紙パス取得
        thumbnailPaths.setPaths(book.getContentId(), book.getPurchaseType());
        // setPaths fills the paths for this content id and purchase type before hasIcon and
        // getIconPath are read.
        if (thumbnailPaths.hasIcon()) {
            //--- 表紙画像を割り当てる
            setVisibleThumbnail(true);
            RequestCreator request = Picasso.with(getContext())
                    .load(new File(thumbnailPaths.getIconPath()));
            // Two requests are made from one RequestCreator, and each applies transform. One shows
            // the cover in the ImageView; the other reaches _target so the overlays can be placed
            // from the scaled size.
            request.transform(this);
            request.into(_thumbnailImage);
            // _target is held in a field because Picasso keeps targets only through weak
            // references.
            request.into(_target);
        } else {
            //--- 表紙画像がないときはNoThumbnailを表示
            setVisibleThumbnail(false);
            int padding = getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow);

            //--- Apply
            setLayoutPosition(padding, padding*2);
            setLayoutDisplay();
        }

    }

    /**
     * Shows exactly one of the cover image and the no-thumbnail layout.
     */
    private void setVisibleThumbnail(boolean isContent) {
        if (isContent) {
            _thumbnailImage.setVisibility(VISIBLE);
            _noThumbnailLayout.setVisibility(GONE);
        } else {
            _thumbnailImage.setVisibility(GONE);
            _noThumbnailLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 表紙画像の背景をクリア
     */
    private void clearThumbnailBackGround() {
        _thumbnailImage.setBackground(null);
    }

    private void setFreeBookLayout() {
        //--- 無料コンテンツの場合、専用レイアウトを表示
        PriceType price = _item.getBook().getPurchaseType();
        if (price == PriceType.FREE) {
            _freeBookLayout.setVisibility(VISIBLE);
        } else {
            _freeBookLayout.setVisibility(GONE);
        }
    }

    private void setBrowseExpirationLayout() {
        BookItem book = _item.getBook();
        String limitTime = book.getCoverPath();
        // getCoverPath's value is compared as a date-time string against the current time
        // formatted by BookViewerHelper. Only single-book items with a non-blank value show either
        // the expiration badge or the limit-over badge.
        if (book.book.count == 1 && !StringUtils.isBlank(limitTime)) {
            // When isEarlierThan reports the stored value as earlier than now, the limit-over
            // badge replaces the expiration badge.
            boolean isOver = BookViewerHelper.isEarlierThan(limitTime, BookViewerHelper.formatDateTime(new Date()));
            if (isOver) {
                _browseExpirationLayout.setVisibility(GONE);
                _limitOverLayout.setVisibility(VISIBLE);
            } else {
                _browseExpirationLayout.setVisibility(VISIBLE);
                _limitOverLayout.setVisibility(GONE);
            }
        } else {
            _browseExpirationLayout.setVisibility(GONE);
            _limitOverLayout.setVisibility(GONE);
        }
    }

    private void setSummaryBookLayout() {
        //--- 巻数コンテンツの場合、専用レイアウトを作成
        BookItem book = this._item.getBook();
        // Items with a count above 1 show the summary overlay, which holds getPublisher's value
        // and the count formatted with h_library_count_unit.
        if (book.book.count > 1) {
            //--- collection
            _summaryBookLayout.setVisibility(VISIBLE);
            _aQuery.id(R.id.h_recommend_thumbnail_row_summary_title_view).text(book.getPublisher());
            _aQuery.id(R.id.h_recommend_thumbnail_row_summary_counter_view).text(getResources().getString(R.string.h_library_count_unit, book.book.count));
        } else {
            //--- book
            _summaryBookLayout.setVisibility(GONE);
        }
    }

    private void setDownloadedLayout() {
        BookItem book = this._item.getBook();
        // The downloaded mark needs both a single book and DOWNLOADED status.
        if (book.book.count == 1 && book.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
            _downloadedLayout.setVisibility(VISIBLE);
        } else {
            _downloadedLayout.setVisibility(GONE);
        }
    }

    private void setDownloadProgress() {
        //--- 蔵書、単巻コンテンツなら進捗バーを設定
        BookItem book = _item.getBook();
        // Only single books get a starting progress value, taken from getVolumeNumber; for other
        // items the bar keeps whatever it held before.
        if (book.book.count == 1) {
            _downloadProgress.setMax(PROGRESS_MAX);
            _downloadProgress.setProgress(_item.getBook().getVolumeNumber());
        }
    }

    private void changeProgressDrawable() {
        //--- 進捗バーのDrawableを差し替え
        Rect rect = _downloadProgress.getProgressDrawable().getBounds(); // 切り替え前のdrawableの領域情報を保存
        Drawable downloadDrawable;

        int state = _item.getDownloadState();
        // States 2, 3 and 4 use the downloading drawable and show the stop icon; every other state
        // uses the plain drawable and hides the icon.
        if (state == 2
                || state == 3
                || state == 4) {
            //--- stop icon
            downloadDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.h_library_downloading_progress, null);
            _downloadStopIcon.setVisibility(VISIBLE);
        } else {
            //--- non icon
            downloadDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.h_library_download_progress, null);
            _downloadStopIcon.setVisibility(GONE);
        }
        downloadDrawable.setBounds(rect); // Drawableの領域情報をrectから設定
        _downloadProgress.setProgressDrawable(downloadDrawable); // Drawableをセット

        //--- 進捗値を一度変更して元に戻す
        int progress = _downloadProgress.getProgress();
        // ProgressBar does nothing when setProgress gets the value it already holds. Moving the
        // value by one and back makes the new drawable paint at the current level.
        _downloadProgress.setProgress(progress + 1);
        _downloadProgress.setProgress(progress);
    }

    private void changeDownloadOverlay() {
        //--- Overlayの表示切替
        int state = _item.getDownloadState();
        // States 2 and 3 share one overlay and state 4 has its own. Every other state, state 5
        // included, uses the default overlay.
        if (state == 2
                || state == 3) {
            //--- stop icon
            Drawable overlayDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.h_thumbnail_downloading_overlay, null);
            setOverlayBackGround(overlayDrawable);
        } else if (state == 4) {
            //--- double overlay
            Drawable overlayDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.h_thumbnail_download_queing_overlay, null);
            setOverlayBackGround(overlayDrawable);
        } else {
            //--- overlay
            Drawable overlayDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.h_thumbnail_download_overlay, null);
            setOverlayBackGround(overlayDrawable);
        }
    }

    private void setOverlayBackGround(Drawable drawable) {
        _downloadOverlay.setBackground(drawable);
    }

    private void changeDownloadLayout() {
        //--- 蔵書、単巻コンテンツのレイアウト表示切替
        int state = this._item.getDownloadState();
        // States 2 to 5 show the progress area and overlay. In any other state, a single book
        // still shows them when its status is DOWNLOADING and the sort type is not 4.
        if (state == 2
                || state == 3
                || state == 4
                || state == 5) {
            //--- download progress and overlay
            _downloadLayout.setVisibility(VISIBLE);
            _downloadOverlay.setVisibility(VISIBLE);
        } else {
            BookItem book = this._item.getBook();
            if (_item.getSortType() != 4
                    && book.book.count == 1 && book.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
                //--- download progress and overlay
                _downloadLayout.setVisibility(VISIBLE);
                _downloadOverlay.setVisibility(VISIBLE);
            } else {
                // When the progress area is hidden, the downloaded mark is re-evaluated in its
                // place.
                _downloadLayout.setVisibility(GONE);
                //--- downloaded mark
                setDownloadedLayout();
            }
        }

        //--- set progress text
        setDownloadProgressText(true, _item, _downloadText);
    }

    /**
     * 監視処理
     */
    private void monitoringDownload() {
        //--- 状態が切り替わっている場合は背景透過処理の反映
        if (this._item.isChangeDownloadState()) {
            //--- change drawable
            changeProgressDrawable();
            //--- change overlay
            changeDownloadOverlay();
            //--- change layout
            changeDownloadLayout();
            //--- 反映したら状態を切り替え済フラグをOFFにする
            this._item.clearChangeDownloadState();
        }

        //--- progress update
        updateDownloadProgress();

        //--- Restart intervaler
        _handler.removeMessages(ThumbnailMonitorHandler.MSG_MONITORING_DOWNLOAD);
        // A state change is only redrawn when isChangeDownloadState is set, and the flag is
        // cleared afterwards, so each change is applied once; progress is refreshed on every tick.
        // Removing the message first keeps a single one queued before the next is posted.
        Message msg = _handler.obtainMessage(ThumbnailMonitorHandler.MSG_MONITORING_DOWNLOAD);
        _handler.sendMessageDelayed(msg, MONITORING_DOWNLOAD_INTERVAL);
    }

    /**
     * setLayoutSize.
     *
     * @param width int
     */
    private void setLayoutSize(int width) {
        // The cover width is the column width minus the side padding on both sides, the height is
        // 1.44 times that width, and the shadow is added on each side. For example, width 320,
        // side padding 10 and shadow 5 give a 300-pixel cover width and a 310x442 frame.
        ViewGroup.LayoutParams params = _thumbnailParent.getLayoutParams();
        int thumbnailWidth = width - (getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_padding_side) * 2);
        params.width = thumbnailWidth + (getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2);
        params.height = (int) (thumbnailWidth * 1.44) + (getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2);
        _thumbnailParent.setLayoutParams(params);

        //--- No Thumbnail text
        TextView textView = _aQuery.id(R.id.h_recommend_thumbnail_row_no_thumbnail_text_view).getTextView();
        // The no-thumbnail text size is an eighth of the frame width: 38.75 px for a 310 frame.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.width / 8f);

        //--- Set Download progress height.
        params = _downloadProgress.getLayoutParams();
        // The progress bar is 2.5% of the frame height: 11 px for a 442 frame.
        params.height = (int) (_thumbnailParent.getLayoutParams().height * 0.025f);
        _downloadProgress.setLayoutParams(params);
        //--- Set Summary title layout height and Text size.
        textView = _aQuery.id(R.id.h_recommend_thumbnail_row_summary_title_view).getTextView();
        params = textView.getLayoutParams();
        // The summary title takes a third of the frame height: 147 px for 442.
        params.height = _thumbnailParent.getLayoutParams().height / 3;
        textView.setLayoutParams(params);
        //--- Set Summary bottoms text sizes (Title, Counter, Progress text).
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _thumbnailParent.getLayoutParams().width / 10f);
        textView = _aQuery.id(R.id.h_recommend_thumbnail_row_summary_counter_view).getTextView();
        // The title, counter and progress text all use a tenth of the frame width: 31 px for 310.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _thumbnailParent.getLayoutParams().width / 10f);
        _downloadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _thumbnailParent.getLayoutParams().width / 10f);
        //--- Downloaded layout
        ImageView imageView = _aQuery.id(R.id.h_recommend_thumbnail_row_downloaded_icon_view).getImageView();
        params = imageView.getLayoutParams();
        // The downloaded icon and the stop icon are squares a quarter of the frame width: 77 px
        // for 310.
        params.width = params.height = (int) (_thumbnailParent.getLayoutParams().width / 4f);
        imageView.setLayoutParams(params);
        //--- Download stop layout
        params = _downloadStopIcon.getLayoutParams();
        params.width = params.height = (int) (_thumbnailParent.getLayoutParams().width / 4f);
        _downloadStopIcon.setLayoutParams(params);
        //--- Free & browse-expiration & limit-over layout
        imageView = _aQuery.id(R.id.h_recommend_thumbnail_row_free_icon_view).getImageView();
        params = imageView.getLayoutParams();
        // Each badge is half the frame width, and its height is the width divided by 1.75: 155x88
        // for a 310 frame.
        params.width = (int) (_thumbnailParent.getLayoutParams().width / 2f);
        params.height = (int) (params.width / 1.75f);
        imageView.setLayoutParams(params);
        imageView = _aQuery.id(R.id.h_recommend_thumbnail_row_browse_expiration_icon_view).getImageView();
        params = imageView.getLayoutParams();
        params.width = (int) (_thumbnailParent.getLayoutParams().width / 2f);
        params.height = (int) (params.width / 1.75f);
        imageView.setLayoutParams(params);
        imageView = _aQuery.id(R.id.h_recommend_thumbnail_row_limit_over_icon_view).getImageView();
        params = imageView.getLayoutParams();
        params.width = (int) (_thumbnailParent.getLayoutParams().width / 2f);
        params.height = (int) (params.width / 1.75f);
        imageView.setLayoutParams(params);
    }

    /**
     * setValue.
     * @param thumbnailPaths
     */
    private void setValue(ThumbnailPaths thumbnailPaths) {
        //--- set thumbnail
        setThumbnail(thumbnailPaths);
        //--- set No Thumbnail title
        setNoThumbnailText();
        //--- set download progress
        setDownloadProgress();
        //--- change download progress
        changeProgressDrawable();
        //--- change overlay
        changeDownloadOverlay();
        //--- change download layout
        changeDownloadLayout();
    }

    /**
     * setLayoutPosition.
     * @param x int
     * @param y int
     */
    private void setLayoutPosition(int x, int y) {
        int shadowWidth = getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow);
        // y is reduced by the shadow width first. The shadow frame is then inset by one more
        // shadow width on the left, top and right, so it surrounds the cover. With x 5, y 80 and
        // shadow 5, the shadow gets padding 0, 70, 0, 0 and each overlay gets 5, 75, 5, 5.
        y -= shadowWidth;
        _thumbnailShadow.setPadding(x - shadowWidth, y - shadowWidth, x - shadowWidth, 0);
        _noThumbnailLayout.setPadding(x, y, x, shadowWidth);
        _summaryBookLayout.setPadding(x, y, x, shadowWidth);
        _downloadedLayout.setPadding(x, y, x, shadowWidth);
        _freeBookLayout.setPadding(x, y, x, shadowWidth);
        _browseExpirationLayout.setPadding(x, y, x, shadowWidth);
        _limitOverLayout.setPadding(x, y, x, shadowWidth);
        _downloadLayout.setPadding(x, y, x, shadowWidth);
    }

    /**
     * set NoThumbnailText.
     */
    private void setNoThumbnailText() {
        //--- No Thumbnail用共通Viewを更新
        BookItem book = this._item.getBook();
        String title = "";
        // For collections, the no-thumbnail placeholder shows the publisher value; for single
        // items it shows the title.
        if (book.book.count > 1) {
            title = book.getPublisher();
        } else {
            title = book.getTitle();
        }
        _aQuery.id(R.id.h_recommend_thumbnail_row_no_thumbnail_text_view).getTextView().setText(title);
    }

    /**
     * preSetValue.
     */
    private void preSetValue() {
        // Hides the overlays before the new item is bound, so none carries over from a recycled
        // tile. setThumbnail sets the no-thumbnail layout separately.
        _summaryBookLayout.setVisibility(GONE);
        _downloadedLayout.setVisibility(GONE);
        _freeBookLayout.setVisibility(GONE);
        _browseExpirationLayout.setVisibility(GONE);
        _limitOverLayout.setVisibility(GONE);
        _downloadLayout.setVisibility(GONE);
    }

    /**
     * setLayoutDisplay.
     */
    private void setLayoutDisplay() {
        // Called from the Target callback or from the no-cover branch, so these badges are decided
        // once the cover's size is known.
        setSummaryBookLayout();
        setDownloadedLayout();
        setFreeBookLayout();
        setBrowseExpirationLayout();
    }

    /**
     * Update download progress value.
     */
    private void updateDownloadProgress() {
        //--- Downloading.
        int state = this._item.getDownloadState();
        // Progress is only pushed in states 2 to 5. A reported 0 leaves the bar at its previous
        // value.
        if (state == 2
                || state == 3
                || state == 4
                || state == 5) {
            //--- action.
            _downloadProgress.setMax(PROGRESS_MAX);
            if (this._item.getDownloadProgress() != 0) {
                _downloadProgress.setProgress(this._item.getDownloadProgress());
            }
        }
    }
}
