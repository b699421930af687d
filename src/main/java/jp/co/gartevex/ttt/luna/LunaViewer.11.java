package jp.co.gartevex.ttt.luna;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.luna.exception.LunaOutOfPageLimitException;
import jp.co.gartevex.ttt.luna.exception.LunaUnknownException;

// Page setup for the viewer's flipping views, plus three nested helpers:
// a window size poller, a track ball paging handler and a book loader thread.
public class LunaViewer extends ComponentActivity {

	/**
	 * 初期ページ設定の準備を行う
	 */
	public void setPages(int page, int part, int contentId) {

		DScurPartIndex = DataStore.dotbook.currentPartIndex;

		// 現在のビューの位置を取得
		currentView = vf.getCurrentView();
		curIdx = findViewPos(currentView.getId());

		// A current view missing from viewOrder skips all page setup, but touch events are still
		// re-armed.
		if (curIdx < 0) {
			acceptEventTime = SystemClock.uptimeMillis();
			return;
		}

		preIdx = curIdx - 1;
		nxtIdx = curIdx + 1;

		// The views form a ring, so neighbours wrap: with three views and curIdx 0, preIdx becomes
		// 2.
		if (preIdx < 0) preIdx = viewOrder.length - 1;

		if (nxtIdx >= viewOrder.length) nxtIdx = 0;

		prevView = vf.findViewById(viewOrder[preIdx]);
		nextView = vf.findViewById(viewOrder[nxtIdx]);

		// These arrays have three slots indexed by curIdx, preIdx and nxtIdx, so viewOrder must
		// hold at most three views.
		Bitmap[]	useBitmaps = { null, null, null };
		boolean[]	showpage = { true, true, true };
		int[]	setpageindex = { -1, -1, -1 };
		int[]	mapbitmaps = { -1, -1, -1} ;

		int partStart = DataStore.dotbook.partsList.list.get(part).chunk.start;

		//指定したページを代入
		setpageindex[curIdx] = page;

		//範囲外だったページについては表示しない
		if(setpageindex[preIdx] == -1)
		{
			// Only the current slot receives a page, so neighbours stay -1 and are hidden unless
			// they are the current view.
			showpage[preIdx] = false;
		}
		if(setpageindex[nxtIdx] == -1)
		{
			showpage[nxtIdx] = false;
		}

		//現在のページは必ず表示する
		showpage[curIdx] = true;

		curRatio = 1.0f;
		zoom = false;

		// マップ情報初期化
		DataStore.initScrollBmpInfo();

		//使用するビットマップを保存しておく
		for(int i = 0; i < DataStore.drawPages_state.length; i++)
		{
			if(useBitmaps[i] == null)
			{
				for(int j = 0; j < DataStore.drawPages_state.length; j++)
				{
					if(mapbitmaps[j] == -1)
					{
						mapbitmaps[j] = i;
						useBitmaps[i] = DataStore.drawBitmaps[j];
						break;
					}
				}
			}
		}
		DataStore.drawBitmaps[curIdx] = useBitmaps[curIdx];

		// パートが変わった場合は再レイアウトする
		if (dotBookHasReInitiated || DScurPartIndex != part) {
			DataStore.setCurrentPart(part);

			try {
				DataStore.reflowDotbook();
			} catch (LunaUnknownException e) {
				// 終了原因をセットして終了
				VIEWER_RESULT_CODE = e.getCode() + 65536;
				exitViewer2(false);
				return;
			} catch (LunaOutOfPageLimitException e) {
				VIEWER_RESULT_CODE = 65541;
				exitViewer2(false);
				return;
			}
		}

		// The flag is cleared only after a successful reflow, because failures return above.
		dotBookHasReInitiated = false;
		DataStore.setCurrentPage(null, setpageindex[curIdx]); // DataStoreへセット
		((BookView) currentView).setViewPos(curIdx);
		DataStore.setCurrentMetaLayer(curIdx);
		((BookView) currentView).setPage(setpageindex[curIdx], showpage[curIdx]); 
		((BookView) currentView).pageindex = setpageindex[curIdx];
		DataStore.drawPages_state[curIdx].pageNumberInPart = ((BookView) currentView).pageindex;
		DataStore.drawPages_state[curIdx].absOffset = DataStore.dotbook.getPageOffset(((BookView) currentView).pageindex);
		useBitmaps[curIdx] = null;

		//comic modeのページ管理
		if(DataStore.comicmode == true)
		{
			if(DataStore.viewmode == 2)	//見開きモード
			{
				// Spread mode maps part 3 to page 5; part 0 gives -1, which is clamped to the
				// single cover page.
				DataStore.pageNumber_ComicMode = (DataStore.dotbook.currentPartIndex * 2) - 1;
				if(DataStore.pageNumber_ComicMode < 0)	//表紙は一ページ
				{
					DataStore.pageNumber_ComicMode = 0;
				}
			}
			else
			{
				DataStore.pageNumber_ComicMode = DataStore.dotbook.currentPartIndex;
			}
		}

		DScurPartIndex = DataStore.dotbook.currentPartIndex;

		try{
			if(DataStore.comicmode == true && DataStore.viewmode == 1)
			{
				if (DataStore.stockedBitmap == null) {
					float ZenkeiRatio = (float)DataStore.screen_width/DataStore.screen_height;
					// The height is width squared over height: 1080x1920 gives a 1080x607 bitmap.
					// It is created once and reused.
					DataStore.stockedBitmap = Bitmap.createBitmap(DataStore.screen_width, (int)(DataStore.screen_width*ZenkeiRatio), Bitmap.Config.ARGB_8888);
				}

				DataStore.drawPageOnBitmaps(DataStore.stockedBitmap, setpageindex[curIdx]);
			}
			else
			{
				DataStore.stockedBitmap = null;
				DataStore.stockedBitmap = Bitmap.createBitmap(DataStore.drawBitmaps[curIdx]);
			}
		}
		catch(OutOfMemoryError e2)	//メモリエラー
		{
			VIEWER_RESULT_CODE = 65540;
			exitViewer2(false);
			return;
		}
		catch (Exception e) {}

		setupOverlayLayer((BookView) currentView, false);
		currentView.invalidate();

		// Every exit path restarts the event acceptance time.
		acceptEventTime = SystemClock.uptimeMillis();	//タイマー起動
	}

