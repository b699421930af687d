package jp.co.gartevex.ttt.luna;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.metalayer.TTTBaseMetaItem;
import jp.co.gartevex.ttt.core7.metalayer.TTTMetaLayer;
import jp.co.gartevex.ttt.core7.ns.ContentXMLParser;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.zInk;
import jp.co.gartevex.ttt.luna.exception.LunaOutOfPageLimitException;
import jp.co.gartevex.ttt.luna.exception.LunaUnknownException;
import jp.co.gartevex.ttt.luna.quickaction.widget.TTTQuickActionViewWrapper;

public class LunaViewer extends ComponentActivity {
  Context context = null;
  
  public final int SWITCH_THRESHOLD = 20;
  public final int TRACKBALL_SWITCH_THRESHOLD = 16;
  
  public int TAP_SWITCH_AREA = 100;
  private final int FLIPMODE_NOMOVE = 0;
  private final int FLIPMODE_NEXT = 1;
  private final int FLIPMODE_PREV = -1;
  private int flipMode = FLIPMODE_NOMOVE;
  private ViewFlipper vf = null;
  // BookView object for drawing.
  private View currentView = null;
  private View nextView = null;
  private View prevView = null;
  private int[] viewOrder = null;
  private int curIdx = -1;
  private int preIdx = -1;
  private int nxtIdx = -1;
  
  private int movePageThreshold = 0;
  
  private boolean flipTap = true;
  
  private ContentXMLParser contentXMLPerser = null;
  private boolean availableShopID = true;
  private boolean requestInitiateDotBook = false;
  boolean requestFontDounload = false;
  boolean endAskUser = false;
  boolean setPosForDeviceDirection = false;
  private Toast prevToast = null;
  ProgressThread progressThread;
  ProgressDialog progressDialog;
  private boolean needSDCard = false;

  // storage of screen brightness
  private float screenBrightness = -1;

  // This number shows current Part of Dotbook.
  private int DScurPartIndex = 0;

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
  
  
  
  // ui Version
  int Viewer_UI = 0;

  private String indicatorString = null;

  // Synchronizing object
  boolean noSync = false;
  public TTTSyncImplement sync = new TTTSyncImplement();
  public boolean syncSts = false;

  // Bookmark and Mark manager objects
  TTTBookmarkContainer bookmarkContainer = null;
  TTTMarkContainer markerContainer = null;
  int[] markerSortTable = null;
  
  boolean requestSplash = false;

  // are we in region selection mode ?
  boolean nowInSelectionMode = false;
  boolean reSelect = false;
  TTTMarker selectMarker = null;
  int selMarkerStat = 0;
  Rect[] selectionArea = null;
  int reservedSelectionStartX = -1;
  int reservedSelectionStartY = -1;

  // Keep the current selected marker index
  private int currentSelectedMarkerIndex = -1;
  private int clearMarkerIndex = -1;

  private TTTQuickActionViewWrapper quickActionBar = null;

  private LinearLayout llSyncMessageHolder = null;
  
  // the sync message box height
  private int syncMessageHeight = 0;
  
  // indicate that the view is being re-flowed.
  boolean inReflow = false;

  // request a redraw
  boolean requestReDraw = false;

  // flag for loading the bookmark and marks once the content is ready
  boolean needLoadingPereferenceAndSyncData = true;

