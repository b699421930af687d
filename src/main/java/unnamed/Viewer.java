package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * A book viewer as LaunchViewerAsyncTask drives it (the callers also name it FormatHandler): FormatHelper.viewerFor picks the adapter for a
 * format (BookViewerHelper, LunaViewerAdapter; ViewerBridge and MCBookViewerAdapter once their
 * viewers are built), which starts its viewer activity for a result and can be asked to close it
 * again.
 */
public interface Viewer {

    /**
     * Starts the viewer for the content at contentPath. context must be an Activity; the result
     * comes back to it under requestCode. Returns 0 when the viewer was started.
     */
    long showViewer(Context context, int requestCode, String contentPath, Map<String, Object> params);

    /**
     * The font map built from the content's font info: one font URL mapped to its file paths.
     */
    void setFontInfo(HashMap fontInfo);

    /**
     * Passes closeIntent to the running viewer so that it closes. Returns whether the viewer took
     * the request.
     */
    boolean handleClose(Context context, Intent closeIntent);

    /**
     * Works on the downloaded content at contentPath with the same parameters as showViewer
     * (MyNoteDetailUpdateAsyncTask adds the marker strings through it). Negative on failure.
     */
    int process(Context context, String contentPath, HashMap params);
}
