/*
 * Deletes one book from the device on a background thread. It wraps the book in a one-element list
 * for ContentDeleteController. onPreExecute shows a progress spinner. onPostExecute and
 * onCancelled both dismiss the spinner and release the controller, but only onPostExecute reports
 * to the listener. The reported int is the controller's result code, the code carried by a
 * DataAccessException, 0 for an interrupted deletion, or a fixed code when the book is null.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.BookItem;
import unnamed.ContentDeleteController;
import unnamed.DataAccessException;
import unnamed.ContentDeleteDialogHandler;

/**
 * 電子書籍削除非同期処理
 */
public class ContentDeleteAsyncTask extends AbstractProgressAsyncTask<BookItem, Integer, ContentDeleteAsyncTask.ContentDeleteResult>
{	
	
	/*****************************************************
	* public クラス
	*****************************************************/
	public static class ContentDeleteResult
	{
		private int _result;
		private BookItem _book;
	
		public ContentDeleteResult( int result, BookItem book )
		{
			_result = result;
			_book = book;
		}
		
		public BookItem getBook()
		{
			return _book;
		}
	
		public int getResult()
		{
			return _result;
		}
	}
	
	//------------------------------------------------------
	// private フィールド
	//------------------------------------------------------
	private WeakReference<Context> _contextWeakReference;		///<コンテキスト
	private OnContentDeleteListener _listener = null;			///<電子書籍削除非同期処理完了リスナ
	/**
	 * One controller is created per task; release is invoked on the class, not on this instance.
	 */
	private ContentDeleteController _contentDeleteController = new ContentDeleteController();
	private ContentDeleteDialogHandler _contentDeleteDialogHandler;
	
	/*****************************************************
	* コンストラクタ
	*****************************************************/
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param listener リスナー
	 */
	public ContentDeleteAsyncTask( Context context, OnContentDeleteListener listener, ContentDeleteDialogHandler contentDeleteDialogHandler )
	{
		_contextWeakReference = new WeakReference<Context>( context );
		_listener = listener;
		_contentDeleteDialogHandler = contentDeleteDialogHandler;
	}
	
	@Override
	public ContentDeleteResult doInBackground( BookItem... params )
	{
		final Context context = _contextWeakReference.get();
		// With a collected context, the result is null; onPostExecute still dismisses the spinner
		// but skips the listener.
		if ( context == null ) { return null; }

		BookItem content = params[ 0 ];
		int result;
		if ( content == null )
		{
			// A null book is not passed to the controller; this fixed code is reported along with
			// the null book.
			result = -1877606143;
		}
		else
		{
			ArrayList<BookItem> selectedItems = new ArrayList<BookItem>();
			// The controller takes a list, so the single book is wrapped.
			selectedItems.add( content );
			try
			{
				result = _contentDeleteController.deleteContents( context, selectedItems, ContentDeleteController.DeleteTarget.DEVICE, _contentDeleteDialogHandler ).result;
			}
			catch ( InterruptedException e )
			{
				// an interrupted deletion is a cancel
				result = 0;
			}
			catch ( DataAccessException e )
			{
				// The exception's own code becomes the result reported to the listener.
				result = e.code;
			}
		}
		// The book is returned even on failure, so the listener knows which item the code refers
		// to.
		return new ContentDeleteResult( result, content );
	}
	
	@Override
	public void onCancelled()
	{
		// Cancellation cleans up the same way as completion but never calls the listener.
		dismissProgressSpinner( _contextWeakReference.get() );
		if ( _contentDeleteController != null )
		{
			ContentDeleteController.release();
		}
	}
	
	@Override
	public void onPostExecute( ContentDeleteResult result )
	{
		dismissProgressSpinner( _contextWeakReference.get() );
		if ( _contentDeleteController != null )
		{
			ContentDeleteController.release();
		}
		
		// A null result, from a collected context, produces no callback.
		if ( _listener != null && result != null )
		{
			_listener.onCompleteContentDelete( result.getResult(), result.getBook() );
		}
	}
	
	@Override
	public void onPreExecute()
	{
		showProgressSpinner( _contextWeakReference.get() );
	}
	
	/*****************************************************
	* リスナ
	*****************************************************/
	/**
	 * 電子書籍削除非同期処理完了リスナ
	 * ContentDeleteAsyncTaskの完了時のコールバック先です。
	 * */
	public static interface OnContentDeleteListener
	{
		/**
		 * 電子書籍削除非同期処理完了リスナ
		 * @param result コンテンツ削除結果
		 * @param content 処理対象とした電子書籍
		 */
		public void onCompleteContentDelete( int result, BookItem content );
	}
	
}
