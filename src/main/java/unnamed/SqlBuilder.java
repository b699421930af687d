package unnamed;

/**
 * String building helpers.
 */
public final class SqlBuilder {

	private SqlBuilder() {
	}

	/** Appends the parts to the builder and returns the whole text. */
	public static String appendAll(StringBuilder builder, String first, String second) {
		return builder.append(first).append(second).toString();
	}

	/** Appends each part to builder and returns the builder's text. */
	public static String build(StringBuilder builder, Object... parts) {
		for (Object part : parts) {
			builder.append(part);
		}
		return builder.toString();
	}

	public static String buildSql(StringBuilder builder, Object... parts) {
		return build(builder, parts);
	}

	public static String buildSelect(StringBuilder builder, Object... parts) {
		return build(builder, parts);
	}

	/** Appends each part to builder, which the caller goes on using. */
	public static void appendParts(StringBuilder builder, Object... parts) {
		for (Object part : parts) {
			builder.append(part);
		}
	}

	/** A new builder holding the parts, for the caller to go on appending. */
	public static StringBuilder newBuilder(Object... parts) {
		StringBuilder builder = new StringBuilder();
		for (Object part : parts) {
			builder.append(part);
		}
		return builder;
	}
}
