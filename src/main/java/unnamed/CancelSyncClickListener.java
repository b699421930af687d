/*
 * Cancels the page view's running sync task when the cancel control is clicked, interrupting the
 * task and flagging the sync as cancelled.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.view.SyncView;

public final class CancelSyncClickListener implements View.OnClickListener {
    public final SyncView syncView;

    public CancelSyncClickListener(SyncView syncView) {
        this.syncView = syncView;
    }

    @Override
    public final void onClick(View view) {
        // Assumes the sync view's listener is a PageViewActivity; any other type throws
        // ClassCastException here.
        AsyncTask asyncTask = ((PageViewActivity) syncView.listener).syncTask;
        // With no task running, the click does nothing and the flag stays unchanged.
        if (asyncTask != null) {
            asyncTask.cancel(true);
            ((PageViewActivity) syncView.listener).isSyncCancelled = true;
        }
    }
}
