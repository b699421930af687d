/*
 * Wraps an Android bitmap as a drawable and gives factory methods that build one from bytes, a
 * resource, a new blank size, a rotation, a rescale or a percentage scale. Width, height and pixel
 * access read straight from the held bitmap, and getGraphics returns a Graphics drawing onto that
 * same bitmap, so drawing through it changes this image.
 */
package jp.co.telteno.android.bsreader.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Image extends BitmapDrawable {

	public Image(Bitmap bitmap) {
		super(bitmap);
	}

	public Image(InputStream is) {
		super(is);
	}

	public Image(String pathName) {
		super(pathName);
	}

	public static Image createImage(byte[] imageData, int imageOffset,
			int imageLength) {
		// Only imageLength bytes starting at imageOffset are decoded, letting one image be read
		// out of a larger buffer.
		ByteArrayInputStream is = new ByteArrayInputStream(imageData,
				imageOffset, imageLength);
		return new Image(is);
	}

	public static Image createImage(byte[] Data, int pos, int width, int per) {
		Matrix matrix = new Matrix();
		// per is a percentage: 50 gives a factor of 0.5, so a 200x100 decode becomes 100x50, with
		// filtering on.
		float bufrate = (float) per / 100;
		matrix.postScale(bufrate, bufrate);
		// Here width is the byte count to decode from pos, not a pixel width.
		Bitmap src = BitmapFactory.decodeByteArray(Data, pos, width);
		Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		return new Image(bmp);
	}

	public static Image createImage(int width, int height) {
		// RGB_565 stores no alpha channel, so the blank bitmap is opaque.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		return new Image(bitmap);
	}

	public static Image createImage(Resources res, int resid) {
		BitmapDrawable bitmap = (BitmapDrawable) res.getDrawable(resid);
		return new Image(bitmap.getBitmap());
	}

	public static Image createImage(Image source, float fDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(fDegree);

		// The rotated bitmap is sized to hold the turned content, so for 90 degrees a 200x100
		// source gives 100x200.
		Bitmap bmpFlip = Bitmap.createBitmap(source.getBitmap(), 0, 0, source
				.getBitmap().getWidth(), source.getBitmap().getHeight(), matrix,
				true);
		return new Image(bmpFlip);
	}

	public static Image createScaledBitmap(Image src, int dstWidth,
			int dstHeight, boolean filter) {
		Bitmap bmp = Bitmap.createScaledBitmap(src.getBitmap(), dstWidth,
				dstHeight, filter);
		return new Image(bmp);
	}

	public Graphics getGraphics() {
		return new Graphics(super.getBitmap());
	}

	public int getHeight() {
		return super.getBitmap().getHeight();
	}

	public void getPixels(int[] pixels, int offset, int stride, int x, int y,
			int width, int height) {
		this.getBitmap().getPixels(pixels, offset, stride, x, y, width, height);
	}

	public int getWidth() {
		return super.getBitmap().getWidth();
	}

	public void recycle() {
		// Guarded because a drawable can hold no bitmap; after recycle the pixel methods here must
		// not be used.
		if (this.getBitmap() != null) {
			this.getBitmap().recycle();
		}
	}

	public void setPixels(int[] pixels, int offset, int stride, int x, int y,
			int width, int height) {
		this.getBitmap().setPixels(pixels, offset, stride, x, y, width, height);
	}
}
