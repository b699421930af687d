/*
 * Describes a movie link as a DifBaseLink subtype with delivery type, play type, mode and icon
 * strings, a list of DifPath entries and a DifSize. Setters replace fields without checks.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is for dif movie view.
 */
public class DifMovieView extends DifBaseLink {

	/** holds delivery type */
	private String _deliveryType = "";
	/** holds play type */
	private String _playType = "";
	/** holds mode */
	private String _mode = "";
	/** holds path group */
	private List<DifPath> _paths = new ArrayList<DifPath>();
	/** holds size */
	private DifSize _size = new DifSize();
	/** holds icon */
	private String _icon = "";
	public String getDeliveryType() {
		return _deliveryType;
	}
	public String getIcon() {
		return _icon;
	}
	public String getMode() {
		return _mode;
	}
	/**
	 * Returns the stored list directly, as getSize does with its object, so callers that modify
	 * the result change this view.
	 */
	public List<DifPath> getPaths() {
		return _paths;
	}
	public String getPlayType() {
		return _playType;
	}
	public DifSize getSize() {
		return _size;
	}
	public void setDeliveryType(String deliveryType) {
		this._deliveryType = deliveryType;
	}
	public void setIcon(String icon) {
		this._icon = icon;
	}
	public void setMode(String mode) {
		this._mode = mode;
	}
	public void setPaths(List<DifPath> paths) {
		this._paths = paths;
	}
	public void setPlayType(String playType) {
		this._playType = playType;
	}
	/**
	 * Replaces the DifSize reference; an object obtained earlier from getSize is no longer
	 * attached to this view.
	 */
	public void setSize(DifSize size) {
		this._size = size;
	}

}
