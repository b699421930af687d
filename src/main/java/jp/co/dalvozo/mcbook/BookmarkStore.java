/*
 * Reads and writes bookmarks and last-read positions through two stores. One is the shelf records
 * reached via BookshelfStore. The other is a local SQLite table named bookmarks, where type 1 rows
 * are bookmarks and type 0 rows are last positions. loadBookmarks first calls migrateBookmarkPages
 * to rewrite page numbers in MCBook-tagged records as percentages. It then turns each record into
 * a Bookmark and re-saves any record not tagged MCBook. Stored dates come back as strings and are
 * parsed with PositionFormatter's second and timestamp formats.
 */
package jp.co.dalvozo.mcbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import jp.co.dalvozo.mcbook.preferences.Bookmark;

import unnamed.BaseItem;
import unnamed.BookmarkRecord;
import unnamed.BookDatabaseHelper;
import unnamed.BookmarkDatabase;
import unnamed.BookmarkSync;
import unnamed.BookshelfStore;
import unnamed.DatabaseUtils;
import unnamed.DataAccessException;
import unnamed.ErrorReporter;
import unnamed.LabeledCount;
import unnamed.TextItem;
import unnamed.VolumeRecord;

public final class BookmarkStore 
{
	/** the index in Bookmark.colorValues of the colour the next bookmark gets; -1 until known */
	public static int lastColorIndex = -1;
	
	/**
	 * Returns the bookmarks of the content at path, sorted by BookmarkOrderComparator, or an empty
	 * list when the store returns null. migrateBookmarkPages may replace entries of
	 * loadedBookmarks before they are converted here.
	 */
	public static ArrayList loadBookmarks(Context activity, String path, String volume, String format, int maxPage, boolean direct)
	{
        BookshelfStore adapter = new BookshelfStore(activity);
        adapter.setContent(path);
		
		ArrayList bookmarks = new ArrayList();
		ArrayList convertedList = new ArrayList();
        ArrayList<BookmarkRecord> loadedBookmarks = adapter.loadBookmarks();
        
        if (loadedBookmarks != null) {
        	// MCBookで登録したブックマークのページ番号をポジションに変換
    		migrateBookmarkPages(loadedBookmarks, activity, path, maxPage, direct);

    		for (int i = 0; i < loadedBookmarks.size(); i++) {
    			BookmarkRecord bookmarkEntry = loadedBookmarks.get(i);
    			Bookmark bookmark;
    			
    			if (bookmarkEntry != null) {
    				try {
    					bookmark = new Bookmark();
    					int position = 0;
    					try {
    						// Text that cannot be parsed leaves position at 0 rather than dropping
    						// the bookmark.
    						position = Integer.parseInt(bookmarkEntry.data.text);
    					} catch (Exception ex) {
    					}
    					bookmark.position = position;
    					bookmark.percentPosition = bookmarkEntry.getPercent();
    					bookmark.color = bookmarkEntry.data.position;
    					bookmark.label = Bookmark.copyString("");
    					// A date that fails to parse throws into the outer catch, which nulls the
    					// bookmark so it is silently skipped.
    					bookmark.updateDate = Bookmark.copyDate(PositionFormatter.secondFormat.parse(bookmarkEntry.data.updateDate));
    					bookmark.registrationDate = Bookmark.copyDate(PositionFormatter.timestampFormat.parse(bookmarkEntry.data.inputDate));
    				} catch (Exception ex) {
    					bookmark = null;
    				}
    			} else {
    				bookmark = null;
    			}
    			
    			if (bookmark != null) {
                	// 独自拡張のbookmarkかどうかを判別
    				bookmarks.add(bookmark);
                	// Records without the MCBook tag are still returned, and are also queued for
                	// re-registration below.
                	if (!TextUtils.equals(bookmarkEntry.data.contentType, "MCBook")) {
                		convertedList.add(bookmark);
                	}
    			}
    		}
        	
    	   // 判別できなかったbookmarkをMCBookのbookmarkとして登録し直す
    	   for (int j = 0; j < convertedList.size(); j++) {
    		   Bookmark bookmark = (Bookmark)convertedList.get(j);
    		   // Converted bookmarks lose their position (-1), so they now sort by
    		   // percentPosition, and they get the fixed colour. Delete must come before save,
    		   // because deleteBookmark matches on the old registrationDate, which saveBookmark
    		   // then replaces with the new record's dates.
    		   bookmark.position = -1;
       	       bookmark.color = 16525609;
       	       BookmarkStore.deleteBookmark(activity, path, volume, format, bookmark);
       	       BookmarkStore.saveBookmark(activity, path, volume, format, bookmark);
    	   }

    	   // ブックマークを位置順でソート
    	   Collections.sort(bookmarks, new BookmarkOrderComparator());
        }
		
		return bookmarks;
	}
	
