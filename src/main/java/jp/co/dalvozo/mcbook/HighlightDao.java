/*
 * Stores reader highlights both in the markers table and as bookshelf Mark entries of type
 * "MCBook", and keeps the static highlights list as an in-memory copy of those marks. The field
 * mapping is fixed: start and end positions go as text into name and author, the percent into the
 * numeric id, comment into isbn, highlighted text into publisher and color into pageCount. A
 * highlight is identified by its registration date, matched to a mark's inputDate at millisecond
 * precision and written as epoch milliseconds into SQL filters. Each method first points a new
 * BookshelfStore at the content.
 */
package jp.co.dalvozo.mcbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import jp.co.dalvozo.mcbook.preferences.Highlighter;

import unnamed.BaseItem;
import unnamed.BookDatabaseHelper;
import unnamed.BookmarkDatabase;
import unnamed.BookshelfStore;
import unnamed.DataAccessException;
import unnamed.DatabaseUtils;
import unnamed.EntryRecord;
import unnamed.ErrorReporter;
import unnamed.Mark;
import unnamed.MarkerStore;

public final class HighlightDao {
    /**
     * Stays null until something assigns a list. While it is null, add, update and delete change
     * only storage and skip the cache.
     */
    public static ArrayList<Mark> highlights;

    public static boolean addHighlight(Context context, String str, String contentId, String subContentId, Highlighter highlighter) {
        BookshelfStore bookshelfStore = new BookshelfStore(context);
        bookshelfStore.setContent(str);
        // The markers row is saved before the mark is inserted, so a failed insert returns false
        // with the marker already stored.
        MarkerStore.save(context, contentId, subContentId, highlighter);
        Mark mark = new Mark();
        String valueOf = String.valueOf(highlighter.startPosition);
        EntryRecord entryRecord = mark.data;
        entryRecord.name = valueOf;
        entryRecord.author = String.valueOf(highlighter.endPosition);
        mark.setNumericId(highlighter.percentPosition);
        entryRecord.isbn = Highlighter.copyString(highlighter.comment);
        entryRecord.publisher = Highlighter.copyString(highlighter.text);
        entryRecord.pageCount = highlighter.color;
        entryRecord.contentType = "MCBook";
        Mark insertEntry = bookshelfStore.insertEntry(mark);
        if (insertEntry == null) {
            return false;
        }
        try {
            BaseItem baseItem = insertEntry.data;
            // Dates are read back from the stored mark: the update date at second precision and
            // the registration date with milliseconds. A parse failure leaves the highlighter's
            // old dates in place.
            highlighter.updateDate = Highlighter.copyDate(PositionFormatter.secondFormat.parse(baseItem.updateDate));
            highlighter.registrationDate = Highlighter.copyDate(PositionFormatter.timestampFormat.parse(baseItem.inputDate));
        } catch (ParseException e) {
        }
        if (highlights != null) {
            highlights.add(insertEntry);
            return true;
        }
        return true;
    }

