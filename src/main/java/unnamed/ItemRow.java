package unnamed;

import android.database.sqlite.SQLiteDatabase;

/** A BOOK_MYLIST_REL_TBL row (a book on a my-list) as the my-list sync reads and writes it. */
public final class ItemRow {
    public final BookMyListRelation relation;

    public ItemRow() {
        this(new BookMyListRelation());
    }

    public ItemRow(BookMyListRelation relation) {
        this.relation = relation;
    }

    /** removes every book of the user's list */
    public static void deleteItems(SQLiteDatabase db, String listId, String userId) {
        new ReadingStateTable(db, 0).deleteRows(listId, userId);
    }

    /** stores the book as removed from the list, with the row's sync date */
    public static void markDeleted(SQLiteDatabase db, AppSettings user, ItemRow row) {
        row.relation.deleteFlag = 1;
        update(db, user, row);
    }

    /** writes the row's delete flag and sync date into the stored row of the user, keeping its other columns */
    public static void update(SQLiteDatabase db, AppSettings user, ItemRow row) {
        ReadingStateTable table = new ReadingStateTable(db, 0);
        BookMyListRelation stored = table.findRelation(row.relation.inputDate, user.userId, row.relation.bookId);
        if (stored == null) {
            return;
        }
        stored.deleteFlag = row.relation.deleteFlag;
        stored.syncDate = row.relation.syncDate;
        table.updateRelation(stored);
    }
}
