package unnamed;

/**
 * Writes XML text into buffer; with no buffer set, every call writes nothing. Element text goes
 * through StringUtils.escapeXml.
 */
public final class XmlWriter {
    public StringBuffer buffer;

    public final void writeDeclaration() {
        if (buffer != null) {
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        }
    }

    public final void startTag(String name) {
        if (buffer != null) {
            buffer.append("<").append(name).append(">");
        }
    }

    public final void endTag(String name) {
        if (buffer != null) {
            buffer.append("</").append(name).append(">");
        }
    }

    public final void write(String text) {
        if (buffer != null && text != null) {
            buffer.append(StringUtils.escapeXml(text));
        }
    }
}
