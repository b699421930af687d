package jp.co.gartevex.ttt.luna;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.Tlog;
import jp.co.gartevex.ttt.luna.exception.LunaOutOfPageLimitException;
import jp.co.gartevex.ttt.luna.exception.LunaUnknownException;
import unnamed.EntryRecord;
import unnamed.Mark;

public class LunaViewer extends ComponentActivity
{
	private static Tlog				log						= new Tlog("LunaViewer");

	//View操作関連
	private PointF					start					= new PointF();
	private float					curRatio				= 1.0f;
	private boolean					zoom					= false ;
	private boolean					get_data				= true;

	//Dialog関連 
	private boolean					showdialog				= false ;
	private int						dialog_id				= -1;

	private long					acceptEventTime			= 0L;

	private ViewFlipper				vf;
	private View					prevView, currentView, nextView;

	private int[]					viewOrder;
	//現在、前、次のview位置
	private int						curIdx, preIdx, nxtIdx;

	//表示用設定値
	private long					content_position;
	private float					screenBrightness;
	//表示しているパートのindex
	private int						DScurPartIndex;
	//true の場合、次のページ設定で必ずパートを再フローする
	private boolean					dotBookHasReInitiated;

	/**
	 * Result codes are stored as error code + 0x10000: an unknown error with code 3 becomes
	 * 0x10003, the page limit is 0x10005 and out of memory is 0x10004. The field is static, so the
	 * last value set is returned by every later exitViewer2.
	 */
	private static int				VIEWER_RESULT_CODE		= 0x10000; // error_code+offset_viewer_result_code の形式で格納する。

	public TTTSyncImplement			sync;

	ProgressThread					progressThread;

	boolean			inReflow;

	final Handler	handler;

