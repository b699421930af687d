/*
 * Deletes a list of books from the device in one controller call on a background thread. A
 * progress spinner is shown before the call and dismissed afterward. The controller is released on
 * both completion and cancellation. On success, the listener receives the controller's result code
 * and its deleted-book list. A DataAccessException reports its code with an empty list, while an
 * interruption or a collected context returns null, and then no callback is made.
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
public class ContentListDeleteAsyncTask extends AbstractProgressAsyncTask<ArrayList<BookItem>, Void, ContentListDeleteAsyncTask.ContentListDeleteResult>
{	
	
	/*****************************************************
	* public クラス
	*****************************************************/
	public static class ContentListDeleteResult
	{
		private int _result;
		private ArrayList<BookItem> _bookList;
	
		public ContentListDeleteResult( int result, ArrayList<BookItem> bookList )
		{
			_result = result;
			_bookList = bookList;
		}
		
		public ArrayList<BookItem> getBookList()
		{
			return _bookList;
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
	private OnContentListDeleteListener _listener = null;			///<電子書籍削除非同期処理完了リスナ
	private ContentDeleteController _contentDeleteController = new ContentDeleteController();
	/**
	 * Passed unchanged to every deleteContents call.
	 */
	private final ContentDeleteDialogHandler _contentDeleteDialogHandler;
	
	/*****************************************************
	* コンストラクタ
	*****************************************************/
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param listener リスナー
	 */
	public ContentListDeleteAsyncTask( Context context, OnContentListDeleteListener listener, ContentDeleteDialogHandler contentDeleteDialogHandler )
	{
		_contextWeakReference = new WeakReference<Context>( context );
		_listener = listener;
		_contentDeleteDialogHandler = contentDeleteDialogHandler;
	}
	
	@Override
	public ContentListDeleteResult doInBackground( ArrayList<BookItem>... params )
	{
		final Context context = _contextWeakReference.get();
		// Returning null here means onPostExecute only cleans up and does not notify the listener.
		if ( context == null ) { return null; }

		// ArrayList.clone is a shallow copy: the controller gets its own list, but the BookItem
		// objects are shared with the caller.
		ArrayList<BookItem> selected_content = ( ArrayList<BookItem> ) params[ 0 ].clone();
		final ContentDeleteController.DeleteResult result;
		try
		{
			result = _contentDeleteController.deleteContents( context, selected_content, ContentDeleteController.DeleteTarget.DEVICE, _contentDeleteDialogHandler );
		}
		catch ( InterruptedException e )
		{
			// an interrupted deletion is a cancel: nothing is reported
			return null;
		}
		catch ( DataAccessException e )
		{
			// An empty list is reported with the error code, so the listener never receives null
			// contents.
			return new ContentListDeleteResult( e.code, new ArrayList<BookItem>() );
		}

		// The listener receives the controller's list of books it deleted, not the caller's input
		// list.
		return new ContentListDeleteResult( result.result, result.deleteBookList );
	}
	
	@Override
	public void onCancelled()
	{
		dismissProgressSpinner( _contextWeakReference.get() );
		if ( _contentDeleteController != null )
		{
			// release is static and is called on the class.
			ContentDeleteController.release();
		}
	}
	
	@Override
	public void onPostExecute( ContentListDeleteResult result )
	{
		dismissProgressSpinner( _contextWeakReference.get() );
		if ( _contentDeleteController != null )
		{
			ContentDeleteController.release();
		}

		// Both a null result and a null listener suppress the callback; the spinner has already
		// been dismissed above.
		if ( _listener != null && result != null )
		{
			_listener.onCompleteContentListDelete( result.getResult() , result.getBookList());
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
	 * ContentListDeleteAsyncTaskの完了時のコールバック先です。
	 * */
	public static interface OnContentListDeleteListener
	{
		/**
		 * 電子書籍削除非同期処理完了リスナ
		 * @param result コンテンツ削除結果
		 * @param contents 処理対象とした電子書籍
		 */
		public void onCompleteContentListDelete( int result, ArrayList<BookItem> contents );
	}
	
}
