package unnamed;

import android.graphics.Bitmap;
import android.view.View;

/**
 * What the page-turn animations and overlays ask of the sheet they turn (implemented by
 * SheetView): its page direction, background, text position offset and view.
 */
public interface FlipDirectionSource {
    Bitmap getBackgroundBitmap();

    int getDirection();

    int getTextPositionOffset();

    View getView();
}
