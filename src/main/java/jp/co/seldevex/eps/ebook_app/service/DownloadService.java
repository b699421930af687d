/*
 * Bound service that holds two task slots. The main slot serves types 8 and 16 and is filled with
 * a DownloadQueueController; the other slot holds one task at a time for every other type.
 * startDownload replaces a slot's task and first detaches the old task's listener.
 * DownloadServiceFacade calls into the service through a static reference and its own lock. The
 * foreground notification follows two flags: it is shown while serviceActive and mainTaskRunning
 * are both true and removed otherwise, and isForeground tracks whether startForeground is in
 * effect.
 */
package jp.co.seldevex.eps.ebook_app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.AsyncTaskService;
import unnamed.BookTask;
import unnamed.ChapterTask;
import unnamed.CipherLock;
import unnamed.DownloadQueue;
import unnamed.FontTask;
import unnamed.ImageTask;
import unnamed.StyleTask;
import unnamed.ViewBridge;
import unnamed.ZipTask;

public class DownloadService extends Service {
    /**
     * Local binder: clients in the same process get this service instance through getService.
     */
    public final LocalBinder binder = new LocalBinder();

    public BaseDownloadTask otherTask = null;
    public DownloadQueueController mainTask = null;
    public PendingIntent contentIntent = null;
    /**
     * Type of the task in the other slot, or 0 when that slot is empty or its last start failed.
     * It is never set to a main type.
     */
    public int currentType = 0;
    public int mainType = 0;
    public int mainNetworkType = 0;
    public int otherNetworkType = 0;

    public boolean mainTaskRunning = false;
    public boolean serviceActive = false;
    public boolean isForeground = false;   // startForeground 呼び出し状態

