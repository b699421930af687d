package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Argument and list helpers.
 */
public final class ArgsUtil {

	private ArgsUtil() {
	}

	/** A new modifiable list of the values, in order. */
	@SafeVarargs
	public static <T> ArrayList<T> toList(T... values) {
		return new ArrayList<T>(Arrays.asList(values));
	}
}
