package unnamed;

import jp.co.seldevex.eps.ebook_app.service.DownloadService;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

/**
 * The type of the task the download service runs now; 0 when it runs none or is not bound.
 */
public final class SyncStatus {

    private SyncStatus() {
    }

    public static int getStatus() {
        DownloadService service = DownloadServiceFacade.service;
        return service != null ? service.currentType : 0;
    }
}
