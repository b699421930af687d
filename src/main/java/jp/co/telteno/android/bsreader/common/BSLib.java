/*
 * Static helpers shared across the reader: rectangle arithmetic on int arrays, clipped and offset
 * drawing onto the Graphics wrapper, scaled image drawing, little- and big-endian byte decoding,
 * cache file name building, and small string and CRLF utilities. Scaled drawing tries a
 * process-wide native Gradia instance first and falls back to Android Matrix scaling when that
 * instance is absent or fails. initGradia creates the instance and destroyGradia releases it, and
 * every native call on it goes through one lock. A failed native load is remembered, so it is not
 * retried. Apart from the Gradia and ABI fields the methods keep no state, and many write their
 * results into caller-supplied arrays.
 */
package jp.co.telteno.android.bsreader.common;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;

import axell.gradia.Gradia;

import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.terminal.BSTerminalInfo;

import unnamed.CommonHelpers;
import unnamed.Preconditions2;

/**
 * Rectangles throughout are int[4] in the order x, y, width, height, and points are int[2] x, y;
 * callers own and preallocate every output array. Many drawing helpers take a dsxy or similar flag
 * that, when set, adds a base offset to the final position after any clipping.
 */
public class BSLib implements BSDef{
	/**
	 * Caps how many bytes dbgPrintbyte logs per call.
	 */
	static final int MAX_PRINT_LENGTH = 32; // byte配列用
	/**
	 * Exclusive upper bound on the ids that getTransitionId looks up in TRS_LEFT_ID; larger ids
	 * pass through unchanged.
	 */
	private static final int TRS_ID_CNT = 147;
	private static final int BUILD_VERSION_CODES_GRADIA = 8;

	/**
	 * checkAbi matches these names, ignoring case, against the device's primary ABI string;
	 * UNKNOWN is kept when nothing matches.
	 */
	public enum ABI {
		UNKNOWN("unknown_abi_type"),
		ARMEABI("armeabi"),
		ARMEABI_V7A("armeabi-v7a"),
		ARM64_V8A("arm64-v8a"),
		X86("x86"),
		X86_64("x86_64"),
		MIPS("mips"),
		MIPS64("mips64");

		private final String name;

		ABI(String n){
			name = n;
		}

		public String getName(){
			return name;
		}
	}
	
	/**
	 * Masks are ordered most significant first, so in setBit and getBit bit index 0 of a byte maps
	 * to 0x80 and index 7 to 0x01.
	 */
	private static final int[] BITMASK ={
		0x80,0x40,0x20,0x10,0x08,0x04,0x02,0x01
	};
		
	// これが編集されたらgetTransitionIdも変更すべき
	private static final short TRS_LEFT_ID[] ={
		0,0,
		5,4,2,3,6,10,9,7,8,
		0,0,
		15,13,16,14, 20,19,17,18,
		0,0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0,0,0,
		TRS_ID_CNT,
		51,0,54,
		53,85,9,84,86,65,64,63,66,77,
		76,75,78,79,80,81,82,61,60,59,
		62,73,72,71,74,56,57,55,58,67,
		68,69,70,88,149,90,89,92,91,93,
		94,95,151,97,0,0,100,0,0,0,
		0,0,0,0,0,
		112,111,109,110,116,115,113,114,
		0,0,122,121,120,119,
		0,0,0,0,
		152,153,
		131,132,129,130,137,138,133,134,139,140,135,136,
		144,143,141,142,145,146
	};

	public static int ABS(int val)
	{
		if (val < 0) { return val * (-1); };
		return val;
	}

	/**
	 * Every create, destroy and prepare/scale call on the native handle runs under this lock, so a
	 * draw cannot use a handle while another thread is destroying it.
	 */
	private static final Object m_lockGradia = new Object();	// instanceを競合によって２つ以上取得しないように
	/**
	 * True only while m_gradia holds a live handle (zero or greater); isGradia reads it without
	 * the lock.
	 */
	private static volatile boolean m_isGradia = false;
	private static volatile int m_gradia = -1;
	/**
	 * Sticky: once a native link error is seen, ableGradia stays false and initGradia never tries
	 * again for the life of the process.
	 */
	private static volatile boolean m_exceptionOccured = false;
	/**
	 * Passed to Gradia.prepare as the threshold, and reset to 16 when a live instance is
	 * destroyed.
	 */
	private static int m_threshold = 16;

	/**
	 * Set by initGradia and reported by getAbi; m_neon stays -1 unless the ABI is armeabi-v7a.
	 */
	private static ABI m_abi = ABI.UNKNOWN;
	private static int m_neon = -1;

	private static boolean ableGradia()
	{
		return ! m_exceptionOccured;
	}

	// Gradiaのインスタンスを作成/破棄する
	public static void initGradia(boolean enable) {
		synchronized(m_lockGradia) {
			// Gradiaを利用する場合、グローバルのgradiaのインスタンスを生成する
			BSLib.destroyGradia();
			// destroyGradia has just run, so m_isGradia is false here and enable alone decides
			// whether a new instance is attempted; with enable false the library is simply left
			// torn down.
			if (enable == true && m_isGradia == false) {
				if (! BSLib.ableGradia()) {
					return ;
				}
				
				// リソースが存在しなければ、例外が発生する
				m_abi = checkAbi();
				try {
					// 64-bit ARM and both x86 ABIs get an instance directly. armeabi-v7a keeps its
					// instance only when isNEONsupport returns 1; otherwise the handle is
					// destroyed and reset to -1. Any other ABI gets no instance.
					switch(m_abi) {
					case ARM64_V8A:
					case X86_64:
					case X86:	
						m_gradia = Gradia.create(0);
						break;
					case ARMEABI_V7A:
						m_gradia = Gradia.create(0);
						m_neon = Gradia.isNEONsupport();
						if (m_neon != 1) {
							Gradia.destroy(m_gradia);
							m_gradia = -1;
						}
						break;
					default:
						break;
					}
				} catch(UnsatisfiedLinkError e) {
					// A missing native library or class ends up in one of these handlers; the flag
					// is sticky, so later calls skip the attempt.
					m_exceptionOccured = true;
					e.printStackTrace();	
				} catch(NoClassDefFoundError e) {
					m_exceptionOccured = true;
					e.printStackTrace();	
				}
				// A negative handle means there is no usable instance, so isGradia stays false and
				// drawing falls back to Matrix scaling.
				if (m_gradia >= 0) {
					m_isGradia = true;
				}
			}
		}
	}

	public static void destroyGradia()
	{
		synchronized(m_lockGradia) {
			// Releases only when an instance is live, so repeated calls do nothing. A negative
			// result is logged, but the state is still cleared.
			if (m_isGradia) {
				int ret = Gradia.destroy(m_gradia);
				if (ret < 0) { Log.e("BS","destroyGradia:" + ret + ", instance:" + m_gradia); }
				m_gradia = -1;
				m_isGradia = false;
				m_threshold = 16;
			}
		}
	}

