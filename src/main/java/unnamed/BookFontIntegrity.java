package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;

/**
 * The body fonts that reflowed books (EPUBX) are typeset with: the font group the font guide
 * downloads (type "2"). The checksum of each font file in its usable state is kept once a check
 * has passed after a restore, so a file whose header is still flipped is told apart.
 */
public class BookFontIntegrity extends ContentIntegrity {

	/** the context of the last getContentDirectory, which verifyCrc calls before checkCrc */
	private Context context;

	/** the font group: the folder under the fonts path and the type the guide asks the store for */
	protected String fontGroup() {
		return "2";
	}

	private SharedPreferences crcStore() {
		return context.getSharedPreferences("font_crc_" + fontGroup(), Context.MODE_PRIVATE);
	}

	@Override
	public String getContentDirectory(Context context) {
		this.context = context;
		return fontGroup();
	}

	/** True when the book is reflowed text, which is typeset with these fonts. */
	@Override
	public boolean prepareContent(String format, String hashKey, String label) {
		return StringUtils.equalsIgnoreCaseNonBlank(format, "EPUBX");
	}

	/** True when the book needs the fonts and they are not on the device. */
	@Override
	public boolean startDownload(BaseActivity activity, String format, String hashKey, String label) {
		return prepareContent(format, hashKey, label) && !hasContentFiles(activity);
	}

	/** Deletes the font files and their kept checksums. */
	@Override
	public void clearContent(Context context) {
		BridgeFileUtils.deleteDirectoryTree(NetUtils.fontsPath(context, getContentDirectory(context)));
		crcStore().edit().clear().apply();
	}

	/** True when the file's checksum is the one kept for it; the first check keeps it. */
	@Override
	public boolean checkCrc(String directory, String key, long crc) {
		SharedPreferences store = crcStore();
		if (!store.contains(key)) {
			store.edit().putLong(key, crc).apply();
			return true;
		}
		return store.getLong(key, 0L) == crc;
	}
}
