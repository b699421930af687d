package unnamed;

import android.view.View;

import jp.co.dalvozo.mecl.AnchorInfo;

/**
 * Told when an anchor of a sheet or web page is tapped (implemented by the MCBook screen). x and y
 * are the tap within the anchor's area, 0..1. Returns true when the tap was handled.
 */
public interface AnchorEventListener {
	boolean onAnchorClick(View view, AnchorInfo anchorInfo, float x, float y);
}
