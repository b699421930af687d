package jp.co.dalvozo.mcbook.sheet;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.BookmarkStore;
import jp.co.dalvozo.mcbook.CacheUtils;
import jp.co.dalvozo.mcbook.CommentViewActivity;
import jp.co.dalvozo.mcbook.PageImageLoader;
import jp.co.dalvozo.mcbook.GestureUtils;
import jp.co.dalvozo.mcbook.ContentUtil;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.dalvozo.mcbook.OuterActivityHolder;
import jp.co.dalvozo.mcbook.OuterActivityRef;
import jp.co.dalvozo.mcbook.SeparationImageCallback;
import jp.co.dalvozo.mcbook.PositionFormatter;
import jp.co.dalvozo.mcbook.preferences.Bookmark;
import jp.co.dalvozo.mcbook.preferences.Highlighter;
import jp.co.dalvozo.mcbook.sheet.animation.CurlAnimationView;
import jp.co.dalvozo.mcbook.sheet.animation.SimpleAnimator;
import jp.co.dalvozo.mcbook.widget.AudioMenuView;
import jp.co.dalvozo.mcbook.widget.FloatWindowController;
import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.mecl.BitmapUtils;
import jp.co.dalvozo.mecl.Bookform;
import jp.co.dalvozo.mecl.MeCL;
import jp.co.dalvozo.mecl.RangeColor;
import jp.co.dalvozo.mecl.SheetDrawUtils;
import jp.co.dalvozo.mecl.SheetGaijiInfo;
import jp.co.dalvozo.mecl.SheetImgInfo;
import jp.co.dalvozo.mecl.SheetInfo;
import jp.co.dalvozo.mecl.SheetVideoInfo;
import jp.co.dalvozo.mecl.SheetWPageInfo;

import media.sheet.SheetMediaView;

import unnamed.AnchorEventListener;
import unnamed.BookmarkDao;
import unnamed.BookmarkDatabase;
import unnamed.BookmarkRecord;
import unnamed.BookshelfStore;
import unnamed.KindedJsonParser;
import unnamed.LabeledCount;
import unnamed.BookContext;
import unnamed.ContentTableCallback;
import unnamed.CurlAnimator;
import unnamed.EntryRecord;
import unnamed.FastForwardControl;
import unnamed.FlipDirectionSource;
import unnamed.GroupIndex;
import unnamed.LayerHolder;
import unnamed.Mark;
import unnamed.MarkerStore;
import unnamed.MccTable;
import unnamed.MediaPlayback;
import unnamed.NodoDrawHelper;
import unnamed.PageController;
import unnamed.PanelController;
import unnamed.SheetEventListener;
import unnamed.SheetImageItem;
import unnamed.SheetParams;
import unnamed.SheetPinchFontSize;
import unnamed.SheetTapArea;
import unnamed.SheetUserData;
import unnamed.Preconditions2;
import unnamed.TextItem;
import unnamed.TocIndex;
import unnamed.VolumeRecord;

/**
 * Acts as its own SheetDrawCallback for the engine's drawing helpers, forwarding image, gaiji and
 * poster requests to sheetDrawCallback. It is also the callback of the selection layer and the
 * pinch panel, whose callbacks onTouchEvent casts back to SheetView, and PageController and
 * FlipDirectionSource expose its position, parameters and direction to other components.
 */
public class SheetView extends FrameLayout implements SheetDrawUtils.SheetDrawCallback, PageController, FlipDirectionSource, LayerHolder.Callback, SheetPinchFontSize.Callback, FastForwardControl.FastForwardCallback {
   /**
    * Corner marks decoded lazily by drawImageMark: the first for sheets with view mode 0 images,
    * the second for sheets that only have a reference index. Once decoded they are kept and
    * reused.
    */
   public Bitmap backgroundImageMark;
   public Bitmap backgroundImageMark2;
   /**
    * Only one of simpleAnimator and curlAnimationView exists at a time; applyParams removes the
    * other and points pageAnimation at the one it keeps, so pageAnimation is null until
    * applyParams first runs.
    */
   public SimpleAnimator simpleAnimator;
   public CurlAnimationView curlAnimationView;
   public CurlAnimator pageAnimation;
   /**
    * Startup progress driven by ViewHandler: 1 after message 0, 3 after message 1, 5 after message
    * 4. loadSheetAsync runs only at exactly 5, prepareTurnPage at 5 or above, and single taps
    * reach anchors and tap areas only at 5.
    */
   public int viewState = 0;
   /**
    * Current gesture state. Within this class it changes only through setTouchState, which runs
    * the exit work of the old state and the entry work of the new one.
    */
   public final SheetView.TouchState touchState = new SheetView.TouchState();
   /**
    * Supplier of image, gaiji and video poster bytes and of alternate images. The view's own
    * SheetDrawCallback methods forward to it and yield null while it is unset;
    * setSheetDrawCallback also hands it to the media layer.
    */
   public SheetDrawUtils.SheetDrawCallback sheetDrawCallback = null;
   /**
    * Sheet currently on screen. It changes only through setCurrentSheet, which ignores null, and
    * it stays null until the first layout, so getters such as getPageNumber and
    * getTextPositionHead return 0 before then.
    */
   public SheetInfo sheetInfo = null;
   /**
    * Cache of rendered page bitmaps for the current sheet and its neighbours; see SheetBuffer.
    */
   public final SheetView.SheetBuffer sheetBuffer = new SheetView.SheetBuffer();
   /**
    * Although typed as interfaces, these collaborators are cast to concrete classes where they are
    * used: sheetEventListener to MainActivity.SheetEventsAdapter, contentTableCallback to
    * MainActivity.ContentTableAdapter, panelController to MainActivity.PanelBridge, sheetTapArea
    * to SheetTapAreaRatioView, sheetSelection and sheetPinchFontSize to TopLayerView, and
    * sheetFastForward to FastForwardView. Any other implementation breaks those casts.
    */
   public ContentTableCallback contentTableCallback = null;
   public SheetEventListener sheetEventListener = null;
   public AnchorEventListener anchorEventListener = null;
   public PanelController panelController = null;
   public SheetTapArea sheetTapArea = null;
   public LayerHolder sheetSelection = null;
   public SheetPinchFontSize sheetPinchFontSize = null;
   public FastForwardControl sheetFastForward = null;
   public SheetUserData sheetUserData = null;
   public PageIndicatorView pageIndicator = null;
   /**
    * Raised when loadSheetAsync starts a layout. While it is set, refreshSheet, turnPage,
    * onScroll, findAnchorAt, redrawHighlights and both neighbour loaders back off.
    */
   public boolean loading = false;
   /**
    * Recomputed after every finished page event: true when any item in sheetImages shows an image
    * page other than 0. The value from before a turn decides which neighbour is rendered
    * afterwards.
    */
   public boolean hasSpreadImage = false;
   /**
    * Tap area under the second finger when it went down. A second-pointer-up in area 4 toggles a
    * bookmark only if this is also 4, and every second-pointer-up resets it to 0.
    */
   public int pendingTapArea = 0;
   /**
    * Cached background picture and the background type it was built for; drawBackground recycles
    * the bitmap when the type differs and decodes a new one on demand.
    */
   public int backgroundMode = 0;
   public Bitmap backgroundBitmap = null;
   /**
    * Parameters the current layout was built with. They catch up with requestedParams only inside
    * loadSheetAsync, except pageEffect, which setParamsAndRedraw writes directly.
    */
   public final SheetParams sheetParams = new SheetParams();
   /**
    * Size the current layout was made for. onSizeChanged records a new size only in newWidth and
    * newHeight; loadSheetAsync adopts it, so rendering keeps the old size until the relayout, and
    * hasParamsChanged treats the mismatch as a change.
    */
   public int viewWidth = 0;
   public int viewHeight = 0;
   /**
    * Parameters last asked for through setSheetParams or setParamsAndRedraw; comparing them with
    * sheetParams tells hasParamsChanged whether a relayout is due.
    */
   public final SheetParams requestedParams = new SheetParams();
   public int newWidth = 0;
   public int newHeight = 0;
   /**
    * Drawing parameters shared by every renderer. Each use sets them and draws while holding this
    * object's lock, so concurrent renders cannot mix their values.
    */
   public final SheetDrawUtils.SheetDrawParams drawParams = new SheetDrawUtils.SheetDrawParams();
   /**
    * Sheet number recorded when a jump or turn layout completes in onPageEvent; refreshSheet
    * passes it to onPageUpdated as lastSheetNo.
    */
   public int currentPageNo = 0;
   /**
    * Pending jump: jumpToText sets jumpPending and jumpTextNo, and refreshSheet reloads only if
    * the target lies outside the visible text range. loadSheetAsync lays out the sheet containing
    * jumpTextNo. After each refresh that needs no reload, jumpTextNo is reset to the middle of the
    * current sheet, so a later relayout for new parameters or size keeps that middle on screen.
    * selectedTextNo, when also set, is the other end of a selection reapplied after the jump.
    */
   public boolean jumpPending = false;
   public int jumpTextNo = -1;
   public int selectedTextNo = -1;
   /**
    * Why the last layout ran: 4 for a jump, 5 for a parameter or size change, and 1 once a page
    * turn finishes. onPageEvent chooses its follow-up work from it.
    */
   public int loadMode = 0;
   /**
    * Where a long-press selection began; the selection is extended only after the finger moves
    * further than the layer's threshold from this point.
    */
   public Point lastTouchPoint = null;
   /**
    * Requested highlight range as {start, end} text numbers, -1 meaning none. setHighlightRange
    * writes it, and loadSheetAsync and redrawHighlights copy it into highlightStart and
    * highlightEnd, which are what drawSheet paints.
    */
   public final int[] tapPoint = new int[]{-1, -1};
   /**
    * Finger distance at the start of a pinch and its latest value, as measured by
    * GestureUtils.getPinchDistance; their difference drives the font-size steps and the image
    * zoom.
    */
   public int touchDownX = 0;
   public int touchMoveX = 0;
   /**
    * Font size index in effect when the font pinch began; the pinch adds whole steps to it.
    */
   public int fontSizeStart = 0;
   /**
    * Cleared on touch-down when the touch only closes the toolbar or a bottom panel, or lands
    * outside an active selection. With no selection shown, onSingleTapConfirmed then only consumes
    * the tap.
    */
   public boolean tapEnabled = true;
   /**
    * When false, screens that ContentUtil does not judge large always lay out with mihiraki
    * disabled, whatever the parameters request.
    */
   public boolean spreadWithSmartphone = false;
   /**
    * Passed to the media layer with each sheet update and, when true, keeps the page indicator
    * from animating after page events.
    */
   public boolean suppressAnimation = false;
   /**
    * Whether drawSheet adds the nodo gradient in mihiraki mode; setShowNodo also passes it to the
    * web layout.
    */
   public boolean showNodo = true;
   /**
    * Makes tap area 2 turn forward as area 1 does; see handleTapArea.
    */
   public boolean moveByTapArea = false;
   /**
    * Runs the startup message chain; see ViewHandler.
    */
   public final SheetView.ViewHandler viewHandler = new SheetView.ViewHandler(this);
   /**
    * Layout engine session. Most methods use it without a null check, so it must be set before
    * loading starts; some direct calls on its mecl object lock the session first.
    */
   public MeclSession meclWrapper = null;
   /**
    * Select the cache and temporary directories and, through the session, the content directory
    * that holds the web pages.
    */
   public String contentId = null;
   public int subContentIndex = -1;
   /**
    * Popup mode: sheets are cleared to transparency instead of getting a background, bitmaps use
    * ARGB_4444, the bookform's nombre placement is set to 0, and tap area 3 does not toggle the
    * menus.
    */
   public boolean popup = false;
   /**
    * Throttle flag for redrawHighlights: while true, further calls return at once until the 50 ms
    * follow-up clears it.
    */
   public boolean redrawPending = false;
   /**
    * Highlight range painted into the cached bitmaps, in text numbers; drawSheet paints it only
    * when both are 0 or more.
    */
   public int highlightStart = -1;
   public int highlightEnd = -1;
   /**
    * Handles flings, long presses and the start of page drags; its results reach onTouchEvent
    * through gestureDetector, which sees every event first.
    */
   public final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
      // Returning false keeps a plain touch-down from being consumed by the detector, so
      // onTouchEvent's own handling still runs for it.
      @Override
      public final boolean onDown(MotionEvent event) {
         return false;
      }

      // Turns pages on swipes and treats a fling shorter than 200 ms with no recognised direction
      // like a tap. Swipe codes 19 and 20 are handled only with vertical page turning, 21 and 22
      // only without it; in vertical mode 19 turns forward and 20 backward, the reverse of the up
      // and down keys in onKeyDown.
      @Override
      public final boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
         if(down != null && up != null) {
            SheetView view = SheetView.this;
            // Flings are ignored during a pinch and unless the view is idle or a page is being
            // dragged.
            if(!view.pinching) {
               int state = view.touchState.touchState;
               if(state == 0 || state == 5) {
                  int swipe = GestureUtils.getSwipeDirection(view.getContext(), down, up, velocityX, velocityY);
                  SheetView flingView = SheetView.this;
                  SheetParams params = flingView.sheetParams;
                  // Vertical turning applies only to direction 0 with verticalPageTurning set;
                  // applyParams, loadSheetAsync and onKeyDown apply the same test.
                  boolean vertical = params.direction == 0 && params.verticalPageTurning;
                  if(swipe != 0) {
                     switch(swipe) {
                     case 19:
                        if(vertical) {
                           flingView.turnPage(true);
                           return true;
                        }
                        break;
                     case 20:
                        if(vertical) {
                           flingView.turnPage(false);
                           return true;
                        }
                        break;
                     case 21:
                        if(!vertical) {
                           flingView.moveRight();
                           return true;
                        }
                        break;
                     case 22:
                        if(!vertical) {
                           flingView.moveLeft();
                           return true;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if(up.getEventTime() - down.getEventTime() < 200L) {
                     // a short fling is handled like a tap
                     SheetView tapView = SheetView.this;
                     SheetTapArea tapArea = tapView.sheetTapArea;
                     int area;
                     if(tapArea != null) {
                        // The tap area is taken at the down point, not where the finger lifted.
                        area = ((SheetTapAreaRatioView)tapArea).getTapAreaType(tapView, (int)down.getX(), (int)down.getY(), SheetView.this.viewWidth, SheetView.this.viewHeight);
                     } else {
                        area = 0;
                     }

                     SheetView areaView = SheetView.this;
                     // Areas other than 3 go to handleTapArea, which turns a page for 1 or 2 and
                     // returns false otherwise, leaving the fling unconsumed.
                     if(area != 3) {
                        return areaView.handleTapArea(area);
                     }

                     // Area 3 toggles the toolbar menus, but an expanded audio menu is collapsed
                     // first and that fling does nothing else. Popup views skip this and return
                     // false.
                     SheetEventListener listener = areaView.sheetEventListener;
                     if(listener != null) {
                        MainActivity.SheetEventsAdapter adapter = (MainActivity.SheetEventsAdapter)listener;
                        if(!areaView.popup) {
                           AudioMenuView audioMenu = adapter.activity.audioMenuView;
                           if(audioMenu != null && audioMenu.isShown()) {
                              View expand = adapter.activity.audioMenuView.findViewById(R.id.mor_layout_audio_menu_expand);
                              if(expand != null && expand.getVisibility() == 0) {
                                 adapter.activity.audioMenuView.collapse();
                                 return true;
                              }
                           }

                           if(adapter.activity.toolbarShown) {
                              adapter.activity.hideMenus();
                           } else {
                              adapter.activity.showMenus();
                           }
                           return true;
                        }
                     }
                  }
               }
            }
         }

         return false;
      }

      // Starts a text selection, or selects a highlighter marker, when a long press lands outside
      // a 20 dp band along the view's edges while no double-tap drag, pinch, animation or other
      // gesture is active.
      @Override
      public final void onLongPress(MotionEvent event) {
         int x = (int)event.getX();
         int y = (int)event.getY();
         // Example: density 2 gives a 40 px margin, so on a 1080 px wide view x must lie from 41
         // to 1039.
         int margin = Math.round(SheetView.this.density * 20.0F);
         int width = SheetView.this.getWidth();
         int height = SheetView.this.getHeight();
         if(x > margin && x < width - margin && y > margin && y < height - margin) {
            SheetView view = SheetView.this;
            if(!view.downPending && !view.pinching && !view.animating && view.touchState.touchState == 0) {
               SheetUserData userData = view.sheetUserData;
               if(userData != null) {
                  SheetUserData overlay = userData;
                  float pointX = x;
                  float pointY = y;
                  int markerIndex;
                  // the topmost marker under the finger wins
                  synchronized(overlay) {
                     // markerRects maps each drawn rectangle to its highlighter; among the
                     // rectangles hit, the highest index in the activity's highlighter list is
                     // kept, and a highlighter missing from the list gives -1 and cannot win. The
                     // overlay's lock keeps the map steady during the search.
                     OuterActivityHolder provider = overlay.holderCallback;
                     List<Highlighter> list;
                     if(provider != null) {
                        list = provider.activity.highlighters;
                     } else {
                        list = null;
                     }

                     markerIndex = -1;
                     if(list != null && overlay.markerRects.size() > 0) {
                        for(Rect rect : overlay.markerRects.keySet()) {
                           if(rect.contains((int)pointX, (int)pointY)) {
                              int index = list.indexOf(overlay.markerRects.get(rect));
                              if(markerIndex <= index) {
                                 markerIndex = index;
                              }
                           }
                        }
                     }
                  }

                  // A marker hit becomes a selection over the marker's text and never falls
                  // through to a plain selection, even when no selection can be shown.
                  if(markerIndex >= 0) {
                     OuterActivityRef handler = overlay.refCallback;
                     if(handler != null) {
                        Highlighter highlighter = handler.activity.highlighters.get(markerIndex);
                        if(highlighter != null) {
                           FloatWindowController floatWindow = handler.activity.popupHost;
                           SheetView target;
                           // The selection goes to the popup's sheet while its float window is
                           // showing, otherwise to the activity's main sheet, which need not be
                           // this view.
                           if(floatWindow != null) {
                              View popupView = floatWindow.floatWindow;
                              if(popupView != null ? popupView.isShown() : false) {
                                 target = handler.activity.popupHost.sheetView;
                              } else {
                                 target = handler.activity.sheetView;
                              }
                           } else {
                              target = handler.activity.sheetView;
                           }

                           LayerHolder selection = target.getSheetSelection();
                           // Marker positions are absolute; subtracting the section offset
                           // converts them to the section-relative numbers the selection layer
                           // uses.
                           int sectionOffset = target.getSectionOffset();
                           if(selection != null) {
                              TopLayerView layer = (TopLayerView)selection;
                              layer.clearSelection();
                              // When the marker begins before the target sheet's first text
                              // number, its end and start are passed in reverse order.
                              if(highlighter.startPosition - sectionOffset < target.getTextPositionHead()) {
                                 selection.setSelection(highlighter.endPosition - sectionOffset, highlighter.startPosition - sectionOffset, false);
                              } else {
                                 selection.setSelection(highlighter.startPosition - sectionOffset, highlighter.endPosition - sectionOffset, false);
                              }

                              // Only a selection that produced rectangles on the sheet is tied to
                              // the marker index and reported to the activity.
                              if(layer.currentSelection.hasRects()) {
                                 selection.setSelectedUserData(markerIndex, highlighter.startPosition - sectionOffset, highlighter.endPosition - sectionOffset);
                                 handler.activity.onSelectionChanged(target, selection);
                                 return;
                              }
                           }

                           return;
                        }
                     }

                     return;
                  }
               }

               // No marker was hit: a fresh selection starts at the finger, and state 1 lets
               // onTouchEvent extend it as the finger moves.
               LayerHolder selection = SheetView.this.sheetSelection;
               if(selection != null) {
                  ((TopLayerView)selection).clearSelection();
                  ((TopLayerView)SheetView.this.sheetSelection).selectAt(x, y);
               }

               SheetView.this.touchState.setTouchState(1, event);
            }
         }
      }

      // Begins an interactive page drag on the first scroll of an idle, loaded view when the
      // animator supports it; onTouchEvent then runs the drag in state 5. It always returns false.
      @Override
      public final boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
         if(down != null && move != null) {
            SheetView view = SheetView.this;
            if(view.touchState.touchState == 0 && !view.loading && !view.animating && !view.neighborLoading) {
               CurlAnimator animator = view.pageAnimation;
               // Only animators that report isInteractive can follow the finger; with any other
               // animator scrolling does nothing.
               if(animator != null && animator.isInteractive()) {
                  SheetInfo info = SheetView.this.sheetInfo;
                  if(info == null) {
                     return false;
                  }

                  int sheetNo = info.getSheetNo();
                  // The half of the view where the drag starts picks the direction: with direction
                  // 1 the left half turns forward, with any other direction the right half does.
                  // Example: width 1000, direction 1: a down at x 300 is forward and refused on
                  // the last page; a down at x 700 is backward and refused on sheet 1.
                  int direction = SheetView.this.getDirection();
                  boolean forward = true;
                  if(direction == 1) {
                     if(down.getX() < SheetView.this.getWidth() / 2) {
                        if(SheetView.this.sheetInfo.isLastPage()) {
                           return false;
                        }
                     } else {
                        if(sheetNo <= 1) {
                           return false;
                        }

                        forward = false;
                     }
                  } else if(!(down.getX() < SheetView.this.getWidth() / 2)) {
                     if(SheetView.this.sheetInfo.isLastPage()) {
                        return false;
                     }
                  } else {
                     if(sheetNo <= 1) {
                        return false;
                     }

                     forward = false;
                  }

                  SheetView dragView = SheetView.this;
                  // The effect page is set once per drag; later scroll callbacks in state 5 change
                  // nothing here.
                  if(dragView.touchState.touchState != 5) {
                     SheetBuffer buffer = dragView.sheetBuffer;
                     Bitmap effectPage;
                     // The neighbour bitmap is used only when its SheetInfo is cached; otherwise
                     // the animator gets null for the page underneath.
                     if(forward) {
                        if(buffer.getNextInfo() != null) {
                           effectPage = SheetView.this.sheetBuffer.getNextBitmap();
                        } else {
                           effectPage = null;
                        }
                     } else if(buffer.getPrevInfo() != null) {
                        effectPage = SheetView.this.sheetBuffer.getPrevBitmap();
                     } else {
                        effectPage = null;
                     }

                     SheetView.this.pageAnimation.setEffectPage(effectPage);
                     // State 5 is entered only if the animator accepts a flip from the down point;
                     // otherwise the scroll is ignored.
                     if(SheetView.this.pageAnimation.canFlipAt(down.getX(), down.getY())) {
                        SheetView.this.touchState.setTouchState(5, move);
                     }
                  }
               }
            }
         }

         return false;
      }

      @Override
      public final void onShowPress(MotionEvent event) {
      }

      @Override
      public final boolean onSingleTapUp(MotionEvent event) {
         return false;
      }
   };
   /**
    * onDoubleTapEvent receives each event of the second tap of a double tap. Its down sets
    * downPending so a drag after it starts fast forward in onTouchEvent, and its release opens a
    * zoomed image or acts on the tap area.
    */
   public final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
      @Override
      public final boolean onDoubleTap(MotionEvent event) {
         return false;
      }

