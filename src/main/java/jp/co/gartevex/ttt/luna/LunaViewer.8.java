package jp.co.gartevex.ttt.luna;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.metalayer.TTTBaseMetaItem;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.Tlog;
import jp.co.gartevex.ttt.luna.quickaction.widget.TTTQuickActionViewWrapper;

public class LunaViewer extends ComponentActivity {

	/**ログ*/
	private static Tlog log = new Tlog(LunaViewer.class.getSimpleName());

	static PointF mid = new PointF();

	static private boolean requestRedrawOnResume = false;
	static private float reservedX = 0;
	static private float reservedY = 0;
	static private float reservedScale = 1;

	private GestureDetector m_clGestureDetector;
	private View v;
	private boolean isZooming = true;

	// 0: なし, 1: ドラッグ, 2: ピンチズーム
	private int mode = 0;
	/**
	 * Unlike start, this point is never moved during a drag. The swipe direction on release is
	 * measured from the original touch-down.
	 */
	private PointF movePageDetecStartPos = new PointF();
	private PointF start = new PointF();
	private float oldDist = 0f;
	private float curRatio = 1f;
	private BookView vc = null;
	private boolean zoom = false;
	private boolean ignoreuserinput = false;
	private long acceptEventTime = 0;
	
	private ViewFlipper vf;
	private View currentView;
	private boolean flipTap;
	boolean nowInSelectionMode = false;
	    boolean reSelect = false;
	    TTTMarker selectMarker;
	    int selMarkerStat;

	Rect[] selectionArea;
	int reservedSelectionStartX;
	int reservedSelectionStartY;
	private TTTQuickActionViewWrapper quickActionBar;
	final int selectionAreaColor;
	TrackBallPagingHandler trackBallPagingControl;

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// While a gesture redraw is running, events stamped before acceptEventTime are consumed.
		// Event times share the uptimeMillis base with line 262, so the comparison is consistent.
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
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				boolean isHit = false;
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
							// Triangle 0 maps to the first rectangle; any other triangle maps to
							// the last.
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
						// With a single rectangle, the anchor goes to the corner away from the
						// nearest edge. It is inset by 2 px so the anchor point lies inside the
						// rectangle.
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

						// The anchor is set here, and the following moves run in selection mode
						// from it.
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
					float x = adjustEventX(event.getX());
					float y = adjustEventY(event.getY());
					float gapx = start.x <= x ? x-start.x : start.x-x;
					float gapy = start.y <= y ? y-start.y : start.y-y;
					// Drag distance is the larger of the x and y gaps. For example, a move of (6,
					// 12) from start gives 12, which is over 10, so dragging begins.
					float nextDist = gapx >= gapy ? gapx : gapy;

					oldDist = nextDist;

