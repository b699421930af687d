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

		// Cleared even when there is no animation. finishEffect runs at most once while
		// effectStarted stays true.
		sheetView.effectPending = false;
		if(sheetView.pageAnimation != null &&
				!sheetView.effectStarted){
			sheetView.effectStarted = true;
			sheetView.pageAnimation.finishEffect();
		}
	}
}
