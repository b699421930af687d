/*
 * Reads the header of a book data byte array into per-book settings: the file version, attribute
 * flags, the supported terminals, the viewer mode, the clip and safety frame sizes, and a file
 * list. initFaceBin does the work in order. It checks the version, reads the attribute word at
 * offset 8 and checks the terminal block. It then picks the viewer mode and loads story info, GUID
 * and book index when no master is given. Last, it validates the content sizes, normalizes the
 * frames and sets the derived flags. The version checks read m_nMajorVer and m_nMinorVer, so they
 * only give real answers once initFaceBin has stored them. Story info, GUID and the book index are
 * static, so every instance shares whatever the last load wrote.
 */
package jp.co.telteno.android.bsreader.common;

import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.jpeg.KomaExtentionData;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.rscrl.RscrlExtentionData;
import jp.co.telteno.android.bsreader.terminal.BSTerminalInfo;

import unnamed.SqlBuilder;

public class BSFace implements BSDef {

	public static final int STORYHEAD_MAJOR		= 0;	//メジャーバージョン
	public static final int STORYHEAD_MINOR		= 1;	//マイナーバージョン
	public static final int STORYHEAD_OBFUSCATE_SIG		= 2;	//シグネチャー
	public static final int STORYHEAD_OBFUSCATE_ID		= 3;	//バイナリサイズ暗号化バージョン
	public static final int STORYHEAD_ATR		= 4;	//フラグ(dword)
	public static final int STORYHEAD_PAGEMAX	= 8;	//コマページ最大数
	public static final int STORYHEAD_BAK_R	= 20;
	public static final int STORYHEAD_BAK_G	= 21;
	public static final int STORYHEAD_BAK_B	= 22;
	/**
	 * Each OFF/LEN pair is a 16-bit offset and byte length, read with BSLib.getShort, that locates
	 * a block inside the same header array.
	 */
	private static final int STORYHEAD_DATAINFOOFF = 40;
	private static final int STORYHEAD_DATAINFOLEN = 42;
	private static final int STORYHEAD_TERMOFF	= 44;	//ターミナル情報ブロックのオフセット
	private static final int STORYHEAD_TERMLEN	= 46;	//ターミナル情報ブロックのバイナリサイズ
	private static final int STORYHEAD_TXTOFF	= 48;	//ターミナルテキストブロックのオフセット
	private static final int STORYHEAD_TXTLEN	= 50;	//ターミナルテキストブロックのバイナリサイズ
	private static final int STORYHEAD_IDOFF		= 52;	//bsdファイルidブロックのオフセット
	private static final int STORYHEAD_IDLEN		= 54;	//bsdファイルidブロックのバイナリサイズ
	public static final int STORYHEAD_GPPID	= 25;	//PC向け終端ターミナルの無印ターミナルID
	public static final int STORYHEAD_MASTERBIN	= 34;

	//拡張コマJPEGデータキチコマエリア
	public static final int STORYHEAD_EXTENTIONPAGE_COUNT = 32 ;	//拡張コマJPEGデータページ数
	public static final int STORYHEAD_EXTENTIONPAGE_OFFSET_COUNT = 34 ;	//拡張コマJPEGデータページサイズ別コマ追加数

	//	FLAG
	public static final int FACEATR_RSCRL		= 0x0100;
	public static final int FACEATR_FLIST		= 0x4000;
	public static final int FACEATR_RSCRL_FREESCRL	= 0x0040000;
	public static final int FACEATR_JPEG		= 0x0020;
	public static final int FACEATR_CONDITION	= 0x10000000;
	public static final int PAGEATR_NOFREESCRL	= 0x20000000;
	private static final int FACEATR_LEFTOPEN	= 0x0001;
	private static final int FACEATR_FIXSCR	= 0x0200;
	public static final int FACEATR_BUNKO	= 0x2000;
	private static final int FACEATR_FULLSCR	= 0x0400;
	public static final int FACEATR_WIDELEFT	= 0x0100000;
	public static final int FACEATR_WIDERIGHT	= 0x0200000;
	private static final int FACEATR_DISMOVMENU = 0x8000;

