/*
 * Keeps process-wide Typeface objects for bundled or downloaded fonts and maps font names and
 * numbers to them. Load methods fill static fields from app assets, external-storage files or
 * absolute paths, and the lookup methods read those fields. A lookup made before any load
 * therefore falls back to the platform serif or sans-serif faces. downloadShueiFont streams a font
 * file over HTTP into the default font directory, and another thread can stop it through
 * cancelDownload via the volatile flags. Face strings resolve in three steps: a comma-separated
 * list into names, names into the number constants, and numbers into Typeface objects.
 */
package jp.co.gartevex.ttt.core7.ns;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserFont {

/**
 * Font numbers shared by getFontnameToFontno, getFontToNo and getFontToNoExt, where 0 means no
 * match. The HELVETICA and TIMES aliases share their values with SANS_SERIF and SERIF.
 */
public static final int FONT_SHUEI = 1,  FONT_SHUEI_KIGO = 2, FONT_SHUEI_GAIJI = 3;
public static final int FONT_IPA_MIN = 4;
public static final int FONT_SERIF = 5;
public static final int FONT_SANS_SERIF = 6;
public static final int FONT_HELVETICA = FONT_SANS_SERIF;
public static final int FONT_TIMES = FONT_SERIF;
private static Tlog log = new Tlog("UserFont");
	
	
	/**
	 * Default directory for font files under external storage. makeDir creates it, and the file
	 * loaders use it when given a null path.
	 */
	private static final String DEF_FONT_PATH = Environment.getExternalStorageDirectory() + "/T-Time_Touch/Fonts";
	private static Typeface fontShueiMain = null;
	private static Typeface fontShueiKigo = null;
	private static Typeface fontShueiGaiji = null;
	private static Typeface fontIPAmincho = null;
	/**
	 * Both IPA loaders set loadIPA true whatever the outcome. loadShuei is set true on entry and
	 * cleared only on the failure paths of setShueiFromAssets and setShueiFromBookShelf.
	 */
	private static boolean loadShuei = false;
	private static boolean loadIPA = false;
	/**
	 * Shared between the downloading thread and callers of cancelDownload. They are volatile so
	 * the read loop sees a cancel request set from another thread.
	 */
	private static volatile boolean downloadcancel = false;
	private static volatile boolean downloading = false;
	
//////////////////////////////////// ユーティリティ ////////////////////////////////////////////		
	/**
	 * ダウンロードをキャンセルする。
	 */
	public static void cancelDownload(){
		// A request made while no download runs is dropped; downloadShueiFont also resets
		// downloadcancel when it starts.
		if (downloading){
			downloadcancel = true;
		}
	}
	
	/**
	 * Shueiフォントをダウンロードする。
	 * @param DLPath ダウンロード元のURL
	 * @return 0:正常終了　-1:エラー 101:ダウンロードキャンセル
	 */
	public static int downloadShueiFont(String DLPath){
		FileOutputStream fo = null;
		InputStream is = null;
		HttpURLConnection http = null;
		
		// Reset first so a cancel left over from an earlier run does not stop this one.
		// downloading must be cleared on every return path.
		downloadcancel = false;
		downloading = true;
		// The target is always DEF_FONT_PATH/shueim_u_m.ttf, the file isShueiFile and
		// setShueimFromFile look for. An existing file is truncated by the FileOutputStream.
		File df = new File(DEF_FONT_PATH + "/shueim_u_m.ttf");
		byte[] bt = new byte[1024];
		if (makeDir() != 0){
			downloading = false;
			return -1;
		}
		try {
			fo = new FileOutputStream(df);
		} catch (Exception e) {
			log.e(e.getMessage());
			downloading = false;
			return -1;
		}
		try {
			URL url = new URL(DLPath);
			http = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			http.setRequestMethod("GET");
			// Only a 10-second read timeout is set. A read that stalls longer throws and takes the
			// error path, which returns -1.
			http.setReadTimeout(10000);
			http.connect();
			is = http.getInputStream();
			
			// Copies in 1 KB chunks. Cancellation is checked between chunks, so a cancel takes
			// effect after the chunk being read.
			while(!downloadcancel){
				int len = is.read(bt);
				if (len <= 0) {
					break;
				}
				fo.write(bt, 0, len);
			}
			// The stream is closed before the delete, so the partial file can be removed after a
			// cancel.
			fo.close();
			if (downloadcancel){
				df.delete();
			}
			is.close();
			http.disconnect();
		} catch (Exception e) {
			// Any failure deletes the partial file and releases the stream and the connection. The
			// nested catch ignores errors raised during this cleanup.
			log.e(e.getMessage());
			try {
				if (df.exists()){
					df.delete();
				}
				fo.close();
				if (is != null){
					is.close();
				}
				if (http != null){
					http.disconnect();
				}
				df.delete();
			} catch (Exception e2) {
			}
			downloading = false;
			return -1;
		}
		downloading = false;
		// Checked after downloading is cleared: 101 means the download was cancelled and the
		// partial file deleted, and 0 means the stream ended normally.
		if (downloadcancel){
			return 101;
		}
		return 0;
	}
	
	/**
	 * デフォルトのタイポグラフィックスを取得する。
	 * @return タイポグラフィックス
	 */
	public static Typeface getDefault(){
		// Same preference as getFontToNo(0): the main face, then IPA, then the platform serif
		// face. It never returns null.
		Typeface typ;
		
		if((typ = fontShueiMain) != null){
			return typ;
		}else if((typ = fontIPAmincho) != null){
			return typ;
		}else{
			return Typeface.SERIF;
		}
	}
		
	/**
	 * フェース名からタイポグラフィックスを得る。
	 * カンマ区切りのフェース名を順に調べ、"は無視する。;で終了する。
	 * @param buf フェース名を含むオブジェクト
	 * @return タイポグラフィックス
	 */
	
	public static Typeface getFontToFace(String buf){
		
		// The whole string is scanned. An empty string gives end -1 and no names, so the result is
		// the default chain of getFontToNo(0). A null buf throws.
		char[] cc = buf.toCharArray();
		return getFontToFacechar(cc, 0, cc.length-1);
	}
	/**
	 * Parses buf[st..end] inclusive: double quotes are dropped, ';' ends the scan, and at each ','
	 * the collected name is looked up, stopping at the first nonzero number. For "Times",IPA明朝 the
	 * name Times maps to FONT_TIMES (5) at the comma and the scan stops there. For Foo,IPA明朝 the
	 * name Foo gives 0, the buffer resets, and the name left after the loop gives FONT_IPA_MIN
	 * (4).
	 */
	public static Typeface getFontToFacechar(char[] buf, int st, int end){
		int font_no = 0;
		// Sized to the scanned range so a single name covering all of it still fits.
		char[] kname = new char[end - st + 1];
		int klen = 0;
		
		for (int i = st; i <= end; i ++){
			if (buf[i] == '"'){
				continue;
			}
			if (buf[i] == ';'){
				break;
			}
			if (buf[i] == ',' && klen > 0){
				if((font_no = getFontnameToFontno(new String(kname, 0, klen))) > 0){
					break;
				}
				klen = 0;
			}else{
				kname[klen ++] = buf[i];
			}
		}
		// The final name has no trailing comma, so it is looked up here when no earlier name
		// matched.
		if (font_no == 0){
			if (klen > 0)
			font_no = getFontnameToFontno(new String(kname, 0, klen));
		}
		return getFontToNo(font_no);
	}
		
	/** 
	 * フォント登録番号からタイポグラフィックスを得る。
	 * 実際に読み込まれていないfont_noを指定された場合でnullは戻さない。
	 * @param font_no フォント登録番号
	 * @return タイポグラフィックス 有効な値しか来ない
	 */
	
	public static Typeface getFontToNo(int font_no){
		Typeface typ;
		
		// A number whose font is not loaded, and any unknown number, gives the platform serif
		// face. 0 and FONT_SHUEI first try the main face and then IPA.
		switch(font_no){
			case FONT_SHUEI_KIGO:
				if((typ = fontShueiKigo) != null){
					return typ;
				}else{
					return Typeface.SERIF;
				}
			case FONT_SHUEI_GAIJI:
				if((typ = fontShueiGaiji) != null){
					return typ;
				}else{
					return Typeface.SERIF;
				}
			case FONT_IPA_MIN:
				if((typ = fontIPAmincho) != null){
					return typ;
				}else{
					return Typeface.SERIF;
				}
			case 0:
			case FONT_SHUEI:
				if((typ = fontShueiMain) != null){
					return typ;
				}
				if((typ = fontIPAmincho) != null){
					return typ;
				}
				return Typeface.SERIF;
			case FONT_SERIF:
				return Typeface.SERIF;
			case FONT_SANS_SERIF:
				return Typeface.SANS_SERIF;
			default:
				return Typeface.SERIF;
		}
	}
		
	/**
	 * フォント登録番号からタイポグラフィックスを得る。
	 * 実際に読み込まれていないfont_noを指定された場合にnullを戻す。
	 * 通常ではgetFontToNoを使用すること。
	 * @param font_no フォント登録番号
	 * @return タイポグラフィックス 無効な値の場合はnullが返る。
	 */
	public static Typeface getFontToNoExt(int font_no){
		Typeface typ;
		// Unlike getFontToNo, 0 and unknown numbers give null, and FONT_SHUEI has no IPA fallback.
		// Only FONT_SERIF and FONT_SANS_SERIF always give a face.
		switch(font_no){
			case FONT_SHUEI:
				if((typ = fontShueiMain) != null){
					return typ;
				}
				return null;
			case FONT_SHUEI_KIGO:
				if((typ = fontShueiKigo) != null){
					return typ;
				}
				return null;
			case FONT_SHUEI_GAIJI:
				if((typ = fontShueiGaiji) != null){
					return typ;
				}
				return null;
			case FONT_IPA_MIN:
				if((typ = fontIPAmincho) != null){
					return typ;
				}
				return null;
			case FONT_SERIF:
				return Typeface.SERIF;
			case FONT_SANS_SERIF:
				return Typeface.SANS_SERIF;
			default:
				return null;
		}
	}
		
	/** 与えられた文字列に含まれるフォント名に対するUserFont*のフォント識別番号を得る。
	 * @param fontname フォント名
	 * @return フォント識別番号。該当なしの場合は0。
	 */
	public static int getFontnameToFontno(String fontname){
	
		// Exact names are tested before the substring rules, so IPA明朝 yields FONT_IPA_MIN (4)
		// rather than FONT_SHUEI through its 明朝. Tests written with equals are case-sensitive and
		// the others are not. A null fontname throws.
		if (fontname.equals("秀英太明朝0208")){
			return FONT_SHUEI;
		}else if (fontname.equals("秀英太明朝0212")){
			return FONT_SHUEI;
		}else if (fontname.equalsIgnoreCase("秀英太明朝KIGO")){
			return FONT_SHUEI_KIGO;
		}else if (fontname.equalsIgnoreCase("秀英太明朝GAIJI")){
			return FONT_SHUEI_GAIJI;
		}else if (fontname.equals("IPA明朝")){
			return FONT_IPA_MIN;
		}else if (fontname.equalsIgnoreCase("Osaka")){
			return FONT_HELVETICA;
		}else if (fontname.equalsIgnoreCase("Times")){
			return FONT_TIMES;
		}else if (fontname.equalsIgnoreCase("Times New Roman")){
			return FONT_TIMES;
		}else if (fontname.equalsIgnoreCase("Serif")){
			return FONT_TIMES;
		}else if (fontname.equalsIgnoreCase("Sans Serif")){
			return FONT_HELVETICA;
		} else if ( (fontname.indexOf("パブリ") != -1)
				|| 	(fontname.indexOf("明朝") != -1)) {
			// Substring fallbacks: any name containing either fragment maps to FONT_SHUEI (1).
			return FONT_SHUEI;
		} else if ( (fontname.indexOf("ゴシ") != -1)
				|| 	(fontname.indexOf("角ゴ") != -1)) {
			// For example, 丸ゴシック contains ゴシ and maps to FONT_HELVETICA (6).
			return FONT_HELVETICA;
		} else {
			return 0;
		}
	}
		
	public static boolean isIPA(){
		return loadIPA;
	}
	
	/**
	 * 秀英フォントがロードされたか
	 * @return ロード完了していればtrue
	 */
	public static boolean isShuei(){
		return loadShuei;
	}
	
	/**
	 * 秀英のフォントファイルが存在するかどうかの検査
	 * @param filePath ただのディレクトリまでのPathを入れる。
	 * このフォルダに指定のフォントファイルがあるかどうかを判断する。
	 * @return existしていればtrue
	 */
	public static boolean isShueiFile(String filePath){
		File loadFonts;
		String	fileName;
		
		try {
			// Only checks that the path is a regular file; the file is not opened or read as a
			// font.
			fileName = ((filePath == null) ? DEF_FONT_PATH : filePath) + "/shueim_u_m.ttf";
			loadFonts = new File(fileName);	
			if (!loadFonts.isFile()){
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * フォントディレクトリの作成
	 * @return
	 * 0:正常終了　1:失敗：T-Time_Touch作成失敗 2:Fonts作成失敗
	 */
	private static int makeDir(){
		// Also returns 0 when both directories already exist. Each step uses mkdir rather than
		// mkdirs, so the external storage root must already exist.
		File des = new File(Environment.getExternalStorageDirectory() + "/T-Time_Touch");
		File def = new File(Environment.getExternalStorageDirectory() + "/T-Time_Touch/Fonts");
		if (des.exists() == true){
			if (def.exists() != true){
				if (!def.mkdir()){
					return 2;
				}
			}
		}else{
			if (!des.mkdir()){
				return 1;
			}
			if (!def.mkdir()){
				return 2;
			}
		}
		return 0;
	}

	
//////////////////////////////////// ロード関数群 ////////////////////////////////////////////		
	/**
	 * アセットからフォントファイルをロードする。
	 * @param activity コンテキストを渡す。
	 */
	
	public static void setIpaFromAssets(Activity activity){
		
		// loadIPA is set even when loading fails. getFontToNoExt(FONT_IPA_MIN) returning non-null
		// shows that the face actually loaded.
		loadIPA = true;
		try {
			fontIPAmincho = Typeface.createFromAsset(activity.getAssets(), "ipam.mp4");
			loadIPA = true;
		} catch (Exception e) {
			log.e("IPA fonts Load failed. (" + e.getMessage() + ")");
			fontIPAmincho = null;
		}
	}
	
	public static boolean setIpaFromFile(String filePath){
		String fileName;
		File  loadFonts;
		
		// Returns true only when the file is a regular file and createFromFile gives a non-null
		// face.
		loadIPA = true;
		try {
			fileName = ((filePath == null) ? DEF_FONT_PATH: filePath) + "/ipam.ttf";
			loadFonts = new File(fileName);	
			if (!loadFonts.isFile()){
				return false;
			}else{
				fontIPAmincho = Typeface.createFromFile(loadFonts);
			}
		} catch (Exception e) {
			log.e("IPA fonts Load failed. (" + e.getMessage() + ")");
			fontIPAmincho = null;
			return false;
		}
		return fontIPAmincho != null;
	}
	
	/**
	 * アセットから秀英フォントファイルをロードする。
	 * @param activity	コンテキストを渡す。
	 * @param onlyMain　trueだと記号・外字に加えてメインのフォントも読み込む。falseだと記号・外字のみ読み込む。
	 */
	public static void setShueiFromAssets(Activity activity, boolean onlyMain){
		
		loadShuei = true;
		try {
			AssetManager am = activity.getResources().getAssets();
			// Each asset is opened and closed first so a missing asset raises an IOException
			// before createFromAsset runs. Any failure clears all three faces and loadShuei,
			// including faces that had already loaded.
			InputStream inStream = am.open("dnp2c.mp4");
			inStream.close();
			inStream = null;
			fontShueiKigo = Typeface.createFromAsset(activity.getAssets(), "dnp2c.mp4");
			
			inStream = am.open("dnp2d.mp4");
			inStream.close();
			inStream = null;
			fontShueiGaiji = Typeface.createFromAsset(activity.getAssets(), "dnp2d.mp4");
			
			// true also loads the main face; false leaves fontShueiMain as it was.
			if (onlyMain == true){
				inStream = am.open("shueim_u_m.mp4");
				inStream.close();
				inStream = null;
				fontShueiMain = Typeface.createFromAsset(activity.getAssets(), "shueim_u_m.mp4");
			}
		} catch (Exception e) {
			log.e("Shuei fonts Load failed. (" + e.getMessage() + ")");
			fontShueiMain = null;
			fontShueiKigo = null;
			fontShueiGaiji = null;
			loadShuei = false;
		}
	}
	
	/** ファイルから秀英フォントファイルをロードする。
	 * @param filePath フォントファイルのあるディレクトリ（nullでデフォルトのパス）
	 * @return ロードできればtrue
	 */
	public static boolean setShueimFromFile(String filePath){
		String fileName;
		File  loadFonts;
		// The main face is cleared before the attempt, so a failed call leaves no main face.
		// loadShuei and the other two faces are not touched.
		fontShueiMain = null;
		
		try {
			fileName = ((filePath == null) ? DEF_FONT_PATH: filePath) + "/shueim_u_m.ttf";
			loadFonts = new File(fileName);	
			if (!loadFonts.isFile()){
				return false;
			}else{
				fontShueiMain = Typeface.createFromFile(loadFonts);
			}
		} catch (Exception e) {
			log.e("Shuei fonts Load failed. (" + e.getMessage() + ")");
			fontShueiMain = null;
			return false;
		}
		return fontShueiMain != null;
	}
	
	/**
	 * ファイルから秀英フォントファイルをロードする。ブックシェルフから取り出した。
	 * @param fontShueiMainPath フォントの絶対Path
	 * @param fontShueiKigoPath フォントの絶対Path
	 * @param fontShueiGaijiPath フォントの絶対Path
	 */
	public static void setShueiFromBookShelf(String fontShueiMainPath,
											String fontShueiKigoPath,
											String fontShueiGaijiPath){
		
		loadShuei = true;
		// All three paths are required; a single null clears every face and loadShuei.
		if (fontShueiMainPath == null || fontShueiKigoPath == null || fontShueiGaijiPath == null){
			fontShueiMain = null;
			fontShueiKigo = null;
			fontShueiGaiji = null;
			loadShuei = false;
			return;
		}
		try {
			// A missing symbol or external-character file only leaves that face null. A missing
			// main file also clears loadShuei.
			File fs = new File(fontShueiKigoPath); 
			if(fs.exists()){
				fontShueiKigo = Typeface.createFromFile(fontShueiKigoPath);
			}else{
				fontShueiKigo = null;
			}
			fs = new File(fontShueiGaijiPath); 
			if(fs.exists()){
				fontShueiGaiji = Typeface.createFromFile(fontShueiGaijiPath);
			}else{
				fontShueiGaiji = null;
			}
			fs = new File(fontShueiMainPath); 
			if(fs.exists()){
				fontShueiMain = Typeface.createFromFile(fontShueiMainPath);
			}else{
				fontShueiMain = null;
				loadShuei = false;
			}
		} catch (Exception e) {
			// An error from createFromFile clears all three faces, even those loaded before it.
			log.e("Syuei fonts Load failed from /data/data. (" + e.getMessage() + ") : Path = " + fontShueiMainPath);
			fontShueiMain = null;
			fontShueiKigo = null;
			fontShueiGaiji = null;
			loadShuei = false;
		}
	}

}