	/**
	 * Build.SUPPORTED_ABIS needs API 21, hence the target annotation; only the first, preferred
	 * ABI is compared.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static ABI checkAbi(){
		ABI a = ABI.UNKNOWN;
		a.getName();
		String libAbi = Build.SUPPORTED_ABIS[0];
		for (ABI abi : ABI.values()){
			String abiStr = abi.getName();
			if(abiStr.equalsIgnoreCase(libAbi)){
				a = abi;
				break;
			}
		}
		return a;
	}

	public static String getAbi(){
		// For armeabi-v7a the NEON probe result is appended, e.g. "armeabi-v7a(NEON:1)"; every
		// other ABI returns its plain name.
		return m_abi.equals(ABI.ARMEABI_V7A) ? new StringBuilder().append(m_abi.getName()).append("(NEON:").append(m_neon).append(")").toString() : m_abi.getName();
	}

	/**
	 * Returns a new start coordinate on one axis that moves the span [ped, ped+peSize) toward the
	 * range [piv, piv+dSize). When the span is smaller than the range, it is pushed right to piv
	 * if it starts before piv, kept if it ends inside, or pulled left so both ends meet. Example:
	 * ped 80, peSize 30, piv 0, dSize 100; the end 110 exceeds 100, so the result is 80 + (100 -
	 * 110) = 70.
	 */
	private static int adjustStepRectFromSafety(int ped, int peSize, int piv, int dSize) 
	{
		int newPes = 0;
		int aESize = ped + peSize;
		int aDSize = piv + dSize;
		if(peSize < dSize){
			if(ped < piv){
				newPes = ped + (piv-ped);
			}else if ( aESize <= aDSize ){
				newPes = ped;
			}else{
				newPes = ped + (aDSize - aESize);
			}
		}else{
			int pedsa = 0;
			int aedsa = 0;
			if(ped > piv){
				pedsa = ABS( (piv-ped) );
			}else{
				pedsa = 0;
			}
			if(aESize < aDSize){
				aedsa = ABS( (piv-ped) );
			}else{
				aedsa = 0;
			}

			if(pedsa != 0){
				newPes = ped + ( piv - ped );
			}else if (aedsa != 0){
				newPes = ped + ( aDSize - aESize );
			}else{
				newPes = ped;
			}
		}
		return newPes;
	}

	/**
	 * Copies width and height from rpesize and places the rect inside wsize by pivot. Pivots 1, 2
	 * and 8 align the right edge, 4, 5 and 6 the left, 2, 3 and 4 the top, and 6, 7 and 8 the
	 * bottom. The remaining axes are derived through CommonHelpers.mapIndex. Any other pivot
	 * leaves out[0] and out[1] as they were.
	 */
	private static void getStepRectFromPipot(int[] rpesize, int[] wsize, int pivot,int[] out) 
	{
		out[2] = rpesize[2];
		out[3] = rpesize[3];

		switch(pivot){
		case 0:
			out[0] = CommonHelpers.mapIndex(wsize[2], out[2], 2, wsize[0]);
			out[1] = CommonHelpers.mapIndex(wsize[3], out[3], 2, wsize[1]);
			break;
		case 1:
			out[0] = wsize[0] +wsize[2] -out[2];
			out[1] = CommonHelpers.mapIndex(wsize[3], out[3], 2, wsize[1]);
			break;
		case 2:
			out[0] = wsize[0] +wsize[2] -out[2];
			out[1] = wsize[1];
			break;
		case 3:
			out[0] = CommonHelpers.mapIndex(wsize[2], out[2], 2, wsize[0]);
			out[1] = wsize[1];
			break;
		case 4:
			out[0] = wsize[0];
			out[1] = wsize[1];
			break;
		case 5:
			out[0] = wsize[0];
			out[1] = CommonHelpers.mapIndex(wsize[3], out[3], 2, wsize[1]);
			break;
		case 6:
			out[0] = wsize[0];
			out[1] = wsize[1]+ wsize[3] -out[3];
			break;
		case 7:
			out[0] = CommonHelpers.mapIndex(wsize[2], out[2], 2, wsize[0]);
			out[1] = wsize[1] + wsize[3] - out[3];
			break;
		case 8:
			out[0] = wsize[0] +wsize[2] -out[2];
			out[1] = wsize[1] + wsize[3] -out[3];
			break;
		}
	}

	/**
	 * Returns false without touching outPos when scrrect or imgrect has a zero width or height.
	 * Otherwise dstrect supplies the size, imgrect and pivot the position, and each axis is then
	 * moved to stay within scrrect.
	 */
	public static boolean calcStepPreviewBounds(int[] dstrect, int[] scrrect, int[] imgrect, int pivot, int[] outPos) 
	{
		boolean ans = false;
		int[] rpsize = new int[4];
		if ((scrrect[2] != 0) && (scrrect[3] != 0) && (imgrect[2] != 0) && (imgrect[3] != 0)) {
			BSLib.getStepRectFromPipot(dstrect, imgrect, pivot, rpsize);

			outPos[0] = adjustStepRectFromSafety(rpsize[0], rpsize[2], scrrect[0], scrrect[2]);
			outPos[1] = adjustStepRectFromSafety(rpsize[1], rpsize[3], scrrect[1], scrrect[3]);
			ans = true;
		}	
		return ans;
	}

	// ファイルからデータを読み出す際のファイルパスを生成します
	public static String mkFileName(int type, int srcId, BSMaster master)
	{
		return mkFileName(type, srcId, master, null);
	}

	// ファイルからデータを読み出す際のファイルパスを生成します
	public static String mkFileName(int type, int srcId, BSMaster master, String imagename)
	{
		// A name is built from a prefix, then the segment number in four digits plus an underscore
		// when master is given, then srcId. Example: type 2, segment 12, srcId 7 gives the header
		// "k0012_0007" before ".bin" is added.
		String imgheader = null;
		switch(type){
		case 2:
			imgheader = "k";
			imgheader = mkFileNameHeader(type, imgheader, master);
			imgheader = new StringBuilder(imgheader).append(numToStrWithZero(srcId, 4)).toString();
			break;
		case 4:
			imgheader = "k";
			imgheader = mkFileNameHeader(type, imgheader, master);
			imgheader = new StringBuilder(imgheader).append(numToStrWithZero(srcId, 4)).toString();
			break;
		case 3:
			imgheader = "page";
			imgheader = mkFileNameHeader(type, imgheader, master);
			// Page ids of 10000 and above drop the 10000 and take four digits (10025 gives
			// "0025"); lower ids take three digits (25 gives "025").
			if(srcId>=10000) {
				imgheader = new StringBuilder(imgheader).append(numToStrWithZero(srcId - 10000, 4)).toString();
			}else{
				imgheader = new StringBuilder(imgheader).append(numToStrWithZero(srcId, 3)).toString();
			}
			break;
		// Type 0 uses the given image name plus the four-digit segment, with no underscore. A null
		// name, or any other type, leaves imgheader null going into the concat.
		case 0:
			if(imagename != null){
				imgheader = mkFileNameHeader(type, imagename, master);
			}
			break;
		}
		return Preconditions2.concat(imgheader, ".bin");
	}
	
