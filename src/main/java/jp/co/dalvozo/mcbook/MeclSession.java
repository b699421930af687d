/*
 * Wraps one MeCL document engine and turns its exceptions into return codes or null results.
 * openDocument creates the engine and stores the display size and platform mode that
 * initializeDocument later passes to it; releaseMecl drops it, after which isOpened is false and
 * most methods return a neutral value without touching the engine. Engine calls are mostly made
 * while holding this object's monitor, and the alt-text search result is cached once under
 * findLock. A sheet is composed before its geometry is queried, as getTextRects shows by composing
 * a sheet before asking for its text rectangles.
 */
package jp.co.dalvozo.mcbook;

import android.graphics.Rect;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.ArrayList;

import jp.co.dalvozo.mecl.Bookform;
import jp.co.dalvozo.mecl.MeCL;
import jp.co.dalvozo.mecl.SheetInfo;
import jp.co.dalvozo.mecl.UnsupportedVersionException;
import jp.co.dalvozo.mecl.ViewerInfo;

public final class MeclSession {
    /**
     * Null until openDocument succeeds and again after releaseMecl; isOpened tests only this
     * field.
     */
    public MeCL mecl;
    /**
     * Height, width and platform mode are recorded by openDocument and reused by
     * initializeDocument.
     */
    public int displayHeight;
    public int displayWidth;
    public int platformMode;
    /**
     * Cache of findAllAlttext(true), filled on first use by getFindAlttextResults; null means not
     * computed yet.
     */
    public MeCL.FindAlttextResult[] alttextResults = null;
    /**
     * Guards only the filling of alttextResults, separately from this object's monitor.
     */
    public final Object findLock = new Object();
    public final ArrayList<Integer> pendingPositions = new ArrayList<>();
    /**
     * Built lazily from mecl by getViewerInfo and then reused.
     */
    public ViewerInfo viewerInfo;

    public MeclSession() {
    }

    /**
     * Registers a font file with the engine, passing -1, -1, 0, 0 for its four trailing
     * parameters; there is no isOpened check, so the engine must already be open.
     */
    public void addStorageFont(String path, String name, int startCid, int endCid, int type, int bold, int italic) {
        synchronized (this) {
            this.mecl.addStorageFont(path, name, startCid, endCid, type, bold, italic, -1, -1, 0, 0);
        }
    }

