/*
 * Full-screen overlay shown on first launch with a centred callout card. Tapping outside the card
 * or pressing its close button dismisses it once: it hides the activity's menus and starts a
 * fade-out animation.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.MainActivity.MainActivityFirstLaunchListener;

/**
 * 初回起動時に表示されるもの
 */
public class FirstLaunchView extends FrameLayout implements View.OnTouchListener, View.OnClickListener {

	public interface Callback {
	}

	public final View contentView;
	public Callback callback = null;
	public boolean dismissed = false;

	public FirstLaunchView(Context context) {
		super(context);

		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		contentView = inflate(context, R.layout.mor_first_launch, null);
		contentView.setBackground(new CalloutDrawable(context));
		contentView.setOnTouchListener(this);
		contentView.findViewById(R.id.mor_first_launch_close).setOnClickListener(this);

		LayoutParams layoutParams = new FrameLayout.LayoutParams(
				Math.round(294 * metrics.density), Math.round(136 * metrics.density), Gravity.CENTER);
		addView(contentView, layoutParams);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * The card consumes its own touches, so taps on it do not reach the overlay's onTouchEvent and
	 * dismiss it.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// The overlay consumes every touch, and a release anywhere outside the card dismisses it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dismissContentView();
		}
		return true;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.mor_first_launch_close:
				dismissContentView();
				break;
		}
	}

	private void dismissContentView() {
		// The dismissed flag makes dismissal one-shot, so a tap followed by a close click cannot
		// start two fades.
		if (dismissed == false) {
			dismissed = true;
			if (callback != null) {
				((MainActivityFirstLaunchListener)callback).activity.hideMenus();
			}

			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mor_fade_out);
			animation.setAnimationListener(new FirstLaunchAnimationListener(this));
			startAnimation(animation);
		}
	}
}
