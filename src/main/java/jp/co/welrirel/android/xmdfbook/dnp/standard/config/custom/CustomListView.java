/*
 * Extends ListView with a switch that turns off normal touch handling. While bScrollEnable is
 * true, touches go through ListView as usual. While it is false, dispatchTouchEvent sends a copy
 * of each event to every item's view and returns false. onTouch, when registered as a listener,
 * then returns true to consume events.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * リストビューの制御拡張クラス
 */
public class CustomListView extends ListView implements View.OnTouchListener {
	protected boolean bScrollEnable = true;

	public CustomListView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (bScrollEnable) {
			return super.dispatchTouchEvent(ev);
		} else {
			CustomAdapter adapter = (CustomAdapter)getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				try {
					View child = adapter.getItem(i).getView(null, null);
					MotionEvent event = MotionEvent.obtain(ev);
					// Moves the copy into the child's coordinates: with getScrollY() 0 and a child
					// top of 120, a touch at y 150 arrives at y 30. Any exception, such as an item
					// with no view yet, skips that item.
					event.offsetLocation(getScrollX() - child.getLeft(), getScrollY() - child.getTop());
					child.dispatchTouchEvent(event);
					event.recycle();
				} catch (Exception e) {
				}
			}
			return false;
		}
	}

	public boolean onTouch(View v, MotionEvent ev) {
		boolean bIgnore = true;
		if (bScrollEnable) {
			bIgnore = false;
		}
		return bIgnore;
	}

	public void setScrollEnable(boolean bEnable) {
		this.bScrollEnable = bEnable;
	}

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
