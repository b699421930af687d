package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * One token of an XML document as the pull parser reported it: its event type (an
 * XmlPullParser constant), element name and prefix, text, depth, and for a start tag its
 * attributes (keyed "prefix:name" when prefixed).
 */
public final class XmlEvent {
    public final String name;
    public final String prefix;
    public final String text;
    public final int eventType;
    public final int depth;
    public final Map<String, String> attributes = new HashMap<String, String>();

    public XmlEvent(String name, String prefix, String text, int eventType, int depth) {
        this.name = name;
        this.prefix = prefix;
        this.text = text;
        this.eventType = eventType;
        this.depth = depth;
    }
}
