/*
 * Process-wide singleton list of bookmarks that also resets the shared bookmark color cursor when
 * it is created or re-initiated. Bookmarks added by offset and page take the next color from that
 * cursor, while fully specified bookmarks keep the color they are given.
 */
package jp.co.gartevex.ttt.luna;

import java.util.ArrayList;

import unnamed.ErrorLogger;

public class TTTBookmarkContainer {
	private static TTTBookmarkContainer instance = null;

	private ArrayList<TTTBookmark> bookmarks = new ArrayList<TTTBookmark>();

	private TTTBookmarkContainer(int a_currentItemSize) {

		//新規データ追加分への反映
		TTTBookmark.initiateNextIconColor( TTTBookmark.ICON_COLOR_ID_END );
	}

	/**
	 * Once the instance exists it is returned as is, whatever size is passed. releaseInstance lets
	 * the next call build a new instance, which resets the colors.
	 */
	public static TTTBookmarkContainer getInstance(int a_currentItemSize) {
		if( instance != null ){
			return instance;
		}
		instance = new TTTBookmarkContainer( a_currentItemSize );
		return instance;
	}

	public static void releaseInstance() {
		instance = null;
	}

	public void initiate() {
		bookmarks.clear();
		TTTBookmark.initiateNextIconColor( TTTBookmark.ICON_COLOR_ID_END );//初めからやるので、初期値化。
	}

	public void addBookmark(int bookmarkOffset, int bookmarkPage) {
		// Advances the shared cursor, so the first bookmark after a reset is pink.
		bookmarks.add(new TTTBookmark(bookmarkOffset, bookmarkPage, TTTBookmark.getColor( TTTBookmark.getNextIconColorID() ) ) );
	}

	public void addBookmark(int a_offset, int a_comicPage, String date, int BookmarkColor, int a_corresponding_index_at_SyncModule, boolean a_contentCompatibility ) {
		bookmarks.add(new TTTBookmark(a_offset, a_comicPage, date, BookmarkColor, a_corresponding_index_at_SyncModule, a_contentCompatibility ) );
	}

	public void removeBookmark(int bookmarkIndex){
		// Removing an entry shifts later indices down and does not rewind the color cursor.
		bookmarks.remove(bookmarkIndex);
	}

	public void setCurrentIconColor(int CurrentItemSize){
		//同期の場合には、残ってるブックマークの数が問題ではなく、直前の拾ったブックマークがどの色であったかの方が問題。
		//大元の象徴が一巡しているかいないかで、処理が変わる。カラーの色番号を引数にして、渡す
		TTTBookmark.initiateNextIconColor( CurrentItemSize );
	}

	public TTTBookmark get(int position) {
		return bookmarks.get(position);
	}

	public int size() {
		return bookmarks.size();
	}

	public TTTBookmark getLastItem() {
		return (TTTBookmark) ErrorLogger.getFromEnd(1, bookmarks);
	}
}