	// ファイル名作成用(ヘッダだけ作ります)
	private static String mkFileNameHeader(int type, String header, BSMaster master)
	{
		String imgheader = header;
		// Without a master the header is returned unchanged, with no segment and no underscore.
		if (master != null) {
			imgheader = new StringBuilder(imgheader).append(numToStrWithZero(master.getSegmentNo(), 4)).toString();
			switch(type){
			case 2:
			case 3:
			case 4:
				imgheader += "_";
				break;
			default:
				break;
			}
		}
		return imgheader;
	}

	// セッションヘッダの終端(CRLFCRLF)かどうか
	public static boolean isEndOfSessionHeader(byte [] data, int pos, int e){
		boolean ret;
		// At least four bytes are needed before the exclusive end e; the pos++ steps inside the &&
		// chain stop at the first mismatch.
		if((e-pos)<4){
			ret = false;
		}else{
			ret = data[pos++] == '\r'
					&& data[pos++] == '\n'
					&& data[pos++] == '\r'
					&& data[pos++] == '\n';
		}
		return ret;
	}

	// セッションヘッダの終端(CRLFCRLF)かどうか
	public static boolean isEndOfSessionHeader(String data, int pos){
		boolean ret;
		int l = data.length(); 
		if((l-pos)<4){
			ret = false;
		}else{
			ret = data.charAt(pos++) == '\r'
					&& data.charAt(pos++) == '\n'
					&& data.charAt(pos++) == '\r'
					&& data.charAt(pos++) == '\n';
		}
		return ret;
	}
	
	public static void resetArray(int[] area)
	{
		if (area != null) {
			for (int i = 0, e = area.length; i < e; i++) {
				area[i] = 0;
			}	
		}
	}
	/** Arrays fill */
	public static void bytefill(byte[] base, byte val, int size)
	{
		// Fills base[0, size) by doubling: each pass copies the filled prefix onto the next slots.
		// Example, size 5: set [0], copy 1 (2 filled), copy 2 (4 filled), then copy the last 1. A
		// size of 0 or less writes nothing; base must hold size entries.
		if (size > 0) {
			base[0] = val;
		}
		for (int i = 1; i < size; i += i) {
			int remaining = size - i;
			System.arraycopy(base, 0, base, i, (remaining >= i)? i: remaining);
		}
	}

	/** Arrays fill */
	public static void shortfill(short[] base, short val, int size)
	{
		if (size > 0) {
			base[0] = val;
		}
		for (int i = 1; i < size; i += i) {
			int remaining = size - i;
			System.arraycopy(base, 0, base, i, (remaining >= i)? i: remaining);
		}
	}

	// 指定範囲をゼロで埋める
	public static void zeroByte(byte[] base, int offset, int linesize)
	{
		for (int i = 0; i <linesize; i++) {
			base[offset + i] = 0;
		}
	}

	// 領域のクリア
	public static void clrOffscr(int[] intrsReg, Graphics g, int[] bmpSize, int[] dst, boolean dsxy){
			// Fills with 0xffffff. setColorRGB treats the zero alpha byte as opaque, so the area
			// becomes solid white; dsxy is passed on as fillOffscr's clearflag.
			BSLib.fillOffscr(intrsReg, g, 0xffffff, bmpSize, dst, dsxy);
	}
	// copy関数
	public static void copyOffscr(int[] intrsReg, Image img, int[] dstReg, Graphics g, int[] baseSrcReg, int[] baseDstReg, boolean dsxy) {
		if ((img == null) || (g == null)) {
			return;
		}
		// When intrsReg is null the source is the whole base bitmap size at the origin. The
		// destination takes dstReg's position, or the origin, with the source's size.
		int[] bmpReg = new int[4];
		int[] dst = new int[4];
		int[] src = new int[4];
		int[] drect = new int[4];

		// 元画像の矩形取得
		if (intrsReg == null) {
			setRECT(bmpReg, 0, 0, baseSrcReg[2], baseSrcReg[3]);
		} else {
			copyRECT(bmpReg, intrsReg);
		}

		// dstのx座標yを決定する。
		if (dstReg == null) {
			setRECT(dst, 0, 0, bmpReg[2], bmpReg[3]);
		} else {
			setRECT(dst, dstReg[0], dstReg[1], bmpReg[2], bmpReg[3]);
		}
		
		// スクリーン矩形のカット
		setRECT(drect, 0, 0, baseDstReg[2], baseDstReg[3]);
		// 描画範囲を調整する
		if (!intersectRect(src, drect, bmpReg)) return;
		// This first pass clips the source rect to the base destination area, shifting the
		// destination position and shrinking both widths together so source and destination stay
		// the same size. Example: bmpReg x -5, width 20, area width 100; src x is 0, so the width
		// becomes 15, dst x moves by +5 and bmpReg x becomes 0.
		if (bmpReg[0] < src[0]) { dst[2] = bmpReg[2] -= (src[0] - bmpReg[0]); dst[0] += (src[0] - bmpReg[0]); bmpReg[0] = src[0]; }
		if( bmpReg[2]>src[2]){
			bmpReg[2] = dst[2] = src[2];
		}
		if (bmpReg[1] < src[1]) { dst[3] = bmpReg[3] -= (src[1] - bmpReg[1]); dst[1] += (src[1] - bmpReg[1]); bmpReg[1] = src[1]; }
		if( bmpReg[3]>src[3] ){
			bmpReg[3] = dst[3] = src[3];
		}

		// 転送先を描画領域にあわせる
		if (!intersectRect(src, drect, dst)) return;
		if (dst[0] < src[0]) { bmpReg[2] = dst[2] -= (src[0] - dst[0]); bmpReg[0] += (src[0] - dst[0]); dst[0] = src[0]; }
		if( dst[2]>src[2]){
			dst[2] = bmpReg[2] = src[2];
		}
		if (dst[1] < src[1]) { bmpReg[3] = dst[3] -= (src[1] - dst[1]); bmpReg[1] += (src[1] - dst[1]); dst[1] = src[1]; }
		if (dst[3]> src[3]) {
			dst[3] = bmpReg[3] = src[3];			
		}

		// copy
		if ((bmpReg[3] > 0) && (bmpReg[2] > 0)) {
			if (dsxy) {
				dst[0] += baseDstReg[0];
				dst[1] += baseDstReg[1];
			}
			g.drawRegion(img, bmpReg[0], bmpReg[1], bmpReg[2], bmpReg[3], 0, dst[0], dst[1], Graphics.LEFT|Graphics.TOP);
		}
	}

	public static void copyRECT(int[] dest, int[] src) {
		dest[0] = src[0];
		dest[1] = src[1];
		dest[2] = src[2];
		dest[3] = src[3];
	}

	public static void copyPOINT(int dest[], int src[]) {
		dest[0] = src[0];
		dest[1] = src[1];
	}

