/*
 * Shows one book cell in a grid: a cover image or a fallback title box, a set of badge layers
 * drawn over it, and a download progress bar with its own overlay. Call initialize first, to look
 * up the child views and size them from the column width. Then call setItem for each item: it
 * cancels earlier loads and polling, hides every badge, fills in the values, and starts polling
 * loops on MonitorHandler that re-read download and selection state every 100 ms. The cover is
 * loaded through Picasso, scaled by transform, and placed by _target, which lines the badge layers
 * up with the loaded bitmap.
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
 * The view is its own Picasso Transformation, so the cover scaling in transform can read this
 * cell's measured size.
 */
public class LibraryThumbnailView extends BaseThumbnailView implements Transformation {
	private static final int MONITORING_DOWNLOAD_INTERVAL = 100;	/* 監視中ダウンロード情報の間隔（単位：ミリ秒） */
	private static final int MONITORING_SELECTION_INTERVAL = 100;/* 監視中選択情報の間隔（単位：ミリ秒） */
	private static final int PROGRESS_MAX = 100;	/* プログレスバーのMax値 */
    
	private LibraryItem _item = null;
    private AQuery _aQuery = null;

    private FrameLayout _thumbnailParent = null;
    private FrameLayout _thumbnailShadow = null;
    private ImageView	_thumbnailImage = null;
    private FrameLayout _noThumbnailLayout = null;
    private FrameLayout	_thumbnailOverlay = null;
    private FrameLayout	_summaryBookLayout = null;
    private FrameLayout	_downloadedLayout = null;
    private FrameLayout	_updateLayout = null;
    private FrameLayout	_continuationsLayout = null;
    private FrameLayout	_newBookLayout = null;
    private FrameLayout	_freeBookLayout = null;
    private FrameLayout	_browseExpirationLayout = null;
    private FrameLayout	_limitOverLayout = null;
    private FrameLayout _downloadLayout = null;
    private FrameLayout _downloadOverlay = null;
    private ProgressBar _downloadProgress = null;
    private TextView _downloadText = null;
    private ImageView	_downloadStopIcon = null;
    private FrameLayout _selectLayout = null;

    private boolean _isEditing = false;
    private boolean _isMultipleContentsEditing = false;
    
    /**
     * Last download status seen by updateBookStateLayout. It starts at NOT, so the first poll
     * re-checks the badges whenever the book's status differs from NOT.
     */
    private DownloadStatus _bookState = DownloadStatus.NOT;
    
    /**
     * Kept only for key(), so covers scaled for different column widths get different cache keys.
     */
    private int _columnWidth = 0;
    
    
    /**
     * Drives the two polling loops on the Looper of the thread that built the view. Each message
     * handler posts its next message itself, so each loop runs until setItem removes it or the
     * view is gone.
     */
    public static class MonitorHandler extends Handler {
        private static final int MSG_MONITORING_DOWNLOAD = 1;
        private static final int MSG_MONITORING_SELECT = 2;
        
        /**
         * A weak reference, so queued delayed messages do not keep a discarded view alive. Once
         * the view is collected, handleMessage does nothing and posts nothing, so the loop ends.
         */
        private final WeakReference<LibraryThumbnailView> _refView;
        
        public MonitorHandler(LibraryThumbnailView view) {
            this._refView = new WeakReference<LibraryThumbnailView>(view);
        }
        
        @Override
        public void handleMessage(Message msg) {
            LibraryThumbnailView view = this._refView.get();
            
            if (view != null) {
                // Any exception is dropped. A throw inside monitoringDownload or monitoringSelect
                // comes before the re-post, so that loop stops until the next setItem starts it
                // again.
                try {
                	int what = msg.what;
                    
                    switch (what) {
					case MSG_MONITORING_DOWNLOAD: {
                        runMonitoringDownload(view);
                        break;
					}
					case MSG_MONITORING_SELECT: {
						runMonitoringSelect(view);
                        break;
					}
                    }
                } catch (Throwable t) {
                }
            }
        }
    }
    
	/**
	 * Built during field initialisation, before any constructor body runs, so it binds to the
	 * constructing thread's Looper.
	 */
	private MonitorHandler _handler = new MonitorHandler(this);

	public LibraryThumbnailView(Context context) {
		super(context);
	}
    
	public LibraryThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
	public LibraryThumbnailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * These static wrappers let the handler and the anonymous Target reach the private instance
     * methods.
     */
    public static void runMonitoringDownload(LibraryThumbnailView view)
    {
    	view.monitoringDownload();
    }
    
