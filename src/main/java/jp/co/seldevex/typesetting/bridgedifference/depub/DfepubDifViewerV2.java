/*
 * Wraps a natively loaded book-rendering library behind the IDifViewer interface. Most methods
 * turn Java strings into UTF-8 byte arrays, pass in/out values through one-element arrays, call
 * the matching native function, and copy the results back into the caller's holder objects.
 * openBook stores a native handle that later book-level calls pass back, and calls on one instance
 * are serialized on a private lock. Variable-size outputs mostly use two calls: the first, with a
 * null buffer, reports the needed size or count, and the second fills a buffer of that size.
 * Nonzero native results are mostly returned through convertErrorCode, while Java-side argument
 * and parse checks return the ERROR_ constants directly.
 */
package jp.co.seldevex.typesetting.bridgedifference.depub;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import jp.co.seldevex.cipher.CipherHelper;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifBookInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifChapterInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifChapterInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifMarkerInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifSearchTextResultInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifSizeInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifTableOfContentsInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifVersionInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.FloatEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.LongEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;
import jp.co.seldevex.typesetting.bridgedifference.depub.api.DfepubFileSignInfo;
import jp.co.seldevex.typesetting.bridgedifference.depub.api.DfepubFileSignInfoList;

import unnamed.StringUtils;

public class DfepubDifViewerV2 implements IDifViewer {

    /** プロセスを一意に識別するためのキー */
    private final LongEx _processInfoHandle = new LongEx();

    /**
     * Both flags are static, so all instances share them. Only the setters below change them, and
     * neither the setters nor the getters take _lock.
     */
    private static boolean _isBootViewerStarted = false;
    private static boolean _isDownloadInfoStarted = false;
    private static final int DNP_TCHAR_SIZE = 1;
    /**
     * Sets the size of the challenge buffer, the shared-key buffer and the compared ciphertext
     * prefix in mutualAuthentication. It is also the length argument for both steps of that
     * exchange.
     */
    private static final int RE_ENCRYPTION_KEY_LENGTH = 16;

    // エラーコード
    private static final int ERROR_0000 = 0x40430000 | 0x0000;
    private static final int ERROR_0001 = 0x40430000 | 0x0001;
    private static final int ERROR_0002 = 0x40430000 | 0x0002;
    private static final int ERROR_0003 = 0x40430000 | 0x0003;
    private static final int ERROR_0004 = 0x40430000 | 0x0004;
    private static final int ERROR_0005 = 0x40430000 | 0x0005;
    private static final int ERROR_0006 = 0x40430000 | 0x0006;
    private static final int ERROR_0007 = 0x40430000 | 0x0007;
    /**
     * Codes from 0x40431000 upward fall outside the range that convertErrorCode passes through
     * unchanged. They are returned as they stand by the Java-side checks, for example ERROR_1000
     * for an empty book path in openBook or for a search key longer than 100 characters.
     */
    private static final int ERROR_1000 = 0x40430000 | 0x1000;
    private static final int ERROR_1001 = 0x40430000 | 0x1001;
    private static final int ERROR_1002 = 0x40430000 | 0x1002;
    private static final int ERROR_1003 = 0x40430000 | 0x1003;
    private static final int ERROR_1004 = 0x40430000 | 0x1004;
    private static final int ERROR_1005 = 0x40430000 | 0x1005;
    private static final int ERROR_1006 = 0x40430000 | 0x1006;
    private static final int ERROR_1007 = 0x40430000 | 0x1007;
    private static final int ERROR_1008 = 0x40430000 | 0x1008;
    private static final int ERROR_1009 = 0x40430000 | 0x1009;
    private static final int ERROR_100A = 0x40430000 | 0x100A;
    private static final int ERROR_100B = 0x40430000 | 0x100B;
    private static final int ERROR_100C = 0x40430000 | 0x100C;
    private static final int ERROR_100D = 0x40430000 | 0x100D;
    private static final int ERROR_100E = 0x40430000 | 0x100E;
    private static final int ERROR_100F = 0x40430000 | 0x100F;
    private static final int ERROR_1010 = 0x40430000 | 0x1010;
    private static final int ERROR_1011 = 0x40430000 | 0x1011;
    private static final int ERROR_1012 = 0x40430000 | 0x1012;
    private static final int ERROR_1013 = 0x40430000 | 0x1013;
    private static final int ERROR_1014 = 0x40430000 | 0x1014;
    private static final int ERROR_1015 = 0x40430000 | 0x1015;
    private static final int ERROR_1016 = 0x40430000 | 0x1016;
    private static final int ERROR_1017 = 0x40430000 | 0x1017;
    private static final int ERROR_1018 = 0x40430000 | 0x1018;
    private static final int ERROR_1019 = 0x40430000 | 0x1019;
    private static final int ERROR_101A = 0x40430000 | 0x101A;
    private static final int ERROR_101B = 0x40430000 | 0x101B;
    private static final int ERROR_101C = 0x40430000 | 0x101C;
    private static final int ERROR_101D = 0x40430000 | 0x101D;

    // DNP定義ライブラリエラー
    public static final int NOT_LAUNCHABLE           = 0x40187604;
    /**
     * These match the 0x4018xxxx form produced by the second branch of convertErrorCode, so the
     * is...() predicates below can compare them against values the other methods have already
     * returned.
     */
    private static final int PAGE_NOT_FOUND           = 0x40182874;
    public static final int INVALID_PREVIEWTYPE      = 0x40187510;
    private static final int PAGE_IMAGE_BUFFER_SIZE_OVER_FOR_IV2   = 0x40180069;
    private static final int PAGE_META_BUFFER_SIZE_OVER_FOR_IV2    = 0x40180140;
    private static final int PAGE_BUFFER_SIZE_OVER                 = 0x40182832;

    /**
     * Any of these three codes makes isRichCapacityOver report true.
     */
    private static final int RICH_CAPACITY_OVER_01 = 0x40186803;
    private static final int RICH_CAPACITY_OVER_02 = 0x40187001;
    private static final int RICH_CAPACITY_OVER_03 = 0x40187100;

    private static final int DNP_FILEPATH_SIZE = 1;

    // DNPライブラリロード
    static {
        // A failure to load the library is swallowed, so the class still loads. A native method
        // called later without the library then fails with UnsatisfiedLinkError at the moment of
        // the call.
        try {
            System.loadLibrary("dfepub");
        } catch (UnsatisfiedLinkError ignore) {
            // Do Nothing
        } catch (SecurityException ignore) {
            // Do Nothing
        }
    }

    /**
     * One lock per instance. Almost every native call runs inside it, so two threads using the
     * same viewer never reach the library at the same time through this object.
     */
    private final Object _lock = new Object();

    /**
     * Maps a raw native result to the code returned to callers. Codes already in the
     * 0x40430000–0x40430FFF block pass through unchanged; any other value is read as hex digits
     * and placed in the 0x4018xxxx block.
     */
    private int convertErrorCode(int errorCode) {

        // Setting bit 30 (1073741824 = 0x40000000) lets a raw value such as 0x00430005 match the
        // range test as 0x40430005.
        int code = 1073741824 | errorCode;
        // The bounds are 0x40430000 inclusive and 0x40431000 exclusive, so ERROR_0000 to
        // ERROR_0007 fall inside but ERROR_1000 and above do not.
        if (1078132736 <= code && code < 1078136832) {
            return code;
        } else {
            // The decimal text of the raw code is reparsed as hexadecimal. For example, a raw 2874
            // becomes "0x2874", which is 0x2874, then ORed to 0x40182874, equal to PAGE_NOT_FOUND,
            // so isPageNoFound recognizes it.
            return Integer.decode("0x" + String.valueOf(errorCode)).intValue() | 0x40180000;
        }
    }

    @Override
    public int checkContentFile(String bookFilePath, String cid, IntEx total){
            // Unlike most methods here, neither string gets a zero-length check before the native
            // call.
            synchronized (_lock) {
                byte[] bookFilePathB = StringUtils.getBytes(StringUtils.withNullTerminator(bookFilePath), "UTF-8");
                int bookFilePathBLength = bookFilePathB.length;

                byte[] cidB = StringUtils.getBytes(StringUtils.withNullTerminator(cid), "UTF-8");
                int cidBLength = cidB.length;

                // The count is seeded with the caller's current value. A null holder sends null to
                // the native side.
                int[] totalInt = (total == null) ? null: new int[]{total.get()};

                int errorCode = DfepubCheckContentFileV2(bookFilePathB, bookFilePathBLength, cidB,
                                                         cidBLength, totalInt, _processInfoHandle.get());
                if (errorCode == 0) {
                    // The count is written back only on success, so after a failure the holder
                    // keeps its input value.
                    if (total != null ) total.set( totalInt[0] );
                    return 0;
                } else {
                    return convertErrorCode(errorCode);
                }
            }
    }

