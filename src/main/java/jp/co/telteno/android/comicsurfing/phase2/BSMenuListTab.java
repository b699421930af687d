/*
 * Shows a full-screen three-tab list (table of contents, bookmarks, comments) over a reader and
 * reports the user's choice back to the calling activity through result codes. onCreate reads a
 * MenuModel from the launching intent, builds the three tabs and lets setCurrentTab open either
 * the index tab or, when there is no index or moving is disabled, the bookmark tab. Every tab
 * switch goes through tabFoucusSet, which restyles all three indicators and rebuilds the chosen
 * tab's list from BSSyncManager. The bookmark and comment tabs share one empty-list TextView.
 * Picking an index entry returns 1 with the updated MenuModel, picking a bookmark returns 3 with
 * its page, the info menu item returns 9, and back returns 10 if a comment was deleted.
 */
package jp.co.telteno.android.comicsurfing.phase2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.phase2.BookMarkIconList;
import jp.co.telteno.android.bsreader.phase2.CommentIconList;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.comicsurfing.BSReader;
import jp.co.telteno.android.comicsurfing.menu.MenuDef;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookmarkRecord;
import unnamed.Mark;

public class BSMenuListTab extends ComponentActivity implements MenuDef {

	/**
	 * Tab tags in tab order; tabFoucusSet matches ids with ==, so it reacts to these same String
	 * objects, which setCurrentTab passes directly.
	 */
	private static final String[]	TAB_ID		= {"index", "bookmark", "comment"};	// TABID
	/**
	 * Child indices in the TabWidget, matching the order in which onCreate adds the tabs.
	 */
	private static final int[]		TAB_POSITION= {0, 1, 2};					// POSITION
	
	private TabHost					m_host = null;								/** タブエリア **/
	private TabHost.TabSpec			m_indexTab = null;							/** indexタブ **/
	private TabHost.TabSpec			m_bookMarkTab = null;						/** しおりタブ **/
	private TabHost.TabSpec			m_commentTab = null;						/** 付箋タブ **/
	
	private View					m_indexTabView = null;						/** indexタブView **/
	private View					m_bookmarkTabView = null;					/** しおりタブView **/
	private View					m_commentTabView = null;						/** 付箋タブView **/
	
	private ImageView				m_indexImage = null;						/** indexタブアイコン **/
	private TextView				m_indexText = null;							/** indexタブテキスト **/
	
	private ImageView				m_bookMarkImage = null;						/** しおりタブアイコン **/
	private TextView				m_bookMarkText = null;						/** しおりタブテキスト **/
	
	private ImageView				m_commentImage = null;						/** 付箋タブアイコン **/
	private TextView				m_commentText = null;						/** 付箋タブテキスト **/
	
	/**
	 * Filled as a side effect of getIndex and handed back unchanged by the info menu item.
	 */
	private MenuModel				m_menuModel;

	
	
	//***********************************************
	// INDEX関連
	//***********************************************
	private List<Map<String, String>> m_index = null;			/** メニューデータ **/

	
	//***********************************************
	// しおり & 付箋関連
	//***********************************************
	private List<Mark> markList = null;							/** Marklist **/
	/**
	 * Reloaded each time the bookmark tab is shown; the row click handler indexes this same list
	 * by position, so it must stay the list the adapter was built from.
	 */
	private List<BookmarkRecord> bookMarkList = null;				/** bookMarkList **/
	private CommentAdapter m_commentAdapter = null;				/** 付箋リスト用アダプター **/
	/**
	 * Replaced with a new adapter on every rebuild of the bookmark tab.
	 */
	private BookMarkAdapter m_bookMarkAdapter = null;			/** しおりリスト用アダプター **/
	
	
	
	//***********************************************
	// 共通関連
	//***********************************************
	private SimpleAdapter			m_adapter = null;			/** レイアウト情報 **/
	
	private ListView				m_indexListView = null;		/** Index ListView **/
	private ListView				m_bookMarkListView = null;	/** しおり ListView **/
	private ListView				m_commentListView = null;	/** 付箋 ListView **/
	
	
	/**
	 * The window's content view; used for the shared list_empty message and as the target for
	 * inset padding.
	 */
	private ViewGroup	m_root = null;
	
	// メニュー用
	private MenuInflater		m_memuInflater = null;
	
	
	// リストが空の場合に表示する
	private TextView 						emptymsg =null;

	// 付箋を削除したかどうか
	private boolean m_fDeleteComment = false;

