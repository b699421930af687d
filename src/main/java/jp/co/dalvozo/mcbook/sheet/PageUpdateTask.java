/*
 * Behaves like PageRedrawTask: while the wrapper is open, it loads the previous sheet, passing
 * false and null.
 */
package jp.co.dalvozo.mcbook.sheet;

/** 前のシートを読み込む */
public final class PageUpdateTask implements Runnable {
	public final SheetView sheetView;

	public PageUpdateTask(SheetView sheetView){
		this.sheetView = sheetView;
	}

	@Override
	public void run(){
		if (!(sheetView.meclWrapper.isOpened())){
			return;
		}

		sheetView.loadPreviousSheet(false, null);
	}
}
