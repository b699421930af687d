/*
 * Click listener for a popup menu item that forwards the popup window, item position and clicked
 * view to either the operation menu handler or the shelf-type menu handler. The constructor used
 * sets kind, and the stored menu view is cast back to that menu's type on click.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import jp.co.seldevex.eps.ebook_app.android.view.OperationMenuView;
import jp.co.seldevex.eps.ebook_app.android.view.ShelfTypeMenuView;

public final class MenuItemClickListener implements View.OnClickListener {
    public final PopupWindow popupWindow;
    public final int position;
    public final int kind;
    public final Object menuView;

    public MenuItemClickListener(OperationMenuView menuView, PopupWindow popupWindow, int position) {
        this.kind = 0;
        this.menuView = menuView;
        this.popupWindow = popupWindow;
        this.position = position;
    }

    /**
     * The different parameter order is what separates this overload from the operation-menu one.
     */
    public MenuItemClickListener(int position, ShelfTypeMenuView menuView, PopupWindow popupWindow) {
        this.kind = 1;
        this.position = position;
        this.menuView = menuView;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                OperationMenuView.handleMenuClick((OperationMenuView) menuView, popupWindow, position, v);

                break;
            }
            default: {
                ShelfTypeMenuView.handleShelfTypeClick(this.position, (ShelfTypeMenuView) menuView, popupWindow, v);
            }
        }
    }
}