    @Override
    public int closeBook(){
            synchronized (_lock) {

                int errorCode = DfepubCloseBookV2(_processInfoHandle.get());

                if (errorCode == 0) {
                    return  0;
                } else {
                    return convertErrorCode(errorCode);
                }
            }
    }

    @Override
    public int cvCPageToOffset(String cpageId, StringEx pageIdAdrs){
            synchronized (_lock) {

                byte[] cpageIdB = StringUtils.getBytes(StringUtils.withNullTerminator(cpageId), "UTF-8");

                // An empty conversion result is rejected with ERROR_100C without calling the
                // library.
                if( cpageIdB.length == 0 )  return ERROR_100C;
                int cpageIdBLength = cpageIdB.length;

                // The offset comes back in a fixed 33-byte buffer. If pageIdAdrs is null, no
                // buffer is passed, but the length argument stays 33.
                byte[] pageIdAdrsB = (pageIdAdrs == null) ? null : new byte[33];
                int pageIdAdrsBLength = 33;

                int errorCode = DfepubCvCPageToOffsetV2(cpageIdB, cpageIdBLength, pageIdAdrsB, pageIdAdrsBLength, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                // String.trim drops leading and trailing characters up to U+0020, which includes
                // the NUL padding left in the unused part of the buffer.
                if (pageIdAdrs != null) pageIdAdrs.set(StringUtils.utf8String(pageIdAdrsB).trim());

                return 0;
            }

    }

    @Override
    public int cvOffsetToCPage(String cpageIdAdrs, StringEx pageId) {
            synchronized (_lock) {

                byte[] cpageIdAdrsB = StringUtils.getBytes(StringUtils.withNullTerminator(cpageIdAdrs), "UTF-8");

                if( cpageIdAdrsB.length == 0 )  return ERROR_100D;
                int cpageIdAdrsBLength = cpageIdAdrsB.length;

                // The output buffer is sized from the input's char count plus one. For example, an
                // 8-character offset string gives a 9-byte buffer, and 9 is also the length passed
                // to the native call.
                byte[] pageIdB = (pageId == null) ? null : new byte[cpageIdAdrs.length() + 1];
                int pageIdBLength = (pageIdB == null) ? 0 : cpageIdAdrs.length() + 1;

                int errorCode = DfepubCvOffsetToCPageV2(cpageIdAdrsB, cpageIdAdrsBLength, pageIdB, pageIdBLength, _processInfoHandle.get());


                if (errorCode != 0) return convertErrorCode(errorCode);

                if (pageId != null) pageId.set(StringUtils.utf8String(pageIdB).trim());

                return 0;
            }

    }

    @Override
    public int endSearchText(){
            synchronized (_lock) {

                // The native side is given only the handle, so this ends whatever search state is
                // tied to the open book.
                int errorCode = DfepubEndSearchTextV2(_processInfoHandle.get());

                if (errorCode == 0) {
                    return  0;
                } else {
                    return convertErrorCode(errorCode);
                }
            }

    }

    @Override
    public int getAbsolutelyPageAt(byte prevImgCompression, String offset, ByteArrayEx pagePixLine, IntEx pagePixSize, DifPageMeta pageMeta, IntEx pageMetaSize) {
        synchronized (_lock) {
            // The native function reports sizes as longs. They are narrowed back to int only after
            // the range check below.
            long[] pagePixSizeL = new long[1];
            long[] pageMetaSizeL = new long[1];
            byte[] offsetB = StringUtils.getBytes(StringUtils.withNullTerminator(offset), "UTF-8");

            if( offsetB.length == 0 )  return ERROR_100A;
            int offsetBLength = offsetB.length;

            // The caller's own array is handed to the native side to be filled in place. Its
            // capacity is announced through pagePixSize, not through the array's length.
            byte[] pagePixLineB = (pagePixLine == null) ? null : pagePixLine.get();
            if( pagePixSize != null ) pagePixSizeL[0] = pagePixSize.get();
            // The meta buffer is allocated fresh at the size given in pageMetaSize. It is passed
            // only when both the meta object and its size holder are present.
            byte[] pageMetaB = ((pageMeta == null) || (pageMetaSize == null)) ? null : new byte[pageMetaSize.get()];

            if(pageMetaSize != null ) pageMetaSizeL[0] = pageMetaSize.get();

            int errorCode = DfepubGetAbsolutelyPageAtV2(prevImgCompression, offsetB, offsetBLength, pagePixLineB, pagePixSizeL,
                                                      pageMetaB, pageMetaSizeL, _processInfoHandle.get());

            // The pixel holder is re-set only on success. It still refers to the same array that
            // the native call wrote into.
            if (errorCode == 0 && (pagePixLine != null) ) pagePixLine.set(pagePixLineB);
            if (errorCode == 0 && (pageMeta != null) ) {
                // The meta text ends where the native side stopped writing (the rest of the
                // caller-sized buffer stays zero), and the character reference for carriage return
                // is turned into a newline before it is parsed. A parse failure returns ERROR_100B and leaves both size
                // IntEx values unchanged.
                String value = StringUtils.utf8String(pageMetaB).trim().replace("&#13;", "\n");
                errorCode = pageMeta.parse( value );
                if ( errorCode != 0) return ERROR_100B;
            }

            // A reported size above Integer.MAX_VALUE cannot fit the IntEx holders. This check
            // runs even after a native error, so it can take precedence over the converted native
            // code.
            if(pagePixSizeL[0] > 0x7FFFFFFF
            || pageMetaSizeL[0] > 0x7FFFFFFF) return ERROR_101D;

            // The sizes are written back whether or not the native call succeeded; only a meta
            // parse failure or the overflow return above skips them.
            if( pagePixSize != null )  pagePixSize.set( (int)pagePixSizeL[0] );
            if( pageMetaSize != null ) pageMetaSize.set( (int)pageMetaSizeL[0] );

            if (errorCode != 0) {
                return convertErrorCode(errorCode);
            }

            return 0;
        }
    }

    @Override
    public int getAbsolutelyPageAtPageNo(byte prevImgCompression,
            String pageNo, ByteArrayEx pagePixLine, IntEx pagePixSize,
            DifPageMeta pageMeta, IntEx pageMetaSize) {

        final StringEx offsetEx = new StringEx();
        // The page number is first turned into an offset. Each of the two steps takes _lock on its
        // own, and the first nonzero code is returned unchanged.
        int result = cvCPageToOffset(pageNo, offsetEx);
        if (result != 0) {
            return  result;
        }

        result = getAbsolutelyPageAt(prevImgCompression,
                offsetEx.get(), pagePixLine, pagePixSize,
                pageMeta, pageMetaSize);
        if (result != 0) {
            return  result;
        }

        return 0;

    }

    @Override
    public int getBookInfo(String bookFilePath, DifBookInfo bookInfo, ByteArrayEx thumbnail, IntEx thumbnailSize) {
        synchronized (_lock) {
            byte[] bookFilePathB = StringUtils.getBytes(StringUtils.withNullTerminator(bookFilePath), "UTF-8");

            // An empty path yields ERROR_101B before any native call.
            if( bookFilePathB.length == 0 )  return ERROR_101B;
            int bookFilePathBLength = bookFilePathB.length;

            // The thumbnail array is the caller's own and is filled in place, with the capacity
            // taken from thumbnailSize.
            byte[] thumbnailB = (thumbnail == null) ? null : thumbnail.get();
            int[] thumbnailSizeInt = new int[1];
            if(thumbnailSize != null) thumbnailSizeInt[0] = thumbnailSize.get();

            int errorCode = DfepubGetBookInfoV2(bookFilePathB, bookFilePathBLength, bookInfo, thumbnailB, thumbnailSizeInt, _processInfoHandle.get());

            if (errorCode != 0)  return convertErrorCode(errorCode);

            if(thumbnail != null) thumbnail.set(thumbnailB);
            // On success the size holder receives the value the native side wrote, which may
            // differ from the capacity passed in.
            if(thumbnailSize != null) thumbnailSize.set(thumbnailSizeInt[0]);

            return 0;
        }
    }

    @Override
    public int getBookMetaData(DifBookMeta bookMeta, IntEx bookMetaSize) {
            synchronized (_lock) {

                // The buffer size comes from bookMetaSize, so a caller passing a non-null bookMeta
                // must also pass a non-null bookMetaSize.
                byte[] bookMetaB = (bookMeta == null) ? null : new byte[bookMetaSize.get()];

                int[] bookMetaBSizeInt = new int[1];
                if(bookMetaSize != null) bookMetaBSizeInt[0] = bookMetaSize.get();

                int errorCode = DfepubGetBookMetaDataV2(bookMetaB, bookMetaBSizeInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);


                if (bookMetaB != null) {
                    // The whole buffer is decoded without trimming before parsing. A parse failure
                    // returns ERROR_100F and leaves bookMetaSize untouched.
                    final int iResult = bookMeta.parse(StringUtils.utf8String(bookMetaB));
                    if (iResult != 0) return ERROR_100F;
                }

                if(bookMetaSize != null) bookMetaSize.set(bookMetaBSizeInt[0]);

                return 0;
            }
    }

    @Override
    public int getChapterList(List<DifChapterInfo> chapterList, IntEx chapterCount) {
            synchronized (_lock) {
                int[] chapterCountInt = chapterCount == null ? null : new int[]{chapterCount.get()};
                // First call: a null list asks the library only for the chapter count.
                // chapterCountInt[0] is read afterwards, so chapterCount has to be non-null.
                int errorCode = DfepubGetChapterListV2(null, chapterCountInt,_processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                // The list is sized with the count from the first call and then filled by the
                // second call.
                final DifChapterInfoList chapterInfoList = new DifChapterInfoList(chapterCountInt[0]);

                errorCode = DfepubGetChapterListV2(chapterInfoList, chapterCountInt,_processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if(chapterCount != null) chapterCount.set(chapterCountInt[0]);

                // Entries are appended to the caller's list without clearing it, and the loop uses
                // the count written by the second call.
                for (int i = 0; i < chapterCountInt[0]; i++) {
                    chapterList.add(chapterInfoList.get(i));
                }

                return 0;
            }
    }

    @Override
    public int getContentFileInfo(int kind, StringEx filePath, IntEx fileSize, DfepubFileSignInfo signInfo, DifPageStructureInfo pageEdge) {
            synchronized (_lock) {
                int[] fileSizeInt = new int[1];
                short[] baseSignCountS = new short[1];

                // The first call, with a null path buffer, writes the required path length into
                // fileSizeInt. The second call fills a buffer of exactly that length.
                int errorCode = DfepubGetContentFileInfoV2(kind, null, fileSizeInt, baseSignCountS, signInfo, pageEdge,_processInfoHandle.get());

                if(errorCode != 0) return convertErrorCode(errorCode);

                byte filePathB[] = new byte[fileSizeInt[0]];

                errorCode = DfepubGetContentFileInfoV2(kind, filePathB, fileSizeInt, baseSignCountS, signInfo, pageEdge,_processInfoHandle.get());


                if(errorCode != 0) return convertErrorCode(errorCode);

                if(filePath != null) filePath.set(StringUtils.utf8String(filePathB).trim());
                if(fileSize != null) fileSize.set(baseSignCountS[0]);

                return 0;
            }
    }

    @Override
    public int getContentFileInfoOfXhtml(int allRelocateIndex, StringEx filePath, DfepubFileSignInfo signInfo) {
            synchronized (_lock) {

                int[] fileSizeInt = new int[1];

                // Same two-call sizing as getContentFileInfo: a null buffer first to learn the
                // length, then a buffer of that length to receive the XHTML path.
                int errorCode = DfepubGetContentFileInfoOfXhtmlV2(allRelocateIndex, null, fileSizeInt, signInfo,_processInfoHandle.get());

                if(errorCode != 0) return convertErrorCode(errorCode);

                byte filePathB[] = new byte[fileSizeInt[0]];
                errorCode = DfepubGetContentFileInfoOfXhtmlV2(allRelocateIndex, filePathB, fileSizeInt, signInfo,_processInfoHandle.get());

                if(errorCode != 0) return convertErrorCode(errorCode);

                if(filePath != null) filePath.set(StringUtils.utf8String(filePathB).trim());

                return 0;
            }
    }

    @Override
    public int getDownloadFileList(StringEx infFileList, IntEx infFileListSize){
            synchronized (_lock) {

                // The buffer is sized from infFileListSize, so that holder must be non-null
                // whenever infFileList is.
                byte[] infFileListB = (infFileList == null) ? null : new byte[infFileListSize.get()];

                int infFileListInt[] = new int[1];
                if(infFileListSize!= null) infFileListInt[0] = infFileListSize.get();

                int errorCode = DfepubGetDownloadFileListV2(infFileListB, infFileListInt, _processInfoHandle.get());

                if (errorCode == 0) {
                    if(infFileList != null)infFileList.set(StringUtils.utf8String(infFileListB).trim());
                    if(infFileListSize != null)infFileListSize.set(infFileListInt[0]);
                } else {
                    return convertErrorCode(errorCode);
                }

                return 0;
            }
    }

    @Override
    public int getImageBestRate(DifSizeInfo displaySize, DifSizeInfo pageSize, DifSizeInfo pagePixSize,
            FloatEx vsizerate, FloatEx hsizerate, FloatEx vhaveRate) {

            synchronized (_lock) {
                // Each rate is seeded with the caller's value, and null holders send null arrays.
                // The three rates are copied back only on success.
                float[] vsizerateF = vsizerate == null ? null : new float[]{vsizerate.get()};
                float[] hsizerateF = hsizerate == null ? null : new float[]{hsizerate.get()};
                float[] vhaveRateF = vhaveRate == null ? null : new float[]{vhaveRate.get()};
                int errorCode = DfepubGetImageBestRateV2(displaySize, pageSize, pagePixSize,
                                                         vsizerateF,
                                                         hsizerateF,
                                                         vhaveRateF,
                                                         _processInfoHandle.get());

                if(errorCode == 0) {
                    if(vsizerate!= null) vsizerate.set(vsizerateF[0]);
                    if(hsizerate!= null) hsizerate.set(hsizerateF[0]);
                    if(vhaveRate!= null) vhaveRate.set(vhaveRateF[0]);
                } else {
                    return convertErrorCode(errorCode);
                }

                return 0;
            }
    }

    @Override
    public int getLogFilePath(StringEx logPath) {
            synchronized (_lock) {
                int[] logPathSizeInt = new int[1];

                // This call takes no book handle, so it does not depend on openBook. The first
                // call reports the path length, and the second fills the buffer.
                int errorCode = DfepubGetLogFilePath(null, logPathSizeInt);

                if(errorCode == 0) {
                    byte logPathB[] = new byte[logPathSizeInt[0]];
                    errorCode = DfepubGetLogFilePath(logPathB, logPathSizeInt);

                    if(errorCode != 0) return convertErrorCode(errorCode);
                    // logPath is dereferenced without a null check, so callers must pass a holder.
                    logPath.set(StringUtils.utf8String(logPathB).trim());

                } else {
                    return convertErrorCode(errorCode);
                }

                return 0;
            }

    }

    @Override
    public int getMarkerOffset(DifMarkerInfo markerInfo, StringEx markerOffset){
        // This method never touches the library or the lock. It copies the marker's start
        // position, and a null markerInfo leaves markerOffset untouched and still returns 0.
        if( markerInfo != null ) markerOffset.set( markerInfo.getStartPos() );

        return 0;
    }

    @Override
    public int getNavigationFileInfo(StringEx navigationFilePath, DfepubFileSignInfo navigationFileSignInfo){
            synchronized (_lock) {

                int[] navigationFilePathSizeInt = new int[1];

                // Two-call sizing again: the first call learns the navigation path length, and the
                // second fills the path. The sign-info object is passed to both calls.
                int errorCode = DfepubGetNavigationFileInfoV2(null, navigationFilePathSizeInt, navigationFileSignInfo, _processInfoHandle.get());

                if(errorCode == 0) {
                    byte navigationFilePathB[] = new byte[navigationFilePathSizeInt[0]];
                    errorCode = DfepubGetNavigationFileInfoV2(navigationFilePathB, navigationFilePathSizeInt, navigationFileSignInfo, _processInfoHandle.get());

                    if(errorCode != 0) return convertErrorCode(errorCode);
                    if(navigationFilePath != null) navigationFilePath.set(StringUtils.utf8String(navigationFilePathB).trim());
                } else {
                    return convertErrorCode(errorCode);
                }
            }
            return 0;
    }

    @Override
    public int getNextPlayingSoundObjectId(int kind, String objectId, ByteEx mediaType, IntEx offSet, StringEx playFileId){
            synchronized (_lock) {
                byte[] objectIdB = StringUtils.getBytes(StringUtils.withNullTerminator(objectId), "UTF-8");

                if( objectIdB.length == 0 )  return ERROR_1014;

                int objectIdBLength = objectIdB.length;
                // Every output is a fixed-size scratch array, and the file id gets a 97-byte
                // buffer whose length travels as an in/out value.
                byte[] mediaTypeB = new byte[1];
                int[] offSetInt = new int[1];
                byte[] playFileIdB = new byte[97];
                int[] playFileIdBLengthInt = new int[]{97};

                int errorCode = DfepubGetNextPlayingSoundObjectIdV2(kind, objectIdB, objectIdBLength,
                                                                    mediaTypeB,
                                                                    offSetInt,
                                                                    playFileIdB,
                                                                    playFileIdBLengthInt,
                                                                    _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if(mediaType != null)mediaType.set(mediaTypeB[0]);
                // On success the media type is always copied. The offset and file id are copied
                // only when that type is 1, so for any other type those holders keep their input
                // values.
                if(offSet != null && mediaTypeB[0] == 1)offSet.set(offSetInt[0]);
                if(playFileId != null && mediaTypeB[0] == 1)playFileId.set(StringUtils.utf8String(playFileIdB).trim());

                return 0;
            }
    }

    @Override
    public int getOpfFileInfo(List<String> opfFilePathList, List<DfepubFileSignInfo> opfFileSignInfoList) {
            synchronized (_lock) {
                int[] opfFilePathListSizeInt = new int[1];
                int[] opfFilePathListCountInt = new int[1];

                // The first call passes null for the byte buffer, the string array and the sign
                // list, and learns both the total byte size and the file count.
                int errorCode = DfepubGetOpfFileInfoV2(null, opfFilePathListSizeInt, null,
                                    null,
                                    opfFilePathListCountInt,
                                    _processInfoHandle.get());

                if(errorCode == 0) {
                    byte opfFilePathListB[] = new byte[opfFilePathListSizeInt[0]];

                    // 1回目の呼び出しで得た件数で確保する
                    int opfFileCount = opfFilePathListCountInt[0];
                    String[] opfFilePathStr = new String[opfFileCount];
                    DfepubFileSignInfoList opfFileSignInfo = new DfepubFileSignInfoList(opfFileCount);

                    errorCode = DfepubGetOpfFileInfoV2(opfFilePathListB, opfFilePathListSizeInt,
                                                             opfFilePathStr,
                                                             opfFileSignInfo,
                                                             opfFilePathListCountInt,
                                                             _processInfoHandle.get());

                    if(errorCode != 0) return convertErrorCode(errorCode);

                    // Paths are appended using the count from the first call, while the sign-info
                    // loop below uses the count the second call wrote back.
                    for( int i = 0; i < opfFileCount; i++ ) {
                        opfFilePathList.add( opfFilePathStr[i] );
                    }

                    // A null sign-info list ends the method once the paths have already been
                    // appended.
                    if( opfFileSignInfoList == null ) return 0;
                    for( int i = 0; i < opfFilePathListCountInt[0]; i++ ) opfFileSignInfoList.add( opfFileSignInfo.get(i) );

                } else {
                    return convertErrorCode(errorCode);
                }
            }

            return 0;
    }

    @Override
    public int getPageList(List<DifPageStructureInfo> pageStructureList, IntEx pageStructureCount) {
            synchronized (_lock) {

                int[] pageStructureCountInt = (pageStructureCount == null) ? null : new int[]{pageStructureCount.get()};

                // Two-call sizing for pages: a null list first to learn the count, then a list
                // built with that count. pageStructureCount must be non-null because its array is
                // read in between.
                int errorCode = DfepubGetPageListV2(null, pageStructureCountInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);


                final DifPageStructureInfoList pageList = new DifPageStructureInfoList(pageStructureCountInt[0]);


                errorCode = DfepubGetPageListV2(pageList, pageStructureCountInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if ( pageStructureCount != null ) pageStructureCount.set( pageStructureCountInt[0] );

                for(int i=0; i<pageStructureCountInt[0]; i++) {
                    pageStructureList.add( pageList.get( i ) );
                }

                return 0;
            }
    }

    @Override
    public int getPageTitle(String cpage, StringEx category) {
            synchronized (_lock) {

                // An empty page id returns ERROR_100E. Otherwise the title is fetched with two
                // calls, the first learning its byte length.
                byte[] cpageB = StringUtils.getBytes(StringUtils.withNullTerminator(cpage), "UTF-8");

                if( cpageB.length == 0 )  return ERROR_100E;
                int cpageBLength = cpageB.length;

                int[] categoryBLengthInt = new int[1];


                int errorCode = DfepubGetPageTitleV2(cpageB, cpageBLength, null, categoryBLengthInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                byte[] categoryB = new byte[categoryBLengthInt[0]];

                errorCode = DfepubGetPageTitleV2(cpageB, cpageBLength,
                                               categoryB,
                                               categoryBLengthInt,
                                               _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                // category is set without a null check, so callers must pass a holder.
                category.set(StringUtils.utf8String(categoryB).trim());

                return 0;
            }
    }

    @Override
    public int getRailBarList(List<DifPageStructureInfo> pageStructureList, IntEx pageStructureCount) {
            synchronized (_lock) {

                int[] pageStructureCountInt = (pageStructureCount == null) ? null : new int[]{pageStructureCount.get()};

                // Same two-step count-then-fill flow as getPageList, driven by a different native
                // function. Results are appended to the caller's list.
                int errorCode = DfepubGetRailBarListV2(null, pageStructureCountInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);


                final DifPageStructureInfoList pageList = new DifPageStructureInfoList(pageStructureCountInt[0]);

                errorCode = DfepubGetRailBarListV2(pageList, pageStructureCountInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if ( pageStructureCount != null ) pageStructureCount.set( pageStructureCountInt[0] );

                for(int i=0; i<pageStructureCountInt[0]; i++) {
                    pageStructureList.add( pageList.get( i ) );
                }

                return 0;
            }
    }

    @Override
    public String getRelativePath() {
        // A fixed path, with no native call involved.
        return "/epub";
    }

    @Override
    public int getRichContent(int index, String cid, String objectId, long offSet, StringEx xmlData) {
            synchronized (_lock) {

                byte[] cidB = StringUtils.getBytes(StringUtils.withNullTerminator(cid), "UTF-8");

                // An empty cid returns ERROR_1014, the same code that getNextPlayingSoundObjectId
                // and isExistRichContents use for their empty id checks.
                if( cidB.length == 0 )  return ERROR_1014;
                int cidBLength = cidB.length;

                byte[] objectIdB = StringUtils.getBytes(StringUtils.withNullTerminator(objectId), "UTF-8");

                if( objectIdB.length == 0 )  return ERROR_1012;
                int objectIdBLength = objectIdB.length;

                int[] xmlDataSizeInt = new int[1];

                // The first call passes null for the XML buffer to learn its byte length. The
                // second call repeats every argument with a buffer of that size.
                int errorCode = DfepubGetRichContentsV2(index, cidB, cidBLength, objectIdB, objectIdBLength, offSet, null, xmlDataSizeInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                byte[] xmlDataB = new byte[xmlDataSizeInt[0]];

                errorCode = DfepubGetRichContentsV2(index, cidB, cidBLength, objectIdB, objectIdBLength, offSet, xmlDataB, xmlDataSizeInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                // xmlData is set without a null check, so callers must pass a holder.
                xmlData.set(StringUtils.utf8String(xmlDataB).trim());

                return 0;
            }
    }

    @Override
    public int getRichContentFileInfo(int index, String cid, StringEx filePath, DfepubFileSignInfo signInfo) {
            synchronized (_lock) {

                int[] filePathBLengthInt = new int[1];

                byte[] cidB = StringUtils.getBytes(StringUtils.withNullTerminator(cid), "UTF-8");

                if( cidB.length == 0 )  return ERROR_1017;
                int cidBLength = cidB.length;

                // An empty cid returns ERROR_1017. The first call then learns the rich content
                // file path length, and the second fills it.
                int errorCode = DfepubGetRichContentFileInfoV2(index, cidB, cidBLength, null, filePathBLengthInt, signInfo, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                byte[] filePathB = new byte[filePathBLengthInt[0]];

                errorCode = DfepubGetRichContentFileInfoV2(index, cidB, cidBLength, filePathB, filePathBLengthInt, signInfo, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if(filePath!= null)filePath.set(StringUtils.utf8String(filePathB).trim());

                return 0;
            }
    }

    @Override
    public int getRichControlFileInfo(int index, String cid, StringEx fileDir, DfepubFileSignInfo signInfo) {
            synchronized (_lock) {

                int[] fileDirBLengthInt = new int[1];

                byte[] cidB = StringUtils.getBytes(StringUtils.withNullTerminator(cid), "UTF-8");

                if( cidB.length == 0 )  return ERROR_1016;
                int cidBLength = cidB.length;


                // Mirrors getRichContentFileInfo, with ERROR_1016 for an empty cid and the
                // control-file native function.
                int errorCode = DfepubGetRichControlFileInfoV2(index, cidB, cidBLength, null, fileDirBLengthInt, signInfo, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                byte[] fileDirB = new byte[fileDirBLengthInt[0]];

                errorCode = DfepubGetRichControlFileInfoV2(index, cidB, cidBLength, fileDirB, fileDirBLengthInt, signInfo, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if(fileDir != null)fileDir.set(StringUtils.utf8String(fileDirB).trim());

                return 0;
            }
    }

    @Override
    public int getRichObjectIdList(int index, List<String> objectIdList, DifPageStructureInfo offSet) {
            synchronized (_lock) {
                int[] objectIdListBSizeInt = new int[1];
                int[] objectIdListCountInt = new int[1];


                // The first call learns both the byte size of the id list and the number of ids.
                // The offSet structure is passed to both calls.
                int errorCode = DfepubGetRichObjectIdListV2(index, null, objectIdListBSizeInt,
                                                          null,
                                                          objectIdListCountInt,
                                                          offSet, _processInfoHandle.get());


                if (errorCode != 0) return convertErrorCode(errorCode);


                byte[] objectIdListB = new byte[objectIdListBSizeInt[0]];

                // 1回目の呼び出しで得た件数で確保する
                int objectIdCount = objectIdListCountInt[0];
                String[] objectIdList_strings = new String[objectIdCount];

                errorCode = DfepubGetRichObjectIdListV2(index, objectIdListB, objectIdListBSizeInt,
                                                      objectIdList_strings,
                                                      objectIdListCountInt, offSet, _processInfoHandle.get());


                if (errorCode != 0) return convertErrorCode(errorCode);

                // The ids are appended with the count from the first call, and the caller's list
                // is not cleared.
                for ( int i = 0; i < objectIdCount; i++ ) {
                    objectIdList.add( objectIdList_strings[i] );
                }

                return 0;
            }
    }

    @Override
    public int getSearchFileInfo(int kind, StringEx filePath, DfepubFileSignInfo signInfo) {
            synchronized (_lock) {

                int[] filePathBLengthInt = new int[1];

                // Two-call path sizing keyed by kind. A null filePath still runs both native calls
                // but discards the path.
                int errorCode = DfepubGetSearchFileInfoV2(kind, null, filePathBLengthInt, signInfo, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                byte[] filePathB = new byte[filePathBLengthInt[0]];

                errorCode = DfepubGetSearchFileInfoV2(kind, filePathB, filePathBLengthInt, signInfo, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if(filePath!= null)filePath.set(StringUtils.utf8String(filePathB).trim());

                return 0;
            }
    }

    @Override
    public int getSearchTextCurrentResult(DifSearchTextResultInfo searchTextResultInfo) {
            synchronized (_lock) {
            // The result structure is handed to the native side to be filled directly. Nothing is
            // copied on the Java side.
            int errorCode = DfepubGetSearchTextCurrentResultV2(searchTextResultInfo, _processInfoHandle.get());

            if (errorCode == 0) {
                return  0;
            } else {
                return convertErrorCode(errorCode);
            }
            }
    }

    @Override
    public int getTableOfContentsList(DifTableOfContentsInfoList tocInfoList, IntEx hierarchy) {
            synchronized (_lock) {
                // The table-of-contents list is filled by the native side in a single call. Only
                // the hierarchy value goes through an in/out array and is copied back on success.
                int[] hierarchyInt = (hierarchy == null) ? null : new int[]{hierarchy.get()};


                int errorCode = DfepubGetTableOfContentsListV2(tocInfoList, hierarchyInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if ( hierarchy != null ) hierarchy.set( hierarchyInt[0] );

                return 0;
            }
    }

    @Override
    public int getTailPage(ByteArrayEx pagePixLine, IntEx pagePixSize, DifPageMeta pageMeta, IntEx pageMetaSize) {
            synchronized (_lock) {

                int[] pagePixSizeInt  = new int[1];
                int[] pageMetaSizeInt = new int[1];

                // As in getAbsolutelyPageAt, the caller's pixel array is filled in place, with its
                // capacity taken from pagePixSize (0 when the holder is null).
                byte[] pagePixLineB = (pagePixLine == null) ? null : pagePixLine.get();

                pagePixSizeInt[0] = pagePixSize != null ? pagePixSize.get() : 0;

                byte[] pageMetaB = (((pageMeta == null) || (pageMetaSize == null)) ? null : new byte[pageMetaSize.get()]);
                pageMetaSizeInt[0] = pageMetaSize != null ? pageMetaSize.get() : 0;

                int errorCode = DfepubGetTailPageV2(pagePixLineB, pagePixSizeInt,
                                                          pageMetaB, pageMetaSizeInt,
                                                          _processInfoHandle.get());

    // The pixel holder is re-set before the error check, so this happens on failure too.
    if(pagePixLine != null ) pagePixLine.set(pagePixLineB);

    // Meta is parsed only after a successful native call. A parse failure returns ERROR_1009
    // before the sizes are written back.
    if(errorCode == 0 && pageMeta != null ) {
            errorCode = pageMeta.parse(StringUtils.utf8String(pageMetaB).trim());

            if(errorCode != 0) return ERROR_1009;
    }

    // Sizes are written back even when the native call failed. The converted error follows.
    if(pagePixSize != null )  pagePixSize.set(pagePixSizeInt[0]);
    if(pageMetaSize != null ) pageMetaSize.set(pageMetaSizeInt[0]);

     if (errorCode != 0) return  convertErrorCode(errorCode);

            return 0;
            }
    }

    @Override
    public int getThumbnail(String bookFilePath, ByteArrayEx thumbnail, IntEx thumbnailSize) {
            synchronized (_lock) {
                int[] thumbnailSizeInt = new int[1];

                byte[] bookFilePathB = StringUtils.getBytes(StringUtils.withNullTerminator(bookFilePath), "UTF-8");

                if( bookFilePathB.length == 0 )  return ERROR_1015;
                int bookFilePathBLength = bookFilePathB.length;

                byte[] thumbnailB = (thumbnail == null) ? null : thumbnail.get();
                // Capacity 0 is announced when no size holder is given. An empty book path returns
                // ERROR_1015 before any native call.
                thumbnailSizeInt[0] = (thumbnailSize == null) ? 0 : thumbnailSize.get();


                int errorCode = DfepubGetThumbnailV2(bookFilePathB, bookFilePathBLength,
                                                   thumbnailB, thumbnailSizeInt,
                                                   _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if ( thumbnail != null) thumbnail.set( thumbnailB );

                if ( thumbnailSize != null ) thumbnailSize.set( thumbnailSizeInt[0] );

                return 0;
            }
    }

    @Override
    public int getThumbnailFileInfo(int category, StringEx filePath, DfepubFileSignInfo signInfo, DifPageStructureInfo pageEdge) {
            synchronized (_lock) {

                int[] filePathSizeInt = new int[1];

                // Two-call path sizing keyed by category. signInfo and pageEdge are passed to both
                // calls.
                int errorCode = DfepubGetThumbnailFileInfoV2(category, null, filePathSizeInt, signInfo, pageEdge, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                byte[] filePathB = new byte[filePathSizeInt[0]];

                errorCode = DfepubGetThumbnailFileInfoV2(category, filePathB, filePathSizeInt, signInfo, pageEdge, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if(filePath != null) filePath.set(StringUtils.utf8String(filePathB).trim());

                return 0;
            }
    }

    @Override
    public int getTopPage(ByteArrayEx pagePixLine, IntEx pagePixSize, DifPageMeta pageMeta, IntEx pageMetaSize) {
            synchronized (_lock) {
                int[] pagePixSizeInt  = new int[1];
                int[] pageMetaSizeInt = new int[1];

                // Same in-place pixel buffer and fresh meta buffer as getTailPage, with the first
                // page fetched instead of the last.
                byte[] pagePixLineB = (pagePixLine == null) ? null : pagePixLine.get();
                pagePixSizeInt[0] = pagePixSize != null ? pagePixSize.get() : 0;
                byte[] pageMetaB = (((pageMeta == null) || (pageMetaSize == null)) ? null : new byte[pageMetaSize.get()]);
                pageMetaSizeInt[0] = pageMetaSize != null ? pageMetaSize.get() : 0;


                int errorCode = DfepubGetTopPageV2(pagePixLineB, pagePixSizeInt,
                                                 pageMetaB, pageMetaSizeInt,
                                                 _processInfoHandle.get());

		// As in getTailPage, the pixel holder is re-set and the sizes are copied regardless of the
		// native result. Only a meta parse failure, reported as ERROR_1008, skips the size copy.
		if(pagePixLine != null) pagePixLine.set(pagePixLineB);
		if(errorCode == 0 && pageMeta != null ) {
	            errorCode = pageMeta.parse(StringUtils.utf8String(pageMetaB).trim());

	            if(errorCode != 0) return ERROR_1008;
			}

		if ( pagePixSize != null ) pagePixSize.set(pagePixSizeInt[0]);
		if ( pageMetaSize != null ) pageMetaSize.set(pageMetaSizeInt[0]);

		if (errorCode != 0) return  convertErrorCode(errorCode);

                return 0;
            }
    }

    @Override
    public int getTotalFileCount(IntEx totalCount) {
            synchronized (_lock) {
                // The count is seeded from the holder and copied back only on success.
                int[] totalCountInt = (totalCount == null) ? null : new int[]{totalCount.get()};

                int errorCode = DfepubGetTotalFileCountV2(totalCountInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if(totalCount!=null) totalCount.set( totalCountInt[0] );

                return 0;
            }
    }

    @Override
    public int getTotalPageCount(IntEx totalCount){
            synchronized (_lock) {
                int[] totalCountInt = (totalCount == null) ? null : new int[]{totalCount.get()};

                // Same single in/out count pattern as getTotalFileCount, fetching the page count
                // instead.
                int errorCode = DfepubGetTotalPageCntV2(totalCountInt, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

		if(totalCount!=null) totalCount.set( totalCountInt[0] );

                return 0;
            }
    }

    @Override
    public int getVersionInfo(DifVersionInfo versionInfo) {
            synchronized (_lock) {
		// No handle is passed, so this works without an open book.
		int errorCode = DfepubGetVersionInfoV2(versionInfo);

		if (errorCode == 0) {
			return  0;
		} else {
			return convertErrorCode(errorCode);
		}
            }
    }

    /**
     * Reads the static flag shared by every instance, without taking _lock.
     */
    @Override
    public boolean isBootViewerStarted() { return _isBootViewerStarted; }

    @Override
    public boolean isDownloadInfoStarted() { return _isDownloadInfoStarted; }

    @Override
    public int isEqualUpdateDate(ByteEx updateController, ByteEx updatePage) {
            synchronized (_lock) {

                // Both flags are seeded from the holders and copied back only on success, and a
                // null holder sends null.
                byte[] updateControllerB = (updateController == null) ? null : new byte[]{updateController.get()};
                byte[] updatePageB = (updatePage == null) ? null : new byte[]{updatePage.get()};


                int errorCode = DfepubIsEqualUpdateDateV2(updateControllerB, updatePageB, _processInfoHandle.get());

                if (errorCode == 0) {
                    if(updateController != null)updateController.set( updateControllerB[0] );
                    if(updatePage != null)     updatePage.set( updatePageB[0] );
                } else {
                    return convertErrorCode(errorCode);
                }

                return 0;
            }
    }

    @Override
    public int isExistRichContents(int index, String cid, ByteEx checkResult) {
            synchronized (_lock) {

                // An empty cid returns ERROR_1014. The check result is a one-byte in/out array.
                byte[] cidB = StringUtils.getBytes(StringUtils.withNullTerminator(cid), "UTF-8");
                if(cidB.length == 0 )      return ERROR_1014;
                int cidBLength = cidB.length;

                byte[] checkResultB = (checkResult == null) ? null : new byte[]{checkResult.get()};

                int errorCode = DfepubIsExistRichContentsV2(index, cidB, cidBLength, checkResultB, _processInfoHandle.get());

                if (errorCode != 0) return convertErrorCode(errorCode);

                if(checkResult != null) checkResult.set(checkResultB[0]);

                return 0;
            }
    }

    @Override
    public int isLaunchableVersion(String exectype) {
            synchronized (_lock) {

                // An empty exectype returns ERROR_1019. The method has no output besides the
                // returned code.
                byte[] exectypeB = StringUtils.getBytes(StringUtils.withNullTerminator(exectype), "UTF-8");

                if( exectypeB.length == 0 )  return ERROR_1019;
                int exectypeBLength = exectypeB.length;


                int errorCode = DfepubIsLaunchableVersionV2(exectypeB, exectypeBLength, _processInfoHandle.get());
                if (errorCode != 0)  return convertErrorCode(errorCode);

                return 0;
            }
    }

    @Override
    public int isOpenBook(ByteEx checkResult) {
            synchronized (_lock) {

                // A single byte round-trips through the native call and is copied back only on
                // success.
                byte[] checkResultB = (checkResult == null) ? null : new byte[]{checkResult.get()};

                int errorCode = DfepubIsOpenBookV2(checkResultB, _processInfoHandle.get());

                if (errorCode == 0) {
                    if(checkResult != null)checkResult.set(checkResultB[0]);
                } else {
                    return convertErrorCode(errorCode);
                }

                return 0;
            }
    }

    /**
     * Compares against the converted form. For example, a raw native 2832 reaches callers as
     * 0x40182832 and matches here.
     */
    @Override
    public boolean isPageBufferSizeOver(int errCode)
    {
		return errCode == PAGE_BUFFER_SIZE_OVER;
    }

    @Override
    public boolean isPageBufferSizeOverForIV2(int errCode)
    {
        // Either the meta-buffer code or the image-buffer code counts as an overflow for this page
        // variant.
        return (errCode == PAGE_META_BUFFER_SIZE_OVER_FOR_IV2
        || errCode == PAGE_IMAGE_BUFFER_SIZE_OVER_FOR_IV2);
    }

    @Override
    public boolean isPageNoFound(int errCode)
    {
        // Matches the converted page-not-found code, as in the worked example in convertErrorCode.
        return errCode == PAGE_NOT_FOUND;
    }

    @Override
    public boolean isRichCapacityOver(int errCode)
    {
        // True for any of the three rich-capacity codes.
        return (errCode == RICH_CAPACITY_OVER_01
            || errCode == RICH_CAPACITY_OVER_02
            || errCode == RICH_CAPACITY_OVER_03);
    }

    @Override
    public int isSupportSearchFile(ByteEx checkResult) {
            synchronized (_lock) {

                // A single byte round-trips, as in isOpenBook.
                byte[] checkResultB = (checkResult == null) ? null : new byte[]{checkResult.get()};

                int errorCode = DfepubIsSupportSearchFileV2(checkResultB, _processInfoHandle.get());

                if (errorCode == 0) {
                    if(checkResult != null)checkResult.set(checkResultB[0]);
                } else {
                    return convertErrorCode(errorCode);
                }

                return 0;
            }

    }

    @Override
    public int isValidPreviewType(String previewType) {
            synchronized (_lock) {

                // An empty preview type returns ERROR_1018.
                byte[] previewTypeB = StringUtils.getBytes(StringUtils.withNullTerminator(previewType), "UTF-8");

                if( previewTypeB.length == 0 )  return ERROR_1018;
                int previewTypeBLength = previewTypeB.length;


                final int errorCode = DfepubIsValidPreviewTypeV2(previewTypeB, previewTypeBLength, _processInfoHandle.get());

                if (errorCode != 0)  return convertErrorCode(errorCode);

                return 0;
            }
    }

    @Override
    public int moveSearchTextCurrentAfter(ByteEx isMove) {
            synchronized (_lock) {

                // The moved flag is seeded from the holder and copied back only on success.
                byte[] isMoveB = (isMove == null) ? null : new byte[]{isMove.get()};

                int errorCode = DfepubMoveSearchTextCurrentAfterV2(isMoveB, _processInfoHandle.get());

                if (errorCode == 0) {
                    if(isMove != null)isMove.set(isMoveB[0]);
                } else {
                    return convertErrorCode(errorCode);
                }

                return 0;
            }
    }

    @Override
    public int mutualAuthentication() {
        synchronized (_lock) {
            int errorCode = 0;

            // The device id is encoded as Shift_JIS here, unlike the UTF-8 used elsewhere. An
            // empty result returns ERROR_1006.
            byte[] deviceIdB = StringUtils.getBytes(StringUtils.getDeviceId(), "SJIS");

            if( deviceIdB.length == 0 )  return ERROR_1006;

            // Step 1 fills both 16-byte buffers: the challenge to compare against, and the shared
            // key passed on to step 2.
            byte[] challengeB = new byte[RE_ENCRYPTION_KEY_LENGTH];
            byte[] sharedKeyB = new byte[RE_ENCRYPTION_KEY_LENGTH];

            // Neither step takes the book handle, so the exchange does not depend on an open book.
            errorCode = DfepubCStep1(deviceIdB, RE_ENCRYPTION_KEY_LENGTH, challengeB, RE_ENCRYPTION_KEY_LENGTH, sharedKeyB, RE_ENCRYPTION_KEY_LENGTH);

            if(errorCode != 0) {
                return convertErrorCode(errorCode);
            }

            // 共通鍵暗号化
            byte[] validCheckKey = CipherHelper.encryptBytes(
                    deviceIdB, CipherHelper.CipherKey.KEY3);

            // 暗号文チェック
            byte[] vck = null;
            // A ciphertext shorter than 16 bytes leaves vck null. Arrays.equals(null, challenge)
            // is then false, so the method returns ERROR_1007.
            if (validCheckKey.length >= RE_ENCRYPTION_KEY_LENGTH) {
                vck = new byte[RE_ENCRYPTION_KEY_LENGTH];
                System.arraycopy(validCheckKey, 0, vck, 0, vck.length);
            }
            // Only the first 16 bytes of the local ciphertext are compared. Any mismatch stops
            // before step 2 runs.
            if( !Arrays.equals(vck, challengeB) ) {
                // 検証エラー
                return ERROR_1007;
            }

            // 認証成功
            byte[] encryptKey = CipherHelper.encryptBytes(sharedKeyB, CipherHelper.CipherKey.KEY4);
            // Step 2 runs only after the challenge matched and receives the shared key encrypted
            // with the second cipher key.
            errorCode = DfepubCStep2(encryptKey, RE_ENCRYPTION_KEY_LENGTH);

            if(errorCode != 0) {
                return convertErrorCode(errorCode);
            }
        }

		return 0;
    }

    @Override
    public int openBook(String bookFilePath, String deviceId, short prevImgDpi, String main_pargm, String terlst_info,
            short monochrome, byte accessibility, byte rotate, String outerFrameHorizontalPos,
            String outerFrameVerticalPos, String outlineHorizontalPos, String fileKey) {

            synchronized (_lock) {

                int errorCode = 0;

                // The strings are checked in argument order, and the first empty one decides the
                // code. For example, a non-empty path with an empty device id returns ERROR_1001.
                byte[] bookFilePathB = StringUtils.getBytes(StringUtils.withNullTerminator(bookFilePath), "UTF-8");

                if( bookFilePathB.length == 0 ) return ERROR_1000;
                int bookFilePathBLength = bookFilePathB.length;

                byte[] deviceIdB = StringUtils.getBytes(StringUtils.withNullTerminator(deviceId), "UTF-8");

                if( deviceIdB.length == 0 ) return ERROR_1001;
                int deviceIdBLength = deviceIdB.length;

                byte[] main_pargmB = StringUtils.getBytes(StringUtils.withNullTerminator(main_pargm), "UTF-8");

                if( main_pargmB.length == 0 ) return ERROR_1002;
                int main_pargmBLength = main_pargmB.length;

                byte[] terlst_infoB = StringUtils.getBytes(StringUtils.withNullTerminator(terlst_info), "UTF-8");

                if( terlst_infoB.length == 0 ) return ERROR_101A;
                int terlst_infoBLength = terlst_infoB.length;

                byte[] outerFrameHorizontalPosB = StringUtils.getBytes(StringUtils.withNullTerminator(outerFrameHorizontalPos), "UTF-8");

                if( outerFrameHorizontalPosB.length == 0 ) return ERROR_1003;
                int outerFrameHorizontalPosBLength = outerFrameHorizontalPosB.length;

                byte[] outerFrameVerticalPosB = StringUtils.getBytes(StringUtils.withNullTerminator(outerFrameVerticalPos), "UTF-8");

                if( outerFrameVerticalPosB.length == 0 ) return ERROR_1004;
                int outerFrameVerticalPosBLength = outerFrameVerticalPosB.length;

                byte[] outlineHorizontalPosB = StringUtils.getBytes(StringUtils.withNullTerminator(outlineHorizontalPos), "UTF-8");

                if( outlineHorizontalPosB.length == 0 ) return ERROR_1005;
                int outlineHorizontalPosBLength = outlineHorizontalPosB.length;

                // The key is checked by char count, not byte count, so exactly 16 characters are
                // required. Any other length returns ERROR_101C.
                int keyValueLength = fileKey.length();
                if( keyValueLength != 16 ) return ERROR_101C;

		// プロセスハンドルを生成する
		long[] processInfoHandleOut = new long[1];
		// The current handle is passed in, and the native call writes the new one into the same
		// array slot.
		processInfoHandleOut[0] = _processInfoHandle.get();

                // The key is encoded with the platform default charset, while the char count is
                // passed as its length.
                errorCode = DfepubOpenBookV2(bookFilePathB, bookFilePathBLength,
                                           deviceIdB, deviceIdBLength, prevImgDpi,
                                           main_pargmB, main_pargmBLength, (short)3,
                                           terlst_infoB, terlst_infoBLength, monochrome, accessibility, rotate,
                                           outerFrameHorizontalPosB, outerFrameHorizontalPosBLength, outerFrameVerticalPosB, outerFrameVerticalPosBLength,
                                           outlineHorizontalPosB, outlineHorizontalPosBLength,
                                           fileKey.getBytes(), keyValueLength, processInfoHandleOut);


				// The handle is stored before the error check, so a failed open still replaces it
				// with whatever the native call left in the array.
				_processInfoHandle.set(processInfoHandleOut[0]);

                if (errorCode != 0) {
                    return convertErrorCode(errorCode);
                }

                return 0;
            }
    }

    /**
     * Writes the static flag shared by every instance, without synchronization.
     */
    @Override
    public void setBootViewerStarted(boolean started) {
        _isBootViewerStarted = started;
    }

    @Override
    public void setDownloadInfoStarted(boolean started) {
        _isDownloadInfoStarted = started;
    }

    @Override
    public int startSearchText(String searchKey, int kind){
            synchronized (_lock) {

                    // Keys longer than 100 characters skip the native call and fall through to
                    // ERROR_1000 after the lock is released.
                    if ( searchKey.length() <= 100 ) {
						SecureRandom rand = StringUtils.random;
						// The key is NUL-terminated before encoding. The length passed on is
						// the encoded byte count, without the NUL.
						byte[] searchKeyB = StringUtils.getBytes(searchKey.concat("\0"),"UTF-8");

                        if(searchKeyB.length == 0) return ERROR_1010;

                        // For example, "abc" encodes to 4 bytes including the NUL, so the length
                        // argument is 3.
                        int errorCode = DfepubStartSearchTextV2(searchKeyB, searchKeyB.length - 1, kind, _processInfoHandle.get());
                        if (errorCode != 0) return convertErrorCode(errorCode);

                        return 0;
                    }

        	}
        	return ERROR_1000;
    }

	// 以下DFEPUBのネイティブメソッド

	public native int DfepubCStep1( byte[] secretKey, int secretKeyLength, byte[] encryptedKey, int encryptedKeyLength,
									 					 	  byte[] scratchKey, int scratchKeyLength);
	/**
	 * Second half of the exchange run by mutualAuthentication. It takes the encrypted shared key
	 * and its fixed length.
	 */
	public native int DfepubCStep2( byte[] secretKey, int secretKeyLength);


	/**
	 * Native entry points follow one convention: byte arrays carry encoded strings with explicit
	 * lengths, one-element arrays carry in/out values, and the trailing long is the handle stored
	 * by openBook.
	 */
	public native int DfepubCheckContentFileV2(byte[] bookFileInfo,
										 		int bookFileInfoLength,
										 		byte[] pageValue,
										 		int pageValueLength,
										 		int[] totalCount,
										 		long handle);

	public native int DfepubCloseBookV2(long handle);

	public native int DfepubCvCPageToOffsetV2(byte[] cPage,
									    	   int cPageLength,
									    	   byte[] offset,
									    	   int offsetLength,
									    	   long handle);

	public native int DfepubCvOffsetToCPageV2(byte[] offset,
										       int offsetLength,
									    	   byte[] cPage,
									    	   int cPageLength,
									    		long handle);

	public native int DfepubEndSearchTextV2(long handle);

	/**
	 * Sizes here are long[] rather than int[], which is why getAbsolutelyPageAt range-checks them
	 * before narrowing.
	 */
	public native int DfepubGetAbsolutelyPageAtV2(byte imgCompression,
										    	   byte[] offset,
    											   int offsetLength,
    											   byte[] image,
    											   long[] imageLength,
										    	   byte[] meta,
										    	   long[] metaLength,
										    	   long handle);

	public native int DfepubGetBookInfoV2(byte[] bookFileInfo,
										   int bookFileInfoLength,
										   DifBookInfo bookInfo,
										   byte[] thumnail,
										   int[] thumnailLength,
										   long handle);

	public native int DfepubGetBookMetaDataV2(byte[] bookMetaData,
											   int[] bookMetaDataLength,
											   long handle);

	/**
	 * Called twice by getChapterList: once with a null list to report the count, once with a list
	 * sized to that count.
	 */
	public native int DfepubGetChapterListV2(DifChapterInfoList chapterList,
											int[] chapterListCount,
											long handle);

	public native int DfepubGetContentFileInfoOfXhtmlV2(int relocateIdx,
													 	  byte[] xhtmlFilePath,
													 	  int[] xhtmlFilePathLength,
													 	  DfepubFileSignInfo xhtmlFileSignInfo,
													 	  long handle);

	public native int DfepubGetContentFileInfoV2(int relocateIdx,
										 		  byte[] fileStructurePageNoPath,
										 		  int[] fileStructurePageNoPathLength,
										 		  short[] fileStructurePageNoSignCount,
										 		  DfepubFileSignInfo fileStructurePageNoSignInfo,
										 		  DifPageStructureInfo pageEdge,
										 		  long handle);

	public native int DfepubGetDownloadFileListV2(byte infFileList[], int infFileSize[], long handle);

	public native int DfepubGetImageBestRateV2(DifSizeInfo displaySize,
												  DifSizeInfo pageSize,
												  DifSizeInfo pagePixLineSize,
												  float[] vsizerate,
												  float[] hsizerate,
												  float[] vhaveRate,
												  long handle);

	public native int DfepubGetLogFilePath(byte[] logPath,
											int[] logPathSize);

	public native int DfepubGetNavigationFileInfoV2(byte[] mainFilePath,
										   		     int[] mainFilePathLength,
										   			 DfepubFileSignInfo mainSignInfo,
										   			 long handle);

	public native int DfepubGetNextPlayingSoundObjectIdV2(int categories,
											        	   byte[] playingSoundObjectId,
											        	   int playingSoundObjectIdLength,
											        	   byte[] mediaType,
											        	   int[] offset,
											        	   byte[] playFileId,
											        	   int[] playFileIdLength,
											        	   long handle);

	/**
	 * Accepts nulls for the byte buffer, string array and sign list on the sizing call made by
	 * getOpfFileInfo.
	 */
	public native int DfepubGetOpfFileInfoV2(byte[] opfFilePathList,
										   int[] opfFilePathListLength,
										   String[] opfFilePathStr,
										   DfepubFileSignInfoList opfFileSignInfo,
										   int[] opfFileCount,
										   long handle);

    public native int DfepubGetPageListV2(DifPageStructureInfoList pageStructureInfos,
											int[] pageStructureInfosCount,
											long handle);

    public native int DfepubGetPageTitleV2(byte[] pageValue,
										 	 int pageValueLength,
										 	 byte[] category,
										 	 int[] categoryLength,
										 	 long handle);

    public native int DfepubGetRailBarListV2(DifPageStructureInfoList pageStructureInfos,
											int[] pageStructureInfosCount,
											long handle);

	public native int DfepubGetRichContentFileInfoV2(int relocateIdx,
												   	   byte[] objectId,
												   	   int objectIdLength,
												   	   byte[] richFilePath,
												   	   int[] richFilePathLength,
												   	   DfepubFileSignInfo richFileSignInfo,
												   	   long handle);

	public native int DfepubGetRichContentsV2(int relocateIdx,
											    byte[] objectId,
											    int objectIdLength,
											    byte[] richObject,
											    int richObjectLength,
											    long offset,
											    byte[] xml,
											    int[] xmlLength,
											    long handle);

	public native int DfepubGetRichControlFileInfoV2(int relocateIdx,
													   byte[] objectId,
													   int objectIdLength,
													   byte[] richControlFilePath,
													   int[] richControlFilePathLength,
													   DfepubFileSignInfo richControlFileSignInfo,
													   long handle);

	public native int DfepubGetRichObjectIdListV2(int richKind,
												   byte[] richObjectIdList,
												   int[] richObjectIdListSize,
												   String[] richObjectIdList_strings,
												   int[] richObjectIdListCount,
												   DifPageStructureInfo pageEdge,
												   long handle);

	public native int DfepubGetSearchFileInfoV2(int relocateIdx,
										   		  byte[] searchFilePath,
										   		  int[] searchFilePathLength,
   										          DfepubFileSignInfo searchFileSignInfo,
										   		  long handle);

	public native int DfepubGetSearchTextCurrentResultV2(DifSearchTextResultInfo searchTextResultInfo,
										   		  long handle);

	public native int DfepubGetTableOfContentsListV2(DifTableOfContentsInfoList tableOfContentsList,
	                                                                int[] tableOfContentsCount,
	                                                                long handle);

	public native int DfepubGetTailPageV2(byte[] pagePixLine,
										   int[] pagePixSize,
	                                       byte[] pageMeta,
	                                       int[] pageMetaSize,
	                                       long handle);

	public native int DfepubGetThumbnailFileInfoV2(int category,
											   	     byte[] thumbnailFilePath,
											   	     int[] thumbnailFilePathLength,
											   	     DfepubFileSignInfo thumbnailSignInfo,
											   	     DifPageStructureInfo pageEdge,
											   	     long handle);

	public native int DfepubGetThumbnailV2(byte[] bookFileInfo,
	                                         int bookFileInfoLength,
	                                         byte[] thumbnail,
	                                         int[] thumbnailLength,
	                                         long handle);

	public native int DfepubGetTopPageV2(byte[] pagePixLine,
						     			  int[] pagePixSize,
						     			  byte[] pageMeta,
						     			  int[] pageMetaSize,
						     			  long handle);

	public native int DfepubGetTotalFileCountV2(int[] totalCount, long handle);

	public native int DfepubGetTotalPageCntV2(int[] totalCount, long handle);

	public native int DfepubGetVersionInfoV2(DifVersionInfo versionInfo);

	public native int DfepubIsEqualUpdateDateV2(byte[] updateController,
										    byte[] updatePage,
										    long handle);

	public native int DfepubIsExistRichContentsV2(int relocateIdx,
											  byte[] objectId,
											  int objectIdLength,
											  byte[] checkResult,
											  long handle);

	public native int DfepubIsLaunchableVersionV2(byte[] exectype,
										  int exectypeLength,
										  long handle);

	public native int DfepubIsOpenBookV2(byte[] checkResult, long handle);

	public native int DfepubIsSupportSearchFileV2(byte[] checkResult, long handle);

	public native int DfepubIsValidPreviewTypeV2(byte[] previewType,
										 int previewTypeLength,
										 long handle);

	public native int DfepubMoveSearchTextCurrentAfterV2(byte[] isMoved, long handle);

	/**
	 * The short freeze2 argument is always 3 from openBook, and openV2handle is a one-element
	 * in/out array for the handle.
	 */
	public native int DfepubOpenBookV2(byte[] bookFilePath,
								      	  int bookFilePathLength,
								      	  byte[] filekeyName,
								      	  int filekeyNameLength,
								      	  short prevImgDpi,
								      	  byte[] main_pargm,
								      	  int main_pargmLength,
								      	  short freeze2,
								      	  byte[] terminalInfo,
								      	  int terminalInfoLength,
								      	  short monochrome,
								      	  byte accessibility,
								      	  byte rotate,
								      	  byte[] outerFrameHorizontalPos,
								      	  int outerFrameHorizontalPosLength,
								      	  byte[] outerFrameVerticalPos,
								      	  int outerFrameVerticalPosLength,
								      	  byte[] outlineHorizontalPos,
								      	  int outlineHorizontalPosLength,
								      	  byte[] filekeyPlace,
								      	  int filekeyPlaceLength,
								      	  long[] openV2handle);

	/**
	 * The key length excludes the trailing NUL that startSearchText appends before encoding.
	 */
	public native int DfepubStartSearchTextV2(byte[] searchKey, int searchKeyLength, int relocateIdx, long handle);

}
