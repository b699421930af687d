package jp.co.dalvozo.mcbook.sheet;

/** ページ効果を終了する */
public final class FinishEffectTask implements Runnable {
	public final SheetView sheetView;

	public FinishEffectTask(SheetView sheetView){
		this.sheetView = sheetView;
	}

	@Override
	public void run(){
		if (!sheetView.meclWrapper.isOpened()){
			return;
		}

		// The page rendered by the reload is committed; the animator reports event 3.
		if(sheetView.pageAnimation != null){
			sheetView.pageAnimation.startFlipAnimation();
		}
	}
}