	/**
	 * Upper limit for m_nFileMax; a header that declares more files makes checkContentsSize throw
	 * ERRCODE_CONTENTSSIZEOVER.
	 */
	private static final int DBTOTALFILE_MAX		= 10000;

	private static final String CR_STR = "\r\n";
	private byte[]				m_pbFaceBin=null;

	private int					m_nMajorVer=0;
	private int					m_nMinorVer=0;

	private int					m_nViewerMode=0;
	private int					m_nFileMax=0;
	private int					m_nSafetyFrameW=0,m_nSafetyFrameH=0;
	private int					m_nClipFrameW=0,m_nClipFrameH=0;
	//左開き連結本でのリスト
	private boolean isLeftBinding;
	private boolean	m_fDisenableMoveMenu=false;
	private boolean	m_fNoFreeScroll=false;
	private boolean	m_fWideMode=false;
	private boolean m_fSmartphone=false;
	private boolean m_fConstRotation=false;
	private Flist m_flist = null;

	private boolean m_fExtention50 = false;

	//bsd情報文字列(変数で保持
	private static String m_strStoryinfo;
	/**
	 * Written by getGUID; null when the header's GUID block is empty or out of range.
	 */
	private static byte[]	m_pbGUID = null;

	/**
	 * 連結本かどうかを返す
	 * @return
	 *
	 *
	 */
	public boolean isLeftBinding(){
		return isLeftBinding;
	}

	/**
	 * Checks run in this order: size above 1048576 bytes, then file count, then both values
	 * positive. When the terminal info block length is 0, both arguments stay 0, so the call fails
	 * here unless the file count check fails first.
	 */
	private void checkContentsSize( int bin_cnt, int bin_size ) throws BSException{
		if( !(bin_size<=(1024*1024))){
			throw new BSException(ErrorCode.ERRCODE_DATASIZE);
		}

		if( !(m_nFileMax<=DBTOTALFILE_MAX)){
			throw new BSException(ErrorCode.ERRCODE_CONTENTSSIZEOVER);
		}

		//本文コンテンツ情報の整合性
		if( !( bin_size>0 &&  bin_cnt > 0 )){
			throw new BSException(ErrorCode.ERRCODE_ILLEGALCONTENTSSIZE);
		}
	}

	private static boolean isInRange( byte[] bytBody, int off, int len ){
		// Comparing off with length minus len never forms the sum off+len; e.g. with a length of
		// 100, off 90 and len 10 pass, but len 11 fails.
		return bytBody != null && off >= 0 && len >= 0 && off <= bytBody.length - len;
	}

