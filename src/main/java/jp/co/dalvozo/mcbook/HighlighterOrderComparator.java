/*
 * Orders highlighters by where they start in the text. Nulls go last, then those with a negative
 * start position, which are ranked by ascending percentPosition. Ties on start position are broken
 * by the older update first.
 */
package jp.co.dalvozo.mcbook;

import java.util.Comparator;

import jp.co.dalvozo.mcbook.preferences.Highlighter;

public final class HighlighterOrderComparator
    implements Comparator
{

    public HighlighterOrderComparator()
    {
    }

    @Override
    public final int compare(Object lhs, Object rhs)
    {
        Highlighter highlighter = (Highlighter)lhs;
        Highlighter otherHighlighter = (Highlighter)rhs;
        if(highlighter == null && otherHighlighter == null)
            return 0;
        if(highlighter == null)
            return 1;
        if(otherHighlighter == null)
            return -1;
        if(highlighter.startPosition < 0 && otherHighlighter.startPosition < 0)
            return highlighter.percentPosition - otherHighlighter.percentPosition;
        if(highlighter.startPosition < 0)
            return 1;
        if(otherHighlighter.startPosition < 0)
            return -1;
        // For example, starts of 300 and 200 give 100, so the 200 highlighter comes first. Equal
        // starts give 0 and fall through to the date comparison.
        int startDiff = highlighter.startPosition - otherHighlighter.startPosition;
        if(startDiff != 0)
            return startDiff;
        return Highlighter.copyDate(highlighter.updateDate).compareTo(Highlighter.copyDate(otherHighlighter.updateDate));
    }
}
