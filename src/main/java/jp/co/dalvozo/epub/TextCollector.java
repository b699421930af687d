/*
 * Holds state for gathering text, with a list of table-of-contents entries whose start and end
 * default to -1. appendText writes only after a buffer has been assigned and strips '<BR />' from
 * the first marked text; the inside flag then stays set until other code clears it.
 */
package jp.co.dalvozo.epub;

import java.util.ArrayList;

public final class TextCollector
{
	public static final class TocEntry
	{

		public final String label;
		public final String name;
		public String text = null;
		public int start = -1;
		public int end = -1;

		public TocEntry(String label, String name)
		{
			this.label = label;
			this.name = name;
		}

		@Override
		public final String toString()
		{
			StringBuilder builder = new StringBuilder();

			builder.append("[");
			builder.append("label=").append(label);
			builder.append(", name=").append(name);
			builder.append(", title=");
			builder.append(", titlekana=");
			builder.append(", text=").append(text);
			builder.append(", start=").append(start);
			builder.append(", end=").append(end);
			builder.append("]");

			return builder.toString();
		}
	}

	public final ArrayList<TocEntry> entries = new ArrayList<TocEntry>();
	public int openIndex = -1;
	public int closeIndex = -1;
	public String name = null;
	public TocEntry tocEntry = null;
	public StringBuilder buffer = null;
	public String output = null;
	public boolean inside = false;
	public int ignoreSectionTag = 0;

	/**
	 * Example with an empty buffer and inside false: ('a<BR />b', true) then ('c<BR />', true)
	 * leave 'abc<BR />'. Unmarked text is appended unchanged and leaves inside as it was.
	 */
	public final void appendText(final String s, final boolean markAsReset)
	{
		if (buffer != null) {

			String text = s;

			// Only the first marked text has its line breaks removed
			if (markAsReset) {

				if (!inside)
					text = s.replace("<BR />", "");

				inside = true;
			}

			buffer.append(text);
		}
	}
}
