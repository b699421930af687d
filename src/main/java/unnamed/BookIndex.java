package unnamed;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.w3c.dom.Element;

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

	/** the index as XML text, as loadIndex read it or save wrote it */
	public String indexXml = "";

	/** the device binding of the copy (the index's contents element); null when the index has none */
	public Contents contentInfo;

	/** The contents element of an index: the device and family the copy is bound to, and its licence key. */
	public static final class Contents implements Serializable {
		public String deviceId = "";
		public String familyId = "";
		public String licenseKey = "";
	}

	/** Makes the index of a book from its shelf row, to be saved in the book's folder; 0 when it names a book. */
	public int create(String bookPath, BookArgs book) {
		indexPath = StringUtils.withTrailingSlash(bookPath) + INDEX_FILE;
		indexXml = "";
		BookContentInfo row = book.content;
		info = new ContentMetadata();
		info.userId = row.userId;
		info.bookId = row.bookId;
		info.changeBookId = row.changeBookId;
		info.bookTitle = row.bookTitle;
		info.bookTitleKana = row.bookTitleKana;
		info.seriesId = row.seriesId;
		info.indexOfSeries = String.valueOf(row.indexOfSeries);
		info.seriesName = row.seriesName;
		info.seriesNameKana = row.seriesNameKana;
		info.displayAuthors = row.displayAuthorName;
		info.publisher = row.publisher;
		info.purchaseUrl = row.purchaseUrl;
		info.brand = row.brand;
		info.isbn = row.isbn;
		info.contentsModifiedDate = row.contentModifiedDate;
		info.purchaseDate = row.purchaseDate;
		info.downloadDate = row.downloadDate;
		info.downloadLimitDate = row.downloadLimitDate;
		info.browseLimitDate = row.browseLimitDate;
		info.deviceId = row.deviceId;
		info.deviceType = row.deviceType;
		info.category = row.category;
		info.format = row.format;
		info.markerLimitSize = String.valueOf(row.markerLimitSize);
		info.viewerTitle = row.viewerTitle;
		info.dataSetSize = String.valueOf(row.dataSetSize);
		info.periodicalFlag = String.valueOf(row.periodicalFlag);
		info.ph2Category = row.ph2Category;
		info.periodicalId = row.periodicalId;
		return validate();
	}

	/** Sets the licence key of the copy; 0 when set, 1 when the index has no contents element or the key is blank. */
	public int updateLicenseKey(String licenseKey) {
		if (contentInfo == null || StringUtils.isBlank(licenseKey)) {
			return 1;
		}
		contentInfo.licenseKey = licenseKey;
		Element root = XmlUtils.parse(indexXml);
		Element contents = root != null ? XmlUtils.getChildElement(root, "contents") : null;
		if (contents != null && XmlUtils.setChildValue(contents, "licenseKey", licenseKey)) {
			indexXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + XmlUtils.toXmlString(root);
		}
		return 0;
	}

	/** True when the book's folder holds its index file. */
	public static boolean exists(String bookPath) {
		return !StringUtils.isBlank(bookPath) && new File(StringUtils.withTrailingSlash(bookPath) + INDEX_FILE).isFile();
	}

	/** 0 when the index names a book (its id is set), else 1. */
	public int validate() {
		return info != null && !StringUtils.isBlank(info.bookId) ? 0 : 1;
	}

	/**
	 * Writes the index to indexPath: indexXml as it stands when the index was read or given, else
	 * a book element of the store's book list made from info; 0 when written.
	 */
	public int save() {
		if (validate() != 0 || StringUtils.isBlank(indexPath)) {
			return 1;
		}
		if (!StringUtils.isBlank(indexXml)) {
			return verifyIndex();
		}
		File file = new File(indexPath);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			StringWriter text = new StringWriter();
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(text);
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
			if (contentInfo != null) {
				xml.startTag("", "contents");
				String[][] contents = {{"deviceId", contentInfo.deviceId}, {"familyId", contentInfo.familyId},
						{"licenseKey", contentInfo.licenseKey}};
				for (String[] f : contents) {
					xml.startTag("", f[0]).text(f[1] == null ? "" : f[1]).endTag("", f[0]);
				}
				xml.endTag("", "contents");
			}
			xml.endTag("", "book");
			xml.endDocument();
			indexXml = text.toString();
			out.write(indexXml.getBytes(StandardCharsets.UTF_8));
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/** Reads the index file of the book's folder into info, as BookXmlParser reads a book element; 0 when read. */
	public int loadIndex(String bookPath) {
		indexPath = StringUtils.withTrailingSlash(bookPath) + INDEX_FILE;
		try {
			indexXml = new String(Files.readAllBytes(new File(indexPath).toPath()), StandardCharsets.UTF_8);
			if (parseBookXml() != 0) {
				return 1;
			}
			Element root = XmlUtils.parse(indexXml);
			Element contents = root != null ? XmlUtils.getChildElement(root, "contents") : null;
			contentInfo = null;
			if (contents != null) {
				contentInfo = new Contents();
				contentInfo.deviceId = XmlUtils.getChildText(contents, "deviceId");
				contentInfo.familyId = XmlUtils.getChildText(contents, "familyId");
				contentInfo.licenseKey = XmlUtils.getChildText(contents, "licenseKey");
			}
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/** Reads indexXml (the book's XML as the store's book information gives it) into info, as loadIndex reads the index file; 0 when read. */
	public int parseBookXml() {
		try {
			XmlPullParser reader = Xml.newPullParser();
			reader.setInput(new StringReader(indexXml));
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

	/** Keeps the browse limit the shelf already had when the new book information has none. */
	public void setBrowseLimitFlag(String browseLimit) {
		if (StringUtils.isBlank(info.browseLimitDate) && !StringUtils.isBlank(browseLimit)) {
			info.browseLimitDate = browseLimit;
		}
	}

	/** Writes indexXml as it stands to indexPath (the index file of the book's folder); 0 when written. */
	public int verifyIndex() {
		if (StringUtils.isBlank(indexPath) || StringUtils.isBlank(indexXml)) {
			return 1;
		}
		File file = new File(indexPath);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(indexXml.getBytes(StandardCharsets.UTF_8));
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
