package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Page bitmaps: decoded from the engine's image bytes, or a plain page of one colour.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Decodes image bytes; throws IllegalStateException when they are no image. */
    public static Bitmap decode(BitmapFactory.Options options, byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IllegalStateException("not an image");
        }
        return bitmap;
    }

    /** Size of the image in data when decoded at the sample size (1 full, 2 half ...). */
    public static Size readSize(int sampleSize, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = sampleSize;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /** Decodes data at the sample size; null when it is no image. */
    public static Bitmap decodeBitmap(int sampleSize, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap createBlank(int width, int height, int color) {
        return createFilled(width, height, color);
    }

    public static Bitmap createFilled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        return bitmap;
    }
}
