/*
 * Decrypts a font group's fontInfo.xml and walks it with an XmlPull parser, filling one ResultInfo
 * for the group and a list of per-font entries. loadFontInfo builds the path and decrypts under a
 * shared lock, then hands the text to parseFontInfo, which sends every start and end tag to
 * readElement. readElement keeps currentFontFile open between a fontfile start tag and its end
 * tag, so the id, fontname, size and pass tags only take effect inside that span. Blank input or a
 * parse failure yields null rather than a partial result.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * フォント情報のparser
 */
public final class FontInfoParser {
    /**
     * Static, so every thread that decrypts font info through this class waits on the same lock.
     */
    public static final CipherLock cipherLock = new CipherLock();

    public ResultInfo fontGroup;
    public ResultInfo.Builder currentFontFile;

    /**
     * フォント情報ファイルをロード
     * @param context Context
     * @param groupId フォントグループ
     * @return フォント情報を返します。リードに失敗した場合はnullを返します。
     */
    public static FontInfoParser loadFontInfo(Context context, String groupId) {
        String path = StringUtils.withTrailingSlash(NetUtils.fontsPath(context, groupId)).concat("fontInfo.xml");
        String resultData;
        cipherLock.lock();
        // Decryption runs inside try/finally so the lock is released even if decryptFile throws.
        try {
            resultData = jp.co.seldevex.cipher.CipherHelper.decryptFile(path, jp.co.seldevex.cipher.CipherHelper.CipherKey.KEY2);
        } finally {
            cipherLock.unlock();
        }

        // A blank decrypt result returns null before any parsing is tried.
        if(StringUtils.isBlank(resultData)) {
            return null;
        }
        return parseFontInfo(context, resultData);
    }

    /**
     * フォント情報を読み込む
     * @param context Context
     * @param fontInfoXml フォント情報XML
     * @return FontInfoParser
     */
    public static FontInfoParser parseFontInfo(Context context, String fontInfoXml) {
        FontInfoParser parser = new FontInfoParser();
        parser.fontGroup = null;
        parser.currentFontFile = null;

        parser.context = context;
        parser.fontInfoXml = fontInfoXml;

        // The group starts with empty strings and an empty list, so tags missing from the XML
        // leave these defaults rather than null.
        ResultInfo fontGroup = new ResultInfo();
        fontGroup.key = "";
        fontGroup.label = "";
        fontGroup.value = "";
        fontGroup.items = new ArrayList<>();
        parser.fontGroup = fontGroup;

        try {
            // parse
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser pullParser = factory.newPullParser();
            pullParser.setInput(new StringReader(parser.fontInfoXml));
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Start and end tags both go to readElement; text and other events are skipped
                // here because readElement pulls text itself with nextText.
                switch (eventType) {
                    // Event of Element Start
                    case XmlPullParser.START_TAG:
                    // Event of Element End
                    case XmlPullParser.END_TAG:
                        parser.readElement(pullParser);
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Malformed XML or a read error throws away everything parsed so far.
            return null;
        }

        return parser;
    }

    /**
     * タグ要素パースする。
     */
    public void readElement(XmlPullParser pullParser) throws IOException, XmlPullParserException {
        String tag = pullParser.getName();

        if (StringUtils.equalsIgnoreCaseNonBlank(tag, "url")) {
            // nextText leaves the parser on this element's end tag, and the loop's next() then
            // moves past it, so readElement never sees the end tags of elements whose text it
            // read.
            fontGroup.key = pullParser.nextText();
            return;
        }

        if (StringUtils.equalsIgnoreCaseNonBlank(tag, "font_group_id")) {
            fontGroup.label = pullParser.nextText();
            return;
        }

        if (StringUtils.equalsIgnoreCaseNonBlank(tag, "font_group_name")) {
            fontGroup.value = pullParser.nextText();
            return;
        }

        if (StringUtils.equalsIgnoreCaseNonBlank(tag, "fontfile")) {
            switch (pullParser.getEventType()) {
                // Event of Element Start
                case XmlPullParser.START_TAG:
                    // A new start tag replaces any entry that is still open without adding that
                    // entry.
                    currentFontFile = new ResultInfo.Builder();
                    break;

                // Event of Element End
                case XmlPullParser.END_TAG:
                    // On the end tag the open entry is appended and closed; an end tag with no
                    // matching start appends null.
                    fontGroup.items.add(currentFontFile);
                    currentFontFile = null;
                    break;
            }
            return;
        }

        if (StringUtils.equalsIgnoreCaseNonBlank(tag, "id")) {
            // Outside a fontfile span nextText is not called, so the tag's text is skipped and its
            // end tag later reaches this branch again, where it does nothing.
            if (currentFontFile != null) {
                currentFontFile.key = pullParser.nextText();
            }
            return;
        }

        if (StringUtils.equalsIgnoreCaseNonBlank(tag, "fontname")) {
            if (currentFontFile != null) {
                currentFontFile.label = pullParser.nextText();
            }
            return;
        }

        if (StringUtils.equalsIgnoreCaseNonBlank(tag, "size")) {
            if (currentFontFile != null) {
                currentFontFile.value = pullParser.nextText();
            }
            return;
        }

        if (StringUtils.equalsIgnoreCaseNonBlank(tag, "pass")) {
            if (currentFontFile != null) {
                currentFontFile.items = pullParser.nextText();
            }
        }
    }

    public String fontInfoXml;
    public Context context;
}
