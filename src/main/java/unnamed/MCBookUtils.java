package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.provider.Settings;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Small helpers of the MCBook viewer and its EPUB converter: the screen's orientation and
 * wake lock, white space of markup text, closing streams and removing work files.
 */
public final class MCBookUtils {

    /** the lock that keeps the screen on while reading; the viewer releases it when it pauses */
    public static PowerManager.WakeLock wakeLock;

    private MCBookUtils() {
    }

    /**
     * Each run of white space (spaces, tabs, line breaks) becomes one space, as markup and style
     * sheets treat it; null stays null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("\\s+", " ");
    }

    /** Closes the stream, if any, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /** Removes a work file, if any. */
    public static void deleteTemp(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** Keeps the screen on for timeoutMillis (until released when it is not positive). */
    public static void keepScreenOn(Activity activity, Long timeoutMillis) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return;
            }
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MCBook:reading");
            wakeLock.setReferenceCounted(false);
        }
        if (timeoutMillis != null && timeoutMillis > 0) {
            wakeLock.acquire(timeoutMillis);
        } else {
            wakeLock.acquire();
        }
    }

    /** Lets the activity follow the sensor and the user's rotation setting again. */
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Whether the activity has asked for a landscape orientation. */
    public static boolean isLandscapeLocked(Activity activity) {
        int requested = activity.getRequestedOrientation();
        return requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    /** Whether the user has turned the device's auto-rotation off. */
    public static boolean isAutoRotationRestricted(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
    }
}
