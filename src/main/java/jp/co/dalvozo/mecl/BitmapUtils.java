/*
 * Wraps Android bitmap creation and decoding so that an OutOfMemoryError is logged and becomes a
 * null result, while a shared static flag records that memory ran low. The scaled decoders read
 * only the image bounds first, pick an integer subsampling factor with getBitmapSampleSize, then
 * decode again through the same guarded helpers.
 */
package jp.co.dalvozo.mecl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
	/**
	 * Every helper that catches OutOfMemoryError sets this to true; nothing in this class clears
	 * it.
	 */
	private static boolean lowMemory;
	
	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		Bitmap bitmap = null;
		
		try {
			bitmap = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			lowMemory = true;
		}
		return bitmap;
	}
	
	public static Bitmap createBitmap(Bitmap source) {
		Bitmap bitmap = null;
		
		try {
			bitmap = Bitmap.createBitmap(source);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			lowMemory = true;
		}
		return bitmap;
	}
	
	/**
	 * Returns null if the target bitmap cannot be allocated; otherwise each destination pixel is
	 * the average of its source box.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {
		Bitmap bmp = createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		
		if (bmp != null) {
			int srcWidth = src.getWidth();
			int srcHeight = src.getHeight();
			int[] srcPixels = new int[srcWidth * srcHeight];
			int[] dstPixels = new int[dstWidth * dstHeight];
			
			src.getPixels(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
			bmp.getPixels(dstPixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
			
			for (int y = 0; y < dstHeight; y++) {
				for (int x = 0; x < dstWidth; x++) {
					int l, t, r, b;
					int a = 0, rr = 0, g = 0, bb = 0, count = 0;
					
					// For a 10-pixel source scaled to 4, x=1 covers columns 2 to 4; when enlarging
					// 2 to 4, x=0 gives r=-1, so r is clamped to one column.
					l = x * srcWidth / dstWidth;
					r = (x + 1) * srcWidth / dstWidth - 1;
					if (r < l) {
						r = l;
					}
					
					t = y * srcHeight / dstHeight;
					b = (y + 1) * srcHeight / dstHeight - 1;
					if (b < t) {
						b = t;
					}
					
					for (int srcY = t; srcY <= b; srcY++) {
						if (srcY >= 0 && srcY < srcHeight) {
							for (int srcX = l; srcX <= r; srcX++) {
								if (srcX >= 0 && srcX < srcWidth) {
									int color = srcPixels[srcY * srcWidth + srcX];
									
									// The unsigned shift keeps alpha in 0..255 even when the
									// colour's top bit is set.
									a += (color >>> 24);
									rr += ((color >> 16) & 0xff);
									g += ((color >> 8) & 0xff);
									bb += (color & 0xff);
									count++;
								}
							}
						}
					}
					
					// Any non-empty source gives each box at least one pixel; the check only
					// prevents division by zero.
					if (count > 0) {
						dstPixels[y * dstWidth + x] =
								((a / count) << 24) |
								((rr / count) << 16) | 
								((g / count) << 8) |
								(bb / count);
					}
				}
			}
			bmp.setPixels(dstPixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
		}
		return bmp;
	}
	
	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		return decodeByteArray(data, offset, length, null);
	}
	
	public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		
		try {
			bitmap = BitmapFactory.decodeByteArray(data, offset, length, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			lowMemory = true;
		}
		return bitmap;
	}
	
	public static Bitmap decodeResource(Resources res, int id) {
		return decodeResource(res, id, null);
	}
	
	public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		
		try {
			bitmap = BitmapFactory.decodeResource(res, id, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			lowMemory = true;
		}
		return bitmap;
	}
	
	/**
	 * Returns null without decoding when either requested size is zero, which also keeps
	 * getBitmapSampleSize from dividing by zero.
	 */
	public static Bitmap decodeScaledByteArray(byte[] data, int offset, int length, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		
		if (reqWidth != 0 && reqHeight != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			// This pass decodes no pixels and only fills outWidth and outHeight.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapUtils.decodeByteArray(data, offset, length, options);
			options.inJustDecodeBounds = false;
			// Both limits become the larger side: for a 1600x1200 image with 300x400 requested,
			// both become 400, so the sample size is max(4, 3) = 4.
			reqWidth = Math.max(reqWidth, reqHeight);
			reqHeight = reqWidth;
			options.inSampleSize = getBitmapSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
			bitmap = BitmapUtils.decodeByteArray(data, offset, length, options);
		}
		return bitmap;
	}
	
	/**
	 * Same two-pass decode as decodeScaledByteArray, reading a resource instead of a byte range.
	 */
	public static Bitmap decodeScaledResource(Resources res, int id, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		
		if (reqWidth != 0 && reqHeight != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapUtils.decodeResource(res, id, options);
			options.inJustDecodeBounds = false;
			reqWidth = Math.max(reqWidth, reqHeight);
			reqHeight = reqWidth;
			options.inSampleSize = getBitmapSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
			bitmap = BitmapUtils.decodeResource(res, id, options);
		}
		return bitmap;
	}
	
	/**
	 * Requested sizes must be nonzero. Integer division rounds down, so 500x300 into 400 gives 1
	 * and the image stays larger than requested.
	 */
	public static int getBitmapSampleSize(int curWidth, int curHeight, int reqWidth, int reqHeight) {
		int widthSlope, heightSlope;
		
		// Requested sizes above 2048 are treated as 2048.
		widthSlope = curWidth / Math.min(reqWidth, 2048);
		heightSlope = curHeight / Math.min(reqHeight, 2048);
		
		widthSlope = Math.max(widthSlope, heightSlope);
		if (widthSlope < 1) {
			widthSlope = 1;
		}
		return widthSlope;
	}
	
	public static boolean isLowMemory() {
		return lowMemory;
	}
}
