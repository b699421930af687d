package jp.co.gartevex.ttt.luna;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;
import jp.co.gartevex.ttt.core7.ns.ContentXMLParser;
import jp.co.gartevex.ttt.core7.ns.Tlog;
import jp.co.gartevex.ttt.luna.quickaction.widget.TTTQuickActionViewWrapper;

public class LunaViewer extends ComponentActivity {

	// Re-polls every 500 ms until the quick action bar knows its window size.
	public class WindowSizePoller extends Handler {
		
		private int arrowPosX = 0;
		
		@Override
		public void handleMessage(Message msg) {
			// Polling stops as soon as a window size is available. There is no retry limit, so it
			// keeps going while the size stays null.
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
		private boolean enableTrackBallPaging = true;
		
		private int interval;
		
		public TrackBallPagingHandler(int interval) {
			this.interval = interval;
		}
		
		public boolean enablePaging() {
			return enableTrackBallPaging;
		}
		
		/**
		 * Each call queues its own re-enable message and none are removed. With overlapping calls,
		 * paging comes back after the earliest pending interval, not the latest.
		 */
		public void startResraint() {
			enableTrackBallPaging = false;
			
			Message msg = new Message();
			msg.what = 1;
			
			sendMessageDelayed(msg, interval);
		}
		
		public void requestDelayRedraw() {
			// Dropping any pending redraw first means a burst of requests gives a single redraw,
			// interval ms after the last call.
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
				// The current view may be null, and then the redraw is skipped.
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
	 * Static, so one point is shared by every instance of the activity.
	 */
	static PointF mid = new PointF();

	/**
	 * Static, so this flag outlives a single activity instance within the same process.
	 */
	private static boolean requestRedrawOnResume = false;
	
	private GestureDetector m_clGestureDetector;

	ProgressDialog progressDialog;
	
	BookLoaderThread progressThread;
	private float startX;
	private View v;
	private boolean isZooming = true;
	
	
	private long content_position;

	private int fileID = -1;
	/**
	 * Using NONE before its declaration compiles because it is a compile-time constant. The mode
	 * is one of NONE, DRAG or ZOOM.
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
	private float curRatio = 1.0f;

	private BookView vc = null;

	private static final String BRIGHT_KEY_NAME = "vj_Brightness";
	
	
	private boolean get_data = true;
	private boolean zoom = false;
	private boolean showdialog = false;
	private int dialog_id = -1;
	private boolean ignoreuserinput = false;

	private long acceptEventTime = 0L;

	private int systemBarHeight = -1;
	private int systemBarWidth = 0;
		
	private static final int VIEWER_RESULT_ID_PREFIX = 0x10000;
	private static int VIEWER_RESULT_CODE = 0x10000;

	/**
	 * Static, so the reserved position and scale carry over to a new activity instance in the same
	 * process.
	 */
	private static float reservedX = 0.0f;
	private static float reservedY = 0.0f;
	private static float reservedScale = 1.0f;

	private String uristr = null;
	private Uri inputUri = null;
	
	private String contentInfoXml = null;
	
	private String shopID = null;
	
	Context context = null;
	
	/**
	 * These blank finals must be assigned in every constructor, or the class will not compile.
	 */
	public final int SWITCH_THRESHOLD;
	public final int TRACKBALL_SWITCH_THRESHOLD;
	public int TAP_SWITCH_AREA;
	
	private final int FLIPMODE_NOMOVE;
	private final int FLIPMODE_NEXT;
	private final int FLIPMODE_PREV;
	
	private int flipMode;
	
	/**
	 * Success is 0x00010000, not 0. Every code shares the 0x0001 upper half, so results must be
	 * compared with ERR_NONE rather than tested for zero.
	 */
	public static final int ERR_NONE = 0x00010000;
	public static final int ERR_INCORRECT_CP_MASTER_KEY = 0x00010001;
	public static final int ERR_INVALID_TTX = 0x00010002;
	public static final int ERR_INVALID_FILE_FORMAT = 0x00010003;
	public static final int ERR_LOW_MEMORY = 0x00010004;
	public static final int ERR_OUT_OF_PAGE_LIMIT = 0x00010005;
	public static final int ERR_UNKNOWN = 0x0001ffff;

	
	private static final int MENU_ID_TABLE_OF_CONTENTS_LIST = 1;
	private static final int MENU_ID_GOTO_TABLE_OF_CONTENTS_PAGE = 2;
	private static final int MENU_ID_SEARCH = 3;
	private static final int MENU_ID_SYNC = 4;
	private static final int MENU_ID_BACK_HISTORY = 5;
	private static final int MENU_ID_FORWARD_HISTORY = 6;
	private static final int MENU_ID_BOOKMARK = 7;
	private static final int MENU_ID_INFORMATION = 8;
	
	private ViewFlipper vf;

	private View currentView;

	private View nextView;

	private View prevView;

	private int[] viewOrder;

	private int curIdx;

	private int preIdx;

	private int nxtIdx;

	private int movePageThreshold;

	private boolean flipTap;

	private ContentXMLParser contentXMLPerser;

	private boolean availableShopID;

	private Handler splashHandler;

	private boolean requestInitiateDotBook;
	boolean requestFontDounload;
	boolean endAskUser;
	boolean setPosForDeviceDirection;
	private Toast prevToast;
	private boolean needSDCard;

	private float screenBrightness;


	private int DScurPartIndex;

	private boolean dotBookHasReInitiated;

	/**
	 * These blank finals, like the thresholds above, must be set by each constructor.
	 */
	private final int VISUALSETTING_ID;
	private final int SEARCH_ID;
	private final int MAIN_MENU_ID;
	private final int DISPLAY_SETTING_ID;
	private final int DISPLAY_EFFECT_SETTING_ID;
	private final int FONT_SETTING_ID;
	private final int INFO_ID;
	private final int TAB_LIST_ID;
	private final int COMMENT_INPUT_ID;
	private final int COMMENT_VIEW;

	String contentTitle;
	String contentAuthor;
	String contentPublisher;

	int Viewer_UI;


	private String indicatorString;

	boolean noSync;
	public TTTSyncImplement sync;
	public boolean syncSts;
	TTTBookmarkContainer bookmarkContainer;
	TTTMarkContainer markerContainer;
	int[] markerSortTable;
	
	boolean requestSplash;

	boolean nowInSelectionMode;
	boolean reSelect;
	TTTMarker selectMarker;
	int selMarkerStat;
	Rect[] selectionArea;
	
	int reservedSelectionStartX;
	int reservedSelectionStartY;
	
	private int currentSelectedMarkerIndex;
	private int clearMarkerIndex;
	
	private TTTQuickActionViewWrapper quickActionBar;

	private LinearLayout llSyncMessageHolder;

	private int syncMessageHeight;

	boolean inReflow;
	boolean requestReDraw;

	boolean needLoadingPereferenceAndSyncData;
	boolean menuRepeat;

	private PowerManager.WakeLock mWakeLock;
	/**
	 * Blank finals, so each constructor has to create this handler and runnable.
	 */
	private final Handler mWHandler;
	private final Runnable   mWakeLockReleaseRunnable;

	private PopupWindow splash;

	SyncMessageTimer syncMessageTimer;

	private Configuration stockConfig;

	private boolean forceChangeConfig;

	final int selectionAreaColor;

	WindowSizePoller quickActionHandler;
	
	TrackBallPagingHandler trackBallPagingControl;

	private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener;

	final Handler handler;

	boolean doRemoveAllBookmarksOnCurrentPage;
}
