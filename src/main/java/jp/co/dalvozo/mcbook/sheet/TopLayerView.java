/*
 * Draws the overlay that sits above a rendered sheet: selection highlights with drag handles, a
 * magnifier while the user presses or drags, and a font-size panel during a pinch. The selection
 * methods build `candidateSelection` and commit it with `setSelectionInfo`, which copies it into
 * `currentSelection` and requests a redraw only when positions or flags differ. `dispatchDraw`
 * reads `currentSelection`, and the magnifier redraws the sheet and the selection into its own
 * bitmap at 1.5x. `selectAt` picks the word around a touched text number inside the sentence that
 * ends at the next "。", and caches sentence-end positions in the session's `pendingPositions`.
 * After each `selectAt` the committed range is kept in `pendingStart`/`pendingEnd`, and later
 * `setSelection` calls widen the new range to include it.
 */
package jp.co.dalvozo.mcbook.sheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.IntegerComparator;
import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.dalvozo.mecl.BitmapUtils;
import jp.co.dalvozo.mecl.MeCL;
import jp.co.dalvozo.mecl.SheetCharInfo;
import jp.co.dalvozo.mecl.SheetDrawUtils;
import jp.co.dalvozo.mecl.SheetImgInfo;
import jp.co.dalvozo.mecl.SheetInfo;

import unnamed.CommonHelpers;
import unnamed.FlipDirectionSource;
import unnamed.LayerHolder;
import unnamed.SheetParams;
import unnamed.SheetPinchFontSize;

public class TopLayerView extends RelativeLayout implements LayerHolder, SheetPinchFontSize {
	/**
	 * Holds one selection. `rects` are in sheet coordinates, `textPositions` is the ordered pair
	 * used for handles and getters, and start/end hold the positions as they were requested, in
	 * either order.
	 */
	public static final class Selection
	{
		/**
		 * May be null. The drawing and base-rect code treat null and empty the same way.
		 */
		public Rect[] rects;
		/**
		 * Always exactly two entries, filled in place and never replaced. Index 0 is read as the
		 * selection start and index 1 as the selection end.
		 */
		public final int[] textPositions;
		public int startTextPosition;
		public int endTextPosition;
		public boolean isPointSelection;
		public boolean isImageSelection;
		public boolean isSearchResult;
		
		public Selection() {
			this.rects = null;
			this.textPositions = new int[2];
			
			// A negative start means there is no start yet, and `extendSelection` then takes its
			// position as the new start.
			this.startTextPosition = -1;
			this.endTextPosition = 0;
			
			this.isPointSelection = true;
			this.isImageSelection = false;
			this.isSearchResult = false;
		}
		
		/**
		 * True only when at least one rect exists. It is used to decide whether anything is
		 * visibly selected.
		 */
		public final boolean hasRects()
		{
			return (this.rects != null) && (this.rects.length > 0);
		}
		
		@Override
		public final String toString() {
			final StringBuilder builder = new StringBuilder();
			
			builder.append("{ ");
			builder.append("rects=")
				.append(this.rects != null ? TextUtils.join(",", this.rects) : null);
			builder.append(", textPositions=")
				.append(Arrays.toString(this.textPositions));
			builder.append(", startTextPosition=").append(this.startTextPosition);
			builder.append(", endTextPosition=").append(this.endTextPosition);
			builder.append(", isPointSelection=").append(this.isPointSelection);
			builder.append(", isImageSelection=").append(this.isImageSelection);
			builder.append(", isSearchResult=").append(this.isSearchResult);
			builder.append(" }");
			
			return builder.toString();
		}
	}
	
	/**
	 * Background of the font-size panel: a dark grey with alpha 236 of 255, so it is slightly
	 * translucent.
	 */
	public static final int PANEL_COLOR = Color.argb(236, 80, 80, 80);
	
	/**
	 * Fixed at 1.0, so the scaling in `getSelectionBaseRect` and in magnifier placement currently
	 * leaves coordinates unchanged.
	 */
	public final float scale = 1.0f;
	
	/**
	 * Held while `drawSelection` fills the rects and copies the first and last ones into
	 * `startRect` and `endRect`.
	 */
	public final Object lock = new Object();
	
	/**
	 * Reused for every magnifier frame. It is synchronized on itself while it is set and passed to
	 * the sheet drawing.
	 */
	public final SheetDrawUtils.SheetDrawParams drawParams = new SheetDrawUtils.SheetDrawParams();
	
	/**
	 * Shared by every drawing block, and each block resets it first so one block's settings don't
	 * carry into the next.
	 */
	public final Paint paint = new Paint();
	public final Rect srcRect = new Rect();
	public final Rect dstRect = new Rect();
	
	/**
	 * Copies of the first and last selection rects, in sheet coordinates. They anchor the start
	 * and end handles.
	 */
	public final Rect startRect = new Rect();
	public final Rect endRect = new Rect();
	
	/**
	 * Decoded lazily in `drawSelection` for the current direction. They are recycled and nulled
	 * when a selection with no rects is committed, and decoded again on the next draw.
	 */
	public Bitmap startHandle = null, endHandle = null;
	
