/*
 * Holds TMapItem entries in order and finds one by its name, returning -1 when the list is null,
 * empty or has no match.
 */
package jp.co.gartevex.ttt.core7.ns.js;

import java.util.ArrayList;

public class TMapList
{
    public ArrayList<TMapItem> list = null;

    //コンストラクタ
    public TMapList()
    {
        this.list = new ArrayList<TMapItem>();
    }

    //クリアー
    public void Clear()
    {
        if(this.list != null)
            this.list.clear();
    }

    //指定のアイテムの位置を返す
    public int Search(String strObject)
    {
        if(this.list == null)
            return -1;

        int nCnt = this.list.size();
        if(nCnt == 0)
            return -1;

        int nPos = 0;
        for(nPos = 0; nPos < nCnt; nPos++)
        {
            TMapItem mapItem = this.list.get(nPos);
            // Exact, case-sensitive match through compareTo; the first entry with that name wins
            // and later duplicates are never returned.
            if(mapItem.name.compareTo(strObject) == 0)
                return nPos;
        }

        return -1;
    }
}
