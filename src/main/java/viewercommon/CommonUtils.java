package viewercommon;

import android.app.Activity;

import java.io.File;

import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.AnalyticsLogger;

/**
 * Shared state and helpers of the IV viewer: the bookmark colour palette and its icons, the
 * content's setting file, the log folder and usage tracking of the open book.
 */
public final class CommonUtils {
    /** The ten bookmark colours (opaque ARGB) with their icon; a new bookmark takes the next one. */
    public static final int[][] BOOKMARK_COLORS = {
            {0xFFFC2929, R.drawable.v_c_main_bookmark_001},
            {0xFFDD6D7D, R.drawable.v_c_main_bookmark_002},
            {0xFFD7760D, R.drawable.v_c_main_bookmark_003},
            {0xFFEDDB48, R.drawable.v_c_main_bookmark_004},
            {0xFF588F33, R.drawable.v_c_main_bookmark_005},
            {0xFF6DAAD8, R.drawable.v_c_main_bookmark_006},
            {0xFF244686, R.drawable.v_c_main_bookmark_007},
            {0xFFB494C4, R.drawable.v_c_main_bookmark_008},
            {0xFFE81679, R.drawable.v_c_main_bookmark_009},
            {0xFFBFB593, R.drawable.v_c_main_bookmark_010}};

    private static final int[] SMALL_BOOKMARK_ICONS = {
            R.drawable.v_bookmark_001, R.drawable.v_bookmark_002, R.drawable.v_bookmark_003,
            R.drawable.v_bookmark_004, R.drawable.v_bookmark_005, R.drawable.v_bookmark_006,
            R.drawable.v_bookmark_007, R.drawable.v_bookmark_008, R.drawable.v_bookmark_009,
            R.drawable.v_bookmark_010};

    /** Usage tracker of the open viewer, when usage history may be sent. */
    public static AnalyticsLogger usageTracker = null;
    /** The open book. */
    public static String currentBookId = "";

    private CommonUtils() {
    }

    /** Index of a colour in the palette (alpha ignored); 0 for an unknown colour. */
    public static int colorIndex(int color) {
        for (int i = 0; i < BOOKMARK_COLORS.length; i++) {
            if ((BOOKMARK_COLORS[i][0] & 0xFFFFFF) == (color & 0xFFFFFF)) {
                return i;
            }
        }
        return 0;
    }

    /** The bookmark icon of a colour: size 1 is the page's large icon, other sizes the list icon. */
    public static int getBookmarkIcon(int color, int size) {
        int index = colorIndex(color);
        return size == 1 ? BOOKMARK_COLORS[index][1] : SMALL_BOOKMARK_ICONS[index];
    }

    /** The content's own settings (read by the engine's file check). */
    public static String getSettingFilePath(String contentPath) {
        return new File(contentPath, "ContentSetting.xml").getPath();
    }

    /** Makes the log folder of the file check. */
    public static void initLog(String logFolderPath) {
        if (logFolderPath != null && logFolderPath.length() > 0) {
            new File(logFolderPath).mkdirs();
        }
    }

    /** Starts the usage tracker of this viewer session. */
    public static void startUsageTracking(Activity activity) {
        usageTracker = new AnalyticsLogger(activity.getApplicationContext());
    }
}
