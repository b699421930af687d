/*
 * Carries one link area: an expiration date, a short type code, a move position, an object id,
 * four corner points and a separate width and height. Every field has its own getter and setter,
 * and nothing ties the fields to each other. It is Serializable with only primitive and String
 * fields, so default serialization writes them all.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

import java.io.Serializable;

/**
 * A link area of a page. Filled through DifLinkInfoList.
 */
public class DifLinkInfo implements Serializable {

	/**
	 * The expiration date is kept as text and never parsed here, so its format is whatever the
	 * filler writes.
	 */
	private String _expirationDate = "";
	/**
	 * The type is a short, so an int argument must be cast, and values outside -32768 to 32767
	 * wrap; for example (short) 40000 stores -25536.
	 */
	private short _type = 0;
	private String _movePos = "";
	private String _objectId = "";
	/**
	 * The four corners are held as separate X and Y doubles numbered 1 to 4; the class never
	 * orders or checks them against each other.
	 */
	private double _coordinates1X = 0;
	private double _coordinates1Y = 0;
	private double _coordinates2X = 0;
	private double _coordinates2Y = 0;
	private double _coordinates3X = 0;
	private double _coordinates3Y = 0;
	private double _coordinates4X = 0;
	private double _coordinates4Y = 0;
	/**
	 * Height and width are stored apart from the corners and are not computed from them, so
	 * changing a corner leaves these as they were; keeping them consistent is up to the caller.
	 */
	private double _rectInfoHeightSize = 0;
	private double _rectInfoWidthSize = 0;

	public String getExpirationDate() {
		return _expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this._expirationDate = expirationDate;
	}

	public short getType() {
		return _type;
	}

	public void setType(short type) {
		this._type = type;
	}

	public String getMovePos() {
		return _movePos;
	}

	public void setMovePos(String movePos) {
		this._movePos = movePos;
	}

	public String getObjectId() {
		return _objectId;
	}

	public void setObjectId(String objectId) {
		this._objectId = objectId;
	}

	public double getCoordinates1X() {
		return _coordinates1X;
	}

	public void setCoordinates1X(double coordinates1X) {
		this._coordinates1X = coordinates1X;
	}

	public double getCoordinates1Y() {
		return _coordinates1Y;
	}

	public void setCoordinates1Y(double coordinates1Y) {
		this._coordinates1Y = coordinates1Y;
	}

	public double getCoordinates2X() {
		return _coordinates2X;
	}

	public void setCoordinates2X(double coordinates2X) {
		this._coordinates2X = coordinates2X;
	}

	public double getCoordinates2Y() {
		return _coordinates2Y;
	}

	public void setCoordinates2Y(double coordinates2Y) {
		this._coordinates2Y = coordinates2Y;
	}

	public double getCoordinates3X() {
		return _coordinates3X;
	}

	public void setCoordinates3X(double coordinates3X) {
		this._coordinates3X = coordinates3X;
	}

	public double getCoordinates3Y() {
		return _coordinates3Y;
	}

	public void setCoordinates3Y(double coordinates3Y) {
		this._coordinates3Y = coordinates3Y;
	}

	public double getCoordinates4X() {
		return _coordinates4X;
	}

	public void setCoordinates4X(double coordinates4X) {
		this._coordinates4X = coordinates4X;
	}

	public double getCoordinates4Y() {
		return _coordinates4Y;
	}

	public void setCoordinates4Y(double coordinates4Y) {
		this._coordinates4Y = coordinates4Y;
	}

	public double getRectInfoHeightSize() {
		return _rectInfoHeightSize;
	}

	public void setRectInfoHeightSize(double rectInfoHeightSize) {
		this._rectInfoHeightSize = rectInfoHeightSize;
	}

	public double getRectInfoWidthSize() {
		return _rectInfoWidthSize;
	}

	public void setRectInfoWidthSize(double rectInfoWidthSize) {
		this._rectInfoWidthSize = rectInfoWidthSize;
	}

}