	public FlipDirectionSource sheetViewCallback = null;
	public LayerHolder.Callback selectionCallback = null;
	public SheetPinchFontSize.Callback pinchFontSizeCallback = null;
	
	/**
	 * Text range committed by the last `selectAt`, or -1 when there is none. `setSelection` merges
	 * it into each new range.
	 */
	public int pendingStart = -1;
	public int pendingEnd = -1;
	/**
	 * When either flag is true, the magnifier is drawn. Both setters post a redraw.
	 */
	public boolean pressing = false, dragging = false;
	/**
	 * Touch point in view coordinates that the magnifier centres on and is placed beside.
	 */
	public int magnifyX = 0, magnifyY = 0;
	/**
	 * The magnifier bitmap is sized to the glass image and reused. The mask holds the mask image's
	 * pixels, read once.
	 */
	public Bitmap magnifierBitmap = null, magnifierGlass = null;
	public int[] magnifierMask = null;
	
	/**
	 * `currentSelection` is what gets drawn and reported. `candidateSelection` is working state
	 * that the selection methods fill before committing it.
	 */
	public final Selection currentSelection = new Selection();
	public final Selection candidateSelection = new Selection();
	
	/**
	 * Bounds of the last handle drawn, or of the last rect for search results, in sheet
	 * coordinates.
	 */
	public final Rect handleBounds = new Rect();
	
	/**
	 * Pixels per dp. It turns the magnifier's 20dp gap into pixels.
	 */
	public final float density;
	
	/**
	 * While set, `dispatchDraw` shows the panel. Dots with index up to `fontSizeLevel` are
	 * highlighted.
	 */
	public boolean showFontSizePanel = false;
	public int fontSizeLevel = 0;
	/**
	 * Panel bounds, recomputed on every draw that shows the panel.
	 */
	public final RectF fontSizeRect = new RectF();
	
	/**
	 * When both start and end are non-negative, `setSelection` lets `textPositions` reach past the
	 * sheet's first or last text number to these values.
	 */
	public int userDataIndex = -1;
	public int userDataStart = -1;
	public int userDataEnd = -1;
	
	@Override
	public void setSelectedUserData(int index, int start, int end) {
		this.userDataIndex = index;
		this.userDataStart = start;
		this.userDataEnd = end;
	}
	
	@Override
	public int getSelectedUserDataIndex() {
		return this.userDataIndex;
	}
	
	public TopLayerView(Context context)
	{
		super(context);
		this.density = context.getResources().getDisplayMetrics().density;
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		return false;
	}
	
	@Override
	public final void dispatchDraw(Canvas canvas) {
		if (currentSelection.isImageSelection) {
			Rect[] rects = currentSelection.rects;
			// One colour for search results and another for normal selections, the same pair
			// `drawSelection` uses.
			int selectionColor = currentSelection.isSearchResult ? 0x7FFFFF00 : 0x7F2D72B9;
			
			if(rects != null) {
				synchronized(paint) {
					// Only the first rect is filled, because `setSelection` builds image
					// selections from exactly one image rect.
					if(rects.length > 0) {
						paint.reset();
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(selectionColor);
						
						canvas.drawRect(rects[0], paint);
					}
				}
			}
		} else {
			getWidth();
			getHeight();
			drawSelection(canvas, 0, 0, 1.0f);
		}
		
		drawMagnifier(canvas);
		
		if(showFontSizePanel) {
			int width = getResources().getDimensionPixelSize(R.dimen.mor_pinch_font_size_width);
			int height = getResources().getDimensionPixelSize(R.dimen.mor_pinch_font_size_height);
			int padding = getResources().getDimensionPixelSize(R.dimen.mor_pinch_font_size_margin);
			int labelSize = getResources().getDimensionPixelSize(R.dimen.mor_pinch_font_size_textSize);
			int round = getResources().getDimensionPixelSize(R.dimen.mor_pinch_font_size_round);
			int shadow = getResources().getDimensionPixelSize(R.dimen.mor_pinch_font_size_shadow_offset);
			int blur = getResources().getDimensionPixelSize(R.dimen.mor_pinch_font_size_shadow_radius);
			
			// Small and large labels are 3/4 and 3/2 of the base size. For example, a base of 20
			// gives 15 and 30, so `sPadding` is 10 + 15 = 25 and `lPadding` is 30.
			final int labelSizeS = labelSize * 3 / 4;
			final int labelSizeL = labelSize * 3 / 2;
			
			final int sPadding = labelSize / 2 + labelSizeS;
			final int lPadding = labelSizeL;
			
			
			Paint.FontMetrics fm;
			String message;
			float cy;
			
			// The panel sits `padding` away from the view's top-left corner.
			fontSizeRect.set(padding, padding, width + padding, height + padding);
			
			paint.reset();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The shadow applies only to the panel background, and it is cleared before the text
			// is drawn.
			paint.setShadowLayer(blur, 0, shadow, Color.argb(64, 0, 0, 0));
			paint.setAntiAlias(true);
			
			paint.setColor(PANEL_COLOR);
			canvas.drawRoundRect(fontSizeRect, round, round, paint);
			
			paint.clearShadowLayer();
						
			paint.setTextSize(labelSize);
			fm = paint.getFontMetrics();
			
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			
			message = getResources().getString(R.string.mor_font_setting_size);
			// Puts the text's visual centre on the line at 30% of the panel height. With ascent
			// -15 and descent 4, the baseline moves down by 5.5.
			cy = fontSizeRect.top + fontSizeRect.height() * 3 / 10 - (fm.ascent + fm.descent) / 2;
			canvas.drawText(message, fontSizeRect.centerX(), cy, paint);
			
			paint.setTextSize(labelSizeS);
			fm = paint.getFontMetrics();
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.RIGHT);
			
			message = getResources().getString(R.string.mor_font_setting_size_small);
			cy = fontSizeRect.top + fontSizeRect.height() * 7 / 10 - (fm.ascent + fm.descent) / 2;
			// Small label is right-aligned so it ends at `sPadding`. The large label below is
			// left-aligned from `lPadding` before the right edge, and the dots lie between them.
			canvas.drawText(message, fontSizeRect.left + sPadding, cy, paint);
			
			paint.setTextSize(labelSizeL);
			fm = paint.getFontMetrics();
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.LEFT);
			
