package jp.co.gartevex.ttt.luna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;

public class LunaViewer extends ComponentActivity {
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any value other than the initial 65536 means the viewer should close, so focus changes
        // only lead to the exit path.
        if (VIEWER_RESULT_CODE != 65536) {
            super.onWindowFocusChanged(hasFocus);
            exitViewer2(false);
            return;
        } else if (llSyncMessageHolder.getVisibility() == View.INVISIBLE) {
            syncMessageTimer = new SyncMessageTimer(llSyncMessageHolder);
            syncMessageHeight = llSyncMessageHolder.getMeasuredHeight();
            llSyncMessageHolder.scrollTo(0, syncMessageHeight);
            llSyncMessageHolder.setVisibility(View.VISIBLE);
            syncMessageTimer.setScrollAmount(syncMessageHeight);
            syncMessageTimer.setEnableStart(false);
            sync.setSyncMesageLayout(syncMessageTimer);
        }
        // The flag is cleared and the null check keeps a second popup from being created on later
        // focus changes.
        if (requestSplash && null == splash && 65536 == VIEWER_RESULT_CODE) {
            requestSplash = false;
            splash = new PopupWindow(this);
            // -2 is WRAP_CONTENT and -1 is MATCH_PARENT, so the popup window fills the screen.
            splash.setWindowLayoutMode(-2, -2);
            splash.setFocusable(true);
            splash.setWidth(-1);
            splash.setHeight(-1);
            splash.setBackgroundDrawable(getResources().getDrawable(R.color.vj_black_op_zero));
            LinearLayout splashView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.vj_splash, (ViewGroup) null);
            splash.setContentView(splashView);
            LinearLayout parent = (LinearLayout) findViewById(R.id.LinearLayoutProgressHolder);
            // The progress dialog waits until the splash is gone so the two are never shown
            // together.
            splash.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (progressDialog != null) {
                        if (isShowDialog(LunaViewer.this)) {
                            progressDialog.show();
                        }
                    }
                }
            });
            splash.setTouchable(true);
            splash.setOutsideTouchable(false);
            splash.showAtLocation(parent, Gravity.CENTER, 0, 0);
            // Dismiss the splash after a short delay
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The message fires 2000 ms later on the splash handler, which dismisses the
                    // popup and so triggers the dialog above.
                    getSplashHandler(LunaViewer.this).sendEmptyMessageDelayed(0, 2000);
                }
            }).start();
        }
        super.onWindowFocusChanged(hasFocus);
        // This runs once per request and only with focus. Input is blocked and the accept time
        // reset before the viewer is initialised.
        if (requestInitiateDotBook && hasFocus) {
            ignoreuserinput = true;
            acceptEventTime = 0l;
            initViewer(true);
            requestInitiateDotBook = false;
        }
        // A configuration held in stockConfig is replayed each time focus returns.
        if (hasFocus && stockConfig != null) {
            onConfigurationChanged(stockConfig);
        }
        // This is recomputed on every focus change, so it follows rotation. For example, a 1080 px
        // wide display gives 360.
        TAP_SWITCH_AREA = getWindowManager().getDefaultDisplay().getWidth() / 3;
    }

    public void pageFlipNext() {
        vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.vj_push_right_out));
        vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.vj_push_right_in));
        vf.showNext();
        // Page state is taken from the BookView now on screen, not from the one that was flipped
        // away.
        setPagesByAbsOffset(((BookView) vf.getCurrentView()).absOffset);
    }

    public void pageFlipPrev() {
        vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.vj_push_left_in));
        vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.vj_push_left_out));
        vf.showPrevious();
        setPagesByAbsOffset(((BookView) vf.getCurrentView()).absOffset);
    }

    private View currentView;
    private View prevView;
    private View nextView;
    private int[] viewOrder;
    private float startX;
    private int movePageThreshold;
    private int flipMode;
    private int curIdx;
    private int preIdx;
    private int nxtIdx;
    private boolean flipTap;
    /**
     * Drag-to-flip gesture. The direction locks once the finger passes 20 px, and the page is
     * chosen on release.
     */
    public boolean pageFlipWithFingerMoveCurrent(View v, MotionEvent event) {
        int action = event.getAction();
        final float apperentX = adjustEventX(event.getX());
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            flipTap = true;
            final int numOfCard = viewOrder.length;
            startX = adjustEventX(event.getX());
            currentView = vf.getCurrentView();
            // The release threshold is a fifth of the page width. For example, 1000 px gives 200.
            movePageThreshold = currentView.getWidth() / 5;
            curIdx = this.findViewPos(currentView.getId());
            if (curIdx >= 0) {
                preIdx = curIdx - 1;
                nxtIdx = curIdx + 1;
                // Neighbours wrap around viewOrder. With 3 cards, card 0 has previous 2 and card 2
                // has next 0.
                if (preIdx < 0) preIdx = numOfCard - 1;
                if (nxtIdx >= numOfCard) nxtIdx = 0;
                prevView = vf.findViewById(viewOrder[preIdx]);
                nextView = vf.findViewById(viewOrder[nxtIdx]);
            }
            break;

        case MotionEvent.ACTION_UP:
            // Without a preceding DOWN there is no gesture to finish.
            if (!flipTap) {
                return false;
            }
            if (mode != 0 && zoom) {
                flipTap = false;
                return true;
            }
            // No drag direction was locked, so a plain tap is consumed without changing pages.
            if (flipMode == 0) {
                flipTap = false;
                return true;
            }
            int cnt = 0;
            // A left move past the threshold picks the previous card, and a right move picks the
            // next. For example, with a 200 px threshold, moving from 500 to 750 gives -250, which
            // selects nxtIdx. Otherwise the card stays.
            int idx = (startX - apperentX > movePageThreshold) ? preIdx : (startX - apperentX < -1 * movePageThreshold) ? nxtIdx : curIdx;
            int targetId = viewOrder[idx];
            // viewOrder holds view ids, not child positions. If no child matches, the displayed
            // child stays as it was.
            while (cnt < vf.getChildCount()) {
                if (vf.getChildAt(cnt).getId() == targetId) {
                    vf.setDisplayedChild(cnt);
                    break;
                }
                cnt++;
            }
            currentView = vf.getCurrentView();
            curIdx = this.findViewPos(currentView.getId());
            int prgs = ((BookView) vf.getCurrentView()).absOffset;
            setPagesByAbsOffset(prgs);
            flipMode = 0;
            flipTap = false;
            break;

        case MotionEvent.ACTION_MOVE:
            if (!flipTap) {
                return true;
            }
            int dist = (int) (apperentX - startX);
            vc = (BookView) currentView;
            int offset = (int) apperentX;
            if (flipMode == 0) {
                if (dist > 20) {
                    // When the page itself can still scroll that way, the move belongs to the page
                    // and no flip starts.
                    if (isScroll()&&vc.isMoveX(dist, 0)) {
                        return true;
                    }
                    flipMode = 1;
                    // No flip past the end. startX is rebased so later movement is measured from
                    // here.
                    if (DataStore.isLastPage()) {
                        flipMode = 0;
                        startX = apperentX;
                        break;
                    }
                } else if (dist < -20) {
                    if (isScroll()&&vc.isMoveX(dist, 1)) {
                        return true;
                    }
                    flipMode = -1;
                    if (DataStore.isFirstPage()) {
                        flipMode = 0;
                        startX = apperentX;
                        break;
                    }
                } else {
                    flipMode = 0;
                }
            }
            // Once locked, flipMode stays until release. The current page follows the finger: its
            // left edge for 1, its right edge for -1, with the neighbour revealed underneath.
            if (1 == flipMode) {
                currentView.layout(offset, currentView.getTop(), offset + currentView.getWidth(), currentView.getBottom());
                vf.bringChildToFront(currentView);
                nextView.setVisibility(View.VISIBLE);
            }
            if (-1 == flipMode) {
                currentView.layout(offset - currentView.getWidth(), currentView.getTop(), offset, currentView.getBottom());
                vf.bringChildToFront(currentView);
                prevView.setVisibility(View.VISIBLE);
            }
            break;
        }
        return true;
    }

    /**
     * Same gesture as pageFlipWithFingerMoveCurrent, but without the zoom check, the scroll
     * hand-off or the page-state update on release.
     */
    public boolean pageFlipWithFingerMoveNext(View v, MotionEvent event) {
        int action = event.getAction();
        final float apperentX = adjustEventX(event.getX());
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            flipTap = true;
            startX = adjustEventX(event.getX());
            currentView = vf.getCurrentView();
            movePageThreshold = currentView.getWidth() / 5;
            final int cnt = viewOrder.length;
            curIdx = this.findViewPos(currentView.getId());
            if (curIdx >= 0) {
                preIdx = curIdx - 1;
                nxtIdx = curIdx + 1;
                if (preIdx < 0) preIdx = cnt - 1;
                if (nxtIdx >= cnt) nxtIdx = 0;
                prevView = vf.findViewById(viewOrder[preIdx]);
                nextView = vf.findViewById(viewOrder[nxtIdx]);
            }
            break;

        case MotionEvent.ACTION_UP:
            if (!flipTap) {
                return false;
            }
            int idx = (startX - apperentX > movePageThreshold) ? preIdx : (startX - apperentX < -1 * movePageThreshold) ? nxtIdx : curIdx;
            int cnt2 = 0;
            int targetId = viewOrder[idx];
            while (cnt2 < vf.getChildCount()) {
                if (vf.getChildAt(cnt2).getId() == targetId) {
                    vf.setDisplayedChild(cnt2);
                    break;
                }
                cnt2++;
            }
            flipMode = 0;
            flipTap = false;
            break;

        case MotionEvent.ACTION_MOVE:
            if (!flipTap) {
                return false;
            }
            int dist = (int) (apperentX - startX);
            int offset = (int) apperentX;
            if (flipMode == 0) {
                if (dist > 20) {
                    flipMode = 1;
                    if (!DataStore.isLastPage()) {
                    } else {
                        flipMode = 0;
                        startX = apperentX;
                    }
                } else if (dist < -20) {
                    flipMode = -1;
                    if (!DataStore.isFirstPage()) {
                    } else {
                        flipMode = 0;
                        startX = apperentX;
                    }
                } else {
                    flipMode = 0;
                }
            }
            if (-1 == flipMode) {
                currentView.layout(offset - currentView.getWidth(), currentView.getTop(), offset, currentView.getBottom());
                vf.bringChildToFront(currentView);
                prevView.setVisibility(View.VISIBLE);
            }
            if (1 == flipMode) {
                currentView.layout(offset, currentView.getTop(), offset + currentView.getWidth(), currentView.getBottom());
                vf.bringChildToFront(currentView);
                nextView.setVisibility(View.VISIBLE);
            }
            break;
        }
        return true;
    }

    /**
     * Flips on release only, and only after swipeDirectionIsX was set for this gesture.
     */
    public boolean pageFlipWithSimpleAnimation(View v, MotionEvent event) {
        int currentPage = DataStore.current_page;
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            flipTap = true;
            startX = adjustEventX(event.getX());
            break;

        case MotionEvent.ACTION_MOVE:
            break;

        case MotionEvent.ACTION_UP:
            if (!flipTap) {
                return true;
            }
            if (!DataStore.swipeDirectionIsX) {
                flipTap = false;
                return true;
            }
            int dist = (int) (adjustEventX(event.getX()) - startX);
            boolean isEnd;
            if (dist > 20) {
                // A rightward swipe moves forward when pages run left to right, and backward
                // otherwise.
                if (DataStore.isNextL2R()) {
                    // At the last page of the last part, the end dialog is shown instead of a
                    // flip.
                    if (DataStore.getCurrentPage() >= DataStore.getMaxPage() - 1 && DataStore.dotbook.current_part.last) {
                        showEndDialog();
                        return true;
                    }
                    if (zoom) {
                        return true;
                    }
                    vf.showNext();
                    currentPage++;
                    // isEnd marks stepping outside the current part. For example, with maxPage 10,
                    // page 9 becomes 10 and isEnd is true.
                    isEnd = ((currentPage >= DataStore.getMaxPage())) ? true : false;
                } else {
                    if (DataStore.getCurrentPage() <= 0 && DataStore.dotbook.current_part.first) {
                        return true;
                    }
                    if (zoom) {
                        return true;
                    }
                    vf.showPrevious();
                    --currentPage;
                    isEnd = ((currentPage < 0)) ? true : false;
                }
            } else if (dist < -20) {
                if (DataStore.isNextL2R()) {
                    if (DataStore.getCurrentPage() <= 0 && DataStore.dotbook.current_part.first) {
                        return true;
                    }
                    if (zoom) {
                        return true;
                    }
                    vf.showPrevious();
                    --currentPage;
                    isEnd = ((currentPage < 0)) ? true : false;
                } else {
                    if (DataStore.getCurrentPage() >= DataStore.getMaxPage() - 1 && DataStore.dotbook.current_part.last) {
                        showEndDialog();
                        return true;
                    }
                    if (zoom) {
                        return true;
                    }
                    vf.showNext();
                    currentPage++;
                    isEnd = ((currentPage >= DataStore.getMaxPage())) ? true : false;
                }
            } else {
                // A swipe of 20 px or less is not a flip. Clearing flipTap makes the break below
                // skip the page update.
                flipTap = false;
                isEnd = false;
            }
            // The direction flag is consumed so the next release needs a fresh decision.
            DataStore.swipeDirectionIsX = false;
            if (!flipTap) {
                break;
            }
            currentView = vf.getCurrentView();
            curIdx = this.findViewPos(currentView.getId());
            BookView tmpBook = (BookView) currentView;
            // Input is blocked before setPages lays out the new page.
            ignoreuserinput = true;
            setPages(currentPage, isEnd);
            flipTap = false;
            break;
        }

        return true;
    }

    public void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            // The pending timed release is dropped only when the lock was actually released here.
            mWHandler.removeCallbacks(mWakeLockReleaseRunnable);
        }
    }

    private Configuration stockConfig;
    public void removeBookmark(int idx) {
        // The sync index must be read before the local entry is removed.
        sync.removeBookmark(bookmarkContainer.get(idx).correspondingIndexAtSyncModule);
        bookmarkContainer.removeBookmark(idx);
        int size = bookmarkContainer.size();
        // Entries after the removed one shift down by one in the sync module
        for (int i = idx; i < size; i++) {
            bookmarkContainer.get(i).correspondingIndexAtSyncModule -= 1;
        }
    }

    public void removeMarker(int idx) {
        sync.removeMark(markerContainer.get(idx).correspondingIndexAtSyncModule);
        markerContainer.removeMark(idx);
        int size = markerContainer.size();
        // Entries after the removed one shift down by one in the sync module, the same as for
        // bookmarks.
        for (int i = idx; i < size; i++) {
            markerContainer.get(i).correspondingIndexAtSyncModule -= 1;
        }
    }


    /**
     * Static, so the value outlives a single activity instance within the process.
     */
    private static int VIEWER_RESULT_CODE = 65536;
    ProgressDialog progressDialog;
    TTTBookmarkContainer bookmarkContainer;
    TTTMarkContainer markerContainer;
    public TTTSyncImplement sync;
    boolean requestSplash;
    private boolean requestInitiateDotBook;

    private PowerManager.WakeLock mWakeLock;
    private final Handler mWHandler;
    private final Runnable mWakeLockReleaseRunnable;

    public void setCurrentPosition(int position) {
        SharedPreferences pref = getSharedPreferences("LunaViewer_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("POSITION", position);
        // commit writes synchronously. Font scale shares the same preferences file.
        editor.commit();
    }

    public void setBookRead() {
        int currentPercent = 0;
        if (DataStore.comicmode) {
            // In comic mode, progress is the part position over the last part index. For example,
            // page 3 of 5 parts gives 3/4, which is 75.
            currentPercent = (int) (((float) DataStore.pageNumber_ComicMode / ((float) (DataStore.dotbook.partsList.list.size() - 1))) * 100);
        } else {
            // The last page of the last part is forced to 100 so rounding cannot leave it short.
            if (DataStore.dotbook.current_part.last && DataStore.isLastPage()) {
                currentPercent = 100;
            } else {
                currentPercent = DataStore.getCurrentPercent(-1);
            }
        }
        int offset = DataStore.convertOffsetToBasePointer(DataStore.getCurrentPageStartOffsetForSyncOffset());
        // The reported position combines the comic page number with the base-pointer offset.
        sync.setBookRead(convertToCombinedOffsetForSyncModule(DataStore.pageNumber_ComicMode, offset), currentPercent, getString(R.string.vj_sync_contenttype_dotbook));
    }

    private LinearLayout llSyncMessageHolder;
    SyncMessageTimer syncMessageTimer;
    private int syncMessageHeight;
    private PopupWindow splash;

    public void setFontSizeSetting(float scale) {
        SharedPreferences pref = getSharedPreferences("LunaViewer_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("vj_luna2_font_scale_setting", scale);
        editor.commit();
    }

    private BookView vc = null;
    private boolean zoom = false;
    private int mode = 0;
    private PointF start = new PointF();
    private boolean ignoreuserinput = false;

    private long acceptEventTime = 0;

    public int TAP_SWITCH_AREA;
    private ViewFlipper vf;
}
