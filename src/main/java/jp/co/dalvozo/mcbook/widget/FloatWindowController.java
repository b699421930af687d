/*
 * Shows a floating popup that displays a range of book sections in its own SheetView, backed by
 * its own MeclSession. showPage takes one of three paths. A visible window already showing the
 * same range is reused. An existing window in any other state saves the request in the pending
 * fields, hides itself and returns. With no window yet, showPage builds the window, the session
 * and the sheet, then jumps to the requested text and fades the window in.
 */
package jp.co.dalvozo.mcbook.widget;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.ActivityWrapper;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.dalvozo.mcbook.ContentUtil;
import jp.co.dalvozo.mcbook.sheet.FastForwardView;
import jp.co.dalvozo.mcbook.sheet.PageIndicatorView;
import jp.co.dalvozo.mcbook.sheet.SheetTapAreaRatioView;
import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mcbook.sheet.TopLayerView;

import unnamed.PageIndex;
import unnamed.SheetParams;
import unnamed.SheetUserData;

/**
 * <p>脚注ポップアップの制御を行うクラス。</p>
 */
public final class FloatWindowController {

	// 内部変数
	public final MainActivity activity;
	public final ActivityWrapper mainRef;

	/**
	 * Null until a build opens a session; a failed open leaves it null.
	 */
	public MeclSession contentWrapper = null;
	public SheetView sheetView = null;
	/**
	 * Optional character size for the popup, clamped to 50..360 when the window is built; for
	 * example, 40 becomes 50 and 400 becomes 360.
	 */
	public Integer fontSize = null;
	public FloatWindowView floatWindow = null;

	/**
	 * Request saved when a call hides the window instead of showing it. -1 and null mean nothing
	 * is saved, and every showPage call clears these first.
	 */
	public int pendingPage = -1,
			pendingPosition = -1;

	public PageIndex.PageRequest pendingRange = null;

	/**
	 * <p>コンストラクタ。</p>
	 */
	public FloatWindowController(MainActivity activity, ActivityWrapper mainRef) {
		this.activity = activity;
		this.mainRef = mainRef;
	}