  boolean menuRepeat = false;
  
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
   * Any message dismisses the splash if it is showing; the message content is not read.
   */
  private Handler splashHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (getSplash(LunaViewer.this) != null && getSplash(LunaViewer.this).isShowing()) {
        getSplash(LunaViewer.this).dismiss();
      }
    }
  };

  SyncMessageTimer syncMessageTimer = null;
  
  private Configuration stockConfig = null;

  private boolean forceChangeConfig = false;

  /**
   * An alpha of 119 out of 255 makes the selection highlight about 47% opaque.
   */
  final int selectionAreaColor = Color.argb(119, 109, 170, 216);

  // polls until the action popup bar knows its window size
  public class WindowSizePoller extends Handler {

    private int arrowPosX = 0;

    @Override
    public void handleMessage(Message msg) {
      // Re-checks every 500 ms until the quick action bar reports a window size, then stops
      // posting.
      if (getQuickActionBar(LunaViewer.this).getWindowSize() == null) {
        sendEmptyMessageDelayed(0, 500);
      }
    }

    public void setArrowPosX(int x) {
      arrowPosX = x;
    }
  }

  WindowSizePoller quickActionHandler = new WindowSizePoller();

  public class TrackBallPagingHandler extends Handler {

    private boolean enableTrackBallPaging = true;
    private int interval = 500;

    public TrackBallPagingHandler(int interval) {
      this.interval = interval;
    }

    public boolean enablePaging() {
      return enableTrackBallPaging;
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          enableTrackBallPaging = true;
          break;

        case 2:
          // Redraws the current view with a zero position change.
          if (getCurrentView2(LunaViewer.this) != null)
            ((BookView)getCurrentView2(LunaViewer.this)).changePosWithReDraw(0, 0);
          break;
      }
    }

    public void requestDelayRedraw() {
      // Dropping the pending redraw means only the last request within interval ms actually
      // redraws.
      removeMessages(2);
      Message msg = new Message();
      msg.what = 2;
      this.sendMessageDelayed(msg, interval);
    }

    public void startResraint() {
      // Blocks trackball paging for interval ms. Pending re-enable messages are not removed, so
      // after repeated calls paging returns interval ms after the first call.
      enableTrackBallPaging = false;

      Message msg = new Message();
      msg.what = 1;
      this.sendMessageDelayed(msg, interval);
    }

  }

  TrackBallPagingHandler trackBallPagingControl = new TrackBallPagingHandler(500);
  
  
  private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      // Returning true consumes the event while input is ignored. Every gesture handler below does
      // the same.
      if (isIgnoreUserInput(LunaViewer.this)) {
        return true;
      }
      // A double tap toggles between ratio 3 and ratio 1, zooming around the tapped point.
      // Flip-by-tap is switched off while zoomed.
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
        
        // Keeps the ratio from going below 1.
        ratio = ratio < 1 ? 1 : ratio;
        
        setFlipTap(LunaViewer.this, !isZoom(LunaViewer.this));

        resetMode(LunaViewer.this);
        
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
    public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return true;
      }
      return super.onFling(e1, e2, arg2, arg3);
    }

    @Override
    public void onLongPress(MotionEvent e) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return;
      }
      super.onLongPress(e);
      
      if (DataStore.comicmode) {
        return;
      }
      
      // Long press works only at ratio 1, outside selection mode and outside comic mode. A press
      // on an existing marker reopens it; a press anywhere else starts a new selection at the
      // press point.
      if (getCurRatio(LunaViewer.this) == 1 && !nowInSelectionMode) {
        // if there is a marker under the eventPoint
        // then we should pop the action bar
        // no selection here
        int[] markIds = getCurrentPageMarkers();
        int markeId = -1;
        TTTMarker marker = null;
        if (markIds.length > 0) {

          // The first marker whose area contains the press wins. Later markers are not checked.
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

              // The re-select state is cleared first and set again only after the new selection is
              // drawn.
              reSelect = false;
              selectMarker = null;
              selMarkerStat = 0;
              
              TTTMetaLayer mLayer = DataStore.currentMetaLayer;
              TTTBaseMetaItem[] reSelectItem;
              // The selection corners are inset 2 px into the first and last rects so the points
              // fall inside the text. Vertical text runs from top-right to bottom-left, horizontal
              // text from top-left to bottom-right.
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
                // The fourth argument is 0 for vertical text and 1 for horizontal text.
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
                
                int x, y;
                Rect rc = selectionArea[selectionArea.length - 1];
                // The quick action bar is anchored at the bottom centre of the last selected rect.
                x = rc.left+rc.width()/2;
                y = rc.bottom;
                
              reSelect = true;
              selectMarker = marker;
              selMarkerStat = stat;
              
              getQuickActionBar(LunaViewer.this).show(getCurrentView2(LunaViewer.this), x, y, x);
              
              return;
            }
          }

        }
        // The press point becomes the start of a new selection.
        reservedSelectionStartX = (int) getAdjustedEventX(LunaViewer.this, e.getX());
        reservedSelectionStartY = (int) getAdjustedEventY(LunaViewer.this, e.getY());
        nowInSelectionMode = true;
      }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
      if (isIgnoreUserInput(LunaViewer.this)) {
        return true;
      }
      return super.onScroll(e1, e2, arg2, arg3);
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
      
      Point point = new Point((int) getAdjustedEventX(LunaViewer.this, e.getX()), (int) getAdjustedEventY(LunaViewer.this, e.getY()));
      int x = point.x;
      
      zInk dotObj = null;

      // Taps are handled only while a dotbook is loaded and no selection is on screen. Otherwise
      // only the superclass sees them.
      if (DataStore.dotbook != null && selectionArea == null) {
        // Either exception leaves dotObj null, so the tap is treated as missing every anchor.
        try {
          dotObj = DataStore.dotbook.ptInBook(point, DataStore.getCurrentPage());
        } catch (LunaUnknownException e1) {
        } catch (LunaOutOfPageLimitException e2) {
        }
       if (dotObj != null) {
          int[] dotAreaType = new int[]{0,0,0};
          String[] anchorString = new String[1];

          Point anchorPoint = new Point(point);
          // Converts the tap to unscaled page coordinates by adding the view origin and dividing
          // by the zoom ratio. For example, x 300 with OX 60 at ratio 3 gives 120. The unconverted
          // point is still passed alongside it.
          anchorPoint.x = (int) ((anchorPoint.x += ((BookView) getCurrentView2(LunaViewer.this)).getOX()) / getCurRatio(LunaViewer.this));
          anchorPoint.y = (int) ((anchorPoint.y += ((BookView) getCurrentView2(LunaViewer.this)).getOY()) / getCurRatio(LunaViewer.this));

          int command = DataStore.dotbook.doAnchor(point, dotAreaType, anchorString, anchorPoint);
          // A non-negative command is a jump: the current offset and the packed target are stored
          // through setBackPages before moving. -3 goes back a page, and -100 and -200 open the
          // anchor string as a view or send-to link. Any other value tries doUrlJump.
          if (command >= 0) {
            int backSideOffset = 0;
            DataStore.getOffset();
            if( DataStore.viewmode == 2 ) {
                // In view mode 2 the side is half of dotAreaType[0] rounded up: 3 gives 1 + 1 = 2,
                // and 4 gives 2 + 0 = 2.
                backSideOffset = ((dotAreaType[0] / 2) + (dotAreaType[0] % 2));
            }
            else if( DataStore.viewmode == 0 || DataStore.viewmode == 1 ) {
                // In view modes 0 and 1 a negative dotAreaType[0] leaves the side at 0. Any other
                // view mode also leaves it at 0.
                if( dotAreaType[0] >= 0 ) backSideOffset = dotAreaType[0];
            }
            // jump target in the upper 32 bits, page side in the lower 32 bits
            long nowoffset = (long)(0x00000000ffffffffL & dotAreaType[2]);
            // Masking to the low 32 bits before the shift stops a negative int from filling the
            // upper half with sign bits.
            nowoffset = nowoffset << 32;
            nowoffset = (nowoffset & 0xffffffff00000000L);
            // Example: dotAreaType[2] = 5 and backSideOffset = 1 give 0x0000000500000001.
            long nextOffset = nowoffset | (0x00000000ffffffffL & (long)backSideOffset);
            DataStore.setBackPages(DataStore.getOffset(), nextOffset);
            setPagesByAbsOffset(dotAreaType[2]);
            return super.onSingleTapConfirmed(e);
          } else if (command == -3) {
            // If moving back fails, the tap falls through to the paging checks below.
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
            String url = DataStore.dotbook.doUrlJump();
            if (url != null) {
              // An indexOf of 0 is a prefix test, so "https" links pass as well. Other schemes
              // fall through to the menu and paging checks.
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
            // Only taps in the middle band open the menu. With TAP_SWITCH_AREA 100 and a width of
            // 1080 that band is 100 < x < 980; the edge bands are left to paging.
            if (TAP_SWITCH_AREA < x && x < DataStore.screen_width - TAP_SWITCH_AREA) {
              invokeShowMainMenu(LunaViewer.this);
            }
          }
        } else {
          if (TAP_SWITCH_AREA < x && x < DataStore.screen_width - TAP_SWITCH_AREA) {
            invokeShowMainMenu(LunaViewer.this);
          }
        }
        
        // Edge paging runs after the anchor and menu checks and is off while zoomed. The outer
        // check guarantees that dotbook is non-null here.
        if (!isZoom(LunaViewer.this)) {
          boolean continuePage = false;  // true when the user requests the page after the end of the current Part
          int currentPage = DataStore.getCurrentPage();
          if (currentPage >= 0) {
              // In this direction a right-edge tap goes back and a left-edge tap goes forward. The
              // else branch mirrors this.
              if (DataStore.isNextL2R()) {
                  if (TAP_SWITCH_AREA <= x) {
                      if (DataStore.screen_width - TAP_SWITCH_AREA < x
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
                      // Forward moves are allowed up to the last page of the part, and past it
                      // only when the part is not the last. In that case the index equals
                      // getMaxPage() and setPages gets true.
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
                      // Reached when the forward edge is tapped but no page can follow. It is used
                      // below to show the end dialog.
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
          
          // The end dialog appears only for a forward tap on the last page of the last part.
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

  final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // get the flag id
      Bundle bundle = msg.getData();
      // A message without "total" reads as 0, which matches no case and does nothing.
      int progress = bundle.getInt("total", 0);
      boolean shouldHandle = true;
      
      switch (progress) {
        case 0x02: // Create Page
        case 0x03: // ask user to download font.
        case 0x04:
        case 0x05: // FontCheckDialog 
        case 0x06: // Magic Error
          // Codes 2 to 6 are acted on only while dialog 0 is showing; otherwise they are dropped.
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
          if (getSplash(LunaViewer.this) != null && getSplash(LunaViewer.this).isShowing()) {
            progressDialog.hide();
          }
          break;
          
        case 0x03:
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
          invokeShowFontDownloadErrorDialog(LunaViewer.this);
          break;
          
        case 0x06:
          invokeShowFontMissingErrorExitDialog(LunaViewer.this);
          break;
          
        default:
          // Values of 20 and above mean the loading thread has finished. Exactly 20 is success;
          // anything higher closes the splash and exits the viewer.
          if (progress >= 20) {
            progressThread = null;
            DataStore.endThread();
            
            if (progress == 20) {
              // Bookmarks, marks and back-page state are loaded only on the first success. Later
              // reloads just reset the pages and restore the position.
              if (needLoadingPereferenceAndSyncData) {
                loadBookmark();
                LunaViewer.this.loadMark();
                DataStore.loadBackPagesState(null);
                needLoadingPereferenceAndSyncData = false;
              }
              DataStore.resetPages();
              
              setPagesByAbsOffset((int) getContentPosition(LunaViewer.this));
            }
            
            if (isShowDialog(LunaViewer.this) == true) {
              
              try {
                // Only dialogs 0 and 1 are removed. A failure is logged and the splash cleared,
                // and the show-dialog flag is reset in every case.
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
            
            // Within this branch this means progress is exactly 20.
            if (progress <= 20) {
              // Show CurrentView
              View view = getCurrentView2(LunaViewer.this);
              view.setVisibility(View.VISIBLE);

              if ( LunaViewer.this.Viewer_UI == 0 && DataStore.comicmode ) {
                Orientation orientation = new Orientation();
                // In comic mode with UI 0, orientation handling starts only when the comic
                // orientation setting is -1.
                if ( Orientation.getOrientationSettingForComic(LunaViewer.this.context) == -1 )
                  orientation.startOrientation(LunaViewer.this);
              }
              ViewGroup linearLayoutProgressHolder = (ViewGroup)findViewById(R.id.LinearLayoutProgressHolder);
              linearLayoutProgressHolder.setVisibility(View.GONE);
              
              LunaViewer.this.inReflow = false;
              
            } else if (progress > 20) {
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
  }; // called by other threads

  boolean doRemoveAllBookmarksOnCurrentPage = true;
}
