package jp.co.dalvozo.mcbook;

import java.util.Comparator;

import jp.co.dalvozo.mcbook.preferences.Highlighter;

/**
 * Orders highlighters by start position, with ties broken by the older update date first. Nulls go
 * last; negative start positions go after the rest, ordered by percentPosition.
 */
public final class HighlighterOrderComparator
    implements Comparator
{

    public HighlighterOrderComparator()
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
        int i = highlighter.startPosition - highlighter1.startPosition;
        if(i != 0)
            return i;
        return Highlighter.copyDate(highlighter.updateDate).compareTo(Highlighter.copyDate(highlighter1.updateDate));
    }
}
