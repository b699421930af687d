/*
 * Feeds a list of page rows, each showing up to two page thumbnails (currentPageInfo on the left,
 * originalPageInfo on the right) with page numbers, titles, separators and a highlight for the
 * page whose offset matches highlightOffset. getView binds a row and looks its thumbnails up in an
 * LRU cache keyed by page offset. On a miss or an incomplete entry it queues a LoadTask, keyed by
 * the row holder's hash code, for one background ThumbnailLoader thread. The loader decodes or
 * paints the bitmaps, stores the entry in the cache under each of its offsets, and posts the task
 * to UiHandler, which calls applyThumbnails on the handler's thread. Rows are kept per position in
 * viewCache until clear(), which also stops the loader; the loader then empties the cache.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;

public final class PageRailAdapter extends ArrayAdapter<BookPageState> {

    public LayoutInflater inflater = null;
    
    /**
     * Row height in pixels, not assigned in this class; getView makes each thumbnail layout two
     * thirds as wide as this, so with the default 0 every thumbnail layout is sized 0 x 0.
     */
    public int viewHeight = 0;
    /**
     * Views by adapter position. getView returns the stored view for a position and ignores
     * convertView, so each position keeps one view and one ViewHolder, and that holder's hash code
     * stays the loader's task key for the position.
     */
    public SparseArray<View> viewCache = new SparseArray<>();
    /**
     * Offset of the page to highlight, compared case-insensitively with both pages of each row in
     * getView.
     */
    public String highlightOffset = "";
    
    /**
     * Page of the thumbnail layout last pressed, taken from the PageTag that layout carries; it is
     * null when that side of the row has no page.
     */
    public DifPageStructureInfo touchedPage = null;
    /**
     * Shared by getView, which reads it, and the loader thread, which fills and finally evicts it;
     * androidx LruCache synchronizes its own get, put and evictAll.
     */
    public ThumbnailCache thumbnailCache = null;
    /**
     * Thread running loader; getView starts a new one only when this is null or has ended.
     */
    public Thread loaderThread = null;
    public final ThumbnailLoader loader;
    public final UiHandler uiHandler = new UiHandler(this);
    
    /**
     * Attached to both thumbnail layouts of every row. Every path returns false, so the views keep
     * their normal touch handling; ACTION_UP calls performClick explicitly.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (v != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The tag is the PageTag that getView sets on both thumbnail layouts, the
                        // only views this listener is attached to, so the cast holds.
                        PageTag tag = (PageTag) v.getTag();
                        PageRailAdapter.this.touchedPage = tag.page;
                        return false;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.performClick();
                        return false;
                    }
                }
            }
            return false;
        }
    };
    
    /**
     * Tag on each thumbnail layout; page is that side's page info, or null when the side is empty.
     */
    public static final class PageTag {
        public DifPageStructureInfo page = null;
    }
    
    /**
     * One unit of loader work. getView fills item, holder and targetSize; the two bitmaps come
     * either from a cache hit in getView or from the loader before it posts the task to UiHandler.
     */
    public static final class LoadTask {
        public BookPageState item;
        public ViewHolder holder;
        public Size targetSize;
        public Bitmap leftBitmap;
        public Bitmap rightBitmap;
    }
    
    /**
     * Thumbnails of one row. The loader stores the same instance under leftOffset and under
     * rightOffset when each is not blank. complete is cleared when any side had to fall back to
     * decodeThumbnail, which makes getView queue the row again even on a cache hit.
     */
    public static final class CacheEntry {
        public Bitmap leftBitmap = null;
        public Bitmap rightBitmap = null;
        public String leftOffset = "";
        public String rightOffset = "";
        public boolean complete = true;
        
        /**
         * Recycles each bitmap that is still live and nulls its field; a bitmap that was already
         * recycled keeps its reference. The loader calls this to drop a partly built entry.
         */
        public final void recycle() {
            if (this.leftBitmap != null && !this.leftBitmap.isRecycled()) {
                this.leftBitmap.recycle();
                this.leftBitmap = null;
            }
            if (this.rightBitmap != null && !this.rightBitmap.isRecycled()) {
                this.rightBitmap.recycle();
                this.rightBitmap = null;
            }
        }
    }
    
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * adapter, so messages run there. The adapter is held weakly; a message that arrives after the
     * adapter is collected does nothing.
     */
    public final static class UiHandler extends Handler {
        public final WeakReference<PageRailAdapter> adapterRef;
        
        public UiHandler(PageRailAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }
        
        @Override
        public final void handleMessage(Message msg) {
            PageRailAdapter adapter = this.adapterRef.get();
            if (adapter != null) {
                try {
                    // Only what 0 is sent, by the loader, with the finished LoadTask as obj.
                    // Anything thrown while applying it is swallowed.
                    if (msg.what == 0) {
                        PageRailAdapter.applyThumbnails((LoadTask) msg.obj);
                        
                    }
                } catch (Throwable th) {
                }
            }
        }
    }
    
    /**
     * LRU cache of CacheEntry by page offset, weighed in bytes to match the byte budget computed
     * in the adapter constructor.
     */
    public final static class ThumbnailCache extends LruCache<String, CacheEntry> {
        public ThumbnailCache(int maxSize) {
            super(maxSize);
        }
        
        @Override
        public final int sizeOf(String key, CacheEntry value) {
            int size = 0;
            if (value.leftBitmap != null) size += value.leftBitmap.getRowBytes() * value.leftBitmap.getHeight();
            if (value.rightBitmap != null) size += value.rightBitmap.getRowBytes() * value.rightBitmap.getHeight();
            try {
                size += value.leftOffset.getBytes("UTF-8").length;
                size += value.rightOffset.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
            }
            return size + 1;
        }
    }
    
    /**
     * Background worker shared by all rows. pendingTasks maps a holder's hash code to its latest
     * LoadTask and is guarded by synchronizing on itself: getView removes and puts, while run
     * picks and removes. Apart from the cache, the three volatile fields are the only other state
     * the two threads share.
     */
    public final class ThumbnailLoader implements Runnable {
        public final SparseArray<LoadTask> pendingTasks = new SparseArray<>();
        // set when the view of the task being loaded was bound again, so the result is dropped
        public volatile boolean skipCurrent = false;
        /**
         * Set by clear() to end the loop. getView resets it to false only when it starts a new
         * thread.
         */
        public volatile boolean cancelled = false;
        /**
         * Key of the task run picked last. It is not reset when that task finishes. getView
         * compares a holder's hash code with it to decide whether to set skipCurrent.
         */
        public volatile int currentKey = 0;
        
        /**
         * Fetches the page's own image data through BridgeFileUtils.getAbsolutePage and decodes it
         * subsampled toward targetSize. It returns null on a nonzero result, empty data, any
         * Exception or an OutOfMemoryError, and run treats null as the cue to try decodeThumbnail.
         */
        public Bitmap decodePageImage(DifPageStructureInfo page, Size targetSize) {
            try {
                ByteArrayEx data = new ByteArrayEx();
                IntEx contentType = new IntEx();
                DifPageMeta pageMeta = new DifPageMeta();
                IntEx errInfo = new IntEx();

                int result = BridgeFileUtils.getAbsolutePage(page.getOffset(), data,
                        contentType, pageMeta, errInfo);

                if (result == 0 && data.get().length > 0) {
                    int sampleSize = 1;
                    Size originalSize = BitmapUtils.readSize(sampleSize, data.get());

                    // The sample size is the floor of the ratio along the shorter side: width for
                    // portrait or square images, height for landscape ones. For 1200 x 1800
                    // against 372 x 558, 1200 / 372 floors to 3. For 300 x 600 against the same
                    // target, only the height is over and 300 / 372 floors to 0, so the decode
                    // below falls back to 1.
                    if (originalSize.width > targetSize.width || originalSize.height > targetSize.height) {
                        if (originalSize.width > originalSize.height) {
                            sampleSize = (int) Math.floor((double) originalSize.height / targetSize.height);
                        } else {
                            sampleSize = (int) Math.floor((double) originalSize.width / targetSize.width);
                        }
                    }

                    return BitmapUtils.decodeBitmap(sampleSize != 0 ? sampleSize : 1, data.get());
                }
            } catch (OutOfMemoryError | Exception e) {
            }
            return null;
        }
        
        /**
         * Returns a size.width x size.height bitmap filled with color, or null when BitmapUtils
         * returns null or the allocation throws.
         */
        public Bitmap createBlankBitmap(Size size, int color) {
            try {
                Bitmap result = BitmapUtils.createBlank(size.width, size.height, color);
                if (result != null) {
                    return result;
                }
            } catch (OutOfMemoryError | Exception e) {
            }
            return null;
        }
        
        /**
         * Fallback when the page image cannot be decoded. It reads the page's thumbnail from the
         * DifViewerManager v2 viewer in two calls and scales it with the same sample-size rule as
         * decodePageImage; any failure gives null.
         */
        public Bitmap decodeThumbnail(DifPageStructureInfo page, Size targetSize) {
            try {
                ByteArrayEx data = new ByteArrayEx();
                IntEx size = new IntEx();

                IDifViewer viewer = DifViewerManager.getV2Instance();
                // the first call only reports the size of the thumbnail
                int result = viewer.getThumbnail(page.getOffset(), null, size);

                if (result == 0) {
                    // Allocates the length reported by the first call for the second call to fill.
                    data.createByteArray(size.get());
                    result = viewer.getThumbnail(page.getOffset(), data, size);
                }

                if (result == 0 && data.get().length > 0) {
                    int sampleSize = 1;
                    Size originalSize = BitmapUtils.readSize(sampleSize, data.get());

                    if (originalSize.width > targetSize.width || originalSize.height > targetSize.height) {
                        if (originalSize.width > originalSize.height) {
                            sampleSize = (int) Math.floor((double) originalSize.height / targetSize.height);
                        } else {
                            sampleSize = (int) Math.floor((double) originalSize.width / targetSize.width);
                        }
                    }

                    return BitmapUtils.decodeBitmap(sampleSize != 0 ? sampleSize : 1, data.get());
                }
            } catch (OutOfMemoryError | Exception e) {
            }
            return null;
        }
        
        /**
         * Loops until cancelled. Each pass takes the task with the smallest key in pendingTasks,
         * waits 10 ms, builds a CacheEntry for the row's page layout, caches it and posts it.
         * SparseArray keeps keys sorted, so tasks run in hash-code order, not in request order.
         */
        @Override
        public final void run() {
            LoadTask currentTask;
            
            while (!this.cancelled) {
                currentTask = null;
                
                synchronized (this.pendingTasks) {
                    if (this.pendingTasks.size() > 0) {
                        // currentKey is written inside the lock but read by getView without it; it
                        // is volatile, so getView sees the latest pick.
                        currentKey = this.pendingTasks.keyAt(0);
                        currentTask = this.pendingTasks.get(currentKey);
                    }
                }
                
                try {
                    // The pause keeps the loop from spinning while the map is empty, and it gives
                    // getView a chance to replace or flag the picked task before any decoding
                    // starts.
                    Thread.sleep(10L);
                } catch (InterruptedException ignored) {
                }

                if (currentTask == null) {
                    continue;
                }
                // getView rebound this task's holder. The task is skipped without being removed,
                // so the next pass picks again and finds whatever the map now holds under that
                // key.
                if (this.skipCurrent) {
                    this.skipCurrent = false;
                    continue;
                }
                
                BookPageState page = currentTask.item;
                CacheEntry entry = null;
                DifPageStructureInfo leftPageInfo = page.currentPageInfo;
                DifPageStructureInfo rightPageInfo = page.originalPageInfo;
                
                boolean isLeftWhite = PageViewHelper.isWhitePageNotBlank(leftPageInfo);
                boolean isRightWhite = PageViewHelper.isWhitePageNotBlank(rightPageInfo);
                
                // Two pages give a spread type chosen by which sides are white. Otherwise the
                // single type depends only on the left page's flag, even when the only page
                // present is the right one.
                PageType pageType =
                        (leftPageInfo != null && rightPageInfo != null) ?
                                (isLeftWhite && isRightWhite) ?
                                        PageType.SPREAD_PAGE_WHITE :
                                        isLeftWhite ?
                                                PageType.SPREAD_PAGE_LEFT_PAGE_WHITE :
                                                isRightWhite ?
                                                        PageType.SPREAD_PAGE_RIGHT_PAGE_WHITE :
                                                        PageType.SPREAD_PAGE_FULL
                                :
                                isLeftWhite ?
                                        PageType.SINGLE_PAGE_WHITE :
                                        PageType.SINGLE_PAGE_FULL;
                
                // Each branch either fills every side it handles or recycles and nulls the entry,
                // so a non-null entry after the switch has a bitmap for each page it covers. Link
                // type 2 gets a gray blank instead of a decoded image, and white pages get a blank
                // in the book's blank color.
                switch (pageType) {
                    case SINGLE_PAGE_FULL: {
                        entry = new CacheEntry();
                        
                        DifPageStructureInfo target = currentTask.item.currentPageInfo;
                        DifPageStructureInfo otherTarget = currentTask.item.originalPageInfo;
                        int grayColor =
                                PageRailAdapter.this.getContext().getResources().
                                        getColor(R.color.v_dnpiv_rail_bar_thumbnail_gray_out);
                        
                        // The single page is drawn on the left when currentPageInfo exists and on
                        // the right otherwise, matching the side getView shows.
                        if (target != null) {
                            if (target.getLinkType() == 2) {
                                entry.leftBitmap = this.createBlankBitmap(currentTask.targetSize, grayColor);
                                
                            } else {
                                entry.leftBitmap = this.decodePageImage(target, currentTask.targetSize);
                                
                                // Falling back to the embedded thumbnail marks the entry
                                // incomplete, so a later bind of the row queues a new attempt at
                                // the full decode.
                                if (entry.leftBitmap == null) {
                                    entry.complete = false;
                                    entry.leftBitmap = this.decodeThumbnail(target, currentTask.targetSize);
                                }
                            }
                            
                            if (entry.leftBitmap != null) {
                                entry.leftOffset = target.getOffset();
                            } else {
                                entry.recycle();
                                entry = null;
                            }
                        } else {
                            // Only originalPageInfo exists here, so the bitmap and its offset go
                            // to the right side.
                            if (otherTarget.getLinkType() == 2) {
                                entry.rightBitmap = this.createBlankBitmap(currentTask.targetSize, grayColor);
                            } else {
                                entry.rightBitmap = this.decodePageImage(otherTarget, currentTask.targetSize);
                                
                                if (entry.rightBitmap == null) {
                                    entry.complete = false;
                                    entry.rightBitmap = this.decodeThumbnail(otherTarget, currentTask.targetSize);
                                }
                            }
                            
                            if (entry.rightBitmap != null) {
                                entry.rightOffset = otherTarget.getOffset();
                            } else {
                                entry.recycle();
                                entry = null;
                            }
                        }
                        break;
                    } case SINGLE_PAGE_WHITE: {
                        entry = new CacheEntry();
                        
                        DifPageStructureInfo target = currentTask.item.currentPageInfo;
                        DifPageStructureInfo otherTarget = currentTask.item.originalPageInfo;
                        int blankColor = Color.parseColor(page.bookMeta.getBlankColor());
                        
                        // Same side choice as the full single case, but the bitmap is always a
                        // blank in the book's blank color.
                        if (target != null) {
                            entry.leftBitmap = this.createBlankBitmap(currentTask.targetSize, blankColor);
                            if (entry.leftBitmap != null) {
                                entry.leftOffset = target.getOffset();
                            } else {
                                entry.recycle();
                                entry = null;
                            }
                        } else {
                            entry.rightBitmap = this.createBlankBitmap(currentTask.targetSize, blankColor);
                            if (entry.rightBitmap != null) {
                                entry.rightOffset = otherTarget.getOffset();
                            } else {
                                entry.recycle();
                                entry = null;
                            }
                        }
                        break;
                    } case SPREAD_PAGE_FULL: {
                        // Both pages are required. The right side is built only after the left one
                        // succeeded, and a failure on either side drops the whole entry.
                        entry = new CacheEntry();
                        int grayColor = PageRailAdapter.this.getContext().getResources().getColor(R.color.v_dnpiv_rail_bar_thumbnail_gray_out);
                        
                        DifPageStructureInfo left = currentTask.item.currentPageInfo;
                        if (left.getLinkType() == 2) {
                            entry.leftBitmap = this.createBlankBitmap(currentTask.targetSize, grayColor);
                        } else {
                            entry.leftBitmap = this.decodePageImage(left, currentTask.targetSize);
                            if (entry.leftBitmap == null) {
                                entry.complete = false;
                                entry.leftBitmap = this.decodeThumbnail(left, currentTask.targetSize);
                            }
                        }
                        
                        if (entry.leftBitmap != null) {
                            entry.leftOffset = left.getOffset();
                            
                            DifPageStructureInfo right = currentTask.item.originalPageInfo;
                            if (right.getLinkType() == 2) {
                                entry.rightBitmap = this.createBlankBitmap(currentTask.targetSize, grayColor);
                            } else {
                                entry.rightBitmap = this.decodePageImage(right, currentTask.targetSize);
                                if (entry.rightBitmap == null) {
                                    entry.complete = false;
                                    entry.rightBitmap = this.decodeThumbnail(right, currentTask.targetSize);
                                }
                            }
                            
                            if (entry.rightBitmap != null) {
                                entry.rightOffset = right.getOffset();
                            } else {
                                entry.recycle();
                                entry = null;
                            }
                        } else {
                            entry.recycle();
                            entry = null;
                        }
                        break;
                    } case SPREAD_PAGE_LEFT_PAGE_WHITE: {
                        // The left page is a blank in the book's blank color; the right page goes
                        // through the same decode and fallback path as a full page.
                        entry = new CacheEntry();
    
                        DifPageStructureInfo left = currentTask.item.currentPageInfo;
                        entry.leftBitmap = this.createBlankBitmap(currentTask.targetSize, Color.parseColor(currentTask.item.bookMeta.getBlankColor()));
    
                        if (entry.leftBitmap != null) {
                            entry.leftOffset = left.getOffset();
    
                            DifPageStructureInfo right = currentTask.item.originalPageInfo;
                            int grayColor = PageRailAdapter.this.getContext().getResources().getColor(R.color.v_dnpiv_rail_bar_thumbnail_gray_out);
                            if (right.getLinkType() == 2) {
                                entry.rightBitmap = this.createBlankBitmap(currentTask.targetSize, grayColor);
                            } else {
                                entry.rightBitmap = this.decodePageImage(right, currentTask.targetSize);
                                if (entry.rightBitmap == null) {
                                    entry.complete = false;
                                    entry.rightBitmap = this.decodeThumbnail(right, currentTask.targetSize);
                                }
                            }
                            
                            if (entry.rightBitmap != null) {
                                entry.rightOffset = right.getOffset();
                            } else {
                                entry.recycle();
                                entry = null;
                            }
                        } else {
                            entry.recycle();
                            entry = null;
                        }
                        break;
                    } case SPREAD_PAGE_RIGHT_PAGE_WHITE: {
                        // Mirror of the previous case: the left page is decoded, and the right
                        // page is a blank in the book's blank color.
                        entry = new CacheEntry();
                        int grayColor = PageRailAdapter.this.getContext().getResources().getColor(R.color.v_dnpiv_rail_bar_thumbnail_gray_out);
    
                        DifPageStructureInfo left = currentTask.item.currentPageInfo;
                        if (left.getLinkType() == 2) {
                            entry.leftBitmap = this.createBlankBitmap(currentTask.targetSize, grayColor);
                        } else {
                            entry.leftBitmap = this.decodePageImage(left, currentTask.targetSize);
                            if (entry.leftBitmap == null) {
                                entry.complete = false;
                                entry.leftBitmap = this.decodeThumbnail(left, currentTask.targetSize);
                            }
                        }
    
                        if (entry.leftBitmap != null) {
                            entry.leftOffset = left.getOffset();
    
                            DifPageStructureInfo right = currentTask.item.originalPageInfo;
                            entry.rightBitmap = this.createBlankBitmap(currentTask.targetSize, Color.parseColor(currentTask.item.bookMeta.getBlankColor()));
        
                            if (entry.rightBitmap != null) {
                                entry.rightOffset = right.getOffset();
                            } else {
                                entry.recycle();
                                entry = null;
                            }
                        } else {
                            entry.recycle();
                            entry = null;
                        }
                        break;
                    } case SPREAD_PAGE_WHITE: {
                        // Both sides are blanks in the book's blank color, so nothing is decoded
                        // and complete stays true.
                        entry = new CacheEntry();
                        int blankColor = Color.parseColor(currentTask.item.bookMeta.getBlankColor());
                        DifPageStructureInfo left = currentTask.item.currentPageInfo;
                        DifPageStructureInfo right = currentTask.item.originalPageInfo;
    
                        entry.leftBitmap = this.createBlankBitmap(currentTask.targetSize, blankColor);
    
                        if (entry.leftBitmap != null) {
                            entry.leftOffset = left.getOffset();
                            entry.rightBitmap = this.createBlankBitmap(currentTask.targetSize, blankColor);
        
                            if (entry.rightBitmap != null) {
                                entry.rightOffset = right.getOffset();
                            } else {
                                entry.recycle();
                                entry = null;
                            }
                        } else {
                            entry.recycle();
                            entry = null;
                        }
                    }
                }
                
                
                // skipCurrent is checked again here and after caching, because decoding takes time
                // and getView may rebind the holder meanwhile. A skip at this point leaves the
                // entry uncached and the task in the map.
                if (entry != null) {
                    if (this.skipCurrent) {
                        this.skipCurrent = false;
                        continue;
                    }
                    
                    // The entry is stored under each non-blank offset, so a spread can be found by
                    // either of its pages; getView looks a row up by its left offset whenever that
                    // exists.
                    if (!StringUtils.isBlank(entry.leftOffset)) {
                        PageRailAdapter.this.thumbnailCache.put(entry.leftOffset, entry);
                    }
                    
                    if (!StringUtils.isBlank(entry.rightOffset)) {
                        PageRailAdapter.this.thumbnailCache.put(entry.rightOffset, entry);
                    }
                    
                    currentTask.leftBitmap = entry.leftBitmap;
                    currentTask.rightBitmap = entry.rightBitmap;
                    
                    // A skip at this point keeps the entry cached but posts nothing for the
                    // superseded task.
                    if (this.skipCurrent) {
                        this.skipCurrent = false;
                        continue;
                    }
                    
                    // The bitmaps reach the views only through the handler, so this thread never
                    // touches a view.
                    Message msg = PageRailAdapter.this.uiHandler.obtainMessage(0, currentTask);
                    PageRailAdapter.this.uiHandler.sendMessage(msg);
                }
                // Without an entry the task is dropped without retry, and the row keeps its
                // progress layouts until it is bound again.
                synchronized (this.pendingTasks) {
                    // Identity check: if getView replaced the task under this key meanwhile, the
                    // newer task stays queued.
                    if (this.pendingTasks.get(this.currentKey) == currentTask) {
                        this.pendingTasks.remove(this.currentKey);
                    }
                }
            }
            
            // Reached only after cancelled is set. It empties the cache that getView reads, so
            // rows bound afterwards queue new loads.
            PageRailAdapter.this.thumbnailCache.evictAll();
        }
    }
    
    /**
     * Shows whichever bitmaps the task carries and hides the matching progress layout. A side with
     * a null bitmap keeps the loading state getView gave it. Called from UiHandler after a load
     * and directly from getView on a cache hit, so it must run on the thread that owns the views.
     */
    public static void applyThumbnails(LoadTask task) {
        if (task.leftBitmap != null && task.rightBitmap != null) {
            task.holder.leftThumbnail.setImageBitmap(task.leftBitmap);
            task.holder.leftThumbnail.setVisibility(View.VISIBLE);
            task.holder.leftProgressLayout.setVisibility(View.GONE);
            task.holder.rightThumbnail.setImageBitmap(task.rightBitmap);
            task.holder.rightThumbnail.setVisibility(View.VISIBLE);
            task.holder.rightProgressLayout.setVisibility(View.GONE);
        } else if (task.leftBitmap != null) {
            task.holder.leftThumbnail.setImageBitmap(task.leftBitmap);
            task.holder.leftThumbnail.setVisibility(View.VISIBLE);
            task.holder.leftProgressLayout.setVisibility(View.GONE);
        } else if (task.rightBitmap != null) {
            task.holder.rightThumbnail.setImageBitmap(task.rightBitmap);
            task.holder.rightThumbnail.setVisibility(View.VISIBLE);
            task.holder.rightProgressLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Views of one row, found once when the row is inflated and kept as the row view's tag. Its
     * identity hash code is the loader's key for that row.
     */
    public static final class ViewHolder {
        public TextView leftPageView = null;
        public TextView rightPageView = null;
    
        public FrameLayout leftThumbnailLayout = null;
        public FrameLayout rightThumbnailLayout = null;
        public ImageView leftThumbnail = null;
        public ImageView rightThumbnail = null;
    
        public LinearLayout leftProgressLayout = null;
        public LinearLayout rightProgressLayout = null;
        public FrameLayout leftOverlayLayout = null;
        public FrameLayout rightOverlayLayout = null;
    
        public TextView upperTitle = null;
        public TextView lowerTitle = null;
    
        public FrameLayout leftUpsideLine = null;
        public FrameLayout leftDownsideLine = null;
        public FrameLayout rightUpsideLine = null;
        public FrameLayout rightDownsideLine = null;
    
        public FrameLayout thumbLeftLine = null;
        public FrameLayout thumbCenterLine = null;
        public FrameLayout thumbRightLine = null;
    
        public FrameLayout leftSeparator = null;
        public FrameLayout rightSeparator = null;
    }
    
    /**
     * Resource id 0 is passed because getView inflates its own layout and never uses the adapter's
     * default view creation.
     */
    public PageRailAdapter(Context context, ArrayList<BookPageState> states) {
        super(context, 0, states);
        
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        // a sixth of the app's memory class, in bytes
        int cacheSize = memoryClass * (1024 * 1024 / 6);
        
        // The per-megabyte share is computed first in integer math, 1048576 / 6 = 174762, so a
        // memory class of 192 gives 33,554,304 bytes, about 32 MB of thumbnails.
        this.thumbnailCache = new ThumbnailCache(cacheSize);
        // The loader is created here, but its thread is started only from getView.
        this.loader = new ThumbnailLoader();
    }
    
    /**
     * After viewCache is replaced, every later getView inflates fresh rows with new holders, and
     * so with new task keys.
     */
    @Override
    public final void clear() {
        this.viewCache.clear();
        this.viewCache = new SparseArray<>();
        if (this.loader != null) {
            // Only asks the loader to stop. run() finishes its current pass and then evicts the
            // thumbnail cache. viewCache is empty after this call.
            this.loader.cancelled = true;
        }
        
        super.clear();
    }

    /**
     * Binds one row in this order: page labels, sizes, thumbnail state, titles, separators,
     * highlight. Both thumbnails are reset to their progress layouts before the cache is checked,
     * so a row shows its loading state until applyThumbnails fills it.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View result = this.viewCache.get(position);
        
        // convertView is never used; a view is inflated only the first time a position is shown
        // after construction or clear().
        if (result == null) {
            result = this.inflater.inflate(R.layout.v_dnpiv_rail_bar, null);
            
            holder = new ViewHolder();
            
            holder.leftPageView = result.findViewById(R.id.v_dnpiv_rail_bar_left_page);
            holder.rightPageView = result.findViewById(R.id.v_dnpiv_rail_bar_right_page);
            holder.leftThumbnailLayout = result.findViewById(R.id.v_dnpiv_rail_bar_left_thumbnail_layout);
            holder.leftThumbnailLayout.setOnTouchListener(this.touchListener);
            holder.rightThumbnailLayout = result.findViewById(R.id.v_dnpiv_rail_bar_right_thumbnail_layout);
            holder.rightThumbnailLayout.setOnTouchListener(this.touchListener);
            holder.leftThumbnail = result.findViewById(R.id.v_dnpiv_rail_bar_left_thumbnail);
            holder.leftThumbnail.setAdjustViewBounds(true);
            holder.leftThumbnail.setDrawingCacheEnabled(false);
            holder.leftThumbnail.setWillNotCacheDrawing(true);
            holder.rightThumbnail = result.findViewById(R.id.v_dnpiv_rail_bar_right_thumbnail);
            holder.rightThumbnail.setAdjustViewBounds(true);
            holder.rightThumbnail.setDrawingCacheEnabled(false);
            holder.rightThumbnail.setWillNotCacheDrawing(true);
            holder.leftProgressLayout = result.findViewById(R.id.v_dnpiv_rail_bar_left_progress_layout);
            holder.rightProgressLayout = result.findViewById(R.id.v_dnpiv_rail_bar_right_progress_layout);
            holder.leftOverlayLayout = result.findViewById(R.id.v_dnpiv_rail_bar_left_overlay_layout);
            holder.rightOverlayLayout = result.findViewById(R.id.v_dnpiv_rail_bar_right_overlay_layout);
            holder.upperTitle = result.findViewById(R.id.v_dnpiv_rail_bar_upper_page_title);
            holder.lowerTitle = result.findViewById(R.id.v_dnpiv_rail_bar_lower_page_title);
            holder.leftUpsideLine = result.findViewById(R.id.v_dnpiv_rail_bar_left_upside_horizontal_line);
            holder.leftDownsideLine = result.findViewById(R.id.v_dnpiv_rail_bar_left_downside_horizontal_line);
            holder.rightUpsideLine = result.findViewById(R.id.v_dnpiv_rail_bar_right_upside_horizontal_line);
            holder.rightDownsideLine = result.findViewById(R.id.v_dnpiv_rail_bar_right_downside_horizontal_line);
            holder.thumbLeftLine = result.findViewById(R.id.v_dnpiv_rail_bar_thumbnail_left_vertical_line);
            holder.thumbCenterLine = result.findViewById(R.id.v_dnpiv_rail_bar_thumbnail_center_vertical_line);
            holder.thumbRightLine = result.findViewById(R.id.v_dnpiv_rail_bar_thumbnail_right_vertical_line);
            holder.leftSeparator = result.findViewById(R.id.v_dnpiv_rail_bar_left_separator);
            holder.rightSeparator = result.findViewById(R.id.v_dnpiv_rail_bar_right_separator);
            
            result.setTag(holder);
        } else {
            holder = (ViewHolder) result.getTag();
        }
        
        BookPageState item = this.getItem(position);
        int itemHeight = this.viewHeight;
        // Thumbnail layouts are two thirds as wide as they are tall; a viewHeight of 300 gives 200
        // x 300.
        int itemWidth = itemHeight * 2 / 3;
    
        DifPageStructureInfo info1 = item.currentPageInfo;
        DifPageStructureInfo info2 = item.originalPageInfo;
        
        if (info1 != null) {
            StringEx output = new StringEx();
            BridgeFileUtils.convertOffsetToPage(info1.getOffset(), output);
            holder.leftPageView.setText(output.get());
            holder.leftPageView.setVisibility(View.VISIBLE);
        } else {
            holder.leftPageView.setVisibility(View.GONE);
        }
    
        holder.leftPageView.setWidth(itemWidth);
    
        if (info2 != null) {
            StringEx output = new StringEx();
            BridgeFileUtils.convertOffsetToPage(info2.getOffset(), output);
            holder.rightPageView.setText(output.get());
            holder.rightPageView.setVisibility(View.VISIBLE);
        } else {
            holder.rightPageView.setVisibility(View.GONE);
        }
        
        holder.rightPageView.setWidth(itemWidth);
    
        DifPageStructureInfo temp1 = item.currentPageInfo;
        DifPageStructureInfo temp2 = item.originalPageInfo;
        
        ViewGroup.LayoutParams leftParams = holder.leftThumbnailLayout.getLayoutParams();
        
        leftParams.width = itemWidth;
        leftParams.height = itemHeight;
        
        ViewGroup.LayoutParams rightParams = holder.rightThumbnailLayout.getLayoutParams();
        
        rightParams.width = itemWidth;
        rightParams.height = itemHeight;
        
        // Each side gets its own PageTag, so the touch listener reads that side's page; a missing
        // page gives a tag holding null.
        PageTag tag = new PageTag();
        tag.page = temp1;
    
        holder.leftThumbnailLayout.setTag(tag);
        tag = new PageTag();
        tag.page = temp2;
    
        holder.rightThumbnailLayout.setTag(tag);
        // Starts from the loading state; a cache hit below or the loader's result replaces it.
        holder.leftThumbnail.setVisibility(View.GONE);
        holder.leftProgressLayout.setVisibility(View.VISIBLE);
        holder.rightThumbnail.setVisibility(View.GONE);
        holder.rightProgressLayout.setVisibility(View.VISIBLE);
        
        if (temp1 == null) {
            holder.leftThumbnailLayout.setVisibility(View.GONE);
        } else {
            holder.leftThumbnailLayout.setVisibility(View.VISIBLE);
        }
        
        if (temp2 == null) {
            holder.rightThumbnailLayout.setVisibility(View.GONE);
        } else {
            holder.rightThumbnailLayout.setVisibility(View.VISIBLE);
        }

        // The decode size is based on the cached screen size, and in portrait the y side is used
        // instead of x.
        Point screenSize = DeviceLayoutInfo.getInstance().cachedSize;
        int orientation = DeviceLayoutInfo.getOrientation(this.getContext());

        int screenWidth = screenSize.x;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = screenSize.y;
        }
        int railHeight = (int) (screenWidth * 0.35F);

        int pageHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_rail_bar_page_height);
        int lineHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_rail_bar_line_height);
        int titleHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_rail_bar_title_height) * 2;

        // the thumbnails fill at least what is left of 35% of the screen after the labels and lines
        int remainedHeight = railHeight - (titleHeight + (lineHeight * 2 + pageHeight));
        int thumbnailHeight = itemHeight;
        if (thumbnailHeight < remainedHeight) {
            thumbnailHeight = remainedHeight;
        }

        Size requestSize = new Size(thumbnailHeight * 2 / 3, thumbnailHeight);
        LoadTask task = new LoadTask();
        task.leftBitmap = null;
        task.rightBitmap = null;
        task.holder = holder;
        task.item = item;
        task.targetSize = requestSize;
        
        // Any earlier task for this holder is dropped first. If the loader is working on this
        // holder, it is told to skip, so the old page's result is discarded rather than shown in
        // the rebound row.
        synchronized (this.loader.pendingTasks) {
            this.loader.pendingTasks.remove(holder.hashCode());
        }
        
        if (this.loader.currentKey == holder.hashCode()) {
            this.loader.skipCurrent = true;
        }
        
        CacheEntry cache = null;
        
        temp1 = item.currentPageInfo;
        temp2 = item.originalPageInfo;
        
        // The lookup uses the left offset whenever a left page exists. The loader stores each
        // entry under both offsets, so this also finds spreads.
        if (temp1 != null && temp2 != null) {
            cache = this.thumbnailCache.get(temp1.getOffset());
            
        } else if (temp1 != null) {
            cache = this.thumbnailCache.get(temp1.getOffset());
        } else if (temp2 != null) {
            cache = this.thumbnailCache.get(temp2.getOffset());
        }
        
        // A hit is applied at once on this thread. If it came from the thumbnail fallback, the row
        // is still queued below for a full decode.
        if (cache != null) {
            task.leftBitmap = cache.leftBitmap;
            task.rightBitmap = cache.rightBitmap;
            
            PageRailAdapter.applyThumbnails(task);
        }
        
        if (cache == null || !cache.complete) {
            synchronized (this.loader.pendingTasks) {
                // put replaces any task under this key. The skip check after it covers a loader
                // that holds this key as currentKey: the loader then picks again and finds this
                // new task.
                this.loader.pendingTasks.put(holder.hashCode(), task);
            }
            
            if (this.loader.currentKey == holder.hashCode()) {
                this.loader.skipCurrent = true;
            }
            
            // A new thread is started only when there is none or the previous one has ended, and
            // cancelled is reset only then. After clear(), a thread that is still running finishes
            // its pass and exits, and a later bind that queues work starts a fresh one.
            if (this.loaderThread == null || !this.loaderThread.isAlive()) {
                this.loaderThread = new Thread(this.loader);
                this.loader.cancelled = false;
                this.loaderThread.start();
            }
        }
    
        // Chooses the upper title (pageInfo2) and the lower one (pageInfo1). With two pages, bind
        // position 1 puts the original page on top and the current page below, and any other value
        // swaps them. With one page, its title goes on top and the lower title is hidden.
        DifPageStructureInfo pageInfo1 = item.currentPageInfo;
        DifPageStructureInfo pageInfo2 = null;
        DifPageStructureInfo pageInfo3 = item.originalPageInfo;
        
        if (pageInfo1 != null && pageInfo3 != null) {
            if (item.bookMeta.getBindPosition().getValue() != 1) {
                pageInfo2 = pageInfo1;
                pageInfo1 = pageInfo3;
            } else {
                pageInfo2 = pageInfo3;
            }
        } else if (pageInfo1 != null) {
            pageInfo2 = pageInfo1;
            pageInfo1 = null;
        } else {
            pageInfo2 = pageInfo3;
        }
        
        if (pageInfo2 != null) {
            StringEx output = new StringEx();
            BridgeFileUtils.getPageTitle(pageInfo2.getOffset(), output);
            holder.upperTitle.setText(output.get());
    
            holder.upperTitle.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the title's space in the layout.
            holder.upperTitle.setVisibility(View.INVISIBLE);
        }
        
        if (pageInfo1 != null) {
            StringEx output = new StringEx();
            BridgeFileUtils.getPageTitle(pageInfo1.getOffset(), output);
            holder.lowerTitle.setText(output.get());
    
            holder.lowerTitle.setVisibility(View.VISIBLE);
        } else {
            holder.lowerTitle.setVisibility(View.INVISIBLE);
        }
        
        int width = itemWidth;
        
        // pageInfo1 is non-null here only when both pages exist, so the titles then span both
        // thumbnails; a width of 200 becomes 400.
        if (pageInfo1 != null && pageInfo3 != null) {
            width = itemWidth * 2;
        }
        
        holder.upperTitle.setWidth(width);
        holder.lowerTitle.setWidth(width);
        
        // Separators appear only on reversed items. Both are hidden when either present page has a
        // blank previous page. Otherwise bind position 1 shows the right separator and any other
        // value shows the left one.
        if (item.reversed) {
            if ((item.currentPageInfo != null && StringUtils.isBlank(item.currentPageInfo.getPrevPage())) ||
                    (item.originalPageInfo != null && StringUtils.isBlank(item.originalPageInfo.getPrevPage()))) {
                
                holder.leftSeparator.setVisibility(View.GONE);
                holder.rightSeparator.setVisibility(View.GONE);
            } else {
                if (item.bookMeta.getBindPosition().getValue() == 1) {
                    holder.leftSeparator.setVisibility(View.GONE);
                    holder.rightSeparator.setVisibility(View.VISIBLE);
                } else {
                    holder.leftSeparator.setVisibility(View.VISIBLE);
                    holder.rightSeparator.setVisibility(View.GONE);
                }
            }
            
        } else {
            holder.leftSeparator.setVisibility(View.GONE);
            holder.rightSeparator.setVisibility(View.GONE);
        }
        
        String pageOffset = this.highlightOffset;
        DifPageStructureInfo pageTemp1 = item.currentPageInfo;
        DifPageStructureInfo pageTemp2 = item.originalPageInfo;
        
        // The row is highlighted when highlightOffset matches the offset of either page, ignoring
        // case.
        if ((pageTemp1 != null && StringUtils.equalsIgnoreCaseNonBlank(pageOffset, pageTemp1.getOffset())) ||
                (pageTemp2 != null && StringUtils.equalsIgnoreCaseNonBlank(pageOffset, pageTemp2.getOffset()))) {
            Context context = this.getContext();
            // Only one side is highlighted when spreads are not in use, when a page is missing, or
            // in portrait when either page is white or has link type 2. Otherwise both sides light
            // up as one spread.
            boolean highlightSinglePage = !PageViewHelper.shouldUseSpreadLayout(context) ||
                    pageTemp1 == null || pageTemp2 == null ||
                    (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                        (PageViewHelper.isWhitePage(pageTemp1) || PageViewHelper.isWhitePage(pageTemp2) ||
                                pageTemp1.getLinkType() == 2 || pageTemp2.getLinkType() == 2));
            
            if (!highlightSinglePage) {
                holder.leftOverlayLayout.setBackgroundResource(R.color.v_dnpiv_rail_bar_thumbnail_highlight);
                holder.leftUpsideLine.setVisibility(View.VISIBLE);
                holder.leftDownsideLine.setVisibility(View.VISIBLE);
                holder.thumbLeftLine.setVisibility(View.VISIBLE);
                holder.rightOverlayLayout.setBackgroundResource(R.color.v_dnpiv_rail_bar_thumbnail_highlight);
                holder.rightUpsideLine.setVisibility(View.VISIBLE);
                holder.rightDownsideLine.setVisibility(View.VISIBLE);
                holder.thumbRightLine.setVisibility(View.VISIBLE);
                
            } else if (pageTemp1 != null && StringUtils.equalsIgnoreCaseNonBlank(pageTemp1.getOffset(), this.highlightOffset)) {
                holder.leftOverlayLayout.setBackgroundResource(R.color.v_dnpiv_rail_bar_thumbnail_highlight);
                holder.leftUpsideLine.setVisibility(View.VISIBLE);
                holder.leftDownsideLine.setVisibility(View.VISIBLE);
                holder.thumbLeftLine.setVisibility(View.VISIBLE);
                holder.thumbCenterLine.setVisibility(View.VISIBLE);
                holder.rightOverlayLayout.setBackgroundResource(R.drawable.v_dnpiv_rail_bar_selector);
                holder.rightUpsideLine.setVisibility(View.INVISIBLE);
                holder.rightDownsideLine.setVisibility(View.INVISIBLE);
                holder.thumbRightLine.setVisibility(View.INVISIBLE);
                
            } else if (pageTemp2 != null && StringUtils.equalsIgnoreCaseNonBlank(pageTemp2.getOffset(), this.highlightOffset)) {
                holder.rightOverlayLayout.setBackgroundResource(R.color.v_dnpiv_rail_bar_thumbnail_highlight);
                holder.rightUpsideLine.setVisibility(View.VISIBLE);
                holder.rightDownsideLine.setVisibility(View.VISIBLE);
                holder.thumbRightLine.setVisibility(View.VISIBLE);
                holder.thumbCenterLine.setVisibility(View.VISIBLE);
                holder.leftOverlayLayout.setBackgroundResource(R.drawable.v_dnpiv_rail_bar_selector);
                holder.leftUpsideLine.setVisibility(View.INVISIBLE);
                holder.leftDownsideLine.setVisibility(View.INVISIBLE);
                holder.thumbLeftLine.setVisibility(View.INVISIBLE);
            }
        } else {
            // Every highlight part is reset, because this view may have been highlighted by an
            // earlier bind of the same position.
            holder.leftOverlayLayout.setBackgroundResource(R.drawable.v_dnpiv_rail_bar_selector);
            holder.rightOverlayLayout.setBackgroundResource(R.drawable.v_dnpiv_rail_bar_selector);
            holder.leftUpsideLine.setVisibility(View.INVISIBLE);
            holder.leftDownsideLine.setVisibility(View.INVISIBLE);
            holder.rightUpsideLine.setVisibility(View.INVISIBLE);
            holder.rightDownsideLine.setVisibility(View.INVISIBLE);
            holder.thumbLeftLine.setVisibility(View.INVISIBLE);
            holder.thumbCenterLine.setVisibility(View.GONE);
            holder.thumbRightLine.setVisibility(View.INVISIBLE);
        }
    
        // Stores the view by position, so the next call for this position reuses this view and its
        // holder.
        this.viewCache.put(position, result);

        return result;
    }
}
