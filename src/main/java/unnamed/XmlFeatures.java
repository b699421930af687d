package unnamed;

import android.util.Xml;

/** Settings of the app's XML pull parsers. */
public final class XmlFeatures {
    /** set on every parser SyncXmlBuilder makes: the relaxed parsing of XHTML book text */
    public static final String PARSER_FEATURE = Xml.FEATURE_RELAXED;
}
