/*
 * Positions a quick-action popup next to a touch point. show measures the menu and centres it on
 * the touch X, clamped to the screen width. It then turns xOffset into a coordinate relative to
 * the menu and places the arrow there through the showArrow overload, which also records
 * arrowHeight. Because show reads that height when it moves the menu above the touch point for
 * touches in the lower half of the screen, showArrow must run before that step. getWindowSize
 * reports where the popup window currently sits, or null.
 */
package jp.co.gartevex.ttt.luna.quickaction.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.QuickActionPopup;
import unnamed.Preconditions2;

public class TTTQuickActionViewWrapper extends QuickActionPopup {

	/**
	 * Measured height of the visible arrow, set by showArrow and used by show to lift the menu.
	 */
	private int arrowHeight = 0;

	/**
	 * コンストラクタ
	 */
	public TTTQuickActionViewWrapper(final Context context, boolean isScrollableVelocity) {
		super(context, isScrollableVelocity);
	}

	/**
	 * ポップアップ表示領域を取得する
	 *
	 * @return Rect:ポップアップ表示領域
	 */
	public Rect getWindowSize() {
		Rect r = null;

		// 親のFrameLayoutを取得
		ViewGroup frameLayout = (ViewGroup) getContentView().getParent();

		// 表示領域を返す
		if (frameLayout.getWidth() <= 0) {
			// A parent with no width yet has not been laid out, so there is no area to report.
			return null;
		}
		WindowManager.LayoutParams params = ((WindowManager.LayoutParams) frameLayout.getLayoutParams());
		// The window layout params x and y give the popup's position, and the parent's measured
		// size gives its extent.
		r = new Rect(params.x, params.y, (params.x + frameLayout.getWidth()), (params.y + frameLayout.getHeight()));

		// A rect whose left, top and bottom are all zero is reported as null.
		if (r.left == 0 && r.top == 0 && r.top == 0 && r.bottom == 0) {
			r = null;
		}

		return r;
	}

	/**
	 * アンカーとなるViewのAnchor位置を基準に、content viewに矢印を表示し、ポップアップを表示
	 * @param anchor    ポップアップ表示上のアンカーとなるView
	 * @param rootXPos  アンカーとなるViewのタッチX座標
	 * @param rootYPos  アンカーとなるViewのタッチY座標
	 * @param xOffset   矢印を表示するX方向の位置（アンカーとなるViewのタッチX座標を指定する場合はrootXPosと同値を設定する）
	 */
	public void show(final View anchor, int rootXPos, int rootYPos, int xOffset) {

		// コンテンツのViewを取得
		final View contentView = getContentView();

		// The touch point becomes a 1×1 rect, which is what getYpositioning receives.
		Rect rect = new Rect(rootXPos, rootYPos, (rootXPos + 1), (rootYPos + 1));

		// Let the scroller wrap its content again; getYpositioning may have shrunk it last time.
		contentView.findViewById(R.id.v_quickAction_scroller).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getYpositioning(rect, contentView);

		if (contentView != null) {
			// コンテンツの背景は透過させる
			setBackgroundDrawable(new ColorDrawable(0x00000000));

			// QuickActionのPopupWindowの内容を作成。
			createQuickActionList();

			// アンカーとなるViewの表示領域（レクタングル）を取得
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
					+ anchor.getHeight());

			// QuickActionのPopupWindowのFrameLayout(content)をWRAP_CONTENTで計測する。
			contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			contentView.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			int mainWidth = contentView.findViewById(R.id.v_quickAction_tracks).getMeasuredWidth();
			int mainHeight = contentView.findViewById(R.id.v_quickAction_tracks).getMeasuredHeight();

			// タッチ位置を中心にメニューの左端を決める
			int menuLeft = rootXPos - (mainWidth / 2);

			//画面からはみ出す場合は端っこに寄せる
			if (menuLeft < 0 || (rootXPos + (mainWidth / 2) > getScreenWidth())) {
				// Suppose the screen is 1080 wide and mainWidth is 400. A touch at x 100 gives
				// menuLeft -100, which is clamped to 0. A touch at x 1000 overflows, because 1000
				// + 200 > 1080, so menuLeft becomes 680 and an xOffset of 1000 becomes 320.
				if (menuLeft < 0) {
					menuLeft = 0;
					xOffset = xOffset - menuLeft;
				} else {
					menuLeft = getScreenWidth() - mainWidth;
					xOffset = xOffset - menuLeft;
				}
			} else {
				// In every branch, xOffset ends up relative to the menu's left edge.
				xOffset = xOffset - menuLeft;
			}

			int apX = xOffset;
			// The same menu-relative offset is passed both as whichArrow and as the arrow's
			// horizontal position.
			showArrow(xOffset, anchorRect, apX);

			//-----中央より上部分に表示
			if (getScreenHeight() / 2 >= rootYPos) {
				//-----YPositionをずらす必要なし
			} else {
				//----検出座標より上部分に表示
				int gab = arrowHeight * 2 + mainHeight;
				// Room is made for the menu plus twice the arrow height. With arrowHeight 20,
				// mainHeight 300 and rootYPos 1500, the menu top becomes 1160.
				rootYPos = rootYPos - gab;
			}

			int menuTop = rootYPos;
			// TOP|LEFT gravity makes menuLeft and menuTop absolute offsets from the screen's
			// top-left corner.
			showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, menuLeft, menuTop);

		} else {
			Preconditions2.fail("You need to set the content view using the setContentView method");
		}
	}

	/**
	 * Shows the base arrow, then shifts whichever arrow is visible so that its centre sits at
	 * xOffset. It also stores that arrow's height in arrowHeight.
	 */
	public void showArrow(final int whichArrow, final Rect anchorRect, int xOffset) {
		// まず、基底クラスで矢印を表示させる。
		showArrow(whichArrow, anchorRect);
		final View contentView = getContentView();

		View v = contentView.findViewById(R.id.v_quickAction_tracks);
		int mainWidth = v.getMeasuredWidth();

		// 表示されている方の矢印を取得する。
		View iv = contentView.findViewById(R.id.v_quickAction_arrow_up);
		// The up arrow is preferred, and the down arrow is used only when the up arrow is not
		// visible.
		if (iv.getVisibility() != View.VISIBLE) {
			iv = contentView.findViewById(R.id.v_quickAction_arrow_down);
		}
		arrowHeight = iv.getMeasuredHeight();
		int apWidth = iv.getMeasuredWidth();

		// 矢印の中心がxOffsetに来るように左マージンを設定する。
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
		// For example, an apWidth of 40 and an xOffset of 320 give a left margin of 300.
		mlp.leftMargin = xOffset - (apWidth / 2);
	}
}
