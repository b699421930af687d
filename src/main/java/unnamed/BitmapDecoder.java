package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapDecoder
{
  public static final class DecodeResult
  {
    public final Bitmap bitmap;
    public final ImageLoader.LoadedFrom loadedFrom;
    public final InputStream stream;
    public final int exifOrientation;

    public DecodeResult(Bitmap bitmap, InputStream stream, ImageLoader.LoadedFrom loadedFrom, int exifOrientation)
    {
      // Exactly one of bitmap and stream must be given.
      if (!(stream != null ^ bitmap != null)) {
          throw new AssertionError();
      }

      this.bitmap = bitmap;
      this.stream = stream;
      this.loadedFrom = loadedFrom;
      this.exifOrientation = exifOrientation;
    }

    public DecodeResult(InputStream stream, ImageLoader.LoadedFrom loadedFrom)
    {
      // This is the stream-only result, with orientation defaulting to 0; the stream is checked
      // first, so a null stream fails here rather than in the exclusivity assertion.
      this(null, checkStream(stream), loadedFrom, 0);
    }
    private static InputStream checkStream(InputStream inputStream)
    {
      if (inputStream == null) {
          Preconditions2.fail("stream == null");
          // Reached only if fail returns; throwing null raises a NullPointerException.
          throw null;
      }

      return inputStream;
    }
  }

  public static BitmapFactory.Options
  createOptions(ImageRequest request)
  {
    BitmapFactory.Options options;
    boolean bl = request.hasResize();
    // With no resize there is nothing to measure, so null is returned; computeSampleSize
    // dereferences its options and so needs a non-null value.
    if (!bl) {
      options = null;
    }
    else {

      options = new BitmapFactory.Options();
      boolean bl1 = bl;
      // This is always true here, so the first decode reads only the image bounds.
      options.inJustDecodeBounds = bl1;
    }

    return options;
  }

  public static void
  computeSampleSize(int inWidth, int inHeight, int outWidth, int outHeight, BitmapFactory.Options options, ImageRequest request)
  {
    int sampleSize;
    // No scaling happens when the out size fits inside the in size on both axes.
    if ((outHeight <= inHeight)
     && (outWidth <= inWidth)) {
      sampleSize = 1;
   }

    else {

        double calculateInSampleSize;
        // With a zero in-height only the width ratio is used, and with a zero in-width only the
        // height ratio.
        if (inHeight == 0) {

                calculateInSampleSize = Math.floor((float) outWidth / (float) inWidth);
                sampleSize = (int) calculateInSampleSize;
        } else if (inWidth == 0) {

                calculateInSampleSize = Math.floor((float) outHeight / (float) inHeight);
                sampleSize = (int) calculateInSampleSize;
        } else {

                // Example: in 100x100 and out 250x400 give a height ratio of 4 and a width ratio
                // of 2, so the sample size is the smaller value, 2.
                int heightRatio = (int) Math.floor((float) outHeight / (float) inHeight);
                int widthRatio = (int) Math.floor((float) outWidth / (float) inWidth);
                sampleSize = Math.min(heightRatio, widthRatio);
        }
    }

    options.inSampleSize = sampleSize;
    // Turns the bounds-only pass off so the next decode with these options produces pixels.
    options.inJustDecodeBounds = false;
  }

  public abstract DecodeResult
  load(ImageRequest request) throws IOException;

  public abstract boolean
  canHandle(ImageRequest request);

  /**
   * By default there are no retries, and shouldRetry returns false for any network state.
   */
  public int
  getRetryCount() {
      return 0;
  }

  public boolean
  shouldRetry(NetworkInfo info) {
      return false;
  }
}
