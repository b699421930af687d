/*
 * Static drawing helpers for book pages. drawNodoGradient paints a shaded vertical strip at the
 * horizontal centre of the page, and applyTextSettings copies text layout values from SheetParams
 * into a Bookform. The Paint and Rect are static and reused by every call, so drawing locks on
 * paint. A static initializer checks by reflection whether WebChromeClient has a public
 * getDefaultVideoPoster method and records the answer in hasVideoPoster.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.webkit.WebChromeClient;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mecl.Bookform;
import jp.co.dalvozo.mecl.SheetDrawUtils;

public final class NodoDrawHelper {
    /**
     * True only when the reflective lookup finds the method; a SecurityException or
     * NoSuchMethodException leaves it false.
     */
    public static final boolean hasVideoPoster;
    public static final Paint paint = new Paint();
    public static final Rect rect = new Rect();
    public static final Path path = new Path();
    public static Bitmap cachedBitmap = null;

    /**
     * Each colour pairs with the same index in gradientPositions. Edge colours are black and
     * centre colours white, both with alpha rising from 0x00 to 0x80, so the strip stays faint
     * until 0.8 of the way in.
     */
    public static final int[] gradientEdgeColors = {0x00000000, 0x20000000, 0x40000000, 0x80000000};
    public static final int[] gradientCenterColors = {0x00FFFFFF, 0x20FFFFFF, 0x40FFFFFF, 0x80FFFFFF};
    public static final float[] gradientPositions = {0f, 0.8f, 0.95f, 1f};


    static {
        boolean hasMethod = false;
        try {
            WebChromeClient.class.getMethod("getDefaultVideoPoster");
            hasMethod = true;
        }
        catch(SecurityException ex) {
        }
        catch(NoSuchMethodException ex) {
        }
        hasVideoPoster = hasMethod;
    }
    
    public static void drawNodoGradient(Context context, Canvas canvas, int width, int height, boolean doubleSheet, boolean isRightNodo, boolean isLeftNodo, final SheetDrawUtils.SheetDrawParams sheetDrawParams) {
        // paint and rect are shared static objects, so every change to them happens inside this
        // lock.
        synchronized(paint) {
            if (isRightNodo || isLeftNodo) {
                Resources resources = context.getResources();
                final int nodoThickness = resources.getDimensionPixelSize(R.dimen.mor_sheet_nodo_width);
                // The strip is nodoThickness wide and centred on width / 2 before getDrawPositionX
                // maps it; for example, width 1000 and thickness 40 give 480 to 520.
                rect.set(sheetDrawParams.getDrawPositionX(width / 2 - nodoThickness / 2), 0, sheetDrawParams.getDrawPositionX(width / 2 + nodoThickness / 2), height);
                // The gradient runs from the left edge to the centre, and MIRROR repeats it in
                // reverse on the right, so the darkest or brightest point is the centre line;
                // double sheets use the white colours.
                final LinearGradient gradient = new LinearGradient(rect.left, 0, rect.centerX(), 0, (doubleSheet ? gradientCenterColors : gradientEdgeColors), gradientPositions, Shader.TileMode.MIRROR);
                // reset clears anything a previous call left on the shared paint before the new
                // shader is set.
                paint.reset();
                paint.setShader(gradient);

                // With only one flag set, half the strip is kept (left half for right, right half
                // for left); with both set, the full strip is drawn.
                if (isRightNodo && !isLeftNodo) {
                    rect.right = rect.centerX();
                }
                else if (isLeftNodo && !isRightNodo) {
                    rect.left = rect.centerX();
                }

                canvas.drawRect(rect, paint);
            }
        }
    }
    
    /**
     * Copies the values one by one; characterSize is used for both height and width.
     */
    public static void applyTextSettings(final SheetParams sheetParams, final Bookform bookform) {
        bookform.setTextDir(sheetParams.direction);
        bookform.setbRuby(sheetParams.ruby);
        bookform.setDanNum(sheetParams.autoColumn);
        bookform.setfNoKanji(sheetParams.kanjiFont);
        bookform.setfNoKana(sheetParams.kanaFont);
        bookform.setfNoRoman(sheetParams.kanjiFont);
        bookform.setCharSizeH(sheetParams.characterSize);
        bookform.setCharSizeW(sheetParams.characterSize);
        bookform.setJiOkuri(sheetParams.characterFeed);
        bookform.setGyoOkuri(sheetParams.lineFeed);
        bookform.setCharColor(sheetParams.textColor);
        bookform.setPlaceHashira(sheetParams.placeHashira);
        bookform.setShowHashira(sheetParams.showHashira);
    }
}
