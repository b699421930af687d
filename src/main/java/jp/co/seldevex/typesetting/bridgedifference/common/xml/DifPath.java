package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * One path element of a link: the file or URL, its type and the devices that cannot play it.
 */
public class DifPath {

	private String _path = "";
	private String _type = "";
	private String _unplayDevice = "";

	public String getPath() {
		return _path;
	}

	public void setPath(String path) {
		this._path = path;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		this._type = type;
	}

	public String getUnplayDevice() {
		return _unplayDevice;
	}

	public void setUnplayDevice(String unplayDevice) {
		this._unplayDevice = unplayDevice;
	}

}