	/**
	 * Removes the bookmark's type 1 row from the local table, matched by content id (id), sub
	 * content id (format) and exact registration time. It then looks for the shelf record whose
	 * input date equals the bookmark's registration date and passes it to adapter.updateBookmark.
	 * If no record matches, only the local row is gone.
	 */
	public static void deleteBookmark(Context context, String path, String id, String format, Bookmark bookmark)
	{
        BookshelfStore adapter = new BookshelfStore(context);
        adapter.setContent(path);
        
		long registrationTime = Bookmark.copyDate(bookmark.registrationDate).getTime();
		// Type and registration time are formatted into the clause with %d, while the two ids are
		// bound as arguments. For example, a registration time of 1000 ms yields
		// "_registration_date = 1000".
		String where = String.format("%s = ? AND %s = ? AND %s = %d AND %s = %d", 
				"_content_id",
				"_sub_content_id",
				"type", 1,
        		"_registration_date", registrationTime);
        // The static database field is read only after getInstance(context) has been called.
        BookmarkDatabase.getInstance(context);
        SQLiteDatabase database = BookmarkDatabase.database;
		BookmarkRecord target = null;
        database.delete("bookmarks", where, new String[] { String.valueOf(id), String.valueOf(format) });
        
        BookshelfStore adapter2 = new BookshelfStore(context);
        adapter2.setContent(path);
        ArrayList<BookmarkRecord> loadedBookmarks = adapter2.loadBookmarks();
        if (loadedBookmarks != null) {
        	for (int i = 0; i < loadedBookmarks.size(); i++) {
        		BookmarkRecord b = loadedBookmarks.get(i);
        		try {
        			// Records whose input date cannot be parsed are skipped by the empty catch, so
        			// the loop keeps looking.
        			if (PositionFormatter.timestampFormat.parse(b.data.inputDate).equals(Bookmark.copyDate(bookmark.registrationDate))) {
        				target = b;
        				break;
        			}
        		} catch (Exception ex) {
        		}
        	}
        }
        
        if (target == null) {
        	return;
        }
        
        adapter.updateBookmark(target);
	}
	
	/**
	 * Adds the bookmark as a row (type 1) of the viewer's own bookmarks table, registered now.
	 */
	public static void addBookmark(Context context, String contentId, String subContentId, Bookmark bookmark)
	{
		Date now = new Date();
		ContentValues values = new ContentValues();
		values.put("_content_id", contentId);
		values.put("_sub_content_id", subContentId);
		values.put("type", 1);
		values.put("_position", bookmark.position);
		values.put("_label", bookmark.label);
		values.put("_color", bookmark.color);
		values.put("_update_date", now.getTime());
		values.put("_registration_date", now.getTime());
		values.put("_viewer_version", bookmark.viewerVersion);
		BookmarkDatabase.getInstance(context);
		BookmarkDatabase.database.insert("bookmarks", null, values);
		// The bookmark gets the same instant that was written to both date columns. This lets
		// deleteBookmark later match its row by registration time.
		bookmark.updateDate = Bookmark.copyDate(now);
		bookmark.registrationDate = Bookmark.copyDate(now);
	}

