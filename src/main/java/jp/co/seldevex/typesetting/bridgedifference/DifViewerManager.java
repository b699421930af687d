/*
 * Holds one shared IDifViewer, created when the class loads, and replaces it with a new
 * DfepubDifViewerV2 only when initV2 is given one of three formats.
 */
package jp.co.seldevex.typesetting.bridgedifference;

import jp.co.seldevex.typesetting.bridgedifference.depub.DfepubDifViewerV2;

import unnamed.StringUtils;

public class DifViewerManager
{
    /** ビューワサービスインスタンス */
    private static IDifViewer _difViewerV2 = new DfepubDifViewerV2();

    /** VIEWER SERVICE INSTANCE */
    public static IDifViewer getV2Instance() { return _difViewerV2; }

    /**
     * EBOOK VIEWERを再初期化する
     *
     * @param versionStr 形式
     */
    public static void initV2(String versionStr)
    {
        // DIVF2/EPUB2IV/DIVF4の場合、新インスタンス生成
        if (StringUtils.equalsIgnoreCaseNonBlank("DIVF2", versionStr) ||
                StringUtils.equalsIgnoreCaseNonBlank("EPUB2IV", versionStr) ||
                StringUtils.equalsIgnoreCaseNonBlank("DIVF4", versionStr)) {
            // The format match ignores case. A blank or other format keeps the current instance,
            // and callers still holding an earlier getV2Instance result keep using the old object.
            _difViewerV2 = new DfepubDifViewerV2();
        }
    }
}
