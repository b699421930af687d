/*
 * Reads app settings from an XML stream into public fields: the application name and version as
 * element text, and for each of two splash screens an enabled flag and a color taken from
 * attributes. Parsing is a single forward pass, so when a tag appears more than once the last one
 * wins. The publisher color follows the mcbook splash color until a publisherSplash element
 * supplies a color that parses. After that, a later mcbookSplash color no longer overwrites it. A
 * null stream or a parse error leaves the defaults, plus any fields already read, in place.
 */
package jp.co.dalvozo.mcbook;

import android.graphics.Color;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * アプリケーションの設定情報を保持するクラス．
 */
public final class AppConfig {

    /**
     * アプリケーション名です．
     */
    public String applicationName = "";

    /**
     * アプリケーションのバージョンです．
     */
    public String applicationVersion = "";

    /**
     * mcbookスプラッシュを表示します．
     */
    public boolean splashEnabled = true;

    /**
     * mcbookスプラッシュの背景色です．
     */
    public int splashColor = Color.WHITE;

    /**
     * 出版社スプラッシュを表示します．
     */
    public boolean publisherSplashEnabled = false;

    /**
     * 出版社スプラッシュの背景色です．
     */
    public int publisherColor = Color.WHITE;

    /**
     * Set only once a publisherSplash color parses, so that a later mcbookSplash color stops
     * copying itself into publisherColor.
     */
    public boolean publisherColorSet = false;

    /**
     * 指定されたXMLから設定を読み込みます．
     *
     * @param is 読み込むXMLのInputStream
     */
    public AppConfig(InputStream is) {

        // A null stream keeps every default, for example splashEnabled true and both colors white.
        if (is == null) return;

        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);

            int event;
            // Only start tags are acted on, and matching is by tag name alone, so the depth at
            // which an element sits does not matter.
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("applicationName".equals(name)) {
                    applicationName = parser.nextText();
                } else if ("applicationVersion".equals(name)) {
                    applicationVersion = parser.nextText();
                } else if ("mcbookSplash".equals(name)) {
                    int attributeCount = parser.getAttributeCount();
                    for (int i = 0; i < attributeCount; ++i) {
                        String attribute = parser.getAttributeName(i);
                        if (attribute.equals("color")) {
                            try {
                                // An unparsable value throws IllegalArgumentException, which is
                                // swallowed, so the previous color stays; "#FF0000", for example,
                                // gives 0xFFFF0000.
                                splashColor = Color.parseColor(parser.getAttributeValue(i));

                                // Example: <mcbookSplash color="#000000"/> with no earlier
                                // publisher color sets both colors to black; if <publisherSplash
                                // color="#FF0000"/> came first, publisherColor stays red.
                                if (!publisherColorSet) {
                                    publisherColor = splashColor;
                                }
                            } catch (IllegalArgumentException e) {
                                // ignore
                            }
                        } else if (attribute.equals("enabled")) {
                            // Boolean.valueOf is true only for "true" in any case, so "yes" or "1"
                            // turn the splash off.
                            splashEnabled = Boolean.valueOf(parser.getAttributeValue(i));
                        }
                    }
                } else if ("publisherSplash".equals(name)) {
                    int attributeCount = parser.getAttributeCount();
                    for (int i = 0; i < attributeCount; ++i) {
                        String attribute = parser.getAttributeName(i);
                        if (attribute.equals("color")) {
                            try {
                                publisherColor = Color.parseColor(parser.getAttributeValue(i));
                                publisherColorSet = true;
                            } catch (IllegalArgumentException e) {
                                // ignore
                            }
                        } else if (attribute.equals("enabled")) {
                            publisherSplashEnabled = Boolean.valueOf(parser.getAttributeValue(i));
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // On a malformed document, reading stops here; fields assigned before the error keep
            // their new values.
            return;
        } catch (IOException e) {
            return;
        }
    }

    @Override
    public String toString() {
        // %x prints each color as unsigned hex, so Color.WHITE appears as ffffffff.
        return String.format("name=%s, version=%s, splash=(e=%b, c=%x), publisher=(e=%b, c=%x)",
                applicationName, applicationVersion,
                splashEnabled, splashColor, publisherSplashEnabled, publisherColor);
    }
}