	/**
	 * Treats the text block as a bit set indexed by terminal ID and sets m_fSmartphone from the
	 * first accepted terminal. An empty block skips the check entirely.
	 */
	private void checkTerm( byte[] bytBody ) throws BSException{
		int		byt;
		byte[] target_terminal = null;

		int txt_ofs = BSLib.getShort( bytBody , STORYHEAD_TXTOFF );
		int txt_len = BSLib.getShort( bytBody , STORYHEAD_TXTLEN );
		if( txt_len!=0 ){
			if( !isInRange( bytBody, txt_ofs, txt_len ) ){
				throw new BSException(ErrorCode.ERRCODE_TERMINAL);
			}
			target_terminal = new byte[txt_len];
			System.arraycopy(bytBody, txt_ofs, target_terminal, 0, txt_len);
		}
		if(target_terminal != null){
			// PC向け端末ID
			int gppid = BSLib.getByte( bytBody , 29 );

			int term_cnt = BSTerminalInfo.getTerminalCount();

			int start_index = 0;

			// Above version 4.3, start_index is term_cnt+1, so the loop never runs and the method
			// throws. The exception is when there is more than one terminal and terminal 0's bit
			// is set; then scanning starts at index 1. E.g. with 5 terminals and bit 0 clear,
			// start is 6 and ERRCODE_TERMINAL follows.
			if(checkFileVersionLarge(4, 3)){
				//４．３より新しい場合の開始位置補正
				start_index = term_cnt+1;
				if(term_cnt > 1){
					//先頭の端末が対象か
					if(BSLib.getBit(target_terminal, 0, BSTerminalInfo.getTerminalID(0))){
						start_index = 1;
					}
				}
			}

			for( int index = start_index; index<term_cnt; index++ ){
				byt = BSTerminalInfo.getTerminalID(index);
				// byt>>3 is the byte that holds bit byt, e.g. ID 20 lives in byte 2 and needs
				// txt_len of at least 3.
				if( (byt>>3)<txt_len ){
					if( BSLib.getBit( target_terminal, 0, byt ) ){
						int gppid_target;
						// A GPPID of 0 accepts the terminal whatever the header says; a non-zero
						// GPPID must equal the header byte at offset 29.
						if( (gppid_target=BSTerminalInfo.getGPPID(index)) == 0 ){
							m_fSmartphone = BSTerminalInfo.isSmartphone(index);
							return;
						}else if( gppid==gppid_target ){
							m_fSmartphone = BSTerminalInfo.isSmartphone(index);
							return;
						}
					}
				}
			}
			// Reached when the block is present but no terminal's bit and GPPID matched.
			throw new BSException(ErrorCode.ERRCODE_TERMINAL);
		}

	}

	/**
	 * Accepts file versions up to and including 4.3, and any 5.x version. For example, 4.3, 3.9
	 * and 5.0 pass, while 4.4 is rejected.
	 */
	public static boolean checkViewerVersion( int major, int minor ){

		if( 4>major )
			return true;
		if( 4==major && 3>=minor )
			return true;
		if( 5==major )
			return true;

		return false;
	}

	private boolean chkWideMode( int flag ) {
		// The two flags are separate bits, so their sum acts as a mask; either bit alone makes
		// this true.
		if( (flag&(FACEATR_WIDELEFT+FACEATR_WIDERIGHT))!=0 )
			return true;
		else
			return false;
	}

	/**
	 * The GUID block's offset and length sit at header offsets 56 and 58.
	 */
	private static void getGUID( byte[] bytBody ) {
		int or = BSLib.getShort( bytBody , 56 );
		int len = BSLib.getShort( bytBody , 58 );
		if( len != 0 && isInRange( bytBody, or, len ) ){
			m_pbGUID = new byte[len];
			System.arraycopy(bytBody, or, m_pbGUID, 0, len);
		}else{
			m_pbGUID = null;
		}
	}


	public static byte[] getGuid(){
		return m_pbGUID;
	}

	//bsd情報文字列をｂｆｉｔに
	private static BSBookIndex	bookIndex;
	/**
	 * Fills the three static fields: story text, GUID and bookIndex. initFaceBin calls this only
	 * when master is null.
	 */
	public static void getStoryData( BSFace face,byte[] bytBody,  int major, int minor, BSMaster master){

		getStoryInfo( bytBody, major, minor );

		getGUID( bytBody );

		bookIndex	= BSBookIndex.createInstance( bytBody, face, master);
	}

	/**
	 * The text is the decoded ID block plus two CRLFs, then a version line and a warning. E.g.
	 * major 5, minor 1 gives a line ending in "5.1". If the block is empty, the text starts with a
	 * CRLF.
	 */
	private static void getStoryInfo( byte[] bytBody, int major, int minor){
		int off = BSLib.getShort( bytBody , STORYHEAD_IDOFF );
		int len = BSLib.getShort( bytBody , STORYHEAD_IDLEN );

		if( len != 0 && isInRange( bytBody, off, len ) ){
			m_strStoryinfo = BSLib.newString( bytBody, off, len,true );
			if(m_strStoryinfo != null){
				m_strStoryinfo = SqlBuilder.appendAll(new StringBuilder(), m_strStoryinfo, CR_STR + CR_STR);
			}else{
				m_strStoryinfo = "";
			}
		}else{
			m_strStoryinfo = "";
		}
		String contentsVersionTitle = ResourceString.getResString(ResString.ABOUNT_CONTENTS_VERSION);
		String contentsWarning = ResourceString.getResString(ResString.ABOUNT_CONTENTS_WARNING);

		m_strStoryinfo = m_strStoryinfo + CR_STR + contentsVersionTitle + major + "." + minor +  CR_STR + CR_STR + contentsWarning + CR_STR;
	}

