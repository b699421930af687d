/*
 * Runs a local book search on a background thread. createFilterCondition copies the user ID,
 * search string and filter fields into a BookListRequest. getItemListBySortType chooses a BookItem
 * list query from the sort type and from which series or author key is set. doInBackground keeps
 * only books of version kind 2, optionally drops read books, and wraps each kept book in a
 * LibraryItem with sort type 3 and a running sort order. The listener receives the resulting list.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.BookListRequest;
import unnamed.ReadStatus;
import unnamed.StringUtils;

/**
 * @brief ローカル検索に関する非同期処理
 *
 * 電子書籍ローカル検索を非同期で行います。
 */
public class ContentSearchAsyncTask extends AbstractProgressAsyncTask<ContentSearchAsyncTask.ContentSearchCondition,Void,ContentSearchAsyncTask.ContentSearchResult>
{
	//------------------------------------------------------
	// コンストラクタ
	//------------------------------------------------------
	/**
	 * @param context コンテキスト
	 * @param listener 非同期処理完了リスナ
	 */
	public ContentSearchAsyncTask( Context context, OnContentSearchListener listener, Boolean isBookUnread )
	{
		_contextWeakReference = new WeakReference<Context>( context );
		_listener = listener;
		// Must be non-null, because doInBackground unboxes it in a boolean test.
		_isBookUnread = isBookUnread;
	}

	//------------------------------------------------------
	// private メソッド
	//------------------------------------------------------
	private BookListRequest createFilterCondition( final ContentSearchCondition condition ) {
		final AppSettings settings = AppSettings.getInstance( _contextWeakReference.get() );
		final BookListRequest request = new BookListRequest();
		request.userId = settings.userId;
		// Each getFilterCondition call returns a fresh clone, so reading fields here never changes
		// the condition's stored filter.
		request.seriesKey = condition.getFilterCondition().getSeriesKey();
		request.authorKey = condition.getFilterCondition().getAuthorKey();
		request.mylistKey = condition.getFilterCondition().getMylistKey();
		request.searchString = condition.getSearchString();

		request.genre = condition.getFilterCondition().getGenre();
		request.readingProgressState = condition.getFilterCondition().getReadingProgressState();
		
		request.cloud = condition.getFilterCondition().isCloud();
		request.summary = condition.getFilterCondition().isSummary();
		request.onlyPurchased = condition.getFilterCondition().isOnlyPurchased();

		return request;
	}

	private ArrayList< BookItem > getItemListBySortType( final FilterCondition filterCondition, final BookListRequest request ) {
		// Sort type 1 and any unknown sort type both use listBooks with no sortOrder set.
		if( filterCondition.getSortType() == 1 ) {
			return BookItem.listBooks( _contextWeakReference.get(),request);
		} else if( filterCondition.getSortType() == 2 ) {
			final Context context = _contextWeakReference.get();
			// Neither key set lists everything. A set series key takes precedence over a set
			// author key, so when both are present the series query runs.
			if( StringUtils.isBlank( request.seriesKey ) && StringUtils.isBlank( request.authorKey ) ) {
				return BookItem.listAllByPurchase( context, request );
			} else if( !StringUtils.isBlank( request.seriesKey ) ) {
				return BookItem.listByPurchaseDate( context, request );
			} else if( !StringUtils.isBlank( request.authorKey ) ) {
				return BookItem.listSeriesByPurchase( context, request );
			} else {
				return BookItem.listAllByPurchase( context, request );
			}
		} else if( filterCondition.getSortType() == 3 ) {
			// Only sort type 3 sets sortOrder, as "ASC " or "DESC " with a trailing space, from
			// isAsc.
			request.sortOrder = filterCondition.isAsc() ? "ASC " : "DESC " ;
			final Context context = _contextWeakReference.get();
			if( StringUtils.isBlank( request.seriesKey ) && StringUtils.isBlank( request.authorKey ) ) {
				return BookItem.listAllBySeriesKana( context, request );
			} else if( !StringUtils.isBlank( request.seriesKey ) ) {
				return BookItem.listBySeriesIndex( context, request );
			} else if( !StringUtils.isBlank( request.authorKey ) ) {
				return BookItem.listSeriesByKana( context, request );
			} else {
				return BookItem.listAllBySeriesKana( context, request );
			}
		} else {
			// 想定外のソート種別は既定値で検索
			return BookItem.listBooks( _contextWeakReference.get(),request);
		}

	}
	
