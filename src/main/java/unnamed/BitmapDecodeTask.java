/*
 * Decodes compressed image bytes into an int pixel array scaled to fit within maxWidth by
 * maxHeight, and runs as a Runnable. Callers fill the public inputs (fileData, limits, pixelSize,
 * isGray) before run. Run then writes xsize, ysize and imageData, and sets result when no pixels
 * were produced. On OutOfMemoryError it frees its bitmaps, pauses and calls itself again, up to
 * RETRY_MAX times. mRetry counts that depth, so the outermost call, which finds it back at zero,
 * sends the finish notification. The engine cancel flag is read and written only under the
 * object's monitor.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.depend.DependManager;
import jp.co.welrirel.xmdf.xmdfng.util.LastErrorManager;

/**
 * Task for decode file data.
 */
public class BitmapDecodeTask implements Runnable {
	// accessed only inside synchronized (this)
	public boolean isCancelFromEngine;

	public int maxWidth; // [pixels]
	public int maxHeight; // [pixels]
	public int xsize; // [pixels]
	public int ysize; // [pixels]
	public int bookOpenId;
	public int fileType;
	public int pixelSize; // bits per pixel: 16 or 32
	public boolean isGray;
	/**
	 * Set to -249 only when imageData is null after decoding; otherwise it keeps whatever value it
	 * already had.
	 */
	public int result;

	/**
	 * Recursion depth of the current OutOfMemoryError retries; each nested run decrements it when
	 * it ends.
	 */
	private int mRetry = 0;

	private static final int RETRY_MAX = 10;
	/**
	 * Pause in milliseconds after requesting garbage collection, before retrying.
	 */
	private static final int SLEEP_TIME = 200;

	public byte[] fileData; // data
	public long engineDecodeInfo;
	public int[] imageData; // image data
	/**
	 * Set on any failure path, including an interrupted pause and exhausted retries.
	 */
	public boolean isCanceled;
	/**
	 * Written as the very last step of run, after any finish notification.
	 */
	public boolean isThreadFinished;

	/**
	 * Task for decode file data.
	 */
	public BitmapDecodeTask() {
		// default value for fileData
		fileData = null;

		// default value for engineDecodeInfo
		engineDecodeInfo = 0;

		// default value for imageData
		imageData = null;

		isCanceled = false;
		isThreadFinished = false;

		setCancelRequestFromEngine(false);
	}

	/**
	 * To get whether stop request of meaning from engine
	 * 
	 * @return Return [true] if stop request and return [false] if continue
	 *         request.
	 */
	public boolean getCancelRequestFromEngine() {
		// The setter uses the same monitor, so a read here sees the latest value set from another
		// thread.
		synchronized (this) {
			LogManager.log("getCancelRequestFromEngine() = "
					+ isCancelFromEngine); //$NON-NLS-1$
			return isCancelFromEngine;
		}
	}

	@Override
	public void run() {
		Bitmap decodedBitmap = null;
		Bitmap scaledBitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at full resolution; all resizing happens afterwards with createScaledBitmap.
			options.inSampleSize = 1;
			// Any other pixelSize leaves the decoder's default config; pixels are extracted only
			// when the result is ARGB_8888 or RGB_565.
			if (pixelSize == 16) {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			} else if (pixelSize == 32) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}

			decodedBitmap = BitmapFactory.decodeByteArray(fileData, 0,
					fileData.length, options);

			float resizeFactorWidth = (float) maxWidth
					/ (float) decodedBitmap.getWidth();
			float resizeFactorHeight = (float) maxHeight
					/ (float) decodedBitmap.getHeight();
			// The smaller ratio keeps the aspect ratio: limits 800x600 and a 1600x900 image give
			// 0.5 and 0.667, so 0.5 yields 800x450. Images smaller than both limits get a factor
			// above 1 and are enlarged.
			float resizeFactor = (resizeFactorWidth < resizeFactorHeight) ? resizeFactorWidth
					: resizeFactorHeight;

