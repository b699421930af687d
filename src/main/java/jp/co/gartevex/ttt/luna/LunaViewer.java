/*
 * Opens one book for reading, draws its pages in three rotating BookView children of a
 * ViewFlipper, and turns touch, key and trackball input into paging, zooming, text selection,
 * markers and bookmarks. Startup is split: onCreate reads the intent extras and builds the views,
 * and the first focused onWindowFocusChanged runs initViewer, which calls showProgress and
 * startLoadDotbook. These start a BookLoaderThread that reports step codes to the UI-thread
 * handler, and code 20 moves to content_position through setPagesByAbsOffset. Most book, page and
 * bitmap state lives in static DataStore fields, which the loader thread and the UI thread share.
 * Every page change ends in one of the two setPages overloads, which reflow the current part when
 * it changes and rebuild the overlay. Bookmarks and markers are kept in local containers and
 * mirrored to the sync module, and each entry's correspondingIndexAtSyncModule must track its
 * position there.
 */
package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import jp.co.gartevex.ttt.configuration.ViewerConfiguration;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationDownloadAskUser;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationDownloadForce;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationHasResource;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationNoneControl;
import jp.co.gartevex.ttt.core7.metalayer.TTTBaseMetaItem;
import jp.co.gartevex.ttt.core7.metalayer.TTTMetaLayer;
import jp.co.gartevex.ttt.core7.ns.ContentXMLParser;
import jp.co.gartevex.ttt.core7.ns.DF;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.NewDotBook;
import jp.co.gartevex.ttt.core7.ns.Tlog;
import jp.co.gartevex.ttt.core7.ns.UserFont;
import jp.co.gartevex.ttt.core7.ns.zInk;
import jp.co.gartevex.ttt.luna.exception.LunaIncorrectCP_MASTER_KEY_Exception;
import jp.co.gartevex.ttt.luna.exception.LunaInvalidTTTException;
import jp.co.gartevex.ttt.luna.exception.LunaOutOfPageLimitException;
import jp.co.gartevex.ttt.luna.exception.LunaUnknownException;
import jp.co.gartevex.ttt.luna.quickaction.widget.TTTQuickActionViewWrapper;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.BookmarkRecord;
import unnamed.CommonHelpers;
import unnamed.EntryRecord;
import unnamed.LabeledCount;
import unnamed.Mark;
import unnamed.QuickActionItem;
import unnamed.TextItem;
import unnamed.VolumeRecord;


/**
 * Activity that keeps the whole reader state in instance and static fields, so a second instance
 * would share the static ones (mid, the reserved redraw values, VIEWER_RESULT_CODE).
 */
public class LunaViewer extends ComponentActivity {

	// Re-polls every 500 ms until the quick action bar knows its window size.
	public class WindowSizePoller extends Handler {
		
		private int arrowPosX = 0;
		
		@Override
		public void handleMessage(Message msg) {
			// Stops re-posting once getWindowSize returns non-null; the size itself is not used
			// here.
			if (LunaViewer.getQuickActionBar(LunaViewer.this).getWindowSize() != null) {
				return;
			}
			else {
				sendEmptyMessageDelayed(0, 500);
			}
		}
		
		public void setArrowPosX(int x) {
			arrowPosX = x;
		}
		
	}
	
	// Throttles trackball paging (what == 1) and schedules delayed redraws (what == 2).
	public class TrackBallPagingHandler extends Handler {
		/**
		 * Trackball and D-pad paging is allowed while this is true. startResraint clears it and
		 * the what == 1 message sets it back interval ms later, so with trackBallPagingControl at
		 * most one throttled page turn happens per 500 ms.
		 */
		private boolean enableTrackBallPaging = true;
		
		private int interval;
		
		public TrackBallPagingHandler(int interval) {
			this.interval = interval;
		}
		
		public boolean enablePaging() {
			return enableTrackBallPaging;
		}
		
		/**
		 * Called right after a page turn; the flag stays false until the delayed message arrives.
		 */
		public void startResraint() {
			enableTrackBallPaging = false;
			
			Message msg = new Message();
			msg.what = 1;
			
			sendMessageDelayed(msg, interval);
		}
		