	// 画像表示と拡大縮小を併せて行う。
	public static void copyScaledOffscr(Graphics g, Image img, Image alphaimg, int[] rect, int[] reg, float zoomx, float zoomy, boolean isDxSimpleDraw, boolean dsxy) {
		// Returns without drawing when g or alphaimg is null or the target width or height is not
		// positive. zoomx and zoomy are percentages and are used only by the Matrix fallback.
		if (g == null) return;

		if (alphaimg == null) return;

			final int dw= rect[2];
			if(dw<=0) return;
			final int dh= rect[3];
			if(dh<=0) return;
		final int[] drect= new int[4];
		final int[] srect= new int[4];

		// With dsxy the target keeps rect's position; otherwise it is placed at the origin with
		// rect's size.
		if( dsxy ) {
			copyRECT(drect, rect); 
		}else {
			setRECT(drect, 0, 0, dw, dh);
		}

		if( reg==null ) {
		 		setRECT(srect, 0, 0, alphaimg.getWidth(), alphaimg.getHeight());
		 	}else {
		 		copyRECT(srect, reg);
		 	}
		 	final int sw= srect[2];
		 	final int sh= srect[3];

		 	if (isDxSimpleDraw) {
		 		g.drawRegionScaleSize(alphaimg, srect, drect);	
			}else {
				  boolean enableGradia = isGradia();
			      // Bitmap.getConfig returns null for formats without a public config; Gradia is
			      // then skipped if that holds for either bitmap.
			      if (alphaimg.getBitmap().getConfig() == null ||
					img.getBitmap().getConfig() == null) {
					enableGradia = false;
				}

				// Gradia 使用可か？
				if (enableGradia) {
					// Gradia scales the alphaimg region straight into img's bitmap at drect. A
					// failed prepare or scale switches to the Matrix path below.
					if (! drawGradiaImage(
							alphaimg.getBitmap(), srect[0], srect[1], srect[2], srect[3],
							img.getBitmap(), drect[0], drect[1], drect[2], drect[3])) {
						enableGradia = false;
					}
				}

				if (!enableGradia) {
					final int sx= srect[0];
					final int sy= srect[1];
					// The Matrix fallback makes a filtered, scaled copy of the source region and
					// draws it at drect's origin. Its size comes from the zoom factors, not from
					// drect's width and height. Example, zoom 200: a 50 by 40 region becomes 100
					// by 80.
					System.gc();
					final Matrix matrix = new Matrix();
					matrix.postScale(zoomx/100.0f, zoomy/100.0f);
					Bitmap scaledImage = Bitmap.createBitmap(alphaimg.getBitmap(), sx, sy, sw, sh, matrix, true);
					final int dx= drect[0];
					final int dy= drect[1];
					g.drawRegion(scaledImage, dx, dy);
				}
			}
	}

	public static void copyScaledOffscr(Graphics g, Image img, Image alphaimg, int[] rect, int[] reg, float zoom, boolean isDxSimpleDraw, boolean dsxy) {
		copyScaledOffscr(g, img, alphaimg, rect, reg, zoom, zoom, isDxSimpleDraw, dsxy);
	}

	/**
	 * Draws srcRect scaled into dstRect, shifted by offset when one is given. Gradia renders into
	 * a temporary RGB_565 bitmap the size of dstRect, which is drawn and then recycled. If Gradia
	 * is off or fails, a Matrix copy scaled by the zoom percentage is drawn instead.
	 */
	public static void copyWide(Graphics g, Image img, int[] offset, int[] srcRect, int[] dstRect, float zoom, boolean isDxSimpleDraw) {
		int[] srect = new int[4];
		int[] drect = new int[4];
		copyRECT(srect, srcRect);
		copyRECT(drect, dstRect);
		if (offset != null) {
			drect[0] += offset[0];
			drect[1] += offset[1];
		}
		if (isDxSimpleDraw) {
			g.drawRegionScaleSize(img, srect[0], srect[1], srect[2], srect[3], 0, drect[0], drect[1], drect[2], drect[3], Graphics.LEFT|Graphics.TOP);
		} else {
			boolean enableGradia = isGradia();
			if (img.getBitmap().getConfig() == null) {
				enableGradia = false;
			}
			System.gc();
			if (enableGradia) {
				Bitmap scaledImage = Bitmap.createBitmap(drect[2], drect[3], Bitmap.Config.RGB_565);
				enableGradia = drawGradiaImage(img.getBitmap(), srect[0], srect[1], srect[2], srect[3], scaledImage, 0, 0, drect[2], drect[3]);
				if (enableGradia) {
					g.drawRegion(scaledImage, drect[0], drect[1]);
				}
				scaledImage.recycle();
			}
			if (!enableGradia) {
				final Matrix matrix = new Matrix();
				float scale = zoom / 100.0f;
				matrix.postScale(scale, scale);
				g.drawRegion(Bitmap.createBitmap(img.getBitmap(), srect[0], srect[1], srect[2], srect[3], matrix, true), drect[0], drect[1]);
			}
		}
	}

	public static void putResImage(Graphics g, Image eImg, int x, int y, int pivot, int getglobX, int getmemoryY, boolean dsxy) {
		if (g == null) return;

		int imgWidth = eImg.getWidth();
		int imgHeight = eImg.getHeight();

		// Pivot bits: 1 centres horizontally, 2 right-aligns, 0x10 centres vertically and 0x20
		// bottom-aligns. The bits add up, so 1 and 2 together shift by one and a half widths.
		// Example: width 40, pivot 1 moves x left by 20.
		if ((pivot & 1) != 0) {
			x -= imgWidth / 2;
		} 
		if ((pivot & 2) != 0) {
			x -= imgWidth;
		} 
		if ((pivot & 0x10) != 0) {
			y -= imgHeight / 2;
		} 
		if ((pivot & 0x20) != 0) {
			y -= imgHeight;
		}
		if (dsxy) {
			x += getglobX;
			y += getmemoryY;
		} 
		g.drawImage(eImg, x, y, Graphics.LEFT|Graphics.TOP); 
	}

	public static void putString(Graphics g, String str, int color, int x, int y, int pivot, Font font, int getglobX, int getmemoryY, boolean dsxy) {
		if ((str == null) || (g == null)) return;

		int strWidth = font.stringWidth(str);
		// The extra pixel means vertical centring and bottom alignment use the font height plus
		// one.
		int strHeight = font.getHeight() + 1;

		if ((pivot & 1) != 0) {
			x -= strWidth / 2;
		} 
		if ((pivot & 2) != 0) {
			x -= strWidth;
		} 
		if ((pivot & 0x10) != 0) {
			y -= strHeight / 2;
		} 
		if ((pivot & 0x20) != 0) {
			y -= strHeight;
		}
		if (dsxy) {
			x += getglobX;
			y += getmemoryY;
		} 
		g.setFont(font);
		setColorRGB(g, color);
		g.drawString(str, x, y, Graphics.LEFT|Graphics.TOP);
		// 1ドット右にずらして重ねて描く
		if ((pivot & 0x40) != 0) {
			// Pivot bit 0x40 draws the string a second time, one pixel to the right.
			x++;
			g.drawString(str, x, y, Graphics.LEFT|Graphics.TOP);
		}
	}

	public static void scaledOffscr(Graphics g, Image img, int x, int y, int dw, int dh, int sx, int sy, int sw, int sh, int getglobX, int getmemoryY, boolean dsxy) {
		if ((g == null) || (img == null) || (dw <= 0) || (dh <= 0) || (sw <= 0) || (sh <= 0)) return;

		if (dsxy) {
			x += getglobX;
			y += getmemoryY;
		}
		g.drawRegionScaleSize(img, sx, sy, sw, sh, 0, x, y, dw, dh, Graphics.LEFT|Graphics.TOP);
	}

