/*
 * Holds the path list of one pop-up view area, on top of the fields inherited from DifBaseLink;
 * the list starts empty and setPaths replaces it.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * ポップアップビューに係る情報クラス
 */
public class DifPopUpView extends DifBaseLink {

    private List<DifPath> _paths = new ArrayList<DifPath>();

    /**
     * コンストラクタ
     */
    public DifPopUpView() {
        //Nothing
    }

    /**
     * @return "paths"の値を戻します
     */
    public List<DifPath> getPaths() {
        return _paths;
    }

    /**
     * @param paths "paths"に設定する値
     */
    public void setPaths(List<DifPath> paths) {
        _paths = paths;
    }
}
