package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders date texts of the reading-info rows ("yyyy/MM/dd HH:mm:ss.SSS") oldest first. Texts that
 * do not parse sort before those that do, in text order.
 */
public class DateComparator implements Comparator<String> {

	private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss.SSS";

	private static Date parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_PATTERN).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public int compare(String left, String right) {
		Date l = parse(left);
		Date r = parse(right);
		if ((l != null) && (r != null)) {
			return l.compareTo(r);
		}
		if ((l == null) && (r == null)) {
			return String.valueOf(left).compareTo(String.valueOf(right));
		}
		return (l == null) ? -1 : 1;
	}
}
