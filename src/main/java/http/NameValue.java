package http;

/**
 * One request parameter: a name and its value.
 */
public final class NameValue {
	public final String name;
	public final String value;

	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
