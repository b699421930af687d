/*
 * A View that shows one page bitmap taken from DataStore's shared page cache, with a zoom ratio
 * (scale) and a scroll offset (ox, oy), and draws an overlay layer of bookmark icons, comment
 * icons, marker areas, selection areas and selection triangles on top. Each overlay item carries
 * an actionType code that onDraw and the removal methods switch on. The pan and zoom methods clamp
 * the new offset. Some of them set drawStocked and invalidate, so onDraw paints the stocked image.
 * The others redraw the page bitmap at once through DataStore.drawDotbookEx and postInvalidate.
 * Nothing is drawn until setViewPos gives a non-negative position.
 */
package jp.co.gartevex.ttt.luna;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.Tlog;

/**
 * 書籍を表示するためのビュークラス
 */
public class BookView extends View {
  private static final Tlog log = new Tlog("BookView");
  /** 第Ｘ引数のインデックスが表示するページなのか */
  public int absOffset = -1;
  /** 第Ｘ引数のインデックスが表示するページなのか */
  public int pageindex = -1;
  /** 表示しているＸ引数のインデックスがviewerIndicesの中では何番目に表示されている画面なのか */
  private int view_pos = -1;
  /**
   * Zoom ratio, where 1 is unzoomed. Markers, selection areas and triangles, and comment icons
   * outside comic mode, are drawn only when it is exactly 1.0.
   */
  private float scale = 1;
  /**
   * Offsets of the visible window into the scaled page, in pixels. The pan and zoom methods first
   * clamp them to at least 0, then pull them back so the window ends inside the scaled page.
   */
  private float ox = 0;
  private float oy = 0;
  /** キャッシュに表示されているイメージを表示中かどうか */
  private boolean drawStocked = false;
  // 選択エリア、ブックマークマーク、コメントマーク等を表示する透明レイヤー。
  private TTTOverlayLayer overlayLayer = new TTTOverlayLayer();
  // 選択カーソル
  protected Bitmap triangleDown = null;
  protected Bitmap triangleUp = null;
  protected Bitmap triangleRight = null;
  protected Bitmap triangleLeft = null;
  /**
   * Set by addSelectionTriangleToOverlayLayer. setUpTriangleImage decodes nothing while it is
   * null.
   */
  protected Resources resource = null;

  /**
   * コンストラクタ
   * @param context
   */
  public BookView(Context context) {
    super(context);
  }

  /**
   * 指定したオフセットのページを表示する
   * @param target_offset
   */
  public void ShowPageOffset(int target_offset) {
    // Selects the part that holds the offset and sets target_offset, so reflowDotbook sees the
    // target. Only then is the page containing the offset looked up.
    DataStore.setCurrentPart(DataStore.dotbook.getPartIndex(target_offset));
    DataStore.dotbook.target_offset = target_offset;
    DataStore.reflowDotbook();
    // 目的のオフセットが表わしているページを取得
    DataStore.dotbook.target_offset = -1;
    int page = DataStore.dotbook.findPage(target_offset);
    // An offset that findPage cannot place (-1) falls back to the first page.
    page = page == -1 ? 0 : page;
    this.setPage(page, true);
  }

