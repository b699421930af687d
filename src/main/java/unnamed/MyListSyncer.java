/*
 * Reads list data for one user from an XML string and writes list, content-relation and user-state
 * rows into the local SQLite database. parseXml fills myLists and syncDate. syncDate then becomes
 * the SYNC_DATE value for most later writes, so it should be parsed before anything is written.
 * syncToDatabase runs updateSyncDates over source.items inside one transaction. upsertMyList and
 * upsertContents match rows by inputDate and user id, and insert a missing row only when its
 * delete flag is 0. updateUserSyncState records the current date and syncDate in USER_STATE_TBL.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MyListSyncer {
    /**
     * Starts as an empty string, but the constructor replaces it with null, and parseXml sets it
     * when it meets a syncDate element.
     */
    public String syncDate = "";
    public final AppSettings user;
    public final Context context;
    /**
     * Its items, not myLists, are what updateSyncDates writes to the database.
     */
    public final ListExportData source;
    /**
     * Holds, in document order, only the lists that passed validation in parseXml.
     */
    public ArrayList<ItemInfo> myLists = null;

    public MyListSyncer(Context context, AppSettings user, ListExportData source) {
        this.context = context;
        this.user = user;
        this.source = source;
        this.myLists = new ArrayList<>();
        // Overrides the field initializer, so syncDate stays null until parsed. updateSyncDates
        // and updateUserSyncState bind a null syncDate as an empty string.
        this.syncDate = null;
    }

    /**
     * Runs updateSyncDates inside one transaction. Any Throwable that escapes becomes an
     * DataAccessException, and endTransaction runs in every case from the finally block.
     */
    public final void syncToDatabase() throws DataAccessException {
        SQLiteOpenHelper instance = BookDatabaseHelper.getInstance(this.context);
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = instance.getWritableDatabase();
            DatabaseUtils.beginTransaction(sQLiteDatabase);
            updateSyncDates(sQLiteDatabase);
            DatabaseUtils.setTransactionSuccessful(sQLiteDatabase);
        } catch (Throwable th) {
            // setTransactionSuccessful is skipped when anything throws, so endTransaction in the
            // finally block rolls the work back. The new exception carries only the fixed code,
            // not the caught Throwable.
            throw new DataAccessException(-1869150719);
        } finally {
            DatabaseUtils.endTransaction(sQLiteDatabase);
        }
    }

    /**
     * Parser event codes follow XmlPullParser: 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
     * At the outer level only myListInfo and syncDate start tags are acted on, and syncDate may
     * come before or after the lists.
     */
    public final void parseXml(String str) throws IOException, XmlPullParserException {
        StringReader stringReader = new StringReader(str);
        XmlPullParser newPullParser = Xml.newPullParser();
        newPullParser.setInput(stringReader);
        for (int eventType = newPullParser.getEventType(); 1 != eventType; eventType = newPullParser.next()) {
            if (eventType == 2) {
                String name = newPullParser.getName();
                if (name.equalsIgnoreCase("myListInfo")) {
                    // Field mapping: listName goes to name, inputDate to value, updateDate to key,
                    // sort to type, deleteFlag to flags, and contents to items.
                    ItemInfo itemInfo = new ItemInfo();
                    boolean inList = true;
                    // Every event except the myListInfo end tag and END_DOCUMENT reaches a
                    // continue, so the loop clears its flag only on those two events.
                    while (inList) {
                        int next = newPullParser.next();
                        if (next != 1) {
                            if (next == 2) {
                                String listTag = newPullParser.getName();
                                if (listTag.equalsIgnoreCase("listName")) {
                                    // nextText returns the element's text and leaves the parser on
                                    // that element's end tag, so the end tag is never seen by the
                                    // checks below.
                                    itemInfo.name = newPullParser.nextText();
                                } else if (listTag.equalsIgnoreCase("inputDate")) {
                                    itemInfo.value = newPullParser.nextText();
                                } else if (listTag.equalsIgnoreCase("updateDate")) {
                                    itemInfo.key = newPullParser.nextText();
                                } else if (listTag.equalsIgnoreCase("sort")) {
                                    int parseDecimalOrMinusOne = StringUtils.parseDecimalOrMinusOne(newPullParser.nextText());
                                    // A result of -1 leaves type unchanged; for example, a sort of
                                    // 3 is stored, while a result of -1 keeps whatever type held
                                    // before.
                                    if (parseDecimalOrMinusOne != -1) {
                                        itemInfo.type = parseDecimalOrMinusOne;
                                    }
                                } else if (listTag.equalsIgnoreCase("contents")) {
                                    // Each contents element builds one ListItemInfo, which is
                                    // appended only when its contents end tag arrives.
                                    ListItemInfo listItemInfo = new ListItemInfo();
                                    boolean inContents = true;
                                    while (inContents) {
                                        int contentsEvent = newPullParser.next();
                                        if (contentsEvent != 1) {
                                            if (contentsEvent == 2) {
                                                String contentsTag = newPullParser.getName();
                                                if (contentsTag.equalsIgnoreCase("contentsId")) {
                                                    listItemInfo.contentsId = newPullParser.nextText();
                                                } else if (contentsTag.equalsIgnoreCase("contentsDeleteFlag")) {
                                                    // The element's presence alone marks deletion, so
                                                    // even <contentsDeleteFlag>0</contentsDeleteFlag>
                                                    // sets 1. The text is read only to move past the
                                                    // element.
                                                    listItemInfo.deleteFlag = 1;
                                                    newPullParser.nextText();
                                                }
                                                continue;
                                            }
                                            if (contentsEvent != 3 || !newPullParser.getName().equalsIgnoreCase("contents")) {
                                                continue;
                                            }
                                            // items stays null for a list that has no contents
                                            // element.
                                            if (itemInfo.items == null) {
                                                itemInfo.items = new ArrayList<>();
                                            }
                                            itemInfo.items.add(listItemInfo);
                                        }
                                        inContents = false;
                                    }
                                } else if (listTag.equalsIgnoreCase("deleteFlag")) {
                                    // As with contents, the list's deleteFlag element sets 1
                                    // whatever its text, and nextText only skips past it.
                                    itemInfo.flags = 1;
                                    newPullParser.nextText();
                                }
                                continue;
                            }
                            // Only the closing myListInfo tag goes on to validation; other end
                            // tags, such as listName's, are skipped.
                            if (next != 3 || !newPullParser.getName().equalsIgnoreCase("myListInfo")) {
                                continue;
                            }
                            // A list needs an input date and every content an id
                            int errorCode;
                            // A blank inputDate fails first, before any content is checked. For
                            // example, with inputDate set and two contents whose second id is
                            // blank, the loop stops there with the contents code.
                            if (StringUtils.isBlank(itemInfo.value)) {
                                errorCode = -1869151743;
                            } else {
                                errorCode = 0;
                                ArrayList<ListItemInfo> arrayList = itemInfo.items;
                                if (arrayList != null) {
                                    Iterator<ListItemInfo> it = arrayList.iterator();
                                    while (it.hasNext()) {
                                        if (StringUtils.isBlank(it.next().contentsId)) {
                                            errorCode = -1869151487;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (errorCode != 0) {
                                // If throwUnchecked returns, this return still keeps the invalid
                                // list out of myLists and ends parsing altogether.
                                SharedHelpers.throwUnchecked(errorCode);
                                return;
                            }
                            this.myLists.add(itemInfo);
                        }
                        inList = false;
                    }
                } else if (name.equalsIgnoreCase("syncDate")) {
                    // A later syncDate element overwrites an earlier one.
                    this.syncDate = newPullParser.nextText();
                }
            }
        }
    }

    /**
     * Covers four cases. A found row with flag 1 has its item rows deleted and is then saved. A
     * found row with any other flag is rewritten by the UPDATE. A missing row with flag 0 is
     * inserted. A missing row with any other flag writes nothing.
     */
    public final void upsertMyList(SQLiteDatabase sQLiteDatabase, ItemInfo itemInfo) {
        ListRow listRow = new ListRow();
        String inputDate = itemInfo.value;
        MyListInfo myListInfo = listRow.info;
        myListInfo.inputDate = inputDate;
        myListInfo.listName = itemInfo.name;
        myListInfo.updateDate = itemInfo.key;
        myListInfo.sort = itemInfo.type;
        myListInfo.deleteFlag = itemInfo.flags;
        // Rows written here take the syncDate last parsed; before parseXml has run it is null.
        myListInfo.syncDate = this.syncDate;
        AppSettings userInfo = this.user;
        String userId = userInfo.userId;
        // The lookup and the UPDATE below both match inputDate and user id.
        MyListInfo findMyList = new TableAccessor(sQLiteDatabase, 2).findMyList(inputDate, userId);
        int deleteFlag = itemInfo.flags;
        if (findMyList != null) {
            // The list's item rows are removed before the list row itself is saved with its delete
            // flag.
            if (deleteFlag == 1) {
                ItemRow.deleteItems(sQLiteDatabase, itemInfo.value, userInfo.userId);
                ListRow.save(sQLiteDatabase, userInfo, listRow);
                return;
            }
            // The extension fields are not filled from the found row, so EXTENSION01 to 05 receive
            // the values a fresh MyListInfo holds.
            MyListInfo myListInfo2 = new MyListInfo();
            myListInfo2.inputDate = myListInfo.inputDate;
            myListInfo2.userId = userInfo.userId;
            myListInfo2.listName = myListInfo.listName;
            myListInfo2.sort = myListInfo.sort;
            myListInfo2.deleteFlag = myListInfo.deleteFlag;
            myListInfo2.updateDate = myListInfo.updateDate;
            myListInfo2.syncDate = myListInfo.syncDate;
            // The 14 placeholders bind in order: the twelve SET columns, then INPUT_DATE and USER_ID
            // for the WHERE clause. Changing the column list means renumbering every bind.
            String sql = SharedHelpers.concatStrings("UPDATE ", "MYLIST_TBL",
                    " SET INPUT_DATE=?, USER_ID=?, LIST_NAME=?, SORT=?, DELETE_FLAG=?, UPDATE_DATE=?, SYNC_DATE=?, EXTENSION01=?, EXTENSION02=?, EXTENSION03=?, EXTENSION04=?, EXTENSION05=? WHERE INPUT_DATE=? AND USER_ID=? ");
            SQLiteStatement sQLiteStatement = null;
            try {
                sQLiteStatement = sQLiteDatabase.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 1, myListInfo2.inputDate);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 2, myListInfo2.userId);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 3, myListInfo2.listName);
                sQLiteStatement.bindLong(4, myListInfo2.sort);
                sQLiteStatement.bindLong(5, myListInfo2.deleteFlag);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 6, myListInfo2.updateDate);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 7, myListInfo2.syncDate);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 8, myListInfo2.extension01);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 9, myListInfo2.extension02);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 10, myListInfo2.extension03);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 11, myListInfo2.extension04);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 12, myListInfo2.extension05);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 13, myListInfo2.inputDate);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 14, myListInfo2.userId);
                sQLiteStatement.execute();
            } catch (Throwable th) {
                try {
                    if (sQLiteStatement != null) {
                        sQLiteStatement.close();
                    }
                    throw th;
                } catch (SQLException e) {
                    ErrorLogger.log(e, -1876818943);
                    return;
                } catch (Throwable e) {
                    ErrorLogger.log(e, -1876818942);
                    return;
                }
            }
            // Runs only on success; if closing fails, the error is logged with the same pair of
            // codes.
            try {
                sQLiteStatement.close();
            } catch (SQLException e) {
                ErrorLogger.log(e, -1876818943);
                return;
            } catch (Throwable e) {
                ErrorLogger.log(e, -1876818942);
                return;
            }
            myListInfo2 = new MyListInfo();
            return;
        }
        // A deletion for a list that was never stored locally writes nothing.
        if (deleteFlag == 0) {
            MyListInfo myListInfo3 = new MyListInfo();
            myListInfo3.inputDate = myListInfo.inputDate;
            myListInfo3.userId = userInfo.userId;
            myListInfo3.listName = myListInfo.listName;
            myListInfo3.sort = myListInfo.sort;
            myListInfo3.deleteFlag = 0;
            myListInfo3.updateDate = myListInfo.updateDate;
            myListInfo3.syncDate = myListInfo.syncDate;
            new TableAccessor(sQLiteDatabase, 2).insertMyList(myListInfo3);
            myListInfo3 = new MyListInfo();
        }
    }

    /**
     * Applies each content entry as a relation row linking the list's inputDate and a book id for
     * the user. An existing relation is marked deleted when its flag is 1 and updated otherwise. A
     * missing one is inserted only when its flag is 0. A null list writes nothing.
     */
    public final void upsertContents(SQLiteDatabase sQLiteDatabase, String inputDate, ArrayList<ListItemInfo> items) {
        if (items != null) {
            Iterator<ListItemInfo> it = items.iterator();
            while (it.hasNext()) {
                ListItemInfo next = it.next();
                ItemRow itemRow = new ItemRow();
                BookMyListRelation bookMyListRelation = itemRow.relation;
                bookMyListRelation.inputDate = inputDate;
                String contentsId = next.contentsId;
                bookMyListRelation.bookId = contentsId;
                bookMyListRelation.deleteFlag = next.deleteFlag;
                bookMyListRelation.syncDate = this.syncDate;
                AppSettings userInfo = this.user;
                String userId = userInfo.userId;
                // The lookup matches on three keys: inputDate, user id and the content's book id.
                BookMyListRelation findRelation = new ReadingStateTable(sQLiteDatabase, 0).findRelation(inputDate, userId, contentsId);
                int deleteFlag = next.deleteFlag;
                if (findRelation != null) {
                    if (deleteFlag == 1) {
                        ItemRow.markDeleted(sQLiteDatabase, userInfo, itemRow);
                    } else {
                        ItemRow.update(sQLiteDatabase, userInfo, itemRow);
                    }
                } else if (deleteFlag == 0) {
                    BookMyListRelation bookMyListRelation2 = new BookMyListRelation();
                    bookMyListRelation2.inputDate = bookMyListRelation.inputDate;
                    bookMyListRelation2.userId = userInfo.userId;
                    bookMyListRelation2.bookId = bookMyListRelation.bookId;
                    bookMyListRelation2.deleteFlag = 0;
                    bookMyListRelation2.contentInputDate = bookMyListRelation.contentInputDate;
                    bookMyListRelation2.syncDate = bookMyListRelation.syncDate;
                    new ReadingStateTable(sQLiteDatabase, 0).insertRelation(bookMyListRelation2);
                    new BookMyListRelation();
                }
            }
        }
    }

    /**
     * Walks source.items with the syncDate held by this object. A deleted list loses its item rows
     * and is saved with an empty sync date. Any other list gets only SYNC_DATE updated, and then
     * each of its contents is marked deleted or updated by its own flag. No rows are inserted
     * here.
     */
    public final void updateSyncDates(SQLiteDatabase sQLiteDatabase) {
        ArrayList<ItemInfo> arrayList = this.source.items;
        if (arrayList != null) {
            Iterator<ItemInfo> it = arrayList.iterator();
            while (it.hasNext()) {
                ItemInfo next = it.next();
                int deleteFlag = next.flags;
                String inputDate = next.value;
                AppSettings userInfo = this.user;
                if (deleteFlag == 1) {
                    ItemRow.deleteItems(sQLiteDatabase, inputDate, userInfo.userId);
                    ListRow listRow = new ListRow();
                    MyListInfo myListInfo = listRow.info;
                    myListInfo.inputDate = next.value;
                    myListInfo.listName = next.name;
                    myListInfo.updateDate = next.key;
                    myListInfo.sort = next.type;
                    myListInfo.deleteFlag = next.flags;
                    // Deleted lists are saved with an empty sync date, not with this.syncDate.
                    myListInfo.syncDate = "";
                    ListRow.save(sQLiteDatabase, userInfo, listRow);
                } else {
                    String currentSyncDate = this.syncDate;
                    SQLiteStatement sQLiteStatement = null;
                    try {
                        // Only SYNC_DATE changes here, and the row is matched by INPUT_DATE and USER_ID.
                        sQLiteStatement = sQLiteDatabase.compileStatement("UPDATE MYLIST_TBL SET SYNC_DATE=? WHERE INPUT_DATE=? AND USER_ID=? ");
                        // A null syncDate or inputDate is bound as an empty string, so the WHERE
                        // clause then matches rows whose INPUT_DATE is empty.
                        if (currentSyncDate == null) {
                            sQLiteStatement.bindString(1, "");
                        } else {
                            sQLiteStatement.bindString(1, currentSyncDate);
                        }
                        if (inputDate == null) {
                            sQLiteStatement.bindString(2, "");
                        } else {
                            sQLiteStatement.bindString(2, inputDate);
                        }
                        DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 3, userInfo.userId);
                        sQLiteStatement.execute();
                    } catch (Throwable th) {
                        try {
                            if (sQLiteStatement != null) {
                                sQLiteStatement.close();
                            }
                            throw th;
                        } catch (SQLException e) {
                            ErrorLogger.log(e, -1876818935);
                            return;
                        } catch (Throwable e) {
                            ErrorLogger.log(e, -1876818928);
                            return;
                        }
                    }
                    try {
                        sQLiteStatement.close();
                    } catch (SQLException e) {
                        ErrorLogger.log(e, -1876818935);
                        return;
                    } catch (Throwable e) {
                        ErrorLogger.log(e, -1876818928);
                        return;
                    }
                    // Contents updates run only after the list's SYNC_DATE update has succeeded
                    // and its statement has been closed.
                    Iterator<ListItemInfo> it2 = next.items.iterator();
                    while (it2.hasNext()) {
                        ListItemInfo listItemInfo = it2.next();
                        ItemRow itemRow = new ItemRow();
                        BookMyListRelation bookMyListRelation = itemRow.relation;
                        bookMyListRelation.inputDate = next.value;
                        bookMyListRelation.bookId = listItemInfo.contentsId;
                        int itemDeleteFlag = listItemInfo.deleteFlag;
                        bookMyListRelation.deleteFlag = itemDeleteFlag;
                        bookMyListRelation.syncDate = this.syncDate;
                        if (itemDeleteFlag == 1) {
                            ItemRow.markDeleted(sQLiteDatabase, userInfo, itemRow);
                        } else {
                            ItemRow.update(sQLiteDatabase, userInfo, itemRow);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records two dates for the user: DISPLAY_LAST_SYNC_DATE gets the current date string and
     * MY_LIST_SYNC_DATE gets the parsed syncDate.
     */
    public final void updateUserSyncState(SQLiteDatabase sQLiteDatabase) {
        String currentDateString = KindedJsonParser.currentDateString();
        AppSettings userInfo = this.user;
        // A non-null result from CrashReportContinuation.create leads to the UPDATE of the user's
        // USER_STATE_TBL row; a null result leads to inserting a new row with the same two dates.
        if (CrashReportContinuation.create(sQLiteDatabase, userInfo.userId) != null) {
            String userId = userInfo.userId;
            String currentSyncDate = this.syncDate;
            SQLiteStatement sQLiteStatement = null;
            try {
                sQLiteStatement = sQLiteDatabase.compileStatement("UPDATE USER_STATE_TBL SET DISPLAY_LAST_SYNC_DATE=?, MY_LIST_SYNC_DATE=? WHERE USER_ID=?");
                // Each null value is bound as an empty string, because bindString needs a non-null
                // argument.
                if (currentDateString == null) {
                    sQLiteStatement.bindString(1, "");
                } else {
                    sQLiteStatement.bindString(1, currentDateString);
                }
                if (currentSyncDate == null) {
                    sQLiteStatement.bindString(2, "");
                } else {
                    sQLiteStatement.bindString(2, currentSyncDate);
                }
                if (userId == null) {
                    sQLiteStatement.bindString(3, "");
                } else {
                    sQLiteStatement.bindString(3, userId);
                }
                sQLiteStatement.execute();
            } catch (Throwable th) {
                try {
                    if (sQLiteStatement != null) {
                        sQLiteStatement.close();
                    }
                    throw th;
                } catch (SQLException e) {
                    ErrorLogger.log(e, -1875901435);
                    return;
                } catch (Throwable e) {
                    ErrorLogger.log(e, -1875901434);
                    return;
                }
            }
            try {
                sQLiteStatement.close();
                return;
            } catch (SQLException e) {
                ErrorLogger.log(e, -1875901435);
                return;
            } catch (Throwable e) {
                ErrorLogger.log(e, -1875901434);
                return;
            }
        } else {
            // The first snapshot only stages the two dates; the second adds the user id and is the
            // one inserted.
            SettingsSnapshot settingsSnapshot = new SettingsSnapshot();
            settingsSnapshot.displayLastSyncDate = currentDateString;
            settingsSnapshot.myListSyncDate = this.syncDate;
            String userId = userInfo.userId;
            SettingsSnapshot settingsSnapshot2 = new SettingsSnapshot();
            settingsSnapshot2.userId = userId;
            settingsSnapshot2.displayLastSyncDate = settingsSnapshot.displayLastSyncDate;
            settingsSnapshot2.myListSyncDate = settingsSnapshot.myListSyncDate;
            new ReadingStateTable(sQLiteDatabase, 3).insertUserState(settingsSnapshot2);
            new CrashReportContinuation(settingsSnapshot2);
        }
    }
}
