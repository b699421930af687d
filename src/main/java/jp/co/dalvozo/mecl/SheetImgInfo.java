/*
 * Describes one image placed on a sheet, unpacked from a 16-int record and one string, and carries
 * the caption that belongs to it. The constructor copies the record, then loadCaptionInfo pulls
 * the caption text and its line, rect, background and gaiji records from MeCL by caption index,
 * and finally SheetDrawUtils computes the image clip rectangle from the area size. Image bytes are
 * fetched from MeCL on request by file name and group mode, and drawRect is left for callers to
 * set later.
 */
package jp.co.dalvozo.mecl;

import android.graphics.Rect;

public class SheetImgInfo {
	public static final int INT_MEMBER_NUM=16;
	public static final int STRING_MEMBER_NUM=1;

	/**
	 * Values of viewmode; only VIEW_MODE_INTEGRATION changes what getViewPosition returns.
	 */
	public static final int VIEW_MODE_SEPARATION=	0x00000000;
	public static final int VIEW_MODE_INTEGRATION=	0x00000001;
	public static final int VIEW_MODE_INLINE=		0x00000002;

	public static final int FIT_MODE_NONE=			0x00000000;
	public static final int FIT_MODE_FULL=			0x00000001;
	public static final int FIT_MODE_FULLIN=		0x00000002;
	public static final int FIT_MODE_FULLFIT=		0x00000003;
	public static final int FIT_MODE_PAGE=			0x00000004;
	public static final int FIT_MODE_PAGEIN=		0x00000005;
	public static final int FIT_MODE_PAGEFIT=		0x00000006;
	public static final int FIT_MODE_LINEFIT=		0x00000007;

	public static final int ALIGN_IN=				0x00000000;
	public static final int ALIGN_CENTER=			0x00000001;
	public static final int ALIGN_HEAD=				0x00000002;
	public static final int ALIGN_END=				0x00000003;

	public static final int LINETEXT_OUT=			0x00000000;
	public static final int LINETEXT_IN=			0x00000001;
	public static final int LINETEXT_OFF=			0x00000002;

	/**
	 * Values of groupmode; only GROUP_MODE_TRANSITION makes getTransitionNum query MeCL.
	 */
	public static final int GROUP_MODE_NONE=		0x00000000;
	public static final int GROUP_MODE_ASPECTRATIO=	0x00000001;
	public static final int GROUP_MODE_RESOLUTION=	0x00000002;
	public static final int GROUP_MODE_TRANSITION=	0x00000003;

	public static final int VIEW_POSITION_NONE=			0x00000000;
	public static final int VIEW_POSITION_RIGHT=		0x00000001;
	public static final int VIEW_POSITION_LEFT=			0x00000002;
	public static final int VIEW_POSITION_CENTER=		0x00000003;

	/**
	 * Caption record arrays stay null when MeCL reports none or the fill call fails.
	 */
	private SheetLineInfo[] lineInfos = null;
	private SheetRectInfo[] rectInfos = null;
	private SheetBgInfo[] bgInfos = null;
	private SheetGaijiInfo[] gaijiInfos = null;
	/**
	 * Null until setDrawRect is called; nothing in this class computes it.
	 */
	private Rect drawRect = null;

	private final MeCL mCtrl;

	private final int textNo;

	private final int imgPosX, imgPosY, width, height;
	private final int viewmode;
	private final int fitmode;
	private final int groupmode;
	private final int align;
	private final int bFitLarge;
	private final int anchorID;
	private final int linetext;
	private final int spreadPos;

	private final String pImgFile;

	private final int capHeight, capPosX, capPosY;

	private final Rect imgRect;
	private  String capString = null;

	@Override
	public String toString() {
		return super.toString();
	}

	public int getAlign() {
		return align;
	}

	public int getAnchorID() {
		return anchorID;
	}

	/**
	 * The getCap*Count methods return 0 for absent arrays, and the getCap*Info methods return null
	 * for a missing array or an index outside 0..length-1, so callers can loop from 0 to the count
	 * without extra checks.
	 */
	public int getCapCharBgCount() {
		return bgInfos != null ? bgInfos.length : 0;
	}

	public SheetBgInfo getCapCharBgInfo(int nIndex) {
		if(bgInfos == null || nIndex<0 || nIndex>=bgInfos.length)
			return null;
		return bgInfos[nIndex];
	}

	public int getCapGaijiCount() {
		return gaijiInfos != null ? gaijiInfos.length : 0;
	}

