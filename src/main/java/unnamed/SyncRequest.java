package unnamed;

/**
 * A sync request to the store: where to post it and who asks (user, device, app).
 */
public class SyncRequest {

	public String url = "";
	public String userId = "";
	public String deviceId = "";
	public String deviceType = "";
	public String appId = "";
	public String appPassword = "";
	public String accessToken = "";
}
