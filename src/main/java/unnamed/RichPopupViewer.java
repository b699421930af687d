/*
 * Loads a popup's rich content through the viewer library into a caller-supplied StringEx. It
 * turns the file name into a page index, makes sure a per-popup directory exists, and passes the
 * page, popup id, directory and free data-partition bytes to getRichContent. The volatile fields
 * must be set before any call.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import jp.co.seldevex.dnpiv.view.PopupView;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

public final class RichPopupViewer {
    public volatile Context context;
    public volatile PopupView popupView;
    public volatile String fileName;
    public volatile String popupId;
    public volatile String popupTitle;

    public final int renderRichContent(StringEx str) {
        StringEx strEx = new StringEx();
        BridgeFileUtils.convertOffsetToPage(this.fileName, strEx);
        // A page string that fails to parse becomes -1 and is passed to the library unchanged.
        int pageIdx = StringUtils.parseDecimalOrMinusOne(strEx.get());
        // The content is stored under the data directory at popup/<fileName>/<popupId>, so each
        // popup of each file gets its own folder.
        String path = BridgeFileUtils.getDataDirectory(this.context) + "/popup/" + this.fileName + "/" + this.popupId;
        BridgeFileUtils.ensureDirectory(path);
        long availableStorage = BookViewerHelper.availableStorageBytes(Environment.getDataDirectory().getPath());
        String contentId = this.popupId;
        IDifViewer viewerManager = DifViewerManager.getV2Instance();
        int result = viewerManager.getRichContent(pageIdx, contentId, path, availableStorage, str);
        // Both branches give back the library's result, with 0 meaning success.
        if (result != 0) {
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Throws NullPointerException if popupView has not been set yet.
     */
    public final synchronized boolean isPopupVisible() {
        return this.popupView.getVisibility() == View.VISIBLE;
    }
}
