package unnamed;

/**
 * The parameters of a font download: the font list's URL, the device type, and the font group
 * asked for (type: "2" the body fonts, "3" the EPUB fonts).
 */
public final class DownloadParams {

	public String url = "";
	public String type = "";
	public String deviceType = "";
	public String val = "";
	public String val1 = "";
	public String val2 = "";
}
