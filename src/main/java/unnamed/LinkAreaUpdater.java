/*
 * Self-rescheduling task that refreshes a LinkArea's icon visibility every 500 ms while its
 * pending and ready icons are both set. It stops posting itself as soon as either icon is null.
 */
package unnamed;

import jp.co.seldevex.dnpiv.view.link.LinkArea;

public final class LinkAreaUpdater implements Runnable {
    public final LinkArea area;

    public LinkAreaUpdater(LinkArea area) {
        this.area = area;
    }

    @Override
    public final void run() {
        if (area.pendingIcon != null && area.readyIcon != null) {
            area.updateIconVisibility();
            area.animationHandler.postDelayed(this, 500L);
        }
    }
}
