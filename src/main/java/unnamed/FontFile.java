package unnamed;

import java.util.HashMap;

/**
 * One file of a download (a book file, a font file or a thumbnail): where it comes from, where it
 * goes and how much of it is there.
 */
public final class FontFile {

	public String url = "";
	public String baseUrl = "";
	public HashMap<String, String> params;
	public String fileName = "";
	public String fontId = "";
	public String val = "";
	public String val1 = "";
	public String val2 = "";
	public String savePath = "";
	public String path = "";
	public int index;
	public long size;
	public long fileSize;
	public long downloaded;
	public long downloadedSize;
}