    public static boolean updateHighlight(Context context, String str, String contentId, String subContentId, Highlighter highlighter) {
        BookshelfStore bookshelfStore = new BookshelfStore(context);
        bookshelfStore.setContent(str);
        ContentValues values = new ContentValues();
        values.put("_content_id", contentId);
        values.put("_sub_content_id", subContentId);
        values.put("_start_position", Integer.valueOf(highlighter.startPosition));
        values.put("_end_position", Integer.valueOf(highlighter.endPosition));
        values.put("_color", Integer.valueOf(highlighter.color));
        values.put("_text", Highlighter.copyString(highlighter.text));
        values.put("_comment", Highlighter.copyString(highlighter.comment));
        values.put("_nickname", Highlighter.copyString(highlighter.nickName));
        values.put("_share_flag", Integer.valueOf(highlighter.shareFlag));
        // The update date is always the current time, not a value taken from the highlighter.
        values.put("_update_date", Long.valueOf(new Date().getTime()));
        values.put("_viewer_version", Integer.valueOf(highlighter.viewerVersion));
        // Content and sub-content ids are bound as arguments, while the registration date is
        // formatted into the clause as epoch milliseconds; for example, a date of 1000 ms gives
        // "_registration_date = 1000".
        String where = String.format("%s = ? AND %s = ? AND %s = %d", "_content_id", "_sub_content_id",
                "_registration_date", Long.valueOf(Highlighter.copyDate(highlighter.registrationDate).getTime()));
        BookmarkDatabase.getInstance(context);
        BookmarkDatabase.database.update("markers", values, where, new String[]{String.valueOf(contentId), String.valueOf(subContentId)});
        // The cached mark is rewritten with the same mapping as addHighlight and passed to the
        // store. The method returns true only when a cached match exists and the store returns a
        // mark, which then replaces the old one in highlights. The markers row is updated even
        // when it returns false.
        Mark findHighlight = findHighlight(context, str, highlighter);
        if (findHighlight != null) {
            EntryRecord entryRecord = findHighlight.data;
            entryRecord.name = String.valueOf(highlighter.startPosition);
            entryRecord.author = String.valueOf(highlighter.endPosition);
            findHighlight.setNumericId(highlighter.percentPosition);
            entryRecord.isbn = Highlighter.copyString(highlighter.comment);
            entryRecord.publisher = Highlighter.copyString(highlighter.text);
            entryRecord.pageCount = highlighter.color;
            entryRecord.contentType = "MCBook";
            Mark updateEntry = bookshelfStore.removeEntry(findHighlight);
            if (updateEntry != null) {
                try {
                    BaseItem baseItem = updateEntry.data;
                    highlighter.updateDate = Highlighter.copyDate(PositionFormatter.secondFormat.parse(baseItem.updateDate));
                    highlighter.registrationDate = Highlighter.copyDate(PositionFormatter.timestampFormat.parse(baseItem.inputDate));
                } catch (ParseException e) {
                }
                if (highlights != null) {
                    highlights.remove(findHighlight);
                    highlights.add(updateEntry);
                }
                return true;
            }
        }
        return false;
    }

