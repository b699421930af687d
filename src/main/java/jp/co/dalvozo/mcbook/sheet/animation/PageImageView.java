/*
 * An ImageView that skips drawing while no bitmap is set. Otherwise it draws while holding the
 * bitmap's lock, so drawing does not overlap other code synchronized on the same bitmap.
 */
package jp.co.dalvozo.mcbook.sheet.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

public final class PageImageView extends ImageView {
	private Bitmap bitmap = null;
	private final SimpleAnimator animator;
	public PageImageView(SimpleAnimator animator, Context context) {
		super(context);
		this.animator = animator;
	}
	public void onDraw(Canvas canvas) {
		// Copied to a local so the null check and the lock use the same bitmap, even if
		// setImageBitmap replaces the field meanwhile.
		Bitmap bitmap = this.bitmap;
		if (bitmap == null) return;
		synchronized (bitmap) {
			super.onDraw(canvas);
		}
	}
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;			
		super.setImageBitmap(bitmap);
	}
}
