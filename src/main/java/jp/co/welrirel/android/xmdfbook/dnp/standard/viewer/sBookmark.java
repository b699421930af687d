/*
 * Keeps the bookmark list, the resume position and the last-page data for one content file, and
 * stores them in a Java-serialized file beside it. The bookmark file name comes from the content
 * path with its ".zbf" suffix swapped for ".newzbm", and reads fall back to ".zbm". The file holds
 * four ints (ident, version, direction, count), then that many BookmarkInfo objects, then the
 * resume object and the close object. Bookmarks are created and jumped to through two native
 * methods, which need the library loaded in the static block, and additions and single removals
 * are reported to SyncManager. Icon numbers cycle through ten drawable resources, and icon numbers
 * read from an old-format file are remapped to the newer colour scheme.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SafeObjectInputStream;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SyncManager;

/**
 * 
 * ブックマーククラス
 * 
 */
public class sBookmark implements Serializable {
    /** シリアルバージョン */
    private static final long serialVersionUID = -902032292092641546L;
    /** し返し */
    public static final int BOOKMARK_RESUME = -1;
    /** ブックマークのファイル拡張子 */
    public static final String BOOKMARK_FILE_EXTENSION = ".newzbm";
    /** ブックマークのファイル拡張子(旧) */
    public static final String BOOKMARK_OLD_FILE_EXTENSION = ".zbm";
    /** コンテンツのファイル拡張子 */
    public static final String CONTENT_FILE_EXTENSION = ".zbf";
    /** xmdfのブックマークのident */
    public static final int XMDF_BOOKMARK_IDENT = 1207314274;
    /** 当モジュールで使用したブックマークのversion */
    public static final int XMDF_BOOKMARK_VERSION = 1000;

    /** ブックマーク名の最大長 */
    public static final int BOOKMARK_NAME_LENGTH_MAX = 50;
    /** ブックマークの最大数 */
    public static final int BOOKMARK_MAX = 100;
    /** しおり名のデフォルト */
    public static final String BOOKMARK_DEFALUT_NAME = "しおり";
    /** コンテンツのファイルパス */
    private String contentPath;
    /** xmdfのブックマークのident */
    private int ident;
    /** 当モジュールで使用したブックマークのversion */
    private int version;
    /** ブックマーク傾向 */
    private int typeDirection;
    /** ブックマークデータ群 */
    private ArrayList<BookmarkInfo> bookmarkInfos;
    /** し返しのデータ */
    private BookmarkInfo resumeInfo;
    /** 最終頁固定データ */
    private CloseInfo closeInfo;

