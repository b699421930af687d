/*
 * Per-character layout record unpacked from, and repacked into, a flat array of 21 ints: codes,
 * text number, position and size, color, pitch, font number, rotation and direction, an anchor id
 * and several zero-or-nonzero flags. The constructor and toIntArray use the same index order, so
 * new SheetCharInfo(c.toIntArray(), 0) reproduces every field of c. The fields are
 * package-private, so other classes in this package can read or change them directly as well as
 * through the getters.
 */
package jp.co.dalvozo.mecl;

public class SheetCharInfo {
    /**
     * Anchor attribute codes run from 0 to 7 in sequence, with ANCHOR_ATTR_TEXT_POSITION set apart
     * at 101.
     */
    public final static int ANCHOR_ATTR_LABEL = 1;
    public static final int ANCHOR_ATTR_NO_SUPPORT = 0;
    public static final int ANCHOR_ATTR_HTTP = 2;
    public static final int ANCHOR_ATTR_EMAIL = 3;
    public static final int ANCHOR_ATTR_TEL = 4;
    public static final int ANCHOR_ATTR_SMS = 5;

    public static final int ANCHOR_ATTR_AUDIO = 6;

    public static final int ANCHOR_ATTR_NOTE = 7;


    public static final int ANCHOR_ATTR_TEXT_POSITION = 101;

    /**
     * Length of one record, matching both the constructor's reads and the array toIntArray
     * returns.
     */
    public static final int INT_MEMBER_NUM = 21;

    int uniCode;
    int cidCode;
    int textNo;
    int posX;
    int posY;
    int charSizeW;
    int charSizeH;
    int color;
    int pitch;
    int bodyStart;
    int fNo;

    /**
     * The flag fields below are stored as ints; isNormal only tests whether they are zero.
     */
    int rotate;
    int textDir;
    int bRubyText;
    int bKentenText;
    int anchorID;
    int bNombre;
    int bHashira;
    int bCtrlChar;
    int bSetColorAnchor;
    int bOblique;

    /**
     * Lists all 21 fields by name in record order, inside braces.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ uniCode=").append(uniCode);
        sb.append(", cidCode=").append(cidCode);
        sb.append(", textNo=").append(textNo);
        sb.append(", posX=").append(posX);
        sb.append(", posY=").append(posY);
        sb.append(", charSizeW=").append(charSizeW);
        sb.append(", charSizeH=").append(charSizeH);
        sb.append(", color=").append(color);
        sb.append(", pitch=").append(pitch);
        sb.append(", bodyStart=").append(bodyStart);
        sb.append(", fNo=").append(fNo);
        sb.append(", rotate=").append(rotate);
        sb.append(", textDir=").append(textDir);
        sb.append(", bRubyText=").append(bRubyText);
        sb.append(", bKentenText=").append(bKentenText);
        sb.append(", anchorID=").append(anchorID);
        sb.append(", bNombre=").append(bNombre);
        sb.append(", bHashira=").append(bHashira);
        sb.append(", bCtrlChar=").append(bCtrlChar);
        sb.append(", bSetColorAnchor=").append(bSetColorAnchor);
        sb.append(", bOblique=").append(bOblique);
        sb.append(" }");
        return sb.toString();
    }

    /**
     * Builds a new 21-element array in the constructor's order; each indexN equals N, so uniCode
     * lands at 0 and bOblique at 20.
     */
    public int[] toIntArray() {
        int[] result = new int[INT_MEMBER_NUM];
        final int index0 = 0;
        final int index1 = index0 + 1;
        final int index2 = index1 + 1;
        final int index3 = index2 + 1;
        final int index4 = index3 + 1;
        final int index5 = index4 + 1;
        final int index6 = index5 + 1;
        final int index7 = index6 + 1;
        final int index8 = index7 + 1;
        final int index9 = index8 + 1;
        final int index10 = index9 + 1;
        final int index11 = index10 + 1;
        final int index12 = index11 + 1;
        final int index13 = index12 + 1;
        final int index14 = index13 + 1;
        final int index15 = index14 + 1;
        final int index16 = index15 + 1;
        final int index17 = index16 + 1;
        final int index18 = index17 + 1;
        final int index19 = index18 + 1;
        final int index20 = index19 + 1;
        result[index0] = uniCode;
        result[index1] = cidCode;
        result[index2] = textNo;
        result[index3] = posX;
        result[index4] = posY;
        result[index5] = charSizeW;
        result[index6] = charSizeH;
        result[index7] = color;
        result[index8] = pitch;
        result[index9] = bodyStart;
        result[index10] = fNo;
        result[index11] = rotate;
        result[index12] = textDir;
        result[index13] = bRubyText;
        result[index14] = bKentenText;
        result[index15] = anchorID;
        result[index16] = bNombre;
        result[index17] = bHashira;
        result[index18] = bCtrlChar;
        result[index19] = bSetColorAnchor;
        result[index20] = bOblique;
        return result;
    }

    public int getAnchorID() {
        return anchorID;
    }

    public int getBodyStart() {
        return bodyStart;
    }

    public int getCharSizeH() {
        return charSizeH;
    }

    public int getCharSizeW() {
        return charSizeW;
    }

    public int getCidCode() {
        return cidCode;
    }

    public int getColor() {
        return color;
    }

    public int getPitch() {
        return pitch;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getRotate() {
        return rotate;
    }

    public int getTextDir() {
        return textDir;
    }

    public int getTextNo() {
        return textNo;
    }

    public int getUniCode() {
        return uniCode;
    }

    public int getbCtrlChar() {
        return bCtrlChar;
    }

    public int getbHashira() {
        return bHashira;
    }

    public int getbKentenText() {
        return bKentenText;
    }

    public int getbNombre() {
        return bNombre;
    }

    public int getbOblique() {
        return bOblique;
    }

    public int getbRubyText() {
        return bRubyText;
    }

    public int getbSetColorAnchor() {
        return bSetColorAnchor;
    }

    public int getfNo() {
        return fNo;
    }

    /**
     * True only when the ruby, kenten, nombre, hashira and control-character flags are all zero;
     * bSetColorAnchor and bOblique do not affect the result.
     */
    public boolean isNormal() {
        return bRubyText == 0 && bKentenText == 0
                && bNombre == 0 && bHashira == 0 && bCtrlChar == 0;
    }

    /**
     * Reads 21 consecutive ints starting at offset; the array must hold at least offset + 21
     * values. For records packed back to back, record k starts at 21 * k, so the third record's
     * anchorID is at 42 + 15 = 57.
     */
    public SheetCharInfo(int[] intInfo, int offset) {
        uniCode = intInfo[offset];
        cidCode = intInfo[offset + 1];
        textNo = intInfo[offset + 2];
        posX = intInfo[offset + 3];
        posY = intInfo[offset + 4];
        charSizeW = intInfo[offset + 5];
        charSizeH = intInfo[offset + 6];
        color = intInfo[offset + 7];
        pitch = intInfo[offset + 8];
        bodyStart = intInfo[offset + 9];
        fNo = intInfo[offset + 10];
        rotate = intInfo[offset + 11];
        textDir = intInfo[offset + 12];
        bRubyText = intInfo[offset + 13];
        bKentenText = intInfo[offset + 14];
        anchorID = intInfo[offset + 15];
        bNombre = intInfo[offset + 16];
        bHashira = intInfo[offset + 17];
        bCtrlChar = intInfo[offset + 18];
        bSetColorAnchor = intInfo[offset + 19];
        bOblique = intInfo[offset + 20];
    }

}
