/*
 * Keeps an ordered list of layer items, lines and items carrying text, and turns screen drags or
 * book offsets into selections over them. addItem appends and numbers items, and initItems empties
 * the list. getSelectedItems maps a drag onto the lines it touches, marks and trims the type-1
 * items on them, and stores the joined text and offset range for the getters.
 * formatSelectedAreaBounds turns a selection into one Rect per line, which getHitAreaIndex and
 * hitSelectionArea test touches against.
 */
package jp.co.gartevex.ttt.core7.metalayer;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

import unnamed.ErrorLogger;

public class TTTMetaLayer {
	public static final int DIRECTION_RIGHT_TO_LEFT = 0;
	public static final int DIRECTION_LEFT_TO_RIGHT = 1;
	public static final int DIRECTION_UP_TO_DOWN = 2;
	public static final int DIRECTION_DOWN_TO_UP = 3;


	protected ArrayList<TTTBaseMetaItem> items = new ArrayList<TTTBaseMetaItem>();

	protected String selectedString = null;
	protected int selectionStartOffset = -1;
	protected int selectionEndOffset = -1;

	/**
	 * Chooses the axis in getSelectedItems: true orders the drag ends by x and trims the end lines
	 * by y, false does the reverse.
	 */
	public boolean vertical = true;

	/**
	 * IDs come from the list size, so each ID equals the item's list position, and numbering
	 * restarts at 0 after initItems.
	 */
	public void addItem(TTTBaseMetaItem item) {
		item.ID = items.size();
		items.add(item);
	}

	public void addLineItem(int lineIdx, Rect bounds, long startOffsetInBoook, long endOffsetInBoook) {
		TTTMetaLine textItem = new TTTMetaLine(lineIdx, bounds,
				startOffsetInBoook, endOffsetInBoook);
		addItem(textItem);
	}

	public void addTextItem(char[] text, int lineIdx, Rect bounds, long startOffsetInBoook, long endOffsetInBoook) {
		TTTMetaText textItem = new TTTMetaText(text, lineIdx, bounds,
				startOffsetInBoook, endOffsetInBoook);
		addItem(textItem);
	}

	public void diselectAllItem() {
		int len = items.size();
		for (int i = 0; i < len; i++) {
			TTTBaseMetaItem item = items.get(i);
			item.diselect();
		}
		selectedString = null;
	}

	/**
	 * Builds one Rect per line, from the first element's top-left to the last element's
	 * bottom-right on that line. Every element must be a TTTMetaText or the cast throws, and
	 * elements must be ordered by line, since the first and last elements give the line range.
	 * Example: lines [2,2,3] give one Rect over elements 0–1 and one over element 2.
	 */
	public Rect[] formatSelectedAreaBounds(TTTBaseMetaItem[] items) {
		int len = items.length;
		final ArrayList<Rect> bounds = new ArrayList<Rect>();

		if (items.length == 0) {
			return new Rect[0];
		}
		TTTMetaText obj = (TTTMetaText) (items[0]);
		int startLine = obj.getLineIndex();
		obj = (TTTMetaText) (items[len - 1]);
		int endLine = obj.getLineIndex();

		final Point start = new Point();
		final Point end = new Point();
		for (int i = startLine; i <= endLine; i++) {
			int idx = -1;
			for (int j = 0; j < len; j++) {
				obj = (TTTMetaText) (items[j]);
				if (obj.getLineIndex() == i) {
					idx = j;
					break;
				}
			}

			if (idx >= 0) {
				start.x = obj.getBounds().left;
				start.y = obj.getBounds().top;
				// find the last item on this line; len means the line runs to the end
				int j = idx + 1;
				for (; j < (len); j++) {
					obj = (TTTMetaText) (items[j]);
					if (obj.getLineIndex() != i) {
						break;
					}
				}
				idx = (j < len) ? j - 1 : len;

				if (idx >= 0) {
					if (idx == len) {
						idx = len - 1;
					}
					obj = (TTTMetaText) (items[idx]);
					end.x = obj.getBounds().right;
					end.y = obj.getBounds().bottom;
					bounds.add(new Rect(start.x, start.y, end.x, end.y));
				}
			}
		}

		return bounds.toArray(new Rect[0]);
	}

