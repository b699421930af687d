package jp.co.seldevex.dnpiv.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The viewer's pager: an AndroidX ViewPager that can also page vertically (orientation 1) and
 * lets a child hand its touch events to the pager (onChildTouchEvent).
 */
public class ViewPagerEx extends ViewPager {
	/** Horizontal paging. */
	public static final int HORIZONTAL = 0;
	/** Vertical paging. */
	public static final int VERTICAL = 1;

	/** Callbacks of page changes, as ViewPager's. */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	/** 0: horizontal, 1: vertical */
	public int orientation = HORIZONTAL;

	public ViewPagerEx(Context context) {
		super(context);
	}

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getOrientation() {
		return orientation;
	}

	/** Vertical paging moves each page by its height and reads the touches' y as the pager's x. */
	public void setOrientation(int orientation) {
		if (this.orientation == orientation) {
			return;
		}
		this.orientation = orientation;
		if (orientation == VERTICAL) {
			setPageTransformer(false, new VerticalTransformer());
			setOverScrollMode(OVER_SCROLL_NEVER);
		} else {
			setPageTransformer(false, null);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.setTranslationX(0);
				child.setTranslationY(0);
			}
		}
	}

	/**
	 * Touch events a child has taken over (it scrolls its zoomed page or turns the page by a fling): the pager
	 * doesn't move with them, it only notes where a touch starts while it rests on a page, so that it can drag
	 * from there once the child hands the touch back (setChildEvent(false)).
	 */
	public boolean onChildTouchEvent(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN || getScrollX() != getCurrentItem() * (getWidth() + getPageMargin())) {
			return false;
		}
		return orientation != VERTICAL ? super.onInterceptTouchEvent(event) : onInterceptTouchEventSwapped(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (orientation != VERTICAL) {
			return super.onInterceptTouchEvent(event);
		}
		return onInterceptTouchEventSwapped(event);
	}

	private boolean onInterceptTouchEventSwapped(MotionEvent event) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
		swapXY(event);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (orientation != VERTICAL) {
			return super.onTouchEvent(event);
		}
		boolean handled = super.onTouchEvent(swapXY(event));
		swapXY(event);
		return handled;
	}

	private MotionEvent swapXY(MotionEvent event) {
		float width = getWidth();
		float height = getHeight();
		if (width == 0 || height == 0) {
			return event;
		}
		float newX = (event.getY() / height) * width;
		float newY = (event.getX() / width) * height;
		event.setLocation(newX, newY);
		return event;
	}

	/** Cancels the pager's horizontal move and moves each page vertically instead. */
	static final class VerticalTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(position * page.getHeight());
		}
	}
}
