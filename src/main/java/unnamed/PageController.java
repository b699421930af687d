package unnamed;

import java.util.ArrayList;

/**
 * The sheet as the menus, the page slider and the media layer drive it (implemented by
 * SheetView): its reading position, its display parameters and its page turns.
 */
public interface PageController {
	int getDisplayTextPosition();

	SheetParams getModifiedParams();

	int getPageNumber();

	SheetParams getParams();

	int getSectionLength();

	int getTextPositionHead();

	ArrayList<SheetImageItem> getSheetImages();

	void prepareTurnPage();

	/** Told when a parameter reload of the sheet has finished. */
	interface Listener {
		void onParamsChanged(SheetParams params);
	}

	/** A screen that follows the sheet's parameters (MainActivity). */
	interface PageParamsListener {
	}
}
