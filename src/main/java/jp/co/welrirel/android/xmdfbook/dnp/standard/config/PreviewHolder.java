/*
 * Keeps the page-preview settings in static fields and renders a sample page with them onto a
 * Bitmap passed in by the caller. The setters, called alone or through the parcelable wrappers,
 * change colors, font, sizes, margins, direction and ruby display. A value of -1 for any size or
 * margin leaves the current value in place. drawPreview loads the sample text from a raw resource
 * on first use and paints the background as a centred tile grid or a solid color. It then clips to
 * the margins and lays out each character in lines or in right-to-left vertical columns, placing
 * ｜base《reading》 ruby above or beside its base.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.InputStream;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.xmdfbook.dnp.standard.depend.DRx_depend;
import jp.co.welrirel.android.xmdfbook.dnp.standard.depend.DependManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.depend.LTx_depend;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.ScreenBuffer;

/**
 * ページ表示プレビュー用クラス
 *
 */
public class PreviewHolder {
    /** 文字色      */
    private static int fgColor      = Color.BLACK;
    /** 背景色      */
    private static int bgColor      = Color.WHITE;
    /** プレビュー表示の背景     */
    private static int bgImage;

    /** フォント名 */
    private static String fontName = null;

    /** フォントサイズ */
    private static int fontSize = 20;
    /** 行間サイズ */
    private static int lineHeight = 1;
    /** 文字間サイズ */
    private static int letterSpace = 1;

    /**
     * Insets of the text area from each bitmap edge, in canvas units; drawPreview uses them both
     * for the clip rectangle and as the origin of the first line or column.
     */
    private static int topMargin = 10;
    private static int bottomMargin = 20;
    private static int leftMargin = 10;
    private static int rightMargin = 30;

    /** 縦書き・横書きフラグ */
    private static boolean isHorizontal;
    /** ルビ表示・非表示フラグ*/
    private static boolean ruby = true;

    /** プレビュー用テキスト*/
    private static String[] text;

    /** 定数：ルビ囲み文字  */
    private static final char RUBY_P = '\uFF5C';    //　｜
    /**
     * None of the three ruby markers takes a character cell, and the reading's length is counted
     * from 《 up to the next 》.
     */
    private static final char RUBY_L = '\u300A';    //　《
    private static final char RUBY_R = '\u300B';    //　》


    /**
     * SetColor wrapper
     *
     * @param colodata
     */
    public static void setColor(ColorDataParcelable colodata) {
        // A background image number of 0 makes drawPreview fill with the solid background color
        // instead of tiling an image.
        setFgColor(colodata.text_color);
        setBgColor(colodata.background_color);
        setBgImage(colodata.background_image_no);
    }

    public static void setFgColor(int fgColor) {
        PreviewHolder.fgColor = fgColor;
    }

    public static int getFgColor() {
        return fgColor;
    }

    public static void setBgColor(int bgColor) {
        PreviewHolder.bgColor = bgColor;
    }

    public static int getBgColo() {
        return bgColor;
    }

    public static void setBgImage(int bgImage) {
        PreviewHolder.bgImage = bgImage;
    }

    public static int getBgImage() {
        return bgImage;
    }

    public static void setFont(String fontName) {
        PreviewHolder.fontName = fontName;
    }

    /**
     * SetLayout Font Size wrapper
     *
     * @param fontsize
     */
    public static void setLayoutFontSize(FontSizeDataParcelable fontsize) {
        setFontSize(fontsize.fontSize);
        setLineHeight(fontsize.lineHeight);
        setLetterSpacing(fontsize.letterSpace);
    }

    public static void setFontSize(int fontSize) {
        // -1 means no change, so a caller can update only some of the layout values; every size
        // and margin setter keeps this rule.
        if (fontSize != -1) {
            PreviewHolder.fontSize = fontSize;
        }
    }

    public static void setLineHeight(int lineHeight) {
        if (lineHeight != -1) {
            PreviewHolder.lineHeight = lineHeight;
        }
    }

    public static void setLetterSpacing(int letterSpacing) {
        if (letterSpacing != -1) {
            PreviewHolder.letterSpace = letterSpacing;
        }
    }

    /**
     * SetLayout+ MarginSize wrapper
     *
     * @param margindata
     */
    public static void setLayoutMarginSize(MarginSizeDataParcelable margindata) {
        setTopMargin(margindata.topMargin);
        setBottomMargin(margindata.bottomMargin);
        setLeftMargin(margindata.leftMargin);
        setRightMargin(margindata.rightMargin);
    }

    public static void setTopMargin(int topMargin) {
        if (topMargin != -1) {
            PreviewHolder.topMargin = topMargin;
        }
    }

    public static void setBottomMargin(int bottomMargin) {
        if (bottomMargin != -1) {
            PreviewHolder.bottomMargin = bottomMargin;
        }
    }

    public static void setLeftMargin(int leftMargin) {
        if (leftMargin != -1) {
            PreviewHolder.leftMargin = leftMargin;
        }
    }

