/*
 * Holds a version as four int parts, major, minor, release and build, plus a release date kept as
 * text. No comparison is defined, so ordering two versions is left to the caller.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * The version element of the book meta.
 */
public class DifVersion {

	private int _major = 0;
	private int _minor = 0;
	private int _release = 0;
	private int _build = 0;
	private String _releaseDate = "";

	public int getMajor() {
		return _major;
	}

	public void setMajor(int major) {
		this._major = major;
	}

	public int getMinor() {
		return _minor;
	}

	public void setMinor(int minor) {
		this._minor = minor;
	}

	public int getRelease() {
		return _release;
	}

	public void setRelease(int release) {
		this._release = release;
	}

	public int getBuild() {
		return _build;
	}

	public void setBuild(int build) {
		this._build = build;
	}

	public String getReleaseDate() {
		return _releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this._releaseDate = releaseDate;
	}

}
