/*
 * Shows a popup of tappable action items laid out in two tracks inside a scroller, with an arrow
 * pointing at the anchor view. createQuickActionList rebuilds both tracks from the inherited
 * quickActionList. getYpositioning chooses whether the popup goes above or below the anchor, may
 * shrink the scroller to fit the space, and records that choice in isOnTop. The showArrow
 * overloads read isOnTop, so they give the right arrow only after positioning has run. show resets
 * the scroller height first, so a height cut for one anchor does not carry over to the next.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

public class QuickActionPopup extends BaseQuickActionPopup {
	private static final int MAX_ROWS_COLUMNS = 3;

	private ScrollView scrollView = null;
	private ViewGroup upperStand = null;
	private ViewGroup lowerStand = null;
	/**
	 * Set by getYpositioning and read by both showArrow overloads. It is true until the popup is
	 * first positioned.
	 */
	private boolean isOnTop = true;

	public QuickActionPopup(Context context, boolean onlyUpperTrack) {
		super(context);

		this.setContentView(R.layout.v_quick_action);

		View rootView = this.getContentView();
		upperStand = (ViewGroup)rootView.findViewById(R.id.v_quickAction_upper_track);
		lowerStand = (ViewGroup)rootView.findViewById(R.id.v_quickAction_lower_track);
		scrollView = (ScrollView)rootView.findViewById(R.id.v_quickAction_scroller);

		// With the lower track gone, createQuickActionList places every item in the upper track.
		if (onlyUpperTrack) {
			lowerStand.setVisibility(View.GONE);
		}
	}

	/**
	 * A non-null drawable becomes the icon image. Otherwise resouceId is set as the icon's
	 * background. Disabled items get the c_light text color and no click listener, and a null text
	 * leaves the layout's default title.
	 */
	private View createQuickAction(String text, Drawable drawable, int resouceId, View.OnClickListener listener, boolean enable) {
		LinearLayout container = null;
		ImageView image = null;
		TextView title = null;
		int color = 0;

		LayoutInflater inflater =
			(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		container = (LinearLayout)inflater.inflate(R.layout.v_action_item, null);
		image = (ImageView)container.findViewById(R.id.v_action_item_icon);
		title = (TextView)container.findViewById(R.id.v_action_item_title);

		if (drawable != null) {
			image.setImageDrawable(drawable);
		} else {
			image.setBackgroundResource(resouceId);
		}

		image.setEnabled(enable);

		if (text != null) title.setText(text);

		// setting textcolor to disable.
		{
			Resources res = this.context.getResources();
			if (enable) {
				color = res.getColor(R.color.c_navy);
			} else {
				color = res.getColor(R.color.c_light);
			}
			title.setTextColor(color);
		}

		if ((listener != null) && enable) {
			container.setOnClickListener(listener);
		}

		return container;
	}

	@Override
	public void createQuickActionList() {
		View view = null;
		upperStand.removeAllViews();
		lowerStand.removeAllViews();

		for(int pos = 0; pos < quickActionList.size(); pos++) {
			String name = quickActionList.get(pos).title;
			Drawable icon = quickActionList.get(pos).icon;
			int iconId = 0;
            View.OnClickListener onClickListener = quickActionList.get(pos).listener;
			boolean enable = true;
			// Every item is built as enabled with iconId 0, so an item without an icon gets
			// background resource 0.
			view = this.createQuickAction(name, icon, iconId, onClickListener, enable);
			view.setFocusable(true);
			view.setClickable(true);

			// For example, with 5 items and the lower track visible, positions 0 to 2 go to the
			// upper track and 3 to 4 to the lower track.
			if ( (lowerStand.getVisibility() != ViewGroup.GONE) &&
					(pos >= QuickActionPopup.MAX_ROWS_COLUMNS)) {
				lowerStand.addView(view);
			} else {
				upperStand.addView(view);
			}
		}

	}

	@Override
	public int getYpositioning(Rect anchorRect, View contentView) {
		int areaTop = anchorRect.top;
		int areaBottom = getScreenHeight() - anchorRect.bottom;
		// The popup goes above only when there is strictly more room above. A tie places it below.
		isOnTop = (areaTop > areaBottom) ? true : false;

		int windowHeight = contentView.getMeasuredHeight();
		int yPos = 0;

		if (isOnTop) {
			// Example: screen 1000, anchor top 600 and bottom 650 give 600 above and 350 below, so
			// the popup goes above. A 400-high window fits, giving y = 600 - 400 = 200. A 700-high
			// window does not, giving y = 15 and a scroller height of 600 - 50 = 550.
			if (windowHeight > areaTop) {
				yPos = 15;
				ViewGroup.LayoutParams params = scrollView.getLayoutParams();
				params.height = areaTop - anchorRect.height();
			} else {
				yPos = anchorRect.top - windowHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			// Below the anchor the popup starts at its bottom edge, and the scroller is capped at
			// the space left beneath it.
			if (windowHeight > areaBottom) {
				ViewGroup.LayoutParams params = scrollView.getLayoutParams();
				params.height = areaBottom;
			}
		}

		return yPos;
	}

	// MARK: - Public methods

	@Override
	public void show(View anchor) {
		// Let the scroller wrap its content again before the popup is measured.
		scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		super.show(anchor);
		// Returns the scroller to the top each time, so a reused popup does not keep its previous
		// scroll position.
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void showArrow(int anchorLeft, Rect anchorRect) {
		int arrowPos = 0;
		View rootView = this.getContentView();

		if (this.isOnTop) {
			arrowPos = R.id.v_quickAction_arrow_down;
		} else {
			arrowPos = R.id.v_quickAction_arrow_up;
		}

        View arrow = rootView.findViewById(arrowPos);
        View arrowUp = rootView.findViewById(R.id.v_quickAction_arrow_up);
        View arrowDown = rootView.findViewById(R.id.v_quickAction_arrow_down);

        // The unused arrow is made INVISIBLE rather than GONE, so it still takes up layout space.
        if (arrowPos == R.id.v_quickAction_arrow_up) {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.INVISIBLE);
        } else if (arrowPos == R.id.v_quickAction_arrow_down) {
            arrowUp.setVisibility(View.INVISIBLE);
            arrowDown.setVisibility(View.VISIBLE);
        }

		// center the arrow horizontally on the anchor
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)arrow.getLayoutParams();
		int arrowWidth = arrow.getMeasuredWidth();
		// Centers the arrow on the anchor, measured from anchorLeft. For example, centerX 300,
		// arrow width 20 and anchorLeft 100 give a margin of 300 - 10 - 100 = 190. The arrow must
		// already have been measured, or its width reads 0.
		param.leftMargin = anchorRect.centerX() - (arrowWidth / 2) - anchorLeft;
	}

	@Override
	public void showArrow(int anchorLeft) {
		int arrowPos = 0;
		View rootView = this.getContentView();

		if (this.isOnTop) {
			arrowPos = R.id.v_quickAction_arrow_down;
		} else {
			arrowPos = R.id.v_quickAction_arrow_up;
		}

        View arrowUp = rootView.findViewById(R.id.v_quickAction_arrow_up);
        View arrowDown = rootView.findViewById(R.id.v_quickAction_arrow_down);

        if (arrowPos == R.id.v_quickAction_arrow_up) {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.INVISIBLE);
        } else if (arrowPos == R.id.v_quickAction_arrow_down) {
            arrowUp.setVisibility(View.INVISIBLE);
            arrowDown.setVisibility(View.VISIBLE);
        }
    }
}
