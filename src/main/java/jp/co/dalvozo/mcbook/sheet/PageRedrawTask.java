/*
 * Posted task that loads the previous sheet, passing false and null, only while the wrapper is
 * open.
 */
package jp.co.dalvozo.mcbook.sheet;

/** 前のシートを読み込む */
public final class PageRedrawTask implements Runnable {
	public final SheetView sheetView;

	public PageRedrawTask(SheetView sheetView){
		this.sheetView = sheetView;
	}

	@Override
	public void run(){
		if (!sheetView.meclWrapper.isOpened()){
			return;
		}

		sheetView.loadPreviousSheet(false, null);
	}

}