	public boolean checkFileVersionEqual( int major, int minor ){
		if( (m_nMajorVer==major) && (m_nMinorVer==minor) ){
			return true;
		}
		return false;
	}

	/**
	 * Strict comparison, where checkFileVersionOver is inclusive. For a file at 4.3, Large(4,3) is
	 * false but Over(4,3) is true.
	 */
	public boolean checkFileVersionLarge( int major, int minor ){
		if( (m_nMajorVer>major) || ((m_nMajorVer==major)&&(m_nMinorVer>minor)) ){
			return true;
		}
		return false;
	}

	public boolean checkFileVersionOver( int major, int minor ){
		if( (m_nMajorVer>major) || ((m_nMajorVer==major)&&(m_nMinorVer>=minor)) ){
			return true;
		}
		return false;
	}


	/**
	 * All four conditions must hold: version at least 4.3, a smartphone terminal, viewer mode 3
	 * and free scroll allowed. initFaceBin calls it after m_fNoFreeScroll and m_fSmartphone are
	 * set, so moving that call earlier changes the result.
	 */
	public boolean chkRotation() {
		if( !checkFileVersionOver( 4, 3 ) )
			return false;
		if( !isSmartphone() )
			return false;
		if( getViewerMode()!=3 )
			return false;
		if ( isNoFreeScroll() )
			return false;
		return true;
	}

	public void clearViewMode(){
		m_nViewerMode = 0;
	}


	public int getClipFrameH(){
		return m_nClipFrameH;
	}

	public int getClipFrameW(){
		return m_nClipFrameW;
	}

	public byte[] getFaceBin(){
		return m_pbFaceBin;
	}

	public int getFileMax(){
		return m_nFileMax;
	}

	public Flist   getFlist(){
		return m_flist;
	}

	public short getJumpTablViewMode(int pageMax) {
		return bookIndex.getJumpTableViewMode()[pageMax];
	}
	/**
	 * Returns 0 when bookIndex or its table is null; bookIndex stays null unless getStoryData ran.
	 * An index past the end still throws ArrayIndexOutOfBoundsException.
	 */
	public short getJumpTableKoma(int komaMax) {
		try{
			return bookIndex.getJumpTableKoma()[komaMax];
		}catch( NullPointerException e ){
			return 0;
		}
	}
	public short getJumpTablePage(int pageMax) {
		try{
			return bookIndex.getJumpTablePage()[pageMax];
		}catch( NullPointerException e ){
			return 0;
		}
	}
	/**
	 * Null when bookIndex has not been built by getStoryData.
	 */
	public List<Map<String,String>> getMenuIndexData() {
		try{
			return bookIndex.getMenuIndexData();
		}catch( NullPointerException e ){
			return null;
		}
	}
	public int getSafetyFrameH(){
		return m_nSafetyFrameH;
	}

	public int getSafetyFrameW(){
		return m_nSafetyFrameW;
	}

	public String getStoryinfo(){
		return m_strStoryinfo;
	}

	public int getViewerMode(){
		return m_nViewerMode;
	}