      @Override
      public final boolean onDoubleTapEvent(MotionEvent event) {
         int action = event.getAction();
         // Action 0 is the second touch-down; its position is kept so onTouchEvent can measure how
         // far the finger then moves.
         if(action != 0) {
            // On release or cancel, unless fast forward is running, an image under the point is
            // zoomed; otherwise the tap area decides.
            if(action == 1 || action == 3) {
               SheetView view = SheetView.this;
               view.downPending = false;
               if(view.sheetInfo != null && view.touchState.touchState != 4) {
                  // findImageAt checks the sheet's view mode 2 images first, then the view mode 1
                  // images in sheetImages.
                  SheetImgInfo imgInfo = view.findImageAt(event.getX(), event.getY());
                  SheetView imageView = SheetView.this;
                  if(imgInfo != null) {
                     LayerHolder selection = imageView.sheetSelection;
                     if(selection != null) {
                        ((TopLayerView)selection).clearSelection();
                     }

                     SheetView zoomView = SheetView.this;
                     SheetImageItem item = new SheetImageItem(imgInfo);
                     // The zoom opens only if the image bytes can be fetched, but the double tap
                     // is consumed either way.
                     if(item.getBytes(zoomView.sheetDrawCallback) != null) {
                        zoomView.showZoomImage(new SheetImageItem[]{item}, 1);
                     }

                     return true;
                  }

                  int[] range = new int[2];
                  MeclSession session = imageView.meclWrapper;
                  int sheetNo = imageView.sheetInfo.getSheetNo();
                  int x = (int)event.getX();
                  int y = (int)event.getY();
                  int[] tableTextNo;
                  synchronized(session) {
                     tableTextNo = session.mecl.getTableTextNoFromPos(sheetNo, x, y, range);
                  }

                  if(tableTextNo != null) {
                     SheetView.this.meclWrapper.getTextNoFromPos((int)event.getX(), (int)event.getY());
                     SheetView tableView = SheetView.this;
                     if(tableView.sheetEventListener != null) {
                        tableView.getSectionOffset();
                     }
                  }

                  // Only tap areas 1 and 2 act here; other areas leave the event unconsumed.
                  SheetView tapView = SheetView.this;
                  SheetTapArea tapArea = tapView.sheetTapArea;
                  int area;
                  if(tapArea != null) {
                     area = ((SheetTapAreaRatioView)tapArea).getTapAreaType(tapView, (int)event.getX(), (int)event.getY(), SheetView.this.viewWidth, SheetView.this.viewHeight);
                  } else {
                     area = 0;
                  }

                  if(SheetView.this.handleTapArea(area)) {
                     return true;
                  }
               }
            }
         } else {
            SheetView view = SheetView.this;
            view.downPending = true;
            view.downX = (int)event.getX();
            SheetView.this.downY = (int)event.getY();
         }

         return false;
      }

