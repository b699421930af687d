package jp.co.gartevex.ttt.luna;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.configuration.ViewerConfiguration;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationDownloadAskUser;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationDownloadForce;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationNoneControl;
import jp.co.gartevex.ttt.core7.ns.DF;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.NewDotBook;
import jp.co.gartevex.ttt.core7.ns.UserFont;

import unnamed.Bookmark2;
import unnamed.Mark;
import unnamed.TextItem;
import unnamed.EntryRecord;

public class LunaViewer extends ComponentActivity {

	/**
	 * Result code handed back when the viewer closes. It starts at 65536, and onCreate sets it to
	 * 65539 when there is no input Uri. Because it is static, a changed value persists for later
	 * instances in the same process.
	 */
	private static int VIEWER_RESULT_CODE = 65536;	// 閉じる時のリザルトコード保持用
	private GestureDetector m_clGestureDetector;
	ProgressDialog progressDialog;
	ProgressThread progressThread;
	private boolean get_data = true;
	private boolean showdialog = false;
	private boolean ignoreuserinput = false;
	private long acceptEventTime = 0;

	private String uristr = null;			//DotBookの場所を指すUri
	private Uri inputUri = null;
	private String shopID = null;
	Context context = null;				//このActivityのContext

	private ViewFlipper vf; 			//BookViewを格納するために使う
	private View currentView;					//表示中のbookView

	private int[] viewOrder;					//ページのダブルバッファリング用
	private BookView vc = null;

	private boolean availableShopID;						//shopIDチェック用フラグ
	private boolean requestInitiateDotBook;				//DotBook読み込み処理用
	boolean setPosForDeviceDirection;		// デバイスの向き変更用
	private boolean needSDCard;						// SDカードが必要か否か

	private float screenBrightness;				// 画面の明るさ

	private boolean dotBookHasReInitiated = false;

	String contentTitle;
	String contentAuthor;
	String contentPublisher;
	int Viewer_UI;		//MainActivityのUI種類を保持する
	boolean noSync;		//同期機能のオフ(ON)

	//同期
	public TTTSyncImplement sync;
	public boolean syncSts;

	TTTBookmarkContainer bookmarkContainer;
	TTTMarkContainer markerContainer;

	boolean reSelect;
	TTTMarker selectMarker;
	int selMarkerStat;

	Rect[] selectionArea;
	private int currentSelectedMarkerIndex;

	//シンクメッセージ
	private LinearLayout llSyncMessageHolder;

	boolean requestReDraw;

    //コンフィグ変更強制対応
    private boolean forceChangeConfig;


	private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener;

	//ブックマーク読み取り
	public void loadBookmark() {
		ArrayList<Bookmark2> all = sync.allBookmarks();
		bookmarkContainer.initiate();
        for( int ii =0; ii < all.size(); ii++ ) {
            Bookmark2 item = all.get(ii);
             
            TextItem ti = item.data;
            // The key is padded to 32 characters with leading zeros and split into two 16-digit
            // halves. For example, key "50000000000000003" gives "000…0005" and "000…0003", so
            // offset = 5 and part = 3. A half that is not all digits, or exceeds int range, makes
            // parseInt throw NumberFormatException.
            String strTi = String.format("%32s", ti.pageKey).replace(' ', '0');
            String ti_comment = ti.label; //TextItemの付加データ
            int ti_marking = ti.position;
            String ti_1st = strTi.substring(0, 16);
            String ti_2nd = strTi.substring(16, strTi.length() );
            int offset = Integer.parseInt(ti_1st);
            int part   = Integer.parseInt(ti_2nd);
            part = DataStore.convertBasePointerToOffset(part);
        	bookmarkContainer.addBookmark(part, offset, ti_comment, ti_marking, ii, DataStore.checkContentTypeIsCompatibleWithLunaAndroid(ti.content));
        }
		// The next icon colour continues from the last loaded bookmark. With no bookmarks the seed
		// is 10.
		if( all.size() > 0){
			TTTBookmark.initiateNextIconColor(bookmarkContainer.getLastItem().getIconColorID());
		} else {
			 TTTBookmark.initiateNextIconColor(10);
		}
	}

