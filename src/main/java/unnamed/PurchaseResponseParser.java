/*
 * Builds OrderInfoData entries from pull-parser events, one event per call: an orderInfo start tag
 * opens an entry, its end tag adds the entry to contents and clears it. contents must be set
 * before the first end tag arrives.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the orderInfo elements (userOrderId, amount) of a purchase or order-cancel answer into
 * contents, one parser event a call.
 */
public final class PurchaseResponseParser {

	public ArrayList contents;
	private OrderInfoData current;

	public final void parseContent(XmlPullParser parser) throws IOException, XmlPullParserException {
		String name = parser.getName();
		if ("orderInfo".equals(name)) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				current = new OrderInfoData(0);
			} else if (parser.getEventType() == XmlPullParser.END_TAG && current != null) {
				contents.add(current);
				current = null;
			}
		} else if (current != null && parser.getEventType() == XmlPullParser.START_TAG) {
			if ("userOrderId".equals(name)) {
				// nextText moves the parser on to this tag's end tag. Tags met while no entry is
				// open are skipped.
				current.userOrderId = parser.nextText();
			} else if ("amount".equals(name)) {
				current.amount = parser.nextText();
			}
		}
	}
}