      // Handles a confirmed single tap in priority order: an existing selection, a comment marker,
      // an anchor, the corner image mark, then the tap area. It always returns true.
      @Override
      public final boolean onSingleTapConfirmed(MotionEvent event) {
         LayerHolder selection = SheetView.this.sheetSelection;
         int index = 0;
         // While a selection is shown every tap is consumed: a tap inside one of its rectangles
         // reports the selection to the activity again, a tap elsewhere does nothing.
         if(selection != null && ((TopLayerView)selection).currentSelection.hasRects()) {
            LayerHolder current = SheetView.this.sheetSelection;
            int x = (int)event.getX();
            int y = (int)event.getY();
            TopLayerView.Selection state = ((TopLayerView)current).currentSelection;
            if(!state.isPointSelection && state.rects != null) {
               while(true) {
                  Rect[] rects = state.rects;
                  if(index >= rects.length) {
                     return true;
                  }

                  if(rects[index].contains(x, y)) {
                     SheetView view = SheetView.this;
                     SheetEventListener listener = view.sheetEventListener;
                     if(listener != null) {
                        LayerHolder tapped = view.sheetSelection;
                        MainActivity.SheetEventsAdapter adapter = (MainActivity.SheetEventsAdapter)listener;
                        if(((TopLayerView)tapped).currentSelection.hasRects()) {
                           adapter.activity.onSelectionChanged(view, tapped);
                           return true;
                        }
                     }

                     return true;
                  }

                  ++index;
               }
            }
         } else {
            SheetView view = SheetView.this;
            // Taps that only closed a menu or panel, or left a selection, are ignored here; see
            // onTouchEvent.
            if(view.tapEnabled) {
               SheetUserData userData = view.sheetUserData;
               if(userData != null) {
                  event.getX();
                  event.getY();
                  SheetUserData overlay = userData;
                  synchronized(overlay) {
                     if(overlay.refCallback != null) {
                        // A tap on a marker with a comment opens CommentViewActivity with the
                        // content identifiers, the whole marker list and the tapped marker, using
                        // request code 6.
                        int markerIndex = overlay.findCommentMarker(event.getX(), event.getY());
                        if(markerIndex >= 0) {
                           OuterActivityRef handler = overlay.refCallback;
                           Highlighter highlighter = handler.activity.highlighters.get(markerIndex);
                           if(highlighter != null) {
                              Intent intent = new Intent();
                              intent.setClass(handler.activity.getApplicationContext(), CommentViewActivity.class);
                              intent.putExtra("CONTENT_PATH", handler.activity.contentPath);
                              intent.putExtra("CONTENT_ID", handler.activity.contentId);
                              intent.putExtra("SUB_CONTENT_ID", handler.activity.getContentDirPath());
                              intent.putExtra("CONTENT_SIZE", handler.activity.getContentSize2());
                              intent.putExtra("MARKER_LIST", handler.activity.highlighters);
                              intent.putExtra("MARKER", highlighter);
                              intent.putExtra("LIMIT_OF_COMMENT_LENGTH", handler.activity.launchParams.limitOfCommentLength);
                              intent.putExtra("REQUESTED_ORIENTATION", handler.activity.getRequestedOrientation());
                              handler.activity.startActivityForResult(intent, 6);
                           }

                           return true;
                        }
                     }
                  }
               }

               SheetView tapView = SheetView.this;
               // Anchors, the corner mark and tap areas are handled only once startup has reached
               // viewState 5.
               if(tapView.viewState == 5) {
                  SheetTapArea tapArea = tapView.sheetTapArea;
                  int area;
                  if(tapArea != null) {
                     area = ((SheetTapAreaRatioView)tapArea).getTapAreaType(tapView, (int)event.getX(), (int)event.getY(), SheetView.this.viewWidth, SheetView.this.viewHeight);
                  } else {
                     area = 0;
                  }

                  SheetImgInfo imgInfo = SheetView.this.findImageAt(event.getX(), event.getY());
                  ContentTableCallback.Payload payload = null;
                  int viewmode;
                  Rect drawRect;
                  // For an image carrying an anchor, its view mode and drawn rectangle are looked
                  // up; the rectangle is computed once from the image's pixel size and stored on
                  // the SheetImgInfo for later taps.
                  if(imgInfo != null && imgInfo.getAnchorID() >= 0) {
                     viewmode = imgInfo.getViewmode();
                     drawRect = imgInfo.getDrawRect();
                     if(drawRect == null) {
                        SheetDrawUtils.SheetDrawCallback callback = SheetView.this.sheetDrawCallback;
                        byte[] imageBytes;
                        if(callback != null) {
                           imageBytes = callback.getImageByteArray(imgInfo, 0);
                        } else {
                           imageBytes = null;
                        }

                        if(imageBytes != null) {
                           BitmapFactory.Options options = new BitmapFactory.Options();
                           // inJustDecodeBounds decodes only the image's width and height, which
                           // is all calculateSheetImageDrawRect needs.
                           options.inJustDecodeBounds = true;
                           BitmapUtils.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                           SheetView rectView = SheetView.this;
                           drawRect = SheetDrawUtils.calculateSheetImageDrawRect(imgInfo, rectView.viewWidth, rectView.viewHeight, rectView.sheetInfo.isMihiraki(), options.outWidth, options.outHeight, SheetView.this.sheetInfo.isDisplayCentered());
                           imgInfo.setDrawRect(drawRect);
                        }
                     }
                  } else {
                     viewmode = -1;
                     drawRect = null;
                  }

                  AnchorInfo anchor = SheetView.this.findAnchorAt((int)event.getX(), (int)event.getY());
                  // The anchor fires if it is not on a view mode 1 image, has attribute type 9, is
                  // in tap area 0, or lies outside areas 1 and 2 within the central 60 % of the
                  // view. Example: on a 1000 by 2000 view the central box is x 201 to 799 and y
                  // 401 to 1599. A tap on a view mode 1 image in area 1 or 2 therefore turns the
                  // page instead.
                  if(anchor != null && (viewmode != 1 || (anchor.getAttrType() == 9 || (area == 0 || area != 1 && area != 2 && ((int)event.getX() > SheetView.this.getWidth() * 2 / 10 && (int)event.getX() < SheetView.this.getWidth() * 8 / 10 && (int)event.getY() > SheetView.this.getHeight() * 2 / 10 && (int)event.getY() < SheetView.this.getHeight() * 8 / 10)))) && SheetView.this.anchorEventListener != null) {
                     float x = event.getX();
                     float y = event.getY();
                     // anchors on an image get coordinates relative to the drawn image
                     if(drawRect != null) {
                        // Example: drawRect left 100 and width 400 with a tap at x 300 gives x
                        // 0.5.
                        x = (x - drawRect.left) / drawRect.width();
                        y = (y - drawRect.top) / drawRect.height();
                     }

                     SheetView anchorView = SheetView.this;
                     // The listener may decline the click; the tap then continues to the tap-area
                     // handling below.
                     if(anchorView.anchorEventListener.onAnchorClick(anchorView, anchor, x, y)) {
                        return true;
                     }
                  }

                  SheetView areaView = SheetView.this;
                  // Area 3 toggles the menus as in onFling, collapsing an expanded audio menu
                  // first; popup views ignore it.
                  if(area == 3) {
                     SheetEventListener listener = areaView.sheetEventListener;
                     if(listener != null) {
                        MainActivity.SheetEventsAdapter adapter = (MainActivity.SheetEventsAdapter)listener;
                        if(!areaView.popup) {
                           AudioMenuView audioMenu = adapter.activity.audioMenuView;
                           if(audioMenu != null && audioMenu.isShown()) {
                              View expand = adapter.activity.audioMenuView.findViewById(R.id.mor_layout_audio_menu_expand);
                              if(expand != null && expand.getVisibility() == 0) {
                                 adapter.activity.audioMenuView.collapse();
                                 return true;
                              }
                           }

                           if(adapter.activity.toolbarShown) {
                              adapter.activity.hideMenus();
                           } else {
                              adapter.activity.showMenus();
                           }
                           return true;
                        }
                     }
                  } else if(area == 4) {
                     if(areaView.sheetEventListener != null) {
                        // Area 4 toggles a bookmark over the visible text in absolute positions,
                        // and a head of 0 is moved to 2. Example: head 0, tail 350 and section
                        // offset 1000 toggle 1002 to 1350.
                        int head = areaView.getTextPositionHead();
                        int start = head == 0 ? head + 2 : head;
                        int tail = SheetView.this.getTextPositionTail();
                        SheetView bookmarkView = SheetView.this;
                        SheetEventListener listener = bookmarkView.sheetEventListener;
                        int from = bookmarkView.getSectionOffset() + start;
                        int to = SheetView.this.getSectionOffset() + tail;
                        ((MainActivity.SheetEventsAdapter)listener).activity.toggleBookmark(from, to);
                        return true;
                     }
                  } else {
                     SheetInfo info = areaView.sheetInfo;
                     // the top right corner opens the image list when the sheet shows the image mark
                     markArea: {
                        // The corner is live when the sheet has a reference index above -1 or at
                        // least one view mode 0 image; with neither, control leaves the block and
                        // the tap goes to handleTapArea.
                        if(info != null) {
                           if(info.getRefIndex() <= -1) {
                              int imgCount = areaView.sheetInfo.getImgCount();
                              int i = 0;
                              while(true) {
                                 if(i >= imgCount) {
                                    break markArea;
                                 }

                                 if(areaView.sheetInfo.getImgInfo(i).getViewmode() == 0) {
                                    break;
                                 }

                                 ++i;
                              }
                           }

                           // Top right corner: x beyond 80 % of the width and y within the top
                           // fifth. Example: on a 1000 by 1500 view, x 801 or more and y 299 or
                           // less.
                           if((int)event.getX() > SheetView.this.getWidth() * 8 / 10 && (int)event.getY() < SheetView.this.getHeight() / 5) {
                              SheetView markView = SheetView.this;
                              // Images listed on the sheet take precedence over reference images.
                              if(markView.markImages.size() > 0) {
                                 ArrayList<SheetImageItem> marks = markView.markImages;
                                 markView.showZoomImage(marks.toArray(new SheetImageItem[marks.size()]), 0);
                                 return true;
                              }

                              ContentTableCallback tableCallback = markView.contentTableCallback;
                              if(tableCallback != null) {
                                 // The reference shown is the last entry whose first column is
                                 // below the sheet's last text number; entries are scanned in
                                 // order, so a later match replaces an earlier one.
                                 int textPositionTail = markView.getTextPositionTail();
                                 MainActivity.ContentTableAdapter adapter = (MainActivity.ContentTableAdapter)tableCallback;
                                 BookContext contentData = adapter.activity.contentData;
                                 if(contentData != null) {
                                    TocIndex imageIndex = contentData.refImages;
                                    if(imageIndex != null) {
                                       TocIndex.RefImage entry;
                                       if(imageIndex.entries != null) {
                                          entry = null;
                                          for(int i = 0; i < imageIndex.entries.length; ++i) {
                                             TocIndex.RefImage candidate = imageIndex.entries[i];
                                             if(candidate.column0 < textPositionTail) {
                                                entry = candidate;
                                             }
                                          }
                                       } else {
                                          entry = null;
                                       }

                                       if(entry != null) {
                                          GroupIndex groupTable = adapter.activity.contentData.groupIndex;
                                          GroupIndex.GroupEntry group;
                                          // A reference that names a group shows every image of
                                          // the group, loaded by index; one without a group shows
                                          // the single figure named by its second column.
                                          if(groupTable != null) {
                                             group = groupTable.mItemMap.get(entry.column1);
                                          } else {
                                             group = null;
                                          }

                                          if(group != null) {
                                             MccTable pages = group.mccContentImage;
                                             if(pages != null) {
                                                MccTable.Entry[] groupPages = pages.entries;
                                                if(groupPages != null) {
                                                   payload = new ContentTableCallback.Payload();
                                                   payload.images = new byte[groupPages.length][];
                                                   for(int i = 0; i < groupPages.length; ++i) {
                                                      MainActivity activity = adapter.activity;
                                                      payload.images[i] = PageImageLoader.loadImageByIndex(activity.licenseState, activity.contentData, group.groupName, i);
                                                   }

                                                   payload.name = entry.column2;
                                                   payload.caption = entry.column3;
                                                }
                                             }
                                          } else {
                                             payload = new ContentTableCallback.Payload();
                                             byte[][] images = payload.images = new byte[1][];
                                             MainActivity activity = adapter.activity;
                                             images[0] = PageImageLoader.loadFigure(activity.licenseState, activity.contentData, entry.column1);
                                             payload.name = entry.column2;
                                             payload.caption = entry.column3;
                                          }
                                       }
                                    }
                                 }
                              }

                              // The corner tap is consumed even when no image could be found.
                              if(payload != null) {
                                 SheetImageItem[] items = new SheetImageItem[payload.images.length];
                                 for(int i = 0; i < payload.images.length; ++i) {
                                    items[i] = new SheetImageItem(payload.images[i], payload.name, payload.caption);
                                 }

                                 markView.showZoomImage(items, 0);
                                 return true;
                              }

                              return true;
                           }
                        }
                     }

                     // Any other tap goes to handleTapArea, whose result is ignored because the
                     // tap is consumed regardless.
                     SheetView.this.handleTapArea(area);
                  }
               }
            }
         }

         return true;
      }
   };
   /**
    * Set by the second touch-down of a double tap and cleared on its release or on any touch-up;
    * while set, a move beyond 10 dp enters fast forward and long presses are refused.
    */
   public boolean downPending = false;
   /**
    * True from the second finger's touch-down until release or cancel; flings and long presses are
    * suppressed meanwhile.
    */
   public boolean pinching = false;
   /**
    * Index among the sheet's images of the image both pinching fingers started on, or -1;
    * spreading the fingers on it opens the zoom.
    */
   public int imageTouchIndex = -1;
   /**
    * Second tap-down position, used to measure the drag that starts fast forward.
    */
   public int downX = 0;
   public int downY = 0;
   /**
    * Event time of the last trackball page move; later moves within 500 ms of it are ignored.
    */
   public long lastTrackballTime = 0L;
   /**
    * Images of the current sheet split by updateImageLists: view mode 1 images in sheetImages,
    * view mode 0 images in markImages, which the top right corner mark opens.
    */
   public final ArrayList<SheetImageItem> sheetImages = new ArrayList<>();
   public final ArrayList<SheetImageItem> markImages = new ArrayList<>();
   /**
    * Optional listeners, except that onPageUpdatedListener is called without a null check when a
    * forward turn is asked for on the last page.
    */
   public SheetView.PageUpdateListener onPageUpdatedListener = null;
   public SheetView.PreDrawListener preDrawListener = null;
   /**
    * pageEffect value the installed animator was built for; applyParams swaps animators only when
    * this changes.
    */
   public int animationMode = 0;
   /**
    * Set by applyParams when a new animator receives the current page; the next onPageEvent then
    * stops right after refreshing.
    */
   public boolean skipNextTurn = false;
   /**
    * Set by prepareTurnPage's refresh animation so onPageEvent skips the layout and media-layer
    * update for it.
    */
   public boolean turnPending = false;
   public boolean sheetLoading = false;
   /**
    * Listeners told through onParamsChanged when a parameter relayout finishes; the copy-on-write
    * set allows listeners to be added while it is iterated.
    */
   public final CopyOnWriteArraySet<PageController.Listener> animationListeners = new CopyOnWriteArraySet<>();
   /**
    * True while a page animation runs. It is set by turnPage, prepareTurnPage or a drag release
    * and cleared in this class only by onPageEvent; while set, refreshSheet, turnPage, onScroll
    * and long presses do nothing.
    */
   public boolean animating = false;
   /**
    * Raised by the neighbour loaders and before render tasks are posted; while set, turnPage and
    * onScroll refuse to start.
    */
   public boolean neighborLoading = false;
   /**
    * Receives the animator's results. onPageEvent moves the current sheet, checks for pending
    * reloads, rotates the page cache, updates indicators and queues the next neighbour render; the
    * other two callbacks hide and show the media layer around a flip on the UI thread.
    */
   public final CurlAnimator.AnimationEventListener pageAnimationListener = new CurlAnimator.AnimationEventListener() {
      @Override
      public final void onPageEvent(int result) {
         if(SheetView.this.meclWrapper.isOpened()) {
            SheetView view = SheetView.this;
            if(view.meclWrapper.isOpened()) {
               view.animating = false;
               // 1: turned forward, 2: turned backward, 3: refreshed
               if(result == 1) {
                  view.moveBySheets(1);
               } else if(result == 2) {
                  view.moveBySheets(-1);
               } else if(result == 3) {
                  view.moveBySheets(0);
               }

               // refreshSheet may start a layout for a pending jump or parameter change; when it
               // does, loading the web layout and prefetching neighbours are left to that layout.
               boolean reloading = view.refreshSheet(false);
               // Result 0 moves no sheet; only the web layout is loaded.
               if(result == 0) {
                  view.loadWebLayout();
                  return;
               }

               // A page event caused by a newly installed animator needs only the refresh above.
               if(view.skipNextTurn) {
                  view.skipNextTurn = false;
                  return;
               }

               // hadSpreadImage keeps the value computed at the previous event, before it is
               // recalculated for the new sheet below.
               boolean hadSpreadImage = (result == 1 || result == 2) && view.hasSpreadImage;
               ArrayList<SheetImageItem> images = view.sheetImages;
               boolean spread = false;
               if(images != null) {
                  int size = images.size();
                  if(size > 0) {
                     for(int i = 0; i < size; ++i) {
                        if(view.sheetImages.get(i).index != 0) {
                           spread = true;
                           break;
                        }
                     }
                  }
               }

               view.hasSpreadImage = spread;
               // turnPending marks the refresh animation started by prepareTurnPage, whose layout
               // and media update are skipped.
               if(!view.turnPending) {
                  SheetInfo info = view.sheetInfo;
                  int sheetNo;
                  if(info != null) {
                     sheetNo = info.getSheetNo();
                     view.sheetInfo.getTopTextNo();
                  } else {
                     sheetNo = 1;
                  }

                  if(result == 1 || result == 2) {
                     view.loadMode = 1;
                  }

                  int mode = view.loadMode;
                  // Jumps and turns update the media layer and record the sheet number. A
                  // parameter layout with no newer request outstanding notifies animationListeners
                  // and updates the media layer.
                  if(mode != 1 && mode != 4) {
                     if(mode == 5 && !view.hasParamsChanged()) {
                        SheetParams params = view.sheetParams;
                        for(PageController.Listener listener : view.animationListeners) {
                           listener.onParamsChanged(params);
                        }

                        if(view.progressLayer != null) {
                           synchronized(view) {
                              SheetMediaView layer = view.progressLayer;
                              SheetInfo current = view.sheetInfo;
                              int direction = view.getDirection();
                              boolean nega = view.sheetParams.nega;
                              layer.updateSheet(current, direction, view.suppressAnimation);
                              view.progressLayer.setVisibility(View.VISIBLE);
                           }
                        }
                     }
                  } else {
                     view.updateSheetLayout();
                     view.currentPageNo = sheetNo;
                  }
               }

               // The cache rotates to match the sheet move: forward makes next current, backward
               // makes previous current, and a refresh drops both neighbours' infos so they are
               // rendered again.
               view.turnPending = false;
               if(result == 1) {
                  view.sheetBuffer.rotateForward();
               } else if(result == 2) {
                  view.sheetBuffer.rotateBackward();
               } else if(result == 3) {
                  view.sheetBuffer.clearNextPrev();
               }

               if(!reloading) {
                  view.loadWebLayout();
               }

               PageIndicatorView indicator = view.pageIndicator;
               // The indicator gets the direction and display position and restarts its fade
               // animation.
               if(indicator != null && !view.suppressAnimation) {
                  int direction = view.getParams().direction;
                  int position = view.getDisplayTextPosition();
                  indicator.direction = direction;
                  indicator.currentPage = position;
                  indicator.startAnimation(indicator.fadeAnimation);
               }

               // During fast forward the control's position follows each page.
               if(view.touchState.touchState == 4) {
                  FastForwardControl fastForward = view.sheetFastForward;
                  if(fastForward != null) {
                     fastForward.setPosition(view.getDisplayTextPosition(), view.getTextPositionTail(), view.getSectionLength(), view.getPageNumber());
                  }
               }

               // Prefetch after the move: normally the neighbour in the direction of travel, but
               // if the sheet just left showed an image page other than 0, the neighbour behind is
               // rendered again first, with a follow-up task. A refresh renders the next sheet.
               if(!reloading) {
                  if(result == 1) {
                     if(hadSpreadImage) {
                        view.loadPreviousSheet(false, new PageRefreshTask(view));
                        return;
                     }

                     view.loadNextSheet(false, null);
                     return;
                  }

                  if(result == 2) {
                     if(hadSpreadImage) {
                        view.loadNextSheet(false, new PageUpdateTask(view));
                        return;
                     }

                     view.loadPreviousSheet(false, null);
                     return;
                  }

                  if(result == 3) {
                     view.loadNextSheet(false, new PageRedrawTask(view));
                  }
               }
            }
         }
      }

      // Hides the media layer as soon as a flip starts; post runs it on the UI thread, and it is
      // skipped if the session has closed by then.
      @Override
      public final void onFlipStart() {
         SheetView.this.post(new Runnable() {
            @Override
            public final void run() {
               if(SheetView.this.meclWrapper.isOpened()) {
                  View layer = SheetView.this.progressLayer;
                  if(layer != null) {
                     layer.setVisibility(View.INVISIBLE);
                  }
               }
            }
         });
      }

      // Shows the media layer again when the animator reports the flag as visible.
      @Override
      public final void onFlagChanged(final boolean visible) {
         SheetView.this.post(new Runnable() {
            @Override
            public final void run() {
               if(SheetView.this.meclWrapper.isOpened() && visible) {
                  View layer = SheetView.this.progressLayer;
                  if(layer != null) {
                     layer.setVisibility(View.VISIBLE);
                  }
               }
            }
         });
      }
   };
   /**
    * Optional section limits in absolute text numbers; they take effect only when both are 0 or
    * more. Example: 1000 and 1500 give offset 1000 and length 500; with either at -1 the offset is
    * 0 and the length is the whole sub-content.
    */
   public int sectionRangeStart = -1;
   public int sectionRangeEnd = -1;
   /**
    * Display density, used to turn dp thresholds into pixels.
    */
   public final float density;
   /**
    * Child views in z-order: web layout, media layer, progress overlay; applyParams later inserts
    * the page animator at index 0 beneath them.
    */
   public final SheetWebLayout webLayout;
   public final SheetMediaView progressLayer;
   public final View progressView;
   /**
    * Recognises flings, long presses, scrolls and taps from the events onTouchEvent passes to it.
    */
   public final GestureDetector gestureDetector;

   public SheetView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      // software layer (LAYER_TYPE_SOFTWARE), looked up by reflection
      try {
         // A failure is ignored and the default layer type stays.
         getClass().getMethod("setLayerType", int.class, Paint.class).invoke(this, 1, null);
      } catch(Exception e) {
      }

      this.density = context.getResources().getDisplayMetrics().density;
      // The web layout starts GONE and is shown only by loadWebLayout for sheets that have web
      // pages.
      this.webLayout = new SheetWebLayout(this.getContext(), null, 0);
      this.webLayout.setVisibility(View.GONE);
      this.addView(this.webLayout);
      this.progressLayer = new SheetMediaView(this.getContext());
      // The media layer keeps a reference back to this view.
      this.progressLayer.sheetView = this;
      this.addView(this.progressLayer);
      // Full-size progress overlay, shown while refreshSheet starts a reload with showProgress
      // set.
      this.progressView = View.inflate(this.getContext(), R.layout.mor_progress, null);
      this.progressView.setVisibility(View.INVISIBLE);
      this.addView(this.progressView, -1, -1);
      // Focus is requested in both modes so key and trackball events reach this view.
      this.setFocusable(true);
      this.requestFocus();
      this.setFocusableInTouchMode(true);
      this.requestFocusFromTouch();
      this.gestureDetector = new GestureDetector(this.getContext(), this.gestureListener);
      this.gestureDetector.setOnDoubleTapListener(this.doubleTapListener);
   }

   /**
    * Middle text number of the current sheet, 0 without one. Example: top 100 and last 300 give
    * 200.
    */
   private int getTextPosition() {
      SheetInfo info = this.sheetInfo;
      if(info != null) {
         int topTextNo = info.getTopTextNo();
         return (this.sheetInfo.getLastTextNo() + topTextNo) / 2;
      }

      return 0;
   }

   /**
    * Opens the activity's zoom viewer on the given images unless one already exists, expanding
    * each item into one entry per page. viewMode 0 uses direction 0, a black background and the
    * zoom-in animation; other modes follow the sheet's direction and negative setting and fade in.
    */
   public final void showZoomImage(SheetImageItem[] items, int viewMode) {
      SheetImgInfo firstInfo;
      byte[] firstBytes;
      Rect defaultRect;
      // The default rectangle, where the first image sits on the sheet, is computed only when that
      // image has sheet info, is not view mode 0 and its bytes load; the viewer receives it
      // through setDefaultRect.
      if(items.length >= 1 && (firstInfo = items[0].imgInfo) != null && firstInfo.getViewmode() != 0 && (firstBytes = items[0].getBytes(this.sheetDrawCallback)) != null) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         BitmapUtils.decodeByteArray(firstBytes, 0, firstBytes.length, options);
         defaultRect = SheetDrawUtils.calculateSheetImageDrawRect(firstInfo, this.viewWidth, this.viewHeight, this.sheetInfo.isMihiraki(), options.outWidth, options.outHeight, this.sheetInfo.isDisplayCentered());
      } else {
         defaultRect = null;
      }

      ArrayList<SheetImageItem> list = new ArrayList<>();
      // Each item contributes count entries. Items backed by SheetImgInfo fetch every page from
      // sheetDrawCallback; items holding raw bytes have only page 0, and later pages get null.
      // Example: two items with counts 3 and 1 give four entries.
      for(int i = 0; i < items.length; ++i) {
         int count = items[i].count;
         for(int page = 0; page < count; ++page) {
            SheetImageItem item = items[i];
            SheetDrawUtils.SheetDrawCallback callback = this.sheetDrawCallback;
            SheetImgInfo imgInfo = item.imgInfo;
            byte[] imageBytes;
            if(imgInfo != null) {
               if(callback != null) {
                  imageBytes = callback.getImageByteArray(imgInfo, page);
               } else {
                  imageBytes = null;
               }
            } else {
               imageBytes = item.imageBytes;
               if(imageBytes == null || page != 0) {
                  imageBytes = null;
               }
            }

            SheetImageItem source = items[i];
            String name = source.name;
            SheetImgInfo sourceInfo = source.imgInfo;
            // Captions come from the sheet's image info when present, else from the item itself.
            String caption = sourceInfo != null ? sourceInfo.getCapString() : source.caption;
            list.add(new SheetImageItem(imageBytes, name, caption));
         }
      }

      SheetImageItem[] images = list.toArray(new SheetImageItem[list.size()]);
      SheetEventListener listener = this.sheetEventListener;
      if(listener != null) {
         MainActivity activity = ((MainActivity.SheetEventsAdapter)listener).activity;
         // Nothing is shown while a zoom viewer already exists on the activity; the
         // SeparationImageCallback attached here receives the viewer's finish.
         if(activity.separationImageView == null) {
            (activity.separationImageView = new SeparationImageView(activity)).setOnFinishListener(new SeparationImageCallback(activity));
            activity.separationImageView.setSheetDrawCallback(activity.drawCallback);
            ((ViewGroup)activity.findViewById(R.id.mor_popup_layout)).addView(activity.separationImageView);
            activity.separationImageView.setViewMode(viewMode);
            MeclSession session = activity.viewerState.meclSession;
            activity.separationImageView.setMihiraki(session.isMihirakiMode());
            activity.separationImageView.setImageSource(images);
            if(defaultRect != null) {
               activity.separationImageView.setDefaultRect(defaultRect);
            }

            SeparationImageView imageView = activity.separationImageView;
            int black = -16777216;
            if(viewMode == 0) {
               imageView.setDirection(0);
               activity.separationImageView.setBackgroundColor(-16777216);
               Animation animation = AnimationUtils.loadAnimation(activity, R.anim.mor_zoom_image_enter);
               activity.separationImageView.startAnimation(animation);
            } else {
               imageView.setDirection(activity.sheetView.getDirection());
               // Negative mode uses black, otherwise white.
               activity.separationImageView.setBackgroundColor(!activity.sheetView.sheetParams.nega ? -1 : black);
               Animation animation = AnimationUtils.loadAnimation(activity, R.anim.mor_fade_in);
               activity.separationImageView.startAnimation(animation);
            }

            activity.separationImageView.setVisibility(View.VISIBLE);
            activity.showToast(activity.getString(R.string.mor_zoom_mode_start_pop), Integer.valueOf(51));
         }
      }
   }

   // draws a loading mark where a web page of the sheet will be shown
   public final void drawWPageLoading(Canvas canvas, SheetInfo info) {
      // Nothing is drawn without web pages. The loading picture matches the negative setting, is
      // decoded on each call and is recycled after all pages are drawn.
      if(info != null) {
         int wPageCount = info.getWPageCount();
         if(wPageCount > 0) {
            int resId = this.sheetParams.nega ? R.drawable.mor_wpageloading_nega : R.drawable.mor_wpageloading;
            Bitmap bitmap = BitmapUtils.decodeResource(getResources(), resId);
            if(bitmap != null) {
               for(int i = 0; i < wPageCount; ++i) {
                  SheetWPageInfo wPageInfo = info.getWPageInfo(i);
                  String src2 = wPageInfo.getpSrc2String();
                  // Pages without a second source get the mark only when an _android variant of
                  // the first source exists in the decrypted Html directory. Example: page.html is
                  // looked up as page_android.html; a source without a dot is skipped.
                  if(src2 == null || src2.length() == 0) {
                     String src = wPageInfo.getpSrcString();
                     int dot = src.lastIndexOf(".");
                     if(dot == -1) {
                        continue;
                     }

                     String androidSrc = src.substring(0, dot) + "_android" + src.substring(dot);
                     String tempPath = CacheUtils.getTemporaryDir(getContext(), this.contentId).getAbsolutePath();
                     String contentDir = this.meclWrapper.getViewerInfo().getContentDir(this.subContentIndex);
                     if(!new File(tempPath + "/" + contentDir + "/Html/" + androidSrc).exists()) {
                        continue;
                     }
                  }

                  // Placement 1 centres the picture in the left half, 2 in the right half,
                  // anything else in the whole view. Example: width 1000 and a picture 100 wide
                  // give x 200, 700 or 450.
                  int place = wPageInfo.getPlaceWPage();
                  int width = this.viewWidth;
                  if(place != 1) {
                     if(place != 2) {
                        canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, (this.viewHeight - bitmap.getHeight()) / 2, null);
                     } else {
                        int half = width / 2;
                        canvas.drawBitmap(bitmap, (width - bitmap.getWidth() * 2) / 4 + half, (this.viewHeight - bitmap.getHeight()) / 2, null);
                     }
                  } else {
                     canvas.drawBitmap(bitmap, (width - bitmap.getWidth() * 2) / 4, (this.viewHeight - bitmap.getHeight()) / 2, null);
                  }
               }

               bitmap.recycle();
            }
         }
      }
   }

   // returns true when the sheet is being reloaded in the background
   public final boolean refreshSheet(boolean showProgress) {
      // No refresh while a reload or a page animation runs. Returning false tells
      // onPageEvent that no reload was started.
      if(this.loading) {
         return false;
      }

      if(this.animating) {
         return false;
      }

      // Checks run in order: a jump outside the visible range, then a parameter or size change,
      // each starting a layout with FinishEffectTask; otherwise the sheet is up to date and only
      // the bookkeeping below runs.
      boolean pending = this.jumpPending;
      int sheetNo = 1;
      // Example: with the sheet showing 100 to 300, a jump to 450 reloads with mode 4, while a
      // jump to 250 stays on this sheet.
      if(pending && (this.jumpTextNo < getTextPositionHead() || this.jumpTextNo > getTextPositionTail())) {
         this.jumpPending = false;
         loadSheetAsync(4, new FinishEffectTask(this));
         // The progress overlay is shown only for reloads requested with showProgress, and hidden
         // again when a refresh finds nothing to load.
         if(showProgress) {
            View progress = this.progressView;
            if(progress != null) {
               progress.setVisibility(View.VISIBLE);
            }
         }

         return true;
      }

      if(hasParamsChanged()) {
         loadSheetAsync(5, new FinishEffectTask(this));
         if(showProgress) {
            View progress = this.progressView;
            if(progress != null) {
               progress.setVisibility(View.VISIBLE);
            }
         }

         return true;
      }

      // A pending selection end reapplies a selection from jumpTextNo to selectedTextNo.
      if(this.jumpTextNo >= 0 && this.selectedTextNo >= 0) {
         LayerHolder selection = this.sheetSelection;
         if(selection != null) {
            ((TopLayerView)selection).clearSelection();
            this.sheetSelection.setSelection(this.jumpTextNo, this.selectedTextNo, true);
         }
      }

      this.jumpPending = false;
      // Resetting to the middle keeps this sheet in view across later relayouts.
      this.jumpTextNo = getTextPosition();
      this.selectedTextNo = -1;
      View progress = this.progressView;
      if(progress != null) {
         progress.setVisibility(View.INVISIBLE);
      }

      // Listeners hear of every settled page; the sheet number falls back to 1 and the top text to
      // 0 without a sheet.
      if(this.onPageUpdatedListener != null) {
         SheetInfo info = this.sheetInfo;
         int topTextNo;
         if(info != null) {
            sheetNo = info.getSheetNo();
            topTextNo = this.sheetInfo.getTopTextNo();
         } else {
            topTextNo = 0;
         }

         this.onPageUpdatedListener.onPageUpdated(this, sheetNo, this.currentPageNo, topTextNo);
      }

      return false;
   }

   /**
    * Right means backward for direction 1 and forward otherwise; moveLeft mirrors it.
    */
   public final boolean moveRight() {
      if(getParams().direction == 1) {
         return turnPage(false);
      }

      return turnPage(true);
   }

   @Override
   public final void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
   }

   @Override
   public final void drawAlternateImage(Canvas canvas, Rect rect, SheetDrawUtils.SheetDrawParams params) {
      SheetDrawUtils.SheetDrawCallback callback = this.sheetDrawCallback;
      if(callback != null) {
         callback.drawAlternateImage(canvas, rect, params);
      }
   }

   /**
    * Navigates back in the first focused web view that has history; false when the web layout is
    * hidden or no web view can go back.
    */
   public final boolean goBackInWebLayout() {
      View layout = this.webLayout;
      if(layout != null && layout.getVisibility() == 0) {
         SheetWebLayout web = this.webLayout;
         if(web.webViews != null) {
            int i = 0;
            while(true) {
               SheetWebView[] webViews = web.webViews;
               if(i >= webViews.length) {
                  return false;
               }

               View view = webViews[i];
               if(view != null && view.hasFocus() && web.webViews[i].canGoBack()) {
                  web.webViews[i].goBack();
                  return true;
               }

               ++i;
            }
         }
      }

      return false;
   }

   /**
    * Hands the current sheet, direction and animation setting to the media layer and shows it,
    * under the view's lock so sheetInfo cannot change meanwhile.
    */
   public final void updateSheetLayout() {
      if(this.progressLayer != null) {
         synchronized(this) {
            SheetMediaView layer = this.progressLayer;
            SheetInfo info = this.sheetInfo;
            int direction = getDirection();
            boolean nega = this.sheetParams.nega;
            layer.updateSheet(info, direction, this.suppressAnimation);
            this.progressLayer.setVisibility(View.VISIBLE);
         }
      }
   }

   @Override
   public final void finalize() {
   }

   // redraws the cached pages with the requested highlight range, at most every 50 ms
   public final void redrawHighlights() {
      if(!this.redrawPending) {
         int start = this.highlightStart;
         int[] range = this.tapPoint;
         int requestedStart = range[0];
         // Work happens only while the drawn range differs from the requested one. The 50 ms
         // follow-up always runs, so during loading or animation the call repeats until the view
         // is idle and the ranges match.
         if(start != requestedStart || this.highlightEnd != range[1]) {
            this.redrawPending = true;
            if(!this.animating && !this.loading) {
               // The range is adopted before drawing because drawSheet reads highlightStart and
               // highlightEnd.
               this.highlightStart = requestedStart;
               this.highlightEnd = range[1];
               synchronized(this) {
                  // Current, next and previous bitmaps are repainted in place, each under its own
                  // lock and the shared drawParams lock; drawSheet composes each sheet in the
                  // session as it goes.
                  Bitmap bitmap = this.sheetBuffer.getCurrentBitmap();
                  SheetInfo info = this.sheetBuffer.getCurrentInfo();
                  if(bitmap != null && info != null) {
                     synchronized(bitmap) {
                        Canvas canvas = new Canvas(bitmap);
                        synchronized(this.drawParams) {
                           this.drawParams.set(this.viewWidth, this.viewHeight, 0, 0, 1.0F);
                           drawSheet(canvas, info, this.drawParams, true);
                        }
                     }
                  }

                  Bitmap nextBitmap = this.sheetBuffer.getNextBitmap();
                  SheetInfo nextInfo = this.sheetBuffer.getNextInfo();
                  if(nextBitmap != null && nextInfo != null) {
                     synchronized(nextBitmap) {
                        Canvas canvas = new Canvas(nextBitmap);
                        synchronized(this.drawParams) {
                           this.drawParams.set(this.viewWidth, this.viewHeight, 0, 0, 1.0F);
                           drawSheet(canvas, nextInfo, this.drawParams, true);
                        }
                     }
                  }

                  Bitmap prevBitmap = this.sheetBuffer.getPrevBitmap();
                  SheetInfo prevInfo = this.sheetBuffer.getPrevInfo();
                  if(prevBitmap != null && prevInfo != null) {
                     synchronized(prevBitmap) {
                        Canvas canvas = new Canvas(prevBitmap);
                        synchronized(this.drawParams) {
                           this.drawParams.set(this.viewWidth, this.viewHeight, 0, 0, 1.0F);
                           drawSheet(canvas, prevInfo, this.drawParams, true);
                        }
                     }
                  }

                  // The session is returned to the sheet on screen, since the repaints left it on
                  // the last sheet drawn.
                  SheetInfo shown = this.sheetInfo;
                  if(shown != null) {
                     this.meclWrapper.compositeSheetBySheetNo(shown.getSheetNo());
                  }
               }
            }

            invalidate();
            postDelayed(new Runnable() {
               @Override
               public final void run() {
                  SheetView view = SheetView.this;
                  view.redrawPending = false;
                  view.redrawHighlights();
               }
            }, 50L);
         }
      }
   }

   @Override
   public Bitmap getBackgroundBitmap() {
      return this.backgroundBitmap;
   }

   @Override
   public SheetInfo getCurrentSheetInfo() {
      return this.sheetInfo;
   }

   @Override
   public int getDirection() {
      return this.sheetParams.direction;
   }

   /**
    * Position used by indicators and fast forward: 0 on sheet 1, the section length on the last
    * page, otherwise the sheet's last text number.
    */
   @Override
   public int getDisplayTextPosition() {
      SheetInfo info = this.sheetInfo;
      if(info != null) {
         if(info.isLastPage()) {
            return getSectionLength();
         }

         if(this.sheetInfo.getSheetNo() == 1) {
            return 0;
         }

         return this.sheetInfo.getLastTextNo();
      }

      return 0;
   }

   @Override
   public final byte[] getGaijiByteArray(SheetGaijiInfo info) {
      SheetDrawUtils.SheetDrawCallback callback = this.sheetDrawCallback;
      if(callback != null) {
         return callback.getGaijiByteArray(info);
      }

      return null;
   }

   @Override
   public final byte[] getImageByteArray(SheetImgInfo info, int index) {
      // images with several pages use the page currently selected for them
      ArrayList<SheetImageItem> images = this.sheetImages;
      // The first sheetImages item with the same text number overrides the requested page index;
      // without a match the caller's index is used.
      if(images != null) {
         int size = images.size();
         for(int i = 0; i < size; ++i) {
            SheetImageItem item = this.sheetImages.get(i);
            if(info.getTextNo() == item.imgInfo.getTextNo()) {
               index = item.index;
               break;
            }
         }
      }

      SheetDrawUtils.SheetDrawCallback callback = this.sheetDrawCallback;
      if(callback != null) {
         return callback.getImageByteArray(info, index);
      }

      return null;
   }

   /**
    * Asks the session for sheet -1 and returns the sheet number it yields, or -1 if none.
    * Composing changes the session's current sheet, so the shown sheet is composed again under the
    * view lock.
    */
   public int getLastPageNumber() {
      SheetInfo current = this.sheetInfo;
      int sheetNo = current != null ? current.getSheetNo() : 0;
      SheetInfo lastInfo;
      synchronized(this) {
         lastInfo = this.meclWrapper.compositeSheetBySheetNo(-1);
         this.meclWrapper.compositeSheetBySheetNo(sheetNo);
      }

      if(lastInfo != null) {
         return lastInfo.getSheetNo();
      }

      return -1;
   }

   /**
    * Size of the sub-content in text numbers, 0 without a session.
    */
   public int getLastTextPosition() {
      MeclSession session = this.meclWrapper;
      if(session == null) {
         return 0;
      }

      return session.getViewerInfo().getContentSize(this.subContentIndex);
   }

   /**
    * Returns a new SheetParams built from the requested parameters rather than the field itself;
    * getParams does the same for the active ones.
    */
   @Override
   public SheetParams getModifiedParams() {
      return new SheetParams(this.requestedParams);
   }

   public SheetView.PageUpdateListener getOnPageUpdatedListener() {
      return this.onPageUpdatedListener;
   }

   @Override
   public int getPageNumber() {
      SheetInfo info = this.sheetInfo;
      if(info != null) {
         return info.getSheetNo();
      }

      return 0;
   }

   @Override
   public SheetParams getParams() {
      return new SheetParams(this.sheetParams);
   }

   // the default preview character if the content has it, otherwise one from the current sheet
   public int getPreviewCharCID() {
      // The default counts as present when findText locates its string; otherwise the first
      // character's CID is used unless it is 1 or negative, then the second's, falling back to 1.
      // Without a sheet the default is returned anyway. Example: first CID 1 and second -1 give 1.
      if(this.meclWrapper.isOpened()) {
         SheetPinchFontSize pinch = this.sheetPinchFontSize;
         if(pinch != null) {
            int defaultCID = pinch.getDefaultPreviewCID();
            int[] range = new int[2];
            if(this.meclWrapper.findText(this.sheetPinchFontSize.getDefaultPreviewCIDString(), 0, range, false, false, true) < 0) {
               SheetInfo info = this.sheetInfo;
               if(info != null) {
                  int cid = info.getSheetCharCID(0);
                  if(cid != 1 && cid >= 0) {
                     return cid;
                  }

                  int nextCid = this.sheetInfo.getSheetCharCID(1);
                  if(nextCid < 0) {
                     return 1;
                  }

                  return nextCid;
               }
            }

            return defaultCID;
         }
      }

      return 1;
   }

   @Override
   public int getSectionLength() {
      // Falls back to the whole sub-content when the section range is incomplete.
      int start = this.sectionRangeStart;
      if(start >= 0) {
         int end = this.sectionRangeEnd;
         if(end >= 0) {
            return end - start;
         }
      }

      return getLastTextPosition();
   }

   /**
    * Offset that turns section-relative text numbers into absolute ones; 0 when no complete
    * section range is set.
    */
   public int getSectionOffset() {
      int start = this.sectionRangeStart;
      if(start >= 0 && this.sectionRangeEnd >= 0) {
         return start;
      }

      return 0;
   }

   public int getSectionRangeEnd() {
      return this.sectionRangeEnd;
   }

   public int getSectionRangeStart() {
      return this.sectionRangeStart;
   }

   @Override
   public ArrayList<SheetImageItem> getSheetImages() {
      return this.sheetImages;
   }

   public LayerHolder getSheetSelection() {
      return this.sheetSelection;
   }

   public SheetTapArea getSheetTapArea() {
      return this.sheetTapArea;
   }

   /**
    * First and last text numbers of the current sheet, relative to the section; both are 0 without
    * a sheet.
    */
   @Override
   public int getTextPositionHead() {
      SheetInfo info = this.sheetInfo;
      if(info != null) {
         return info.getTopTextNo();
      }

      return 0;
   }

   @Override
   public int getTextPositionOffset() {
      return getSectionOffset();
   }

   public int getTextPositionTail() {
      SheetInfo info = this.sheetInfo;
      if(info != null) {
         return info.getLastTextNo();
      }

      return 0;
   }

   @Override
   public final byte[] getVideoPosterByteArray(SheetVideoInfo info) {
      SheetDrawUtils.SheetDrawCallback callback = this.sheetDrawCallback;
      if(callback != null) {
         return callback.getVideoPosterByteArray(info);
      }

      return null;
   }

   @Override
   public View getView() {
      return this;
   }

   /**
    * Shows the web pages of the current sheet: the content's Html directory is decrypted into the
    * temporary directory, the layout receives that base path and at most the first two page infos,
    * then its callbacks, and only then loads its web views. Sheets without web pages leave the
    * layout as it is.
    */
   public final void loadWebLayout() {
      SheetInfo info = this.sheetInfo;
      if(info == null || info.getWPageCount() == 0) {
         return;
      }

      File cacheDir = CacheUtils.getCacheDir(getContext(), this.contentId);
      File tempDir = CacheUtils.getTemporaryDir(getContext(), this.contentId);
      String htmlDir = this.meclWrapper.getViewerInfo().getContentDir(this.subContentIndex) + "/Html";
      CacheUtils.decryptPath(this.meclWrapper, cacheDir, tempDir, htmlDir);
      this.webLayout.baseDir = tempDir.getAbsolutePath() + "/" + htmlDir + "/";
      SheetWebLayout layout = this.webLayout;
      SheetInfo current = this.sheetInfo;
      layout.pageInfos = null;
      int wPageCount = current.getWPageCount();
      if(wPageCount > 0) {
         int count = Math.min(wPageCount, 2);
         layout.pageInfos = new SheetWPageInfo[count];
         for(int i = 0; i < count; ++i) {
            layout.pageInfos[i] = current.getWPageInfo(i);
         }
      }

      SheetWebLayout web = this.webLayout;
      web.sheetView = this;
      web.mainCallback = this.panelController;
      web.sheetListener = this.doubleTapListener;
      web.setVisibility(View.VISIBLE);
      this.webLayout.loadWebViews();
   }

   /**
    * Refreshes the page through the animator once a render task has run; nothing happens before
    * viewState 5.
    */
   public final void prepareTurnPage() {
      if(this.viewState < 5) {
         return;
      }

      Runnable task = new Runnable() {
         @Override
         public final void run() {
            if(SheetView.this.meclWrapper.isOpened()) {
               SheetView view = SheetView.this;
               CurlAnimator animator = view.pageAnimation;
               // The refresh is skipped while another animation runs or a page is dragged.
               // turnPending makes onPageEvent skip the layout and media update for it.
               if(animator != null && !view.animating && view.touchState.touchState != 5) {
                  view.turnPending = true;
                  view.animating = true;
                  animator.startFlipAnimation();
               }
            }
         }
      };
      // neighborLoading is raised before posting, so turnPage and onScroll refuse to start until
      // the render task is handled.
      this.neighborLoading = true;
      post(new BitmapRenderTask(this, task));
   }

   /**
    * On gaining focus, passes it to the first web view while the web layout is visible, so keys
    * reach the page content.
    */
   @Override
   public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
      if(gainFocus) {
         View layout = this.webLayout;
         if(layout != null && layout.getVisibility() == 0) {
            SheetWebLayout web = this.webLayout;
            SheetWebView[] webViews = web.webViews;
            if(webViews != null && webViews.length > 0) {
               webViews[0].requestFocus();
               web.webViews[0].requestFocusFromTouch();
            }
         }
      }

      super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
   }

   /**
    * A key press ends any touch gesture. Keys 19 to 22 are the D-pad up, down, left and right
    * codes: with vertical page turning up goes back and down forward; otherwise left and right
    * move. Anything else goes to FrameLayout.
    */
   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      this.touchState.setTouchState(0, null);
      SheetParams params = this.sheetParams;
      boolean vertical = params.direction == 0 && params.verticalPageTurning;
      switch(keyCode) {
      case 19:
         if(vertical) {
            turnPage(false);
            return true;
         }
         break;
      case 20:
         if(vertical) {
            turnPage(true);
            return true;
         }
         break;
      case 21:
         if(!vertical) {
            moveLeft();
            return true;
         }
         break;
      case 22:
         if(!vertical) {
            moveRight();
            return true;
         }
         break;
      default:
         break;
      }

      return super.onKeyDown(keyCode, event);
   }

   /**
    * Ends any touch gesture. Keys 82 and 84, the menu and search codes, are consumed when
    * viewState is 7; every other case goes to FrameLayout.
    */
   @Override
   public final boolean onKeyUp(int keyCode, KeyEvent event) {
      this.touchState.setTouchState(0, null);
      if(keyCode != 82 && keyCode != 84 || this.viewState != 7) {
         return super.onKeyUp(keyCode, event);
      }

      return true;
   }

   @Override
   public final void onRestoreInstanceState(Parcelable state) {
      super.onRestoreInstanceState(state);
   }

   @Override
   public final Parcelable onSaveInstanceState() {
      return super.onSaveInstanceState();
   }

   /**
    * A real size change is recorded, and refreshSheet sees the mismatch with viewWidth and
    * viewHeight as a parameter change, starting a mode 5 layout with progress. If loading or
    * animating blocks that, the refresh after the next page event picks it up.
    */
   @Override
   public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      if(width == oldWidth && height == oldHeight) {
         return;
      }

      this.newWidth = width;
      this.newHeight = height;
      refreshSheet(true);
   }

   /**
    * Routes a touch event: a touch-down first clears menus and checks the selection, the gesture
    * detector sees every event, an active page drag, pinch or double-tap drag is then served, and
    * finally the handler for the current touch state runs. It always returns true.
    */
   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      super.onTouchEvent(event);
      int x = Math.round(event.getX());
      int y = Math.round(event.getY());
      int action = event.getAction();
      // Action 0 is the first touch-down of a gesture.
      if(action == 0) {
         this.tapEnabled = true;
         PanelController controller = this.panelController;
         if(controller != null) {
            // a touch that closes a menu or panel is not handled as a tap
            MainActivity activity = ((MainActivity.PanelBridge)controller).activity;
            ActionBar actionBar;
            boolean showing;
            // The action bar counts only while the activity believes the toolbar is shown.
            if(activity.toolbarShown && (actionBar = activity.getDelegate().getSupportActionBar()) != null) {
               showing = actionBar.isShowing();
            } else {
               showing = false;
            }

            if(showing) {
               ((MainActivity.PanelBridge)this.panelController).activity.hideMenus();
               this.tapEnabled = false;
            }

            MainActivity.PanelBridge bridge = (MainActivity.PanelBridge)this.panelController;
            View menuPanel = bridge.activity.bottomSettingView;
            boolean panelShown;
            if(menuPanel == null || !menuPanel.isShown()) {
               View subPanel = bridge.activity.bottomPageSelector;
               panelShown = subPanel != null && subPanel.isShown();
            } else {
               panelShown = true;
            }

            // An open bottom setting panel or page selector is closed by this touch, which then
            // does not act as a tap.
            if(panelShown) {
               ((MainActivity.PanelBridge)this.panelController).activity.hideMenus();
               ((MainActivity.PanelBridge)this.panelController).activity.hideBottomSetting();
               this.tapEnabled = false;
            }
         }

         LayerHolder selection = this.sheetSelection;
         if(selection != null && ((TopLayerView)selection).currentSelection.hasRects()) {
            // a touch near either end of the selection starts dragging that end
            boolean nearHandle;
            handleCheck: {
               if(this.sheetInfo != null) {
                  LayerHolder current = this.sheetSelection;
                  if(current != null && ((TopLayerView)current).currentSelection.hasRects()) {
                     int startPosition = this.sheetSelection.getSelectedStartPosition();
                     int endPosition = this.sheetSelection.getSelectedEndPosition();
                     MeclSession session = this.meclWrapper;
                     int sheetNo = this.sheetInfo.getSheetNo();
                     Point endPoint = null;
                     Rect[] startRects = session.getTextRects(sheetNo, startPosition, startPosition, null);
                     Point startPoint;
                     if(startRects != null && startRects.length > 0) {
                        startPoint = new Point(startRects[0].centerX(), startRects[0].centerY());
                     } else {
                        startPoint = null;
                     }

                     Rect[] endRects = this.meclWrapper.getTextRects(this.sheetInfo.getSheetNo(), endPosition, endPosition, null);
                     if(endRects != null && endRects.length > 0) {
                        endPoint = new Point(endRects[0].centerX(), endRects[0].centerY());
                     }

                     // Each end point is the centre of the first rectangle of that single text
                     // position. Example: density 2 gives an 80 px radius, compared squared
                     // against 6400 so no square root is taken; a touch 60 px right of and 50 px
                     // below the start centre (3600 + 2500 = 6100) grabs it.
                     if(startPoint != null) {
                        int dx = x - startPoint.x;
                        int dy = y - startPoint.y;
                        int radius = Math.round(this.density * 40.0F);
                        if(dy * dy + dx * dx < radius * radius) {
                           nearHandle = true;
                           break handleCheck;
                        }
                     }

                     if(endPoint == null) {
                        nearHandle = false;
                     } else {
                        int dx = x - endPoint.x;
                        int dy = y - endPoint.y;
                        int radius = Math.round(this.density * 40.0F);
                        nearHandle = dy * dy + dx * dx < radius * radius;
                     }
                  } else {
                     nearHandle = false;
                  }
               } else {
                  nearHandle = false;
               }
            }

            // Near an end the touch drags the selection; inside the selection it stays so a tap
            // can report it again; elsewhere the selection is cleared and the touch is no longer a
            // tap.
            if(nearHandle) {
               this.touchState.setTouchState(2, event);
               LayerHolder current = this.sheetSelection;
               if(current != null) {
                  ((TopLayerView)current).selectAt(x, y);
                  this.sheetSelection.setMagnifyingPoint(x, y);
               }
            } else {
               TopLayerView.Selection state = ((TopLayerView)this.sheetSelection).currentSelection;
               boolean insideSelection = false;
               if(!state.isPointSelection && state.rects != null) {
                  for(int i = 0; i < state.rects.length; ++i) {
                     if(state.rects[i].contains(x, y)) {
                        insideSelection = true;
                        break;
                     }
                  }
               }

               if(!insideSelection) {
                  LayerHolder current = this.sheetSelection;
                  if(current != null) {
                     ((TopLayerView)current).clearSelection();
                  }

                  this.tapEnabled = false;
               }
            }
         }
      }

      // The detector sees every event first; when one of its callbacks consumes the event, nothing
      // else runs.
      if(this.gestureDetector.onTouchEvent(event)) {
         return true;
      }

      // During a page drag, release runs the finishing animation, moves follow the finger and
      // cancel finishes the flip at once.
      if(this.touchState.touchState == 5) {
         int turnAction = event.getAction();
         if(turnAction != 1) {
            if(turnAction != 2) {
               if(turnAction == 3) {
                  CurlAnimator animator = this.pageAnimation;
                  if(animator != null) {
                     animator.finishFlip();
                  }

                  this.touchState.setTouchState(0, event);
               }
            } else {
               CurlAnimator animator = this.pageAnimation;
               if(animator != null) {
                  animator.updateFlipPoint(event.getX(), event.getY());
               }
            }
         } else {
            CurlAnimator animator = this.pageAnimation;
            if(animator != null) {
               animator.runAnimation();
               if(this.pageAnimation.isAnimating()) {
                  // animating is set only if the release started an animation; its end arrives
                  // through onPageEvent.
                  this.animating = true;
               }
            }

            this.touchState.setTouchState(0, event);
         }

         // A finger outside the view's bounds also triggers the finishing animation.
         if(x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
            CurlAnimator animator = this.pageAnimation;
            if(animator != null) {
               animator.runAnimation();
               if(this.pageAnimation.isAnimating()) {
                  this.animating = true;
               }
            }
         }

         return true;
      }

      // Pointer bookkeeping: moves feed the double-tap drag and the pinch, second-pointer events
      // start pinches or the area 4 bookmark gesture, and release or cancel clear the flags at the
      // end of the block.
      int moveAction = event.getAction();
      int textNo = -1;
      gesture: {
         if(moveAction != 1) {
            if(moveAction == 2) {
               if(this.downPending) {
                  if(this.touchState.touchState == 0) {
                     int dx = x - this.downX;
                     int dy = y - this.downY;
                     // Example: with density 2 the second tap must move more than 20 px before
                     // fast forward begins; until then the move is left to the state handlers.
                     if(Math.round((float)Math.sqrt(dy * dy + dx * dx)) > this.density * 10.0F) {
                        this.touchState.setTouchState(4, event);
                        return true;
                     }
                  }

                  break gesture;
               }

               if(this.pinching) {
                  int distance = GestureUtils.getPinchDistance(getContext(), event);
                  this.touchMoveX = distance;
                  if(this.imageTouchIndex >= 0) {
                     // spreading two fingers on an image opens it
                     if(distance - this.touchDownX > 40) {
                        // Example: fingers 300 px apart at the start must reach more than 340 px.
                        // The zoom opens only if the image's bytes load, and the pinch ends either
                        // way.
                        int imgCount = this.sheetInfo.getImgCount();
                        int index = this.imageTouchIndex;
                        if(index >= 0 && index < imgCount) {
                           LayerHolder selection = this.sheetSelection;
                           if(selection != null) {
                              ((TopLayerView)selection).clearSelection();
                           }

                           SheetImageItem item = new SheetImageItem(this.sheetInfo.getImgInfo(this.imageTouchIndex));
                           if(item.getBytes(this.sheetDrawCallback) != null) {
                              showZoomImage(new SheetImageItem[]{item}, 1);
                           }

                           this.pinching = false;
                           return true;
                        }
                     }
                  } else if(this.touchState.touchState == 0 && Math.abs(distance - this.touchDownX) > 10) {
                     this.touchState.setTouchState(3, event);
                  }
               }

               break gesture;
            }

            if(moveAction != 3) {
               // 261 and 262: second pointer down and up
               if(moveAction != 261) {
                  if(moveAction != 262) {
                     break gesture;
                  }

                  // The bookmark toggles only when the second finger went down and lifted in area
                  // 4; pendingTapArea is cleared either way and the event consumed.
                  SheetTapArea tapArea = this.sheetTapArea;
                  if(tapArea != null && this.pendingTapArea == 4) {
                     int pointerX = (int)event.getX(1);
                     int pointerY = (int)event.getY(1);
                     if(((SheetTapAreaRatioView)tapArea).getTapAreaType(this, pointerX, pointerY, this.viewWidth, this.viewHeight) == 4 && this.sheetEventListener != null) {
                        int head = getTextPositionHead();
                        int start = head == 0 ? head + 2 : head;
                        int tail = getTextPositionTail();
                        SheetEventListener listener = this.sheetEventListener;
                        int from = getSectionOffset() + start;
                        int to = getSectionOffset() + tail;
                        ((MainActivity.SheetEventsAdapter)listener).activity.toggleBookmark(from, to);
                        this.pendingTapArea = 0;
                        return true;
                     }
                  }

                  this.pendingTapArea = 0;
                  return true;
               }

               // A second finger that lands in area 4 waits for its release instead of pinching;
               // any other area starts a pinch when a distance can be measured.
               if(this.touchState.touchState == 0) {
                  SheetTapArea tapArea = this.sheetTapArea;
                  if(tapArea != null) {
                     int pointerX = (int)event.getX(1);
                     int pointerY = (int)event.getY(1);
                     if((this.pendingTapArea = ((SheetTapAreaRatioView)tapArea).getTapAreaType(this, pointerX, pointerY, this.viewWidth, this.viewHeight)) == 4) {
                        return true;
                     }
                  }

                  int distance = GestureUtils.getPinchDistance(getContext(), event);
                  if(distance > 0) {
                     this.pinching = true;
                     this.touchDownX = distance;
                     this.touchMoveX = distance;
                     this.imageTouchIndex = -1;
                     int firstX = Math.round(event.getX(0));
                     int firstY = Math.round(event.getY(0));
                     int secondX = Math.round(event.getX(1));
                     int secondY = Math.round(event.getY(1));
                     // Before the first sheet is loaded there is no image to check. An image
                     // counts when both fingers lie inside it. View mode 2 images are checked after
                     // view mode 1, so they win when both match.
                     int imgCount = this.sheetInfo != null ? this.sheetInfo.getImgCount() : 0;
                     for(int i = 0; i < imgCount; ++i) {
                        SheetImgInfo imgInfo = this.sheetInfo.getImgInfo(i);
                        if(imgInfo != null && imgInfo.getViewmode() == 1) {
                           Rect imgRect = imgInfo.getImgRect();
                           if(imgRect != null && imgRect.contains(firstX, firstY) && imgRect.contains(secondX, secondY)) {
                              this.imageTouchIndex = i;
                           }
                        }
                     }

                     for(int i = 0; i < imgCount; ++i) {
                        SheetImgInfo imgInfo = this.sheetInfo.getImgInfo(i);
                        if(imgInfo != null && imgInfo.getViewmode() == 2) {
                           Rect imgRect = imgInfo.getImgRect();
                           if(imgRect != null && imgRect.contains(firstX, firstY) && imgRect.contains(secondX, secondY)) {
                              this.imageTouchIndex = i;
                           }
                        }
                     }
                  }
               }

               return true;
            }
         }

         if(this.tapEnabled && this.pinching && this.touchState.touchState == 0) {
            Math.abs(this.touchMoveX - this.touchDownX);
         }

         // Release and cancel end any double-tap drag or pinch, so flings and long presses work
         // again.
         this.downPending = false;
         this.pinching = false;
      }

      // Dispatch by touch state. Each state consumes the event, and release or cancel returns to
      // state 0 through setTouchState so the exit work runs.
      int state = this.touchState.touchState;
      if(state == 1) {
         int selectAction = event.getAction();
         if(selectAction != 1) {
            if(selectAction == 2) {
               if(this.sheetSelection != null) {
                  SheetInfo info = this.sheetInfo;
                  // Sheets with images but no characters have nothing to select, so moves there
                  // leave the selection as it is.
                  boolean imageOnly = info != null && info.getCharCount() == 0 && this.sheetInfo.getImgCount() > 0;
                  if(!imageOnly) {
                     Point point = this.lastTouchPoint;
                     if(point != null) {
                        int dx = x - point.x;
                        int dy = y - point.y;
                        // The selection grows only after the finger passes the layer's threshold,
                        // in dp, from the press point. Example: threshold 8 at density 2 needs
                        // more than 16 px.
                        if(Math.round((float)Math.sqrt(dy * dy + dx * dx)) > this.sheetSelection.getSelectionStartDistanceThreshould() * this.density) {
                           TopLayerView layer = (TopLayerView)this.sheetSelection;
                           LayerHolder.Callback callback = layer.selectionCallback;
                           if(callback != null) {
                              // The selection layer's callback is this class, so the text under
                              // the finger comes from its session; it is -1 when the session or
                              // sheet is missing, and isSelectableText decides whether it may
                              // extend the selection.
                              SheetView view = (SheetView)callback;
                              MeclSession session = view.meclWrapper;
                              if(session != null && session.isOpened() && view.sheetInfo != null) {
                                 textNo = view.meclWrapper.getTextNoFromPos(x, y);
                              }

                              if(layer.isSelectableText(textNo)) {
                                 layer.extendSelection(textNo);
                              }
                           }

                           // Once a real range exists the gesture becomes a drag, so leaving state
                           // 1 does not report the selection yet.
                           if(((TopLayerView)this.sheetSelection).currentSelection.hasRects() && !((TopLayerView)this.sheetSelection).currentSelection.isPointSelection) {
                              this.touchState.setTouchState(2, event);
                           }
                        }

                        this.sheetSelection.setMagnifyingPoint(x, y);
                     }
                  }
               }

               return true;
            }

            if(selectAction != 3) {
               return true;
            }
         }

         // Release and cancel end the selection gesture, and setTouchState reports the selection.
         this.touchState.setTouchState(0, event);
         return true;
      }

      if(state == 2) {
         int dragAction = event.getAction();
         if(dragAction != 1) {
            if(dragAction == 2) {
               LayerHolder selection = this.sheetSelection;
               if(selection != null) {
                  TopLayerView layer = (TopLayerView)selection;
                  LayerHolder.Callback callback = layer.selectionCallback;
                  if(callback != null) {
                     SheetView view = (SheetView)callback;
                     MeclSession session = view.meclWrapper;
                     if(session != null && session.isOpened() && view.sheetInfo != null) {
                        textNo = view.meclWrapper.getTextNoFromPos(x, y);
                     }

                     if(layer.isSelectableText(textNo)) {
                        layer.extendSelection(textNo);
                     }
                  }

                  this.sheetSelection.setMagnifyingPoint(x, y);
               }

               return true;
            }

            if(dragAction != 3) {
               return true;
            }
         }

         // On release or cancel the state is left first, which reports the selection, and the
         // final finger position is applied afterwards.
         this.touchState.setTouchState(0, event);
         LayerHolder selection = this.sheetSelection;
         if(selection != null) {
            TopLayerView layer = (TopLayerView)selection;
            LayerHolder.Callback callback = layer.selectionCallback;
            if(callback != null) {
               SheetView view = (SheetView)callback;
               MeclSession session = view.meclWrapper;
               if(session != null && session.isOpened() && view.sheetInfo != null) {
                  textNo = view.meclWrapper.getTextNoFromPos(x, y);
               }

               if(layer.isSelectableText(textNo)) {
                  layer.extendSelection(textNo);
               }
            }
         }

         return true;
      }

      if(state == 3) {
         int pinchAction = event.getAction();
         if(pinchAction != 1) {
            if(pinchAction == 2) {
               int distance = this.touchMoveX;
               if(distance > 0) {
                  // every 20 px of pinch distance changes the font size by one step
                  int step = (distance - this.touchDownX) / 20;
                  // Integer division rounds toward zero and the index is clamped to the size
                  // table. Example: start distance 300, now 345, start index 4: step 2, index 6. A
                  // drop to 230 gives step -3 and index 1.
                  int requested = this.fontSizeStart + step;
                  int index = SheetParams.sizes.length - 1;
                  if(requested <= index) {
                     if(requested < 0) {
                        index = 0;
                     } else {
                        index = requested;
                     }
                  }

                  // Only a change from the active size index updates the panel and relays out
                  // through setParamsAndRedraw.
                  if(index != getParams().nearestSizeIndex()) {
                     SheetPinchFontSize pinch = this.sheetPinchFontSize;
                     if(pinch != null) {
                        TopLayerView layer = (TopLayerView)pinch;
                        layer.fontSizeLevel = index;
                        layer.postInvalidate();
                        SheetPinchFontSize.Callback callback = layer.pinchFontSizeCallback;
                        if(callback != null) {
                           SheetView view = (SheetView)callback;
                           if(!view.meclWrapper.isOpened()) {
                              return true;
                           }

                           SheetParams params = view.getParams();
                           params.setCharacterSizeIndex(index);
                           view.setParamsAndRedraw(params);
                           return true;
                        }
                     }

                     return true;
                  }
               }

               return true;
            }

            if(pinchAction != 3) {
               return true;
            }
         }

         this.touchState.setTouchState(0, event);
         return true;
      }

      if(state == 4) {
         int pushAction = event.getAction();
         if(pushAction != 1) {
            if(pushAction == 2) {
               FastForwardControl fastForward = this.sheetFastForward;
               if(fastForward != null) {
                  // the speed grows logarithmically with the distance from the center
                  FastForwardView view = (FastForwardView)fastForward;
                  // x and y are this view's coordinates, compared with the fast-forward control's
                  // own width or height. Example, horizontal, width 1000, density 2: dead zone 20,
                  // centre 500, range 480. x 0 gives 10^2.5, about 316; x 240 gives 10^1.25, about
                  // 17.8; x 480 to 520 gives 0; x 760 gives about -17.8 and x 1000 about -316.
                  // Left of the control the rate is fixed at 316, right of it at -316.
                  FlipDirectionSource source = view.sheetView;
                  int direction = source != null ? source.getDirection() : 1;
                  if(view.vertical) {
                     int height = view.getHeight();
                     int deadZone = Math.round(view.density * 10.0F);
                     if(y < 0) {
                        view.rate = (float)Math.pow(10.0, 2.5);
                     } else {
                        int center = height / 2;
                        int range = center - deadZone;
                        if(y < range) {
                           view.rate = (float)Math.pow(10.0, 1.5 - y * 2.5 / range + 1.0);
                        } else if(y > height) {
                           view.rate = -(float)Math.pow(10.0, 2.5);
                        } else if(y > center + deadZone) {
                           view.rate = -(float)Math.pow(10.0, (y - center - deadZone) * 2.5 / range + -1.0 + 1.0);
                        } else {
                           view.rate = 0.0F;
                        }
                     }
                  } else {
                     int width = view.getWidth();
                     int deadZone = Math.round(view.density * 10.0F);
                     if(x < 0) {
                        view.rate = (float)Math.pow(10.0, 2.5);
                     } else {
                        int center = width / 2;
                        int range = center - deadZone;
                        if(x < range) {
                           view.rate = (float)Math.pow(10.0, 1.5 - x * 2.5 / range + 1.0);
                        } else if(x > width) {
                           view.rate = -(float)Math.pow(10.0, 2.5);
                        } else if(x > center + deadZone) {
                           view.rate = -(float)Math.pow(10.0, (x - center - deadZone) * 2.5 / range + -1.0 + 1.0);
                        } else {
                           view.rate = 0.0F;
                        }
                     }
                  }

                  float rate = view.rate;
                  // Speed maps the rate into -1 to 1 through log10 over 2.5: 316 gives -1, 17.8
                  // gives -0.5, -316 gives 1, and 0 gives 0.
                  float speed = rate > 0.0F ? -(float)Math.log10(rate) / 2.5F : rate < 0.0F ? (float)Math.log10(-rate) / 2.5F : 0.0F;
                  // The sign flip for vertical controls, or for a direction other than 1, affects
                  // only the status; speed was taken before it.
                  if(view.vertical) {
                     view.rate *= -1.0F;
                  } else if(direction != 1) {
                     view.rate *= -1.0F;
                  }

                  // Status is 0 for a non-negative rate after the flip, else 1. Example:
                  // horizontal with direction 1, rate 17.8 gives speed -0.5 and status 0; with
                  // direction 0 the same touch gives status 1.
                  if(view.rate >= 0.0F) {
                     view.status = 0;
                  } else {
                     view.status = 1;
                  }

                  view.setSpeed(speed, view.status);
                  this.sheetFastForward.getFastForwardStatus();
               }

               return true;
            }

            if(pushAction != 3) {
               return true;
            }
         }

         this.touchState.setTouchState(0, event);
         return true;
      }

      return true;
   }

   @Override
   public final boolean onTrackballEvent(MotionEvent event) {
      // Only horizontal-dominant trackball moves turn pages, at most once per 500 ms, and the time
      // is stored only when a move happens. Example: moves at 1000 ms and 1300 ms turn once;
      // another at 1600 ms turns again.
      if(event.getAction() == MotionEvent.ACTION_MOVE && event.getEventTime() - this.lastTrackballTime > 500L) {
         float x = event.getX();
         if(Math.abs(event.getY()) < Math.abs(x)) {
            if(x < 0.0F) {
               moveLeft();
               this.lastTrackballTime = event.getEventTime();
            } else if(x > 0.0F) {
               moveRight();
               this.lastTrackballTime = event.getEventTime();
            }
         }
      }

      return true;
   }

   @Override
   public final void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      // Visibility 4 and 8 are INVISIBLE and GONE; hiding the window ends any gesture, which
      // closes the font panel and fast forward.
      if(visibility != 4 && visibility != 8) {
         return;
      }

      this.touchState.setTouchState(0, null);
   }

   /**
    * Anchor clicks in web pages and on the sheet go to the same listener.
    */
   public void setAnchorEventListener(AnchorEventListener listener) {
      this.anchorEventListener = listener;
      this.webLayout.anchorEventListener = listener;
   }

   /**
    * The web layout and the media layer share the same audio player.
    */
   public void setAudioMedia(MediaPlayback media) {
      this.webLayout.audioPlayer = media;
      SheetMediaView layer = this.progressLayer;
      if(layer != null) {
         layer.audioPlayer = media;
      }
   }

   public void setContentId(String contentId) {
      this.contentId = contentId;
   }

   /**
    * The media layer resolves content through the same callback.
    */
   public void setContentTableCallback(ContentTableCallback callback) {
      this.contentTableCallback = callback;
      SheetMediaView layer = this.progressLayer;
      if(layer != null) {
         layer.resolver = callback;
      }
   }

   public void setMeCLWrapper(MeclSession session) {
      this.meclWrapper = session;
   }

   public void setMoveForwardByLeftAndRightTapArea(boolean moveForward) {
      this.moveByTapArea = moveForward;
   }

   public void setOnPageUpdatedListener(SheetView.PageUpdateListener listener) {
      this.onPageUpdatedListener = listener;
   }

   public void setOnPreDrawListener(SheetView.PreDrawListener listener) {
      this.preDrawListener = listener;
   }

   public void setPanelController(PanelController controller) {
      this.panelController = controller;
   }

   public void setPopup(boolean popup) {
      this.popup = popup;
   }

   /**
    * Both ends must be 0 or more for the range to apply.
    */
   public void setSectionRange(int start, int end) {
      this.sectionRangeStart = start;
      this.sectionRangeEnd = end;
   }

   public void setSheetDrawCallback(SheetDrawUtils.SheetDrawCallback callback) {
      this.sheetDrawCallback = callback;
      SheetMediaView layer = this.progressLayer;
      if(layer != null) {
         layer.callback = callback;
      }
   }

   public void setSheetEventListener(SheetEventListener listener) {
      this.sheetEventListener = listener;
   }

   public void setSheetFastForward(FastForwardControl fastForward) {
      this.sheetFastForward = fastForward;
   }

   /**
    * Without redraw the request waits until the next refreshSheet, such as the one after a page
    * event.
    */
   public void setSheetParams(SheetParams params, boolean redraw) {
      this.requestedParams.copyFrom(params);
      if(redraw) {
         setParamsAndRedraw(params);
      }
   }

   public void setSheetPinchFontSize(SheetPinchFontSize pinch) {
      this.sheetPinchFontSize = pinch;
   }

   public void setSheetSelection(LayerHolder selection) {
      this.sheetSelection = selection;
   }

   public void setSheetTapArea(SheetTapArea tapArea) {
      this.sheetTapArea = tapArea;
   }

   public void setSheetUserData(SheetUserData userData) {
      this.sheetUserData = userData;
   }

   /**
    * Only a real change repaints: the web layout's overlay flag is updated and prepareTurnPage
    * refreshes the page through the animator.
    */
   public void setShowNodo(boolean show) {
      if(this.showNodo != show) {
         this.showNodo = show;
         SheetWebLayout layout = this.webLayout;
         if(layout != null) {
            layout.drawOverlay = show;
         }

         prepareTurnPage();
      }
   }

   public void setSpreadWithSmartphone(boolean spread) {
      this.spreadWithSmartphone = spread;
   }

   public void setSubContentIndex(int index) {
      this.subContentIndex = index;
   }

   public void setSuppressAnimation(boolean suppress) {
      this.suppressAnimation = suppress;
   }

   public void setVideoMedia(MediaPlayback media) {
      SheetMediaView layer = this.progressLayer;
      if(layer != null) {
         layer.videoPlayer = media;
      }
   }

   public void setVideoParentView(View parent) {
      SheetMediaView layer = this.progressLayer;
      if(layer != null) {
         layer.rectTarget = parent;
      }
   }

   /**
    * Moves by offset sheets under the view lock. Offset 0 re-runs setCurrentSheet, laying out
    * markers again; otherwise the session composes the new sheet and the image lists are rebuilt.
    * A null result keeps sheetInfo unchanged, though the image lists are already empty.
    */
   public final void moveBySheets(int offset) {
      if(this.sheetInfo == null) {
         return;
      }

      synchronized(this) {
         SheetInfo info = this.sheetInfo;
         if(offset != 0) {
            int sheetNo = info.getSheetNo();
            info = this.meclWrapper.compositeSheetBySheetNo(sheetNo + offset);
            updateImageLists(info);
         }

         setCurrentSheet(info);
      }
   }

   public final boolean moveLeft() {
      if(getParams().direction == 1) {
         return turnPage(true);
      }

      return turnPage(false);
   }

   // area 1 always turns forward, area 2 only when configured to do so
   public final boolean handleTapArea(int tapArea) {
      if(tapArea != 1) {
         if(tapArea != 2) {
            return false;
         }

         // Area 2 turns backward unless moveByTapArea is set; areas other than 1 and 2 return
         // false so callers can try other handling.
         if(this.moveByTapArea) {
            turnPage(true);
         } else {
            turnPage(false);
         }

         return true;
      }

      turnPage(true);
      return true;
   }

   public final boolean hasParamsChanged() {
      SheetParams current = this.sheetParams;
      SheetParams requested = this.requestedParams;
      // Every layout-affecting field is compared. pageEffect is not, because setParamsAndRedraw
      // applies it directly without a reload.
      if(requested != null && (current.direction != requested.direction || current.characterSize != requested.characterSize || current.kanjiFont != requested.kanjiFont || current.disableMihiraki != requested.disableMihiraki || current.lineFeed != requested.lineFeed || current.characterFeed != requested.characterFeed || current.autoColumn != requested.autoColumn
            || current.kanaFont != requested.kanaFont || current.placeHashira != requested.placeHashira || current.showHashira != requested.showHashira || current.background != requested.background || current.nega != requested.nega || current.textColor != requested.textColor || current.ruby != requested.ruby
            || current.calcSpaceMultiplyingFactor != requested.calcSpaceMultiplyingFactor || current.verticalPageTurning != requested.verticalPageTurning)) {
         return true;
      }

      // A size recorded by onSizeChanged but not yet laid out also counts as a change.
      return this.viewWidth != this.newWidth || this.viewHeight != this.newHeight;
   }

   /**
    * Null is ignored. The user-data overlay receives the sheet and a fresh marker layout for the
    * current size and parameters, under the overlay's lock that the tap handlers also take.
    */
   public final void setCurrentSheet(SheetInfo info) {
      if(info != null) {
         this.sheetInfo = info;
         SheetUserData userData = this.sheetUserData;
         if(userData != null) {
            int width = this.viewWidth;
            int height = this.viewHeight;
            SheetParams params = this.sheetParams;
            SheetUserData overlay = userData;
            synchronized(overlay) {
               overlay.setSheet(info);
               overlay.markerLayout = overlay.layoutMarkers(info, width, height, params);
            }
         }
      }
   }

   /**
    * Turns one sheet with animation and returns whether an animation started. A page drag in
    * progress is finished in the requested direction; otherwise the turn needs an idle view, an
    * animator and a neighbour in that direction.
    */
   public final boolean turnPage(boolean forward) {
      SheetInfo info = this.sheetInfo;
      boolean turned = false;
      if(info == null) {
         return false;
      }

      int state = this.touchState.touchState;
      CurlAnimator animator = this.pageAnimation;
      if(state == 5) {
         if(forward) {
            // In state 5 the animator exists, since onScroll entered that state through it.
            animator.animateCurl();
         } else {
            animator.animateCurlReverse();
         }

         this.touchState.setTouchState(0, null);
         turned = true;
      } else {
         boolean canTurn = animator != null && !this.animating && !this.neighborLoading && !this.loading;
         if(forward && info.isLastPage() || !forward && this.sheetInfo.getSheetNo() <= 1) {
            canTurn = false;
         }

         // Outside a drag, asking to go forward from the last page calls onPageUpdateStart even
         // though no turn happens.
         if(forward && this.sheetInfo.isLastPage()) {
            this.onPageUpdatedListener.onPageUpdateStart();
         }

         if(canTurn) {
            // Web pages are closed before the animation starts.
            closeWebLayout();
            SheetInfo currentInfo = this.sheetBuffer.getCurrentInfo();
            if(currentInfo != null) {
               int sheetNo = currentInfo.getSheetNo();
               int targetNo;
               if(forward) {
                  targetNo = sheetNo + 1;
               } else {
                  targetNo = sheetNo - 1;
               }

               SheetBuffer buffer = this.sheetBuffer;
               // the neighbouring page has to be rendered before it can be turned to
               if(forward) {
                  SheetInfo nextInfo = buffer.getNextInfo();
                  // If the cached neighbour is missing or belongs to another sheet, it is rendered
                  // with retry and turnPage runs again from onLoaded, while this call returns
                  // false. Example: on sheet 7 going forward, a cached next of sheet 9 is replaced
                  // by a render of sheet 8.
                  if(nextInfo == null || nextInfo.getSheetNo() != targetNo) {
                     loadNextSheet(true, new Runnable() {
                        @Override
                        public final void run() {
                           SheetView.this.turnPage(true);
                        }
                     });
                  } else {
                     this.pageAnimation.setEffectPage(this.sheetBuffer.getNextBitmap());
                     this.pageAnimation.animateCurl();
                     turned = true;
                  }
               } else {
                  SheetInfo prevInfo = buffer.getPrevInfo();
                  if(prevInfo == null || prevInfo.getSheetNo() != targetNo) {
                     loadPreviousSheet(true, new Runnable() {
                        @Override
                        public final void run() {
                           SheetView.this.turnPage(false);
                        }
                     });
                  } else {
                     this.pageAnimation.setEffectPage(this.sheetBuffer.getPrevBitmap());
                     this.pageAnimation.animateCurlReverse();
                     turned = true;
                  }
               }
            }
         }
      }

      if(turned) {
         // animating stays true until onPageEvent, and the media layer is hidden while the
         // page moves.
         this.animating = true;
         View layer = this.progressLayer;
         if(layer != null) {
            layer.setVisibility(View.INVISIBLE);
         }
      }

      return turned;
   }

   // renders the previous sheet into the spare buffer; when out of memory a cached page is dropped and it tries again
   public final void loadPreviousSheet(final boolean retryOnFailure, final Runnable onLoaded) {
      // Nothing is queued during a layout. Otherwise the work runs later on the UI thread, and a
      // layout begun meanwhile skips rendering but still posts onLoaded.
      if(this.loading) {
         return;
      }

      this.neighborLoading = true;
      post(new Runnable() {
         @Override
         public final void run() {
            if(SheetView.this.meclWrapper.isOpened()) {
               SheetView view = SheetView.this;
               if(view.loading) {
                  view.neighborLoading = false;
                  if(onLoaded != null) {
                     view.post(onLoaded);
                  }
               } else {
                  SheetInfo info = view.sheetBuffer.getCurrentInfo();
                  if(info != null) {
                     int sheetNo = info.getSheetNo();
                     SheetView loadView = SheetView.this;
                     // On sheet 1 or in an unsized view there is nothing to render;
                     // neighborLoading is then cleared and onLoaded posted.
                     if(loadView.viewWidth > 0 && loadView.viewHeight > 0 && sheetNo > 1) {
                        synchronized(loadView) {
                           // The session composes the previous sheet and later the current one
                           // again, under the view lock so renderers do not interleave.
                           SheetInfo prevInfo = SheetView.this.meclWrapper.compositeSheetBySheetNo(sheetNo - 1);
                           Bitmap bitmap;
                           if(prevInfo != null) {
                              SheetView renderView = SheetView.this;
                              // The spare bitmap is reused when its size matches the view.
                              bitmap = renderView.renderSheetBitmap(renderView.sheetBuffer.getSpareBitmap(), prevInfo);
                           } else {
                              bitmap = null;
                           }

                           if(bitmap == null) {
                              SheetView.this.meclWrapper.compositeSheetBySheetNo(sheetNo);
                              // Failure is handled as in loadNextSheet.
                              if(prevInfo != null && retryOnFailure && (SheetView.this.sheetBuffer.getPrevBitmap() != null || SheetView.this.sheetBuffer.getNextBitmap() != null)) {
                                 SheetView.this.freeSpareBitmap(false);
                                 SheetView.this.loadPreviousSheet(retryOnFailure, onLoaded);
                              } else {
                                 SheetView.this.neighborLoading = false;
                              }

                              return;
                           }

                           // The new page goes into the spare slot and is swapped into the
                           // previous slot; the old previous bitmap becomes the spare for the next
                           // render.
                           SheetView.this.sheetBuffer.putPage(bitmap, prevInfo);
                           SheetView.this.sheetBuffer.swapPrevSpare();
                           SheetView.this.meclWrapper.compositeSheetBySheetNo(sheetNo);
                        }
                     }

                     SheetView doneView = SheetView.this;
                     doneView.neighborLoading = false;
                     if(onLoaded != null) {
                        doneView.post(onLoaded);
                     }
                  }
               }
            }
         }
      });
   }

   // vertical page turning always uses mode 1; mode 3 is the curl animation
   public final void applyParams(SheetParams params) {
      boolean vertical = params.direction == 0 && params.verticalPageTurning;
      int mode = params.pageEffect;
      if(vertical) {
         mode = 1;
      }

      CurlAnimator animator = this.pageAnimation;
      // With the same mode the existing animator only learns the sheet's mihiraki flag and the
      // vertical setting.
      if(animator != null && this.animationMode == mode) {
         SheetInfo info = this.sheetInfo;
         if(info != null) {
            animator.setSheetFlag(info.isMihiraki());
         }

         this.pageAnimation.setVertical(vertical);
         return;
      }

      this.animationMode = mode;
      ViewGroup animationView;
      // Mode 3 needs the curl animator; every other mode uses SimpleAnimator with the mode passed
      // on. The animator no longer needed is removed and dropped.
      if(mode == 3) {
         SimpleAnimator simple = this.simpleAnimator;
         if(simple != null) {
            removeView(simple);
            this.simpleAnimator = null;
         }

         if(this.curlAnimationView == null) {
            this.curlAnimationView = new CurlAnimationView(getContext(), this);
         }

         CurlAnimationView curl = this.curlAnimationView;
         animationView = curl;
         this.pageAnimation = curl;
      } else {
         CurlAnimationView curl = this.curlAnimationView;
         if(curl != null) {
            removeView(curl);
            this.curlAnimationView = null;
         }

         if(this.simpleAnimator == null) {
            this.simpleAnimator = new SimpleAnimator(getContext(), this);
         }

         this.simpleAnimator.setMode(this.animationMode);
         SimpleAnimator simple = this.simpleAnimator;
         animationView = simple;
         this.pageAnimation = simple;
      }

      // The new animator reports to pageAnimationListener and gets the sheet's flags.
      this.pageAnimation.setPageAnimationListener(this.pageAnimationListener);
      SheetInfo info = this.sheetInfo;
      if(info != null) {
         this.pageAnimation.setSheetFlag(info.isMihiraki());
      }

      this.pageAnimation.setVertical(vertical);
      // A newly added animator gets the current page, and skipNextTurn makes the next
      // onPageEvent stop after its refresh. It goes in at index 0, beneath the web, media
      // and progress views.
      if(indexOfChild(animationView) == -1) {
         Bitmap bitmap = this.sheetBuffer.getCurrentBitmap();
         if(bitmap != null) {
            this.skipNextTurn = true;
            this.pageAnimation.setCurrentPage(this.sheetBuffer.getCurrentBitmap());
         }

         removeView(this.curlAnimationView);
         removeView(this.simpleAnimator);
         addView(animationView, 0);
      }
   }

   /**
    * Paints a sheet onto canvas in layers and returns false only when memory runs out, letting
    * callers drop caches and retry. It composes info's sheet in the session first, leaving that
    * sheet current for the caller to restore.
    */
   public final boolean drawSheet(Canvas canvas, SheetInfo info, SheetDrawUtils.SheetDrawParams params, boolean clearFirst) {
      this.meclWrapper.compositeSheetBySheetNo(info.getSheetNo());
      boolean nega = this.sheetParams.nega;
      try {
         RangeColor[] colors;
         // The highlight is a single range whose colour depends on negative mode.
         if(this.highlightStart >= 0 && this.highlightEnd >= 0) {
            colors = new RangeColor[]{new RangeColor()};
            RangeColor color = colors[0];
            color.mStart = this.highlightStart;
            color.mEnd = this.highlightEnd;
            color.mColor = -11627544;
            if(nega) {
               color.mColor = -5149673;
            }
         } else {
            colors = null;
         }

         // Layer order: with clearFirst a background or, in popup mode, a transparent clear; then
         // background elements, the user-data underlay, text and foreground with the highlight,
         // the nodo gradient, the user-data overlay and the image mark.
         synchronized(canvas) {
            if(clearFirst) {
               if(this.popup) {
                  canvas.drawColor(0, PorterDuff.Mode.CLEAR);
               } else {
                  drawBackground(canvas, params);
               }
            }

            SheetDrawUtils.drawSheetBackgroundElements(canvas, info, this.viewWidth, this.viewHeight, nega, params, this);
            SheetUserData userData = this.sheetUserData;
            if(userData != null) {
               SheetParams current = this.sheetParams;
               userData.drawUnderlay(canvas, info, current, params);
            }

            SheetDrawUtils.drawSheetForegroundElements(canvas, info, this.viewWidth, this.viewHeight, colors, nega, params, this);
            // The gradient needs showNodo and mihiraki mode and is also left off centred sheets.
            if(this.showNodo && this.meclWrapper.isMihirakiMode()) {
               // no gutter shade when an image or video spans it
               int imgCount = info.getImgCount();
               boolean spansGutter = false;
               for(int i = 0; i < imgCount; ++i) {
                  if(info.getImgInfo(i).getSpreadPos() == 1) {
                     spansGutter = true;
                     break;
                  }
               }

               if(!spansGutter) {
                  int videoCount = info.getVideoCount();
                  for(int i = 0; i < videoCount; ++i) {
                     if(info.getVideoInfo(i).getSpreadPos() == 1) {
                        spansGutter = true;
                        break;
                     }
                  }
               }

               if(!spansGutter && !info.isDisplayCentered()) {
                  NodoDrawHelper.drawNodoGradient(getContext(), canvas, this.viewWidth, this.viewHeight, nega, true, true, params);
               }
            }

            SheetUserData overlayData = this.sheetUserData;
            if(overlayData != null) {
               int width = this.viewWidth;
               int height = this.viewHeight;
               SheetParams current = this.sheetParams;
               overlayData.drawOverlay(canvas, info, width, height, current);
            }

            drawImageMark(canvas, info);
         }

         return true;
      } catch(OutOfMemoryError e) {
         e.printStackTrace();
         return false;
      }
   }

   // background types: 1-3 built-in textures, 4 black (also used for negative display), 5 the content's own image, others white
   public final void drawBackground(Canvas canvas, SheetDrawUtils.SheetDrawParams params) {
      SheetParams current = this.sheetParams;
      int type = current.background;
      if(current.nega) {
         type = 4;
      }

      Bitmap background = this.backgroundBitmap;
      // A cached bitmap for another type is recycled; backgroundMode is updated only at that
      // point.
      if(background != null && this.backgroundMode != type) {
         background.recycle();
         this.backgroundBitmap = null;
         this.backgroundMode = type;
      }

      // Type 4 and the plain colours need no bitmap. Example: negative mode with background 2
      // draws black.
      if(type != 1 && type != 2 && type != 3) {
         if(type == 4) {
            canvas.drawColor(-16777216);
            return;
         }

         if(type != 5) {
            canvas.drawColor(-1);
            return;
         }
      }

      if(this.backgroundBitmap == null) {
         // Textures and the content image are decoded with the longer view side as both the width
         // and height limit.
         int max = Math.max(this.viewWidth, this.viewHeight);
         if(type != 5) {
            int resId = type == 2 ? R.drawable.mor_mcbvbg2 : type == 3 ? R.drawable.mor_mcbvbg3 : R.drawable.mor_mcbvbg1;
            this.backgroundBitmap = BitmapUtils.decodeScaledResource(getResources(), resId, max, max);
         } else {
            // Type 5 uses the content's own background image; without one, white is drawn.
            byte[] backgroundImage = this.meclWrapper.getViewerInfo().getBackgroundImage();
            if(backgroundImage != null) {
               this.backgroundBitmap = BitmapUtils.decodeScaledByteArray(backgroundImage, 0, backgroundImage.length, max, max);
            }
         }
      }

      if(this.backgroundBitmap != null) {
         Rect source = new Rect(0, 0, this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight());
         // The bitmap is stretched with filtering over the view rectangle mapped through params.
         Rect target = new Rect(params.getDrawPositionX(0), params.getDrawPositionY(0), params.getDrawPositionX(this.viewWidth), params.getDrawPositionY(this.viewHeight));
         Paint paint = new Paint();
         paint.setFilterBitmap(true);
         canvas.drawBitmap(this.backgroundBitmap, source, target, paint);
         return;
      }

      canvas.drawColor(-1);
   }

   public SheetView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public SheetView(Context context) {
      this(context, null, 0);
   }

   // marks the top right corner when the sheet has listed images or references
   public final void drawImageMark(Canvas canvas, SheetInfo info) {
      int refIndex = info.getRefIndex();
      boolean hasMarkImage = false;
      boolean hasReference = refIndex != -1;
      int imgCount = info.getImgCount();
      for(int i = 0; i < imgCount; ++i) {
         if(info.getImgInfo(i).getViewmode() == 0) {
            hasMarkImage = true;
            break;
         }
      }

      // A sheet with view mode 0 images gets the first mark, one with only a reference index the
      // second. Each mark is drawn flush with the top right corner, where onSingleTapConfirmed
      // checks for corner taps.
      if(hasMarkImage || hasReference) {
         Paint paint = new Paint();
         paint.setFilterBitmap(true);
         if(hasMarkImage) {
            if(this.backgroundImageMark == null) {
               this.backgroundImageMark = BitmapUtils.decodeResource(getResources(), R.drawable.mor_mcbvimgmark);
            }

            Bitmap mark = this.backgroundImageMark;
            if(mark != null) {
               int left = this.viewWidth - mark.getWidth();
               canvas.drawBitmap(this.backgroundImageMark, left, 0.0F, paint);
            }
         } else if(hasReference) {
            if(this.backgroundImageMark2 == null) {
               this.backgroundImageMark2 = BitmapUtils.decodeResource(getResources(), R.drawable.mor_mcbvimgmark2);
            }

            Bitmap mark = this.backgroundImageMark2;
            if(mark != null) {
               int left = this.viewWidth - mark.getWidth();
               canvas.drawBitmap(this.backgroundImageMark2, left, 0.0F, paint);
            }
         }
      }
   }

   /**
    * Returns the image under a point: view mode 2 images of the sheet first, then the view mode 1
    * images in sheetImages; null when nothing matches or no sheet is shown.
    */
   public final SheetImgInfo findImageAt(float x, float y) {
      SheetInfo info = this.sheetInfo;
      if(info == null) {
         return null;
      }

      int imgCount = info.getImgCount();
      for(int i = 0; i < imgCount; ++i) {
         SheetImgInfo imgInfo = this.sheetInfo.getImgInfo(i);
         if(imgInfo.getViewmode() == 2 && imgInfo.getImgRect().contains((int)x, (int)y)) {
            return imgInfo;
         }
      }

      ArrayList<SheetImageItem> images = this.sheetImages;
      int size = images.size();
      int index = 0;
      while(index < size) {
         SheetImageItem item = images.get(index);
         ++index;
         SheetImgInfo imgInfo = item.imgInfo;
         if((imgInfo == null ? null : imgInfo.getImgRect()).contains((int)x, (int)y)) {
            return item.imgInfo;
         }
      }

      return null;
   }

   /**
    * Rebuilds both image lists from info; images whose view mode is neither 0 nor 1 go into
    * neither list. Null leaves both empty.
    */
   public final void updateImageLists(SheetInfo info) {
      this.sheetImages.clear();
      this.markImages.clear();
      if(info != null) {
         int imgCount = info.getImgCount();
         for(int i = 0; i < imgCount; ++i) {
            SheetImgInfo imgInfo = info.getImgInfo(i);
            int viewmode = imgInfo.getViewmode();
            if(viewmode != 0) {
               if(viewmode == 1) {
                  this.sheetImages.add(new SheetImageItem(imgInfo));
               }
            } else {
               this.markImages.add(new SheetImageItem(imgInfo));
            }
         }
      }
   }

   /**
    * Records the target and clears any pending selection end; refreshSheet then reloads only if
    * the target is off the current sheet.
    */
   public final void jumpToText(int textNo, boolean showProgress) {
      this.jumpPending = true;
      this.jumpTextNo = textNo;
      this.selectedTextNo = -1;
      refreshSheet(showProgress);
   }

   /**
    * Returns the anchor at a point, or null while loading, without a sheet, or with a closed
    * session. The engine call is made under the session's lock; an IllegalStateException from it
    * is printed and yields null.
    */
   public final AnchorInfo findAnchorAt(int x, int y) {
      boolean busy = this.loading;
      AnchorInfo anchor = null;
      if(!busy) {
         SheetInfo info = this.sheetInfo;
         if(info != null) {
            MeclSession session = this.meclWrapper;
            int sheetNo = info.getSheetNo();
            if(!session.isOpened()) {
               return null;
            }

            synchronized(session) {
               try {
                  anchor = session.mecl.getAnchorInfo(sheetNo, x, y);
               } catch(IllegalStateException e) {
                  e.printStackTrace();
               }
            }

            return anchor;
         }
      }

      return null;
   }

   // lays the content out again with the requested parameters on a worker thread
   public final void loadSheetAsync(final int mode, final Runnable onLoaded) {
      // Runs only at viewState 5. loading and sheetLoading are raised and web pages closed on the
      // calling thread before the worker starts, so other methods back off at once.
      if(this.viewState != 5) {
         return;
      }

      this.sheetLoading = true;
      this.loading = true;
      closeWebLayout();
      new Thread(new Runnable() {
         @Override
         public final void run() {
            if(!SheetView.this.meclWrapper.isOpened()) {
               return;
            }

            SheetView view = SheetView.this;
            int requestedMode = mode;
            Runnable task = onLoaded;
            // The worker adopts the requested parameters, highlight range and size; the session's
            // display size changes only when the size did.
            view.sheetParams.copyFrom(view.requestedParams);
            int[] range = view.tapPoint;
            view.highlightStart = range[0];
            view.highlightEnd = range[1];
            int width = view.viewWidth;
            int requestedWidth = view.newWidth;
            if(width != requestedWidth || view.viewHeight != view.newHeight) {
               view.viewWidth = requestedWidth;
               int height = view.viewHeight = view.newHeight;
               view.meclWrapper.updateDisplaySize(requestedWidth, height);
            }

            // Mihiraki setting: on screens ContentUtil does not judge large, without
            // spreadWithSmartphone, always 1; otherwise disableMihiraki, forced to 1 for vertical
            // page turning.
            spread: {
               if(!view.spreadWithSmartphone) {
                  DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
                  int widthPixels = displayMetrics.widthPixels;
                  int heightPixels = displayMetrics.heightPixels;
                  if(!ContentUtil.isLargeScreen(widthPixels, displayMetrics.xdpi, heightPixels)) {
                     view.meclWrapper.setMihirakiDisabled(1);
                     break spread;
                  }
               }

               SheetParams params = view.sheetParams;
               int spreadMode = params.disableMihiraki;
               int effectiveMode = params.direction == 0 && params.verticalPageTurning ? 1 : spreadMode;
               view.meclWrapper.setMihirakiDisabled(effectiveMode);
            }

            // The engine's bookform receives the text settings from the parameters, and popup
            // views set its nombre placement to 0.
            int[] bookformValues = view.meclWrapper.mecl.loadMccBookform();
            Bookform bookform = new Bookform(bookformValues);
            NodoDrawHelper.applyTextSettings(view.sheetParams, bookform);
            if(view.popup) {
               bookform.setPlaceNombre(0);
            }

            view.meclWrapper.updateBookform(bookform);
            view.meclWrapper.setCalcSpaceMultiplyingFactor(view.sheetParams.calcSpaceMultiplyingFactor);
            // Under the view lock the sheet holding jumpTextNo is composed. On success it becomes
            // current and the image lists and animator flag follow; if none is found the session
            // returns to the previous sheet number, 1 without one.
            synchronized(view) {
               SheetInfo current = view.sheetInfo;
               int sheetNo = current != null ? current.getSheetNo() : 1;
               SheetInfo info = view.meclWrapper.compositeSheetByTextNo(view.jumpTextNo);
               if(info != null) {
                  view.setCurrentSheet(info);
                  view.updateImageLists(info);
                  CurlAnimator animator = view.pageAnimation;
                  if(animator != null) {
                     animator.setSheetFlag(info.isMihiraki());
                  }
               } else {
                  view.meclWrapper.compositeSheetBySheetNo(sheetNo);
               }
            }

            // The render task is posted to the UI thread with a ResetFlagTask wrapping onLoaded,
            // and neighborLoading is raised for it.
            view.loadMode = requestedMode;
            ResetFlagTask finishTask = new ResetFlagTask(view, task);
            view.neighborLoading = true;
            view.post(new BitmapRenderTask(view, finishTask));
         }
      }).start();
   }

   /**
    * Clears the selection, then, if the web layout is visible, hides it and removes the web views
    * from its left, right and single containers; webViews becomes null, so goBackInWebLayout and
    * onFocusChanged find none.
    */
   public final void closeWebLayout() {
      LayerHolder selection = this.sheetSelection;
      if(selection != null) {
         ((TopLayerView)selection).clearSelection();
      }

      if(this.webLayout.getVisibility() == 0) {
         this.webLayout.setVisibility(View.GONE);
         SheetWebLayout layout = this.webLayout;
         if(layout.webViews != null) {
            View left = layout.findViewById(R.id.mor_web_layout_left);
            if(left instanceof ViewGroup) {
               ((ViewGroup)left).removeAllViews();
            }

            View right = layout.findViewById(R.id.mor_web_layout_right);
            if(right instanceof ViewGroup) {
               ((ViewGroup)right).removeAllViews();
            }

            View single = layout.findViewById(R.id.mor_web_layout);
            if(single instanceof ViewGroup) {
               ((ViewGroup)single).removeAllViews();
            }

            layout.webViews = null;
         }
      }
   }

   // renders the next sheet into the spare buffer; when out of memory a cached page is dropped and it tries again
   public final void loadNextSheet(final boolean retryOnFailure, final Runnable onLoaded) {
      // Mirrors loadPreviousSheet: skipped during a layout, run later on the UI thread, and a
      // layout begun meanwhile skips rendering but still posts onLoaded.
      if(this.loading) {
         return;
      }

      this.neighborLoading = true;
      post(new Runnable() {
         @Override
         public final void run() {
            if(SheetView.this.meclWrapper.isOpened()) {
               SheetView view = SheetView.this;
               if(view.loading) {
                  view.neighborLoading = false;
                  if(onLoaded != null) {
                     view.post(onLoaded);
                  }
               } else {
                  SheetInfo info = view.sheetBuffer.getCurrentInfo();
                  if(info != null) {
                     SheetView loadView = SheetView.this;
                     // On the last page or in an unsized view there is nothing to render; the load
                     // then clears neighborLoading and posts onLoaded.
                     if(loadView.viewWidth > 0 && loadView.viewHeight > 0 && !info.isLastPage()) {
                        SheetView lockView = SheetView.this;
                        synchronized(lockView) {
                           int sheetNo = info.getSheetNo();
                           // The next sheet is composed and rendered under the view lock, and the
                           // session is put back on the current sheet afterwards whether rendering
                           // worked or not.
                           SheetInfo nextInfo = SheetView.this.meclWrapper.compositeSheetBySheetNo(sheetNo + 1);
                           Bitmap bitmap;
                           if(nextInfo != null) {
                              SheetView renderView = SheetView.this;
                              bitmap = renderView.renderSheetBitmap(renderView.sheetBuffer.getSpareBitmap(), nextInfo);
                           } else {
                              bitmap = null;
                           }

                           // On failure with retryOnFailure set and a cached neighbour left, one is freed and the
                           // whole load is posted again. neighborLoading stays true meanwhile.
                           // Without retry the load simply ends and no onLoaded runs.
                           if(bitmap == null) {
                              SheetView.this.meclWrapper.compositeSheetBySheetNo(sheetNo);
                              if(nextInfo != null && retryOnFailure && (SheetView.this.sheetBuffer.getPrevBitmap() != null || SheetView.this.sheetBuffer.getNextBitmap() != null)) {
                                 SheetView.this.freeSpareBitmap(false);
                                 SheetView.this.loadNextSheet(retryOnFailure, onLoaded);
                              } else {
                                 SheetView.this.neighborLoading = false;
                              }

                              return;
                           }

                           // The rendered page is stored in the spare slot and swapped into the
                           // next slot, leaving the old next bitmap as the spare.
                           SheetView.this.sheetBuffer.putPage(bitmap, nextInfo);
                           SheetView.this.sheetBuffer.swapNextSpare();
                           SheetView.this.meclWrapper.compositeSheetBySheetNo(sheetNo);
                        }
                     }

                     SheetView doneView = SheetView.this;
                     doneView.neighborLoading = false;
                     if(onLoaded != null) {
                        doneView.post(onLoaded);
                     }
                  }
               }
            }
         }
      });
   }

   // drops a cached page bitmap (previous first, then next, then optionally the current one) to free memory
   public final void freeSpareBitmap(boolean releaseCurrent) {
      // A page is dropped by blanking the spare slot and swapping it with the target slot; the
      // final putPage blanks the spare again, which now holds the dropped bitmap. Example: with
      // spare 0 and previous 3, slot 0 is cleared, the indexes swap to previous 0 and spare 3, and
      // slot 3 is cleared. The spare slot is cleared even when no page is dropped.
      Bitmap prevBitmap = this.sheetBuffer.getPrevBitmap();
      SheetBuffer buffer = this.sheetBuffer;
      if(prevBitmap != null) {
         buffer.putPage(null, null);
         this.sheetBuffer.swapPrevSpare();
      } else if(buffer.getNextBitmap() != null) {
         this.sheetBuffer.putPage(null, null);
         this.sheetBuffer.swapNextSpare();
      } else if(releaseCurrent) {
         this.sheetBuffer.putPage(null, null);
         this.sheetBuffer.swapCurrentSpare();
         // Dropping the current page also removes it from the animator.
         this.pageAnimation.setCurrentPage(null);
         this.pageAnimation.setEffectPage(null);
      }

      this.sheetBuffer.putPage(null, null);
   }

   // returns null when drawing failed
   public final Bitmap renderSheetBitmap(Bitmap bitmap, SheetInfo info) {
      // With no sheet the bitmap comes back untouched.
      if(info == null) {
         return bitmap;
      }

      int width = this.viewWidth;
      int height = this.viewHeight;
      Bitmap result = null;
      // A bitmap of the wrong size is replaced. ARGB_4444 takes half the memory of ARGB_8888 and
      // is used in popup mode or when memory is low. Example: 1080 by 1920 takes about 8.3 MB as
      // ARGB_8888 and 4.1 MB as ARGB_4444. A view without a size yields null.
      if(bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
         if(width > 0 && height > 0) {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            if(this.popup) {
               config = Bitmap.Config.ARGB_4444;
            } else if(BitmapUtils.isLowMemory()) {
               config = Bitmap.Config.ARGB_4444;
            }

            bitmap = BitmapUtils.createBitmap(width, height, config);
         } else {
            bitmap = null;
         }
      }

      if(bitmap != null) {
         // Locks are taken in the order view, bitmap, drawParams, the same order redrawHighlights
         // uses.
         synchronized(this) {
            synchronized(bitmap) {
               Canvas canvas = new Canvas(bitmap);
               synchronized(this.drawParams) {
                  this.drawParams.set(width, height, 0, 0, 1.0F);
                  if(drawSheet(canvas, info, this.drawParams, true)) {
                     result = bitmap;
                  }

                  // The web page loading mark is painted over the sheet even when drawSheet
                  // failed, but the result is then null.
                  drawWPageLoading(canvas, info);
               }
            }
         }

         return result;
      }

      return bitmap;
   }

   public final void setParamsAndRedraw(SheetParams params) {
      // pageEffect is copied straight into the active parameters because hasParamsChanged
      // ignores it. applyParams runs before the request is stored.
      this.sheetParams.pageEffect = params.pageEffect;
      applyParams(params);
      this.requestedParams.copyFrom(params);
      // refreshSheet compares the stored request with the active parameters and, if they differ,
      // starts a mode 5 layout with the progress overlay.
      refreshSheet(true);
   }

   /**
    * Setting the same range does nothing. A range with both ends 0 or more is optionally repainted
    * and then jumped to without progress; a range with a negative end clears the highlight at once
    * by rerendering every cached page.
    */
   public final void setHighlightRange(int start, int end, boolean redraw) {
      int[] range = this.tapPoint;
      if(range[0] == start && range[1] == end) {
         return;
      }

      range[0] = start;
      range[1] = end;
      if(start >= 0 && end >= 0) {
         if(redraw) {
            redrawHighlights();
         }

         jumpToText(start, false);
         return;
      }

      // For clearing, the range is adopted immediately and the cached bitmaps, whose sizes match,
      // are rendered in place; each neighbour is composed before rendering and the session
      // returned to the current sheet after it.
      this.highlightStart = start;
      this.highlightEnd = end;
      synchronized(this) {
         Bitmap bitmap = this.sheetBuffer.getCurrentBitmap();
         SheetInfo info = this.sheetBuffer.getCurrentInfo();
         if(bitmap != null && info != null) {
            renderSheetBitmap(bitmap, info);
         }

         Bitmap nextBitmap = this.sheetBuffer.getNextBitmap();
         SheetInfo nextInfo = this.sheetBuffer.getNextInfo();
         if(nextBitmap != null && nextInfo != null) {
            this.meclWrapper.compositeSheetBySheetNo(nextInfo.getSheetNo());
            renderSheetBitmap(nextBitmap, nextInfo);
            this.meclWrapper.compositeSheetBySheetNo(this.sheetInfo.getSheetNo());
         }

         Bitmap prevBitmap = this.sheetBuffer.getPrevBitmap();
         SheetInfo prevInfo = this.sheetBuffer.getPrevInfo();
         if(prevBitmap != null && prevInfo != null) {
            this.meclWrapper.compositeSheetBySheetNo(prevInfo.getSheetNo());
            renderSheetBitmap(prevBitmap, prevInfo);
            this.meclWrapper.compositeSheetBySheetNo(this.sheetInfo.getSheetNo());
         }
      }

      // postInvalidate allows this to be called from any thread.
      postInvalidate();
   }

   /**
    * Rectangles of a text range on the current sheet, or null without an open session or sheet.
    */
   public final Rect[] getTextRects(int start, int end, int[] range) {
      MeclSession session = this.meclWrapper;
      if(session != null && session.isOpened()) {
         SheetInfo info = this.sheetInfo;
         if(info != null) {
            return this.meclWrapper.getTextRects(info.getSheetNo(), start, end, range);
         }
      }

      return null;
   }

   /**
    * Returns the first alt-text result whose command range or alt-text range contains textNo, ends
    * included, or null. Example: a result with command 40 to 45 and alt text 100 to 120 matches 45
    * and 100 but not 46.
    */
   public final MeCL.FindAlttextResult findAlttext(int textNo) {
      MeclSession session = this.meclWrapper;
      if(session != null && session.isOpened()) {
         MeCL.FindAlttextResult[] results = this.meclWrapper.getFindAlttextResults();
         if(results != null) {
            for(MeCL.FindAlttextResult result : results) {
               if(textNo >= result.targetCommandBeginTextNo && textNo <= result.targetCommandEndTextNo || textNo >= result.alttextBeginTextNo && textNo <= result.alttextEndTextNo) {
                  return result;
               }
            }
         }
      }

      return null;
   }

   // states: 0 none, 1 selecting, 2 dragging a selection, 3 pinching the font size, 4 fast forward, 5 turning a page
   public final class TouchState {
      public int touchState = 0;

      /**
       * Does nothing when the state is unchanged. Otherwise the old state's exit work runs, then
       * the new state's entry work, and only then is the new state stored, so both steps still see
       * the old value. event may be null when keys or visibility changes reset the state.
       */
      public final void setTouchState(int newState, MotionEvent event) {
         int oldState = this.touchState;
         if(oldState != newState) {
            switch(oldState) {
            // Leaving selection clears the press point and the pressed look, and reports the
            // selection unless the gesture continues as a drag.
            case 1: {
               SheetView view = SheetView.this;
               view.lastTouchPoint = null;
               LayerHolder selection = view.sheetSelection;
               if(selection != null) {
                  selection.setPressing(false);
               }

               SheetView listenerView = SheetView.this;
               SheetEventListener listener = listenerView.sheetEventListener;
               if(newState != 2 && listener != null) {
                  LayerHolder current = listenerView.sheetSelection;
                  MainActivity.SheetEventsAdapter adapter = (MainActivity.SheetEventsAdapter)listener;
                  if(((TopLayerView)current).currentSelection.hasRects()) {
                     adapter.activity.onSelectionChanged(listenerView, current);
                  }
               }
               break;
            }
            // Leaving a drag ends the dragging look and reports the selection unless the gesture
            // returns to state 1.
            case 2: {
               LayerHolder selection = SheetView.this.sheetSelection;
               if(selection != null) {
                  selection.setDragging(false);
               }

               SheetView view = SheetView.this;
               SheetEventListener listener = view.sheetEventListener;
               if(newState != 1 && listener != null) {
                  LayerHolder current = view.sheetSelection;
                  MainActivity.SheetEventsAdapter adapter = (MainActivity.SheetEventsAdapter)listener;
                  if(((TopLayerView)current).currentSelection.hasRects()) {
                     adapter.activity.onSelectionChanged(view, current);
                  }
               }
               break;
            }
            // Leaving the font pinch hides the size panel.
            case 3: {
               SheetPinchFontSize pinch = SheetView.this.sheetPinchFontSize;
               if(pinch != null) {
                  TopLayerView layer = (TopLayerView)pinch;
                  layer.showFontSizePanel = false;
                  layer.postInvalidate();
               }
               break;
            }
            // Leaving fast forward stops its ticker and, if it is shown, fades the control out
            // over 200 ms.
            case 4: {
               FastForwardControl fastForward = SheetView.this.sheetFastForward;
               if(fastForward != null) {
                  FastForwardView view = (FastForwardView)fastForward;
                  view.removeCallbacks(view.ticker);
                  if(view.getVisibility() == 0) {
                     view.setVisibility(View.INVISIBLE);
                     Animation animation = new AlphaAnimation(1.0F, 0.0F);
                     animation.setDuration(200L);
                     view.startAnimation(animation);
                  }
               }
               break;
            }
            default:
               break;
            }

            switch(newState) {
            // Entering selection records the press point for the move threshold and shows the
            // magnifier and pressed look there; without an event nothing is recorded.
            case 1:
               if(this.touchState != 2 && event != null && SheetView.this.sheetEventListener != null) {
                  event.getX();
                  event.getY();
               }

               if(event != null) {
                  SheetView.this.lastTouchPoint = new Point((int)event.getX(), (int)event.getY());
                  SheetView view = SheetView.this;
                  LayerHolder selection = view.sheetSelection;
                  if(selection != null) {
                     Point point = view.lastTouchPoint;
                     selection.setMagnifyingPoint(point.x, point.y);
                     SheetView.this.sheetSelection.setPressing(true);
                  }

                  if(SheetView.this.sheetEventListener != null) {
                     event.getX();
                     event.getY();
                  }
               }
               break;
            // Entering a drag sets the layer's dragging look.
            case 2: {
               if(this.touchState != 1 && event != null && SheetView.this.sheetEventListener != null) {
                  event.getX();
                  event.getY();
               }

               LayerHolder selection = SheetView.this.sheetSelection;
               if(selection != null) {
                  selection.setDragging(true);
               }

               if(event != null && SheetView.this.sheetEventListener != null) {
                  event.getX();
                  event.getY();
               }
               break;
            }
            // The pinch starts from the size index of the requested parameters, which may be ahead
            // of the active layout, and shows the size panel at that level.
            case 3: {
               SheetView view = SheetView.this;
               view.fontSizeStart = view.getModifiedParams().nearestSizeIndex();
               SheetView pinchView = SheetView.this;
               SheetPinchFontSize pinch = pinchView.sheetPinchFontSize;
               if(pinch != null) {
                  int index = pinchView.fontSizeStart;
                  TopLayerView layer = (TopLayerView)pinch;
                  layer.showFontSizePanel = true;
                  layer.fontSizeLevel = index;
                  layer.postInvalidate();
               }
               break;
            }
            case 4: {
               SheetView view = SheetView.this;
               // Entering fast forward sets the control's orientation and position; after the
               // control starts, the activity records its main sheet's first text number in its
               // history.
               FastForwardControl fastForward = view.sheetFastForward;
               if(fastForward != null) {
                  SheetParams params = view.sheetParams;
                  fastForward.setVertical(params.direction == 0 && params.verticalPageTurning);
                  SheetView positionView = SheetView.this;
                  positionView.sheetFastForward.setPosition(positionView.getDisplayTextPosition(), SheetView.this.getTextPositionTail(), SheetView.this.getSectionLength(), SheetView.this.getPageNumber());
                  FastForwardView fastForwardView = (FastForwardView)SheetView.this.sheetFastForward;
                  // Fast forward starts at speed 0 in status 0 and fades in over 200 ms if
                  // hidden; its update runnable is restarted.
                  fastForwardView.removeCallbacks(fastForwardView.ticker);
                  fastForwardView.rate = 0.0F;
                  fastForwardView.progress = 0.0F;
                  fastForwardView.lastTickTime = System.currentTimeMillis();
                  fastForwardView.status = 0;
                  fastForwardView.setSpeed(fastForwardView.rate, 0);
                  if(fastForwardView.getVisibility() != 0) {
                     fastForwardView.setVisibility(View.VISIBLE);
                     Animation animation = new AlphaAnimation(0.0F, 1.0F);
                     animation.setDuration(200L);
                     fastForwardView.startAnimation(animation);
                  }

                  fastForwardView.post(fastForwardView.ticker);
                  SheetView.this.sheetFastForward.getFastForwardStatus();
               }

               SheetEventListener listener = SheetView.this.sheetEventListener;
               if(listener != null) {
                  MainActivity activity = ((MainActivity.SheetEventsAdapter)listener).activity;
                  activity.pushHistory(activity.sheetView.getTextPositionHead());
                  if(event != null) {
                     event.getX();
                     event.getY();
                  }
               }
               break;
            }
            // Entering a page drag closes the web layout.
            case 5:
               SheetView.this.closeWebLayout();
               break;
            default:
               break;
            }

            this.touchState = newState;
         }
      }

      @Override
      public final String toString() {
         return Preconditions2.appendIntWithSuffix(new StringBuilder("{ mTouchState="), " }", this.touchState);
      }
   }

   // four page slots: spare, current, next and previous; the indexes rotate instead of the bitmaps
   public final class SheetBuffer {
      /**
       * The four indexes always form a permutation of 0 to 3, since every method only swaps or
       * rotates them. Each method is synchronized on the buffer, so every single access is atomic;
       * reading a bitmap and its info takes two calls.
       */
      public final Bitmap[] bitmaps = new Bitmap[4];
      public final SheetInfo[] infos = new SheetInfo[4];
      public int spareIndex = 0;
      public int currentIndex = 1;
      public int nextIndex = 2;
      public int prevIndex = 3;

      /**
       * Fills the spare slot; a following swap moves the page into place.
       */
      public final synchronized void putPage(Bitmap bitmap, SheetInfo info) {
         Bitmap[] slots = this.bitmaps;
         int spare = this.spareIndex;
         slots[spare] = bitmap;
         this.infos[spare] = info;
      }

      public final synchronized void swapNextSpare() {
         int next = this.nextIndex;
         this.nextIndex = this.spareIndex;
         this.spareIndex = next;
      }

      public final synchronized void swapPrevSpare() {
         int prev = this.prevIndex;
         this.prevIndex = this.spareIndex;
         this.spareIndex = prev;
      }

      public final synchronized Bitmap getCurrentBitmap() {
         return this.bitmaps[this.currentIndex];
      }

      public final synchronized SheetInfo getCurrentInfo() {
         return this.infos[this.currentIndex];
      }

      public final synchronized Bitmap getNextBitmap() {
         return this.bitmaps[this.nextIndex];
      }

      public final synchronized SheetInfo getNextInfo() {
         return this.infos[this.nextIndex];
      }

      public final synchronized Bitmap getPrevBitmap() {
         return this.bitmaps[this.prevIndex];
      }

      public final synchronized SheetInfo getPrevInfo() {
         return this.infos[this.prevIndex];
      }

      public final synchronized Bitmap getSpareBitmap() {
         return this.bitmaps[this.spareIndex];
      }

      /**
       * Only the infos are cleared, so turnPage and onScroll treat both neighbours as missing
       * while their bitmaps remain in the slots.
       */
      public final synchronized void clearNextPrev() {
         SheetInfo[] slots = this.infos;
         slots[this.nextIndex] = null;
         slots[this.prevIndex] = null;
      }

      /**
       * Example: spare 0, current 1, next 2, previous 3 becomes previous 1, current 2, next 3, and
       * slot 3's info is cleared so the old previous page no longer counts as the next one.
       */
      public final synchronized void rotateForward() {
         int prev = this.prevIndex;
         this.prevIndex = this.currentIndex;
         this.currentIndex = this.nextIndex;
         this.nextIndex = prev;
         this.infos[prev] = null;
      }

      /**
       * The mirror of rotateForward: the old next slot becomes previous and its info is cleared.
       */
      public final synchronized void rotateBackward() {
         int next = this.nextIndex;
         this.nextIndex = this.currentIndex;
         this.currentIndex = this.prevIndex;
         this.prevIndex = next;
         this.infos[next] = null;
      }

      public final synchronized void swapCurrentSpare() {
         int current = this.currentIndex;
         this.currentIndex = this.spareIndex;
         this.spareIndex = current;
      }
   }

   /**
    * Runs startup as a chain of messages 0, 1, 3 and 4, each sending the next. The view is held
    * weakly, and a message arriving after the view has been collected is dropped.
    */
   public static final class ViewHandler extends Handler {
      public final WeakReference<SheetView> viewRef;

      public ViewHandler(SheetView view) {
         this.viewRef = new WeakReference<>(view);
      }

      @Override
      public final void handleMessage(Message message) {
         Integer typeLastPosition = 0;
         Integer typeBookmark = 1;
         SheetView view = this.viewRef.get();
         if(view != null) {
            int what = message.what;
            // Message 0 continues the chain only when the session is open, and first gives the
            // page indicator the section length.
            if(what == 0) {
               view.viewState = 1;
               if(view.meclWrapper.isOpened()) {
                  PageIndicatorView indicator = view.pageIndicator;
                  if(indicator != null) {
                     indicator.setLastTextPosition(view.getSectionLength());
                  }

                  view.viewHandler.sendEmptyMessage(1);
               }

               view.invalidate();
               return;
            }

            // Message 1 only advances viewState to 3 and sends message 3.
            if(what == 1) {
               view.viewState = 3;
               view.viewHandler.sendEmptyMessage(3);
               return;
            }

            if(what == 3) {
               // migrates bookmarks and markers saved by older viewer versions, then restores the last reading position
               SheetView.PreDrawListener listener = view.preDrawListener;
               // preDrawListener must be the MainActivity. Without a listener the migration is
               // skipped and message 4 follows at once.
               if(listener != null) {
                  MainActivity activity = (MainActivity)listener;
                  SheetView sheetView = activity.sheetView;
                  String contentPath = activity.contentPath;
                  String contentId = activity.contentId;
                  String subContentId = activity.getContentDirPath();
                  int contentSize = activity.getContentSize2();
                  BookshelfStore bookshelf = new BookshelfStore(activity);
                  bookshelf.setContent(contentPath);
                  // Type 0 rows hold the last reading position and type 1 rows bookmarks; rows
                  // come ordered by registration date and only the first last-position row is
                  // read. Missing columns read as -1 or null.
                  String selection = String.format("%s = ? AND %s = ? AND %s = %d", "_content_id", "_sub_content_id", "type", typeLastPosition);
                  BookmarkDatabase.getInstance(activity);
                  Cursor cursor = BookmarkDatabase.database.query("bookmarks", null, selection, new String[]{contentId, subContentId}, null, null, "_registration_date");
                  Bookmark bookmark;
                  if(cursor != null) {
                     if(cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        bookmark = new Bookmark();
                        int positionIndex = cursor.getColumnIndex("_position");
                        bookmark.position = positionIndex >= 0 ? cursor.getInt(positionIndex) : -1;
                        int colorIndex = cursor.getColumnIndex("_color");
                        bookmark.color = colorIndex >= 0 ? cursor.getInt(colorIndex) : -1;
                        int labelIndex = cursor.getColumnIndex("_label");
                        bookmark.label = Bookmark.copyString(labelIndex >= 0 ? cursor.getString(labelIndex) : null);
                        int updateIndex;
                        bookmark.updateDate = Bookmark.copyDate(new Date((updateIndex = cursor.getColumnIndex("_update_date")) >= 0 ? cursor.getLong(updateIndex) : -1L));
                        int registrationIndex;
                        bookmark.registrationDate = Bookmark.copyDate(new Date((registrationIndex = cursor.getColumnIndex("_registration_date")) >= 0 ? cursor.getLong(registrationIndex) : -1L));
                        int versionIndex = cursor.getColumnIndex("_viewer_version");
                        bookmark.viewerVersion = versionIndex >= 0 ? cursor.getInt(versionIndex) : -1;
                        cursor.close();
                     } else {
                        cursor.close();
                        bookmark = null;
                     }
                  } else {
                     bookmark = null;
                  }

                  // A last position saved with viewer version below 2 is deleted, stored again as
                  // version 2, and reported to the bookshelf with its percentage of the content.
                  if(bookmark != null && bookmark.viewerVersion < 2) {
                     String deleteSelection = String.format("%s = ? AND %s = %d", "_content_id", "type", typeLastPosition);
                     BookmarkDatabase.getInstance(activity);
                     BookmarkDatabase.database.delete("bookmarks", deleteSelection, new String[]{subContentId});
                     bookmark.viewerVersion = 2;
                     BookmarkStore.saveLastPosition(activity, contentPath, contentId);
                     BookshelfStore positionStore = new BookshelfStore(activity);
                     positionStore.setContent(contentPath);
                     BookmarkDao.updateBookmark(activity, contentId, subContentId, bookmark);
                     VolumeRecord builder = new VolumeRecord();
                     String label = String.valueOf(bookmark.position);
                     LabeledCount positionMessage = builder.label;
                     positionMessage.label = label;
                     builder.setPercent((int)PositionFormatter.calculatePercent(bookmark.position, contentSize));
                     positionMessage.contentType = "MCBook";
                     positionStore.updateVolume(builder);
                  }

                  String bookmarkSelection = String.format("%s = ? AND %s = ? AND %s = %d", "_content_id", "_sub_content_id", "type", typeBookmark);
                  BookmarkDatabase.getInstance(activity);
                  Cursor bookmarkCursor = BookmarkDatabase.database.query("bookmarks", null, bookmarkSelection, new String[]{contentId, subContentId}, null, null, "_registration_date");
                  ArrayList<Bookmark> bookmarks;
                  if(bookmarkCursor != null) {
                     if(bookmarkCursor.getCount() != 0) {
                        bookmarkCursor.moveToFirst();
                        bookmarks = new ArrayList<>();
                        while(!bookmarkCursor.isAfterLast()) {
                           Bookmark entry = new Bookmark();
                           int positionIndex = bookmarkCursor.getColumnIndex("_position");
                           entry.position = positionIndex >= 0 ? bookmarkCursor.getInt(positionIndex) : -1;
                           int labelIndex = bookmarkCursor.getColumnIndex("_label");
                           entry.label = Bookmark.copyString(labelIndex >= 0 ? bookmarkCursor.getString(labelIndex) : null);
                           int colorIndex = bookmarkCursor.getColumnIndex("_color");
                           entry.color = colorIndex >= 0 ? bookmarkCursor.getInt(colorIndex) : -1;
                           int updateIndex;
                           entry.updateDate = Bookmark.copyDate(new Date((updateIndex = bookmarkCursor.getColumnIndex("_update_date")) >= 0 ? bookmarkCursor.getLong(updateIndex) : -1L));
                           int registrationIndex;
                           entry.registrationDate = Bookmark.copyDate(new Date((registrationIndex = bookmarkCursor.getColumnIndex("_registration_date")) >= 0 ? bookmarkCursor.getLong(registrationIndex) : -1L));
                           int versionIndex = bookmarkCursor.getColumnIndex("_viewer_version");
                           entry.viewerVersion = versionIndex >= 0 ? bookmarkCursor.getInt(versionIndex) : -1;
                           bookmarks.add(entry);
                           bookmarkCursor.moveToNext();
                        }

                        bookmarkCursor.close();
                     } else {
                        bookmarkCursor.close();
                        bookmarks = null;
                     }
                  } else {
                     bookmarks = null;
                  }

                  if(bookmarks != null) {
                     // continue the bookmark colour cycle after the colour of the last saved bookmark
                     if(BookmarkStore.lastColorIndex == -1) {
                        // lastColorIndex -1 means the cycle has not started. It then continues
                        // after the colour of the most recently loaded bookmark and wraps after
                        // index 9; an unknown colour restarts at 0. Example: a last colour at
                        // index 9 gives 0, one at index 3 gives 4.
                        ArrayList saved = BookmarkStore.loadBookmarks(activity, contentPath, contentId, subContentId, contentSize, false);
                        Integer colorIndex;
                        if(saved.size() > 0) {
                           Bookmark last = (Bookmark)KindedJsonParser.getFromEnd(1, saved);
                           colorIndex = Bookmark.colorToIndex.get(last.color);
                        } else {
                           colorIndex = null;
                        }

                        if(colorIndex != null) {
                           int next = BookmarkStore.lastColorIndex = colorIndex.intValue() + 1;
                           int[] colors = Bookmark.colorValues;
                           if(next > 9) {
                              BookmarkStore.lastColorIndex = 0;
                           }
                        } else {
                           BookmarkStore.lastColorIndex = 0;
                        }
                     }

                     int size = bookmarks.size();
                     int i = 0;
                     while(i < size) {
                        Bookmark entry = bookmarks.get(i);
                        ++i;
                        int version = entry.viewerVersion;
                        BookmarkDatabase database = BookmarkDatabase.INSTANCE;
                        // Bookmarks saved with viewer version below 2 are deleted by registration
                        // time and added again as version 2 with the next colour of the cycle, and
                        // a bookshelf record is inserted for each; newer ones are left alone.
                        if(version < 2) {
                           Long registrationTime = Bookmark.copyDate(entry.registrationDate).getTime();
                           String deleteSelection = String.format("%s = ? AND %s = ? AND %s = %d AND %s = %d", "_content_id", "_sub_content_id", "type", typeBookmark, "_registration_date", registrationTime);
                           BookmarkDatabase.getInstance(activity);
                           BookmarkDatabase.database.delete("bookmarks", deleteSelection, new String[]{contentId, subContentId});
                           entry.viewerVersion = 2;
                           entry.color = Bookmark.colorValues[BookmarkStore.lastColorIndex];
                           BookmarkStore.addBookmark(activity, contentId, subContentId, entry);
                           BookmarkRecord builder = new BookmarkRecord();
                           String label = String.valueOf(entry.position);
                           TextItem item = builder.data;
                           item.text = label;
                           builder.setPercent((int)PositionFormatter.calculatePercent(entry.position, contentSize));
                           item.position = entry.color;
                           item.contentType = "MCBook";
                           bookshelf.insertBookmark(builder);
                           int colorIndex = BookmarkStore.lastColorIndex;
                           if(colorIndex < 9) {
                              ++colorIndex;
                              BookmarkStore.lastColorIndex = colorIndex;
                           } else {
                              BookmarkStore.lastColorIndex = 0;
                           }
                        }
                     }
                  }

                  String markerContentPath = activity.contentPath;
                  String markerContentId = activity.contentId;
                  String markerSubContentId = activity.getContentDirPath();
                  int markerContentSize = activity.getContentSize2();
                  int markerVersion = MarkerStore.NONE;
                  String markerSelection = "_content_id = ? AND _sub_content_id = ?";
                  BookmarkDatabase.getInstance(activity);
                  Cursor markerCursor = BookmarkDatabase.database.query("markers", null, markerSelection, new String[]{markerContentId, markerSubContentId}, null, null, "_registration_date");
                  ArrayList<Highlighter> highlighters;
                  if(markerCursor != null) {
                     if(markerCursor.getCount() != 0) {
                        markerCursor.moveToFirst();
                        highlighters = new ArrayList<>();
                        while(!markerCursor.isAfterLast()) {
                           Highlighter highlighter = new Highlighter();
                           int startIndex = markerCursor.getColumnIndex("_start_position");
                           highlighter.startPosition = startIndex >= 0 ? markerCursor.getInt(startIndex) : -1;
                           int endIndex = markerCursor.getColumnIndex("_end_position");
                           highlighter.endPosition = endIndex >= 0 ? markerCursor.getInt(endIndex) : -1;
                           int colorIndex = markerCursor.getColumnIndex("_color");
                           int color;
                           if(colorIndex >= 0) {
                              color = markerCursor.getInt(colorIndex);
                           } else {
                              color = -1;
                           }

                           // Subtracting -16777216 adds 0x01000000, which strips the alpha byte of
                           // an opaque colour. Example: 0xFF112233 becomes 0x00112233, and the -1
                           // read for a missing column becomes 0x00FFFFFF.
                           if(color >= -16777216) {
                              color -= -16777216;
                           }

                           highlighter.setColor(color);
                           int textIndex = markerCursor.getColumnIndex("_text");
                           highlighter.text = Highlighter.copyString(textIndex >= 0 ? markerCursor.getString(textIndex) : null);
                           int commentIndex = markerCursor.getColumnIndex("_comment");
                           highlighter.comment = Highlighter.copyString(commentIndex >= 0 ? markerCursor.getString(commentIndex) : null);
                           int nicknameIndex = markerCursor.getColumnIndex("_nickname");
                           highlighter.nickName = Highlighter.copyString(nicknameIndex >= 0 ? markerCursor.getString(nicknameIndex) : null);
                           int shareIndex = markerCursor.getColumnIndex("_share_flag");
                           highlighter.shareFlag = shareIndex >= 0 ? markerCursor.getInt(shareIndex) : -1;
                           int updateIndex;
                           highlighter.updateDate = Highlighter.copyDate(new Date((updateIndex = markerCursor.getColumnIndex("_update_date")) >= 0 ? markerCursor.getLong(updateIndex) : -1L));
                           int registrationIndex;
                           highlighter.registrationDate = Highlighter.copyDate(new Date((registrationIndex = markerCursor.getColumnIndex("_registration_date")) >= 0 ? markerCursor.getLong(registrationIndex) : -1L));
                           int versionIndex = markerCursor.getColumnIndex("_viewer_version");
                           highlighter.viewerVersion = versionIndex >= 0 ? markerCursor.getInt(versionIndex) : -1;
                           highlighters.add(highlighter);
                           markerCursor.moveToNext();
                        }

                        markerCursor.close();
                     } else {
                        markerCursor.close();
                        highlighters = null;
                     }
                  } else {
                     highlighters = null;
                  }

                  if(highlighters != null) {
                     BookshelfStore markerShelf = new BookshelfStore(activity);
                     markerShelf.setContent(markerContentPath);
                     int size = highlighters.size();
                     int i = 0;
                     while(i < size) {
                        Highlighter highlighter = highlighters.get(i);
                        ++i;
                        int version = highlighter.viewerVersion;
                        BookmarkDatabase database = BookmarkDatabase.INSTANCE;
                        // Markers saved with viewer version below 2 are deleted by registration
                        // date, saved again as version 2, and added to the bookshelf with their
                        // start, end, percentage, comment and colour.
                        if(version < 2) {
                           String deleteSelection = String.format("%s = ? AND %s = ? AND %s = %d", "_content_id", "_sub_content_id", "_registration_date", Long.valueOf(Highlighter.copyDate(highlighter.registrationDate).getTime()));
                           BookmarkDatabase.getInstance(activity);
                           BookmarkDatabase.database.delete("markers", deleteSelection, new String[]{markerContentId, markerSubContentId});
                           highlighter.viewerVersion = 2;
                           MarkerStore.save(activity, markerContentId, markerSubContentId, highlighter);
                           Mark mark = new Mark();
                           String startLabel = String.valueOf(highlighter.startPosition);
                           EntryRecord record = mark.data;
                           record.name = startLabel;
                           record.author = String.valueOf(highlighter.endPosition);
                           mark.setNumericId((int)PositionFormatter.calculatePercent(highlighter.startPosition, markerContentSize));
                           record.isbn = Highlighter.copyString(highlighter.comment);
                           record.pageCount = highlighter.color;
                           record.contentType = "MCBook";
                           markerShelf.insertEntry(mark);
                        }
                     }
                  }

                  String lastContentPath = activity.contentPath;
                  activity.getContentDirPath();
                  Bookmark lastPosition = BookmarkStore.loadLastPosition(activity, lastContentPath);
                  if(lastPosition != null) {
                     // A last position stored only as a percentage is converted to a text number.
                     // Example: 25 % of 8000 gives 2000. With no saved position reading starts at
                     // text 0.
                     if(lastPosition.position < 0) {
                        lastPosition.position = Math.round((float)lastPosition.percentPosition * activity.getContentSize2() / 100.0F);
                     }

                     // While viewState is still 3, loadSheetAsync refuses to run, so this jump
                     // cannot load a sheet itself; message 4 lays out at jumpTextNo.
                     sheetView.jumpToText(lastPosition.position, true);
                  } else {
                     sheetView.jumpToText(0, true);
                  }

                  activity.reloadBookmarks();
                  activity.reloadHighlighters();
               }

               view.viewHandler.sendEmptyMessage(4);
               return;
            }

            // Message 4 finishes startup: with viewState 5 and a pending jump to at least text 0,
            // the requested parameters install the animator and a mode 4 layout loads the sheet
            // with CurrentPageTask.
            if(what == 4) {
               view.viewState = 5;
               view.jumpPending = true;
               if(view.jumpTextNo < 0) {
                  view.jumpTextNo = 0;
               }

               view.applyParams(view.requestedParams);
               view.loadSheetAsync(4, new CurrentPageTask(view));
            }
         }
      }
   }

   /**
    * onPageUpdateStart is called when a forward turn is asked for on the last page; onPageUpdated
    * after each refresh that needs no reload, with the sheet number, currentPageNo as lastSheetNo
    * and the top text number.
    */
   public interface PageUpdateListener {
      void onPageUpdateStart();

      void onPageUpdated(SheetView view, int sheetNo, int lastSheetNo, int topTextNo);
   }

   /**
    * Declares no methods; ViewHandler casts the listener to MainActivity to run the startup
    * migration.
    */
   public interface PreDrawListener {
   }
}
