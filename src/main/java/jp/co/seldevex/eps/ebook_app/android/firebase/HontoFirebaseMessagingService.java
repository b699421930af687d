/*
 * Receives Firebase data messages and reacts only when the click-action entry is present and
 * equals the app's configured action. In that case the data fields become a one-element
 * PushMessage list, which is broadcast inside the app through LocalBroadcastManager. When a new
 * registration token arrives, topics are refreshed, and a certification request runs on a
 * background thread if the stored push setting equals 2.
 */
package jp.co.seldevex.eps.ebook_app.android.firebase;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.async.CertificationAsyncTask;

import unnamed.DeviceUtils;
import unnamed.PushMessage;
import unnamed.BookshelfSync;
import unnamed.AppSettings;
import com.google.firebase.messaging.RemoteMessage;

public class HontoFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // クリックアクションに設定したものがあるか
        String click = remoteMessage.getData().get(getString(R.string.h_push_status_click_action));
        // There are three outcomes: a different action returns here, a missing action falls
        // through and does nothing, and only an exact match is broadcast.
        if (click != null && !click.equals(getString(R.string.h_push_click_action))) {
            return;
        }

        if (click != null) {

            // 通知データを生成する
            ArrayList<PushMessage> message = createNotificationData(remoteMessage);

            // ブロードキャストを送信先
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());

            // ブロードキャストに通知データをセット
            Intent broadcastIntent = new Intent(getString(R.string.h_push_receive_broadcast_intent));
            // Receivers must read the list back under this exact extra key.
            broadcastIntent.putExtra("EXTRA_NOTIFICATION_DATA_LIST", message);

            // ブロードキャストを送信
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * 通知データの生成
     */
    private ArrayList<PushMessage> createNotificationData(RemoteMessage remoteMessage) {

        // 全体通知を構築する
        PushMessage pushMessage = new PushMessage();
        pushMessage.pushId = remoteMessage.getData().get(getString(R.string.h_push_status_push_id));
        pushMessage.deliveryDate = remoteMessage.getData().get(getString(R.string.h_push_status_delivery_date));
        pushMessage.segment = remoteMessage.getData().get(getString(R.string.h_push_status_segment));
        // The segment number entry has to be present and numeric, because Integer.parseInt throws
        // on a null or non-numeric string, and then nothing is broadcast.
        pushMessage.segmentNum = Integer.parseInt(remoteMessage.getData().get(getString(R.string.h_push_status_segment_num)));
        pushMessage.imageUrl = remoteMessage.getData().get(getString(R.string.h_push_status_image_url));
        pushMessage.title = remoteMessage.getData().get(getString(R.string.h_push_status_title));
        pushMessage.body = remoteMessage.getData().get(getString(R.string.h_push_status_body));
        pushMessage.displayUrl = remoteMessage.getData().get(getString(R.string.h_push_status_display_url));
        // Every message built here gets type 1, and the list always holds exactly this one entry.
        pushMessage.type = 1;

        ArrayList<PushMessage> pushMessages = new ArrayList<PushMessage>();
        pushMessages.add(pushMessage);

        return pushMessages;
    }

    @Override
    public void onNewToken(String token) {

        // The setting is read before updateTopics runs, so the check below uses the value stored
        // when the token arrived.
        int pushStatus = AppSettings.getInstance(getApplicationContext()).pushNotification;

        // トピック更新
        BookshelfSync.updateTopics(getApplicationContext());

        // プッシュ通知設定がONならサーバに送信
        if (pushStatus == 2) {
            sendRegistrationToServer();
        }
    }

    /**
     * プッシュ通知用デバイストークンを送信
     */
    private void sendRegistrationToServer() {

        // The certificate call runs on a separate new thread, not on the thread that delivered
        // onNewToken; it passes null as its second argument.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CertificationAsyncTask.certificate( getApplicationContext(), null, DeviceUtils.getUserAgent(getApplicationContext()));
            }
        }).start();
    }
}
