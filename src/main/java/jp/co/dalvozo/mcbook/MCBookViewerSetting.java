/*
 * Serializable holder of viewer layout overrides that initialize hands to applyBookSettings. Every
 * field is a boxed type that starts as null.
 */
package jp.co.dalvozo.mcbook;

import java.io.Serializable;

public class MCBookViewerSetting implements Serializable {

    public Integer compositionDirection = null;
    public Boolean showRuby = null;
    public Boolean autoColumns = null;
    public Integer backgroundImageNumber = null;
    public Integer characterSize = null;
    public Float lineFeed = null;
    public Float characterFeed = null;

    @Override
    public String toString() {
        // Prints each field's current value, with null for any field never assigned.
        return "MCBookViewerSetting { compositionDirection=" + compositionDirection +
                ", showRuby=" + showRuby +
                ", autoColumns=" + autoColumns +
                ", backgroundImageNumber=" + backgroundImageNumber +
                ", characterSize=" + characterSize +
                ", lineFeed=" + lineFeed +
                ", characterFeed=" + characterFeed + " }";
    }
}
