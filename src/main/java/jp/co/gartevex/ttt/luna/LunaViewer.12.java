package jp.co.gartevex.ttt.luna;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.configuration.ViewerConfiguration;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationDownloadAskUser;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationDownloadForce;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationHasResource;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationNoneControl;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.luna.exception.LunaIncorrectCP_MASTER_KEY_Exception;
import jp.co.gartevex.ttt.luna.exception.LunaInvalidTTTException;
import jp.co.gartevex.ttt.luna.exception.LunaOutOfPageLimitException;
import jp.co.gartevex.ttt.luna.exception.LunaUnknownException;
import unnamed.BookmarkMessageBuilder;
import unnamed.LabeledCount;

public class LunaViewer extends ComponentActivity{
	
	
	int Viewer_UI;


	
	private PointF start = new PointF();
	

	
	Context context=null;

	
	boolean requestFontDounload,endAskUser;
	
	public TTTSyncImplement sync;

	
	//本読込
		public class BookLoaderThread extends Thread 
		{
			int mState;
			int total;
			@Override
			public void run() {
				setState(1);
				sendMsg(0);
				//リフロー
				int reflow_ret=0;
				try{
					if(isGetData(LunaViewer.this)){
						reflow_ret=invokeStream2file(LunaViewer.this, context);
					}
					if (reflow_ret != 0) {
						return;
					}
					// The last two path segments form the key for the stored direction, so the
					// path needs at least two segments.
					String[] arr_tmp = getUristr(LunaViewer.this).split("/");

					// This path reflows with the stored screen size and returns early. The finally
					// block still reports the result.
					if (!isGetData(LunaViewer.this)) {
						DataStore.decideComicMode();
						DataStore.setViewSize(DataStore.screen_width, DataStore.screen_height, (!DataStore.isTabletDevice(7) && !DataStore.forceMihirakiOnLandscape && DataStore.comicmode));
						DataStore.beforFirstReflow();
						reflow_ret=DataStore.reflowDotbook();
						int cp=DataStore.convertOffset(getContentPosition(LunaViewer.this));
						if(cp<0){
							cp=0;
						}
						setContentPosition(LunaViewer.this, cp);
							return;
						
					}
					if (DataStore.initDotbook() != true) {
						return;
					}
					if (DataStore.isAvailableKumiKey(arr_tmp[arr_tmp.length-2] + "_" + arr_tmp[arr_tmp.length-1]+".kumi_direction")) {
						DataStore.setBinding(DataStore.getKumiDirection(arr_tmp[arr_tmp.length-2] + "_" + arr_tmp[arr_tmp.length-1]+".kumi_direction"));
					}else if(DataStore.dotbook!=null){
						DataStore.setKumiDirection((arr_tmp[arr_tmp.length-2] + "_" + arr_tmp[arr_tmp.length-1]+".kumi_direction"), DataStore.getDotBookDefaultStroke());
						DataStore.setBinding(DataStore.getDotBookDefaultStroke());
						
					}else{
						DataStore.setKumiDirection((arr_tmp[arr_tmp.length-2] + "_" + arr_tmp[arr_tmp.length-1]+".kumi_direction"), DataStore.getDotBookDefaultStroke());
						DataStore.setBinding(1);
					}
					
					// These are exact class matches, so a subclass of any of these configurations
					// takes no branch and gets no font initialisation.
					if(ViewerConfiguration.FONT_CONFIG.getClass()!=FontConfigurationNoneControl.class){
						if (ViewerConfiguration.FONT_CONFIG.getClass()==FontConfigurationDownloadForce.class) {
							if (!DataStore.isDownloadShuei()) {
								sendMsg(4);
								if (DataStore.downloadFont(getString(R.string.vj_font_downloadurl)) < 0 && ViewerConfiguration.FONT_CONFIG.isNotifyUserOfMissingFont()) {
									endAskUser = false;
								
									sendMsg(5);
									// Waits, checking every 500 ms, until another thread sets
									// endAskUser. The flag is cleared before the message is sent
									// so that an earlier answer cannot skip the wait. An interrupt
									// lands in the InterruptedException handler.
									while (!endAskUser) {
										Thread.yield();
										Thread.sleep(500);
									}
									endAskUser = false;
									if(ViewerConfiguration.FONT_CONFIG.isShutDownCaseMissingFont()){
										reflow_ret=-1;
									}
								}
							}
							if(reflow_ret!=-1){
								DataStore.initFonts(false);
							}
							
						}else if (ViewerConfiguration.FONT_CONFIG.getClass()==FontConfigurationDownloadAskUser.class) {
							if (!DataStore.isDownloadShuei()) {
								endAskUser = false;
								sendMsg(3);
								while (!endAskUser) {
									Thread.yield();
									Thread.sleep(500);
								}
								endAskUser = false;
								if (requestFontDounload) {
									sendMsg(4);
									if (DataStore.downloadFont(getString(R.string.vj_font_downloadurl)) < 0 && ViewerConfiguration.FONT_CONFIG.isNotifyUserOfMissingFont()) {
										endAskUser = false;
										sendMsg(5);
										while (!endAskUser) {
											Thread.yield();
											Thread.sleep(500);
										}
										endAskUser = false;
										if (ViewerConfiguration.FONT_CONFIG.isShutDownCaseMissingFont()) {
											reflow_ret=-1;
										}
									}

								}
								
							}
							if(reflow_ret!=-1){
								DataStore.initFonts(false);
							}
							
						
						}else if(ViewerConfiguration.FONT_CONFIG.getClass()==FontConfigurationHasResource.class){
							DataStore.initFonts(true);
						}
					}
					
					
					if(reflow_ret==-1){
						if(ViewerConfiguration.FONT_CONFIG.isShutDownCaseMissingFont()){
							endAskUser = false;
							sendMsg(6);
							while (!endAskUser) {
								Thread.yield();
								Thread.sleep(500);
							}
							endAskUser = false;
						}
						return;
					}
					if (DataStore.isThreadStop() == true) {
						
						return;
					}
					DataStore.setFontDotbook();
					sendMsg(2);
                    DataStore.decideComicMode();
                    if (Viewer_UI != 0) {
					
	                    DataStore.setViewSize(DataStore.screen_width, DataStore.screen_height, (!DataStore.isTabletDevice(7) && !DataStore.forceMihirakiOnLandscape && DataStore.comicmode));
					} else {


					int mOrientationSetting;
					if(DataStore.comicmode==false){
						mOrientationSetting = Orientation.getOrientationSetting(context);
					}else{
						mOrientationSetting = Orientation.getOrientationSettingForComic(context);
					}
					// A setting of -1 requests no orientation. Portrait is then assumed only for
					// the size calculation below.
					if(mOrientationSetting!=-1) {
						setRequestedOrientation(mOrientationSetting);
					}else {
						mOrientationSetting=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					// The display is read after this pause so that its size follows the
					// orientation just requested.
					Thread.sleep(1000);
					
					Display disp=((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					
					int disp_width=disp.getWidth();
					int disp_height=disp.getHeight();
					
					// The longer side becomes the width in landscape and the height otherwise, so
					// 1080x2400 in landscape is read as 2400x1080.
					if( mOrientationSetting==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
						if(disp_width<disp_height) {
							disp_width=disp.getHeight();
							disp_height=disp.getWidth();
						}
					}else {
						if(disp_height<disp_width) {
							disp_width=disp.getHeight();
							disp_height=disp.getWidth();
						}
					}
					
					int version=Build.VERSION.SDK_INT;
					// From API 35 system bars are taken off both axes, and landscape swaps which
					// bar size comes off which axis. Below that, only the bar height comes off the
					// height.
					if(version>=35) {
						if(mOrientationSetting==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							DataStore.setViewSize(disp_width - getSystemBarHeight(LunaViewer.this), disp_height - getSystemBarWidth(LunaViewer.this), (!DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape && DataStore.comicmode));
						}else {
							DataStore.setViewSize(disp_width - getSystemBarWidth(LunaViewer.this),disp_height - getSystemBarHeight(LunaViewer.this),( !DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape && DataStore.comicmode));
						}
					}else {
						DataStore.setViewSize(disp_width, disp_height - getSystemBarHeight(LunaViewer.this), (!DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape && DataStore.comicmode));
					}
					}
				

					DataStore.beforFirstReflow();
					reflow_ret=DataStore.reflowDotbook();

					{
						BookmarkMessageBuilder bookmark = sync.getBookRead();
						int page_cp = 0;
						int cp = 0;
						LabeledCount labeledCount;
						if (bookmark != null 
								&& (labeledCount=bookmark.labeledCount).label != null 
								&& DataStore.checkContentTypeIsCompatibleWithLunaAndroid(bookmark.getContentType())) {
							
							// The label is left-padded with zeros to 32 digits: the first 16 give
							// the page number, the rest the content position. For example, "30"
							// followed by "0000000000000042" gives page 30 and position 42. Values
							// beyond int range throw, and the general catch then reports 131071.
							String sPageAndCp = String.format("%32s", labeledCount.label);
							sPageAndCp = sPageAndCp.replace(' ', '0');
							
							String sPageNumber = sPageAndCp.substring(0, 16);
							String sPageCp = sPageAndCp.substring(16, sPageAndCp.length());
							
							page_cp = DataStore.pageNumber_ComicMode = Integer.parseInt(sPageNumber);
							cp = DataStore.convertBasePointerToOffset(Integer.parseInt(sPageCp));
						} else {
							cp = page_cp = DataStore.pageNumber_ComicMode = 0;	
						}
						// Only in comic mode, when the bookmark gave a page but no position, is
						// the position taken from that page's chunk start.
						if (cp == 0 && page_cp != 0 && DataStore.comicmode) {
							int compensatePageNo = DataStore.pageNumber_ComicMode;
							if (DataStore.viewmode == 2) {
								// In view mode 2 the page number is halved and its remainder added
								// back, so page 5 becomes index 3.
								compensatePageNo = (compensatePageNo / 2) + (DataStore.pageNumber_ComicMode % 2);
							}
							// An index past the end of the parts list throws here and ends the
							// load with result 131071.
							cp = DataStore.dotbook.partsList.list.get(compensatePageNo).chunk.start;
						}
						if(cp<0){
							cp=0;
						}
						setContentPosition(LunaViewer.this, cp);
					}
						
				}catch ( InterruptedException e) {
					getLog().e("InterruptedException("+e.getMessage()+")");
					reflow_ret=-1;
					return;
				}catch (LunaIncorrectCP_MASTER_KEY_Exception e) {
					reflow_ret=65537;
					setViewerResultCode(65537);
					return;
				}catch (LunaInvalidTTTException e) {
					reflow_ret=65538;
					setViewerResultCode(65538);
					return;
				}catch (LunaOutOfPageLimitException e) {
					reflow_ret=65541;
					setViewerResultCode(65541);
					return;
				}catch (OutOfMemoryError e) {
					reflow_ret=65540;
					setViewerResultCode(65540);
					return;
				}catch (LunaUnknownException e) {
					getLog().e("Exception("+e.getMessage()+")");
					reflow_ret=e.getCode()+65536;
					setViewerResultCode(e.getCode()+65536);
					return;
				}catch (Exception e) {
					getLog().e("Exception("+e.getMessage()+")");
					reflow_ret=131071;
					 setViewerResultCode(131071);
				} finally{
					// An emergency stop ends the thread without sending a result message.
					// Otherwise the code is 20 on success and 21 on failure, and 101 overrides
					// both when the reflow returned 101 or a stop was requested.
					if(DataStore.isThreadEstop()==true){
						DataStore.endThread();
						setState(0);
					}else if(mState==1){
						
						if(reflow_ret==0){
							total=20;
						}else{
							total=21;
						}
						if (reflow_ret == 101) {
							total = 101;
						}
						if (DataStore.isThreadStop() == true) {
							total = 101;
						}
						DataStore.endThread();
						sendMsg(total);
						setState(0);
						
					}
				}
			}
		}
}
