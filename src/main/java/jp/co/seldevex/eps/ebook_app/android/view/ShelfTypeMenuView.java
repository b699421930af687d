/*
 * Turns the activity's toolbar into the trigger for a drop-down menu of three shelf types and
 * passes the chosen type to a listener. The constructor registers a click handler on the toolbar.
 * Each toolbar click inflates a new popup view and PopupWindow, wires the three menu rows to one
 * shared selection handler, and shows the popup anchored to the toolbar. Choosing a row maps its
 * view id to a ShelfType, hands it to the listener set at that moment, and dismisses the popup.
 * The activity's layout, with layout_toolbar and image_arrow, must already be in place, because
 * the toolbar is looked up during construction.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.ShelfType;

public final class ShelfTypeMenuView {
    private final Activity activity;

    public ShelfTypeMenuView(final Activity activity) {
        super();
        this.activity = activity;
        initPopupWindow();
    }

    private static final void onShelfTypeSelected$lambda(
        final int id,
        final ShelfTypeMenuView shelfTypeMenuView,
        final PopupWindow popupWindow,
        final View v
    ) {
        // Any id that is not genre or reading, layout_menu_library included, keeps this LIBRARY
        // default.
        ShelfType shelfType = ShelfType.LIBRARY;
        switch (id) {
            case R.id.layout_menu_genre: {
                shelfType = ShelfType.GENRE;
                break;
            }
            case R.id.layout_menu_reading: {
                shelfType = ShelfType.READING;
                break;
            }
            default:
                break;
        }
        // The listener is read when the row is clicked, so one set after the popup opened still
        // gets the choice; with no listener the click only closes the popup.
        final OnClickMenuListener onClickMenuListener = shelfTypeMenuView.listener;
        if (onClickMenuListener != null) {
            onClickMenuListener.onShelfTypeClick(shelfType);
        }
        popupWindow.dismiss();
    }

    private static final void initPopupWindow$lambda(
        final ShelfTypeMenuView shelfTypeMenuView,
        final View toolbar,
        final View v
    ) {
        // A new view and PopupWindow are built on every toolbar click, so no popup state carries
        // over from one opening to the next.
        final Activity activity = shelfTypeMenuView.activity;
        final View view = View.inflate(activity, R.layout.h_toolbar_popup, null);
        final PopupWindow popupWindow = new PopupWindow(activity);
        shelfTypeMenuView.setOnShelfTypeClickEvent(popupWindow, view, R.id.layout_menu_library);
        shelfTypeMenuView.setOnShelfTypeClickEvent(popupWindow, view, R.id.layout_menu_genre);
        shelfTypeMenuView.setOnShelfTypeClickEvent(popupWindow, view, R.id.layout_menu_reading);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(view);
        popupWindow.setTouchable(true);
        // Making the popup focusable gives it input focus, so it receives the back key while it is
        // open.
        popupWindow.setFocusable(true);
        // Both offsets are negated. With a 56 px toolbar and adjust_y of 8 px, the y offset is
        // -64, so the popup's top sits 8 px above the toolbar's top; adjust_x moves it left by
        // that many pixels.
        final int offsetY = toolbar.getHeight();
        // Shift the popup up over the toolbar it drops down from
        popupWindow.showAsDropDown(toolbar, -activity.getResources().getDimensionPixelSize(R.dimen.h_popup_shelf_type_adjust_x), -offsetY - activity.getResources().getDimensionPixelSize(R.dimen.h_popup_shelf_type_adjust_y));
    }

    private final void initPopupWindow() {
        final Activity activity = this.activity;
        final View view = activity.findViewById(R.id.layout_toolbar);
        // The toolbar view itself is captured, so its height is read when it is clicked, after
        // layout, not while the constructor runs.
        view.setOnClickListener(v -> initPopupWindow$lambda(this, view, v));
    }

    private final void setOnShelfTypeClickEvent(final PopupWindow popupWindow, final View popupView, final int id) {
        // The cast requires each menu id in h_toolbar_popup to be a LinearLayout, or the first
        // toolbar click throws.
        final View view = popupView.findViewById(id);
        ((LinearLayout) view).setOnClickListener(v -> onShelfTypeSelected$lambda(id, this, popupWindow, v));
    }

    public final void disable() {
        final Activity activity = this.activity;
        final View view = activity.findViewById(R.id.layout_toolbar);
        // A disabled toolbar does not deliver clicks, so no popup can open; INVISIBLE hides the
        // arrow but keeps its space, so the title does not shift.
        view.setEnabled(false);
        final View view2 = activity.findViewById(R.id.image_arrow);
        view2.setVisibility(View.INVISIBLE);
    }

    public final void enable() {
        final Activity activity = this.activity;
        final View view = activity.findViewById(R.id.layout_toolbar);
        view.setEnabled(true);
        final View view2 = activity.findViewById(R.id.image_arrow);
        view2.setVisibility(View.VISIBLE);
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final void setMainTitle(final String title) {
        ((TextView)this.activity.findViewById(R.id.text_menu_main_title)).setText(title);
    }

    /**
     * Stays null until setOnClickListener is called; each call replaces the previous listener.
     */
    private OnClickMenuListener listener;

    public final void setOnClickListener(final OnClickMenuListener listener) {
        this.listener = listener;
    }

    public interface OnClickMenuListener {
        void onShelfTypeClick(final ShelfType shelfType);

        void onFilterClick(final int value);
    }

}
