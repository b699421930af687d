package jp.co.dalvozo.mcbook;

import java.util.Comparator;

import jp.co.dalvozo.mcbook.preferences.Highlighter;

/**
 * Newest update date first. Nulls go last, and negative start positions go after the rest, ordered
 * among themselves by percentPosition.
 */
public final class HighlighterDateDescComparator
    implements Comparator
{

    public HighlighterDateDescComparator()
    {
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Highlighter highlighter = (Highlighter)obj;
        Highlighter highlighter1 = (Highlighter)obj1;
        if(highlighter == null && highlighter1 == null)
            return 0;
        if(highlighter == null)
            return 1;
        if(highlighter1 == null)
            return -1;
        if(highlighter.startPosition < 0 && highlighter1.startPosition < 0)
            return highlighter.percentPosition - highlighter1.percentPosition;
        if(highlighter.startPosition < 0)
            return 1;
        if(highlighter1.startPosition < 0)
            return -1;
        else
            return Highlighter.copyDate(highlighter1.updateDate).compareTo(Highlighter.copyDate(highlighter.updateDate));
    }
}
