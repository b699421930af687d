/*
 * A shared instance with public display-layout fields (rotation, orientation mode, cached size,
 * insets, safe area, cutout, bar heights) plus static helpers for orientation, connectivity and
 * multi-window checks. This class gives the fields only their starting values; any further
 * assignment happens through direct field access.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.DisplayCutout;

/**
 * デバイスの情報を返すクラス
 */
public final class DeviceLayoutInfo {

    /**
     * Created eagerly; getInstance only returns it, and the public constructor still allows
     * separate instances.
     */
    public static final DeviceLayoutInfo INSTANCE = new DeviceLayoutInfo();
    public int            lastRotation = -1;
    public int            orientationMode = 3;
    public Point          cachedSize = new Point(0, 0);
    public int            leftInset = 0;
    public int            rightInset = 0;
    public int            topInset = 0;
    public int            bottomInset = 0;
    public int            safeWidth = 0;
    public int            safeHeight = 0;
    public DisplayCutout  displayCutout = null;
    public int            statusBarHeight = 0;
    public int            actionBarHeight = 0;

    public DeviceLayoutInfo() {
    }

    public static synchronized DeviceLayoutInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Returns Configuration.orientation, for example ORIENTATION_PORTRAIT (1) or
     * ORIENTATION_LANDSCAPE (2).
     */
    public static int getOrientation(final Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When the connectivity service is unavailable, the device is treated as connected.
        if(connectivityManager == null) {
            return true;
        }
        NetworkInfo networkInfo
                = connectivityManager.getActiveNetworkInfo();
        // No active network means not connected.
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * Non-Activity contexts report false. The NoSuchMethodError catch makes platforms without
     * isInMultiWindowMode report false instead of crashing.
     */
    public static boolean isInMultiWindow(Context context) {
        boolean ret = false;

        try {
            if (context instanceof Activity) {
                ret = ((Activity)context).isInMultiWindowMode();
            }
        } catch (NoSuchMethodError ex) {
        }

        return (ret);
    }

    /**
     * Check if in multi window, or a large screen device on Android 12 or later
     * マルチウィンドウ中、またはAndroid 12以降のlargeスクリーンデバイスかどうかの判定
     */
    public static boolean isLargeScreenMultiWindow(Context context) {
        // Only an Activity can answer the multi-window question; null or any other context gives
        // false.
        if (null == context) {
            return false;
        }

        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity)context;
        } else {
            return false;
        }

        boolean ret             = activity.isInMultiWindowMode();
        boolean isTablet        = false;
        boolean isGreaterThanS  = false;
        android.content.res.Configuration config = activity.getResources().getConfiguration();

        // A smallest width of 600dp or more is treated as a tablet.
        if (config.smallestScreenWidthDp >= 600) {
            // tablet device
            isTablet = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Build.VERSION_CODES.S以上のAPIレベル
            isGreaterThanS = true;
        }

        // True when in multi-window, or on a tablet running Android 12 or later. For example, an
        // 800dp-wide device on Android 13 outside multi-window gives true, while a 400dp device
        // gives false.
        ret = (ret || (isTablet && isGreaterThanS));

        return (ret);
    }
}
