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
		// When the wrapper is not ready, renderInProgress is left unchanged and afterRender is not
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
					// The sheet is selected before rendering so that renderSheetBitmap draws that
					// sheet.
					sheetView.meclWrapper.selectSheet(sheetInfo.getSheetNo());
					// Rendering goes into the spare bitmap, so the current page stays intact until
					// the swap below.
					Bitmap bitmap  = sheetView.sheetBuffer.getSpareBitmap();
					sheetBitmap = sheetView.renderSheetBitmap(bitmap, sheetView.sheetInfo);
				}
			} // end lock

			if(sheetBitmap == null){
				if(sheetView.sheetInfo != null){
					// couldn't load sheet!!!
					sheetView.resetBuffers(true);
					sheetView.renderInProgress = true;
					sheetView.post(new BitmapRenderTask(sheetView, afterRender));
					return;
				}

				// With no sheet there is nothing to render. The flag is cleared and afterRender is
				// not posted.
				sheetView.renderInProgress = false;
				return;
			}
		}

		sheetView.sheetBuffer.putPage(sheetBitmap, sheetView.sheetInfo);
		// After the swap, the newly rendered spare bitmap becomes the current page.
		sheetView.sheetBuffer.swapCurrentSpare();

		if(sheetView.pageAnimation != null){
			sheetView.pageAnimation.setEffectPage(sheetBitmap);
		}

		// The listener is told only once the buffer holds the new page. The pending flag is
		// cleared even when no listener is set.
		if(sheetView.notifyPending){
			if(sheetView.sheetChangeListener != null){
				sheetView.sheetChangeListener.updateSheet(
						sheetView.sheetInfo,
						sheetView.getDirection(),
						sheetView.suppressAnimation);
			}

			sheetView.notifyPending = false;
		}

		// Cleared before afterRender is posted, so the follow-up sees rendering as finished.
		sheetView.renderInProgress = false;
		sheetView.post(afterRender);
	}
}
