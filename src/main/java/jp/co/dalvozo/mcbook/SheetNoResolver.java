/*
 * Turns a text offset into a sheet number through the activity's session, returning -1 when the
 * session is not open. The lookup runs while holding the session's lock, so it cannot overlap
 * other code that locks the same session.
 */
package jp.co.dalvozo.mcbook;

public final class SheetNoResolver {
    public final MainActivity activity;

    public SheetNoResolver(MainActivity activity) {
        this.activity = activity;
    }

    public final int getSheetNo(int textOffset) {
        MeclSession session = this.activity.viewerState.meclSession;
        if (session.isOpened()) {
            synchronized (session) {
                return session.mecl.getSheetNoFromTextNo(textOffset);
            }
        }
        return -1;
    }
}