	/**
	 * The second end point is dstwidth, dstheight taken as coordinates, not as a size. With dsxy
	 * both ends get the same offset.
	 */
	public static void lineOffscr(int x, int y, int dstwidth, int dstheight, Graphics g, int gcolor, int glob_crect_x, int glob_crect_y, boolean dsxy) {	

		if (g == null) return;

		// 描画先領域の決定
		int x1, y1, x2, y2; 
	 
		x1 = x; 
		x2 = dstwidth;
		y1 = y; 
		y2 = dstheight;
	 
		if (dsxy == true){
			x1 += glob_crect_x;
			y1 += glob_crect_y;
			x2 += glob_crect_x;
			y2 += glob_crect_y;
		} 

		setColorRGB(g, gcolor);
		g.drawLine(x1, y1, x2, y2);
	}
/**
 * intersectRect serves only as a visibility test: the frame is drawn at the full srcRect, not at
 * the clipped intersection held in out.
 */
public static void frameOffscr(int[] reg, Graphics g, int gcolor, int[] bmpSize, int[] dst, boolean dsxy)
 {
	if (g == null) return;

		// 座標変換計算
		int[] out = new int[4];
		int[] clip_orig_reg = new int[4];
		int[] srcRect = new int[4];

		//描画先領域の決定
		if (dsxy) copyRECT(clip_orig_reg, dst);
		else setRECT(clip_orig_reg, 0, 0, bmpSize[2], bmpSize[3]);

		//描画可能領域の決定(画像領域*全描画実行状態のクリッピング領域を包含している状態の場合)
		if (reg == null) setRECT(srcRect, 0, 0, dst[2], dst[3]);
		else copyRECT(srcRect, reg);

		//描画オフセットの決定
		if (dsxy == true) {
			srcRect[0] = srcRect[0] + dst[0];
			srcRect[1] = srcRect[1] + dst[1];
		}

		//描画領域のクリッピング
		Boolean ret;
		ret = intersectRect(out, clip_orig_reg, srcRect);
		if (ret == true) {
			setColorRGB(g, gcolor);
			g.drawRect(srcRect[0], srcRect[1], srcRect[2], srcRect[3]);
		}
	 }

	public static void unionRect(int[] out, int[] rect, int[] drect)
	{
		unionRect(out, rect, drect[0], drect[1], drect[2], drect[3]);
	}
	
	/**
	 * Grows rect to cover the box x, y, width, height and writes the result to out. A negative
	 * width or height in rect marks that axis as empty, so the box's own span is used. Example:
	 * rect x 10, width 20 and box x 0, width 5 give left 0 and right max(30, 5), so the width is
	 * 30. A negative box size returns without writing out.
	 */
	public static void unionRect(int[] out, int[] rect, int x, int y, int width, int height)
	{

		if ((width < 0) || (height < 0)) return;
		int[] assign_rect = new int[4];

		if (rect[2] < 0) {
			assign_rect[0] = x;
			assign_rect[2] = width;
		} else {
			if (rect[0] < x) {
				assign_rect[0] = rect[0];
			} else {
				assign_rect[0] = x;
			}
			if (rect[0] + rect[2] > x + width) {
				// Widths and heights pass through short, so results above 32767 wrap.
				assign_rect[2] = (short)(rect[0] + rect[2] - assign_rect[0]);
			} else {
				assign_rect[2] = (short)(x + width - assign_rect[0]);
			}
		}
		if (rect[3] < 0) {
			assign_rect[1] = y;
			assign_rect[3] = height;
		} else {
			if (rect[1] < y) {
				assign_rect[1] = rect[1];
			} else {
				assign_rect[1] = y;
			}
			if (rect[1] + rect[3] > y + height) {
				assign_rect[3] = (short)(rect[1] + rect[3] - assign_rect[1]);
			} else {
				assign_rect[3] = (short)(y + height - assign_rect[1]);
			}
		}
		copyRECT(out, assign_rect);
		return;
	}

	// rectからbaseと重ならない左・右・上・下の領域をout[idx]以降に格納し、その数を返す
	public static final int diffRect(int[] base, int[] rect, int[][] out, int idx)
	{
		// Precondition: out needs an allocated int[4] from idx onward for every slot that may be
		// written, up to four. Example: base (10,10,10,10) and rect (0,0,30,30) yield left
		// (0,0,10,30), right (20,0,10,30), top (10,0,10,10) and bottom (10,20,10,10), and the call
		// returns 4.
		int[] work = new int[4];
		if (intersectRect(work, base, rect)) {
			// The intersection only tests for overlap. work is then reset to rect and trimmed as
			// each strip is cut off, so later strips never overlap earlier ones. A candidate with
			// a non-positive size still overwrites out[idx] but does not advance idx or the count.
			copyRECT(work, rect);
			int cnt;
			// 左側
			if ((work[0] < base[0]) && (base[0] <= work[0] + work[2])) {
				int[] o = out[idx];
				o[0] = work[0];
				o[1] = work[1];
				o[2] = base[0] - work[0];
				o[3] = work[3];
				if ((o[2] > 0) && (o[3] > 0)) {
					idx++;
					work[2] -= base[0] - work[0];
					work[0] = base[0];
					cnt = 1;
				} else {
					cnt = 0;
				}
			} else {
				cnt = 0;
			}
			// 右側
			if ((work[0] < base[0] + base[2]) && (base[0] + base[2] <= work[0] + work[2])) {
				int[] o = out[idx];
				o[0] = base[0] + base[2];
				o[1] = work[1];
				o[2] = work[0] + work[2] - (base[0] + base[2]);
				o[3] = work[3];
				if ((o[2] > 0) && (o[3] > 0)) {
					idx++;
					cnt++;
					work[2] = base[0] + base[2] - work[0];
				}
			}
			// 上側
			if ((work[1] < base[1]) && (base[1] <= work[1] + work[3])) {
				int[] o = out[idx];
				o[0] = work[0];
				o[1] = work[1];
				o[2] = work[2];
				o[3] = base[1] - work[1];
				if ((o[2] > 0) && (o[3] > 0)) {
					idx++;
					cnt++;
					work[3] -= base[1] - work[1];
					work[1] = base[1];
				}
			}
			// 下側
			if ((work[1] <= base[1] + base[3]) && (base[1] + base[3] < work[1] + work[3])) {
				int[] o = out[idx];
				o[0] = work[0];
				o[1] = base[1] + base[3];
				o[2] = work[2];
				o[3] = work[1] + work[3] - (base[1] + base[3]);
				if ((o[2] > 0) && (o[3] > 0)) {
					cnt++;
					work[3] = base[1] + base[3] - work[1];
				}
			}
			return cnt;
		}
		// With no overlap the whole rect is the difference, stored as one entry.
		copyRECT(out[idx], rect);
		return 1;
	}

