/*
 * Loads rich content for one item through the viewer manager's V2 instance, using the app's
 * private files directory as working space. loadRichContent first deletes every file in that
 * directory and records the path and ID. It then derives a page number from the path and, on
 * success, stores the returned text in richContent. The context field must be set before either
 * method runs, because both read it.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

public final class RichContentLoader {
    public volatile String richContent;
    public volatile String contentId;
    public volatile String contentPath;
    public volatile Context context;

    public final void clearFiles() {
        for (String fileName : context.fileList()) {
            context.deleteFile(fileName);
        }
    }

    public final synchronized int loadRichContent(String contentPath, String contentId) {
        this.clearFiles();
        this.contentPath = contentPath;
        this.contentId = contentId;
        // richContent is reset before the call, so after a nonzero result it stays empty and the
        // caller gets only the code.
        this.richContent = "";
        StringEx content = new StringEx();
        StringEx pageText = new StringEx();
        BridgeFileUtils.convertOffsetToPage(this.contentPath, pageText);
        int page = StringUtils.parseDecimalOrMinusOne(pageText.get());
        String filesPath = this.context.getFilesDir().getAbsolutePath();
        long availableBytes = BookViewerHelper.availableStorageBytes(Environment.getDataDirectory().getPath());
        String id = this.contentId;
        int result = DifViewerManager.getV2Instance().getRichContent(page, id, filesPath, availableBytes, content);
        if (result == 0) {
            result = 0;
        }
        if (result == 0) {
            result = 0;
        }
        if (result != 0) {
            return result;
        }

        richContent = content.get();
        return 0;
    }
}
