/*
 * Renders the current sheet into the buffer's spare bitmap, stores it as a page, swaps it in as
 * current and gives it to the page animation. When rendering returns null while sheetInfo is set,
 * the spare bitmap is freed, neighborLoading is set true and a fresh task with the same
 * afterRender is posted, so rendering is tried again. neighborLoading is cleared on success or
 * when sheetInfo is null.
 */
package jp.co.dalvozo.mcbook.sheet;

import android.graphics.Bitmap;

import jp.co.dalvozo.mecl.SheetInfo;

/** シートのビットマップを描画してバッファに格納する */
public final class BitmapRenderTask implements Runnable {
	public final SheetView sheetView;
	public final Runnable afterRender;

	public BitmapRenderTask(SheetView sheetView, Runnable renderRes){
		this.sheetView = sheetView;
		this.afterRender = renderRes;
	}

	@Override
	public void run(){
		// When the wrapper is not ready, neighborLoading is left unchanged and afterRender is not
		// posted.
		if (!(sheetView.meclWrapper.isOpened())){
			return;
		}

		Bitmap sheetBitmap = null;

		if(sheetView.viewWidth > 0 && sheetView.viewHeight > 0){
			// begin lock
			synchronized(this){
				if(sheetView.sheetInfo != null){
					// constructSheet view bitmap
					SheetInfo sheetInfo = sheetView.sheetInfo;
					sheetView.meclWrapper.compositeSheetBySheetNo(sheetInfo.getSheetNo());
					Bitmap bitmap  = sheetView.sheetBuffer.getSpareBitmap();
					sheetBitmap = sheetView.renderSheetBitmap(bitmap, sheetView.sheetInfo);
				}
			} // end lock

			if(sheetBitmap == null){
				if(sheetView.sheetInfo != null){
					// couldn't load sheet!!!
					sheetView.freeSpareBitmap(true);
					sheetView.neighborLoading = true;
					sheetView.post(new BitmapRenderTask(sheetView, afterRender));
					return;
				}

				sheetView.neighborLoading = false;
				return;
			}
		}

		sheetView.sheetBuffer.putPage(sheetBitmap, sheetView.sheetInfo);
		sheetView.sheetBuffer.swapCurrentSpare();

		if(sheetView.pageAnimation != null){
			sheetView.pageAnimation.setEffectPage(sheetBitmap);
		}

		sheetView.neighborLoading = false;
		// afterRender is posted only after the swap and the animation update, so it runs with the
		// new page already current.
		sheetView.post(afterRender);
	}
}
