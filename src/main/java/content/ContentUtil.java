package content;

import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;
import unnamed.BridgeFileUtils;

/**
 * Pages of the open book as the rail bar lists them.
 */
public final class ContentUtil {
    private ContentUtil() {
    }

    /** A listed page that the book doesn't hold yet: the engine knows no page number for it. */
    public static boolean isComingSoon(DifPageStructureInfo page) {
        return BridgeFileUtils.convertOffsetToPage(page.getOffset(), new StringEx()) != 0;
    }
}
