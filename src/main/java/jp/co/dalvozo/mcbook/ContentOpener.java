/*
 * Opens a content file and builds its cache in two passes of BookCacheTask, then reports a final
 * code to FinishListener. contentFile, contentFileName, contentUri, password, contentVersion,
 * versionCode and listener must be set before startTask runs. A first pass ending in openCallback
 * checks, on success, that MeclSession can open the cached document, then starts a second pass
 * ending in clearCallback, which compares the stored cache status with versionCode. The task field
 * holds the running task and is reset to null as each pass reports.
 */
package jp.co.dalvozo.mcbook;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import unnamed.ContentSource;

public final class ContentOpener {
    public ContentSource contentFile;
    public String contentFileName;
    public Uri contentUri;
    public String contentVersion;
    public final Context context;
    public String password;
    public FinishListener listener = null;
    public int versionCode = -1;
    public BookCacheTask task = null;
    /**
     * Non-zero codes from the first pass close the file and are passed on unchanged. A zero result
     * on an open file is checked by opening the cached copy under mor_cache with the password.
     */
    public final CacheUtils.ProgressListener openCallback = new CacheUtils.ProgressListener() {
        @Override
        public final void onProgress(int i) {
            if (i == 0) {
                if (!ContentOpener.this.contentFile.closed) {
                    MeclSession meclSession = new MeclSession();
                    File file = new File(new File(ContentOpener.this.context.getFilesDir(), "mor_cache"), ContentOpener.this.contentFileName);
                    int openDocument = meclSession.openDocument(file.getAbsolutePath(), 1920, 1080, 320, ContentOpener.this.password);
                    meclSession.releaseMecl();
                    // An openDocument result of 3 ends the run with -6 and no second pass. Any
                    // other result, or a file that is already closed, goes on to startTask(false),
                    // which runs in mode 1.
                    if (openDocument == 3) {
                        ContentOpener.this.contentFile.close();
                        if (ContentOpener.this.listener != null) {
                            ContentOpener.this.listener.onFinish(-6);
                            return;
                        }
                        return;
                    }
                }
                ContentOpener.this.startTask(false, ContentOpener.this.clearCallback);
                return;
            }
            ContentOpener.this.task = null;
            ContentOpener.this.contentFile.close();
            if (ContentOpener.this.listener != null) {
                ContentOpener.this.listener.onFinish(i);
            }
        }
    };
    public final CacheUtils.ProgressListener clearCallback = new CacheUtils.ProgressListener() {
        @Override
        public final void onProgress(int i) {
            ContentOpener.this.task = null;
            if (i == 0) {
                int readCacheStatus = CacheUtils.readCacheStatus(ContentOpener.this.context, CacheUtils.getCacheDir(ContentOpener.this.context, ContentOpener.this.contentFileName));
                // A cache status equal to versionCode turns success into 1; otherwise success
                // stays 0. Content info is saved only on success.
                if (ContentOpener.this.versionCode == readCacheStatus) {
                    i = 1;
                }
                ContentUtil.saveContentInfo(ContentOpener.this.context, null, ContentOpener.this.contentFileName, ContentOpener.this.contentVersion);
            }
            ContentOpener.this.contentFile.close();
            if (ContentOpener.this.listener != null) {
                ContentOpener.this.listener.onFinish(i);
            }
        }
    };

    public ContentOpener(Context context) {
        this.context = context;
    }

    public interface FinishListener {
        void onFinish(int i);
    }

    public final void startTask(boolean z, final CacheUtils.ProgressListener progressListener) {
        CacheUtils.ProgressListener progressListener2 = new CacheUtils.ProgressListener() {
            @Override
            public final void onProgress(int i) {
                ContentOpener.this.task = null;
                progressListener.onProgress(i);
            }
        };
        MCBookViewerOptions mCBookViewerOptions = new MCBookViewerOptions();
        Context context = this.context;
        ContentSource contentSource = this.contentFile;
        Uri uri = this.contentUri;
        File cacheDir = CacheUtils.getCacheDir(context, this.contentFileName);
        CacheUtils.getTemporaryDir(this.context, this.contentFileName);
        // The mode argument is inverted: z true passes 0 and z false passes 1. The wrapper clears
        // task before forwarding the code, so the next callback sees no running task.
        this.task = new BookCacheTask(context, contentSource, uri, cacheDir, mCBookViewerOptions, !z ? 1 : 0, progressListener2);
        this.task.execute("");
    }
}
