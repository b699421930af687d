package unnamed;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.gartevex.ttt.luna.LunaViewerAdapter;

/**
 * Per-format choices of the shelf: which viewer opens a book, the parameters it is started
 * with, and the position of a book's first page.
 */
public final class FormatHelper {

    private FormatHelper() {
    }

    private static boolean isBsFormat(String format) {
        return StringUtils.equalsIgnoreCaseNonBlank(format, "BSF")
                || StringUtils.equalsIgnoreCaseNonBlank(format, "BSRMF");
    }

    private static boolean isIvFormat(String format) {
        return StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF2")
                || StringUtils.equalsIgnoreCaseNonBlank(format, "EPUB2IV")
                || StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF4");
    }

    /**
     * The viewer adapter of a format: BSF and BSRMF open in the BS reader, DIVF2, DIVF4 and EPUB2IV
     * in the IV viewer, BOOK in the Luna
     * viewer. A format no adapter handles throws the code that BaseActivity shows as an invalid
     * format; LaunchViewerAsyncTask and MyNoteDetailUpdateAsyncTask pass it on.
     */
    public static Viewer viewerFor(String format) throws DataAccessException {
        if (isBsFormat(format)) {
            return BookViewerHelper.INSTANCE;
        }
        if (StringUtils.equalsIgnoreCaseNonBlank(format, "BOOK")) {
            return new LunaViewerAdapter();
        }
        if (isIvFormat(format)) {
            return new ViewerBridge();
        }
        if (StringUtils.equalsIgnoreCaseNonBlank(format, "MCBook") || StringUtils.equalsIgnoreCaseNonBlank(format, "EPUBX")) {
            return new MCBookViewerAdapter();
        }
        throw new DataAccessException(-1877737215);
    }

    /**
     * The start parameters of a viewer. contentPath is the folder of the downloaded book. A
     * BSRMF book's .bin files are stored AES-encrypted (EbookDownloadTask) with key and IV taken
     * from the SHA-256 digest of its book id (BOOK_ID, which BookItem returns as getContentId;
     * its getBookId is the USER_ID), so the reader gets them as skdm_vcsu and skhw_vcsu.
     */
    public static HashMap<String, Object> buildParams(Context context, BookItem book, BookItem continuation,
            String masterKeyBook, String masterKeyComic, AppSettings settings) {
        HashMap<String, Object> params = new HashMap<>();
        String format = book.getFormat();
        params.put("contentPath", book.getFilePath());
        params.put("bookId", book.getContentId());
        // the app's shop, which the viewers check a store's book against (a licence check); an imported book is the
        // user's own file, of no shop
        boolean imported = book.getSourceType() == 1;
        params.put("shopID", imported ? null : context.getString(jp.co.seldevex.eps.ebook_app.android.R.string.h_shop_id));
        // the MCBook viewer opens a book only with its id and version; a new version of the content comes with a new
        // modified date: the store's for its books, the file's for an imported one (which the store dates not)
        params.put("contentID", book.getContentId());
        params.put("contentVersion", imported ? String.valueOf(new File(book.getFilePath()).lastModified())
                : book.book.content.contentModifiedDate);
        params.put("contentTitle", book.getTitle());
        params.put("contentAuthor", book.getAuthor());
        params.put("contentPublisher", book.getPublisher());
        params.put("viewerFormat", format);
        params.put("viewerTitle", book.getTitle());
        params.put("userId", settings.getUserId());
        params.put("deviceId", settings.getDeviceId());
        params.put("continuationId", continuation != null ? continuation.getContentId() : null);
        params.put("noSync", Boolean.FALSE);
        // the IV viewer's help screen shows the shelf's help page
        params.put("helpUrl", context.getString(jp.co.seldevex.eps.ebook_app.android.R.string.h_url_help));
        params.put("masterKeyBook", masterKeyBook);
        if (StringUtils.equalsIgnoreCaseNonBlank(format, "BSRMF")) {
            byte[] digest = sha256(book.getContentId());
            if (digest != null) {
                params.put("skdm_vcsu", Arrays.copyOfRange(digest, 0, 16));
                params.put("skhw_vcsu", Arrays.copyOfRange(digest, 16, 32));
            }
        }
        return params;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The reading position (OFFSET) of a book's first page, "0" for every format the shelf opens:
     * page 0 for BS and IV, text position 0 for MCBook and EPUBX (as the MCBook viewer's own reset
     * writes it), page 0 and position 0 for BOOK (the Luna viewer pads the page-and-position to 32
     * digits with zeros). A blank position would make BookItem.saveNote keep the old position and
     * percentage.
     */
    public static String getFirstPagePosition(String format) {
        return "0";
    }
}
