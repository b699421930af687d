/*
 * Draws one laid-out sheet onto an Android Canvas: background fills, images and video posters,
 * ruled lines, bordered rectangles, gaiji bitmaps, text glyphs and a pre-rasterized pixel layer.
 * Callers use the three public draw*Elements entry points. Each calls the private drawers in a
 * fixed order, so draw-order-1 lines and rectangles land under the characters and order-0 ones
 * over them. Sheet coordinates become canvas pixels through SheetDrawParams (scale, round, then
 * offset), and encoded image bytes come from a caller-supplied SheetDrawCallback. All calls share
 * static state: one Paint, Rect, RectF, radius array and dash array, used while the Paint's
 * monitor is held, plus link colours and mode flags set by the static setters.
 */
package jp.co.dalvozo.mecl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class SheetDrawUtils {
    /**
     * The single Paint reused by every drawer. Each user calls reset() inside
     * synchronized(sharedPaint) before configuring it. The scratch objects below (sharedRect,
     * sharedRectF, radii, dashIntervals) are touched only by code that already runs inside such a
     * block.
     */
    private static final Paint sharedPaint = new Paint();
    private static final Rect sharedRect = new Rect();
    private static final RectF sharedRectF = new RectF();

    /**
     * Eight corner radii in canvas pixels, stored as X,Y pairs: [0,1] left-top, [2,3] right-top,
     * [4,5] left-bottom, [6,7] right-bottom. drawBackground and drawRect fill it, then clampRadii
     * shrinks it.
     */
    private static final int[] radii = new int[ 8 ];
    /**
     * On and off lengths handed to DashPathEffect. drawRect fills it for style 3 (3×width on,
     * width off) and style 4 (width on, width off).
     */
    private static final float[] dashIntervals = new float[ 2 ];

    private static boolean disableLinkColor = false;
    private static boolean cjkEnabled = false;
    private static boolean honto = false;
    /**
     * Also writable through setFitPageSpreadCenterImageToScreen. When this or honto is true, a
     * spread-centre image or video in two-page view gets the whole view width instead of a centred
     * half.
     */
    public static boolean mFitPageSpreadCenterImageToScreen = false;

    /**
     * Latched to true the first time the int[] overload of Canvas.drawBitmap throws
     * NoSuchMethodError. From then on drawPixels always goes through fallbackBitmap.
     */
    private static boolean nativeDrawUnsupported = false;
    /**
     * Reused ARGB_8888 bitmap for that fallback path. It is enlarged by reconfigure or recreated
     * when a larger area is needed, and it is never shrunk.
     */
    private static Bitmap fallbackBitmap = null;

    /**
     * Colours picked by getLinkColor from a character's anchor ID. They stay 0 until setLinkColor
     * is called.
     */
    private static int linkColorPrimary;
    private static int linkColorSecondary;
    private static int linkColorTertiary;

    /**
     * Maps each RGB channel c to 255 − c and leaves alpha untouched, e.g. 0x20,0x40,0x80 becomes
     * 0xDF,0xBF,0x7F. It is applied whenever a draw call is asked to invert.
     */
    public static final ColorMatrix NEGA_MATRIX = new ColorMatrix( new float[] {
        -1f,  0f,  0f, 0f, 255f,
         0f, -1f,  0f, 0f, 255f,
         0f,  0f, -1f, 0f, 255f,
         0f,  0f,  0f, 1f,   0f
    } );

    /**
     * Maps sheet coordinates to canvas pixels by scaling, rounding, then adding the offset. width
     * and height bound the drawable area and size the rasterize buffer. E.g. scalingFactor 1.5 and
     * offsetX 10 turn posx 7 into round(10.5) = 11, then 21.
     */
    public static class SheetDrawParams {
        public int width;
        public int height;
        public int offsetX;
        public int offsetY;
        public float scalingFactor;

        /**
         * The defaults give an identity mapping: no offset, scale 1 and a zero-size drawable area.
         */
        public SheetDrawParams() {
            this.width = 0;
            this.height = 0;
            this.offsetX = 0;
            this.offsetY = 0;
            this.scalingFactor = 1.0f;
        }

        public int getDrawPositionX( int posx ) {
            return Math.round( posx * scalingFactor ) + offsetX;
        }

        public int getDrawPositionY( int posy ) {
            return Math.round( posy * scalingFactor ) + offsetY;
        }

        /**
         * Sizes are scaled and rounded but never offset. Because each value is rounded separately,
         * getDrawPositionX(a + w) can differ by one from getDrawPositionX(a) + getDrawSize(w).
         */
        public int getDrawSize( int size ) {
            return Math.round( size * scalingFactor );
        }

        public float getDrawSize( float size ) {
            return size * scalingFactor;
        }

        public void set( int width, int height, int offsetX, int offsetY, float scalingFactor ) {
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scalingFactor = scalingFactor;
        }

        @Override
        public String toString() {
            return "{ width=" + width + ", height=" + height +
                ", offsetX=" + offsetX + ", offsetY=" + offsetY +
                ", scalingFactor=" + scalingFactor + " }";
        }
    }

    /**
     * Lazily created singleton holding one int[] used to rasterize sheet or caption pixels.
     * Drawers lock the instance for the whole fill-and-blit sequence, so the array is not refilled
     * while it is being drawn.
     */
    public static class SharedBuffer {
        private static SharedBuffer sharedInstance = null;

        private int[] rasterizeBuffer = null;

        public static SharedBuffer getInstance() {
            if( sharedInstance == null ) {
                sharedInstance = new SharedBuffer();
            }

            return sharedInstance;
        }

        /**
         * The buffer only grows. A request no longer than the current array returns that same
         * array, which may be longer and may still hold earlier contents. A larger request
         * allocates a new zero-filled array of exactly that length. E.g. requests of 1000 then 800
         * both get the 1000-element array, and 1200 then allocates a new one.
         */
        public int[] getRasterizeBuffer( int length ) {
            if( rasterizeBuffer == null || rasterizeBuffer.length < length ) {
                rasterizeBuffer = null;
                rasterizeBuffer = new int[ length ];
            }

            return rasterizeBuffer;
        }
    }

    /**
     * Supplies encoded bytes, decoded here through BitmapUtils, for images, video posters and
     * gaiji; a null return means there is nothing to draw. drawAlternateImage is asked to paint a
     * placeholder in an image's rect when that image could not be drawn.
     */
    public interface SheetDrawCallback {
        byte[] getImageByteArray( SheetImgInfo imgInfo, int viewmode );
        byte[] getVideoPosterByteArray( SheetVideoInfo videoInfo );
        byte[] getGaijiByteArray( SheetGaijiInfo gaijiInfo );
        void drawAlternateImage( Canvas canvas, Rect rect, SheetDrawParams params );
    }

    /**
     * honto changes the spread-centre layout, the oblique skew values and the default gaiji
     * colour.
     */
    public static boolean isHonto() {
        return honto;
    }
    public static void setHonto( boolean hontoflag ) {
        honto = hontoflag;
    }

    public static void setFitPageSpreadCenterImageToScreen( boolean flag ) {
        SheetDrawUtils.mFitPageSpreadCenterImageToScreen = flag;
    }

    public static boolean isFitPageSpreadCenterImageToScreen() {
        return mFitPageSpreadCenterImageToScreen;
    }

    /**
     * リンク色の設定
     *
     * @param linkColor アンカーID 1, 7 の色
     * @param oLinkColor アンカーID 2 の色
     * @param dummyLinkcolor アンカーID 3～6 の色
     */
    public static void setLinkColor( int linkColor, int oLinkColor, int dummyLinkcolor ) {
        linkColorPrimary = linkColor;
        linkColorSecondary = oLinkColor;
        linkColorTertiary = dummyLinkcolor;
    }

    /**
     * リンク色の無効化
     *
     * @param disableFlag 無効にしたい場合true
     */
    public static void setDisableLinkColor( boolean disableFlag ) {
        disableLinkColor = disableFlag;
    }

    /**
     * CJK文字の描画を有効にする
     */
    public static void enableCJK() {
        // There is no matching disable call here. Once set, drawSheetInfoCharacters draws each
        // character with Canvas.drawText in addition to the rasterized pixel layer.
        cjkEnabled = true;
    }

    /**
     * Anchor IDs 1 and 7 map to the primary colour, 2 to the secondary and 3–6 to the tertiary;
     * any other ID keeps the passed colour. When disableLinkColor is true the passed colour is
     * always returned, whatever the ID.
     */
    private static int getLinkColor( int color, int anchorId ) {
        if ((disableLinkColor == true)) {
            return color;
        }
        // アンカーIDに応じたリンク色
        switch (anchorId) {
            case 1:
            case 7:
                return linkColorPrimary;
            case 2:
                return linkColorSecondary;
            case 3:
            case 4:
            case 5:
            case 6:
                return linkColorTertiary;
            default:
                break;
        }

        return color;
    }

    /**
     * Measures the advance width of spNo at text size 1000, so the result is in thousandths of the
     * font size. Vertical text always gets 1000 without measuring. The typeface comes from
     * setPaintTypeface, so of the style arguments only bBold changes the result.
     */
    public static int getPitch( int spNo, int glyphID, int chiptyp, boolean bVertical, boolean bBold, boolean bOblique, int italicPatch ) {
        if( bVertical == true ) {
            return 1000;
        } else {
            final Paint paint = sharedPaint;
            synchronized( paint ) {
            paint.reset();
            paint.setAntiAlias( true );
            paint.setTextSize( 1000 );
            setPaintTypeface( paint, spNo, glyphID, chiptyp, bVertical, bBold, bOblique, italicPatch );

            // The cast keeps only the low 16 bits of spNo, and a single char is measured.
            String text = new String( new char[] { (char)spNo } );

            float[] widths = new float[ 1 ];
            paint.getTextWidths( text, 0, 1, widths );

            // getTextWidths fills one advance for the single char, and rounding turns e.g. 556.4
            // into 556.
            return Math.round( widths[ 0 ] );
            }
        }
    }

    /**
     * Chooses only between Typeface.DEFAULT_BOLD and Typeface.DEFAULT, based on bBold. The glyph,
     * chip type, direction, oblique and italic arguments are not read here.
     */
    public static void setPaintTypeface( Paint paint, int spNo, int glyphID, int chiptyp, boolean bVertical, boolean bBold, boolean bOblique, int italicPatch ) {
        if( bBold == true ) {
            paint.setTypeface( Typeface.DEFAULT_BOLD );
        } else {
            paint.setTypeface( Typeface.DEFAULT );
        }
    }

    /**
     * 画像のクリップ矩形を取得する。
     *
     * @param imgInfo 画像情報
     * @param viewWidth ビューの幅
     * @param viewHeight ビューの高さ
     * @param mihiraki 見開き表示の場合true
     * @return クリップ矩形
     */
    public static Rect getSheetImageClipRect( SheetImgInfo imgInfo, int viewWidth, int viewHeight, boolean mihiraki ) {
        Rect rc = new Rect();
        // Fit modes 1–3 clip to the whole view or to one page of a spread. Every other mode clips
        // to the image's own position and size in sheet units.
        int fitmode = imgInfo.getFitmode();
        switch(fitmode) {
            case 1:
            case 2:
            case 3:
                if( mihiraki == true ) {
                    // A spread-centre image gets the whole view when honto or the fit-to-screen
                    // flag is set. Otherwise it gets the middle half: view width 1000 gives left
                    // 250 and right 750.
                    if( imgInfo.getSpreadPos() == 1 ) {
                        if( honto == true || mFitPageSpreadCenterImageToScreen == true ) {
                            rc = new Rect( 0, 0, viewWidth, viewHeight );
                        } else {
                            rc = new Rect( 0, 0, viewWidth/2, viewHeight );
                            rc.offset( viewWidth/4, 0 );
                        }
                    } else {
                        // Other spread images get a half-width page. View position 3 centres it
                        // (offset width/4), 1 moves it to the right half (offset width/2), and any
                        // other value keeps the left half.
                        rc.set( 0, 0, viewWidth/2, viewHeight );
                        switch( imgInfo.getViewPosition() ) {
                            case 3:
                                rc.offset( viewWidth/4, 0 );
                                break;
                            case 1:
                                rc.offset( viewWidth/2, 0 );
                                break;
                        }
                    }
                }
                else {
                    rc = new Rect( 0, 0, viewWidth, viewHeight );
                }
                break;
            default:
                rc.set(imgInfo.getImgPosX(),
                       imgInfo.getImgPosY(),
                       imgInfo.getImgPosX()+imgInfo.getWidth(),
                       imgInfo.getImgPosY()+imgInfo.getHeight());
                break;
        }

        return rc;
    }

    /**
     * Caption decorations of one image are layered the same way as a sheet. Order-1 lines and
     * rects, character backgrounds and gaiji go under the caption's pixel layer, and order-0 lines
     * and rects go on top of it.
     */
    public static void drawSheetImageCaptionElements( Canvas canvas, SheetInfo sheetInfo, int imgIndex, int viewWidth, int viewHeight, RangeColor[] colors, boolean invert, SheetDrawParams drawParams, SheetDrawCallback drawCallback ) {
        SheetImgInfo imgInfo = sheetInfo.getImgInfo( imgIndex );

        drawCaptionLinesOrder1( canvas, imgInfo, invert, drawParams );
        drawCaptionRectsByOrder( canvas, imgInfo, 1, invert, drawParams );
        drawCaptionCharBackgrounds( canvas, imgInfo, invert, drawParams );
        drawCaptionGaijis( canvas, imgInfo, invert, drawParams, drawCallback );
        drawCaptionPixels( canvas, sheetInfo, imgIndex, colors, false, invert, drawParams );
        drawCaptionLinesOrder0( canvas, imgInfo, invert, drawParams );
        drawCaptionRectsByOrder( canvas, imgInfo, 0, invert, drawParams );
    }

    /**
     * First of the two sheet passes. Its order puts frame fills at the bottom, then images whose
     * linetext is 2 for both view modes, video posters, order-1 lines and rectangles, and finally
     * character backgrounds, all under the text drawn by drawSheetForegroundElements.
     */
    public static void drawSheetBackgroundElements( Canvas canvas, SheetInfo sheetInfo, int viewWidth, int viewHeight, boolean invert, SheetDrawParams drawParams, SheetDrawCallback drawCallback ) {
        drawFrameBackgrounds( canvas, sheetInfo, invert, drawParams );
        drawAlternateImages( canvas, sheetInfo, viewWidth, viewHeight, 1, 2, drawParams, drawCallback );
        drawAlternateImages( canvas, sheetInfo, viewWidth, viewHeight, 2, 2, drawParams, drawCallback );
        drawVideos( canvas, sheetInfo, viewWidth, viewHeight, drawParams, drawCallback );
        drawLinesOrder1( canvas, sheetInfo, invert, drawParams );
        drawRectsByOrder( canvas, sheetInfo, 1, invert, drawParams );
        drawCharBackgrounds( canvas, sheetInfo, invert, drawParams );
    }

    /**
     * Second pass: pass-1 images, gaiji, characters, order-0 lines and rectangles, and last the
     * pass-0 images so they cover the text. The colour-only flags are passed as false, so every
     * gaiji and character is drawn.
     */
    public static void drawSheetForegroundElements( Canvas canvas, SheetInfo sheetInfo, int viewWidth, int viewHeight, RangeColor[] colors, boolean invert, SheetDrawParams drawParams, SheetDrawCallback drawCallback ) {
        drawAlternateImages( canvas, sheetInfo, viewWidth, viewHeight, 1, 1, drawParams, drawCallback );
        drawAlternateImages( canvas, sheetInfo, viewWidth, viewHeight, 2, 1, drawParams, drawCallback );
        drawSheetInfoGaijiImages( canvas, sheetInfo, colors, false, invert, drawParams, drawCallback );
        drawSheetInfoCharacters( canvas, sheetInfo, colors, false, invert, drawParams );
        drawLinesOrder0( canvas, sheetInfo, invert, drawParams );
        drawRectsByOrder( canvas, sheetInfo, 0, invert, drawParams );
        drawAlternateImages( canvas, sheetInfo, viewWidth, viewHeight, 1, 0, drawParams, drawCallback );
        drawAlternateImages( canvas, sheetInfo, viewWidth, viewHeight, 2, 0, drawParams, drawCallback );
    }

    public static void drawSheetInfoGaijiImages( Canvas canvas, SheetInfo sheetInfo, RangeColor[] colors, boolean colorGaiji, boolean invert, SheetDrawParams drawParams, SheetDrawCallback drawCallback ) {
        int gaijiCount = sheetInfo.getGaijiCount();
        Integer colorForGaiji;
        SheetGaijiInfo gaijiInfo;
        // For each gaiji, the first RangeColor whose range contains its text number replaces the
        // gaiji's own colour.
        for( int index = 0; index < gaijiCount; index++ ) {
            colorForGaiji = null;
            gaijiInfo = sheetInfo.getGaijiInfo( index );
            int textIndex = gaijiInfo.getTextNo();
            if( colors != null ) {
                for( int i = 0; i < colors.length; i++ ) {
                    // Ranges are inclusive at both ends and tested in array order, so when ranges
                    // overlap the first one wins.
                    if( textIndex >= colors[ i ].mStart && textIndex <= colors[ i ].mEnd ) {
                        colorForGaiji = Integer.valueOf( colors[ i ].mColor );
                        break;
                    }
                }
                // Gaiji outside every range are dropped only in colour-only mode. When colors is
                // null this check is never reached and every gaiji is drawn with its anchor-based
                // colour.
                if( colorForGaiji == null && colorGaiji == true ) {
                    continue;
                }
            }

            drawGaijiBitmap( canvas, gaijiInfo, invert, colorForGaiji, drawParams, drawCallback );
        }
    }

    /**
     * Characters are drawn in two layers. When CJK drawing is enabled, each character is drawn as
     * a glyph with the shared Paint. Then, in every case, the sheet's rasterized pixels are
     * fetched into the shared buffer and blitted over the canvas. colorChars limits output to
     * characters inside a colour range.
     */
    public static void drawSheetInfoCharacters( Canvas canvas, SheetInfo sheetInfo, RangeColor[] colors, boolean colorChars, boolean invert, SheetDrawParams drawParams ) {
        int sheetwidth = drawParams.width;
        int sheetheight = drawParams.height;
        int posx = drawParams.offsetX;
        int posy = drawParams.offsetY;
        float scaleFactor = drawParams.scalingFactor;

        int charCount = sheetInfo.getCharCount();

        if( cjkEnabled == true ) {

            for( int i = 0; i < charCount; i++ ) {
                SheetCharInfo charInfo = sheetInfo.getCharInfo( i );

                /* 描画対象外の文字は飛ばす */
                if( charInfo.bCtrlChar != 0 ) continue;

                int spNo = charInfo.uniCode;

                /* サロゲートは描画しない */
                if( spNo >= 0xD800 && spNo <= 0xDFFF ) continue;

                /* 描画位置を計算 */
                int x = Math.round( charInfo.posX * drawParams.scalingFactor ) + drawParams.offsetX;
                int y = Math.round( charInfo.posY * drawParams.scalingFactor ) + drawParams.offsetY;
                /* 文字サイズを描画サイズに変換 */
                int textSizeW = Math.round( charInfo.getCharSizeW() * drawParams.scalingFactor );
                int textSizeH = Math.round( charInfo.getCharSizeH() * drawParams.scalingFactor );

                // The Paint is reset for every character because size, stretch, skew, filter and
                // colour all change from one character to the next.
                final Paint p = sharedPaint;
                synchronized( p ) {
                p.reset();
                p.setAntiAlias( true );

                /* 文字色 */
                int color = charInfo.color;
                // A link colour replaces the character's own colour only when bSetColorAnchor is
                // 0.
                if(charInfo.bSetColorAnchor == 0) {
                    color = getLinkColor( color, charInfo.anchorID );
                }
                // Colours are kept as RGB, and OR-ing in the top byte makes them fully opaque,
                // e.g. 0x336699 becomes 0xFF336699.
                p.setColor( 0xFF000000 | color );

                /* 特殊色の場合はこっち */
                if( colors != null ) {
                    boolean colorChanged = false;
                    int textIndex = charInfo.getTextNo();
                    for( int j = 0; j < colors.length; j++ ) {
                        if( textIndex >= colors[ j ].mStart && textIndex <= colors[ j ].mEnd ) {
                            p.setColor( 0xFF000000 | colors[ j ].mColor );
                            colorChanged = true;
                            break;
                        }
                    }

                    // In colour-only mode a character is skipped unless some range matched it, and
                    // nombre and hashira characters are always skipped. The continue also leaves
                    // the synchronized block, which releases the Paint.
                    if( colorChars == true && (colorChanged == false || charInfo.bNombre != 0 || charInfo.bHashira != 0) ) {
                        continue;
                    }
                }

                if( invert == true ) {
                    // A new filter object is built per character, so glyph colours pass through
                    // the same RGB inversion as the other layers.
                    p.setColorFilter( new ColorMatrixColorFilter( NEGA_MATRIX ) );
                }

                /* 文字サイズ */
                p.setTextSize( textSizeH );
                // Horizontal stretch is width over height, e.g. a 12×16 character is drawn at size
                // 16 with scale 0.75.
                p.setTextScaleX( (float)textSizeW/ (float)textSizeH );
                int fontWeight = charInfo.fNo;

                // fNo is read as a weight, and 50 or more selects the bold typeface.
                setPaintTypeface( p, charInfo.uniCode, 0, fontWeight, charInfo.textDir != 0, fontWeight >= 50, false, 0 );

                /* 斜体 */
                if( charInfo.bOblique != 0 ) {
                    // The skew sign depends on whether bOblique is 2 or some other non-zero value.
                    // Both the sign and the magnitude differ between the honto and default modes.
                    if( isHonto() == false ) {
                        if( charInfo.bOblique == 2 ){
                            p.setTextSkewX( 0.17364818f );
                        }
                        else{
                            p.setTextSkewX( -0.17364818f );
                        }
                    }
                    else{
                        if( charInfo.bOblique == 2 ){
                            p.setTextSkewX( -0.20791169f );
                        }
                        else{
                        p.setTextSkewX( 0.20791169f );
                        }
                    }
                }

                /* 回転（0.1度単位） */
                if( charInfo.rotate != 0 ) {
                    canvas.save();
                    Matrix m = new Matrix();
                    m.postTranslate( -x, -y );
                    m.postRotate(-(float)charInfo.rotate/10 );
                    m.postTranslate(x, y);
                    // getMatrix returns a copy of the current transform. Concatenating it after
                    // the rotation keeps any scale or translation the caller already applied,
                    // which setMatrix would otherwise discard. The restore below undoes the
                    // change.
                    Matrix cm = canvas.getMatrix();
                    if( cm != null ) {
                        m.postConcat( cm );
                    }
                    canvas.setMatrix( m );
                }
                char[] buf = new char[] { (char)charInfo.uniCode };
                // drawText positions the baseline. ascent() is negative, so subtracting it moves
                // the baseline down and makes y the top of the glyph box.
                canvas.drawText( new String( buf ), x, y - p.ascent(), p );

                if( charInfo.rotate != 0 ) {
                    canvas.restore();
                }
                }
            }
        }
        // The pixel layer is drawn whether or not glyphs were drawn. The buffer needs width ×
        // height ints. getPixels receives the same scale, offset, colour ranges and colour-only
        // flag that drive the glyph loop.
        SharedBuffer sharedBuffer = SharedBuffer.getInstance();
        synchronized( sharedBuffer ) {
            int[] buffer = sharedBuffer.getRasterizeBuffer( sheetwidth * sheetheight );

            sheetInfo.getPixels( buffer, sheetwidth, sheetheight, posx, posy, scaleFactor, colors, colorChars );
            final Paint p = sharedPaint;
            synchronized( p ) {
                p.reset();
                if( invert == true ) {
                    p.setColorFilter( new ColorMatrixColorFilter( SheetDrawUtils.NEGA_MATRIX ) );
                }
                // The stride equals the sheet width and the blit starts at canvas (0, 0), because
                // the buffer already covers the whole drawable area with the offset applied.
                drawPixels( canvas, buffer, 0, sheetwidth, 0, 0, sheetwidth, sheetheight, true, p );
            }
        }
    }

    /* キャプションのピクセルを描画する */
    private static void drawCaptionPixels( Canvas canvas, SheetInfo sheetInfo, int imgIndex, RangeColor[] colors, boolean colorFlag, boolean invertFlag, SheetDrawParams drawParams ) {
        // Uses the same lock, buffer and blit sequence as the sheet pixel layer. The buffer is
        // sized from drawParams and filled by getCaptionPixels for this image index.
        int sheetwidth = drawParams.width;
        int sheetheight = drawParams.height;
        SharedBuffer sharedBuffer = SharedBuffer.getInstance();
        synchronized( sharedBuffer ) {
            int[] buffer = sharedBuffer.getRasterizeBuffer( sheetwidth * sheetheight );

            sheetInfo.getCaptionPixels( buffer, imgIndex );
            final Paint p = sharedPaint;
            synchronized( p ) {
                p.reset();
                if( invertFlag == true ) {
                    p.setColorFilter( new ColorMatrixColorFilter( SheetDrawUtils.NEGA_MATRIX ) );
                }
                drawPixels( canvas, buffer, 0, sheetwidth, 0, 0, sheetwidth, sheetheight, true, p );
            }
        }
    }

    /**
     * Caption gaiji get no range colour (null), so drawGaijiBitmap falls back to the anchor-based
     * colour for each of them.
     */
    private static void drawCaptionGaijis( Canvas canvas, SheetImgInfo imgInfo, boolean invertFlag, SheetDrawParams drawParams, SheetDrawCallback drawCallback ) {
        int gaijiCount = imgInfo.getCapGaijiCount();

        for( int index = 0; index < gaijiCount; index++ ) {
            drawGaijiBitmap( canvas, imgInfo.getCapGaijiInfo( index ), invertFlag, null, drawParams, drawCallback );
        }
    }

    /**
     * Decodes one gaiji, shrinks the bitmap if it is larger than the target in both dimensions,
     * tints it through a colour matrix and draws it into the scaled rectangle. The whole sequence
     * runs under the Paint lock because the same Paint draws the bitmap.
     */
    private static void drawGaijiBitmap( Canvas canvas, SheetGaijiInfo gaijiInfo, boolean invertFlag, Integer gaijiColor, SheetDrawParams drawParams, SheetDrawCallback drawCallback ) {
        final Paint p = sharedPaint;
        synchronized( p ) {
            int sheetwidth = drawParams.width;
            int sheetheight = drawParams.height;
            p.reset();
            p.setFilterBitmap( true );

            /* 外字のイメージ座標をスケーリング後の座標に変換 */
            Rect targetRect = new Rect(
                drawParams.getDrawPositionX( gaijiInfo.getPosX() ),
                drawParams.getDrawPositionY( gaijiInfo.getPosY() ),
                drawParams.getDrawPositionX( gaijiInfo.getPosX() + gaijiInfo.getWidth() ),
                drawParams.getDrawPositionY( gaijiInfo.getPosY() + gaijiInfo.getHeight() )
            );
            // Empty rectangles and those wholly outside width × height return before any bytes are
            // fetched. Right and bottom are tested with < 0, so a rect ending exactly at 0 still
            // counts as visible.
            if( targetRect.width() == 0 || targetRect.height() == 0 || targetRect.left >= sheetwidth || targetRect.top >= sheetheight || targetRect.right < 0 || targetRect.bottom < 0 ) {
                return;
            }

            byte[] data = (drawCallback != null) ? drawCallback.getGaijiByteArray( gaijiInfo ) : null;
            Bitmap bitmap = null;
            if( data != null ) {
                /* デコードに失敗した場合はサンプルサイズを倍にして再試行する */
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 1;

                // The sample sizes tried are 1, 2 and 4. If decoding still fails at 4, bitmap
                // stays null and nothing is drawn.
                while( true ) {
                    bitmap = BitmapUtils.decodeByteArray( data, 0, data.length, options );
                    if( bitmap != null ) {
                        break;
                    } else if( options.inSampleSize < 4 ) {
                        options.inSampleSize *= 2;
                    } else {
                        break;
                    }
                }
            }

            if( bitmap != null ) {
                // The bitmap is scaled only when it is larger in both width and height; otherwise
                // drawBitmap stretches it into targetRect. The original is recycled only when
                // scaling produced a replacement.
                if( bitmap.getWidth() > targetRect.width() && bitmap.getHeight() > targetRect.height() ) {
                    Bitmap scaledBitmap = BitmapUtils.createScaledBitmap( bitmap, targetRect.width(), targetRect.height() );
                    if( scaledBitmap != null ) {
                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }
                }

                final Rect parcel = new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
                // Colour priority is the range colour first, then the anchor-based colour. In
                // honto mode a gaiji with anchor ID 0 or less uses 0x000000 instead.
                int bitmapColor = (gaijiColor != null) ? gaijiColor : (!honto? gaijiInfo.getColorByAnchorID() :  gaijiInfo.getAnchorID() > 0 ? gaijiInfo.getColorByAnchorID() : 0x000000);
                float r = (bitmapColor >> 16) & 0xFF;
                float g = (bitmapColor >> 8) & 0xFF;
                float b = (bitmapColor) & 0xFF;

                // The matrix adds r, g and b to the matching channels, which tints rather than
                // replaces. With black (0, 0, 0) the bitmap is unchanged, and with 0xFF0000 every
                // red channel saturates to 255. When inverting, postConcat applies NEGA_MATRIX
                // after the tint.
                final ColorMatrix m = new ColorMatrix( new float[] {
                    1f, 0f, 0f, 0f, r,
                    0f, 1f, 0f, 0f, g,
                    0f, 0f, 1f, 0f, b,
                    0f, 0f, 0f, 1f, 0f
                } );
                if( invertFlag == true ) {
                    m.postConcat( NEGA_MATRIX );
                }
                final Paint paint = sharedPaint;
                paint.setColorFilter( new ColorMatrixColorFilter( m ) );
                canvas.drawBitmap( bitmap, parcel, targetRect, paint );

                // The decoded bitmap is recycled right after drawing. Gaiji are decoded again on
                // every call.
                bitmap.recycle();
            }
        }
    }

    /**
     * Frame, character and caption-character backgrounds differ only in which list they read, and
     * all three go through drawBackground.
     */
    private static void drawFrameBackgrounds( Canvas canvas, SheetInfo sheetInfo, boolean invertFlag, SheetDrawParams drawParams ) {
        int bgCount = sheetInfo.getFrameBgCount();

        for( int index = 0; index < bgCount; index++ ) {
            SheetBgInfo bgInfo = sheetInfo.getFrameBgInfo( index );

            drawBackground( canvas, bgInfo, invertFlag, drawParams );
        }
    }

    private static void drawCharBackgrounds( Canvas canvas, SheetInfo sheetInfo, boolean invertFlag, SheetDrawParams drawParams ) {
        int bgCount = sheetInfo.getCharBgCount();

        for( int index = 0; index < bgCount; index++ ) {
            SheetBgInfo bgInfo = sheetInfo.getCharBgInfo( index );

            drawBackground( canvas, bgInfo, invertFlag, drawParams );
        }
    }

    private static void drawCaptionCharBackgrounds( Canvas canvas, SheetImgInfo imgInfo, boolean invertFlag, SheetDrawParams drawParams ) {
        int bgCount = imgInfo.getCapCharBgCount();

        for( int index = 0; index < bgCount; index++ ) {
            SheetBgInfo bgInfo = imgInfo.getCapCharBgInfo( index );

            drawBackground( canvas, bgInfo, invertFlag, drawParams );
        }
    }

    /**
     * Fills a rectangle with elliptical corners that can differ per corner. drawRoundRect takes
     * only one radius pair, so the fill is drawn four times, each clipped to one quadrant around
     * the centre and using that corner's pair.
     */
    private static void drawBackground( Canvas canvas, SheetBgInfo bgInfo, boolean invertFlag, SheetDrawParams drawParams ) {
        final Paint p = sharedPaint;
        synchronized(  p ) {
            p.reset();
            p.setStyle( Paint.Style.FILL );
            /* bgAlphaは0～1000の値を持つので、0～255のアルファ値に変換 */
            int alpha = (bgInfo.getBgAlpha() * 255 / 1000) << 24;
            if( invertFlag == true ) {
                // Inversion flips only the RGB bits, e.g. 0x102030 becomes 0xEFDFCF, and keeps the
                // computed alpha.
                p.setColor( (bgInfo.getBgColor() ^ 0xFFFFFF) | alpha );
            } else {
                p.setColor( bgInfo.getBgColor() | alpha );
            }

            RectF rect = new RectF();
            rect.set(
                drawParams.getDrawPositionX( bgInfo.getLeft() ),
                drawParams.getDrawPositionY( bgInfo.getTop() ),
                drawParams.getDrawPositionX( bgInfo.getRight() ),
                drawParams.getDrawPositionY( bgInfo.getBottom() )
            );

            final int[] r = radii;
            r[ 0 ] = drawParams.getDrawSize( bgInfo.getRadiusLeftTopX() );
            r[ 1 ] = drawParams.getDrawSize( bgInfo.getRadiusLeftTopY() );
            r[ 2 ] = drawParams.getDrawSize( bgInfo.getRadiusRightTopX() );
            r[ 3 ] = drawParams.getDrawSize( bgInfo.getRadiusRightTopY() );
            r[ 4 ] = drawParams.getDrawSize( bgInfo.getRadiusLeftBottomX() );
            r[ 5 ] = drawParams.getDrawSize( bgInfo.getRadiusLeftBottomY() );
            r[ 6 ] = drawParams.getDrawSize( bgInfo.getRadiusRightBottomX() );
            r[ 7 ] = drawParams.getDrawSize( bgInfo.getRadiusRightBottomY() );

            /* 内側に合わせて半径を調節する */
            clampRadii( r, (int)rect.width(), (int)rect.height() );

            // Each save/clip/restore keeps one quadrant's clip from limiting the next draw. With
            // the same radii in all corners, the four passes cover the same area as one
            // drawRoundRect.
            canvas.save();
            canvas.clipRect( rect.left, rect.top, rect.centerX(), rect.centerY() );
            canvas.drawRoundRect( rect, r[ 0 ], r[ 1 ], p );
            canvas.restore();

            canvas.save();
            canvas.clipRect( rect.centerX(), rect.top, rect.right, rect.centerY() );
            canvas.drawRoundRect( rect, r[ 2 ], r[ 3 ], p );
            canvas.restore();

            canvas.save();
            canvas.clipRect( rect.left, rect.centerY(), rect.centerX(), rect.bottom );
            canvas.drawRoundRect( rect, r[ 4 ], r[ 5 ], p );
            canvas.restore();

            canvas.save();
            canvas.clipRect( rect.centerX(), rect.centerY(), rect.right, rect.bottom );
            canvas.drawRoundRect( rect, r[ 6 ], r[ 7 ], p );
            canvas.restore();
        }
    }

    /**
     * Lines carry a draw order: 0 is drawn after the text and 1 before it. Each filter walks the
     * whole list once, and lines with any other order are not drawn by these entry points.
     */
    private static void drawCaptionLinesOrder0( Canvas canvas, SheetImgInfo imgInfo, boolean invertFlag, SheetDrawParams drawParams ) {
        int lineCount = imgInfo.getCapLineCount();
        for( int index = 0; index < lineCount; index++ ) {
            SheetLineInfo lineInfo = imgInfo.getCapLineInfo( index );
            if( lineInfo.getDrawOrder() == 0 ) {
                drawLine( canvas, lineInfo, invertFlag, drawParams );
            }
        }
    }

    private static void drawLinesOrder0( Canvas canvas, SheetInfo sheetInfo, boolean invertFlag, SheetDrawParams drawParams ) {
        int lineCount = sheetInfo.getLineCount();
        for( int index = 0; index < lineCount; index++ ) {
            SheetLineInfo lineInfo = sheetInfo.getLineInfo( index );
            if( lineInfo.getDrawOrder() == 0 ) {
                drawLine( canvas, lineInfo, invertFlag, drawParams );
            }
        }
    }

    private static void drawCaptionLinesOrder1( Canvas canvas, SheetImgInfo imgInfo, boolean invertFlag, SheetDrawParams drawParams ) {
        int lineCount = imgInfo.getCapLineCount();

        for( int index = 0; index < lineCount; index++ ) {
            SheetLineInfo lineInfo = imgInfo.getCapLineInfo( index );

            if( lineInfo.getDrawOrder() == 1 ) {
                drawLine( canvas, lineInfo, invertFlag, drawParams );
            }
        }
    }

    private static void drawLinesOrder1( Canvas canvas, SheetInfo sheetInfo, boolean invertFlag, SheetDrawParams drawParams ) {
        int lineCount = sheetInfo.getLineCount();

        for( int index = 0; index < lineCount; index++ ) {
            SheetLineInfo lineInfo = sheetInfo.getLineInfo( index );

            if( lineInfo.getDrawOrder() == 1 ) {
                drawLine( canvas, lineInfo, invertFlag, drawParams );
            }
        }
    }

    /**
     * Same filtering for rectangles, with the order passed in. The entry points call it only with
     * 0 and 1.
     */
    private static void drawCaptionRectsByOrder( Canvas canvas, SheetImgInfo imgInfo, int order, boolean invertFlag, SheetDrawParams drawParams ) {
        int rectCount = imgInfo.getCapRectCount();

        for( int index = 0; index < rectCount; index++ ) {
            SheetRectInfo rectInfo = imgInfo.getCapRectInfo( index );

            if( rectInfo.getDrawOrder() == order ) {
                drawRect( canvas, rectInfo, invertFlag, drawParams );
            }
        }
    }

    private static void drawRectsByOrder( Canvas canvas, SheetInfo sheetInfo, int order, boolean invertFlag, SheetDrawParams drawParams ) {
        int rectCount = sheetInfo.getRectCount();

        for( int index = 0; index < rectCount; index++ ) {
            SheetRectInfo rectInfo = sheetInfo.getRectInfo( index );

            if( rectInfo.getDrawOrder() == order ) {
                drawRect( canvas, rectInfo, invertFlag, drawParams );
            }
        }
    }

    /**
     * Draws the images of one view mode that belong to one pass. Images with linetext 2 go to pass
     * 2, view-mode-2 images with align 0 go to pass 1, and every other image goes to pass 0. width
     * and height are the view size used for layout.
     */
    private static void drawAlternateImages( Canvas canvas, SheetInfo sheetInfo, int width, int height, int viewmode, int linetext, SheetDrawParams drawParams, SheetDrawCallback drawCallback ) {
        int imgCount = sheetInfo.getImgCount();

        for( int index = 0; index < imgCount; index++ ) {
            SheetImgInfo imgInfo = sheetInfo.getImgInfo( index );

            if( imgInfo.getViewmode() != viewmode ) continue;

            if( imgInfo.getLinetext() == 2 ) {
                if( linetext != 2 ) {
                    continue;
                }
            } else if( imgInfo.getViewmode() == 2 && imgInfo.getAlign() == 0 ) {
                if( linetext != 1 ) {
                    continue;
                }
            } else {
                if( linetext != 0 ) {
                    continue;
                }
            }

            // drawImage also returns true for images outside the drawable area, so they get no
            // placeholder. It returns false when no bytes came back or when every decode attempt
            // failed.
            if( drawImage( canvas, imgInfo, width, height, sheetInfo.isMihiraki(), drawParams, drawCallback, sheetInfo.isDisplayCentered() ) == false && drawCallback != null ) {
                drawCallback.drawAlternateImage( canvas, imgInfo.getImgRect(), drawParams );
            }
        }
    }

    /**
     * Decodes the bounds first to lay out the image, then decodes at a sample size suited to the
     * view. It draws the bitmap stretched into the scaled layout rect, clipped to the page region
     * from getSheetImageClipRect.
     */
    private static boolean drawImage( Canvas canvas, SheetImgInfo imgInfo, int viewWidth, int viewHeight, boolean mihiraki, SheetDrawParams drawParams, SheetDrawCallback drawCallback, boolean displayCentered ) {
        boolean drawSuccessed = false;
        byte[] data;
        data = (drawCallback != null) ? drawCallback.getImageByteArray( imgInfo, 0 ) : null;

        if( data != null ) {
            // 画像のサイズを確認
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. Those
            // sizes feed both the layout and the sample size.
            BitmapUtils.decodeByteArray( data, 0, data.length, options );
            Rect targetRect = imgInfo.getDrawRect();
            // 画像の表示範囲を計算
            if( targetRect == null ) {
                targetRect = calculateSheetImageDrawRect( imgInfo, viewWidth, viewHeight, mihiraki, options.outWidth, options.outHeight, displayCentered );
                imgInfo.setDrawRect( targetRect );
            }

            Rect _parcelRect = new Rect( drawParams.getDrawPositionX( targetRect.left ), drawParams.getDrawPositionY( targetRect.top ), drawParams.getDrawPositionX( targetRect.right ), drawParams.getDrawPositionY( targetRect.bottom ) );
            // 描画範囲内か
            if( _parcelRect.left < drawParams.width && _parcelRect.top < drawParams.height && _parcelRect.right >= 0 && _parcelRect.bottom >= 0 ) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = BitmapUtils.getBitmapSampleSize( options.outWidth, options.outHeight, viewWidth, viewHeight );
                /* Low Memory の場合はさらにサンプルサイズを倍 */
                if( BitmapUtils.isLowMemory() ) {
                    options.inSampleSize *= 2;
                }

                Bitmap bitmap = null;
                // Allows up to eight attempts, doubling the sample size after each failure;
                // starting from 2 that tries 2, 4, 8 and so on up to 256.
                for( int n = 0; n < 8; n++ ) {
                    bitmap = BitmapUtils.decodeByteArray( data, 0, data.length, options );
                    if( bitmap != null ) {
                        break;
                    } else {
                        /* 読み込めなかった場合、サンプルサイズを倍にして読み込む */
                        options.inSampleSize *= 2;
                    }
                }

                if( bitmap != null ) {
                    final Rect parcel = new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
                    // The clip is computed in sheet units, then mapped with the same scale and
                    // offset as the image. An image that overflows its half of a spread is
                    // therefore cut at the page edge.
                    Rect clipRect = getSheetImageClipRect( imgInfo, viewWidth, viewHeight, mihiraki );
                    if( clipRect == null ) {
                        clipRect = new Rect( 0, 0, viewWidth, viewHeight );
                    }

                    clipRect.set( drawParams.getDrawPositionX( clipRect.left ), drawParams.getDrawPositionY( clipRect.top ), drawParams.getDrawPositionX( clipRect.right ), drawParams.getDrawPositionY( clipRect.bottom ) );

                    canvas.save();
                    canvas.clipRect( clipRect );
                    final Paint p = sharedPaint;
                    synchronized( p ) {
                        p.reset();
                        p.setFilterBitmap( true );
                        // The source is the whole decoded bitmap and the destination is the scaled
                        // layout rect, so a subsampled decode is stretched back to the full layout
                        // size.
                        canvas.drawBitmap( bitmap, parcel, _parcelRect, p );
                    }
                    bitmap.recycle();
                    canvas.restore();
                    // ロードに成功した時点で代替画像でなくなる
                    drawSuccessed = true;
                } else {
                    drawSuccessed = false;
                }
            } else {
                // 描画範囲外
                drawSuccessed = true;
            }
        }
        return drawSuccessed;
    }

    /**
     * Places an image of the given original size in a region in sheet units. The region is the
     * image's own rect, or, for fit modes 1–3, the whole view or one page of a spread. The fit
     * mode then picks stretch, fit-to-width, fit-to-height or natural size, and x is centred or
     * aligned by view position. With imgInfo null, fit mode 2 with enlargement allowed is used.
     */
    public static Rect calculateSheetImageDrawRect( SheetImgInfo imgInfo, int viewWidth, int viewHeight, boolean mihiraki, int orignalWidth, int originalHeight, boolean displayCentered ) {
        Rect viewRect = new Rect( 0, 0, viewWidth, viewHeight );
        int fitmode;
        int bFitLarge;
        int viewPosition = 0;

        if( imgInfo != null ) {
            fitmode = imgInfo.getFitmode();
            bFitLarge = imgInfo.getbFitLarge();
            viewPosition = imgInfo.getViewPosition();
            viewRect.set( imgInfo.getImgRect() );
        } else {
            fitmode = 2;
            bFitLarge = 1;
        }
        int shiftx = 0;
        // 表示位置の指定がない場合は見開きとして扱わない
        if( viewPosition == 0 ) mihiraki = false;
        // ページフィットさせる場合の表示領域を設定する
        if( fitmode == 1 ||
            fitmode == 2 ||
            fitmode == 3 ) {
            // The page halves mirror getSheetImageClipRect, but the horizontal shift is kept in
            // shiftx and added at the end instead of being placed in viewRect. View position 1
            // shifts by half the width and 3 by a quarter.
            if( mihiraki == true ) {
                if( imgInfo.getSpreadPos() == 1 ) {
                    if( honto == true || mFitPageSpreadCenterImageToScreen == true ) {
                        viewRect.set( 0, 0, viewWidth, viewHeight );
                    } else {
                        viewRect.set( 0, 0, viewWidth/2, viewHeight );
                        shiftx = viewWidth/4;
                    }
                } else {
                    viewRect.set( 0, 0, viewWidth/2, viewHeight );
                    switch( viewPosition ) {
                        case 1:
                            shiftx = viewWidth/2;
                            break;
                        case 3:
                            shiftx = viewWidth/4;
                            break;
                    }
                }
            } else {
                viewRect.set( 0, 0, viewWidth, viewHeight );
            }
        }

        // A ratio above 1 means the image is larger than the region; e.g. 2000×1000 in a 1000×1000
        // region gives ratioW 2 and ratioH 1.
        float ratioW =  (float)orignalWidth/ (float)viewRect.width();
        float ratioH =  (float)originalHeight/ (float)viewRect.height();
        float ratio = 0.0f;
        int fitmodetoused = 0;

        // Modes 0, 1 and 4 stretch (result 1). Modes 2, 5 and 7 fit inside by the larger ratio,
        // where 2 fills the width and 3 fills the height. Modes 3 and 6 cover by the smaller
        // ratio. Any other mode stays 0, natural size. E.g. 2000×1000 in mode 2 fills the width: h
        // = 1000/2 = 500 and y = 250.
        switch( fitmode ) {
            case 0:
            case 1:
            case 4:
                fitmodetoused = 1;
                break;
            case 2:
            case 5:
            case 7:
                if( ratioW >= ratioH ){
                    fitmodetoused = 2;
                    ratio = ratioW;
                } else {
                    fitmodetoused = 3;
                    ratio = ratioH;
                }
                // 拡大しない場合は元の大きさのまま
                if( bFitLarge == 0 && ((orignalWidth < viewRect.width()) && (originalHeight < viewRect.height())) ) {
                    fitmodetoused = 0;
                }
                break;

            case 3:
            case 6:
                if( ratioW < ratioH ) {
                    fitmodetoused = 2;
                    ratio = ratioW;
                } else {
                    fitmodetoused = 3;
                    ratio = ratioH;
                }
                // 拡大しない場合は元の大きさのまま
                if( bFitLarge == 0 && ((orignalWidth < viewRect.width()) || (originalHeight < viewRect.height())) ) {
                    fitmodetoused = 0;
                }
                break;
        }
        int _w = 0;
        int _h = 0;
        int _x = 0;
        int _y = 0;
        switch( fitmodetoused ) {
            case 1:
                // For stretch modes other than 0 with bFitLarge not 1, each dimension smaller than
                // the region keeps its original size and is centred. A larger dimension is clamped
                // to the region. Fit mode 0, or bFitLarge 1, fills the region exactly.
                if( bFitLarge != 1 && fitmode != 0 ) {
                    if( orignalWidth < viewRect.width() ) {
                        _w = orignalWidth;
                        if( displayCentered == true ) {
                            _x = getViewPositionOffset( viewPosition, viewRect, _w );
                        } else {
                            _x = (viewRect.width() - _w)/2;
                        }
                    } else {
                        _w = viewRect.width();
                        _x = 0;
                    }
                    if( originalHeight < viewRect.height() ) {
                        _h = originalHeight;
                        _y = (viewRect.height() - _h)/2;
                    } else {
                        _h = viewRect.height();
                        _y = 0;
                    }
                } else {
                    _w = viewRect.width();
                    _h = viewRect.height();
                    _x = 0;
                    _y = 0;
                }
                break;
            case 2:
                // Fit-to-width keeps x at 0 and centres vertically. Fit-to-height below keeps y at
                // 0 and places x by displayCentered.
                _w = viewRect.width();
                _h = (int) (originalHeight/ratio);
                _y = (viewRect.height() - _h)/2;
                break;
            case 3:
                _w = (int) (orignalWidth/ratio);
                _h = viewRect.height();
                if( displayCentered ) {
                    _x = getViewPositionOffset( viewPosition, viewRect, _w );
                } else {
                    _x = (viewRect.width() - _w)/2;
                }
                break;
            default:
                _w = orignalWidth;
                _h = originalHeight;
                if( displayCentered == true ) {
                    _x = getViewPositionOffset( viewPosition, viewRect, _w );
                } else {
                    _x = (viewRect.width() - _w)/2;
                }
                _y = (viewRect.height() - _h)/2;
                break;
        }
        Rect outputRect = new Rect( 0, 0, _w, _h );
        // The result is offset by the region origin, the alignment offset and the spread shift.
        // E.g. a 500-wide half-page at view position 1 is moved right by 500.
        outputRect.offset( viewRect.left + _x + shiftx, viewRect.top + _y );
        return outputRect;
    }

    /**
     * Gives the x offset inside the region: view position 1 aligns left, 2 aligns right, 3
     * centres, and any other value aligns left. E.g. a 600-wide image in a 1000-wide region gets
     * 0, 400 or 200.
     */
    private static int getViewPositionOffset( int viewPosition, Rect viewRect, int width ) {
        int offset = 0;

        switch( viewPosition ) {
            case 1:
                offset = 0;
                break;

            case 2:
                offset = viewRect.width() - width;
                break;

            case 3:
                offset = (viewRect.width() - width)/2;
                break;
        }
        return offset;
    }

    // 動画のポスタ描画
    private static boolean drawVideoPoster( Canvas canvas, SheetVideoInfo videoInfo, int viewwidth, int viewheight, boolean mihiraki, SheetDrawParams drawParams, SheetDrawCallback drawCallback ) {
        // Unlike drawImage, the region comes straight from the video's scaled position and size,
        // in canvas pixels. The poster is scaled uniformly to fit inside it and centred.
        boolean drawSuccessed = false;
        byte[] data;

        data = (drawCallback != null) ? drawCallback.getVideoPosterByteArray( videoInfo ) : null;

        if( data != null ) {
            // 画像のサイズを確認
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapUtils.decodeByteArray( data, 0, data.length, options );
            // 画像の表示範囲を計算
            int shiftx = drawParams.getDrawPositionX( videoInfo.getPosX() );
            int top = drawParams.getDrawPositionY( videoInfo.getPosY() );
            int regionwidth = drawParams.getDrawSize( videoInfo.getWidth() );
            int regionheight = drawParams.getDrawSize( videoInfo.getHeight() );

            // In a spread, a centre video either spans the full view width from x 0 or is centred
            // horizontally at its own width. viewwidth is used directly, without drawParams
            // scaling.
            if( mihiraki == true && videoInfo.getSpreadPos() == 1 ) {
                if( honto == true || mFitPageSpreadCenterImageToScreen == true ) {
                    shiftx = 0;
                    regionwidth = viewwidth;
                } else {
                    shiftx = (viewwidth - regionwidth)/2;
                }
            }

            // 描画範囲内か
            if( shiftx < drawParams.width && top < drawParams.height && shiftx + regionwidth >= 0 && top + regionheight >= 0 && regionwidth > 0 && regionheight > 0 ) {
                options.inJustDecodeBounds = false;
                // The sample size targets the region rather than the whole view, so a small video
                // area decodes a smaller bitmap.
                options.inSampleSize = BitmapUtils.getBitmapSampleSize( options.outWidth, options.outHeight, regionwidth, regionheight );
                /* Low Memory の場合はさらにサンプルサイズを倍 */
                if( BitmapUtils.isLowMemory() ) {
                    options.inSampleSize *= 2;
                }

                Bitmap bitmap = null;
                for( int n = 0; n < 8; n++ ) {
                    bitmap = BitmapUtils.decodeByteArray( data, 0, data.length, options );
                    if( bitmap != null ) {
                        break;
                    } else {
                        /* 読み込めなかった場合、サンプルサイズを倍にして読み込む */
                        options.inSampleSize *= 2;
                    }
                }

                if( bitmap != null ) {
                    final Rect parcel = new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() );

                    // 表示領域に収まるように縮尺して中央に配置する
                    int w = parcel.width();
                    int h = parcel.height();

                    // E.g. a 640×360 poster in a 300×300 region gets scale min(0.469, 0.833) =
                    // 0.469 and is drawn 300×169. x equals shiftx, and y is top + 150 − 84 = top +
                    // 66.
                    float scale = Math.min( (float)regionwidth/w, (float)regionheight/h );

                    w = Math.round( w*scale );
                    h = Math.round( h*scale );

                    int x = shiftx + (regionwidth/2) - (w/2);
                    int y = top + (regionheight/2)-(h/2);
                    Rect targetRect = new Rect( x, y, x+w, y+h );

                    final Paint p = sharedPaint;
                    synchronized( p ) {
                        p.reset();
                        p.setFilterBitmap( true );
                        canvas.drawBitmap( bitmap, parcel, targetRect, p );
                    }
                    bitmap.recycle();

                    // ロードに成功した時点で代替画像でなくなる
                    drawSuccessed = true;
                } else {
                    drawSuccessed = false;
                }
            } else {
                // 描画範囲外
                drawSuccessed = true;
            }
        }

        return drawSuccessed;
    }

    /**
     * A video whose poster could not be drawn, including when there is no callback or no bytes, is
     * filled with opaque black. The fill uses the video's own scaled position, not the
     * spread-adjusted one. Off-screen videos count as drawn and get no fill.
     */
    private static void drawVideos( Canvas canvas, SheetInfo sheetInfo, int width, int height, SheetDrawParams drawParams, SheetDrawCallback drawCallback ) {
        int videoCount = sheetInfo.getVideoCount();

        for( int index = 0; index < videoCount; index++ ) {
            SheetVideoInfo videoInfo = sheetInfo.getVideoInfo( index );
            // ポスターを描画できなかった場合は黒で塗りつぶす
            if( drawVideoPoster( canvas, videoInfo, width, height, sheetInfo.isMihiraki(), drawParams, drawCallback ) == false ) {
                int left = drawParams.getDrawPositionX( videoInfo.getPosX() );
                int top = drawParams.getDrawPositionY( videoInfo.getPosY() );
                int rectWidth = drawParams.getDrawSize( videoInfo.getWidth() );
                int rectHeight = drawParams.getDrawSize( videoInfo.getHeight() );

                final Paint p = sharedPaint;
                synchronized( p ) {
                    p.reset();
                    p.setColor( 0xFF000000 );
                    canvas.drawRect( left, top, left+rectWidth, top+rectHeight, p );
                }
            }
        }
    }

    /**
     * Edge bits of a rect type are 1 left, 2 top, 4 right and 8 bottom; e.g. 0x0F selects all four
     * sides and 0x05 only left and right.
     */
    private static boolean hasLeftEdge( int modBorder ) {
        return (modBorder&0x00000001) != 0;
    }

    private static boolean hasTopEdge( int modBorder ) {
        return (modBorder&0x00000002) != 0;
    }

    private static boolean hasRightEdge( int modBorder ) {
        return (modBorder&0x00000004) != 0;
    }

    private static boolean hasBottomEdge( int modBorder ) {
        return (modBorder&0x00000008) != 0;
    }

    /* 楕円の周長の近似値 */
    private static float ellipseCircumference( float a, float b ) {
        float sum = a + b;
        float diffRatio = (a - b)/sum;
        float h3 = diffRatio*diffRatio*3f;
        return (h3/((float)Math.sqrt( 4f - h3 ) + 10f) + 1f)*(sum*(float)Math.PI);
    }

    /* 内側に合わせて半径を調節する */
    private static void clampRadii( int[] radii, int width, int height ) {
        int left = radii[ 1 ];
        int right = radii[ 5 ];
        int sum = left + right;
        if( sum > 0 && sum > height ) {
            radii[ 1 ] = left*height/sum;
            radii[ 5 ] = right*height/sum;
        }

        left = radii[ 0 ];
        right = radii[ 2 ];
        sum = left + right;
        if( sum > 0 && sum > width ) {
            radii[ 0 ] = left*width/sum;
            radii[ 2 ] = right*width/sum;
        }

        left = radii[ 3 ];
        right = radii[ 7 ];
        sum = left + right;
        if( sum > 0 && sum > height ) {
            radii[ 3 ] = left*height/sum;
            radii[ 7 ] = right*height/sum;
        }

        left = radii[ 4 ];
        right = radii[ 6 ];
        sum = left + right;
        if( sum > 0 && sum > width ) {
            radii[ 4 ] = left*width/sum;
            radii[ 6 ] = right*width/sum;
        }
    }

    /**
     * Strokes the selected edges clockwise from the top, each followed by the corner arc after it.
     * precedingDashLength carries the dash phase across segments, so the pattern does not restart
     * at every edge. halfOffset moves the whole outline outward when positive or inward when
     * negative. A corner arc is drawn whenever both of its radii are positive, whatever the edge
     * bits.
     */
    private static void drawBorderEdges( Canvas canvas, float lineWidth, Rect rect, int[] radii, int modBorder, float halfOffset, float[] dashIntervals, boolean shapeAtLineCenter, Paint p ) {
        float precedingDashLength = 0f;
        int intLineWidth = (int)(lineWidth);
        // For a centred odd-width stroke such as 3 px, a 0.5 shift puts the stroke on whole
        // pixels. Even widths need no shift.
        float lineWidthOffset = ((shapeAtLineCenter == true) && (intLineWidth%2 == 1)) ? 0.5f : 0f;
        float halfWidthBottomRight;
        float halfWidthTopLeft;

        // A centred integer width is split unevenly, e.g. 5 gives 2 toward top/left and 3 toward
        // bottom/right. Square corners then meet without gaps. Otherwise each side gets half of
        // the float width.
        if( shapeAtLineCenter == true ) {
            halfWidthBottomRight = (float)(intLineWidth - intLineWidth/2);
            halfWidthTopLeft = (float)(intLineWidth/2);
        } else {
            halfWidthBottomRight = lineWidth/2;
            halfWidthTopLeft = halfWidthBottomRight;
        }

        final float lineDashIntervals;
        if( dashIntervals != null ) {
            lineDashIntervals = dashIntervals[ 0 ] + dashIntervals[ 1 ];
        } else {
            lineDashIntervals = 0f;
        }

        /* Top to right */
        if( hasTopEdge( modBorder ) == true ) {
            float startX = rect.left;
            float startY = rect.top + lineWidthOffset;
            float endX = rect.right;

            // At a square corner (radius 0) the edge runs past the corner by the half width plus
            // halfOffset, so adjacent edges overlap and fill the corner. At a rounded corner the
            // edge stops where the arc begins.
            if( hasLeftEdge( modBorder ) == true ) {
                if( radii[ 0 ] > 0 ) {
                    startX += radii[ 0 ];
                } else {
                    startX += -halfWidthTopLeft - halfOffset;
                }
            }

            if( hasRightEdge( modBorder ) == true ) {
                if( radii[ 2 ] > 0 ) {
                    endX += -radii[ 2 ];
                } else {
                    endX += halfWidthBottomRight + halfOffset;
                }
            }

            startY += -halfOffset;

            if( dashIntervals != null ) {
                // The top edge always starts the dash pattern at phase 0, and later segments pass
                // the accumulated length as phase.
                p.setPathEffect( new DashPathEffect( dashIntervals, 0f ) );
                precedingDashLength += Math.abs( endX - startX );
                // The loop subtracts whole dash periods, e.g. period 12 and length 30 leave 6. The
                // period is positive because drawRect keeps the width at least 1.
                while( precedingDashLength > lineDashIntervals ) {
                    precedingDashLength -= lineDashIntervals;
                }
            }

            canvas.drawLine( startX, startY, endX, startY, p );
        }

        /* RightTop */
        if( radii[ 2 ] > 0 && radii[ 3 ] > 0 ) {
            if( dashIntervals != null ) {
                p.setPathEffect( new DashPathEffect( dashIntervals, precedingDashLength ) );
                precedingDashLength += ellipseCircumference( radii[ 2 ], radii[ 3 ] )/4f;
                while( precedingDashLength > lineDashIntervals ) {
                    precedingDashLength -= lineDashIntervals;
                }
            }
            final RectF arcRect = sharedRectF;

            // The arc's bounding box is twice the radii in size, anchored at the rect's top-right
            // corner and widened by halfOffset and the half-pixel shift. On Android, 270° is
            // straight up and sweeps clockwise, so 270 + 90 traces the top-right quarter. The
            // other corners use 0, 90 and 180.
            arcRect.set( (rect.right - radii[ 2 ]*2 - lineWidthOffset - halfOffset), (rect.top + lineWidthOffset - halfOffset), (rect.right + lineWidthOffset + halfOffset), (rect.top + radii[ 3 ]*2 - lineWidthOffset + halfOffset) );

            canvas.drawArc( arcRect, 270, 90, false, p );
        }

        /* Right to bottom */
        if( hasRightEdge( modBorder ) ) {
            float startX = rect.right + lineWidthOffset;
            float startY = rect.top;
            float endY = rect.bottom;

            if( hasTopEdge( modBorder ) == true ) {
                if( radii[ 3 ] > 0 ) {
                    startY += radii[ 3 ];
                } else {
                    startY += -halfWidthTopLeft - halfOffset;
                }
            }

            if( hasBottomEdge( modBorder ) == true ) {
                if( radii[ 7 ] > 0 ) {
                    endY += -radii[ 7 ];
                } else {
                    endY += halfWidthBottomRight + halfOffset;
                }
            }

            startX += halfOffset;

            if( dashIntervals != null ) {
                p.setPathEffect( new DashPathEffect( dashIntervals, precedingDashLength ) );
                precedingDashLength += Math.abs( endY - startY );
                while( precedingDashLength > lineDashIntervals ) {
                    precedingDashLength -= lineDashIntervals;
                }
            }

            canvas.drawLine( startX, startY, startX, endY, p );
        }

        /* BottomRight */
        if( radii[ 6 ] > 0 && radii[ 7 ] > 0 ) {
            if( dashIntervals != null ) {
                p.setPathEffect( new DashPathEffect( dashIntervals, precedingDashLength ) );
                precedingDashLength += ellipseCircumference( radii[ 6 ], radii[ 7 ] )/4f;
                while( precedingDashLength > lineDashIntervals ) {
                    precedingDashLength -= lineDashIntervals;
                }
            }

            final RectF arcRect = sharedRectF;

            arcRect.set( (rect.right - radii[ 6 ]*2 - lineWidthOffset - halfOffset), (rect.bottom - radii[ 7 ]*2 - lineWidthOffset - halfOffset), (rect.right + lineWidthOffset + halfOffset), (rect.bottom + lineWidthOffset + halfOffset) );

            canvas.drawArc( arcRect, 0, 90, false, p );
        }

        /* Bottom to left */
        if( hasBottomEdge( modBorder ) ) {
            float startX = rect.right;
            float startY = rect.bottom + lineWidthOffset;
            float endX = rect.left;

            if( hasRightEdge( modBorder ) == true ) {
                if( radii[ 6 ] > 0 ) {
                    startX += -radii[ 6 ];
                } else {
                    startX += halfWidthBottomRight + halfOffset;
                }
            }

            if( hasLeftEdge( modBorder ) == true ) {
                if( radii[ 4 ] > 0 ) {
                    endX += radii[ 4 ];
                } else {
                    endX += -halfWidthTopLeft - halfOffset;
                }
            }

            startY += halfOffset;

            if( dashIntervals != null ) {
                p.setPathEffect( new DashPathEffect( dashIntervals, precedingDashLength ) );
                precedingDashLength += Math.abs( endX - startX );
                while( precedingDashLength > lineDashIntervals ) {
                    precedingDashLength -= lineDashIntervals;
                }
            }

            canvas.drawLine( startX, startY, endX, startY, p );
        }

        /* LeftBottom */
        if( radii[ 4 ] > 0 && radii[ 5 ] > 0 ) {
            if( dashIntervals != null ) {
                p.setPathEffect( new DashPathEffect( dashIntervals, precedingDashLength ) );
                precedingDashLength += ellipseCircumference( radii[ 4 ], radii[ 5 ] )/4f;
                while( precedingDashLength > lineDashIntervals ) {
                    precedingDashLength -= lineDashIntervals;
                }
            }

            final RectF arcRect = sharedRectF;

            arcRect.set( (rect.left + lineWidthOffset - halfOffset), (rect.bottom - radii[ 5 ]*2 - lineWidthOffset - halfOffset), (rect.left + radii[ 4 ]*2 - lineWidthOffset + halfOffset), (rect.bottom + lineWidthOffset + halfOffset) );

            canvas.drawArc( arcRect, 90, 90, false, p );
        }

        /* Left to top */
        if( hasLeftEdge( modBorder ) ) {
            float startX = rect.left + lineWidthOffset;
            float startY = rect.bottom;
            float endY = rect.top;

            if( hasBottomEdge( modBorder ) == true ) {
                if( radii[ 5 ] > 0 ) {
                    startY += -radii[ 5 ];
                } else {
                    startY += halfWidthBottomRight + halfOffset;
                }
            }

            if( hasTopEdge( modBorder ) == true ) {
                if( radii[ 1 ] > 0 ) {
                    endY += radii[ 1 ];
                } else {
                    endY += -halfWidthTopLeft - halfOffset;
                }
            }

            startX += -halfOffset;

            if( dashIntervals != null ) {
                p.setPathEffect( new DashPathEffect( dashIntervals, precedingDashLength ) );
                precedingDashLength += Math.abs( endY - startY );
                while( precedingDashLength > lineDashIntervals ) {
                    precedingDashLength -= lineDashIntervals;
                }
            }

            canvas.drawLine( startX, startY, startX, endY, p );
        }

        /* TopLeft */
        if( radii[ 0 ] > 0 && radii[ 1 ] > 0 ) {
            if( dashIntervals != null ) {
                p.setPathEffect( new DashPathEffect( dashIntervals, precedingDashLength ) );
                precedingDashLength += ellipseCircumference( radii[ 0 ], radii[ 1 ] )/4f;
                while( precedingDashLength > lineDashIntervals ) {
                    precedingDashLength -= lineDashIntervals;
                }
            }

            final RectF arcRect = sharedRectF;

            arcRect.set( (rect.left + lineWidthOffset - halfOffset), (rect.top + lineWidthOffset - halfOffset), (rect.left + radii[ 0 ]*2 - lineWidthOffset + halfOffset), (rect.top + radii[ 1 ]*2 - lineWidthOffset + halfOffset) );

            canvas.drawArc( arcRect, 180, 90, false, p );
        }
    }

    /**
     * Strokes a rectangle outline with per-corner radii and selectable edges. Style 2 is a double
     * line, 3 dashed, 4 dotted, and any other value solid. The scaled width is never below 1 px.
     */
    private static void drawRect( Canvas canvas, SheetRectInfo rectInfo, boolean invertFlag, SheetDrawParams drawParams ) {
        final Paint p = sharedPaint;

        synchronized( p ) {
            p.reset();
            p.setAntiAlias( true );
            p.setStyle( Paint.Style.STROKE );
            int color;
            if( invertFlag == true ) {
                color = (rectInfo.getLineColor() ^ 0xFFFFFF);
            } else {
                color = rectInfo.getLineColor();
            }
            // Inversion, when requested, flips only the RGB bits; the colour is then forced fully
            // opaque.
            color |= 0xFF000000;
            p.setColor( color );

            int lineWidth = drawParams.getDrawSize( rectInfo.getLineWidth() );
            if( lineWidth < 1 ) {
                lineWidth = 1;
            }
            int modeLine = rectInfo.getLineStyle();
            int modBorder = rectInfo.getRectType();
            switch( modeLine ) {
                case 2:
                    p.setStrokeWidth( lineWidth/3f );
                    break;
                default:
                    p.setStrokeWidth( lineWidth );
                    break;
            }

            final Rect rect = sharedRect;
            rect.set(
                drawParams.getDrawPositionX( rectInfo.getLeft() ),
                drawParams.getDrawPositionY( rectInfo.getTop() ),
                drawParams.getDrawPositionX( rectInfo.getRight() ),
                drawParams.getDrawPositionY( rectInfo.getBottom() )
            );

            final int[] r = radii;
            r[ 0 ] = drawParams.getDrawSize( rectInfo.getRadiusLeftTopX() );
            r[ 1 ] = drawParams.getDrawSize( rectInfo.getRadiusLeftTopY() );
            r[ 2 ] = drawParams.getDrawSize( rectInfo.getRadiusRightTopX() );
            r[ 3 ] = drawParams.getDrawSize( rectInfo.getRadiusRightTopY() );
            r[ 4 ] = drawParams.getDrawSize( rectInfo.getRadiusLeftBottomX() );
            r[ 5 ] = drawParams.getDrawSize( rectInfo.getRadiusLeftBottomY() );
            r[ 6 ] = drawParams.getDrawSize( rectInfo.getRadiusRightBottomX() );
            r[ 7 ] = drawParams.getDrawSize( rectInfo.getRadiusRightBottomY() );

            /* 内側に合わせて半径を調節する */
            clampRadii( r, rect.width(), rect.height() );

            switch( modeLine ) {
                case 2:
                    /* 二重線 */
                    drawBorderEdges( canvas, ((float)lineWidth)/3f, rect, r, modBorder, -((float)lineWidth)/3f, null, false, p );
                    drawBorderEdges( canvas, ((float)lineWidth)/3f, rect, r, modBorder, ((float)lineWidth)/3f, null, false, p );
                    break;
                case 3:
                    /* 破線 */
                    dashIntervals[ 0 ] = 3f*lineWidth;
                    dashIntervals[ 1 ] = lineWidth;

                    drawBorderEdges( canvas, lineWidth, rect, r, modBorder, 0f, dashIntervals, true, p );
                    break;
                case 4:
                    /* 点線 */
                    dashIntervals[ 0 ] = lineWidth;
                    dashIntervals[ 1 ] = lineWidth;

                    drawBorderEdges( canvas, lineWidth, rect, r, modBorder, 0f, dashIntervals, true, p );
                    break;
                default:
                    drawBorderEdges( canvas, lineWidth, rect, r, modBorder, 0f, null, true, p );
                    break;
            }
        }
    }

    /**
     * Draws a straight line as a solid stroke, a double line (two parallel strokes offset along
     * the normal), or a dashed or dotted line cut into segments by hand along its direction.
     * Axis-aligned lines are nudged by whole or half pixels so thin strokes land on pixel
     * boundaries.
     */
    private static void drawLine( Canvas canvas, SheetLineInfo lineInfo, boolean invertFlag, SheetDrawParams drawParams ) {
        final Paint p = sharedPaint;

        synchronized( p ) {
            p.reset();
            p.setAntiAlias( true );

            if( invertFlag == true ) {
                p.setColor( 0xFF000000 | (lineInfo.getLineColor() ^ 0xFFFFFF) );
            } else {
                p.setColor( 0xFF000000 | lineInfo.getLineColor() );
            }

            /* 水平、垂直判定 */
            boolean bVertical = false;
            boolean bHorizontal = false;
            // bHorizontal is set when the start and end X are equal, so the nudges below shift X
            // for such a line. bVertical is set when the Y values are equal and shifts Y. A single
            // point sets bHorizontal.
            if( lineInfo.getStartPosX() == lineInfo.getEndPosX() ) {
                bHorizontal = true;
            } else if( lineInfo.getStartPosY() == lineInfo.getEndPosY() ) {
                bVertical = true;
            }

            float startX = (float)drawParams.getDrawPositionX( lineInfo.getStartPosX() );
            float startY = (float)drawParams.getDrawPositionY( lineInfo.getStartPosY() );
            float endX = (float)drawParams.getDrawPositionX( lineInfo.getEndPosX() );
            float endY = (float)drawParams.getDrawPositionY( lineInfo.getEndPosY() );

            int lineWidth = drawParams.getDrawSize( lineInfo.getLineWidth() );
            if( lineWidth < 1 ) lineWidth = 1;

            // The direction uses the canvas end points truncated to int. Because y grows downward,
            // a line going right gives theta 0 and one going down gives π/2.
            int diffX = (int)endX - (int)startX;
            int diffY = (int)endY - (int)startY;
            float theta = (float)Math.atan2( diffY, diffX );
            float cosTheta = (float)Math.cos( theta );
            float sinTheta = (float)Math.sin( theta );

            // When scaling has enlarged the width and the source width is odd, axis-aligned lines
            // move one pixel across their length before the half-pixel step. E.g. source width 1
            // at scale 2 gives width 2, which triggers the shift.
            if( lineWidth > lineInfo.getLineWidth() && lineInfo.getLineWidth() % 2 == 1 ){
                if( bHorizontal == true ){
                    startX += 1;
                    endX += 1;
                } else if( bVertical == true ){
                    startY += 1;
                    endY += 1;
                }
            }

            /* 奇数幅の線は0.5ずらして線がぼやけないようにする */
            if( lineInfo.getLineStyle() == 2 ) {
                // For double lines the parity test uses each stroke's width, a third of the total,
                // and a third below 1 also gets the shift.
                int lineWidthInner = lineWidth/3;
                if( lineWidthInner < 1 || lineWidthInner%2 == 1 ) {
                    if( bHorizontal == true){
                        startX += 0.5f;
                        endX += 0.5f;
                    } else if( bVertical == true) {
                        startY += 0.5f;
                        endY += 0.5f;
                    }
                }
            } else {
                if( lineWidth % 2 == 1 ) {
                    if( bHorizontal == true){
                        startX += 0.5f;
                        endX += 0.5f;
                    } else if( bVertical == true) {
                        startY += 0.5f;
                        endY += 0.5f;
                    }
                }
            }

            int lineWidthInner;
            int lineWidthOuter;
            switch( lineInfo.getLineStyle() ) {
                case 2:
                    /* 二重線 */
                    p.setStrokeWidth( ((float)lineWidth)/3 );

                    lineWidthInner = lineWidth/3;
                    if( lineWidthInner < 1 ) {
                        lineWidthInner = 1;
                    }

                    // The outer stroke is offset by lineWidth/2 − inner/2 along the normal (−sin,
                    // cos), and the inner stroke by the remaining width on the other side. E.g.
                    // width 9 gives inner 3, an outer offset of 4 − 1 = 3 and a second offset of 9
                    // − 4 − 2 = 3. That places 3 px strokes at ±3 with a 3 px gap.
                    lineWidthOuter = lineWidth/2 - lineWidthInner/2;
                    float offsetYJiggleOuter = sinTheta*(float)lineWidthOuter;
                    float offsetXJiggleOuter = cosTheta*(float)lineWidthOuter;
                    canvas.drawLine( startX - offsetYJiggleOuter, startY + offsetXJiggleOuter, endX - offsetYJiggleOuter, endY + offsetXJiggleOuter, p );

                    lineWidthInner = lineWidth - lineWidth/2 - (lineWidthInner - lineWidthInner/2);
                    float offsetYJiggleInner = sinTheta*(float)lineWidthInner;
                    float offsetXJiggleInner = cosTheta*(float)lineWidthInner;
                    canvas.drawLine( startX + offsetYJiggleInner, startY - offsetXJiggleInner, endX + offsetYJiggleInner, endY - offsetXJiggleInner, p );
                    break;
                case 3: {
                    /* 破線 */
                    p.setStrokeWidth( lineWidth );
                    /* 長さ */
                    int lineLength = (int)(Math.sqrt( (float)(diffX*diffX + diffY*diffY) ));
                    int i = 0;
                    while( i < lineLength ) {
                        int end = i + Math.round( lineWidth*3.0f );
                        if( end >= lineLength ) {
                            end = lineLength;
                        }
                        canvas.drawLine( startX + i*cosTheta, startY + i*sinTheta, startX + end*cosTheta, startY + end*sinTheta, p );
                        i += lineWidth*4;
                    }
                    break;
                }
                case 4: {
                    /* 点線 */
                    p.setStrokeWidth( lineWidth );
                    /* 長さ */
                    int lineLength = (int)(Math.sqrt( (float)(diffX*diffX + diffY*diffY) ));
                    int i = 0;
                    while( i < lineLength ) {
                        int end = i + Math.round( lineWidth*1.0f );
                        if( end >= lineLength ) {
                            end = lineLength;
                        }
                        canvas.drawLine( startX + i*cosTheta, startY + i*sinTheta, startX + end*cosTheta, startY + end*sinTheta, p );
                        i += lineWidth*2;
                    }
                    break;
                }
                default:
                    p.setStrokeWidth( lineWidth );
                    canvas.drawLine( startX, startY, endX, endY, p );
                    break;
            }
        }
    }

    /**
     * Blits an ARGB int array onto the canvas. The int[] overload of Canvas.drawBitmap is tried
     * first. If it throws NoSuchMethodError the flag is latched, and this call and every later one
     * copy the pixels into fallbackBitmap and draw that instead.
     */
    private static void drawPixels( Canvas canvas, int[] pixels, int offset, int stride, int x, int y, int width, int height, boolean hasAlpha, Paint paint ) {
        /* drawBitmap( int[] colors, ... ) が使えない場合は Bitmap を経由して描画する */
        if( nativeDrawUnsupported == false ) {
            try {
                canvas.drawBitmap( pixels, offset, stride, x, y, width, height, hasAlpha, paint );
            } catch( NoSuchMethodError ex ) {
                nativeDrawUnsupported = true;
            }
        }

        if( nativeDrawUnsupported == true ) {
            /* フォールバック処理 */
            if( fallbackBitmap != null && (fallbackBitmap.getWidth() < width || fallbackBitmap.getHeight() < height)  ) {
                if( reconfigureBitmap( fallbackBitmap, width, height, Bitmap.Config.ARGB_8888 ) == false ) {
                    fallbackBitmap.recycle();
                    fallbackBitmap = null;
                }
            }

            if( fallbackBitmap == null ) {
                fallbackBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
            }

            fallbackBitmap.setPixels( pixels, offset, stride, 0, 0, width, height );

            final Rect rect = sharedRect;

            rect.set( 0, 0, width, height );

            final RectF rectF = sharedRectF;

            rectF.set( x, y, x + width, y + height );
            canvas.drawBitmap( fallbackBitmap, rect, rectF, paint );
        }
    }

    /**
     * Turns the IllegalArgumentException that Bitmap.reconfigure throws, e.g. when the new size
     * needs more memory than the existing allocation, into a false result. The annotation marks
     * this for API 19, where reconfigure exists.
     */
    @TargetApi( 19 )
    private static boolean reconfigureBitmap( Bitmap bitmap, int width, int height, Bitmap.Config config ) {
        try {
            bitmap.reconfigure( width, height, config );
        } catch( IllegalArgumentException ex ) {
            return false;
        }

        return true;
    }
}
