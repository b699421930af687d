package viewerutil;

import java.util.List;

import format.FormatConfig;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import viewercommon.CommonUtils;

/**
 * The open book's format configuration, its page list and comment icons.
 */
public final class ViewerUtils {
    private static final int[][] COMMENT_ICONS = {
            {R.drawable.v_c_main_comment_001}, {R.drawable.v_c_main_comment_002}, {R.drawable.v_c_main_comment_003},
            {R.drawable.v_c_main_comment_004}, {R.drawable.v_c_main_comment_005}, {R.drawable.v_c_main_comment_006},
            {R.drawable.v_c_main_comment_007}, {R.drawable.v_c_main_comment_008}, {R.drawable.v_c_main_comment_009},
            {R.drawable.v_c_main_comment_010}};

    /** Configuration of the open book's format (set when the viewer starts). */
    public static FormatConfig formatConfig = null;

    private ViewerUtils() {
    }

    /** The comment icon of a colour of the bookmark palette. */
    public static int getCommentIcon(int color, int size) {
        return COMMENT_ICONS[CommonUtils.colorIndex(color)][0];
    }

    /** Appends the book's pages to list; the engine's code. */
    public static int getPageStructureList(List<DifPageStructureInfo> list) {
        return DifViewerManager.getV2Instance().getPageList(list, new IntEx());
    }
}
