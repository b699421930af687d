/*
 * Shows a window from the mor_floatwindow layout centered on a full-size tinted scrim, and removes
 * it again. A tap on the scrim or on the close button calls hide, which fades the view out over
 * 250 ms. When the fade ends, hide saves the sheet's character size into the listener's
 * controller, removes the view from the float window layer, clears the controller's window, sheet
 * and session references and releases the session. It then replays any queued page request.
 * setSize and setMargins measure against the content background's drawable padding, and setNega
 * switches every color between the normal and the negative scheme.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.dalvozo.mcbook.sheet.SheetView;

import unnamed.PageIndex;
import unnamed.SheetParams;

public class FloatWindowView extends RelativeLayout implements
		View.OnTouchListener, View.OnClickListener {

	/**
	 * Scrim color for normal mode: black at alpha 0x40, so the content behind stays visible
	 * through it.
	 */
	public static final int dimBackgroundColor = Color.argb(0x40, 0x00, 0x00, 0x00);

	public static final int lightBackgroundColor = Color.argb(0x40, 0xFF, 0xFF, 0xFF);
	public static final int darkTextColor;

	public static final int lightTextColor;

	/**
	 * Read only when a fade-out ends, where it is cast to FloatWindowListener, so any other
	 * implementation would fail with ClassCastException there.
	 */
	public FloatWindowEventListener listener = null;
	public final LinearLayout windowLayout;

	static {
		Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
		Color.argb(0xFF, 0x00, 0x00, 0x00);
		darkTextColor = Color.argb(0xFF, 0x00, 0x00, 0x00);
		lightTextColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
	}

	public interface FloatWindowEventListener {}

	public FloatWindowView(Context context) {
		super(context);

		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		final float scale = metrics.density;

		// レイアウトロード
		setBackgroundColor(dimBackgroundColor);
		// Inflated with no parent, so the layout params of the XML root are not applied; the
		// params built below replace them.
		windowLayout = (LinearLayout) View.inflate(context, R.layout.mor_floatwindow, null);

		// イベント処理設定
		windowLayout.setOnTouchListener(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(windowLayout, layoutParams);
		// Sets up the same backgrounds and title color that setNega(false) applies, but leaves the
		// close icon as the XML defines it.
		windowLayout.findViewById(R.id.mor_floatwindow_title_layout).setBackgroundDrawable(getResources().getDrawable(R.drawable.mor_roundrect_white));
		View title = windowLayout.findViewById(R.id.mor_floatwindow_title);
		if (title instanceof TextView) {
			((TextView) title).setTextColor(darkTextColor);
		}
		windowLayout.findViewById(R.id.mor_floatwindow_close).setOnClickListener(this);
		windowLayout.findViewById(R.id.mor_floatwindow_content).setBackgroundDrawable(getResources().getDrawable(R.drawable.mor_roundrect_white));
	}

	public final void hide() {

		// Makes hide a no-op while the fade runs or after it, because visibility is INVISIBLE from
		// the first call on, so the teardown below runs once per show.
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.INVISIBLE);

			FloatWindowEventListener eventListener = listener;
			if (eventListener != null) {
				FloatWindowListener floatWindowListener = (FloatWindowListener) eventListener;
			}

			// アニメーション処理
			final Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(250);
			animation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public final void onAnimationStart(Animation animation) {
						}

						@Override
						public final void onAnimationRepeat(Animation animation) {
						}

						@Override
						public final void onAnimationEnd(Animation animation) {
							// Posting moves the teardown out of the animation callback, so the
							// view is removed after that callback returns rather than during it.
							FloatWindowView.this.post(new Runnable() {
								@Override
								public final void run() {
									FloatWindowEventListener eventListener = FloatWindowView.this.listener;
									if (eventListener != null) {
										FloatWindowListener floatWindowListener = (FloatWindowListener) eventListener;

										// 表示状態を保存
										SheetView sheetView = floatWindowListener.controller.sheetView;
										if (sheetView != null) {
											SheetParams params = sheetView.getParams();
											// Read before sheetView is cleared below, because the
											// size is unreachable afterwards. The next window opens at it.
											floatWindowListener.controller.fontSize = params.characterSize;
										}

										// フロートウィンドウを取り除く
										((FrameLayout) floatWindowListener.controller.mainRef.activity.findViewById(R.id.mor_root_layout)
												.findViewById(R.id.mor_main_float_window_layer)).removeView(floatWindowListener.controller.floatWindow);
										FloatWindowController controller = floatWindowListener.controller;
										// The window, sheet and session references are cleared
										// before the pending request is replayed, so showPage runs
										// against a controller with no window still attached.
										controller.floatWindow = null;
										if (controller.sheetView != null) {
											controller.sheetView = null;
										}
										MeclSession session = controller.contentWrapper;
										if (session != null) {
											session.releaseMecl();
											floatWindowListener.controller.contentWrapper = null;
										}

										// 保留中の表示要求があれば実行
										FloatWindowController current = floatWindowListener.controller;
										int pendingPage = current.pendingPage;
										// A negative pendingPage means nothing is queued; a
										// request runs only when a range is also present.
										if (pendingPage >= 0) {
											PageIndex.PageRequest range = current.pendingRange;
											if (range != null) {
												current.showPage(pendingPage, current.pendingPosition, range);
											}
										}
									}
								}
							});
						}
					});
			this.startAnimation(animation);
		}
	}

	public FrameLayout getContentLayout() {
		return (FrameLayout) windowLayout
				.findViewById(R.id.mor_floatwindow_content);
	}

	/**
	 * Receives only touches on the scrim outside the window. Returning true for every action keeps
	 * touches from reaching the views beneath the overlay.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hide();
		}

		return true;
	}

	@Override
	public final void onClick(View v) {
		if(v.getId() == R.id.mor_floatwindow_close){
			hide();
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	public void setFloatWindowEventListener(FloatWindowEventListener listener) {
		this.listener = listener;
	}

	// 左上右下のマージンを設定します.
	public void setMargins(int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) windowLayout
				.getLayoutParams();

		// バックグランドで余っている部分を計算
		Rect padding = new Rect(0, 0, 0, 0);
		View content = windowLayout
				.findViewById(R.id.mor_floatwindow_content);
		if (content != null) {
			Drawable backDrawable = content.getBackground();
			if (backDrawable != null) {
				backDrawable.getPadding(padding);
			}
		}
		layoutParams.setMargins(left - padding.left, top - padding.top, right
				- padding.right, bottom - padding.bottom);

		windowLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Negative mode uses a white scrim at alpha 0x40, black rounded backgrounds, white title text
	 * and the mor_ic_close icon; normal mode uses the dim scrim, white backgrounds, black text and
	 * mor_ic_close_light.
	 */
	public void setNega(boolean nega) {
		// ネガ表示の場合は明るい背景色
		if (nega) {
			setBackgroundColor(lightBackgroundColor);
		} else {
			setBackgroundColor(dimBackgroundColor);
		}

		View closeButton = windowLayout
				.findViewById(R.id.mor_floatwindow_close);
		if (closeButton instanceof ImageButton) {
			((ImageButton) closeButton)
					.setImageResource(nega ? R.drawable.mor_ic_close
							: R.drawable.mor_ic_close_light);
		}

		// 色変え
		View titleLayout = windowLayout.findViewById(R.id.mor_floatwindow_title_layout);
		if (titleLayout != null) {
			titleLayout.setBackgroundResource(nega ? R.drawable.mor_roundrect_black
					: R.drawable.mor_roundrect_white);
		}
		View contentLayout  = windowLayout.findViewById(R.id.mor_floatwindow_content);
		if (contentLayout != null) {
			contentLayout.setBackgroundResource(nega ? R.drawable.mor_roundrect_black
					: R.drawable.mor_roundrect_white);
		}

		// タイトル文字色変え
		View title = windowLayout.findViewById(R.id.mor_floatwindow_title);
		if (title instanceof TextView) {
			if (nega) {
				((TextView) title).setTextColor(lightTextColor);
			} else {
				((TextView) title).setTextColor(darkTextColor);
			}
		}
	}

	// サイズを設定します.
	public void setSize(int width, int height) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) windowLayout
				.getLayoutParams();

		// バックグランドで余っている部分を計算
		Rect padding = new Rect(0, 0, 0, 0);
		View content = windowLayout
				.findViewById(R.id.mor_floatwindow_content);
		if (content != null) {
			Drawable backDrawable = content.getBackground();
			if (backDrawable != null) {
				backDrawable.getPadding(padding);
			}
		}
		layoutParams.width = width + padding.left + padding.right;
		layoutParams.height = height + padding.top + padding.bottom;

		windowLayout.setLayoutParams(layoutParams);
	}

	// タイトル文字を設定します.
	public void setTitle(String title) {
		View titleView = windowLayout
				.findViewById(R.id.mor_floatwindow_title);
		if (titleView instanceof TextView) {
			((TextView) titleView).setText(title);
		}
	}

}
