package jp.co.seldevex.dnpiv.activity;

import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.common.BridgeDifferenceDefine;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.DatabaseUtils;

/**
 * Fetches a popup link's page from the engine (off the UI thread) and has the viewer open it in
 * the link popup; an engine error is shown instead. The loading dialog the tap opened is closed.
 */
public final class LoadBookTask implements Runnable {
    public final PageViewActivity activity;
    public final String offset;
    public final String objectId;

    public LoadBookTask(PageViewActivity activity, String offset, String objectId) {
        this.activity = activity;
        this.offset = offset;
        this.objectId = objectId;
    }

    @Override
    public final void run() {
        try {
            StringEx path = new StringEx();
            int result = DifViewerManager.getV2Instance().getRichContent(
                    BridgeDifferenceDefine.V_DEF_RICHCONTENTS_TYPE_POPUP, offset, objectId, 0L, path);
            if (result != 0) {
                String message = DatabaseUtils.buildErrorMessage(activity, result,
                        activity.getString(R.string.v_dnpiv_err_rich_play));
                activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(4208, message));
                return;
            }
            synchronized (activity.linkPopupManager) {
                activity.linkPopupManager.url = path.get();
            }
            activity.uiHandler.sendEmptyMessage(4160);
        } finally {
            activity.uiHandler.sendEmptyMessage(4113);
        }
    }
}