	/**
	 * Picks type-1 items by book offset, from the first whose start is at or after startOffset to
	 * the last later one whose end is at or before endOffset. Example: items spanning 0–1, 1–2 and
	 * 2–3, with offsets 1 and 2, give only the middle item. With no start match the result is
	 * empty.
	 */
	public TTTBaseMetaItem[] getAreaByOffset(int startOffset, int endOffset) {
		final int len = items.size();
		TTTBaseMetaItem baseItem = null;
		int startIdx = -1;
		int endIdx = -1;
		for (int i = 0; i < len; i++) {
			baseItem = items.get(i);
			if (baseItem.getType() != 1) {
				continue;
			}

			if (startIdx == -1) {
				if (startOffset <= baseItem.getStartOffset()) {
					startIdx = i;
				}
			}
			if (startIdx != -1) {
				if (baseItem.getEndOffset() <= endOffset) {
					endIdx = i;
				}
			}
		}

		if (startIdx == -1) {
			return new TTTBaseMetaItem[0];
		}

		// If no item ends within endOffset, the range runs to the end of the list.
		if (endIdx == -1) {
			endIdx = len - 1;
		}

		final ArrayList<TTTBaseMetaItem> result = new ArrayList<TTTBaseMetaItem>();
		for (int i = startIdx; i < endIdx + 1; i++) {
			if (items.get(i).getType() == 1) {
				result.add(items.get(i));
			}
		}
		return result.toArray(new TTTBaseMetaItem[0]);
	}

	/**
	 * Returns the corner of rect farther from (x, y) by summed x and y distance; ties give the
	 * top-left. Example: rect (0,0,10,10) and point (2,3) compare 5 with 15, so the result is
	 * (10,10).
	 */
	public Point getFarestEdgeAreaPoint(Rect rect, int x, int y) {
		Point start = new Point();
		Point end = new Point();
		start.x = Math.abs(x - rect.left);
		start.y = Math.abs(y - rect.top);
		end.x = Math.abs(rect.right - x);
		end.y = Math.abs(rect.bottom - y);
		if ((start.x + start.y) < (end.x + end.y)) {
			return new Point(rect.right, rect.bottom);
		}

		return new Point(rect.left, rect.top);
	}

	/**
	 * Returns the index of the first rect containing the point, or -1. Rect.contains excludes the
	 * right and bottom edges, so a point on a shared edge goes to the rect to the right or below.
	 */
	public int getHitAreaIndex(Rect[] rects, int x, int y) {
		int result = -1;
		int len = rects.length;
		for (int i = 0; i < len; i++) {
			Rect rect = rects[i];
			if (rect.contains(x, y)) {
				result = i;
				break;
			}
		}
		return result;
	}

	public TTTBaseMetaItem getItem(int idx) {
		return items.get(idx);
	}

	public TTTBaseMetaItem getItemByID(int id) {
		int len = items.size();
		TTTBaseMetaItem item = null;
		for (int i = 0; i < len; i++) {
			item = items.get(i);
			if (item.ID == id) {
				return item;
			}
		}
		return null;
	}

	public TTTMetaLine getLineByLineIndex(int idx) {
		int len = items.size();
		TTTBaseMetaItem item = null;
		for (int i = 0; i < len; i++) {
			item = items.get(i);
			if (item.getType() != TTTMetaLine.TYPE_LINE) {
				continue;
			}
			TTTMetaLine lineItem = (TTTMetaLine) item;
			if (lineItem.getLineIndex() == idx) {
				return lineItem;
			}
		}
		return null;
	}

	/**
	 * Returns the line index of the last line item, in list order, whose start offset is strictly
	 * below offset and whose bounds are all non-negative. Example: with lines starting at 0, 10
	 * and 20, offset 10 gives the first line and 15 gives the second; -1 if none qualifies.
	 */
	public int getLineIndex(final int offset) {
		int len = items.size();
		TTTBaseMetaItem item = null;
		int result = -1;
		for (int i = 0; i < len; i++) {
			item = items.get(i);
			if (item.getType() == TTTMetaLine.TYPE_LINE) {
				if (item.getStartOffset() < offset) {
					final Rect rect = item.getBounds();
					if (rect.left >= 0 && rect.top >= 0 && rect.right >= 0
							&& rect.bottom >= 0) {
						result = i;
					}
				}
			}
		}

		if (result == -1) {
			return -1;
		}

		return ((TTTMetaLine) items.get(result)).getLineIndex();
	}

