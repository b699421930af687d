package unnamed;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * A book's index: the id under which the shelf and the download queue keep it. A sample (trial)
 * copy is kept apart from the bought one under its id with the trial suffix.
 */
public final class BookIndex implements Cloneable {

	/** the suffix of a sample copy's id, as the thumbnail paths of samples carry it */
	public static final String TRIAL_SUFFIX = "_t";

	/** the index file in a book's folder: the book's XML as the store's book list gives it */
	public static final String INDEX_FILE = "index.bin";

	/** the book the index describes */
	public ContentMetadata info = new ContentMetadata();

	/** where save writes the index */
	public String indexPath = "";

	/** True when the book's folder holds its index file. */
	public static boolean exists(String bookPath) {
		return !StringUtils.isBlank(bookPath) && new File(StringUtils.withTrailingSlash(bookPath) + INDEX_FILE).isFile();
	}

	/** 0 when the index names a book (its id is set), else 1. */
	public int validate() {
		return info != null && !StringUtils.isBlank(info.bookId) ? 0 : 1;
	}

	/** Writes the index to indexPath as a book element of the store's book list; 0 when written. */
	public int save() {
		if (validate() != 0 || StringUtils.isBlank(indexPath)) {
			return 1;
		}
		File file = new File(indexPath);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", null);
			xml.startTag("", "book");
			String[][] fields = {{"userId", info.userId}, {"bookId", info.bookId}, {"changeBookId", info.changeBookId},
					{"bookTitle", info.bookTitle}, {"bookTitleKana", info.bookTitleKana}, {"seriesId", info.seriesId},
					{"indexOfSeries", info.indexOfSeries}, {"seriesName", info.seriesName}, {"seriesNameKana", info.seriesNameKana},
					{"displayAuthors", info.displayAuthors}, {"publisher", info.publisher}, {"purchaseURL", info.purchaseUrl},
					{"brand", info.brand}, {"isbn", info.isbn}, {"contentsModifiedDate", info.contentsModifiedDate},
					{"purchaseDate", info.purchaseDate}, {"downloadDate", info.downloadDate},
					{"downloadLimitDate", info.downloadLimitDate}, {"browseLimitDate", info.browseLimitDate},
					{"deviceId", info.deviceId}, {"deviceType", info.deviceType}, {"category", info.category},
					{"format", info.format}, {"markerLimitSize", info.markerLimitSize}, {"viewerTitle", info.viewerTitle},
					{"dataSetSize", info.dataSetSize}, {"periodicalFlag", info.periodicalFlag},
					{"ph2Category", info.ph2Category}, {"periodicalId", info.periodicalId}};
			for (String[] f : fields) {
				xml.startTag("", f[0]).text(f[1] == null ? "" : f[1]).endTag("", f[0]);
			}
			xml.endTag("", "book");
			xml.endDocument();
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/** Reads the index file of the book's folder into info, as BookXmlParser reads a book element; 0 when read. */
	public int loadIndex(String bookPath) {
		indexPath = StringUtils.withTrailingSlash(bookPath) + INDEX_FILE;
		try (InputStream in = new FileInputStream(indexPath)) {
			XmlPullParser reader = Xml.newPullParser();
			reader.setInput(in, "UTF-8");
			BookXmlParser bookParser = new BookXmlParser();
			bookParser.books = new ArrayList();
			for (int eventType = reader.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = reader.next()) {
				if (eventType == XmlPullParser.START_TAG || eventType == XmlPullParser.END_TAG) {
					bookParser.parse(reader);
				}
			}
			if (bookParser.books.isEmpty()) {
				return 1;
			}
			info = (ContentMetadata) bookParser.books.get(0);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/** The id of the copy: with the trial suffix when code is 1 (a sample), else as it is. */
	public static String appendTrialSuffix(int code, String id) {
		if (StringUtils.isBlank(id)) {
			return "";
		}
		if (code == 1 && !id.endsWith(TRIAL_SUFFIX)) {
			return id + TRIAL_SUFFIX;
		}
		return id;
	}

	/** The store's id of a copy: its id without the trial suffix. */
	public static String stripTrialSuffix(String id) {
		if (id != null && id.endsWith(TRIAL_SUFFIX)) {
			return id.substring(0, id.length() - TRIAL_SUFFIX.length());
		}
		return id;
	}

	@Override
	public BookIndex clone() {
		try {
			return (BookIndex) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
