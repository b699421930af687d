/*
 * Builds small XML fragments and reads XML in two ways, with the two public Object fields changing
 * meaning by mode. The visitor constructor stores an ElementVisitor in listener and a
 * namespace-aware, non-validating pull parser in holder. parseDocument then feeds a string through
 * that parser token by token, wraps each token in an XmlEvent and hands it to the visitor, which
 * can stop the walk. parseOrderInfo is driven by a caller's parser instead, using listener as the
 * order being filled and holder as the list that collects finished orders. writeTag is a static
 * helper that touches neither field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class SyncXmlBuilder {
    /**
     * Visitor for parseDocument, the current OrderInfoData for parseOrderInfo; for the sync
     * request the entries (holder) and the last sync date (listener).
     */
    public Object listener;
    /**
     * parseDocument casts holder to XmlPullParser and listener to ElementVisitor, while
     * parseOrderInfo casts them to ArrayList and OrderInfoData, so one instance serves one mode at
     * a time.
     */
    public Object holder;

    /**
     * Creates the parser once, and every parseDocument call on this builder reuses it, so calls on
     * one instance must not overlap. XmlPullParserException from the factory or from setFeature
     * propagates out of the constructor.
     */
    public SyncXmlBuilder(ElementVisitor visitor) throws XmlPullParserException {
        listener = visitor;
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setValidating(false);
        pullParserFactory.setFeature(XmlFeatures.PARSER_FEATURE, true);
        // With namespace awareness, getName gives the local name and getPrefix and
        // getAttributePrefix give the prefix separately, which parseDocument joins back into keys
        // such as xml:lang.
        pullParserFactory.setNamespaceAware(true);
        holder = pullParserFactory.newPullParser();
    }

    /**
     * Writes the start tag, then the value if StringUtils.isEmpty does not report it empty, then
     * the end tag and the separator. Repeated calls therefore produce sibling elements in order.
     * For name qty and value 5 the output is the qty start tag, 5, the qty end tag, then the
     * separator; with an empty value only the tag pair and the separator are written.
     */
    public static void writeTag(XmlWriter xmlWriter, String name, String value) {
        xmlWriter.startTag(name);
        if (!StringUtils.isEmpty(value)) {
            xmlWriter.write(value);
        }
        xmlWriter.endTag(name);
        xmlWriter.write(XmlWriterConstants.SEPARATOR);
    }

    /**
     * Walks the whole string, and results reach the caller only through the visitor, since nothing
     * is returned. holder must hold the parser made by the visitor constructor. listener may be
     * null, in which case no event is delivered and the walk runs to the end of the document.
     * Malformed XML surfaces as XmlPullParserException from nextToken, possibly after some events
     * were already delivered.
     */
    public void parseDocument(String xmlString) throws IOException, XmlPullParserException {
        ElementVisitor secureScopeVisitor = (ElementVisitor) listener;
        XmlPullParser xmlPullParser = (XmlPullParser) holder;
        byte[] bytes;
        // Drop a leading byte-order mark
        if (xmlString.startsWith("\ufeff")) {
            // Only one leading U+FEFF is removed, so a string starting with two marks keeps the
            // second.
            bytes = xmlString.substring(1).getBytes("UTF-8");
        } else {
            bytes = xmlString.getBytes("UTF-8");
        }
        ByteArrayInputStream contentStream = new ByteArrayInputStream(bytes);
        // Input always ends with a trailing newline
        ByteArrayInputStream newlineStream = new ByteArrayInputStream(new byte[]{10});
        // SequenceInputStream delivers every content byte before the single newline byte, so the
        // parser sees one stream. The parser is told UTF-8, matching the getBytes encoding above.
        // setInput also resets the parser from any earlier document.
        xmlPullParser.setInput(new SequenceInputStream(contentStream, newlineStream), "UTF-8");
        // Defines named character entities as known from HTML, so references such as eacute or
        // copy resolve to the single character given instead of being undeclared. Each call maps
        // one name to one character, and all are set between setInput and the first nextToken.
        // Names are case-sensitive, which is why pairs like Agrave and agrave map to different
        // characters.
        xmlPullParser.defineEntityReplacementText("nbsp", "\u00a0");
        xmlPullParser.defineEntityReplacementText("iexcl", "\u00a1");
        xmlPullParser.defineEntityReplacementText("cent", "\u00a2");
        xmlPullParser.defineEntityReplacementText("pound", "\u00a3");
        xmlPullParser.defineEntityReplacementText("curren", "\u00a4");
        xmlPullParser.defineEntityReplacementText("yen", "\u00a5");
        xmlPullParser.defineEntityReplacementText("brvbar", "\u00a6");
        xmlPullParser.defineEntityReplacementText("sect", "\u00a7");
        xmlPullParser.defineEntityReplacementText("uml", "\u00a8");
        xmlPullParser.defineEntityReplacementText("copy", "\u00a9");
        xmlPullParser.defineEntityReplacementText("ordf", "\u00aa");
        xmlPullParser.defineEntityReplacementText("laquo", "\u00ab");
        xmlPullParser.defineEntityReplacementText("not", "\u00ac");
        xmlPullParser.defineEntityReplacementText("shy", "\u00ad");
        xmlPullParser.defineEntityReplacementText("reg", "\u00ae");
        xmlPullParser.defineEntityReplacementText("macr", "\u00af");
        xmlPullParser.defineEntityReplacementText("deg", "\u00b0");
        xmlPullParser.defineEntityReplacementText("plusmn", "\u00b1");
        xmlPullParser.defineEntityReplacementText("sup2", "\u00b2");
        xmlPullParser.defineEntityReplacementText("sup3", "\u00b3");
        xmlPullParser.defineEntityReplacementText("acute", "\u00b4");
        xmlPullParser.defineEntityReplacementText("micro", "\u00b5");
        xmlPullParser.defineEntityReplacementText("para", "\u00b6");
        xmlPullParser.defineEntityReplacementText("middot", "\u00b7");
        xmlPullParser.defineEntityReplacementText("cedil", "\u00b8");
        xmlPullParser.defineEntityReplacementText("sup1", "\u00b9");
        xmlPullParser.defineEntityReplacementText("ordm", "\u00ba");
        xmlPullParser.defineEntityReplacementText("raquo", "\u00bb");
        xmlPullParser.defineEntityReplacementText("frac14", "\u00bc");
        xmlPullParser.defineEntityReplacementText("frac12", "\u00bd");
        xmlPullParser.defineEntityReplacementText("frac34", "\u00be");
        xmlPullParser.defineEntityReplacementText("iquest", "\u00bf");
        xmlPullParser.defineEntityReplacementText("Agrave", "\u00c0");
        xmlPullParser.defineEntityReplacementText("Aacute", "\u00c1");
        xmlPullParser.defineEntityReplacementText("Acirc", "\u00c2");
        xmlPullParser.defineEntityReplacementText("Atilde", "\u00c3");
        xmlPullParser.defineEntityReplacementText("Auml", "\u00c4");
        xmlPullParser.defineEntityReplacementText("Aring", "\u00c5");
        xmlPullParser.defineEntityReplacementText("AElig", "\u00c6");
        xmlPullParser.defineEntityReplacementText("Ccedil", "\u00c7");
        xmlPullParser.defineEntityReplacementText("Egrave", "\u00c8");
        xmlPullParser.defineEntityReplacementText("Eacute", "\u00c9");
        xmlPullParser.defineEntityReplacementText("Ecirc", "\u00ca");
        xmlPullParser.defineEntityReplacementText("Euml", "\u00cb");
        xmlPullParser.defineEntityReplacementText("Igrave", "\u00cc");
        xmlPullParser.defineEntityReplacementText("Iacute", "\u00cd");
        xmlPullParser.defineEntityReplacementText("Icirc", "\u00ce");
        xmlPullParser.defineEntityReplacementText("Iuml", "\u00cf");
        xmlPullParser.defineEntityReplacementText("ETH", "\u00d0");
        xmlPullParser.defineEntityReplacementText("Ntilde", "\u00d1");
        xmlPullParser.defineEntityReplacementText("Ograve", "\u00d2");
        xmlPullParser.defineEntityReplacementText("Oacute", "\u00d3");
        xmlPullParser.defineEntityReplacementText("Ocirc", "\u00d4");
        xmlPullParser.defineEntityReplacementText("Otilde", "\u00d5");
        xmlPullParser.defineEntityReplacementText("Ouml", "\u00d6");
        xmlPullParser.defineEntityReplacementText("times", "\u00d7");
        xmlPullParser.defineEntityReplacementText("Oslash", "\u00d8");
        xmlPullParser.defineEntityReplacementText("Ugrave", "\u00d9");
        xmlPullParser.defineEntityReplacementText("Uacute", "\u00da");
        xmlPullParser.defineEntityReplacementText("Ucirc", "\u00db");
        xmlPullParser.defineEntityReplacementText("Uuml", "\u00dc");
        xmlPullParser.defineEntityReplacementText("Yacute", "\u00dd");
        xmlPullParser.defineEntityReplacementText("THORN", "\u00de");
        xmlPullParser.defineEntityReplacementText("szlig", "\u00df");
        xmlPullParser.defineEntityReplacementText("agrave", "\u00e0");
        xmlPullParser.defineEntityReplacementText("aacute", "\u00e1");
        xmlPullParser.defineEntityReplacementText("acirc", "\u00e2");
        xmlPullParser.defineEntityReplacementText("atilde", "\u00e3");
        xmlPullParser.defineEntityReplacementText("auml", "\u00e4");
        xmlPullParser.defineEntityReplacementText("aring", "\u00e5");
        xmlPullParser.defineEntityReplacementText("aelig", "\u00e6");
        xmlPullParser.defineEntityReplacementText("ccedil", "\u00e7");
        xmlPullParser.defineEntityReplacementText("egrave", "\u00e8");
        xmlPullParser.defineEntityReplacementText("eacute", "\u00e9");
        xmlPullParser.defineEntityReplacementText("ecirc", "\u00ea");
        xmlPullParser.defineEntityReplacementText("euml", "\u00eb");
        xmlPullParser.defineEntityReplacementText("igrave", "\u00ec");
        xmlPullParser.defineEntityReplacementText("iacute", "\u00ed");
        xmlPullParser.defineEntityReplacementText("icirc", "\u00ee");
        xmlPullParser.defineEntityReplacementText("iuml", "\u00ef");
        xmlPullParser.defineEntityReplacementText("eth", "\u00f0");
        xmlPullParser.defineEntityReplacementText("ntilde", "\u00f1");
        xmlPullParser.defineEntityReplacementText("ograve", "\u00f2");
        xmlPullParser.defineEntityReplacementText("oacute", "\u00f3");
        xmlPullParser.defineEntityReplacementText("ocirc", "\u00f4");
        xmlPullParser.defineEntityReplacementText("otilde", "\u00f5");
        xmlPullParser.defineEntityReplacementText("ouml", "\u00f6");
        xmlPullParser.defineEntityReplacementText("divide", "\u00f7");
        xmlPullParser.defineEntityReplacementText("oslash", "\u00f8");
        xmlPullParser.defineEntityReplacementText("ugrave", "\u00f9");
        xmlPullParser.defineEntityReplacementText("uacute", "\u00fa");
        xmlPullParser.defineEntityReplacementText("ucirc", "\u00fb");
        xmlPullParser.defineEntityReplacementText("uuml", "\u00fc");
        xmlPullParser.defineEntityReplacementText("yacute", "\u00fd");
        xmlPullParser.defineEntityReplacementText("thorn", "\u00fe");
        xmlPullParser.defineEntityReplacementText("yuml", "\u00ff");
        // The table leaves Latin-1 here for Latin Extended letters, spacing modifier accents,
        // spaces, zero-width and direction marks, dashes, quotes, daggers and the euro sign.
        xmlPullParser.defineEntityReplacementText("OElig", "\u0152");
        xmlPullParser.defineEntityReplacementText("oelig", "\u0153");
        xmlPullParser.defineEntityReplacementText("Scaron", "\u0160");
        xmlPullParser.defineEntityReplacementText("scaron", "\u0161");
        xmlPullParser.defineEntityReplacementText("Yuml", "\u0178");
        xmlPullParser.defineEntityReplacementText("circ", "\u02c6");
        xmlPullParser.defineEntityReplacementText("tilde", "\u02dc");
        xmlPullParser.defineEntityReplacementText("ensp", "\u2002");
        xmlPullParser.defineEntityReplacementText("emsp", "\u2003");
        xmlPullParser.defineEntityReplacementText("thinsp", "\u2009");
        xmlPullParser.defineEntityReplacementText("zwnj", "\u200c");
        xmlPullParser.defineEntityReplacementText("zwj", "\u200d");
        xmlPullParser.defineEntityReplacementText("lrm", "\u200e");
        xmlPullParser.defineEntityReplacementText("rlm", "\u200f");
        xmlPullParser.defineEntityReplacementText("ndash", "\u2013");
        xmlPullParser.defineEntityReplacementText("mdash", "\u2014");
        xmlPullParser.defineEntityReplacementText("lsquo", "\u2018");
        xmlPullParser.defineEntityReplacementText("rsquo", "\u2019");
        xmlPullParser.defineEntityReplacementText("sbquo", "\u201a");
        xmlPullParser.defineEntityReplacementText("ldquo", "\u201c");
        xmlPullParser.defineEntityReplacementText("rdquo", "\u201d");
        xmlPullParser.defineEntityReplacementText("bdquo", "\u201e");
        xmlPullParser.defineEntityReplacementText("dagger", "\u2020");
        xmlPullParser.defineEntityReplacementText("Dagger", "\u2021");
        xmlPullParser.defineEntityReplacementText("permil", "\u2030");
        xmlPullParser.defineEntityReplacementText("lsaquo", "\u2039");
        xmlPullParser.defineEntityReplacementText("rsaquo", "\u203a");
        xmlPullParser.defineEntityReplacementText("euro", "\u20ac");
        // fnof and the Greek letters follow, capitals before lowercase. The capitals skip from
        // U+03A1 to U+03A3 because Unicode leaves U+03A2 unassigned, there being no capital final
        // sigma.
        xmlPullParser.defineEntityReplacementText("fnof", "\u0192");
        xmlPullParser.defineEntityReplacementText("Alpha", "\u0391");
        xmlPullParser.defineEntityReplacementText("Beta", "\u0392");
        xmlPullParser.defineEntityReplacementText("Gamma", "\u0393");
        xmlPullParser.defineEntityReplacementText("Delta", "\u0394");
        xmlPullParser.defineEntityReplacementText("Epsilon", "\u0395");
        xmlPullParser.defineEntityReplacementText("Zeta", "\u0396");
        xmlPullParser.defineEntityReplacementText("Eta", "\u0397");
        xmlPullParser.defineEntityReplacementText("Theta", "\u0398");
        xmlPullParser.defineEntityReplacementText("Iota", "\u0399");
        xmlPullParser.defineEntityReplacementText("Kappa", "\u039a");
        xmlPullParser.defineEntityReplacementText("Lambda", "\u039b");
        xmlPullParser.defineEntityReplacementText("Mu", "\u039c");
        xmlPullParser.defineEntityReplacementText("Nu", "\u039d");
        xmlPullParser.defineEntityReplacementText("Xi", "\u039e");
        xmlPullParser.defineEntityReplacementText("Omicron", "\u039f");
        xmlPullParser.defineEntityReplacementText("Pi", "\u03a0");
        xmlPullParser.defineEntityReplacementText("Rho", "\u03a1");
        xmlPullParser.defineEntityReplacementText("Sigma", "\u03a3");
        xmlPullParser.defineEntityReplacementText("Tau", "\u03a4");
        xmlPullParser.defineEntityReplacementText("Upsilon", "\u03a5");
        xmlPullParser.defineEntityReplacementText("Phi", "\u03a6");
        xmlPullParser.defineEntityReplacementText("Chi", "\u03a7");
        xmlPullParser.defineEntityReplacementText("Psi", "\u03a8");
        xmlPullParser.defineEntityReplacementText("Omega", "\u03a9");
        xmlPullParser.defineEntityReplacementText("alpha", "\u03b1");
        xmlPullParser.defineEntityReplacementText("beta", "\u03b2");
        xmlPullParser.defineEntityReplacementText("gamma", "\u03b3");
        xmlPullParser.defineEntityReplacementText("delta", "\u03b4");
        xmlPullParser.defineEntityReplacementText("epsilon", "\u03b5");
        xmlPullParser.defineEntityReplacementText("zeta", "\u03b6");
        xmlPullParser.defineEntityReplacementText("eta", "\u03b7");
        xmlPullParser.defineEntityReplacementText("theta", "\u03b8");
        xmlPullParser.defineEntityReplacementText("iota", "\u03b9");
        xmlPullParser.defineEntityReplacementText("kappa", "\u03ba");
        xmlPullParser.defineEntityReplacementText("lambda", "\u03bb");
        xmlPullParser.defineEntityReplacementText("mu", "\u03bc");
        xmlPullParser.defineEntityReplacementText("nu", "\u03bd");
        xmlPullParser.defineEntityReplacementText("xi", "\u03be");
        xmlPullParser.defineEntityReplacementText("omicron", "\u03bf");
        xmlPullParser.defineEntityReplacementText("pi", "\u03c0");
        xmlPullParser.defineEntityReplacementText("rho", "\u03c1");
        xmlPullParser.defineEntityReplacementText("sigmaf", "\u03c2");
        xmlPullParser.defineEntityReplacementText("sigma", "\u03c3");
        xmlPullParser.defineEntityReplacementText("tau", "\u03c4");
        xmlPullParser.defineEntityReplacementText("upsilon", "\u03c5");
        xmlPullParser.defineEntityReplacementText("phi", "\u03c6");
        xmlPullParser.defineEntityReplacementText("chi", "\u03c7");
        xmlPullParser.defineEntityReplacementText("psi", "\u03c8");
        xmlPullParser.defineEntityReplacementText("omega", "\u03c9");
        xmlPullParser.defineEntityReplacementText("thetasym", "\u03d1");
        xmlPullParser.defineEntityReplacementText("upsih", "\u03d2");
        xmlPullParser.defineEntityReplacementText("piv", "\u03d6");
        // The remaining definitions cover general punctuation, letterlike symbols, arrows,
        // mathematical operators, technical brackets and shapes, ending with the card suits.
        xmlPullParser.defineEntityReplacementText("bull", "\u2022");
        xmlPullParser.defineEntityReplacementText("hellip", "\u2026");
        xmlPullParser.defineEntityReplacementText("prime", "\u2032");
        xmlPullParser.defineEntityReplacementText("Prime", "\u2033");
        xmlPullParser.defineEntityReplacementText("oline", "\u203e");
        xmlPullParser.defineEntityReplacementText("frasl", "\u2044");
        xmlPullParser.defineEntityReplacementText("weierp", "\u2118");
        xmlPullParser.defineEntityReplacementText("image", "\u2111");
        xmlPullParser.defineEntityReplacementText("real", "\u211c");
        xmlPullParser.defineEntityReplacementText("trade", "\u2122");
        xmlPullParser.defineEntityReplacementText("alefsym", "\u2135");
        xmlPullParser.defineEntityReplacementText("larr", "\u2190");
        xmlPullParser.defineEntityReplacementText("uarr", "\u2191");
        xmlPullParser.defineEntityReplacementText("rarr", "\u2192");
        xmlPullParser.defineEntityReplacementText("darr", "\u2193");
        xmlPullParser.defineEntityReplacementText("harr", "\u2194");
        xmlPullParser.defineEntityReplacementText("crarr", "\u21b5");
        xmlPullParser.defineEntityReplacementText("lArr", "\u21d0");
        xmlPullParser.defineEntityReplacementText("uArr", "\u21d1");
        xmlPullParser.defineEntityReplacementText("rArr", "\u21d2");
        xmlPullParser.defineEntityReplacementText("dArr", "\u21d3");
        xmlPullParser.defineEntityReplacementText("hArr", "\u21d4");
        xmlPullParser.defineEntityReplacementText("forall", "\u2200");
        xmlPullParser.defineEntityReplacementText("part", "\u2202");
        xmlPullParser.defineEntityReplacementText("exist", "\u2203");
        xmlPullParser.defineEntityReplacementText("empty", "\u2205");
        xmlPullParser.defineEntityReplacementText("nabla", "\u2207");
        xmlPullParser.defineEntityReplacementText("isin", "\u2208");
        xmlPullParser.defineEntityReplacementText("notin", "\u2209");
        xmlPullParser.defineEntityReplacementText("ni", "\u220b");
        xmlPullParser.defineEntityReplacementText("prod", "\u220f");
        xmlPullParser.defineEntityReplacementText("sum", "\u2211");
        xmlPullParser.defineEntityReplacementText("minus", "\u2212");
        xmlPullParser.defineEntityReplacementText("lowast", "\u2217");
        xmlPullParser.defineEntityReplacementText("radic", "\u221a");
        xmlPullParser.defineEntityReplacementText("prop", "\u221d");
        xmlPullParser.defineEntityReplacementText("infin", "\u221e");
        xmlPullParser.defineEntityReplacementText("ang", "\u2220");
        xmlPullParser.defineEntityReplacementText("and", "\u2227");
        xmlPullParser.defineEntityReplacementText("or", "\u2228");
        xmlPullParser.defineEntityReplacementText("cap", "\u2229");
        xmlPullParser.defineEntityReplacementText("cup", "\u222a");
        xmlPullParser.defineEntityReplacementText("int", "\u222b");
        xmlPullParser.defineEntityReplacementText("there4", "\u2234");
        xmlPullParser.defineEntityReplacementText("sim", "\u223c");
        xmlPullParser.defineEntityReplacementText("cong", "\u2245");
        xmlPullParser.defineEntityReplacementText("asymp", "\u2248");
        xmlPullParser.defineEntityReplacementText("ne", "\u2260");
        xmlPullParser.defineEntityReplacementText("equiv", "\u2261");
        xmlPullParser.defineEntityReplacementText("le", "\u2264");
        xmlPullParser.defineEntityReplacementText("ge", "\u2265");
        xmlPullParser.defineEntityReplacementText("sub", "\u2282");
        xmlPullParser.defineEntityReplacementText("sup", "\u2283");
        xmlPullParser.defineEntityReplacementText("nsub", "\u2284");
        xmlPullParser.defineEntityReplacementText("sube", "\u2286");
        xmlPullParser.defineEntityReplacementText("supe", "\u2287");
        xmlPullParser.defineEntityReplacementText("oplus", "\u2295");
        xmlPullParser.defineEntityReplacementText("otimes", "\u2297");
        xmlPullParser.defineEntityReplacementText("perp", "\u22a5");
        xmlPullParser.defineEntityReplacementText("sdot", "\u22c5");
        xmlPullParser.defineEntityReplacementText("lceil", "\u2308");
        xmlPullParser.defineEntityReplacementText("rceil", "\u2309");
        xmlPullParser.defineEntityReplacementText("lfloor", "\u230a");
        xmlPullParser.defineEntityReplacementText("rfloor", "\u230b");
        xmlPullParser.defineEntityReplacementText("lang", "\u2329");
        xmlPullParser.defineEntityReplacementText("rang", "\u232a");
        xmlPullParser.defineEntityReplacementText("loz", "\u25ca");
        xmlPullParser.defineEntityReplacementText("spades", "\u2660");
        xmlPullParser.defineEntityReplacementText("clubs", "\u2663");
        xmlPullParser.defineEntityReplacementText("hearts", "\u2665");
        xmlPullParser.defineEntityReplacementText("diams", "\u2666");
        // Right after setInput the parser is on START_DOCUMENT (0), so the first loop pass takes
        // the eventType 0 branch and simply advances.
        int eventType = xmlPullParser.getEventType();
        xmlPullParser.getDepth();
        xmlPullParser.getName();
        xmlPullParser.getPrefix();
        xmlPullParser.getText();
        int depth;
        String name;
        String prefix;
        String text;
        XmlEvent xmlEvent;
        // Each pass snapshots the current token into an XmlEvent, dispatches it by event type and
        // then moves on with nextToken, but only if proceed is true. nextToken reports comments,
        // entity references, CDATA and whitespace as separate tokens rather than merging them as
        // next would.
        while (true) {
            depth = xmlPullParser.getDepth();
            name = xmlPullParser.getName();
            prefix = xmlPullParser.getPrefix();
            text = xmlPullParser.getText();
            boolean proceed = false;
            // A fresh XmlEvent is built for every token, including tokens that no branch hands on.
            xmlEvent = new XmlEvent(name, prefix, text, eventType, depth);
            if (eventType != 0) {
                // START_TAG (2): attributes are copied into the event before visitElement sees it,
                // and a false return stops the walk at this element.
                if (eventType == 2) {
                    for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                        String attributePrefix = xmlPullParser.getAttributePrefix(i);
                        String attributeName = xmlPullParser.getAttributeName(i);
                        String attributeValue = xmlPullParser.getAttributeValue(i);
                        Map map = xmlEvent.attributes;
                        // A null or empty prefix both count as none. Unprefixed attributes are
                        // keyed by bare name, and prefixed ones join prefix and name with a colon.
                        // So an attribute lang with prefix xml and value en is stored under
                        // xml:lang, and id is stored under id.
                        if (attributePrefix == null || attributePrefix.length() == 0) {
                            map.put(attributeName, attributeValue);
                        } else {
                            map.put(attributePrefix + ":" + attributeName, attributeValue);
                        }
                    }
                    if (secureScopeVisitor != null) {
                        proceed = secureScopeVisitor.visitElement(xmlEvent);
                    } else {
                        proceed = true;
                    }
                } else if (eventType == 4) {
                    if (secureScopeVisitor != null) {
                        secureScopeVisitor.visitEnd(xmlEvent);
                    }
                    proceed = true;
                } else if (eventType == 6) {
                    if (!(text == null || text.length() <= 0 || secureScopeVisitor == null)) {
                        secureScopeVisitor.visitEnd(xmlEvent);
                    }
                    proceed = true;
                } else if (eventType == 5) {
                    if (secureScopeVisitor != null) {
                        secureScopeVisitor.visitEnd(xmlEvent);
                    }
                    proceed = true;
                } else if (eventType == 3) {
                    if (secureScopeVisitor != null) {
                        proceed = secureScopeVisitor.visitStart(xmlEvent);
                    } else {
                        proceed = true;
                    }
                } else if (eventType != 9 && eventType == 1) {
                    proceed = false;
                } else {
                    // Comments, processing instructions, the document type declaration and
                    // ignorable whitespace are passed over without reaching the visitor.
                    proceed = true;
                }
            } else {
                proceed = true;
            }
            if (!proceed) {
                break;
            }
            // An exception from nextToken on malformed input or a read failure leaves the method
            // with the walk cut short.
            eventType = xmlPullParser.nextToken();
        }
    }

    /**
     * Handles one event of a caller-driven parse: the caller advances the parser and calls this on
     * each event. It reacts only to orderInfo, userOrderId and amount. listener must be null or an
     * OrderInfoData when userOrderId or amount arrives, or the cast fails. Trace: the orderInfo
     * start makes a fresh order, the userOrderId start reads 42, the amount start reads 9.99, and
     * the orderInfo end appends the order to holder.
     */
    public void parseOrderInfo(XmlPullParser xmlPullParser) {
        try {
            String name = xmlPullParser.getName();
            if (StringUtils.isEqual(name, "orderInfo")) {
                int eventType = xmlPullParser.getEventType();
                // START_TAG (2) replaces listener with a new OrderInfoData, so fields read
                // afterwards go into this order, and an order already appended is left as it is.
                if (eventType == 2) {
                    listener = new OrderInfoData(0);
                }
                // END_TAG (3) appends the current order. holder must already be an ArrayList. A
                // second orderInfo end tag without a new start tag would append the same object
                // again.
                if (eventType == 3) {
                    ArrayList arrayList = (ArrayList) holder;
                    OrderInfoData orderInfoData = (OrderInfoData) listener;
                    if (orderInfoData != null) {
                        arrayList.add(orderInfoData);
                        return;
                    } else {
                        // Reached when no orderInfo start tag has set listener. The Kotlin
                        // intrinsic throws UninitializedPropertyAccessException naming
                        // orderInfoData, so the following throw is not reached.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("orderInfoData");

                        throw null;
                    }
                }
                return;
            } else if (StringUtils.isEqual(name, "userOrderId")) {
                OrderInfoData currentOrder = (OrderInfoData) listener;
                if (currentOrder != null) {
                    // nextText expects the parser on a START_TAG and returns the element's text,
                    // or an empty string for an empty element. It leaves the parser on the
                    // matching end tag, so callers must pass userOrderId and amount only at their
                    // start tags.
                    currentOrder.userOrderId = xmlPullParser.nextText();
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("orderInfoData");

                    throw null;
                }
            } else if (StringUtils.isEqual(name, "amount")) {
                OrderInfoData currentOrder = (OrderInfoData) listener;
                if (currentOrder != null) {
                    // As with userOrderId, the value is kept as the raw string with no number
                    // parsing, so 9.99 stays the text 9.99.
                    currentOrder.amount = xmlPullParser.nextText();
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("orderInfoData");

                    throw null;
                }
            } else {
                // Any other element name leaves both fields untouched.
                return;
            }
        } catch (Throwable e) {
            // Checked XmlPullParserException and IOException from nextText leave unchanged but
            // undeclared, and runtime exceptions pass through as they are. rethrow never returns;
            // the throw keyword only lets the compiler see that this path ends.
            throw rethrow(e);
        }
    }

    /**
     * Leaves listener and holder null. For parseOrderInfo, the caller must put an ArrayList in
     * holder before the first orderInfo end tag, or the add call throws NullPointerException.
     */
    public SyncXmlBuilder() {}

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at runtime and the original throwable,
        // checked or not, propagates unchanged.
        throw (T) thrown;
    }
}
