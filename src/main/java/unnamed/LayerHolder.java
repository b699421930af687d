package unnamed;

import android.graphics.Rect;

import jp.co.dalvozo.mecl.SheetInfo;

/**
 * The selection layer over a sheet (implemented by TopLayerView): the selected text range, the
 * highlighter being edited, and the drag and magnifier state.
 */
public interface LayerHolder {
	void setSelectedUserData(int index, int start, int end);

	int getSelectedUserDataIndex();

	void setMagnifyingPoint(int x, int y);

	void setDragging(boolean dragging);

	void setPressing(boolean pressing);

	int getSelectionStartDistanceThreshould();

	Rect getSelectionBaseRect();

	int getSelectedStartPosition();

	int getSelectedEndPosition();

	void setSelection(int startTextNo, int endTextNo, boolean isSearchResult);

	/** What the layer asks of the sheet under it (implemented by SheetView). */
	interface Callback {
		SheetInfo getCurrentSheetInfo();
	}
}
