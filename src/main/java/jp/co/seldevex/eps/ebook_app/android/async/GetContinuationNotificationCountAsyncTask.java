package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.AppSettings;
import unnamed.BookshelfSync;
import unnamed.ContinuationContentsRow;
import unnamed.ContinuationListSync;
import unnamed.DataAccessException;
import unnamed.ViewerBridge;

/**
 * 継続本・お知らせの数を取得
 */
public class GetContinuationNotificationCountAsyncTask extends AbstractProgressAsyncTask<Void, Void, GetContinuationNotificationCountAsyncTask.ContainerContinuationNotificationCount> {

    // 継続リストの呼び出し間隔 24時間以内には再度呼び出さない
    private static final int CONTINUATION_LIST_CALL_INTERVAL = 24;

    /**
     * Held weakly so the task does not keep the screen alive; doInBackground returns null once it
     * is cleared.
     */
    private WeakReference<Context> _contextWeakReference;

    private OnContinuationNotificationCountListener _listener = null;

    public interface OnContinuationNotificationCountListener {
        void onCompleteContinuationNotificationCount(int continuationListCount, int notificationCount);
    }

    public static class ContainerContinuationNotificationCount {
        public int _continuationListCount = 0;
        public int _notificationUnreadCount = 0;
    }

    public GetContinuationNotificationCountAsyncTask(Context context, OnContinuationNotificationCountListener listener) {
        _contextWeakReference = new WeakReference<Context>(context);
        _listener = listener;
    }

    @Override
    public ContainerContinuationNotificationCount doInBackground(Void... params) {
        Context context = _contextWeakReference.get();
        if (context == null) {
            return null;
        }

        ContainerContinuationNotificationCount container = new ContainerContinuationNotificationCount();

        AppSettings settings = AppSettings.getInstance(context);

        // A DataAccessException is swallowed, and any count not yet set stays 0. The notification
        // count survives if only the continuation step fails.
        try {
            container._notificationUnreadCount = BookshelfSync.countActive(
                    context.getResources().getInteger(R.integer.h_get_notification_max_count), context);

            // 継続リスト件数を取得
            if (settings.memberStatus == 2) {
                container._continuationListCount = getNewContinuationListCount(context);
            }
        } catch (DataAccessException ex) {
            // 何もしない
        }

        return container;
    }

    @Override
    public void onPostExecute(ContainerContinuationNotificationCount container) {
        // The container is null when the context was gone in doInBackground.
        if (_listener != null) {
            _listener.onCompleteContinuationNotificationCount(container._continuationListCount, container._notificationUnreadCount);
        }
    }

    /**
     * 新規公開(status=1)、可視(visible=1)の継続本をカウントして取得
     */
    private int getNewContinuationListCount(Context context) {
        Date now = new Date();
        ArrayList<ContinuationContentsRow> continuationList;
        ContinuationListSync continuationListSync = new ContinuationListSync();
        // The API is called at most once per 24 hours. Otherwise the locally stored list is
        // counted.
        if (shouldCallContinuationApi(context, now)) {
            continuationList = continuationListSync.syncSeries(context, "DESC ");
            ((EBookShelfApplication) context).setDateContinuationListApiLastCalled(now);
        } else {
            continuationList = ViewerBridge.queryContinuations(context, "DESC ");
        }

        int count = 0;
        for (ContinuationContentsRow item : continuationList) {
            if (item.newArrivalFlag == 1 && item.showContentsFlag == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * 継続本の取得APIの呼び出し制限判定
     *
     * @return true 呼び出し制限間隔を過ぎている false 呼び出し制限間隔内
     */
    private boolean shouldCallContinuationApi(Context context, Date now) {
        // The context must be an EBookShelfApplication, or this cast throws ClassCastException.
        Date lastCalledTime = ((EBookShelfApplication) context).getDateContinuationListApiLastCalled();
        // With no recorded call, for example on first use in this process, the API is always
        // called.
        if (lastCalledTime == null) {
            return true;
        }

        Calendar calli = Calendar.getInstance();
        calli.setTime(lastCalledTime);
        // Example: last called at 10:00, so the limit is 10:00 the next day.
        calli.add(Calendar.HOUR, CONTINUATION_LIST_CALL_INTERVAL);

        // Strictly after the limit, so a call at exactly 24 hours is still refused.
        return now.after(calli.getTime());
    }

}
