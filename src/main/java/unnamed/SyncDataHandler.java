/*
 * Turns a sync XML payload into SyncInfo entries and writes the sync results into local SQLite
 * tables for read info, bookmarks and marks, along with per-book and per-user sync-date rows.
 * parseSyncXml fills syncInfoList and syncDate. The to* converters turn one SyncInfo into a
 * VolumeRecord, BookmarkRecord or Mark and stamp it with the parsed syncDate. The apply methods
 * then delete, insert or update rows keyed by the user id in syncContext.first and the book id in
 * syncContext.second. Where a method runs its own statements, failures go to ErrorLogger with a
 * distinct code and the method stops without rethrowing.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for sync data
 */
public final class SyncDataHandler {

	/**
	 * Sync context
	 */
	public ProviderFactory syncContext;

	/**
	 * Sync date
	 */
	public String syncDate;

	/**
	 * Sync results
	 */
	public SyncXmlBuilder syncResult;

	/**
	 * Parsed sync info list
	 */
	public ArrayList<SyncInfo> syncInfoList;

	/**
	 * Application context
	 */
	public Context context;

	/**
	 * Parse sync xml
	 */
	public final void parseSyncXml(String validStr) throws IOException, XmlPullParserException {
		// bContinue drives the inner loop that consumes one syncInfoList element; it is reset to
		// true each time such an element starts.
		boolean bContinue = true;
		String strType = null;
		SyncInfo syncInfo = null;
		
		StringReader Sreader = new StringReader(validStr);

		// The parser reads the whole string. Each pass of the outer loop handles the current
		// event, then advances with next() at the bottom of the loop.
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(Sreader);
		int eventType = xpp.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String xml_name = xpp.getName();
				// Tag names are compared ignoring case. A syncInfoList start tag creates a fresh
				// SyncInfo whose type comes from the type attribute with an empty namespace, and
				// the inner loop then reads the children up to the matching end tag.
				if (xml_name.equalsIgnoreCase("syncInfoList")) {
					strType = xpp.getAttributeValue("", "type");
					syncInfo = new SyncInfo();
					syncInfo.type = strType;
					// For each recognised child, nextText() consumes the text and its end tag. As
					// a result, the END_TAG branch below sees only syncInfoList or tags not
					// recognised here. Unrecognised children are skipped without reading their
					// text, and a recognised child that holds nested elements makes nextText throw
					// XmlPullParserException out of the method.
					for (bContinue = true; bContinue; ) {
						int i = xpp.next();

						switch (i) {
						case XmlPullParser.START_TAG:
							xml_name = xpp.getName();
							if (xml_name.equalsIgnoreCase("offset")) {
								syncInfo.offset = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("percentPos")) {
								syncInfo.percentPos = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("startPos")) {
								syncInfo.startPos = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("endPos")) {
								syncInfo.endPos = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("color")) {
								syncInfo.color = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("marker")) {
								syncInfo.marker = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("nickname")) {
								syncInfo.nickname = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("comment")) {
								syncInfo.comment = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("finishedStatus")) {
								syncInfo.finishedStatus = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("inputDate")) {
								syncInfo.inputDate = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("updateDate")) {
								syncInfo.updateDate = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("contentsType")) {
								syncInfo.contentsType = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("deviceType")) {
								syncInfo.deviceType = xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("shareFlag")) {
								syncInfo.shareFlag = 1;
								xpp.nextText();
							} else if (xml_name.equalsIgnoreCase("deleteFlag")) {
								syncInfo.deleteFlag = 1;
								xpp.nextText();
							}
							break;
						case XmlPullParser.END_TAG:
							xml_name = xpp.getName();
							// Closing syncInfoList ends the inner loop, and the entry is checked
							// by type before it is kept. Types 1, 2 and 3 share one rule:
							// inputDate must be non-blank, and unless deleteFlag is 1,
							// contentsType and then deviceType must also be non-blank. Each type
							// and each failed field has its own code.
							if (xml_name.equalsIgnoreCase("syncInfoList")) {
								bContinue = false;
								
								String strType2 = syncInfo.type;
								// Example: a type 2 entry with inputDate set, a deleteFlag child
								// and no contentsType passes, because the content checks are
								// skipped for deletions. The same entry without deleteFlag fails
								// on contentsType.
								if (StringUtils.equalsIgnoreCaseNonBlank(strType2, "1")) {
									int errc = 0;
									if ( StringUtils.isBlank(syncInfo.inputDate) ) {
										errc = -1869086207;
									} else if ( syncInfo.deleteFlag == 0 ) {
										if ( StringUtils.isBlank(syncInfo.contentsType) ) {
											errc = -1869086206;
										} else if ( StringUtils.isBlank(syncInfo.deviceType) ) {
											errc = -1869086205;
										}
									}
									// When a check fails, the code is handed to
									// SharedHelpers.throwUnchecked and the method returns. Parsing
									// stops there, so this entry and any later ones are not added,
									// while entries already added stay in the list.
									if ( errc != 0 ) {
										SharedHelpers.throwUnchecked(errc);
										return;
									}
									syncInfoList.add(syncInfo);
								} else if (StringUtils.equalsIgnoreCaseNonBlank(strType2, "2")) {
									int errc = 0;
									if ( StringUtils.isBlank(syncInfo.inputDate) ) {
										errc = -1869085951;
									} else if ( syncInfo.deleteFlag == 0 ) {
										if ( StringUtils.isBlank(syncInfo.contentsType) ) {
											errc = -1869085950;
										} else if ( StringUtils.isBlank(syncInfo.deviceType) ) {
											errc = -1869085949;
										}
									}
									if ( errc != 0 ) {
										SharedHelpers.throwUnchecked(errc);
										return;
									}
									syncInfoList.add(syncInfo);
								} else if (StringUtils.equalsIgnoreCaseNonBlank(strType2, "3")) {
									int errc = 0;
									if ( StringUtils.isBlank(syncInfo.inputDate) ) {
										errc = -1869085695;
									} else if ( syncInfo.deleteFlag == 0 ) {
										if ( StringUtils.isBlank(syncInfo.contentsType) ) {
											errc = -1869085694;
										} else if ( StringUtils.isBlank(syncInfo.deviceType) ) {
											errc = -1869085693;
										}
									}
									if ( errc != 0 ) {
										SharedHelpers.throwUnchecked(errc);
										return;
									}
									syncInfoList.add(syncInfo);
								}
							}
							break;
						case XmlPullParser.END_DOCUMENT:
							// document ended before the closing tag
							bContinue = false;
							break;
						}
					}
				} else if (xml_name.equalsIgnoreCase("syncDate")) {
					// A syncDate element outside any syncInfoList element sets the field, and if
					// several appear, the last one wins. Inside syncInfoList it counts as an
					// unrecognised child and is skipped.
					syncDate = xpp.nextText();
				}
				break;
			}