	/**
	 * Edges are half-open, so rects that only touch return false; dest is written only when the
	 * result is true. Example: (0,0,10,10) and (5,5,10,10) give (5,5,5,5).
	 */
	public static final boolean intersectRect(int dest[], int src1[], int src2[])
	{
		int x1, y1, x2, y2; 
	 
		x1 = (src1[0] >= src2[0]) ? (src1[0]) : (src2[0]);
		y1 = (src1[1] >= src2[1]) ? (src1[1]) : (src2[1]);
		x2 = (src1[0] + src1[2] <= src2[0] + src2[2]) ? (src1[0] + src1[2]) : (src2[0] + src2[2]);
		y2 = (src1[1] + src1[3] <= src2[1] + src2[3]) ? (src1[1] + src1[3]) : (src2[1] + src2[3]);
	 
		if (x1 >= x2) return false;
		if (y1 >= y2) return false;
	 
		dest[0] = x1;
		dest[1] = y1;
		dest[2] = x2 - x1;
		dest[3] = y2 - y1;
	 
		return true;
	}

	public static void setRECT(int[] rect, int x, int y, int width, int height)
	{
		rect[0] = x;
		rect[1] = y;
		rect[2] = width;
		rect[3] = height;
	}

	public static void setPOINT(int[] point, int x, int y)
	{
		point[0] = x;
		point[1] = y;
	}

	public static void setSIZE(int[] size, int width, int height)
	{
		size[0] = width;
		size[1] = height;
	}

	public static void setColorRGB(Graphics g, int colorRGB)
	{
		int red, green, blue, alpha;
	 
		// The signed shift keeps the sign of the alpha byte, and alpha 0 is treated as fully
		// opaque 255. The packed value puts red in the low byte and blue in bits 16 to 23;
		// example: 0x00112233 gives 0x332211 with alpha 255.
		alpha = (colorRGB) >> 24;
		red = (colorRGB & 0xff0000) >> 16;
		green = (colorRGB & 0xff00) ;
		blue = (colorRGB & 0xff) << 16;
		if (alpha == 0) alpha = 255;
		g.setColor(red | green | blue, alpha);
	}

	// リトルエンディアンでshortを書き込む
	public static final void setShort(byte[] buf, int ptr, short data)
	{
		// The low byte goes first: 0x1234 is stored as 0x34 then 0x12.
		buf[ptr] = (byte)(data&0x00ff);
		buf[ptr+1] = (byte)((data&0xff00)>>8);
	}

	/**
	 * The R variants read big-endian and the plain ones little-endian; the signed variants cast
	 * through short. Example, bytes 0xFF 0xFE: getShortR gives -2, getUShortR gives 65534, and
	 * getShort reads 0xFEFF, which is -257 when signed.
	 */
	public static int getShortR(byte[] buf, int offset) {
		int hi = 0xFF & buf[offset++];
		int lo = 0xFF & buf[offset++];
		return (short)(hi << 8 | lo);
	}

	public static int getUShortR(byte[] buf, int offset) {
		int hi = 0xFF & buf[offset++];
		int lo = 0xFF & buf[offset++];
		return (hi << 8 | lo);
	}

	public static int getShort(byte[] buf, int offset) {
		int lo = 0xFF & buf[offset++];
		int hi = 0xFF & buf[offset++];
		return (short)(hi << 8 | lo);
	}

	public static int getUShort(byte[] buf, int offset) {
		int lo = 0xFF & buf[offset++];
		int hi = 0xFF & buf[offset++];
		return (hi << 8 | lo);
	}

	/**
	 * Big-endian 32-bit read: bytes 0x00 0x00 0x01 0x02 give 258.
	 */
	public static int getIntR(byte[] buf, int offset) {
		int val; 
		int val2 = 0xFF & buf[offset++];
		val = val2 << 8;
		int val3 = 0xFF & buf[offset++];
		val = val | val3;
		val = val << 8;
		int val4 = 0xFF & buf[offset++];
		val = val | val4;
		val = val << 8;
		int val5 = 0xFF & buf[offset++];
		val = val | val5;
		return val;
	}

	public static int getInt(byte[] buf, int offset) {
		int val = 0xFF & buf[offset++];
		val = val | ((0xFF & buf[offset++]) << 8);
		val = val | ((0xFF & buf[offset++]) << 16);
		val = val | ((0xFF & buf[offset++]) << 24);
		return val;
	}

	/**
	 * Little-endian unsigned 24-bit read, range 0 to 16777215.
	 */
	public static int getInt24(byte[] buf, int offset){
		int val = 0xFF & buf[offset++];
		val |= ((0xFF & buf[offset++]) << 8);
		val |= ((0xFF & buf[offset++]) << 16);
		return val;
	}

	public static void setByte(byte[] buf, int ptr, byte data)
	{
		buf[ptr] = data;
	}

	public static int getByte(byte[] buf, int offset){
		return (buf[offset]&0xff);
	}

	public static boolean getBoolean(byte[] buf, int offset)
	{
		return buf[offset]!=0;
	}

	/**
	 * Both deltas are scaled by 4 and capped at 65535 from above before the square root, so the
	 * result is about four times the distance. Example: deltas 3 and 4 become 12 and 16, and
	 * sqrt(400) is 20.
	 */
	public static int pointLength(int[] rectS,int[] rectE) {
		long a = ((rectE[0]-rectS[0])*4L);
		if(a>65535) a  = 65535;
		long b = ((rectE[1]-rectS[1])*4L);
		if(b>65535) b = 65535;
		int x = (int)a;
		int y = (int)b;
		return (int) Math.sqrt( x * x + y *y );
	}

	/**
	 * Left-pads num with zeros to len digits by dividing by descending powers of ten. Example: num
	 * 7, len 4 starts at pos 1000 and gives "0","0","0","7". A num with more digits than len keeps
	 * them all, because the first quotient prints whole; a len of 1 or less prints num as it is.
	 */
	public static String numToStrWithZero(int num, int len) {
		// オーバーフローは考慮していない。
		int pos = 1;
		while (len - 1 > 0) {
			pos *= 10;
			len--;
		}

		StringBuilder sb = new StringBuilder();	
		while (pos != 0) {
			int tmp = num / pos;
			sb.append(tmp);
			num = num % pos;
			pos = pos / 10;
		}
		return sb.toString();
	}

	// 矩形情報を倍率(百分率)に応じた値にして格納します。
	private static void zoomRECT(int[] dst, int[] src, int par) {
		dst[0] = (int)(src[0] * par / 100.0f);
		dst[1] = (int)(src[1] * par / 100.0f);
		dst[2] = (int)(src[2] * par / 100.0f);
		dst[3] = (int)(src[3] * par / 100.0f);
	}

