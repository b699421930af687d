/*
 * Shows one image at a time from an array of sheet images in a zoomable scroll view, with an
 * overlaid panel that has close, previous/next buttons, a caption and an "n/total" label.
 * setImageSource stores the array, decodes the current image and refreshes the panel, while
 * onSizeChanged sets the draw size and calls updateImageScale. The fields imageIndex,
 * imageWidth/imageHeight and captionShown are shared: loadBitmap writes the size that
 * updateImageScale divides by, and updateControls sets the flag that captionUpdater reads.
 * getCurrentImage and updateControls read images.length, so images must be set before navigation,
 * sizing or control updates run.
 */
package jp.co.dalvozo.mcbook.sheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.Constants;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.SeparationImageCallback;
import jp.co.dalvozo.mcbook.ZoomPopAnimationListener;
import jp.co.dalvozo.mcbook.widget.FreeScrollView;
import jp.co.dalvozo.mcbook.widget.ImageScrollView;
import jp.co.dalvozo.mecl.BitmapUtils;
import jp.co.dalvozo.mecl.SheetDrawUtils;
import jp.co.dalvozo.mecl.SheetImgInfo;

import unnamed.SheetImageItem;

public class SeparationImageView extends FrameLayout implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	/**
	 * Child that draws and pans the bitmap. It is added first, so the panel added after it is
	 * drawn on top in the FrameLayout.
	 */
	public final ImageScrollView scrollView;
	
	public SheetImageItem[] images;
	
	/**
	 * Index into images. setImageIndex ignores any value outside 0..length-1.
	 */
	public int imageIndex = 0;
	/**
	 * Pixel size of the decoded bitmap after sampling. It is the base that the draw rect is
	 * divided by in updateImageScale.
	 */
	public int imageWidth, imageHeight;
	/**
	 * Set by updateControls when a caption exists and viewMode is 0. Only then does captionUpdater
	 * toggle the caption view.
	 */
	public boolean captionShown = false;
	
	public OnFinishListener finishListener = null;
	
	// コンテンツ設定
	public int viewWidth, viewHeight;
	/**
	 * 0 shows the caption and gives the top panel a dark background. Any other value hides the
	 * caption.
	 */
	public int viewMode = 1;
	public boolean mihiraki = false;
	/**
	 * 1 makes the left button and a lower seek bar position go to later images. Other values
	 * reverse both.
	 */
	public int direction = 1;
	public SheetDrawUtils.SheetDrawCallback drawCallback = null;
	/**
	 * When set, this rect replaces both the computed draw rect and the view size used by
	 * onSizeChanged.
	 */
	public Rect defaultRect = null;
	/**
	 * True after the first onSizeChanged, so the initial zoom stage is applied only once.
	 */
	public boolean sized = false;
	/**
	 * Makes the close button act only on its first tap.
	 */
	public boolean closed = false;

	public SeparationImageView(Context context) {
		this(context, null, 0);
	}

	public SeparationImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeparationImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		scrollView = new ImageScrollView(context);
		scrollView.setImageScrollViewCallback(new ScrollCallbacks(this));
		addView(scrollView);

		View view = View.inflate(getContext(),
				R.layout.mor_zoom_panel, null);
		addView(view);
		view.findViewById(R.id.mor_zoom_close).setOnClickListener(this);
		view.findViewById(R.id.mor_btn_transition_left).setOnClickListener(this);
		view.findViewById(R.id.mor_btn_transition_right).setOnClickListener(this);

		// Focusable in touch mode so the view can take key events such as MENU in onKeyUp.
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		findViewById(R.id.mor_zoom_panel_top_layout).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns null for an out-of-range index, for example index 0 of an empty array.
	 */
	private SheetImageItem getCurrentImage() {
		if (imageIndex >= 0 && imageIndex < images.length)
			return images[imageIndex];
		return null;
	}
	
	/**
	 * An out-of-range index is ignored, but the current image is still reloaded, rescaled and its
	 * controls refreshed. loadBitmap must run first because it sets imageWidth/imageHeight for
	 * updateImageScale.
	 */
	private void setImageIndex(int index) {
		if (index >= 0 && index < images.length) {
			imageIndex = index;
		}
		
		loadBitmap();
		updateImageScale();
		updateControls();
	}
	
	/**
	 * Scale is the target rect size over the bitmap size, taken separately per axis. A 600x800
	 * rect on a 1200x1600 bitmap gives 0.5 on both axes, which becomes the default and current
	 * scale.
	 */
	public final void updateImageScale() {
		SheetImageItem image = getCurrentImage();
		if (image == null) return;
		
		Rect rect;
		
		if (defaultRect != null) {
			rect = defaultRect;
		} else {
			rect = SheetDrawUtils.calculateSheetImageDrawRect(image.imgInfo, viewWidth, viewHeight, mihiraki, imageWidth, imageHeight, false);
		}
		
		float scaleX = (float)rect.width() / (float)imageWidth;
		float scaleY = (float)rect.height() / (float)imageHeight;
		
		scrollView.setDefaultScale(scaleX, scaleY);
		scrollView.setScale(scrollView.getDefaultScale());
		// スクロール位置を拡大後の画像の範囲内に収める
		PointF scrollPos = scrollView.scrollPos;
		scrollPos.x = FreeScrollView.clampScroll(
				Math.round(scrollView.scale * scrollView.fitScale * scrollView.contentWidth),
				scrollPos.x, scrollView.getWidth());
		scrollPos = scrollView.scrollPos;
		scrollPos.y = FreeScrollView.clampScroll(
				Math.round(scrollView.scale * scrollView.fitScale * scrollView.contentHeight),
				scrollPos.y, scrollView.getHeight());
		scrollView.postInvalidate();
		
		// Caption visibility depends on the zoom just set, so it is checked again on the UI queue.
		post(captionUpdater);
	}
	
	/*
	 * 移動ボタンなどのUIを更新
	 */
	public final void updateControls() {
		SheetImageItem image = getCurrentImage();
		
		// パネル
		View zoomPanel = findViewById(R.id.mor_zoom_panel);
		zoomPanel.setVisibility(View.VISIBLE);

		// 移動ボタン
		ImageView nextButton, previousButton;
		// direction 1 maps the left arrow to "next", matching onClick.
		if (direction == 1) {
			nextButton = (ImageView) findViewById(R.id.mor_btn_transition_left);
			previousButton = (ImageView) findViewById(R.id.mor_btn_transition_right);
		} else {
			nextButton = (ImageView) findViewById(R.id.mor_btn_transition_right);
			previousButton = (ImageView) findViewById(R.id.mor_btn_transition_left);
		}

		final int index = imageIndex;
		final int count = images.length;

		// With 0 or 1 images both arrows are hidden. Otherwise the arrow at each end is disabled
		// and drawn at alpha 128 of 255.
		if (count <= 1) {
			nextButton.setVisibility(View.GONE);
			previousButton.setVisibility(View.GONE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
			if (index < count - 1) {
				nextButton.setEnabled(true);
				nextButton.setAlpha(255);
			} else {
				nextButton.setEnabled(false);
				nextButton.setAlpha(128);
			}
			previousButton.setVisibility(View.VISIBLE);
			if (index > 0) {
				previousButton.setEnabled(true);
				previousButton.setAlpha(255);
			} else {
				previousButton.setEnabled(false);
				previousButton.setAlpha(128);
			}
		}

		// キャプション
		View captionView = findViewById(R.id.mor_image_caption);
		
		// The caption comes from imgInfo when present, otherwise from the item's own caption
		// field.
		String caption = null;
		if (image != null) {
			SheetImgInfo info = image.imgInfo;
			if (info != null) {
				caption = info.getCapString();
			} else {
				caption = image.caption;
			}
		}
		
		if (TextUtils.isEmpty(caption) || viewMode != 0) {
			captionShown = false;
			captionView.setVisibility(View.GONE);
		} else {
			captionShown = true;
			((TextView)findViewById(R.id.mor_image_caption_label)).setText(caption);
			post(captionUpdater);
		}

		// ページ
		((TextView)findViewById(R.id.mor_image_index)).setText(
				String.format(Constants.locale, "%d/%d", imageIndex + 1, images.length));
	}
	
	/**
	 * Decodes the current item's bytes, got through drawCallback, in two passes. The first pass
	 * reads only the bounds, and the second decodes with a sample size chosen against limits three
	 * times the screen size. A null item or null bytes loads the mor_ng drawable instead.
	 */
	public final void loadBitmap() {
		SheetImageItem image;
		
		byte[] data = null;
		Bitmap bitmap = null;
		
		image = getCurrentImage();
		if (image != null) {
			data = image.getBytes(drawCallback);
		}
		
		if (data != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			BitmapUtils.decodeByteArray(data, 0, data.length, options);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// On a 1080x1920 screen the limits are 3240x5760.
			int maxWidth = metrics.widthPixels * 3;
			int maxHeight = metrics.heightPixels * 3;

			options.inJustDecodeBounds = false;
			options.inSampleSize = BitmapUtils.getBitmapSampleSize(
					options.outWidth, options.outHeight, maxWidth, maxHeight);

			// Each failed decode doubles the sample size, up to eight tries. A start of 1 ends
			// with a try at 128.
			for (int i = 0; i < 8; i++) {
				bitmap = BitmapUtils.decodeByteArray(data, 0, data.length, options);
				if (bitmap != null)
					break;
				options.inSampleSize *= 2;
			}
		} else {
			bitmap = BitmapUtils.decodeResource(getResources(), R.drawable.mor_ng);
		}
		
		// If every decode fails, the previous bitmap and imageWidth/imageHeight stay in place.
		if (bitmap == null)
			return;
		
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		scrollView.setBitmap(bitmap);
	}

	@Override
	public final void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.mor_zoom_close) {
			if (!closed) {
				// The close path needs finishListener to be a SeparationImageCallback, because the
				// activity is reached through it. The activity's view is hidden at once and faded
				// out, with ZoomPopAnimationListener handling the animation end.
				MainActivity activity = ((SeparationImageCallback)finishListener).activity;
				View layout = activity.separationImageView;
				if (layout != null) {
					layout.setVisibility(View.INVISIBLE);
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.mor_fade_out);
					animation.setAnimationListener(new ZoomPopAnimationListener(activity));
					activity.separationImageView.startAnimation(animation);
				}
				closed = true;
			}
		} else if (id == R.id.mor_btn_transition_left) {
			if (direction == 1) {
				setImageIndex(imageIndex + 1);
			} else {
				setImageIndex(imageIndex - 1);
			}
		} else if (id == R.id.mor_btn_transition_right) {
			if (direction == 1) {
				setImageIndex(imageIndex - 1);
			} else {
				setImageIndex(imageIndex + 1);
			}
		}
	}

	/**
	 * Only user drags change the image. With direction 1 the position is reversed: for 5 images,
	 * progress 0 selects index 4.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser && images != null) {
			if (direction == 1) {
				setImageIndex(images.length - progress - 1);
			} else {
				setImageIndex(progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Every key-up is consumed. MENU, unless canceled, toggles the bottom panel between visible
	 * and invisible.
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (!event.isCanceled()) {
				View bottomLayout = findViewById(R.id.mor_zoom_panel_bottom_layout);
				if (bottomLayout.getVisibility() == View.VISIBLE) {
					bottomLayout.setVisibility(View.INVISIBLE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
		return true;
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With a fixed rect, the view size comes from the rect, not from w and h. On the first
		// sizing, the zoom is then moved to the second scale stage times fitScale, or to fitScale
		// when there is only one stage.
		if (defaultRect != null) {
			viewWidth = defaultRect.width();
			viewHeight = defaultRect.height();
			if (!sized) {
				updateImageScale();
				float[] stages = scrollView.scaleStages;
				scrollView.setScale(1 < stages.length ? stages[1] * scrollView.fitScale : scrollView.fitScale);
			}
		} else {
			viewWidth = w;
			viewHeight = h;
			// Without a fixed rect, every size change recomputes the default scale from the new
			// size.
			updateImageScale();
		}
		sized = true;
	}
	
	/**
	 * removeCallbacks drops any other queued run of itself, so repeated posts collapse into one.
	 * The caption shows only while zoom is at most 1% above the default: a ratio of 1.005 shows it
	 * and 1.5 hides it.
	 */
	public final Runnable captionUpdater = new Runnable() {
		@Override
		public void run() {
			removeCallbacks(captionUpdater);
			if (captionShown) {
				View captionView = findViewById(R.id.mor_image_caption);
				float scale = scrollView.getScale() / scrollView.getDefaultScale();
				if (scale <= 1.01f) {
					captionView.setVisibility(View.VISIBLE);
				} else {
					captionView.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/*
	 * プロパティ
	 */
	/**
	 * 表示モード
	 * @param viewMode
	 */
	public void setViewMode(int viewMode) {
		// Only restyles the top panel. The caption rule reads viewMode in updateControls, so this
		// must be called before setImageSource for the caption to follow it.
		this.viewMode = viewMode;
		if (viewMode == 0) {
			findViewById(R.id.mor_zoom_panel_top_content).setBackgroundColor(
					Color.argb(180, 0, 0, 0));
			findViewById(R.id.mor_zoom_panel_top_shadow).setBackgroundResource(
					R.drawable.mor_shadow_bottom_inverse);
			findViewById(R.id.mor_zoom_panel_title).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.mor_zoom_panel_top_content).setBackgroundColor(
					Color.argb(180, 255, 255, 255));
			findViewById(R.id.mor_zoom_panel_top_shadow).setBackgroundResource(
					R.drawable.mor_shadow_bottom);
			findViewById(R.id.mor_zoom_panel_title).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 見開きの右位置か左位置かの設定
	 * @param mihiraki
	 */
	public void setMihiraki(boolean mihiraki) {
		this.mihiraki = mihiraki;
	}
	
	/**
	 * 画像の順番
	 * @param direction
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	/**
	 * 強制的にこのサイズで描画するのに使うRect
	 * @param rect
	 */
	public void setDefaultRect(Rect rect) {
		defaultRect = rect;
	}
	
	/**
	 * 画像群を指定
	 * @param images
	 */
	public void setImageSource(SheetImageItem[] images) {
		// Resets to the first image and hides the position bar for 0 or 1 images. The scale is not
		// set here; it waits for onSizeChanged.
		this.images = images;
		
		imageIndex = 0;
		
		if (images.length <= 1) {
			findViewById(R.id.mor_zoom_panel_position_layout).setVisibility(View.GONE);
		}
		
		loadBitmap();
		updateControls();
	}
	
	/**
	 * 描画コールバック
	 * @param callback
	 */
	public void setSheetDrawCallback(SheetDrawUtils.SheetDrawCallback callback) {
		this.drawCallback = callback;
	}
	
	/**
	 * 閉じるときのコールバック
	 * @param listener
	 */
	public void setOnFinishListener(OnFinishListener listener) {
		this.finishListener = listener;
	}

	/*
	 * イベント
	 */
	/**
	 * 閉じるときのコールバック用
	 */
	public interface OnFinishListener {
	}

	/**
	 * What the scroll view reports to: this view.
	 */
	public static final class ScrollCallbacks implements ImageScrollView.ImageScrollViewCallback {
		public final SeparationImageView view;

		public ScrollCallbacks(SeparationImageView view) {
			this.view = view;
		}
	}
}
