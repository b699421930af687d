/*
 * Immutable record of one character background box, unpacked from a flat int array: its text
 * number, bounding edges, a horizontal and a vertical radius for each corner, and a color with
 * alpha. Caption loading in SheetImgInfo fills one array with several such records and builds each
 * from its own offset.
 */
package jp.co.dalvozo.mecl;

public class SheetBgInfo {
    /**
     * Stride of one record in the flat array; it must equal the number of values the constructor
     * reads.
     */
    public static final int INT_MEMBER_NUM = 15;

    private final int textNo;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int radiusLeftTopX;
    private final int radiusLeftTopY;
    private final int radiusRightTopX;
    private final int radiusRightTopY;
    private final int radiusLeftBottomX;
    private final int radiusLeftBottomY;
    private final int radiusRightBottomX;
    private final int radiusRightBottomY;
    private final int bgColor;
    private final int bgAlpha;

    @Override
    public String toString() {
        return super.toString();
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRadiusLeftBottomX() {
        return radiusLeftBottomX;
    }

    public int getRadiusLeftBottomY() {
        return radiusLeftBottomY;
    }

    public int getRadiusLeftTopX() {
        return radiusLeftTopX;
    }

    public int getRadiusLeftTopY() {
        return radiusLeftTopY;
    }

    public int getRadiusRightBottomX() {
        return radiusRightBottomX;
    }

    public int getRadiusRightBottomY() {
        return radiusRightBottomY;
    }

    public int getRadiusRightTopX() {
        return radiusRightTopX;
    }

    public int getRadiusRightTopY() {
        return radiusRightTopY;
    }

    public int getRight() {
        return right;
    }

    public int getTextNo() {
        return textNo;
    }

    public int getTop() {
        return top;
    }

    /**
     * Reads fifteen consecutive ints starting at offset in field declaration order; with records
     * packed back to back, the second record starts at offset 15 and its bgColor sits at index 28.
     * The array must hold at least offset + 15 values.
     */
    public SheetBgInfo(int[] intInfo, int offset) {
        textNo = intInfo[offset];
        left = intInfo[offset + 1];
        top = intInfo[offset + 2];
        right = intInfo[offset + 3];
        bottom = intInfo[offset + 4];
        radiusLeftTopX = intInfo[offset + 5];
        radiusLeftTopY = intInfo[offset + 6];
        radiusRightTopX = intInfo[offset + 7];
        radiusRightTopY = intInfo[offset + 8];
        radiusLeftBottomX = intInfo[offset + 9];
        radiusLeftBottomY = intInfo[offset + 10];
        radiusRightBottomX = intInfo[offset + 11];
        radiusRightBottomY = intInfo[offset + 12];
        bgColor = intInfo[offset + 13];
        bgAlpha = intInfo[offset + 14];
    }

}
