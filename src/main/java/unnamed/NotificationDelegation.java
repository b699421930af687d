/*
 * Sets up notification delegation from the app's manifest metadata, at most until a stored flag
 * says it is done. The enabled value defaults to true and is replaced only when the metadata
 * explicitly has the key. On Android 10 and later it runs DelegationRunnable on the calling thread
 * with that value; on older versions nothing is applied.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public final class NotificationDelegation
{
    /**
     * アプリのメタデータの設定をもとに通知の委任を初期化する
     */
    @WorkerThread
    public static void checkDelegationEnabled(Context context)
    {
        // This method only reads the flag; once it is true, every later call returns at once.
        if (MessagingPreferences.get(context).getBoolean("proxy_notification_initialized", false))
        {
            return;
        }

        boolean enabled = true;
        try
        {
            Context applicationContext = context.getApplicationContext();
            PackageManager packageManager = applicationContext.getPackageManager();
            if (packageManager != null)
            {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null)
                {
                    BaseBundle metaData = applicationInfo.metaData;
                    // containsKey guards the read because getBoolean returns false for an absent
                    // key, which would override the default of true.
                    if (metaData != null && metaData.containsKey("firebase_messaging_notification_delegation_enabled"))
                    {
                        enabled = applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled");
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // keeps the default
        }

        if (!PlatformVersion.isAtLeastQ())
        {
            Tasks.forResult(null);
        }
        else
        {
            TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
            DelegationRunnable run = new DelegationRunnable(context, enabled, taskCompletionSource);
            // run is called directly rather than posted, so the work happens on the caller's
            // thread, which the WorkerThread annotation expects to be a background one.
            run.run();
            taskCompletionSource.getTask();
        }
    }
}
