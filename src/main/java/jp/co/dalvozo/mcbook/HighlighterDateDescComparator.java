/*
 * Orders highlighters with the newest update first. Nulls sort last. Highlighters with a negative
 * start position come after positioned ones and are ordered among themselves by ascending
 * percentPosition.
 */
package jp.co.dalvozo.mcbook;

import java.util.Comparator;

import jp.co.dalvozo.mcbook.preferences.Highlighter;

public final class HighlighterDateDescComparator
    implements Comparator
{

    public HighlighterDateDescComparator()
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
        // Two unpositioned highlighters compare by percent difference. For example, 10 against 25
        // gives -15, so the 10 one comes first.
        if(highlighter.startPosition < 0 && otherHighlighter.startPosition < 0)
            return highlighter.percentPosition - otherHighlighter.percentPosition;
        if(highlighter.startPosition < 0)
            return 1;
        if(otherHighlighter.startPosition < 0)
            return -1;
        else
            return Highlighter.copyDate(otherHighlighter.updateDate).compareTo(Highlighter.copyDate(highlighter.updateDate));
    }
}