			xsize = (int) (decodedBitmap.getWidth() * resizeFactor);
			ysize = (int) (decodedBitmap.getHeight() * resizeFactor);
			// An exact fit skips the extra copy and keeps the decoded bitmap.
			if (resizeFactor != 1.0f) {
				scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, xsize,
						ysize, false);
				decodedBitmap.recycle();
				decodedBitmap = scaledBitmap;
			}

			if (decodedBitmap.getConfig() == Bitmap.Config.ARGB_8888) {
				imageData = new int[decodedBitmap.getWidth()
						* decodedBitmap.getHeight()];
				// A stride equal to the width packs the rows back to back, so pixel (x, y) lands
				// at index y*width+x.
				decodedBitmap.getPixels(imageData, 0, decodedBitmap.getWidth(),
						0, 0, decodedBitmap.getWidth(),
						decodedBitmap.getHeight());

				if (isGray) {
					// fully transparent pixels become white
					for (int i = (decodedBitmap.getWidth()
							* decodedBitmap.getHeight() - 1); i >= 0; --i) {
						// Only pixels whose alpha byte is zero are changed, and their alpha stays
						// zero.
						if ((imageData[i] & 0xff000000) == 0) {
							imageData[i] = 0x00ffffff;
						}
					}
				}
			} else if (decodedBitmap.getConfig() == Bitmap.Config.RGB_565) {
				imageData = new int[decodedBitmap.getWidth()
						* decodedBitmap.getHeight()];
				// getPixels returns 565 pixels as packed ARGB ints too, so both branches fill
				// imageData in the same format.
				decodedBitmap.getPixels(imageData, 0, decodedBitmap.getWidth(),
						0, 0, decodedBitmap.getWidth(),
						decodedBitmap.getHeight());
			}

			// Drops the compressed input once pixels exist, so its memory can be reclaimed.
			fileData = null;
		} catch (OutOfMemoryError e) {
			// The third argument differs at each of the four failure sites, from 0 to 3.
			LastErrorManager.setLastError(
					1,
					740,
					0);

			if (decodedBitmap != null) {
				decodedBitmap.recycle();
				decodedBitmap = null;
			}

			if (scaledBitmap != null) {
				scaledBitmap.recycle();
				scaledBitmap = null;
			}

			System.gc();

			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException ie) {
				LastErrorManager.setLastError(
						1,
						740,
						1);
				isCanceled = true;
				imageData = null;
			}
			// The retry reuses the same fields; on success the nested call fills imageData for
			// this outer call as well.
			if (mRetry < RETRY_MAX) {
				mRetry++;
				this.run();
			} else {
				isCanceled = true;
				imageData = null;
				LastErrorManager
						.setLastError(
								1,
								740,
								2);
			}
		} catch (Exception e) {
			// Also reached when fileData is null, or when BitmapFactory returns null for
			// undecodable bytes and the width read throws.
			LastErrorManager.setLastError(
					1,
					740,
					3);
			isCanceled = true;
		}

		if (decodedBitmap != null) {
			decodedBitmap.recycle();
		}
		if (scaledBitmap != null) {
			scaledBitmap.recycle();
		}

		System.gc();

		if (imageData == null) {
			result = -249;
		}

		// Nested calls only unwind the counter; the outermost call notifies DependManager exactly
		// once.
		if (mRetry > 0) {
			mRetry--;
		} else if (mRetry == 0) {
			DependManager.instance().asyncDecodeFinishNotification(this);
		} else {
			mRetry = 0;
		}

		isThreadFinished = true;
	}

	/**
	 * To set whether stop request of meaning from engine
	 * 
	 * @param isCancel
	 *            To set [true] if stop request and set [false] if continue
	 *            request.
	 */
	public void setCancelRequestFromEngine(boolean isCancel) {
		synchronized (this) {
			this.isCancelFromEngine = isCancel;
			LogManager.log("setCancelRequestFromEngine() = "
					+ isCancelFromEngine); //$NON-NLS-1$
		}
	}

}
