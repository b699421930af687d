package unnamed;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers for the XML the app reads (engine meta, server responses).
 */
public final class XmlUtils {

    /** A child element read as its text plus the attributes asked for. */
    public static final class Entry {
        public String text;
        public final Map<String, String> attributes = new HashMap<String, String>();

        public String getAttribute(String name) {
            return attributes.get(name);
        }
    }

    private XmlUtils() {
    }

    /** Parses the text and returns its document element. */
    public static Element parseDocument(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /** The value of the attribute, "" when the element has none. */
    public static String getAttribute(Element element, String name) {
        return element.getAttribute(name);
    }

    /** The first child element with the name, or null. */
    public static Element getChildElement(Element parent, String name) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /** All child elements with the name, in document order. */
    public static List<Element> getChildElements(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                list.add((Element) node);
            }
        }
        return list;
    }

    /** The text of the first child element with the name, "" when there is none. */
    public static String getChildText(Element parent, String name) {
        Element child = getChildElement(parent, name);
        return (child == null) ? "" : child.getTextContent();
    }

    /** Each child element with the name as an Entry with its text and the named attributes. */
    public static List<Entry> getEntries(Element parent, String name, List<String> attributeNames) {
        List<Entry> entries = new ArrayList<Entry>();
        for (Element element : getChildElements(parent, name)) {
            Entry entry = new Entry();
            entry.text = element.getTextContent();
            for (String attributeName : attributeNames) {
                if (element.hasAttribute(attributeName)) {
                    entry.attributes.put(attributeName, element.getAttribute(attributeName));
                }
            }
            entries.add(entry);
        }
        return entries;
    }

    /** Parses a server answer and returns its document element, or null when it isn't XML. */
    public static Element getRootElement(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            return parseDocument(xml);
        } catch (Exception e) {
            return null;
        }
    }

    public static Element parse(String xml) {
        return getRootElement(xml);
    }

    public static Element parseDocumentElement(String xml) {
        return getRootElement(xml);
    }

    public static String getText(Element parent, String name) {
        return getChildText(parent, name);
    }

    public static String getElementText(Element parent, String name) {
        return getChildText(parent, name);
    }

    public static Element getChild(Element parent, String name) {
        return getChildElement(parent, name);
    }

    /** Sets the text of the parent's child element of that name, adding the child when it has none; false without a parent. */
    public static boolean setChildValue(Element parent, String name, String value) {
        if (parent == null) {
            return false;
        }
        Element child = getChildElement(parent, name);
        if (child == null) {
            child = parent.getOwnerDocument().createElement(name);
            parent.appendChild(child);
        }
        child.setTextContent(value == null ? "" : value);
        return true;
    }

    /** The element and its children as XML text, without an XML declaration; null if it can't be written. */
    public static String toXmlString(Element element) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            java.io.StringWriter writer = new java.io.StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
