/*
 * Immutable pair of an integer code and its string label.
 */
package unnamed;

public final class CodeLabel
{

	public CodeLabel(int i, String s)
	{
		code = i;
		label = s;
	}

	public final int code;

	public final String label;
}