	/**
	 * par is a percentage, and 0 leaves dst untouched. zflag 0 always scales; any other zflag
	 * scales only when isZoom(par) equals it, and a mismatch copies src unchanged. Example: par
	 * 150 with zflag 2 turns 10 into 15; par 50 with zflag 2 copies.
	 */
	public static void zoomRECT(int[] dst, int[] src, int par, int zflag) {
		if(par==0) return;
		if(isZoom(par)==zflag||zflag==0){
			zoomRECT(dst, src, par);
		}else{
			copyRECT(dst, src);
		}
	}
	/**
	 * The inverse of zoomRECT, rounding up: a screen value of 10 at par 150 gives ceil(1000/150.0)
	 * = 7.
	 */
	private static void zoomScrtoOff(int[] dst, int[] src, int par) {
		dst[0] = (int)Math.ceil(src[0]*100/(float)par);
		dst[1] = (int)Math.ceil(src[1]*100/(float)par);
	}
	private static void zoomScrtoDisp(int[] dst, int[] src, int par) {
		dst[0] = (int)Math.ceil(src[0]*100/(float)par);
		dst[1] = (int)Math.ceil(src[1]*100/(float)par);
		dst[2] = (int)Math.ceil(src[2]*100/(float)par);
		dst[3] = (int)Math.ceil(src[3]*100/(float)par);
	}
	/**
	 * Scaling writes two entries, but the mismatch branch copies four, so dst and src must then be
	 * int[4].
	 */
	public static void zoomScrtoPoint(int[] dst, int[] src, int par, int zflag) {
		if(par==0) return;
		if(isZoom(par)==zflag||zflag==0){
			zoomScrtoOff(dst, src, par);
		}else{
			copyRECT(dst, src);
		}
	}
	public static void zoomScrtoDisp(int[] dst, int[] src, int par, int zflag) {
		if(par==0) return;
		if(isZoom(par)==zflag||zflag==0){
			zoomScrtoDisp(dst, src, par);
		}else{
			copyRECT(dst,src);
		}
	}
	private static void zoomPOINT(int[] dst, int[] src, int par) {
		dst[0] = (int)(src[0] * par / 100.0f);
		dst[1] = (int)(src[1] * par / 100.0f);
	}
	public static void zoomPOINT(int[] dst, int[] src, int par, int zflag) {
		if(par==0) return;
		if(isZoom(par)==zflag||zflag==0){
			zoomPOINT(dst, src, par);
		}else{
			copyPOINT(dst, src);
		}
	}
	 
	/**
	 * Holds the Gradia lock so the handle cannot be destroyed between prepare and scale. prepare
	 * reads the source region of grimg, and scale then writes the result into img at x, y, w, h. A
	 * negative return from either call is logged and gives false, so callers fall back to Matrix
	 * scaling.
	 */
	private static boolean drawGradiaImage(Bitmap grimg, int sx, int sy, int sw, int sh, Bitmap img, int x, int y, int w, int h) {
		synchronized(m_lockGradia) {
			int param1 = 0;
			int param2 = 2;
			int param3 = 0;
			int param4 = 2;
			int threshold = m_threshold;
			
			int ret = Gradia.prepare(m_gradia, grimg, sx, sy, sw, sh, param1, param2, param3, param4, threshold, 0);
			if (ret < 0) {
				Log.e("BS", "drawGradiaImage prepare:" + ret);
				return false;
			} else {
				ret = Gradia.scale(m_gradia, img, x, y, w, h);
				if (ret < 0) {
					Log.e("BS", "drawGradiaImage scale:" + ret);
					return false;
				}
			}
			return true;
		}
	}


	/**
	 * An unlocked read of the volatile flag, reflecting the last completed init or destroy.
	 */
	public static boolean isGradia() {
		return m_isGradia;
	}

	public static void dbgPrintbyte(String err, byte[] buffer)
	{
		dbgPrintbyte(err, buffer, 0);
	}

	/**
	 * Logs at most MAX_PRINT_LENGTH bytes in hex, without zero padding, starting at start. The
	 * second check restores the full length only when the first did not cap it, so the range ends
	 * at the smaller of buffer.length and start + 32.
	 */
	public static void dbgPrintbyte(String err, byte[] buffer, int start)
	{
		StringBuilder sb = new StringBuilder(960);
		int len = buffer.length;
		Log.d(err, "buffer.length = " + len);
		if (len - start > MAX_PRINT_LENGTH) {
			Log.d(err, new StringBuilder("バッファーが大きすぎるため、出力を[").append(start).append("]～[").append(start + MAX_PRINT_LENGTH).append("]までに制限します").toString());
			len = start + MAX_PRINT_LENGTH;
		}
		if (len < MAX_PRINT_LENGTH) {
			len = buffer.length;
		}
		for(int i=start;i<len;i++){
			sb.append(err).append("buffer[").append(i).append("] = ").append(Integer.toString(buffer[i] & 0xff, 16)).append("\n");
		}
		Log.d(err, sb.toString());
	}

	/**
	 * When tg is null, a new image sized from imgres supplies the Graphics. bkimg is copied in and
	 * then covered by a fill of colour 0x80000000 over the full area.
	 */
	public static void backlightOffscr(Image bkimg, Graphics tg,int[] imgres, int[] grect) {
			Graphics g = tg == null ? Image.createImage(imgres[2], imgres[3]).getGraphics() : tg;
			copyOffscr(null, bkimg, null, g, imgres, grect, false);
			fillOffscr(null, g, 0x80000000, imgres, grect, false);
		}

	/**
	 * With clearflag, the clip area is grect including its position, and the fill rect is shifted
	 * by grect's origin. Without it, the clip is gcrect's size at the origin. Only the
	 * intersection is filled, and nothing is filled when the two do not overlap.
	 */
	public static void fillOffscr(int[] reg, Graphics g, int color, int[] gcrect, int[] grect, boolean clearflag) {
		int out[] = new int[4], clip_orig_reg[] = new int[4], drect[] = new int[4];

		if (g == null) return;

		//描画先領域の決定
		clip_orig_reg[0] = 0;
		clip_orig_reg[1] = 0;
		if (clearflag == true) {
			copyRECT(clip_orig_reg, grect);
		} else {
			clip_orig_reg[2] = gcrect[2];
			clip_orig_reg[3] = gcrect[3];
		}

		//描画可能領域の決定(画像領域*全描画実行状態のクリッピング領域を包含している状態の場合)
		if (reg == null) {
			drect[0] = 0;
			drect[1] = 0;
			drect[2] = grect[2];
			drect[3] = grect[3];
		} else {
			copyRECT(drect, reg);
		}
		if (clearflag == true) {
			drect[0] += grect[0];
			drect[1] += grect[1];
		}

		//描画領域のクリッピング
		Boolean ret;
		ret = intersectRect(out, clip_orig_reg, drect);
		if (ret == true) {
			setColorRGB(g, color);
			g.fillRect(out[0], out[1], out[2], out[3]);
		} 
	}

	/**
	 * Unless noCanvasSave is set, the clip change is bracketed by drawCanvasSave and
	 * drawCanvasRestore. A null aR passes a zero size, which the overload below treats as a reset
	 * of the clip.
	 */
	public static void clipOffscr(Graphics g, int[] aR, int[] defaultRect, int[] getWinclipOff, int[] getWinoffSet, boolean bDs, boolean noCanvasSave) {
			if (g == null) return;
			if (!noCanvasSave) {
				g.drawCanvasSave();
			}
			if (aR != null) {
				clipOffscr(g, aR[0], aR[1], aR[2], aR[3], defaultRect, getWinclipOff, getWinoffSet, bDs);
			} else {
				clipOffscr(g, 0, 0, 0, 0, defaultRect, getWinclipOff, getWinoffSet, bDs);
			}
			if (!noCanvasSave) {
				g.drawCanvasRestore();
			}
		}
	public static void clipOffscr(Graphics g, int x, int y, int width, int height, int[] defaultRect, int[] getWinclipOff, int[] getWinoffSet, boolean beffect) {
		if (g == null) return;

		// A positive width and height set a clip, offset by getWinclipOff when beffect is set. Any
		// non-positive size resets the clip to the full size of getWinoffSet or defaultRect.
		if ((width > 0) && (height > 0)) {
			//クリッピング領域の設定
			if (beffect == true) {
				g.setClip(x + getWinclipOff[0], y + getWinclipOff[1], width, height);
			} else {
				g.setClip(x, y, width, height);
			} 
		} else {
			//クリッピング領域の解除
			if (beffect == true) {
				g.setClip(0, 0, getWinoffSet[2], getWinoffSet[3]);
			} else {
				g.setClip(0, 0, defaultRect[2], defaultRect[3]);
			}
		}
	}

