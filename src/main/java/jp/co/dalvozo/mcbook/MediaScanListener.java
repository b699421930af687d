/*
 * Scan-completion callback for MediaScannerConnection.scanFile that ignores the scanned path and
 * uri.
 */
package jp.co.dalvozo.mcbook;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	@Override
	public void onScanCompleted(String path, Uri uri) {
	}
}
