/*
 * Parses a tab-separated text table into file-name entries. The entries are kept in an array in
 * source order and in a map keyed by original file name. Lines split on CRLF, CR or LF, and the
 * first two lines are skipped. Each later line yields one entry from its first two tab-separated
 * fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class MccFileTable
{
    public static final class MccFileEntry
    {
        public String mccFileName = null;
        public String originalFileName = null;

        @Override
        public String toString()
        {
            return "[mccFileName=" + mccFileName + ", originalFileName=" + originalFileName + "]";
        }
    }

    public MccFileEntry[] items = null;
    public final HashMap<String, MccFileEntry> itemMap = new HashMap<String, MccFileEntry>();

    public MccFileTable(final String source)
    {
        final ArrayList<MccFileEntry> entryList = new ArrayList<MccFileEntry>();

        final String[] lines = source.split("(\r\n|\r|\n)");
        if (lines != null)
        {
            // the first two lines are not entries
            for (int i = 2; i < lines.length; ++i)
            {
                // Limit -1 keeps empty fields, so "a\t" yields ["a", ""] and an empty original
                // name.
                final String[] fields = lines[i].split("\t", -1);
                final MccFileEntry entry = new MccFileEntry();
                try
                {
                    entry.mccFileName = fields[0];
                    entry.originalFileName = fields[1];
                }
                catch (final IndexOutOfBoundsException ignored)
                {
                }
                entryList.add(entry);
                // A later line with the same original name replaces the earlier one in the map,
                // while the array keeps both.
                itemMap.put(entry.originalFileName, entry);
            }
        }

        items = entryList.toArray(new MccFileEntry[entryList.size()]);
    }

    @Override
    public String toString()
    {
        return "[mItems=" + Arrays.toString(items) + ", mItemMap=" + itemMap + "]";
    }
}
