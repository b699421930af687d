package unnamed;

/**
 * One syncInfoList entry of the reading-info sync: type "1" the read position, "2" a bookmark,
 * "3" a marker. Texts start empty, flags at 0.
 */
public final class SyncInfo {
    public String type = "";
    public String offset = "";
    public String percentPos = "";
    public String finishedStatus = "";
    public String startPos = "";
    public String endPos = "";
    public String color = "";
    public String marker = "";
    public String nickname = "";
    public String comment = "";
    public String inputDate = "";
    public String updateDate = "";
    public String contentsType = "";
    public String deviceType = "";
    public int shareFlag = 0;
    public int deleteFlag = 0;
}