	//マーカー読み取り
	public void loadMark() {
		ArrayList<Mark> All = sync.allMarks();  // 全マーカーを取得
		markerContainer.initiate(DataStore.comicmode);
		for (int ii = 0; ii < All.size(); ii++) {
            Mark item = All.get(ii);

            EntryRecord ti = item.data;
            // The name key is split like a bookmark page key. Its first half becomes textIDPart
            // and its second half becomes offset_origin after conversion.
            String strTi = String.format("%32s", ti.name).replace(' ', '0');
            String ti_title = ti.title; //EntryRecordの付加データ
            String ti_filePath = ti.filePath;
            String ti_iSBN = ti.isbn;
            int ti_totalPage = ti.pageCount;
            String ti_1st = strTi.substring(0, 16);
            String ti_2nd = strTi.substring(16, strTi.length() );
            int textIDPart    = Integer.parseInt(ti_1st);

            strTi = String.format("%32s", ti.name).replace(' ', '0');
            String temp_start_offset = strTi.substring(0, 16);
            String temp_start_part   = strTi.substring(16, strTi.length());
            int offset_origin = 0;
            int offset_origin_tmp = Integer.parseInt(temp_start_part);
            offset_origin_tmp = DataStore.convertBasePointerToOffset(offset_origin_tmp);
            offset_origin = offset_origin_tmp;
            
            // Only the second half of the author key is used; it becomes offset_target after
            // conversion.
            strTi = String.format("%32s", ti.author).replace(' ', '0');
            temp_start_offset = strTi.substring(0, 16);
            temp_start_part   = strTi.substring(16, strTi.length());
            
            int offset_target = 0;
            int offset_target_tmp = Integer.parseInt(temp_start_part);
            offset_target_tmp = DataStore.convertBasePointerToOffset(offset_target_tmp);
            offset_target = offset_target_tmp;
            
            String ti_publisher = ti.publisher;
            
        	markerContainer.addMark(offset_origin, offset_target, textIDPart, ti_title, ti_filePath, ti_totalPage, ti_iSBN, ti_publisher, ii, DataStore.checkContentTypeIsCompatibleWithLunaAndroid(ti.content));
        }
		if( All.size() > 0){
			TTTMarker item = markerContainer.getLastItem();
			TTTComment.initiateNextIconColor(item.getIconColorID(), DataStore.comicmode);
		} else {
			 TTTComment.initiateNextIconColor(10, DataStore.comicmode);
		}
		// Marks are added with their source index ii before sorting, so container positions after
		// this call need not match ii.
		TTTReadingAccsesoryComparator cmp = new TTTReadingAccsesoryComparator();
		markerContainer.sort(cmp);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// If the book needs external storage and it is no longer mounted, every result is dropped
		// and only the error dialog is shown.
		if (needSDCard && (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) != 0)) {
			showSDRemovedErrorDialog();
			return;
		}