					if (oldDist > 10f) {
						mode = 1;
					}
				}

				if (mode == 1 && isScroll()) {
					float dX = adjustEventX(event.getX()) - start.x;
					float dY = adjustEventY(event.getY()) - start.y;

					vc = (BookView)vf.getCurrentView();
					vc.changePos(dX, dY);

					// 画面再描画用パラメータのセット
					requestRedrawOnResume = true;
					reservedX = dX;
					reservedY = dY;
					// A drag stores scale 0, while a pinch stores curRatio, which is never below
					// 1, so the two cases can be told apart.
					reservedScale = 0;

					start.x = adjustEventX(event.getX());
					start.y = adjustEventY(event.getY());
				} else if (mode == 2) {
					float curSize = (float)vc.getCurSize();
					float sizeOrg = (float)vc.getCurSizeOrg();

					// The pinch change since the last move is scaled by the current ratio and
					// added to the current size, then divided by the original size. For example,
					// spacing 300, oldDist 250, curRatio 1 and sizes 1000/1000 give 1.05; growing
					// multiplies by 1.01 to give 1.0605, and the result is clamped to the range 1
					// to maxScale.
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

					// oldDist is refreshed on every move so the next step uses only the new change
					// in spacing.
					oldDist = spacing(event);
					if (oldDist > 10f) {
						midPoint(mid, event);
						mode = 2;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			    requestRedrawOnResume = false;

			    float x = adjustEventX(event.getX());
			    float y = adjustEventY(event.getY());
			    if (mode == 1 && isScroll()) {
			        float dX = x - start.x;
			        float dY = y - start.y;
			        vc = (BookView)vf.getCurrentView();
			        // In comic mode with viewmode 1 and no zoom, the released drag position is not
			        // redrawn.
			        if (!DataStore.comicmode
						|| DataStore.viewmode != 1 || zoom) {
			        	vc.changePosWithReDraw(dX, dY);
			        }
			        ignoreuserinput = true;
			        acceptEventTime = SystemClock.uptimeMillis();
			    }
			    float dx = this.movePageDetecStartPos.x - x;
			    float dy = this.movePageDetecStartPos.y - y;

			    if (Math.abs(dx) > Math.abs(dy)) {	// derive direction
			    	DataStore.swipeDirectionIsX = true;
			    }

			    // mode is cleared before falling into ACTION_POINTER_UP. The pinch-finish branch
			    // therefore runs only on a real pointer-up, and ACTION_UP goes straight on to
			    // clear start.
			    mode = 0;
			    // fall through
			case MotionEvent.ACTION_POINTER_UP:
			    if (mode == 2) {
				    vc = (BookView)vf.getCurrentView();
				    vc.changeScaleAndPosWithReDraw(
				    	mid.x,
						mid.y,
						curRatio);
				    ignoreuserinput = true;
				    acceptEventTime = SystemClock.uptimeMillis();

				    // zoom follows the final ratio. When it is false, touch events reach the page
				    // flip at line 422.
				    if (curRatio <= 1f) {
				    	zoom = false;
				    } else {
				    	zoom = true;
				    }

				    mode = 0;
				    return true;
				}

			    mode = 0;
			    // -1 marks that no drag is in progress; the ACTION_MOVE check relies on it before
			    // measuring drag distance.
			    this.start.set(-1, -1);
			    break;
			case MotionEvent.ACTION_POINTER_DOWN:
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

		    if (this.mode == 2) {
		    	// While pinching, the gesture detector and page flip must not see the event.
		    	return true;	// ここでイベント処理完了
		    }
		}

        // 選択モードのタッチ処理
		if (isZooming && this.nowInSelectionMode) {
			int x = (int)adjustEventX(event.getX());
			int y = (int)adjustEventY(event.getY());

	        // The action is not masked here, so multi-pointer actions fall to default.
	        switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
				this.reservedSelectionStartX = x;
				this.reservedSelectionStartY = y;
				break;
	        case MotionEvent.ACTION_MOVE:
	        	// -1 is set at line 410; if no ACTION_DOWN reset the anchor, the first move point
	        	// becomes the anchor.
	        	if (this.reservedSelectionStartX == -1) {
	        		this.reservedSelectionStartX = x;
	        	}
				if (this.reservedSelectionStartY == -1) {
					this.reservedSelectionStartY = y;
				}

	        	((BookView)currentView).removeSelectionAreaFromOverlayLaer();
	        	TTTBaseMetaItem[] items =
	        		DataStore.currentMetaLayer.getSelectedItems(
	        		DataStore.verticalText == 1 ? true : false,
	        		new Point(this.reservedSelectionStartX,
					this.reservedSelectionStartY), new Point(x, y));
		        selectionArea =
		        	DataStore.currentMetaLayer.formatSelectedAreaBounds(items);

		        // An empty result from formatSelectedAreaBounds leaves no selection. Later
		        // indexing with [0] and lastIndex needs at least one rectangle.
		        if (selectionArea.length > 0) {
		            int lastIndex;
		            ((BookView)currentView).addSelectionAreaToOverlayLayer(
                        selectionArea,
                        selectionAreaColor);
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
	            // Both anchors go back to -1 so the next selection can detect a missing anchor.
	            this.reservedSelectionStartY = this.reservedSelectionStartX = -1;
	            this.nowInSelectionMode = false;
	            break;
	        default:
		    	break;
	        }

	        return true;
		}

		m_clGestureDetector.onTouchEvent(event);
		// The gesture detector sees every event that gets this far; the page flip runs only when
		// not zoomed.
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
			// Each trackball click toggles between 3x and 1x, centred on the screen. Tap flipping
			// is allowed only at 1x.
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
			// Trackball deltas are multiplied by 100 after adjustment. In the non-viewmode-1
			// branch, paging needs at least 16 here, so an adjusted value of 0.16 or more.
			float dx = adjustEventX(event.getX()) * 100;
			float dy = adjustEventY(event.getY()) * 100;

			int page = DataStore.getCurrentPage();

			if (zoom) {
				vc = (BookView)vf.getCurrentView();
				vc.changePosByTrackBall(dx, dy);
				trackBallPagingControl.requestDelayRedraw();
			} else {

				if (DataStore.viewmode == 1) {
					if (Math.abs(dx) > Math.abs(dy)
						&& trackBallPagingControl.enablePaging()) {
						boolean exceededRightEdge = false;
						if (dx > 0) {
							if (DataStore.isNextL2R()) {
								// Moving forward is allowed before the last page, or on the last
								// page when this part is not the last. setPages gets true when the
								// new page is outside 0 to getMaxPage() - 1.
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
								// This is set even when no page was shown, so that the end dialog
								// can open at the end of the last part.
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
									// A successful move in this direction returns here, skipping
									// startResraint and the end-dialog check.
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
						// After a paging attempt, startResraint is called; enablePaging gates the
						// next one.
						trackBallPagingControl.startResraint();
						flipTap = false;
					} else {
						// In viewmode 1, vertical or failed paging motion scrolls the page
						// instead.
						vc = (BookView)vf.getCurrentView();
						vc.changePosByTrackBall(dx, dy);
					}
				} else {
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
			// Other trackball actions return false so the system can handle them.
			return false;
		}

		return true;
	}

	// ユーザー操作のたびにウェイクロックを取り直す。
	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		// The wake lock is released and then taken again on every interaction.
		releaseWakeLock();
		acquireWakeLock();
	}
}
