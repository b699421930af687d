/*
 * Keeps the ordered items drawn on one overlay layer, whose ID stays -1 until setLayerID. addItem
 * appends unconditionally. addCommentItem first compares against the first comment icon
 * (actionType 2) already on the same text line and keeps whichever marker starts earlier. Both
 * return the new item's list index, or -1 when the comment is rejected. Lookup and removal work by
 * list index or by the itemID field, and generateItemID yields one more than the largest ID
 * present.
 */
package jp.co.gartevex.ttt.luna;

import java.util.ArrayList;

import jp.co.gartevex.ttt.core7.ns.DataStore;

public class TTTOverlayLayer {
	private int layerID = -1;
	private ArrayList<TTTOverlayItem> items = null;
	
	public TTTOverlayLayer() {
		items = new ArrayList<TTTOverlayItem>();
	}
	
	// 同じ行に既にコメントアイコンがある場合は開始位置が前の方を残す
	public int addCommentItem(TTTOverlayItem item) {
		Boolean flag = true;
		// A line is matched on bounds.left in vertical text and on bounds.top in horizontal text,
		// chosen by the shared DataStore.currentMetaLayer. Both items' content must be TTTMarker
		// or the cast throws.
		if(DataStore.currentMetaLayer.vertical) {// 縦書き用処理
			for(int i=0;i < items.size(); i++) {
				TTTOverlayItem checkTarget = items.get(i);
				if(checkTarget.actionType == 2) {			
					if(item.bounds.left == checkTarget.bounds.left) {
						// Only the first matching icon is compared. Example: a queued icon
						// starting at 120 and a new one at 80 on the same line: the queued one is
						// removed and the new one appended. Equal starts also replace.
						if(((TTTMarker)item.content).getMarkerStartOffset() > ((TTTMarker)checkTarget.content).getMarkerStartOffset()) { 
							flag = false;// キューにためているものの方が前なので出さない
							break;
						} else {// キューに残っているものの方が後なので入れ替え
							items.remove(i);
							break;
						}
					}
				}			
			}
		} else {// 横書き
			for(int i=0;i < items.size(); i++) {
				TTTOverlayItem checkTarget = items.get(i);
				if(checkTarget.actionType == 2) {			
					if(item.bounds.top == checkTarget.bounds.top) {
						if(((TTTMarker)item.content).getMarkerStartOffset() > ((TTTMarker)checkTarget.content).getMarkerStartOffset()) { 
							flag = false;// キューにためているものの方が前なので出さない
							break;
						} else {// キューに残っているものの方が後なので入れ替え
							items.remove(i);
							break;
						}
					}
				}			
			}
		}
		

		if(flag) {
			items.add(item);
			return (items.size()-1); 
		} else {
			return -1;
		}
	}
	
	public int addItem(TTTOverlayItem item) {
		items.add(item);
		
		return (items.size()-1);
	}
	
	/**
	 * Takes the largest itemID present, never less than 0, and adds 1: an empty layer gives 1, IDs
	 * 3 and 7 give 8.
	 */
	public int generateItemID() {
		int itemID = 0;
		for (int i = 0; i < items.size(); i++) {
			if (itemID < items.get(i).itemID) {
				itemID = items.get(i).itemID;
			}
		}
		
		++itemID;
		
		return itemID;
	}
	
	
	public TTTOverlayItem getItem(int index) {
		return items.get(index);
	}
	
	public TTTOverlayItem getItemByID(int itemID) {
		for (int i = 0; i < items.size(); i++) {
			TTTOverlayItem item = items.get(i);
			if (item.itemID == itemID) {
				return item;
			}
		}
		return null;
	}
	
	public int getLayerID() {
		return layerID;
	}
	
	public void initiate() {
		items.clear();
	}
	
	public boolean removeItem(int index) {
		TTTOverlayItem item = items.remove(index);
		
		// ArrayList.remove throws for an index outside the list, so false comes only from a stored
		// null item.
		return (item != null ? true : false);
	}
	
	public boolean removeItemByItemID(int itemID) {
		// Removes only the first item carrying that ID.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).itemID == itemID) {
				items.remove(i);
				return true;
			}
		}
		
		return false;
	}
	
	public void setLayerID(int layerID) {
		this.layerID = layerID;
	}
	
	public int size() {
		return items.size();
	}
}