		if(requestCode == 1){
			float oldFontSize = DataStore.fontsize;
			int oldVertical = DataStore.verticalText;
			DataStore.getFontSize();
			DataStore.getBinding();
			// Re-layout happens only when font size or text direction actually changed.
			if(DataStore.fontsize != oldFontSize || DataStore.verticalText != oldVertical){
				// The direction key is built from the last two path segments, e.g. ".../abc/book"
				// gives "abc_book.kumi_direction". A uristr with fewer than two segments throws
				// ArrayIndexOutOfBoundsException.
				String[] s = uristr.split("/");
				DataStore.setKumiDirection(s[s.length - 2]+"_"+s[s.length-1] + ".kumi_direction",DataStore.isNextL2R() ? 1 : 0);
		    	// Progress objects are cleared and input is ignored before showProgress() starts
		    	// the reload with pre-analysis.
		    	progressThread = null;
		    	progressDialog = null;
		        get_data = false;
		        ignoreuserinput = true;
		        acceptEventTime = 0;

		        DataStore.requestPreAnalyze = true;
		        dotBookHasReInitiated = true;
		    	showProgress();
			}
		}else if(requestCode == 3){
			findViewById(R.id.linearLayoutDammy).setVisibility(View.GONE);
			clearFindSelection();
		}else if(requestCode == 4){
			if(resultCode == 1) {				//終了
				exitViewer2();
			}else if(resultCode == 2) {		// マーク
				updateIndicatorNotPer();
				showCommentInput(DataStore.getCurrentOffset(), DataStore.getCurrentOffset(), "", "");
            }else if(resultCode == 5) {		// 画面表示設定
            	//TTTDisplaySetting Activityを起動する
            	Intent displaySettingsIntent = new Intent();
            	displaySettingsIntent.setClassName(context, "jp.co.gartevex.ttt.luna.TTTDisplaySetting");
                startActivityForResult(displaySettingsIntent, 5);
            }else if(resultCode == 6) {	// 画面表示効果設定
	        	//TTTDisplayEffectSetting Activityを起動する
            	Intent displayEffectintent = new Intent();
            	displayEffectintent.setClassName(context, "jp.co.gartevex.ttt.luna.TTTDisplayEffectSetting");
                startActivityForResult(displayEffectintent, 6);
            }else if(resultCode == 7) {
            	// フォント設定
	        	//TTTFontSetting Activityを起動する
            	Intent fontSettingsIntent = new Intent();
            	fontSettingsIntent.setClassName(context, "jp.co.gartevex.ttt.luna.TTTFontSetting");
                startActivityForResult(fontSettingsIntent, 7);

            }else if (resultCode == 9) {
				openOptionsMenu();
			} else {
				actionMainMenu(resultCode);
			}
		}else if(requestCode == 9){
			//ジャンプ前の位置（オフセットとパート）
			long curPageKey = ((long)DataStore.getCurrentOffset() & 0x00000000ffffffffL) << 32 & 0xffffffff00000000L |
					(DataStore.comicmode ? (long)DataStore.dotbook.currentPartIndex : 0L) & 0x00000000ffffffffL;
			if(resultCode == 1){
				Bundle b = data.getExtras();
				String key = getString(R.string.vj_tab_item_tag_id_offset);
				int offset = b.getInt(key);
				if(DataStore.comicmode){
					key = getString(R.string.vj_tab_item_tag_id_part);
					int part = b.getInt(key);
					// In view mode 2 the part number is halved, rounding up. For example, 5 gives
					// 3 and 4 gives 2.
					if (DataStore.viewmode == 2) {
						part = (part / 2) + part % 2;
					}
                    // 第iパート開始位置
					offset = DataStore.dotbook.getPartStartOffset(part);
				}
				this.setPagesByAbsOffset(offset);
			}else if(resultCode == 2){
				Bundle b = data.getExtras();
				String key = getString(R.string.vj_tab_item_tag_id_offset);
				int offset = b.getInt(key);
				if(DataStore.comicmode){
					key = getString(R.string.vj_tab_item_tag_id_part);
					int part = b.getInt(key);
					if (DataStore.viewmode == 2) {
						part = (part / 2) + part % 2;
					}
                    // 第iパート開始位置
					offset = DataStore.dotbook.getPartStartOffset(part);
				}
				this.setPagesByAbsOffset(offset);
			}else if(resultCode == 3){
				Bundle b = data.getExtras();
				String key = getString(R.string.vj_tab_item_tag_id_offset);
				int offset = b.getInt(key);
				if(DataStore.comicmode){
					key = getString(R.string.vj_tab_item_tag_id_part);
					int part = b.getInt(key);
					if (DataStore.viewmode == 2) {
						part = (part / 2) + part % 2;
					}
                    // 第iパート開始位置
					offset = DataStore.dotbook.getPartStartOffset(part);
				}
				this.setPagesByAbsOffset(offset);
			} else if (resultCode != 4){
				// Any result other than 1–4 only redraws the overlay, and only if a redraw was
				// requested.
				if (requestReDraw) {
					setupOverlayLayer((BookView) currentView, true);
				}
			}
			long currPageKey = ((long)DataStore.getCurrentOffset() & 0x00000000ffffffffL) << 32 & 0xffffffff00000000L |
					(DataStore.comicmode ? (long)DataStore.dotbook.currentPartIndex : 0L) & 0x00000000ffffffffL;
			// A back-history entry is recorded only when the jump actually moved the position.
			if(currPageKey != curPageKey){
				DataStore.setBackPages(curPageKey, currPageKey);
			}
		}else if(requestCode == 10){
			if(resultCode == 1){
				// Result 1 discards the pending selection without saving a marker.
				this.currentSelectedMarkerIndex = -1;
				selectionArea = null;
				((BookView) currentView).removeSelectionAreaFromOverlayLaer();
				reSelect = false;
				selectMarker = null;
				selMarkerStat = 0;
				setupOverlayLayer((BookView) currentView, true);
			}else{
				// With no data or extras, the method returns early and the selection state is left
				// as it was.
				if(data == null)return;
				Bundle b = data.getExtras();
				if(b == null)return;

				String comment =
					data.getStringExtra(getString(R.string.vj_intent_dataname_comment_string));
	            int start_offset =
	            	b.getInt(getString(R.string.vj_intent_dataname_marker_start_offset));
                int end_offset =
                	b.getInt(getString(R.string.vj_intent_dataname_marker_end_offset));
	            String marker_string =
	            	b.getString(getString(R.string.vj_intent_dataname_marker_string));

	            // A non-negative index means an existing marker was edited. loadMark() re-sorts
	            // the container, so the index is reset afterwards.
	            if(this.currentSelectedMarkerIndex >= 0){
	            	//既存のマーカーの中身が書き変えられたのでマーカーセットを上書きする
	            	TTTMarker modified = markerContainer.get(this.currentSelectedMarkerIndex);
	            	modified.setCommentString(comment);
	            	modified.setMarkerOffset(start_offset, end_offset);
	            	modified.setMarkerString(marker_string);
	            	updateMaker(modified);
	            	loadMark();
	            	this.currentSelectedMarkerIndex = -1;
	            }else{
	            	addMarker(start_offset, end_offset, marker_string, comment);
	            }
				selectionArea = null;
				((BookView) currentView).removeSelectionAreaFromOverlayLaer();
				reSelect = false;
				selectMarker = null;
				selMarkerStat = 0;
	            setupOverlayLayer((BookView) currentView, true);
			}
		}else if(requestCode == 11) {
			if(resultCode == 1){
				handleCommentUpdate();
				setupOverlayLayer((BookView) currentView, true);
			}
		}
	}

	//端末の向きが変更された際に呼び出されるメソッド
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		// Outside comic mode the change is passed straight to the framework.
		if(!DataStore.comicmode){
			super.onConfigurationChanged(newConfig);
			return;
		}

		if (Orientation.getOrientationSettingForComic(this) == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			// While a background thread runs or a dialog is shown, no rebuild is started.
			if (DataStore.isThreadStart() || showdialog) {
				super.onConfigurationChanged(newConfig);
				return;
			}
	        forceChangeConfig = false;
	    	ignoreuserinput = true;
	        acceptEventTime = 0;

			// The viewer is rebuilt for the new orientation. Book data is loaded only if the
			// DotBook is not initiated yet.
			setPosForDeviceDirection = true;
			boolean getData = !DataStore.isInitiatedDotBook();
	        DataStore.requestPreAnalyze = true;
	    	initViewer(getData);
		}
		super.onConfigurationChanged(newConfig);
	}

    public void onClose(View view){
    	exitViewer2();
    }

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initiateProperties();
		setupOnBackPressedCallback();

        // -2 is used as the fallback value; getting it back means no orientation is stored. In
        // that case the default is written and the old keys are removed.
        if (Orientation.getOrientationSetting(this, -2) == -2) {
        	Orientation.setOrientationSetting(this, Orientation.getDefaultOrientationSetting(this));
        	Orientation.deleteOldVersionKey(this);
        	Orientation.deleteOldPreferencesKey(this);
        }
        if (Orientation.getOrientationSettingForComic(this, -2) == -2) {
        	Orientation.setOrientationSettingForComic(this, Orientation.getDefaultOrientationSettingForComic(this));
        	Orientation.deleteOldVersionKey(this);
        	Orientation.deleteOldPreferencesKeyForComic(this);
        }

        float cacheScale = 15.1f;
        // The same sentinel pattern applies here. Getting 15.1 back means no font size is stored,
        // so the default is saved and the old key is deleted.
        if (getFontSizeSetting(cacheScale) == cacheScale) {
            setFontSizeSetting(getDefaultFontSizeSetting());
            deleteOldPreferencesKey("vj_luna2_font_scale_setting");
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        screenBrightness = lp.screenBrightness;

    	float currentScreenBrightness = 1.1f;
        // Getting 1.1 back means no brightness is stored, so the default is saved and the old key
        // is deleted.
        if (getScreenBrightnessSetting(currentScreenBrightness) == currentScreenBrightness) {
            setScreenBrightnessSetting(getDefaultScreenBrightnessSetting());
            deleteOldPreferencesKey("vj_Brightness");
        }

    	// The stored brightness is applied to this window only.
    	screenBrightness = getScreenBrightnessSetting();
    	lp.screenBrightness = screenBrightness;
        getWindow().setAttributes(lp);

		//同期を初期化する
        Intent i = getIntent();
        if (i != null){
        	// This local shadows the field inputUri; the field is what the check at 496 reads.
        	Uri inputUri = getIntent().getData();
        	String path = inputUri.getPath();
            // Sync is on only if initiation succeeds and the book is syncable. A noSync extra
            // later forces it off.
            if (sync.initiateSync(this, path)) {
            	if (sync.isSyncable()) {
            		syncSts = true;
            	}else{
            		syncSts = false;
            	}
            } else {
            	syncSts = false;
            }


			Bundle b = i.getExtras();
			if(b != null){
				// The fonts from the extras are applied only when the configuration is exactly
				// FontConfigurationNoneControl.
				if(ViewerConfiguration.FONT_CONFIG.getClass() ==
					FontConfigurationNoneControl.class){
	            	UserFont.setShueiFromBookShelf(b.getString(getString(R.string.vj_intent_dataname_syueimain)),
	            			b.getString(getString(R.string.vj_intent_dataname_syueikigo)),
	            			b.getString(getString(R.string.vj_intent_dataname_syueigaiji)));
				}
				shopID  = b.getString(getString(R.string.vj_intent_dataname_shopid));
            	this.contentTitle = b.getString(getString(R.string.vj_intent_dataname_content_title));
            	if(this.contentTitle == null){
            		this.contentTitle = "";
            	}
            	this.contentAuthor = b.getString(getString(R.string.vj_intent_dataname_content_author));
            	if(this.contentAuthor == null){
            		this.contentAuthor = "";
            	}
            	this.contentPublisher = b.getString(getString(R.string.vj_intent_dataname_content_publisher));
            	if(this.contentPublisher == null){
            		this.contentPublisher = "";
            	}

            	String fmt = b.getString(getString(R.string.vj_intent_dataname_viewer_ui));
            	// A missing or unknown UI name means type 0 with automatic comic detection.
            	// "TEXT_UI" gives 1 and "COMIC_UI" gives 2, both with the mode fixed.
            	if(fmt == null){
            		this.Viewer_UI = 0;
            		DataStore.autoComicmodeConfigration = true;
            		DataStore.comicmode = false;
            	} else if(fmt.equals("TEXT_UI")){
            		this.Viewer_UI = 1;
            		DataStore.autoComicmodeConfigration = false;
            		DataStore.comicmode = false;
            	} else if(fmt.equals("COMIC_UI")){
            		this.Viewer_UI = 2;
            		DataStore.autoComicmodeConfigration = false;
            		DataStore.comicmode = true;
            	} else {
            		this.Viewer_UI = 0;
            		DataStore.autoComicmodeConfigration = true;
            		DataStore.comicmode = false;
            	}

            	// Text and comic UIs use their own stored orientation. Automatic mode is fixed to
            	// portrait.
            	if (this.Viewer_UI == 1){
            		setRequestedOrientation(Orientation.getOrientationSetting(this));
            	} else if(this.Viewer_UI == 2){
            		setRequestedOrientation(Orientation.getOrientationSettingForComic(this));
            	} else {
					Orientation.setRorateDirection(Configuration.ORIENTATION_PORTRAIT);
	            	setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
            	}

            	DataStore.spread = b.getBoolean(getString(R.string.vj_intent_dataname_spread), false);

                //ノーシンク用
                noSync = b.getBoolean(getString(R.string.vj_intent_dataname_nosync), false);
                if (noSync) {
                	syncSts = false;
                }

                String masterKey = b.getString(getString(R.string.vj_intent_dataname_cpmasterkey));
                // The same key bytes go to both DF and NewDotBook.mFile. Without a key, or without
                // extras, both are set to null.
                if (masterKey != null) {
                	DF.setMasterKeyValue(masterKey.getBytes());
                	NewDotBook.mFile.setMasterKeyValue(masterKey.getBytes());
                } else {
                	DF.setMasterKeyValue(null);
                	NewDotBook.mFile.setMasterKeyValue(null);
                }
			} else {
				DF.setMasterKeyValue(null);
                NewDotBook.mFile.setMasterKeyValue(null);
			}
        }


        //Contentのディレクトリ類を設定する
    	setDatasFromContentDirectory();
		// With no input Uri, setup is skipped entirely and the viewer will close with 65539.
		if (inputUri == null) {
			requestInitiateDotBook = false;
			VIEWER_RESULT_CODE = 65539;
		}
		if(VIEWER_RESULT_CODE == 65536){

	        // External storage is needed when the book lies under it, or when fonts may be
	        // downloaded.
	        if (inputUri.toString().indexOf(Environment.getExternalStorageDirectory().toString()) != -1) {
	        	needSDCard = true;
	        } else if (
	        	ViewerConfiguration.FONT_CONFIG.getClass() == FontConfigurationDownloadAskUser.class ||
	        	ViewerConfiguration.FONT_CONFIG.getClass() == FontConfigurationDownloadForce.class ){
	        	needSDCard = true;
	        }
	        if ((needSDCard) && (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) != 0)) {
	    		showSDRemovedErrorDialog();
	        } else {
	    		//許可されたshopIDとMainActivityから受け取ったshopIDが同一化チェック
				if (DataStore.isDotBookContent && shopID != null) {
					availableShopID = DF.checkShopID(inputUri.getPath(), shopID);
				} else {
					availableShopID = true;
				}
		    	if (availableShopID) {
		    		//DRMの初期化を行う
		    		DrmUt.initDrm(this);

		    		//器を生成する
		            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		            requestWindowFeature(Window.FEATURE_NO_TITLE);

		    		context = this;
		    		DataStore.currentActivity = this;

		    		//Viewの大きさの取得など
		    		boolean isTab = DataStore.isTabletDevice(7.0);
		    		// The third argument is true only on phones where spread display on landscape
		    		// is not forced.
		    		DataStore.setViewSize(0, 0, !isTab && !DataStore.forceMihirakiOnLandscape);

		            setContentView(R.layout.vj_main);
		            setInsets(findViewById(R.id.vj_layout_main_root), this);
		            llSyncMessageHolder = (LinearLayout) findViewById(R.id.vj_ll_main_view_sync_message_holder);
		    		//bookViewを格納するviewFlipperを取得して、BookViewインスタンスをもたせる
		    		ViewGroup rootView = (ViewGroup) findViewById(R.id.vj_layout_main_root);
		            vf = (ViewFlipper) findViewById(R.id.vj_vf_main_view);

		    		//ページめくり用にViewの配列を用意(ダブルバッファリング)
		    		viewOrder = new int[3];

		    		//決まった数だけ、ViewFilpperにBookViewを追加する
		    		for (int ii = 0; ii < 3; ii++)   {

		    			vc = new BookView(this);
		                vc.setId(ii);
		    			vf.addView(vc);

		    			//displayOrderを設定する
		    			viewOrder[ii] = vc.getId();
		    		}

		    		m_clGestureDetector = new GestureDetector(this, simpleOnGestureListener);

					progressDialog = null;
	    			progressThread = null;
		    	} else {
		    		AlertDialog.Builder dlg2 = new AlertDialog.Builder(this);
		    		dlg2.setTitle(R.string.vj_dialog_title_denybook)
	            	.setMessage(R.string.vj_dialog_message_denybook)
	            	.setPositiveButton(R.string.vj_dialog_button_denybook,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                            	exitViewer2();
	                            }
	                    })
	                    .setCancelable(false);
		    		AlertDialog denyDialog = dlg2.create();
		    		// The search key is consumed, and the dialog is not cancelable, so only the
		    		// button can close it.
		    		denyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		                @Override
		                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		                    boolean ret = false;
		                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
		                        ret = true;
		                    }
		                    return ret;
		                }
		            });
		    		denyDialog.show();
		    	}
	        }

	        // This also runs after the storage error and after the denied-book dialog.
	        prepareQuickAction();
		}
	}
}
