/*
 * Sends the layout's pending tap to the sheet listener as a confirmed single tap, first moving the
 * event to its raw screen coordinates; with no pending tap it does nothing.
 */
package jp.co.dalvozo.mcbook.sheet;

import android.view.MotionEvent;

/** シングルタップ */
public final class SingleTapTask implements Runnable {
	public final SheetWebLayout layout;

	public SingleTapTask(SheetWebLayout layout){
		this.layout = layout;
	}

	@Override
	public void run(){
		MotionEvent pendingTap = layout.pendingTap;
		if(pendingTap != null){
			pendingTap.setLocation(pendingTap.getRawX(), layout.pendingTap.getRawY());
			layout.sheetListener.onSingleTapConfirmed(layout.pendingTap);
		}
	}

}