	public void setPages(int ipage, boolean isSlide)
	{
		int curPart = -1;
		int prePart = -1;
		int nxtPart = -1;
		int[] iDrawPages = { -1, -1, -1 };
		int[] idx = { -1, -1, -1 };
		int osPre = -1;
		int osCur = -1;
		int osNxt = -1;
		int absOffset = -1;

		// This snapshot is taken before any reflow. Comparing it with curPart below decides
		// whether the part must be reflowed.
		DScurPartIndex = DataStore.dotbook.currentPartIndex;

		if (ipage < 0 && DataStore.dotbook.current_part.first)
			return;
		if (ipage >= DataStore.getMaxPage() && DataStore.dotbook.current_part.last)
			return;
		//		    ページ数
		int pages = DataStore.getMaxPage();

		currentView = vf.getCurrentView();

		//		    現在表示されているviewの位置取得
		curIdx = findViewPos(currentView.getId());

		int i = DataStore.current_page;

		//		    前後のviewのpositionを更新
		if (curIdx >= 0) {
			preIdx = curIdx - 1;
			nxtIdx = curIdx + 1;
			// The views form a ring. With three views and curIdx 0, the previous view is 2 and the
			// next is 1.
			preIdx = (preIdx < 0) ? (viewOrder.length - 1) : preIdx;
			nxtIdx = (nxtIdx >= viewOrder.length) ? 0 : nxtIdx;
			prevView = vf.findViewById(viewOrder[preIdx]);
			nextView = vf.findViewById(viewOrder[nxtIdx]);

			//		        idxの初期化
			Bitmap[] preNextRegion = { null, null, null };
			boolean can_change_view_pos[] = { true, true, true };

			//			片倒しモード 
			if (isSlide) {
				if (DataStore.getMaxPage() <= ipage) {
					if (DataStore.dotbook.current_part.last)
						return;

					//						読み込む　ページや　位置を変える
					absOffset = DataStore.dotbook.partsList.list.get(DScurPartIndex + 1).chunk.start;

					osCur = absOffset;
					// Page 0 means the first page of the next part. -2 means the last page of the
					// previous part, which is only known after reflow and is resolved from osCur
					// by findPage.
					iDrawPages[curIdx] = 0;
					curPart = DScurPartIndex + 1;

				}
				else {
					if (DataStore.dotbook.current_part.first)
						return;

					// chunk.end - 1 is the last offset inside the previous part, so findPage lands
					// on its last page.
					absOffset = DataStore.dotbook.partsList.list.get(DScurPartIndex - 1).chunk.end - 1;
					osCur = absOffset;
					iDrawPages[curIdx] = -2;
					curPart = DScurPartIndex - 1;
				}

				if (ipage < 0) {
					if (DScurPartIndex - 2 >= 0) {
						absOffset = DataStore.dotbook.partsList.list.get(DScurPartIndex - 2).chunk.end - 1;

						osPre = absOffset;
						iDrawPages[preIdx] = -2;
						prePart = DScurPartIndex - 2;
					}
					else {

						iDrawPages[preIdx] = -1;
						osPre = -1;
						prePart = -1;
					}

					//						読み込む　ページや　位置を変える
					absOffset = DataStore.dotbook.getPageOffset(i);

					osNxt = absOffset;
					iDrawPages[nxtIdx] = i;
					nxtPart = DScurPartIndex;
				}
				else if (ipage >= pages) {
					absOffset = DataStore.dotbook.getPageOffset(i);

					osPre = absOffset;
					iDrawPages[preIdx] = i;
					prePart = DScurPartIndex;

					iDrawPages[nxtIdx] = 1;
					nxtPart = prePart + 1;
					osNxt = -2;
				}
			}
			else {
				//			通常モード
				absOffset = DataStore.dotbook.getPageOffset(ipage);

				osCur = absOffset;
				iDrawPages[curIdx] = ipage;
				curPart = DScurPartIndex;

				if (ipage > 0 && ipage != (pages - 1)) {
					absOffset = DataStore.dotbook.getPageOffset(ipage - 1);
					osPre = absOffset;
					iDrawPages[preIdx] = ipage - 1;
					prePart = DScurPartIndex;

					absOffset = DataStore.dotbook.getPageOffset(ipage + 1);
					osNxt = absOffset;

					iDrawPages[nxtIdx] = (ipage + 1);
					nxtPart = DScurPartIndex;
				}
				else if (ipage == 0) {
					if (DataStore.dotbook.current_part.first) {
						osPre = -1;
						iDrawPages[preIdx] = -1;
						prePart = -1;
					}
					else {
						osPre = DataStore.dotbook.partsList.list.get(DScurPartIndex - 1).chunk.end;
						iDrawPages[preIdx] = -2;
						prePart = DScurPartIndex - 1;
					}
					absOffset = DataStore.dotbook.getPageOffset(ipage + 1);
					osNxt = absOffset;
					iDrawPages[nxtIdx] = ipage + 1;
					nxtPart = DScurPartIndex;
				}
				else if (ipage == (pages - 1)) {
					absOffset = DataStore.dotbook.getPageOffset(ipage - 1);
					osPre = absOffset;
					iDrawPages[preIdx] = i;
					prePart = DScurPartIndex;

					if (DataStore.dotbook.current_part.last) {
						iDrawPages[nxtIdx] = -1;
						nxtPart = -1;
						osNxt = -1;
					}
					else {
						osNxt = DataStore.dotbook.partsList.list.get(prePart + 1).chunk.start;
						iDrawPages[nxtIdx] = 0;
						nxtPart = DScurPartIndex + 1;
					}
				}
			}
			// -1 in offset, page and part together marks a missing neighbour at the book's edge.
			// That view position is then not allowed to change.
			if (osPre == -1 && iDrawPages[preIdx] == -1 && prePart == -1)
				can_change_view_pos[preIdx] = false;
			if (osNxt == -1 && iDrawPages[nxtIdx] == -1 && nxtPart == -1)
				can_change_view_pos[nxtIdx] = false;
			can_change_view_pos[curIdx] = true;

			curRatio = 1.0f;
			zoom = false;

			//		        DrawPageBitmap(1)に表示していたbitmapの保存先
			//		        (あとで、使用するためdrawBitmapsに追加)
			//		        初期化
			DataStore.initScrollBmpInfo();
			int ii = 0;
			// idx and preNextRegion hold three entries, so drawPages_state must not be longer than
			// 3. Each pass takes the first slot in idx that is still -1.
			for (int pno = 0; pno < DataStore.drawPages_state.length; pno++) {
				if (preNextRegion[pno] != null)
					continue;
				//  一致する場所を検索し
				for (ii = 0; ii < DataStore.drawPages_state.length; ii++) {
					if (idx[ii] == -1) {
						//					 配置場所、元の場所を指定
						idx[ii] = pno;
						//						 DrawPageBitmap(現在)位置のbitmapオブジェクトを格納
						preNextRegion[pno] = DataStore.drawBitmaps[ii];
						break;
					}
				}
			}
			//		         drawBitmar(1)の位置を指定
			DataStore.drawBitmaps[curIdx] = preNextRegion[curIdx];

			boolean keepPageNumber = dotBookHasReInitiated;
			// The meta layer rebuild is cancelled only while reflowing. On an exception the viewer
			// exits before the flag is reset.
			if (keepPageNumber || DScurPartIndex != curPart) {
				DataStore.setCurrentPart(curPart);
				DataStore.dotbook.setCancelRebuildMetaLayer(true);
				try {
					DataStore.reflowDotbook();
				}
				catch (LunaUnknownException e) {
					VIEWER_RESULT_CODE = e.getCode() + 0x10000;
					exitViewer2(false);
					return;
				}
				catch (LunaOutOfPageLimitException e) {
					VIEWER_RESULT_CODE = 0x10005;
					exitViewer2(false);
					return;
				}
				DataStore.dotbook.setCancelRebuildMetaLayer(false);
			}
			// The forced reflow applies to one page change only.
			dotBookHasReInitiated = false;
			if ((iDrawPages[curIdx]) < 0)
				iDrawPages[curIdx] = DataStore.dotbook.findPage(osCur);

			//current_page(全体ページ)の変更
			DataStore.setCurrentPage(null, iDrawPages[curIdx]);

			//			ビューに位置を設定。
			((BookView) currentView).setViewPos(curIdx);
			DataStore.setCurrentMetaLayer(curIdx);
			((BookView) currentView).setPage(iDrawPages[curIdx], can_change_view_pos[curIdx]);

			((BookView) currentView).pageindex = iDrawPages[curIdx];
			DataStore.drawPages_state[curIdx].pageNumberInPart = iDrawPages[curIdx];
			DataStore.drawPages_state[curIdx].absOffset = DataStore.dotbook.getPageOffset(iDrawPages[curIdx]);
			//		        clean up
			preNextRegion[curIdx] = null;
			DScurPartIndex = DataStore.dotbook.currentPartIndex;

			if (DataStore.comicmode) {
				if (DataStore.viewmode == 2) {

					// Two-page comic view: part p maps to page 2p-1, clamped at 0. Part 0 gives 0
					// and part 3 gives 5. setPagesByAbsOffset inverts this with page/2 + page%2,
					// so page 5 maps back to part 3.
					DataStore.pageNumber_ComicMode = DataStore.dotbook.currentPartIndex * 2 - 1;
					if (0 > DataStore.pageNumber_ComicMode) {
						DataStore.pageNumber_ComicMode = 0;
					}
				}
				else {
					DataStore.pageNumber_ComicMode = DataStore.dotbook.currentPartIndex;
				}
			}
			try {
				if (DataStore.comicmode && DataStore.viewmode == 1) {

					if (DataStore.stockedBitmap == null) {
						// The stock bitmap's height is width*width/height. A 1080x1920 screen
						// gives 0.5625 and a height of 607.
						float scaleX = (float) DataStore.screen_width / (DataStore.screen_height);
						DataStore.stockedBitmap = Bitmap.createBitmap(DataStore.screen_width,
								(int) (DataStore.screen_width * scaleX), Bitmap.Config.ARGB_8888);
					}
					DataStore.drawPageOnBitmaps(DataStore.stockedBitmap, iDrawPages[curIdx]);

				}
				else {

					// The old copy is recycled before it is replaced so two full-screen bitmaps
					// are not kept at once.
					if (DataStore.stockedBitmap != null && !(DataStore.stockedBitmap.isRecycled()))
						DataStore.stockedBitmap.recycle();

					DataStore.stockedBitmap = null;
					DataStore.stockedBitmap = Bitmap.createBitmap(DataStore.drawBitmaps[curIdx]);

				}
			}
			catch (OutOfMemoryError e) {
				VIEWER_RESULT_CODE = 0x10004;
				exitViewer2(false);
				return;
			}
			catch (Exception ex) {
			}
		}
		//		    タッチ処理開始時間の更新
		acceptEventTime = SystemClock.uptimeMillis();
		setupOverlayLayer((BookView) currentView, true);
	}