	/**
	 * Deletes the viewer's own bookmark rows (type 1) of contentId, and its last-position row (type
	 * 0) too when lastPosition is set.
	 */
	public static void removeAll(Context context, String contentId, boolean lastPosition)
	{
        BookmarkDatabase.getInstance(context);
        if (lastPosition) {
        	// Without the type filter, every row of the content is deleted, type 0 included.
        	BookmarkDatabase.database.delete("bookmarks", "_content_id = ?", new String[] { String.valueOf(contentId) });
        } else {
        	BookmarkDatabase.database.delete("bookmarks", "_content_id = ? AND type = ?", new String[] { String.valueOf(contentId), "1" });
        }
	}

	/**
	 * Deletes the local type 0 row for id, then writes a shelf volume record with data "0" and
	 * percent 0, tagged MCBook. Returns whether updateVolume gave back a non-null result.
	 */
	public static boolean saveLastPosition(Context activity, String path, String id)
	{
        BookshelfStore adapter = new BookshelfStore(activity);
        adapter.setContent(path);
        
		// Only the content id is bound. Type 0 is formatted directly into the clause.
		String where = String.format("%s = ? AND %s = %d", 
				"_content_id",
				"type", Integer.valueOf(0));
        BookmarkDatabase.getInstance(activity);
        BookmarkDatabase.database.delete("bookmarks", where, new String[] { String.valueOf(id) });
        
    	VolumeRecord request = new VolumeRecord();
    	LabeledCount item = request.label;
    	request.setData("0");
    	request.setPercent(0);
    	item.contentType = "MCBook";
    	
    	return adapter.updateVolume(request) != null;
	}
	
	/**
	 * Replaces the last-position row (type 0) of the viewer's own bookmarks table with the
	 * bookmark's position and viewer version, registered now.
	 */
	public static void saveLastPosition(Context context, String contentId, String subContentId, Bookmark bookmark)
	{
		BookmarkDatabase.getInstance(context);
		// Deleting before inserting replaces any earlier type 0 row for the content instead of
		// adding a second one.
		BookmarkDatabase.database.delete("bookmarks", "_content_id = ? AND type = ?", new String[] { String.valueOf(contentId), "0" });
		Date now = new Date();
		ContentValues values = new ContentValues();
		values.put("_content_id", contentId);
		values.put("_sub_content_id", subContentId);
		values.put("type", 0);
		values.put("_position", bookmark.position);
		values.put("_update_date", now.getTime());
		values.put("_registration_date", now.getTime());
		values.put("_viewer_version", bookmark.viewerVersion);
		BookmarkDatabase.database.insert("bookmarks", null, values);
	}

	/**
	 * Writes the bookmark to the shelf store after BookmarkSync.deleteExistBookmark has run. The
	 * record's text is the position as a decimal string, its percent is percentPosition, and its
	 * data.position holds the colour, which loadBookmarks reads back as color. When the insert
	 * returns a record, the bookmark's dates are replaced by the parsed stored ones. A parse
	 * failure leaves the old dates in place.
	 */
	public static void saveBookmark(Context context, String path, String id, String format, Bookmark bookmark)
	{
        BookshelfStore adapter = new BookshelfStore(context);
        adapter.setContent(path);

        BookmarkSync.deleteExistBookmark(context, id, format, bookmark);

		BookmarkRecord target = new BookmarkRecord();
		// A position of -1 is stored as "-1", which migrateBookmarkPages later skips as a negative
		// page.
		String text = String.valueOf(bookmark.position);
		TextItem item = target.data;
    	item.text = text;
    	target.setPercent(bookmark.percentPosition);
    	item.position = bookmark.color;
    	item.contentType = "MCBook";
    	
    	BookmarkRecord newEntry = adapter.insertBookmark(target);
    	
    	if (newEntry != null) {
	    	try {
	    		BaseItem saved = newEntry.data;
	    		bookmark.updateDate = Bookmark.copyDate(PositionFormatter.secondFormat.parse(saved.updateDate));
	    		bookmark.registrationDate = Bookmark.copyDate(PositionFormatter.timestampFormat.parse(saved.inputDate));
	    	} catch (ParseException ex) {
	    	}
    	}
	}

