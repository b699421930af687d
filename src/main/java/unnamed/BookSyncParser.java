/*
 * Handles one XML pull event at a time and turns the book sync response into BookSyncEntry
 * objects. The caller drives the parser and calls parse on each tag, and parse keeps its progress
 * in the public fields. A bookPersonal start tag creates currentBook, child tags fill it from
 * their text, and the bookPersonal end tag appends it to books. A syncInfoList element of type "1"
 * is read to its end inside one call, and syncDate is kept apart from any book.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BookSyncParser {
    /**
     * Raw list that receives each finished entry; it is not created here, so it must be set before
     * parsing reaches a closing bookPersonal tag.
     */
    public ArrayList books;
    /**
     * Entry being built; the child-tag branches below dereference it, so a bookId or count tag
     * that comes before any bookPersonal start tag throws NullPointerException.
     */
    public BookSyncEntry currentBook;
    /**
     * Non-null only while one syncInfoList element is being read inside a single parse call.
     */
    public BookSyncEntry.SyncInfoEntry currentSyncInfo;
    /**
     * Set from a syncDate tag anywhere in the stream; a later tag overwrites an earlier one.
     */
    public String syncDate;

    /**
     * Must be called only on start or end tags, since the tag name is dereferenced without a null
     * check.
     */
    public final void parse(XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException {
        String localName = xmlPullParser.getName();

        if (xmlPullParser.getName().equalsIgnoreCase("bookPersonal")) {
            int eventType = xmlPullParser.getEventType();
            // 2 = START_TAG, 3 = END_TAG
            if (eventType == 2)
            currentBook = new BookSyncEntry();
            // The end tag appends the same object created at the start tag, so the entry is
            // complete only once all its child tags have been handled.
            if (eventType == 3)
            books.add(currentBook);
            return;
        }
        if (localName.equalsIgnoreCase("bookId")) {
            // nextText consumes the element's text and leaves the parser on its end tag, so the
            // caller's next event comes after this element.
            currentBook.bookId = xmlPullParser.nextText();
            return;
        }
        if (localName.equalsIgnoreCase("syncInfoList")) {
            int tokenType = xmlPullParser.getEventType();
            String str = xmlPullParser.getAttributeValue("", "type");
            // Only the start tag of a syncInfoList whose type attribute matches "1" is read; other
            // types and the end tag return with no effect.
            if ((StringUtils.equalsIgnoreCaseNonBlank(str, "1")) && (tokenType == 2)) {
                currentSyncInfo = new BookSyncEntry.SyncInfoEntry();
                // Each field starts as an empty string, so a child tag that is missing leaves ""
                // instead of null.
                currentSyncInfo.offset = "";
                currentSyncInfo.percentPos = "";
                currentSyncInfo.finishedStatus = "";
                currentSyncInfo.inputDate = "";
                currentSyncInfo.updateDate = "";
                currentSyncInfo.contentsType = "";
                currentSyncInfo.deviceType = "";
                int eventType = xmlPullParser.next();
                // reads child tags until the closing syncInfoList tag or the end of the document (1)
                while (eventType != 1) {
                    // End tags are checked too, so the loop stops at the closing syncInfoList; the
                    // end tags of known children are usually consumed by nextText already, and
                    // unknown tags are skipped.
                    if ((eventType == 2) || (eventType == 3)) {
                        if (xmlPullParser.getName().equalsIgnoreCase("syncInfoList")) {
                            // Leaves the parser on the syncInfoList tag, so the caller's next
                            // event follows the element.
                            break;
                        } else {
                            String name = xmlPullParser.getName();
                            if (name.equalsIgnoreCase("offset")) {
                                currentSyncInfo.offset = xmlPullParser.nextText();
                            } else if (name.equalsIgnoreCase("percentPos")) {
                                currentSyncInfo.percentPos = xmlPullParser.nextText();
                            } else if (name.equalsIgnoreCase("finishedStatus")) {
                                currentSyncInfo.finishedStatus = xmlPullParser.nextText();
                            } else if (name.equalsIgnoreCase("inputDate")) {
                                currentSyncInfo.inputDate = xmlPullParser.nextText();
                            } else if (name.equalsIgnoreCase("updateDate")) {
                                currentSyncInfo.updateDate = xmlPullParser.nextText();
                            } else if (name.equalsIgnoreCase("contentsType")) {
                                currentSyncInfo.contentsType = xmlPullParser.nextText();
                            } else if (name.equalsIgnoreCase("deviceType")) {
                                currentSyncInfo.deviceType = xmlPullParser.nextText();
                            }
                        }
                    }
                    eventType = xmlPullParser.next();
                }
                // Attached even when the loop stops at the end of the document, so a cut-off
                // element still gives a partly filled entry.
                currentBook.syncInfo = currentSyncInfo;
                currentSyncInfo = null;
            }
            return;
        }
        if (localName.equalsIgnoreCase("bookmarkCount")) {
            currentBook.bookmarkCount = xmlPullParser.nextText();
            return;
        }
        if (localName.equalsIgnoreCase("commentCount")) {
            currentBook.commentCount = xmlPullParser.nextText();
            return;
        }
        if (localName.equalsIgnoreCase("markerCount")) {
            currentBook.markerCount = xmlPullParser.nextText();
            return;
        }
        if (localName.equalsIgnoreCase("syncDate")) {
            syncDate = xmlPullParser.nextText();
            return;
        }
    }

}