	/**
	 * The offset in original comic book is converted, so as to function as suitable value in comic
	 * mode.
	 * 
	 * @param offset
	 *            Offset in original comic book
	 */
	public void setPagesByAbsOffset(int offset)
	{
		int ipage = 0;
		int part;

		// Offset 0 always opens part 0 at page 0 without a reflow.
		if (offset != 0) {
			if (DataStore.comicmode && dotBookHasReInitiated) {
				if (DataStore.viewmode == 2) {
					part = DataStore.pageNumber_ComicMode / 2 + DataStore.pageNumber_ComicMode % 2;
				}
				else if (DataStore.viewmode == 0 || DataStore.viewmode == 1) {
					part = (DataStore.pageNumber_ComicMode < 0) ? 0 : DataStore.pageNumber_ComicMode;
				}
				else {
					part = 0;
				}

				if (dotBookHasReInitiated || part != DataStore.dotbook.currentPartIndex) {
					DataStore.setCurrentPart(part);
					try {
						DataStore.reflowDotbook();
					}
					catch (LunaUnknownException e) {
						VIEWER_RESULT_CODE = e.getCode() + 0x10000;
						exitViewer2(false);
						return;
					}
					catch (LunaOutOfPageLimitException e) {
						VIEWER_RESULT_CODE = 0x10005;
						exitViewer2(false);
						return;
					}
				}
				dotBookHasReInitiated = false;
			}
			//コミックモードで書籍のオフセットと異なる場合
			else if (DataStore.dotbook.isDisablePart(offset)) {
				// -1 means no comic page has been recorded yet, so the first part is used.
				if (DataStore.pageNumber_ComicMode == -1) {
					part = 0;
				}
				else {
					if (DataStore.viewmode == 2) {
						part = DataStore.pageNumber_ComicMode / 2 + DataStore.pageNumber_ComicMode % 2;
					}
					else if (DataStore.viewmode == 0 || DataStore.viewmode == 1) {
						part = (DataStore.pageNumber_ComicMode < 0) ? 0 : DataStore.pageNumber_ComicMode;
					}
					else {
						part = 0;
					}

					if (part != DataStore.dotbook.currentPartIndex) {
						DataStore.setCurrentPart(part);
						try {
							DataStore.reflowDotbook();
						}
						catch (LunaUnknownException e) {
							VIEWER_RESULT_CODE = e.getCode() + 0x10000;
							exitViewer2(false);
							return;
						}
						catch (LunaOutOfPageLimitException e) {
							VIEWER_RESULT_CODE = 0x10005;
							exitViewer2(false);
							return;
						}
					}
				}
			}
			else {

				part = DataStore.dotbook.getNearestPartIndex(offset);

				// If no part is near the offset, nothing is shown or changed.
				if (part == -1)
					return;

				if (dotBookHasReInitiated || part != DataStore.dotbook.currentPartIndex) {
					DataStore.setCurrentPart(part);
					try {
						DataStore.reflowDotbook();
					}
					catch (LunaUnknownException e) {
						VIEWER_RESULT_CODE = e.getCode() + 0x10000;
						exitViewer2(false);
						return;
					}
					catch (LunaOutOfPageLimitException e) {
						VIEWER_RESULT_CODE = 0x10005;
						exitViewer2(false);
						return;
					}
					dotBookHasReInitiated = false;
				}
				ipage = DataStore.dotbook.findPage(offset);
			}
		}
		else {
			part = 0;
		}
		setPages(ipage, part, offset);
	}

