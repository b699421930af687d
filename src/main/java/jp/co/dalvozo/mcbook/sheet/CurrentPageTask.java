/*
 * Hands the buffer's current bitmap to the page animation, if one exists. The slot is read under
 * the sheetBuffer lock, and setCurrentPage is called outside that lock.
 */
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
			Bitmap bitmap;
			synchronized(sheetView.sheetBuffer){
				bitmap = sheetView.sheetBuffer.bitmaps[sheetView.sheetBuffer.currentIndex];
			}
			sheetView.pageAnimation.setCurrentPage(bitmap);
		}
	}

}