    /**
     * If the position lies inside the range of an alt-text result whose target command type is
     * MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_GAIJI, the lookup starts at that result's
     * alttextBeginTextNo instead; with a result covering 100..102 and alttextBeginTextNo 500,
     * position 101 is looked up as 500. Returns null when not opened or when the engine throws
     * IllegalStateException.
     */
    public String getTextByPosition(int sheetPosition, int directionPosition, int mergin, boolean fromHead) {
        if (!isOpened())
            return null;

        int textPosition = sheetPosition;
        MeCL.FindAlttextResult[] findAlttextResultArr = getFindAlttextResults();
        if (findAlttextResultArr != null) {
            int length = findAlttextResultArr.length;
            int i = 0;
            // Stops at the first matching result, so later overlapping results are ignored.
            while (true) {
                if (i >= length) {
                    break;
                }
                MeCL.FindAlttextResult findAlttextResult = findAlttextResultArr[i];
                if (findAlttextResult.targetCommandType == MeCL.FindAlttextResult.MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_GAIJI
                        && sheetPosition >= findAlttextResult.targetCommandBeginTextNo
                        && sheetPosition <= findAlttextResult.targetCommandEndTextNo) {
                    textPosition = findAlttextResult.alttextBeginTextNo;
                    break;
                }
                i++;
            }
        }
        MeCL mecl = this.mecl;
        try {
            if (fromHead) {
                return mecl.getTextByTextPosition(textPosition, directionPosition, mergin, true, fromHead);
            }
            return mecl.getTextByTextPosition(textPosition, directionPosition, mergin, true);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The null check and fill happen under findLock, so concurrent first callers query the engine
     * once; if the engine returns null, the next call queries again.
     */
    public MeCL.FindAlttextResult[] getFindAlttextResults() {
        if (!isOpened()) {
            return null;
        }
        synchronized(this.findLock) {
            if (this.alttextResults == null) {
                this.alttextResults = mecl.findAllAlttext(true);
            }
        }
        return this.alttextResults;
    }

    public void setMihirakiDisabled(int disabled) {
        if (!isOpened()) {
            return;
        }
        synchronized(this) {
            mecl.setDisableMihiraki(disabled);
        }
    }

    /**
     * Requires an opened engine, as there is no isOpened check here.
     */
    public int getUserId() {
        int userID;
        synchronized(this) {
            userID = mecl.getUserId();
        }
        return userID;
    }

    /**
     * Creates the ViewerInfo on the first call and returns the same instance afterwards; null when
     * not opened.
     */
    public ViewerInfo getViewerInfo() {
        if (!isOpened()) {
            return null;
        }
        if (this.viewerInfo == null) {
            synchronized (this) {
                this.viewerInfo = new ViewerInfo(this.mecl);
            }
        }
        return this.viewerInfo;
    }

    /**
     * Lays out the document with the size and platform mode stored by openDocument, so
     * openDocument must run first. Returns 0 when the engine reports 0, 1 for any other engine
     * result or an IllegalStateException, 2 for an IOException; other exceptions propagate.
     */
    public int initializeDocument() {
        synchronized (this) {
            try {
                if (mecl.initializeDoc(displayWidth, displayHeight, platformMode) == 0) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (IllegalStateException e) {
                return 1;
            } catch (Exception e) {
                // the native layer may throw IOException without declaring it
                if (e instanceof IOException) {
                    return 2;
                }
                throw e;
            }
        }
    }

    public boolean isOpened() {
        return mecl != null;
    }

    /**
     * Reports true when no engine is open, otherwise the engine's isMihiraki state.
     */
    public boolean isMihirakiMode() {
        if (!isOpened())
            return true;

        boolean result;
        synchronized (this) {
            result = mecl.isMihiraki();
        }
        return result;
    }

    /**
     * Releases the engine and clears the field under the monitor, so later calls see isOpened
     * false; a second call only sets the field to null again.
     */
    public void releaseMecl() {
        synchronized (this) {
            if (mecl != null) {
                mecl.release();
            }
            mecl = null;
        }
    }

    public void setReadingViewerType() {
        if (!isOpened())
            return;

        synchronized (this) {
            mecl.setViewerType(1);
        }
    }

    /**
     * Has no isOpened check and needs an opened engine.
     */
    public int getSheetCount() {
        synchronized (this) {
            return mecl.getSheetCount();
        }
    }

    /**
     * Composes the sheet containing the given text position; null when not opened or when
     * composition throws IllegalStateException.
     */
    public SheetInfo compositeSheetByTextNo(int textPosition) {
        if (!isOpened()) {
            return null;
        }
        SheetInfo sheetInfo = null;
        synchronized(this) {
            try {
                sheetInfo = mecl.compositeByTextNo(textPosition);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return sheetInfo;
    }

    /**
     * Engine failures here are printed and otherwise ignored.
     */
    public void updateDisplaySize(int width, int height) {
        if (!isOpened()) {
            return;
        }
        synchronized(this) {
            try {
                mecl.updateDisplaySize(width, height);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateBookform(Bookform bookform) {
        if (!isOpened()) {
            return;
        }
        synchronized(this) {
            try {
                mecl.updateBookform(bookform);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void enableCJK() {
        if (!isOpened())
            return;

        synchronized (this) {
            mecl.enableCJK();
        }
    }

    public void setCalcSpaceMultiplyingFactor(double factor) {
        if (!isOpened())
            return;

        synchronized (this) {
            mecl.setCalcSpaceMultiplyingFactor(factor);
        }
    }

    /**
     * The engine takes the file first, then offset and size. Returns 1 when the file is missing or
     * the engine is in the wrong state, and 0 both on success and when nothing is opened, so 0
     * alone does not prove the source was set.
     */
    public int setDataSource(int offset, int size, String file) {
        if (!isOpened())
            return 0;

        synchronized (this) {
            try {
                mecl.setDataSource(file, offset, size);
            } catch (FileNotFoundException e) {
                return 1;
            } catch (IllegalStateException e) {
                return 1;
            }
        }

        return 0;
    }

    public SheetInfo compositeSheetBySheetNo(int sheetNo) {
        if (!isOpened()) {
            return null;
        }

        SheetInfo sheetInfo = null;
        synchronized(this) {
            try {
                sheetInfo = mecl.compositeBySheetNo(sheetNo);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return sheetInfo;
    }

    /**
     * Passes positions straight to the engine and returns its result, 0 when not opened, and -1
     * when the engine throws IllegalStateException.
     */
    public int findText(String text, int textPosition, int[] positions, boolean forward, boolean wrap, boolean ignoreCase) {
        if (!isOpened())
            return 0;

        try {
            return mecl.findText(text, textPosition, positions, forward, wrap, ignoreCase);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Maps an x, y point to a text number, giving -1 when not opened or on engine failure.
     */
    public int getTextNoFromPos(int x, int y) {
        if (!isOpened()) {
            return -1;
        }
        int textNo = -1;
        synchronized(this) {
            try {
                textNo = mecl.getTextNoFromPos(x, y);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return textNo;
    }

    /**
     * Asks the engine for the rectangles of the text from..to, passing null as its last argument;
     * null when not opened or on failure.
     */
    public Rect[] getTextRangeArea(int from, int to, int size, int[] positions) {
        if (!isOpened()) {
            return null;
        }
        Rect[] areas = null;
        synchronized(this) {
            try {
                areas = mecl.getTextRangeArea(from, to, size, positions, null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return areas;
    }

    /**
     * The rectangles of the text range on the given sheet, which is composed first (text
     * rectangles are those of the composed sheet). Returns null when not opened.
     */
    public Rect[] getTextRects(int sheetNo, int from, int to, int[] positions) {
        if (!isOpened()) {
            return null;
        }
        // Holding the monitor across both calls keeps other synchronized calls on this object from
        // composing a different sheet in between; the nested synchronized blocks re-enter the same
        // monitor.
        synchronized(this) {
            compositeSheetBySheetNo(sheetNo);
            return getTextRangeArea(from, to, 0, positions);
        }
    }

    /**
     * Returns 0 on success, 3 for an invalid key, 2 for an IOException and 4 for an unsupported
     * version; other exceptions propagate, and on any failure mecl keeps its previous value. On
     * success it also applies the display size and platform media 0.
     */
    public int openDocument(String meclPath, int width, int height, int platform, String key) {
        // Stored before the engine is created, so these fields hold the new values even if
        // construction then fails.
        displayWidth = width;
        displayHeight = height;
        platformMode = platform;
        // An empty key and no key are treated the same.
        if (key != null && key.length() == 0)
            key = null;

        try {
            mecl = new MeCL(meclPath, null, width, height, platform, key);
        } catch (InvalidKeyException e) {
            return 3;
        } catch (Exception e) {
            // the native layer may throw these without declaring them
            if (e instanceof IOException) {
                return 2;
            }
            if (e instanceof UnsupportedVersionException) {
                return 4;
            }
            throw e;
        }
        updateDisplaySize(width, height);
        if (isOpened()) {
            synchronized (this) {
                mecl.setPlatformMedia(0);
            }
        }
        return 0;
    }

    /**
     * Converts an array of text positions in one engine call; null when not opened.
     */
    public int[] getV2TextPositionArray(int[] textPositions) {
        if (!isOpened())
            return null;

        synchronized (this) {
            return mecl.getV2TextPositionArray(textPositions);
        }
    }
}
