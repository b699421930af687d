/*
 * Once an animation ends, closes the navigation drawer at once and sets the drawer layout's scrim
 * colour.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public final class DrawerCloseAnimationListener extends AnimatorListenerAdapter {

    /**
     * Both references are set once in the constructor and are used only when the animation ends.
     */
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;

    public DrawerCloseAnimationListener(DrawerLayout drawerLayout, NavigationView navigationView) {
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Passing false skips the drawer's own closing animation, so the drawer is hidden as soon
        // as this callback runs.
        drawerLayout.closeDrawer(navigationView, false);
        // 0x99000000: translucent black scrim
        drawerLayout.setScrimColor(-1728053248);
    }

}