    /** ネイティブライブラリの読み込み */
    static {
        // Runs once when the class is initialised; jniBookmarkJump and jniGetBookmark can only be
        // called once this library is loaded, and a load failure stops the class from
        // initialising.
        System.loadLibrary("XmdfViewer");
    }

    
    /**
     * ブックマーク色(しおり)<br>
     * 赤<br>
     */
    public static final int OLD_BOOKMARK_ICON_RED = 7;
    /**
     * ブックマーク色(しおり)<br>
     * 橙に近い赤<br>
     */
    public static final int OLD_BOOKMARK_ICON_ORANGE = 5;
    /**
     * ブックマーク色(しおり)<br>
     * 黄橙<br>
     */
    public static final int OLD_BOOKMARK_ICON_BROWN = 2;
    /**
     * ブックマーク色(しおり)<br>
     * 黄緑<br>
     */
    public static final int OLD_BOOKMARK_ICON_YELLOW = 8;
    /**
     * ブックマーク色(しおり)<br>
     * 緑<br>
     */
    public static final int OLD_BOOKMARK_ICON_DARKGREEN = 4;
    /**
     * ブックマーク色(しおり)<br>
     * 青緑<br>
     */
    public static final int OLD_BOOKMARK_ICON_BLUEGREEN = 1;
    /**
     * ブックマーク色(しおり)<br>
     * 紺<br>
     */
    public static final int OLD_BOOKMARK_ICON_DARKBLUE = 3;
    /**
     * ブックマーク色(しおり)<br>
     * 紫<br>
     */
    public static final int OLD_BOOKMARK_ICON_PURPLE = 6;
    /**
     * ブックマーク色(しおり)<br>
     * 水色<br>
     */
    public static final int OLD_BOOKMARK_ICON_BLUE = 0;

    
    /**
     * ブックマーク色(しおり)<br>
     * 赤<br>
     */
    public static final int BOOKMARK_ICON_RED = 0;
    /**
     * ブックマーク色(しおり)<br>
     * ピンク<br>
     */
    public static final int BOOKMARK_ICON_PINK = 1;
    /**
     * ブックマーク色(しおり)<br>
     * オレンジ<br>
     */
    public static final int BOOKMARK_ICON_ORANGE = 2;
    /**
     * ブックマーク色(しおり)<br>
     * 黄色<br>
     */
    public static final int BOOKMARK_ICON_YELLOW = 3;
    /**
     * ブックマーク色(しおり)<br>
     * 緑<br>
     */
    public static final int BOOKMARK_ICON_GREEN = 4;
    /**
     * ブックマーク色(しおり)<br>
     * ほんとブルー<br>
     */
    public static final int BOOKMARK_ICON_HONTOBLUE = 5;
    /**
     * ブックマーク色(しおり)<br>
     * 青<br>
     */
    public static final int BOOKMARK_ICON_BLUE = 6;
    /**
     * ブックマーク色(しおり)<br>
     * 紫<br>
     */
    public static final int BOOKMARK_ICON_PURPLE = 7;
    /**
     * ブックマーク色(しおり)<br>
     * 赤紫<br>
     */
    public static final int BOOKMARK_ICON_MAGENTA = 8;
    /**
     * ブックマーク色(しおり)<br>
     * クリーム色<br>
     */
    public static final int BOOKMARK_ICON_CREAM = 9;
    /**
     * ブックマークイメージ<br>
     * (しおりの色を基準にして配列中の順序)<br>
     * 赤・ピンク・オレンジ・黄色・緑・ほんとブルー・青・紫・赤紫・クリーム<br>
     */
    public static final int[] BOOKMARK_ICON_ARRAY = {
        R.drawable.v_t_main_bookmark_001,
        R.drawable.v_t_main_bookmark_002,
        R.drawable.v_t_main_bookmark_003,
        R.drawable.v_t_main_bookmark_004,
        R.drawable.v_t_main_bookmark_005,
        R.drawable.v_t_main_bookmark_006,
        R.drawable.v_t_main_bookmark_007,
        R.drawable.v_t_main_bookmark_008,
        R.drawable.v_t_main_bookmark_009,
        R.drawable.v_t_main_bookmark_010
    };
    
    
    /**
     * ブックマークリストイメージ<br>
     * (しおりの色を基準にして配列中の順序)<br>
     * 赤・ピンク・オレンジ・黄色・緑・ほんとブルー・青・紫・赤紫・クリーム<br>
     */
    private static final int[] BOOKMARKLIST_ICON_ARRAY = {
        R.drawable.v_bookmark_001,
        R.drawable.v_bookmark_002,
        R.drawable.v_bookmark_003,
        R.drawable.v_bookmark_004,
        R.drawable.v_bookmark_005,
        R.drawable.v_bookmark_006,
        R.drawable.v_bookmark_007,
        R.drawable.v_bookmark_008,
        R.drawable.v_bookmark_009,
        R.drawable.v_bookmark_010
    };

    
    /**
     *  ブックマーク色につかうアイコン画像の数を返す
     *  @return アイコンの種類数
     */
    static public int bookmarkIconCount() {
        // getNextIconNo wraps its rotation at this count, so adding or removing entries in
        // BOOKMARK_ICON_ARRAY changes how many colours the rotation cycles through.
        return BOOKMARK_ICON_ARRAY.length;
    }

    
    /**
     *  ブックマークの色に該当する画像のリソースIDを取得。
     *  <p>色番号が画像数を超える場合、画像は循環する。</p>
     *  <p>ブックマーク画像の拡張は{@link #BOOKMARK_ICON_ARRAY}のみの修正で行える。</p>
     *  @param colorNo ブックマークの色定数
     *  @return colorNoに該当する画像のリソースID
     */
    static public int bookmarkIconImage(int colorNo) {
        int no = colorNo;
        // Wraps colour numbers past the end of the array back to the start: with ten images,
        // colorNo 12 gives 12 % 10 = 2, the third image. Java's % keeps the sign of its left
        // operand, so colorNo must not be negative here.
        no = no % BOOKMARK_ICON_ARRAY.length;
        return BOOKMARK_ICON_ARRAY[no];
    }
    
    
    /**
     *  ブックマークリストの色に該当する画像のリソースIDを取得。
     *  <p>色番号が画像数を超える場合、画像は循環する。</p>
     *  <p>ブックマーク画像の拡張は{@link #BOOKMARKLIST_ICON_ARRAY}のみの修正で行える。</p>
     *  @param colorNo ブックマークの色定数
     *  @return colorNoに該当する画像のリソースID
     */
    static public int bookmarklistIconImage(int colorNo) {
        int no = colorNo;
        // Same wrap-around as bookmarkIconImage, but over the list images; both arrays hold ten
        // entries in the same colour order, so one colour number picks the same colour in each.
        no = no % BOOKMARKLIST_ICON_ARRAY.length;
        return BOOKMARKLIST_ICON_ARRAY[no];
    }
    
    
    /**
     * コンストラクタ<br>
     * @param aContentPath コンテンツのファイルパス
     */
    public sBookmark(String aContentPath) {
        contentPath = aContentPath;
        // Starts with an empty list so bookmarkCount and the other list accessors work before any
        // file is loaded; ident, version and typeDirection keep the int default 0 until clear or a
        // load sets them.
        bookmarkInfos = new ArrayList<BookmarkInfo>(0);
        resumeInfo = null;
        closeInfo = null;
        // -1 marks the next icon number as undecided, so the first getNextIconNo call derives it
        // from the last bookmark's colour.
        nextIconNo = -1;
    }
    

