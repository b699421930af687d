package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Xml;

import java.io.IOException;

/** Settings of the app's XML pull parsers, and the little the EPUB converter reads beside them. */
public final class XmlFeatures {
    /** set on every parser SyncXmlBuilder makes: the relaxed parsing of XHTML book text */
    public static final String PARSER_FEATURE = Xml.FEATURE_RELAXED;

    /** the app's context while an EPUB is converted (set by BookCacheTask), for the screen's density */
    public static Context context;

    /** The width and height of the image at path in source; throws when it can't be read. */
    public static int[] readImageSize(ContentSource source, String path) throws IOException {
        byte[] data = BridgeFileUtils.readBytes(source, path);
        if (data == null) {
            throw new IOException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth < 0 || options.outHeight < 0) {
            throw new IOException(path);
        }
        return new int[] {options.outWidth, options.outHeight};
    }
}
