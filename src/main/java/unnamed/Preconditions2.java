package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Precondition and small string helpers the code calls in place of inline statements.
 */
public final class Preconditions2 {

	private Preconditions2() {
	}

	/** a followed by b */
	public static String concat(String a, String b) {
		return a + b;
	}

	/** A new modifiable list of the values, in order. */
	@SafeVarargs
	public static <T> ArrayList<T> listOf(T... values) {
		return new ArrayList<>(Arrays.asList(values));
	}

	@SafeVarargs
	public static <T> ArrayList<T> argsOf(T... values) {
		return listOf(values);
	}

	@SafeVarargs
	public static <T> ArrayList<T> buildArgs(T... values) {
		return listOf(values);
	}

	@SafeVarargs
	public static <T> ArrayList<T> newArrayList(T... values) {
		return listOf(values);
	}

	/** A builder that holds a followed by b, for more to be appended. */
	public static StringBuilder builderOf(String a, String b) {
		return new StringBuilder(a).append(b);
	}

	/** A builder that holds a, b, c, d and e in that order, for more to be appended. */
	public static StringBuilder buildFields(String a, String b, String c, String d, String e) {
		return new StringBuilder(a).append(b).append(c).append(d).append(e);
	}

	/** Appends value and then suffix to builder and returns the builder's text. */
	public static String appendIntWithSuffix(StringBuilder builder, String suffix, int value) {
		return builder.append(value).append(suffix).toString();
	}

	/** Stops with an IllegalStateException that says message. */
	public static void fail(String message) {
		throw new IllegalStateException(message);
	}

	/** Same as fail: stops with an IllegalStateException that says message. */
	public static void reportError(String message) {
		throw new IllegalStateException(message);
	}

	/** The current time as "yyyy/MM/dd HH:mm:ss". */
	public static String currentDateString() {
		return BookViewerHelper.formatDateTime(new Date());
	}
}
