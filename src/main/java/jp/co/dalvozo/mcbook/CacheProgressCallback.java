/*
 * Reacts to the outcome of building the book cache for MainActivity. A zero result either hands
 * off to a conversion thread or resumes the viewer, and negative codes are turned into activity
 * error codes.
 */
package jp.co.dalvozo.mcbook;

import java.io.File;

import unnamed.ContentSource;
import unnamed.FileText;

public final class CacheProgressCallback implements CacheUtils.ProgressListener {
    public final MainActivity activity;

    public CacheProgressCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onProgress(int i) {
        if (i == 0) {
            ContentSource contentSource = this.activity.licenseState;
            String str = this.activity.cachePath;
            // An open local source, while the flag is off, with a cached
            // versionInfo.txt reporting major version 2, is converted on a new thread. That path
            // skips messages 8 and 4.
            if (!contentSource.closed && !contentSource.isArchive() && !AppFlags.enabled) {
                FileText.VersionInfo parseVersionInfo = FileText.parseVersionInfo(FileText.readUtf16File(new File(str, "versionInfo.txt").getAbsolutePath()));
                if (parseVersionInfo != null && parseVersionInfo.mccMajorVersion == 2) {
                    new Thread(new CacheConvertTask(this.activity, this.activity.contentId, this.activity.contentUri, new ActivityCallback(this.activity))).start();
                    return;
                }
            }
            // On the normal path message 8 is always posted and pendingResume is set. Message 4 is
            // posted only if the layout is already ready; otherwise only the pendingResume flag
            // records that a resume is due.
            this.activity.handler.sendEmptyMessage(8);
            this.activity.pendingResume = true;
            if (this.activity.layoutReady) {
                this.activity.handler.sendEmptyMessage(4);
                return;
            }
            return;
        }
        // Both -3 and -4 give 327938. -1 is ignored with no error, and any other non-zero code,
        // such as -2 or 5, gives 327940.
        switch (i) {
            case -4:
                this.activity.sendErrorCode(327938);
                return;
            case -3:
                this.activity.sendErrorCode(327938);
                return;
            default:
                switch (i) {
                    case -1:
                        return;
                    default:
                        this.activity.sendErrorCode(327940);
                        return;
                }
        }
    }
}