	/**
	 * Returns 0 when (x, y) is strictly nearer the top-left corner by summed distance, else 1, so
	 * ties give 1.
	 */
	public int getNearestEdge(Rect rect, int x, int y) {
		Point start = new Point();
		Point end = new Point();
		start.x = Math.abs(x - rect.left);
		start.y = Math.abs(y - rect.top);
		end.x = Math.abs(rect.right - x);
		end.y = Math.abs(rect.bottom - y);
		if ((start.x + start.y) < (end.x + end.y)) {
			return 0;
		}

		return 1;
	}

	/**
	 * Returns the nearer corner by summed distance; ties give the top-left, the same corner
	 * getFarestEdgeAreaPoint returns on a tie.
	 */
	public Point getNearestEdgeAreaIndex(Rect rect, int x, int y) {
		Point start = new Point();
		Point end = new Point();
		start.x = Math.abs(x - rect.left);
		start.y = Math.abs(y - rect.top);
		end.x = Math.abs(rect.right - x);
		end.y = Math.abs(rect.bottom - y);
		if ((start.x + start.y) > (end.x + end.y)) {
			return new Point(rect.right, rect.bottom);
		}

		return new Point(rect.left, rect.top);
	}

	public int getNumOfItems() {
		return items.size();
	}

	/**
	 * Clears earlier marks, selects the type-1 items on every line the drag rectangle touches,
	 * trims the first and last line at the drag ends, and stores the joined text and the offset
	 * range. Only items whose isSelectable() is true are returned.
	 */
	public TTTBaseMetaItem[] getSelectedItems(boolean inverse, Point start, Point end) {

		final ArrayList<TTTBaseMetaItem> selectedItems = new ArrayList<TTTBaseMetaItem>();
		diselectAllItem();

		final int len = items.size();

		final Rect area = new Rect();

		int sx;
		int sy;
		int ex;
		int ey;

		// Sorts sx and ex so that sx is the smaller x; sy takes the y of the point with the larger
		// x (end on ties), and ey takes the other point's y.
		if(vertical)
		{
			sx = start.x;
			ex = end.x;
			if (start.x <= end.x) {
				area.left = sx;
				area.right = ex;
				sy = end.y;
				ey = start.y;
			} else {
				area.left = end.x;
				area.right = sx;
				sy = start.y;
				ey = end.y;

				int td;
				td = sx;
				sx = ex;
				ex = td;

			}
			if (start.y <= end.y) {
				area.top = start.y;
				area.bottom = end.y;
			} else {
				area.top = end.y;
				area.bottom = start.y;
			}
		}
		else
		{

			// sx and sy come from the point with the smaller y (start on ties), ex and ey from the
			// other point.
			if (start.y <= end.y) {
				area.top = start.y;
				area.bottom = end.y;
				sx = start.x;
				ex = end.x;
				sy = start.y;
				ey = end.y;
			} else {
				area.top = end.y;
				area.bottom = start.y;
				sx = end.x;
				ex = start.x;
				sy = end.y;
				ey = start.y;
			}
			if (start.x <= end.x) {
				area.left = start.x;
				area.right = end.x;
			} else {
				area.left = end.x;
				area.right = start.x;
			}
		}


		int startLineIdx = -1;
		int endLineIdx = -1;
		TTTBaseMetaItem mitem = null;
		for (int i = 0; i < len; i++) {
			mitem = items.get(i);
			if (mitem.getType() != TTTMetaLine.TYPE_LINE) {
				continue;
			}
			TTTMetaLine lineItem = (TTTMetaLine) mitem;
			final Rect b = lineItem.getBounds();
			// A line counts if either rect holds a corner of the other or the two intersect; the
			// lowest and highest such line indexes bound the selection.
			if ((area.contains(b.left, b.top) || area.contains(b.right, b.top) || area
					.contains(b.left, b.bottom) || area.contains(b.right,
					b.bottom))
					|| (b.contains(area.left, area.top)
							|| b.contains(area.right, area.top)
							|| b.contains(area.left, area.bottom) || b.contains(
							area.right, area.bottom))
					|| Rect.intersects(b, area)) {
				if (startLineIdx == -1 || startLineIdx > (lineItem.lineIndex)) {
					startLineIdx = lineItem.lineIndex;
				}
				if (endLineIdx == -1 || endLineIdx < (lineItem.lineIndex)) {
					endLineIdx = lineItem.lineIndex;
				}
			}
		}

		int sIdx = -1;
		int eIdx = -1;
		for (int i = 0; i < len; i++) {
			mitem = items.get(i);
			if (mitem.getType() != 1) {
				continue;
			}
			TTTMetaText textItem = (TTTMetaText) mitem;

			// Marks every type-1 item on the chosen lines and records the first and last list
			// positions, which limit the loops below.
			if (startLineIdx <= textItem.getLineIndex()
					&& textItem.getLineIndex() <= endLineIdx) {
				textItem.select();
				if (sIdx < 0) {
					sIdx = i;
				}
				eIdx = i;
			}
		}

		// On a single line both trims act on the same line, so the anchors are sorted to make the
		// range run forward whichever way the drag went.
		if (startLineIdx == endLineIdx) {

			if(vertical)
			{
				if (sy > ey) {
					int td = sy;
					sy = ey;
					ey = td;
				}
			}
			else
			{
				if (sx > ex) {
					int td = sx;
					sx = ex;
					ex = td;
				}
			}
		}


		for (int i = sIdx; sIdx >= 0 && i <= eIdx; i++) {
			mitem = items.get(i);
			if (mitem.getType() != 1) {
				continue;
			}
			final TTTMetaText textItem = (TTTMetaText) mitem;

			// On the start line, items ending before the start anchor are dropped; on the end
			// line, items beginning after the end anchor are dropped.
			if(vertical)
			{
				if (textItem.getLineIndex() == startLineIdx) {
					if (textItem.getBounds().bottom < sy) {
						textItem.diselect();
					}
				}
				if (textItem.getLineIndex() == endLineIdx) {
					if (textItem.getBounds().top > ey) {
						textItem.diselect();
					}
				}
			}
			else
			{
				// Example: start-line items spanning x 0–10, 10–20 and 20–30, with sx 15, drop
				// only the first, whose right edge 10 is below 15.
				if (textItem.getLineIndex() == startLineIdx) {
					if (textItem.getBounds().right < sx) {
						textItem.diselect();
					}
				}
				if (textItem.getLineIndex() == endLineIdx) {
					if (textItem.getBounds().left > ex) {
						textItem.diselect();
					}
				}
			}
		}

		for (int i = sIdx; sIdx >= 0 && i <= eIdx; i++) {
			TTTBaseMetaItem item = items.get(i);
			// An item must be both selectable and still selected; TTTBaseMetaItem leaves
			// selectable false by default.
			if (item.isSelectable() && item.isSelected()) {
				selectedItems.add(item);
			}
		}

		final int selSize = selectedItems.size();
		TTTMetaText tItem = null;

		final ArrayList<String> al1 = new ArrayList<String>();
		for (int i = 0; i < selSize; i++) {
			tItem = (TTTMetaText) selectedItems.get(i);
			al1.add(new String(tItem.getText()));
		}

		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < selSize; i++) {
			sb.append(al1.get(i));
		}

		// With nothing selected this is an empty string, not null.
		selectedString = sb.toString();

		// The start comes from the first selected item, and the end from the item
		// ErrorLogger.getFromEnd returns; both are -1 when nothing is selected.
		if (selSize > 0) {
			selectionStartOffset = (int) selectedItems.get(0).getStartOffset();
			TTTBaseMetaItem selectedItem;
			selectedItem = (TTTBaseMetaItem) ErrorLogger.getFromEnd(1, selectedItems);
			selectionEndOffset = (int) selectedItem.getEndOffset();
		} else {
			selectionStartOffset = selectionEndOffset = -1;
		}
		return selectedItems.toArray(new TTTBaseMetaItem[0]);
	}

	public String getSelectedString() {
		return selectedString;
	}

	public int getSelectionEndOffset() {
		return selectionEndOffset;
	}

	public int getSelectionStartOffset() {
		return selectionStartOffset;
	}

	public boolean hitSelectionArea(Rect[] rects, int x, int y) {
		int len = rects.length;
		for (int i = 0; i < len; i++) {
			Rect rect = rects[i];
			if (rect.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	public void initItems() {
		items.clear();
		items = null;
		items = new ArrayList<TTTBaseMetaItem>();
		selectedString = null;
	}
}