	public void initFaceBin( byte[] bytBody, BSMaster master ) throws BSException{
		int attributes;

		//BSのファイルバージョンM.mを読み取り、チェックする。不一致ならエラーを返す。
		m_nMajorVer = BSLib.getByte( bytBody , 4 );
		m_nMinorVer = BSLib.getByte( bytBody , 5 );

		// Version bytes come from header offsets 4 and 5; e.g. 4.4 is rejected with
		// ERRCODE_FILEVERSION before anything else is parsed.
		boolean ret = this.checkViewerVersion(m_nMajorVer, m_nMinorVer);
		if(ret == false){
			throw new BSException(ErrorCode.ERRCODE_FILEVERSION);
		}

		//	最大ファイル数
		m_nFileMax = BSLib.getShort( bytBody , 12 );

		//	属性
		attributes = BSLib.getInt( bytBody , 8 );

		// 移動メニュー使用禁止
		m_fDisenableMoveMenu = false;
		if( (attributes&FACEATR_DISMOVMENU)!=0 ){
			m_fDisenableMoveMenu = true;
		}


		// 連結本属性
		isLeftBinding = false;
		if( (attributes&FACEATR_LEFTOPEN)!=0 ) {
			isLeftBinding = true;
		}


		// 対応端末チェック
		checkTerm( bytBody );

		// 表示モード
		m_nViewerMode = 0;
		// Exactly one of the three mode bits must be set. E.g. JPEG plus RSCRL gives 0x0120, which
		// matches no case, so the mode stays 0 and ERRCODE_VIEWERMODE is thrown.
		int viewType = attributes&(FACEATR_JPEG+FACEATR_RSCRL+FACEATR_BUNKO);

		switch ( viewType ) {
			case FACEATR_JPEG:
				m_nViewerMode = 2;
				break;
			case FACEATR_RSCRL:
				m_nViewerMode = 3;
				break;
			case FACEATR_BUNKO:
				m_nViewerMode = 4;
				break;
			default:
				break;
		}
		if( m_nViewerMode==0 ){
			throw new BSException(ErrorCode.ERRCODE_VIEWERMODE);
		}

		if( master==null ){
			getStoryData(this,bytBody,m_nMajorVer,m_nMinorVer,master);
		}

		int bin_cnt=0,bin_size=0;
		int rc_offs = BSLib.getShort( bytBody , STORYHEAD_TERMOFF );
		int rc_len = BSLib.getShort( bytBody , STORYHEAD_TERMLEN );
		if( rc_len!=0 ){
			// At least 8 bytes are required even when rc_len is smaller, because bin_cnt and
			// bin_size are ints read at rc_offs and rc_offs+4.
			if( !isInRange( bytBody, rc_offs, Math.max( rc_len, 8 ) ) ){
				throw new BSException(ErrorCode.ERRCODE_ILLEGALCONTENTSSIZE);
			}

			// Frame sizes at rc_offs+8 to +14 are read only under three conditions: the block is
			// longer than 8 bytes, 16 bytes fit in the array, and the version is at least 4.0 (at
			// least 5.2 for mode 4). Otherwise the frame fields keep their earlier values, which
			// are 0 on a new object.
			if((rc_len > 8) && isInRange( bytBody, rc_offs, 16 ) && (  ((m_nViewerMode != 4) && checkFileVersionOver(4,0))
																	|| ((m_nViewerMode == 4) && checkFileVersionOver(5,2)))){
				m_nClipFrameW = BSLib.getShort( bytBody , rc_offs+8 );
				m_nClipFrameH = BSLib.getShort( bytBody , rc_offs+10 );
				m_nSafetyFrameW = BSLib.getShort( bytBody , rc_offs+12 );
				m_nSafetyFrameH = BSLib.getShort( bytBody , rc_offs+14 );
			}

			bin_cnt		= BSLib.getInt( bytBody , (rc_offs));
			bin_size	= BSLib.getInt( bytBody , (rc_offs+4));
		}


		checkContentsSize( bin_cnt, bin_size );

		//サイズ取得
		boolean	fFullScr = false;
		boolean fFixScr = false;
		boolean fBadFrame = false;
		if( (attributes&FACEATR_FULLSCR)!=0 )
			fFullScr = true;
		if( (attributes&FACEATR_FIXSCR)!=0 )
			fFixScr = true;
		// A frame is bad when any size is 0 or above 3000, or when the safety frame is larger than
		// the clip frame.
		if( (m_nClipFrameW==0) || 
			(m_nClipFrameH==0) || 
			(m_nSafetyFrameW==0) || 
			(m_nSafetyFrameH==0) ||
			(m_nClipFrameW>3000) || 
			(m_nClipFrameH>3000) || 
			(m_nSafetyFrameW>3000) || 
			(m_nSafetyFrameH>3000) ||
			(m_nSafetyFrameW>m_nClipFrameW) ||
			(m_nSafetyFrameH>m_nClipFrameH) ){
			fBadFrame = true;
		}

		// Full screen (240x400) takes precedence over fixed screen (240x268); a bad frame alone
		// gets 240x240. E.g. with FIXSCR set, clip 300x300 and safety 280x280, the clip becomes
		// 240x268. Then 280 > 240, so the safety frame is also set to 240x268.
		if((fFullScr == true) || (fFixScr == true) || (fBadFrame == true)){
			if( fFullScr == true) {
				m_nClipFrameW = 240;
				m_nClipFrameH = 400;
			} else if( fFixScr == true ){
				m_nClipFrameW = 240;
				m_nClipFrameH = 268;
			} else {
				m_nClipFrameW = 240;
				m_nClipFrameH = 240;
			}
			if((fBadFrame == true ) ||(m_nSafetyFrameW > m_nClipFrameW) || (m_nSafetyFrameH > m_nClipFrameH)){
				m_nSafetyFrameW = m_nClipFrameW;
				m_nSafetyFrameH = m_nClipFrameH;
			}
		}

		// The extension and no-free-scroll flags are only evaluated for version 5.0 and later.
		if( this.checkFileVersionOver(5, 0) ){
			this.m_fExtention50 = false;
			if( KomaExtentionData.isConditionContens(m_nMajorVer, attributes)){
				this.m_fExtention50 = true;
			} 
			if( RscrlExtentionData.isConditionContens(m_nMajorVer, attributes)){
				this.m_fExtention50 = true;
			} 
			if( (PAGEATR_NOFREESCRL&attributes)!=0 ){
				this.m_fNoFreeScroll = true;
			}
		}
		
		
		//スマートフォンＸ角度フラグセット
		m_fConstRotation = chkRotation();
		//見開き指定GPPのとき		
		m_fWideMode = chkWideMode( attributes );
		
		m_flist = null;

		//5.1以降のRSCRLモードのときのみフラグを立てて読み込む
		boolean is51 = this.checkFileVersionOver( 5, 1 );
		// The second argument is true only for version 5.1 or later in viewer mode 3; isPackFile
		// reports whether this returned a list.
		m_flist = Flist.getFLIST(bytBody,(is51 && m_nViewerMode==3)  );
	}

