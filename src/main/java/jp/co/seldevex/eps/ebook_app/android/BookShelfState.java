/*
 * Holds the viewer-launching flag together with the task doing the launching.
 */
package jp.co.seldevex.eps.ebook_app.android;

import jp.co.seldevex.eps.ebook_app.android.async.LaunchViewerAsyncTask;

public final class BookShelfState {

    public boolean isLaunchingViewer;
    public LaunchViewerAsyncTask viewerTask;
}
