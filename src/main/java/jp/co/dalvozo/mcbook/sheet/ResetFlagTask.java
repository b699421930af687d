/*
 * Clears the view's loading flag, then runs afterRun on the same thread. If the wrapper is closed,
 * neither happens and loading stays set.
 */
package jp.co.dalvozo.mcbook.sheet;

/** 読み込み中フラグを解除して後続処理を実行する */
public final class ResetFlagTask implements Runnable {
	public final SheetView sheetView;
	public final Runnable afterRun;

	public ResetFlagTask(SheetView sheetView, Runnable afterRun){
		this.sheetView = sheetView;
		this.afterRun = afterRun;
	}

	@Override
	public void run(){
		if (!sheetView.meclWrapper.isOpened()){
			return;
		}

		sheetView.loading = false;
		afterRun.run();
	}
}