	public boolean isDisenableMoveMenu() {
		return m_fDisenableMoveMenu;
	}

	public boolean isExtention50(){
		return m_fExtention50;
	}

	public boolean isNoFreeScroll() {
		return m_fNoFreeScroll;
	}

	public boolean isPackFile(){
		if( m_flist!=null )
			return true;
		else
			return false;
	}

	public boolean isRotation() {
		return m_fConstRotation;
	}

	public boolean isSmartphone() {
		return m_fSmartphone;
	}

	public boolean isWideMode() {
		return m_fWideMode;
	}

	/**
	 * The setters overwrite the values initFaceBin computed, with no range check.
	 */
	public void setClipFrameH(int nH){
		m_nClipFrameH = nH;
	}

	public void setClipFrameW(int nW){
		m_nClipFrameW = nW;
	}

	public void setFaceBin(byte[] pbBin){
		m_pbFaceBin = pbBin;
	}

	public void setSafetyFrameH(int nH){
		m_nSafetyFrameH = nH;
	}

	public void setSafetyFrameW(int nW){
		m_nSafetyFrameW = nW;
	}


	/**
	 * The field is static, so this changes the text every instance returns.
	 */
	public void setStoryinfo(String strInfo){
		m_strStoryinfo = strInfo;
	}

}