    // Looks up the cached highlight by its registration date.
    public static Mark findHighlight(Context context, String str, Highlighter highlighter) {
        new BookshelfStore(context).setContent(str);
        ArrayList<Mark> list = highlights;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Mark mark = highlights.get(i);
                try {
                    // Each inputDate is parsed with the millisecond format and compared with the
                    // registration date. Entries whose date fails to parse are skipped, the first
                    // match wins, and a null cache gives null.
                    if (PositionFormatter.timestampFormat.parse(mark.data.inputDate).equals(Highlighter.copyDate(highlighter.registrationDate))) {
                        return mark;
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Builds a Highlighter from a mark by reversing the field mapping. A non-numeric name or
     * author becomes position 0, while any other failure, such as an unparsable date, makes the
     * whole result null.
     */
    public static Highlighter toHighlighter(Mark mark) {
        Highlighter highlighter;
        try {
            highlighter = new Highlighter();
            String name = mark.data.name;
            int endPosition = 0;
            int startPosition = 0;
            try {
                startPosition = Integer.parseInt(name);
            } catch (Exception e) {
            }
            highlighter.startPosition = startPosition;
            String author = mark.data.author;
            try {
                endPosition = Integer.parseInt(author);
            } catch (Exception e) {
            }
            highlighter.endPosition = endPosition;
            highlighter.percentPosition = mark.getNumericId();
            highlighter.setColor(mark.data.pageCount);
            highlighter.text = Highlighter.copyString(mark.data.publisher);
            highlighter.comment = Highlighter.copyString(mark.data.isbn);
            highlighter.updateDate = Highlighter.copyDate(PositionFormatter.secondFormat.parse(mark.data.updateDate));
            highlighter.registrationDate = Highlighter.copyDate(PositionFormatter.timestampFormat.parse(mark.data.inputDate));
        } catch (Exception e) {
            highlighter = null;
        }
        return highlighter;
    }

    /**
     * Loads every mark for the content inside a transaction. For each MCBook mark whose positions
     * are not negative, it replaces the stored text with the text the session returns for that
     * range and argument i, then passes the mark to the store's removeEntry. Returns how many
     * marks were processed, or -1 when loading failed and the error code was reported.
     */
    public static int convertPositions(Context context, String str, MeclSession meclSession, int i) {
        ArrayList<Mark> listByMarker = null;
        BookshelfStore bookshelfStore = new BookshelfStore(context);
        bookshelfStore.setContent(str);
        SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = bookDatabaseHelper.getWritableDatabase();
            DatabaseUtils.beginTransaction(sQLiteDatabase);
            ArrayList<Mark> loaded = Mark.listByMarker(sQLiteDatabase, bookshelfStore.contentInfo);
            DatabaseUtils.setTransactionSuccessful(sQLiteDatabase);
            listByMarker = loaded;
        } catch (Throwable th) {
            ErrorReporter.reportErrorCode(context, -1869606909, (String) bookshelfStore.contentInfo.second);
        } finally {
            DatabaseUtils.endTransaction(sQLiteDatabase);
        }
        if (listByMarker == null) {
            return -1;
        }
        int size = listByMarker.size();
        int convertedCount = 0;
        for (int index = 0; index < size; index++) {
            Mark mark = listByMarker.get(index);
            if (mark != null) {
                EntryRecord entryRecord = mark.data;
                Highlighter highlighter = toHighlighter(mark);
                // toHighlighter has already turned unparsable positions into 0, so such marks pass
                // this check and are read from position 0. Marks with unparsable dates are
                // skipped.
                if (highlighter != null && TextUtils.equals(entryRecord.contentType, "MCBook") && highlighter.startPosition >= 0 && highlighter.endPosition >= 0) {
                    entryRecord.publisher = meclSession.getTextByPosition(highlighter.startPosition, highlighter.endPosition, i, false);
                    bookshelfStore.removeEntry(mark);
                    convertedCount++;
                }
            }
        }
        return convertedCount;
    }

    /**
     * Recomputes the percent kept in each MCBook mark's numeric id from its start position and the
     * total i. Only marks whose value changed are saved and replaced in the list. Returns that
     * count, or -1 for a null list.
     */
    public static int rescalePositions(ArrayList<Mark> arrayList, Context context, String str, int i, boolean z) {
        BookshelfStore bookshelfStore = new BookshelfStore(context);
        bookshelfStore.setContent(str);
        if (arrayList == null) {
            return -1;
        }
        int size = arrayList.size();
        int savedCount = 0;
        for (int index = 0; index < size; index++) {
            Mark mark = arrayList.get(index);
            if (mark != null) {
                EntryRecord entryRecord = mark.data;
                if (TextUtils.equals(entryRecord.contentType, "MCBook")) {
                    String startText = entryRecord.name;
                    int startPosition = 0;
                    try {
                        startPosition = Integer.parseInt(startText);
                    } catch (Exception e) {
                    }
                    // A mark is processed when z is true or its start exceeds 21474836. For
                    // example, start 500 of total 2000 gives 25.0, stored as 25, and 1 of 3 gives
                    // 33.33, truncated to 33.
                    if (startPosition >= 0 && (z || startPosition > 21474836)) {
                        int calculatePercent = (int) PositionFormatter.calculatePercent(startPosition, i);
                        if (mark.getNumericId() != calculatePercent) {
                            mark.setNumericId(calculatePercent);
                            Mark savedEntry = bookshelfStore.removeEntry(mark);
                            if (savedEntry != null) {
                                arrayList.set(index, savedEntry);
                                savedCount++;
                            }
                        }
                    }
                }
            }
        }
        return savedCount;
    }

    /**
     * Deletes the matching markers rows with the same filter as updateHighlight, then finds the
     * cached mark. It removes that mark from highlights only when the store's updateEntry returns
     * a mark, and nothing is reported back.
     */
    public static void deleteHighlight(Context context, String str, String contentId, String subContentId, Highlighter highlighter) {
        BookshelfStore bookshelfStore = new BookshelfStore(context);
        bookshelfStore.setContent(str);
        String where = String.format("%s = ? AND %s = ? AND %s = %d", "_content_id", "_sub_content_id",
                "_registration_date", Long.valueOf(Highlighter.copyDate(highlighter.registrationDate).getTime()));
        BookmarkDatabase.getInstance(context);
        BookmarkDatabase.database.delete("markers", where, new String[]{String.valueOf(contentId), String.valueOf(subContentId)});
        Mark findHighlight = findHighlight(context, str, highlighter);
        if (findHighlight != null && bookshelfStore.updateEntry(findHighlight) != null && highlights != null) {
            highlights.remove(findHighlight);
        }
    }
}
