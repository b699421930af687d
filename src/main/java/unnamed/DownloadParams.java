package unnamed;

/**
 * The parameters of a font download: the font list's URL, the device type and category, and the
 * font group asked for.
 */
public final class DownloadParams {

	public String url = "";
	public String type = "";
	public String deviceType = "";
	public String fontGroupId = "";
	public String val = "";
	public String val1 = "";
	public String val2 = "";
}