    public static void setRightMargin(int rightMargin) {
        if (rightMargin != -1) {
            PreviewHolder.rightMargin = rightMargin;
        }
    }

    public static void setDirection(boolean flg) {
        // The flag is stored inverted: passing true selects vertical text and false horizontal.
        isHorizontal = !flg;
    }

    public static void setRuby(boolean ruby) {
        PreviewHolder.ruby = ruby;
    }

    public static void setLayoutSize(int fontSize, int lineHeight, int letterSpacing,
                                     int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        setFontSize(fontSize);
        setLineHeight(lineHeight);
        setLetterSpacing(letterSpacing);
        setTopMargin(topMargin);
        setBottomMargin(bottomMargin);
        setLeftMargin(leftMargin);
        setRightMargin(rightMargin);
    }


    /**
     * プレビューを表示する
     *
     * @param context   コンテキスト
     * @param bitmap    表示対象Bitmap
     */
    public static void drawPreview(Context context, Bitmap bitmap) {
        // Returns without drawing when either argument is null; the text is read from the resource
        // once and reused until destroy clears it.
        if ((bitmap == null) || (context == null)) {
            return;
        }
        if (text == null) {
            readPreviewText(context);
        }
        Resources resource = context.getResources();

        ScreenBuffer buffer = new ScreenBuffer(bitmap);
        Canvas canvas = buffer.getCanvas();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        //フォントを取得する
        DependManager.instance().setFont(fontName);

        // 背景の描画
        if (0 != bgImage) {
            // Tiles the image so that one tile sits centred on the bitmap. The two empty loops
            // step the start back by one tile size until it is at or left of 0: for w = 100 and a
            // 30-wide tile, x goes 35, 5, -25, and tiles are drawn at -25, 5, 35, 65 and 95.
            Bitmap bmp = BitmapFactory.decodeResource(resource, DataManager.getDefBgImageNo(bgImage, !isHorizontal));
            Paint paint = new Paint();
            int x;
            int y;
            for (x= (w - bmp.getWidth()) / 2; x > 0; x -= bmp.getWidth()) {
            }
            for (y = (h - bmp.getHeight())/ 2; y > 0; y -= bmp.getHeight()) {
            }
            for (; y < h; y += bmp.getHeight()) {
                for (int dx = x; dx < w; dx += bmp.getWidth()) {
                    canvas.drawBitmap(bmp, dx, y, paint);
                }
            }
            bmp.recycle();
        } else {
            DRx_depend.DRx_drawFillRectXY2(0, 0, w, h, bgColor, buffer);

        }


        // The margin clip sits between save and restore so it is undone on the canvas before
        // returning.
        canvas.save();
        //テキスト表示範囲の指定
        canvas.clipRect(leftMargin, topMargin, w - rightMargin, h - bottomMargin);


        // ルビ用制御
        int rfs = (fontSize + 1) / 2;
        if (rfs < 10) {
            rfs = 10;
        }
        // Ruby glyphs are half the font size rounded up but at least 10 (fontSize 12 gives 6,
        // raised to 10), and hwkb is the extra room each line or column keeps for them: fontSize
        // 20 and lineHeight 1 give rfs 10 and hwkb 1 + 10 + 1 = 12.
        int hwkb = 1 + rfs + (lineHeight + 1) / 2;

        for (int line = 0; line < text.length; line++) {
            String lineStr = text[line];
            int rtop = 0;// ルビの上位
            int rln = 0;// ルビの長さ
            int ln = 0;// 論理文字座標
            int n = 0;// 伴字座標
            int rindex = 0;// ルビでの位置
            int rrn = 0;// 論理ルビ文字座標

            // ln counts markers and reading characters seen so far, so i - ln is the cell of a
            // base character and readings never advance the text position.
            for (int i = 0; i < lineStr.length(); i++) {
                int textsize = fontSize;
                char textch = lineStr.charAt(i);
                if (textch == RUBY_P) {
                    // n is the cell where the ruby base starts: in "ab｜漢字《かんじ》c" the ｜ at index 2
                    // gives n = 2, so 漢 and 字 land in cells 2 and 3 and c in cell 4.
                    n = i - ln;
                    ln += 1;
                } else if (textch == RUBY_L) {
                    ln += 1;
                    // In that example 《 is at 5 and 》 at 9, so rln = 3; rindex = 5 - 2 + 1 - 2 = 2
                    // is the base length, and rrn = 1 marks that reading characters follow.
                    int tmp = lineStr.indexOf(RUBY_R, i) - i - 1;
                    rln = tmp;
                    rindex = i - ln + 1 - n;
                    rrn = 1;
                } else if (textch == RUBY_R) {
                    ln += 1;
                    rrn = 0;
                } else {
                    int xx, yy;
                    int gap, pwd;
                    int rgap;
                    // Horizontal: characters advance right by fontSize + letterSpace and lines go
                    // down by fontSize + lineHeight + 1, plus hwkb with ruby, which also pushes
                    // the first line down.
                    if (isHorizontal) {
                        xx = leftMargin;
                        yy = topMargin;
                        pwd = fontSize + letterSpace;
                        gap = fontSize + lineHeight + 1;

                        if (ruby) {
                            yy += hwkb;
                            gap += hwkb;
                        }

                        xx += (i - ln) * pwd;
                        yy += line * gap;
                        rgap = 0;
                    } else {
                        // Vertical: columns start at the right margin and move left by lineHeight
                        // + fontSize + 1 (plus hwkb with ruby), characters go down by fontSize +
                        // letterSpace, and rgap puts ruby just right of its column.
                        pwd = lineHeight + fontSize + 1;

                        xx = w - rightMargin - textsize;
                        yy = topMargin;

                        gap = fontSize + letterSpace;
                        if (ruby) {
                            xx -= hwkb;
                            pwd += hwkb;
                        }
                        xx += -line * pwd;
                        yy += (i - ln) * gap;
                        rgap = textsize + 1;
                    }
                    // Ends the line once a character's origin lies more than one character past
                    // the right or bottom edge.
                    if (!((xx < w + textsize) && (yy < h + textsize))) {
                        break;
                    }
                    if (rrn <= 0) {
                        // ルビの場合など考慮する
                        int charWidth = LTx_depend.LTx_getPropFontWidth(textsize, false, textch, false);

                        // In vertical text the ideographic comma and full stop move up and right
                        // in their cell: the divisor is 1 + 0.5 × 1.5 = 1.75, so a 20-wide glyph
                        // at fontSize 20 shifts 11 each way.
                        if (!(isHorizontal) && ((textch == '\u3001') || (textch == '\u3002'))) {
                            // 句読点の補正
                            float rightshift = 1.5f;
                            xx += (int)(charWidth / (1 + 0.5f * rightshift ));
                            yy -= (int)(fontSize / (1 + 0.5f * rightshift ));
                        }

                        DRx_depend.DRx_drawCharXY2(xx + charWidth / 2, yy + (fontSize / 2), charWidth,
                                fontSize, false, xx, yy, xx + charWidth, yy + fontSize, textch, fgColor,
                                bgColor, 0, false, false, buffer);
                    } else {
                        // ln and rrn advance even when ruby is off, so a reading never takes base
                        // cells.
                        if (ruby) {
                            xx += rgap;
                            int diff = rindex - 1;
                            int offset;
                            if (isHorizontal) {
                                yy -= rfs;
                                // The reading, rln × rfs long, is centred over the base span of
                                // (rindex - 1) pitches plus one glyph, offset to base cell n and
                                // by rrn - 1 glyphs: with pwd 21, rfs 10, rindex 2, rln 3 and n 2
                                // the first glyph gets (21 + 20 - 30) / 2 + 42 = 47, the second
                                // 57.
                                offset = (diff * pwd + textsize - ((rln * rfs))) / 2 + (rrn - 1) * rfs + n * pwd;
                            } else {
                                offset = (diff * gap + textsize - ((rln * rfs))) / 2 + (rrn - 1) * rfs + n * gap;
                            }
                            // 直前のルビ文字と重ならないようにする
                            if (rtop > offset) {
                                // rtop is where the previous reading glyph in this line ends, so a
                                // reading wider than its base is pushed along rather than
                                // overlapping the one before.
                                offset = rtop;
                            }

                            rtop = offset + rfs;
                            if (isHorizontal) {
                                xx = leftMargin + offset;
                            } else {
                                yy = topMargin + offset;
                            }
                            int rcharWidth = LTx_depend.LTx_getPropFontWidth(rfs, false, textch, false);
                            DRx_depend.DRx_drawCharXY2(xx + rcharWidth / 2, yy + (rfs / 2), rcharWidth, rfs,
                                    false, xx, yy, xx + rcharWidth, yy + rfs, textch, fgColor, bgColor, 0,
                                    false, false, buffer);
                        }
                        ln += 1;
                        rrn += 1;
                    }
                }
            }
        }
        canvas.restore();
    }

    /**
     * ページ表示プレビューテキストを読み込む
     *
     * @param cxt
     */
    private static void readPreviewText(Context cxt) {
        // Reads the whole resource in one call sized by available(), decodes it with the default
        // charset and splits it on newlines; any exception is swallowed and leaves text as it was.
        if (text == null) {
            try {
                InputStream ins = cxt.getResources().openRawResource(R.raw.s_preview);

                int len = ins.available();
                byte[] buf = new byte[len];
                ins.read(buf);
                ins.close();
                String tmp = new String(buf);
                text = tmp.split("\n");
            } catch (Exception e) {
            }
        }
    }

    /**
     * プレビュー用テキストを破棄する
     *
     */
    public static void destroy() {
        // Only the cached text is cleared; the style settings keep their values.
        text = null;
    }
}
