/*
 * A stand-in for the store's servers (certification, registration and login, book lists and book files, reading
 * information, my-list and continuation-list sync, the startup information page, the version check, fonts and the
 * store pages). The real servers can't be had, so this small local HTTPS server answers the requests the app sends,
 * in the XML its parsers read. It keeps what it is given (accounts, devices, books and their files, sync data,
 * pages) and answers from that; a purchase always answers unpaid. The app's h_url_* strings point at it
 * (https://127.0.0.1:18443/...). HTTPS because the app's fetcher refuses plain HTTP: the key is made at start with
 * the JDK's keytool, and this JVM is told to trust it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class StoreStandInServer {
	public static final int PORT = 18443;
	public static final String BASE = "https://127.0.0.1:" + PORT;
	/** the code the store answers an unpaid purchase with (hex, as the app reads codes) */
	public static final String CODE_UNPAID = "1F4";
	/** a wrong user id or password, or a device the account doesn't know */
	public static final String CODE_NOT_REGISTERED = "122";
	public static final String CODE_BAD_REQUEST = "190";
	public static final String CODE_NOT_FOUND = "194";

	/** an account: the password it was made with and its devices (device id -> app password) */
	public static final class Account {
		public final String userId;
		public final String password;
		public final Map<String, String> devices = new LinkedHashMap<>();
		public final List<String> books = new ArrayList<>();
		/** book id -> the reading information kept for it: the <syncInfoList> entries clients sent, one a mark */
		public final Map<String, String> readingInfo = new LinkedHashMap<>();
		public final Map<String, String> readingDates = new LinkedHashMap<>();
		public String myList = "";
		/** series id -> the continuation row (XML) the store keeps for this account */
		public final Map<String, String> continuation = new LinkedHashMap<>();
		public final List<String> cart = new ArrayList<>();
		Account(String userId, String password) { this.userId = userId; this.password = password; }
	}

	/** a book the store sells: the book XML given for it and its files */
	public static final class Book {
		public final String bookId;
		public final String title;
		public final String seriesId;
		public final String bookXml;
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public byte[] thumbnail;
		Book(String bookId, String title, String seriesId, String bookXml) {
			this.bookId = bookId; this.title = title; this.seriesId = seriesId; this.bookXml = bookXml;
		}
	}

	private static StoreStandInServer instance;

	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final Map<String, Book> books = new LinkedHashMap<>();
	public final Map<String, String> pages = new LinkedHashMap<>();
	/** font id -> the font file given to the store, and the password the app opens it with */
	public final Map<String, byte[]> fonts = new LinkedHashMap<>();
	public final Map<String, String> fontNames = new LinkedHashMap<>();
	public final Map<String, String> fontPasswords = new LinkedHashMap<>();
	public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** the push messages sent so far, each one JSON object of the h_push_status_* keys */
	public final List<String> pushes = new ArrayList<>();
	public String appVersion = "";
	private HttpsServer server;

	/** marks, in the JVM's properties, which class loader's server holds the port */
	private static final Object OWNER = new Object();

	/**
	 * Starts the server once for this class loader (a second start is a no-op). Test sandboxes load
	 * this class once each, while the port and HTTPS's default socket factory are the JVM's: a start
	 * in another loader stops the server that holds the port and starts this loader's afresh.
	 */
	public static synchronized StoreStandInServer start() {
		java.util.Properties jvm = System.getProperties();
		if (instance != null && jvm.get("standin.owner") == OWNER) return instance;
		if (jvm.get("standin.stop") instanceof Runnable) ((Runnable) jvm.get("standin.stop")).run();
		StoreStandInServer s = new StoreStandInServer();
		try {
			SSLContext ssl = s.sslContext();
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
			// another run on this machine may hold the port for a while: wait for it rather than answer from its store
			for (int tries = 0; s.server == null; tries++) {
				try {
					s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 16);
				} catch (BindException e) {
					if (tries == 60) throw e;
					Thread.sleep(1000);
				}
			}
			s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.server.createContext("/", s::handle);
			s.server.start();
			jvm.put("standin.owner", OWNER);
			jvm.put("standin.stop", (Runnable) () -> s.server.stop(0));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in store server did not start on port " + PORT, e);
		}
		instance = s;
		s.seed(System.getProperty("standin.seed", ""));
		return s;
	}

	/**
	 * Gives the store what a seed file lists: one admin request a line, e.g.
	 * "account?userId=reader1&password=secret" or "book?bookId=B001&title=...&seriesId=S1&bookXml=...";
	 * a book's file comes as fileName= with fileData= (text) or filePath= (a file on disk).
	 */
	private void seed(String file) {
		if (file.isEmpty()) return;
		try {
			for (String line : java.nio.file.Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				int q = line.indexOf('?');
				Map<String, String> p = new LinkedHashMap<>();
				parseForm(q < 0 ? "" : line.substring(q + 1), p);
				synchronized (this) { admin(q < 0 ? line : line.substring(0, q), p); }
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("stand-in store server: seed " + file, e);
		}
	}

	public static synchronized void stop() {
		if (instance != null && instance.server != null) instance.server.stop(0);
		instance = null;
		if (System.getProperties().get("standin.owner") == OWNER) {
			System.getProperties().remove("standin.owner");
			System.getProperties().remove("standin.stop");
		}
	}

	public static synchronized StoreStandInServer get() { return start(); }

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in store server on " + BASE);
		Thread.currentThread().join();
	}

	// region what the store is given (the admin side)

	public synchronized Account addAccount(String userId, String password) {
		Account a = new Account(userId, password);
		accounts.put(userId, a);
		return a;
	}

	/** A book for sale; bookXml is the book element the book-list answer carries for it. */
	public synchronized Book addBook(String bookId, String title, String seriesId, String bookXml) {
		Book b = new Book(bookId, title, seriesId, bookXml);
		books.put(bookId, b);
		return b;
	}

	/**
	 * A body font the store offers: kept as the store keeps its fonts, its first eight bytes inverted and then
	 * encrypted with the fonts' key (CipherHelper's KEY4) by the cipher library, the libCommon stand-in here.
	 */
	public synchronized void addFont(String fontId, String name, byte[] font) {
		byte[] plain = font.clone();
		for (int i = 0; i < 8 && i < plain.length; i++) plain[i] ^= (byte) 0xff;
		jp.co.seldevex.cipher.Cipher cipher = new jp.co.seldevex.cipher.Cipher();
		if (cipher.verifyLibrary() != 0 || cipher.DesignateKey(jp.co.seldevex.cipher.CipherHelper.CipherKey.KEY4.index) != 0) {
			throw new IllegalStateException("stand-in store server: no cipher library for the fonts");
		}
		jp.co.seldevex.cipher.Cipher.CipherRequest request = new jp.co.seldevex.cipher.Cipher.CipherRequest();
		request.mode = jp.co.seldevex.cipher.Cipher.ENCRYPTION;
		request.setIv(java.util.Arrays.copyOf(jp.co.seldevex.cipher.CipherHelper.CipherKey.KEY4.getKeyBytes(), 16));
		request.setChain(new byte[16]);
		request.setData(plain);
		request.length = plain.length;
		request.padding = true;
		fonts.put(fontId, cipher.transform(request).getBytes());
		fontNames.put(fontId, name);
	}

	/** Gives a book to an account (a purchase made elsewhere). */
	public synchronized void grant(String userId, String bookId) {
		Account a = accounts.get(userId);
		if (a != null && !a.books.contains(bookId)) a.books.add(bookId);
	}

	// endregion

	private synchronized void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), p);
			requests.add(path);
			if (path.equals("/store/auto_login")) {
				// the store's sign-in for its pages: it goes on to the page asked for
				String to = p.getOrDefault("url", BASE + "/store/top");
				ex.getResponseHeaders().set("Location", to.startsWith("/") ? BASE + to : to);
				send(ex, 302, "text/plain", new byte[0]);
				return;
			}
			Object answer = route(path, p, ex);
			if (answer == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof byte[]) {
				byte[] data = (byte[]) answer;
				int offset = (int) Math.min(data.length, parseLong(p.get("offset"), 0));
				byte[] part = java.util.Arrays.copyOfRange(data, offset, data.length);
				send(ex, 200, "application/octet-stream", part);
			} else {
				String s = (String) answer;
				send(ex, 200, s.startsWith("<?xml") ? "text/xml; charset=UTF-8" : "text/html; charset=UTF-8",
						s.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
		}
	}

	private Object route(String path, Map<String, String> p, HttpExchange ex) {
		switch (path) {
		case "/app/regist": return register(p);
		case "/app/auth": return authenticate(p);
		case "/app/remove": return remove(p);
		case "/member/register": return memberRegister(p);
		case "/member/withdraw": return withdraw(p);
		case "/book/list": return bookList(p);
		case "/book/reading_info": return readingInfo(p);
		case "/book/sync_info": return syncInfo(p);
		case "/book/series_list": return seriesList(p);
		case "/book/change_status": return account(p) == null ? xml(CODE_NOT_REGISTERED, "") : xml("0", "");
		case "/mylist/info": return myList(p);
		case "/continuation/list": return continuationList(p);
		case "/continuation/delete": return continuationDelete(p);
		case "/purchase/one_step": return purchase(p);
		case "/purchase/cancel": return cancel(p);
		case "/font/list": return fontList(p);
		case "/font/file": return fontFile(p.get("font_id"));
		case "/store/add_cart": return addCart(p);
		case "/push/list": return "[" + String.join(",", pushes) + "]";
		default:
		}
		if (path.startsWith("/book/file/")) return bookFile(path.substring("/book/file/".length()), p);
		if (path.startsWith("/book/thumbnail/")) {
			Book b = books.get(path.substring("/book/thumbnail/".length()));
			return b == null ? null : b.thumbnail;
		}
		if (path.startsWith("/admin/")) return admin(path.substring("/admin/".length()), p);
		if (path.startsWith("/store/") || path.startsWith("/page/")) return page(path, p);
		return null;
	}

	// region accounts

	private Account account(Map<String, String> p) {
		Account a = accounts.get(p.get("userId"));
		if (a == null) return null;
		String pw = p.containsKey("appPasswd") ? p.get("appPasswd") : p.get("appPassword");
		String known = a.devices.get(p.get("deviceId"));
		return known != null && known.equals(pw) ? a : null;
	}

	/** login from the app: user id and password give this device an app password */
	private String register(Map<String, String> p) {
		Account a = accounts.get(p.get("userId"));
		if (a == null || !a.password.equals(p.get("userPasswd")) || isBlank(p.get("deviceId"))) return xml(CODE_NOT_REGISTERED, "");
		String appPasswd = UUID.randomUUID().toString().replace("-", "");
		a.devices.put(p.get("deviceId"), appPasswd);
		return xml("0", el("UserId", a.userId) + el("AppPasswd", appPasswd));
	}

	private String authenticate(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xml(CODE_NOT_REGISTERED, "");
		String newId = p.get("newDeviceId");
		if (!isBlank(newId)) a.devices.put(newId, a.devices.remove(p.get("deviceId")));
		return xml("0", "");
	}

	private String remove(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xml(CODE_NOT_REGISTERED, "");
		a.devices.remove(p.get("deviceId"));
		return xml("0", "");
	}

	/** the account registration page: a form, and its post makes the account */
	private String memberRegister(Map<String, String> p) {
		String id = p.get("id"), pw = p.get("pw");
		if (isBlank(id) || isBlank(pw)) {
			return html("Register", "<form method=\"post\" action=\"" + BASE + "/member/register\">"
					+ "<input name=\"id\"/><input name=\"pw\" type=\"password\"/><input type=\"submit\"/></form>");
		}
		if (accounts.containsKey(id)) return html("Register", "<p>" + esc(id) + " is taken</p>");
		addAccount(id, pw);
		// hands the account back to the app through its register link, encrypted with the app's key 5 as the app reads it
		String link = "ebookshelf://register?encryption=" + java.util.Base64.getEncoder().encodeToString(
				jp.co.seldevex.cipher.CipherHelper.encryptString("id=" + enc(id) + "&pw=" + enc(pw), jp.co.seldevex.cipher.CipherHelper.CipherKey.KEY5))
				.replace('+', '*').replace('/', '.').replace('=', '@');
		return html("Register", "<p>registered " + esc(id) + "</p><a id=\"app\" href=\"" + link + "\">OK</a>"
				+ "<script>location.href = document.getElementById('app').href;</script>");
	}

	private String withdraw(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xml(CODE_NOT_REGISTERED, "");
		accounts.remove(a.userId);
		return xml("0", "");
	}

	// endregion

	// region books and reading information

	/** the book-list answer for one book the account may read: its book XML and where its files are */
	private String bookList(Map<String, String> p) {
		if ("0".equals(p.get("requestType"))) return productList(p);
		Book b = books.get(p.get("bookId"));
		if (b == null) return xml(CODE_NOT_FOUND, "");
		boolean sample = !"0".equals(p.getOrDefault("sample", "0"));
		Account a = account(p);
		if (!sample) {
			if (a == null) return xml(CODE_NOT_REGISTERED, "");
			if (!a.books.contains(b.bookId)) return xml(CODE_UNPAID, "");
		}
		// the book's user: the account for its copy, none (blank) for a sample
		String bookXml = b.bookXml.replaceAll("(?s)<userId>.*?</userId>|<userId/>", "")
				.replaceFirst("<book>", "<book>" + el("userId", sample ? "" : a.userId));
		StringBuilder d = new StringBuilder("<downloads>");
		for (Map.Entry<String, byte[]> f : b.files.entrySet()) {
			d.append("<download size=\"").append(f.getValue().length).append("\" hash=\"\" fileName=\"").append(esc(f.getKey()))
					.append("\">").append(esc(BASE + "/book/file/" + b.bookId + "?name=" + f.getKey())).append("</download>");
		}
		d.append("</downloads>");
		return xml("0", withDeviceType(bookXml, p) + d);
	}

	/** a book's XML as the store answers a device: with the device's type (the request's deviceType) where it names none */
	private static String withDeviceType(String bookXml, Map<String, String> p) {
		String type = p.get("deviceType");
		String t = bookXml.trim();
		if (isBlank(type) || t.contains("<deviceType>")) return bookXml;
		if (t.matches("<book\\s*/>")) return "<book>" + el("deviceType", type) + "</book>";
		if (t.endsWith("</book>")) return t.substring(0, t.length() - 7) + el("deviceType", type) + "</book>";
		return bookXml;
	}

	/**
	 * a book file from the offset asked for, after the 16-byte header the app reads first ("dnpignis" and the code);
	 * the offset is taken here, so that the header isn't cut off with it
	 */
	private byte[] bookFile(String bookId, Map<String, String> p) {
		Book b = books.get(bookId);
		byte[] data = b == null ? null : b.files.get(p.get("name"));
		if (data == null) return null;
		int offset = (int) Math.min(data.length, parseLong(p.remove("offset"), 0));
		byte[] out = new byte[16 + data.length - offset];
		System.arraycopy("dnpignis0       ".getBytes(StandardCharsets.US_ASCII), 0, out, 0, 16);
		System.arraycopy(data, offset, out, 16, data.length - offset);
		return out;
	}

	/** reading information of each book of the account, changed since syncDate */
	private String readingInfo(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xml(CODE_NOT_REGISTERED, "");
		String since = p.getOrDefault("syncDate", "");
		StringBuilder s = new StringBuilder();
		for (String id : a.books) {
			String date = a.readingDates.getOrDefault(id, "");
			// a change made in the second of the last sync is sent again, since syncDate counts whole seconds
			if (!date.isEmpty() && date.compareTo(since) < 0) continue;
			s.append("<bookPersonal>").append(el("bookId", id));
			String info = a.readingInfo.getOrDefault(id, "");
			// the notes the book has: bookmarks (type 2), markers and comments (type 3, with a comment or not)
			int bookmarks = 0, markers = 0, comments = 0;
			for (String entry : entries(info)) {
				if (type(entry).equals("2")) bookmarks++;
				else if (type(entry).equals("3")) {
					if (field(entry, "comment").isEmpty()) markers++; else comments++;
				}
			}
			s.append(info).append(el("bookmarkCount", String.valueOf(bookmarks))).append(el("markerCount", String.valueOf(markers)))
					.append(el("commentCount", String.valueOf(comments))).append("</bookPersonal>");
		}
		s.append(el("syncDate", now()));
		return xml("0", s.toString());
	}

	/**
	 * one book's reading information: the entries the client sends (a <syncInfo> document of <syncInfoList> entries)
	 * are kept, each in place of the kept one of its type and inputDate, one with a deleteFlag dropped; the kept
	 * ones are answered
	 */
	private String syncInfo(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xml(CODE_NOT_REGISTERED, "");
		String id = p.get("contentsId");
		List<String> sent = entries(p.getOrDefault("sync", ""));
		if (!sent.isEmpty()) keep(a, id, sent);
		return xml("0", el("contentsId", id) + "<syncInfo>" + a.readingInfo.getOrDefault(id, "") + "</syncInfo>");
	}

	/** the entries sent for one book kept, each in place of the kept one of its type and inputDate, one with a deleteFlag dropped */
	private static void keep(Account a, String id, List<String> sent) {
		Map<String, String> kept = new LinkedHashMap<>();
		for (String e : entries(a.readingInfo.getOrDefault(id, ""))) kept.put(entryKey(e), e);
		for (String e : sent) {
			if (e.contains("<deleteFlag")) kept.remove(entryKey(e)); else kept.put(entryKey(e), e);
		}
		a.readingInfo.put(id, String.join("", kept.values()));
		a.readingDates.put(id, now());
	}

	/** the <syncInfoList> entries of reading information, each as its text */
	private static List<String> entries(String info) {
		List<String> out = new ArrayList<>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)<syncInfoList\\b.*?</syncInfoList>").matcher(info);
		while (m.find()) out.add(m.group());
		return out;
	}

	/** what tells one entry from another: its type and inputDate (a reading position is one a book) */
	private static String entryKey(String entry) {
		return type(entry).equals("1") ? "1" : type(entry) + "/" + field(entry, "inputDate");
	}

	/** an entry's type: 1 the reading position, 2 a bookmark, 3 a marker (with its comment) */
	private static String type(String entry) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^<syncInfoList[^>]*type=\"(\\d+)\"").matcher(entry);
		return m.find() ? m.group(1) : "";
	}

	private static String field(String entry, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)<" + name + ">(.*?)</" + name + ">").matcher(entry);
		return m.find() ? m.group(1).trim() : "";
	}

	/** the volumes of a series the account hasn't bought */
	private String seriesList(Map<String, String> p) {
		Account a = account(p);
		String series = p.get("seriesId");
		StringBuilder s = new StringBuilder();
		int index = 0;
		for (Book b : books.values()) {
			if (!b.seriesId.equals(series)) continue;
			index++;
			if (a != null && a.books.contains(b.bookId)) continue;
			s.append("<book>").append(el("bookId", b.bookId)).append(el("bookTitle", b.title)).append(el("indexOfSeries", String.valueOf(index)))
					.append(el("prdId", b.bookId)).append(el("purchaseURL", BASE + "/store/item?bookId=" + b.bookId))
					.append("<image>").append(el("imageSize", "324")).append(el("imagePath", BASE + "/book/thumbnail/" + b.bookId))
					.append("</image>").append("</book>");
		}
		return xml("0", s.toString());
	}

	// endregion

	// region my-list, continuation list, purchase, fonts, pages

	/**
	 * the my-list sync: the lists the app sends are kept (a list by its inputDate, its books by contentsId, only the
	 * entries, not the app's XML declaration or syncDate), and the answer carries every kept list with a new syncDate
	 */
	private String myList(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xmlAttr(CODE_NOT_REGISTERED, "");
		try {
			Element kept = parseXml(a.myList.isEmpty() ? "<myList/>" : a.myList);
			if (!isBlank(p.get("myList"))) {
				for (Element sent : children(parseXml(p.get("myList")), "myListInfo")) {
					Element old = null;
					for (Element e : children(kept, "myListInfo")) {
						if (childText(e, "inputDate").equals(childText(sent, "inputDate"))) old = e;
					}
					if (old == null) {
						kept.appendChild(kept.getOwnerDocument().importNode(sent, true));
						continue;
					}
					if (children(sent, "deleteFlag").isEmpty()) {
						for (Element e : children(old, "deleteFlag")) old.removeChild(e);
					}
					for (Element field : children(sent, null)) {
						Element same = null;
						for (Element e : children(old, field.getTagName())) {
							if (!field.getTagName().equals("contents") || childText(e, "contentsId").equals(childText(field, "contentsId"))) same = e;
						}
						Element copy = (Element) kept.getOwnerDocument().importNode(field, true);
						if (same == null) old.appendChild(copy); else old.replaceChild(copy, same);
					}
				}
			}
			for (Element e : children(kept, "syncDate")) kept.removeChild(e);
			a.myList = writeXml(kept);
		} catch (Exception e) {
			return xmlAttr(CODE_BAD_REQUEST, "");
		}
		return xmlAttr("0", a.myList.replace("</myList>", el("syncDate", now()) + "</myList>").replace("<myList/>", "<myList>" + el("syncDate", now()) + "</myList>"));
	}

	private static Element parseXml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
	}

	/** the child elements of that name (every child element for null) */
	private static List<Element> children(Element parent, String name) {
		List<Element> out = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) out.add((Element) n);
		}
		return out;
	}

	private static String childText(Element parent, String name) {
		List<Element> c = children(parent, name);
		return c.isEmpty() ? "" : c.get(0).getTextContent().trim();
	}

	/** the element as text, without an XML declaration */
	private static String writeXml(Element e) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}

	/** the product list a shelf sync pages through: the account's books, count to a page, each as its book XML */
	private String productList(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xml(CODE_NOT_REGISTERED, "");
		int count = (int) Math.max(1, parseLong(p.get("count"), 500));
		int page = (int) Math.max(1, parseLong(p.get("page"), 1));
		List<String> ids = a.books;
		StringBuilder s = new StringBuilder();
		int shown = 0;
		for (int i = (page - 1) * count; i < Math.min(ids.size(), page * count); i++) {
			Book b = books.get(ids.get(i));
			if (b != null) {
				s.append(withDeviceType(b.bookXml, p));
				shown++;
			}
		}
		return xml("0", el("totalPageCount", String.valueOf((ids.size() + count - 1) / count)) + el("totalProductCount", String.valueOf(ids.size()))
				+ el("displayPage", String.valueOf(page)) + el("displayCount", String.valueOf(shown)) + el("syncDate", now()) + s);
	}

	private String continuationList(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xml(CODE_NOT_REGISTERED, "");
		int count = (int) Math.max(1, parseLong(p.get("count"), 20));
		int page = (int) Math.max(1, parseLong(p.get("page"), 1));
		List<String> rows = new ArrayList<>(a.continuation.values());
		int total = (rows.size() + count - 1) / count;
		StringBuilder s = new StringBuilder();
		for (int i = (page - 1) * count; i < Math.min(rows.size(), page * count); i++) s.append(rows.get(i));
		s.append(el("totalPage", String.valueOf(total))).append(el("displayPage", String.valueOf(Math.min(page, total))))
				.append(el("displayCount", String.valueOf(Math.max(0, Math.min(rows.size(), page * count) - (page - 1) * count))))
				.append(el("syncDate", now()));
		return xml("0", s.toString());
	}

	private String continuationDelete(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xml(CODE_NOT_REGISTERED, "");
		a.continuation.remove(p.get("seriesIdList"));
		return xml("0", "");
	}

	/** a one-step purchase: the stand-in takes no payment, so it always answers unpaid */
	private String purchase(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xml(CODE_NOT_REGISTERED, "");
		if (!books.containsKey(p.get("bookId"))) return xml(CODE_NOT_FOUND, "");
		return xml(CODE_UNPAID, "");
	}

	/** an order cancel: no order was ever paid here, so there is none to cancel */
	private String cancel(Map<String, String> p) {
		Account a = account(p);
		if (a == null) return xml(CODE_NOT_REGISTERED, "");
		return xml(CODE_NOT_FOUND, "");
	}

	/** the cart page after adding the volumes ticked in the app (prdid[0], prdid[1], ...): each with its title */
	private String addCart(Map<String, String> p) {
		StringBuilder s = new StringBuilder("<ul>");
		for (int i = 0; p.containsKey("prdid[" + i + "]"); i++) {
			String id = p.get("prdid[" + i + "]");
			Book b = books.get(id);
			s.append("<li>").append(esc(id)).append(b == null ? "" : " " + esc(b.title)).append("</li>");
		}
		return html("Cart", s.append("</ul>").toString());
	}

	/** the font group the store keeps: where its files are and each file's id, name, size and password */
	private String fontList(Map<String, String> p) {
		StringBuilder s = new StringBuilder("<data>").append(el("url", BASE + "/font/file"))
				.append(el("font_group_id", p.getOrDefault("font_group_id", ""))).append(el("font_group_name", "fonts"));
		for (Map.Entry<String, byte[]> f : fonts.entrySet()) {
			s.append("<fontfile>").append(el("id", f.getKey())).append(el("fontname", fontNames.getOrDefault(f.getKey(), "")))
					.append(el("size", String.valueOf(f.getValue().length))).append(el("pass", fontPasswords.getOrDefault(f.getKey(), "")))
					.append("</fontfile>");
		}
		return xml("0", s.append("</data>").toString());
	}

	/** a font file as the app reads it: a 16-byte header (signature, result code "0") and then the file given to the store */
	private byte[] fontFile(String fontId) {
		byte[] data = fonts.get(fontId);
		if (data == null) return null;
		byte[] out = new byte[16 + data.length];
		System.arraycopy("dnpignis0       ".getBytes(StandardCharsets.US_ASCII), 0, out, 0, 16);
		System.arraycopy(data, 0, out, 16, data.length);
		return out;
	}

	/**
	 * a page the store was given; else an item page (store/item induction) for the book asked for, or the store top
	 * listing the books with their download links
	 */
	private String page(String path, Map<String, String> p) {
		String given = pages.get(path);
		if (given != null) return given;
		if (!path.startsWith("/store/")) return null;
		String id = p.containsKey("bookId") ? p.get("bookId") : p.get("itemId");
		if (id != null) {
			Book b = books.get(id);
			return b == null ? null : html(b.title, "<h1>" + esc(b.title) + "</h1>" + link(b));
		}
		StringBuilder s = new StringBuilder("<ul>");
		for (Book b : books.values()) s.append("<li>").append(esc(b.title)).append(" ").append(link(b)).append("</li>");
		return html("Store", s.append("</ul>").toString());
	}

	/**
	 * the links a store page offers for a book: the app's scheme link and the JavaScript bridge's download, for the
	 * bought book (sp=0) and then for its sample (sp=1)
	 */
	private static String link(Book b) {
		StringBuilder s = new StringBuilder();
		for (String sp : new String[]{"0", "1"}) {
			s.append(sp.equals("0") ? "" : " ").append("<a href=\"ebookshelf://progressive?id=").append(esc(b.bookId)).append("&amp;sp=").append(sp)
					.append("\">").append(esc(b.bookId)).append(sp.equals("0") ? "" : " sample").append("</a>")
					.append(" <button onclick=\"ebook_store_jsfunction.progressiveDL('").append(BASE).append("/scheme_check/progressive?id=")
					.append(esc(b.bookId)).append("&amp;sp=").append(sp).append("')\">").append(sp.equals("0") ? "DL" : "Sample").append("</button>");
		}
		return s.toString();
	}

	/** a book's file named on disk by a seed line (filePath=) */
	private static byte[] readFile(String path) {
		try {
			return java.nio.file.Files.readAllBytes(new File(path).toPath());
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException("stand-in store server: no file " + path, e);
		}
	}

	/** the admin side: what the start command and the tests give the store */
	private String admin(String what, Map<String, String> p) {
		switch (what) {
		case "account": addAccount(p.get("userId"), p.get("password")); break;
		case "book": {
			Book b = addBook(p.get("bookId"), p.getOrDefault("title", ""), p.getOrDefault("seriesId", ""), p.getOrDefault("bookXml", ""));
			if (p.containsKey("fileName")) b.files.put(p.get("fileName"), p.containsKey("filePath")
					? readFile(p.get("filePath")) : p.getOrDefault("fileData", "").getBytes(StandardCharsets.UTF_8));
			// a folder named without fileName: each of its files is one of the book's files, under its own name
			File[] parts = p.containsKey("fileName") ? null : new File(p.getOrDefault("filePath", "")).listFiles();
			if (parts != null) {
				java.util.Arrays.sort(parts);
				for (File part : parts) b.files.put(part.getName(), readFile(part.getPath()));
			}
			if (p.containsKey("thumbnailData")) b.thumbnail = java.util.Base64.getDecoder().decode(p.get("thumbnailData"));
			break;
		}
		case "grant": grant(p.get("userId"), p.get("bookId")); break;
		case "font":
			fonts.put(p.get("id"), p.getOrDefault("data", "").getBytes(StandardCharsets.UTF_8));
			fontNames.put(p.get("id"), p.getOrDefault("name", ""));
			// a font file on disk (fontPath=), which the store keeps in its form
			if (p.containsKey("fontPath")) addFont(p.get("id"), p.getOrDefault("name", ""), readFile(p.get("fontPath")));
			fontPasswords.put(p.get("id"), p.getOrDefault("pass", ""));
			break;
		case "page": pages.put(p.get("path"), p.getOrDefault("html", "")); break;
		case "push": {
			StringBuilder o = new StringBuilder();
			for (String k : new String[]{"push_id", "delivery_date", "segment", "image_url", "title", "body", "display_url"}) {
				o.append(o.length() == 0 ? "{" : ",").append('"').append(k).append("\":\"")
						.append(p.getOrDefault(k, "").replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
			pushes.add(o.append(",\"segment_num\":").append(parseLong(p.get("segment_num"), 0)).append('}').toString());
			break;
		}
		case "version": appVersion = p.getOrDefault("appVersion", ""); break;
		case "continuation": {
			Account a = accounts.get(p.get("userId"));
			if (a == null) return xml(CODE_NOT_REGISTERED, "");
			a.continuation.put(p.get("seriesId"), p.getOrDefault("row", ""));
			break;
		}
		case "reading": {
			// another device's reading information on a book, kept as /book/sync_info keeps the app's: its reading
			// position (type 1, the default), a bookmark (type 2) or a marker with its comment or not (type 3)
			Account a = accounts.get(p.get("userId"));
			if (a == null) return xml(CODE_NOT_REGISTERED, "");
			StringBuilder e = new StringBuilder("<syncInfoList type=\"" + esc(p.getOrDefault("type", "1")) + "\">");
			for (String k : new String[]{"offset", "percentPos", "finishedStatus", "startPos", "endPos", "color", "marker",
					"nickname", "comment", "shareFlag", "inputDate", "updateDate", "contentsType", "deviceType"}) {
				if (p.containsKey(k) || k.endsWith("Date")) e.append(el(k, p.getOrDefault(k, now())));
			}
			keep(a, p.get("bookId"), List.of(e.append("</syncInfoList>").toString()));
			break;
		}
		default: return null;
		}
		return xml("0", "");
	}

	// endregion

	// region helpers

	private String xml(String code, String children) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + el("code", code) + el("appVersion", appVersion) + children + "</response>";
	}

	/** the my-list answer carries code and appVersion as attributes of its root */
	private String xmlAttr(String code, String children) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"" + esc(code) + "\" appVersion=\"" + esc(appVersion) + "\">" + children + "</response>";
	}

	private static String enc(String s) {
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String html(String title, String body) {
		return "<html><head><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	private static String el(String name, String text) { return "<" + name + ">" + esc(text) + "</" + name + ">"; }

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String now() { return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(new Date()); }

	private static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }

	private static long parseLong(String s, long d) {
		try { return Long.parseLong(s); } catch (Exception e) { return d; }
	}

	private static void parseForm(String q, Map<String, String> out) {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			try {
				out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				out.put(k, v);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
		return o.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(data); }
	}

	/** a key for 127.0.0.1 made once with the JDK's keytool, trusted by this JVM's HTTPS connections */
	private SSLContext sslContext() throws Exception {
		File ks = new File(System.getProperty("java.io.tmpdir"), "store-standin-127.0.0.1.p12");
		char[] pw = "standin".toCharArray();
		if (!ks.exists()) {
			String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
			File tmp = new File(ks.getPath() + "." + ProcessHandle.current().pid());
			Process pr = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
					"-keystore", tmp.getPath(), "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
			readAll(pr.getInputStream());
			if (pr.waitFor() != 0 || !tmp.renameTo(ks)) {
				if (!ks.exists()) throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks)) { store.load(in, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pw);
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry("standin", (X509Certificate) store.getCertificate("standin"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return ctx;
	}

	// endregion
}
