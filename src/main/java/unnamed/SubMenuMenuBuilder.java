/*
 * Menu builder whose addSubMenu attaches an ItemSubMenu, built with this builder and the new item,
 * to each item it adds, and returns that submenu for the caller to fill.
 */
package unnamed;

import android.content.Context;
import android.view.SubMenu;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public final class SubMenuMenuBuilder extends MenuBuilder {
    public SubMenuMenuBuilder(Context context) {
        super(context);
    }

    @Override // androidx.appcompat.view.menu.MenuBuilder, android.view.Menu
    @NonNull
    public final SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence charSequence) {
        // addInternal creates the item in this menu first, so the submenu is linked to an item
        // that already exists at the requested group, id and order.
        MenuItemImpl menuItemImpl = (MenuItemImpl) addInternal(groupId, itemId, order, charSequence);
        ItemSubMenu subMenu = new ItemSubMenu(getContext(), this, menuItemImpl);
        menuItemImpl.setSubMenu(subMenu);
        return subMenu;
    }
}