    /**
     * ブックマークを追加する<br>
     * @param pageNum 追加する位置の割合（%表示用）
     * @return 追加したブックマーク
     */
    public BookmarkInfo addBookmark(int pageNum) {
        BookmarkInfo aInfo = null;
        // New bookmarks are refused once the list holds BOOKMARK_MAX (100) entries, and the method
        // then returns null, as it also does when the native call yields no object.
        if (bookmarkCount() < BOOKMARK_MAX) {
            // The percentage doubles as the bookmark's name: pageNum 42 gives "42%".
            String addName = String.valueOf(pageNum) + "%";
            aInfo = createBookmark(addName);
            if (aInfo != null) {
                aInfo.sioriString = addName; //しおり名
                
                // Each added bookmark advances the icon rotation, so consecutive additions get
                // consecutive colours.
                aInfo.iconNo = getNextIconNo();
                
                aInfo.rate = pageNum;
                // The bookmark is registered with SyncManager before it joins the list; the date
                // SyncManager returns becomes the modification time, and when it returns null the
                // current device time is used instead.
                Date date = SyncManager.addSyncBookmarkInfo(aInfo);
                if (date != null ) {
                    aInfo.modifiedDate = date;
                } else {
                    LogManager.log("modifiedDate is null");
                    aInfo.modifiedDate = Calendar.getInstance().getTime();
                }
                
                // Only the in-memory list changes here; the bookmark reaches disk when
                // saveBookmarks or setResume writes the file.
                bookmarkInfos.add(aInfo);
            }
        }
        return aInfo;
    }
    
    /** 次に使うアイコン番号。負の場合は未決定 */
    private int nextIconNo; 
    /**
     * Returns the colour for the next bookmark and advances the rotation. On the first call the
     * number is one past the last bookmark's colour: a last iconNo of 9 with ten images gives (9 +
     * 1) % 10 = 0, and an empty list gives 0. Later calls add one to the cached value modulo
     * bookmarkIconCount and do not look at the list again.
     */
    public int getNextIconNo() {
        if (nextIconNo < 0) {
            nextIconNo = 0;
            if (bookmarkInfos != null) {
                int last = bookmarkCount() -1;
                if (last >= 0) {
                    nextIconNo = (getBookmark(last).iconNo + 1) % sBookmark.bookmarkIconCount();
                }
            }
        } else {
            nextIconNo++;
            nextIconNo = nextIconNo % sBookmark.bookmarkIconCount();
        }
        return nextIconNo;  
    }
    
    
    /**
     * ブックマークの数を取得する<br>
     * @return ブックマーク数
     */
    public int bookmarkCount() {
        return bookmarkInfos.size();
    }

    
    /**
     * ident、version、傾向を初期化し、し返し情報を破棄する<br>
     */
    public void clear() {
        // Only the header fields and resumeInfo are reset; the bookmark list, closeInfo and the
        // icon rotation stay as they are.
        ident = XMDF_BOOKMARK_IDENT;
        version = XMDF_BOOKMARK_VERSION;
        typeDirection = -1;
        if (resumeInfo != null) {
            
            resumeInfo = null;
        } 
    }