	public SheetGaijiInfo getCapGaijiInfo(int nIndex) {
		if(gaijiInfos == null || nIndex<0 || nIndex>=gaijiInfos.length)
			return null;
		return gaijiInfos[nIndex];
	}

	public int getCapHeight() {
		return capHeight;
	}

	public int getCapLineCount() {
		return lineInfos != null ? lineInfos.length : 0;
	}

	public SheetLineInfo getCapLineInfo(int nIndex) {
		if(lineInfos == null || nIndex<0 || nIndex>=lineInfos.length)
			return null;
		return lineInfos[nIndex];
	}

	public int getCapPosX() {
		return capPosX;
	}

	public int getCapPosY() {
		return capPosY;
	}

	public int getCapRectCount() {
		return rectInfos != null ? rectInfos.length : 0;
	}

	public SheetRectInfo getCapRectInfo(int nIndex) {
		if(rectInfos == null || nIndex<0 || nIndex>=rectInfos.length)
			return null;
		return rectInfos[nIndex];
	}

	public String getCapString() {
		return capString;
	}

	public Rect getDrawRect() {
		return drawRect;
	}

	public int getFitmode() {
		return fitmode;
	}

	public int getGroupmode() {
		return groupmode;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Fetches index 0 of the image group, the same call getTransitionImgFile makes for other
	 * indexes.
	 */
	public byte[] getImgFile() {
		return getTransitionImgFile(0);
	}

	public int getImgPosX() {
		return imgPosX;
	}

	public int getImgPosY() {
		return imgPosY;
	}

	public Rect getImgRect() {
		return imgRect;
	}

	public int getLinetext() {
		return linetext;
	}

	public int getSpreadPos() {
		return spreadPos;
	}

	public int getTextNo() {
		return textNo;
	}

	public byte[] getTransitionImgFile(int index) {

		byte[] ib = mCtrl.getGroupImage(mCtrl.getDataSourcePath(),pImgFile,groupmode,index);

		return ib;
	}

	/**
	 * Only transition mode asks MeCL for the number of images in the group; the other three modes
	 * and any unlisted groupmode value give 0.
	 */
	public int getTransitionNum(){
		int nTransitionNum = 0;
		switch (groupmode) {
		case SheetImgInfo.GROUP_MODE_NONE:
			nTransitionNum=0;
			break;
		case SheetImgInfo.GROUP_MODE_ASPECTRATIO:
			nTransitionNum=0;
			break;
		case SheetImgInfo.GROUP_MODE_RESOLUTION:
			nTransitionNum=0;
			break;
		case SheetImgInfo.GROUP_MODE_TRANSITION:
			nTransitionNum=mCtrl.getGroupImageCount(mCtrl.getDataSourcePath(),pImgFile);
			break;
		}
		return nTransitionNum;
	}

	/**
	 * Only integration mode yields a side: spreadPos 1 means center, otherwise the image's
	 * horizontal midpoint is compared with half the area width using integer division. With an
	 * area 1000 wide, an image at x 100 with width 300 has midpoint 250, below 500, so it is LEFT;
	 * at x 600 the midpoint is 750, so RIGHT. Every other view mode gives VIEW_POSITION_NONE.
	 */
	public int getViewPosition() {
		int nViewPosition = VIEW_POSITION_NONE;
		if (viewmode == SheetImgInfo.VIEW_MODE_INTEGRATION) {
			if (spreadPos == 1) {
				nViewPosition = VIEW_POSITION_CENTER;
			} else if ( (imgPosX + (width / 2)) < (mCtrl.getAreaWidth() / 2) ){
				nViewPosition = VIEW_POSITION_LEFT;
			} else {
				nViewPosition = VIEW_POSITION_RIGHT;
			}
		}

		return nViewPosition;
	}

	public int getViewmode() {
		return viewmode;
	}

	public int getWidth() {
		return width;
	}

	public int getbFitLarge() {
		return bFitLarge;
	}

	public String getpImgFile() {
		return pImgFile;
	}

	public void setDrawRect(Rect drawRect) {
		this.drawRect = drawRect;
	}

	/**
	 * Reads sixteen ints from nintinfo in field order, ending with the caption height and
	 * position, and the file name at nStringIndex. nCapIndex selects the caption to load, and bSet
	 * is passed on unchanged to the clip calculation.
	 */
	public SheetImgInfo(MeCL ctrl, boolean bSet, int nCapIndex, int[] intinfo, int nintinfo, String[] stringinfo ,int nStringIndex){
		mCtrl = ctrl;

		textNo = intinfo[nintinfo];
		imgPosX = intinfo[nintinfo+1];
		imgPosY = intinfo[nintinfo+2];
		width = intinfo[nintinfo+3];
		height = intinfo[nintinfo+4];
		viewmode = intinfo[nintinfo+5];
		fitmode = intinfo[nintinfo+6];
		groupmode = intinfo[nintinfo+7];
		align = intinfo[nintinfo+8];
		bFitLarge = intinfo[nintinfo+9];
		anchorID = intinfo[nintinfo+10];
		linetext = intinfo[nintinfo+11];
		spreadPos = intinfo[nintinfo+12];
		capHeight = intinfo[nintinfo+13];
		capPosX = intinfo[nintinfo+14];
		capPosY = intinfo[nintinfo+15];

		pImgFile = stringinfo[nStringIndex];

		loadCaptionInfo(ctrl,nCapIndex);

		// Runs last because it receives this object, so every field and the caption data are
		// already set when the clip rectangle is computed.
		imgRect = SheetDrawUtils.getSheetImageClipRect(this, mCtrl.getAreaWidth(), mCtrl.getAreaHeight(), bSet);
	}

	/**
	 * Records are packed back to back: 9 ints per line record, 18 per rect record, and the
	 * SheetBgInfo and SheetGaijiInfo INT_MEMBER_NUM values for the others, so with 3 rect records
	 * the buffer holds 54 ints and the third starts at 36. An array is created only when both the
	 * count call and the fill call return more than zero.
	 */
	private void loadCaptionInfo(MeCL ctrl, int nCapIndex) {
		capString = ctrl.getCapString(nCapIndex);

		// each query is made twice: first for the count, then to fill the buffer
		int nCount = ctrl.getLineInfo(nCapIndex, null);
		if(nCount>0){
			int nLinePos = 0;
			int nLineInfoNum = nCount*9;
			int[] aInfo = new int[nLineInfoNum];
			if(ctrl.getLineInfo(nCapIndex,aInfo)>0){
				lineInfos = new SheetLineInfo[nCount];
				for(int i=0;i<nCount;i++) {
					lineInfos[i]=new SheetLineInfo(aInfo,nLinePos);
					nLinePos+=9;
				}
			}
		}
		nCount = ctrl.getRectInfo(nCapIndex, null);
		if(nCount>0) {
			int nRectPos=0;
			int nRectInfoNum=nCount*18;
			int[] aInfo = new int[nRectInfoNum];
			if(ctrl.getRectInfo(nCapIndex,aInfo)>0) {
				rectInfos = new SheetRectInfo[nCount];
				for(int i=0;i<nCount;i++) {
					rectInfos[i]=new SheetRectInfo(aInfo,nRectPos);
					nRectPos+=18;
				}
			}
		}
		nCount = ctrl.getCharBgInfo(nCapIndex, null);
		if(nCount>0) {
			int nBgPos=0;
			int nBgInfoNum=nCount*SheetBgInfo.INT_MEMBER_NUM;
			int[] aInfo = new int[nBgInfoNum];
			if(ctrl.getCharBgInfo(nCapIndex,aInfo)>0) {
				bgInfos = new SheetBgInfo[nCount];
				for(int i=0;i<nCount;i++) {
					bgInfos[i]=new SheetBgInfo(aInfo,nBgPos);
					nBgPos+=SheetBgInfo.INT_MEMBER_NUM;
				}
			}
		}
		nCount = ctrl.getGaijiInfo(nCapIndex, null, null);
		if(nCount>0) {
			int nGaijiPos=0;
			int nGaijiInfoNum=nCount*SheetGaijiInfo.INT_MEMBER_NUM;
			int[] aIntInfo = new int[nGaijiInfoNum];
			// One image name per gaiji record, so record i takes string i while its ints start at
			// i * 8.
			String[] aStringInfo = new String[nCount];
			if(ctrl.getGaijiInfo(nCapIndex,aIntInfo,aStringInfo)>0) {
				gaijiInfos = new SheetGaijiInfo[nCount];
				for(int i=0;i<nCount;i++) {
					gaijiInfos[i]=new SheetGaijiInfo(ctrl,aIntInfo,nGaijiPos,aStringInfo,i);
					nGaijiPos+=SheetGaijiInfo.INT_MEMBER_NUM;
				}
			}
		}

	}

}