	/**
	 * <p>指定したページ及びセクションを表示する。</p>
	 *
	 * <p>まだポップアップビューがない場合は自動的に作成する。</p>
	 */
	public final void showPage(int page, int position, PageIndex.PageRequest range) {
		// 一時引数を全てクリアする
		pendingPage = -1;
		pendingPosition = -1;
		pendingRange = null;

		// 既にフロートウィンドウが存在し、同じセクション範囲を表示中でなければ、引数を保持してウィンドウを閉じる
		if(floatWindow != null) {
			// Reuse needs a visible window and a sheet whose section range equals the request's
			// range minus two: a request for sections 5..7 matches a sheet range of 3..5.
			if(sheetView != null && floatWindow.getVisibility() == View.VISIBLE
					&& range.sectionStart - 2 == sheetView.getSectionRangeStart()
					&& range.sectionEnd - 2 == sheetView.getSectionRangeEnd()) {
				// 継続的に利用可能であるため、スキップ
			} else {
				// In every other case, a hidden window included, the request is saved and the
				// window is hidden; this call shows nothing.
				pendingPage = page;
				pendingPosition = position;
				pendingRange = range;

				if(floatWindow != null) {
					floatWindow.hide();
				}
				return;
			}
		} else {
			floatWindow = new FloatWindowView(mainRef.activity);
			floatWindow.setVisibility(View.INVISIBLE);
			floatWindow.setFloatWindowEventListener(new FloatWindowListener(this));

			// 画面の幅に合わせる
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			// Each side is 90% of the shorter screen dimension, so the square fits either
			// orientation: 1080x1920 gives 972x972.
			int width = Math.min(dm.widthPixels, dm.heightPixels) * 9 / 10;
			int height = width;
			floatWindow.setSize(width, height);

			((FrameLayout)mainRef.activity.findViewById(R.id.mor_root_layout).findViewById(R.id.mor_main_float_window_layer))
			.addView(floatWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			// タイトルの設定
			if(TextUtils.isEmpty(range.title)) {
				// タイトルがない場合、デフォルトのタイトルに戻す
				floatWindow.setTitle(activity.getString(R.string.mor_note_title));
			} else {
				floatWindow.setTitle(range.title);
			}

			// MeCLセッションの確立
			MeclSession session = new MeclSession();
			// The three steps run in order and stop at the first nonzero status, and that failure
			// discards the session.
			if((session.openDocument(mainRef.activity.cachePath, width, height, ContentUtil.getScreenDpi(mainRef.activity), mainRef.activity.launchParams.shopId) != 0
					|| session.initializeDocument() != 0
					|| session.setDataSource(range.sectionStart, range.sectionEnd, session.getViewerInfo().getContentDir(mainRef.activity.subContentIndex)) != 0)){
				session = null;
			}
			contentWrapper = session;
			// The window is already attached at this point, so on failure it is removed from its
			// parent and the field is cleared; the next call then builds it again.
			if(contentWrapper == null) {
				((ViewGroup)floatWindow.getParent()).removeView(floatWindow);
				floatWindow = null;
				return;
			}

			// SheetViewの作成
			SheetView sheet = new SheetView(mainRef.activity);
			sheet.setContentTableCallback(mainRef.activity.contentTableCallback);
			sheet.setSheetEventListener(mainRef.activity.sheetEventListener);
			sheet.setAnchorEventListener(mainRef.activity.anchorListener);
			sheet.setPanelController(mainRef.activity.panelController);

			SheetTapAreaRatioView tapArea = new SheetTapAreaRatioView(mainRef.activity,
					mainRef.activity.viewerState.displaySettings,
					mainRef.activity.viewerState.bookSettings,
					ContentUtil.isLargeScreen(mainRef.activity.getResources().getDisplayMetrics().widthPixels, mainRef.activity.getResources().getDisplayMetrics().xdpi, mainRef.activity.getResources().getDisplayMetrics().heightPixels));
			sheet.addView(tapArea);
			sheet.setSheetTapArea(tapArea);

			// The top layer and the sheet are linked both ways: the layer calls into the sheet for
			// selection and pinch font sizing, and the sheet is given the layer for both.
			TopLayerView topLayer = new TopLayerView(mainRef.activity);
			topLayer.setSheetViewCallback(sheet);
			topLayer.setSelectionCallback(sheet);
			topLayer.setPinchFontSizeCallback(sheet);
			sheet.addView(topLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			sheet.setSheetSelection(topLayer);
			sheet.setSheetPinchFontSize(topLayer);

			FastForwardView fastFoward = new FastForwardView(mainRef.activity);
			fastFoward.setSheetViewCallback(sheet);
			fastFoward.setFastForwardCallback(sheet);
			sheet.addView(fastFoward, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			sheet.setSheetFastForward(fastFoward);

			sheet.setAudioMedia(mainRef.activity.mediaPlayer);
			sheet.setVideoMedia(mainRef.activity.videoView);

			sheet.setVideoParentView(mainRef.activity.findViewById(R.id.mor_root_layout).findViewById(R.id.mor_float_video_layout));

			sheet.setSheetDrawCallback(mainRef.activity.drawCallback);

			sheet.setSubContentIndex(mainRef.activity.subContentIndex);

			sheet.setShowNodo(mainRef.activity.viewerState.displaySettings.showNodo);

			sheet.setMoveForwardByLeftAndRightTapArea(mainRef.activity.viewerState.displaySettings.moveForwardByTap);

			sheetView = sheet;

			ViewGroup layout = floatWindow.getContentLayout();
			if(layout != null) {
				layout.addView(sheetView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}

			// ページインジケータを下端に追加
			sheetView.pageIndicator = new PageIndicatorView(sheetView.getContext());
			// The indicator strip is 6 dp high and sits on the bottom edge; density 3.0 gives 18
			// px.
			FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.round(sheetView.density * 6.0f));
			indicatorParams.gravity = Gravity.BOTTOM;
			sheetView.addView(sheetView.pageIndicator, indicatorParams);

			sheetView.setPopup(true);
			// The sheet stays hidden until SheetPageUpdateListener shows it on its first page
			// update.
			sheetView.setVisibility(View.INVISIBLE);

			sheetView.setOnPageUpdatedListener(new SheetPageUpdateListener(this));
			// The sheet's section range and its user data use the request's sections minus two;
			// the reuse check and the jump offsets below depend on the same shift.
			sheetView.setSectionRange(range.sectionStart - 2, range.sectionEnd - 2);

			sheetView.setMeCLWrapper(contentWrapper);

			SheetUserData userData = new SheetUserData(mainRef.activity, contentWrapper, range.sectionStart - 2);
			userData.holderCallback = mainRef.activity.contentFileCallback;
			userData.refCallback = mainRef.activity.sheetUserDataCallback;
			sheetView.setSheetUserData(userData);

			sheetView.viewHandler.sendEmptyMessage(0);

			// 利用するアプリケーション設定オブジェクトを作成
			SheetParams appSettings = new SheetParams();
			// Popup params start from the activity's layout settings. They then take the character
			// size when one is given, and page effect and Mihiraki are set for the popup.
			appSettings.copyFrom(mainRef.activity.viewerState.layoutSettings);

			// フォントサイズの変更
			if(fontSize != null) {
				int fontsizeValue = fontSize;
				if(fontsizeValue < 50) {
					fontsizeValue = 50;
				} else if(fontsizeValue > 360) {
					fontsizeValue = 360;
				}
				appSettings.characterSize = fontsizeValue;
			}

			// ページめくり効果と見開きを無効化
			appSettings.pageEffect = 0;
			appSettings.disableMihiraki = 1;

			contentWrapper.setMihirakiDisabled(1);

			floatWindow.setNega(appSettings.nega);
			sheetView.setSheetParams(appSettings, true);
		}

		// 指定ページへ移動
		if(sheetView != null) {
			// Page and position become text numbers relative to the sheet: page 120 with
			// sectionStart 12 gives text 110.
			final int section = range.sectionStart - 2;
			// A non-negative position sets a pending jump with a selected text and refreshes the
			// sheet; otherwise jumpToText goes straight to the page.
			if(position >= 0) {
				sheetView.jumpPending = true;
				sheetView.jumpTextNo = page - section;
				sheetView.selectedTextNo = position - section;
				sheetView.refreshSheet(true);
			} else {
				sheetView.jumpToText(page - section, true);
			}
		}

		// ウィンドウの表示
		if(floatWindow.getVisibility() != View.VISIBLE) {
			floatWindow.setVisibility(View.VISIBLE);

			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(250);
			floatWindow.startAnimation(anim);
		}
	}
}
