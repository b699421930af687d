package jp.co.seldevex.typesetting.bridgedifference.common.api;

/**
 * Version of the engine, filled by DfepubGetVersionInfoV2.
 */
public class DifVersionInfo {

	private String _version = "";

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		this._version = version;
	}

}