	/**
	 * Turns the shelf volume record into a Bookmark with the fixed colour and an empty label.
	 * Returns null when there is no record or a date cannot be parsed. Position defaults to 0 when
	 * the data is not a number, and is set to -1 when the record is not tagged MCBook.
	 */
	public static Bookmark loadLastPosition(Activity context, String path)
	{
        BookshelfStore adapter = new BookshelfStore(context);
        adapter.setContent(path);

    	VolumeRecord sharedBookmark = adapter.loadVolume();
		Bookmark lastBookmark = null;
    	if (sharedBookmark == null) {
    		return null;
    	}

    	try {
    		Bookmark bookmark = new Bookmark();
    		int position = 0;
    		try {
    			position = Integer.parseInt(sharedBookmark.getData());
    		} catch (Exception ex) {
    		}
			bookmark.position = position;
			bookmark.percentPosition = sharedBookmark.getPercent();
			bookmark.color = 16525609;
			bookmark.label = Bookmark.copyString("");
			bookmark.updateDate = Bookmark.copyDate(PositionFormatter.secondFormat.parse(sharedBookmark.label.updateDate));
			bookmark.registrationDate = Bookmark.copyDate(PositionFormatter.timestampFormat.parse(sharedBookmark.label.inputDate));
			lastBookmark = bookmark;
		} catch (Exception ex) {
		}
		
		if (lastBookmark != null && !TextUtils.equals(sharedBookmark.label.contentType, "MCBook")) {
			lastBookmark.position = -1;
		}
	    
		return lastBookmark;
	}
	
	// MCBookで登録したブックマークのページ番号をポジションに変換し、dbを直接更新する
	public static int migrateBookmarkPages(ArrayList<BookmarkRecord> loadedBookmarks, Context context, String path, int maxPage, boolean direct)
	{
        BookshelfStore adapter = new BookshelfStore(context);
        adapter.setContent(path);
		int size = loadedBookmarks.size();
		int migrateCount = 0;
	
		for (int i = 0; i < size; i++)
		{
			BookmarkRecord bookmarkEntry = loadedBookmarks.get(i);
			if (bookmarkEntry == null) {
				continue;
			}
			
			// MCBookにより登録したブックマークのみ処理
			TextItem item = bookmarkEntry.data;
			if (!TextUtils.equals(item.contentType, "MCBook")) {
				continue;
			}
		
			int page = 0;
			try {
				page = Integer.parseInt(item.text);
			} catch (Exception ex) {
			}
			
			// Negative text, such as the -1 written for unpositioned bookmarks, is never migrated.
			if (page < 0) {
				continue;
			}
			
		    // Migration runs for every entry when direct is set, and otherwise only for pages
		    // above 21474836. The new value is calculatePercent(page, maxPage) cast to int. An
		    // entry already holding that percent is left alone and not counted.
		    if (direct || page > 21474836)
		    {
		    	int position = (int)PositionFormatter.calculatePercent(page, maxPage);
			    if (bookmarkEntry.getPercent() == position) {
			    	continue;
			    }
				
			    // The percent is changed on the list's own record before the write. If the write
			    // fails, the entry keeps the new percent but is neither replaced nor counted.
			    bookmarkEntry.setPercent(position);

			    // dbを直接更新
			    Context adapterContext = adapter.context;
			    SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(adapterContext);
			    BookmarkRecord updated = null;
			    SQLiteDatabase database = null;
			    try {
			    	database = helper.getWritableDatabase();
			    	DatabaseUtils.beginTransaction(database);
			    	BookmarkRecord result = BookmarkRecord.update(database, adapter.contentInfo, bookmarkEntry);
			    	DatabaseUtils.setTransactionSuccessful(database);
			    	updated = result;
			    } catch (Throwable ex) {
			    	// A failure is reported with the exception's error code when it is a
			    	// DataAccessException, and with a fixed code otherwise. The loop then
			    	// continues with the next entry.
			    	ErrorReporter.reportErrorCode(adapterContext, ex instanceof DataAccessException ? ((DataAccessException) ex).errorCode : -1869609469, (String) adapter.contentInfo.second);
			    } finally {
			    	DatabaseUtils.endTransaction(database);
			    }
			    
			    if (updated != null) {
			    	loadedBookmarks.set(i, updated);
			    	migrateCount++;
			    }
		    }
		}

		return migrateCount;
	}
}
