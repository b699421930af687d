/*
 * Implements CurlAnimator without a curl, by swapping two full-size image views. The caller stores
 * the incoming bitmap with setEffectPage. animateCurl or animateCurlReverse then shows it on
 * backView and runs a slide or fade, or no animation, chosen by mode. When that ends, the bitmap
 * moves to frontView, backView is hidden and the listener receives the target page.
 * startFlipAnimation and setCurrentPage instead show a bitmap at once and report page 3. The
 * touch-driven methods return false and do nothing.
 */
package jp.co.dalvozo.mcbook.sheet.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.sheet.SheetView;

import unnamed.CurlAnimator;

public class SimpleAnimator extends FrameLayout implements CurlAnimator{
	
	private final Animation slideInFromLeft;
	private final Animation slideOutFromLeft;
	private final Animation slideInFromRight;
	private final Animation slideOutFromRight;
	private final Animation slideInFromTop;
	private final Animation slideOutFromTop;
	private final Animation slideInFromBottom;
	private final Animation slideOutFromBottom;
	private final AlphaAnimation fadeIn;
	private final AlphaAnimation hold;
	
	/**
	 * setCurrentPage's posted runnable calls this without a null check, so it has to be set before
	 * setCurrentPage or startFlipAnimation is used.
	 */
	private AnimationEventListener pageAnimationListener = null;
	
	private boolean vertical = true;
	/**
	 * Set true by the incoming animation's start callback and false at its end; it stays false
	 * when no animation runs.
	 */
	private boolean animating = false;
	/**
	 * Page value reported when a switch completes: 1 from animateCurl, 2 from animateCurlReverse,
	 * 3 from setCurrentPage.
	 */
	private int targetPage;
	private PageImageView frontView = null;
	private PageImageView backView = null;
	/**
	 * Incoming page, held from setEffectPage until a transition or startFlipAnimation moves it to
	 * frontView and clears it.
	 */
	private Bitmap effectBitmap = null;
	
	/**
	 * Read by animatePage: 1 selects slides, 2 a fade, any other value no animation.
	 */
	private int mode = 0;
	
	private final SheetView  sheetView;
			
	public SimpleAnimator(Context context, SheetView sheetView) {
		super(context);
		this.sheetView = sheetView;
				
		// アニメーションリソースをロード
		slideInFromLeft = AnimationUtils.loadAnimation(getContext(), R.anim.mor_slide_in_from_left_to_right);
		slideOutFromLeft = AnimationUtils.loadAnimation(getContext(), R.anim.mor_slide_out_from_left_to_right);
		slideInFromRight = AnimationUtils.loadAnimation(getContext(), R.anim.mor_slide_in_from_right_to_left);
		slideOutFromRight = AnimationUtils.loadAnimation(getContext(), R.anim.mor_slide_out_from_right_to_left);
		slideInFromTop = AnimationUtils.loadAnimation(getContext(), R.anim.mor_slide_in_from_top_to_bottom);
		slideOutFromTop = AnimationUtils.loadAnimation(getContext(), R.anim.mor_slide_out_from_top_to_bottom);
		slideInFromBottom = AnimationUtils.loadAnimation(getContext(), R.anim.mor_slide_in_from_bottom_to_top);
		slideOutFromBottom = AnimationUtils.loadAnimation(getContext(), R.anim.mor_slide_out_from_bottom_to_top);
		fadeIn = new AlphaAnimation(0.0F, 1.0F);
		fadeIn.setDuration(180L);
		// Both fades last 180 ms; hold keeps the outgoing front view fully opaque while the back
		// view fades in above it.
		hold = new AlphaAnimation(1.0F, 1.0F);
		hold.setDuration(180L);
		
		// アニメーション用イメージビューを構築
		frontView = new PageImageView(this, context);
		frontView.setScaleType(ImageView.ScaleType.FIT_XY);
		frontView.setId(0);
		addView(frontView);
		
		backView = new PageImageView(this, context);
		backView.setScaleType(ImageView.ScaleType.FIT_XY);
		backView.setId(0);
		// backView, added second, draws above frontView but stays hidden until a transition
		// starts.
		backView.setVisibility(View.INVISIBLE);
		addView(backView);
	}
	
	@Override
	public boolean startFlipAnimation() {
		if(null != effectBitmap) {
			// Clears the back image and puts the pending bitmap on the front at once, with no
			// animation.
			backView.setImageBitmap(null);
			backView.setVisibility(View.INVISIBLE);
			setCurrentPage(effectBitmap);
			effectBitmap = null;
		}
		return true;
	}

