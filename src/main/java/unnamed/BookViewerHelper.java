/*
 * Holds the static helpers used around a book viewer: date parsing, formatting and comparison, a
 * text cache, image header parsing, zip extraction, storage queries, a comment colour lookup and a
 * lock-free walk over linked segments. Image sizes and resolutions come from scanning the raw
 * bytes with copyRange and the two unsigned readers, which every parser shares. The single
 * instance also implements Viewer: showViewer starts an external reader activity with extras taken
 * from a map, while the other Viewer overrides do nothing. The instance's logging methods write
 * under one fixed tag. The only shared mutable state is textCache, which loadTextCached fills
 * lazily.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.seldevex.eps.ebook_app.android.R;

import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.Symbol;

/**
 * Singleton used as the Viewer of the BS reader. The remaining members are static helpers.
 */
public class BookViewerHelper implements Viewer {
    /**
     * The only instance state is behaviour. The instance methods are the logging calls and the
     * Viewer overrides; every other member is static.
     */
    public static final BookViewerHelper INSTANCE = new BookViewerHelper();
    /**
     * Each row has three ints. lookupCommentValue matches column 0 against a comment colour and
     * returns the column asked for. Columns 1 and 2 are drawable resource ids, so with valueIndex
     * 1 or 2 a matched colour yields its two images.
     */
    public static final int[][] commentColorTable = {new int[]{16525609, R.drawable.v_i_main_comment_001, R.drawable.v_commnet_001}, new int[]{14511485, R.drawable.v_i_main_comment_002, R.drawable.v_commnet_002}, new int[]{14120461, R.drawable.v_i_main_comment_003, R.drawable.v_commnet_003}, new int[]{15588168, R.drawable.v_i_main_comment_004, R.drawable.v_commnet_004}, new int[]{5803827, R.drawable.v_i_main_comment_005, R.drawable.v_commnet_005}, new int[]{7187160, R.drawable.v_i_main_comment_006, R.drawable.v_commnet_006}, new int[]{2377350, R.drawable.v_i_main_comment_007, R.drawable.v_commnet_007}, new int[]{11834564, R.drawable.v_i_main_comment_008, R.drawable.v_commnet_008}, new int[]{15210105, R.drawable.v_i_main_comment_009, R.drawable.v_commnet_009}, new int[]{12563859, R.drawable.v_i_main_comment_010, R.drawable.v_commnet_010}};

    /**
     * Keyed by content path and created on the first cacheable read. It lives for the whole
     * process, and loadTextCached is the only method that adds to it.
     */
    public static HashMap textCache;
    /**
     * Marks a segment chain as closed. getOrCreateNode returns this object instead of a segment
     * when it finds it in a next field.
     */
    public static final Symbol closedSentinel = new Symbol("CLOSED");
    public static final Symbol nullSentinel = new Symbol("NULL");
    /**
     * These byte tables are compared with the leading bytes of an image or with two-byte segment
     * markers in detectImageInfo; the comparisons are exact, byte for byte.
     */
    public static final byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
    public static final byte[] jpegSoiMarker = {-1, -40};
    public static final byte[] jpegApp0Marker = {-1, -32};
    public static final byte[] jfifIdentifier = {74, 70, 73, 70, 0};
    public static final byte[] jpegSof0Marker = {-1, -64};
    public static final byte[] jpegEoiMarker = {-1, -38};
    public static final byte[] bmpSignature = {66, 77};

