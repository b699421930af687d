/*
 * Holds a page stack that starts with one entry, 0, plus a current holder starting null and a
 * position starting at 0.
 */
package jp.co.dalvozo.mcbook;

import java.util.ArrayList;

public final class PageHistory
{

    public final ArrayList<Integer> pageStack = new ArrayList<>();
    public ActivityHolder current;
    public int position;

    public PageHistory()
    {
        current = null;
        position = 0;
        pageStack.add(Integer.valueOf(0));
    }
}
