package unnamed;

/**
 * A tag found in an XML text: where it starts and ends, its name and its text value.
 */
public class TagInfo {
	public int startPos;
	public int endPos;
	public String tagName;
	public String value;
}