    /**
     * Returns null both for blank input and for text that does not match the full date-time
     * pattern.
     */
    public static Date parseDateTime(String inDateTime) {
        if (StringUtils.isBlank(inDateTime)) {
            return null;
        }
        // The locale is fixed, so parsing does not vary with the device. Leniency is off, so an
        // out-of-range field such as minute 61 fails and yields null instead of rolling over. A
        // new formatter on each call means no formatter is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        format.setLenient(false);
        try {
            return format.parse(inDateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Multiplies by one constant, rotates the 32-bit result left by 15 bits, then multiplies by a
     * second constant. The long casts are truncated back to int, so each product wraps exactly as
     * an int multiplication would.
     */
    public static int scrambleHash(int input) {
        return (int) (((long) Integer.rotateLeft((int) (((long) input) * (-862048943)), 15)) * 461845907);
    }

    /**
     * Cacheable sources are served from textCache once read. A failed read (IOException) returns
     * null and nothing is cached, so the next call tries the file again.
     */
    public static String loadTextCached(ContentSource contentSrc,String path){

        boolean ctrl_cached=contentSrc.isCacheable();
        String text=null;
        if(ctrl_cached){
            if(textCache!=null)
                text=(String)textCache.get(path);
            if(text!=null){
                return text;
            }
        }
        try {
            text = BridgeFileUtils.readText(contentSrc, path);
            if(text!=null) {
                // Drops a leading U+FEFF byte order mark, so the cached and returned text starts
                // at the first real character.
                if(text.startsWith("\ufeff")){
                    text=text.substring(1);
                }
                // Only non-null texts reach the cache. Because the lookup above treats null as a
                // miss, an empty string is cached and returned normally.
                if (contentSrc.isCacheable()) {
                    if (textCache == null) {
                        textCache = new HashMap<>();
                    }
                    textCache.put(path, text);
                }
            }
        }catch(IOException e) {
            // an unreadable text is returned as null
        }
        return text;
    }

    /**
     * Detects the format from the leading bytes, then reads width, height and dots per inch from
     * the headers of that format. For a format it does not recognise, only imageFile and the
     * format name are set. Callers must pass enough bytes for the headers read, because copyRange
     * throws when a read runs past the array end.
     */
    public static ImageData detectImageInfo(String filePath, byte[] imageData) throws UnsupportedEncodingException {

        ImageData imageCfg=new ImageData();
        imageCfg.imageFile=filePath;
        String format=null;

        // Each test runs only while format is still null, so the first signature that matches
        // decides the format.
        if(null==format && Arrays.equals(copyRange(imageData,0,pngSignature.length),pngSignature)){
            format="PNG";
        }
        if(null==format&&Arrays.equals(copyRange(imageData,0,jpegSoiMarker.length),jpegSoiMarker)){
            format="JPG";
        }
        if(null==format&&Arrays.equals(copyRange(imageData,0,bmpSignature.length),bmpSignature)){
            format="BMP";
        }
        // The string is kept exactly as spelled here; the branches below compare against the three
        // known names only.
        if(null==format)format="UNKOWN";

        imageCfg.format=format;

        int lpos=0,gpos=0;
        // number of found entries (size and resolution); parsing stops at 2
        int foundCount=0;
        if(format.equals("PNG")){
            if(Arrays.equals(copyRange(imageData,0,pngSignature.length),pngSignature)) {
                lpos = pngSignature.length;
                // lpos always points at the start of a chunk: a 4-byte length, a 4-byte type, the
                // data, then a 4-byte CRC. The loop ends once both IHDR and pHYs have been read or
                // lpos passes the end of the data.
                for (int checkPos = 0; checkPos < imageData.length; checkPos = lpos) {
                    // Reads the 4-byte big-endian data length. Only the else branch below uses it;
                    // the IHDR and pHYs branches advance by fixed sizes instead.
                    int chl = (int) readUnsignedBigEndian(imageData, lpos, 4);
                    String cname = new String(copyRange(imageData, lpos + 4, 4), "ISO-8859-1");
                    gpos = lpos + 8;
                    if (cname.equalsIgnoreCase("IHDR")) {
                        int imageWidth = (int) readUnsignedBigEndian(imageData, gpos, 4);
                        int imageHeight = (int) readUnsignedBigEndian(imageData, lpos + 12, 4);
                        imageCfg.width = imageWidth;
                        imageCfg.height = imageHeight;
                        // Adding 21 here and 4 below moves 25 bytes: 8 header bytes, 13 data bytes
                        // and 4 CRC bytes. That lands on the next chunk.
                        lpos += 21;
                        foundCount++;
                    } else if (cname.equalsIgnoreCase("pHYs")) {
                        int dpiX = (int) readUnsignedBigEndian(imageData, gpos, 4);
                        int dpiY = (int) readUnsignedBigEndian(imageData, lpos + 12, 4);
                        int dpiUnit = (int) readUnsignedBigEndian(imageData, lpos + 16, 1);
                        lpos += 17;
                        // Unit 1 means pixels per metre, and dividing by 39.37008 converts to per
                        // inch. For example, 3780 / 39.37008 is about 96.01, which truncates to
                        // 96. With unit 0 the raw aspect values are kept.
                        if (dpiUnit == 1) {
                            dpiX = (int) (dpiX / 39.37008f);
                            dpiY = (int) (dpiY / 39.37008f);
                        }
                        imageCfg.dpiX = dpiX;
                        imageCfg.dpiY = dpiY;
                        foundCount++;
                    } else {
                        // Skips the 8 header bytes plus the data; the shared += 4 below then steps
                        // over the CRC.
                        lpos = gpos + chl;
                    }
                    lpos += 4;
                    if (foundCount == 2) {
                        break;
                    }
                }
            }
        }else if(format.equals("JPG")){
            if(Arrays.equals(copyRange(imageData,0,jpegSoiMarker.length),jpegSoiMarker)){
                int nextPos=0;
                lpos=jpegSoiMarker.length;
                // lpos points at a two-byte marker, and gpos at the segment length that follows
                // it. That length counts its own two bytes, so gpos + headLen is the next marker.
                // The loop stops after both the JFIF density and the frame size have been found.
                while(nextPos < imageData.length) {
                    byte[] startArr = copyRange(imageData, lpos, 2);
                    gpos = lpos + 2;
                    int headLen = (int) readUnsignedBigEndian(imageData, gpos, 2);
                    if (Arrays.equals(startArr, jpegApp0Marker)) {
                        byte[] jfifCk = copyRange(imageData, lpos + 4, 5);
                        nextPos = gpos + headLen;
                        if (Arrays.equals(jfifCk, jfifIdentifier)) {
                            // Inside a JFIF APP0 segment, byte 11 after the marker is the density
                            // unit, followed by two 2-byte densities.
                            int dpiU = (int) readUnsignedBigEndian(imageData, lpos + 11, 1);
                            int pDpiX = (int) readUnsignedBigEndian(imageData, lpos + 12, 2);
                            int pDpiY = (int) readUnsignedBigEndian(imageData, lpos + 14, 2);
                            if (dpiU == 1) {
                                //既に1インチあたりのドット数
                            } else if (dpiU == 2) {
                                // Unit 2 is dots per centimetre, and dividing by 0.39370078
                                // converts to per inch. For example, 118 becomes 299.72, which
                                // truncates to 299.
                                pDpiX = (int) (pDpiX / 0.39370078f);
                                pDpiY = (int) (pDpiY / 0.39370078f);
                            }
                            imageCfg.dpiX = pDpiX;
                            imageCfg.dpiY = pDpiY;
                            // The +18 and -16 cancel out, so nextPos ends up at gpos + headLen,
                            // the same place the generic branch would give.
                            lpos += 18;
                            headLen -= 16;
                            foundCount++;
                            nextPos = headLen + lpos;
                        }
                    } else if (Arrays.equals(startArr, jpegSof0Marker)) {
                        // In this frame header the height comes before the width, at offsets 5 and
                        // 7 from the marker. As with APP0, the +10 and -8 below still land on gpos
                        // + headLen.
                        int imgH = (int) readUnsignedBigEndian(imageData, lpos + 5, 2);
                        imageCfg.width = (int) readUnsignedBigEndian(imageData, lpos + 7, 2);
                        imageCfg.height = imgH;
                        lpos += 10;
                        headLen -= 8;
                        foundCount++;
                        nextPos = headLen + lpos;
                    } else if (Arrays.equals(startArr, jpegEoiMarker)) {
                        break;
                    } else {
                        nextPos = gpos + headLen;
                    }
                    if (foundCount == 2) {
                        break;
                    }
                    lpos = nextPos;
                }

            }
        }else if(format.equals("BMP")){

            if(Arrays.equals(copyRange(imageData,0,bmpSignature.length),bmpSignature)){
                // Reads fixed little-endian offsets: width at 18, height at 22, then the
                // horizontal and vertical resolution at 38 and 42. The resolutions are per metre
                // and are converted to per inch the same way as for PNG.
                lpos = 18;
                int imageWidth = (int) readUnsignedLittleEndian(imageData,lpos,4);
                lpos += 4;
                int imageHeight = (int) readUnsignedLittleEndian(imageData,lpos,4);
                lpos += 16;
                int dX = (int) readUnsignedLittleEndian(imageData,lpos,4);
                lpos += 4;
                int dY = (int) readUnsignedLittleEndian(imageData, lpos, 4);

                imageCfg.width=imageWidth;
                imageCfg.height=imageHeight;
                imageCfg.dpiX=(int) (dX/39.37008f);
                imageCfg.dpiY=(int)(dY/39.37008f);
            }
        }

        return imageCfg;
    }

    /**
     * Returns true for an empty list, or when any comma-separated entry equals "all" in any case.
     * For example, "news, ALL" becomes "news,ALL" and matches. ",," splits into no entries at all,
     * so it returns false.
     */
    public static boolean containsAllKeyword(String keywords) {
        if(keywords.length()==0)
        return true;

        keywords=keywords.replace(" ","");
        if (keywords == null || keywords.length() == 0) {
            return true;
        }
        String[] keywordArray = keywords.split(",");
        for (String keyword : keywordArray) {
            if (keyword.equalsIgnoreCase("all")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new array of range bytes starting at offset; both values are truncated to int. The
     * precondition is offset + range <= inputData.length, otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte[] copyRange(byte[] inputData, long offset, long range){
        int beginIdx=(int)offset;
        int endIdx=(int)range;
        byte[] dstArr=new byte[endIdx];
        for(int code=0;code<endIdx;code++){
            dstArr[code]=(byte)(inputData[beginIdx+code] & 0xff);
        }
        return dstArr;
    }

    /**
     * Throwable.addSuppressed throws IllegalArgumentException when a throwable is added to itself,
     * so that case is skipped here.
     */
    public static void addSuppressedSafely(Throwable aTh, Throwable addTh) {
        if (aTh != addTh) {
            ExceptionsKt.addSuppressed(aTh, addTh);
        }
    }

    /**
     * Folds the bytes from most to least significant. For example, 00 00 01 F4 gives 500. With the
     * 4-byte reads used here, the result is never negative.
     */
    public static long readUnsignedBigEndian(byte[] readDataArray, long pos, long chunksLen) {
        byte[] aPartOfArray = copyRange(readDataArray, pos, chunksLen);
        long unsignedVal = 0;
        for(int i = 0; i < aPartOfArray.length; i++) {
            unsignedVal <<= 8;
            int x = aPartOfArray[i] & 0xff;
            unsignedVal |= x;
        }
        return unsignedVal;
    }

    /**
     * When a primary throwable is given, a failure to close is attached to it as suppressed and
     * goes no further. Without one, the close failure propagates unchanged, even if it is a
     * checked exception.
     */
    public static final void closeWithSuppressed(Closeable closeable,Throwable oldThr) {
        try {
            if(closeable!=null) {
                if (oldThr != null) {
                    try {
                        closeable.close();
                    } catch (Throwable th) {
                        BookViewerHelper.addSuppressedSafely(oldThr, th);
                    }
                } else {
                    closeable.close();
                }
            }
        } catch (Throwable th) {
            // sneakyThrow always throws; the throw statement around the call only satisfies the
            // compiler.
            throw sneakyThrow(th);
        }
    }

    /**
     * Blank values sort before non-blank ones, and two blanks are equal. Non-blank values are
     * compared at day precision using the yyyy/MM/dd pattern.
     */
    public static int compareDates(String date1, String date2) {
        if (StringUtils.isBlank(date1) && StringUtils.isBlank(date2)) {
            return 0;
        }
        if (StringUtils.isBlank(date1) && !StringUtils.isBlank(date2)) {
            return -1;
        }
        if (!StringUtils.isBlank(date1) && StringUtils.isBlank(date2)) {
            return 1;
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(parseDateWithFormat(date1, "yyyy/MM/dd"));
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(parseDateWithFormat(date2, "yyyy/MM/dd"));
        return cal1.compareTo(cal2);
    }

    /**
     * Same blank ordering as compareDates, but the comparison is down to the second using the full
     * date-time pattern.
     */
    public static int compareDateTimes(String date1, String date2) {
        if (StringUtils.isBlank(date1) && StringUtils.isBlank(date2)) {
            return 0;
        }
        if (StringUtils.isBlank(date1) && !StringUtils.isBlank(date2)) {
            return -1;
        }
        if (!StringUtils.isBlank(date1) && StringUtils.isBlank(date2)) {
            return 1;
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(parseDateWithFormat(date1, "yyyy/MM/dd HH:mm:ss"));
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(parseDateWithFormat(date2, "yyyy/MM/dd HH:mm:ss"));
        return cal1.compareTo(cal2);
    }

    /**
     * Unlike parseDateTime, this formatter stays lenient, so out-of-range fields roll over instead
     * of failing. Only a text whose start cannot be parsed returns null.
     */
    public static Date parseDateWithFormat(String dateStr, String formatStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr, Locale.JAPAN);
        try {
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Euclidean distance computed with Math.hypot; for example, (0,0) to (3,4) gives 5.
     */
    public static float pointDistance(float startX, float startY, float endX, float endY){

        float distanceXd = endX - startX;
        float distanceYd = endY - startY;

        return (float)Math.hypot( distanceXd, distanceYd );
    }

    /**
     * Distance from (sx, sy) to the farthest corner of the rectangle from (0,0) to (width,
     * height). For example, the point (0,0) in a 3 by 4 area gives 5.
     */
    public static float maxCornerDistance(float sx,float sy,float width,float height){

        float dMin = pointDistance(sx, sy, 0, 0);
        float dMax = pointDistance(sx, sy, width, 0);
        float dTmp = pointDistance(sx, sy, width, height);
        float dMa = pointDistance(sx, sy, 0, height);
        // When values tie, the chain falls through to a later corner whose distance is equal, so
        // the result is still the largest of the four.
        if(dMin > dMax && dMin > dTmp && dMin > dMa){
            return dMin;
        }
        else if(dMax > dTmp && dMax > dMa){
            dMin = dMax;
        }
        else if(dTmp > dMa){
            dMin = dTmp;
        }else {
            dMin = dMa;
        }
        return dMin;
    }

    /**
     * Extracts each entry under writePath and returns false as soon as anything fails. When the
     * method returns, the zip stream has been closed, and closing a ZipInputStream also closes
     * fis.
     */
    public static boolean extractZipTo(FileInputStream fis,String writePath)
    {
        if(writePath==null){
            return false;
        }
        boolean flag = true;
        ZipInputStream zipInput = null;

        try {
            zipInput = new ZipInputStream(fis);
            // Made canonical once, so that isInsideDir can compare every resolved entry path
            // against it.
            File baseDir = new File(writePath + "/").getCanonicalFile();
            ZipEntry entry = zipInput.getNextEntry();
            while(entry != null) {

                String entryName = entry.getName();
                String filtered="";
                int ext_ind;
                if(entryName!= null&&(ext_ind= entryName.lastIndexOf('.'))!=-1){
                    filtered=entryName.substring(ext_ind);
                }

                // The extension is compared without regard to case, and a matching entry is stored
                // under a name with .png replaced by .bin.
                if(StringUtils.equalsIgnoreCaseNonBlank(filtered,".png")){
                    entryName=entryName.replace(".png",".bin");
                }
                entryName = writePath +"/" + entryName;

                FileOutputStream fos = null;
                try {
                    File file = new File(entryName);
                    // An entry that resolves outside the base directory, for example through
                    // "../", stops the extraction and makes the result false.
                    if(!isInsideDir(baseDir, file)) {
                        flag = false;
                        break;
                    }
                    if(entry.isDirectory()) {
                        File dir = new File(entryName);
                        if (!dir.exists()) {
                            flag = dir.mkdirs();
                        }
                    }
                    else {
                        String dir = file.getParent();
                        File dirPath = new File(dir);
                        if(!dirPath.exists()) {
                            flag = dirPath.mkdirs();
                        }
                        if(flag) {
                            fos = new FileOutputStream(entryName);
                            byte data[] = new byte[1024];
                            int count = 0;
                            // Reads the current entry in blocks of 1024 bytes until the read
                            // returns -1 at the end of that entry.
                            while((count = zipInput.read(data, 0, 1024)) > -1) {
                                fos.write(data, 0, count);
                            }
                            fos.close();
                        }
                    }
                    // A failed mkdirs leaves flag false. Breaking here still reaches the close
                    // after the loop.
                    if(!flag) {
                        break;
                    }

                    zipInput.closeEntry();
                    entry = zipInput.getNextEntry();
                    continue;
                }
                finally {
                    if(fos != null) {
                        try {
                            fos.close();
                        }catch(IOException e) {
                            // ignored, the entry has already failed or been written
                        }
                    }
                }
            }
            zipInput.close();
        }catch(Throwable th){
            flag = false;
            if(zipInput != null){
                try{
                    zipInput.close();
                }catch(IOException e){
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * Walks forward from startNode until it reaches a segment whose id is at least index and which
     * is not removed, creating missing segments as it goes. Each new segment gets id + 1 from
     * createNode, which is given the id and the previous segment. Several threads may walk the
     * same chain at once.
     */
    public static final Object getOrCreateNode(ListSegment startNode,long index,Function2 createNode){
        ListSegment current = startNode;
        while (current.id < index || current.isRemoved()) {
            AtomicReferenceFieldUpdater nextUpdater = LinkedNode.nextUpdater;
            Object next = nextUpdater.get(current);
            Symbol closed = closedSentinel;
            // A closed chain stops the walk, and the sentinel itself is returned to the caller.
            if (next == closed) {
                return closed;
            }
            ListSegment nextNode = (ListSegment) next;
            if (nextNode == null) {
                // The segment is built before it is linked. If another thread wins the race, this
                // segment is dropped and the loop reads the winner instead.
                ListSegment newNode = (ListSegment) createNode.invoke(current.id + 1L, current);
                boolean linked = false;
                do {
                    // The compare-and-set succeeds only while the next field is still null; the
                    // do-while retries only as long as it stays null.
                    if (nextUpdater.compareAndSet(current, null, newNode)) {
                        // If current was removed while the new segment was being linked, it is
                        // removed again so that the new link does not keep it in the chain.
                        if (current.isRemoved()) {
                            current.remove();
                        }
                        linked = true;
                        break;
                    }
                } while (nextUpdater.get(current) == null);
                if (!linked) {
                    // another node was linked first; read it on the next pass
                    continue;
                }
                nextNode = newNode;
            }
            current = nextNode;
        }
        return current;
    }

    /**
     * Levels 4 and above (info, warn, error) are always logged. Debug and verbose depend on the
     * level configured for the tag.
     */
    public boolean isLoggable(int level) {
        return level >= 4 || Log.isLoggable("FirebaseCrashlytics", level);
    }

    public void logDebug(String message) {
        if (this.isLoggable(3)) {
            Log.d("FirebaseCrashlytics", message, null);
        }

    }

    public void logVerbose(String message) {
        if (this.isLoggable(2)) {
            Log.v("FirebaseCrashlytics", message, null);
        }

    }

    /**
     * Level 5 is at least 4, so warnings are always written, together with the exception.
     */
    public void logWarning(String message, Exception exception) {
        if (this.isLoggable(5)) {
            Log.w("FirebaseCrashlytics", message, exception);
        }

    }

    /**
     * Returns null for a null date. The other format methods below have no null check.
     */
    public static String formatMinutes(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
        return dateFormat.format(date);
    }

    /**
     * Free bytes available to the app on the volume holding path; for example, 4096-byte blocks
     * times 1000 gives 4,096,000. An invalid path makes StatFs throw IllegalArgumentException,
     * which is reported as 0.
     */
    public static long availableStorageBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return blockSize * availableBlocks;
        }catch(IllegalArgumentException e) {
            return 0L;
        }
    }

    /**
     * Searches column 0 for the colour. valueIndex selects the column returned, and it must be 0
     * to 2.
     */
    public static int lookupCommentValue(int commentColor, int valueIndex) {
        int searchResult = -1;
        int[][] colorTable = commentColorTable;
        int j = 0;
        while (true) {
            if (j >= colorTable.length) {
                break;
            } else if (colorTable[j][0] == commentColor) {
                searchResult = j;
                break;
            } else {
                j++;
            }
        }
        // A colour that is not in the table falls back to the first row, so the lookup always
        // returns a value.
        if (searchResult == -1) {
            return commentColorTable[0][valueIndex];
        }
        return commentColorTable[searchResult][valueIndex];
    }

    /**
     * getExternalFilesDirs lists the primary volume first and secondary volumes after it, and an
     * entry can be null when its volume is unavailable. Returns null when there is no suitable
     * directory.
     */
    public static File findRemovableStorageDir(Context context) {
        File[] externalDirs = context.getExternalFilesDirs(null);
        if (externalDirs == null || externalDirs.length == 0) {
            return null;
        }
        // If the primary volume is removable, its directory is used. Otherwise the first secondary
        // volume is tried, if one exists.
        if (Environment.isExternalStorageRemovable()) {
            return externalDirs[0] == null ? null : externalDirs[0];
        } else if (externalDirs.length == 1) {
            return null;
        } else {
            return externalDirs[1] == null ? null : externalDirs[1];
        }
    }

    /**
     * Always returns false and does nothing with its arguments.
     */
    @Override
    public boolean handleClose(Context aContext,Intent anIntent){
        return false;
    }

    /**
     * The format methods below differ only in pattern, and all use the fixed locale. A null date
     * reaches SimpleDateFormat.format directly.
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        return dateFormat.format(date);
    }

    public static String formatDateTimeMillis(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);
        return dateFormat.format(date);
    }

    public static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        return dateFormat.format(date);
    }

    /**
     * Returns false when either value is blank. Otherwise it compares at minute precision and is
     * true only when date1 is strictly before date2.
     */
    public static boolean isEarlierThan(String date1, String date2) {
        if (StringUtils.isBlank(date1) || StringUtils.isBlank(date2)) {
            return false;
        }
        Date parsedDate1 = parseDateWithFormat(date1, "yyyy/MM/dd HH:mm");
        Date parsedDate2 = parseDateWithFormat(date2, "yyyy/MM/dd HH:mm");
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(parsedDate1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(parsedDate2);
        return calendar1.before(calendar2);
    }

    /**
     * Empty; font information passed in is ignored.
     */
    @Override
    public void setFontInfo(HashMap hashMap) {

    }

    /**
     * Does nothing and always returns 0.
     */
    @Override
    public int process(Context aContext,String contentPath,HashMap aHashMap){
        return 0;
    }

    /**
     * rootContext must be an Activity, because the reader is started with startActivityForResult
     * using rootCode as the request code. The four title and shop values go through
     * String.valueOf, so a missing key is sent as the text "null". Always returns 0.
     */
    @Override
    public long showViewer(Context rootContext,int rootCode,String rootPath,Map rootMap){
        Intent rootIntent;
        ((Activity)rootContext).startActivityForResult(rootIntent=new Intent("android.intent.action.VIEW")
                .setClassName(rootContext,"jp.co.telteno.android.comicsurfing.BSReader").putExtra("content_path",
                        rootPath).putExtra("shopID",String.valueOf(rootMap.get("shopID"))).
                        putExtra("contentTitle",String.valueOf(rootMap.get("contentTitle"))).putExtra("contentAuthor",String.valueOf(rootMap.get("contentAuthor"))).
                        putExtra("contentPublisher",String.valueOf(rootMap.get("contentPublisher"))).putExtra("noSync",(Boolean)rootMap.get("noSync")).
                        putExtra("viewerFormat",(String)rootMap.get("viewerFormat")).putExtra("viewerTitle",(String)rootMap.get("viewerTitle")).
                        putExtra("bookId",(String)rootMap.get("bookId")).putExtra("skdm_vcsu",(byte[])rootMap.get("skdm_vcsu")).
                        putExtra("skhw_vcsu",(byte[])rootMap.get("skhw_vcsu")),rootCode);
        return 0L;
    }

    /**
     * Folds the bytes from last to first. For example, F4 01 00 00 gives 500.
     */
    private static long readUnsignedLittleEndian(byte[] readDataArray, long pos, long chunksLen) {
        byte[] aPartOfArray = copyRange(readDataArray, pos, chunksLen);
        long unsignedVal = 0;
        for (int i = aPartOfArray.length - 1; i >= 0; i--) {
            unsignedVal = (unsignedVal << 8) | (aPartOfArray[i] & 0xff);
        }
        return unsignedVal;
    }

    /**
     * Resolves file with getCanonicalPath, which removes "..", and accepts it if it equals the
     * base path or lies below it.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getPath();
        // The separator is appended so that a sibling such as /out2 does not pass as inside /out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Type erasure turns the cast into a no-op, so a checked throwable is rethrown without being
     * declared. The method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
