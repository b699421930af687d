/*
 * Builds one sync request for a user and book, whose ids are providerFactory.first and second.
 * build reads, from one readable database, the stored sync date, the first BookRead row, the
 * bookmarks and the marks whose SYNC_DATE is empty, and turns each into a SyncInfo of type "1",
 * "2" or "3". buildRequest then adds credentials from AppSettings and string resources, writes the
 * entries as syncInfo XML and joins the stored error logs into tab-separated text. If any of the
 * three queries throws, the whole build returns null.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * Holds one request: user, app and device ids and the app password, the book id, the
 * SyncXmlBuilder with the entries, the XML made from it and the joined error log text.
 */
public final class SyncDataBuilder {
    public String appId;
    public String appPassword;
    public String bookId;
    public String userId;
    public String deviceId;
    public String deviceType;
    public String logText;
    public SyncXmlBuilder xmlBuilder;
    public String syncXml;

    /**
     * Returns null only when a query throws. Otherwise it always returns a request, even with
     * nothing to send, in which case the XML holds only the syncDate tag.
     */
    public static SyncDataBuilder build(Context context, ProviderFactory providerFactory) {
        String str;
        SyncXmlBuilder xmlParser = new SyncXmlBuilder();
        // holder and listener are untyped slots: holder gets the ArrayList of SyncInfo entries and
        // listener the sync date string written at the end of the XML.
        xmlParser.holder = null;
        xmlParser.listener = null;
        SQLiteDatabase readableDatabase = BookDatabaseHelper.getInstance(context).getReadableDatabase();
        // When a sync record exists for this user and book, its date becomes the syncDate sent
        // back.
        SyncStateLookup syncState = SyncStateLookup.find(readableDatabase, providerFactory);
        if (syncState != null) {
            xmlParser.listener = syncState.record.syncDate;
        }
        if (StringUtils.isBlank((String) xmlParser.listener)) {
            // A missing or blank date is replaced by a fixed placeholder, so the syncDate tag
            // always has a value.
            xmlParser.listener = "0000/00/00 00:00:00";
        }
        VolumeRecord bookmarkMessageBuilder = null;
        BookReadDao bookReadDao = new BookReadDao(readableDatabase, 0);
        String[] readArgs = new String[3];
        readArgs[0] = (String) providerFactory.first;
        readArgs[1] = (String) providerFactory.second;
        // The empty third argument limits each query to rows whose SYNC_DATE is the empty string;
        // bookmarks and marks use the same three arguments.
        readArgs[2] = "";
        ArrayList readRows;
        try {
            readRows = bookReadDao.queryBooks(" WHERE USER_ID=? AND BOOK_ID=? AND SYNC_DATE=? ", readArgs, "");
        } catch (SQLException e) {
            // Each query failure is logged with its own code and stops the build, so no part-built
            // request is returned.
            ErrorLogger.log(e, -1876688379);
            return null;
        } catch (Throwable th) {
            ErrorLogger.log(th, -1876688378);
            return null;
        }
        // Only the first row is used, so at most one type 1 entry is sent.
        LabeledCount firstRow = readRows.isEmpty() ? null : (LabeledCount) readRows.get(0);
        if (firstRow != null) {
            bookmarkMessageBuilder = new VolumeRecord(firstRow);
        }
        // A row with a blank label is dropped, and no type 1 entry is sent for it.
        if (bookmarkMessageBuilder == null || StringUtils.isBlank(bookmarkMessageBuilder.label.label)) {
            bookmarkMessageBuilder = null;
        }
        ArrayList arrayList = new ArrayList();
        BookmarkTable bookmarkTable = new BookmarkTable(readableDatabase);
        String[] bookmarkArgs = new String[3];
        bookmarkArgs[0] = (String) providerFactory.first;
        bookmarkArgs[1] = (String) providerFactory.second;
        bookmarkArgs[2] = "";
        ArrayList queryBookmarks;
        try {
            // Bookmarks, and the marks below, are read oldest update first, and that order carries
            // into the XML.
            queryBookmarks = bookmarkTable.queryBookmarks(" WHERE USER_ID=? AND BOOK_ID=? AND SYNC_DATE=? ", bookmarkArgs, " ORDER BY UPDATE_DATE ASC ");
        } catch (SQLException e) {
            ErrorLogger.log(e, -1876622843);
            return null;
        } catch (Throwable th) {
            ErrorLogger.log(th, -1876622842);
            return null;
        }
        if (queryBookmarks.isEmpty()) {
            queryBookmarks = new ArrayList();
        }
        Iterator it = queryBookmarks.iterator();
        while (it.hasNext()) {
            // Each row is wrapped so its percent can be taken from getPercent below.
            arrayList.add(new BookmarkRecord((TextItem) it.next()));
        }
        ArrayList arrayList2 = new ArrayList();
        SqlTable sqlTable = new SqlTable(readableDatabase, 0);
        String[] markArgs = new String[3];
        markArgs[0] = (String) providerFactory.first;
        markArgs[1] = (String) providerFactory.second;
        markArgs[2] = "";
        ArrayList queryRows;
        try {
            queryRows = sqlTable.queryRows(" WHERE USER_ID=? AND BOOK_ID=? AND SYNC_DATE=? ", markArgs, " ORDER BY UPDATE_DATE ASC ");
        } catch (SQLException e) {
            ErrorLogger.log(e, -1876557307);
            return null;
        } catch (Throwable th) {
            ErrorLogger.log(th, -1876557306);
            return null;
        }
        if (queryRows.isEmpty()) {
            queryRows = new ArrayList();
        }
        Iterator it2 = queryRows.iterator();
        while (it2.hasNext()) {
            arrayList2.add(new Mark((EntryRecord) it2.next()));
        }
        // Entries go into the list in a fixed order: the type 1 entry, then bookmarks, then marks.
        xmlParser.holder = new ArrayList();
        if (bookmarkMessageBuilder != null) {
            LabeledCount labeledCount = bookmarkMessageBuilder.label;
            SyncInfo syncInfo = new SyncInfo();
            syncInfo.type = "1";
            syncInfo.offset = labeledCount.label;
            syncInfo.percentPos = String.valueOf(bookmarkMessageBuilder.getPercent());
            // finishedStatus is the row's count as text, e.g. a count of 1 gives "1".
            syncInfo.finishedStatus = String.valueOf(labeledCount.count);
            syncInfo.inputDate = labeledCount.inputDate;
            syncInfo.contentsType = labeledCount.contentType;
            syncInfo.deviceType = labeledCount.deviceType;
            syncInfo.deleteFlag = labeledCount.deleteFlag;
            syncInfo.updateDate = labeledCount.updateDate;
            ((ArrayList) xmlParser.holder).add(syncInfo);
        }
        Iterator it3 = arrayList.iterator();
        while (it3.hasNext()) {
            BookmarkRecord bookmarkWrapper = (BookmarkRecord) it3.next();
            SyncInfo syncInfo2 = new SyncInfo();
            syncInfo2.type = "2";
            TextItem textItem = bookmarkWrapper.data;
            syncInfo2.offset = textItem.text;
            syncInfo2.percentPos = String.valueOf(bookmarkWrapper.getPercent());
            // The color comes from the position field when isValidColor accepts it. toHexString
            // drops leading zeros, so 0xff0000 gives "ff0000" but 0x00aa00 gives "aa00". Otherwise
            // the fixed default is sent.
            if (BookmarkRecord.isValidColor(textItem.position)) {
                str = Integer.toHexString(textItem.position);
            } else {
                str = "6daad8";
            }
            syncInfo2.color = str;
            syncInfo2.inputDate = textItem.inputDate;
            syncInfo2.contentsType = textItem.contentType;
            syncInfo2.deviceType = textItem.deviceType;
            syncInfo2.deleteFlag = textItem.deleteFlag;
            syncInfo2.updateDate = textItem.updateDate;
            ((ArrayList) xmlParser.holder).add(syncInfo2);
        }
        Iterator it4 = arrayList2.iterator();
        while (it4.hasNext()) {
            Mark mark = (Mark) it4.next();
            SyncInfo syncInfo3 = new SyncInfo();
            syncInfo3.type = "3";
            // For marks, percentPos is getNumericId's value as text, not a getPercent result.
            int numericId = mark.getNumericId();
            EntryRecord entryRecord = mark.data;
            syncInfo3.percentPos = String.valueOf(numericId);
            String format = (String) providerFactory.fourth;
            // A valid color becomes the hex color. Otherwise "fba9db" is used when fourth equals
            // "MCBook" or "EPUBX", ignoring case, and "6daad8" is used for anything else.
            String hexString = Mark.isValidColor(entryRecord.pageCount) ? Integer.toHexString(entryRecord.pageCount) : (StringUtils.equalsIgnoreCaseNonBlank(format, "MCBook") || StringUtils.equalsIgnoreCaseNonBlank(format, "EPUBX")) ? "fba9db" : "6daad8";
            syncInfo3.color = hexString;
            syncInfo3.startPos = entryRecord.name;
            syncInfo3.endPos = entryRecord.author;
            syncInfo3.nickname = entryRecord.description;
            syncInfo3.comment = entryRecord.isbn;
            syncInfo3.marker = entryRecord.publisher;
            syncInfo3.inputDate = entryRecord.inputDate;
            // shareFlag is the record's rating; buildRequest adds a shareFlag tag only when it is
            // 1.
            syncInfo3.shareFlag = entryRecord.rating;
            syncInfo3.contentsType = entryRecord.contentType;
            syncInfo3.deviceType = entryRecord.deviceType;
            syncInfo3.deleteFlag = entryRecord.deleteFlag;
            syncInfo3.updateDate = entryRecord.updateDate;
            ((ArrayList) xmlParser.holder).add(syncInfo3);
        }
        // The list and date built above are all buildRequest needs from this method.
        return buildRequest(context, providerFactory, xmlParser);
    }