	private float curRatio = 1.0f;
	private boolean zoom = false;

	private ViewFlipper vf;
	private View currentView, nextView, prevView;
	private int[] viewOrder;
	private int curIdx, preIdx, nxtIdx;

	public class TrackBallPagingHandler extends Handler{
		private boolean enableTrackBallPaging = true;
		private int interval;

		public TrackBallPagingHandler(int t){
			interval = t;
		}

		public boolean enablePaging(){
			return enableTrackBallPaging;
		}

		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				enableTrackBallPaging = true;
				break;
			case 2:
				if(getCurrentView2(LunaViewer.this) != null) {
					((BookView)getCurrentView2(LunaViewer.this)).changePosWithReDraw(0f, 0f);
				}
				break;
			default:
				break;
			}
		}

		/**再描画タイミングを設定*/
		public void requestDelayRedraw(){
			// Pending redraws collapse, so only one runs, an interval after the last request.
			removeMessages(2);
			Message msg = new Message();
			msg.what = 2;
			sendMessageDelayed(msg, interval);
		}


		/**指定時間の間、トラックボールでのページングを制限する*/
		public void startResraint(){
			enableTrackBallPaging = false;
			Message msg = new Message();
			msg.what = 1;
			sendMessageDelayed(msg, interval);
		}
	}

	private static int VIEWER_RESULT_CODE = 65536;

	public class BookLoaderThread extends Thread
	{
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;
		int mState;
		int total;
		Handler mHandler;
		public BookLoaderThread(Handler h)
		{
			mHandler = h;
		}

	}

	private int DScurPartIndex;
	private long acceptEventTime = 0; // タッチイベント受付時間
	private boolean dotBookHasReInitiated = false;

	public class WindowSizePoller extends Handler{
		private int arrowPosX = 0; // 矢印のpositionX.

		@Override
		public void handleMessage(Message msg)
		{
			TTTQuickActionViewWrapper quickActionBar = getQuickActionBar(LunaViewer.this);
			if(quickActionBar.getWindowSize() == null)
			{
				//display表示まで0.5秒待つ

				sendEmptyMessageDelayed(0, 500);
			}
			else
			{
				return;
			}
		}
		public void setArrowPosX(int arrowPosX) {
			this.arrowPosX = arrowPosX;
		}
	}

}
