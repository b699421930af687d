/*
 * Shows a four-tab screen for one book (table of contents, bookmarks, highlight markers and
 * comments) and returns the reader's choice to the caller. onCreate reads the book data from the
 * launching intent and builds one ListView per tab. It fills them through refreshBookmarks,
 * refreshMarkers and refreshComments and hands each view to a ListTabFragment served by a
 * ViewPager kept in step with the action bar tabs. The color filter spinner and the sort dialog
 * change mFilterColor and mSortOrder, after which the refresh methods rebuild the filtered, sorted
 * lists that row clicks and context menus index into. finishWithResult ends the screen, handing
 * back the lists, the sort order and, when a row was chosen, a text position.
 */
package jp.co.dalvozo.mcbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.preferences.Bookmark;
import jp.co.dalvozo.mcbook.preferences.Highlighter;

import unnamed.BookContext;
import unnamed.FontSettings;
import unnamed.PageIndex;

public class IndexTabActivity extends BaseActivity implements
			AdapterView.OnItemSelectedListener {
    /**
     * Keys and view ids are paired by index for SimpleAdapter: key i fills the view with id i, so
     * each keys array and its ids array must keep the same length and order. createEmptyAdapter
     * also reuses the index pair for its placeholder row.
     */
    public static final String[] mIndexKeys = new String[] { "title", "position" };
    public static final int[] mIndexIds = new int[]
        {R.id.mor_tab_index_list_title, R.id.mor_tab_index_list_position};
    /**
     * The bookmark, marker and comment rows share the same four key names; only their target view
     * ids differ per layout.
     */
    public static final String[] mBookmarkKeys = new String[] { "icon", "date", "position", "text" };
    public static final int[] mBookmarkIds = new int[]
        {R.id.mor_tab_bookmark_list_icon, R.id.mor_tab_bookmark_list_date, R.id.mor_tab_bookmark_list_position, R.id.mor_tab_bookmark_list_text};
    public static final String[] mMarkerKeys = new String[] { "icon", "date", "position", "text" };
    public static final int[] mMarkerIds = new int[]
        {R.id.mor_tab_marker_list_icon, R.id.mor_tab_marker_list_date, R.id.mor_tab_marker_list_position, R.id.mor_tab_marker_list_text};
    public static final String[] mCommentKeys = new String[] { "icon", "date", "position", "text" };
    public static final int[] mCommentIds = new int[]
        {R.id.mor_tab_comment_list_icon, R.id.mor_tab_comment_list_date, R.id.mor_tab_comment_list_position, R.id.mor_tab_comment_list_text};

    /**
     * Holds the four tab pages; its current item is kept equal to the selected action bar tab by
     * pageChangeListener and tabListener.
     */
    public ViewPager mViewPager = null;

    // UI
    public ListView mIndexListView = null;
    public ListView mBookmarkListView = null;
    public ListView mMarkerListView = null;
    public ListView mCommentListView = null;
    /**
     * Each fragment is given its tab's ListView directly in onCreate; the ListView objects live as
     * long as the activity, so list contents survive page swaps.
     */
    public ListTabFragment mIndexFragment = null;
    public ListTabFragment mBookmarkFragment = null;
    public ListTabFragment mMarkerFragment = null;
    public ListTabFragment mCommentFragment = null;

    // Member vars
    public IndexTabActivity mIndexTabActivity = null;
    public String mContentPath = null;
    public String mContentId = null;
    public String mSubContentId = null;
    /**
     * Text position of the reader when the screen opened; used only to choose the highlighted
     * table-of-contents row.
     */
    public int mCurrentPos = 0;
    /**
     * Total content length in the same units as text positions; defaults to 1 when the extra is
     * absent and serves as the scale for percent text and for percent-to-position conversion in
     * jumpToItem.
     */
    public int mContentSize = 0;
    /**
     * Index of the selected tab: 0 table of contents, 1 bookmarks, 2 markers, 3 comments. It
     * chooses the analytics screen name and the tab that onCreate selects.
     */
    public int mCurrentTab = 0;
    /**
     * Not used for display here; it is passed on to the comment view and comment input activities.
     */
    public int mCommentLengthLimit = 140;
    /**
     * 0 sorts by position and 1 by update date descending; any other value leaves the lists in
     * their current order.
     */
    public int mSortOrder = 0;
    /**
     * Spinner position of the color filter: 0 shows every entry, and n from 1 to 6 keeps entries
     * whose color maps to index n - 1 in Highlighter.colorToIndex.
     */
    public int mFilterColor = 0;
    public Parcelable[] mIndexArray = null;
    public ArrayList<Bookmark> mBookmarkList = null;
    public ArrayList<Highlighter> mMarkerList = null;
    /**
     * mMarkerList filtered by mFilterColor and sorted; its order matches the marker rows, so a row
     * position indexes it directly in the context menu and in jumpToItem.
     */
    public ArrayList<Highlighter> mLimitedMarkerList = null;
    /**
     * Entries of mMarkerList with a non-empty comment, filtered and sorted like mLimitedMarkerList
     * and likewise indexed by row position.
     */
    public ArrayList<Highlighter> mCommentList = null;

    // Context menu
    public ListView mOnCreateContextMenuListView = null;
    /**
     * Set by onCreateContextMenu and read later by onContextItemSelected and by the delete
     * confirmation callbacks, which look the entry up again only when the user confirms.
     */
    public int mOnCreateContextMenuPosition = 0;


    /**
     * Page fragment that shows one of the activity's prebuilt ListViews instead of inflating a
     * layout. When the view was assigned in onCreate, onCreateView returns it as is; when the
     * fragment is recreated without it, the TAB_POSITION argument picks the matching list field
     * from the activity. onDestroyView removes the list from its parent so the same view object
     * can be attached again the next time the page is shown, since a View may have only one
     * parent.
     */
    public static class ListTabFragment extends Fragment {
    	public ListView listView = null;

        @Override
		public final View onCreateView(
				LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	// The getArguments check keeps a fragment without arguments out of the switch; a
        	// position outside 0 to 3 leaves listView null.
        	if (listView == null && getArguments() != null) {
        		IndexTabActivity activity = (IndexTabActivity)getActivity();
        		switch (getArguments().getInt("TAB_POSITION")) {
        		case 0:		listView = activity.mIndexListView;		break;
        		case 1:		listView = activity.mBookmarkListView;	break;
        		case 2:		listView = activity.mMarkerListView;	break;
        		case 3:		listView = activity.mCommentListView;	break;
        		}
        	}

        	return listView;
		}

        @Override
		public final void onDestroyView() {
        	ViewParent parent = listView.getParent();

        	if (parent instanceof ViewGroup) {
				((ViewGroup)parent).removeView(listView);
			}

			super.onDestroyView();
		}
	}

    /**
     * SimpleAdapter for the table of contents that draws the title and position text of the row at
     * highlightPosition in a distinct color. Every row has its color set on each getView call
     * because rows are recycled, and a view last used for the highlighted row would otherwise keep
     * that color. A highlightPosition of -1 matches no row.
     */
    public static final class HighlightListAdapter extends SimpleAdapter {
    	public final int highlightPosition;

        public HighlightListAdapter(IndexTabActivity activity, ArrayList<HashMap<String, Object>> data,
                int resource, String[] from, int[] to, int highlightPosition) {
            super(activity, data, resource, from, to);
            this.highlightPosition = highlightPosition;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // The entry at the current reading position is drawn in the highlight color
            final int color = (position == highlightPosition ? -13395457 : -1);
            View target;

            target = view.findViewById(R.id.mor_tab_index_list_title);
            if (target instanceof TextView) {
            	((TextView)target).setTextColor(color);
            }

            target = view.findViewById(R.id.mor_tab_index_list_position);
            if (target instanceof TextView) {
            	((TextView)target).setTextColor(color);
            }

            return view;
        }
	}

    /**
     * Serves the four fragments built in onCreate by page index, with a fixed count of four; an
     * index outside 0 to 3 falls back to the index fragment.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
        	Fragment result = null;

        	switch (position) {
        	case 0:		result = mIndexFragment;		break;
        	case 1:		result = mBookmarkFragment;		break;
        	case 2:		result = mMarkerFragment;		break;
        	case 3:		result = mCommentFragment;		break;

        	default:
        		result = mIndexFragment;
        		break;
			}

        	return result;
        }

        @Override
        public final int getCount() {
            return 4;
        }
    }

	/**
	 * Swiping the pager selects the matching action bar tab, which runs tabListener.onTabSelected
	 * and sets the pager to that same page, keeping both in step. invalidateOptionsMenu rebuilds
	 * the menu so the sort item and filter spinner match the new tab.
	 */
	public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public final void onPageSelected(int position) {
			getDelegate().getSupportActionBar().setSelectedNavigationItem(position);
			getDelegate().invalidateOptionsMenu();
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public final void onPageScrollStateChanged(int state) {}
	};

	/**
	 * Tab selection drives the pager, records mCurrentTab and rebuilds the options menu before
	 * logging a screen view. Reselecting or leaving a tab does nothing.
	 */
	public final ActionBar.TabListener tabListener = new ActionBar.TabListener() {
		@Override
		public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

		@Override
		public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            mViewPager.setCurrentItem(tab.getPosition(), true);
            mCurrentTab = tab.getPosition();
            getDelegate().invalidateOptionsMenu();
            // Logging needs the activity to look up strings; while mIndexTabActivity is null the
            // method stops after updating the pager and menu.
            if(mIndexTabActivity == null) return;

            // FA
        	String faStr;
        	// Tab 0 and any unknown index are logged as the table-of-contents screen.
        	switch (mCurrentTab) {
    		case 1: {
    			faStr = mIndexTabActivity.getString(R.string.mor_fa_screen_of_book_mark);
    			break;
    		}
    		case 2: {
    			faStr = mIndexTabActivity.getString(R.string.mor_fa_screen_of_marker);
    			break;
    		}
    		case 3: {
    			faStr = mIndexTabActivity.getString(R.string.mor_fa_screen_of_comment);
    			break;
    		}
    		default: {
    			faStr = mIndexTabActivity.getString(R.string.mor_fa_screen_of_toc);
    			break;
    		}
    		}

    		AppSession.INSTANCE.syncState.logScreenView(faStr);
		}

		@Override
		public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getDelegate().setContentView(R.layout.mor_tab_host);

		setInsets(findViewById(R.id.root_mor_tab_host));

		mIndexTabActivity = this;

		mViewPager = (ViewPager)findViewById(R.id.mor_index_viewpager);
    	TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
    	mViewPager.setAdapter(tabPagerAdapter);
    	mViewPager.setOnPageChangeListener(pageChangeListener);

		// Tabs are added in pager order 0 to 3, so a tab's position is also the page index and the
		// mCurrentTab value.
		ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.mor_tab_title);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setLogo(new ColorDrawable(Color.argb(0, 0, 0, 0)));
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.addTab(actionBar.newTab().setText(getString(R.string.mor_tab_index_title)).setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText(getString(R.string.mor_tab_bookmark_title)).setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText(getString(R.string.mor_tab_marker_title)).setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText(getString(R.string.mor_tab_comment_title)).setTabListener(tabListener));
			actionBar.setHomeActionContentDescription(R.string.mor_content_description_back);
		}

		// The extras are read after the tabs are added, so a tab selection fired while adding them
		// cannot overwrite the requested CURRENT_TAB_INDEX, which is applied at the end of this
		// method.
		Intent intent = getIntent();
		mContentPath = intent.getStringExtra("CONTENT_PATH");
		mContentId = intent.getStringExtra("CONTENT_ID");
		mSubContentId = intent.getStringExtra("SUB_CONTENT_ID");
		mCurrentPos = intent.getIntExtra("CURRENT_POSITION", 0);
		// A missing CONTENT_SIZE gives 1 rather than 0, so the default never yields a zero content
		// size.
		mContentSize = intent.getIntExtra("CONTENT_SIZE", 1);
		mIndexArray = intent.getParcelableArrayExtra("INDEX_ARRAY");
		mCurrentTab = intent.getIntExtra("CURRENT_TAB_INDEX", 0);
		mCommentLengthLimit = intent.getIntExtra("LIMIT_OF_COMMENT_LENGTH", 140);
		mSortOrder = intent.getIntExtra("INDEX_SORT_ORDER", 0);
		// Missing extras become empty containers, so later loops and size checks need no null
		// tests.
		if (mIndexArray == null) {
			mIndexArray = new LinkInfo[0];
		}
		mBookmarkList = intent.getParcelableArrayListExtra("BOOKMARK_LIST");
		if (mBookmarkList == null) {
			mBookmarkList = new ArrayList<Bookmark>();
		}
		mMarkerList = intent.getParcelableArrayListExtra("MARKER_LIST");
		if (mMarkerList == null) {
			mMarkerList = new ArrayList<Highlighter>();
		}
		// These first lists use mFilterColor 0, meaning everything; refreshMarkers and
		// refreshComments below recompute both anyway.
		mLimitedMarkerList = filterMarkersByColor(mMarkerList, mFilterColor);
		mCommentList = filterComments(mMarkerList, mFilterColor, false);

		applyRequestedOrientation(intent);

		// The list views are created in code rather than inflated and outlive fragment views;
		// ListTabFragment hands them to the pager.
		mIndexListView = new ListView(this);
		mBookmarkListView = new ListView(this);
		mMarkerListView = new ListView(this);
		mCommentListView = new ListView(this);

    	ArrayList<HashMap<String, Object>> indexItems = new ArrayList<HashMap<String,Object>>();
    	// -1 means no entry starts at or before the current position; every row then keeps the
    	// normal color and the initial scroll is skipped.
    	int tableOfContentsHighlightPosition = -1;

    	/*
    	 * Table of Contents
    	 */
    	for (int i = 0; i < mIndexArray.length; ++i) {
			// Every element of INDEX_ARRAY is expected to be a LinkInfo; any other element makes
			// the cast throw ClassCastException.
			final LinkInfo linkInfo = (LinkInfo)mIndexArray[i];
    		HashMap<String, Object> item = new HashMap<String, Object>();

    		// タイトル
    		item.put(mIndexKeys[0], linkInfo.target);
    		// The position column is percentage text for linkInfo.page against mContentSize.
    		item.put(mIndexKeys[1], PositionFormatter.getPercentText(this, linkInfo.page, mContentSize));
    		indexItems.add(item);

    		// The loop keeps the last entry whose page is at or before the current position. For
    		// pages 0, 10 and 30 with mCurrentPos 15, entries 0 and 1 qualify and index 1 is
    		// highlighted. If pages are not ascending, the last qualifying entry in array order
    		// wins.
    		if (mCurrentPos >= linkInfo.page) {
    			tableOfContentsHighlightPosition = i;
    		}
		}

        HighlightListAdapter indexList = new HighlightListAdapter(this, indexItems, R.layout.mor_tab_index_list_item,
                mIndexKeys, mIndexIds, tableOfContentsHighlightPosition);
        mIndexListView.setAdapter(indexList);
        mIndexListView.invalidateViews();
        // Scrolls so the highlighted chapter is the top row.
        if (tableOfContentsHighlightPosition >= 0) {
        	mIndexListView.setSelectionFromTop(tableOfContentsHighlightPosition, 0);
		}


    	/*
    	 * Local data
    	 */
        refreshBookmarks();
        // refreshMarkers also recomputes mLimitedMarkerList, and refreshComments recomputes
        // mCommentList.
        refreshMarkers();
        refreshComments();


        /*
         * Fragmentに動的に登録
         */
        mIndexFragment = new ListTabFragment();
        // The fragment gets its view directly, and TAB_POSITION serves as the fallback for when it
        // is recreated without one.
        mIndexFragment.listView = mIndexListView;
        mIndexFragment.setArguments(tabArguments(0));
        mBookmarkFragment = new ListTabFragment();
        mBookmarkFragment.listView = mBookmarkListView;
        mBookmarkFragment.setArguments(tabArguments(1));
        mMarkerFragment = new ListTabFragment();
        mMarkerFragment.listView = mMarkerListView;
        mMarkerFragment.setArguments(tabArguments(2));
        mCommentFragment = new ListTabFragment();
        mCommentFragment.listView = mCommentListView;
        mCommentFragment.setArguments(tabArguments(3));

		// All four lists share the same click handling; jumpToItem tells them apart by identity.
		mIndexListView.setOnItemClickListener(new ItemClickListener());
		mBookmarkListView.setOnItemClickListener(new ItemClickListener());
		mMarkerListView.setOnItemClickListener(new ItemClickListener());
		mCommentListView.setOnItemClickListener(new ItemClickListener());

        // The table of contents has no context menu; only the three lists of user-made entries
        // offer move and delete, and for comments also show and edit.
        registerForContextMenu(mBookmarkListView);
        registerForContextMenu(mMarkerListView);
        registerForContextMenu(mCommentListView);

        // With no table of contents, a request to open tab 0 opens the bookmarks tab instead.
        if (mIndexArray.length == 0 && mCurrentTab == 0) {
			mCurrentTab = 1;
		}

        // Selecting the tab runs tabListener.onTabSelected, which moves the pager to that page and
        // logs the screen.
        actionBar.setSelectedNavigationItem(mCurrentTab);
        getDelegate().invalidateOptionsMenu();

    	// The back-press callback is registered with this activity as lifecycle owner, so it is
    	// active only while the activity is started.
    	IndexTabBackCallback indexTabBackCallback = new IndexTabBackCallback(this);
    	getOnBackPressedDispatcher().addCallback(this, indexTabBackCallback);
	}

    /**
     * Builds the Bundle that ListTabFragment.onCreateView reads to find its list if the fragment
     * is recreated.
     */
    private static Bundle tabArguments(int position) {
    	Bundle args = new Bundle();
    	args.putInt("TAB_POSITION", position);
    	return args;
    }

    /**
     * Logs a screen view each time the activity comes to the front, named after mCurrentTab with
     * the same mapping as tabListener.
     */
    @Override
	public final void onResume() {
		super.onResume();

		// FA
		String faStr;
    	switch (mCurrentTab) {
		case 1: {
			faStr = getString(R.string.mor_fa_screen_of_book_mark);
			break;
		}
		case 2: {
			faStr = getString(R.string.mor_fa_screen_of_marker);
			break;
		}
		case 3: {
			faStr = getString(R.string.mor_fa_screen_of_comment);
			break;
		}
		default: {
			faStr = getString(R.string.mor_fa_screen_of_toc);
			break;
		}
		}

		AppSession.INSTANCE.syncState.logScreenView(faStr);
	}

    /**
     * Request codes 100 and 200 match the startActivityForResult calls for viewing and editing a
     * comment. Both replace the whole marker list with the returned one and rebuild the marker and
     * comment tabs. A missing intent or list leaves the current data unchanged, and any other
     * request code is ignored.
     */
    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// MarkerList(or Comment)の取得
		if (requestCode == 100) { // CommentViewActivity
			if (intent != null) {
				ArrayList<Highlighter> markerList = intent.getParcelableArrayListExtra("MARKER_LIST");
				if (markerList != null) {
					mMarkerList = markerList;
					refreshMarkers();
					refreshComments();
				}
			}
		}
		else if (requestCode == 200) { // CommentInputActivity
			if (intent != null) {
				ArrayList<Highlighter> markerList = intent.getParcelableArrayListExtra("MARKER_LIST");
				if (markerList != null) {
					mMarkerList = markerList;
					refreshMarkers();
					refreshComments();
				}
			}
		}
	}

	/**
	 * Builds the menu for a long-pressed bookmark, marker or comment row and remembers which list
	 * and row it came from. Item ids are shared across lists: 1 moves to the entry, 2 deletes it,
	 * 3 shows a comment and 4 edits one. Move, show and edit are added only when the entry exists
	 * and has a non-negative text position; delete is always offered. Row positions index
	 * mBookmarkList, mLimitedMarkerList or mCommentList, which the refresh methods keep in display
	 * order.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		mOnCreateContextMenuPosition = info.position;
		mOnCreateContextMenuListView = (ListView)view;

		if (mOnCreateContextMenuListView == mBookmarkListView) {
			Bookmark bookmark = mBookmarkList.get(mOnCreateContextMenuPosition);

			menu.setHeaderTitle(R.string.mor_tab_bookmark_title);
			// Breaking out of the labeled block skips the move item but still reaches the delete
			// item after it.
			add_move_item:
			{
				if (bookmark == null) {
					break add_move_item;
				}
				if (bookmark.position < 0) {
					break add_move_item;
				}

				menu.add(Menu.NONE, 1, Menu.NONE, R.string.mor_tab_bookmark_context_menu_move);
			}
			menu.add(Menu.NONE, 2, Menu.NONE, R.string.mor_tab_bookmark_context_menu_delete);
		}
		else if (mOnCreateContextMenuListView == mMarkerListView) {
			Highlighter marker = mLimitedMarkerList.get(mOnCreateContextMenuPosition);

			menu.setHeaderTitle(R.string.mor_tab_marker_title);
			add_move_item:
			{
				if (marker == null) {
					break add_move_item;
				}
				if (marker.startPosition < 0) {
					break add_move_item;
				}

				menu.add(Menu.NONE, 1, Menu.NONE, R.string.mor_tab_marker_context_menu_move);
			}
			menu.add(Menu.NONE, 2, Menu.NONE, R.string.mor_tab_marker_context_menu_delete);
		}
		else if (mOnCreateContextMenuListView == mCommentListView) {
			Highlighter comment = mCommentList.get(mOnCreateContextMenuPosition);

			menu.setHeaderTitle(R.string.mor_tab_comment_title);

			add_move_item:
			{
				if (comment == null) {
					break add_move_item;
				}
				if (comment.startPosition < 0) {
					break add_move_item;
				}

				menu.add(Menu.NONE, 3, Menu.NONE, R.string.mor_tab_comment_context_menu_show);
				menu.add(Menu.NONE, 1, Menu.NONE, R.string.mor_tab_comment_context_menu_move);
				menu.add(Menu.NONE, 4, Menu.NONE, R.string.mor_tab_comment_context_menu_edit);
			}

			menu.add(Menu.NONE, 2, Menu.NONE, R.string.mor_tab_comment_context_menu_delete);
		}

		super.onCreateContextMenu(menu, view, menuInfo);
	}

	/**
	 * Dispatches on the list remembered in onCreateContextMenu and on the item id. Move calls
	 * jumpToItem, which ends the activity; delete asks for confirmation first; show and edit start
	 * comment activities for a result. It always returns true, so the selection is not passed on.
	 */
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		if (mOnCreateContextMenuListView == mBookmarkListView) {
			if (item.getItemId() == 1) {
				jumpToItem(mOnCreateContextMenuListView, mOnCreateContextMenuPosition);
			}
			else if (item.getItemId() == 2) {
		        String title = getResources().getText(R.string.mor_tab_bookmark_context_menu_delete_warning).toString();

		        // Runs only on confirmation: the bookmark is removed from storage and from
		        // mBookmarkList, then the tab is rebuilt.
		        DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
		            @Override
					public final void onClick(DialogInterface dialog, int whichButton) {
		                Bookmark bookmark = mBookmarkList.get(mOnCreateContextMenuPosition);

		            	if (bookmark != null) {
			                Context context = getApplicationContext();
			                BookmarkStore.deleteBookmark(context, mContentPath, mContentId, mSubContentId, bookmark);
			                mBookmarkList.remove(bookmark);
						}
		            	refreshBookmarks();
		            }
		        };

		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(title);
		        builder.setCancelable(true);
		        builder.setPositiveButton(R.string.mor_yes, callback);
		        builder.setNegativeButton(R.string.mor_no, new DismissClickListener());

		        builder.create().show();
			}
		}
		else if (mOnCreateContextMenuListView == mMarkerListView) {
			if (item.getItemId() == 1) {
				jumpToItem(mOnCreateContextMenuListView, mOnCreateContextMenuPosition);
			}
			else if (item.getItemId() == 2) {
		        String title = getResources().getText(R.string.mor_delete_marker_confirm).toString();

		        DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
		            @Override
					public final void onClick(DialogInterface dialog, int whichButton) {
		                // A marker can also appear in the comment tab, so after deletion both tabs
		                // are rebuilt.
		                Highlighter marker = mLimitedMarkerList.get(mOnCreateContextMenuPosition);

		            	if (marker != null) {
			                Context context = getApplicationContext();
			                HighlightDao.deleteHighlight(context, mContentPath, mContentId, mSubContentId, marker);
			                mMarkerList.remove(marker);
						}
		            	refreshMarkers();
		            	refreshComments();
		            }
		        };

		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(title);
		        builder.setCancelable(true);
		        builder.setPositiveButton(R.string.mor_yes, callback);
		        builder.setNegativeButton(R.string.mor_no, new DismissClickListener());

		        builder.create().show();
			}
		}
		else if (mOnCreateContextMenuListView == mCommentListView) {
			Highlighter comment;

			if (item.getItemId() == 3) {
				comment = mCommentList.get(mOnCreateContextMenuPosition);
				// The full marker list travels with the request so the child activity can return
				// an updated one, which onActivityResult reads under request code 100.
				final Intent intent = new Intent();

				intent.setClass(getApplicationContext(), CommentViewActivity.class);
				intent.putExtra("CONTENT_PATH", mContentPath);
				intent.putExtra("CONTENT_ID", mContentId);
				intent.putExtra("SUB_CONTENT_ID", mSubContentId);
				intent.putExtra("CONTENT_SIZE", mContentSize);
				intent.putExtra("MARKER_LIST", mMarkerList);
				intent.putExtra("MARKER", comment);
				intent.putExtra("LIMIT_OF_COMMENT_LENGTH", mCommentLengthLimit);
				intent.putExtra("REQUESTED_ORIENTATION", getRequestedOrientation());

				startActivityForResult(intent, 100);
			}
			else if (item.getItemId() == 1) {
				jumpToItem(mOnCreateContextMenuListView, mOnCreateContextMenuPosition);
			}
			else if (item.getItemId() == 4) {
				comment = mCommentList.get(mOnCreateContextMenuPosition);
				// Opens the comment editor with EDIT_FLAG set; the result comes back under request
				// code 200.
				final Intent intent = new Intent();

				intent.setClass(getApplicationContext(), CommentInputActivity.class);
				intent.putExtra("CONTENT_PATH", mContentPath);
				intent.putExtra("CONTENT_ID", mContentId);
				intent.putExtra("SUB_CONTENT_ID", mSubContentId);
				intent.putExtra("CONTENT_SIZE", mContentSize);
				intent.putExtra("MARKER_LIST", mMarkerList);
				intent.putExtra("MARKER", comment);
				intent.putExtra("EDIT_FLAG", true);
				intent.putExtra("LIMIT_OF_COMMENT_LENGTH", mCommentLengthLimit);
				intent.putExtra("REQUESTED_ORIENTATION", getRequestedOrientation());

				startActivityForResult(intent, 200);
			}
			else if (item.getItemId() == 2) {
				String title = getResources().getText(R.string.mor_tab_comment_context_menu_delete_warning).toString();

				DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int whichButton) {
						// Comments are entries of mMarkerList, so deleting one removes the whole
						// highlight from storage and from the marker list.
						Highlighter comment = mCommentList.get(mOnCreateContextMenuPosition);

						if (comment != null) {
							Context context = getApplicationContext();
							HighlightDao.deleteHighlight(context, mContentPath, mContentId, mSubContentId, comment);
							mMarkerList.remove(comment);
						}

						refreshMarkers();
						refreshComments();
					}
				};

		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(title);
		        builder.setCancelable(true);
		        builder.setPositiveButton(R.string.mor_yes, callback);
		        builder.setNegativeButton(R.string.mor_no, new DismissClickListener());

		        builder.create().show();
			}
		}

		return true;
	}

	/**
	 * Rebuilt on every invalidateOptionsMenu call, reading the selected tab from the action bar.
	 * Sorting is disabled on the table-of-contents tab, which is never sorted, and the color
	 * filter spinner is enabled only on the marker and comment tabs.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		int tabIndex = getDelegate().getSupportActionBar().getSelectedNavigationIndex();

		getDelegate().getMenuInflater().inflate(R.menu.mor_action_menu_index, menu);

		MenuItem menuItem = null;

		menuItem = menu.findItem(R.id.mor_options_menu_sort);
		if (menuItem != null) {
			// A tab index outside 0 to 3 matches no case and leaves the item as the menu resource
			// defines it.
			switch (tabIndex) {
			case 0:
				menuItem.setEnabled(false);
				break;
			case 1:
			case 2:
			case 3:
				menuItem.setEnabled(true);
				break;
			}
		}

		menuItem = menu.findItem(R.id.mor_options_menu_filter);
		if (menuItem != null) {
			View view = MenuItemCompat.getActionView(menuItem);

			if (view instanceof Spinner) {
				Spinner spinner = (Spinner)view;
				spinner.setAdapter(mFilterAdapter);
				// The selection is restored before the listener is attached, and onItemSelected
				// ignores a position equal to mFilterColor, so a menu rebuild is not counted as a
				// filter change.
				spinner.setSelection(mFilterColor, false);
				spinner.setOnItemSelectedListener(this);

				switch (tabIndex) {
				case 0:
				case 1:
					spinner.setEnabled(false);
					break;
				case 2:
				case 3:
					spinner.setEnabled(true);
					break;
				}
			}
		}

		return true;
	}

	/**
	 * Applies a new spinner choice as mFilterColor, logs it and rebuilds the marker and comment
	 * tabs; choosing the current filter again does nothing. The analytics name is the comment one
	 * on tab 3 and the marker one otherwise. The logged value is the color's description, with 0
	 * and any unknown index logged as all.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mFilterColor != position) {
			mFilterColor = position;

			// FA
			String faStr;
			switch (mCurrentTab) {
			case 3: {
				faStr = getString(R.string.mor_fa_content_change_narrow_down_of_comment);
				break;
			}
			default: {
				faStr = getString(R.string.mor_fa_content_change_narrow_down_of_marker);
				break;
			}
			}

			// Positions 1 to 6 follow the same color order as the spinner rows built in
			// bindFilterItem.
			String value;
			switch (mFilterColor) {
			case 1: {
				value = getString(R.string.mor_content_description_pink);
				break;
			}
			case 2: {
				value = getString(R.string.mor_content_description_blue);
				break;
			}
			case 3: {
				value = getString(R.string.mor_content_description_orange);
				break;
			}
			case 4: {
				value = getString(R.string.mor_content_description_yellow);
				break;
			}
			case 5: {
				value = getString(R.string.mor_content_description_purple);
				break;
			}
			case 6: {
				value = getString(R.string.mor_content_description_green);
				break;
			}
			default: {
				value = getString(R.string.mor_tab_filter_all);
				break;
			}
			}

			AppSession.INSTANCE.syncState.logContentSelected(faStr, value);

			refreshMarkers();
			refreshComments();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Up navigation returns without a text position but still returns the bookmark and marker
	 * lists and the sort order. The sort item opens a single-choice dialog whose chosen index
	 * becomes mSortOrder.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finishWithResult(null);
            return true;
        }
        else if (itemId == R.id.mor_options_menu_sort) {
            DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
                @Override
				public final void onClick(DialogInterface dialog, int item) {
            		if (dialog != null) {
						dialog.dismiss();
					}

            		// Picking the current order only closes the dialog.
            		if (mSortOrder != item) {
            			mSortOrder = item;

            			// FA
            			String faStr = mIndexTabActivity.getString(R.string.mor_fa_content_change_sort_of_book_mark);
            	    	switch (mCurrentTab) {
            			case 1: {
            				faStr = mIndexTabActivity.getString(R.string.mor_fa_content_change_sort_of_book_mark);
            				break;
            			}
            			case 2: {
            				faStr = mIndexTabActivity.getString(R.string.mor_fa_content_change_sort_of_marker);
            				break;
            			}
            			case 3: {
            				faStr = mIndexTabActivity.getString(R.string.mor_fa_content_change_sort_of_comment);
            				break;
            			}
            	    	}

            	    	String value = mIndexTabActivity.getString(R.string.mor_tab_sort_order_position);
	            	    switch (mSortOrder) {
	            		case 0: {
	            			value = mIndexTabActivity.getString(R.string.mor_tab_sort_order_position);
	            			break;
	            		}
	            		case 1: {
	            			value = mIndexTabActivity.getString(R.string.mor_tab_sort_order_timestamp);
	            			break;
	            		}
	            	    }

	            	    // FA
            			AppSession.INSTANCE.syncState.logContentSelected(faStr, value);


            			// The sort order is shared, so all three tabs are resorted, not only the
            			// visible one.
            			refreshBookmarks();
            			refreshMarkers();
            			refreshComments();
            		}
                }
            };

            String[] list = new String[] {
            		getString(R.string.mor_tab_sort_order_position),
            		getString(R.string.mor_tab_sort_order_timestamp),
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.mor_options_menu_sort);
            // The current order is shown checked when the dialog opens.
            builder.setSingleChoiceItems(list, mSortOrder, callback);

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            return true;
        }

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the bookmark tab from mBookmarkList while keeping the scroll position. It records
	 * the first visible row and its top offset before replacing the adapter, which would otherwise
	 * scroll back to the top, and restores them afterwards. An empty list shows one disabled
	 * placeholder row; otherwise the list is sorted in place, so later row positions index
	 * mBookmarkList directly.
	 */
	public final void refreshBookmarks() {
		SimpleAdapter bookmarkList;
		int bookmarkListSavedPosition = mBookmarkListView.getFirstVisiblePosition();
		// A negative top means the first row is partly scrolled off. Keeping it restores the exact
		// pixel offset: row 5 at -20 comes back as row 5 shifted up 20 pixels.
		int savedY = mBookmarkListView.getChildCount() > 0 ? mBookmarkListView.getChildAt(0).getTop() : 0;
		ArrayList<HashMap<String, Object>> bookmarkItems = new ArrayList<HashMap<String, Object>>();

		if (mBookmarkList.size() == 0) {
			bookmarkList = createEmptyAdapter(getText(R.string.mor_bookmark_isnot_exist).toString());
			// Disabling the list keeps the placeholder row, which has no entry behind it, from
			// being clicked or long-pressed.
			mBookmarkListView.setEnabled(false);
		}
		else {
			switch (mSortOrder) {
			case 0:
				Collections.sort(mBookmarkList, new BookmarkOrderComparator());
				break;
			case 1:
				Collections.sort(mBookmarkList, new BookmarkDateDescComparator());
				break;
			}


			for (int i = 0; i < mBookmarkList.size(); ++i) {
				final Bookmark bookmark = mBookmarkList.get(i);
				HashMap<String, Object> item = new HashMap<String, Object>();
				// A color with no icon in the map falls back to the icon stored under the fixed
				// color key below.
				Integer icon = Bookmark.colorToIcon.get(bookmark.color);

				if (icon == null) {
					icon = Bookmark.colorToIcon.get(16525609);
				}

				item.put(mBookmarkKeys[0], icon);
				item.put(mBookmarkKeys[1], PositionFormatter.formatDate(this, Bookmark.copyDate(bookmark.updateDate)));

				// A negative position means the bookmark has only a percentage, shown through the
				// percent format string; otherwise the percentage is derived from the position and
				// mContentSize.
				if (bookmark.position < 0) {
					item.put(mBookmarkKeys[2], String.format(getString(R.string.mor_text_pos_percent_format), bookmark.percentPosition));
				}
				else {
					item.put(mBookmarkKeys[2], PositionFormatter.getPercentText(this, bookmark.position, mContentSize));
				}

				// When the session has no reader, the font settings and page index passed to the
				// label resolver are null.
				BookContext book = AppSession.INSTANCE.reader;

				MeclSession session = AppSession.INSTANCE.store;
				FontSettings fontSettings = book != null ? book.fontSettings : null;
				PageIndex indexFile = book != null ? book.pageIndex : null;
				String pageLabel = PageLabelResolver.pageLabel(session, fontSettings, indexFile, bookmark.position, true);
				// ページラベルを直接出力
				item.put(mBookmarkKeys[3], pageLabel);

				bookmarkItems.add(item);
			}

			bookmarkList = new SimpleAdapter(this, bookmarkItems,
					R.layout.mor_tab_bookmark_list_item, mBookmarkKeys, mBookmarkIds);

			mBookmarkListView.setEnabled(true);
		}

		mBookmarkListView.setAdapter(bookmarkList);
		// When the placeholder is shown, bookmarkItems stays empty and the scroll restore is
		// skipped, leaving the placeholder at the top.
		if (bookmarkItems.size() > 0) {
			mBookmarkListView.setSelectionFromTop(bookmarkListSavedPosition, savedY);
		}
		mBookmarkListView.invalidateViews();
	}

	/**
	 * Returns a new list holding the entries that pass the color filter, in source order; the
	 * source list is not modified. Index 0 keeps everything, and index n keeps entries whose color
	 * maps to n - 1 in Highlighter.colorToIndex. With index 3, an entry whose color maps to 2 is
	 * kept and one with an unmapped color is dropped. A null source gives an empty list.
	 */
	public static ArrayList<Highlighter> filterMarkersByColor(ArrayList<Highlighter> disposableList, int colorIndex) {
		ArrayList<Highlighter> list = new ArrayList<Highlighter>();

		if (disposableList != null) {
			for (Highlighter item : disposableList) {
				if (colorIndex == 0) {
					// すべて表示
					list.add(item);
				}
				else {
					Integer index = Highlighter.colorToIndex.get(item.color);
					if (index != null && index.intValue() == colorIndex - 1) {
						// 色
						list.add(item);
					}
				}
			}
		}

		return list;
	}

	/**
	 * Works like filterMarkersByColor but first drops every entry whose comment is null or empty.
	 * With requireComment true it also drops entries whose start or end position is negative; both
	 * calls here pass false, so comments without a position are kept. Returns a new list, and a
	 * null source gives an empty one.
	 */
	public static ArrayList<Highlighter> filterComments(ArrayList<Highlighter> disposableList, int colorIndex, boolean requireComment) {
		ArrayList<Highlighter> list = new ArrayList<Highlighter>();

		if (disposableList != null) {
			for (Highlighter item : disposableList) {
				// Validate 1: Checking comment string
				String comment = item.comment;
				if (comment == null || comment.length() == 0) {
					// Comment does not exist.
					continue;
				}

				// Validate 2: Checking position or range
				if (requireComment &&
						(item.startPosition < 0 || item.endPosition < 0)) {
					continue;
				}

				// Filtering by color
				if (colorIndex == 0) {
					// すべて表示
					list.add(item);
				}
				else {
					Integer index = Highlighter.colorToIndex.get(item.color);
					if (index != null && index.intValue() == colorIndex - 1) {
						// 色
						list.add(item);
					}
				}
			}
		}

		return list;
	}

    /**
     * Feeds the color filter spinner with seven fixed rows: row 0 is the text for all, and rows 1
     * to 6 are color swatches in the order that mFilterColor and onItemSelected expect. getItem
     * returns null and getItemId returns 0; the choice is handled by position.
     */
    public final BaseAdapter mFilterAdapter = new BaseAdapter() {
		@Override
		public final int getCount() {
			return 7;
		}

		@Override
		public final Object getItem(int pos) {
			return null;
		}

		@Override
		public final long getItemId(int pos) {
			return 0;
		}

		@Override
		public final View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;

	        if (view == null) {
	        	view = View.inflate(IndexTabActivity.this, R.layout.mor_index_filter_spinner_item, null);
	        }

	        bindFilterItem(pos, view);

			return view;
		}

		@Override
        public final View getDropDownView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
            	view = View.inflate(IndexTabActivity.this, R.layout.mor_index_filter_spinner_item, null);
            }

            bindFilterItem(pos, view);

            return view;
        }

        // Each case sets both views, hiding the unused one and clearing its content, so a recycled
        // view from another row shows nothing left over. The content description gives each swatch
        // a spoken name for accessibility.
        public final void bindFilterItem(int pos, View view) {
        	TextView textView = (TextView)view.findViewById(R.id.mor_index_filter_spinner_item_text);
        	ImageView imageView = (ImageView)view.findViewById(R.id.mor_index_filter_spinner_item_image);
        	switch (pos) {
        	case 0:
        		textView.setText(getString(R.string.mor_tab_filter_all));
    			textView.setVisibility(View.VISIBLE);
        		imageView.setImageDrawable(null);
        		imageView.setVisibility(View.GONE);
        		imageView.setContentDescription(null);
        		break;
        	case 1:
        		textView.setText(null);
    			textView.setVisibility(View.GONE);
        		imageView.setImageResource(R.drawable.mor_color_01);
        		imageView.setVisibility(View.VISIBLE);
        		imageView.setContentDescription(getString(R.string.mor_content_description_pink));
        		break;
        	case 2:
        		textView.setText(null);
    			textView.setVisibility(View.GONE);
        		imageView.setImageResource(R.drawable.mor_color_02);
        		imageView.setVisibility(View.VISIBLE);
        		imageView.setContentDescription(getString(R.string.mor_content_description_blue));
        		break;
        	case 3:
        		textView.setText(null);
    			textView.setVisibility(View.GONE);
        		imageView.setImageResource(R.drawable.mor_color_03);
        		imageView.setVisibility(View.VISIBLE);
        		imageView.setContentDescription(getString(R.string.mor_content_description_orange));
        		break;
        	case 4:
        		textView.setText(null);
    			textView.setVisibility(View.GONE);
        		imageView.setImageResource(R.drawable.mor_color_04);
        		imageView.setVisibility(View.VISIBLE);
        		imageView.setContentDescription(getString(R.string.mor_content_description_yellow));
        		break;
        	case 5:
        		textView.setText(null);
    			textView.setVisibility(View.GONE);
        		imageView.setImageResource(R.drawable.mor_color_05);
        		imageView.setVisibility(View.VISIBLE);
        		imageView.setContentDescription(getString(R.string.mor_content_description_purple));
        		break;
        	case 6:
        		textView.setText(null);
    			textView.setVisibility(View.GONE);
        		imageView.setImageResource(R.drawable.mor_color_06);
        		imageView.setVisibility(View.VISIBLE);
        		imageView.setContentDescription(getString(R.string.mor_content_description_green));
        		break;
        	}
        }
	};

	/**
	 * Tapping any row jumps to its entry; the list arrives as the parent argument, so one class
	 * serves all four tabs.
	 */
	public final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			jumpToItem((ListView)parent, position);
		}
	}

	/**
	 * Turns a row of the given list into a text position and ends the activity with it.
	 * Table-of-contents rows use the entry's page. Bookmark, marker and comment rows use their
	 * stored position when it is zero or more and otherwise convert the stored percentage with
	 * mContentSize: with mContentSize 2000 and percentPosition 12.5, 2000 * 12.5 / 100 rounds to
	 * 250. The position must be a valid row of the matching list.
	 */
	public final void jumpToItem(ListView list, int position) {
		// Stays null when no branch sets it, and then the activity stays open.
		Integer position2 = null;
		if (list == mIndexListView) {
			if (mIndexArray != null) {
				position2 = ((LinkInfo)mIndexArray[position]).page;
			}
		}
		else if (list == mBookmarkListView) {
			if (mBookmarkList != null) {
				Bookmark bookmark = mBookmarkList.get(position);
				if (bookmark.position >= 0) {
					position2 = bookmark.position;
				}
				else {
					position2 = Math.round(mContentSize * bookmark.percentPosition / 100.0f);
				}
			}
		}
		else if (list == mMarkerListView) {
			// The position comes from the displayed row, so it indexes the filtered, sorted list,
			// not mMarkerList.
			Highlighter highlight = mLimitedMarkerList.get(position);
			if (highlight.startPosition >= 0) {
				position2 = highlight.startPosition;
			}
			else {
				position2 = Math.round(mContentSize * highlight.percentPosition / 100.0f);
			}
		}
		else if (list == mCommentListView) {
			Highlighter comment = mCommentList.get(position);
			if (comment.startPosition >= 0) {
				position2 = comment.startPosition;
			}
			else {
				position2 = Math.round(mContentSize * comment.percentPosition / 100.0f);
			}
		}

		if (position2 != null) {
			finishWithResult(position2);
		}
	}

	/**
	 * Recomputes mLimitedMarkerList from mMarkerList and mFilterColor, sorts it in place and
	 * rebuilds the marker tab with the same scroll-preserving steps as refreshBookmarks. Rows
	 * without a text position show their stored percentage and an empty text column; other rows
	 * show the computed percentage and the marked text.
	 */
	public final void refreshMarkers() {
		mLimitedMarkerList = filterMarkersByColor(mMarkerList, mFilterColor);

		SimpleAdapter markerList;
		int markerListSavedPosition = mMarkerListView.getFirstVisiblePosition();
		int savedY = mMarkerListView.getChildCount() > 0 ? mMarkerListView.getChildAt(0).getTop() : 0;
		ArrayList<HashMap<String, Object>> markerItems = new ArrayList<HashMap<String, Object>>();

		if (mLimitedMarkerList.size() == 0) {
			markerList = createEmptyAdapter(getText(R.string.mor_marker_isnot_exist).toString());
			mMarkerListView.setEnabled(false);
		}
		else {
			switch (mSortOrder) {
			case 0:
				Collections.sort(mLimitedMarkerList, new HighlighterOrderComparator());
				break;
			case 1:
				Collections.sort(mLimitedMarkerList, new HighlighterDateDescComparator());
				break;
			}

			for (int i = 0; i < mLimitedMarkerList.size(); ++i) {
				final Highlighter marker = mLimitedMarkerList.get(i);
				HashMap<String, Object> item = new HashMap<String, Object>();
				// A color missing from colorToMarkIcon falls back to the icon stored under one
				// fixed color key.
				Integer icon = Highlighter.colorToMarkIcon.get(marker.color);

				if (icon == null) {
					icon = Highlighter.colorToMarkIcon.get(16493019);
				}

				item.put(mMarkerKeys[0], icon);
				item.put(mMarkerKeys[1], PositionFormatter.formatDate(this, Highlighter.copyDate(marker.updateDate)));

				if (marker.startPosition < 0) {
					item.put(mMarkerKeys[2], String.format(getString(R.string.mor_text_pos_percent_format), marker.percentPosition));
					item.put(mMarkerKeys[3], "");
				}
				else {
					item.put(mMarkerKeys[2], PositionFormatter.getPercentText(this, marker.startPosition, mContentSize));
					// A null text becomes an empty string so the cell is cleared rather than
					// keeping recycled content.
					item.put(mMarkerKeys[3], Highlighter.copyString(marker.text) != null
							? Highlighter.copyString(marker.text) : "");
				}

				markerItems.add(item);
			}

			markerList = new SimpleAdapter(this, markerItems,
					R.layout.mor_tab_marker_list_item, mMarkerKeys, mMarkerIds);

			mMarkerListView.setEnabled(true);
		}

		mMarkerListView.setAdapter(markerList);
		if (markerItems.size() > 0) {
			mMarkerListView.setSelectionFromTop(markerListSavedPosition, savedY);
		}
		mMarkerListView.invalidateViews();
	}

	/**
	 * Rebuilds the comment tab in the same way from the comment-bearing entries of mMarkerList
	 * that pass the color filter. Unlike the marker tab, the text column shows the comment itself
	 * even when the entry has only a percentage position.
	 */
	public final void refreshComments() {
		mCommentList = filterComments(mMarkerList, mFilterColor, false);

		SimpleAdapter commentList;
		int commentListSavedPosition = mCommentListView.getFirstVisiblePosition();
		int savedY = mCommentListView.getChildCount() > 0 ? mCommentListView.getChildAt(0).getTop() : 0;
		ArrayList<HashMap<String, Object>> commentItems = new ArrayList<HashMap<String, Object>>();

		if (mCommentList.size() == 0) {
			commentList = createEmptyAdapter(getText(R.string.mor_comment_isnot_exist).toString());
			mCommentListView.setEnabled(false);
		}
		else {
			switch (mSortOrder) {
			case 0:
				Collections.sort(mCommentList, new HighlighterOrderComparator());
				break;
			case 1:
				Collections.sort(mCommentList, new HighlighterDateDescComparator());
				break;
			}

			for (int i = 0; i < mCommentList.size(); ++i) {
				final Highlighter comment = mCommentList.get(i);
				HashMap<String, Object> item = new HashMap<String, Object>();
				Integer iconId = Highlighter.colorToCommentIcon.get(comment.color);

				if (iconId == null) {
					iconId = Highlighter.colorToCommentIcon.get(16493019);
				}

				item.put(mCommentKeys[0], iconId);
				item.put(mCommentKeys[1], PositionFormatter.formatDate(this, Highlighter.copyDate(comment.updateDate)));

				if (comment.startPosition < 0) {
					item.put(mCommentKeys[2], String.format(getString(R.string.mor_text_pos_percent_format), comment.percentPosition));
				}
				else {
					item.put(mCommentKeys[2], PositionFormatter.getPercentText(this, comment.startPosition, mContentSize));
				}

				item.put(mCommentKeys[3], Highlighter.copyString(comment.comment) != null
						? Highlighter.copyString(comment.comment) : "");

				commentItems.add(item);
			}

			commentList = new SimpleAdapter(this, commentItems,
					R.layout.mor_tab_comment_list_item, mCommentKeys, mCommentIds);

			mCommentListView.setEnabled(true);
		}

		mCommentListView.setAdapter(commentList);
		if (commentItems.size() > 0) {
        	mCommentListView.setSelectionFromTop(commentListSavedPosition, savedY);
		}

        mCommentListView.invalidateViews();
	}

    /**
     * Builds a one-row adapter on the table-of-contents row layout, putting the message in the
     * title view and an empty string in the position view; the bookmark, marker and comment tabs
     * use it as their empty state.
     */
    public final SimpleAdapter createEmptyAdapter(String value) {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(mIndexKeys[0], value);
		item.put(mIndexKeys[1], "");
		items.add(item);

		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.mor_tab_index_list_item, mIndexKeys, mIndexIds);

		return adapter;
    }


    /**
     * Ends the screen with RESULT_OK whether or not a row was chosen. RESULT_TEXT_POS is added
     * only for a jump, so its presence separates a jump from a plain close. The current lists and
     * sort order are always returned, so deletions and edits made here reach the caller.
     */
    public final void finishWithResult(Integer textPos) {
		Intent resultIntent = new Intent();
		if (textPos != null) {
			resultIntent.putExtra("RESULT_TEXT_POS", textPos);
		}
		resultIntent.putExtra("BOOKMARK_LIST", mBookmarkList);
		resultIntent.putExtra("MARKER_LIST", mMarkerList);
		resultIntent.putExtra("INDEX_SORT_ORDER", mSortOrder);

		setResult(RESULT_OK, resultIntent);

		finish();
	}
}
