/*
 * Builds a list of BookInfo records from book-list XML and is called once per tag event while a
 * pull parser walks the document. A book start tag opens a new currentBook, and child tags fill
 * its text fields. Image tags open a currentImage that collects size and path until its end tag
 * appends it to the book. The book end tag appends the book to books.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BookListParser {
    /**
     * Must be set to a list before parsing, because the parser appends to it but never creates it.
     */
    public ArrayList<BookInfo> books;
    public BookInfo currentBook;
    public BookInfo.Image currentImage;

    public final void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Start and end tags of a book share this branch, and other event types with the same name
        // do nothing.
        if (parser.getName().equalsIgnoreCase("book")) {
            int parser_event = parser.getEventType();
            if (parser_event == XmlPullParser.START_TAG) {
                this.currentBook = new BookInfo();
            }
            if (parser_event == XmlPullParser.END_TAG) {
                this.books.add(this.currentBook);
                return;
            }
            return;
        }
        String tag = parser.getName();
        // Each text field is read with nextText, which consumes the text and leaves the parser on
        // the element's end tag. A field tag seen before any book start tag finds currentBook
        // null.
        if (tag.equalsIgnoreCase("bookId")) {
            this.currentBook.bookId = parser.nextText();
            return;
        }
        if (tag.equalsIgnoreCase("bookTitle")) {
            this.currentBook.bookTitle = parser.nextText();
            return;
        }
        if (tag.equalsIgnoreCase("indexOfSeries")) {
            this.currentBook.indexOfSeries = parser.nextText();
            return;
        }
        if (tag.equalsIgnoreCase("displayAuthors")) {
            this.currentBook.displayAuthors = parser.nextText();
            return;
        }
        if (tag.equalsIgnoreCase("purchaseURL")) {
            this.currentBook.purchaseUrl = parser.nextText();
            return;
        }
        if (tag.equalsIgnoreCase("ph2Category")) {
            this.currentBook.category = parser.nextText();
            return;
        }
        if (tag.equalsIgnoreCase("prdId")) {
            this.currentBook.productId = parser.nextText();
            return;
        }
        if (tag.equalsIgnoreCase("image")) {
            int type = parser.getEventType();
            if (type == XmlPullParser.START_TAG) {
                this.currentImage = new BookInfo.Image();
            }
            if (type == XmlPullParser.END_TAG) {
                this.currentBook.images.add(this.currentImage);
                this.currentImage = null;
                return;
            }
            return;
        }
        if (tag.equalsIgnoreCase("imageSize")) {
            // Size and path outside an image element are skipped, because currentImage is null
            // again after each image end tag.
            BookInfo.Image image = this.currentImage;
            if (image != null) {
                image.size = parser.nextText();
                return;
            }
            return;
        }
        if (tag.equalsIgnoreCase("imagePath")) {
            BookInfo.Image image = this.currentImage;
            if (image != null) {
                image.path = parser.nextText();
            }
        }
    }
}
