/*
 * Handles the result of the cache conversion started for MainActivity. On success it refreshes the
 * device licence key in the book index and reopens the content. Otherwise it records result code
 * 327944. Either way it posts message 3 to the activity's handler.
 */
package jp.co.dalvozo.mcbook;

import android.net.Uri;

import unnamed.BookIndex;
import unnamed.BrowseLimitStore;
import unnamed.DeviceUtils;
import unnamed.PathUtils;

public final class ActivityCallback {
    public final MainActivity activity;

    public ActivityCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onResult(int i) {
        if (i == 0) {
            String str = this.activity.contentPath;
            BrowseLimitStore browseLimitStore = BrowseLimitStore.getInstance(this.activity);
            // Only when the book's index loads is the licence key kept for this device written
            // into it again. The index is saved only when the key was set.
            if (browseLimitStore.validateContentPath(str) == 0) {
                String deviceId = DeviceUtils.getDeviceId(this.activity);
                BookIndex bookIndex = browseLimitStore.bookIndex;
                if (bookIndex.contentInfo != null) {
                    String licenseKey = BrowseLimitStore.getLicenseKey(browseLimitStore.getContentId(str), deviceId);
                    if (licenseKey != null && bookIndex.updateLicenseKey(licenseKey) == 0) {
                        bookIndex.save();
                    }
                }
            }
            Uri uri = this.activity.contentUri;
            // The ContentSource returned for the content URI, or for null when no URI is set,
            // replaces licenseState, which ContentFileManagerImpl and CacheProgressCallback read
            // later.
            this.activity.licenseState = PathUtils.openContent(uri != null ? uri.toString() : null, this.activity.loadCallback);
        } else {
            this.activity.resultCode = 327944;
            this.activity.setResult(327944);
        }
        // Runs after both branches, so message 3 follows success and failure alike.
        this.activity.handler.sendEmptyMessage(3);
    }
}