    /**
     * The three stop branches come down to one rule: whenever the service is not both active and
     * running a main task, drop the notification if it is shown. Example: serviceActive true,
     * mainTaskRunning false and isForeground true stops the foreground; with isForeground false
     * nothing happens. When both flags are true, the notification is posted again on every call.
     */
    public final void updateForeground() {
        if (serviceActive && mainTaskRunning) {
            // ==============
            // startForeground
            // フォアグラウンドで通知を表示する
            // ==============
            showForegroundNotification();
        } else if (serviceActive && !mainTaskRunning && isForeground) {
            // ==============
            // stopForeground
            // ==============
            stopForeground(true);
            isForeground = false;
        } else if (!serviceActive && mainTaskRunning && isForeground) {
            stopForeground(true);
            isForeground = false;
        } else if (!serviceActive && !mainTaskRunning && isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    } // updateForeground

    /**
     * バインダー.
     */
    public final class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Types 8 and 16 use the main slot; every other value, including 0, maps to the other slot.
     */
    public static boolean isMainTaskType(int type) {
        return type == 8 || type == 16;
    }

    public static boolean isMainTask(int type) {
        return isMainTaskType(type);
    }

    public final void setActiveFlg(boolean active) {
        serviceActive = active;
    }

    public final void setPendingIntent(PendingIntent intent) {
        contentIntent = intent;
    }

    public final void setMainTask(DownloadQueueController task) {
        mainTask = task;
    }

    public final void setOtherTask(BaseDownloadTask task) {
        otherTask = task;
    }

    /** The network type each slot's task was started on (0: none yet). */
    public final void setMainNetworkType(int type) throws RemoteException {
        mainNetworkType = type;
    }

    public final void setOtherNetworkType(int type) throws RemoteException {
        otherNetworkType = type;
    }

    /** Shows or drops the foreground notification for the current state. */
    public final void applyState() {
        updateForeground();
    }

    /** Called once the main task's slot is freed: the notification follows the new state. */
    public final void startNextTask() throws RemoteException {
        updateForeground();
    }

    /**
     * Frees the slot of the type and hands back the task that was in it.
     */
    public final DownloadControl removeDownloadControl(int type) throws RemoteException {
        // The task is read before the slot is cleared so that the caller gets it back. An empty
        // slot returns null.
        DownloadControl task = getTask(type);
        if (isMainTaskType(type)) {
            mainTask = null;
        } else {
            otherTask = null;
        }
        return task;
    }

    /** Stops both tasks and the service. */
    public final void finishService() throws RemoteException {
        // Both slots are stopped, but their references stay in place and serviceActive is left as
        // it is.
        if (mainTask != null) {
            mainTask.stop();
        }
        if (otherTask != null) {
            otherTask.stop();
        }
        // Clearing mainTaskRunning makes updateForeground drop the notification before stopSelf
        // runs.
        mainTaskRunning = false;
        updateForeground();
        stopSelf();
    }

    public final DownloadControl getTask(int type) {
        if (isMainTaskType(type))
            return mainTask;
        else
            return otherTask;
    }

    public final int startDownload(int type, Context context) {
        if (isMainTaskType(type)) {
            // mainTaskRunning is set and the notification updated before the controller is
            // created, so a service that is already active goes to the foreground first.
            mainTaskRunning = true;
            updateForeground();
            // Clearing the old task's listener stops its later progress and finish events from
            // reaching the UI once the task is replaced.
            if (mainTask != null)
                mainTask.listener = null;
            mainTask = new DownloadQueueController(getApplicationContext(), type);
            mainType = type;
            mainTask.release();
            // The queue hears its book tasks itself and passes their progress on to its listener.
            mainTask.taskListener = mainTask;
            return 0;
        } else {
            if (otherTask != null)
                otherTask.listener = null;
            // The slot and currentType are cleared before the new task is built. An unknown type
            // therefore leaves the other slot empty and returns the error code.
            otherTask = null;
            currentType = 0;
            switch (type) {
            case 1: {
                ImageTask imageTask = new ImageTask(getApplicationContext(), type);
                imageTask.currentTask = null;
                imageTask.items = null;
                otherTask = imageTask;
                break;
            }
            // Both types ask for book information with FontTask.
            case 2:
            case 4096: {
                FontTask fontTask = new FontTask(getApplicationContext(), type);
                fontTask.currentTask = null;
                fontTask.items = new ArrayList<>();
                fontTask.itemMap = new HashMap<>();
                fontTask.lock = new CipherLock();
                fontTask.lock.lockCount = 0;
                otherTask = fontTask;
                break;
            }
            case 4: {
                StyleTask styleTask = new StyleTask(getApplicationContext(), type);
                styleTask.currentTask = null;
                styleTask.items = null;
                otherTask = styleTask;
                break;
            }
            case 32:
            case 32768: {
                BookTask bookTask = new BookTask(getApplicationContext(), type);
                bookTask.currentTask = null;
                bookTask.items = new ArrayList<>();
                otherTask = bookTask;
                break;
            }
            case 64: {
                AsyncTaskService syncTask = new AsyncTaskService(getApplicationContext(), type);
                syncTask.currentTask = null;
                otherTask = syncTask;
                break;
            }
            case 256: {
                ChapterTask chapterTask = new ChapterTask(getApplicationContext(), type);
                chapterTask.currentTask = null;
                otherTask = chapterTask;
                break;
            }
            // Only this type uses the caller's context when one is given; all other types are
            // built with the application context.
            case 512:
                if (context != null)
                    otherTask = new DownloadQueue(context, type);
                else
                    otherTask = new DownloadQueue(getApplicationContext(), type);
                break;
            case 2048: {
                ZipTask zipTask = new ZipTask(getApplicationContext(), type);
                zipTask.currentTask = null;
                zipTask.items = null;
                otherTask = zipTask;
                break;
            }
            default:
                break;
            }
            if (otherTask == null)
                return -1873673727;
            // currentType is updated only on success, and release is called on each newly built
            // task before 0 is returned.
            currentType = type;
            otherTask.release();
            return 0;
        }
    } // startDownload

    @Override
    public final int onStartCommand(final Intent intent, final int flags,
                                    final int startId) {
        // The notification is shown first, and then updateForeground removes it again unless the
        // service is active with a main task running. For example, on a first start with
        // serviceActive false, it is shown and dropped at once.
        if (!isForeground) {
            // フォアグラウンド通知を表示する
            showForegroundNotification();
        }
        updateForeground();
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    /**
     * フォアグラウンドで通知を表示する.
     */
    public final void showForegroundNotification() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel channel = notificationManager.getNotificationChannel(getString(R.string.h_contents_download_channel_id));

        // The channel is created only when it is missing. IMPORTANCE_MIN with no sound, vibration
        // or badge keeps the download notice quiet.
        if (channel == null) {
            channel = new NotificationChannel(getString(R.string.h_contents_download_channel_id), getString(R.string.h_contents_download_channel_name), NotificationManager.IMPORTANCE_MIN);
            // The user-visible description of the channel.
            channel.setDescription(getString(R.string.h_contents_download_channel_description));
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.h_contents_download_channel_id)).setSmallIcon(R.drawable.h_notification_icon)
            .setContentText(getString(R.string.h_contents_download_notification_message))
            .setAutoCancel(false)
            .setPriority(NotificationCompat.PRIORITY_MIN);

        if (contentIntent != null) {
            notificationBuilder.setContentIntent(contentIntent);
        }

        Notification notification = notificationBuilder.build();

        // Android 10以上の場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, the start goes through ViewBridge.startForegroundNotification;
            // older versions call startForeground directly.
            ViewBridge.startForegroundNotification(this, notification);
        } else {
            startForeground(R.integer.h_foreground_service_notification_id, notification);
        }

        // Set after either path, so that updateForeground knows a later stopForeground is needed.
        isForeground = true;

    } //showForegroundNotification

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onTimeout(int startId, int fgsType) {
        // The system calls this when a foreground service reaches its time limit. Only the main
        // task is stopped, and only if its current AsyncTask is RUNNING; the other slot is left
        // alone. The notification is then removed and the service stops.
        super.onTimeout(startId, fgsType);

        // mainTaskの状態チェック
        if (mainTask != null && BaseDownloadTask.isAsyncTaskRunning(mainTask.currentTask)) {
            mainTask.stop();
        }

        // タイムアウトを受けたので、サービス停止
        mainTaskRunning = false;
        if (isForeground) {
            stopForeground(true);

            isForeground = false;
        }

        stopSelf();
    } // onTimeout
}
