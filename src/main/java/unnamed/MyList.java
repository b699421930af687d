package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One my-list as the shelf screens hold it: its MYLIST_TBL row, the number of books on it and a
 * summary (the cover of its newest book), and the title typed for a rename.
 */
public final class MyList implements Serializable, Cloneable {
	public MyListInfo info = new MyListInfo();
	public int bookCount;
	public String thumbnailPath = "";
	public String newTitle = "";

	public MyList() {
	}

	/** a my-list of the shelf from its MYLIST_TBL row */
	public MyList(MyListInfo info) {
		this.info = info;
	}

	@Override
	public MyList clone() {
		try {
			return (MyList) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** the signed-in user's my-lists that are not deleted, in their sort order; empty when they can't be read */
	public static ArrayList<MyList> listMyLists(Context context) {
		ArrayList<MyList> lists = new ArrayList<>();
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getReadableDatabase();
		ArrayList<MyListInfo> rows = new TableAccessor(db, 2).findActiveMyLists(AppSettings.getInstance(context).userId);
		if (rows != null) {
			for (MyListInfo row : rows) {
				lists.add(new MyList(row));
			}
		}
		return lists;
	}

	/* 本をマイリストに追加する。失敗時は0以外を返す。 */
	public int addBook(Context context, BookItem book) {
		int result = -1874394623;
		SQLiteDatabase writable = null;
		try {
			writable = BookDatabaseHelper.getInstance(context).getWritableDatabase();
			DatabaseUtils.beginTransaction(writable);
			ReadingStateTable table = new ReadingStateTable(writable, 0);
			BookMyListRelation relation = table.findRelation(info.inputDate, book.getBookId(), book.getContentId());
			boolean isNew = relation == null;
			if (isNew) {
				relation = new BookMyListRelation();
				relation.inputDate = info.inputDate;
				relation.userId = book.getBookId();
				relation.bookId = book.getContentId();
			}
			relation.deleteFlag = 0;
			relation.contentInputDate = KindedJsonParser.currentDateString();
			relation.syncDate = "";
			if (isNew)
				table.insertRelation(relation);
			else
				table.updateRelation(relation);
			DatabaseUtils.setTransactionSuccessful(writable);
			result = 0;
		} catch (Throwable ex) {
		} finally {
			DatabaseUtils.endTransaction(writable);
		}
		return result;
	}

	/* 本をマイリストから外す。失敗時は0以外を返す。 */
	public int removeBook(Context context, BookItem book) {
		int result = -1874394623;
		SQLiteDatabase writable = null;
		try {
			writable = BookDatabaseHelper.getInstance(context).getWritableDatabase();
			DatabaseUtils.beginTransaction(writable);
			new ReadingStateTable(writable, 0).markDeleted(info.inputDate, book.getBookId(), book.getContentId());
			DatabaseUtils.setTransactionSuccessful(writable);
			result = 0;
		} catch (Throwable ex) {
		} finally {
			DatabaseUtils.endTransaction(writable);
		}
		return result;
	}
}
