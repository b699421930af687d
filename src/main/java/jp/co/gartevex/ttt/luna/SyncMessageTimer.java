/*
 * Handler that slides a layout vertically in steps. Message 1 scrolls it from its current offset
 * toward scrollY, and message 0 scrolls it back toward zero; each step re-posts itself every
 * interval milliseconds until the target is reached.
 */
package jp.co.gartevex.ttt.luna;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

public class SyncMessageTimer extends Handler
	{

	LinearLayout targetLayout;

	int scrollY =0;

	int interval = 10;

	int yAmountPerSycle = 0;

	int currentPosY = 0;

	boolean enableStart = false;

	public SyncMessageTimer( LinearLayout targetLayout )
		{
		this.targetLayout = targetLayout;
		}

	public LinearLayout getTargetLayout()
		{
		return targetLayout;
		}

	@Override
	public void handleMessage( Message msg )
		{

		int n = msg.what;

		if( n == 0 )
			{
			if ( currentPosY != 0 )
				{
				currentPosY -= yAmountPerSycle;
				if ( currentPosY < 0 )
					{
					currentPosY =0;
					}
				targetLayout.scrollTo( 0/*x:横方向スクロールはしないので0指定*/, currentPosY );
				sendEmptyMessageDelayed( 0, interval );
				}
			else
				{
				return;
				}
			}
		else
			{
			if ( currentPosY != scrollY )
				{
				currentPosY += yAmountPerSycle;
				if ( currentPosY > scrollY )
					{
					currentPosY = scrollY;
					}
				targetLayout.scrollTo( 0/*x:横方向スクロールはしないので0指定*/, currentPosY );
				sendEmptyMessageDelayed( 1, interval );
				}
			else
				{
				return;
				}
			}
		}

	public boolean isEnbleStart()
		{
		return enableStart;
		}

	public void setEnableStart( boolean enableStart )
		{
		this.enableStart = enableStart;
		}

	public void setScrollAmount(int y)
		{
		scrollY = y;
		// The step is a tenth of the distance. For example, 95 gives 9 per tick, so the offset
		// runs 0, 9 through 90, and the last step is clamped to 95.
		yAmountPerSycle = scrollY/10;
		}

	public void startHideTimer()
		{
		// Hiding starts only after interval plus 3000 ms, that is 3010 ms.
		sendEmptyMessageDelayed( 1, interval + 3000 );
		}

	public void startShowTimer()
		{
		// Starts from the fully scrolled offset so the show animation runs back to zero.
		currentPosY = scrollY;
		sendEmptyMessageDelayed( 0, interval );
		}
	}
