/*
 * Gives the MeCL engine access to book files through the activity's current ContentSource
 * (licenseState). It reports whether a file exists and copies requested files into the content's
 * root cache directory.
 */
package jp.co.dalvozo.mcbook;

import java.io.File;

import jp.co.dalvozo.mecl.MeCL;

import unnamed.ContentSource;

public final class ContentFileManagerImpl implements MeCL.IContentFileManager {
    public final MainActivity activity;

    public ContentFileManagerImpl(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean existsContentFile(String str) {
        ContentSource contentSource = this.activity.licenseState;
        // Returns false when there is no source or the source has been closed, so lookups made
        // after the content is closed report every file as missing.
        return (contentSource == null || contentSource.closed || !contentSource.exists(str)) ? false : true;
    }

    @Override
    public final int prepareContentFile(String str) {
        // Returns -1 when either object is missing. Otherwise it caches the file under
        // contentData.rootPath and returns 0.
        if (this.activity.licenseState == null || this.activity.contentData == null) {
            return -1;
        }
        File file = new File(this.activity.contentData.rootPath, str);
        PageImageLoader.cacheToFile(this.activity.licenseState, file, str);
        return 0;
    }
}
