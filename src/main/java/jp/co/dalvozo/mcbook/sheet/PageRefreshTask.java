/*
 * Posted task that loads the next sheet, passing false and null, only while the wrapper is open.
 */
package jp.co.dalvozo.mcbook.sheet;

/** 次のシートを読み込む */
public final class PageRefreshTask implements Runnable {
	public final SheetView sheetView;

	public PageRefreshTask(SheetView sheetView){
		this.sheetView = sheetView;
	}

	@Override
	public void run(){
		if (!(sheetView.meclWrapper.isOpened())){
			return;
		}

		sheetView.loadNextSheet(false, null);
	}
}
