/*
 * Holds viewer settings with their defaults, such as limitOfMarker 100, limitOfMarkerLength -1,
 * limitOfCommentLength 140 and previewMode "no". ContentOpener passes a default instance to
 * BookCacheTask.
 */
package jp.co.dalvozo.mcbook;

public final class MCBookViewerOptions {
    /**
     * contentId is the only field with no initializer, so it starts null.
     */
    public String contentId;
    public String bookId = null;
    public String shopId = null;
    public String contentPath = null;
    public String contentVersion = null;
    /**
     * continueFlg is the only flag that starts true; every other boolean defaults to false.
     */
    public boolean continueFlg = true;
    public boolean clearCacheFlg = false;
    public String appPassword = "";
    public String appId = "";
    public String userAgent = "";
    public String title = null;
    public String author = null;
    public String publisher = null;
    public boolean sendUsageHistory = false;
    public int limitOfMarker = 100;
    public int limitOfMarkerLength = -1;
    public int limitOfCommentLength = 140;
    public boolean autoSync = false;
    public String settingUserId = "";
    public String continuationId = "";
    public int freeSheet = 0;
    public String previewMode = "no";
    public boolean syncButtonHiddenFlg = false;
    public String deviceType = "";
    public String deviceId = "";
    public String storeInductionUrl = "";
    public String viewerTitle = null;
    public boolean readAloud = false;
    public boolean clearCacheOnFinishFlg = false;
    public boolean clearPreferenceFlg = false;
    public boolean clearPreferenceOnFinishFlg = false;
    public String viewerFormat = null;
    /** distributor and content codes that the share link carries; no launch extra sets them */
    public String distributorCode = null;
    public String contentCode = null;

    public MCBookViewerOptions() {
    }

    @Override
    public final String toString() {
        // Lists most fields, appPassword among them. It prints compatibilityMode,
        // spreadWithSmartphone, autoRepQuote and useEpubEmbeddedFont as fixed literals that no
        // field backs, and leaves out distributorCode and contentCode.
        return "MCBookViewerOptions{contentPath='" + this.contentPath + "', contentId='" + this.contentId + "', contentVersion='" + this.contentVersion + "', shopId='" + this.shopId + "', clearCacheFlg=" + this.clearCacheFlg + ", clearCacheOnFinishFlg=" + this.clearCacheOnFinishFlg + ", clearPreferenceFlg=" + this.clearPreferenceFlg + ", clearPreferenceOnFinishFlg=" + this.clearPreferenceOnFinishFlg + ", continueFlg=" + this.continueFlg + ", compatibilityMode=0, spreadWithSmartphone=false, autoRepQuote=true, useEpubEmbeddedFont=false, syncButtonHiddenFlg=" + this.syncButtonHiddenFlg + ", limitOfMarker=" + this.limitOfMarker + ", limitOfMarkerLength=" + this.limitOfMarkerLength + ", limitOfCommentLength=" + this.limitOfCommentLength + ", sendUsageHistory=" + this.sendUsageHistory + ", bookId='" + this.bookId + "', autoSync=" + this.autoSync + ", readAloud=" + this.readAloud + ", continuationId='" + this.continuationId + "', deviceId='" + this.deviceId + "', deviceType='" + this.deviceType + "', appPassword='" + this.appPassword + "', appId='" + this.appId + "', freeSheet='" + this.freeSheet + ", previewMode='" + this.previewMode + "', storeInductionUrl='" + this.storeInductionUrl + "', settingUserId='" + this.settingUserId + "', userAgent='" + this.userAgent + "', title='" + this.title + "', author='" + this.author + "', publisher='" + this.publisher + "', viewerTitle='" + this.viewerTitle + "', viewerFormat='" + this.viewerFormat + "'}";
    }
}
