/*
 * Plain holder for one stored push notification. unreadFlag starts at 1, like
 * PushMessage.newArrivalFlag. PushMessage.convert and saveNotifications copy values between the
 * two and leave userId and the extension fields untouched.
 */
package unnamed;

/** One row of the push notification table (SqlTable kind 1). */
public final class PushNotification {
    public String userId = "";
    public String pushId = "";
    public String deliveryDate = "";
    public String segment = "";
    public int segmentNum = 0;
    public String imageUrl = "";
    public String title = "";
    public String body = "";
    public String displayUrl = "";
    public int unreadFlag = 1;
    public String extension01 = "";
    public String extension02 = "";
    public String extension03 = "";
    public String extension04 = "";
    public String extension05 = "";
}
