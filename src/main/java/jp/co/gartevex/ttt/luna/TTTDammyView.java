/*
 * Forwards size changes of this view to the TTTSizeChangeEvent given through setSizeChangeEvent,
 * skipping the view's first layout and the one size change that follows each forwarded change.
 */
package jp.co.gartevex.ttt.luna;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TTTDammyView extends View
{
    private boolean callByMyself = false;
    private TTTSizeChangeEvent sizeEvent = null;
    private int preHeight = -1;
    private int preWidth = -1;

    public TTTDammyView(Context context)
    {
        super(context);
    }

    public TTTDammyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // 初回以降のサイズ変化をsizeEventに通知する。通知で起きた次の変化は通知しない
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // preWidth and preHeight stay -1 until the first call, so that call is never forwarded.
        // Example: a change to 100x200 is forwarded, the next call is skipped and clears the flag,
        // and the call after that is forwarded again.
        if(!callByMyself && sizeEvent != null && preWidth != -1 && preHeight != -1)
        {
            sizeEvent.resizeLayout(w, h);
            callByMyself = true;
        }
        else
        {
            callByMyself = false;
        }

        if(preHeight != h)
        {
            preHeight = h;
        }

        if(preWidth != w)
        {
            preWidth = w;
        }
    }

    public void setSizeChangeEvent(TTTSizeChangeEvent event)
    {
        sizeEvent = event;
        return;
    }
}