	@Override
	public ContentSearchResult doInBackground( ContentSearchCondition... params )
	{
		final ContentSearchCondition condition = params[ 0 ];
		
		// Incremented only for kept books, so the kept items get orders 0, 1, 2 and so on with no
		// gaps.
		int sortOrder = 0;
		
		// コンテンツを検索し一覧を作成
		final ArrayList< LibraryItem > resultArray = new ArrayList< LibraryItem >();
		
		// 検索条件を作成
		final BookListRequest request = createFilterCondition( condition );
		
		final ArrayList< BookItem > bookList = getItemListBySortType( condition.getFilterCondition(), request );
		for( final BookItem book: bookList ) {
			// When only unread books are wanted, books whose status is READ are skipped.
			if( _isBookUnread && book.getReadStatus() == ReadStatus.READ ) {
				continue;
			}
			// Any book whose version kind is not 2 is dropped regardless of the other filters.
			if( book.getVersionKind() != 2 ) {
				continue;
			}
			final LibraryItem li = new LibraryItem();
			li.setBook( book );
			// Every item gets sort type 3, whatever sort type the filter asked for.
			li.setSortType( 3 );
			li.setSortOrder( sortOrder++ );
			resultArray.add( li );
		}
		
		return new ContentSearchResult( resultArray );
	}
	
	@Override
	public void onPostExecute( ContentSearchResult result )
	{
		// The listener and the result are both used without a null check.
		_listener.onCompleteContentSearch( result.getItemList() );
	}

	//------------------------------------------------------
	// private フィールド
	//------------------------------------------------------
	private WeakReference<Context> _contextWeakReference;		///<コンテキスト
	private OnContentSearchListener _listener = null;			///<ローカル検索非同期処理完了リスナ
	private Boolean _isBookUnread = false;						///<未読書籍のみ

	//------------------------------------------------------
	// リスナー
	//------------------------------------------------------
	/**
	 * ローカル検索非同期処理完了リスナ、のインターフェース。
	 * ContentSearchAsyncTaskの完了時のコールバック先です。
	 */
	public static interface OnContentSearchListener
	{
		/**
		 * ローカル検索非同期処理完了リスナ
		 * @param resultArray 検索結果
		 */
		public void onCompleteContentSearch( ArrayList<LibraryItem> resultArray );
	}

	//------------------------------------------------------
	// public class
	//------------------------------------------------------
	/**
	 * コンテンツ検索の条件
	 */
	public static class ContentSearchCondition
	{
		/**
		 * 検索対象が全書籍であることを表す定数
		 */
		public static final int SEARCH_TARGET_ALL = 1;
		
		/**
		 * 検索対象がつんどく本であることを表す定数
		 */
		public static final int SEARCH_TARGET_TSUNDOKU = 2;
		
		//------------------------------------------------------
		// private member
		//------------------------------------------------------
		/**
		 * 検索対象の文字列
		 */
		private String _searchString = "";
		
		/**
		 * コンテンツ検索の絞り込み条件
		 */
		private FilterCondition _filterCondition = new FilterCondition();
		
		/**
		 * 検索の対象
		 */
		private int _searchTarget = SEARCH_TARGET_ALL;
		
		//------------------------------------------------------
		// public method
		//------------------------------------------------------
		public FilterCondition getFilterCondition()
		{
			// A clone is returned so callers cannot change the stored filter; setFilterCondition
			// clones on the way in for the same reason.
			return _filterCondition.clone();
		}
		
		public String getSearchString()
		{
			return _searchString;
		}
		
		public int getSearchTarget()
		{
			return _searchTarget;
		}
		
		public void setFilterCondition( FilterCondition filterCondition )
		{
			_filterCondition = filterCondition.clone();
		}
		
		public void setSearchString( String searchString )
		{
			_searchString = searchString;
		}
		
		public void setSearchTarget( int searchTarget )
		{
			// Expected to be SEARCH_TARGET_ALL, the default, or SEARCH_TARGET_TSUNDOKU.
			_searchTarget = searchTarget;
		}
	}
	
	public static class ContentSearchResult
	{
		private ArrayList<LibraryItem> _itemList;
		
		public ContentSearchResult( ArrayList<LibraryItem> itemList )
		{
			super();
			_itemList = new ArrayList<LibraryItem>();
			// The caller's list is kept by reference, and getItemList returns that same list.
			_itemList = itemList;
		}
		
		public ArrayList<LibraryItem> getItemList()
		{
			return _itemList;
		}
	}
	
}
