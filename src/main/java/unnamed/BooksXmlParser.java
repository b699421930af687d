/*
 * Builds a list of segment records from an XML pull-parser stream, one element event per call. The
 * caller must invoke parseElement on both start-tag (event type 2) and end-tag (event type 3)
 * events. A "books" start opens a segment, a "book" start opens a details record and an "image"
 * start opens an item. Each matching end tag adds the open record to its parent and clears the
 * field. Text-bearing tags fill fields of whichever record is open, so books, book and image must
 * nest in that order.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BooksXmlParser {
   public ArrayList books;
   public TrackingData.Details currentBook;
   public TrackingData.Item currentImage;
   public TrackingData currentSegment;

   public final void parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
      String tagName = parser.getName();
      if (parser.getName().equalsIgnoreCase("books")) {
         if (parser.getEventType() == 2) {
            this.currentSegment = new TrackingData();
         }

         if (parser.getEventType() == 3) {
            this.books.add(this.currentSegment);
            this.currentSegment = null;
         }

      } else if (tagName.equalsIgnoreCase("segmentNum")) {
         this.currentSegment.title = parser.nextText();
      } else if (tagName.equalsIgnoreCase("segmentName")) {
         this.currentSegment.author = parser.nextText();
      } else {
         if (parser.getName().equalsIgnoreCase("book")) {
            if (parser.getEventType() == 2) {
               this.currentBook = new TrackingData.Details();
            }

            if (parser.getEventType() == 3) {
               // On the book end tag, timestamp is "1" only if a sample tag was seen; it is parsed
               // to a number and passed with the id to BookIndex.appendTrialSuffix, whose result
               // replaces the id before the record joins the segment.
               String idWithPrefix = BookIndex.appendTrialSuffix(StringUtils.parseDecimalOrMinusOne(this.currentBook.timestamp), this.currentBook.id);
               this.currentBook.id = idWithPrefix;
               this.currentSegment.items.add(this.currentBook);
               this.currentBook = null;
            }
         } else if (tagName.equalsIgnoreCase("bookId")) {
            this.currentBook.id = parser.nextText();
         } else if (tagName.equalsIgnoreCase("freeSort")) {
            this.currentBook.duration = parser.nextText();
         } else if (tagName.equalsIgnoreCase("sample")) {
            // A sample tag stores the constant "1" and does not read its text, so any content is
            // ignored.
            this.currentBook.timestamp = String.valueOf(1);
         } else if (tagName.equalsIgnoreCase("bookTitle")) {
            this.currentBook.host = parser.nextText();
         } else if (tagName.equalsIgnoreCase("displayAuthors")) {
            this.currentBook.path = parser.nextText();
         } else if (tagName.equalsIgnoreCase("dataSetSize")) {
            this.currentBook.interval = parser.nextText();
         } else if (tagName.equalsIgnoreCase("image")) {
            if (parser.getEventType() == 2) {
               this.currentImage = new TrackingData.Item();
            }

            if (parser.getEventType() == 3) {
               this.currentBook.events.add(this.currentImage);
               this.currentImage = null;
            }
         } else if (tagName.equalsIgnoreCase("imageSize")) {
            // Image child tags are read only while an image is open; outside one they are skipped.
            if (this.currentImage != null) {
               this.currentImage.key = parser.nextText();
            }
         } else if (tagName.equalsIgnoreCase("imagePath") && this.currentImage != null) {
            this.currentImage.label = parser.nextText();
         }

      }
   }
}
