package jp.co.dalvozo.mccimportepub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.dalvozo.mecl.Bookform;

/**
 * Stand-in for libmccimportepub, the native EPUB to MCC converter, which can't be had. It is
 * plain Java that Robolectric reaches through ShadowMCCImportEPUB, which forwards MCCImportEPUB's
 * natives here. It reports the version MCCImportEPUB checks (2) and turns XHTML into the plain text
 * the MeCL stand-in (MeCLEngine) pages: body text passes through, block elements and line breaks
 * end a line, and a link (an a element with an href) becomes <A href="...">...</A> around its
 * text. Bookforms are kept as int arrays per handle; files are written as given (no
 * encryption). Styles, fonts, language analysis and media overlays are not converted: those
 * calls answer nothing (0, "" or null).
 */
public final class MCCImportEngine {
	public static final int VERSION_CODE = 2;

	static final Set<String> BLOCKS = new HashSet<>(Arrays.asList("p", "div", "h1", "h2", "h3", "h4", "h5", "h6",
			"li", "dt", "dd", "blockquote", "tr", "section", "article", "header", "footer", "pre"));

	private static final Map<Long, int[]> bookforms = new HashMap<>();
	private static long nextHandle = 1;

	public static synchronized long open() {
		return nextHandle++;
	}

	public static synchronized long newBookform() {
		long h = nextHandle++;
		bookforms.put(h, new int[Bookform.SIZE]);
		return h;
	}

	public static synchronized void releaseBookform(long h) {
		bookforms.remove(h);
	}

	public static synchronized int[] getBookform(long h) {
		int[] a = bookforms.get(h);
		return a == null ? null : a.clone();
	}

	public static synchronized void setBookform(long h, int[] values) {
		if (bookforms.containsKey(h)) {
			bookforms.put(h, Arrays.copyOf(values, Bookform.SIZE));
		}
	}

	/**
	 * The text a tag adds: a line end where a block element ends or a line break starts, a link's
	 * start and end. An odd opCode is a start tag, an even one an end tag (3 and 2 after text of
	 * the same line); attrs holds name and value in turn.
	 */
	public static String convTag(String tagName, String[] attrs, int opCode) {
		String name = tagName == null ? "" : tagName.toLowerCase();
		if (name.equals("a")) {
			for (int i = 0; (opCode & 1) == 1 && attrs != null && i + 1 < attrs.length; i += 2) {
				if ("href".equals(attrs[i]) && attrs[i + 1] != null) {
					return "<A href=\"" + attrs[i + 1] + "\">";
				}
			}
			return (opCode & 1) == 0 ? "</A>" : "";
		}
		if ((opCode & 1) == 1 && name.equals("br")) {
			return "\n";
		}
		if ((opCode & 1) == 0 && BLOCKS.contains(name)) {
			return "\n";
		}
		return "";
	}

	public static int saveFile(byte[] path, byte[] data, int size) {
		File file = new File(new String(path, StandardCharsets.UTF_8));
		try {
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			Files.write(file.toPath(), Arrays.copyOf(data, Math.min(size, data.length)));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static int saveFileFromFile(byte[] path, byte[] srcPath, int removeSource) {
		File file = new File(new String(path, StandardCharsets.UTF_8));
		File src = new File(new String(srcPath, StandardCharsets.UTF_8));
		try {
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			Files.copy(src.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (removeSource != 0) {
				src.delete();
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static byte[] readStreamBytes(InputStream is) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
