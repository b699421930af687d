/*
 * Holds the state shared by every item on a page layer: an ID, a type code, a bounding Rect, start
 * and end offsets, and selectable and selected flags. TTTMetaLayer assigns the ID when the item is
 * added and sets or clears selected while it computes a selection; TTTMetaLine sets the type in
 * its constructors.
 */
package jp.co.gartevex.ttt.core7.metalayer;

import android.graphics.Rect;

public class TTTBaseMetaItem {
	public static final int TYPE_UNKOWN = 0;

	protected int ID;
	protected int type;
	protected Rect bounds;
	protected boolean selectable = false;
	protected boolean selected;

	protected long startOffsetInBoook;
	protected long endOffsetInBoook;

	/**
	 * Leaves ID at -1, type at TYPE_UNKOWN, bounds as an empty Rect and both offsets at -1.
	 */
	public TTTBaseMetaItem() {
		this.ID = -1;
		this.type = TYPE_UNKOWN;
		this.bounds = null;
		this.startOffsetInBoook = 0;
		this.endOffsetInBoook = 0;

		this.bounds = new Rect();
		this.startOffsetInBoook = -1;
		this.endOffsetInBoook = -1;
	}

	/**
	 * Keeps the caller's Rect object itself, so later changes to it move this item's bounds.
	 */
	public TTTBaseMetaItem(Rect bounds, long startOffsetInBoook,
			long endOffsetInBoook) {
		super();
		this.ID = -1;
		this.type = TYPE_UNKOWN;
		this.bounds = bounds;

		this.startOffsetInBoook = startOffsetInBoook;
		this.endOffsetInBoook = endOffsetInBoook;
	}

	public void diselect() {
		selected = false;
	}

	public Rect getBounds() {
		return bounds;
	}

	public long getEndOffset() {
		return endOffsetInBoook;
	}

	public int getID() {
		return ID;
	}

	public long getStartOffset() {
		return startOffsetInBoook;
	}

	public int getType() {
		return type;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void select() {
		selected = true;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	public void setEndOffset(long endOffsetInBoook) {
		this.endOffsetInBoook = endOffsetInBoook;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public void setStartOffset(long startOffsetInBoook) {
		this.startOffsetInBoook = startOffsetInBoook;
	}
}
