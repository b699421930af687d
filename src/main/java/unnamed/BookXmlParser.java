/*
 * Builds ContentMetadata records from a book-list XML stream, handling one pull-parser event per
 * parse call. A book start tag creates a fresh record in currentBook, each known child tag copies
 * its text into a field of that record, and the book end tag keeps the record in books only if
 * BookIndex validates it. Author and image elements work the same way one level down: their start
 * tag opens a ProductOption or BookImage, their child tags fill it, and their end tag appends it
 * to the book and clears the field. State is held in the fields between calls, so events must
 * arrive in document order.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BookXmlParser {
    /**
     * Record being filled; replaced on each book start tag and left in place after the end tag, so
     * every field tag must sit inside a book element.
     */
    public ContentMetadata currentBook;
    /**
     * Non-null only between an author start tag and its end tag, which is how author fields
     * outside an author element get skipped.
     */
    public ContentMetadata.ProductOption currentAuthor;
    /**
     * Non-null only between an image start tag and its end tag; imageSize and imagePath are
     * ignored while it is null.
     */
    public ContentMetadata.BookImage currentImage;
    /**
     * Output list of accepted records; it is never created here, so the caller must assign it
     * before the first book end tag arrives.
     */
    public ArrayList books;

    public final void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Tag names are matched ignoring case, so BookId and bookid fill the same field.
        String name = parser.getName();
        if (parser.getName().equalsIgnoreCase("book")) {
            // The book tag is handled at both its start and end event; any other event type on it
            // does nothing.
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG) {
                currentBook = new ContentMetadata();
            }
            if (eventType == XmlPullParser.END_TAG) {
                final BookIndex bookIndex = new BookIndex();
                bookIndex.info = currentBook;
                // Only a record for which validate returns 0 is added; any other result drops it
                // silently, and currentBook still points at it until the next book start tag.
                if (bookIndex.validate() == 0) {
                    books.add(currentBook);
                    return;
                }
                return;
            }
            return;
        }
        if (name.equalsIgnoreCase("bookId")) {
            // nextText reads the element text and leaves the parser on the element's end tag, so
            // field tags are expected on their start event.
            currentBook.bookId = parser.nextText();
            return;
        }
        // Presence alone sets the flag and the content is never read, so an element containing
        // false still yields "true"; the same holds for deleteFlag.
        if (name.equalsIgnoreCase("hiddenCloudFlag")) {
            currentBook.hiddenCloudFlag = "true";
            return;
        }
        if (name.equalsIgnoreCase("deleteFlag")) {
            currentBook.deleteFlag = "true";
            return;
        }
        if (name.equalsIgnoreCase("changeBookId")) {
            currentBook.changeBookId = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("bookTitle")) {
            currentBook.bookTitle = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("bookTitleKana")) {
            currentBook.bookTitleKana = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("seriesId")) {
            currentBook.seriesId = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("indexOfSeries")) {
            currentBook.indexOfSeries = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("seriesName")) {
            currentBook.seriesName = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("seriesNameKana")) {
            currentBook.seriesNameKana = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("hasMultiContents")) {
            currentBook.hasMultiContents = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("maxIndexOfSeries")) {
            currentBook.maxIndexOfSeries = parser.nextText();
            return;
        }

        if (name.equalsIgnoreCase("author")) {
            // The start event creates the author; the end event appends it to the current book's
            // authors list and then clears the field.
            int eventType2 = parser.getEventType();
            if (eventType2 == XmlPullParser.START_TAG) {
                currentAuthor = new ContentMetadata.ProductOption();
            }
            if (eventType2 == XmlPullParser.END_TAG) {
                currentBook.authors.add(currentAuthor);
                currentAuthor = null;
                return;
            }
            return;
        } else if (name.equalsIgnoreCase("authorId")) {
            // An authorId outside an author element is skipped without reading its text;
            // authorName and authorKana behave the same way.
            if (currentAuthor != null) {
                currentAuthor.authorId = parser.nextText();
                return;
            }
            return;
        } else if (name.equalsIgnoreCase("authorName")) {
            if (currentAuthor != null) {
                currentAuthor.authorName = parser.nextText();
                return;
            }
            return;
        } else if (name.equalsIgnoreCase("authorKana")) {
            if (currentAuthor != null) {
                currentAuthor.authorKana = parser.nextText();
                return;
            }
            return;
        }
        if (name.equalsIgnoreCase("displayAuthors")) {
            currentBook.displayAuthors = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("publisher")) {
            currentBook.publisher = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("purchaseURL")) {
            currentBook.purchaseUrl = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("ph2Category")) {
            currentBook.ph2Category = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("brand")) {
            currentBook.brand = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("isbn")) {
            currentBook.isbn = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("contentsModifiedDate")) {
            currentBook.contentsModifiedDate = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("purchaseDate")) {
            currentBook.purchaseDate = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("downloadDate")) {
            currentBook.downloadDate = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("downloadLimitDate")) {
            currentBook.downloadLimitDate = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("browseLimitDate")) {
            currentBook.browseLimitDate = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("userId")) {
            String text = parser.nextText();
            // A blank user id is stored as the samples marker
            if (StringUtils.isBlank(text)) {
                currentBook.userId = "#Samples";
                return;
            } else {
                currentBook.userId = text;
                return;
            }
        }
        if (name.equalsIgnoreCase("deviceId")) {
            currentBook.deviceId = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("deviceType")) {
            currentBook.deviceType = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("category")) {
            currentBook.category = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("format")) {
            currentBook.format = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("markerLimitSize")) {
            currentBook.markerLimitSize = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("viewerTitle")) {
            currentBook.viewerTitle = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("dataSetSize")) {
            currentBook.dataSetSize = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("periodicalFlag")) {
            currentBook.periodicalFlag = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("periodicalId")) {
            currentBook.periodicalId = parser.nextText();
            return;
        }
        // BookDownloadTask writes freesheet ("true" for a sample) into the index it keeps.
        if (name.equalsIgnoreCase("freesheet")) {
            currentBook.freeSheet = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("variant")) {
            currentBook.variant = parser.nextText();
            return;
        }
        if (name.equalsIgnoreCase("thumbnailUrl")) {
            // The URL text is consumed so the parser moves past the element, but it is not stored
            // on the record.
            ContentMetadata contentMetadata = currentBook;
            parser.nextText();
            contentMetadata.getClass();
            return;
        }
        if (name.equalsIgnoreCase("image")) {
            // Same start and end handling as author, but the finished image goes into the book's
            // images list.
            int eventType3 = parser.getEventType();
            if (eventType3 == XmlPullParser.START_TAG) {
                currentImage = new ContentMetadata.BookImage();
            }
            if (eventType3 == XmlPullParser.END_TAG) {
                currentBook.images.add(currentImage);
                currentImage = null;
                return;
            }
            return;
        } else if (name.equalsIgnoreCase("imageSize")) {
            if (currentImage != null) {
                currentImage.imageSize = parser.nextText();
                return;
            }
            return;
        } else if (name.equalsIgnoreCase("imagePath") && currentImage != null) {
            currentImage.imagePath = parser.nextText();
            return;
        } else {
            return;
        }
    }
}
