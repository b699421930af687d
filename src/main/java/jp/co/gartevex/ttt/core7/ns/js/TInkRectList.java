/*
 * Keeps TInkRectItem entries, each wrapping a clone of a zInk together with its rectangles, and
 * maps a screen point back to an entry. Add skips an ink whose chunk is already present (same data
 * object, start and end) and returns the existing index. SearchPoint scans from the newest entry
 * backwards, so where rectangles overlap, the entry added last is found.
 */
package jp.co.gartevex.ttt.core7.ns.js;

import android.graphics.Point;

import java.util.ArrayList;

import jp.co.gartevex.ttt.core7.ns.zChunk;
import jp.co.gartevex.ttt.core7.ns.zInk;

//region class TInkRectList
//インク矩形リスト
public class TInkRectList
{
    public ArrayList<TInkRectItem> list = null;

    //コンストラクタ
    public TInkRectList()
    {
        this.list = new ArrayList<TInkRectItem>();
    }

    //追加
    public int Add(zInk ink)
    {
        int nRet;

        if(this.list == null)
            return(-1);

        nRet = SearchInk(ink);
        if(nRet != -1)
        {
            return(nRet);
        }

        TInkRectItem inkRectItem = new TInkRectItem();

        // The entry stores the result of ink.clone(), not the caller's object.
        inkRectItem.ink = (zInk)ink.clone();

        this.list.add(inkRectItem);

        return(this.list.size() - 1);
    }

    //クリアー
    public void Clear()
    {
        if(this.list != null)
        {
            this.list.clear();
        }
    }

    //インク情報で一致チェック
    public int SearchInk(zInk ink)
    {
        if(this.list == null)
        {
            return(-1);
        }

        int nCnt = this.list.size();
        if(nCnt == 0)
        {
            return-1;
        }

        int nPos = 0;
        for(nPos = 0; nPos < nCnt; nPos++)
        {
            TInkRectItem inkRectItem;

            inkRectItem = this.list.get(nPos);
            // data is compared by reference, so identical text held in a different array counts as
            // a different ink.
            if((inkRectItem.ink.chunk.data  == ink.chunk.data) &&
               (inkRectItem.ink.chunk.start == ink.chunk.start) &&
               (inkRectItem.ink.chunk.end   == ink.chunk.end))
            {
                return(nPos);
            }
        }

        return(-1);
    }

    //指定の座標に対応するインク情報を探す
    public int SearchPoint(int nLeft, int nTop, zChunk chunk, Point point)
    {
        if(this.list == null)
        {
            return(-1);
        }

        int nCnt = this.list.size();
        if(nCnt == 0)
        {
            return-1;
        }

        int nPos = 0;
        // Backwards scan, so among several matching entries the last-added one is returned.
        for(nPos = nCnt - 1; nPos >= 0; nPos--)
        {
            TInkRectItem inkRectItem ;

            inkRectItem = this.list.get(nPos);

            boolean bContainRet = true;
            boolean bResult     = true;

            if(inkRectItem.checkInkPosition)
            {
                // With checkInkPosition set, the caller's chunk.start must also fall inside the
                // ink's half-open range for the entry to match.
                bContainRet = ((inkRectItem.ink.chunk.start <= chunk.start) && (chunk.start < inkRectItem.ink.chunk.end));
            }

            if(inkRectItem.isMapArea)
            {
                // Map-area entries test point.x and point.y, others test nLeft and nTop, so the
                // caller supplies both and each entry's flag picks which pair applies.
                bResult = (inkRectItem.rects.contains(point.x, point.y) && bContainRet);
            }
            else
            {
                bResult = (inkRectItem.rects.contains((int) nLeft, nTop) && bContainRet);
            }

            if(bResult)
            {
                return(nPos);
            }
        }

        return(-1);
    }
}
//endregion
