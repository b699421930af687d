package unnamed;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;

/**
 * The fonts that imported and free EPUB books (EPUBX) are typeset with: the font group the EPUB
 * font guide downloads (type "3"). Such a book cannot be shown without them, so the guide comes
 * every time they are missing.
 */
public final class EpubFontIntegrity extends BookFontIntegrity {

	@Override
	protected String fontGroup() {
		return "3";
	}

	/** True when the book needs the fonts and they are not on the device. */
	@Override
	public boolean startDownload(BaseActivity activity, String format, String hashKey, String label) {
		return prepareContent(format, hashKey, label) && !hasContentFiles(activity);
	}
}