			// After the inner loop, this call moves past the syncInfoList end tag it stopped on.
			eventType = xpp.next();
		}
	}

	/**
	 * Apply sync info
	 */
	@SuppressWarnings("unchecked")
	public final void applySyncInfoList(SQLiteDatabase dbRef) {
		// Walks the entries in syncResult.holder and, by type, either deletes the matching local
		// row or sets its SYNC_DATE. The only statements this method runs itself are those
		// SYNC_DATE updates. A null holder makes the method do nothing.
		ProviderFactory syncContext2 = syncContext;
		ArrayList<SyncInfo> syncInfoList2 = (ArrayList<SyncInfo>) syncResult.holder;
		if ( syncInfoList2 != null) {
			for (SyncInfo syncInfo : syncInfoList2) {
				String strType = syncInfo.type;
				if (StringUtils.equalsIgnoreCaseNonBlank(strType, "1")) {
					// Type 1 goes through toReadInfoItem, so the record's syncDate is this
					// handler's parsed syncDate rather than a value from the entry.
					VolumeRecord readInfoItem = toReadInfoItem(syncInfo);
					LabeledCount readInfoDefault = readInfoItem.label;
					if ( syncInfo.deleteFlag == 1 ) {
						VolumeRecord.delete(dbRef, syncContext2, readInfoItem);
					} else {
						// Of this copy, only syncDate, userId and bookId reach the UPDATE. User
						// and book come from syncContext rather than the entry, so the read row is
						// matched by user and book alone.
						LabeledCount labeledcount = new LabeledCount();
						labeledcount.inputDate = readInfoDefault.inputDate;
						labeledcount.userId = (String) syncContext2.first;
						labeledcount.bookId = (String) syncContext2.second;
						labeledcount.label = readInfoDefault.label;
						labeledcount.percentPos = String.valueOf(readInfoItem.getPercent());
						labeledcount.deleteFlag = readInfoDefault.deleteFlag;
						labeledcount.contentType = readInfoDefault.contentType;
						labeledcount.deviceType = readInfoDefault.deviceType;
						labeledcount.updateDate = readInfoDefault.updateDate;
						labeledcount.syncDate = readInfoDefault.syncDate;
						labeledcount.count = readInfoDefault.count;
						String syncDate2 = labeledcount.syncDate;
						String userId = labeledcount.userId;
						String bookId = labeledcount.bookId;
						SQLiteStatement sqlitestatement = null;
						try {
							try {
								sqlitestatement = dbRef.compileStatement("UPDATE BOOK_READ_TBL SET SYNC_DATE=?  WHERE USER_ID=? AND BOOK_ID=? ");
								// Null values are bound as empty strings because
								// SQLiteStatement.bindString rejects null.
								if (syncDate2 == null) {
									sqlitestatement.bindString(1, "");
								} else {
									sqlitestatement.bindString(1, syncDate2);
								}
								if (userId == null) {
									sqlitestatement.bindString(2, "");
								} else {
									sqlitestatement.bindString(2, userId);
								}
								if (bookId == null) {
									sqlitestatement.bindString(3, "");
								} else {
									sqlitestatement.bindString(3, bookId);
								}
								sqlitestatement.execute();
							} finally {
								if (sqlitestatement != null) {
									sqlitestatement.close();
								}
							}
						} catch (SQLException exception) {
							ErrorLogger.log(exception, -1876687869);
							return;
						} catch (Throwable throwable) {
							ErrorLogger.log(throwable, -1876687868);
							return;
						}
						new LabeledCount();
					}
				} else if (StringUtils.equalsIgnoreCaseNonBlank(strType, "2")) {
					// Type 2 follows the same steps, but the bookmark row is also matched on
					// INPUT_DATE, so each bookmark is stamped on its own.
					BookmarkRecord bookmarkItem = toBookmarkItem(syncInfo);
					TextItem bookmarkItemDefault = bookmarkItem.data;
					if ( syncInfo.deleteFlag == 1 ){
						BookmarkRecord.delete(dbRef, syncContext2, bookmarkItem);
					} else {
						TextItem record = new TextItem();
						record.inputDate = bookmarkItemDefault.inputDate;
						record.userId = (String) syncContext2.first;
						record.bookId = (String) syncContext2.second;
						record.text = bookmarkItemDefault.text;
						record.percentPos = String.valueOf(bookmarkItem.getPercent());
						record.position = bookmarkItemDefault.position;
						record.deleteFlag = bookmarkItemDefault.deleteFlag;
						record.contentType = bookmarkItemDefault.contentType;
						record.deviceType = bookmarkItemDefault.deviceType;
						record.updateDate = bookmarkItemDefault.updateDate;
						record.syncDate = bookmarkItemDefault.syncDate;
						String syncDate2 = record.syncDate;
						String inputDate = record.inputDate;
						String userId2 = record.userId;
						String bookId2 = record.bookId;
						SQLiteStatement sqlitestatement1 = null;
						try {
							try {
								sqlitestatement1 = dbRef.compileStatement("UPDATE BOOKMARK_TBL SET SYNC_DATE=? WHERE INPUT_DATE=? AND USER_ID=? AND BOOK_ID=? ");
								if (syncDate2 == null) {
									sqlitestatement1.bindString(1, "");
								} else {
									sqlitestatement1.bindString(1, syncDate2);
								}
								if (inputDate == null) {
									sqlitestatement1.bindString(2, "");
								} else {
									sqlitestatement1.bindString(2, inputDate);
								}
								if (userId2 == null) {
									sqlitestatement1.bindString(3, "");
								} else {
									sqlitestatement1.bindString(3, userId2);
								}
								if (bookId2 == null) {
									sqlitestatement1.bindString(4, "");
								} else {
									sqlitestatement1.bindString(4, bookId2);
								}
								sqlitestatement1.execute();
							} finally {
								if (sqlitestatement1 != null) {
									sqlitestatement1.close();
								}
							}
						} catch (SQLException sqlexception1) {
							ErrorLogger.log(sqlexception1, -1876622333);
							return;
						} catch (Throwable throwable1) {
							ErrorLogger.log(throwable1, -1876622332);
							return;
						}
						new TextItem();
					}
				} else if (StringUtils.equalsIgnoreCaseNonBlank(strType, "3")) {
					// Type 3 marks are matched like bookmarks. Here the percent value comes from
					// getNumericId, which toMarkItem filled from percentPos.
					Mark markItem = toMarkItem(syncInfo);
					EntryRecord markItemDefault = markItem.data;
					if ( syncInfo.deleteFlag == 1 ) {
						Mark.deleteMark(dbRef, syncContext2, markItem);
					} else {
						EntryRecord record2 = new EntryRecord();
						record2.inputDate = markItemDefault.inputDate;
						record2.userId = (String) syncContext2.first;
						record2.bookId = (String) syncContext2.second;
						record2.percentPos = String.valueOf(markItem.getNumericId());
						record2.pageCount = markItemDefault.pageCount;
						record2.name = markItemDefault.name;
						record2.author = markItemDefault.author;
						String s = markItemDefault.isbn;
						// Null isbn, publisher and description become empty strings on the copy.
						if ( s == null ) {
							s = "";
						}
						record2.isbn = s;
						s = markItemDefault.publisher;
						if ( s == null ) {
							s = "";
						}
						record2.publisher = s;
						s = markItemDefault.description;
						if ( s == null ) {
							s = "";
						}
						record2.description = s;
						record2.rating = markItemDefault.rating;
						record2.deleteFlag = markItemDefault.deleteFlag;
						record2.contentType = markItemDefault.contentType;
						record2.deviceType = markItemDefault.deviceType;
						record2.updateDate = markItemDefault.updateDate;
						record2.syncDate = markItemDefault.syncDate;
						int pageCount = record2.pageCount;
						// pageCount holds the mark colour. An invalid value is replaced by
						// Mark.defaultColor for the fourth context value, although the UPDATE
						// below writes only the sync date and the keys.
						if ( ! Mark.isValidColor(pageCount) ) {
							record2.pageCount = Mark.defaultColor((String) syncContext2.fourth);
						}
						String inputDate2 = record2.inputDate;
						String userId3 = record2.userId;
						String bookId3 = record2.bookId;
						String syncDate3 = record2.syncDate;
						SQLiteStatement sqlitestatement2 = null;
						try {
							try {
								sqlitestatement2 = dbRef.compileStatement("UPDATE MARK_TBL SET SYNC_DATE=? WHERE INPUT_DATE=? AND USER_ID=? AND BOOK_ID=? ");
								if ( syncDate3 == null ) {
									sqlitestatement2.bindString(1, "");
								} else {
									sqlitestatement2.bindString(1, syncDate3);
								}
								if ( inputDate2 == null ) {
									sqlitestatement2.bindString(2, "");
								} else {
									sqlitestatement2.bindString(2, inputDate2);
								}
								if ( userId3 == null) {
									sqlitestatement2.bindString(3, "");
								} else {
									sqlitestatement2.bindString(3, userId3);
								}
								if ( bookId3 == null) {
									sqlitestatement2.bindString(4, "");
								} else {
									sqlitestatement2.bindString(4, bookId3);
								}
								sqlitestatement2.execute();
							} finally {
								if (sqlitestatement2 != null) {
									sqlitestatement2.close();
								}
							}
						} catch (SQLException sqlexception2) {
							ErrorLogger.log(sqlexception2, -1876556797);
							return;
						} catch (Throwable throwable2) {
							ErrorLogger.log(throwable2, -1876556796);
							return;
						}
						new EntryRecord();
					}
				}
			}
		}
	}

	/**
	 * Apply read info
	 */
	public final void applyReadInfoList(SQLiteDatabase dbRef, ArrayList<VolumeRecord> readInfoList) {
		// Reconciles each incoming read item with the stored row and writes through BookReadDao.
		// It inserts when nothing is stored, and deletes or updates when a row exists.
		ProviderFactory syncContext2 = syncContext;
        for (VolumeRecord info : readInfoList ){
        	// The lookup is keyed only by syncContext, not by the item. A blank inputDate on the
        	// stored row is taken to mean nothing is stored yet.
        	LabeledCount readInfoDefault = VolumeRecord.find(dbRef, syncContext2).label;
            boolean check3 = StringUtils.isBlank(readInfoDefault.inputDate);

            if ( check3 )
            {
            	// not stored yet: insert unless deleted
            	LabeledCount readInfoItem = info.label;
        		// When nothing is stored, a deleted item is ignored. Otherwise a new row is
        		// inserted with user and book from syncContext and percentPos set to the decimal
        		// string of getPercent.
        		if ( readInfoItem.deleteFlag == 0 )
                {
                    LabeledCount labeledcount1 = new LabeledCount();
                    labeledcount1.inputDate = readInfoItem.inputDate;
                    labeledcount1.userId = (String) syncContext2.first;
                    labeledcount1.bookId = (String) syncContext2.second;
                    labeledcount1.label = readInfoItem.label;
                    labeledcount1.percentPos = String.valueOf(info.getPercent());
                    labeledcount1.deleteFlag = readInfoItem.deleteFlag;
                    labeledcount1.contentType = readInfoItem.contentType;
                    labeledcount1.deviceType = readInfoItem.deviceType;
                    labeledcount1.updateDate = readInfoItem.updateDate;
                    labeledcount1.syncDate = readInfoItem.syncDate;
                    labeledcount1.count = readInfoItem.count;
                    new BookReadDao(dbRef, 0).insert(labeledcount1);
                    new LabeledCount();
                }
            } else 
            {
            	LabeledCount readInfoItem1 = info.label;
        		// A count of 2 is replaced by the stored count, and this changes info.label
        		// itself, not a copy. Example: incoming 2 with stored 1 writes 1; incoming 0 with
        		// stored 1 writes 0.
        		if ( readInfoItem1.count == 2 )
                {
        			readInfoItem1.count = readInfoDefault.count;
                }
        		// deleteFlag 1 removes the stored row through VolumeRecord.delete; any other value
        		// updates the row from the item.
        		if ( readInfoItem1.deleteFlag == 1 )
                {
        			VolumeRecord.delete(dbRef, syncContext2, info);
                } else 
                {
                	LabeledCount labeledcount2 = new LabeledCount();
                    labeledcount2.inputDate = readInfoItem1.inputDate;
                    labeledcount2.userId = (String) syncContext2.first;
                    labeledcount2.bookId = (String) syncContext2.second;
                    labeledcount2.label = readInfoItem1.label;
                    labeledcount2.percentPos = String.valueOf(info.getPercent());
                    labeledcount2.deleteFlag = readInfoItem1.deleteFlag;
                    labeledcount2.contentType = readInfoItem1.contentType;
                    labeledcount2.deviceType = readInfoItem1.deviceType;
                    labeledcount2.updateDate = readInfoItem1.updateDate;
                    labeledcount2.syncDate = readInfoItem1.syncDate;
                    labeledcount2.count = readInfoItem1.count;
                    new BookReadDao(dbRef, 0).update(labeledcount2);
                    new LabeledCount();
                }
            }
        }
	}

	/**
	 * Apply bookmark info
	 */
	public final void applyBookmarkList(SQLiteDatabase dbRef, ArrayList<BookmarkRecord> bookmarkItem) {
		// For each bookmark, looks up a local row with the same input date, user and book. If the
		// row exists and deleteFlag is 1, the row is deleted; if it exists otherwise, it is left
		// unchanged. If the row is missing and deleteFlag is 0, the bookmark is inserted; if
		// missing with any other flag, it is skipped.
		ProviderFactory syncContext2 = syncContext;
		for (BookmarkRecord info : bookmarkItem ) {
			TextItem bookmarkItemDefault = info.data;
            String inputDate = bookmarkItemDefault.inputDate;
            String userId = (String) syncContext2.first;
            String bookId = (String) syncContext2.second;
            BookmarkTable bookmarktable = new BookmarkTable(dbRef);
            String s = " WHERE INPUT_DATE=? AND USER_ID=? AND BOOK_ID=? ";

            ArrayList<String> list2 = new ArrayList<String>();
            // The arguments follow the WHERE placeholders in order: input date, user id, book id.
            list2.add(inputDate);
            list2.add(userId);
            list2.add(bookId);

            ArrayList<TextItem> textItems;
            try {
            	textItems = bookmarktable.queryBookmarks(s, list2.toArray(new String[list2.size()]), "");
            } catch (SQLException sqlexception) {
            	// A failed query is logged and returns, so later bookmarks in the list are not
            	// applied.
            	ErrorLogger.log(sqlexception, -1876622847);
            	return;
            } catch (Throwable t) {
            	ErrorLogger.log(t, -1876622846);
            	return;
            }

            TextItem textitem = null;
            if (!textItems.isEmpty()) {
            	// Only the first match counts; further rows with the same keys do not change the
            	// outcome.
            	textitem = textItems.get(0);
            }
            
            if (textitem != null) {
				if (bookmarkItemDefault.deleteFlag == 1) {
					BookmarkRecord.delete(dbRef, syncContext2, info);
				}
			} else if ( bookmarkItemDefault.deleteFlag == 0 )
			{
				TextItem textitem1 = new TextItem();
				textitem1.inputDate = bookmarkItemDefault.inputDate;
				textitem1.userId = (String) syncContext2.first;
				textitem1.bookId = (String) syncContext2.second;
				textitem1.text = bookmarkItemDefault.text;
				textitem1.percentPos = String.valueOf(info.getPercent());
				textitem1.position = bookmarkItemDefault.position;
				textitem1.deleteFlag = 0;
				textitem1.contentType = bookmarkItemDefault.contentType;
				textitem1.deviceType = bookmarkItemDefault.deviceType;
				textitem1.updateDate = bookmarkItemDefault.updateDate;
				textitem1.syncDate = bookmarkItemDefault.syncDate;
				new BookmarkTable(dbRef).insertBookmark(textitem1);
				new TextItem();
			}
		}
	}

	/**
	 * Apply mark info
	 */
	public final void applyMarkList(SQLiteDatabase dbRef, ArrayList<Mark> markList) {
		// Uses the same lookup and the same delete and insert rules as applyBookmarkList. Unlike
		// bookmarks, an existing mark that is not flagged for deletion is rewritten from the item
		// through updateMarker.
		ProviderFactory syncContext2 = syncContext;
		for (Mark info : markList ) {
			EntryRecord markItemDefault = info.data;
			String inputDate = markItemDefault.inputDate;
			String userId = (String) syncContext2.first;
			String bookId = (String) syncContext2.second;
			SqlTable marktable = new SqlTable(dbRef, 0);
			String s = " WHERE INPUT_DATE=? AND USER_ID=? AND BOOK_ID=? ";

			ArrayList<String> list2 = new ArrayList<String>();
			list2.add(inputDate);
			list2.add(userId);
			list2.add(bookId);

			ArrayList<EntryRecord> entryRecords;
			try {
				entryRecords = marktable.queryRows(s, list2.toArray(new String[list2.size()]), "");
			} catch (SQLException sqlexception) {
				// A failed query is logged and returns, leaving the remaining marks unapplied.
				ErrorLogger.log(sqlexception, -1876557311);
				return;
			} catch (Throwable t) {
				ErrorLogger.log(t, -1876557310);
				return;
			}

			EntryRecord entryrecord = null;
			if (!entryRecords.isEmpty()) {
				entryrecord = entryRecords.get(0);
			}

			if (entryrecord != null) {
				if (markItemDefault.deleteFlag == 1) {
					Mark.deleteMark(dbRef, syncContext2, info);
					// continue skips the update path once the mark has been deleted.
					continue;
				}
				// The update copy matches the insert below except that it keeps the item's
				// deleteFlag, which cannot be 1 here.
				EntryRecord record = new EntryRecord();
				record.inputDate = markItemDefault.inputDate;
				record.userId = (String) syncContext2.first;
				record.bookId = (String) syncContext2.second;
				record.percentPos = String.valueOf(info.getNumericId());
				record.pageCount = markItemDefault.pageCount;
				record.name = markItemDefault.name;
				record.author = markItemDefault.author;
				String str = markItemDefault.isbn;
				if ( str == null ) {
					str = "";
				}
				record.isbn = str;
				str = markItemDefault.publisher;
				if ( str == null ) {
					str = "";
				}
				record.publisher = str;
				str = markItemDefault.description;
				if ( str == null ) {
					str = "";
				}
				record.description = str;
				record.rating = markItemDefault.rating;
				record.deleteFlag = markItemDefault.deleteFlag;
				record.contentType = markItemDefault.contentType;
				record.deviceType = markItemDefault.deviceType;
				record.updateDate = markItemDefault.updateDate;
				record.syncDate = markItemDefault.syncDate;
				new SqlTable(dbRef, 0).updateMarker(record);
				new EntryRecord();
			} else if ( markItemDefault.deleteFlag == 0 )
			{
				EntryRecord record1 = new EntryRecord();
				record1.inputDate = markItemDefault.inputDate;
				record1.userId = (String) syncContext2.first;
				record1.bookId = (String) syncContext2.second;
				record1.percentPos = String.valueOf(info.getNumericId());
				record1.pageCount = markItemDefault.pageCount;
				record1.name = markItemDefault.name;
				record1.author = markItemDefault.author;
				String str = markItemDefault.isbn;
				if ( str == null ) {
					str = "";
				}
				record1.isbn = str;
				str = markItemDefault.publisher;
				if ( str == null ) {
					str = "";
				}
				record1.publisher = str;
				str = markItemDefault.description;
				if ( str == null ) {
					str = "";
				}
				record1.description = str;
				record1.rating = markItemDefault.rating;
				// An insert always writes deleteFlag 0, which is the value just checked.
				record1.deleteFlag = 0;
				record1.contentType = markItemDefault.contentType;
				record1.deviceType = markItemDefault.deviceType;
				record1.updateDate = markItemDefault.updateDate;
				record1.syncDate = markItemDefault.syncDate;
				new SqlTable(dbRef, 0).insertMarker(record1);
				new EntryRecord();
			}
		}
	}

	/**
	 * Save syncDate in READ_INFO_SYNC_STATE_TBL
	 */
	public final void saveSyncState(SQLiteDatabase dbRef, String date) {
		// Upserts the sync state for one user and book: the result of SyncStateLookup.find decides
		// between UPDATE and INSERT on READ_INFO_SYNC_STATE_TBL.
		ProviderFactory context = syncContext;
		SyncStateLookup syncStateItem = SyncStateLookup.find(dbRef, context);

		if ( syncStateItem != null ) {
			ReadInfoSync record = new ReadInfoSync();
			record.userId = (String) context.first;
			record.bookId = (String) context.second;
			record.syncDate = date;
	
			// Ten bindings follow: eight SET values, then user and book again for the WHERE. The
			// extension columns are bound from the freshly built record, so they are overwritten
			// with that record's own field values.
			String s = SharedHelpers.concatAll("UPDATE ", "READ_INFO_SYNC_STATE_TBL", " SET USER_ID=?, BOOK_ID=?, SYNC_DATE=?, EXTENSION01=?, EXTENSION02=?, EXTENSION03=?, EXTENSION04=?, EXTENSION05=? WHERE USER_ID=? AND BOOK_ID=?");
			
			SQLiteStatement sqlitestatement = null; 
			try {
				try {
					sqlitestatement = dbRef.compileStatement(s);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement, 1, record.userId);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement, 2, record.bookId);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement, 3, record.syncDate);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement, 4, record.extension01);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement, 5, record.extension02);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement, 6, record.extension03);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement, 7, record.extension04);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement, 8, record.extension05);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement, 9, record.userId);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement, 10, record.bookId);
					
					sqlitestatement.execute();
				} finally {
					if ( sqlitestatement != null ) {
						sqlitestatement.close();
					}
				}
			}
			catch (SQLException sqlexception1) {
				// Both catches log and return, and nothing is rethrown to the caller.
				ErrorLogger.log(sqlexception1, -1876491263);
				return;
			} catch (Throwable t) {
				ErrorLogger.log(t, -1876491262);
				return;
			}
			new ReadInfoSync();
		} else {
			ReadInfoSync insertRecord = new ReadInfoSync();
			insertRecord.userId = (String) context.first;
			insertRecord.bookId = (String) context.second;
			insertRecord.syncDate = date;
			// The insert binds the same eight values in column order.
			String s2 = SharedHelpers.concatAll("INSERT INTO ", "READ_INFO_SYNC_STATE_TBL", "(USER_ID, BOOK_ID, SYNC_DATE, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05) VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
			
			SQLiteStatement sqlitestatement2 = null;
			try {
				try {
					sqlitestatement2 = dbRef.compileStatement(s2);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement2,1,insertRecord.userId);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement2,2,insertRecord.bookId);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement2,3,insertRecord.syncDate);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement2,4,insertRecord.extension01);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement2,5,insertRecord.extension02);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement2,6,insertRecord.extension03);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement2,7,insertRecord.extension04);
					DatabaseHelper.bindStringOrEmpty(sqlitestatement2,8,insertRecord.extension05);
				
					sqlitestatement2.execute();
				} finally {
					if ( sqlitestatement2 != null ) {
						sqlitestatement2.close();
					}
				}
			}
			catch (SQLException sqlexception2) {
				ErrorLogger.log(sqlexception2, -1876491519);
				return;
			} catch (Throwable t) {
				ErrorLogger.log(t, -1876491518);
				return;
			}
			new ReadInfoSync();
		}
	}

	/**
	 * Save last synchronized date for user
	 */
	public final void saveDisplaySyncDate(SQLiteDatabase dbRef) {
		// Records the current date string as the user's displayed last sync time. It updates
		// USER_STATE_TBL when CrashReportContinuation.create returns a state for the user;
		// otherwise it inserts a new user-state row through ReadingStateTable.
		ProviderFactory context = syncContext;
		CrashReportContinuation userState = CrashReportContinuation.create(dbRef, (String) context.first);
		String currentDateString = Preconditions2.currentDateString();

		if ( userState != null ) {
			String record = currentDateString;
			String userId = (String) context.first;
			SQLiteStatement sqlitestatement = null;
			try {
				try {
					sqlitestatement = dbRef.compileStatement("UPDATE USER_STATE_TBL SET DISPLAY_LAST_SYNC_DATE=? WHERE USER_ID=?");
				
					if ( record == null ) {
						sqlitestatement.bindString(1, "");
					} else {
						sqlitestatement.bindString(1, record);
					}
					if ( userId == null ) {
						sqlitestatement.bindString(2, "");
					} else {
						sqlitestatement.bindString(2, userId);
					}
					sqlitestatement.execute();
				} finally {
					if ( sqlitestatement != null) {
						sqlitestatement.close();
					}
				}
			} catch ( SQLException sqlexception ) {
				// Failures are only logged, and no further step in the method depends on them.
				ErrorLogger.log(sqlexception, -1875901437);
			} catch ( Throwable t) {
				ErrorLogger.log(t, -1875901436);
			}
		} else {
			SettingsSnapshot record2 = new SettingsSnapshot();
			record2.displayLastSyncDate = currentDateString;
			String userId2 = (String) context.first;
			// The inserted record carries only the user id and the display date; its other fields
			// keep their initial values.
			SettingsSnapshot insertRecord = new SettingsSnapshot();
			insertRecord.userId = userId2;
			insertRecord.displayLastSyncDate = record2.displayLastSyncDate;
			insertRecord.displayLastSyncDate = record2.displayLastSyncDate;
			ReadingStateTable readingstatetable = new ReadingStateTable(dbRef, 3);
			readingstatetable.insertUserState(insertRecord);
			new CrashReportContinuation(insertRecord);
		}
	}

	/**
	 * Convert dto (sync info -> read info)
	 */
	public final VolumeRecord toReadInfoItem(SyncInfo syncInfo) {
		// Maps a type 1 entry: offset becomes the label, finishedStatus becomes the count, and the
		// handler's syncDate is stamped on the record.
		VolumeRecord info = new VolumeRecord();
		String inputDate = syncInfo.inputDate ;
		LabeledCount row = info.label ;
		row.inputDate = inputDate ;
		row.label = syncInfo.offset ;
		// When parseDecimalOrMinusOne yields -1 for percentPos, 0 is stored instead.
		// finishedStatus gets no such fallback, so the count keeps whatever the parser returns.
		int percentPos = StringUtils.parseDecimalOrMinusOne(syncInfo.percentPos) ;
		if ( percentPos == -1 ) 
		{ percentPos = 0 ; } 
		info.setPercent(percentPos) ;
		row.count = StringUtils.parseDecimalOrMinusOne(syncInfo.finishedStatus) ;
		row.deleteFlag = syncInfo.deleteFlag ;
		row.contentType = syncInfo.contentsType ;
		row.deviceType = syncInfo.deviceType ;
		row.updateDate = syncInfo.updateDate ;
		row.syncDate = syncDate ;
		
		return info ;
	}

	/**
	 * Convert dto (sync info -> bookmark)
	 */
	public final BookmarkRecord toBookmarkItem(SyncInfo syncInfo) {
		// Maps a type 2 entry: offset becomes the bookmark text, and percentPos falls back to 0 in
		// the same way as in toReadInfoItem.
		BookmarkRecord bookmark = new BookmarkRecord();
		String inputDate = syncInfo.inputDate;
		TextItem data = bookmark.data ;
		data.inputDate = inputDate ;
		data.text = syncInfo.offset ;
		int percentPos = StringUtils.parseDecimalOrMinusOne(syncInfo.percentPos) ;
		if ( percentPos == -1 )
		{
			percentPos = 0;
		}
		bookmark.setPercent(percentPos) ;
		data.deleteFlag = syncInfo.deleteFlag ;
		data.contentType = syncInfo.contentsType ;
		data.deviceType = syncInfo.deviceType ;
		data.updateDate = syncInfo.updateDate ;
		data.syncDate = syncDate ;
		// The colour is resolved only for entries not flagged for deletion. syncInfo.color is read
		// as hex; if BookmarkRecord.isValidColor rejects it, the fixed fallback hex literal is
		// used instead, and the result is stored in data.position. Deleted entries keep the
		// position the new record starts with.
		if ( data.deleteFlag == 0 ) 
		{
			int color = StringUtils.parseHexOrMinusOne(syncInfo.color) ;
			if ( !BookmarkRecord.isValidColor ( color ) )
			{
				color = StringUtils.parseHexOrMinusOne("6daad8");
			}
			data.position = color ;
		}
		
		return bookmark ;
	}

	/**
	 * Convert dto (sync info -> mark)
	 */
	public final Mark toMarkItem(SyncInfo syncInfo) {
		// The fields are not mapped by name: startPos goes to name, endPos to author, nickname to
		// description, comment to isbn, marker to publisher and shareFlag to rating, while the
		// colour goes into pageCount. Code reading EntryRecord must follow this same mapping.
		Mark mark = new Mark();
		String inputDate = syncInfo.inputDate;
		EntryRecord data = mark.data ;
		data.inputDate = inputDate ;
		int percentPos = StringUtils.parseDecimalOrMinusOne(syncInfo.percentPos) ;
		if ( percentPos == -1 )
		{
			percentPos = 0 ;
		}
		mark.setNumericId(percentPos) ;
		data.name = syncInfo.startPos ;
		data.author = syncInfo.endPos ;
		data.description = syncInfo.nickname ;
		data.isbn = syncInfo.comment ;
		data.publisher = syncInfo.marker ;
		data.rating = syncInfo.shareFlag ;
		data.deleteFlag = syncInfo.deleteFlag ;
		data.contentType = syncInfo.contentsType ;
		data.deviceType = syncInfo.deviceType ;
		data.updateDate = syncInfo.updateDate ;
		data.syncDate = syncDate ;
		// For marks not flagged for deletion, an invalid colour falls back according to the fourth
		// syncContext value. A match with either of the two names listed below selects the second
		// hex literal, and any other value selects the first.
		if ( data.deleteFlag == 0 ) 
		{
			String s1 = (String) syncContext.fourth ;
			int pageCount = StringUtils.parseHexOrMinusOne(syncInfo.color) ;
			if ( !Mark.isValidColor ( pageCount ) ) 
			{
				if (!StringUtils.equalsIgnoreCaseNonBlank(s1, "MCBook")
				&& !StringUtils.equalsIgnoreCaseNonBlank(s1, "EPUBX")) {
					pageCount = StringUtils.parseHexOrMinusOne("6daad8");
				} else {
					pageCount = StringUtils.parseHexOrMinusOne("fba9db");
				}
			}
			data.pageCount = pageCount;
		}
		return mark;
	}
}