    public static void runMonitoringSelect(LibraryThumbnailView view)
    {
        view.monitoringSelect();
    }
    
    public static void runSetLayoutDisplay(LibraryThumbnailView view)
    {
    	view.setLayoutDisplay();
    }
    
    public static void runSetVisibleThumbnail(LibraryThumbnailView view)
    {
    	final boolean VISIBLE = true;
    	
    	view.setVisibleThumbnail(VISIBLE);
    }
    
	public static void runSetLayoutPosition(LibraryThumbnailView view, int offsetX, int offsetY)
    {
        view.setLayoutPosition(offsetX, offsetY);
    }
    
    public static FrameLayout getThumbnailParent(LibraryThumbnailView view)
    {
    	return view._thumbnailParent;
    }
    
    /**
     * Must run after the row layout is inflated and before setItem. Every field below comes from
     * child ids in that layout, and setItem and its helpers use them without null checks, except
     * _downloadStopIcon.
     */
    public void initialize(int columnWidth) {
    	_aQuery = new AQuery(this);
    	
		_thumbnailParent = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_parent).getView();
		_thumbnailShadow = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_shadow).getView();
		_thumbnailImage = _aQuery.id(R.id.h_library_thumbnail_row_thumbnail_view).getImageView();
		_noThumbnailLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_no_thumbnail).getView();
		_thumbnailOverlay = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_thumbnail_overlay).getView();
		_summaryBookLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_summary).getView();
		_downloadedLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_downloaded).getView();
		_updateLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_update).getView();
		_continuationsLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_continuations).getView();
    	_newBookLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_new).getView();
    	_freeBookLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_free).getView();
    	_browseExpirationLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_browse_expiration).getView();
    	_limitOverLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_limit_over).getView();
    	_downloadLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_download).getView();
		_downloadOverlay = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_download_overlay).getView();
		_downloadProgress = _aQuery.id(R.id.h_library_thumbnail_row_download_progress).getProgressBar();
		_downloadText = _aQuery.id(R.id.h_library_thumbnail_row_download_text).getTextView();
		_downloadStopIcon = _aQuery.id(R.id.h_library_thumbnail_row_download_stop_icon_view).getImageView();
    	_selectLayout = (FrameLayout)_aQuery.id(R.id.h_library_thumbnail_row_layout_select).getView();
		
    	setLayoutSize(columnWidth);
		
		_columnWidth = columnWidth;
    }

    /**
     * Example with a 300 px column, 10 px side padding and a 4 px shadow: width is 280, the parent
     * becomes 288 wide and (int)(280*1.44)+8 = 411 tall, and the fallback title text is 288/8 = 36
     * px.
     */
    private void setLayoutSize(int columnWidth) {
		ViewGroup.LayoutParams layoutParamsParent = _thumbnailParent.getLayoutParams();
		int width = columnWidth - (getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_padding_side) * 2);
		layoutParamsParent.width = width + (getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2);
		layoutParamsParent.height = (int)(width * 1.44) + (getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2);
		
		_thumbnailParent.setLayoutParams(layoutParamsParent);
		
		TextView title = _aQuery.id(R.id.h_library_thumbnail_row_no_thumbnail_text_view).getTextView();
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutParamsParent.width / 8.0f);
		ViewGroup.LayoutParams layoutParams = _downloadProgress.getLayoutParams();
		// With the 411 px example, the bar is (int)(411*0.025) = 10 px tall.
		layoutParams.height = (int)(layoutParamsParent.height * 0.025f);
		_downloadProgress.setLayoutParams(layoutParams);
		
		TextView countersTitle = _aQuery.id(R.id.h_library_thumbnail_row_summary_title_view).getTextView();
		layoutParams = countersTitle.getLayoutParams();
		// The summary title takes a third of the cell height, 137 px in the example, and both
		// summary texts are 288/10 = 28.8 px.
		layoutParams.height = layoutParamsParent.height / 3;
		countersTitle.setLayoutParams(layoutParams);
		countersTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutParamsParent.width / 10.0f);
		TextView counters = _aQuery.id(R.id.h_library_thumbnail_row_summary_counter_view).getTextView();
		counters.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutParamsParent.width / 10.0f);
		
		title = _downloadText;
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutParamsParent.width / 10.0f);
		
		// The square icons (downloaded, stop, select) are a quarter of the parent width, 72 px in
		// the example.
		ImageView image = _aQuery.id(R.id.h_library_thumbnail_row_downloaded_icon_view).getImageView();
		layoutParams = image.getLayoutParams();
		layoutParams.width = (int)(layoutParamsParent.width / 4.0f);
		layoutParams.height = layoutParams.width;
		image.setLayoutParams(layoutParams);
		
        image = _downloadStopIcon;
        layoutParams = image.getLayoutParams();
        layoutParams.width = (int)(layoutParamsParent.width / 4.0f);
        layoutParams.height = layoutParams.width;
        image.setLayoutParams(layoutParams);

		// The badge icons are half the parent width at a 1.75:1 ratio: 144 px by (int)(144/1.75) =
		// 82 px in the example.
		image = _aQuery.id(R.id.h_library_thumbnail_row_continuations_icon_view).getImageView();
		layoutParams = image.getLayoutParams();
		layoutParams.width = (int)(layoutParamsParent.width / 2.0f);
		layoutParams.height = (int)(layoutParams.width / 1.75f);
		image.setLayoutParams(layoutParams);
		
		image = _aQuery.id(R.id.h_library_thumbnail_row_new_icon_view).getImageView();
		layoutParams = image.getLayoutParams();
		layoutParams.width = (int)(layoutParamsParent.width / 2.0f);
		layoutParams.height = (int)(layoutParams.width / 1.75f);
		image.setLayoutParams(layoutParams);
		
		image = _aQuery.id(R.id.h_library_thumbnail_row_free_icon_view).getImageView();
		layoutParams = image.getLayoutParams();
		layoutParams.width = (int)(layoutParamsParent.width / 2.0f);
		layoutParams.height = (int)(layoutParams.width / 1.75f);
		image.setLayoutParams(layoutParams);
		
		image = _aQuery.id(R.id.h_library_thumbnail_row_browse_expiration_icon_view).getImageView();
		layoutParams = image.getLayoutParams();
		layoutParams.width = (int)(layoutParamsParent.width / 2.0f);
		layoutParams.height = (int)(layoutParams.width / 1.75f);
		image.setLayoutParams(layoutParams);
		
		image = _aQuery.id(R.id.h_library_thumbnail_row_limit_over_icon_view).getImageView();
		layoutParams = image.getLayoutParams();
		layoutParams.width = (int)(layoutParamsParent.width / 2.0f);
		layoutParams.height = (int)(layoutParams.width / 1.75f);
		image.setLayoutParams(layoutParams);
		
		image = _aQuery.id(R.id.h_library_thumbnail_row_select_icon_view).getImageView();
		layoutParams = image.getLayoutParams();
		layoutParams.width = (int)(layoutParamsParent.width / 4.0f);
		layoutParams.height = layoutParams.width;
		image.setLayoutParams(layoutParams);
    }
    
    /**
     * Picasso's cache key for the transformed bitmap. It needs _item to be set, so it only works
     * after setItem. Adding _columnWidth stops a bitmap scaled for one grid size from being reused
     * at another.
     */
    @Override
    public String key()
    {
    	return this.getClass().getName() + "_" + _item.getBook().getContentId() + "_" + _columnWidth;
    }

    /**
     * Can be called again on the same view for a different item, so it first clears everything the
     * previous item started.
     */
    public void setItem(final LibraryItem item, boolean isEditing, boolean isMultipleContentsEditing,
						final ILibraryListListener listener, final ThumbnailPaths paths)
    {
		_item = item;
		
		// Cancels both the ImageView load and the Target load. Otherwise a slow load for the
		// previous item could draw its cover, or move its badges, on this item.
		Picasso.with(getContext()).cancelRequest(_thumbnailImage);
		Picasso.with(getContext()).cancelRequest(_target);
    	
    	_isEditing = isEditing;
    	_isMultipleContentsEditing = isMultipleContentsEditing;
    	
    	// Removes queued polls so the loops below do not run twice over.
    	_handler.removeMessages(MonitorHandler.MSG_MONITORING_DOWNLOAD);
		_handler.removeMessages(MonitorHandler.MSG_MONITORING_SELECT);
		
		setFocusable(false);

		setDownloadStopEventListener(item, listener);
        
		// preSetValue must come before setValue. The setters in setValue turn layers on
		// selectively, and some layers are only re-set after the bitmap loads, so they stay hidden
		// until then.
		preSetValue();
        
		setValue(paths);

		// Multiple-contents editing runs both loops. Plain viewing runs only the download loop,
		// and not for sort type 4 or series summaries. Single editing runs only the selection
		// loop.
		if (_isMultipleContentsEditing == true) {
	        Message monitoringDownloadMessage = _handler.obtainMessage(MonitorHandler.MSG_MONITORING_DOWNLOAD);
	        _handler.sendMessage(monitoringDownloadMessage);
            
	        Message monitoringSelectMessage = _handler.obtainMessage(MonitorHandler.MSG_MONITORING_SELECT);
			_handler.sendMessage(monitoringSelectMessage);
	        
		} else if (_isEditing == false) {
	        if (_item.getSortType() != 4
			 && _item.isSeriesSummary() == false) {
		        Message monitoringDownloadMessage = _handler.obtainMessage(MonitorHandler.MSG_MONITORING_DOWNLOAD);
		        _handler.sendMessage(monitoringDownloadMessage);
	        }
		} else {
			Message monitoringSelectMessage = _handler.obtainMessage(MonitorHandler.MSG_MONITORING_SELECT);
			_handler.sendMessage(monitoringSelectMessage);
		}
    }
    
	/**
	 * Sets the baseline state in which every badge and the download layer are hidden. The
	 * thumbnail image and the fallback layout are left for setVisibleThumbnail.
	 */
	private void preSetValue() {
    	_thumbnailOverlay.setVisibility(View.GONE);
    	_summaryBookLayout.setVisibility(View.GONE);
    	_downloadedLayout.setVisibility(View.GONE);
    	_updateLayout.setVisibility(View.GONE);
    	_continuationsLayout.setVisibility(View.GONE);
    	_newBookLayout.setVisibility(View.GONE);
    	_freeBookLayout.setVisibility(View.GONE);
    	_browseExpirationLayout.setVisibility(View.GONE);
    	_limitOverLayout.setVisibility(View.GONE);
    	_downloadLayout.setVisibility(View.GONE);
    	_selectLayout.setVisibility(View.GONE);
	}

    /**
     * Order matters: setThumbnail may run setLayoutDisplay right away when there is no icon, and
     * changeDownloadLayout may then override the downloaded, update and new badges again.
     */
    private void setValue(final ThumbnailPaths paths)
    {
		setThumbnail(paths);
    	setNoThumbnailText();
    	setDownloadProgress();
        changeProgressDrawable();
        changeDownloadOverlay();
        changeDownloadLayout();
    }

    /**
     * The click listener captures this item and listener, so calling this again on the same view
     * replaces the previous item's handler.
     */
    public void setDownloadStopEventListener(final LibraryItem item, final ILibraryListListener listener) {
        if (_downloadStopIcon != null) {
        	_downloadStopIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
        			if (listener != null) {
        				listener.onCancelContentDownload(item);
        			}
        		}
        	});
        }
    }
    
    /**
     * Sort type 4 shows the author's name, series summaries the series name, and other items show
     * the title.
     */
    private void setNoThumbnailText()
    {
        final BookItem item = _item.getBook();
        String titleName = "";

    	if (_item.getSortType() == 4) {
    		titleName = item.getReadingId();
    	} else {
    		if (_item.isSeriesSummary() == true) {
    			titleName = item.getSeriesName();
    		} else {
    			titleName = item.getTitle();
    		}
    	}
        
    	// The text is set even when a cover exists, so onBitmapFailed can reveal the fallback
    	// layout with the right title.
    	TextView textView = _aQuery.id(R.id.h_library_thumbnail_row_no_thumbnail_text_view).getTextView();
		textView.setText(titleName);
	}
    
    /**
     * Summaries keep whatever progress the bar already had. Other items start from the book's
     * volume number value until updateDownloadProgress reports a non-zero value.
     */
    private void setDownloadProgress() {
        if (_item.isSeriesSummary() == false) {
        	_downloadProgress.setMax(PROGRESS_MAX);
            int process = _item.getBook().getVolumeNumber();
            _downloadProgress.setProgress(process);
        }
    }
    
    /**
     * Hidden while editing, for sort type 4 and for series summaries. It shows only when the
     * book's update status equals 2.
     */
    private void setUpdateLayout() {
        if (_isEditing == true) {
        	_updateLayout.setVisibility(View.GONE);
        } else {
            if (_item.getSortType() == 4) {
            	_updateLayout.setVisibility(View.GONE);
            } else {
                final BookItem item = _item.getBook();
                
            	if (_item.isSeriesSummary() == false
                 && item.getUpdateStatus() == 2) {
            		_updateLayout.setVisibility(View.VISIBLE);
            	} else {
            		_updateLayout.setVisibility(View.GONE);
            	}
            }
        }
    }
    
    /**
     * Uses the same rules as setUpdateLayout, but the badge shows when the book's download status
     * is DOWNLOADED.
     */
    private void setDownloadedLayout() {
        if (_isEditing == true) {
        	_downloadedLayout.setVisibility(View.GONE);
        } else {
            if (_item.getSortType() == 4) {
            	_downloadedLayout.setVisibility(View.GONE);
            } else {
                final BookItem item = _item.getBook();
                
            	if (_item.isSeriesSummary() == false
                 && item.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
            		_downloadedLayout.setVisibility(View.VISIBLE);
            	} else {
            		_downloadedLayout.setVisibility(View.GONE);
            	}
            }
        }
    }
	
    /**
     * Sort type 4 always shows the summary block, using the author's name in place of the series name.
     */
    private void setSummaryBookLayout() {
        final BookItem item = _item.getBook();

        if (_item.getSortType() != 4) {
        	if (_item.isSeriesSummary() == true) {
        		_summaryBookLayout.setVisibility(View.VISIBLE);
        		_aQuery.id(R.id.h_library_thumbnail_row_summary_title_view).text(item.getSeriesName());
        		// The counter text comes from the formatted string resource, filled with the
        		// book's count.
        		_aQuery.id(R.id.h_library_thumbnail_row_summary_counter_view).text(getResources().getString(R.string.h_library_count_unit, item.book.count));
        	}
        	else {
        		_summaryBookLayout.setVisibility(View.GONE);
        	}
        } else {
    		_summaryBookLayout.setVisibility(View.VISIBLE);
    		_aQuery.id(R.id.h_library_thumbnail_row_summary_title_view).text(item.getReadingId());
    		_aQuery.id(R.id.h_library_thumbnail_row_summary_counter_view).text(getResources().getString(R.string.h_library_count_unit, item.book.count));
        }
    }
	
    /**
     * The continuations mark takes priority. When it shows, the new badge is always hidden,
     * whatever the other conditions say.
     */
    private void setNewBookLayout() {
        if (_item.shouldShowContinuationsMark() == true) {
        	_continuationsLayout.setVisibility(View.VISIBLE);
        	_newBookLayout.setVisibility(View.GONE);
        }
        else {
        	_continuationsLayout.setVisibility(View.GONE);
            final BookItem item = _item.getBook();
            
        	// All four conditions must hold: a purchased book, version kind 2, no last-read date
        	// and a blank cover path.
        	if (item.getPurchaseType() == PriceType.PURCHASE
             && item.getVersionKind() == 2
             && StringUtils.isBlank(item.book.content.lastReadDate) == true
             && StringUtils.isBlank(item.getCoverPath()) == true) {
        		_newBookLayout.setVisibility(View.VISIBLE);
        	}
        	else {
        		_newBookLayout.setVisibility(View.GONE);
        	}
        }
    }

    private void setFreeBookLayout() {
        final BookItem item = _item.getBook();
        
    	// Also hidden whenever the continuations mark shows, so the free badge and the
    	// continuations badge never appear together.
    	if (item.getPurchaseType() == PriceType.FREE
         && item.getVersionKind() == 2
         && item.isPreviewEpub() == false
         && _item.shouldShowContinuationsMark() == false) {
    		_freeBookLayout.setVisibility(View.VISIBLE);
    	}
    	else {
    		_freeBookLayout.setVisibility(View.GONE);
    	}
    }

    /**
     * The overlay shows only for version kind 1.
     */
    private void setThumbnailOverlay() {
        final BookItem item = _item.getBook();
        
    	if (item.getVersionKind() == 1) {
    		_thumbnailOverlay.setVisibility(View.VISIBLE);
    	}
    	else {
    		_thumbnailOverlay.setVisibility(View.GONE);
    	}
    }
    
    /**
     * At most one of the two layers shows: both are hidden for summaries or a blank value, the
     * limit-over layer when the value is earlier than now, and the expiration layer otherwise.
     */
    private void setBrowseExpirationLayout() {
        String expirationDateTime = _item.getBook().getCoverPath();
    	
    	if (_item.isSeriesSummary() == true
         || StringUtils.isBlank(expirationDateTime) == true) {
    		_browseExpirationLayout.setVisibility(View.GONE);
        	_limitOverLayout.setVisibility(View.GONE);
    	}
    	else {
			// Formats the current time with the same helper used for the comparison, so both
			// strings are compared in one format.
			String current = BookViewerHelper.formatDateTime(new Date());
			
    		if (BookViewerHelper.isEarlierThan(expirationDateTime, current) == true) {
        		_browseExpirationLayout.setVisibility(View.GONE);
            	_limitOverLayout.setVisibility(View.VISIBLE);
    		}
    		else {
        		_browseExpirationLayout.setVisibility(View.VISIBLE);
            	_limitOverLayout.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * The select mark shows only in an editing mode and only for a selected item. monitoringSelect
     * later keeps it up to date.
     */
    private void setSelectLayout() {
    	if (_isEditing == true
         || _isMultipleContentsEditing == true) {
    		if (_item.isSelect() == true) {
    			_selectLayout.setVisibility(View.VISIBLE);
    		}
    		else {
    			_selectLayout.setVisibility(View.GONE);
    		}
    	}
    	else {
    		_selectLayout.setVisibility(View.GONE);
    	}
    }

    private void setVisibleThumbnail(boolean isImageView) {
		if (isImageView == true) {
    		_thumbnailImage.setVisibility(View.VISIBLE);
    		_noThumbnailLayout.setVisibility(View.GONE);
		}
		else {
    		_thumbnailImage.setVisibility(View.GONE);
    		_noThumbnailLayout.setVisibility(View.VISIBLE);
		}
    }

    /**
     * When an icon exists, badge layout is deferred to _target.onBitmapLoaded, because the overlay
     * padding depends on the loaded bitmap size. onBitmapFailed shows the no-thumbnail layout, and
     * the badges stay hidden as preSetValue left them.
     */
    private void setThumbnail(final ThumbnailPaths paths)
    {
        final BookItem item = _item.getBook();

    	clearThumbnailBackGround();
    	
    	paths.setPaths(item.getContentId(), item.getPurchaseType());
        
        // With an icon, the badges are placed later by _target.onBitmapLoaded, once the bitmap
        // size is known.
        if (paths.hasIcon() == true) {
        	setVisibleThumbnail(true);
            
            // One request loads the cover into both the ImageView, which displays it, and _target,
            // which receives the same scaled bitmap to position the badges.
            RequestCreator request = Picasso.with(getContext()).load(new File(paths.getIconPath()));

            // Makes Picasso call transform on this view, scaling the cover to fit inside the
            // shadow border.
            request.transform(this);
            request.into(_thumbnailImage);
            // _target is held in a field because Picasso keeps only a weak reference to a Target.
            // A local anonymous Target could be collected before its callback runs.
            request.into(_target);
        } else {
        	setVisibleThumbnail(false);
        	
    		int shadowSize = getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow);
    		// With no cover, offsets of s and 2s (s is the shadow size) give the shadow zero
    		// padding and every badge layer padding s on all sides, so the badges fill the inner
    		// area inside the shadow.
    		setLayoutPosition(shadowSize, shadowSize * 2);
    		setLayoutDisplay();
    	}
    }
	
	/**
	 * Re-runs every badge setter. It is called without an icon from setThumbnail and after a load
	 * from onBitmapLoaded, so it must be safe to repeat.
	 */
	private void setLayoutDisplay() {
    	setThumbnailOverlay();
    	setSummaryBookLayout();
    	setDownloadedLayout();
    	setUpdateLayout();
    	setNewBookLayout();
    	setFreeBookLayout();
		setBrowseExpirationLayout();
    	setSelectLayout();
	}
	
	/**
	 * offsetX is the horizontal gap on each side and offsetY the gap above the image. Example: a
	 * 288x411 parent, a 280x400 bitmap and a 4 px shadow give offsets 4 and 11, so the badges get
	 * padding 4, 7, 4, 4 and cover exactly the 280x400 bottom-aligned image.
	 */
	private void setLayoutPosition(int offsetX, int offsetY) {
		int rowShadow = getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow);

		// The shadow is pulled out by one shadow width on the sides and two on top, with no bottom
		// padding. In the example that gives 0, 3, 0, 0.
		_thumbnailShadow.setPadding(
				offsetX - rowShadow,
				offsetY - rowShadow - rowShadow,
				offsetX - rowShadow,
				0);
		
		_noThumbnailLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
    	
		_thumbnailOverlay.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
		
		_summaryBookLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
		
		_downloadedLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
		
		_updateLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
	
		_continuationsLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);

		_newBookLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
	
		_freeBookLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
		
		_browseExpirationLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
		
		_limitOverLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
		
		_downloadLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
		
		_selectLayout.setPadding(
				offsetX,
				offsetY - rowShadow,
				offsetX,
				rowShadow);
	}
	
	private void clearThumbnailBackGround() {
		// Removes any background left by an earlier item before the new cover loads.
		_thumbnailImage.setBackground(null);
	}
	
	private void setOverlayBackGround(Drawable drawable) {
		_downloadOverlay.setBackground(drawable);
	}
	
	private void changeDownloadOverlay() {
        final int STATUS = _item.getDownloadState();
        Drawable overlay = null;
        
        // States 2 and 3 share the downloading overlay, state 4 has its own, and every other
        // state, including 5, gets the default overlay.
        switch (STATUS) {
		case 2:
		case 3:
			overlay = ResourcesCompat.getDrawable(getResources(), R.drawable.h_thumbnail_downloading_overlay, null);
			break;

		case 4:			/* ダウンロード待ち */
			overlay = ResourcesCompat.getDrawable(getResources(), R.drawable.h_thumbnail_download_queing_overlay, null);
			break;
			
		default:
			overlay = ResourcesCompat.getDrawable(getResources(), R.drawable.h_thumbnail_download_overlay, null);
			break;
        }
        
        setOverlayBackGround(overlay);
	}
	
	private void changeProgressDrawable() {
        final int STATUS = _item.getDownloadState();
        Drawable progress = null;
        // The current bounds are kept because a drawable fresh from resources has empty bounds and
        // would not draw until the next layout.
        Rect bounds =_downloadProgress.getProgressDrawable().getBounds();
        
        switch (STATUS) {
		case 2:
		case 3:
		case 4:			/* ダウンロード待ち */
			progress = ResourcesCompat.getDrawable(getResources(), R.drawable.h_library_downloading_progress, null);
			// The stop icon stays hidden during multiple-contents editing, but is still hidden in
			// the default branch, so it always matches the latest state.
			if (_isMultipleContentsEditing == false) {
				_downloadStopIcon.setVisibility(View.VISIBLE);
			}
			break;

		default:
			progress = ResourcesCompat.getDrawable(getResources(), R.drawable.h_library_download_progress, null);
			_downloadStopIcon.setVisibility(View.GONE);
			break;
        }
        
        if (progress != null) {
        	progress.setBounds(bounds);
        	
        	_downloadProgress.setProgressDrawable(progress);
        }
        
        //描画することを確実にするため強制リフレッシュ
        final int CURRENT_PROGRESS = _downloadProgress.getProgress();
    	// ProgressBar ignores setting the value it already has, so the value is moved and then
    	// restored to make the new drawable repaint.
    	_downloadProgress.setProgress(CURRENT_PROGRESS + 1);
    	_downloadProgress.setProgress(CURRENT_PROGRESS);
	}
	
	private void changeDownloadLayout() {
        final int STATUS = _item.getDownloadState();
        
        // Summaries and sort type 4 return early, so the download layer stays hidden from
        // preSetValue and the progress text is not updated.
        if (_item.isSeriesSummary() == true || _item.getSortType() == 4) {
        	return;
        }
        
        switch (STATUS) {
		case 2:
		case 3:
		case 4:			/* ダウンロード待ち */
		case 5:
	    	_downloadLayout.setVisibility(View.VISIBLE);
	    	_downloadOverlay.setVisibility(View.VISIBLE);

	        break;
			
		default:
			// A book whose status is DOWNLOADING still shows the download layer even when the item
			// state is outside 2 to 5.
			BookItem item = _item.getBook();
			
			if (item.getDownloadStatus() == DownloadStatus.DOWNLOADING
	        && _item.getSortType() != 4
	        && _item.isSeriesSummary() == false) {
		    	_downloadLayout.setVisibility(View.VISIBLE);
		    	_downloadOverlay.setVisibility(View.VISIBLE);
			}
			else {
		    	// When the download layer hides, the three status badges are re-evaluated, because
		    	// a finished or cancelled download can change them.
		    	_downloadLayout.setVisibility(View.GONE);
		    	setNewBookLayout();
		    	setDownloadedLayout();
		    	setUpdateLayout();
			}
			
			break;
        }
        
        // Passes true unless in multiple-contents editing.
        setDownloadProgressText(_isMultipleContentsEditing ? false : true, _item, _downloadText);
	}
	
	/**
	 * Runs every MONITORING_DOWNLOAD_INTERVAL ms. The drawable, overlay and layout are rebuilt
	 * only when the item reports a state change, and that flag is cleared afterwards so the next
	 * tick skips the rebuild.
	 */
	private void monitoringDownload() {
		if (_item.isChangeDownloadState() == true) {
			changeProgressDrawable();
			changeDownloadOverlay();
			changeDownloadLayout();
			_item.clearChangeDownloadState();
		}
		
		updateBookStateLayout();
		updateDownloadProgress();
		
		// Removes any pending tick before posting the next, so only one download poll is queued at
		// a time.
		_handler.removeMessages(MonitorHandler.MSG_MONITORING_DOWNLOAD);
        Message msg = _handler.obtainMessage(MonitorHandler.MSG_MONITORING_DOWNLOAD);
        _handler.sendMessageDelayed(msg, MONITORING_DOWNLOAD_INTERVAL);
	}
	
	/**
	 * Runs every MONITORING_SELECTION_INTERVAL ms and mirrors the item's selection flag, so
	 * selection changes made elsewhere show up without another setItem.
	 */
	private void monitoringSelect() {
		if (_item.isSelect() == true) {
			_selectLayout.setVisibility(View.VISIBLE);
		} else {
			_selectLayout.setVisibility(View.GONE);
		}
		
		_handler.removeMessages(MonitorHandler.MSG_MONITORING_SELECT);
        Message msg = _handler.obtainMessage(MonitorHandler.MSG_MONITORING_SELECT);
        _handler.sendMessageDelayed(msg, MONITORING_SELECTION_INTERVAL);
	}
	
	private void updateDownloadProgress() {
        final int STATUS = _item.getDownloadState();

        switch (STATUS) {
		case 2:
		case 3:
		case 4:			/* ダウンロード待ち */
		case 5:
        	_downloadProgress.setMax(PROGRESS_MAX);

            final int PROGRESS = _item.getDownloadProgress();
            
            // A reported progress of 0 is skipped, so the bar keeps its earlier value, for example
            // from setDownloadProgress, until real progress arrives.
            if (PROGRESS != 0) {
                _downloadProgress.setProgress(PROGRESS);
            }
			
	        break;
			
		default:
			break;
        }
	}
        
	/**
	 * Re-runs the new and update badges only when the book's download status has changed since the
	 * last poll, and then stores the new status.
	 */
	private void updateBookStateLayout() {
		BookItem book = _item.getBook();
		
		if (book.getDownloadStatus() != _bookState) {
			setNewBookLayout();
			setUpdateLayout();
			
			_bookState = book.getDownloadStatus();
		}
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int contentsWidth = _thumbnailParent.getWidth();
    	contentsWidth -= (getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2);

		int contentsHeight = _thumbnailParent.getHeight();
    	contentsHeight -= (getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_row_shadow) * 2);

		float scaleW = (float)contentsWidth / (float)source.getWidth();
		float scaleH = (float)contentsHeight / (float)source.getHeight();

		float scale = Math.min(scaleW, scaleH);
		
		int scaledWidth = (int)(source.getWidth() * scale);
		int scaledHeight = (int)(source.getHeight() * scale);

		Bitmap result = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, false);
    	
		// Picasso requires a transformation that returns a new bitmap to recycle the source.
		// createScaledBitmap can return the source itself, which must not be recycled.
		if (result != source) {
			source.recycle();
		}
    	
    	return result;
	}
	
    private Target _target = new Target() {
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
			/* サムネイル画像の位置調整 */
			int offsetX = (getThumbnailParent(LibraryThumbnailView.this).getWidth() - loadedBitmap.getWidth()) / 2;
    		int offsetY = getThumbnailParent(LibraryThumbnailView.this).getHeight() - loadedBitmap.getHeight();
			
    		runSetVisibleThumbnail(LibraryThumbnailView.this);
    		runSetLayoutPosition(LibraryThumbnailView.this, offsetX, offsetY);
    		// The badges are laid out only here for icon items, after the padding matches the
    		// bitmap.
    		runSetLayoutDisplay(LibraryThumbnailView.this);
		}
    	
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			setVisibleThumbnail(false);
		}
    };
}
