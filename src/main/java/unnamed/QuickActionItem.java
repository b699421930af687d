package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One action of a QuickActionPopup: its icon, its title and what a tap on it does.
 */
public class QuickActionItem {
	public Drawable icon;
	public String title;
	public View.OnClickListener listener;
}
