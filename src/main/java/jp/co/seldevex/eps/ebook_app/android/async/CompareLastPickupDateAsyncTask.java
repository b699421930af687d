/*
 * Finds the first position in a book list whose last pickup date is strictly earlier than a given
 * date. doInBackground walks the list in order and returns that index, or -2 when the task is
 * cancelled, or -1 when no book qualifies. The int is then handed unchanged to the listener in
 * onPostExecute. Both dates must parse as yyyy/MM/dd; the ordering itself is decided by string
 * comparison.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import unnamed.BookItem;
import unnamed.StringUtils;

public class CompareLastPickupDateAsyncTask extends AbstractProgressAsyncTask<CompareLastPickupDateAsyncTask.CompareLastPickupDateArgument, Void, Integer>
{
	/*****************************************************
	* enum CompareResult
	*****************************************************/
	public enum CompareResult
	{
		/**
		 * Both codes are negative, so they never collide with a list index, which is zero or more.
		 */
		OLDEST(-1),
		CANCELLED(-2);
		
		//------------------------------------------------------
		// private フィールド
		//------------------------------------------------------
		/** 数値 */
		private final int _num;
		
		//------------------------------------------------------
		// private コンストラクタ
		//------------------------------------------------------
		/**
		 * private コンストラクタ
		 * @param num この列挙型に対応した数値コード
		 */
		private CompareResult( int num )
		{
			_num = num;
		}
		
		//------------------------------------------------------
		// public メソッド
		//------------------------------------------------------
		/**
		 * @return 数値コード
		 */
		public int getNumber()
		{
			return _num;
		}
		
		public String getString()
		{
			// The decimal form of the code, for example "-2" for CANCELLED.
			return String.valueOf( _num );
		}
	}
	
	/*****************************************************
	* public インナークラス
	*****************************************************/
	public static class CompareLastPickupDateArgument
	{
		private String _compareDate;
		private List<BookItem> _bookList;
		public CompareLastPickupDateArgument( String compareDate, List<BookItem> bookList )
		{
			_compareDate = compareDate;
			// The list is kept by reference, not copied.
			_bookList = bookList;
		}
		
		public List<BookItem> getBookList()
		{
			return _bookList;
		}
		
		public String getCompareDate()
		{
			return _compareDate;
		}
	}
	
	//------------------------------------------------------
	// private フィールド
	//------------------------------------------------------
	private CompareLastPickupDateListener _listener;
	
	@Override
	public void onPostExecute( Integer result )
	{
		// With no listener the result is dropped.
		if ( _listener == null ) return;
		
		_listener.onCompleteCompareDate( result );
	}
	
	@Override
	public Integer doInBackground( CompareLastPickupDateArgument... params )
	{
		final String compareDate = params[ 0 ].getCompareDate();
		final List<BookItem> bookList = params[ 0 ].getBookList();
		for( BookItem item: bookList )
		{
			final String lastPickupDateStr = item.book.content.lastPickupDate;
			// Cancellation is checked once per item, before that item's date test, so a cancel
			// takes effect at the next item.
			if ( isCancelled() )
			{
				return CompareResult.CANCELLED.getNumber();
			}
			if ( isDateOver( lastPickupDateStr, compareDate ) )
			{
				// indexOf searches again from the start and returns the position of the first
				// element equal to item.
				return bookList.indexOf( item );
			}
		}
		// Also returned for an empty list.
		return CompareResult.OLDEST.getNumber();
	}
	
	/**
	 * パラメータで渡された文字列が日付形式かどうかを調べ
	 * baseDateより過去の日付かどうかを返すメソッド。
	 * 日付形式は固定で、yyyy/MM/dd。
	 * @param dateStr 判定する日付文字列
	 * @param baseDate 基準の日付文字列
	 * @return boolean
	 */
	private boolean isDateOver( String dateStr, String baseDate )
	{
		// A blank value on either side never counts as earlier, so books without a pickup date
		// never match.
		if ( StringUtils.isBlank( dateStr ) || StringUtils.isBlank( baseDate ) )
		{
			return false;
		}
		// New formatter instances are made on each call because SimpleDateFormat is not
		// thread-safe; strict parsing rejects out-of-range fields such as month 13.
		final SimpleDateFormat format = new SimpleDateFormat( "yyyy/MM/dd", Locale.JAPAN );
		format.setLenient( false );
		try
		{
			format.parse( dateStr );
		} catch( Exception e )
		{
			return false;
		}
		final SimpleDateFormat format2 = new SimpleDateFormat( "yyyy/MM/dd", Locale.JAPAN );
		format2.setLenient( false );
		try
		{
			format2.parse( baseDate );
		} catch( Exception e )
		{
			return false;
		}
		
		// Parsing only validates the strings. For zero-padded yyyy/MM/dd, string order equals date
		// order, so "03/09" sorts before "03/10". Equal dates return false because the test is
		// strictly less than.
		if ( dateStr.compareTo( baseDate ) < 0 )
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	/*****************************************************
	* コンストラクタ
	*****************************************************/
	public CompareLastPickupDateAsyncTask( CompareLastPickupDateListener listener )
	{
		_listener = listener;
	}
	
	/*****************************************************
	* public インターフェース
	*****************************************************/
	public interface CompareLastPickupDateListener
	{
		/**
		 * result is a list index, or the negative code from CompareResult.
		 */
		public void onCompleteCompareDate( int result );
	}
	
}
