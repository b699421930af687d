/*
 * Static, stateless helpers that answer device questions from a Context. Network checks all go
 * through activeNetwork, so a missing ConnectivityManager or no active network reads as offline.
 * Screen checks read the resource configuration and display metrics. Version lookups go through
 * packageInfo and fall back to an empty string when the package is not found.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

/** Device, screen, network and app-version facts. */
public final class DeviceUtils {

	/** Error code of "the network is offline". */
	public static final int ERROR_NETWORK_OFFLINE = -1873804543;

	private DeviceUtils() {
	}

	/** The User-Agent of the app's requests: the system agent followed by the app and its version. */
	public static String getUserAgent(Context context) {
		// When http.agent is unset, the builder starts empty and the space is skipped, so the
		// result is just package/version; an unknown version leaves a trailing slash.
		String agent = System.getProperty("http.agent");
		StringBuilder builder = new StringBuilder(agent != null ? agent : "");
		if (builder.length() > 0) {
			builder.append(' ');
		}
		builder.append(context.getPackageName()).append('/').append(getAppVersionName(context));
		return builder.toString();
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID can come back null; callers get an empty string instead.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flags 0 asks for no extra details. A NameNotFoundException gives null, which both
			// version getters turn into an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	public static String getAppVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		// getLongVersionCode puts versionCodeMajor in the high 32 bits, so the text can go beyond
		// int range.
		return info != null ? String.valueOf(info.getLongVersionCode()) : "";
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager != null ? manager.getActiveNetworkInfo() : null;
	}

	public static boolean isOffline(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network that exists but is not yet connected still counts as offline.
		return info == null || !info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return !isOffline(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return !isOffline(context);
	}

	/** 0 when a network is connected, else the "offline" error code. */
	public static int getNetworkError(Context context) {
		return isOffline(context) ? ERROR_NETWORK_OFFLINE : 0;
	}

	public static NetworkType getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return NetworkType.NONE;
		}
		// Any other connected type, such as Ethernet or Bluetooth, maps to OTHER.
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NetworkType.WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return NetworkType.MOBILE;
			default:
				return NetworkType.OTHER;
		}
	}

	/** Configuration.SCREENLAYOUT_SIZE_*: 1 small, 2 normal, 3 large, 4 xlarge. */
	public static int getScreenSizeClass(Context context) {
		// Masking keeps only the size bits of screenLayout and drops the other layout flags.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static int getScreenSize(Context context) {
		return getScreenSizeClass(context);
	}

	public static boolean isTablet(Context context) {
		// Large (3) and xlarge (4) count as tablets; small (1) and normal (2) do not.
		return getScreenSizeClass(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getUsableWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getUsableHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static int getPortraitScreenWidth(Context context) {
		DisplayMetrics m = metrics(context);
		// The shorter side is taken whatever the current orientation. For example, 1920x1080 gives
		// 1080 here, and the landscape helper gives 1920.
		return Math.min(m.widthPixels, m.heightPixels);
	}

	public static int getLandscapeScreenWidth(Context context) {
		DisplayMetrics m = metrics(context);
		return Math.max(m.widthPixels, m.heightPixels);
	}

	/** Keeps the activity in its current orientation. */
	public static void lockScreenOrientation(Activity activity) {
		activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}
}