  /**
   * ブックマークアイコンを表示させる
   * @param bookmark
   * @param width
   */
  public void addBookmarkIconToOverlayLayer(TTTBookmark bookmark, int width) {
    TTTOverlayItem i = new TTTOverlayItem();
    i.actionType = 1; // ブックマークアイコン
    i.itemID = overlayLayer.generateItemID();
    i.content = bookmark; // このブックマークオブジェクトを識別キーとする。
    i.color = bookmark.getIconColor();
    i.colorID = bookmark.getIconColorID();                                                               // ブックマークの色ID
    if( DataStore.comicmode ){
        // The drawable is picked by adding colorID to a base resource ID, so the colour variants
        // must have consecutive resource IDs.
        i.drawResourceID = R.drawable.v_t_bkmk0_h + i.colorID;
    } else {
        i.drawResourceID = R.drawable.v_t_bkmkn0 + i.colorID;                                            // ブックマークのアイコン表示を色ＩＤ対応にする
    }
    // The icon sits at the top-right corner with a 3dp margin. If toPix(3) gives 9, width is 1080
    // and the icon is 60x60, then the bounds are left 1011, top 9, right 1071, bottom 69.
    int f = TTTDip.toPix(3);
    Rect rect = new Rect();
    // Decoded only to measure the icon and recycled at the end. onDraw decodes it again from
    // drawResourceID.
    Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), i.drawResourceID);
    rect.top += f;
    rect.left = width - bmp.getWidth() - f;
    rect.bottom = bmp.getHeight() + f;
    rect.right = width - f;
    i.bounds = rect;
    overlayLayer.addItem(i);
    
    bmp.recycle();
  }

  /**
   * コメントアイコンを表示させる
   * @param comment        キーとして登録するオプジェクト
   * @param selectStartX   選択範囲始点Ｘ座標
   * @param selectStartY   選択範囲始点Ｙ座標
   * @param selectEndY     選択範囲終点Ｙ座標
   */
  public void addCommentIconToOverlayLayer(TTTComment comment, int selectStartX, int selectStartY, int selectEndY) {
    TTTOverlayItem i = new TTTOverlayItem();
    i.actionType = 2; // コメントアイコン
    i.itemID = overlayLayer.generateItemID();
    i.content = comment; // このコメントオブジェクトを識別キーとする。
    i.color = comment.getIconColor();
    i.colorID = comment.getIconColorID();                                                     // コメントの色ID
    if( DataStore.comicmode ){
        i.drawResourceID = R.drawable.v_t_cmnt0_h + i.colorID;
    } else {
        i.drawResourceID = R.drawable.v_cmnt_icon0 + i.colorID;                               // コメントのアイコン表示を色ＩＤ対応にする
    }
    int f = TTTDip.toPix(3);
    Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), i.drawResourceID);
    // Comic mode with items already present: the icon goes one icon-width left of the top-right
    // slot. With screen_width 1080, a 60px icon and a margin of 9, left = 1080-120-9 = 951 and
    // right = 1080-9-60 = 1011.
    if( DataStore.comicmode && overlayLayer.size() != 0 ){
        // 既にアイテムが存在する場合、その左隣に追加する。
        int margin = TTTDip.toPix(3);
        Rect rect = new Rect();
        bmp = BitmapFactory.decodeResource(this.getResources(), i.drawResourceID);
        rect.top += margin;
        rect.left = DataStore.screen_width - bmp.getWidth()*2 - margin;
        rect.bottom = bmp.getHeight() + margin;
        rect.right = DataStore.screen_width - margin - bmp.getWidth();
        i.bounds = rect;
        overlayLayer.addCommentItem(i);
    } else if( DataStore.comicmode ){
        // 既にアイテムが存在していない場合、画面右上に追加する。
        int margin = TTTDip.toPix(3);
        Rect rect = new Rect();
        bmp = BitmapFactory.decodeResource(this.getResources(), i.drawResourceID);
        rect.top += margin;
        rect.left = DataStore.screen_width - bmp.getWidth() - margin;
        rect.bottom = bmp.getHeight() + margin;
        rect.right = DataStore.screen_width - margin;
        i.bounds = rect;
        overlayLayer.addCommentItem(i);
    } else {
        Rect rect = new Rect();
        // In vertical text the icon's left edge sits at selectStartX. Bottom is first set to
        // selectEndY, then top = selectEndY-(h+f) and bottom = top+h, so the icon ends f pixels
        // above selectEndY.
        if (DataStore.currentMetaLayer.vertical) {
          rect.left = selectStartX;
          rect.right = selectStartX + bmp.getWidth();
          rect.bottom = selectEndY;
          rect.top = rect.bottom - (bmp.getHeight() + f);
          rect.bottom = rect.top + bmp.getHeight();
        } else {
          // In horizontal text the icon hugs the right screen edge, inset by f, with its top at
          // selectStartY.
          rect.left = DataStore.screen_width - (bmp.getWidth() + f);
          rect.right = rect.left + bmp.getWidth();
          rect.top = selectStartY;
          rect.bottom = selectStartY + bmp.getHeight();
        }
        i.bounds = rect;
        overlayLayer.addCommentItem(i);
    }
    bmp.recycle();
  }
  
  /**
   * マーカーエリアを表示させる
   * @param marker
   * @param rects
   * @param color
   */
  public void addMarkerAreaToOverlayLayer(TTTMarker marker, Rect[] rects, int color) {
    // Adds one type-6 item per rectangle, all sharing the same marker as content, so removal by
    // the marker's index drops every rectangle of that marker. An empty array adds nothing.
    for (int i = 0; i < rects.length; i++) {
      TTTOverlayItem item = new TTTOverlayItem();
      item.actionType = 6; // マーカーエリア
      item.itemID = overlayLayer.generateItemID();
      item.color = color;
      item.bounds = rects[i];
      item.content = marker; // このマーカーオブジェクトを識別キーとする。
      overlayLayer.addItem(item);
    }
  }

  /**
   * 選択範囲を表示する
   * @param rects
   * @param color
   */
  public void addSelectionAreaToOverlayLayer(Rect[] rects, int color) {
    // One type-4 item per rectangle with no content. removeSelectionAreaFromOverlayLaer removes
    // them all together.
    for (int i = 0; i < rects.length; i++) {
      TTTOverlayItem item = new TTTOverlayItem();
      item.actionType = 4; // 選択エリア
      item.itemID = overlayLayer.generateItemID();
      item.color = color;
      item.bounds = rects[i];
      overlayLayer.addItem(item);
    }
  }

  /**
   * 選択範囲の始点/終点を表示する。
   * @param context
   * @param startP
   * @param endP
   * @param wValue   0 のときは左右向きの三角形、それ以外は上下向きの三角形を使う
   * @param addMode  0x1 で始点、0x4 で終点を追加する
   */
  public void addSelectionTriangleToOverlayLayer( Context context, Point startP, Point endP, int wValue, int addMode) {
    int width, height;
    int startx, starty;
    int endx, endy;

    // Stored so setUpTriangleImage can decode the triangles. If that still returns false, no
    // triangle is added.
    resource = context.getResources();
    if (this.setUpTriangleImage()) {
      // A wValue of 0 uses left and right triangles. The start triangle's left edge is at
      // startP.x, centred on startP.y. With a 30x40 image and startP (100,200), its bounds are
      // (100,180,130,220). The end triangle's right edge is at endP.x.
      if( wValue == 0 ){
        // 始点の画像
        width = this.triangleLeft.getWidth();
        height = this.triangleLeft.getHeight();
        startx = startP.x;
        starty = startP.y - height / 2;
        TTTOverlayItem startItem = new TTTOverlayItem();
        startItem.actionType = 5; // 選択用三角形
        // what 0 marks the start handle and what 1 the end handle. getHitTriangle returns this
        // value.
        startItem.what = 0;
        startItem.bounds = new Rect( startx, starty,startx + width,starty + height);
        startItem.content = this.triangleLeft;
        startItem.itemID = overlayLayer.generateItemID();
        // Both items are built and given IDs either way. Only the ones whose addMode bit is set
        // (0x1 start, 0x4 end) enter the layer.
        if (( addMode & 0x1) == 0x1) {
          overlayLayer.addItem(startItem);
        }

        // 終点の画像
        width = this.triangleRight.getWidth();
        height = this.triangleRight.getHeight();
        endx = endP.x - width;
        endy = endP.y - height / 2;
        TTTOverlayItem endItem = new TTTOverlayItem();
        endItem.actionType = 5;
        endItem.what = 1;
        endItem.bounds = new Rect( endx, endy,endx + width,endy + height);
        endItem.content = this.triangleRight;
        endItem.itemID = overlayLayer.generateItemID();
        if (( addMode & 0x4) == 0x4) {
          overlayLayer.addItem(endItem);
        }
      }  else {
        // 始点の画像
        width = this.triangleDown.getWidth();
        height = this.triangleDown.getHeight();
        startx = startP.x - width / 2;
        starty = startP.y - height;
        TTTOverlayItem item = new TTTOverlayItem();
        item.actionType = 5;
        item.what = 0;
        item.bounds = new Rect( startx, starty,startx + width,starty + height);
        item.content = this.triangleDown;
        item.itemID = overlayLayer.generateItemID();
        if (( addMode & 0x1) == 0x1) {
          overlayLayer.addItem(item);
        }

        // 終点の画像
        width = this.triangleUp.getWidth();
        height = this.triangleUp.getHeight();
        endx = endP.x - width / 2;
        endy = endP.y;
        TTTOverlayItem item2 = new TTTOverlayItem();
        item2.actionType = 5;
        item2.what = 1;
        item2.bounds = new Rect( endx, endy,endx + width,endy + height);
        item2.content = this.triangleUp;
        item2.itemID = overlayLayer.generateItemID();
        if (( addMode & 0x4) == 0x4) {
          overlayLayer.addItem(item2);
        }
      }
    }
  }

  /**
   * ポジションを変更する。
   * @param x
   * @param y
   */
  public void changePos(float x, float y) {
    // A position equal to the last stored one is ignored. x and y act as deltas subtracted from
    // the current offset.
    if (DataStore.prevX == x && DataStore.prevY == y) {
      return;
    }
    DataStore.setStorePos(x,y);

    // 画面サイズ取得
    int sh = DataStore.screen_height;

    // 拡大率
    int dw = DataStore.getViewWidth();
    int dh = DataStore.getViewHeight();
    int cur_w = (int) (dw * scale);
    int cur_h = (int) (dh * scale);

    // Example: view width 1080 at scale 2 gives cur_w 2160. With ox 1000 and x -200, _ox is 1200
    // and lx is 2280, which is over 2160, so x becomes 1200-120 = 1080. Vertically, screen_height
    // is checked against the scaled view height.
    float _ox = ox - x;
    float _oy = oy - y;

    x = (int) _ox;
    y = (int) _oy;

    // イメージ座標範囲データチェック
    if (x < 0) {
      x = 0;
    }
    if (y < 0) {
      y = 0;
    }

    int ly = (int) y + sh;
    int lx = (int) x + dw;

    // イメージ座標範囲データチェック
    if (ly > cur_h) {
      y -= (ly - cur_h);
    }
    if (lx > cur_w) {
      x -= (lx - cur_w);
    }

    ox = x;
    oy = y;
    // Lets onDraw paint the stocked image instead of rebuilding the page bitmap.
    drawStocked = true;
    invalidate();
  }

  /**
   * ポジションを変更する。(トラックボール用)
   * @param x
   * @param y
   */
  public void changePosByTrackBall(float x, float y) {
    // Same clamping as changePos, but without the check that skips a repeated position.
    DataStore.setStorePos( x,y);

    // 画面サイズ取得
    int sh = DataStore.screen_height;

    // 拡大率
    int dw = DataStore.getViewWidth();
    int dh = DataStore.getViewHeight();
    int cur_w = (int) (dw * scale);
    int cur_h = (int) (dh * scale);

    float _ox = ox - x;
    float _oy = oy - y;

    x = (int)_ox;
    y = (int)_oy;

    // イメージ座標範囲データチェック
    if( x < 0 ){ x = 0;}
    if( y < 0 ){ y = 0;}

    int ly = (int) y + sh;
    int lx = (int) x + dw;
    if (ly > cur_h){ y -= (ly - cur_h);}
    if (lx > cur_w){ x -= (lx - cur_w);}

    ox = x;
    oy = y;

    drawStocked = true;
    invalidate();
  }

  //	ポジションを変更して再描画
  public void changePosWithReDraw(float x, float y) {

	  // Same offset clamping as changePos, but the page bitmap is redrawn right away at the new
	  // offset and scale. drawStocked is cleared so onDraw blits that fresh bitmap. postInvalidate
	  // allows the call off the UI thread.
	  DataStore.setStorePos( x,y);

    // 画面サイズ取得
    int sh = DataStore.screen_height;

    // 拡大率
    int dw = DataStore.getViewWidth();
    int dh = DataStore.getViewHeight();
    int cur_w = (int) (dw * scale);
    int cur_h = (int) (dh * scale);

    float _ox = ox - x;
    float _oy = oy - y;

    x = (int)_ox;
    y = (int)_oy;

    // イメージ座標範囲データチェック
    if( x < 0 ){ x = 0;}
    if( y < 0 ){ y = 0;}

    int ly = (int) y + sh;
    int lx = (int) x + dw;
    if (ly > cur_h){ y -= (ly - cur_h);}
    if (lx > cur_w){ x -= (lx - cur_w);}

    ox = x;
    oy = y;

    Bitmap bmp = DataStore.getPageBitmaps(view_pos, pageindex);
    DataStore.drawDotbookEx(bmp, pageindex, ox, oy, scale);
    drawStocked = false;
    postInvalidate();
  }

  public void changeScaleAndPos( float x, float y, float ratio)
  {
    // Zooms about the point (x, y) and skips a call identical to the previous position and ratio.
    // px and py are that point in scaled-page coordinates.
    if (DataStore.prevX == x && DataStore.prevY == y && DataStore.prevRatio == ratio) {
      return;
    }
    DataStore.setStorePos( x,y);
    DataStore.prevRatio = ratio;
    int curW = (int)(DataStore.getViewWidth() * scale);
    int curH = (int)(DataStore.getViewHeight() * scale);
    int newW = (int)(curW * (ratio / scale));
    int newH = (int)(curH * (ratio / scale));
    int px = (int)(x + ox);
    int py = (int)(y + oy);

    // The offset grows by how far the point moves when rescaled, so the same content stays under
    // it. With scale 1, ratio 2, ox 0 and x 300: px is 300, nx = 0+600-300 = 300, and page point
    // 600 shows at screen x 300 again.
    int nx = (int) ox + ((int)(px * (ratio / scale)) - px);
    int ny = (int) oy + ((int)(py * (ratio / scale)) - py);
    if (nx < 0) {
      nx = 0;
    }
    if (ny < 0) {
      ny = 0;
    }

    // The clamp is against screen_width and screen_height, and newW is about the view width times
    // ratio.
    if ((nx + DataStore.screen_width) > newW) {
      nx -= (nx + DataStore.screen_width) - newW;
    }

    if ((ny + DataStore.screen_height) > newH) {
      ny -= (ny + DataStore.screen_height) - newH;
    }

    scale = ratio;
    ox = nx;
    oy = ny;
    drawStocked = true;
    if (oy == 0) {
      oy = 0;
    }

    invalidate();
  }

  public void  changeScaleAndPosWithReDraw( float x, float y, float ratio)
  {
    // Same zoom-about-a-point arithmetic as changeScaleAndPos, with no repeat check. The page is
    // redrawn immediately rather than through the stocked image.
    DataStore.setStorePos( x,y);
    DataStore.prevRatio = ratio;
    int curW = (int)(DataStore.getViewWidth() * scale);
    int curH = (int)(DataStore.getViewHeight() * scale);
    int newW = (int)(curW * (ratio / scale));
    int newH = (int)(curH * (ratio / scale));
    int px = (int)(x + ox);
    int py = (int)(y + oy);

    int nx = (int) ox + ((int)(px * (ratio / scale)) - px);
    int ny = (int) oy + ((int)(py * (ratio / scale)) - py);
    if (nx < 0) {
      nx = 0;
    }
    if (ny < 0) {
      ny = 0;
    }

    if ((nx + DataStore.screen_width) > newW) {
      nx -= (nx + DataStore.screen_width) - newW;
    }

    if ((ny + DataStore.screen_height) > newH) {
      ny -= (ny + DataStore.screen_height) - newH;
    }

    scale = ratio;
    ox = nx;
    oy = ny;

    Bitmap bmp = DataStore.getPageBitmaps(view_pos, pageindex);
    DataStore.drawDotbookEx(bmp, pageindex, ox, oy, scale);
    drawStocked = false;
    postInvalidate();
  }




  /**
   * Larger of the view's width and height, times scale. For a 1080x1920 view at scale 1.5 this
   * gives 2880.
   */
  public int getCurSize() {
    int dw = DataStore.getViewWidth();
    int dh = DataStore.getViewHeight();
    if (dw < dh) {
      return (int) (dh * scale);
    } else {
      return (int) (dw * scale);
    }
  }

  /**
   * Same as getCurSize but unscaled.
   */
  public int getCurSizeOrg() {
    int dw = DataStore.getViewWidth();
    int dh = DataStore.getViewHeight();
    if (dw < dh) {
      return dh;
    } else {
      return dw;
    }
  }

  /**
   * Each item's bounds are grown by 10dp on every side, edges included. The result is the what
   * value (0 start, 1 end) of the first type-5 item hit, or -1 for none.
   */
  public int getHitTriangle( int x, int y)
  {
    // タッチされた位置が選択用三角形の近くかどうかを判定する
    int cnt = overlayLayer.size();
    int edge = TTTDip.toPix(10);
    for( int i = 0; i < cnt; i++ ) {
      TTTOverlayItem item = overlayLayer.getItem(i);
      Rect r = new Rect( item.bounds.left - edge,
                         item.bounds.top - edge,
                         item.bounds.right + edge,
                         item.bounds.bottom + edge);
      if( item.actionType == 5 &&
          r.left <= x && x <= r.right &&
          r.top <= y && y <= r.bottom ) {
        return item.what;
      }
    }
    return -1;
  }

  public int getOX() {
    return (int) (ox);
  }

  public int getOY() {
    return (int) (oy);
  }

  public int getPage() {
    return absOffset;
  }

  public int getViewPos() {
    return view_pos;
  }
  public void  initOverlayLayer(){
    overlayLayer.initiate();
  }
  
  public void  initParam()
  {
    view_pos = -1;
    scale = 1.0f;
    ox = 0;
    oy = 0;
    drawStocked = false;
  }

  /**
   * Returns false when a move by x would push the offset to 0 or below with direction 0, or put
   * the right edge at or past the scaled width with direction 1. Any other direction value gives
   * true.
   */
  public boolean isMoveX(float x, int direction) {
    boolean r = true;
    // ページブロック内の最大サイズ取得
    int dw = DataStore.getViewWidth();
    int cur_w = (int) (dw * scale);

    // 加算 X座標取得
    int _ox = (int) (ox - x);

    if (_ox <= 0 && direction == 0) {
      r = false;
    } else if ((_ox + dw) >= cur_w && direction == 1){
      r = false;
    }

    return r;
  }

  /**
   * Finds the first comment icon (type 2) whose bounds contain the point and returns its content's
   * correspondingIndexAtSyncModule, or -1. Rect.contains excludes the right and bottom edges.
   */
  public int isTapedOnCommentIcon(int x, int y) {
    int idx = -1;
    int cnt = overlayLayer.size();
    for( int i = 0; i < cnt; i++ ) {
      TTTOverlayItem item = overlayLayer.getItem(i);
      if( item.actionType == 2 ){
        if( item.bounds.contains(x, y)) {
          // クリックされたコメントのindexを渡す。
          TTTMarker marker = (TTTMarker)item.content;
          idx = marker.correspondingIndexAtSyncModule;
          break;
        }
      }
    }
    return idx;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (view_pos < 0) {
      return;
    }

    // The stocked path runs once per flag set. Otherwise the cached page bitmap is blitted at the
    // origin. A null bitmap returns early, so the overlay is also skipped.
    if( drawStocked == true ) {
      // スケール変更かつイメージキャッシュにある場合
      DataStore.drawStockedImageEx(canvas, this.pageindex, ox, oy, scale);
      drawStocked = false;
    } else {
      Bitmap bmp = DataStore.getPageBitmaps(view_pos, pageindex);
      if (bmp == null) {
        return;
      }
      canvas.drawBitmap(bmp, 0, 0, null);
    }

    // アイコンやマーカーなどを描画する
    if (overlayLayer.size() > 0) {
      // Items are drawn in layer order, so later items end up on top. destRect keeps left and top
      // at 0, making it the whole icon as the source rectangle, which is then scaled into the
      // item's bounds.
      TTTOverlayItem item = null;
      Paint paint = new Paint();
      Rect destRect = new Rect();
      Rect markerRect = new Rect();
      Bitmap bmp = null;

      for (int i = 0; i < overlayLayer.size(); i++) {
        item = overlayLayer.getItem(i);
        switch( item.actionType ) {
          case 1:
            bmp = BitmapFactory.decodeResource(this.getResources(), item.drawResourceID);
            destRect.right = bmp.getWidth();
            destRect.bottom = bmp.getHeight();
            markerRect = item.bounds;
            canvas.drawBitmap(bmp, destRect, markerRect, paint);
            break;
            
          case 2:
            // 等倍時またはコミックモードのときのみ描画する
            if( scale == 1.0 || DataStore.comicmode ){
                bmp = BitmapFactory.decodeResource(this.getResources(), item.drawResourceID);
                destRect.right = bmp.getWidth();
                destRect.bottom = bmp.getHeight();
                markerRect = item.bounds;
                canvas.drawBitmap(bmp, destRect, markerRect, paint);
            }
            break;
          case 6: {
            if (scale == 1.0) {
              paint.setColor(item.color);
              paint.setStyle(Paint.Style.FILL);
              markerRect = item.bounds;
              canvas.drawRect(markerRect, paint);
            }
            break;
          }
          case 4: {
            if (scale == 1.0) {
              paint.setColor(item.color);
              paint.setStyle(Paint.Style.FILL);
              markerRect = item.bounds;
              canvas.drawRect(markerRect, paint);
            }
            break;
          }
          case 5: {
            if (scale == 1.0) {
              bmp = (Bitmap) item.content;
              if( bmp == null || bmp.isRecycled() ) {
                this.setUpTriangleImage();
              }
              canvas.drawBitmap( bmp, item.bounds.left, item.bounds.top, null);
            }
            break;
          }
        }
      }
    }
  }

  /**
   * Removes every marker area and comment icon and keeps bookmarks, selections and triangles.
   * Stepping i back after a removal rechecks the item that moved into that slot.
   */
  public void  removeAllMarkersFromOverlayLayer(){
    // すべてのマーカーエリアとコメントアイコンを外す。
    for( int i = 0; i < overlayLayer.size(); i++ ) {
      if( overlayLayer.getItem(i).actionType == 6 ||
          overlayLayer.getItem(i).actionType == 2 ){
        overlayLayer.removeItem(i); --i;
      }
    }
  }

  public void removeCommentIconToOverlayLayer(int idx){
    // 何もしない
  }


  /**
   * Removes the marker areas and comment icons whose content has this index, reading both as
   * TTTMarker. Afterwards all selection triangles are also removed.
   */
  public void removeMarkerAreaFromOverlayLaerByCorrespondingIndexAtSyncModule( int idx ) {
    // オーバレイとして追加した、idxに等しいIDを削除
    for( int j = 0; j < overlayLayer.size(); j++ ){
      if(( overlayLayer.getItem(j).actionType == 6 ||
           overlayLayer.getItem(j).actionType == 2 )){
        TTTMarker marker = (TTTMarker)overlayLayer.getItem(j).content;
        if( marker.correspondingIndexAtSyncModule == idx ) {
          overlayLayer.removeItem(j);  --j;
        }
      }
    }

    this.removeSelectionTriangleFromOverlayLaer();
  }

  /**
   * Removes all selection areas, then all selection triangles.
   */
  public void removeSelectionAreaFromOverlayLaer() {
    // オーバーレイとして描画した、選択した文字範囲を削除する。
    for( int j = 0; j < overlayLayer.size(); j++ ){
      if( overlayLayer.getItem(j).actionType == 4 ) {
        overlayLayer.removeItem(j); --j;
      }
    }

    this.removeSelectionTriangleFromOverlayLaer();
  }

  public void removeSelectionTriangleFromOverlayLaer() {
    // オーバーレイとして描画した、選択用三角形を削除する。
    for( int j = 0; j < overlayLayer.size(); j++ ){
      if( overlayLayer.getItem(j).actionType == 5 ) {
        overlayLayer.removeItem(j); --j;
      }
    }
  }

  /**
   * 指定したページインデックスのページを表示する
   * @param page
   * @param isDrawStockImage
   */
  public void setPage(int page, boolean isDrawStockImage) {
    // The bitmap returned here is not kept. The call is made only for what getPageBitmaps does
    // inside DataStore.
    pageindex = page;
    if (isDrawStockImage) {
      DataStore.getPageBitmaps(view_pos, pageindex);
    }
  }

  // 選択を表す三角マークを用意する。
  public boolean setUpTriangleImage(){
    // Returns false while resource is unset. Each bitmap is decoded only when it is null or
    // recycled, so repeated calls reuse the loaded images.
    if( resource != null ){
      if( this.triangleDown == null || this.triangleDown.isRecycled() ){
        this.triangleDown = BitmapFactory.decodeResource( resource, R.drawable.v_t_select_start02);
      }
      if( this.triangleUp == null || this.triangleUp.isRecycled() ){
        this.triangleUp = BitmapFactory.decodeResource( resource, R.drawable.v_t_select_end02);
      }
      if( this.triangleRight == null || this.triangleRight.isRecycled() ){
        this.triangleRight = BitmapFactory.decodeResource( resource, R.drawable.v_t_select_end);
      }
      if( this.triangleLeft == null || this.triangleLeft.isRecycled() ){
        this.triangleLeft = BitmapFactory.decodeResource( resource, R.drawable.v_t_select_start);
      }
      return true;
    }
    return false;
  }
  /**
   * ビュー位置(画面上に表示されている何番目か)を設定する
   * @param n
   */
  public void setViewPos(int n) {
    // Moving to a view position also resets zoom to 1 and the offset to the origin.
    this.view_pos = n;
    this.scale = 1.0f;
    this.oy = 0;
    this.ox = 0;
  }
}