    /**
     *  ブックマークを生成、設定する。<br>
     *  @param name ブックマーク名
     *  @return 生成したBookmarkInfo インスタンス。失敗した場合、下位でnullになる
     */
    public BookmarkInfo createBookmark(String name) {
        BookmarkInfo aInfo = null;
        // The object comes straight from the native call, so a null result here is what
        // addBookmark's null check guards against.
        aInfo = jniGetBookmark();

        return aInfo;
    }

    /**
     * ブックマーク情報のリストを取得
     * @param filePath コンテンツのファイルパス。nullか空文字列の場合、contentPathを使う
     * @return ブックマークの情報リスト
     */
    public ArrayList<BookmarkInfo> getBookMarksInfo(String filePath) {
        File file = null;
        FileInputStream fin = null;
        ArrayList<BookmarkInfo> bookMarkList = new ArrayList<BookmarkInfo>(0);

        SafeObjectInputStream oin = null;

        // Falls back to the content path given to the constructor.
        if (filePath == null || filePath.isEmpty()) {
            filePath = contentPath;
        }

        // The bookmark path is the content path up to its last ".zbf": "/books/a.zbf" gives key
        // "/books/a" and then "/books/a.newzbm". The path must contain ".zbf"; otherwise
        // lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException.
        int index = filePath.lastIndexOf(CONTENT_FILE_EXTENSION);
        String key = filePath.substring(0, index);
	    filePath = key + BOOKMARK_FILE_EXTENSION;
	    
        // 新形式のファイルがなければ旧形式のファイルを読む
        file = new File(filePath);
        if (!file.exists()) {
	        filePath = key + BOOKMARK_OLD_FILE_EXTENSION;
        }

        try {
            // When neither file exists, the FileNotFoundException is ignored, so the method
            // returns an empty list and leaves the fields unchanged.
            fin = new FileInputStream(filePath);
            try {
                oin = new SafeObjectInputStream(fin);
                oin.initList();
                // The four header ints must be read in the same order saveBookmarks writes them.
                // Although this method only returns a list, it overwrites ident, version,
                // typeDirection, resumeInfo and closeInfo on this instance; bookmarkInfos itself
                // is not touched.
                ident = oin.readInt();          // ident
                version = oin.readInt();        // version
                typeDirection = oin.readInt(); // 傾向
                int num = oin.readInt();        // ブックマークの数

                BookmarkInfo obj = null;
                // The capacity comes from the count stored in the file, and exactly that many
                // objects are read before the resume and close entries; a null entry is kept in
                // the list just as it was written.
                bookMarkList = new ArrayList<BookmarkInfo>(num);
                for (int i = 0; i < num; i++) {
                    obj = (BookmarkInfo) oin.readObject();
                    if(obj != null) {
                        // The class of each non-null object read is passed on to the stream's
                        // resolveClass; null entries skip this step.
                        oin.resolveClass(ObjectStreamClass.lookup(obj.getClass()));
                    }
                    bookMarkList.add(i, obj);
                }
                // しおりの追加
                BookmarkInfo resume;
                // The resume entry follows the list and is null when it was written while no
                // resume position was set.
                resume = (BookmarkInfo) oin.readObject();
                
                if(resume != null) {
                    oin.resolveClass(ObjectStreamClass.lookup(resume.getClass()));
                }
                
                resumeInfo = resume;
                CloseInfo close;
                // The close entry is the last object in the file and may also be null.
                close = (CloseInfo) oin.readObject();
                if(close != null) {
                    oin.resolveClass(ObjectStreamClass.lookup(close.getClass()));
                }
                
                closeInfo = close;
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            } finally {
                // An IOException or ClassNotFoundException partway through is ignored: the fields
                // keep whatever was assigned before the failure, and the partly filled list is
                // returned.
                if (oin != null) {
                    try {
                        oin.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }
        // 旧版のブックマークのアイコン番号を新版の番号に変換する
        boolean oldFormat = !file.exists();
        // Old-format data is recognised by the new-format file being absent. Once a ".newzbm" file
        // has been written, later reads find it and skip this conversion.
        for (int i = 0; oldFormat && i < bookMarkList.size(); i++) {
            // Icon numbers are mapped from the old colour scheme only when the old ".zbm" file
            // was read, for example old 5 becomes 2.
            int iconNo = bookMarkList.get(i).iconNo;
            bookMarkList.get(i).iconNo = changeNewBookmarkIconNo(iconNo);
        }
        return bookMarkList;
    }

    
    /**
     * 旧版のブックマーク色番号を新版のブックマーク色番号に振り替え<br>
     * <ul>
     * <li>旧) 青緑： 1 -> 新) ほんとブルー：5</li>
     * <li>旧) 橙  ：5 -> 新) オレンジ    ：2</li>
     * <li>旧) 茶  ：2 -> 新) クリアム色  ：9</li>
     * <li>旧) 深緑：4 -> 新) 緑          ：4</li>
     * <li>旧) 紫  ：6 -> 新) 紫          ：7</li>
     * <li>旧) 赤  ：7 -> 新) 赤          ：0</li>
     * <li>旧) 黄  ：8 -> 新) 黄色        ：3</li>
     * <li>旧) 紺  ：3 -> 新) 青          ：6</li>
     * <li>旧) 青  ：0 -> 新) 青          ：6</li>
     * <li>それ以外    -> 新) 赤          ：0</li>
     * </ul>
     * @param oldBookmarkNo チェック対象のブックマーク色番号
     * @return 新版のブックマーク色番号
     */
    private int changeNewBookmarkIconNo(int oldBookmarkNo) {
        // Every case, default included, assigns its own value, so the initial 6 is never returned;
        // an unknown old number such as 9 becomes red (0).
        int  newBookmarkNo = 6;
        switch (oldBookmarkNo) {
            case OLD_BOOKMARK_ICON_BLUEGREEN:
                newBookmarkNo = BOOKMARK_ICON_HONTOBLUE;
                break;
                
            case OLD_BOOKMARK_ICON_ORANGE:
                newBookmarkNo = BOOKMARK_ICON_ORANGE;
                break;
                
            case OLD_BOOKMARK_ICON_BROWN:
                newBookmarkNo = BOOKMARK_ICON_CREAM;
                break;
                
            case OLD_BOOKMARK_ICON_DARKGREEN:
            	newBookmarkNo = BOOKMARK_ICON_GREEN;
            	break;
                
            case OLD_BOOKMARK_ICON_PURPLE:
                newBookmarkNo = BOOKMARK_ICON_PURPLE;
                break;
                
            case OLD_BOOKMARK_ICON_RED:
                newBookmarkNo = BOOKMARK_ICON_RED;
                break;
                
            case OLD_BOOKMARK_ICON_YELLOW:
                newBookmarkNo = BOOKMARK_ICON_YELLOW;
                break;
                
            case OLD_BOOKMARK_ICON_DARKBLUE:
                newBookmarkNo = BOOKMARK_ICON_BLUE;
                break;
                
            // Old dark blue (3) and old blue (0) both map to new blue (6), so the old number
            // cannot be recovered from the new one.
            case OLD_BOOKMARK_ICON_BLUE:
                newBookmarkNo = BOOKMARK_ICON_BLUE;
                break;
                
            default:
                newBookmarkNo = BOOKMARK_ICON_RED;
                break;
        }
        
        return newBookmarkNo;
    }

    
    /**
     * 特定のブックマーク情報を取得<br>
     * @param index ブックマークのインデックス。{@link #BOOKMARK_RESUME}の場合はし返し情報
     * @return ブックマーク情報。範囲外の場合はnull
     */
    public BookmarkInfo getBookmark(int index) {
        // BOOKMARK_RESUME (-1) selects the resume position, which is null until a load or
        // setResume supplies it.
        if (index == BOOKMARK_RESUME) {
            return resumeInfo;
        } else {
            BookmarkInfo bInfo = null;
            // An index equal to or above the list size yields null rather than an exception.
            if (index < bookmarkInfos.size()) {
                bInfo = bookmarkInfos.get(index);
            }
            
            return bInfo;
        }
    }
    
    /**
     * 最終ページ用情報を取得
     * @return 最終ページ用情報
     */
    public CloseInfo getCloseInfo() {
        return closeInfo;
    }

    /**
     * 初期化時用のブックマーク名取得<br>
     * @param defaultName 基準名
     * @param numberIndex 基準名に付与する数字の開始値
     * @return ブックマーク名
     */
    public String getNextDefaultBookmarkName(String defaultName, int numberIndex) {
        String name;
        
        int i = numberIndex;
        // Numbering starts at 1 at the lowest, so a numberIndex of 0 or below behaves like 1.
        if (i < 1) { //最小値を精査
            i = 1;
        }
        name = defaultName + String.valueOf(i);

        // 既存のしおり名と重複しない番号を探す
        boolean same = true;
        // Each clash increments i and rescans the whole list: with "しおり1" and "しおり2" taken,
        // defaultName "しおり" and numberIndex 1 give "しおり3". The loop ends once i exceeds
        // BOOKMARK_MAX, and the name returned is the last one built.
        while ((same) && (i <= BOOKMARK_MAX)) {
            same = false;
            name = defaultName + String.valueOf(i);
            for (int j = 0; j < bookmarkInfos.size(); j++) {
                // The names are compared by calling equals on each stored sioriString, so every
                // bookmark in the list needs a non-null name here.
                if (bookmarkInfos.get(j).sioriString.equals(name)) {
                    same = true;
                    i++;
                    break;
                }
            }
        }

        
        return name;
    }

    /**
     * Jumps to the bookmark at pos, or to the resume position for BOOKMARK_RESUME, always with the
     * display flag true. It returns false when pos is at or past the list size, or when the resume
     * position is null, because the overload rejects a null BookmarkInfo without calling native
     * code.
     */
    public boolean jumpToBookmark(int pos) {
        boolean isSuccess = true;
        
        //頁めくり。
        if (pos == BOOKMARK_RESUME) { //し返し
            isSuccess = jumpToBookmark(resumeInfo, true);
        } else { //その他のブックマーク
            if (pos < bookmarkInfos.size()) {
                isSuccess = jumpToBookmark(bookmarkInfos.get(pos), true);
            }else{
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 指定ブックマークのページへジャンプ<br>
     * @param aInfo ジャンプ先ブックマ情報
     * @param baseDisp ネイティブ側へ渡す表示フラグ
     * @return 移動できたら{@code true}
     */
    public boolean jumpToBookmark(BookmarkInfo aInfo, boolean baseDisp) {
        boolean retval = false;
        if (aInfo != null) {
            // All stored location fields go to the native jump in the order of jniBookmarkJump's
            // parameters, so adding a field to BookmarkInfo means changing both this call and the
            // native declaration.
            retval = jniBookmarkJump(aInfo.flowID, aInfo.charID, aInfo.wordID, aInfo.blockNo, aInfo.offset, 
                    aInfo.sioriString, aInfo.secDirStartPos, aInfo.secClippingOffset, aInfo.topString, 
                    aInfo.wordString, aInfo.contentsName, aInfo.contentsPassword, aInfo.flowIndex, 
                    aInfo.paramString, baseDisp);
        }
        return retval;
    }

    /**
     *  ブックマークファイルの読み込み。<br>
     *  @param filePath :コンテンツのファイルパス。nullか空文字列のばあい、
     *              インスタンス変数contentPathを使う。  
     */
    public void loadBookmarks(String filePath) {
        File file = null;
        FileInputStream fin = null;
        SafeObjectInputStream oin = null;
        if (filePath == null || filePath.isEmpty()) {
            filePath = contentPath;
        }

        // Same path derivation and old-format fallback as getBookMarksInfo, with the same
        // requirement that the path contain ".zbf".
        int index = filePath.lastIndexOf(CONTENT_FILE_EXTENSION);
        String key = filePath.substring(0, index);
	    filePath = key + BOOKMARK_FILE_EXTENSION;
        
        // 新形式のファイルがなければ旧形式のファイルを読む
        file = new File(filePath);
        if (!file.exists()) {
	        filePath = key + BOOKMARK_OLD_FILE_EXTENSION;
        }

        try {
            // If neither file exists, the current list, header and resume data stay as they were.
            fin = new FileInputStream(filePath);
            try {
                oin = new SafeObjectInputStream(fin);
                oin.initList();
                ident = oin.readInt();          // ident
                version = oin.readInt();        // version
                typeDirection = oin.readInt(); // 傾向
                int num = oin.readInt();        // ブックマークの数

                BookmarkInfo obj = null;
                // Unlike getBookMarksInfo, the list read here replaces bookmarkInfos directly,
                // even when a later read fails partway, and icon numbers from an old ".zbm" file
                // are kept as read, without remapping.
                bookmarkInfos = new ArrayList<BookmarkInfo>(num);
                for (int i = 0; i < num; i++) {
                    obj = (BookmarkInfo) oin.readObject();
                    if(obj != null) {
                        oin.resolveClass(ObjectStreamClass.lookup(obj.getClass()));
                    }
                    bookmarkInfos.add(i, obj);
                }
                // しおりの追加
                BookmarkInfo resume;
                resume = (BookmarkInfo) oin.readObject();
                
                if(resume != null) {
                    oin.resolveClass(ObjectStreamClass.lookup(resume.getClass()));
                }
                
                resumeInfo = resume;
                CloseInfo close;
                close = (CloseInfo) oin.readObject();
                if(close != null) {
                    oin.resolveClass(ObjectStreamClass.lookup(close.getClass()));
                }
                closeInfo = close;
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            } finally {
                if (oin != null) {
                    try {
                        oin.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     *  ブックマークの削除を行う。<br>
     */
    public boolean removeBookMarksInfo(){
        // Removes from the end so the remaining indices stay valid. Unlike removeBookmark, it does
        // not notify SyncManager and writes nothing to disk, and it always returns true.
        for (int i = bookmarkInfos.size() - 1; i >= 0; i--) {
            bookmarkInfos.remove(i);
        }
        
        return true;
    }

    /**
     * 指定されたブックマークを削除する<br>
     * @param index 対象のブックマークのインデックス
     * @return 削除に成功したら{@code true}、失敗で{@code false}
     */
    public boolean removeBookmark(int index) {
        boolean isSuccess;
        if (index < bookmarkInfos.size()) {
            // SyncManager is told about the bookmark before it leaves the list, while the object
            // can still be fetched by index.
            SyncManager.removeSyncBookmarkInfo(bookmarkInfos.get(index));
            bookmarkInfos.remove(index);
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        
        return isSuccess;
    }

    /**
     * Writes the header ints, the current list, the resume entry and the close entry to the
     * ".newzbm" file beside the content, in the order getBookMarksInfo and loadBookmarks read them
     * back. An old ".zbm" file is neither read nor removed here. Every write error is ignored, so
     * callers cannot tell whether the save succeeded.
     */
    public void saveBookmarks(String filePath) {
        FileOutputStream fout = null;
        ObjectOutputStream oout = null;
        if (filePath == null || filePath.isEmpty()) {
            filePath = contentPath;
        }

        int index = filePath.lastIndexOf(CONTENT_FILE_EXTENSION);
        String key = filePath.substring(0, index);
        filePath = key + BOOKMARK_FILE_EXTENSION;
        
        try {
            // false opens the file for overwriting rather than appending, so each save leaves
            // exactly one header and one set of objects.
            fout = new FileOutputStream(filePath, false);
            try {
                oout = new ObjectOutputStream(fout);
                oout.writeInt(ident);
                oout.writeInt(version);
                oout.writeInt(typeDirection);
                oout.writeInt(bookmarkInfos.size());
                for (int i = 0; i < bookmarkInfos.size(); i++) {
                    oout.writeObject(bookmarkInfos.get(i));
                }
                oout.writeObject(resumeInfo);
                oout.writeObject(closeInfo);
            } catch (IOException e) {
            } finally {
                if (oout != null) {
                    try {
                        oout.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes the given list to the ".newzbm" file in place of bookmarkInfos, with this instance's
     * current header, resume and close entries, and returns false on any open, write or close
     * error. The in-memory list is not replaced, so a later saveBookmarks would write
     * bookmarkInfos over this file.
     */
    public boolean setBookMarksInfo(String aContentPath, ArrayList<BookmarkInfo> bookmarkinfolist) {
        FileOutputStream out = null;
        BookmarkInfo info;
        String temp;
        
        if ((aContentPath == null) || aContentPath.isEmpty()) {
            temp = contentPath;
        } else {
            temp = aContentPath;
        }
        // As in the readers, the content path must contain ".zbf"; writing always uses the
        // new-format extension.
        temp = temp.substring(0, temp.lastIndexOf(CONTENT_FILE_EXTENSION));
        temp = temp + BOOKMARK_FILE_EXTENSION;
        
        try {
            out = new FileOutputStream(temp, false);
            ObjectOutputStream oout = null;
            try {
                oout = new ObjectOutputStream(out);
                oout.writeInt(ident);
                oout.writeInt(version);
                oout.writeInt(typeDirection);
                oout.writeInt(bookmarkinfolist.size());
                for (int i = 0; i < bookmarkinfolist.size(); i++) {
                    info = bookmarkinfolist.get(i);
                    oout.writeObject(info);
                }
                oout.writeObject(resumeInfo);
                oout.writeObject(closeInfo);
            } catch (IOException e) {
                return false;
            } finally {
                if (oout != null) {
                    try {
                        oout.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 指定ブックマークの名前を変更する<br>
     * @param index 対象のブックマークのインデックス
     * @param newName 設定するブックマーク名
     * @return 名前変更したらtrue
     */
    public boolean setBookmarkName(int index, String newName) {
        boolean isSuccess = false;
        BookmarkInfo aInfo = null;
        // The rename only changes the object in memory; it reaches the file with the next save.
        if (index == BOOKMARK_RESUME) {
            aInfo = resumeInfo;
        } else {
            if (index < bookmarkInfos.size()) {
                aInfo = getBookmark(index);
            }
        }
        if (aInfo != null) {
            aInfo.sioriString = newName;
            isSuccess = true;
        }
        
        return isSuccess;
    }

    /**
     * し返し情報（書籍情報）の設定と保存<br>
     * @param flowID フローID
     * @param charID 文字ID
     * @param wordID 単語ID
     * @param blockNo ブロック番号
     * @param offset オフセット
     * @param name しおり名
     * @param secDirStartPos secDirStartPos
     * @param secClippingOffset secClippingOffset
     * @param topString 先頭文字列
     * @param wordString 単語文字列
     * @param contentsName コンテンツの名前
     * @param contentsPassword コンテンツのパスワード
     * @param flowIndex フローインデックス
     * @param paramString パラメータ
     * @param closeImage 最終頁情報の1つ目のデータ
     * @param closeEntry 最終頁情報の1つ目の値
     * @param closeParam 最終頁情報の2つ目のデータ
     * @param closeParamEntry 最終頁情報の2つ目の値
     * @return 設定できたらtrue
     */
    public boolean setResume(long flowID, long charID, int wordID, int blockNo, long offset, String name,
            int secDirStartPos, int secClippingOffset, String topString, String wordString, String contentsName,
            String contentsPassword, long flowIndex, String paramString, byte[] closeImage, int closeEntry, byte[] closeParam, int closeParamEntry) {
        boolean isSuccess = false;
        // Both the resume and the close data are replaced on every call, and the whole file is
        // then rewritten by saveBookmarks, whose errors are not reported, so true means the values
        // were set, not that they were saved.
        resumeInfo = new BookmarkInfo(flowID, charID, wordID, blockNo, offset, name, secDirStartPos, secClippingOffset,
                topString, wordString, contentsName, contentsPassword, flowIndex, paramString);
        closeInfo = new CloseInfo(closeImage, closeEntry, closeParam, closeParamEntry);
        
        if (resumeInfo != null) {
            isSuccess = true;
            saveBookmarks(contentPath);
        }
        
        return isSuccess;
    }

    /**
     * Implemented in the library loaded by the static block; its parameter order must match the
     * native implementation and the call in jumpToBookmark.
     */
    public native boolean jniBookmarkJump(long fID, long cID, int wID, int bID, long offset, String sioriString,
            int secDirStartPos, int secClippingOffset, String topString, String wordString, String contentsName,
            String contentsPassword, long flowIndex, String paramString, boolean baseDisp);

    /**
     * Supplies the object that createBookmark hands to addBookmark, which then fills in its name,
     * colour, rate and date.
     */
    public native BookmarkInfo jniGetBookmark();
}
