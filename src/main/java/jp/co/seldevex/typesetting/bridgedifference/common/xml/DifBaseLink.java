package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * An area of a page that reacts to a tap (link, popup, movie, sound), as the page meta describes it: its id, the page offset, the area colour and the rectangle.
 */
public class DifBaseLink {

	private String _id = "";
	private String _areaColor = "";
	private String _offset = "";
	private DifRect _rect = new DifRect();
	private String _unplaymessage = "";

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getAreaColor() {
		return _areaColor;
	}

	public void setAreaColor(String areaColor) {
		this._areaColor = areaColor;
	}

	public String getOffset() {
		return _offset;
	}

	public void setOffset(String offset) {
		this._offset = offset;
	}

	public DifRect getRect() {
		return _rect;
	}

	public void setRect(DifRect rect) {
		this._rect = rect;
	}

	public String getUnplaymessage() {
		return _unplaymessage;
	}

	public void setUnplaymessage(String unplaymessage) {
		this._unplaymessage = unplaymessage;
	}

}
