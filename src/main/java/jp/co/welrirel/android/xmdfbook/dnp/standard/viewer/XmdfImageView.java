/*
 * Shows one decoded image with pan and zoom. The constructor decodes the bytes, picks a starting
 * zoom percent and centres the image. It then stacks a full-size XmdfImage canvas under a
 * top-right row of minus and plus buttons. Button zoom and finger drags both change the shared
 * zoomRate, bitmapX and bitmapY, then call move, which clamps the offsets and invalidates the
 * canvas; the canvas paints through the outer draw(Canvas). A double tap followed by a release
 * asks the ViewerActivity to leave graphic mode, and release() stops the repeat timer and frees
 * the bitmap.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.utility.TouchManager;
import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.utility.TouchManagerListener;

public class XmdfImageView extends RelativeLayout implements View.OnTouchListener,
		Runnable {
	/**
	 * Zoom is held as an integer percent; 100 draws one bitmap pixel per view pixel.
	 */
	private static final int minimumZoomScale = 100;
	/**
	 * 最大倍率
	 */
	private static final int maximumZoomScale = 500;
	/**
	 * 表示領域
	 */
	private XmdfImage imageView;
	private LinearLayout buttonGroup;
	private Button zoomInButton;
	private Button zoomOutButton;
	/**
	 * Current zoom percent; the buttons move it in steps of 10 between the two limits.
	 */
	int zoomRate;
	/**
	 * Top-left corner of the scaled bitmap in view pixels; negative when the image extends past
	 * the left or top edge.
	 */
	int bitmapX;
	int bitmapY;
	/**
	 * Direction of the step that run() repeats while a button is held.
	 */
	private boolean isPlus;
	Bitmap bitmap;
	private ViewerActivity parentActivity;

	public XmdfImageView(Context context, byte[] buff, int width, int height) {
		super(context);
		LogManager.push("XmdfImage#XmdfImage()");
		int fileSize = buff.length;
		LogManager.log("fileSize = " + fileSize);
		// The context must be a ViewerActivity or this cast throws.
		parentActivity = (ViewerActivity) context;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory
				.decodeByteArray(buff, 0, buff.length, options);
		// If decoding fails, bitmap stays null, zoomRate and the offsets stay 0, and draw and move
		// do nothing.
		if (bitmap != null) {
			// Fit ratio rounded down to a multiple of 10 percent: a 720-wide view over a 600-pixel
			// bitmap gives 12, then 120.
			zoomRate = (int) (((float) width / (float) bitmap.getWidth()) * 10);
			zoomRate *= 10;
			int hRate = (int) (((float) height / bitmap.getHeight()) * 10);
			hRate *= 10;
			if (zoomRate >= hRate) {
				zoomRate = hRate;
			}
			if (zoomRate > minimumZoomScale) {
				zoomRate = minimumZoomScale;
			}
			// After capping at 100, scaling by 0.15 and multiplying by 10 puts the start zoom
			// between 100 and 150. A fit of 100 gives 150, 80 gives 120, and 60 gives 90, which is
			// raised to 100.
			zoomRate = (int) (zoomRate * 0.15);
			zoomRate *= 10;
			if (zoomRate < minimumZoomScale) {
				zoomRate = minimumZoomScale;
			} else if (zoomRate > maximumZoomScale) {
				zoomRate = maximumZoomScale;
			}
			// Centres the scaled bitmap: at 150 percent a 600-wide bitmap is 900 wide, so a
			// 720-wide view gets bitmapX = -90.
			bitmapX = (width - (bitmap.getWidth() * zoomRate / 100)) / 2;
			bitmapY = (height - (bitmap.getHeight() * zoomRate / 100)) / 2;
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageView = new XmdfImage(getContext());
		addView(imageView, layoutParams);
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, pinning the button row to the top-right corner.
		layoutParams.addRule(ALIGN_PARENT_RIGHT, -1);
		layoutParams.addRule(ALIGN_PARENT_TOP, -1);
		buttonGroup = new LinearLayout(parentActivity);
		buttonGroup.setOrientation(LinearLayout.HORIZONTAL);
		addView(buttonGroup, layoutParams);
		zoomInButton = new Button(parentActivity);
		zoomInButton.setBackgroundResource(R.xml.s_custom_button_plus);
		zoomInButton.setOnTouchListener(this);
		zoomOutButton = new Button(parentActivity);
		zoomOutButton.setBackgroundResource(R.xml.s_custom_button_minus);

		zoomOutButton.setOnTouchListener(this);
		LinearLayout.LayoutParams buttonlayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonlayoutParams.setMargins(0/* left */, 10/* top */,
				10/* right */, 0/* bottom */);
		// Minus is added first, so it sits left of plus.
		buttonGroup.addView(zoomOutButton, buttonlayoutParams);
		buttonGroup.addView(zoomInButton, buttonlayoutParams);
		LogManager.log("view=" + imageView + ", zoomIn=" + zoomInButton
				+ ", zoomOut=" + zoomOutButton);
		LogManager.pop();
	}

	/**
	 * Lets the inner XmdfImage reach the activity.
	 */
	public static ViewerActivity getParentActivity(XmdfImageView view) {
		return view.parentActivity;
	}

	public void draw(Canvas c) {
		if (bitmap != null) {
			float zoomXy = (float) zoomRate / (float) 100;
			// 背景の塗りつぶし
			c.drawColor(Color.WHITE);
			Matrix matrix = new Matrix();
			// Scaling before translating keeps bitmapX and bitmapY in unscaled screen pixels.
			matrix.postScale(zoomXy, zoomXy);
			matrix.postTranslate(bitmapX, bitmapY);
			c.drawBitmap(bitmap, matrix, new Paint());
		}

	}

	public void move(int x, int y) {
		if (imageView != null) {
			int width = imageView.getWidth();
			int height = imageView.getHeight();
			if (bitmap != null) {
				bitmapX += x;
				bitmapY += y;
				// Xスクロール
				float zoomXy = (float) zoomRate / (float) 100;
				// A narrower-than-view image is kept inside the view and a wider one is kept
				// covering it. For example, a 900-wide image at -250 in a 720-wide view leaves a
				// gap on the right, so it snaps to 720 - 900 = -180.
				if (bitmapX < 0) {
					if (bitmapX + (bitmap.getWidth() * zoomXy) < width) {
						if (bitmap.getWidth() * zoomXy < width) {
							bitmapX = 0;
						} else {
							bitmapX = (int) (width - bitmap.getWidth() * zoomXy);
						}
					}
				} else if (bitmapX > 0) {
					if (bitmapX + (bitmap.getWidth() * zoomXy) > width) {
						if (bitmap.getWidth() * zoomXy < width) {
							bitmapX = (int) (width - bitmap.getWidth() * zoomXy);
						} else {
							bitmapX = 0;
						}
					}
				}
				// Yスクロール
				if (bitmapY < 0) {
					if (bitmapY + (bitmap.getHeight() * zoomXy) < height) {
						if (bitmap.getHeight() * zoomXy < height) {
							bitmapY = 0;
						} else {
							bitmapY = (int) (height - bitmap.getHeight()
									* zoomXy);
						}
					}
				} else if (bitmapY > 0) {
					if (bitmapY + (bitmap.getHeight() * zoomXy) > height) {
						if (bitmap.getHeight() * zoomXy < height) {
							bitmapY = (int) (height - bitmap.getHeight()
									* zoomXy);
						} else {
							bitmapY = 0;
						}
					}
				}
				// Schedules a repaint with the clamped offsets.
				draw();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// One step is applied at once. Holding the button repeats it after 200 ms, then every 60
		// ms through run(), until ACTION_UP or ACTION_CANCEL.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch from any other view keeps the direction of the previous press.
			if (v == (View) zoomInButton) {
				isPlus = true;
			} else if (v == (View) zoomOutButton) {
				isPlus = false;
			}
			if (isPlus) {
				if (zoomRate < maximumZoomScale) {
					zoomRate += 10;
				}
			} else {
				if (zoomRate > minimumZoomScale) {
					zoomRate -= 10;
				}
			}
			v.setSelected(true);
			// Zooming does not shift the offsets, so move(0, 0) is needed to reclamp them for the
			// new size and repaint.
			move(0, 0);
			postDelayed(this, 200);
			return true;
		} else if (e.getAction() == MotionEvent.ACTION_UP
				|| e.getAction() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(this);
			v.setSelected(false);
			return false;
		}
		return true;
	}

	/**
	 * 使用した資源と解除します。
	 * 
	 */
	public void release() {
		LogManager.push("XmdfImageView#release()");
		// Cancelling the repeat first stops run() from stepping the zoom after teardown.
		removeCallbacks(this);
		removeAllViews();
		if (buttonGroup != null) {
			buttonGroup.removeAllViews();
		}
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			// With bitmap null, draw and move skip their work.
			bitmap = null;
		}
		if (imageView != null) {
			imageView = null;
		}
		if (zoomInButton != null) {
			zoomInButton = null;
		}
		if (zoomOutButton != null) {
			zoomOutButton = null;
		}
		if (buttonGroup != null) {
			buttonGroup = null;
		}
		LogManager.pop();
	}

	@Override
	public void run() {
		if (isPlus) {
			if (zoomRate < maximumZoomScale) {
				zoomRate += 10;
			}
		} else {
			if (zoomRate > minimumZoomScale) {
				zoomRate -= 10;
			}
		}
		move(0, 0);
		// Reposts itself, so only removeCallbacks ends the chain.
		postDelayed(this, 60);
	}

	public class XmdfImage extends View implements TouchManagerListener {
		protected TouchManager gestureManager;
		/**
		 * Set by a double tap; after that drags are ignored and the next release exits graphic
		 * mode.
		 */
		private boolean finished = false;

		// コンストラクタ
		public XmdfImage(Context c) {
			super(c);
			LogManager.push("XmdfImage#XmdfImage()");
			finished = false;
			// TouchManager interprets raw touches and calls the on... callbacks below.
			gestureManager = new TouchManager(this);
			LogManager.pop();
		}

		public void draw(Canvas c) {
			XmdfImageView.this.draw(c);
		}

		public boolean onFrick(MotionEvent b, MotionEvent a) {
			return true;
		}

		public boolean onLongPushed(MotionEvent a) {
			return true;
		}

		public boolean onMoved(MotionEvent b, MotionEvent a) {
			// The offset is the first event's position minus the second's, passed to move as a
			// shift.
			int offsetX = (int) (b.getX() - a.getX());
			int offsetY = (int) (b.getY() - a.getY());
			if (!finished) {
				move(offsetX, offsetY);
			}
			return true;
		}

		public boolean onPressed(MotionEvent a) {
			return true;
		}

		public boolean onReleased(MotionEvent a) {
			if (finished) {
				ViewerActivity act = getParentActivity(XmdfImageView.this);
				act.exitGraphicMode();
			}
			return true;
		}

		public boolean onTapped(MotionEvent event, int count) {
			if (count == 2) {
				finished = true;
			}
			return true;
		}

		/**
		 * イベント処理
		 * 
		 * @param event
		 * @return true イベント処理した時 false イベントを処理しなかった時
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every touch on the canvas goes to the gesture manager.
			return this.gestureManager.onTouchEvent(event);

		}
	}

	/**
	 * 画像を表示する。
	 */
	public void draw() {
		// Invalidation makes XmdfImage.draw run, which paints via the outer draw(Canvas).
		imageView.invalidate();
	}
}
