/*
 * Holds one sound area's data on top of what DifBaseLink provides: play and delivery types, a path
 * list and two icon strings. Every string field starts as an empty string and the path list starts
 * empty, so the getters return null only after a setter has been given null.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * サウンドリンクに係る情報クラス
 */
public class DifSounds extends DifBaseLink {
    private String _deliveryType = "";
    private String _playType = "";
    private List<DifPath> _paths = new ArrayList<DifPath>();
    private String _icon = "";
    private String _picon = "";

    /**
     * コンストラクタ
     */
    public DifSounds() {
        //Nothing
    }

    /**
     * @return "deliveryType"の値を戻します
     */
    public String getDeliveryType() {
        return _deliveryType;
    }

    /**
     * @return "icon"の値を戻します
     */
    public String getIcon() {
        return _icon;
    }

    /**
     * @return "paths"の値を戻します
     */
    public List<DifPath> getPaths() {
        return _paths;
    }

    /**
     * @return "picon"の値を戻します
     */
    public String getPicon() {
        return _picon;
    }

    /**
     * @return "playType"の値を戻します
     */
    public String getPlayType() {
        return _playType;
    }

    /**
     * @param value "deliveryType"に設定する値
     */
    public void setDeliveryType(String value) {
        _deliveryType = value;
    }

    /**
     * @param value "icon"に設定する値
     */
    public void setIcon(String value) {
        _icon = value;
    }

    /**
     * @param paths "paths"に設定する値
     */
    public void setPaths(List<DifPath> paths) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // getPaths.
        _paths = paths;
    }

    /**
     * @param value "picon"に設定する値
     */
    public void setPicon(String value) {
        _picon = value;
    }

    /**
     * @param value "playType"に設定する値
     */
    public void setPlayType(String value) {
        _playType = value;
    }

}