	//***********************************************
	// 初期化関連
	//***********************************************
	
	/**
	 * メニューデータ取得
	 */
	private List<Map<String, String>> getIndex(){
		
		// Reads the MenuModel extra and keeps it in m_menuModel so the info menu item can return
		// it later; with no extras on the intent, getExtras() yields null and this line throws.
		m_menuModel = (MenuModel)getIntent().getExtras().get("MENU_DATA");
		return m_menuModel.getIndex();
	}
	
	private void invisibleEmptyMessage() {
		
		// emptymsg is assigned only once a bookmark or comment list has been found empty, so it
		// may still be null here.
		if(emptymsg != null) { 
			emptymsg.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * しおり一覧
	 */
	private void setBookMarkList() {
		
		// Fetched fresh on every call, so bookmarks added elsewhere show up each time the tab is
		// opened.
		bookMarkList = BSSyncManager.getInstance().getBookmarks();
		
		// リストが空の場合
		if(bookMarkList.size() == 0) {
			
			// The same TextView serves bookmarks and comments; only its text changes per tab, so
			// it is reset here before being shown.
			emptymsg = (TextView) m_root.findViewById(R.id.list_empty);
			emptymsg.setText(R.string.v_c_bsr_bookmark_empty);
			emptymsg.setVisibility(View.VISIBLE);
			visibleEmptyMessage();
			return;
		}
		
		invisibleEmptyMessage();
			
		// Built on the very list the click handler reads below, so row position and list index
		// line up.
		m_bookMarkAdapter = new BookMarkAdapter(	   						// アダプター用意
				getApplicationContext(), 
				R.layout.v_c_bsr_option_menu_book_mark_row, 
				bookMarkList );
			
		m_bookMarkListView = (ListView)findViewById(R.id.bookmark_list);		// リスト取得
		m_bookMarkListView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					Intent intent = new Intent();												// アクティビティ間でデータを受け渡し
					// The bookmark's page is stored as text; Integer.valueOf throws
					// NumberFormatException on a non-numeric value. The zero-based value goes back
					// to the caller, e.g. text "4" sends BOOKMARK_PAGE 4 while the row shows page
					// 5.
					intent.putExtra("BOOKMARK_PAGE", Integer.valueOf(bookMarkList.get(pos).data.text).intValue());	// しおりページ
				    setResult(3, intent);
				    finish();
                }
			}
		);
		