    /**
     * Fills the id fields, then writes the XML into one StringBuffer, then reads the error logs.
     * Unlike the queries in build, an error while reading logs does not make the result null.
     */
    private static SyncDataBuilder buildRequest(Context context, ProviderFactory providerFactory, SyncXmlBuilder xmlParser) {
        SyncDataBuilder syncDataBuilder = new SyncDataBuilder();
        syncDataBuilder.appPassword = null;
        syncDataBuilder.deviceId = null;
        syncDataBuilder.deviceType = null;
        syncDataBuilder.userId = null;
        syncDataBuilder.appId = null;
        syncDataBuilder.bookId = null;
        syncDataBuilder.syncXml = null;
        syncDataBuilder.logText = null;
        // The builder is kept on the request, and its holder and listener are read back below to
        // write the XML.
        syncDataBuilder.xmlBuilder = xmlParser;
        AppSettings settings = AppSettings.getInstance(context);
        syncDataBuilder.appPassword = settings.appPassword;
        syncDataBuilder.deviceId = settings.getDeviceId();
        syncDataBuilder.deviceType = context.getResources().getString(R.string.h_device_type);
        syncDataBuilder.userId = settings.userId;
        syncDataBuilder.appId = context.getResources().getString(R.string.h_app_id);
        // bookId is providerFactory.second, the same value used as BOOK_ID in the queries.
        syncDataBuilder.bookId = (String) providerFactory.second;
        SyncXmlBuilder xmlParser2 = syncDataBuilder.xmlBuilder;
        XmlWriter xmlWriter = new XmlWriter();
        StringBuffer stringBuffer = new StringBuffer();
        // The writer appends to stringBuffer, which is read once the closing tag is written to
        // give syncXml.
        xmlWriter.buffer = stringBuffer;
        xmlWriter.writeDeclaration();
        String str = XmlWriterConstants.NEWLINE;
        xmlWriter.write(str);
        xmlWriter.startTag("syncInfo");
        xmlWriter.write(str);
        ArrayList arrayList = (ArrayList) xmlParser2.holder;
        if (arrayList != null) {
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                SyncInfo syncInfo = (SyncInfo) it2.next();
                // The attribute map holds only type, so type 2 opens as <syncInfoList type="2" >
                // with the value XML-escaped.
                HashMap hashMap = new HashMap();
                hashMap.put("type", syncInfo.type);
                StringBuffer stringBuffer2 = xmlWriter.buffer;
                // The opening tag is written only when the writer has a buffer; one was set above.
                if (stringBuffer2 != null) {
                    stringBuffer2.append("<").append("syncInfoList");
                    for (Map.Entry entry : (Iterable<Map.Entry>) hashMap.entrySet()) {
                        xmlWriter.buffer.append(" ").append((String) entry.getKey()).append("=").append("\"").append(StringUtils.escapeXml((String) entry.getValue())).append("\" ");
                    }
                    xmlWriter.buffer.append(">");
                }
                xmlWriter.write(XmlWriterConstants.NEWLINE);
                // The type picks which child tags follow; a type other than 1, 2 or 3 leaves an
                // empty syncInfoList element.
                String type = syncInfo.type;
                // Deleted entries (deleteFlag == 1) are sent with empty values.
                if (StringUtils.equalsIgnoreCaseNonBlank(type, "1")) {
                    if (syncInfo.deleteFlag == 1) {
                        // Dates are still sent for a deleted entry, and only deleted entries get a
                        // deleteFlag tag, which is always empty.
                        SyncXmlBuilder.writeTag(xmlWriter, "offset", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "percentPos", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "finishedStatus", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "inputDate", syncInfo.inputDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "updateDate", syncInfo.updateDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "contentsType", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "deviceType", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "deleteFlag", "");
                    } else {
                        SyncXmlBuilder.writeTag(xmlWriter, "offset", syncInfo.offset);
                        SyncXmlBuilder.writeTag(xmlWriter, "percentPos", syncInfo.percentPos);
                        SyncXmlBuilder.writeTag(xmlWriter, "finishedStatus", syncInfo.finishedStatus);
                        SyncXmlBuilder.writeTag(xmlWriter, "inputDate", syncInfo.inputDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "updateDate", syncInfo.updateDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "contentsType", syncInfo.contentsType);
                        SyncXmlBuilder.writeTag(xmlWriter, "deviceType", syncInfo.deviceType);
                    }
                } else if (StringUtils.equalsIgnoreCaseNonBlank(type, "2")) {
                    if (syncInfo.deleteFlag == 1) {
                        SyncXmlBuilder.writeTag(xmlWriter, "offset", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "percentPos", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "color", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "inputDate", syncInfo.inputDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "updateDate", syncInfo.updateDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "contentsType", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "deviceType", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "deleteFlag", "");
                    } else {
                        SyncXmlBuilder.writeTag(xmlWriter, "offset", syncInfo.offset);
                        SyncXmlBuilder.writeTag(xmlWriter, "percentPos", syncInfo.percentPos);
                        // A blank color, null included, is written as an empty tag rather than as
                        // its raw value.
                        if (StringUtils.isBlank(syncInfo.color)) {
                            SyncXmlBuilder.writeTag(xmlWriter, "color", "");
                        } else {
                            SyncXmlBuilder.writeTag(xmlWriter, "color", syncInfo.color);
                        }
                        SyncXmlBuilder.writeTag(xmlWriter, "inputDate", syncInfo.inputDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "updateDate", syncInfo.updateDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "contentsType", syncInfo.contentsType);
                        SyncXmlBuilder.writeTag(xmlWriter, "deviceType", syncInfo.deviceType);
                    }
                } else if (StringUtils.equalsIgnoreCaseNonBlank(type, "3")) {
                    if (syncInfo.deleteFlag == 1) {
                        SyncXmlBuilder.writeTag(xmlWriter, "percentPos", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "startPos", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "endPos", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "color", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "marker", "");
                        // For marks, deleted or not, nickname is written only when it is not
                        // blank, and shareFlag, always empty, only when the flag is 1.
                        if (!StringUtils.isBlank(syncInfo.nickname)) {
                            SyncXmlBuilder.writeTag(xmlWriter, "nickname", "");
                        }
                        SyncXmlBuilder.writeTag(xmlWriter, "comment", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "inputDate", syncInfo.inputDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "updateDate", syncInfo.updateDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "contentsType", "");
                        SyncXmlBuilder.writeTag(xmlWriter, "deviceType", "");
                        if (syncInfo.shareFlag == 1) {
                            SyncXmlBuilder.writeTag(xmlWriter, "shareFlag", "");
                        }
                        SyncXmlBuilder.writeTag(xmlWriter, "deleteFlag", "");
                    } else {
                        SyncXmlBuilder.writeTag(xmlWriter, "percentPos", syncInfo.percentPos);
                        SyncXmlBuilder.writeTag(xmlWriter, "startPos", syncInfo.startPos);
                        SyncXmlBuilder.writeTag(xmlWriter, "endPos", syncInfo.endPos);
                        if (StringUtils.isBlank(syncInfo.color)) {
                            SyncXmlBuilder.writeTag(xmlWriter, "color", "");
                        } else {
                            SyncXmlBuilder.writeTag(xmlWriter, "color", syncInfo.color);
                        }
                        SyncXmlBuilder.writeTag(xmlWriter, "marker", syncInfo.marker);
                        if (!StringUtils.isBlank(syncInfo.nickname)) {
                            SyncXmlBuilder.writeTag(xmlWriter, "nickname", syncInfo.nickname);
                        }
                        SyncXmlBuilder.writeTag(xmlWriter, "comment", syncInfo.comment);
                        SyncXmlBuilder.writeTag(xmlWriter, "inputDate", syncInfo.inputDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "updateDate", syncInfo.updateDate);
                        SyncXmlBuilder.writeTag(xmlWriter, "contentsType", syncInfo.contentsType);
                        SyncXmlBuilder.writeTag(xmlWriter, "deviceType", syncInfo.deviceType);
                        if (syncInfo.shareFlag == 1) {
                            SyncXmlBuilder.writeTag(xmlWriter, "shareFlag", "");
                        }
                    }
                }
                xmlWriter.endTag("syncInfoList");
                xmlWriter.write(XmlWriterConstants.NEWLINE);
            }
        }
        // syncDate, the stored date or the placeholder from build, follows all entries inside
        // syncInfo.
        SyncXmlBuilder.writeTag(xmlWriter, "syncDate", (String) xmlParser2.listener);
        xmlWriter.endTag("syncInfo");
        // Taken after the closing tag, so syncXml holds the whole document.
        syncDataBuilder.syncXml = stringBuffer.toString();
        StringBuilder sb = new StringBuilder();
        ArrayList arrayList2 = new ArrayList();
        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
        try {
            // Logs are read through the same database helper as build.
            arrayList2 = new TableAccessor(helper.getReadableDatabase(), 1).findAllErrorLogs();
        } catch (Throwable th) {
            // A failed read leaves the error log list empty.
        }
        Iterator it = arrayList2.iterator();
        while (it.hasNext()) {
            ErrorLog errorLog = (ErrorLog) it.next();
            // Entries are joined with CRLF and no trailing separator, so two logs give the first
            // line, "\r\n", then the second.
            if (sb.length() > 0) {
                sb.append("\r\n");
            }
            // Field order puts the app id between the device id and the app version. Each entry
            // has nine tab-separated values.
            sb.append(errorLog.errorDate).append("\t").append(errorLog.errorCode).append("\t").append(errorLog.userId).append("\t").append(errorLog.deviceId).append("\t").append(errorLog.appId).append("\t").append(errorLog.appVersion).append("\t").append(errorLog.model).append("\t").append(errorLog.osVersion).append("\t").append(errorLog.bookId);
        }
        // logText is empty when there are no logs or the read failed.
        syncDataBuilder.logText = sb.toString();
        return syncDataBuilder;
    }
}