		/**
		 * Removing any pending what == 2 message first means a burst of calls leaves a single
		 * redraw, interval ms after the last call.
		 */
		public void requestDelayRedraw() {
			removeMessages(2);
			Message msg = new Message();
			msg.what = 2;
			
			sendMessageDelayed(msg, interval);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				enableTrackBallPaging = true;
				break;
			case 2:
				// The flipper may not show a child yet; zero deltas redraw the page at its current
				// position.
				if (LunaViewer.getCurrentView2(LunaViewer.this) != null) {
					((BookView)LunaViewer.getCurrentView2(LunaViewer.this)).changePosWithReDraw(0.0f, 0.0f);
				}
				break;
			}
		}
	}

	static final boolean _IGNOR_BOOKREAD = false;
	static final boolean _DEBUG = false;

	private static Tlog log = new Tlog("LunaViewer");

	/**
	 * Pinch midpoint, written by midPoint on pointer-down and pinch moves and read when scaling;
	 * it is static, so every instance shares it.
	 */
	static PointF mid = new PointF();

	/**
	 * Set during a drag or pinch together with reservedX, reservedY and reservedScale so onResume
	 * can replay the last position change; ACTION_UP clears it. reservedScale 0 marks a pan
	 * without scaling.
	 */
	private static boolean requestRedrawOnResume = false;
	
	private GestureDetector m_clGestureDetector;

	ProgressDialog progressDialog;
	
	BookLoaderThread progressThread;
	private float startX;
	private View v;
	/**
	 * Gates the double-tap, D-pad and trackball zoom toggles and the main touch branches;
	 * initViewer sets it back to true.
	 */
	private boolean isZooming = true;
	
	
	/**
	 * Offset at which reading resumes. It is filled from saved state, from the sync read record in
	 * BookLoaderThread, or from DataStore.getOffset before a re-layout, and the handler's code 20
	 * path jumps to it.
	 */
	private long content_position;

	/**
	 * With -1, raw2file returns 0 without reading a resource, so stream2file reports -1 when there
	 * is no input URI.
	 */
	private int fileID = -1;
	/**
	 * Touch mode: NONE, DRAG once a move passes 10 px, ZOOM once two pointers are more than 10 px
	 * apart. onTouchEvent writes the literal values 0, 1 and 2.
	 */
	private int mode = NONE;
	private PointF movePageDetecStartPos = new PointF();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int PROGRESS_DIALOG_CANCEL = 0;
	private static final int PROGRESS_DIALOG_NOCANCEL = 1;
	private static final int Timeout = 300000;
	private PointF start = new PointF();
	private float oldDist = 0f;
	/**
	 * Current zoom scale. 1.0 is unzoomed, and every setPages call resets it to 1.0.
	 */
	private float curRatio = 1.0f;

	/**
	 * BookView used by the last zoom or pan; most handlers reassign it from vf.getCurrentView()
	 * before use.
	 */
	private BookView vc = null;

	private static final String BRIGHT_KEY_NAME = "vj_Brightness";
	
	
	/**
	 * True when the loader must open the content and run initDotbook; false for a re-layout of the
	 * already opened book, such as after a font size, binding or rotation change.
	 */
	private boolean get_data = true;
	private boolean zoom = false;
	/**
	 * showdialog gates the progress dialog and the handler's codes 2 to 6. dialog_id is 0 for a
	 * first load and 1 for a re-layout.
	 */
	private boolean showdialog = false;
	private int dialog_id = -1;
	/**
	 * While set, touch and key events stamped before acceptEventTime are swallowed.
	 * acceptEventTime 0 blocks every event until a setPages call stamps the current uptime.
	 */
	private boolean ignoreuserinput = false;

	private long acceptEventTime = 0L;

	/**
	 * -1 until measured. Before API 35 initViewer derives it from the root view height; from API
	 * 35 the inset listener stores one axis's inset sum here and the other in systemBarWidth.
	 */
	private int systemBarHeight = -1;
	private int systemBarWidth = 0;
		
	/**
	 * Result handed to setResult on exit. 0x10000 is a normal run; failures store 0x10000 plus an
	 * error number, matching the ERR_ constants. It is static, so initiateProperties resets it for
	 * each launch.
	 */
	private static final int VIEWER_RESULT_ID_PREFIX = 0x10000;
	private static int VIEWER_RESULT_CODE = 0x10000;

	/**
	 * Values replayed by onResume. Pans store the drag delta with scale 0, and pinches store the
	 * midpoint and ratio.
	 */
	private static float reservedX = 0.0f;
	private static float reservedY = 0.0f;
	private static float reservedScale = 1.0f;

	private String uristr = null;
	private Uri inputUri = null;
	
	private String contentInfoXml = null;
	
	private String shopID = null;
	
	Context context = null;
	
	public final int SWITCH_THRESHOLD = 20;
	public final int TRACKBALL_SWITCH_THRESHOLD = 16;
	/**
	 * Width of the left and right tap zones in pixels. onWindowFocusChanged sets it to a third of
	 * the display width, so taps in the middle third open the main menu.
	 */
	public int TAP_SWITCH_AREA = 100;
	
	private final int FLIPMODE_NOMOVE = 0;
	private final int FLIPMODE_NEXT = 1;
	private final int FLIPMODE_PREV = -1;
	
	/**
	 * Set by the finger-drag flip methods to FLIPMODE_NEXT or FLIPMODE_PREV once a drag passes 20
	 * px; 0 means no flip is in progress.
	 */
	private int flipMode = FLIPMODE_NOMOVE;
	
	/**
	 * Error codes in the same 0x10000-based space as VIEWER_RESULT_CODE. For example, a page limit
	 * failure exits with 0x10005 (65541) and a missing content file with 0x10003 (65539).
	 */
	public static final int ERR_NONE = 0x00010000;
	public static final int ERR_INCORRECT_CP_MASTER_KEY = 0x00010001;
	public static final int ERR_INVALID_TTX = 0x00010002;
	public static final int ERR_INVALID_FILE_FORMAT = 0x00010003;
	public static final int ERR_LOW_MEMORY = 0x00010004;
	public static final int ERR_OUT_OF_PAGE_LIMIT = 0x00010005;
	public static final int ERR_UNKNOWN = 0x0001ffff;

	
	/**
	 * Option menu item ids. onCreateOptionsMenu and onMenuItemSelected use the same numbers as
	 * literals, so a change here must be mirrored there.
	 */
	private static final int MENU_ID_TABLE_OF_CONTENTS_LIST = 1;
	private static final int MENU_ID_GOTO_TABLE_OF_CONTENTS_PAGE = 2;
	private static final int MENU_ID_SEARCH = 3;
	private static final int MENU_ID_SYNC = 4;
	private static final int MENU_ID_BACK_HISTORY = 5;
	private static final int MENU_ID_FORWARD_HISTORY = 6;
	private static final int MENU_ID_BOOKMARK = 7;
	private static final int MENU_ID_INFORMATION = 8;
	
	private ViewFlipper vf = null;

	private View currentView = null;

	private View nextView = null;

	private View prevView = null;

	/**
	 * onCreate creates three BookViews with ids 0 to 2 and stores them in order. curIdx, preIdx
	 * and nxtIdx are ring positions in this array that wrap, so position 0's previous is 2 and
	 * position 2's next is 0.
	 */
	private int[] viewOrder = null;

	private int curIdx = -1;

	private int preIdx = -1;

	private int nxtIdx = -1;

	/**
	 * One fifth of the current view's width. On release, a finger drag longer than this selects
	 * the neighbouring view.
	 */
	private int movePageThreshold = 0;

	/**
	 * True while the current touch sequence may still turn a page. Zoom toggles, pinches and
	 * handled flips clear it.
	 */
	private boolean flipTap = true;

	private ContentXMLParser contentXMLPerser = null;

	private boolean availableShopID = true;

	/**
	 * Any message closes the splash if it is still showing; onWindowFocusChanged posts one 2000 ms
	 * after showing the splash.
	 */
	private Handler splashHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (getSplash(LunaViewer.this) != null && getSplash(LunaViewer.this).isShowing()) {
        getSplash(LunaViewer.this).dismiss();
      }
    }
  };

	/**
	 * Set by initiateProperties. The first focused onWindowFocusChanged runs initViewer(true) and
	 * clears it, so loading starts only after the layout has a measured size.
	 */
	private boolean requestInitiateDotBook = false;
	/**
	 * Handshake with BookLoaderThread: the loader clears endAskUser, posts a dialog message, and
	 * polls every 500 ms until a dialog button sets endAskUser. requestFontDounload carries the
	 * user's download choice back to the loader.
	 */
	boolean requestFontDounload = false;
	boolean endAskUser = false;
	/**
	 * When set, initViewer copies the current offset into content_position before reloading, so a
	 * rotation keeps the reading place.
	 */
	boolean setPosForDeviceDirection = false;
	/**
	 * Cancelled before a new toast is shown so repeated taps do not queue toasts.
	 */
	private Toast prevToast = null;
	/**
	 * Set in onCreate when the content path lies under external storage or fonts may be
	 * downloaded. onActivityResult then stops with the removal dialog if storage is not mounted.
	 */
	private boolean needSDCard = false;

	/**
	 * Window brightness. It is -1 until onCreate reads the window attributes, and onStop writes it
	 * back to the preferences.
	 */
	private float screenBrightness = -1;


	/**
	 * Copy of dotbook.currentPartIndex taken at the start of each setPages call and compared with
	 * the target part to decide whether a reflow is needed.
	 */
	private int DScurPartIndex = 0;

	/**
	 * True after a load or re-layout, so the next setPages or setPagesByAbsOffset reflows even
	 * when the part index is unchanged; those methods clear it.
	 */
	private boolean dotBookHasReInitiated = true;

	private final int VISUALSETTING_ID = 2;
	private final int SEARCH_ID = 3;
	private final int MAIN_MENU_ID = 4;
	private final int DISPLAY_SETTING_ID = 5;
	private final int DISPLAY_EFFECT_SETTING_ID = 6;
	private final int FONT_SETTING_ID = 7;
	private final int INFO_ID = 8;
	private final int TAB_LIST_ID = 9;
	private final int COMMENT_INPUT_ID = 10;
	private final int COMMENT_VIEW = 11;

	String contentTitle = null;
	String contentAuthor = null;
	String contentPublisher = null;

	/**
	 * 0 is automatic, used when the format extra is missing or unknown; 1 is TEXT_UI and 2 is
	 * COMIC_UI. Set in onCreate.
	 */
	int Viewer_UI = 0;


	/**
	 * Position text built by updateIndicator or updateIndicatorNotPer just before the main menu or
	 * comment input screen is opened.
	 */
	private String indicatorString = null;

	boolean noSync = false;
	/**
	 * syncSts enables the sync menu group; it is false when initiation fails, when sync is not
	 * possible, or when noSync is requested.
	 */
	public TTTSyncImplement sync = new TTTSyncImplement();
	public boolean syncSts = false;
	TTTBookmarkContainer bookmarkContainer = null;
	TTTMarkContainer markerContainer = null;
	int[] markerSortTable = null;
	
	boolean requestSplash = false;

	/**
	 * nowInSelectionMode routes touches to the selection branch of onTouchEvent, and selectionArea
	 * holds the highlighted rectangles. reSelect, selectMarker and selMarkerStat describe an
	 * existing marker picked by long press, with selMarkerStat holding its getMarkerAreaStat
	 * value.
	 */
	boolean nowInSelectionMode = false;
	boolean reSelect = false;
	TTTMarker selectMarker = null;
	int selMarkerStat = 0;
	Rect[] selectionArea = null;
	
	/**
	 * Selection anchor in adjusted view coordinates. -1 means unset, and the next selection move
	 * then takes its own point as the anchor.
	 */
	int reservedSelectionStartX = -1;
	int reservedSelectionStartY = -1;
	
	/**
	 * Index into markerContainer of the marker being edited; -1 means a new selection. The quick
	 * action bar's dismiss listener resets it to -1.
	 */
	private int currentSelectedMarkerIndex = -1;
	/**
	 * Keeps the marker index across onQAClear's confirmation dialog, because the bar is dismissed
	 * right after onQAClear returns and that resets currentSelectedMarkerIndex.
	 */
	private int clearMarkerIndex = -1;
	
	private TTTQuickActionViewWrapper quickActionBar = null;

	private LinearLayout llSyncMessageHolder = null;

	private int syncMessageHeight = 0;

	/**
	 * True from startLoadDotbook until the handler makes the page visible for a successful result.
	 */
	boolean inReflow = false;
	boolean requestReDraw = false;

	/**
	 * Bookmarks, marks and back-page history are read from sync only on the first successful load;
	 * later re-layouts keep the in-memory copies.
	 */
	boolean needLoadingPereferenceAndSyncData = true;
	/**
	 * Set when the menu key auto-repeats, which opens search, so that onKeyUp does not also open
	 * the main menu.
	 */
	boolean menuRepeat = false;

	/**
	 * Created in initiateProperties. acquireWakeLock holds it for a limited time, and mWHandler
	 * runs mWakeLockReleaseRunnable to release it.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	private final Handler mWHandler = new Handler();
	private final Runnable mWakeLockReleaseRunnable = new Runnable() {

    @Override
    public void run() {
      releaseWakeLock();
    }
  };

	private PopupWindow splash = null;

	/**
	 * Created on the first focus change while the sync bar is still invisible. The sync menu
	 * actions use it without a null check.
	 */
	SyncMessageTimer syncMessageTimer = null;

	/**
	 * When non-null, it is replayed through onConfigurationChanged on the next focus gain.
	 */
	private Configuration stockConfig = null;

	private boolean forceChangeConfig = false;

	/**
	 * Translucent blue, alpha 119 of 255, used for selection rectangles.
	 */
	final int selectionAreaColor = Color.argb(119, 109, 170, 216);

	WindowSizePoller quickActionHandler = new WindowSizePoller();
	
	TrackBallPagingHandler trackBallPagingControl = new TrackBallPagingHandler(500);

	/**
	 * Callbacks for m_clGestureDetector. Each returns early while ignoreuserinput is set, so
	 * gestures made during a redraw are dropped.
	 */
	private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return true;
      }
      // The double tap toggles between scale 3 centred on the tap and scale 1. Tap paging is
      // disabled while zoomed.
      if (isZooming(LunaViewer.this)) {
        setVc(LunaViewer.this, (BookView) LunaViewer.getViewFlipper(LunaViewer.this).getCurrentView());
        setZoom(LunaViewer.this, !isZoom(LunaViewer.this));
        
        float ratio = 1;
        if (isZoom(LunaViewer.this)) {
          // compute new zoom ratio
          ratio = 3;
        } else {
          ratio = 1;
        }
        
        // Keeps the ratio at 1 or more; both branches above already satisfy this.
        ratio = ratio < 1 ? 1 : ratio;
        
        setFlipTap(LunaViewer.this, !isZoom(LunaViewer.this));

        resetMode(LunaViewer.this);
        
        // Tap coordinates are shifted out of the inset padding before they are handed to the view.
        float ex = getAdjustedEventX(LunaViewer.this, e.getX());
        float ey = getAdjustedEventY(LunaViewer.this, e.getY());
        
        getBookView(LunaViewer.this).changeScaleAndPosWithReDraw(ex, ey, ratio);
        setCurRatio(LunaViewer.this, ratio);
      }
      return super.onDoubleTap(e);
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return true;
      }
      return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return true;
      }
      return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return true;
      }
      return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return;
      }
      super.onLongPress(e);
      
      // Selection and markers exist only for text; a long press does nothing in comic mode.
      if (DataStore.comicmode) {
        return;
      }
      
      // Works only at scale 1 and outside an ongoing selection. A press on an existing marker
      // selects that marker and shows the quick action bar; a press anywhere else starts a new
      // selection.
      if (getCurRatio(LunaViewer.this) == 1 && !nowInSelectionMode) {
        // if there is a marker under the eventPoint
        // then we should pop the action bar
        // no selection here
        int[] markIds = getCurrentPageMarkers();
        int markeId = -1;
        TTTMarker marker = null;
        if (markIds.length > 0) {

          // Markers are tested in getCurrentPageMarkers order, and the first whose rectangles
          // contain the press point wins.
          for (int loop = 0; loop < markIds.length; ++loop) {
            marker = markerContainer.get(markIds[loop]);
            TTTBaseMetaItem[] items = DataStore.currentMetaLayer.getAreaByOffset(marker.markStartOffset,
                marker.markEndOffset);

            Rect[] hitRects = null;
            hitRects = DataStore.currentMetaLayer.formatSelectedAreaBounds(items);

            if (DataStore.currentMetaLayer.hitSelectionArea(hitRects,
                (int) getAdjustedEventX(LunaViewer.this, e.getX()), (int) getAdjustedEventY(LunaViewer.this, e.getY()))) {
              // popup the window anchor on the selection Area
              markeId = markIds[loop];

              // keep the index of the selected marker
              setCurrentSelectedMarkerIndex(LunaViewer.this, markeId);
              // remove the original selection area
              ((BookView) getCurrentView2(LunaViewer.this)).removeSelectionAreaFromOverlayLaer();

              reSelect = false;
              selectMarker = null;
              selMarkerStat = 0;
              
              TTTMetaLayer mLayer = DataStore.currentMetaLayer;
              TTTBaseMetaItem[] reSelectItem;
              // The two points are inset 2 px into the first and last marker rectangles so
              // getSelectedItems lands on the marker's first and last items. The start corner is
              // top-right for vertical layout and top-left otherwise.
              if (mLayer.vertical) {
                  // get the plot of the selection
                  reSelectItem = mLayer.getSelectedItems((DataStore.verticalText == 1),
                      new Point(hitRects[0].right - 2, hitRects[0].top + 2),
                      new Point(hitRects[hitRects.length - 1].left + 2, hitRects[hitRects.length - 1].bottom - 2));
              } else {
                  // get the plot of the selection
                  reSelectItem = mLayer.getSelectedItems((DataStore.verticalText == 1),
                      new Point(hitRects[0].left + 2, hitRects[0].top + 2),
                      new Point(hitRects[hitRects.length - 1].right - 2, hitRects[hitRects.length - 1].bottom - 2));
              }
              
              selectionArea = DataStore.currentMetaLayer.formatSelectedAreaBounds(reSelectItem);
                
                // re-draw selection
                int stat = getMarkerAreaStat(marker.markStartOffset, marker.markEndOffset);
                // stat is getMarkerAreaStat for the marker and tells the triangle drawing how the
                // marker overlaps this page. The fourth argument is 0 for vertical and 1 for
                // horizontal layout.
                if (DataStore.currentMetaLayer.vertical == true) {
                  ((BookView) getCurrentView2(LunaViewer.this)).addSelectionTriangleToOverlayLayer(LunaViewer.this, new Point(selectionArea[0].right, selectionArea[0].top),
                      new Point(selectionArea[selectionArea.length - 1].left, selectionArea[selectionArea.length - 1].bottom),
                      0, stat);
                } else {
                  ((BookView) getCurrentView2(LunaViewer.this)).addSelectionTriangleToOverlayLayer(LunaViewer.this, new Point(selectionArea[0].left, selectionArea[0].top),
                      new Point(selectionArea[selectionArea.length - 1].right, selectionArea[selectionArea.length - 1].bottom),
                      1, stat);
                }                
                getCurrentView2(LunaViewer.this).invalidate();
                
                // The bar is anchored at the bottom centre of the last rectangle. For example, a
                // last rectangle from x 100 to 300 with bottom 500 gives (200, 500).
                int x, y;
                Rect rc = selectionArea[selectionArea.length - 1];
                x = rc.left+rc.width()/2;
                y = rc.bottom;
                
              // Kept so later selection drags and quick actions know an existing marker is being
              // edited.
              reSelect = true;
              selectMarker = marker;
              selMarkerStat = stat;
              
              getQuickActionBar(LunaViewer.this).show(getCurrentView2(LunaViewer.this), x, y, x);
              
              return;
            }
          }

        }
        // Only the anchor is recorded here; the selection grows from it in the selection branch of
        // onTouchEvent.
        reservedSelectionStartX = (int) getAdjustedEventX(LunaViewer.this, e.getX());
        reservedSelectionStartY = (int) getAdjustedEventY(LunaViewer.this, e.getY());
        nowInSelectionMode = true;
      }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return true;
      }
      return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return;
      }
      super.onShowPress(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return true;
      }
      
      // Adjusted tap point; x alone decides the tap zone below.
      Point point = new Point((int) getAdjustedEventX(LunaViewer.this, e.getX()), (int) getAdjustedEventY(LunaViewer.this, e.getY()));
      int x = point.x;
      
      zInk dotObj = null;

      // With a selection on screen, or with no book loaded, a confirmed tap does nothing.
      if (DataStore.dotbook != null && selectionArea == null) {
        try {
          // Lookup failures leave dotObj null, so the tap is handled as a plain tap.
          dotObj = DataStore.dotbook.ptInBook(point, DataStore.getCurrentPage());
        } catch (LunaUnknownException e1) {
        } catch (LunaOutOfPageLimitException e2) {
        }
       // A tap on a dotbook object may be an anchor. Otherwise a tap in the middle zone opens the
       // main menu and the paging code below still runs.
       if (dotObj != null) {
          int[] dotAreaType = new int[]{0,0,0};
          String[] anchorString = new String[1];

          // The anchor point is converted to unscaled page coordinates by adding the view's pan
          // offset and dividing by the zoom ratio. For example, x 300 with offset 60 at ratio 2
          // gives 180.
          Point anchorPoint = new Point(point);
          anchorPoint.x = (int) ((anchorPoint.x += ((BookView) getCurrentView2(LunaViewer.this)).getOX()) / getCurRatio(LunaViewer.this));
          anchorPoint.y = (int) ((anchorPoint.y += ((BookView) getCurrentView2(LunaViewer.this)).getOY()) / getCurRatio(LunaViewer.this));

          // Values of command: a non-negative value jumps within the book, -3 goes back in
          // history, -100 opens anchorString as a URL and -200 sends to it. Any other value tries
          // doUrlJump and then the middle-zone menu.
          int command = DataStore.dotbook.doAnchor(point, dotAreaType, anchorString, anchorPoint);
          if (command >= 0) {
            int backSideOffset = 0;
            DataStore.getOffset();
            // backSideOffset is the page side saved with the history entry. In spread mode
            // (viewmode 2) the side is halved and rounded up, so 5 gives 3.
            if( DataStore.viewmode == 2 ) {
                backSideOffset = ((dotAreaType[0] / 2) + (dotAreaType[0] % 2));
            }
            else if( DataStore.viewmode == 0 || DataStore.viewmode == 1 ) {
                if( dotAreaType[0] >= 0 ) backSideOffset = dotAreaType[0];
            }
            // jump target in the upper 32 bits, page side in the lower 32 bits
            long nowoffset = 0x00000000ffffffffL & dotAreaType[2];
            nowoffset = nowoffset << 32;
            nowoffset = (nowoffset & 0xffffffff00000000L);
            // For example, target 0x1234 with side 3 gives 0x0000123400000003. moveBackPage and
            // forwardBackPage split the value the same way.
            long nextOffset = nowoffset | (0x00000000ffffffffL & (long)backSideOffset);
            // The current offset and the new key go into the back history before the jump.
            DataStore.setBackPages(DataStore.getOffset(), nextOffset);
            setPagesByAbsOffset(dotAreaType[2]);
            return super.onSingleTapConfirmed(e);
          } else if (command == -3) {
            // When there is no back entry, control falls through to the paging code below.
            if (invokeMoveBackPage(LunaViewer.this) == true) {
              return super.onSingleTapConfirmed(e);
            }
          } else if (command == -100) {
            String url = anchorString[0];
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return super.onSingleTapConfirmed(e);
          } else if (command == -200) {
            String url = anchorString[0];
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
            return super.onSingleTapConfirmed(e);
          } else {
            // Only http and mailto prefixes are opened; any other string is ignored.
            String url = DataStore.dotbook.doUrlJump();
            if (url != null) {
              if (url.indexOf("http") == 0) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return super.onSingleTapConfirmed(e);
              } else if (url.indexOf("mailto") == 0) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
                return super.onSingleTapConfirmed(e);
              }
            }
            if (TAP_SWITCH_AREA < x && x < DataStore.screen_width - TAP_SWITCH_AREA) {
              invokeShowMainMenu(LunaViewer.this);
            }
          }
        } else {
          if (TAP_SWITCH_AREA < x && x < DataStore.screen_width - TAP_SWITCH_AREA) {
            invokeShowMainMenu(LunaViewer.this);
          }
        }
        
        // Without zoom, a tap in a side zone turns the page. When isNextL2R is true the left zone
        // goes forward and the right zone back; otherwise the reverse.
        if (!isZoom(LunaViewer.this)) {
          boolean continuePage = false;  // true when the user requests the page after the end of the current Part
          int currentPage = DataStore.getCurrentPage();
          if (currentPage >= 0) {
              if (DataStore.isNextL2R()) {
                  if (TAP_SWITCH_AREA <= x) {
                      if (DataStore.screen_width - TAP_SWITCH_AREA < x
                              && (currentPage > 0 || currentPage == 0 && !DataStore.dotbook.current_part.first)) {
                          resetFlipMode(LunaViewer.this);
                          getViewFlipper(LunaViewer.this).showPrevious();
                          currentPage--;
                          if (currentPage < 0) {
                              // Stepping before page 0 calls setPages(-1, true), which loads the
                              // previous part and finds its last page.
                              setPages(-1, true);
                          } else {
                              setPages(currentPage, false);
                          }
                          return true;
                      }
                  } else {
                      if (currentPage < DataStore.getMaxPage() - 1
                              || currentPage == DataStore.getMaxPage() - 1 && !DataStore.dotbook.current_part.last) {
                          resetFlipMode(LunaViewer.this);
                          getViewFlipper(LunaViewer.this).showNext();
                          currentPage++;
                          // Stepping past the last page calls setPages with isSlide true, which
                          // loads the start of the next part.
                          if (currentPage >= DataStore.getMaxPage()) {
                              setPages(currentPage, true);
                          } else {
                              setPages(currentPage, false);
                          }
                          return true;
                      }
                      continuePage = true;
                  }
              } else {
                  if (x <= DataStore.screen_width - TAP_SWITCH_AREA) {
                      if (x < TAP_SWITCH_AREA
                              && (currentPage > 0 || currentPage == 0 && !DataStore.dotbook.current_part.first)) {
                          resetFlipMode(LunaViewer.this);
                          getViewFlipper(LunaViewer.this).showPrevious();
                          currentPage--;
                          if (currentPage < 0) {
                              setPages(-1, true);
                          } else {
                              setPages(currentPage, false);
                          }
                          return true;
                      }
                  } else {
                      if (currentPage < DataStore.getMaxPage() - 1
                              || currentPage == DataStore.getMaxPage() - 1 && !DataStore.dotbook.current_part.last) {
                          resetFlipMode(LunaViewer.this);
                          getViewFlipper(LunaViewer.this).showNext();
                          currentPage++;
                          if (currentPage >= DataStore.getMaxPage()) {
                              setPages(currentPage, true);
                          } else {
                              setPages(currentPage, false);
                          }
                          return true;
                      }
                      continuePage = true;
                  }
              }
          }
          
          // Only a forward tap on the last page of the last part reaches the end dialog.
          if (DataStore.dotbook.current_part.last && currentPage == DataStore.getMaxPage()-1 && continuePage == true) {
              showEndDialog();
          }
        } // if not zoomed
      } // if (dotbook != null)
      return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return super.onSingleTapUp(e);
    }
  };

	/**
	 * Runs on the UI thread and receives BookLoaderThread messages whose "total" value is a step
	 * code: 0 started, 2 building pages, 3 ask about font download, 4 downloading, 5 download
	 * failed, 6 font missing, 20 success, 21 failure, 101 stopped.
	 */
	final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // get the flag id
      Bundle bundle = msg.getData();
      int progress = bundle.getInt("total", 0);
      boolean shouldHandle = true;
      
      // Codes 2 to 6 are dropped unless the first-load progress dialog (dialog_id 0) is showing.
      switch (progress) {
        case 0x02: // Create Page
        case 0x03: // ask user to download font.
        case 0x04:
        case 0x05: // FontCheckDialog 
        case 0x06: // Magic Error
          if (!isShowDialog(LunaViewer.this)
              || getDialogId(LunaViewer.this) != 0) {
            // not show dialog
            shouldHandle = false;
          }
          break;
      }
      if (!shouldHandle) {
        return;
      }

      switch(progress) {
        case 0x02:
          progressDialog.setMessage(getString(R.string.vj_progress_dialog_msg2));
          // Behind the splash the progress dialog stays hidden; the splash's dismiss listener
          // shows it again.
          if (getSplash(LunaViewer.this) != null && getSplash(LunaViewer.this).isShowing()) {
            progressDialog.hide();
          }
          break;
          
        case 0x03:
          // Both buttons set endAskUser, which releases the loader thread polling for the answer.
          // The dialog cannot be cancelled, so only a button ends the wait.
          new AlertDialog.Builder(LunaViewer.this)
              .setTitle(R.string.vj_font_askuser_dialog_title)
              .setMessage(R.string.vj_font_askuser_dialog_msg)
              .setPositiveButton(R.string.vj_font_askuser_dialog_ok, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  requestFontDounload = true;
                  endAskUser = true;
                }
              })
              .setNegativeButton(R.string.vj_font_askuser_dialog_no, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  requestFontDounload = false;
                  endAskUser = true;
                }
              })
              .setOnKeyListener(new AlertDialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                  // Consuming the search key keeps it from closing the dialog.
                  if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                  }
                  return false;
                }
                
              })
              .setCancelable(false)
              .show();
          break;
        case 0x04:
          progressDialog.setMessage(getString(R.string.vj_progdlg_downloading_message));
          if (getSplash(LunaViewer.this) != null && getSplash(LunaViewer.this).isShowing() ) {
            progressDialog.hide();
          }
          break;

        case 0x05:
          // The error dialog's button sets endAskUser and the loader continues.
          invokeShowFontDownloadErrorDialog(LunaViewer.this);
          break;
          
        case 0x06:
          invokeShowFontMissingErrorExitDialog(LunaViewer.this);
          break;
          
        default:
          // 20 and above are final results. Dropping progressThread lets startLoadDotbook start a
          // later load.
          if (progress >= 20) {
            progressThread = null;
            DataStore.endThread();
            
            if (progress == 20) {
              // First successful load only: read bookmarks, marks and back history. Every success
              // then resets the pages and moves to content_position.
              if (needLoadingPereferenceAndSyncData) {
                loadBookmark();
                LunaViewer.this.loadMark();
                DataStore.loadBackPagesState(null);
                needLoadingPereferenceAndSyncData = false;
              }
              DataStore.resetPages();
              
              setPagesByAbsOffset((int) getContentPosition(LunaViewer.this));
            }
            
            // Both progress dialog ids are removed the same way. If removal throws, the splash
            // reference is dropped as well.
            if (isShowDialog(LunaViewer.this) == true) {
              
              try {
                switch (getDialogId(LunaViewer.this)) {
                case 0:
                  invokeRemoveDialog(LunaViewer.this, getDialogId(LunaViewer.this));
                  break;

                case 1:
                  invokeRemoveDialog(LunaViewer.this, getDialogId(LunaViewer.this));
                  break;
  
                }
              } catch (Exception e) {
                LunaViewer.getLog().e(
                    "HanleMessage() dialog(" + getDialogId(LunaViewer.this) + ") remove failed. ("
                        + e.getMessage() + ")");
                if (getSplash(LunaViewer.this) != null) {
                  clearSplash(LunaViewer.this);
                }
              }
              resetShowDialog(LunaViewer.this);
            }
            
            // On success the page becomes visible. In automatic UI comic mode with comic
            // orientation -1, the orientation helper is started.
            if (progress <= 20) {
              // Show CurrentView
              View view = getCurrentView2(LunaViewer.this);
              view.setVisibility(View.VISIBLE);

              if ( LunaViewer.this.Viewer_UI == 0 && DataStore.comicmode ) {
                Orientation orientation = new Orientation();
                if ( Orientation.getOrientationSettingForComic(LunaViewer.this.context) == -1 )
                  orientation.startOrientation(LunaViewer.this);
              }
              ViewGroup linearLayoutProgressHolder = (ViewGroup)findViewById(R.id.LinearLayoutProgressHolder);
              // The progress holder is hidden; the page view now covers the screen.
              linearLayoutProgressHolder.setVisibility(View.GONE);
              
              LunaViewer.this.inReflow = false;
              
            } else if (progress > 20) {
              // Failure or stop closes the splash and finishes with the current
              // VIEWER_RESULT_CODE, which the loader set for errors.
              if (getSplash(LunaViewer.this) != null
                  && getSplash(LunaViewer.this).isShowing()) {
                getSplash(LunaViewer.this).dismiss();
                clearSplash(LunaViewer.this);
              }
              exitViewer2(false);
            }
          }

          break;

      } // switch(progress)
    }
  };

	boolean doRemoveAllBookmarksOnCurrentPage = true;

	/**
	 * Maps result codes 10 to 18 from the main menu screen (request 4) to the same actions as the
	 * option menu items.
	 */
	private void actionMainMenu(final int menuIndex) {
		switch (menuIndex) {
			//目次
			case 10:
			// Both codes open the table of contents list, whose result comes back as request 9.
			case 11: {
				Intent intent = new Intent();
				intent.setClass(this, TTTTabList.class);
				intent.putExtra(getString(R.string.vj_tablist_select_id), 0);
				startActivityForResult(intent, 9);
				break;
			}
			//目次ページへ
			case 12: {
				//目次ページの行き先を取得します(遷移先が無い場合は負の値が返ります)
				int destination = DataStore.getContentsPageOffset();
				//遷移先に飛ぶ
				if(destination >= 0){
					setPagesByAbsOffset(destination);
				}
				//遷移先が無い場合はトーストを表示します
				else {
					if(prevToast != null) {
						prevToast.cancel();
						prevToast = null;
					}
					prevToast = Toast.makeText(this, R.string.vj_error_no_contentspage, Toast.LENGTH_SHORT);
					prevToast.show();
				}
				break;
			}
			//検索へ
			case 13: {
				Intent searchIntent = new Intent();
				searchIntent.setClassName(context, "jp.co.gartevex.ttt.luna.search");
				InstanceBridge.firstCall_SearchActivity = true;
				startActivityForResult(searchIntent, 3);
				findViewById(R.id.linearLayoutDammy).setVisibility(View.VISIBLE);
				break;
			}
			//同期ボタン
			case 14: {
				//見た目を変えます。
				TextView messageTextButton = syncMessageTimer.getTargetLayout().findViewById(R.id.vj_tv_sync_bar_message);
				// Shows the processing message, enables the cancel button, starts the bar timer
				// and writes the current read position before sync runs.
				messageTextButton.setText(R.string.vj_sync_bar_message_processing);
				findViewById(R.id.vj_iv_main_view_cansel).setEnabled(true);
				syncMessageTimer.setEnableStart(true);
				syncMessageTimer.startShowTimer();
				setBookRead();
				sync.executeSync();//同期を開始します。
				break;
			}
			//前のページへ
			case 15:
				moveBackPage();
				break;
			//次のページへ
			case 16:
				forwardBackPage();
				break;
			//しおりへ
			case 17: {
				// With no bookmark on the page one is added; a single bookmark is removed at once;
				// with several, the user confirms before all are removed.
				int[] currentPageBookmarks = getCurrentPageBookmarks();
				if(currentPageBookmarks.length == 0){
					callbackAddBookmark();
				}
				else if(currentPageBookmarks.length > 1){
					//確認のうえブックマークを全て削除します。
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_title);
					builder.setMessage(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_message);
					builder.setPositiveButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int[] currentPageBookmarks = getCurrentPageBookmarks();
							// Removal runs from the highest index down, because removeBookmark
							// shifts the entries after the removed one.
							for (int i = currentPageBookmarks.length - 1; i >= 0; --i) {
								removeBookmark(currentPageBookmarks[i]);
							}
							callbackRemoveBookmark();
						}
					});
					builder.setNegativeButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//何もしない(ダイアログを消去します。)
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							//何もしない(ダイアログを消去します。)
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();

				}
				// しおりを削除します
				else {
					for (int i = currentPageBookmarks.length - 1; i >= 0; --i) {
						removeBookmark(currentPageBookmarks[i]);
					}
					callbackRemoveBookmark();
				}
				break;
			}
			//ドット本詳細へ
			case 18:
				showInfo();
				break;
			default:
				break;
		}
	}

	/**
	 * ブックマークを追加します。
	 *
	 * return true で追加成功、false で失敗です。
	 */
	private boolean addBookmark() {
		//ビューワーの表示内で最も左上にある文章のオフセット値を取得します。
		int baseParam = DataStore.getCurrentPageStartOffsetForSyncOffset();
		//ページ番号情報を取得します(※ コミックモードのみ使用)
		int pageNumber = DataStore.pageNumber_ComicMode;
		// The bookmark is added locally first. If sync then fails, the local entry stays and false
		// is returned.
		bookmarkContainer.addBookmark(baseParam, pageNumber);
		TTTBaseReadingAccsesory item = bookmarkContainer.getLastItem();

		//同期用のデータに変換
		BookmarkRecord bookmark = new BookmarkRecord();
		bookmark.data.position = item.colorID;
		bookmark.data.contentType = getString(R.string.vj_sync_contenttype_dotbook);
		// In comic mode the percent is the page index over the last part index. For example, page
		// 5 with 11 parts gives 5 / 10 * 100 = 50.
		bookmark.setPercent(
				DataStore.comicmode == true ?
						(int)((float)pageNumber / (DataStore.dotbook.partsList.list.size() - 1) * 100f) :
						DataStore.getCurrentPercent(baseParam)
		);
		// The text field carries the combined 32-digit offset built by
		// convertToCombinedOffsetForSyncModule.
		bookmark.data.text = convertToCombinedOffsetForSyncModule(pageNumber, DataStore.convertOffsetToBasePointer(baseParam));
		bookmark.data.position = item.getIconColor();
		BookmarkRecord result = sync.addBookmark(bookmark);
		if(result == null){
			//失敗
			return false;
		}
		//入力日の上書き
		item.setInputDate(result.data.inputDate);
		// Relies on the new sync entry landing at the container's last index.
		item.correspondingIndexAtSyncModule = bookmarkContainer.size() - 1;//ここにインデックスを設定
		return true;
	}
	/**
	 * マーカーの追加
	 *
	 * return true で追加成功、false で失敗です。
	 */
	private boolean addMarker(int offset, int number, String comment, String memo) {
		//最大数を超えたら追加しません
		if(markerContainer.size() >= 100){
			// At 100 markers the user is told, and nothing is added locally or in sync.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.vj_marker_limit_dialog_message);
			builder.setPositiveButton(R.string.vj_marker_limit_dialog_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					//そのままダイアログを消すだけ
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return false;
		}

		//まずマーカー追加をする。
		//ビューワーの表示内の文章のオフセット値を取得します。
		int baseParam = DataStore.getCurrentOffset();
		//ページ番号情報を取得します(※ コミックモードのみ使用)
		int pageNumber = DataStore.pageNumber_ComicMode;
		// Null texts become empty strings so the sync record never holds null.
		String commentOrEmpty = (comment == null ? "" : comment);
		String memoOrEmpty = (memo == null ? "" : memo);
		markerContainer.addMarker(offset, number, pageNumber, TTTMarker.getNextMarkerIconColor(DataStore.comicmode), memoOrEmpty, commentOrEmpty, DataStore.comicmode);

		TTTBaseReadingAccsesory item = markerContainer.getLastItem();

		//ここから同期処理
		Mark mark = new Mark();
		mark.data.pageCount = item.getIconColor();
		mark.data.contentType = getString(R.string.vj_sync_contenttype_dotbook);
		// The record reuses generic fields: name holds the start, author the end, publisher the
		// marked text, isbn the comment and pageCount the icon colour. loadMark and updateMaker
		// read and write the same fields.
		mark.data.name = convertToCombinedOffsetForSyncModule(pageNumber, DataStore.convertOffsetToBasePointer(offset));
		mark.data.author = convertToCombinedOffsetForSyncModule(pageNumber, DataStore.convertOffsetToBasePointer(number));
		mark.data.publisher = commentOrEmpty;
		mark.data.isbn =  memoOrEmpty;
		// baseParam, the current offset, is used only for this percent; the marker range comes
		// from the arguments.
		mark.setNumericId(
				(DataStore.comicmode == true ?
						(int)((float)pageNumber / (DataStore.dotbook.partsList.list.size() - 1) * 100f) :
						DataStore.getCurrentPercent(baseParam))
		);

		Mark result = sync.addMark(mark);
		if(result == null){
			//失敗
			return false;
		}
		//入力日・更新日の上書き
		item.setInputDate(result.data.inputDate);
		item.setUpdateDate(result.data.updateDate);
		item.correspondingIndexAtSyncModule = markerContainer.size() - 1;//ここにインデックスを設定
		return true;
	}

	/**
	 * From API 35 the root view is padded by the insets (setInsets), so the left padding is
	 * removed to get view coordinates. A negative result, meaning a touch inside the padding,
	 * keeps the raw value; for example, x 50 with 120 px padding stays 50.
	 */
	private float adjustEventX(final float eventX) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			float result = eventX - findViewById(R.id.vj_layout_main_root).getPaddingLeft();
			if(result < 0){
				return eventX;
			}
			return result;
		}
		return eventX;
	}

	/**
	 * Same correction for the top padding.
	 */
	private float adjustEventY(final float eventY) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			float result = eventY - findViewById(R.id.vj_layout_main_root).getPaddingTop();
			if(result < 0){
				return eventY;
			}
			return result;
		}
		return eventY;
	}
	/**
	 * 進み先がある場合そこへ移動する
	 */
	private boolean forwardBackPage() {
		// Same packing as the back entries: offset in the upper 32 bits and comic page in the
		// lower. A negative value means there is nowhere to go forward to.
		final long perent = DataStore.getForwardPages();
		final int destination = (int) ((perent >> 32) & 0xffffffff);
		final int comicmodePage = (int) (perent & 0xffffffff);
		//進み先が無い場合は処理無し
		if (perent < 0) {
			return false;
		}
		DataStore.pageNumber_ComicMode = comicmodePage;

		setPagesByAbsOffset(destination);
		return true;
	}

	/**
	 * Returns the text after the last dot, the whole name when there is no dot, and null for null.
	 * For example, "a.b.book" gives "book" and "readme" gives "readme".
	 */
	private static String getExtention(final String sourcePath) {
		if (sourcePath == null) {
			return null;
		}

		// 拡張子の位置を取得
		final int pos = sourcePath.lastIndexOf(".");

		// 拡張子が無ければ何もしない
		if (pos <= -1) {
			return sourcePath;
		}

		// 拡張子を返す
		return sourcePath.substring(pos + 1);
	}

	/**
	 * Applies edits from the comment view screen. Markers in state 1 are pushed to sync, markers
	 * in state 2 are removed, and the list is then reloaded from sync.
	 */
	private void handleCommentUpdate() {
		//更新状態のマーカーを同期に反映し、削除状態のマーカーを削除します。
		TTTMarkContainer markerContainer = this.markerContainer;
		//最初に更新チェック
		int listSize = markerContainer.size();
		for (int index = 0; index < listSize; index = index + 1) {
			TTTMarker _element = markerContainer.get(index);
			//1: 更新
			if (_element.getState() == 1) {
				updateMaker(_element);
			}

		}

		//次に削除状態のマーカーを削除します。
		int removeCount = 0;
		for (int index = 0; index < listSize; index = index + 1) {
			// Each removal shifts later entries down one, so realIndex subtracts the removals so
			// far. With states [2, 0, 2], index 2 maps to realIndex 1.
			int realIndex = index - removeCount;
			//2: 削除
			if (markerContainer.get(realIndex).getState() == 2) {
				removeMarker(realIndex);
				removeCount = removeCount + 1;
			}
		}

		loadMark();
	}

	/**
	 * Copies the stream into a private app file in 1 MiB chunks and closes both streams. Returns 1
	 * when done and 101 when the loader was told to stop between chunks; on an exception both
	 * streams are closed and the exception is rethrown.
	 */
	private int in2file(final Context context, final InputStream in,
						String file) throws IOException {
		int ret = 1;
		OutputStream out = null;
		final byte[] buf = new byte[1024 * 1024];
		int len;

		try {
			out = context.openFileOutput(file, Context.MODE_PRIVATE);
			while (true) {
				if (DataStore.isThreadStop()) {
					ret = 101;
					break;
				}
				len = in.read(buf);
				if (len <= 0) {
					break;
				}
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (final Exception e) {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (final Exception _ex) {
				/* IGNORE */
			}
			throw e;
		}

		return ret;
	}

	/**
	 * 全プロパティの設定をここでする
	 */
	private void initiateProperties() {
		// Resets state for a fresh launch. Static fields such as VIEWER_RESULT_CODE would
		// otherwise keep values from an earlier instance.
		inputUri = null;
		VIEWER_RESULT_CODE = 0x10000;
		DataStore.forceMihirakiOnLandscape = false;
		needLoadingPereferenceAndSyncData = true;
		TTTDip.Density = getResources().getDisplayMetrics().density;
		//スプラッシュ画面を開くようにします。
		requestSplash = true;
		InstanceBridge.viewerinst = this;
		bookmarkContainer = null;
		bookmarkContainer = TTTBookmarkContainer.getInstance(10);
		markerContainer = null;
		markerContainer = TTTMarkContainer.getInstance(5);
		content_position = 0L;
		requestInitiateDotBook = true;
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// The wake lock is only created here; acquireWakeLock and releaseWakeLock use it.
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE,
				"LunaViewer");
	}

	/**
	 * スクロール表示中か（ズーム中またはスクロールモード）を返します。
	 *
	 * @return
	 */
	private boolean isScroll() {
		// Drags pan the page when zoomed or when viewmode is 1.
		return (zoom == true ? true : DataStore.viewmode == 1);
	}

	// 2本指の中点を求めます(取得できない場合は1本目の座標を使います)
	private void midPoint(final PointF point, final MotionEvent event) {
		// Calls getX(int) and getY(int) by reflection and stores the midpoint of pointers 0 and 1,
		// or (0,0) if the call fails. When the indexed methods are missing, it falls back to
		// getX() and getY() of the single pointer.
		try {
			Class<MotionEvent> t = (Class<MotionEvent>) event.getClass();
			Method getX2 = t.getMethod("getX", int.class);
			Method getY2 = t.getMethod("getY", int.class);
			try {
				point.set((((Float) getX2.invoke(event, new Integer(0)))
								.floatValue() + ((Float) getX2.invoke(event, new Integer(
								1))).floatValue()) / 2,
						(((Float) getY2.invoke(event, new Integer(0)))
								.floatValue() + ((Float) getY2.invoke(event, new Integer(
								1))).floatValue()) / 2);
			} catch (final Exception ex) {
				point.set(0, 0);
			}
			return;
		} catch (final NoSuchMethodException ex) {
			// 単一ポインタの座標で代用します
		}
		try {
			Class<MotionEvent> t = (Class<MotionEvent>) event.getClass();
			Method getX = t.getMethod("getX");
			Method getY = t.getMethod("getY");
			try {
				point.set(((Float) getX.invoke(event)).floatValue(),
						((Float) getY.invoke(event)).floatValue());
			} catch (final Exception ex) {
			}
		} catch (final SecurityException ex) {
			point.set(0, 0);
		} catch (final NoSuchMethodException ex) {
			point.set(0, 0);
		}

	}

	/**
	 * 戻り先がある場合そこへ移動する
	 */
	private boolean moveBackPage() {
		// Unpacks a history entry. The lower 32 bits restore the comic page number and the upper
		// 32 bits give the offset to jump to; a negative value means there is no entry.
		final long backPages = DataStore.getBackPages();
		if (backPages < 0) {
			return false;
		}
		DataStore.pageNumber_ComicMode = (int) (backPages & 0xffffffffL);
		setPagesByAbsOffset((int) ((backPages >> 32) & 0xffffffffL));
		return true;
	}

	/**
	 * Builds a new bar with six actions, each of which dismisses the bar after running.
	 * callbackSetScreenRotation calls it again after re-laying out.
	 */
	private void prepareQuickAction(){
		quickActionBar = new TTTQuickActionViewWrapper(LunaViewer.this, false);
		QuickActionItem web_search = new QuickActionItem();
		web_search.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_web_search);
		web_search.title = getText(R.string.vj_viewer_quick_web_search).toString();
		web_search.listener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQAWebSearch();
				quickActionBar.dismiss();
			}
		};
		QuickActionItem web_dictionary = new QuickActionItem();
		web_dictionary.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_web_dictionary);
		web_dictionary.title = getText(R.string.vj_viewer_quick_web_search_dictionary).toString();
		web_dictionary.listener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQAWebDictionary();
				quickActionBar.dismiss();
			}
		};
		QuickActionItem text_search = new QuickActionItem();
		text_search.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_text_search);
		text_search.title = getText(R.string.vj_viewer_quick_text_search).toString();
		text_search.listener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQASearchText();
				quickActionBar.dismiss();
			}
		};
		QuickActionItem marker = new QuickActionItem();
		marker.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_mark);
		marker.title = getText(R.string.vj_viewer_quick_marker).toString();
		marker.listener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQAAddMarker();
				quickActionBar.dismiss();
			}
		};
		QuickActionItem comment = new QuickActionItem();
		comment.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_comment);
		comment.title = getText(R.string.vj_viewer_quick_comment).toString();
		comment.listener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQAAddComment();
				quickActionBar.dismiss();
			}
		};
		QuickActionItem clear = new QuickActionItem();
		clear.icon = getResources().getDrawable(R.drawable.v_t_quick_action_select_clear);
		clear.title = getText(R.string.vj_viewer_quick_clear).toString();
		clear.listener = new View.OnClickListener() {
			public void onClick(View v) {
				LunaViewer.this.onQAClear();
				quickActionBar.dismiss();
			}
		};
		quickActionBar.addQuickAction(web_search);
		quickActionBar.addQuickAction(web_dictionary);
		quickActionBar.addQuickAction(text_search);
		quickActionBar.addQuickAction(marker);
		quickActionBar.addQuickAction(comment);
		quickActionBar.addQuickAction(clear);

		// Dismissing the bar, including from an action's own handler, clears the selected marker
		// index.
		quickActionBar.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				currentSelectedMarkerIndex = -1;
			}
		});
	}

	/**
	 * Copies a raw resource into the app files directory and points DataStore at that copy. A
	 * negative resource id returns 0 without touching DataStore.
	 */
	private int raw2file(final Context context, final int resId, final String file) throws IOException {
		InputStream in = null;

		if (resId < 0) {
			return 0;
		}
		DataStore.currentFilename = context.getFilesDir().getAbsolutePath() + "/" + file;
		DataStore.baseFilename = file;
		in = context.getResources().openRawResource(resId);
		return in2file(context, in, file);
	}
	

	/**
	 * Returns true whenever the page had bookmarks, even if the confirmation is later cancelled.
	 * Cancelling only clears doRemoveAllBookmarksOnCurrentPage.
	 */
	private boolean removeCurrentPageBookmark(Context context) {
		boolean removed = false;
		int i;
		int[] bkbs = getCurrentPageBookmarks();
		doRemoveAllBookmarksOnCurrentPage  = true;
		
		if (bkbs.length > 0) {
			if (bkbs.length > 1) {
				new AlertDialog.Builder(context)
				.setTitle(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_title)
				.setMessage(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_message)
				.setPositiveButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// removes every bookmark on current page.
						int ii;
						
						int[] bkbs = getCurrentPageBookmarks();
						for (ii = bkbs.length - 1; ii >= 0; ii--) {
							removeBookmark(bkbs[ii]);
						}
					}
				})
				.setNegativeButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						doRemoveAllBookmarksOnCurrentPage = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						doRemoveAllBookmarksOnCurrentPage = false;
					}
				})
				.create()
				.show();
				removed = true;
			} else {
				for (i = bkbs.length - 1; i >= 0; i--) {
					removeBookmark(bkbs[i]);
				}
				removed = true;
			}
		}
		return removed;
	}
	
	/**
	 * Dismisses the current progress dialog whatever the id; progressDialog must be set when this
	 * is called.
	 */
	private void removeDialog_v2(int id) {
		progressDialog.dismiss();
		progressDialog = null;
	}

	/*
	 * getting the book view of the viewer
	 */
	public static BookView getBookView(LunaViewer luna) {
		return luna.vc;
	}

	/**
	 * obtaining the touch distance
	 */
	private float spacing(MotionEvent event) {
		// Returns the distance between pointers 0 and 1 using reflective getX(int) and getY(int);
		// pointers at (0,0) and (30,40) give 50. Reflection failures leave 0, and when the indexed
		// methods are missing a single-pointer value is returned.
		float dVal = 0.0f;
		Method getY = null;
		Method getX = null;
		try {
			getX = event.getClass().getMethod("getX",
					new Class[] { int.class });
		} catch (NoSuchMethodException e) {
			try {
				getX = event.getClass().getMethod("getX", null);
				getY = event.getClass().getMethod("getY", null);
			} catch (SecurityException e1) {
				// ignore.
			} catch (NoSuchMethodException e1) {
				// ignore.
			}
			try {
				dVal = Math.abs(((Float) getY.invoke(event, null)).floatValue()
						- ((Float) getX.invoke(event, null)).floatValue());
			} catch (Exception e1) {
				// ignore.
			}
			return dVal;
		}
		try {
			getY = event.getClass().getMethod("getY",
					new Class[] { int.class });
		} catch (NoSuchMethodException e1) {
			try {
				getX = event.getClass().getMethod("getX", null);
				getY = event.getClass().getMethod("getY", null);
			} catch (SecurityException e2) {
				// ignore.
			} catch (NoSuchMethodException e2) {
				// ignore.
			}
			try {
				dVal = Math.abs(((Float) getY.invoke(event, null)).floatValue()
						- ((Float) getX.invoke(event, null)).floatValue());
			} catch (Exception e2) {
				// ignore.
			}
			return dVal;
		}
		try {
			float x = ((Float) getX.invoke(event, 0)).floatValue()
					- ((Float) getX.invoke(event, 1)).floatValue();
			float y = ((Float) getY.invoke(event, 0)).floatValue()
					- ((Float) getY.invoke(event, 1)).floatValue();
			dVal = (float) Math.sqrt(x * x + y * y);
		} catch (Exception e) {
			// ignore.
		}
		return dVal;
	}

	/********************************************************************************************
	 * search a string forward / backward
	 ********************************************************************************************/
	private boolean searchNextString(String str) {
		// Searches from the current page. A hit on this page redraws it at scale 1 from the
		// top-left; a hit elsewhere clears the cached pages and jumps to the hit.
		Boolean rtn = false;
		// Comic mode has no text to search.
		if (DataStore.dotbook != null && !DataStore.comicmode) {
			int ofs = DataStore.dotbook.findnext(str, DataStore.getCurrentPage());
			if (ofs != -1) {
				if (DataStore.getCurrentPageStartOffset() <= ofs && ofs <= DataStore.getCurrentPageEndOffset()) {
					/* In the page of moving destination, drawing is done from the beginning of page. */
					vc = ((BookView)vf.getCurrentView());
					vc.changeScaleAndPosWithReDraw(0.0f, 0.0f, 1.0f);
					this.curRatio = 1.0f;
				} else {
					/* In the page of moving destination, drawing is done from the the position of ofs. */
					DataStore.clearDrawPages();
					setPagesByAbsOffset(ofs);
				}
				rtn = true;
			}
		}
		return rtn;
	}

	/**
	 * Mirror of searchNextString using findprev.
	 */
	private boolean searchPrevString(String str) {
		Boolean rtn = false;
		if (DataStore.dotbook != null && !DataStore.comicmode) {
			int ofs = DataStore.dotbook.findprev(str, DataStore.getCurrentPage());
			if (ofs != -1) {
				if (DataStore.getCurrentPageStartOffset() <= ofs && ofs <= DataStore.getCurrentPageEndOffset()) {
					/* In the page of moving destination, drawing is done from the beginning of page. */
					vc = ((BookView)vf.getCurrentView());
					vc.changeScaleAndPosWithReDraw(0.0f, 0.0f, 1.0f);
					this.curRatio = 1.0f;
				} else {
					/* In the page of moving destination, drawing is done from the the position of ofs. */
					DataStore.clearDrawPages();
					setPagesByAbsOffset(ofs);
				}
				rtn = true;
			}
		}
		return rtn;
	}

	/*
	 * getting the viewflipper
	 */
	public static ViewFlipper getViewFlipper(LunaViewer luna) {
		return luna.vf;
	}

	public static boolean isZoom(LunaViewer luna) {
		return luna.zoom;
	}

	/**
	 * The intent data path must be a directory. It is scanned for a .book file, a .tmf file and an
	 * .xml content description, skipping names whose first byte is 46. A .book file wins whatever
	 * the listing order, because a .tmf is taken only while no .book has been seen.
	 */
	private void setDatasFromContentDirectory() {
		String dockPath = null; 
		String tmfPath = null;
		File dir = null;
		
		Intent myIntent = getIntent();
		DataStore.isDotBookContent = false;
		
		if (myIntent != null) {
			dockPath = getIntent().getData().getPath();
			dir = new File(dockPath);
			
			if (!dir.isDirectory()) {
				inputUri = null;
			} else {
				String[] files = dir.list();
				int i;
				for (i = 0; i < files.length; i++) {
					
					if (LunaViewer.getExtention(files[i]).equals("book")) {
						if (files[i].getBytes()[0] != 46) {
							inputUri = Uri.fromFile(new File(dir + "/" + files[i]));
							DataStore.isDotBookContent = true;
						}
					} else if (
						LunaViewer.getExtention(files[i]).equals("tmf")) {
							if (files[i].getBytes()[0] != 46) {
								tmfPath = dir + "/" + files[i];
								if (!DataStore.isDotBookContent) {
									inputUri = Uri.fromFile(new File(tmfPath));
								}
								}
					} else if (
							LunaViewer.getExtention(files[i]).equals("xml")) {
								if (files[i].getBytes()[0] != 46) {
									contentInfoXml = dir + "/" + files[i];
								}
					} else if (
						LunaViewer.getExtention(files[i]).equals("png")) {
						if (files[i].getBytes()[0] != 46) {
						}
					}
				}
			}
		}
		else {
			uristr = null;
			}

		// set content information.
		if (null != contentInfoXml) {
			contentXMLPerser = new ContentXMLParser(contentInfoXml);
			contentXMLPerser.parse();
			// The parser language comes from the default locale's country: ja for JP, en
			// otherwise.
			if (Locale.getDefault().getCountry().equals("JP")) {
				contentXMLPerser.setLanguage("ja");
			} else {
				contentXMLPerser.setLanguage("en");
			}
		}
	}

	/**
	 * show SD removed dialog
	 */
	private void showSDRemovedErrorDialog() {
		// Cannot be cancelled and swallows the search key. Its only button finishes the viewer.
		new AlertDialog.Builder(this)
				.setTitle(R.string.vj_error_sd_removed_message)
				.setMessage(R.string.vj_error_sd_removed_message)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface di, int keyCode,
							KeyEvent keyEvent) {
						// Ignoring the hard key.
						return (keyCode == KeyEvent.KEYCODE_SEARCH);
					}
				})
				.setPositiveButton(R.string.vj_font_download_error_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// exit the viewer.
								exitViewer2();
							}
						}).setCancelable(false).show();
	}

	/*
	 * 
	 */
	public void callbackAddBookmark() {
		// Redraws the overlay so the new bookmark icon appears at once.
		addBookmark();
		setupOverlayLayer((BookView)currentView, true);
	}

	/*
	 * 
	 */
	public void callbackRemoveBookmark() {
		setupOverlayLayer((BookView)currentView, true);
	}

	
	/**
	 * From API 35, pads the root view by the system bar and cutout insets and stores the inset
	 * sums for initViewer's view size. With direction 0 the left-plus-right sum goes to
	 * systemBarHeight and top-plus-bottom to systemBarWidth; otherwise the reverse. Returning
	 * CONSUMED keeps the children from applying the insets again.
	 */
	private void setInsets(final View content, final Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(content, new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat windowInsets) {
					Insets insets = windowInsets.getInsets(
							WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
					);
			
					v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
					int direction = DataStore.comicmode ? Orientation.getCurrentRotateDirectionForComic(activity) : Orientation.getCurrentRotateDirection();
					if (direction == 0) {
						setSystemBarHeight(LunaViewer.this, insets.left + insets.right);
						setSystemBarWidth(LunaViewer.this, insets.top + insets.bottom);
					} else {
						setSystemBarHeight(LunaViewer.this, insets.top + insets.bottom);
						setSystemBarWidth(LunaViewer.this, insets.left + insets.right);
					}
					
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}
	
	/**
	 * Registers a back-press callback that exits the viewer.
	 */
	private void setupOnBackPressedCallback() {
		
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				exitViewer2();
			}
		};
		
		getOnBackPressedDispatcher().addCallback(this, callback);
	}
	
	/*
	 * 
	 */
	private void setupOverlayLayer(BookView p_bookView, boolean isInvalidate) {
		// Rebuilds the page overlay from scratch: a bookmark icon, marker areas in text mode, and
		// comment icons. It invalidates only when asked.
		int[] keys;
		int i;

		p_bookView.initOverlayLayer();

		/**
		 * show bookmark.
		 */
		keys = getCurrentPageBookmarks();
		if (keys.length > 0) {
			// Walks from the end and draws only the last compatible bookmark on the page.
			for (i = keys.length - 1; i >= 0; i--) {
				if (bookmarkContainer.get(keys[i]).getContentCompatibility()) {
					p_bookView.addBookmarkIconToOverlayLayer(bookmarkContainer
							.get(keys[i]), DataStore.screen_width);
					break;
				}
			}
		}

		if (!DataStore.comicmode) {
			/**
			 * show marker area
			 */
			keys = getCurrentPageMarkers();
			if (keys.length > 0) {
				for (i = 0; i < keys.length; i++) {
					TTTMarker marker = markerContainer.get(keys[i]);
					if (marker.getContentCompatibility()) { 
						TTTBaseMetaItem[] metaItems = DataStore.currentMetaLayer
								.getAreaByOffset(marker.markStartOffset,
										marker.markEndOffset);
						// The marker colour keeps its RGB and gets alpha (int)(0xFF * 0.47) = 119.
						p_bookView.addMarkerAreaToOverlayLayer(
								marker,
								DataStore.currentMetaLayer
										.formatSelectedAreaBounds(metaItems),
								(marker.color & 0x00FFFFFF)
										| (int) (0xFF * 0.47f) << 24);
					}
				}
			}
		}

		if (DataStore.comicmode) {
			/**
			 * show comment
			 */
			keys = getCurrentPageComments();
			// In comic mode only the last compatible commented marker gets an icon, drawn at the
			// bottom of the screen.
			if (keys.length > 0) {
				for (i = keys.length - 1; i >= 0; i--) {
					if (markerContainer.get(keys[i]).getContentCompatibility()) {
						p_bookView.addCommentIconToOverlayLayer(markerContainer
								.get(keys[i]), 0, DataStore.screen_height, 0);
						break;
					}
				}
			}
		} else {
			/*
			 * show comment icons at the start line of each comment.
			 */
			keys = getCurrentPageComments();
			for (i = 0; i < keys.length; i++) {
				TTTMarker marker = markerContainer.get(keys[i]);
				if (marker.getContentCompatibility()) {
					// In text mode each comment icon is placed at the top-left of the line holding
					// the marker's start. A marker whose start line is not on this page gets no
					// icon.
					int line = DataStore.currentMetaLayer.getLineIndex(marker
							.getMarkerStartOffset());
					if (line >= 0) {
						TTTBaseMetaItem metaItem = DataStore.currentMetaLayer
								.getLineByLineIndex(line);
						if (metaItem != null) {
							p_bookView.addCommentIconToOverlayLayer(marker,
									metaItem.getBounds().left, metaItem
											.getBounds().top,
									DataStore.screen_height);
						}
					}
				}
			}
		}

		if (isInvalidate) {
			p_bookView.invalidate();
		}
	}

	/**
	 * 
	 */
	private void showCommentInput(int markerStart, int markerEnd,
			String text, String comment) {
		// Opens the comment input screen with the title, position, comment and marker range; the
		// result returns as request 10. updateIndicatorNotPer runs first so the position text is
		// current.
		updateIndicatorNotPer();
		
		Intent intent = new Intent();
		intent.setClassName(context, "jp.co.gartevex.ttt.luna.TTTCommentInput");

		// set content title
		intent.putExtra(getString(R.string.vj_intent_dataname_content_title),
				contentTitle);
		// set current position.
		intent.putExtra(
				getString(R.string.vj_intent_dataname_content_percentage),
				indicatorString);
		// set comment string.

		if (comment == null) {
			// A null comment is sent as an empty string.
			comment = new String();
		}
		intent.putExtra(getString(R.string.vj_intent_dataname_comment_string),
				comment);

		// set marker range
		intent.putExtra(
				getString(R.string.vj_intent_dataname_marker_start_offset),
				markerStart);
		intent.putExtra(
				getString(R.string.vj_intent_dataname_marker_end_offset),
				markerEnd);

		intent
				.putExtra(
						getString(R.string.vj_intent_dataname_marker_string),
						text);

		startActivityForResult(intent, 10);
	}

	/**
	 * show the progress dialog for the given id (0 or 1).
	 */
	private Dialog showDialog_v2(int id) {
		// Shows nothing and returns null unless showdialog is set. Any earlier progress dialog is
		// dismissed first, and ids 0 and 1 differ only in their message.
		ProgressDialog dialog = null;

		if (!showdialog) {
			return null;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.vj_progress_dialog_msg));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			break;
		case 1:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.vj_progress_dialog_msg2));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			break;
		}

		progressDialog = dialog;
		dialog.show();

		// keep the dialog hidden while the splash is showing.
		if (splash != null && splash.isShowing()) {
			progressDialog.hide();
		}
		return dialog;
	}
	

	/**
	 * Non-cancellable; its OK button sets endAskUser, which lets the loader waiting after code 5
	 * continue.
	 */
	private void showFontDownloadErrorDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.vj_font_download_error_dialog_title)
				.setMessage(R.string.vj_font_download_error_dialog_message)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface di, int keyCode,
							KeyEvent keyEvent) {
						return (keyCode == KeyEvent.KEYCODE_SEARCH);
					}

				})
				.setPositiveButton(R.string.vj_font_download_error_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								endAskUser = true;
							}
						}).setCancelable(false).show();

		/* キャンセル禁止のダイアログを表示させる */
	}

	/**
	 * show the font missing error dialog
	 */
	private void showFontMissingErrorExitDialog() {
		// Non-cancellable; its OK button releases the loader waiting after code 6, which then ends
		// the load.
		new AlertDialog.Builder(this)
				.setTitle(R.string.vj_font_missing_error_dialog_title)
				.setMessage(R.string.vj_font_missing_error_dialog_message)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface di, int keyCode,
							KeyEvent keyEvent) {
						return (keyCode == KeyEvent.KEYCODE_SEARCH);
					}

				})
				.setPositiveButton(R.string.vj_font_download_error_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								endAskUser = true;
							}
						}).setCancelable(false).show();

		/* キャンセル禁止のダイアログを表示させる */
	}

	/*
	 * show the information of this program
	 */
	private void showInfo() {
		// Opens the information screen as request 8.
		Intent intent = new Intent();

		intent.setClass(this, TTTInfo.class);
		this.startActivityForResult(intent, 8);
	}

	/*
	 * Show the main menu screen.
	 */
	private void showMainMenu(boolean isLongPress) {
		// set main menu information
		Intent intent = new Intent();
		// The main menu screen receives title, author, publisher, position, whether the page has a
		// bookmark and the sync flags; its choice comes back as request 4 result codes.
		intent.setClass(this, TTTMainMenu.class);

		// set content title
		intent.putExtra(getString(R.string.vj_intent_dataname_content_title),
				contentTitle);
		// set author
		intent.putExtra(getString(R.string.vj_intent_dataname_content_author),
				contentAuthor);
		// set publisher
		intent.putExtra(
				getString(R.string.vj_intent_dataname_content_publisher),
				contentPublisher);
		// set book percentage
		updateIndicator();
		intent.putExtra(
				getString(R.string.vj_intent_dataname_content_percentage),
				indicatorString);
		// set book bookmarks
		if (this.getCurrentPageBookmarks().length > 0) {
			intent.putExtra(
					getString(R.string.vj_intent_dataname_current_page_has_bookmark),
					true);
		} else {
			intent.putExtra(
					getString(R.string.vj_intent_dataname_current_page_has_bookmark),
					false);
		}
		// set nosync flag
		intent.putExtra(getString(R.string.vj_intent_dataname_nosync), noSync);
		// set sync status
		intent.putExtra(getString(R.string.vj_intent_dataname_sync_status),
				syncSts);
		// A menu-key release passes true here and adds the show_menu extra; a tap in the middle
		// zone passes false.
		if (isLongPress) {
			intent.putExtra(getString(R.string.vj_intent_dataname_show_menu),
					true);
		}

		startActivityForResult(intent, 4);

		return;
	}

	/**
	 * set the content file to open, from the input uri or from the raw resource.
	 */
	private int stream2file(Context context) throws IOException {
		// With no input URI the bundled resource is copied, returning 0 when bytes were written
		// and -1 otherwise. With a URI, DataStore is pointed at its path directly. The loader
		// treats any non-zero result as failure.
		if (inputUri == null) {
			if (this.raw2file(context, this.fileID, "temp2.book") > 0) {
				return 0;
			} else {
				return -1;
			}
		} else {
			uristr = inputUri.toString();
			DataStore.curContentsName = uristr;
			DataStore.baseFilename = null;

			DataStore.current_page = 0;

			DataStore.currentFilename = inputUri.getPath();
			DataStore.baseFilename = inputUri.getLastPathSegment();
			return 0;
		}
	}

	/**
	 * update indicate string.
	 */
	private void updateIndicator() {
		// Comic mode shows part number over part count, such as "3/12". Text mode shows a percent,
		// forced to 100 on the last page of the last part.
		if (DataStore.comicmode) {
			indicatorString = String.valueOf(
					DataStore.dotbook.currentPartIndex + 1)
					+ "/"
					+ String.valueOf(DataStore.dotbook.partsList.list.size());
		} else {
			int percent = DataStore.getCurrentPercent(-1);
			if (DataStore.dotbook.current_part.last && DataStore.isLastPage()) {
				percent = 100;
			}
				
			indicatorString = String.valueOf(percent) + "%";
		}
	}

	/**
	 * update indicate string.
	 */
	private void updateIndicatorNotPer() {
		// Same as updateIndicator, except that comic mode shows the part number with a page word
		// instead of a fraction.
		if (DataStore.comicmode) {
			indicatorString = String.valueOf(
					DataStore.dotbook.currentPartIndex + 1)
					+ getString(R.string.vj_tab_item_word_page);
		} else {
			int percent = DataStore.getCurrentPercent(-1);
			if (DataStore.dotbook.current_part.last && DataStore.isLastPage()) {
				percent = 100;
			}
			indicatorString = String.valueOf(percent) + "%";
		}
	}

	/**
	 * update marker'comment
	 */
	private boolean updateMarker(int markerStart, int markerEnd, String text,
			String comment) {
		// Overwrites the marker at currentSelectedMarkerIndex, pushes it to sync and reloads every
		// mark. That index must be valid; the method always returns true.
		TTTMarker marker;

		if (text == null) {
			text = "";
		}

		if (comment == null) {
			comment = "";
		}
		// set marker information

		marker = markerContainer.get(currentSelectedMarkerIndex);
		marker.setCommentString(comment);
		marker.setMarkerOffset(markerStart, markerEnd);
		marker.setMarkerString(text);

		updateMaker(marker);

		this.loadMark();

		return true;
	}

	/**
	 * Keeps the screen on for at least 5 minutes after activity. When the system screen-off
	 * timeout is shorter, the lock is held for the difference: a 60 s timeout gives 240 s, and
	 * ON_AFTER_RELEASE then lets the normal timeout run. A missing setting reads -1, giving 300001
	 * ms.
	 */
	public void acquireWakeLock() {
		if (mWakeLock != null) {
			int t_time = 5 * 60 * 1000;// 5分
			int m_time = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, -1);
			if (m_time < t_time) {
				mWakeLock.acquire();
				mWHandler.postDelayed(mWakeLockReleaseRunnable, t_time
						- m_time);
			}
		}
	}

	/**
	 * Starts the orientation helper and stores -1 as the comic setting, the value the handler
	 * checks before starting the helper after a load.
	 */
	public void callbackReStartOrientation() {
		Orientation orientation = new Orientation();
		orientation.startOrientation(this);
		orientation = null;

		Orientation.setOrientationSettingForComic(this, -1);
	}


	/***********************************************************************************
	 * 画面の回転イベント等から、画面回転が必要かどうかを判定し、必要があれば実行する。
	 * @param direction : 新しい画面回転の方向を示す
	 */
	public void callbackSetScreenRotation(final int direction) {
		// Nothing is done when the direction is already current.
		if (Orientation.getCurrentRotateDirection()==direction) return ;	// すでに同じ向きになってるみたい

		// 表示の回転方向を新しい値に変える
		Orientation.setOrientationSetting(this, direction) ;

		// 画面の向きを実際に変更
		setRequestedOrientation(Orientation.getCurrentRotateDirection()) ;

		// A running loader is stopped before re-layout. endAskUser is set on every 100 ms poll so
		// a loader blocked on a dialog answer can finish.
		if (DataStore.isThreadStart()) {
			// コンテンツ処理Thread起動中なので、Stopさせる
			log.e("running operation thread. stop thread.");
			DataStore.estopThread() ;
			while (DataStore.isThreadStart()) {
				// A wait for a dialog answer in that thread is released so that it can finish.
				endAskUser = true ;
				try {
					Thread.sleep(100) ;
				} catch (Exception e) {
					CommonHelpers.logException(e, new StringBuilder("Thread sleep failed. "), log) ;
				}
			}
		}

		if (showdialog) {	// ダイアログ表示中の場合は閉じる
			try {
				removeDialog_v2(dialog_id) ;
			} catch (Exception e) {
				log.e("onConfigrationChanged#removeDialog_v2() failed."+"("+e.getMessage()+")") ;
			}
			showdialog = false ;
		}
		// initViewer(true) reopens the content only if the book was never initiated; otherwise it
		// just re-lays it out.
		final boolean notInitDotBook = !DataStore.isInitiatedDotBook() ;
		DataStore.requestPreAnalyze = true ;
		initViewer(notInitDotBook) ;
		prepareQuickAction() ;
		return ;
	}



	/***************************************************************************
	 * 画面の向きを現在の向きにロックする。
	 */
	public void callbackStopOrientation(){
		// Locks both the saved comic setting and the activity to the current comic direction.
		new Orientation() ;
		final int direction = Orientation.getCurrentRotateDirectionForComic(this) ;
		Orientation.setOrientationSettingForComic(this, direction);
		setRequestedOrientation(direction);
	}



	/*******************************************************************
	 * 本文文字サイズ変更時に呼び出されます。
	 * @param fontSize：変更後の文字サイズ値。
	 */
	public void changeFontScale(final float fontSize){
		// Saves the current offset, then reruns the loader as a re-layout with input blocked. The
		// loader converts the offset for the new layout, and the handler moves there on code 20.
		if(DataStore.fontsize==fontSize){
			// 指定サイズと変更前サイズが同じ場合は何もしない
			return ;
		}

		// 新しい値を適用する
		DataStore.setFontSize(fontSize);
		this.content_position = DataStore.getOffset();

		// コンテンツを開きなおす
		this.progressThread = null ;
		// Clearing progressThread lets startLoadDotbook start a new thread.
		this.progressDialog = null ;
		this.get_data = false ;
		this.ignoreuserinput = true ;
		this.acceptEventTime = 0 ;
		DataStore.requestPreAnalyze = true ;
		this.dotBookHasReInitiated = true ;	// dotbookを開き直したフラグ
		showProgress() ;
	}



	/*******************************************************************
	 * 縦書き・横書きの組方向を変更する。
	 */
	public void changeMojigumiDirection(final int direction){
		// getBinding is called first so verticalText is refreshed before the comparison.
		DataStore.getBinding() ;
		if (DataStore.verticalText==direction) return ;

		// 現在の表示位置を取得しておく
		this.content_position = DataStore.getOffset() ;

		// 縦書き横書きの向きを新しい値に設定
		DataStore.setBinding(direction) ;

		// 組方向をコンテンツごとに保存する
		final String[] x = uristr.split("/") ;
		DataStore.setKumiDirection(x[x.length-2]+"_"+x[x.length-1]+".kumi_direction", direction);

		// コンテンツを開きなおして再描画
		this.progressThread = null ;
		this.progressDialog = null ;
		this.get_data = false ;
		this.ignoreuserinput = true ;
		this.acceptEventTime = 0 ;
		DataStore.requestPreAnalyze = true ;
		this.dotBookHasReInitiated = true ;	// dotbookを開き直したフラグ
		showProgress() ;
	}



	/***************************************************************************
	 * 本文検索結果の強調表示をクリアする。
	 */
	public void clearFindSelection(){
		// Called when the search screen returns. It clears the find highlight and redraws the page
		// at scale 1 from the top-left.
		DataStore.clearFindSelected();
		vc = (BookView)this.vf.getCurrentView();
		vc.changeScaleAndPosWithReDraw(0, 0,1);
		curRatio = 1 ;
	}



	/***************************************************************************
	 * 絶対オフセットを相対ページ番号に変換する。
	 * @param partIndex : パート番号（未使用）
	 * @param offset : 絶対オフセット
	 * @return 相対ページ番号
	 */
	public int convertAbstructOffsetToRelativePageNumber(final int partIndex, final int offset){
		// partIndex is not used; the page is looked up in the currently loaded part.
		return DataStore.dotbook.findPage(offset) ;
	}



	/******************************************************************
	 * コミックと本文のオフセットを引数に取り、そのオフセットに対応する
	 * syncデータ形式でのofet値に変換する。
	 * @param imgPage : 変換したいコミックオフセット
	 * @param txtPageOffset : 変換したい本文オフセット
	 * @return : syncデータ形式でのoffset値。16桁ずつゼロ埋めした2つの数字を連結した32桁の文字列
	 */
	public String convertToCombinedOffsetForSyncModule(final int imgPage, final int txtPageOffset){
		// Builds two 16-digit zero-padded fields. The first holds imgPage only in comic mode, the
		// second txtPageOffset only in text mode, and the unused field stays all zeros. For
		// example, text offset 1234 gives sixteen zeros followed by 0000000000001234.
		char[] nunmerOfDigits ;
		final String imgOffset = String.valueOf(imgPage) ;
		final String txtOffset = String.valueOf(txtPageOffset) ;

		// まず完全ゼロスペースを生成する
		final char[] imgSpace = new char[16] ;
		final char[] txtSpace = new char[16] ;
		for(int i=0 ; i<16 ; i++){
			imgSpace[i] = '0' ;
			txtSpace[i] = '0' ;
		}

		// こっちはコミック用
		nunmerOfDigits = imgOffset.toCharArray() ;
		final int imglen = nunmerOfDigits.length ;
		if(DataStore.comicmode){
			// コミックモードの場合はスペースに数字を上書きする。
			for(int i=0 ; i<imglen ; i++){
				// Digits are copied right-aligned, last digit into the last slot.
				imgSpace[imgSpace.length-i-1] = nunmerOfDigits[nunmerOfDigits.length-i-1] ;
			}
		}

		if(!DataStore.comicmode){
			// 本文モードの場合はスペースに数字を上書きする
			nunmerOfDigits = txtOffset.toCharArray() ;
			final int txtlen = nunmerOfDigits.length ;
			for(int i=0 ; i<txtlen ; i++){
				txtSpace[txtSpace.length-i-1] = nunmerOfDigits[nunmerOfDigits.length-i-1] ;
			}
		}

		// 変換完了、こいつらを繋げて１つにする
		final String imgResult = new String(imgSpace) ;
		final String txtResult = new String(txtSpace) ;
		final String ret = imgResult.concat(txtResult) ;

		return new String(ret) ;
	}




	/***************************************************************************
	 * Preferenceで使われなくなったキーを削除する
	 * @param key : 削除したいキーの名前
	 */
	public void deleteOldPreferencesKey(final String key){
		// Removes the key from the default preferences. The viewer's values live in
		// "LunaViewer_Pref", so onCreate copies the old value across first and then calls this.
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit() ;
		editor.remove(key) ;
		editor.commit() ;
	}




	/***********************************************************************
	 * キーイベントを処理する。DPADでズーム切替・スクロール・ページ送りを行う。
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event){
		// During text selection keys go straight to normal handling.
		if(nowInSelectionMode){
			return super.dispatchKeyEvent(event) ;
		}

		// Same input gate as onTouchEvent; a key stamped after acceptEventTime lifts it.
		if(this.ignoreuserinput){
			if((this.acceptEventTime==0) || (this.acceptEventTime>event.getEventTime())){
				return true ;
			}else{
				this.ignoreuserinput = false ;
			}
		}

		// 本の準備ができていないときはメニューキーを無視する
		if((event.getKeyCode()==KeyEvent.KEYCODE_MENU)
				&& (!DataStore.isInitiatedDotBook() || DataStore.isThreadStart())){
			// The menu key is swallowed until a book is loaded and no loader is running.
			return true ;
		}

		final int keyCodeThis = event.getKeyCode() ;
		// Centre or Enter, on release, toggles between scale 3 and scale 1 centred on the screen,
		// then blocks input until the redraw time.
		if(event.getAction() == KeyEvent.ACTION_UP){
			switch(keyCodeThis){
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					// ズームの切り替え
					if(isZooming){
						this.vc = (BookView)vf.getCurrentView() ;
						zoom = !zoom ;
						float targetScale = zoom ? 3.0f : 1.0f ;
						if(targetScale < 1.0f){
							targetScale = 1.0f ;
						}
						this.flipTap = !zoom ;
						mode = 0 ;
						ignoreuserinput = true ;
						vc.changeScaleAndPosWithReDraw(
								DataStore.screen_width/2.0f, DataStore.screen_height/2.0f, targetScale);
						this.curRatio = targetScale ;
						this.acceptEventTime=SystemClock.uptimeMillis() ;
					}
					return true ;
			}
		}else if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
			// Up and down pan by 20 px. When zoomed, a delayed full redraw follows the last press.
			case KeyEvent.KEYCODE_DPAD_UP :
				if(this.zoom){
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(0, 20);
					this.trackBallPagingControl.requestDelayRedraw();
				}else{
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(0, 20);
				}
				return true ;
			case KeyEvent.KEYCODE_DPAD_DOWN :
				if(this.zoom){
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(0, -20);
					this.trackBallPagingControl.requestDelayRedraw();
				}else{
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(0, -20);
				}
				return true ;
			// Left pans when zoomed; otherwise it turns one page, throttled by
			// trackBallPagingControl. Left goes forward when isNextL2R is true.
			case KeyEvent.KEYCODE_DPAD_LEFT :
				if(this.zoom){
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(20, 0);
					this.trackBallPagingControl.requestDelayRedraw();
				}else{
					int currentPage = DataStore.getCurrentPage() ;
					boolean opencontent = false ;
					if(this.trackBallPagingControl.enablePaging()){
						if(DataStore.isNextL2R()){

							// Past the last page, the last part shows the end dialog and stops.
							// Any other part sets opencontent so setPages loads the next part.
							if(currentPage>=DataStore.getMaxPage()-1){
								if(DataStore.dotbook.current_part.last){
									// 末尾にいるので
									this.showEndDialog();
									break ;
								}else{
									opencontent = true ;
								}
							}
							currentPage++ ;
							ignoreuserinput = true ;
							this.vf.showNext() ;
						}else{
							if(currentPage<=0){
								if(DataStore.dotbook.current_part.first){
									break ;
								}
								opencontent = true ;
							}
							currentPage-- ;
							ignoreuserinput = true ;
							this.vf.showPrevious() ;
						}
						// The throttle starts and the current ring position is refreshed before
						// setPages reads it.
						this.trackBallPagingControl.startResraint();
						currentView = vf.getCurrentView() ;
						curIdx = findViewPos(currentView.getId()) ;
						setPages(currentPage, opencontent) ;
						this.flipTap = false ;
					}
				}
				return true ;
			// Right is the mirror of left: back when isNextL2R is true, forward otherwise.
			case KeyEvent.KEYCODE_DPAD_RIGHT :
				if(this.zoom){
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(-20, 0);
					this.trackBallPagingControl.requestDelayRedraw();
				}else{
					int currentPage = DataStore.getCurrentPage() ;
					boolean opencontent = false ;

					if(this.trackBallPagingControl.enablePaging()){
						if(DataStore.isNextL2R()){
							if(currentPage<=0){
								if(DataStore.dotbook.current_part.first){
									break ;
								}
								opencontent = true ;
							}
							currentPage-- ;
							ignoreuserinput = true ;
							this.vf.showPrevious() ;
						}else{
							if(DataStore.getCurrentPage()>=DataStore.getMaxPage()-1){
								if(DataStore.dotbook.current_part.last){
									// 末尾にいるので
									this.showEndDialog();
									break ;
								}
								opencontent = true ;
							}
							currentPage++ ;
							ignoreuserinput = true ;
							this.vf.showNext() ;
						}
						this.trackBallPagingControl.startResraint();
						currentView = vf.getCurrentView() ;
						curIdx = findViewPos(currentView.getId()) ;
						setPages(currentPage, opencontent) ;
						this.flipTap = false ;
					}
				}
				break ;
			default:
				break ;
				}
		}
		return super.dispatchKeyEvent(event) ;
	}



	/*******************************************************************
	 * ビューアを終了する。
	 */
	public void exitViewer2(){
		// Saves the read position and back history only when a book is loaded. It then deletes the
		// work file, releases the book and bitmaps, and finishes with VIEWER_RESULT_CODE.
		if (DataStore.dotbook!=null && DataStore.isInitiatedDotBook()){
			this.setBookRead();
			DataStore.saveBackPagesState(null);
		}
		// Workをクリア
		DataStore.deleteCurrentWorkfile() ;
		DataStore.releaseDotbook()	;
		DataStore.initBitmaps() ;

		this.setResult(VIEWER_RESULT_CODE) ;
		this.finish() ;
	}



	/***************************************************************************
	* 実際の検索処理を実行。
	* @param searchString 	検索文字列
	* @param direction		検索方向（0：ページ送り方向、1／-1：指定方向）
	* @return　検索結果（true：見つかった、false：見つからなかった）
	*/
	public boolean findString(final String searchString, int direction){
		// Empty or null search text fails without a toast.
		if((searchString==null) || searchString .length() <= 0) {
			return false ;
		}
		// Direction 0 becomes the reading direction, and 1 then means findnext when isNextL2R is
		// true. As a result 0 always searches with findnext, while 1 and -1 are relative to page
		// order.
		if(direction==0){
			if(DataStore.isNextL2R()){
				direction = 1 ;
			}else{
				direction = -1 ;
			}
		}


		boolean result ;
		if(direction == 1){
			if(DataStore.isNextL2R()){
				result = this.searchNextString(searchString) ;
			}else{
				result = this.searchPrevString(searchString) ;
			}
		}else{
			if(DataStore.isNextL2R()){
				result = this.searchPrevString(searchString) ;
			}else{
				result = this.searchNextString(searchString) ;
			}
		}

		if(result){
			return true ;
		}else{
			Toast.makeText(this,R.string.vj_error_notfound_searchstring, Toast.LENGTH_SHORT).show() ;
			return false ;
		}
	}



	/******************************************************************************
	 * ViewFlipperのchilds配列のなかから、目的のViewのインデックスを返す。
	 * @param resViewId : 見つけたいView（のリソースID値）
	 * @return ViewFlipperのchildsのうち、引数のviewが何番目に入っているのかのインデックス値。見つからなかったら-1
	 */
	public int findViewPos(final int resViewId){
		final int size = viewOrder.length ;
		for(int i=0 ; i<size ; i++){
			if(resViewId==viewOrder[i]){
				return i ;
			}
		}

		return -1 ;
	}


	/*******************************************************************
	 * 現在ページにあるブックマークのインデックスを返す。
	 */
	public int[] getCurrentPageBookmarks(){
		// Text mode returns compatible bookmarks whose offset lies in the page's inclusive
		// start-to-end range. Comic mode matches the page, and spread mode compares spread numbers
		// page / 2 + page % 2, so pages 3 and 4 both give 2.
		final ArrayList<Integer> array = new ArrayList<Integer>() ;

		if(!DataStore.comicmode){
			// 現ページでのoffsetを取得
			final int start = DataStore.getCurrentPageStartOffset() ;
			final int end = DataStore.getCurrentPageEndOffset() ;


			// 本文モードのとき
			for(int i=0 ; i<this.bookmarkContainer.size() ; i++){
				final TTTBaseReadingAccsesory bm = this.bookmarkContainer.get(i) ;
				final int offset = bm.getOffset() ;
				if(bm.getContentCompatibility()){
					if((start<=offset) && (offset<=end)){
						array.add(Integer.valueOf(i)) ;
					}
				}
			}
		}else{
			for(int i=0 ; i<this.bookmarkContainer.size() ; i++){
				final TTTBaseReadingAccsesory bm = this.bookmarkContainer.get(i) ;
				final int page = bm.getComicPage() ;
				final int viewmode = DataStore.viewmode ;
				if(viewmode==2){
					final int startPage = page / 2 + page % 2 ;
					final int endPage = DataStore.pageNumber_ComicMode/2 + DataStore.pageNumber_ComicMode % 2 ;
					if(startPage==endPage) array.add(Integer.valueOf(i)) ;
				}else if((viewmode==0) || (viewmode==1)){
					if(bm.getContentCompatibility()){
						if(DataStore.pageNumber_ComicMode==page){
							array.add(Integer.valueOf(i)) ;
						}
					}
				}
			}
		}
		final int[] ret = new int[array.size()] ;
		for(int j=0 ; j<ret.length ; j++) ret[j] = array.get(j).intValue() ;
		return ret ;
	}



	/*******************************************************************
	 * 現在ページにあるコメント付きマーカーのインデックスを返す。
	 */
	public int[] getCurrentPageComments(){
		// Returns markers with a non-empty comment whose start or end falls on the page in text
		// mode, or whose page matches in comic mode, with spreads compared as in
		// getCurrentPageBookmarks.
		final ArrayList<Integer> array = new ArrayList<Integer>() ;

		if(!DataStore.comicmode){
			// 現ページでのoffsetを取得
			final int start = DataStore.getCurrentPageStartOffset() ;
			final int end = DataStore.getCurrentPageEndOffset() ;


			// 本文モードのとき
			for(int i=0 ; i<markerContainer.size() ; i++){
				final TTTMarker m = markerContainer.get(i) ;
				final int s = m.getMarkerStartOffset() ;
				final int e = m.getMarkerEndOffset() ;
				final String comment = m.getCommentString() ;
				final int len = comment.length() ;
				if((start<=s) && (s<=end) && (len>0)){	// 始点が指定範囲にあるとき
					array.add(Integer.valueOf(i)) ;
				}else if((start<e) && (e<=end) && (len>0)){		// 終点が指定範囲にあるとき
					array.add(Integer.valueOf(i)) ;
				}else if((start<=s) && (s<end) && (len>0)){	 // 始点が指定範囲にあるとき
					array.add(Integer.valueOf(i)) ;
				}
			}
		}else{
			for(int i=0 ; i<markerContainer.size() ; i++){
				final int page = markerContainer.get(i).getComicPage() ;
				final int viewmode = DataStore.viewmode ;
				if(viewmode==2){
					final int startPage = page / 2 + page % 2 ;
					final int endPage = DataStore.pageNumber_ComicMode/2 + DataStore.pageNumber_ComicMode % 2 ;
					if(startPage==endPage){
						if(markerContainer.get(i).getCommentString().length()>0){
							array.add(Integer.valueOf(i)) ;
						}
					}
				}else if((viewmode==0) || (viewmode==1)){
					if(DataStore.pageNumber_ComicMode==page){
						if(markerContainer.get(i).getCommentString().length()>0){
							array.add(Integer.valueOf(i)) ;
						}
					}
				}

			}
		}

		final int[] ret = new int[array.size()] ;
		for(int j=0 ; j<ret.length ; j++) ret[j] = array.get(j).intValue() ;
		return ret ;
	}



	/*******************************************************************
	 * 現在ページにかかっているマーカーのインデックスを返す。
	 */
	public int[] getCurrentPageMarkers(){
		// Text mode only; comic mode returns an empty array. For a page from 100 to 200, a marker
		// from 50 to 150 matches the second case, 150 to 250 the third and 50 to 250 the fourth.
		final ArrayList<Integer> array = new ArrayList<Integer>() ;

		if(!DataStore.comicmode){
			// 現ページでのoffsetを取得
			final int start = DataStore.getCurrentPageStartOffset() ;
			final int end = DataStore.getCurrentPageEndOffset() ;


			// 本文モードのとき
			for(int i=0 ; i<this.markerContainer.size() ; i++){
				final TTTMarker m = this.markerContainer.get(i) ;
				final int s = m.getMarkerStartOffset();
				final int e = m.getMarkerEndOffset() ;

				if((start<=s) && (e<=end)){
					// このマーカーはこのページ内に全て収まっている
					array.add(Integer.valueOf(i)) ;
				}else if((s<start) && (start<e) && (e<=end)){
					// このマーカーの頭はページを飛び越えているが、お尻は確かにこのページに含まれている
					array.add(Integer.valueOf(i)) ;
				}else if((start<=s) && (s<end) && (end<e)){
					// このマーカーのお尻はページを飛び越えているが、頭はこのページに書かれている
					array.add(Integer.valueOf(i)) ;
				}else if((s<start) && (end<e)){
					// この範囲を含むマーカー
					array.add(Integer.valueOf(i)) ;
				}
			}
		}

		// 該当するマーカー番号を配列にして返す
		final int[] ret = new int[array.size()] ;
		for(int j=0 ; j<ret.length ; j++) ret[j] = array.get(j).intValue() ;
		return ret ;
	}


	/*******************************************************************
	 * Preferenceから保存されている位置を取得する（既定値50）。
	 */
	public int getCurrentPosition() {
		final SharedPreferences preferences ;
		preferences = this.getSharedPreferences("LunaViewer_Pref", MODE_PRIVATE);
		int oldPos;
		oldPos = preferences.getInt("POSITION", 50);
		return oldPos ;
	}


	public View getCurrentView() {
		return this.currentView ;
	}


	/*****************************************************************************
	 * Preferencesからデフォルトの文字サイズ値を取得する
	 * @return : 文字サイズ（指定なければ2.0）
	 */
	public float getDefaultFontSizeSetting(){
		// Reads the old default-preferences value that onCreate migrates into "LunaViewer_Pref".
		final SharedPreferences preferences ;
		float f ;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		f = preferences.getFloat("vj_luna2_font_scale_setting", 2) ;
		return f ;
	}


	/*****************************************************************************
	 * デフォルトのスクリーン輝度を取得する
	 * @return : 画面輝度の値（指定なければ現在の輝度）
	 */
	public float getDefaultScreenBrightnessSetting(){
		// Old default-preferences value, falling back to the current window brightness.
		final SharedPreferences preferences ;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final float f=preferences.getFloat("vj_Brightness", this.screenBrightness) ;
		return f ;
	}


	/*****************************************************************************
	 * Preferenceから文字サイズ値を取得する
	 * @param defaultSize : 指定がないときに返す値
	 * @return : 文字サイズ
	 */
	public float getFontSizeSetting(final float defaultSize){
		// onCreate passes 15.1 as the default; getting it back means nothing is stored yet.
		final SharedPreferences preferences ;
		preferences = this.getSharedPreferences("LunaViewer_Pref", MODE_PRIVATE);
		return preferences.getFloat("vj_luna2_font_scale_setting", defaultSize) ;
	}


	/*****************************************************************************
	 * 現在の表示状態に対して、指定したマーカーが上下左右どこまでかかっているかを返す。
	 * @param start : マーカー位置
	 * @param end : マーカー位置
	 * @return ：　マーカーが範囲にかかっているか
	 */
	public int getMarkerAreaStat(final int start, final int end){
		// Returns how the marker sits against the current page: 7 when wholly inside, 4 when only
		// its end is on the page, 1 when only its start is, 2 when it spans the page, and 0
		// otherwise or in comic mode. The quick action handlers use these bits to replace off-page
		// selection ends with the marker's own offsets.
		if(DataStore.comicmode){
			return 0 ;
		}

		final int currentPageStart = DataStore.getCurrentPageStartOffset() ;
		final int currentPageEnd = DataStore.getCurrentPageEndOffset() ;

		if((currentPageStart<=start) && (end<=currentPageEnd)){
			return 7 ;
		}else if((start<currentPageStart) && (currentPageStart < end) && (end <= currentPageEnd)){
			return 4 ;
		}else if((currentPageStart<=start) && (start<currentPageEnd) && (currentPageEnd<end)){
			return 1 ;
		}else if((start<currentPageStart) && (currentPageEnd<end)){
			return 2 ;
		}else{
			return 0 ;
		}
	}




	/*****************************************************************************
	 * 現在のスクリーン輝度を返す
	 * @return : 画面輝度の値
	 */
	public float getScreenBrightness(){
		return this.screenBrightness;
	}


	/*******************************************************************
	 * Preferenceからスクリーン輝度を取得する
	 * @return : 画面輝度の値（指定なければ現在の輝度）
	 */
	public float getScreenBrightnessSetting(){
		// Falls back to the current window brightness when nothing is stored.
		final SharedPreferences preferences ;
		preferences = this.getSharedPreferences("LunaViewer_Pref", this.MODE_PRIVATE);
		final float f=preferences.getFloat("vj_Brightness", this.screenBrightness) ;
		return f;
	}




	/*********************************************************************************
	 * １から全て初期化する。
	 */
	public void initViewer(boolean get_data){
		// 画面サイズを得る
		final View mainView = findViewById(R.id.vj_layout_main_root) ;
		// Measures the display, swaps width and height to fit the rotation, subtracts the system
		// bars, sizes DataStore, resets zoom and the three BookViews, and starts the loader.
		// get_data true reopens the content.
		final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() ;
		int screen_width = display.getWidth() ;
		int screen_height = display.getHeight() ;
		final int currentDirection ;
		if(!DataStore.comicmode){
			currentDirection = Orientation.getCurrentRotateDirection();
		}else{
			currentDirection = Orientation.getCurrentRotateDirectionForComic(this);
		}

		// 回転方向に合わせて幅と高さを入れ替える
		if (currentDirection==0) {
			// Direction 0 forces width to be at least height and other directions the reverse; a
			// 1080x2400 display with direction 0 becomes 2400x1080.
			if (screen_width<screen_height) {
				screen_width = display.getHeight() ;
				screen_height = display.getWidth() ;
			}
		}
		else {
			if (screen_height<screen_width) {
				screen_width = display.getHeight() ;
				screen_height = display.getWidth() ;
			}
		}

		int screenHeight = screen_height ;

		// システムバーの高さを求める（API35以上では0）
		if(systemBarHeight==-1 && Build.VERSION.SDK_INT<Build.VERSION_CODES.VANILLA_ICE_CREAM){
			// Before API 35 the bar height is measured once as screen height minus root view
			// height, for example 2400 - 2280 = 120.
			systemBarHeight = screen_height - mainView.getHeight() ;
		}else if(systemBarHeight==-1){
			systemBarHeight = 0 ;
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			if (currentDirection==0) {
				// With direction 0, systemBarHeight holds the horizontal inset sum (see
				// setInsets), so it is taken off the width.
				DataStore.setViewSize(screen_width-systemBarHeight, screen_height-systemBarWidth, !DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape);
			}
			else {
				DataStore.setViewSize(screen_width-systemBarWidth, screen_height-systemBarHeight, !DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape);
			}
		}
		else {
			DataStore.setViewSize(screen_width, screenHeight-systemBarHeight, !DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape);
		}
		DataStore.calcMaxScale() ;
		DataStore.initBitmaps() ;

		// Bookviewで使うZoomに関するフラグ郡を一通り初期化
		this.isZooming = true ;
		// A landscape comic on a device where isTabletDevice(7.0) is false, without forced spread,
		// uses viewmode 1.
		if(DataStore.isLandscape()) {
			if(DataStore.comicmode && !DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape) {
				DataStore.viewmode = 1 ;
			}
		}

		this.curRatio = 1.0f ;

		DataStore.resetPages();

		this.get_data = get_data ;
		// After a comic rotation the current offset becomes the position to return to.
		if (this.setPosForDeviceDirection) {
			this.content_position = DataStore.getOffset() ;
			this.setPosForDeviceDirection = false ;
		}
		if (this.progressDialog!=null) this.progressDialog.dismiss() ;
		this.progressDialog = null ;
		this.progressThread = null ;

		// Resets the BookViews for the first drawPages_state.length ring positions before loading.
		for (int i=0 ; i<DataStore.drawPages_state.length ; i++) {
			final BookView bookView = ((BookView)vf.findViewById(viewOrder[i])) ;
			bookView.initParam() ;
		}
		this.dotBookHasReInitiated = true ;	// dotbookを開き直したフラグ
		// The next page set must reflow even if the part index looks unchanged.
		showProgress() ;
	}

	//ブックマーク読み取り
	public void loadBookmark() {
		// Rebuilds bookmarkContainer from sync. Each text field is left-padded with zeros to 32
		// digits ("1234" becomes 28 zeros then 1234); the first 16 digits are the comic page, and
		// the last 16 a base pointer converted back to an offset.
		ArrayList<BookmarkRecord> all = sync.allBookmarks();
		bookmarkContainer.initiate();
        for( int ii =0; ii < all.size(); ii++ ) {
            BookmarkRecord item = all.get(ii);
             
            TextItem ti = item.data;
            String strTi = String.format("%32s", ti.text).replace(' ', '0');
            String ti_comment = ti.inputDate; //TextItemの付加データ
            int ti_marking = ti.position;
            String ti_1st = strTi.substring(0, 16);
            String ti_2nd = strTi.substring(16, strTi.length() );
            int offset = Integer.parseInt(ti_1st);
            int part   = Integer.parseInt(ti_2nd);
            part = DataStore.convertBasePointerToOffset(part);
        	// ii, the bookmark's position in sync, is passed along with the compatibility flag.
        	bookmarkContainer.addBookmark(part, offset, ti_comment, ti_marking, ii, DataStore.checkContentTypeIsCompatibleWithLunaAndroid(ti.contentType));
        }
		// The next icon colour follows the last bookmark's colour, and starts from 10 when there
		// are none.
		if( all.size() > 0){
			TTTBookmark.initiateNextIconColor(bookmarkContainer.getLastItem().getIconColorID());
		} else {
			 TTTBookmark.initiateNextIconColor(10);
		}
	}

	//マーカー読み取り
	public void loadMark() {
		// Rebuilds markerContainer from sync and sorts it with TTTReadingAccsesoryComparator. name
		// supplies the start and author the end, each from its lower 16 digits; textIDPart is the
		// comic page from name's upper 16 digits.
		ArrayList<Mark> All = sync.allMarks();  // 全マーカーを取得
		markerContainer.initiate(DataStore.comicmode);
		for (int ii = 0; ii < All.size(); ii++) {
            Mark item = All.get(ii);

            EntryRecord ti = item.data;
            String strTi = String.format("%32s", ti.name).replace(' ', '0');
            String ti_title = ti.inputDate; //EntryRecordの付加データ
            String ti_filePath = ti.updateDate;
            String ti_iSBN = ti.isbn;
            int ti_totalPage = ti.pageCount;
            String ti_1st = strTi.substring(0, 16);
            String ti_2nd = strTi.substring(16, strTi.length() );
            int textIDPart    = Integer.parseInt(ti_1st);

            strTi = String.format("%32s", ti.name).replace(' ', '0');
            String temp_start_offset = strTi.substring(0, 16);
            String temp_start_part   = strTi.substring(16, strTi.length());
            int offset_origin = 0;
            int offset_origin_tmp = Integer.parseInt(temp_start_part);
            offset_origin_tmp = DataStore.convertBasePointerToOffset(offset_origin_tmp);
            offset_origin = offset_origin_tmp;
            
            strTi = String.format("%32s", ti.author).replace(' ', '0');
            temp_start_offset = strTi.substring(0, 16);
            temp_start_part   = strTi.substring(16, strTi.length());
            
            int offset_target = 0;
            int offset_target_tmp = Integer.parseInt(temp_start_part);
            offset_target_tmp = DataStore.convertBasePointerToOffset(offset_target_tmp);
            offset_target = offset_target_tmp;
            
            String ti_publisher = ti.publisher;
            
        	// ii, the mark's position in sync, is passed along with the other fields.
        	markerContainer.addMark(offset_origin, offset_target, textIDPart, ti_title, ti_filePath, ti_totalPage, ti_iSBN, ti_publisher, ii, DataStore.checkContentTypeIsCompatibleWithLunaAndroid(ti.contentType));
        }
		if( All.size() > 0){
			TTTMarker item = markerContainer.getLastItem();
			TTTComment.initiateNextIconColor(item.getIconColorID(), DataStore.comicmode);
		} else {
			 TTTComment.initiateNextIconColor(10, DataStore.comicmode);
		}
		TTTReadingAccsesoryComparator cmp = new TTTReadingAccsesoryComparator();
		// Sorting may put the container in a different order from sync, which is why entries carry
		// their sync position.
		markerContainer.sort(cmp);
	}

	/**
	 * Handles child screens by request code: 1 settings, 3 search, 4 main menu, 9 table of
	 * contents, 10 comment input, 11 comment view.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// When external storage is required but unmounted, only the removal dialog is shown.
		if (needSDCard && (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) != 0)) {
			showSDRemovedErrorDialog();
			return;
		}

		// Request 1 re-lays out only when the font size or binding actually changed.
		if(requestCode == 1){
			float oldFontSize = DataStore.fontsize;
			int oldVertical = DataStore.verticalText;
			DataStore.getFontSize();
			DataStore.getBinding();
			if(DataStore.fontsize != oldFontSize || DataStore.verticalText != oldVertical){
				// The binding is saved per book as 1 when isNextL2R is true and 0 otherwise.
				String[] s = uristr.split("/");
				DataStore.setKumiDirection(s[s.length - 2]+"_"+s[s.length-1] + ".kumi_direction",DataStore.isNextL2R() ? 1 : 0);
		    	progressThread = null;
		    	progressDialog = null;
		        get_data = false;
		        ignoreuserinput = true;
		        acceptEventTime = 0;

		        DataStore.requestPreAnalyze = true;
		        dotBookHasReInitiated = true;
		    	showProgress();
			}
		}else if(requestCode == 3){
			// Hides the overlay shown while search was open.
			findViewById(R.id.linearLayoutDammy).setVisibility(View.GONE);
			clearFindSelection();
		}else if(requestCode == 4){
			// Result 1 exits, 2 starts a comment at the current offset, 5 to 7 open the setting
			// screens, 9 opens the option menu, and anything else goes to actionMainMenu.
			if(resultCode == 1) {				//終了
				exitViewer2();
			}else if(resultCode == 2) {		// マーク
				updateIndicatorNotPer();
				showCommentInput(DataStore.getCurrentOffset(), DataStore.getCurrentOffset(), "", "");
            }else if(resultCode == 5) {		// 画面表示設定
            	//TTTDisplaySetting Activityを起動する
            	Intent displaySettingsIntent = new Intent();
            	displaySettingsIntent.setClassName(context, "jp.co.gartevex.ttt.luna.TTTDisplaySetting");
                startActivityForResult(displaySettingsIntent, 5);
            }else if(resultCode == 6) {	// 画面表示効果設定
	        	//TTTDisplayEffectSetting Activityを起動する
            	Intent displayEffectintent = new Intent();
            	displayEffectintent.setClassName(context, "jp.co.gartevex.ttt.luna.TTTDisplayEffectSetting");
                startActivityForResult(displayEffectintent, 6);
            }else if(resultCode == 7) {
            	// フォント設定
	        	//TTTFontSetting Activityを起動する
            	Intent fontSettingsIntent = new Intent();
            	fontSettingsIntent.setClassName(context, "jp.co.gartevex.ttt.luna.TTTFontSetting");
                startActivityForResult(fontSettingsIntent, 7);

            }else if (resultCode == 9) {
				openOptionsMenu();
			} else {
				actionMainMenu(resultCode);
			}
		}else if(requestCode == 9){
			//ジャンプ前の位置（オフセットとパート）
			long curPageKey = ((long)DataStore.getCurrentOffset() & 0x00000000ffffffffL) << 32 & 0xffffffff00000000L |
					(DataStore.comicmode ? (long)DataStore.dotbook.currentPartIndex : 0L) & 0x00000000ffffffffL;
			// Results 1 to 3 are jumps. In comic mode the target becomes the start of the chosen
			// part, halved and rounded up in spread mode (part 5 gives 3).
			if(resultCode == 1){
				Bundle b = data.getExtras();
				String key = getString(R.string.vj_tab_item_tag_id_offset);
				int offset = b.getInt(key);
				if(DataStore.comicmode){
					key = getString(R.string.vj_tab_item_tag_id_part);
					int part = b.getInt(key);
					if (DataStore.viewmode == 2) {
						part = (part / 2) + part % 2;
					}
                    // 第iパート開始位置
					offset = DataStore.dotbook.getPartStartOffset(part);
				}
				this.setPagesByAbsOffset(offset);
			}else if(resultCode == 2){
				Bundle b = data.getExtras();
				String key = getString(R.string.vj_tab_item_tag_id_offset);
				int offset = b.getInt(key);
				if(DataStore.comicmode){
					key = getString(R.string.vj_tab_item_tag_id_part);
					int part = b.getInt(key);
					if (DataStore.viewmode == 2) {
						part = (part / 2) + part % 2;
					}
                    // 第iパート開始位置
					offset = DataStore.dotbook.getPartStartOffset(part);
				}
				this.setPagesByAbsOffset(offset);
			}else if(resultCode == 3){
				Bundle b = data.getExtras();
				String key = getString(R.string.vj_tab_item_tag_id_offset);
				int offset = b.getInt(key);
				if(DataStore.comicmode){
					key = getString(R.string.vj_tab_item_tag_id_part);
					int part = b.getInt(key);
					if (DataStore.viewmode == 2) {
						part = (part / 2) + part % 2;
					}
                    // 第iパート開始位置
					offset = DataStore.dotbook.getPartStartOffset(part);
				}
				this.setPagesByAbsOffset(offset);
			} else if (resultCode != 4){
				if (requestReDraw) {
					setupOverlayLayer((BookView) currentView, true);
				}
			}
			// History key: current offset in the upper 32 bits and, in comic mode, the part index
			// in the lower 32. Offset 500 with part 3 gives 0x000001F400000003, and a jump that
			// changes the key is recorded as a back entry.
			long currPageKey = ((long)DataStore.getCurrentOffset() & 0x00000000ffffffffL) << 32 & 0xffffffff00000000L |
					(DataStore.comicmode ? (long)DataStore.dotbook.currentPartIndex : 0L) & 0x00000000ffffffffL;
			if(currPageKey != curPageKey){
				DataStore.setBackPages(curPageKey, currPageKey);
			}
		}else if(requestCode == 10){
			// Result 1 drops the selection without saving; any other result carries the edited
			// comment and range.
			if(resultCode == 1){
				this.currentSelectedMarkerIndex = -1;
				selectionArea = null;
				((BookView) currentView).removeSelectionAreaFromOverlayLaer();
				reSelect = false;
				selectMarker = null;
				selMarkerStat = 0;
				setupOverlayLayer((BookView) currentView, true);
			}else{
				if(data == null)return;
				Bundle b = data.getExtras();
				if(b == null)return;

				String comment =
					data.getStringExtra(getString(R.string.vj_intent_dataname_comment_string));
	            int start_offset =
	            	b.getInt(getString(R.string.vj_intent_dataname_marker_start_offset));
                int end_offset =
                	b.getInt(getString(R.string.vj_intent_dataname_marker_end_offset));
	            String marker_string =
	            	b.getString(getString(R.string.vj_intent_dataname_marker_string));

	            // An existing marker is overwritten and pushed to sync; otherwise a new marker is
	            // added.
	            if(this.currentSelectedMarkerIndex >= 0){
	            	//既存のマーカーの中身が書き変えられたのでマーカーセットを上書きする
	            	TTTMarker modified = markerContainer.get(this.currentSelectedMarkerIndex);
	            	modified.setCommentString(comment);
	            	modified.setMarkerOffset(start_offset, end_offset);
	            	modified.setMarkerString(marker_string);
	            	updateMaker(modified);
	            	loadMark();
	            	this.currentSelectedMarkerIndex = -1;
	            }else{
	            	addMarker(start_offset, end_offset, marker_string, comment);
	            }
				selectionArea = null;
				((BookView) currentView).removeSelectionAreaFromOverlayLaer();
				reSelect = false;
				selectMarker = null;
				selMarkerStat = 0;
	            setupOverlayLayer((BookView) currentView, true);
			}
		}else if(requestCode == 11) {
			// Result 1 from the comment view applies its pending updates and deletions.
			if(resultCode == 1){
				handleCommentUpdate();
				setupOverlayLayer((BookView) currentView, true);
			}
		}
	}

	//端末の向きが変更された際に呼び出されるメソッド
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		// Text mode leaves the change to the default handling. Comic mode with unspecified
		// orientation re-lays out for the new direction, unless a load or progress dialog is
		// running.
		if(!DataStore.comicmode){
			super.onConfigurationChanged(newConfig);
			return;
		}

		if (Orientation.getOrientationSettingForComic(this) == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			if (DataStore.isThreadStart() || showdialog) {
				super.onConfigurationChanged(newConfig);
				return;
			}
	        forceChangeConfig = false;
	    	ignoreuserinput = true;
	        acceptEventTime = 0;

			// Makes initViewer keep the reading position across the re-layout.
			setPosForDeviceDirection = true;
			boolean getData = !DataStore.isInitiatedDotBook();
	        DataStore.requestPreAnalyze = true;
	    	initViewer(getData);
		}
		super.onConfigurationChanged(newConfig);
	}

    public void onClose(View view){
    	exitViewer2();
    }

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run first: it resets statics and creates the containers used below.
		initiateProperties();
		setupOnBackPressedCallback();

        // -2 as the default means the setting was never stored; defaults are written and old keys
        // removed.
        if (Orientation.getOrientationSetting(this, -2) == -2) {
        	Orientation.setOrientationSetting(this, Orientation.getDefaultOrientationSetting(this));
        	Orientation.deleteOldVersionKey(this);
        	Orientation.deleteOldPreferencesKey(this);
        }
        if (Orientation.getOrientationSettingForComic(this, -2) == -2) {
        	Orientation.setOrientationSettingForComic(this, Orientation.getDefaultOrientationSettingForComic(this));
        	Orientation.deleteOldVersionKey(this);
        	Orientation.deleteOldPreferencesKeyForComic(this);
        }

        float cacheScale = 15.1f;
        // 15.1 comes back only when no font size is stored. The old default value is then copied
        // in and the old key deleted.
        if (getFontSizeSetting(cacheScale) == cacheScale) {
            setFontSizeSetting(getDefaultFontSizeSetting());
            deleteOldPreferencesKey("vj_luna2_font_scale_setting");
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        screenBrightness = lp.screenBrightness;

    	float currentScreenBrightness = 1.1f;
        // 1.1 lies outside the 0-1 brightness range, so getting it back means no brightness is
        // stored.
        if (getScreenBrightnessSetting(currentScreenBrightness) == currentScreenBrightness) {
            setScreenBrightnessSetting(getDefaultScreenBrightnessSetting());
            deleteOldPreferencesKey("vj_Brightness");
        }

    	screenBrightness = getScreenBrightnessSetting();
    	lp.screenBrightness = screenBrightness;
        getWindow().setAttributes(lp);

		//同期を初期化する
        Intent i = getIntent();
        if (i != null){
        	// This local inputUri shadows the field and only gives sync its path; the field is set
        	// by setDatasFromContentDirectory.
        	Uri inputUri = getIntent().getData();
        	String path = inputUri.getPath();
            if (sync.initiateSync(this, path)) {
            	if (sync.isSyncable()) {
            		syncSts = true;
            	}else{
            		syncSts = false;
            	}
            } else {
            	syncSts = false;
            }


			Bundle b = i.getExtras();
			if(b != null){
				// Font names from the shelf are used only under FontConfigurationNoneControl.
				if(ViewerConfiguration.FONT_CONFIG.getClass() ==
					FontConfigurationNoneControl.class){
	            	UserFont.setShueiFromBookShelf(b.getString(getString(R.string.vj_intent_dataname_syueimain)),
	            			b.getString(getString(R.string.vj_intent_dataname_syueikigo)),
	            			b.getString(getString(R.string.vj_intent_dataname_syueigaiji)));
				}
				// Missing title, author and publisher extras become empty strings.
				shopID  = b.getString(getString(R.string.vj_intent_dataname_shopid));
            	this.contentTitle = b.getString(getString(R.string.vj_intent_dataname_content_title));
            	if(this.contentTitle == null){
            		this.contentTitle = "";
            	}
            	this.contentAuthor = b.getString(getString(R.string.vj_intent_dataname_content_author));
            	if(this.contentAuthor == null){
            		this.contentAuthor = "";
            	}
            	this.contentPublisher = b.getString(getString(R.string.vj_intent_dataname_content_publisher));
            	if(this.contentPublisher == null){
            		this.contentPublisher = "";
            	}

            	// Format extra: TEXT_UI and COMIC_UI fix the mode; anything else leaves comic
            	// detection automatic.
            	String fmt = b.getString(getString(R.string.vj_intent_dataname_viewer_ui));
            	if(fmt == null){
            		this.Viewer_UI = 0;
            		DataStore.autoComicmodeConfigration = true;
            		DataStore.comicmode = false;
            	} else if(fmt.equals("TEXT_UI")){
            		this.Viewer_UI = 1;
            		DataStore.autoComicmodeConfigration = false;
            		DataStore.comicmode = false;
            	} else if(fmt.equals("COMIC_UI")){
            		this.Viewer_UI = 2;
            		DataStore.autoComicmodeConfigration = false;
            		DataStore.comicmode = true;
            	} else {
            		this.Viewer_UI = 0;
            		DataStore.autoComicmodeConfigration = true;
            		DataStore.comicmode = false;
            	}

            	// Text and comic UIs restore their saved orientation; automatic UI starts in
            	// portrait.
            	if (this.Viewer_UI == 1){
            		setRequestedOrientation(Orientation.getOrientationSetting(this));
            	} else if(this.Viewer_UI == 2){
            		setRequestedOrientation(Orientation.getOrientationSettingForComic(this));
            	} else {
					Orientation.setRorateDirection(Configuration.ORIENTATION_PORTRAIT);
	            	setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
            	}

            	DataStore.spread = b.getBoolean(getString(R.string.vj_intent_dataname_spread), false);

                //ノーシンク用
                noSync = b.getBoolean(getString(R.string.vj_intent_dataname_nosync), false);
                // noSync turns the sync menu off whatever sync initiation reported.
                if (noSync) {
                	syncSts = false;
                }

                // A missing key clears any key left in both static holders from an earlier launch.
                String masterKey = b.getString(getString(R.string.vj_intent_dataname_cpmasterkey));
                if (masterKey != null) {
                	DF.setMasterKeyValue(masterKey.getBytes());
                	NewDotBook.mFile.setMasterKeyValue(masterKey.getBytes());
                } else {
                	DF.setMasterKeyValue(null);
                	NewDotBook.mFile.setMasterKeyValue(null);
                }
			} else {
				DF.setMasterKeyValue(null);
                NewDotBook.mFile.setMasterKeyValue(null);
			}
        }


        //Contentのディレクトリ類を設定する
    	setDatasFromContentDirectory();
		// Without content the result is 65539 (ERR_INVALID_FILE_FORMAT), and the first
		// onWindowFocusChanged finishes the viewer.
		if (inputUri == null) {
			requestInitiateDotBook = false;
			VIEWER_RESULT_CODE = 65539;
		}
		// Only a normal result builds the reading UI.
		if(VIEWER_RESULT_CODE == 65536){

	        // External storage is needed when the content lies on it or fonts may be downloaded.
	        if (inputUri.toString().indexOf(Environment.getExternalStorageDirectory().toString()) != -1) {
	        	needSDCard = true;
	        } else if (
	        	ViewerConfiguration.FONT_CONFIG.getClass() == FontConfigurationDownloadAskUser.class ||
	        	ViewerConfiguration.FONT_CONFIG.getClass() == FontConfigurationDownloadForce.class ){
	        	needSDCard = true;
	        }
	        if ((needSDCard) && (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) != 0)) {
	    		showSDRemovedErrorDialog();
	        } else {
	    		//許可されたshopIDとMainActivityから受け取ったshopIDが同一化チェック
				if (DataStore.isDotBookContent && shopID != null) {
					// Dotbook content with a shop id from the caller must pass DF.checkShopID;
					// otherwise the deny dialog is shown.
					availableShopID = DF.checkShopID(inputUri.getPath(), shopID);
				} else {
					availableShopID = true;
				}
		    	if (availableShopID) {
		    		//DRMの初期化を行う
		    		DrmUt.initDrm(this);

		    		//器を生成する
		            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		            // Window features are requested before setContentView.
		            requestWindowFeature(Window.FEATURE_NO_TITLE);

		    		context = this;
		    		DataStore.currentActivity = this;

		    		//Viewの大きさの取得など
		    		boolean isTab = DataStore.isTabletDevice(7.0);
		    		// Zero size until initViewer measures the screen.
		    		DataStore.setViewSize(0, 0, !isTab && !DataStore.forceMihirakiOnLandscape);

		            setContentView(R.layout.vj_main);
		            setInsets(findViewById(R.id.vj_layout_main_root), this);
		            llSyncMessageHolder = (LinearLayout) findViewById(R.id.vj_ll_main_view_sync_message_holder);
		    		//bookViewを格納するviewFlipperを取得して、BookViewインスタンスをもたせる
		    		ViewGroup rootView = (ViewGroup) findViewById(R.id.vj_layout_main_root);
		            vf = (ViewFlipper) findViewById(R.id.vj_vf_main_view);

		    		//ページめくり用にViewの配列を用意(ダブルバッファリング)
		    		viewOrder = new int[3];

		    		//決まった数だけ、ViewFilpperにBookViewを追加する
		    		for (int ii = 0; ii < 3; ii++)   {

		    			// View ids 0 to 2 equal their viewOrder positions.
		    			vc = new BookView(this);
		                vc.setId(ii);
		    			vf.addView(vc);

		    			//displayOrderを設定する
		    			viewOrder[ii] = vc.getId();
		    		}

		    		// Gestures are detected only on events that onTouchEvent passes on.
		    		m_clGestureDetector = new GestureDetector(this, simpleOnGestureListener);

					progressDialog = null;
	    			progressThread = null;
		    	} else {
		    		// The deny dialog cannot be cancelled, and its button finishes the viewer.
		    		AlertDialog.Builder dlg2 = new AlertDialog.Builder(this);
		    		dlg2.setTitle(R.string.vj_dialog_title_denybook)
	            	.setMessage(R.string.vj_dialog_message_denybook)
	            	.setPositiveButton(R.string.vj_dialog_button_denybook,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                            	exitViewer2();
	                            }
	                    })
	                    .setCancelable(false);
		    		AlertDialog denyDialog = dlg2.create();
		    		denyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		                @Override
		                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		                    boolean ret = false;
		                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
		                        ret = true;
		                    }
		                    return ret;
		                }
		            });
		    		denyDialog.show();
		    	}
	        }

	        // Runs on every normal-result path, including the storage-error and deny branches.
	        prepareQuickAction();
		}
	}

	//メニュー表示イベント
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Group ids let onPrepareOptionsMenu enable items together: 1 back, 2 forward, 3 sync.
		// Comic mode offers the contents page and bookmark items; text mode offers search and
		// forward.
		super.onCreateOptionsMenu(menu);

		// 常に表示するメニュー
		if ( DataStore.comicmode ) {
			// 目次
			menu.add(0,	// int groupId
					1,	// int itemId
					0,	// int order
					R.string.vj_optionmenu_table_of_contents_list_comic)
					.setIcon(R.drawable.v_option_toc_enabled);

			// 目次ページへ移動
			menu.add(0,	// int groupId
							2,	// int itemId
							1,	// int order
							R.string.vj_optionmenu_goto_table_of_contents_page)
							.setIcon(R.drawable.v_c_option_toc_page_enabled);

			// 同期
			if(noSync == false ){
				menu.add(3,			// int groupId
						4,			// int itemId
						2,			// int order
						R.string.vj_optionmenu_sync)
						.setIcon(R.drawable.v_option_sync_enabled);
			}

			// 戻る
			menu.add( 1,
					5,
					3,
					R.string.vj_optionmenu_goback_history)
					.setIcon(R.drawable.v_option_back_enabled);
			 // ブックマーク登録・解除
			menu.add( 0,
					7,
					4,
					R.string.vj_menu_bookmark)
					.setIcon(R.drawable.v_c_option_bookmark_enabled);

		}
		// テキストモード
		else{
			// 目次
			menu.add(0,	// int groupId
					1,	// int itemId
					0,	// int order
					R.string.vj_optionmenu_table_of_contents_list_text)
					.setIcon(R.drawable.v_option_toc_enabled);

			// 検索
			menu.add(0,	// int groupId
					3,	// int itemId
					1,	// int order
					R.string.vj_optionmenu_search)
					.setIcon(R.drawable.v_option_serch_enabled);
			// 同期
			if(noSync == false ){
				menu.add(3,			// int groupId
						4,			// int itemId
						2,			// int order
						R.string.vj_optionmenu_sync)
						.setIcon(R.drawable.v_option_sync_enabled);
			}

			// 戻る
			menu.add( 1,
					5,
					3,
					R.string.vj_optionmenu_goback_history)
					.setIcon(R.drawable.v_option_back_enabled);
			 // 進む
			 menu.add( 2,
					 6,
					 4,
					 R.string.vj_optionmenu_forward_history)
					.setIcon(R.drawable.v_t_option_forward_enabled);
		}

		 // お知らせ
		 menu.add( 0,
					8,
					5,
					R.string.vj_optionmenu_information)
				.setIcon(R.drawable.v_option_info_enabled);

		return true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The search key opens search in text mode and is swallowed in comic mode. While a loader
	 * runs, other keys are swallowed. Holding menu until it repeats opens search.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// KEYCODE_SEARCH(84)
		if ( keyCode == KeyEvent.KEYCODE_SEARCH ) {
			if ( DataStore.comicmode ) return true;
			Intent ii = new Intent();
			ii.setClassName(context, "jp.co.gartevex.ttt.luna.search");
			InstanceBridge.firstCall_SearchActivity = true;
			startActivityForResult(ii,3);
			findViewById(R.id.linearLayoutDammy).setVisibility(View.VISIBLE);

			return true;
		}
		if ( DataStore.isThreadStart() ) return true;
		if ( keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 ) {
			menuRepeat = false;
		} else if ( keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() != 0 ) {
			// メニューキー長押しで検索を開く
			menuRepeat = true;
			Intent ii = new Intent();
			ii.setClassName(context, "jp.co.gartevex.ttt.luna.search");
			InstanceBridge.firstCall_SearchActivity = true;
			startActivityForResult(ii,3);
			findViewById(R.id.linearLayoutDammy).setVisibility(View.VISIBLE);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A short menu press opens the main menu screen on release; after a repeat, menuRepeat
		// blocks this.
		if ( keyCode == KeyEvent.KEYCODE_MENU && menuRepeat == false ) {
			showMainMenu(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	//メニューイベント
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){

		// Same actions as actionMainMenu codes 10 to 18 for the option menu ids.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
				// 目次
				case 1:
					// 目次リストへ移動
					Intent intent = new Intent();
					intent.setClass(this, TTTTabList.class);
					intent.putExtra(getString(R.string.vj_tablist_select_id), 0/*position*/);
					startActivityForResult(intent,9);

					break;
				// コミックモード時のみ：目次ページへ移動
				case 2:{
					// コンテンツページ（目次）へ移動
					int coff = DataStore.getContentsPageOffset();
					if ( coff >= 0 ) setPagesByAbsOffset(coff);
					else {
						if ( prevToast != null ) {
							prevToast.cancel();
							prevToast = null;
						}
						prevToast = Toast.makeText(this,R.string.vj_error_no_contentspage,Toast.LENGTH_SHORT);
						prevToast.show();
					}
				}
				break;
				case 3:
					Intent ii = new Intent();
					ii.setClassName(context, "jp.co.gartevex.ttt.luna.search");
					InstanceBridge.firstCall_SearchActivity = true;
					startActivityForResult(ii,3);
					findViewById(R.id.linearLayoutDammy).setVisibility(View.VISIBLE);

					break;
				// 同期
				case 4:
					// 中断ボタンの表示変更
					// 同期処理中表示
					TextView syncMsg = (TextView) syncMessageTimer.getTargetLayout().findViewById(R.id.vj_tv_sync_bar_message);
					syncMsg.setText(R.string.vj_sync_bar_message_processing);
					findViewById(R.id.vj_iv_main_view_cansel).setEnabled(true);

					syncMessageTimer.setEnableStart(true);
					syncMessageTimer.startShowTimer();
					setBookRead();
					// 同期を実行
					sync.executeSync();
					break;
				// 戻る
				case 5:
					moveBackPage( );
					break;
				case 6:
					forwardBackPage( );
					break;
				// 情報
				case 8:
					showInfo();
					break;
				// ブックマーク登録・解除
				case 7: {
					final int[] bklist = getCurrentPageBookmarks();
					if ( bklist.length == 0 ) callbackAddBookmark();
					else if ( bklist.length > 1) {
						new AlertDialog.Builder(this)
				        .setTitle(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_title)
				        .setMessage(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_message)
				        .setPositiveButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_ok, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					      int[] current = getCurrentPageBookmarks();
					      for(int i=current.length-1; i>=0; --i ) removeBookmark(current[i]);
					      callbackRemoveBookmark();
					    }
					  })
				        .setNegativeButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_cancel, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					      //nothing
					    }
					  })
				        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						    public void onCancel(DialogInterface dialog) {
						      // nothing
							    }
							  })
				        .create()
				        .show();
					}
					else {
							  int ps = bklist.length-1;
						  	  while(ps>=0) removeBookmark(bklist[ps--]);
						      callbackRemoveBookmark();
					}
				}
				break;
		}

		return true;
	}
	@Override
	public void onPause() {

		if ( DataStore.dotbook != null && DataStore.isInitiatedDotBook() ) {
			// Writes the read position to sync whenever the activity leaves the foreground with a
			// book loaded.
			setBookRead();
		}
		releaseWakeLock();

		super.onPause();
	}
	// オプションメニュー表示前イベント
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// Enables back and forward only when history exists, and sync only when syncSts is true.
		super.onPrepareOptionsMenu(menu);
		if ( DataStore.comicmode ) {
			// 戻る呼能ならtrue
			if(DataStore.enableBackPages()){
				menu.setGroupEnabled(1, true);
			}
			else{
				menu.setGroupEnabled(1, false);
			}
		}
		else {
			// 戻る呼能ならtrue
			if(DataStore.enableBackPages()){
				menu.setGroupEnabled(1, true);
			}
			else{
				menu.setGroupEnabled(1, false);
			}
			// 進む呼能ならtrue
			if(DataStore.enableForwardPages()){
				menu.setGroupEnabled(2, true);
			}
			else{
				menu.setGroupEnabled(2, false);
			}
		}
		// 同期
		if(noSync == false ){
			// 有効な場合
			if(syncSts){
				menu.setGroupEnabled(3, true);
			}
			// 無効な場合
			else{
				menu.setGroupEnabled(3, false);
			}
		}

		// メニュー有効
		return true;
	}

	/**
	 * For an existing marker, selection ends that lie off the page are replaced with the marker's
	 * own offsets using the getMarkerAreaStat bits, and the text is read from the book. A fully
	 * visible marker (stat 7) uses the selected string.
	 */
	public void onQAAddComment() {

		if (currentSelectedMarkerIndex >= 0) {
			TTTMarker marker = markerContainer.get(currentSelectedMarkerIndex);

			int ts,te;
			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
			te = DataStore.currentMetaLayer.getSelectionEndOffset();
			String selectedText;
			if (selMarkerStat == 7) {
				selectedText = DataStore.currentMetaLayer.getSelectedString();
			} else {
				// Stat 1 or 2 takes the marker's end, and stat 4 or 2 takes its start.
				if ((selMarkerStat & 3) != 0) te = marker.markEndOffset;
				if ((selMarkerStat & 6) != 0) ts = marker.markStartOffset;

				selectedText = DataStore.dotbook.getSelectedText(ts, te);
			}

			showCommentInput(ts,te,selectedText,marker.getCommentString());

		} else {
	    	showCommentInput(DataStore.currentMetaLayer.getSelectionStartOffset(),
	    					DataStore.currentMetaLayer.getSelectionEndOffset(),
	    					DataStore.currentMetaLayer.getSelectedString(), null);

		}
	}

	// マーカー追加イベント通知処理
	public void onQAAddMarker() {
		Environment.getExternalStorageDirectory();
   		// For an existing marker the range is updated in place and its comment kept; otherwise a
   		// new marker is added with no comment.
   		if (currentSelectedMarkerIndex >= 0) {
   			TTTMarker m = markerContainer.get(currentSelectedMarkerIndex);
    			int ts,te;
    			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
    			te = DataStore.currentMetaLayer.getSelectionEndOffset();
    			String selectedText;
    			if (selMarkerStat == 7 ) {
    				selectedText = DataStore.currentMetaLayer.getSelectedString();
    			}
    			else {
    					if ((selMarkerStat & 3) != 0) te = m.markEndOffset;
    					if ((selMarkerStat & 6) != 0) ts = m.markStartOffset;
    				selectedText = DataStore.dotbook.getSelectedText(ts, te);
    			}
    			if (m.getCommentString().length()!=0) updateMarker(ts, te, selectedText, m.getCommentString());
    			else updateMarker(ts, te, selectedText, null);
    		selectionArea = null;
    		((BookView)currentView).removeSelectionAreaFromOverlayLaer();
    		reSelect = false;
    		selectMarker = null;
    		selMarkerStat = 0;
			setupOverlayLayer((BookView)currentView,true);
    		currentSelectedMarkerIndex = -1;
    		currentView.invalidate();

    	} else {
    		addMarker(DataStore.currentMetaLayer.getSelectionStartOffset(),
								DataStore.currentMetaLayer.getSelectionEndOffset(),
								DataStore.currentMetaLayer.getSelectedString(), null);
			setupOverlayLayer((BookView)currentView,true);

    		currentSelectedMarkerIndex = -1;
		}
	}

	public void onQAClear() {
		// The delete confirmation appears only when the adjusted selection covers exactly the
		// marker's range; otherwise only the highlight is cleared.
		if (currentSelectedMarkerIndex >= 0) {
			TTTMarker m = markerContainer.get(currentSelectedMarkerIndex);
			clearMarkerIndex = currentSelectedMarkerIndex;

			int ts,te;
			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
			te = DataStore.currentMetaLayer.getSelectionEndOffset();
				if (selMarkerStat != 7) {
					if ((selMarkerStat & 3) != 0) te = m.markEndOffset;
					if ((selMarkerStat & 6) != 0) ts = m.markStartOffset;
				}
			if (ts == m.getMarkerStartOffset() && te == m.getMarkerEndOffset()) {
    			new AlertDialog.Builder(this) 
    				.setMessage(R.string.vj_viewer_quick_clear_dialog_message)
    	        	.setPositiveButton(R.string.vj_viewer_quick_clear_dialog_yes, new DialogInterface.OnClickListener() { 
    	        		public void onClick(DialogInterface dialog, int which) { 
    	        			selectionArea = null;
    	        			((BookView)getCurrentViewOf(LunaViewer.this)).removeSelectionAreaFromOverlayLaer();
    	        			reSelect = false;
    	        			selectMarker = null;
    	        			selMarkerStat = 0;
    	        			// clearMarkerIndex is used because the bar's dismissal has already
    	        			// reset currentSelectedMarkerIndex by the time the user answers.
    	        			if (getClearMarkerIndex(LunaViewer.this) >= 0) {
    	        				int cid = markerContainer.get(getClearMarkerIndex(LunaViewer.this)).correspondingIndexAtSyncModule;
	    	        			((BookView)getCurrentViewOf(LunaViewer.this)).removeMarkerAreaFromOverlayLaerByCorrespondingIndexAtSyncModule(cid);
    							removeMarker(getClearMarkerIndex(LunaViewer.this));
    	        			}
    	        			setCurrentSelectedMarkerIndex(LunaViewer.this, -1);
    	        			resetClearMarkerIndex(LunaViewer.this);
    	        			refreshView(LunaViewer.this, (BookView)getCurrentViewOf(LunaViewer.this));
    	        }}).setNegativeButton(R.string.vj_viewer_quick_clear_dialog_no, new DialogInterface.OnClickListener() {
    	        		public void onClick(DialogInterface dialog, int which) {
    	        }}).setCancelable(true).create().show();
			}
			else {

    			selectionArea = null;
    			((BookView)currentView).removeSelectionAreaFromOverlayLaer();
    			reSelect = false;
    			selectMarker = null;
    			selMarkerStat = 0;
    			currentView.invalidate();

			}
		} else {
			selectionArea = null;
			((BookView)currentView).removeSelectionAreaFromOverlayLaer();
			currentView.invalidate();
		}
	}

	public void onQASearchText() {
		// For a partly visible marker, bit 1 takes the marker's end and bit 4 its start before the
		// text is read from the book.
		String ipt = DataStore.currentMetaLayer.getSelectedString();

		if (currentSelectedMarkerIndex >= 0) {
			TTTMarker m = markerContainer.get(currentSelectedMarkerIndex);

			int ts,te;
			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
			te = DataStore.currentMetaLayer.getSelectionEndOffset();
			if ((selMarkerStat & 1)==1) te = m.markEndOffset;
			if ((selMarkerStat & 4)==4) ts = m.markStartOffset;
			if (selMarkerStat != 7) ipt = DataStore.dotbook.getSelectedText(ts, te);
		}
		if ( ipt == null ) return;
		Intent ii = new Intent();
		ii.putExtra(getString(R.string.vj_intent_dataname_search_initial_text),ipt);
		ii.setClassName(context, "jp.co.gartevex.ttt.luna.search");
		InstanceBridge.firstCall_SearchActivity = true;
		startActivityForResult(ii,3);
		findViewById(R.id.linearLayoutDammy).setVisibility(View.VISIBLE);

		currentSelectedMarkerIndex = -1;
	}
	public void onQAWebDictionary() {
		// Same text choice as onQASearchText; the text is URI-encoded into a dictionary search
		// address and opened in a browser.
		String ipt = DataStore.currentMetaLayer.getSelectedString();

		if (currentSelectedMarkerIndex >= 0) {
			TTTMarker m = markerContainer.get(currentSelectedMarkerIndex);

			int ts,te;
			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
			te = DataStore.currentMetaLayer.getSelectionEndOffset();

			if ((selMarkerStat & 1)==1) te = m.markEndOffset;
			if ((selMarkerStat & 4)==4) ts = m.markStartOffset;
			if (selMarkerStat != 7) ipt = DataStore.dotbook.getSelectedText(ts, te);
		}
		if ( ipt == null ) return;
		String stt = "http://dic.search.yahoo.co.jp/search?ei=UTF-8&p=";
		stt = new String(stt + Uri.encode(ipt) + "&fr=dic&stype=prefix");
		Uri uri = Uri.parse(stt);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));

		currentSelectedMarkerIndex = -1;
	}

	public void onQAWebSearch() {
		// Hands the chosen text to the system web search through SearchManager.QUERY.
		Intent it = new Intent(Intent.ACTION_WEB_SEARCH);

		String ipt = DataStore.currentMetaLayer.getSelectedString();

		if (currentSelectedMarkerIndex >= 0) {
			TTTMarker m = markerContainer.get(currentSelectedMarkerIndex);

			int ts,te;
			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
			te = DataStore.currentMetaLayer.getSelectionEndOffset();
			if ((selMarkerStat & 1)==1) {
				te = m.markEndOffset;
			}
			if ((selMarkerStat & 4)==4) {
				ts = m.markStartOffset;
			}
			if (selMarkerStat != 7) ipt = DataStore.dotbook.getSelectedText(ts, te);
		}
		if ( ipt == null ) return;

		it.putExtra(SearchManager.QUERY, ipt );
		startActivity(it);

		currentSelectedMarkerIndex = -1;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the offset saved under "curpos" and skips the splash on recreation.
		content_position = savedInstanceState.getLong("curpos");
		requestSplash = false;
	}

	@Override
	public void onResume() {
		// Replays the last drag (reservedScale 0) or pinch saved by onTouchEvent and marks the
		// view as zoomed.
		if ( requestRedrawOnResume ) {
			if ( reservedScale == 0 ) vc.changePosWithReDraw(reservedX, reservedY);
			else vc.changeScaleAndPosWithReDraw(reservedX, reservedY, reservedScale);
			this.zoom = true;
			requestRedrawOnResume = false;
		}
		// Release then acquire restarts the wake lock timer.
		releaseWakeLock();
		acquireWakeLock();

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (DataStore.dotbook != null) {
			// 0 is saved when no book is loaded.
			outState.putLong("curpos", DataStore.getCurrentOffset());
		} else {
			outState.putLong("curpos", 0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
        releaseWakeLock();
		// Saves the binding per book and the current brightness.
		if ( vc != null && this.uristr != null ) {
			String [] t = this.uristr.split("/");
			DataStore.setKumiDirection(t[t.length-2]+"_"+t[t.length-1]+".kumi_direction", DataStore.isNextL2R()?1:0);
		}
		setScreenBrightnessSetting(screenBrightness);

		super.onStop();
	}

	// 同期中断ボタン押下
	public void onSyncCanselClicked(View view){
		// Disables the cancel button so only one cancel reaches sync.
		findViewById(R.id.vj_iv_main_view_cansel).setEnabled(false);
		sync.canselSync();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// While a gesture redraw is running, events stamped before acceptEventTime are consumed.
		// Event times share the uptimeMillis base with acceptEventTime, so the comparison is consistent.
		// A zero time means no release point has been set yet, so input stays blocked.
		if (ignoreuserinput) {
			// ジェスチャーによる画面再描画中は、一定時間、入力を無視する。
			if (acceptEventTime == 0 || acceptEventTime > event.getEventTime()) {
				return true; // ここで消費
			}
			ignoreuserinput = false;
		}

		// BookViewのタッチ処理
		if (isZooming && !this.nowInSelectionMode) {
			// Normal mode: selection handles, comment icons, drags and pinches.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				boolean isHit = false;
				// A touch on the selection or one of its triangles re-enters selection mode with
				// the anchor at the far end, so the drag moves the touched end.
				if (this.selectionArea != null) {
					// 選択済かどうかのチェック
					int hited = DataStore.currentMetaLayer.getHitAreaIndex(
						this.selectionArea,
						(int)adjustEventX(event.getX()),
						(int)adjustEventY(event.getY()));
					if (hited != -1) {
						isHit = true;
					} else {
						// 選択トライアングルに触れているかチェック
						hited = ((BookView)currentView).getHitTriangle(
							(int)adjustEventX(event.getX()),
							(int)adjustEventY(event.getY()));
						if (hited != -1) {
							isHit = true;
							if (hited == 0) {
								hited = 0;
							} else {
								hited = this.selectionArea.length - 1;
							}
						}
					}
					
					if (isHit) {
						// 触れた端の反対側を選択の起点にする
						this.nowInSelectionMode = true;
						// With one rectangle, getNearestEdge picks which corner becomes the
						// anchor, inset 2 px into the rectangle.
						if (this.selectionArea.length == 1) {
							int edge = DataStore.currentMetaLayer.
								getNearestEdge(this.selectionArea[hited],
								(int)adjustEventX(event.getX()),
								(int)adjustEventY(event.getY()));
							if (edge == 0) {
								this.reservedSelectionStartX =	
									this.selectionArea[hited].right - 2;
								this.reservedSelectionStartY =
									this.selectionArea[hited].bottom - 2;
							} else {
								this.reservedSelectionStartX =	
									this.selectionArea[hited].left + 2;
								this.reservedSelectionStartY =
									this.selectionArea[hited].top + 2;
							}
						} else if (hited == this.selectionArea.length - 1) {
							// 最後の矩形なら、先頭の矩形の左上を起点にする
							this.reservedSelectionStartX =
								this.selectionArea[0].left + 2;
							// Touching the last rectangle anchors at the first rectangle's
							// top-left; any other rectangle anchors at the last one's
							// bottom-right.
							this.reservedSelectionStartY =
								this.selectionArea[0].top + 2;
						} else {
							this.reservedSelectionStartX =
								this.selectionArea[
								this.selectionArea.length - 1].right - 2;
							this.reservedSelectionStartY =
								this.selectionArea[
								this.selectionArea.length - 1].bottom - 2;
						}

						return true;
					} else {
						// 矩形、トライアングル選択描画をキャンセル
						this.selectionArea = null;

						((BookView)currentView).
							removeSelectionAreaFromOverlayLaer();
						this.reSelect = false;
						this.selectMarker = null;
						this.selMarkerStat = 0;
						this.currentView.invalidate();
					}
				}
				// コメントアイコンのタップ判定
				int hitedIndex = ((BookView)currentView).isTapedOnCommentIcon(
					(int)adjustEventX(event.getX()), 
					(int)adjustEventY(event.getY()));
				
				// A tap on a comment icon opens the comment view as request 11 and records the
				// start point.
				if (hitedIndex >= 0) {
					// コメント表示画面を開く
					Intent intent = new Intent();
					intent.setClass(LunaViewer.this, TTTCommentView.class);
					intent.putExtra(
						getString(
						R.string.vj_intent_dataname_selected_comment_index),
						hitedIndex);
					startActivityForResult(intent, 11);

					DataStore.swipeDirectionIsX = false;
					start.set(
						adjustEventX(event.getX()),
						adjustEventY(event.getY()));
					movePageDetecStartPos.set(
						adjustEventX(event.getX()),
						adjustEventY(event.getY()));
					return true;
				}
				// ドラッグの開始
				DataStore.swipeDirectionIsX = false;
				start.set(adjustEventX(event.getX()),
					adjustEventY(event.getY()));
				movePageDetecStartPos.set(adjustEventX(event.getX()),
					adjustEventY(event.getY()));
				break;
			case MotionEvent.ACTION_MOVE:
				// ドラッグ開始を判定する
				if (mode == 0 && start.x != -1) {
					// A drag starts when the larger axis movement passes 10 px; start.x of -1
					// means no touch in progress.
					float x = adjustEventX(event.getX());
					float y = adjustEventY(event.getY());
					float gapx = start.x <= x ? x-start.x : start.x-x;
					float gapy = start.y <= y ? y-start.y : start.y-y;
					float nextDist = gapx >= gapy ? gapx : gapy;

					oldDist = nextDist;

					if (oldDist > 10f) {
						mode = 1;
					}
				}

				// Each move pans by the delta since the previous move, and the delta is saved for
				// onResume.
				if (mode == 1 && isScroll()) {
					float dX = adjustEventX(event.getX()) - start.x;
					float dY = adjustEventY(event.getY()) - start.y;

					vc = (BookView)vf.getCurrentView();
					vc.changePos(dX, dY);

					// 画面再描画用パラメータのセット
					requestRedrawOnResume = true;
					reservedX = dX;
					reservedY = dY;
					reservedScale = 0;

					start.x = adjustEventX(event.getX());
					start.y = adjustEventY(event.getY());
				} else if (mode == 2) {
					// newScale = ((spacing - oldDist) * curRatio + curSize) / sizeOrg, pushed 1%
					// further in the direction of change and clamped to 1..maxScale. Spacing up by
					// 20 at ratio 1 with sizes 1000 and 1000 gives 1.02, then 1.0302.
					float curSize = (float)vc.getCurSize();
					float sizeOrg = (float)vc.getCurSizeOrg();

					float newScale = ((spacing(event) - oldDist) * curRatio
						+ curSize) / sizeOrg;
					float judge = newScale - curRatio;
					if (judge > 0) {
						newScale *= (1.01f);
					} else {
						newScale *= (0.99f);
					}

					if (newScale > DataStore.maxScale) {
						newScale = DataStore.maxScale;
					}
					if (newScale < 1f) {
						newScale = 1f;
					}
					curRatio = newScale;

					// 画面再描画用パラメータのセット
					requestRedrawOnResume = true;
					reservedX = mid.x;
					reservedY = mid.y;
					reservedScale = curRatio;

					vc = (BookView)vf.getCurrentView();
					vc.changeScaleAndPos(mid.x, mid.y, curRatio);

					// The new spacing and midpoint are the baseline for the next move.
					oldDist = spacing(event);
					if (oldDist > 10f) {
						midPoint(mid, event);
						mode = 2;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			    // On release a drag gets a full-quality redraw, except for an unzoomed comic in
			    // viewmode 1. Input is then blocked until the redraw time.
			    requestRedrawOnResume = false;

			    float x = adjustEventX(event.getX());
			    float y = adjustEventY(event.getY());
			    if (mode == 1 && isScroll()) {
			        float dX = x - start.x;
			        float dY = y - start.y;
			        vc = (BookView)vf.getCurrentView();
			        if (!DataStore.comicmode
						|| DataStore.viewmode != 1 || zoom) {
			        	vc.changePosWithReDraw(dX, dY);
			        }
			        ignoreuserinput = true;
			        acceptEventTime = SystemClock.uptimeMillis();
			    }
			    float dx = this.movePageDetecStartPos.x - x;
			    float dy = this.movePageDetecStartPos.y - y;

			    // A release that moved more horizontally than vertically marks the swipe as
			    // horizontal for pageFlipWithSimpleAnimation.
			    if (Math.abs(dx) > Math.abs(dy)) {	// derive direction
			    	DataStore.swipeDirectionIsX = true;
			    }

			    mode = 0;
			    // fall through
			case MotionEvent.ACTION_POINTER_UP:
			    // Ending a pinch redraws at the final scale and swallows the event.
			    if (mode == 2) {
				    vc = (BookView)vf.getCurrentView();
				    vc.changeScaleAndPosWithReDraw(
				    	mid.x,
						mid.y,
						curRatio);
				    ignoreuserinput = true;
				    acceptEventTime = SystemClock.uptimeMillis();

				    // zoom follows the final ratio. When it is false, touch events reach the page
				    // flip.
				    if (curRatio <= 1f) {
				    	zoom = false;
				    } else {
				    	zoom = true;
				    }

				    mode = 0;
				    return true;
				}

			    mode = 0;
			    this.start.set(-1, -1);
			    break;
			case MotionEvent.ACTION_POINTER_DOWN:
			    // A second finger more than 10 px away starts a pinch and rules out a page flip
			    // for this touch.
			    oldDist = spacing(event);
			    if (oldDist > 10f) {
			    	midPoint(mid, event);
			    	mode = 2;
			    }
			    flipTap = false;
			    break;
			default:
			    break;
		    }

		    // During a pinch the gesture detector and page flip never see the event.
		    if (this.mode == 2) {
		    	return true;	// ここでイベント処理完了
		    }
		}

        // 選択モードのタッチ処理
		if (isZooming && this.nowInSelectionMode) {
			// Each move redraws the highlight and triangles from the anchor to the finger. On
			// release the quick action bar appears under the last rectangle and selection mode
			// ends.
			int x = (int)adjustEventX(event.getX());
			int y = (int)adjustEventY(event.getY());

	        switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
				this.reservedSelectionStartX = x;
				this.reservedSelectionStartY = y;
				break;
	        case MotionEvent.ACTION_MOVE:
	        	// -1 is the initial value and is set again when a selection ends; if no ACTION_DOWN reset
	        	// the anchor, the first move point becomes the anchor.
	        	if (this.reservedSelectionStartX == -1) {
	        		this.reservedSelectionStartX = x;
	        	}
				if (this.reservedSelectionStartY == -1) {
					this.reservedSelectionStartY = y;
				}

	        	((BookView)currentView).removeSelectionAreaFromOverlayLaer();
	        	// getSelectedItems takes vertical layout into account through verticalText.
	        	TTTBaseMetaItem[] items =
	        		DataStore.currentMetaLayer.getSelectedItems(
	        		DataStore.verticalText == 1 ? true : false,
	        		new Point(this.reservedSelectionStartX,
					this.reservedSelectionStartY), new Point(x, y));
		        selectionArea =
		        	DataStore.currentMetaLayer.formatSelectedAreaBounds(items);

		        if (selectionArea.length > 0) {
		            int lastIndex;
		            ((BookView)currentView).addSelectionAreaToOverlayLayer(
                        selectionArea,
                        selectionAreaColor);
		            lastIndex = selectionArea.length - 1;

		            // selMarkerStat 0, meaning a new selection, is drawn as 7 (fully on the page).
		            if (DataStore.currentMetaLayer.vertical) {
                        ((BookView)currentView).addSelectionTriangleToOverlayLayer(
                            this,
                            new Point(selectionArea[0].right, selectionArea[0].top),
                            new Point(selectionArea[lastIndex].left, selectionArea[lastIndex].bottom),
                            0,
                            selMarkerStat != 0 ? selMarkerStat : 7);
                    } else {
                        ((BookView)currentView).addSelectionTriangleToOverlayLayer(
                            this,
                            new Point(selectionArea[0].left, selectionArea[0].top),
                            new Point(selectionArea[lastIndex].right, selectionArea[lastIndex].bottom),
                            1,
                            selMarkerStat != 0 ? selMarkerStat : 7);
		            }
		            currentView.invalidate();
		        } else {
		            selectionArea = null;
		        }
	            break;
		    case MotionEvent.ACTION_UP:
		        ((BookView)currentView).removeSelectionAreaFromOverlayLaer();

	        	log.d(" area=" + this.reservedSelectionStartX + ","
					+ this.reservedSelectionStartY + "," + x + "," + y);
	        	items = DataStore.currentMetaLayer.getSelectedItems(
					DataStore.verticalText == 1 ? true : false,
                    new Point(this.reservedSelectionStartX,
					this.reservedSelectionStartY), new Point(x, y));
	            selectionArea =
	            	DataStore.currentMetaLayer.formatSelectedAreaBounds(items);

	            // An empty result drops the selection instead of showing the bar.
	            if (selectionArea.length > 0) {
		            int lastIndex;
	                ((BookView)currentView).addSelectionAreaToOverlayLayer(selectionArea, selectionAreaColor);

	                lastIndex = selectionArea.length - 1;
	                if (DataStore.currentMetaLayer.vertical) {
	                    ((BookView)currentView).addSelectionTriangleToOverlayLayer(
                            this,
                            new Point(selectionArea[0].right, selectionArea[0].top),
                            new Point(selectionArea[lastIndex].left, selectionArea[lastIndex].bottom),
                            0,
                            selMarkerStat != 0 ? selMarkerStat : 7);
	                } else {
	                    ((BookView)currentView).addSelectionTriangleToOverlayLayer(
                            this,
                            new Point(selectionArea[0].left, selectionArea[0].top),
                            new Point(selectionArea[lastIndex].right, selectionArea[lastIndex].bottom),
                            1,
                            selMarkerStat != 0 ? selMarkerStat : 7);
		            }
		            currentView.invalidate();

	                // 最後の選択矩形の下にクイックアクションを表示する
	                x = selectionArea[lastIndex].left + selectionArea[lastIndex].width() / 2; // 選択範囲の真ん中
	                y = selectionArea[lastIndex].bottom;  												// 矩形の下
	                quickActionBar.show(currentView, x, y, x);
		        } else {
		            ((BookView)currentView).removeSelectionAreaFromOverlayLaer();
		            currentView.invalidate();
		            selectionArea = null;
		        }
	            // Both anchors return to -1 for the next selection.
	            this.reservedSelectionStartY = this.reservedSelectionStartX = -1;
	            this.nowInSelectionMode = false;
	            break;
	        default:
		    	break;
	        }

	        return true;
		}

		// Remaining events go to the gesture detector and, when unzoomed, to the swipe flip.
		m_clGestureDetector.onTouchEvent(event);
		if (!zoom) {
			pageFlipWithSimpleAnimation(v, event);
		}

		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (this.nowInSelectionMode) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (!isZooming) {
				return true;
			}
			vc = (BookView)vf.getCurrentView();
			zoom = !zoom;

			float newScale = 1f;
			flipTap = !zoom;
			mode = 0;
			if (zoom) {
				newScale = 3f;
			} else {
				newScale = 1f;
			}
			if (newScale < 1f) {
				newScale = 1f;
			}
			vc.changeScaleAndPosWithReDraw(
				DataStore.screen_width / 2f,
				DataStore.screen_height / 2f, newScale);

			curRatio = newScale;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move of 0.2 becomes 20 after scaling.
			float dx = adjustEventX(event.getX()) * 100;
			float dy = adjustEventY(event.getY()) * 100;

			int page = DataStore.getCurrentPage();

			if (zoom) {
				vc = (BookView)vf.getCurrentView();
				vc.changePosByTrackBall(dx, dy);
				trackBallPagingControl.requestDelayRedraw();
			} else {

				// In viewmode 1 any horizontal move may page and other moves pan. In other modes
				// the horizontal move must also reach 16 (TRACKBALL_SWITCH_THRESHOLD).
				if (DataStore.viewmode == 1) {
					if (Math.abs(dx) > Math.abs(dy)
						&& trackBallPagingControl.enablePaging()) {
						boolean exceededRightEdge = false;
						// A positive dx goes forward when isNextL2R is true and back otherwise.
						if (dx > 0) {
							if (DataStore.isNextL2R()) {
								if (page < DataStore.getMaxPage() - 1
									|| (page == DataStore.getMaxPage() - 1
									&& !DataStore.dotbook.current_part.last)) {
									vf.showNext();
									if (page + 1 >= DataStore.getMaxPage()) {
										setPages(page + 1, true);
									} else {
										setPages(page + 1, false);
									}
								}
								exceededRightEdge = true;
							} else {
								if (page > 0 || (page == 0
									&& !DataStore.dotbook.current_part.first)) {
									vf.showPrevious();
									if (page - 1 < 0) {
										setPages(-1, true);
									} else {
										setPages(page - 1, false);
									}
								}
							}
						} else {
							if (DataStore.isNextL2R()) {
								if (page > 0 || (page == 0
									&& !DataStore.dotbook.current_part.first)) {
									vf.showPrevious();
									if (page - 1 < 0) {
										setPages(-1, true);
									} else {
										setPages(page - 1, false);
									}
									return true;
								}
							} else {
								if (page < DataStore.getMaxPage() - 1
									|| (page == DataStore.getMaxPage() - 1
									&& !DataStore.dotbook.current_part.last)) {
									vf.showNext();
									if (page + 1 >= DataStore.getMaxPage()) {
										setPages(page + 1, true);
									} else {
										setPages(page + 1, false);
									}
									return true;
								}
								exceededRightEdge = true;
							}
						}

						// The end dialog appears only when a forward move was made on the last
						// page of the last part.
						if (DataStore.dotbook.current_part.last
							&& page == DataStore.getMaxPage() - 1
							&& exceededRightEdge) {
							showEndDialog();
						}
						trackBallPagingControl.startResraint();
						flipTap = false;
					} else {
						vc = (BookView)vf.getCurrentView();
						vc.changePosByTrackBall(dx, dy);
					}
				} else {
					// Same direction rules as above, with the extra threshold and no panning.
					if (Math.abs(dx) > Math.abs(dy)
							&& trackBallPagingControl.enablePaging()
							&& Math.abs(dx) >= 16) {
						boolean exceededRightEdge = false;

						if (dx > 0) {
							if (DataStore.isNextL2R()) {
								if (page < DataStore.getMaxPage() - 1
									|| (page == DataStore.getMaxPage() - 1
									&& !DataStore.dotbook.current_part.last)) {
									vf.showNext();
									if (page + 1 >= DataStore.getMaxPage()) {
										setPages(page + 1, true);
									} else {
										setPages(page + 1, false);
									}
								}
								exceededRightEdge = true;
							} else {
								if (page > 0 || (page == 0
									&& !DataStore.dotbook.current_part.first)) {
									vf.showPrevious();
									if (page - 1 < 0) {
										setPages(-1, true);
									} else {
										setPages(page - 1, false);
									}
								}
							}
						} else {
							if (DataStore.isNextL2R()) {
								if (page > 0 || (page == 0
									&& !DataStore.dotbook.current_part.first)) {
									vf.showPrevious();
									if (page - 1 < 0) {
										setPages(-1, true);
									} else {
										setPages(page - 1, false);
									}
									return true;
								}
							} else {
								if (page < DataStore.getMaxPage() - 1
									|| (page == DataStore.getMaxPage() - 1
									&& !DataStore.dotbook.current_part.last)) {
									vf.showNext();
									if (page + 1 >= DataStore.getMaxPage()) {
										setPages(page + 1, true);
									} else {
										setPages(page + 1, false);
									}
									return true;
								}
								exceededRightEdge = true;
							}
						}

						if (DataStore.dotbook.current_part.last
							&& page == DataStore.getMaxPage() - 1
							&& exceededRightEdge) {
							showEndDialog();
						}
						trackBallPagingControl.startResraint();
						flipTap = false;
					}
				}
			}
			break;
		default:
			return false;
		}

		return true;
	}

	// ユーザー操作のたびにウェイクロックを取り直す。
	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		releaseWakeLock();
		acquireWakeLock();
	}
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Drives deferred startup: an error result from onCreate finishes here, the sync bar timer
        // is built once, the splash is shown once, and the first focused call starts loading.
        if (VIEWER_RESULT_CODE != 65536) {
            super.onWindowFocusChanged(hasFocus);
            exitViewer2(false);
            return;
        } else if (llSyncMessageHolder == null) {
            super.onWindowFocusChanged(hasFocus);
            return;
        } else if (llSyncMessageHolder.getVisibility() == View.INVISIBLE) {
            // The bar is scrolled up by its own height so it starts out of view and the timer can
            // slide it in.
            syncMessageTimer = new SyncMessageTimer(llSyncMessageHolder);
            syncMessageHeight = llSyncMessageHolder.getMeasuredHeight();
            llSyncMessageHolder.scrollTo(0, syncMessageHeight);
            llSyncMessageHolder.setVisibility(View.VISIBLE);
            syncMessageTimer.setScrollAmount(syncMessageHeight);
            syncMessageTimer.setEnableStart(false);
            sync.setSyncMesageLayout(syncMessageTimer);
        }
        if (requestSplash && null == splash && 65536 == VIEWER_RESULT_CODE) {
            requestSplash = false;
            splash = new PopupWindow(this);
            splash.setWindowLayoutMode(-2, -2);
            splash.setFocusable(true);
            splash.setWidth(-1);
            splash.setHeight(-1);
            splash.setBackgroundDrawable(getResources().getDrawable(R.color.vj_black_op_zero));
            LinearLayout splashView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.vj_splash, (ViewGroup) null);
            splash.setContentView(splashView);
            LinearLayout parent = (LinearLayout) findViewById(R.id.LinearLayoutProgressHolder);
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
                    // The thread only posts the delayed dismissal; the handler closes the splash
                    // on the UI thread.
                    getSplashHandler(LunaViewer.this).sendEmptyMessageDelayed(0, 2000);
                }
            }).start();
        }
        super.onWindowFocusChanged(hasFocus);
        // Loading starts only with focus, when the root view has a size for initViewer.
        if (requestInitiateDotBook && hasFocus) {
            ignoreuserinput = true;
            acceptEventTime = 0l;
            initViewer(true);
            requestInitiateDotBook = false;
        }
        if (hasFocus && stockConfig != null) {
            onConfigurationChanged(stockConfig);
        }
        // Each side zone is one third of the display width.
        TAP_SWITCH_AREA = getWindowManager().getDefaultDisplay().getWidth() / 3;
    }

    public void pageFlipNext() {
        // Animates the flipper one child on and jumps to that view's stored absOffset.
        vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.vj_push_right_out));
        vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.vj_push_right_in));
        vf.showNext();
        setPagesByAbsOffset(((BookView) vf.getCurrentView()).absOffset);
    }

    public void pageFlipPrev() {
        // Animates the flipper one child back and jumps to that view's stored absOffset.
        vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.vj_push_left_in));
        vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.vj_push_left_out));
        vf.showPrevious();
        setPagesByAbsOffset(((BookView) vf.getCurrentView()).absOffset);
    }
    public boolean pageFlipWithFingerMoveCurrent(View v, MotionEvent event) {
        // Drag-follow flipping: the current view slides with the finger and shows the neighbour.
        // On release a drag longer than a fifth of the width selects the neighbour, which is then
        // loaded from its absOffset.
        int action = event.getAction();
        final float apperentX = adjustEventX(event.getX());
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            flipTap = true;
            final int numOfCard = viewOrder.length;
            startX = adjustEventX(event.getX());
            currentView = vf.getCurrentView();
            movePageThreshold = currentView.getWidth() / 5;
            curIdx = this.findViewPos(currentView.getId());
            if (curIdx >= 0) {
                preIdx = curIdx - 1;
                nxtIdx = curIdx + 1;
                // Neighbours wrap around the ring of viewOrder.length views.
                if (preIdx < 0) preIdx = numOfCard - 1;
                if (nxtIdx >= numOfCard) nxtIdx = 0;
                prevView = vf.findViewById(viewOrder[preIdx]);
                nextView = vf.findViewById(viewOrder[nxtIdx]);
            }
            break;

        case MotionEvent.ACTION_UP:
            if (!flipTap) {
                return false;
            }
            if (mode != 0 && zoom) {
                flipTap = false;
                return true;
            }
            if (flipMode == 0) {
                flipTap = false;
                return true;
            }
            int cnt = 0;
            // Width 1000 gives threshold 200, so a 250 px drag to the right selects nxtIdx and one
            // to the left selects preIdx.
            int idx = (startX - apperentX > movePageThreshold) ? preIdx : (startX - apperentX < -1 * movePageThreshold) ? nxtIdx : curIdx;
            int targetId = viewOrder[idx];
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
                    // In scroll mode, when isMoveX returns true the drag is left to panning and no
                    // flip starts.
                    if (isScroll()&&vc.isMoveX(dist, 0)) {
                        return true;
                    }
                    flipMode = 1;
                    // No flip past the last or first page; the start point moves with the finger
                    // instead.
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

    public boolean pageFlipWithFingerMoveNext(View v, MotionEvent event) {
        // Same drag-follow flip without the scroll and zoom checks; release only changes the
        // displayed child and loads no page.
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

    public boolean pageFlipWithSimpleAnimation(View v, MotionEvent event) {
        // On release, a horizontal swipe (swipeDirectionIsX, set in onTouchEvent) longer than 20
        // px turns one page. A rightward swipe goes forward when isNextL2R is true.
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
                if (DataStore.isNextL2R()) {
                    // The end of the last part shows the end dialog instead of turning.
                    if (DataStore.getCurrentPage() >= DataStore.getMaxPage() - 1 && DataStore.dotbook.current_part.last) {
                        showEndDialog();
                        return true;
                    }
                    if (zoom) {
                        return true;
                    }
                    vf.showNext();
                    currentPage++;
                    // isEnd is true when the step leaves the part, so setPages loads the
                    // neighbouring part.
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
                // Short swipes only end the sequence.
                flipTap = false;
                isEnd = false;
            }
            DataStore.swipeDirectionIsX = false;
            if (!flipTap) {
                break;
            }
            currentView = vf.getCurrentView();
            curIdx = this.findViewPos(currentView.getId());
            BookView tmpBook = (BookView) currentView;
            // Input stays blocked until setPages stamps acceptEventTime.
            ignoreuserinput = true;
            setPages(currentPage, isEnd);
            flipTap = false;
            break;
        }

        return true;
    }

    public void releaseWakeLock() {
        // Also cancels the pending timed release.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWHandler.removeCallbacks(mWakeLockReleaseRunnable);
        }
    }
    public void removeBookmark(int idx) {
        // The sync entry is removed by its sync index before the local one.
        sync.removeBookmark(bookmarkContainer.get(idx).correspondingIndexAtSyncModule);
        bookmarkContainer.removeBookmark(idx);
        int size = bookmarkContainer.size();
        // Entries after the removed one shift down by one in the sync module
        for (int i = idx; i < size; i++) {
            bookmarkContainer.get(i).correspondingIndexAtSyncModule -= 1;
        }
    }

    public void removeMarker(int idx) {
        // Same index shifting as removeBookmark.
        sync.removeMark(markerContainer.get(idx).correspondingIndexAtSyncModule);
        markerContainer.removeMark(idx);
        int size = markerContainer.size();
        for (int i = idx; i < size; i++) {
            markerContainer.get(i).correspondingIndexAtSyncModule -= 1;
        }
    }

    public void setCurrentPosition(int position) {
        // Writes to "LunaViewer_Pref", the same file getCurrentPosition reads.
        SharedPreferences pref = getSharedPreferences("LunaViewer_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("POSITION", position);
        editor.commit();
    }

    public void setBookRead() {
        // Writes the reading position to sync. The comic percent is page over last part index; the
        // text percent is forced to 100 on the last page of the book. The position is the combined
        // string of comic page and page-start base pointer.
        int currentPercent = 0;
        if (DataStore.comicmode) {
            currentPercent = (int) (((float) DataStore.pageNumber_ComicMode / ((float) (DataStore.dotbook.partsList.list.size() - 1))) * 100);
        } else {
            if (DataStore.dotbook.current_part.last && DataStore.isLastPage()) {
                currentPercent = 100;
            } else {
                currentPercent = DataStore.getCurrentPercent(-1);
            }
        }
        int offset = DataStore.convertOffsetToBasePointer(DataStore.getCurrentPageStartOffsetForSyncOffset());
        sync.setBookRead(convertToCombinedOffsetForSyncModule(DataStore.pageNumber_ComicMode, offset), currentPercent, getString(R.string.vj_sync_contenttype_dotbook));
    }

    public void setFontSizeSetting(float scale) {
        // The same key that getFontSizeSetting reads.
        SharedPreferences pref = getSharedPreferences("LunaViewer_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("vj_luna2_font_scale_setting", scale);
        editor.commit();
    }

	/**
	 * Shows page ipage of the current part in the current flipper view. With isSlide, ipage below
	 * 0 goes to the previous part's last offset and ipage at or past getMaxPage to the next part's
	 * start. It then reflows if needed, draws the page, updates comic numbering and the stocked
	 * bitmap, and rebuilds the overlay; reflow and memory errors finish the viewer.
	 */
	public void setPages(int ipage, boolean isSlide)
	{
		int curPart = -1;
		int prePart = -1;
		int nxtPart = -1;
		int[] iDrawPages = { -1, -1, -1 };
		int[] idx = { -1, -1, -1 };
		int osPre = -1;
		int osCur = -1;
		int osNxt = -1;
		int absOffset = -1;

		DScurPartIndex = DataStore.dotbook.currentPartIndex;

		// There is no part before the first or after the last, so nothing happens.
		if (ipage < 0 && DataStore.dotbook.current_part.first)
			return;
		if (ipage >= DataStore.getMaxPage() && DataStore.dotbook.current_part.last)
			return;
		//		    ページ数
		int pages = DataStore.getMaxPage();

		currentView = vf.getCurrentView();

		//		    現在表示されているviewの位置取得
		curIdx = findViewPos(currentView.getId());

		int i = DataStore.current_page;

		//		    前後のviewのpositionを更新
		if (curIdx >= 0) {
			preIdx = curIdx - 1;
			nxtIdx = curIdx + 1;
			preIdx = (preIdx < 0) ? (viewOrder.length - 1) : preIdx;
			nxtIdx = (nxtIdx >= viewOrder.length) ? 0 : nxtIdx;
			prevView = vf.findViewById(viewOrder[preIdx]);
			nextView = vf.findViewById(viewOrder[nxtIdx]);

			//		        idxの初期化
			Bitmap[] preNextRegion = { null, null, null };
			boolean can_change_view_pos[] = { true, true, true };

			//			片倒しモード 
			if (isSlide) {
				// Part change: iDrawPages 0 is the first page of the next part, and -2 marks a
				// page to look up by offset after reflow.
				if (DataStore.getMaxPage() <= ipage) {
					if (DataStore.dotbook.current_part.last)
						return;

					//						読み込む　ページや　位置を変える
					absOffset = DataStore.dotbook.partsList.list.get(DScurPartIndex + 1).chunk.start;

					osCur = absOffset;
					iDrawPages[curIdx] = 0;
					curPart = DScurPartIndex + 1;

				}
				else {
					if (DataStore.dotbook.current_part.first)
						return;

					// chunk.end - 1 is the last offset of the previous part.
					absOffset = DataStore.dotbook.partsList.list.get(DScurPartIndex - 1).chunk.end - 1;
					osCur = absOffset;
					iDrawPages[curIdx] = -2;
					curPart = DScurPartIndex - 1;
				}

				// After a backward slide, the page previously shown (current_page) becomes the
				// next neighbour.
				if (ipage < 0) {
					if (DScurPartIndex - 2 >= 0) {
						absOffset = DataStore.dotbook.partsList.list.get(DScurPartIndex - 2).chunk.end - 1;

						osPre = absOffset;
						iDrawPages[preIdx] = -2;
						prePart = DScurPartIndex - 2;
					}
					else {

						iDrawPages[preIdx] = -1;
						osPre = -1;
						prePart = -1;
					}

					//						読み込む　ページや　位置を変える
					absOffset = DataStore.dotbook.getPageOffset(i);

					osNxt = absOffset;
					iDrawPages[nxtIdx] = i;
					nxtPart = DScurPartIndex;
				}
				else if (ipage >= pages) {
					// After a forward slide, the page previously shown becomes the previous
					// neighbour and the next part's first page follows.
					absOffset = DataStore.dotbook.getPageOffset(i);

					osPre = absOffset;
					iDrawPages[preIdx] = i;
					prePart = DScurPartIndex;

					iDrawPages[nxtIdx] = 1;
					nxtPart = prePart + 1;
					osNxt = -2;
				}
			}
			else {
				//			通常モード
				absOffset = DataStore.dotbook.getPageOffset(ipage);

				osCur = absOffset;
				iDrawPages[curIdx] = ipage;
				curPart = DScurPartIndex;

				// Middle pages take both neighbours from this part. Page 0 takes the previous
				// part's end, or none on the first part; the last page takes the next part's
				// start, or none on the last part.
				if (ipage > 0 && ipage != (pages - 1)) {
					absOffset = DataStore.dotbook.getPageOffset(ipage - 1);
					osPre = absOffset;
					iDrawPages[preIdx] = ipage - 1;
					prePart = DScurPartIndex;

					absOffset = DataStore.dotbook.getPageOffset(ipage + 1);
					osNxt = absOffset;

					iDrawPages[nxtIdx] = (ipage + 1);
					nxtPart = DScurPartIndex;
				}
				else if (ipage == 0) {
					if (DataStore.dotbook.current_part.first) {
						osPre = -1;
						iDrawPages[preIdx] = -1;
						prePart = -1;
					}
					else {
						osPre = DataStore.dotbook.partsList.list.get(DScurPartIndex - 1).chunk.end;
						iDrawPages[preIdx] = -2;
						prePart = DScurPartIndex - 1;
					}
					absOffset = DataStore.dotbook.getPageOffset(ipage + 1);
					osNxt = absOffset;
					iDrawPages[nxtIdx] = ipage + 1;
					nxtPart = DScurPartIndex;
				}
				else if (ipage == (pages - 1)) {
					absOffset = DataStore.dotbook.getPageOffset(ipage - 1);
					osPre = absOffset;
					iDrawPages[preIdx] = i;
					prePart = DScurPartIndex;

					if (DataStore.dotbook.current_part.last) {
						iDrawPages[nxtIdx] = -1;
						nxtPart = -1;
						osNxt = -1;
					}
					else {
						osNxt = DataStore.dotbook.partsList.list.get(prePart + 1).chunk.start;
						iDrawPages[nxtIdx] = 0;
						nxtPart = DScurPartIndex + 1;
					}
				}
			}
			// A neighbour with no page at all is marked as unable to move.
			if (osPre == -1 && iDrawPages[preIdx] == -1 && prePart == -1)
				can_change_view_pos[preIdx] = false;
			if (osNxt == -1 && iDrawPages[nxtIdx] == -1 && nxtPart == -1)
				can_change_view_pos[nxtIdx] = false;
			can_change_view_pos[curIdx] = true;

			// Every page change returns to scale 1.
			curRatio = 1.0f;
			zoom = false;

			//		        DrawPageBitmap(1)に表示していたbitmapの保存先
			//		        (あとで、使用するためdrawBitmapsに追加)
			//		        初期化
			DataStore.initScrollBmpInfo();
			int ii = 0;
			// Gives each bitmap slot in turn; with idx starting all -1, slot i receives
			// drawBitmaps[i], so the current view keeps its own bitmap.
			for (int pno = 0; pno < DataStore.drawPages_state.length; pno++) {
				if (preNextRegion[pno] != null)
					continue;
				//  一致する場所を検索し
				for (ii = 0; ii < DataStore.drawPages_state.length; ii++) {
					if (idx[ii] == -1) {
						//					 配置場所、元の場所を指定
						idx[ii] = pno;
						//						 DrawPageBitmap(現在)位置のbitmapオブジェクトを格納
						preNextRegion[pno] = DataStore.drawBitmaps[ii];
						break;
					}
				}
			}
			//		         drawBitmar(1)の位置を指定
			DataStore.drawBitmaps[curIdx] = preNextRegion[curIdx];

			boolean keepPageNumber = dotBookHasReInitiated;
			// Reflows after a reload or when the target part differs, with metalayer rebuilding
			// suppressed by setCancelRebuildMetaLayer during the reflow.
			if (keepPageNumber || DScurPartIndex != curPart) {
				DataStore.setCurrentPart(curPart);
				DataStore.dotbook.setCancelRebuildMetaLayer(true);
				try {
					DataStore.reflowDotbook();
				}
				catch (LunaUnknownException e) {
					// Result codes follow the ERR_ constants: 0x10000 plus the exception's code,
					// or 0x10005 for the page limit.
					VIEWER_RESULT_CODE = e.getCode() + 0x10000;
					exitViewer2(false);
					return;
				}
				catch (LunaOutOfPageLimitException e) {
					VIEWER_RESULT_CODE = 0x10005;
					exitViewer2(false);
					return;
				}
				DataStore.dotbook.setCancelRebuildMetaLayer(false);
			}
			dotBookHasReInitiated = false;
			// A -2 placeholder becomes the page holding osCur in the reflowed part.
			if ((iDrawPages[curIdx]) < 0)
				iDrawPages[curIdx] = DataStore.dotbook.findPage(osCur);

			//current_page(全体ページ)の変更
			DataStore.setCurrentPage(null, iDrawPages[curIdx]);

			//			ビューに位置を設定。
			((BookView) currentView).setViewPos(curIdx);
			DataStore.setCurrentMetaLayer(curIdx);
			((BookView) currentView).setPage(iDrawPages[curIdx], can_change_view_pos[curIdx]);

			((BookView) currentView).pageindex = iDrawPages[curIdx];
			DataStore.drawPages_state[curIdx].pageNumberInPart = iDrawPages[curIdx];
			DataStore.drawPages_state[curIdx].absOffset = DataStore.dotbook.getPageOffset(iDrawPages[curIdx]);
			//		        clean up
			preNextRegion[curIdx] = null;
			DScurPartIndex = DataStore.dotbook.currentPartIndex;

			// Spread numbering maps part p to page 2p - 1 with the cover (part 0) at 0, so part 3
			// gives 5. Other comic modes use the part index.
			if (DataStore.comicmode) {
				if (DataStore.viewmode == 2) {

					DataStore.pageNumber_ComicMode = DataStore.dotbook.currentPartIndex * 2 - 1;
					if (0 > DataStore.pageNumber_ComicMode) {
						DataStore.pageNumber_ComicMode = 0;
					}
				}
				else {
					DataStore.pageNumber_ComicMode = DataStore.dotbook.currentPartIndex;
				}
			}
			try {
				// Comic viewmode 1 keeps a screen-width bitmap of height width * width / height;
				// 1080x1920 gives 1080x607.
				if (DataStore.comicmode && DataStore.viewmode == 1) {

					if (DataStore.stockedBitmap == null) {
						float scaleX = (float) DataStore.screen_width / (DataStore.screen_height);
						DataStore.stockedBitmap = Bitmap.createBitmap(DataStore.screen_width,
								(int) (DataStore.screen_width * scaleX), Bitmap.Config.ARGB_8888);
					}
					DataStore.drawPageOnBitmaps(DataStore.stockedBitmap, iDrawPages[curIdx]);

				}
				else {

					// Other modes keep a copy of the current page bitmap after recycling the old
					// one.
					if (DataStore.stockedBitmap != null && !(DataStore.stockedBitmap.isRecycled()))
						DataStore.stockedBitmap.recycle();

					DataStore.stockedBitmap = null;
					DataStore.stockedBitmap = Bitmap.createBitmap(DataStore.drawBitmaps[curIdx]);

				}
			}
			catch (OutOfMemoryError e) {
				VIEWER_RESULT_CODE = 0x10004;
				exitViewer2(false);
				return;
			}
			catch (Exception ex) {
			}
		}
		//		    タッチ処理開始時間の更新
		acceptEventTime = SystemClock.uptimeMillis();
		// The overlay is rebuilt and invalidated for the page just shown.
		setupOverlayLayer((BookView) currentView, true);
	}

	/**
	 * The offset in original comic book is converted, so as to function as suitable value in comic
	 * mode.
	 * 
	 * @param offset
	 *            Offset in original comic book
	 */
	public void setPagesByAbsOffset(int offset)
	{
		// Finds the part holding offset and the page within it, reflowing when needed, then calls
		// setPages(page, part, offset). Offset 0 shows part 0 page 0.
		int ipage = 0;
		int part;

		if (offset != 0) {
			// Straight after a comic reload, the part comes from pageNumber_ComicMode rather than
			// the offset, and its page 0 is shown.
			if (DataStore.comicmode && dotBookHasReInitiated) {
				if (DataStore.viewmode == 2) {
					part = DataStore.pageNumber_ComicMode / 2 + DataStore.pageNumber_ComicMode % 2;
				}
				else if (DataStore.viewmode == 0 || DataStore.viewmode == 1) {
					part = (DataStore.pageNumber_ComicMode < 0) ? 0 : DataStore.pageNumber_ComicMode;
				}
				else {
					part = 0;
				}

				if (dotBookHasReInitiated || part != DataStore.dotbook.currentPartIndex) {
					DataStore.setCurrentPart(part);
					try {
						DataStore.reflowDotbook();
					}
					catch (LunaUnknownException e) {
						VIEWER_RESULT_CODE = e.getCode() + 0x10000;
						exitViewer2(false);
						return;
					}
					catch (LunaOutOfPageLimitException e) {
						VIEWER_RESULT_CODE = 0x10005;
						exitViewer2(false);
						return;
					}
				}
				dotBookHasReInitiated = false;
			}
			//コミックモードで書籍のオフセットと異なる場合
			else if (DataStore.dotbook.isDisablePart(offset)) {
				// Offsets in a disabled part also use pageNumber_ComicMode, with -1 meaning part
				// 0.
				if (DataStore.pageNumber_ComicMode == -1) {
					part = 0;
				}
				else {
					if (DataStore.viewmode == 2) {
						part = DataStore.pageNumber_ComicMode / 2 + DataStore.pageNumber_ComicMode % 2;
					}
					else if (DataStore.viewmode == 0 || DataStore.viewmode == 1) {
						part = (DataStore.pageNumber_ComicMode < 0) ? 0 : DataStore.pageNumber_ComicMode;
					}
					else {
						part = 0;
					}

					if (part != DataStore.dotbook.currentPartIndex) {
						DataStore.setCurrentPart(part);
						try {
							DataStore.reflowDotbook();
						}
						catch (LunaUnknownException e) {
							VIEWER_RESULT_CODE = e.getCode() + 0x10000;
							exitViewer2(false);
							return;
						}
						catch (LunaOutOfPageLimitException e) {
							VIEWER_RESULT_CODE = 0x10005;
							exitViewer2(false);
							return;
						}
					}
				}
			}
			else {

				// -1 means no part holds the offset, and nothing happens.
				part = DataStore.dotbook.getNearestPartIndex(offset);

				if (part == -1)
					return;

				if (dotBookHasReInitiated || part != DataStore.dotbook.currentPartIndex) {
					DataStore.setCurrentPart(part);
					try {
						DataStore.reflowDotbook();
					}
					catch (LunaUnknownException e) {
						VIEWER_RESULT_CODE = e.getCode() + 0x10000;
						exitViewer2(false);
						return;
					}
					catch (LunaOutOfPageLimitException e) {
						VIEWER_RESULT_CODE = 0x10005;
						exitViewer2(false);
						return;
					}
					dotBookHasReInitiated = false;
				}
				// ipage is looked up only after the right part is loaded.
				ipage = DataStore.dotbook.findPage(offset);
			}
		}
		else {
			part = 0;
		}
		setPages(ipage, part, offset);
	}

	public void setScreenBrightness(float setting)
	{
		// Applies only on change; window brightness runs from 0 to 1, and a negative value means
		// the system default.
		if (screenBrightness != setting) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();

			screenBrightness = setting;
			// 0 to 1
			winParams.screenBrightness = setting;
			win.setAttributes(winParams);
		}
	}

	public void setScreenBrightnessSetting(float setting)
	{
		// The same "LunaViewer_Pref" key that onCreate reads at startup.
		SharedPreferences sp = getSharedPreferences("LunaViewer_Pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putFloat("vj_Brightness", setting);
		ed.commit();
	}

	public void showEndDialog()
	{
	}

	public void showProgress()
	{
		// If a loader is already running, a first load exits the viewer and a re-layout request is
		// dropped. Otherwise the progress dialog (0 first load, 1 re-layout) is shown and the
		// loader started.
		final boolean thread_start = DataStore.isThreadStart();

		if (thread_start && get_data) {
			exitViewer2();
			return;
		}
		else if (thread_start && !get_data) {
			log.e("Loading now!!");
			return;
		}
		// 以下は通常処理
		showdialog = true;
		showDialog_v2(dialog_id = (get_data ? 0 : 1));
		startLoadDotbook();
	}

	public void startLoadDotbook() {
		// Does nothing while a loader reference is held; the handler clears it on the final
		// message.
		if (progressThread != null)
			return;

		DataStore.startThread();

		progressThread = new BookLoaderThread(handler);
		inReflow = true;
		progressThread.start();
	}

	public void updateContentPosition()
	{
		// Lets callers record the current offset as the position to return to after a reload.
		content_position = DataStore.getOffset();
	}

	// マーカーの更新を行う。
	public boolean updateMaker(final TTTMarker marker)
	{
		// Finds the sync record whose inputDate matches the marker and rewrites its fields from
		// the marker, including a percent id. Returns false when no record matches or sync rejects
		// the update.
		ArrayList<Mark> mlist = sync.allMarks();
		int pos = -1;
		for (int i = 0, limit = mlist.size(); i < limit; i++) {
			if (mlist.get(i).data.inputDate.compareTo(marker.inputDate) == 0) {
				pos = i;
				break;
			}
		}

		if (pos < 0)
			return false;

		Mark mark = mlist.get(pos);
		EntryRecord record = mark.data;
		record.pageCount = marker.getIconColor();
		record.contentType =  getString(R.string.vj_sync_contenttype_dotbook);
		record.name = convertToCombinedOffsetForSyncModule(marker.getComicPage(),
				DataStore.convertOffsetToBasePointer(marker.getMarkerStartOffset()));
		record.author = convertToCombinedOffsetForSyncModule(marker.getComicPage(),
				DataStore.convertOffsetToBasePointer(marker.getMarkerEndOffset()));
		record.publisher = marker.getMarkerString();
		record.isbn = marker.getCommentString();

		if (DataStore.comicmode) {
			// The comic percent is page over last part index, for example page 5 of 11 parts gives
			// 50.
			mark.setNumericId((int) (100 * ((float) marker.getComicPage() / (DataStore.dotbook.partsList.list.size() - 1))));
		}
		else {
			mark.setNumericId(DataStore.getCurrentPercent(marker.getMarkerStartOffset()));
		}
		mark = sync.updateMark(pos, mark);
		return (mark != null);
	}

	public float getScreenBrightnessSetting(float defvalue)
	{
		// onCreate passes 1.1 here as a value no stored brightness can have.
		SharedPreferences sp = getSharedPreferences("LunaViewer_Pref", Context.MODE_PRIVATE);
		return sp.getFloat("vj_Brightness", defvalue);
	}

	public void exitViewer2(boolean isFinish)
	{
		// Exits without saving position or history; used on load and page errors.
		DataStore.deleteCurrentWorkfile();
		DataStore.releaseDotbook();
		DataStore.initBitmaps();

		setResult(VIEWER_RESULT_CODE);

		finish();
	}

	/**
	 * 初期ページ設定の準備を行う
	 */
	public void setPages(int page, int part, int contentId) {

		// Shows page of part in the current view. Only the current slot gets a page index, so the
		// previous and next slots are always marked not shown.
		DScurPartIndex = DataStore.dotbook.currentPartIndex;

		// 現在のビューの位置を取得
		currentView = vf.getCurrentView();
		curIdx = findViewPos(currentView.getId());

		// The current child is not in viewOrder: only stamp the input time.
		if (curIdx < 0) {
			acceptEventTime = SystemClock.uptimeMillis();
			return;
		}

		preIdx = curIdx - 1;
		nxtIdx = curIdx + 1;

		if (preIdx < 0) preIdx = viewOrder.length - 1;

		if (nxtIdx >= viewOrder.length) nxtIdx = 0;

		prevView = vf.findViewById(viewOrder[preIdx]);
		nextView = vf.findViewById(viewOrder[nxtIdx]);

		Bitmap[]	useBitmaps = { null, null, null };
		boolean[]	showpage = { true, true, true };
		int[]	setpageindex = { -1, -1, -1 };
		int[]	mapbitmaps = { -1, -1, -1} ;

		int partStart = DataStore.dotbook.partsList.list.get(part).chunk.start;

		//指定したページを代入
		setpageindex[curIdx] = page;

		//範囲外だったページについては表示しない
		if(setpageindex[preIdx] == -1)
		{
			// The neighbour slots were never assigned, so both end up hidden.
			showpage[preIdx] = false;
		}
		if(setpageindex[nxtIdx] == -1)
		{
			showpage[nxtIdx] = false;
		}

		//現在のページは必ず表示する
		showpage[curIdx] = true;

		curRatio = 1.0f;
		zoom = false;

		// マップ情報初期化
		DataStore.initScrollBmpInfo();

		//使用するビットマップを保存しておく
		for(int i = 0; i < DataStore.drawPages_state.length; i++)
		{
			// Gives slot i the first unused bitmap, which maps slot i to bitmap i.
			if(useBitmaps[i] == null)
			{
				for(int j = 0; j < DataStore.drawPages_state.length; j++)
				{
					if(mapbitmaps[j] == -1)
					{
						mapbitmaps[j] = i;
						useBitmaps[i] = DataStore.drawBitmaps[j];
						break;
					}
				}
			}
		}
		DataStore.drawBitmaps[curIdx] = useBitmaps[curIdx];

		// パートが変わった場合は再レイアウトする
		if (dotBookHasReInitiated || DScurPartIndex != part) {
			// Reflows after a reload or when the part changes; errors finish the viewer with 65536
			// plus the code or 65541.
			DataStore.setCurrentPart(part);

			try {
				DataStore.reflowDotbook();
			} catch (LunaUnknownException e) {
				// 終了原因をセットして終了
				VIEWER_RESULT_CODE = e.getCode() + 65536;
				exitViewer2(false);
				return;
			} catch (LunaOutOfPageLimitException e) {
				VIEWER_RESULT_CODE = 65541;
				exitViewer2(false);
				return;
			}
		}

		dotBookHasReInitiated = false;
		DataStore.setCurrentPage(null, setpageindex[curIdx]); // DataStoreへセット
		((BookView) currentView).setViewPos(curIdx);
		DataStore.setCurrentMetaLayer(curIdx);
		((BookView) currentView).setPage(setpageindex[curIdx], showpage[curIdx]); 
		((BookView) currentView).pageindex = setpageindex[curIdx];
		DataStore.drawPages_state[curIdx].pageNumberInPart = ((BookView) currentView).pageindex;
		DataStore.drawPages_state[curIdx].absOffset = DataStore.dotbook.getPageOffset(((BookView) currentView).pageindex);
		useBitmaps[curIdx] = null;

		//comic modeのページ管理
		if(DataStore.comicmode == true)
		{
			if(DataStore.viewmode == 2)	//見開きモード
			{
				// Spread numbering: part p becomes page 2p - 1, with the cover kept at 0.
				DataStore.pageNumber_ComicMode = (DataStore.dotbook.currentPartIndex * 2) - 1;
				if(DataStore.pageNumber_ComicMode < 0)	//表紙は一ページ
				{
					DataStore.pageNumber_ComicMode = 0;
				}
			}
			else
			{
				DataStore.pageNumber_ComicMode = DataStore.dotbook.currentPartIndex;
			}
		}

		DScurPartIndex = DataStore.dotbook.currentPartIndex;

		try{
			// Same stocked-bitmap rule as in setPages(int, boolean).
			if(DataStore.comicmode == true && DataStore.viewmode == 1)
			{
				if (DataStore.stockedBitmap == null) {
					float ZenkeiRatio = (float)DataStore.screen_width/DataStore.screen_height;
					DataStore.stockedBitmap = Bitmap.createBitmap(DataStore.screen_width, (int)(DataStore.screen_width*ZenkeiRatio), Bitmap.Config.ARGB_8888);
				}

				DataStore.drawPageOnBitmaps(DataStore.stockedBitmap, setpageindex[curIdx]);
			}
			else
			{
				DataStore.stockedBitmap = null;
				DataStore.stockedBitmap = Bitmap.createBitmap(DataStore.drawBitmaps[curIdx]);
			}
		}
		catch(OutOfMemoryError e2)	//メモリエラー
		{
			VIEWER_RESULT_CODE = 65540;
			exitViewer2(false);
			return;
		}
		catch (Exception e) {}

		// The overlay is rebuilt without invalidating; the next line redraws the view.
		setupOverlayLayer((BookView) currentView, false);
		currentView.invalidate();

		acceptEventTime = SystemClock.uptimeMillis();	//タイマー起動
	}

	//--------------------------------------------------------------------------
	// Accessors for the inner and anonymous classes (LunaViewer.this)
	//--------------------------------------------------------------------------
	static View getCurrentView2(LunaViewer luna) { return luna.vf.getCurrentView(); }
	static View getCurrentViewOf(LunaViewer luna) { return luna.currentView; }
	static TTTQuickActionViewWrapper getQuickActionBar(LunaViewer luna) { return luna.quickActionBar; }
	static PopupWindow getSplash(LunaViewer luna) { return luna.splash; }
	static Handler getSplashHandler(LunaViewer luna) { return luna.splashHandler; }
	static void clearSplash(LunaViewer luna) { luna.splash = null; }
	static boolean isIgnoreUserInput(LunaViewer luna) { return luna.ignoreuserinput; }
	static boolean isZooming(LunaViewer luna) { return luna.isZooming; }
	static void setZoom(LunaViewer luna, boolean zoom) { luna.zoom = zoom; }
	static void setVc(LunaViewer luna, BookView vc) { luna.vc = vc; }
	static void setFlipTap(LunaViewer luna, boolean flipTap) { luna.flipTap = flipTap; }
	static float getCurRatio(LunaViewer luna) { return luna.curRatio; }
	static void setCurRatio(LunaViewer luna, float ratio) { luna.curRatio = ratio; }
	static float getAdjustedEventX(LunaViewer luna, float x) { return luna.adjustEventX(x); }
	static float getAdjustedEventY(LunaViewer luna, float y) { return luna.adjustEventY(y); }
	static void resetMode(LunaViewer luna) { luna.mode = NONE; }
	static void resetFlipMode(LunaViewer luna) { luna.flipMode = luna.FLIPMODE_NOMOVE; }
	static boolean isShowDialog(LunaViewer luna) { return luna.showdialog; }
	static void resetShowDialog(LunaViewer luna) { luna.showdialog = false; }
	static int getDialogId(LunaViewer luna) { return luna.dialog_id; }
	static long getContentPosition(LunaViewer luna) { return luna.content_position; }
	static void setContentPosition(LunaViewer luna, int position) { luna.content_position = position; }
	static int getSystemBarHeight(LunaViewer luna) { return luna.systemBarHeight; }
	static void setSystemBarHeight(LunaViewer luna, int height) { luna.systemBarHeight = height; }
	static int getSystemBarWidth(LunaViewer luna) { return luna.systemBarWidth; }
	static void setSystemBarWidth(LunaViewer luna, int width) { luna.systemBarWidth = width; }
	static String getUristr(LunaViewer luna) { return luna.uristr; }
	static boolean isGetData(LunaViewer luna) { return luna.get_data; }
	static int invokeStream2file(LunaViewer luna, Context context) throws IOException { return luna.stream2file(context); }
	static void invokeShowMainMenu(LunaViewer luna) { luna.showMainMenu(false); }
	static boolean invokeMoveBackPage(LunaViewer luna) { return luna.moveBackPage(); }
	static void invokeShowFontDownloadErrorDialog(LunaViewer luna) { luna.showFontDownloadErrorDialog(); }
	static void invokeShowFontMissingErrorExitDialog(LunaViewer luna) { luna.showFontMissingErrorExitDialog(); }
	static void refreshView(LunaViewer luna, BookView view) { view.invalidate(); }
	static int getClearMarkerIndex(LunaViewer luna) { return luna.clearMarkerIndex; }
	static void resetClearMarkerIndex(LunaViewer luna) { luna.clearMarkerIndex = -1; }
	static void setCurrentSelectedMarkerIndex(LunaViewer luna, int index) { luna.currentSelectedMarkerIndex = index; }
	static Tlog getLog() { return log; }
	static void invokeRemoveDialog(LunaViewer luna, int id) { luna.removeDialog_v2(id); }

	/**
	 * Lets the loader thread record an error result before the handler finishes the viewer.
	 */
	void setViewerResultCode(int code) {
		VIEWER_RESULT_CODE = code;
	}

	/**
	 * Background loader. It opens the content, initialises the book, settles the binding and
	 * fonts, sizes the view, reflows, and reads the last position from sync into content_position.
	 * Every path reaches finally, which sends 20, 21 or 101 unless an emergency stop was
	 * requested.
	 */
	public class BookLoaderThread extends Thread
	{
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;
		int mState;
		int total;
		Handler mHandler;
		public BookLoaderThread(Handler h)
		{
			mHandler = h;
		}
			@Override
			public void run() {
				// The running state lets finally send a result; an emergency stop skips it.
				setState(1);
				// Code 0 only marks the start; the handler takes no action for it.
				sendMsg(0);
				//リフロー
				int reflow_ret=0;
				try{
					// A first load copies or points at the content, and a non-zero result ends the
					// load as a failure.
					if(isGetData(LunaViewer.this)){
						reflow_ret=invokeStream2file(LunaViewer.this, context);
					}
					if (reflow_ret != 0) {
						return;
					}
					String[] arr_tmp = getUristr(LunaViewer.this).split("/");

					// A re-layout skips opening and fonts: it decides comic mode, sizes the view,
					// reflows, and converts the saved offset for the new layout.
					if (!isGetData(LunaViewer.this)) {
						DataStore.decideComicMode();
						DataStore.setViewSize(DataStore.screen_width, DataStore.screen_height, (!DataStore.isTabletDevice(7) && !DataStore.forceMihirakiOnLandscape && DataStore.comicmode));
						DataStore.beforFirstReflow();
						reflow_ret=DataStore.reflowDotbook();
						// A negative converted offset becomes 0.
						int cp=DataStore.convertOffset(getContentPosition(LunaViewer.this));
						if(cp<0){
							cp=0;
						}
						setContentPosition(LunaViewer.this, cp);
							return;
						
					}
					if (DataStore.initDotbook() != true) {
						return;
					}
					// The binding is read from the per-book key when one exists; otherwise the
					// book's default is stored and used.
					if (DataStore.isAvailableKumiKey(arr_tmp[arr_tmp.length-2] + "_" + arr_tmp[arr_tmp.length-1]+".kumi_direction")) {
						DataStore.setBinding(DataStore.getKumiDirection(arr_tmp[arr_tmp.length-2] + "_" + arr_tmp[arr_tmp.length-1]+".kumi_direction"));
					}else if(DataStore.dotbook!=null){
						DataStore.setKumiDirection((arr_tmp[arr_tmp.length-2] + "_" + arr_tmp[arr_tmp.length-1]+".kumi_direction"), DataStore.getDotBookDefaultStroke());
						DataStore.setBinding(DataStore.getDotBookDefaultStroke());
						
					}else{
						DataStore.setKumiDirection((arr_tmp[arr_tmp.length-2] + "_" + arr_tmp[arr_tmp.length-1]+".kumi_direction"), DataStore.getDotBookDefaultStroke());
						DataStore.setBinding(1);
					}
					
					// DownloadForce downloads missing fonts; DownloadAskUser first asks through
					// code 3 and waits. A failed download with notification on awaits the code 5
					// dialog, and with shutdown configured sets reflow_ret to -1.
					if(ViewerConfiguration.FONT_CONFIG.getClass()!=FontConfigurationNoneControl.class){
						if (ViewerConfiguration.FONT_CONFIG.getClass()==FontConfigurationDownloadForce.class) {
							if (!DataStore.isDownloadShuei()) {
								sendMsg(4);
								if (DataStore.downloadFont(getString(R.string.vj_font_downloadurl)) < 0 && ViewerConfiguration.FONT_CONFIG.isNotifyUserOfMissingFont()) {
									endAskUser = false;
								
									sendMsg(5);
									// Polls every 500 ms until a dialog button sets endAskUser.
									while (!endAskUser) {
										Thread.yield();
										Thread.sleep(500);
									}
									endAskUser = false;
									if(ViewerConfiguration.FONT_CONFIG.isShutDownCaseMissingFont()){
										reflow_ret=-1;
									}
								}
							}
							if(reflow_ret!=-1){
								DataStore.initFonts(false);
							}
							
						}else if (ViewerConfiguration.FONT_CONFIG.getClass()==FontConfigurationDownloadAskUser.class) {
							if (!DataStore.isDownloadShuei()) {
								endAskUser = false;
								sendMsg(3);
								while (!endAskUser) {
									Thread.yield();
									Thread.sleep(500);
								}
								endAskUser = false;
								if (requestFontDounload) {
									sendMsg(4);
									if (DataStore.downloadFont(getString(R.string.vj_font_downloadurl)) < 0 && ViewerConfiguration.FONT_CONFIG.isNotifyUserOfMissingFont()) {
										endAskUser = false;
										sendMsg(5);
										while (!endAskUser) {
											Thread.yield();
											Thread.sleep(500);
										}
										endAskUser = false;
										if (ViewerConfiguration.FONT_CONFIG.isShutDownCaseMissingFont()) {
											reflow_ret=-1;
										}
									}

								}
								
							}
							if(reflow_ret!=-1){
								DataStore.initFonts(false);
							}
							
						
						}else if(ViewerConfiguration.FONT_CONFIG.getClass()==FontConfigurationHasResource.class){
							DataStore.initFonts(true);
						}
					}
					
					
					// A missing font with shutdown configured shows the code 6 dialog, waits for
					// it and ends the load.
					if(reflow_ret==-1){
						if(ViewerConfiguration.FONT_CONFIG.isShutDownCaseMissingFont()){
							endAskUser = false;
							sendMsg(6);
							while (!endAskUser) {
								Thread.yield();
								Thread.sleep(500);
							}
							endAskUser = false;
						}
						return;
					}
					// A stop request ends the load here; finally then reports 101.
					if (DataStore.isThreadStop() == true) {
						
						return;
					}
					DataStore.setFontDotbook();
					// Code 2 switches the progress message to page building.
					sendMsg(2);
                    DataStore.decideComicMode();
                    // A fixed UI only resizes. Automatic UI applies the saved orientation, waits
                    // one second for the rotation, and sizes the view from the display.
                    if (Viewer_UI != 0) {
					
	                    DataStore.setViewSize(DataStore.screen_width, DataStore.screen_height, (!DataStore.isTabletDevice(7) && !DataStore.forceMihirakiOnLandscape && DataStore.comicmode));
					} else {


					int mOrientationSetting;
					if(DataStore.comicmode==false){
						mOrientationSetting = Orientation.getOrientationSetting(context);
					}else{
						mOrientationSetting = Orientation.getOrientationSettingForComic(context);
					}
					if(mOrientationSetting!=-1) {
						setRequestedOrientation(mOrientationSetting);
					}else {
						mOrientationSetting=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					Thread.sleep(1000);
					
					Display disp=((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					
					int disp_width=disp.getWidth();
					int disp_height=disp.getHeight();
					
					// Landscape forces width to be at least height, any other setting the reverse.
					if( mOrientationSetting==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
						if(disp_width<disp_height) {
							disp_width=disp.getHeight();
							disp_height=disp.getWidth();
						}
					}else {
						if(disp_height<disp_width) {
							disp_width=disp.getHeight();
							disp_height=disp.getWidth();
						}
					}
					
					int version=Build.VERSION.SDK_INT;
					// API 35 and later subtract the inset sums stored by setInsets; older versions
					// subtract only the measured bar height.
					if(version>=35) {
						if(mOrientationSetting==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							DataStore.setViewSize(disp_width - getSystemBarHeight(LunaViewer.this), disp_height - getSystemBarWidth(LunaViewer.this), (!DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape && DataStore.comicmode));
						}else {
							DataStore.setViewSize(disp_width - getSystemBarWidth(LunaViewer.this),disp_height - getSystemBarHeight(LunaViewer.this),( !DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape && DataStore.comicmode));
						}
					}else {
						DataStore.setViewSize(disp_width, disp_height - getSystemBarHeight(LunaViewer.this), (!DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape && DataStore.comicmode));
					}
					}
				

					DataStore.beforFirstReflow();
					reflow_ret=DataStore.reflowDotbook();

					{
						// The read record's label is the same 32-digit combined offset: the upper
						// half restores pageNumber_ComicMode and the lower half gives the text
						// offset.
						VolumeRecord bookmark = sync.getBookRead();
						int page_cp = 0;
						int cp = 0;
						LabeledCount labeledCount;
						if (bookmark != null 
								&& (labeledCount=bookmark.label).label != null 
								&& DataStore.checkContentTypeIsCompatibleWithLunaAndroid(bookmark.label.contentType)) {
							
							String sPageAndCp = String.format("%32s", labeledCount.label);
							sPageAndCp = sPageAndCp.replace(' ', '0');
							
							String sPageNumber = sPageAndCp.substring(0, 16);
							String sPageCp = sPageAndCp.substring(16, sPageAndCp.length());
							
							page_cp = DataStore.pageNumber_ComicMode = Integer.parseInt(sPageNumber);
							cp = DataStore.convertBasePointerToOffset(Integer.parseInt(sPageCp));
						} else {
							cp = page_cp = DataStore.pageNumber_ComicMode = 0;	
						}
						// A comic record with a page but no text offset starts at that part's
						// start, halved and rounded up in spread mode.
						if (cp == 0 && page_cp != 0 && DataStore.comicmode) {
							int compensatePageNo = DataStore.pageNumber_ComicMode;
							if (DataStore.viewmode == 2) {
								compensatePageNo = (compensatePageNo / 2) + (DataStore.pageNumber_ComicMode % 2);
							}
							cp = DataStore.dotbook.partsList.list.get(compensatePageNo).chunk.start;
						}
						if(cp<0){
							cp=0;
						}
						setContentPosition(LunaViewer.this, cp);
					}
						
				}catch ( InterruptedException e) {
					// Each failure stores its result code, matching the ERR_ constants: 65537 key,
					// 65538 invalid content, 65541 page limit, 65540 memory, 65536 plus the code
					// for unknown errors, 131071 otherwise.
					getLog().e("InterruptedException("+e.getMessage()+")");
					reflow_ret=-1;
					return;
				}catch (LunaIncorrectCP_MASTER_KEY_Exception e) {
					reflow_ret=65537;
					setViewerResultCode(65537);
					return;
				}catch (LunaInvalidTTTException e) {
					reflow_ret=65538;
					setViewerResultCode(65538);
					return;
				}catch (LunaOutOfPageLimitException e) {
					reflow_ret=65541;
					setViewerResultCode(65541);
					return;
				}catch (OutOfMemoryError e) {
					reflow_ret=65540;
					setViewerResultCode(65540);
					return;
				}catch (LunaUnknownException e) {
					getLog().e("Exception("+e.getMessage()+")");
					reflow_ret=e.getCode()+65536;
					setViewerResultCode(e.getCode()+65536);
					return;
				}catch (Exception e) {
					getLog().e("Exception("+e.getMessage()+")");
					reflow_ret=131071;
					 setViewerResultCode(131071);
				} finally{
					// After an emergency stop no message is sent, because the caller is already
					// re-laying out.
					if(DataStore.isThreadEstop()==true){
						DataStore.endThread();
						setState(0);
					}else if(mState==1){
						
						if(reflow_ret==0){
							total=20;
						}else{
							total=21;
						}
						// 101 from the file copy, or a stop request, replaces 20 or 21.
						if (reflow_ret == 101) {
							total = 101;
						}
						if (DataStore.isThreadStop() == true) {
							total = 101;
						}
						DataStore.endThread();
						sendMsg(total);
						setState(0);
						
					}
				}
			}
    	
    	/**
    	 * Wraps the code in a Bundle under "total", the key the handler reads.
    	 */
    	public void sendMsg(int total)
        {
        	Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();

            bundle.putInt("total", total);
            message.setData(bundle);
            mHandler.sendMessage(message);
        	
        }
		
        /**
         * Only the value 1 lets finally send the final message.
         */
        public void setState(int state)
        {
        	mState = state;
        	
        }

        /**
         * Throws the given throwable without declaring its checked type.
         */
        private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
        {
        	throw (T) thrown;
        }
	}

}