			message = getResources().getString(R.string.mor_font_setting_size_large);
			cy = fontSizeRect.top + fontSizeRect.height() * 7 / 10 - (fm.ascent + fm.descent) / 2;
			canvas.drawText(message, fontSizeRect.right - lPadding, cy, paint);
			
			// One dot per font size step; steps up to the current level are highlighted and drawn larger
			int length = SheetParams.sizes.length;
			float cx;
			float radius;
			for(int i=0; i<length; i++) {
				if(i <= fontSizeLevel) {
					paint.setColor(0xFF33B5E5);
					radius = fontSizeRect.width() / ((length + 1) * 5) * 6 / 5;
				} else {
					paint.setColor(Color.WHITE);
					radius = fontSizeRect.width() / ((length + 1) * 5) * 5 / 6;
				}
				
				// Splits the track between the two paddings into length + 1 equal gaps, and dot i
				// sits at (i + 1) / (length + 1). For width 300, paddings 25 and 30, and 5 sizes,
				// dot 0 lands at left + 25 + 245/6 ≈ left + 65.8.
				cx = fontSizeRect.left + sPadding  + (fontSizeRect.width() - sPadding - lPadding) * (i + 1) / (length + 1);
				cy = fontSizeRect.top + fontSizeRect.height() * 7 / 10;
				canvas.drawCircle(cx, cy, radius, paint);
			}
		}
		
		super.dispatchDraw(canvas);
	}
	
	@Override
	public void setMagnifyingPoint(int x, int y) {
		magnifyX = x;
		magnifyY = y;
		
		postInvalidate();
	}
	
	
	public void setPinchFontSizeCallback(SheetPinchFontSize.Callback callback) {
		pinchFontSizeCallback = callback;
	}
	
	@Override
	public void setDragging(boolean dragging) {
		this.dragging = dragging;
		postInvalidate();
	}
	
	@Override
	public void setPressing(boolean pressing) {
		this.pressing = pressing;
		postInvalidate();
	}
	
	public void setScrollInfo(int x, int y, float zoomLevel) {
	}
	
	@Override
	public int getSelectionStartDistanceThreshould() {
		return 0;
	}

	@Override
	public Rect getSelectionBaseRect() {
		Rect[] rects = currentSelection.rects;
		
		if(rects != null && rects.length > 0) {
			Rect rect = rects[rects.length - 1];
			
			if(rect != null) {
				Rect base = new Rect();
				base.set(
					Math.round(rect.left * scale),
					Math.round(rect.top * scale),
					Math.round(rect.right * scale),
					Math.round(rect.bottom * scale));
				
				return base;
			}
		}
		
		return null;
	}
	
	/**
	 * The offset and zoom map sheet coordinates onto the canvas. `dispatchDraw` passes 0, 0, 1 and
	 * the magnifier passes its own offsets and 1.5. Every rect is filled first. Unless the
	 * selection is a search result, the start and end handles are then drawn at `textPositions[0]`
	 * and `textPositions[1]`, but only when the current sheet has char info at those positions.
	 */
	public final void drawSelection(Canvas canvas, int extentWidth, int extentHeight, float zoomLevel)
	{
		if(currentSelection.hasRects()) {
			paint.reset();
			paint.setColor(currentSelection.isSearchResult ? 0x7FFFFF00 : 0x7F2D72B9);
			
			Rect[] rects = currentSelection.rects;
			synchronized(lock) {
				// Repeats the emptiness check on the local copy taken from the field, inside the
				// lock.
				if(rects == null || rects.length == 0) {
					return;
				}
				
				for(int i=0; i<rects.length; i++) {
					dstRect.set(
						Math.round(rects[i].left * zoomLevel) + extentWidth, 
						Math.round(rects[i].top * zoomLevel) + extentHeight, 
						Math.round(rects[i].right * zoomLevel) + extentWidth, 
						Math.round(rects[i].bottom * zoomLevel) + extentHeight);
					canvas.drawRect(dstRect, paint);
				}
				
				startRect.set(rects[0]);
				endRect.set(rects[rects.length - 1]);
			}
			
			// Search results get no handles, and `handleBounds` becomes the last rect, unzoomed.
			if (currentSelection.isSearchResult) {
				handleBounds.set(rects[rects.length - 1]);
				return;
			}
			
			// Direction 0 selects one handle image pair and placement, and every other value
			// selects the other pair. With no callback, the direction is 1.
			int direction = (sheetViewCallback != null) ?  sheetViewCallback.getDirection() : 1;
			
			// Handles are decoded only when missing, so a direction change shows new images only
			// after an empty selection recycles the old ones.
			if ((startHandle == null) || (endHandle == null)) {
				int s, e;
				
				if (direction == 0) {
					s = R.drawable.v_t_select_start02;
					e = R.drawable.v_t_select_end02;
					
				} else {
					s = R.drawable.v_t_select_start;
					e = R.drawable.v_t_select_end;
				}
				
				startHandle = BitmapUtils.decodeResource(getContext().getResources(), s);
				endHandle = BitmapUtils.decodeResource(getContext().getResources(), e);
			}
			
			final SheetInfo sheetInfo = (selectionCallback != null) ? selectionCallback.getCurrentSheetInfo() : null;
			
			if(sheetInfo != null) {
				paint.reset();
				paint.setFilterBitmap(true);
				
				// Position of the last handle drawn; handleBounds is placed there
				int handleX = 0, handleY = 0;
				
				if(sheetInfo.getCharInfoByTextNo(currentSelection.textPositions[0]) != null &&
				   startHandle != null) {
					int w = startHandle.getWidth();
					int h = startHandle.getHeight();
					
					if (direction == 0) {
						// For example, a 40x40 handle goes to (left - 20, top - 30), centred on
						// the first rect's left edge and mostly above it.
						handleX = startRect.left - w / 2;
						handleY = startRect.top - h * 3 / 4;
						
					} else {
						// For example, a 40x40 handle goes to (right - 10, top - 20).
						handleX = startRect.right - w / 4;
						handleY = startRect.top - h / 2;
					}
					
					srcRect.set(0, 0, w, h);
					// Both the origin and the far corner are zoomed, so the handle grows with the
					// zoom level, 1.5x inside the magnifier.
					dstRect.set(
						(Math.round(handleX * zoomLevel)) + extentWidth,
						(Math.round(handleY * zoomLevel)) + extentHeight,
						(Math.round((handleX + w) * zoomLevel)) + extentWidth,
						(Math.round((handleY + h) * zoomLevel)) + extentHeight);
					canvas.drawBitmap(startHandle, srcRect, dstRect, null);
				}
				
				if(sheetInfo.getCharInfoByTextNo(currentSelection.textPositions[1]) != null &&
				   endHandle != null) {
					int w = endHandle.getWidth();
					int h = endHandle.getHeight();
					
					if (direction == 0) {
						handleX = endRect.right - w / 2;
						handleY = endRect.bottom - h / 4;
					} else {
						handleX = endRect.left - w * 3 / 4;
						handleY = endRect.bottom - h / 2;
					}
					
					srcRect.set(0, 0, w, h);
					dstRect.set(
						(Math.round(handleX * zoomLevel)) + extentWidth,
						(Math.round(handleY * zoomLevel)) + extentHeight,
						(Math.round((handleX + w) * zoomLevel)) + extentWidth,
						(Math.round((handleY + h) * zoomLevel)) + extentHeight);
					canvas.drawBitmap(endHandle, srcRect, dstRect, null);
				}
				
				// Sized from the end handle but placed at the last handleX/handleY. If the end
				// handle was skipped, that is the start handle's position, or (0, 0) when neither
				// was drawn.
				if(endHandle != null) {
					handleBounds.set(0, 0, endHandle.getWidth(), endHandle.getHeight());
					handleBounds.offset(handleX, handleY);
				}
			}
		}
	}
	
	@Override
	public String getDefaultPreviewCIDString() {
		return null;
	}
	
	@Override
	public int getDefaultPreviewCID() {
		return 0;
	}
	
	public void setSelectionCallback(LayerHolder.Callback callback)
	{
		selectionCallback = callback;
	}
	
	@Override
	public int getSelectedStartPosition()
	{
		return currentSelection.textPositions[0];
	}
	
	@Override
	public int getSelectedEndPosition()
	{
		return currentSelection.textPositions[1];
	}
	
	public final boolean isSelectableText(int textNo)
	{
		final SheetInfo sheetInfo = selectionCallback.getCurrentSheetInfo();
		if(sheetInfo != null) {
			if(sheetInfo.getGaijiInfoByTextNo(textNo) != null) {
				return true;
			}
			
			final SheetCharInfo charInfo = sheetInfo.getCharInfoByTextNo(textNo);
			if((charInfo != null) && charInfo.isNormal()) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void setSelection(int selectionStartTextNo, int selectionEndTextNo, boolean isSearchResult)
	{
		final SheetInfo sheetInfo = selectionCallback.getCurrentSheetInfo();
		if (sheetInfo != null) {
			MeCL.FindAlttextResult findAlttextResult = null;
			findAlttextResult = ((SheetView)selectionCallback).findAlttext(selectionStartTextNo);
			if (findAlttextResult != null) {
				final int commandType = findAlttextResult.targetCommandType;
				if (commandType == MeCL.FindAlttextResult.MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_GAIJI) {
					selectionStartTextNo = findAlttextResult.targetCommandBeginTextNo;
				} else if (commandType == MeCL.FindAlttextResult.MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_IMG) {
					// Linear scan of the sheet's images. If none matches, execution falls through
					// to an ordinary text selection.
					int imgcnt = sheetInfo.getImgCount();
					for (int i = 0; i < imgcnt; i++) {
						SheetImgInfo imageInfo = sheetInfo.getImgInfo(i);
						if (imageInfo.getTextNo() == findAlttextResult.targetCommandBeginTextNo) {
							if(selectionCallback == null) return;
							candidateSelection.startTextPosition = imageInfo.getTextNo();
							candidateSelection.endTextPosition = imageInfo.getTextNo();
							candidateSelection.isPointSelection = true;
							candidateSelection.isImageSelection = true;
							candidateSelection.isSearchResult = isSearchResult;
							candidateSelection.rects = new Rect[] { imageInfo.getImgRect() };
							candidateSelection.textPositions[0] = candidateSelection.startTextPosition;
							candidateSelection.textPositions[1] = candidateSelection.endTextPosition;
							setSelectionInfo(candidateSelection);
							
							return;
						}
					}
				}
			}
			
			findAlttextResult = ((SheetView)selectionCallback).findAlttext(selectionEndTextNo);
			if (findAlttextResult != null) {
				final int commandType = findAlttextResult.targetCommandType;
				if (commandType == MeCL.FindAlttextResult.MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_GAIJI) {
					selectionEndTextNo = findAlttextResult.targetCommandBeginTextNo;
				}
			}
			
			candidateSelection.startTextPosition = selectionStartTextNo;
			candidateSelection.endTextPosition = selectionEndTextNo;
			candidateSelection.isPointSelection = false;
			candidateSelection.isImageSelection = false;
			candidateSelection.isSearchResult = isSearchResult;
	
			// Keeps the previous range inside the new one and ignores the requested start. With
			// pending 10..20, an end of 25 gives 10..25, and an end of 5 gives 5..20.
			if (pendingStart >= 0 && pendingEnd >= 0) {
				candidateSelection.startTextPosition = Math.min(pendingStart, selectionEndTextNo);
				candidateSelection.endTextPosition = Math.max(pendingEnd, selectionEndTextNo);
			}

			// The end position goes first, and `textPositions` is passed along, so the pair is
			// read back and reordered next.
			candidateSelection.rects = ((SheetView)selectionCallback).getTextRects(
					candidateSelection.endTextPosition,
					candidateSelection.startTextPosition,
					candidateSelection.textPositions);
			
			// Swaps so that index 0 is never greater than index 1.
			if(candidateSelection.textPositions[0] > candidateSelection.textPositions[1]) {
				int s = candidateSelection.textPositions[0];
				
				candidateSelection.textPositions[0] = candidateSelection.textPositions[1];
				candidateSelection.textPositions[1] = s;
			}
			
			if (userDataStart >= 0 && userDataEnd >= 0) {
				// Only widens: a user-data start before the sheet's top text number replaces index
				// 0, and a user-data end past its last text number replaces index 1.
				if (userDataStart < sheetInfo.getTopTextNo()) {
					candidateSelection.textPositions[0] = userDataStart;
				}
				if (userDataEnd > sheetInfo.getLastTextNo()) {
					candidateSelection.textPositions[1] = userDataEnd;
				}
			}
			setSelectionInfo(candidateSelection);
		}

	}
	
	/**
	 * Synchronized on the view. The change check compares every field except `rects`.
	 */
	public synchronized void setSelectionInfo(Selection selection)
	{
		boolean changed =
			!((currentSelection.textPositions[0] == selection.textPositions[0]) &&
			  (currentSelection.textPositions[1] == selection.textPositions[1]) &&
			  (currentSelection.startTextPosition == selection.startTextPosition) && 
			  (currentSelection.endTextPosition == selection.endTextPosition) &&
			  (currentSelection.isPointSelection == selection.isPointSelection) &&
			  (currentSelection.isImageSelection == selection.isImageSelection) &&
			  (currentSelection.isSearchResult == selection.isSearchResult));
		
		// Assigns the array reference, so `currentSelection` shares the same array as the source.
		currentSelection.rects = selection.rects;
		
		currentSelection.textPositions[0] = selection.textPositions[0];
		currentSelection.textPositions[1] = selection.textPositions[1];
		currentSelection.startTextPosition = selection.startTextPosition;
		currentSelection.endTextPosition = selection.endTextPosition;
		currentSelection.isPointSelection = selection.isPointSelection;
		currentSelection.isImageSelection = selection.isImageSelection;
		currentSelection.isSearchResult = selection.isSearchResult;
		
		Rect[] rects = currentSelection.rects;
		
		// With no rects, the handle bitmaps are recycled, which frees them and lets the next draw
		// decode them again for the current direction.
		if(rects != null && rects.length > 0) {
			startRect.set(rects[0]);
			endRect.set(rects[rects.length - 1]);
		} else {
			if (startHandle != null) {
				startHandle.recycle();
				startHandle = null;
			}
			if (endHandle != null) {
				endHandle.recycle();
				endHandle = null;
			}
		}
		
		// A change that touches only the rects triggers no redraw here.
		if(changed) {
			postInvalidate();
		}
	}
	
	public void setSheetViewCallback(FlipDirectionSource sheetViewCallback)
	{
		this.sheetViewCallback = sheetViewCallback;
	}
	
	public final void drawMagnifier(Canvas canvas) {
		if (!pressing && !dragging) {
			return;
		}
		
		final SheetInfo sheetInfo = (selectionCallback != null) ? selectionCallback.getCurrentSheetInfo() : null;
		if(sheetInfo != null) {
			int w = getWidth();
			int h = getHeight();
			
			// Sheet content inside the glass is drawn at 1.5 times its size.
			final float magnification = 1.5f;
			
			if(magnifierGlass == null) {
				magnifierGlass = BitmapUtils.decodeResource(getResources(), R.drawable.mor_magnifying_glass);
			}
			
			if(magnifierGlass != null) {
				int magifierW = magnifierGlass.getWidth();
				int magnifierH = magnifierGlass.getHeight();
				
				if(magnifierBitmap == null) {
					magnifierBitmap = BitmapUtils.createBitmap(magifierW, magnifierH, Bitmap.Config.ARGB_8888);
				}
				
				if(magnifierBitmap != null) {
					Canvas magnifierCanvas = new Canvas(magnifierBitmap);
					
					// Centres the glass on the touch point. After mapping, the offset is negated
					// and multiplied by 1.5 so it becomes the drawing translation for the
					// magnified sheet.
					int offsetX = magnifyX - (magifierW / 2);
					int offsetY = magnifyY - (magnifierH / 2);
					
					offsetX = CommonHelpers.mapIndex(magifierW, (int)(magifierW / magnification), 2, offsetX);
					offsetX = (int)((-offsetX) * magnification);
					offsetY = CommonHelpers.mapIndex(magnifierH, (int)(magnifierH / magnification), 2, offsetY);
					offsetY = (int)((-offsetY) * magnification);
					
					// Clamps the translation to between -(w * 1.5 - glassWidth) and 0, so the
					// magnified image never shows past the sheet's edges. For w = 1000 and glass
					// width 200, the range is -1300..0.
					if(offsetX > 0) {
						offsetX = 0;
					} else {
						int mx = -(((int)(w * magnification)) - magifierW);
						if(offsetX < mx) {
							offsetX = mx;
						}
					}
					if(offsetY > 0) {
						offsetY = 0;
					} else {
						int my = -(((int)(h * magnification)) - magnifierH);
						if(offsetY < my) {
							offsetY = my;
						}
					}
					
					// Fills the background black in nega mode and white otherwise. Without a
					// sheet-view callback, the background is white.
					final boolean isNega = sheetViewCallback != null ? ((SheetView)sheetViewCallback).sheetParams.nega : false;
					if(isNega) {
						magnifierCanvas.drawColor(Color.BLACK);
					} else {
						magnifierCanvas.drawColor(Color.WHITE);
					}
					
					// Sheet and selection are drawn with the same offsets and magnification, so
					// the highlight lines up with the magnified text.
					synchronized (drawParams) {
						drawParams.set(magifierW, magnifierH, offsetX, offsetY, magnification);

						if (selectionCallback != null) {
							SheetView sv = ((SheetView) selectionCallback);
							sv.drawSheet(magnifierCanvas, sheetInfo, drawParams, !sv.popup);
						}
					
						drawSelection(magnifierCanvas, offsetX, offsetY, magnification);
					}
					
					// The mask is read once into an int array, using the glass's width and height.
					// On OutOfMemoryError the mask stays null, so masking and the glass overlay
					// are skipped. The decoded mask bitmap is recycled either way.
					if(magnifierMask == null) {
						Bitmap maskBitmap = BitmapUtils.decodeResource(getResources(), R.drawable.mor_magnifying_glass_mask);

						if(maskBitmap != null) {
							try {
								magnifierMask = new int[magifierW * magnifierH];
								
								maskBitmap.getPixels(magnifierMask, 0, magifierW, 0, 0, magifierW, magnifierH);
							} catch(OutOfMemoryError e) {
								e.printStackTrace();
							} finally {
								maskBitmap.recycle();
							}
						}
					}
					
					if(magnifierMask != null) {
						// Clear every pixel outside the opaque white area of the mask
						int[] bmp = new int[magifierW * magnifierH];
						magnifierBitmap.getPixels(bmp, 0, magifierW, 0, 0, magifierW, magnifierH);
						
						for(int i=0; i<bmp.length; i++) {
							if(magnifierMask[i] == 0xFFFFFFFF) {
								bmp[i] = bmp[i];
							} else {
								bmp[i] = Color.TRANSPARENT;
							}
						}
						
						magnifierBitmap.setPixels(bmp, 0, magifierW, 0, 0, magifierW, magnifierH);
						
						magnifierCanvas.drawBitmap(magnifierGlass, 0, 0, null);
					}
					
					// Adding -20dp as a negative number leaves a gap. With direction 1 the glass
					// sits left of the touch point, vertically centred, and flips to the right
					// when it would cross the left edge. Otherwise it sits above the touch point
					// and flips below it. For density 2, w = 200 and magnifyX = 300, x = 300 - 200
					// - 40 = 60, while magnifyX = 150 gives -90, so x becomes 150 + 40 = 190.
					w = magnifierBitmap.getWidth();
					h = magnifierBitmap.getHeight();
					
					int direction = (sheetViewCallback != null) ?  sheetViewCallback.getDirection() : 1;
					
					if (direction == 1) {
						offsetX = Math.round(magnifyX * scale) - w;
						offsetX += Math.round(-20 * density);
						offsetY = Math.round(magnifyY * scale) - (h / 2);

						if (offsetX < 0) {
							offsetX = Math.round(magnifyX * scale) - Math.round(-20 * density);
						}
					} else {
						offsetX = Math.round(magnifyX * scale) - (w / 2);
						offsetY = Math.round(magnifyY * scale) - h;
						offsetY += Math.round(-20 * density);
						
						if (offsetY < 0) {
							offsetY = Math.round(magnifyY * scale) - Math.round(-20 * density);
						}
					}
					
					canvas.drawBitmap(magnifierBitmap, offsetX, offsetY, null);
				}
			}
		}
	}
	
	public final void clearSelection()
	{
		if(selectionCallback == null) return;
		
		candidateSelection.rects = null;
		
		candidateSelection.startTextPosition = -1;
		candidateSelection.endTextPosition = -1;
		userDataIndex = -1;
		userDataStart = -1;
		userDataEnd = -1;
		pendingStart = -1;
		pendingEnd = -1;
		
		setSelectionInfo(candidateSelection);
	}
	
	public final void extendSelection(int position)
	{
		if(selectionCallback == null) return;
		if(position < 0) return;
		
		if (candidateSelection.isImageSelection || (candidateSelection.startTextPosition < 0)) {
			candidateSelection.startTextPosition = position;
		}
		
		setSelection(candidateSelection.startTextPosition, position, false);
	}
	
	public final void selectAt(int x, int y)
	{
		if(selectionCallback == null) return;
		
		pendingStart = -1;
		pendingEnd = -1;
		
		if (candidateSelection.rects != null) {	
			Rect[] startRects = ((SheetView)selectionCallback).getTextRects(candidateSelection.startTextPosition, candidateSelection.startTextPosition, null);
			Rect[] endRects = ((SheetView)selectionCallback).getTextRects(candidateSelection.endTextPosition, candidateSelection.endTextPosition, null);
			
			// Keep the end nearest to the touch point as the moving end
			if (startRects != null && startRects.length > 0 && endRects != null && endRects.length > 0) {
				
				float startLen = (float)(Math.pow(x - startRects[0].centerX(), 2) + Math.pow(y - startRects[0].centerY(), 2));
				float endLen = (float)(Math.pow(x - endRects[0].centerX(), 2) + Math.pow(y - endRects[0].centerY(), 2));
				
				if (startLen < endLen) {
					int tmp = candidateSelection.startTextPosition;
					candidateSelection.startTextPosition = candidateSelection.endTextPosition;
					candidateSelection.endTextPosition = tmp;
				}

			} else if(startRects != null && startRects.length > 0) {
				// When only the start end has rects, the ends are swapped as well.
				int tmp = candidateSelection.startTextPosition;
				candidateSelection.startTextPosition = candidateSelection.endTextPosition;
				candidateSelection.endTextPosition = tmp;
			}
			
			int pos = -1;
			SheetView sheetView = (SheetView)selectionCallback;
			MeclSession session = sheetView.meclWrapper;
			// `pos` stays -1 unless the session is open and the view has a sheet.
			if (session != null && session.isOpened() && sheetView.sheetInfo != null) {
				pos = sheetView.meclWrapper.getTextNoFromPos(x, y);
			}
			
			if (isSelectableText(pos)) {
				extendSelection(pos);
			} else {
				extendSelection(candidateSelection.endTextPosition);
			}
			
			return;
		}
		
		int pos = -1;
		SheetView sheetView = (SheetView)selectionCallback;
		MeclSession session = sheetView.meclWrapper;
		if (session != null && session.isOpened() && sheetView.sheetInfo != null) {
			pos = sheetView.meclWrapper.getTextNoFromPos(x, y);
		}
		final SheetInfo currentSheetInfo = selectionCallback.getCurrentSheetInfo();
		int topTextNo = (currentSheetInfo != null) ? currentSheetInfo.getTopTextNo() : 0;
		
		// A new word is chosen only when nothing is selected or the touch falls outside the
		// current range, and only when the touched text is selectable.
		if ((!currentSelection.hasRects() || pos < getSelectedStartPosition() || pos > getSelectedEndPosition()) && isSelectableText(pos)) {
			int[] range = null;
			
			// Look for the word around pos inside the sentence ending with the next kuten
			search:
			if(session != null && session.isOpened()) {
				// An ascending cache of sentence-end positions, shared through the session across
				// calls.
				ArrayList<Integer> positions = session.pendingPositions;
				
				// Resume from the last cached kuten position at or before pos
				int findPos = 0;
				// Takes the greatest cached position that is not past `pos`, or 0, then raises it
				// to the sheet's top text number.
				for(int i=0; i<positions.size(); i++) {
					int p = positions.get(i);
					if(p > pos) {
						break;
					}
					findPos = p;
				}
				
				if(findPos < topTextNo) {
					findPos = topTextNo;
				}
				
				while(true) {
					int[] tmp = new int[2];
					// Returns a negative value when no further "。" is found, which ends the
					// search. `tmp[1]` is used as the sentence end.
					int kutenPos = session.findText("。", findPos, tmp, true, true, false);
					if(kutenPos < 0) {
						break;
					}
					
					String text = null;
					if(session.isOpened()) {
						try {
							text = session.mecl.getTextRangeStr(findPos, tmp[1], false);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
					
					// Records `kutenPos` if it is not already cached and re-sorts. Because the
					// list is sorted, the scan stops at the first larger entry.
					int nocontains = 1;
					for(int i=0; i<session.pendingPositions.size(); i++) {
						int p = session.pendingPositions.get(i);
						
						if(p == kutenPos) {
							nocontains = 0;
							break;
						}
						
						if(p > kutenPos) {
							break;
						}
					}
					
					if(nocontains != 0) {
						session.pendingPositions.add(kutenPos);
						Collections.sort(session.pendingPositions, new IntegerComparator());
					}
					
					if(text != null) {
						// Only the sentence whose end reaches `pos` is examined. Earlier sentences
						// just advance `findPos` to their end.
						if(tmp[1] >= pos) {
							String substr = null;
							if(session.isOpened()) {
								try {
									substr = session.mecl.getTextRangeStr(pos, tmp[1], false);
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
							
							if(substr != null) {
								// Finds the offset of `pos` within the sentence by matching the
								// suffix that starts at `pos`. For a sentence "ABCDE。" with suffix
								// "DE。", the index is 3.
								int index = text.lastIndexOf(substr);
								
								if (index != -1) {
									int[] textRange = new int[] {index, index};
									BreakIterator wordIterator = BreakIterator.getWordInstance(Locale.JAPANESE);
									
									wordIterator.setText(text);
									
									int start = 0, end;
									
									// Walks the word boundaries until it reaches the segment that
									// contains the index.
									while ((end = wordIterator.next()) != BreakIterator.DONE) {
										if (textRange[0] >= start && textRange[0] < end) {
											textRange[0] = start;
											textRange[1] = end;
											break;
										}
										
										start = end;
									}
									
									// A one-character word selects just `pos`.
									if((textRange[1] - textRange[0]) == 1) {
										range = new int[]{pos, pos};
										break search;
									}
									
									String lineText = text.substring(textRange[0], textRange[1]);

									// Finds the word's occurrences from `findPos`, skipping those
									// that end before `pos`. The first one ending at or after
									// `pos` becomes the range only if it starts at or before
									// `pos`.
									while (session.findText(lineText, findPos, tmp, true, true, false) >= 0) {
										end = tmp[1];
										
										if (end < pos) {
											if(session.isOpened()) {
												try {
													findPos = session.mecl.getCharPos(tmp[0], 2);
												} catch (IllegalStateException e) {
													e.printStackTrace();
													findPos = -1;
												}
											} else {
												findPos = 0;
											}
											
											continue;
										}
										
										start = tmp[0];
										
										if (start <= pos) {
											range = new int[] {start, end};
										}
										
										break;
									}
								}
							}
							
							// After the sentence containing `pos`, the loop stops whether or not a
							// range was found.
							break;
						}
					}
					
					findPos = kutenPos;
				}
			}
			
			// A found word goes through `setSelection`. Otherwise a point selection at `pos` is
			// committed directly.
			if(range != null) {
				setSelection(range[0], range[1], false);
			} else {
				if(selectionCallback != null && selectionCallback.getCurrentSheetInfo() != null) {
					candidateSelection.startTextPosition = pos;
					candidateSelection.endTextPosition = pos;
					candidateSelection.isPointSelection = true;
					candidateSelection.isImageSelection = false;
					candidateSelection.isSearchResult = false;
					candidateSelection.rects = ((SheetView)selectionCallback).getTextRects(
						candidateSelection.endTextPosition,
						candidateSelection.startTextPosition,
						candidateSelection.textPositions);
					setSelectionInfo(candidateSelection);
				}
			}
		}
		
		// Records the committed range so that the next `setSelection` call widens around it.
		if (currentSelection.hasRects()) {
			pendingStart = currentSelection.textPositions[0];
			pendingEnd = currentSelection.textPositions[1];
		}
	}
}
