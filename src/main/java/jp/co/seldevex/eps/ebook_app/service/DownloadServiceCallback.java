package jp.co.seldevex.eps.ebook_app.service;

import downloader.DownloadResponse;
import unnamed.DownloadState;

/**
 * What the viewer's download service tells the viewer.
 */
public final class DownloadServiceCallback {
    private DownloadServiceCallback() {
    }

    public interface Listener {
        /** The download's state and how far it is, in percent. */
        void onProgressDownload(int type, Progress progress);

        /** The download has ended. */
        void onCompleteDownload(int type, DownloadResponse.Result result);
    }

    public static final class Progress {
        public final DownloadState status;
        public final int percent;

        public Progress(DownloadState status, int percent) {
            this.status = status;
            this.percent = percent;
        }
    }
}