	public static void arraysFill(int[] arrays, int initValue){
		int i = arrays.length - 1; 
		while(i>=0){
			arrays[i] = initValue; 
			i--;   
		}
	}
	/**
	 * Fills from fromIndex up to but not including toIndex, storing the low byte of initValue.
	 */
	public static void arraysFill(byte[] arrays, int fromIndex, int toIndex, int initValue){   
		int i = fromIndex; 
		while(i<toIndex){
			arrays[i] = (byte)initValue;   
			i++;
		}
	}
	public static void arraysFill(byte[] arrays, int initValue){   
		int i = arrays.length - 1; 
		while(i>=0){
			arrays[i] = (byte)initValue;   
			i--;
		}
	}

	public static boolean equalPOINT(int[] x, int[] y) {
		return x[0] == y[0] && x[1] == y[1];
	}

	/**
	 * Returns the absolute index of a '\r' directly followed by '\n', or -1. Only the first '\r'
	 * from start is checked, and a match at index 0 returns -1 because idx must be positive.
	 */
	public static int distanceOfCRLF(String str, int start) {
		int ret = -1;
		int idx = str.indexOf('\r', start);
		if(idx>0 && idx + 1 < str.length() && str.charAt(idx + 1) == '\n') {
			ret= idx;
		}
		return ret;
	}
	/**
	 * Unlike the String version, this returns the offset from start and checks every position:
	 * bytes "ab\r\n" with start 1 give 1, and a CRLF right at start gives 0.
	 */
	public static int distanceOfCRLF(byte[] str, int start) {
		int c = start;
		int ret = -1;
		boolean bfind= false;
		while(c<(str.length-1)){
			if((str[c]=='\r')&&(str[c+1]=='\n')){
				bfind= true;
				break;
			}
			c++;
		}
		if(bfind==true){
			ret = (c - start);
		}
		return ret;
	}

	static public boolean int2bool(final int param) {
		return param != 0;
	}
	static public int bool2int(final boolean param) {
		return param == false ? 0 : 1;
	}

	public static int getTransitionId(boolean isLeft, int lastId) {
		// Only left transitions with ids below TRS_ID_CNT are remapped through the table; every
		// other id comes back unchanged.
		return (lastId < TRS_ID_CNT && isLeft) ? TRS_LEFT_ID[lastId] : lastId;
	}

	/**
	 * Bits are counted most significant first from array[arrayIdx]: bitIdx 10 selects byte
	 * arrayIdx + 1 with mask 0x20.
	 */
	public static void setBit(byte[] array, int arrayIdx, int bitIdx, boolean bit)
	{
		if(bit){
			array[arrayIdx + (bitIdx>>3)] |= BITMASK[bitIdx&7];
		}else{
			array[arrayIdx + (bitIdx>>3)] &= (~BITMASK[bitIdx&7]);
		}
	}
	
	public static boolean getBit(byte[] array, int arrayIdx, int bitIdx)
	{
		return (array[arrayIdx + (bitIdx>>3)] & BITMASK[bitIdx&7]) != 0x00;
	}

	// 倍率の種別 (-1:0, 1:等倍, 2:拡大, 3:縮小)
	static public int isZoom(int zoom)
	{
		if (zoom == 0) {
			return -1;
		}
		if (zoom == 100) {
			return 1;
		}
		if (zoom > 100) {
			return 2;
		}
		return 3;
	}
	
	/**
	 * True for 50 and for every multiple of 100 other than 0; for example, 250 gives false and 300
	 * gives true.
	 */
	static public boolean isZoomIntegral(int zoom)
	{
		if (zoom == 0) {
			return false;
		} 
		if (zoom == 50) {
			return true;
		}
		return (zoom % 100) == 0; 
	}

	// 文字列の置換処理
	public static String replaceCRLFString(String str){
		// Turns the two-character escape backslash-n and the four-character
		// backslash-r-backslash-n into a real newline. The longer form is tested first so that it
		// yields a single newline. The bounds checks keep every charAt inside the string.
		int len = str.length();
		String back = "";
		int i = 0;
		while(i < len){
			if ((i < len -3) && (str.charAt(i) == '\\') && (str.charAt(i + 1) == 'r') && (str.charAt(i + 2) == '\\') && (str.charAt(i + 3) == 'n')){
				back = back.concat("\n");
				i += 4;
				continue;
			}
			if ((i < len -1) && (str.charAt(i) == '\\') && (str.charAt(i + 1) == 'n')){
				back = back.concat("\n");
				i += 2;
				continue;
			}
			back = new StringBuilder(back).append(str.charAt(i)).toString();
			i++;
		}
		return back;
	}

	// 画像の解放
	public static void releaseRSImgcash(Image[] images){
		// Each element gets its own try, so a failing recycle does not stop the rest. Slots are
		// nulled so the array no longer holds the images, and System.gc is then requested.
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				try {
					if (images[i] != null) {
						images[i].recycle();
						images[i] = null;
					}
				} catch(Exception e) {
				}	
			}
			System.gc();
		}	
	}

	public static void runnerWait(long millis)
	{
		// An interrupt ends the sleep early and is not rethrown.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 
	 * encodingが指定されていないケースも含んでいるので
	 * Exceptionは無視する
	 **/
	public static String newString(byte[] value, int offset, int count, boolean isLN) {
		// The charset is UTF-8 by default. With isLN it is null, meaning the platform default, on
		// terminals reported as smartphones, and MS932 otherwise.
		String encodeName = "UTF-8";
		if (isLN) {
			encodeName = BSTerminalInfo.isSmartphone(BSObfuscate.getObfuscateTblIndex()) ? null : "MS932";
		}
		return newString(value, offset, count, isLN, encodeName);
	}
	/**
	 * 
	 * encodingが指定されていないケースも含んでいるので
	 * Exceptionは無視する
	 **/
	public static String newString(byte[] value, int offset, int count, boolean isLN, String encodeName) {
		byte[] recode = value;
		try {
			// The name is used only with isLN, so non-LN calls always decode with the platform
			// default charset. Any exception, such as an unknown charset name or a bad offset,
			// yields null.
			if(encodeName!=null && isLN) {
				return new String(recode, offset, count, encodeName);
			}else {
				return new String(recode, offset, count);
			}
		}catch(Exception e) {
		}
		return null;
	}
}
