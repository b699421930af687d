/*
 * Builds the XML request body that uploads a user's my-list data. It reads the last my-list sync
 * date, loads the user's lists and their book relations with an empty sync date from the database,
 * and groups the relations under their list by input date. It then writes the lists, their entries
 * and the sync date into one XML string stored on the returned exporter. A database failure
 * returns null rather than a partial exporter.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * Built by build(): the my-list request of the user (export data, user id, device, app strings
 * and the finished XML in myList).
 */
public final class MyListXmlExporter {
   /**
    * Lists and sync date gathered by build(); items holds one ItemInfo per list row.
    */
   public ListExportData exportData;
   public String userId;
   public String deviceId;
   public String deviceType;
   public String appPassword;
   public String appId;
   public String myList;

   // Collects the user's unsynced lists and their entries, then serializes them as XML.
   public static MyListXmlExporter build(Context context, AppSettings appInfo) {
      ListExportData exportData = new ListExportData();
      exportData.items = null;
      exportData.syncDate = "";
      SQLiteDatabase database = BookDatabaseHelper.getInstance(context).getReadableDatabase();
      // The stored sync record supplies the date of the previous my-list sync; without a record
      // the date stays empty.
      CrashReportContinuation syncRecord = CrashReportContinuation.create(database, appInfo.userId);
      if (syncRecord != null) {
         exportData.syncDate = ((SettingsSnapshot)syncRecord.target).myListSyncDate;
      }

      if (StringUtils.isBlank(exportData.syncDate)) {
         // A blank date becomes an all-zero placeholder, so the request always carries a syncDate
         // value.
         exportData.syncDate = "0000/00/00 00:00:00";
      }

      ArrayList listRows = new ArrayList();
      TableAccessor listTable = new TableAccessor(database, 2);
      String userId = appInfo.userId;
      // Arguments are bound in this order: the user id followed by two empty strings.
      ArrayList listArgs = new ArrayList();
      listArgs.add(userId);
      listArgs.add("");
      listArgs.add("");

      ArrayList foundLists;
      try {
         foundLists = listTable.findMyListsWithSync((String[])listArgs.toArray(new String[listArgs.size()]));
      } catch (SQLException e) {
         // Each failure is logged with its own code and aborts the whole build, for both
         // SQLException and any other Throwable.
         ErrorLogger.logError(e, -1876819449);
         return null;
      } catch (Throwable e) {
         ErrorLogger.logError(e, -1876819448);
         return null;
      }

      ArrayList lists = foundLists;
      if (foundLists.isEmpty()) {
         lists = new ArrayList();
      }

      Iterator listIterator = lists.iterator();

      while(listIterator.hasNext()) {
         MyListInfo info = (MyListInfo)listIterator.next();
         listRows.add(new ListRow(info));
      }

      ArrayList itemRows = new ArrayList();
      ReadingStateTable relationTable = new ReadingStateTable(database, 0);
      Iterator rowIterator = listRows.iterator();

      while(rowIterator.hasNext()) {
         // A list is identified by its input date, the same key its relation rows carry.
         String listId = ((ListRow)rowIterator.next()).info.inputDate;
         String relationUserId = appInfo.userId;
         ArrayList relationArgs = new ArrayList();
         relationArgs.add(listId);
         relationArgs.add(relationUserId);
         relationArgs.add("");

         ArrayList foundRelations;
         try {
            // Only relations whose SYNC_DATE is empty are selected, together with the list's input
            // date and the user id.
            foundRelations = relationTable.queryBookMyListRelations(" WHERE INPUT_DATE=? AND USER_ID=? AND SYNC_DATE=? ", (String[])relationArgs.toArray(new String[relationArgs.size()]), "");
         } catch (SQLException e) {
            ErrorLogger.logError(e, -1876753915);
            return null;
         } catch (Throwable e) {
            ErrorLogger.logError(e, -1876753914);
            return null;
         }

         ArrayList relations = foundRelations;
         if (foundRelations.isEmpty()) {
            relations = new ArrayList();
         }

         Iterator relationIterator = relations.iterator();

         while(relationIterator.hasNext()) {
            BookMyListRelation relation = (BookMyListRelation)relationIterator.next();
            itemRows.add(new ItemRow(relation));
         }
      }

      exportData.items = new ArrayList();
      Iterator listRowIterator = listRows.iterator();

      while(listRowIterator.hasNext()) {
         ListRow listRow = (ListRow)listRowIterator.next();
         ItemInfo itemInfo = new ItemInfo();
         MyListInfo info = listRow.info;
         // ItemInfo fields are reused under other names: value carries the input date, key the
         // update date, type the sort order and flags the delete flag.
         itemInfo.name = info.listName;
         itemInfo.value = info.inputDate;
         itemInfo.key = info.updateDate;
         itemInfo.type = info.sort;
         itemInfo.flags = info.deleteFlag;
         ArrayList listItems = new ArrayList();
         Iterator itemRowIterator = itemRows.iterator();

         // Every collected relation is compared with each list by input date, so 3 lists and 10
         // relations make 30 comparisons.
         while(itemRowIterator.hasNext()) {
            ItemRow itemRow = (ItemRow)itemRowIterator.next();
            if (StringUtils.equalsIgnoreCaseNonBlank(listRow.info.inputDate, itemRow.relation.inputDate)) {
               ListItemInfo listItemInfo = new ListItemInfo();
               BookMyListRelation relation = itemRow.relation;
               listItemInfo.contentsId = relation.bookId;
               listItemInfo.deleteFlag = relation.deleteFlag;
               listItems.add(listItemInfo);
            }
         }

         itemInfo.items = listItems;
         ((ArrayList)exportData.items).add(itemInfo);
      }

      // myList stays null until the XML is complete.
      MyListXmlExporter exporter = new MyListXmlExporter();
      exporter.exportData = exportData;
      exporter.userId = appInfo.userId;
      exporter.deviceId = appInfo.getDeviceId();
      exporter.deviceType = context.getString(R.string.h_device_type);
      exporter.appPassword = appInfo.appPassword;
      exporter.appId = context.getString(R.string.h_app_id);
      // The XML is built in a StringBuffer shared with the writer: a declaration, a newline, then
      // the myList element.
      ListExportData data = exporter.exportData;
      XmlWriter writer = new XmlWriter();
      StringBuffer buffer = new StringBuffer();
      writer.buffer = buffer;
      writer.writeDeclaration();
      String newline = XmlWriterConstants.NEWLINE;
      writer.write(newline);
      writer.startTag("myList");
      writer.write(newline);
      ArrayList items = (ArrayList)data.items;
      if (items != null) {
         Iterator itemIterator = items.iterator();

         while(itemIterator.hasNext()) {
            ItemInfo item = (ItemInfo)itemIterator.next();
            writer.startTag("myListInfo");
            String itemNewline = XmlWriterConstants.NEWLINE;
            writer.write(itemNewline);
            // A list whose delete flag is 1 is sent with an empty listName and sort and an extra
            // empty deleteFlag field after its items. Other lists send their name and numeric
            // sort, and no deleteFlag field.
            if (item.flags == 1) {
               ListExportData.writeField(writer, "listName", "");
               ListExportData.writeField(writer, "inputDate", item.value);
               ListExportData.writeField(writer, "updateDate", item.key);
               ListExportData.writeField(writer, "sort", "");
               ListExportData.writeItems(writer, item);
               ListExportData.writeField(writer, "deleteFlag", "");
            } else {
               ListExportData.writeField(writer, "listName", item.name);
               ListExportData.writeField(writer, "inputDate", item.value);
               ListExportData.writeField(writer, "updateDate", item.key);
               ListExportData.writeField(writer, "sort", String.valueOf(item.type));
               ListExportData.writeItems(writer, item);
            }

            writer.endTag("myListInfo");
            writer.write(itemNewline);
         }
      }

      // syncDate is written after all the myListInfo elements, inside myList.
      ListExportData.writeField(writer, "syncDate", data.syncDate);
      writer.endTag("myList");
      exporter.myList = buffer.toString();
      return exporter;
   }
}
