package unnamed;

import jp.co.seldevex.dnpiv.view.link.LinkArea;

public final class LinkAreaPoller implements Runnable {
    public final LinkArea linkArea;

    public LinkAreaPoller(LinkArea linkArea) {
        this.linkArea = linkArea;
    }

    // Checks again every 3 seconds while the progress view is shown and not yet done
    @Override
    public final void run() {
        LinkArea linkArea = this.linkArea;
        if (linkArea.progressView == null || linkArea.updateProgressVisibility()) {
            return;
        }
        // Reposts itself, so polling goes on until a check above returns early.
        linkArea.refreshHandler.postDelayed(this, 3000L);
    }
}
