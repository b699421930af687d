/*
 * Stores newly received push notifications and reports how many notifications are active.
 * doInBackground converts the incoming messages, drops any whose pushId is already saved under the
 * chosen user key, and saves the remainder. It then asks BookshelfSync for the active count,
 * capped by a resource value. A DataAccessException is kept in _err and a 0 is returned, so that
 * onPostExecute can choose the error callback. A null result, returned when the context is gone,
 * suppresses both callbacks.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.AppSettings;
import unnamed.BookshelfSync;
import unnamed.DataAccessException;
import unnamed.PushMessage;
import unnamed.PushNotification;

/** プッシュ通知を受け取る際の非同期処理 */
public class NotificationReceivedAsyncTask extends AbstractProgressAsyncTask<ArrayList<PushMessage>, Void, Integer> {

    /** プッシュ通知リスナー */
    public interface OnNotificationReceivedListener {
        /**
         * The count comes from BookshelfSync, not from the number of messages just saved.
         */
        void onNotificationReceivedSuccess(int activeNotificationCount);

        /**
         * Receives the exception kept in _err.
         */
        void onNotificationReceivedError(DataAccessException e);
    }

    /** リスナ */
    private OnNotificationReceivedListener _listener = null;

    /** コンテキストの弱参照を保持 */
    private WeakReference<Context> _contextWeakReference;

    /** 例外保持用 */
    private DataAccessException _err = null;

    /**
     * コンストラクタ.
     *
     * @param context  呼び出し元アクティビティ
     * @param listener 更新完了時のリスナ
     */
    public NotificationReceivedAsyncTask(Context context, OnNotificationReceivedListener listener) {
        _contextWeakReference = new WeakReference<Context>(context);
        _listener = listener;
    }

    /**
     * 引数 PushMessage:プッシュメッセージ.
     */
    @Override
    public Integer doInBackground(ArrayList<PushMessage>... args) {
        // Only the first list passed to execute is used.
        ArrayList<PushMessage> pushMessages = args[0]; // パラメータ

        // コンテキスト取得
        Context context = _contextWeakReference.get();
        // コンテキスト無ければ中断
        if (context == null) {
            // Returning null makes onPostExecute skip both callbacks.
            return null;
        }

        AppSettings settings = AppSettings.get(context);
        String userId = null;
        // サンプル表示モードの場合はサンプル用のユーザーIDを使う
        if(settings.memberStatus != 2) {
            // Signed out (sample view), notifications are read and saved under this fixed id
            // instead of the user's id, the key BookshelfSync lists and counts them under.
            userId = "#Samples";
        }
        else{
            // Only a memberStatus of exactly 2 uses the signed-in user's id.
            userId = settings.userId;
        }

        // Push通知メッセージを通知項目リストへ変換
        ArrayList<PushNotification> newNotifications = PushMessage.convert(pushMessages);

        // Loading, saving and counting share this try, so a failure at any step goes to the error
        // callback.
        try {
            // 保存済みの通知情報を読み込む
            ArrayList<PushNotification> oldNotifications = PushMessage.loadNotifications(context, userId);
            // 未受信通知情報のみ抽出
            for (Iterator<PushNotification> it = newNotifications.iterator(); it.hasNext(); ) {
                PushNotification newNotification = it.next();
                for (PushNotification oldNotification : oldNotifications) {
                    if (newNotification.pushId.equals(oldNotification.pushId)) {
                        it.remove();
                        break;
                    }
                }
            }

            // 未受信通知があった場合に保存する
            if (newNotifications.size() != 0) {
                // 通知ファイルへ書き込み
                PushMessage.saveNotifications(context, userId, newNotifications);
            }
            // 通知件数を取得
            int count = BookshelfSync.countActive(context.getResources().getInteger(R.integer.h_get_notification_max_count), context);

            // The number of active notifications as reported by BookshelfSync, up to the resource
            // maximum, so it can include notifications saved earlier.
            return count;
        } catch (DataAccessException e) {
            _err = e;
            // Returns a non-null value so onPostExecute gets past the null check and reaches the
            // error branch.
            return 0;
        }
    }

    /**
     * 処理の終了時処理.
     */
    @Override
    public void onPostExecute(Integer count) {
        // A null count only comes from the missing-context path.
        if (_listener == null || count == null) {
            return;
        }

        // _err is set only by the catch in doInBackground.
        if (_err == null) {
            _listener.onNotificationReceivedSuccess(count);
        } else {
            _listener.onNotificationReceivedError(_err);
        }
    }
}