	public void setScreenBrightness(float setting)
	{
		// The field starts at 0, so a first call with 0 leaves the window untouched.
		if (screenBrightness != setting) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();

			screenBrightness = setting;
			// 0 to 1
			winParams.screenBrightness = setting;
			// The window only picks up the change when the attributes are set again.
			win.setAttributes(winParams);
		}
	}

	public void setScreenBrightnessSetting(float setting)
	{
		// Mode 0 is private to the app. commit writes synchronously.
		SharedPreferences sp = getSharedPreferences("LunaViewer_Pref", 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putFloat("vj_Brightness", setting);
		ed.commit();
	}

	public void showEndDialog()
	{
	}

	public void showProgress()
	{
		final boolean thread_start = DataStore.isThreadStart();

		// While a load thread runs, a data request closes the viewer, and any other request is
		// only logged.
		if (thread_start && get_data) {
			exitViewer2();
			return;
		}
		else if (thread_start && !get_data) {
			log.e("Loading now!!");
			return;
		}
		// 以下は通常処理
		showdialog = true;
		// Dialog 0 is for loading data and dialog 1 for anything else.
		showDialog_v2(dialog_id = (get_data ? 0 : 1));
		startLoadDotbook();
	}

	public void startLoadDotbook() {
		// Only one progress thread is started per viewer.
		if (progressThread != null)
			return;

		DataStore.startThread();

		progressThread = new ProgressThread(handler);
		// This is set before start so the thread never runs while inReflow is false.
		inReflow = true;
		progressThread.start();
	}

	public void updateContentPosition()
	{
		content_position = DataStore.getOffset();
	}

	// マーカーの更新を行う。
	public boolean updateMaker(final TTTMarker marker)
	{
		ArrayList<Mark> mlist = sync.allMarks();
		int pos = -1;
		for (int i = 0, limit = mlist.size(); i < limit; i++) {
			// Marks are matched by their input date. The first equal date wins.
			if (mlist.get(i).data.date.compareTo(marker.inputDate) == 0) {
				pos = i;
				break;
			}
		}

		if (pos < 0)
			return false;

		Mark mark = mlist.get(pos);
		EntryRecord record = mark.data;
		record.iconColor = marker.getIconColor();
		record.contentType =  getString(R.string.vj_sync_contenttype_dotbook);
		record.name = convertToCombinedOffsetForSyncModule(marker.getComicPage(),
				DataStore.convertOffsetToBasePointer(marker.getMarkerStartOffset()));
		record.author = convertToCombinedOffsetForSyncModule(marker.getComicPage(),
				DataStore.convertOffsetToBasePointer(marker.getMarkerEndOffset()));
		record.publisher = marker.getMarkerString();
		record.isbn = marker.getCommentString();

		if (DataStore.comicmode) {
			// In comic mode the percentage is page / (parts - 1). Page 5 of 11 parts gives 50.
			mark.setNumericId((int) (100 * ((float) marker.getComicPage() / (DataStore.dotbook.partsList.list.size() - 1))));
		}
		else {
			mark.setNumericId(DataStore.getCurrentPercent(marker.getMarkerStartOffset()));
		}
		mark = sync.updateMark(pos, mark);
		// False means the sync module did not accept the update.
		return (mark != null);
	}

	public float getScreenBrightnessSetting(float defvalue)
	{
		SharedPreferences sp = getSharedPreferences("LunaViewer_Pref", 0);
		return sp.getFloat("vj_Brightness", defvalue);
	}

	public void exitViewer2(boolean isFinish)
	{
		// Work files and the dot book are released before the result is set and the activity
		// finishes.
		DataStore.deleteCurrentWorkfile();
		DataStore.releaseDotbook();
		DataStore.initBitmaps();

		setResult(VIEWER_RESULT_CODE);

		finish();
	}
}
