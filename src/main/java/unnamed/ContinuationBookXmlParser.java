/*
 * Fills Book objects, and each book's list of BookImage, from XML pull events, one event per call
 * to parse. The caller advances the parser and calls parse at each event. The public fields carry
 * state between calls: currentBook is the book being filled, and currentImage and images hold the
 * image entries gathered so far. Leaf elements read their text with nextText, which moves the
 * parser to the element's end tag.
 */
package unnamed;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public final class ContinuationBookXmlParser {

	// region FIELDS

	public Book currentBook;
	public ArrayList<BookImage> images;
	public BookImage currentImage;

	public ArrayList<Book> books;

	// endregion

	// region PUBLIC METHODS

	/**
	 * 根据当前标签及事件类型，填充书籍及其图片对象
	 */
	public final void parse(XmlPullParser parser) {
		try {
			// region BOOK
			if (StringUtils.equals(parser.getName(), "book")) {
				switch (parser.getEventType()) {
					case XmlPullParser.START_TAG:
						// A new Book replaces the previous reference, and the child elements that
						// follow write into this object.
						currentBook = new Book();
						break;
					case XmlPullParser.END_TAG: {
						// The book is stored only at its end tag, after all its child elements
						// have been read.
						books.add(currentBook);
						break;
					}
					default:
						break;
				}
				// endregion
			} else if (StringUtils.equals(parser.getName(), "bookId")) {
				currentBook.bookId = parser.nextText();
			} else if (StringUtils.equals(parser.getName(), "seriesId")) {
				currentBook.seriesId = parser.nextText();
			} else if (StringUtils.equals(parser.getName(), "indexOfSeries")) {
				currentBook.indexOfSeries = parser.nextText();
			} else if (StringUtils.equals(parser.getName(), "bookTitle")) {
				currentBook.bookTitle = parser.nextText();
			} else if (StringUtils.equals(parser.getName(), "displayAuthors")) {
				currentBook.displayAuthors = parser.nextText();
			} else if (StringUtils.equals(parser.getName(), "salesStartDate")) {
				currentBook.salesStartDate = parser.nextText();
			} else if (StringUtils.equals(parser.getName(), "displayFlag")) {
				currentBook.displayFlag = parser.nextText();
				// region imageList/image/imageSize/imagePath
			} else if (StringUtils.equals(parser.getName(), "imageList")) {
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					// The collected list is handed to the book and then replaced, not cleared,
					// because the book keeps this same list object.
					currentBook.imageList = images;
					images = new ArrayList<>();
				}
			} else if (StringUtils.equals(parser.getName(), "image")) {
				switch (parser.getEventType()) {
					case XmlPullParser.START_TAG:
						currentImage = new BookImage();
						break;
					case XmlPullParser.END_TAG:
						images.add(currentImage);
						break;
					default:
						break;
				}
			} else if (StringUtils.equals(parser.getName(), "imageSize")) {
				currentImage.imageSize = parser.nextText();
			} else if (StringUtils.equals(parser.getName(), "imagePath")) {
				currentImage.imagePath = parser.nextText();
				// endregion
			}
		} catch (Throwable throwable) {
			// Any Throwable, including checked exceptions from nextText, passes on unchanged
			// through rethrow.
			throw rethrow(throwable);
		}
	}

	// endregion

	// region PRIVATE METHODS

	// 不声明受检异常，原样重新抛出
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked, so a checked exception escapes without being
		// declared. The RuntimeException return type lets callers write "throw rethrow(...)".
		throw (T) thrown;
	}

	// endregion
}
