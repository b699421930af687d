package unnamed;

/**
 * StringBuilder helpers.
 */
public final class StringBuilders {

	private StringBuilders() {
	}

	/** A builder that starts with the text. */
	public static StringBuilder fromString(String text) {
		return new StringBuilder(text);
	}
}
