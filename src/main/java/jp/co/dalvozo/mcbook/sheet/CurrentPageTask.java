package jp.co.dalvozo.mcbook.sheet;

import android.graphics.Bitmap;

/** 現在ページをアニメーションに設定する */
public final class CurrentPageTask implements Runnable {
	public final SheetView sheetView;

	public CurrentPageTask(SheetView sheetView){
		this.sheetView = sheetView;
	}

	@Override
	public void run(){
		if (!sheetView.meclWrapper.isOpened()){
			return;
		}

		if(sheetView.pageAnimation != null){
			// Set before the bitmap is handed over, so a later FinishEffectTask skips
			// finishEffect.
			sheetView.effectStarted = true;
			Bitmap bitmap;
			synchronized(sheetView.sheetBuffer){
				// The current page is read while holding the sheetBuffer lock.
				bitmap = sheetView.sheetBuffer.pages[sheetView.sheetBuffer.currentIndex];
			}
			sheetView.pageAnimation.setCurrentPage(bitmap);
		}
	}

}
