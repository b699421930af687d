/*
 * Record for one gaiji image: a box, a color, an anchor id and an image name read from flat
 * arrays, plus a MeCL reference used to resolve its anchor color and to fetch the image bytes.
 * Unlike the other sheet records, its fields can be changed through setters after construction.
 */
package jp.co.dalvozo.mecl;

public class SheetGaijiInfo {
	public static final int INT_MEMBER_NUM=8;
	public static final int STRING_MEMBER_NUM=1;

	private final MeCL mCtrl;
	private int textNo;
	private int posX, posY, width, height, color;
	private int anchorID;
	private int bSetColorAnchor;
	private String pImgFile;

	@Override
	public String toString() {
		return super.toString();
	}

	public int getAnchorID() {
		return anchorID;
	}

	public int getColor() {
		return color;
	}

	/**
	 * A nonzero bSetColorAnchor keeps the record's own color; otherwise color and anchorID are
	 * handed to the MeCL object to pick the color.
	 */
	public int getColorByAnchorID() {
		if (0 != bSetColorAnchor)
			return color;
		else
			return mCtrl.getColorByAnchorID(color, anchorID);
	}

    /**
     * Asks MeCL twice: a call with a null buffer gives the image size, then a buffer of that size
     * is filled. A result of zero or less from either call gives null.
     */
    public byte[] getGaijiImgFile() {
        int nSize = mCtrl.getGaijiImage(mCtrl.getDataSourcePath(), pImgFile, null);
        if(nSize<=0)
            return null;
        byte[] pImg = new byte[nSize];
        if(mCtrl.getGaijiImage(mCtrl.getDataSourcePath(), pImgFile, pImg)<=0)
            return null;
        return pImg;
    }

	public int getHeight() {
		return height;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public int getTextNo() {
		return textNo;
	}

	public int getWidth() {
		return width;
	}

	public int getbSetColorAnchor() {
		return bSetColorAnchor;
	}

	public String getpImgFile() {
		return pImgFile;
	}

	public void setAnchorID(int anchorID) {
		this.anchorID = anchorID;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public void setTextNo(int textNo) {
		this.textNo = textNo;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setbSetColorAnchor(int bSetColorAnchor) {
		this.bSetColorAnchor = bSetColorAnchor;
	}

	public void setpImgFile(String pImgFile) {
		this.pImgFile = pImgFile;
	}

	/**
	 * Reads eight ints from nintinfo in the order text number, x, y, width, height, color, anchor
	 * id, color-anchor flag, and the image name at nStringIndex.
	 */
	public SheetGaijiInfo(MeCL ctrl, int[] intinfo, int nintinfo, String[] stringinfo, int nStringIndex){
		mCtrl = ctrl;

		textNo = intinfo[nintinfo];
		posX = intinfo[nintinfo+1];
		posY = intinfo[nintinfo+2];
		width = intinfo[nintinfo+3];
		height = intinfo[nintinfo+4];
		color = intinfo[nintinfo+5];
		anchorID = intinfo[nintinfo+6];
		bSetColorAnchor = intinfo[nintinfo+7];

		pImgFile = stringinfo[nStringIndex];
	}

}
