/*
 * Immutable record of one audio element read from a flat int array and a parallel string array:
 * its text number, placement box, three playback flags and audio path.
 */
package jp.co.dalvozo.mecl;

public class SheetAudioInfo {
	public static final int INT_MEMBER_NUM=8;
	public static final int STRING_MEMBER_NUM=1;

	private final int textNo;
	private final boolean	bLoop;
	private final boolean	bControls;
	private final boolean	bAutoplay;

	private final String	pAudio;

	private final int posX, posY, width, height;

	@Override
	public String toString() {
		return super.toString();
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

	public String getpAudio() {
		return pAudio;
	}

	public boolean isbAutoplay() {
		return bAutoplay;
	}

	public boolean isbControls() {
		return bControls;
	}

	public boolean isbLoop() {
		return bLoop;
	}

	/**
	 * Reads eight ints from nintinfo onward in the order text number, x, y, width, height,
	 * controls, autoplay, loop, where any nonzero value sets a flag, plus one string at
	 * nStringIndex.
	 */
	public SheetAudioInfo(int[] aintinfo,int nintinfo,String[] astringinfo,int nStringIndex){
		textNo = aintinfo[nintinfo];
		bLoop = aintinfo[nintinfo+7]!=0;
		bControls = aintinfo[nintinfo+5]!=0;
		bAutoplay = aintinfo[nintinfo+6]!=0;
		posX = aintinfo[nintinfo+1];
		posY = aintinfo[nintinfo+2];
		width = aintinfo[nintinfo+3];
		height = aintinfo[nintinfo+4];

		pAudio = astringinfo[nStringIndex];
	}

}