		m_bookMarkListView.setAdapter(m_bookMarkAdapter);			// セット
	}
	
	/**
	 * 付箋一覧
	 */
	private void setCommentList() {
		
		
		// Comments are reloaded from the sync manager on every call, including after a deletion in
		// onActivityResult.
		markList = BSSyncManager.getInstance().getMarks();

		// On an empty list the message is shown and no adapter or click handler is set up.
		if(markList.size() == 0) {
			
			emptymsg = (TextView) m_root.findViewById(R.id.list_empty);
			emptymsg.setText(R.string.v_c_bsr_comment_empty);
			visibleEmptyMessage();
			return;
		}
		
		invisibleEmptyMessage();
		
		m_commentAdapter = new CommentAdapter(	   						// アダプター用意
				getApplicationContext(), 
				R.layout.v_c_bsr_option_menu_comment_row, 
				markList );
			
		m_commentListView = (ListView)findViewById(R.id.comment_list);			// リスト取得
		m_commentListView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Opens the detail screen for the tapped comment; its RESULT_OK is taken by
					// onActivityResult as a deletion. Rows for incompatible content types never
					// get here because CommentAdapter.isEnabled turns them off.
					Intent intent = new Intent(getApplicationContext(), BSMenuListCommentDetail.class);	// アクティビティ間でデータを受け渡し
					intent.putExtra("COMMENT_LIST_INDEX", pos); 	// 項目位置
					startActivityForResult(intent, 0);		// アクティビティ開始
                }
			}
		);
		
		m_commentListView.setAdapter(m_commentAdapter);			// セット
	}
	
	/**
	 * タブに表示するものを決定
	 */
	private void setCurrentTab() {
		
		
		// INDEXがない場合
	
		if(m_index == null || m_index.size() == 0 ||
				BSSyncManager.getInstance().isDisableMove() == true){  
			
			
			// INDEXタブ選択不可にする
			m_host.getTabWidget().getChildAt(TAB_POSITION[0]).setEnabled(false);
			// With no usable index, or with moving disabled by the sync manager, the index tab is
			// made unselectable and the bookmark tab is opened instead.
			m_host.getTabWidget().getChildAt(TAB_POSITION[0]).setFocusable(false);
			
			 
			// しおりリストセット
			setBookMarkList();
			
			// しおりタブ選択
			m_host.setCurrentTab(TAB_POSITION[1]);
			// Passes TAB_ID[1] itself so the == comparison in tabFoucusSet matches and the
			// indicators are restyled.
			tabFoucusSet(TAB_ID[1]);
			return;
		}
		
		// 選択可能にしおく
		m_host.getTabWidget().getChildAt(1).setEnabled(true);
		// INDEXリスト
		setIndexList();
			
		// INDEXタブ選択
		m_host.setCurrentTab(TAB_POSITION[0]);
		// Default case: the index list exists and is shown first.
		tabFoucusSet(TAB_ID[0]);
	
	}

	
	/**
	 * INDEXリスト
	 */
	private void setIndexList() {
		
		// The index tab never uses the shared empty message, so any message left by another tab is
		// hidden.
		invisibleEmptyMessage();
		if(m_index == null) {
			m_index = getIndex();
		}
		
		// An empty or missing index leaves the list view without an adapter.
		if(m_index == null || m_index.size() == 0) {
			return;
		}
		
		// Each map in m_index supplies "title" for index_title and "summary" for index_number in
		// the row layout.
		m_adapter = new SimpleAdapter(
				this, 
				m_index,
				R.layout.v_c_bsr_index_list,
				new String[] {"title", "summary"},
				new int[] {R.id.index_title, R.id.index_number}
		);
			
		m_indexListView = (ListView)findViewById(R.id.index_list);
		m_indexListView.setSelector(new PaintDrawable(getResources().getColor(R.color.v_c_bsr_color_selected_list)));
			
		// 選択
		m_indexListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					Intent intent = new Intent();												// アクティビティ間でデータを受け渡し
					// Takes the MenuModel straight from the intent extras, marks the tapped
					// position as selected and returns it with result code 1, e.g. tapping the
					// third entry sets selected index 2.
					MenuModel data = (MenuModel)getIntent().getExtras().get("MENU_DATA");		// メニューデータ更新
					data.setSelectedIndex(pos);													// 選択変更
					intent.putExtra("MENU_DATA", data);											// メニューデータ
				    setResult(1, intent);
				    finish();
				}
			}
		);
			
		m_indexListView.setAdapter(m_adapter);
	}
	
	private void setInsets(View view) {
		// Inset padding is applied only on API 35 and above; on older versions the root keeps its
		// layout padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
					// Adds system-bar and display-cutout insets and pads the root by them, e.g. a
					// 24px status bar becomes 24px of top padding.
					Insets sysBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
					view.setPadding(sysBarInsets.left, sysBarInsets.top, sysBarInsets.right, sysBarInsets.bottom);
					// Returning CONSUMED stops child views from applying the same insets a second
					// time.
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}
	
	/** 
	 * 戻るボタン設定
	 **/
	private void setupOnBackPressedCallback() {
		// Created enabled, so this callback takes over every back press for as long as the
		// activity lives.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// 付箋削除されていたら
				if(m_fDeleteComment) {
					// Tells the caller that a comment was deleted; without a deletion the activity
					// ends with whatever result was last set.
					setResult(10);
				}
				finish();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	//***********************************************
	// lifecycle
	//***********************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// 再起動時は終了する
		if (BSReader.finishIfReboot(this)) {
			// When finishIfReboot returns true, setup stops here and no views are created.
			return;
		}

		setupOnBackPressedCallback();
		
		// Window features must be requested before setContentView, so these two calls have to stay
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.v_c_bsr_option_menu_list);
		
		m_root = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
        setInsets(m_root);
		
		m_host = (TabHost)findViewById(R.id.tabhost);
		// setup() is required before addTab on a TabHost found by id outside a TabActivity.
		m_host.setup();
		
		// indexデータ
		m_index = getIndex();
		
		//***********************************************
		// INDEX
		//***********************************************
		
		// TabSpecを作成
		m_indexTab = m_host.newTabSpec(TAB_ID[0]);
		// タブに表示するViewをXMLから生成
		m_indexTabView = View.inflate(getApplication(), R.layout.v_c_bsr_option_menu_tab_host_index, null);
		// A custom indicator view is used so tabFoucusSet can swap its icon and text colour later.
		m_indexTab.setIndicator(m_indexTabView);
		// タブの中身となるViewを指定
		m_indexTab.setContent(R.id.index_list);
		// TabHostにTabSpecを追加
		m_host.addTab(m_indexTab);
		
		// Looked up inside the inflated indicator view, not the activity layout, because the
		// indicator is not part of the content tree.
		m_indexImage = (ImageView)m_indexTabView.findViewById(R.id.index_tab_image);
		m_indexText = (TextView)m_indexTabView.findViewById(R.id.index_tab_text);
		
		//***********************************************
		// しおり
		//***********************************************
		
		// TabSpecを作成
		m_bookMarkTab = m_host.newTabSpec(TAB_ID[1]);
		// タブに表示するViewをXMLから生成
		m_bookmarkTabView = View.inflate(getApplication(), R.layout.v_c_bsr_option_menu_tab_host_bookmark, null);
		m_bookMarkTab.setIndicator(m_bookmarkTabView);
		// タブの中身となるViewを指定
		m_bookMarkTab.setContent(R.id.bookmark_list);
		// TabHostにTabSpecを追加
		m_host.addTab(m_bookMarkTab);
		
		m_bookMarkImage = (ImageView)m_bookmarkTabView.findViewById(R.id.bookmark_tab_image);
		m_bookMarkText = (TextView)m_bookmarkTabView.findViewById(R.id.bookmark_tab_text);
		
		//***********************************************
		// 付箋 
		//***********************************************
		
		// TabSpecを作成
		m_commentTab = m_host.newTabSpec(TAB_ID[2]);
		// タブに表示するViewをXMLから生成
		m_commentTabView = View.inflate(getApplication(), R.layout.v_c_bsr_option_menu_tab_host_comment, null);
		m_commentTab.setIndicator(m_commentTabView);
		// タブの中身となるViewを指定
		m_commentTab.setContent(R.id.comment_list);
		// TabHostにTabSpecを追加
		m_host.addTab(m_commentTab);
		
		m_commentImage = (ImageView)m_commentTabView.findViewById(R.id.comment_tab_image);
		m_commentText = (TextView)m_commentTabView.findViewById(R.id.comment_tab_text);
		
		// タブ変更イベントリスナー
		m_host.setOnTabChangedListener(
				new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(String tabID) {	// タブIDのみ
						
						tabFoucusSet(tabID);	// フォーカス処理
					}
				}
		);
		
		/** ***********************************************
		 * 初期設定
		 * ********************************************** */
		setCurrentTab();
	}
	
	
	// 付箋削除されたら一覧を更新する
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code is not checked; any RESULT_OK is treated as a comment deletion, which
		// sets the flag read on back press, empties the adapter and reloads the list (showing the
		// empty message if nothing remains).
		if (resultCode == RESULT_OK) {
			m_fDeleteComment = true;
			m_commentAdapter.clear();
			setCommentList();
		}
	}
	
	/**
	 * Only delegates to the superclass; tabs and lists are not rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
        super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * タブ設定
	 * @param id タブID
	 */
	private void tabFoucusSet(String id){
		
		// INDEXの場合
		if(id == TAB_ID[0]){
			// The selected tab gets its _selected icon and white text, the other two their plain
			// icons and the not-selected colour; each branch then rebuilds its own list.
			m_indexImage.setImageResource(R.drawable.v_tab_icon_index_selected);
			m_indexText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_white));
			
			m_bookMarkImage.setImageResource(R.drawable.v_tab_icon_bookmark);
			m_bookMarkText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_no_selected));
			
			m_commentImage.setImageResource(R.drawable.v_tab_icon_commnet);
			m_commentText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_no_selected));
			
			setIndexList();
			
		}
		
		
		// しおりの場合
		else if(id == TAB_ID[1]){
			m_indexImage.setImageResource(R.drawable.v_tab_icon_index);
			m_indexText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_no_selected));
			
			m_bookMarkImage.setImageResource(R.drawable.v_tab_icon_bookmark_selected);
			m_bookMarkText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_white));
			
			m_commentImage.setImageResource(R.drawable.v_tab_icon_commnet);
			m_commentText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_no_selected));
			
			setBookMarkList();
		
		}
		
		// 付箋の場合
		else if(id == TAB_ID[2]){
			
			m_indexImage.setImageResource(R.drawable.v_tab_icon_index);
			m_indexText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_no_selected));
			
			m_bookMarkImage.setImageResource(R.drawable.v_tab_icon_bookmark);
			m_bookMarkText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_no_selected));
			
			m_commentImage.setImageResource(R.drawable.v_tab_icon_commnet_selected);
			m_commentText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_white));
			
			setCommentList();
		}
				
		// Re-applies the three indicator views after their icons and colours have been changed.
		m_indexTab.setIndicator(m_indexTabView);						// アイコン更新
		m_bookMarkTab.setIndicator(m_bookmarkTabView);					// アイコン更新
		m_commentTab.setIndicator(m_commentTabView);					// アイコン更新
	}
	
	private void visibleEmptyMessage() {
		// No null check here; both callers assign emptymsg just before calling.
		emptymsg.setVisibility(View.VISIBLE);
	}
	
	//***********************************************
	// オプションメニュー
	//***********************************************
	
	
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Any item id other than the info entry ends the method with true and no result.
		super.onMenuItemSelected(featureId, item);
		
		final int itemId = item.getItemId();
		
		if(itemId == R.menu.v_c_bsr_option_menu_info){
			Intent intent = new Intent();												// アクティビティ間でデータを受け渡し
			intent.putExtra("MENU_DATA", m_menuModel);									// メニューデータ
		    // Returns the MenuModel cached by getIndex with result code 9 and closes the screen.
		    setResult(9, intent);
		    finish();
		}

		return true;

	}
	
	//***********************************************
	// 付箋リスト用
	//***********************************************
	
	/**
	 * 付箋一覧アダプター
	 */
	public class CommentAdapter extends ArrayAdapter<Mark> {
	
		/**
		 * Same list object passed to the superclass; getView and isEnabled index into it by
		 * position.
		 */
		private List<Mark> items = null;						/** リスト **/
		private Mark mark = null;								/** Mark **/
		private LayoutInflater inflater = null;					/** Viewへの変換**/	
		/**
		 * These fields hold the last row bound and are overwritten on each getView call.
		 */
		private View rowView = null;							/** 一行 **/
		
		private ImageView icon = null;							/** アイコン **/
		private TextView saveDate = null;						/** 保存日時 **/
		private TextView pageNo = null;							/** ページ数 **/
		private TextView commentText = null;					/** 付箋 **/
		
		public CommentAdapter(Context context, 
				int textViewResourceId, List<Mark> items) {
			
			super(context, textViewResourceId, items);
			
			this.items = items;
			
			// Taken from the application context the activity passes in.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		
		/**
	     * 選択可能かの判定
	     */
		@Override
    	public boolean areAllItemsEnabled() {
	        // Returning false makes the ListView ask isEnabled for each row, which blocks rows for
	        // incompatible content.
	        return false;
    	}
	     
        /**
         * データ設定
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	View view = convertView;
            
            if (view == null) {						// なんもない場合新しく作る
            	// Inflated only when the ListView has no recycled row to reuse.
            	view = inflater.inflate(R.layout.v_c_bsr_option_menu_comment_row, null);	// Viewの変換
			}
            
            this.rowView = view;					// ROWに代入
            
            mark = items.get(position);				// markデータを取出す
            
            this.icon = (ImageView) this.rowView.findViewById(R.id.comment_icon);
            this.saveDate = (TextView) this.rowView.findViewById(R.id.comment_save_date);
            this.pageNo = (TextView) this.rowView.findViewById(R.id.comment_page_no);
            this.commentText = (TextView) this.rowView.findViewById(R.id.comment_text);
            
            // The icon is chosen from the mark's pageCount field via CommentIconList.
            this.icon.setImageResource(CommentIconList.getIconAddress(mark.data.pageCount));	// アイコン
            this.saveDate.setText(mark.data.updateDate);													// 保存日時
            // name holds a zero-based page number; e.g. "0" shows as "1" followed by the first
            // string of INDEX_JUMPMENU_OPTSTR. parseInt throws on non-numeric text.
            int pageNum = Integer.parseInt(mark.data.name)+1;	// ページ数
            this.pageNo.setText(String.valueOf(pageNum) + ResourceString.getResStringList(ResString.INDEX_JUMPMENU_OPTSTR)[0]);						// ページ数
            // The isbn field holds the comment text shown in the row.
            this.commentText.setText(mark.data.isbn);	
            // White text marks a selectable row and gray one disabled by isEnabled, so the colour
            // and selectability use the same test.
            if(BSSyncManager.getInstance().isCompatibilityContentType(mark.data.contentType))
            	this.commentText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_white)); // 付箋
            else
            	this.commentText.setTextColor(getResources().getColor(R.color.v_c_bsr_color_gray)); // 付箋
        	
			return this.rowView;				// viewを返す。
		}
		
		/**
	     * 選択可能Validate
	     */
		@Override
	     public boolean isEnabled(int position) {
	    	 
	    	 // A row is enabled only when the sync manager accepts the mark's content type.
	    	 mark = items.get(position);				// markデータを取出す
	    	 // 自分が所持するコンテント以外は選択できないようにする
		     if(!BSSyncManager.getInstance().isCompatibilityContentType(mark.data.contentType))
		    	 return false;
	    	return true;		// 選択可能
	    }
		
	}
	
	//***********************************************
	// しおりリスト用
	//***********************************************
	
	/**
	 * しおり一覧アダプター
	 */
	public class BookMarkAdapter extends ArrayAdapter<BookmarkRecord> {
	
		/**
		 * Same list the activity's bookmark click handler reads by position.
		 */
		private List<BookmarkRecord> items = null;					/** リスト **/
		private BookmarkRecord bookMark = null;						/** BookMark **/
		private LayoutInflater inflater = null;					/** Viewへの変換**/	
		private View rowView = null;							/** 一行 **/
		
		private ImageView icon = null;							/** アイコン **/
		private TextView saveDate = null;						/** 保存日時 **/
		private TextView pageNo = null;							/** ページ数 **/
		
		public BookMarkAdapter(Context context, 
				int textViewResourceId, List<BookmarkRecord> items) {
			
			super(context, textViewResourceId, items);
			
			this.items = items;
			
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		
		/**
	     * 選択可能かの判定
	     */
		@Override
    	public boolean areAllItemsEnabled() {
	        // Returning false makes the ListView consult isEnabled per row.
	        return false;
    	}
	     
        /**
         * データ設定
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	View view = convertView;
            
            if (view == null) {						// なんもない場合新しく作る
            	view = inflater.inflate(R.layout.v_c_bsr_option_menu_book_mark_row, null);	// Viewの変換
			}
            
            this.rowView = view;					// ROWに代入
            
            bookMark = items.get(position);				// bookMarkデータを取出す
            
            this.icon = (ImageView) this.rowView.findViewById(R.id.book_mark_icon);
            this.saveDate = (TextView) this.rowView.findViewById(R.id.book_mark_save_date);
            this.pageNo = (TextView) this.rowView.findViewById(R.id.book_mark_page_no);

            // The icon is chosen from the record's position field via BookMarkIconList.
            this.icon.setImageResource(BookMarkIconList.getIconAddress(bookMark.data.position));	// アイコン
            this.saveDate.setText(bookMark.data.updateDate);													// 保存日時
            // text holds the zero-based page, e.g. "9" is shown as page 10; the click handler
            // returns the unadjusted value.
            int pageNum = Integer.parseInt(bookMark.data.text) +1;	// ページ数
            this.pageNo.setText(String.valueOf(pageNum) + ResourceString.getResStringList(ResString.INDEX_JUMPMENU_OPTSTR)[0]);	// ページ数
            
            // Both date and page turn gray for content types the sync manager rejects, matching
            // the rows isEnabled turns off.
            if(BSSyncManager.getInstance().isCompatibilityContentType(bookMark.data.contentType)){
	        	this.saveDate.setTextColor(getResources().getColor(R.color.v_c_bsr_color_white));
	        	this.pageNo.setTextColor(getResources().getColor(R.color.v_c_bsr_color_white));
            }
            else {
            	this.saveDate.setTextColor(getResources().getColor(R.color.v_c_bsr_color_gray));
            	this.pageNo.setTextColor(getResources().getColor(R.color.v_c_bsr_color_gray));
            }
            
			return this.rowView;				// viewを返す。
		}
		
		/**
	     * 選択可能Validate
	     */
		@Override
	     public boolean isEnabled(int position) {
	    	 
	    	 // Same content-type test as getView, so gray rows are exactly the ones that cannot be
	    	 // tapped.
	    	 bookMark = items.get(position);				// bookMarkデータを取出す
	    	 
	    	// 自分が所持するコンテント以外は選択できないようにする
	    	if(!BSSyncManager.getInstance().isCompatibilityContentType(bookMark.data.contentType))
	    		return false;
	    	
	    	return true;		// 選択可能
	    }

	}
}
