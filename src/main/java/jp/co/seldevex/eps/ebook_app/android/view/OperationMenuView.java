/*
 * Shows an operation popup menu anchored to an icon in the activity and reports clicks on that
 * icon and on the menu rows to one OnClickMenuListener. The constructor wires the icon to
 * onOperationIconClick. setEnabledAddMylistMenuItem inflates a fresh popup layout, greys out or
 * restores the add-mylist row, and opens a new PopupWindow through initPopupWindow. Each of the
 * five rows gets a MenuItemClickListener that passes its resource ID to onOperationMenuClick and
 * then dismisses its popup. The listener is read at click time, so it can be set or replaced after
 * the popup is shown.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class OperationMenuView {

	private final Activity activity;
	private OnClickMenuListener listener;

	public interface OnClickMenuListener {
		public void onOperationIconClick();

		public void onOperationMenuClick(int clickId);
	}

	public OperationMenuView(Activity activity) {
		this.activity = activity;

		// The anchor must exist in the activity's current content view, or the next line throws;
		// initPopupWindow looks up the same ID again to use it as the anchor.
		final View background = activity.findViewById(R.id.h_action_menu_multiple_contents_edit_operation);
		background.setOnClickListener(v -> onIconClick());
	}

	private void onIconClick() {

		// 操作アイコンクリック処理
		if (null != listener) {
			listener.onOperationIconClick();
		}
	}

	private void initPopupWindow(View layout) {

		final var popupWindow = new PopupWindow(this.activity);

		// Each ID must name a LinearLayout inside layout, because setOnOperationClickEvent casts
		// it; this same resource ID is the clickId the listener receives.
		setOnOperationClickEvent(popupWindow, layout, R.id.layout_menu_set_unread);
		setOnOperationClickEvent(popupWindow, layout, R.id.layout_menu_set_read);
		setOnOperationClickEvent(popupWindow, layout, R.id.layout_menu_all_download);
		setOnOperationClickEvent(popupWindow, layout, R.id.layout_menu_add_mylist);
		setOnOperationClickEvent(popupWindow, layout, R.id.layout_menu_delete);

		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setContentView(layout);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		var view = this.activity.findViewById(R.id.h_action_menu_multiple_contents_edit_operation);
		var height = view.getHeight();
		// The offsets move the popup left by adjust_x and up by the anchor height plus adjust_y.
		// For example, a 48px anchor with adjust_y 8 gives yoff -56, which puts the popup's top
		// 8px above the anchor's top. The height reads 0 before the anchor has been laid out.
		popupWindow.showAsDropDown(view,
				-activity.getResources().getDimensionPixelSize(R.dimen.h_popup_shelf_type_adjust_x),
				-height - activity.getResources().getDimensionPixelSize(R.dimen.h_popup_shelf_type_adjust_y));

	}

	/**
	 * <code>layout</code>に含まれるリソースID=<code>menuId</code>のメニューに対してクリックイベントを紐づけする。
	 * クリック時には<code>popupWindow</code>を閉じる。<br>
	 * なお、リソースID=<code>menuId</code>のメニューはポップアップに含まれる項目のいずれかの<code>id</code>である必要がある。
	 * 
	 * @param popupWindow
	 * @param layout
	 * @param menuId
	 */
	private void setOnOperationClickEvent(final PopupWindow popupWindow, final View layout, final int menuId) {

		var listener = new MenuItemClickListener(this, popupWindow, menuId);

		var view = layout.findViewById(menuId);
		var linearLayout = (LinearLayout) view;
		linearLayout.setOnClickListener(listener);
	}

	public Activity getActivity() {
		return this.activity;
	}

	/**
	 * Opens the popup: every call inflates a new layout and shows a new PopupWindow. A disabled
	 * row keeps its click listener, but Android delivers no clicks to disabled views, so that row
	 * sends no onOperationMenuClick.
	 */
	public void setEnabledAddMylistMenuItem(boolean enabled) {
		View layout = View.inflate(this.activity, R.layout.h_toolbar_operation_popup, null);

		LinearLayout addmyliListLayout = (LinearLayout) layout.findViewById(R.id.layout_menu_add_mylist);
		TextView addMyListTextView = (TextView) addmyliListLayout.findViewById(R.id.menu_text_add_mylist);
		if (!enabled) {
			addMyListTextView.setTextColor(this.activity.getResources().getColor(R.color.h_opal_gray));
			addmyliListLayout.setEnabled(false);
		} else {
			addMyListTextView.setTextColor(Color.BLACK);
			addmyliListLayout.setEnabled(true);
		}
		initPopupWindow(layout);
	}

	public void setOnClickListener(OnClickMenuListener listener) {
		this.listener = listener;
	}

	private static final class MenuItemClickListener implements View.OnClickListener {

		private final OperationMenuView activity;

		private final PopupWindow window;

		private final int menuId;

		/**
		 * コンストラクタ。各フィールドに引数使って初期化するだけ。
		 * 
		 * @param activity 操作メニュー
		 * @param window   呼び出し元のポップアップ
		 * @param menuId   ポップアップに含まれる項目のいずれかの<code>id</code>
		 */
		public MenuItemClickListener(final OperationMenuView activity, final PopupWindow window, final int menuId) {
			this.activity = activity;
			this.window = window;
			this.menuId = menuId;
		}

		@Override
		public void onClick(View v) {
			onMenuItemClick(this.activity, this.window, this.menuId, v);
		}
	}

	private static final void onMenuItemClick(OperationMenuView activity, PopupWindow window, int menuId, View v) {
		// 操作メニュークリック時処理
		var listener = activity.listener;
		if (null != listener) {
			listener.onOperationMenuClick(menuId);
		}

		// Dismiss runs after the callback, so the popup closes even when no listener is set.
		window.dismiss();
	}
}
