package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * The header of a DIF XML document: format version and type.
 */
public class DifHeader {

	private float _version = 0;
	private int _type = 0;

	public float getVersion() {
		return _version;
	}

	public void setVersion(float version) {
		this._version = version;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		this._type = type;
	}

}
