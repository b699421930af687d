/*
 * Paints a page background onto a canvas according to the page's background type, keeping a
 * decoded bitmap between calls. Types 1 to 3 use bundled drawables, type 5 a custom image stored
 * as bytes in the session's viewer info, type 4 plain black, and any other type plain white. The
 * negative flag forces type 4. An image is stretched into the rectangle that drawParams maps the
 * page onto. If no image could be decoded, white is drawn instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.dalvozo.mecl.BitmapUtils;
import jp.co.dalvozo.mecl.SheetDrawUtils;

public final class SheetBackgroundDrawer
{
    public final Context context;
    public final MeclSession settings;
    public Bitmap backgroundBitmap = null;
    public int lastBackgroundType = 0;

    public SheetBackgroundDrawer(final Context context, final MeclSession settings)
    {
        this.context = context;
        this.settings = settings;
    }

    public final void drawBackground(final Canvas canvas, final int maxWidth, final int maxHeight, final SheetParams pageParams, final SheetDrawUtils.SheetDrawParams drawParams)
    {
        int background = pageParams.background;
        if (pageParams.nega)
        {
            // negative display always uses the black background
            background = 4;
        }

        // A cached bitmap is recycled to free its pixels before being dropped. lastBackgroundType
        // is updated only here, when a cached bitmap exists and the type differs.
        if (backgroundBitmap != null && lastBackgroundType != background)
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
            lastBackgroundType = background;
        }

        switch (background)
        {
            // 1 to 3: bundled background images, 5: custom background image
            case 1:
            case 2:
            case 3:
            case 5:
                if (backgroundBitmap == null)
                {
                    // The bitmap is requested as a square of the larger page side; a 1080×1920
                    // page asks for 1920 by 1920. A kept bitmap is not decoded again when the page
                    // size changes.
                    final int size = Math.max(maxWidth, maxHeight);
                    if (background != 5)
                    {
                        // Type 1 uses the first drawable, and types 2 and 3 switch to their own.
                        int id = R.drawable.mor_mcbvbg1;
                        if (background == 2)
                        {
                            id = R.drawable.mor_mcbvbg2;
                        }
                        else if (background == 3)
                        {
                            id = R.drawable.mor_mcbvbg3;
                        }
                        backgroundBitmap = BitmapUtils.decodeScaledResource(context.getResources(), id, size, size);
                    }
                    else
                    {
                        final byte[] data = settings.getViewerInfo().getBackgroundImage();
                        // With no stored custom image the bitmap stays null, and the white fill
                        // below is used.
                        if (data != null)
                        {
                            backgroundBitmap = BitmapUtils.decodeScaledByteArray(data, 0, data.length, size, size);
                        }
                    }
                }

                if (backgroundBitmap != null)
                {
                    final Rect srcRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                    // The destination runs from the page origin to (maxWidth, maxHeight), mapped
                    // through drawParams, so the bitmap is stretched to fill the page.
                    final Rect dstRect = new Rect(drawParams.getDrawPositionX(0), drawParams.getDrawPositionY(0), drawParams.getDrawPositionX(maxWidth), drawParams.getDrawPositionY(maxHeight));

                    final Paint paint = new Paint();
                    // Filtering smooths the bitmap as it is scaled.
                    paint.setFilterBitmap(true);

                    canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, paint);
                    break;
                }
                canvas.drawColor(0xFFFFFFFF);
                break;

            case 4:
                canvas.drawColor(0xFF000000);
                break;

            default:
                canvas.drawColor(0xFFFFFFFF);
        }
    }
}