	@Override
	public boolean updateFlipPoint(float x, float y) {
		// Touch-driven flipping is not supported: this and the methods below that return false
		// have no side effects.
		return false;
	}

	@Override
	public boolean finishFlip() {
		return false;
	}

	@Override
	public boolean runAnimation() {
		return false;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public boolean canFlipAt(float m_width, float m_height) {
		return false;
	}

	@Override
	public boolean animateCurl() {
		// effectBitmap is not cleared here because the end of the transition moves it to
		// frontView.
		backView.setImageBitmap(effectBitmap);
		animatePage(1);
		return true;
	}

	@Override
	public boolean animateCurlReverse() {
		backView.setImageBitmap(effectBitmap);
		animatePage(2);
		return true;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setCurrentPage(Bitmap bitmap) {
		frontView.setImageBitmap(bitmap);
		frontView.setVisibility(View.VISIBLE);
		// Posted, so the listener hears page 3 only after the current call has returned.
		post(new Runnable() {
			public void run() {
				targetPage = 3;
				pageAnimationListener.onPageEvent(targetPage);
			}
		});

	}

	@Override
	public void setEffectPage(Bitmap bitmap) {
		effectBitmap = bitmap;
	}

	@Override
	public boolean isAnimating() {
		return animating;
	}

	@Override
	public void setPageAnimationListener(AnimationEventListener listener) {
		pageAnimationListener = listener;		
	}
	
	@Override
	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}
	
	public void animatePage(int nextPage) {
		Animation inFrom = null;
		Animation outFrom = null;
		// モード1はスライド、モード2はフェード、それ以外はアニメーションなし
		switch(mode) {
		case 1:
			// Vertically, page 1 slides in from the bottom and page 2 from the top; other values
			// leave both animations null until the page 3 check.
			if(vertical) {
				if(1 == nextPage) {
					inFrom = slideInFromBottom;
					outFrom = slideOutFromBottom;
				} else if(2 == nextPage) {
					inFrom = slideInFromTop;
					outFrom = slideOutFromTop;
				}
			} else {
				// A null sheetView counts as direction 0. Direction 0 with page 1, or direction 1
				// with page 2, slides in from the right; every other combination slides in from
				// the left.
				int direction = sheetView != null ? sheetView.getDirection() : 0;
				if((direction == 0 && 1 == nextPage) || (direction == 1 && 2 == nextPage)) {
					inFrom = slideInFromRight;
					outFrom = slideOutFromRight;
				} else {
					inFrom = slideInFromLeft;
					outFrom = slideOutFromLeft;
				}
			}
			// In slide mode, page 3 overrides the chosen slide with a fade.
			if(3 == nextPage) {
				inFrom = fadeIn;
				outFrom = hold;
			}
			break;
			
		case 2:
			inFrom = fadeIn;
			outFrom = hold;
			break;
			
		default:
			break;
		}
		
		targetPage = nextPage;
		// With no animation the swap is still posted, so the listener is called after animatePage
		// returns.
		if (outFrom == null || inFrom == null) {
			post(new Runnable() {
				public void run() {
					frontView.setImageBitmap(effectBitmap);
					effectBitmap = null;
					frontView.setVisibility(View.VISIBLE);
					backView.setVisibility(View.INVISIBLE);
					if(null != pageAnimationListener) {
						pageAnimationListener.onPageEvent(targetPage);
					}
				}
			});
		} else {
			// Only the incoming animation carries the end listener, so the swap and the
			// notification happen once, when backView's animation ends.
			inFrom.setAnimationListener(animationEndListener);
			// Puts backView above frontView so the incoming page is drawn on top during the
			// transition.
			backView.bringToFront();
			frontView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.VISIBLE);
			frontView.startAnimation(outFrom);
			backView.startAnimation(inFrom);
		}
	}
	
	private final Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			animating = false;
			// The listener is removed because these Animation objects are shared between
			// transitions; animatePage attaches it again each time.
			animation.setAnimationListener(null);
			// frontView gets the new bitmap before backView is hidden, so the new page stays on
			// screen during the swap.
			frontView.setImageBitmap(effectBitmap);
			effectBitmap = null;
			frontView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.INVISIBLE);
			if(null != pageAnimationListener) {
				pageAnimationListener.onPageEvent(targetPage);
			}
		}
		
		public void onAnimationRepeat(Animation animation) {}
		
		public void onAnimationStart(Animation animation) {
			animating = true;
		}
	};

	@Override
	public void finalize() {};

	@Override
	public void setSheetFlag(boolean isLeafFlag) {}

}
