/*
 * Draws translucent tap bands over the page and sorts a tap position into a numbered area type. In
 * topBottomMode, when ratioSettings.direction is 0 and verticalPageTurning is set, the bands lie
 * across the top and bottom; otherwise they lie along the sides, starting below the menu bar.
 * getTapAreaType first checks a top-right corner region whose size depends on wideRatio and
 * orientation, then uses the same tapAreaRatio percentage as onDraw.
 */
package jp.co.dalvozo.mcbook.sheet;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import jp.co.dalvozo.mcbook.MainActivity;

import unnamed.ContentSettings;
import unnamed.SearchUrlTemplates;
import unnamed.SheetTapArea;

public class SheetTapAreaRatioView extends View implements SheetTapArea {
	/**
	 * Blue at alpha 101 of 255, so the page stays visible under the bands.
	 */
	public static final int TAP_AREA_COLOR = Color.argb(101, 0, 134, 205);

	public final ContentSettings menuBarLayout;
	public final SearchUrlTemplates ratioSettings;
	public final boolean wideRatio;

	public final Rect areaRect = new Rect();
	public final Paint paint = new Paint();

	/**
	 * statusBarHeight is dropped on a display with a cutout in portrait, or when the bar overlays the content.
	 */
	public int getMenuBarHeight() {
		final int barHeight = menuBarLayout.actionBarHeight;
		final int extraHeight = menuBarLayout.statusBarHeight;
		// With an action bar of 56 and a status bar of 24, the height is 56 in this case and 80
		// otherwise.
		if ((menuBarLayout.hasCutout
				&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))
				|| menuBarLayout.immersiveUi) {
			return barHeight;
		}
		return barHeight + extraHeight;
	}

	public SheetTapAreaRatioView(MainActivity activity, ContentSettings menuBarLayout,
			SearchUrlTemplates ratioSettings, boolean wideRatio) {
		super(activity);
		this.menuBarLayout = menuBarLayout;
		this.ratioSettings = ratioSettings;
		this.wideRatio = wideRatio;
		paint.setColor(TAP_AREA_COLOR);
		// Starts invisible, so the bands are not drawn until the view is shown.
		setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		final SearchUrlTemplates ratioSettings = this.ratioSettings;
		// Horizontal text turned vertically draws top and bottom bands; otherwise it draws side bands
		// starting below the menu bar. percent 20 on h 1000 gives 200 px bands.
		final boolean topBottomMode = (ratioSettings.direction == 0) && ratioSettings.verticalPageTurning;
		if (topBottomMode) {
			final int height = (ratioSettings.tapAreaRatio * h) / 100;
			areaRect.set(0, 0, w, height);
			canvas.drawRect(areaRect, paint);
			areaRect.set(0, h - height, w, h);
			canvas.drawRect(areaRect, paint);
		} else {
			final int width = (ratioSettings.tapAreaRatio * w) / 100;
			areaRect.set(0, getMenuBarHeight(), width, h);
			canvas.drawRect(areaRect, paint);
			areaRect.set(w - width, getMenuBarHeight(), w, h);
			canvas.drawRect(areaRect, paint);
		}
	}

	/**
	 * Uses the w and h passed in rather than this view's size. The corner check comes first, so a
	 * corner tap returns 4 even inside a band. With wideRatio, w=1000 and h=2000, the corner is x
	 * ≥ 750 and y ≤ 250, so (800, 100) returns 4.
	 */
	public final int getTapAreaType(SheetView sheetView, int x, int y, int w, int h) {
		final int direction = sheetView.getDirection();
		// 割合範囲をタップ
		int right_min;
		int top_max;
		if (wideRatio) {
			if (w < h) {
				// portrait
				final int wjudge = w / 4, hjudge = h / 8;
				right_min = w - wjudge;
				top_max = hjudge;
			} else {
				// landscape
				final int wjudge = w / 8, hjudge = h / 4;
				right_min = w - wjudge;
				top_max = hjudge;
			}
		} else {
			if (w < h) {
				// portrait
				final int wjudge = w / 6, hjudge = h / 8;
				right_min = w - wjudge;
				top_max = hjudge;
			} else {
				// landscape
				final int wjudge = w / 8, hjudge = h / 6;
				right_min = w - wjudge;
				top_max = hjudge;
			}
		}

		if (x >= right_min && y <= top_max) {
			return 4;
		}
		final SearchUrlTemplates ratioSettings = this.ratioSettings;
		final boolean topBottomMode = (ratioSettings.direction == 0) && ratioSettings.verticalPageTurning;
		// Top band returns 2, middle 3 and bottom 1. With tapAreaRatio 20 and h 1000, y=150
		// returns 2 and y=900 returns 1.
		if (topBottomMode) {
			final int height = (ratioSettings.tapAreaRatio * h) / 100;
			if (y < height) {
				return 2;
			} else if (y < h - height) {
				return 3;
			}
			return 1;
		}

		final int width = (ratioSettings.tapAreaRatio * w) / 100;
		// Side bands count only at or below the menu bar height. A tap above it falls through to
		// 3, as does any tap between the bands.
		if (x < width && y >= getMenuBarHeight()) {
			// direction 1 makes the left band return 1 and the right band 2; other directions swap
			// them.
			if (direction == 1) {
				return 1;
			}
			return 2;
		}

		if (x >= w - width && y >= getMenuBarHeight()) {
			if (direction == 1) {
				return 2;
			}
			return 1;
		}
		return 3;
	}

	@Override
	public int getType() {
		return 1;
	}

}
