/*
 * Accumulates rectangles for a map area, merging them where possible, and answers whether a point
 * falls in any of them. Add normalizes a copy so that left <= right and top <= bottom, then walks
 * the stored rectangles in order. It acts on the first one that covers the new rectangle, is
 * covered by it, or can be widened by it; if none qualifies, it appends the copy. Clear drops the
 * list to null and Add recreates it.
 */
package jp.co.gartevex.ttt.core7.ns.js;

import android.graphics.Rect;

import java.util.ArrayList;

//マップエリア対応矩形配列
public class TRects
{
    ArrayList<Rect> list = null;

    //コンストラクタ
    public TRects()
    {
        this.list = new ArrayList<Rect>();
    }

    //矩形追加
    public void Add(Rect rc)
    {
        int nCnt = 0;
        int nPos = 0;

        Rect rcSrc = rc;
        // Works on a copy so the caller's Rect is not changed by the normalizing below.
        rc = new Rect(rc);

        int nLeft = rc.left ;
        int nTop = rc.top;
        int nRight = rc.right;
        int nBottom = rc.bottom;

        if(nLeft > nRight)
        {
            // Swap without a temporary: with left 30 and right 10, nTmp is 40, nRight becomes 30
            // and nLeft becomes 10.
            int nTmp = nLeft + nRight;
            nRight = nTmp - nRight;
            nLeft = nTmp - nRight;
        }
        if(nTop > nBottom)
        {
            int nTmp = nTop + nBottom;
            nBottom = nTmp - nBottom;
            nTop = nTmp - nBottom;
        }

        rc.left     = nLeft;
        rc.right    = nRight;
        rc.top      = nTop;
        rc.bottom   = nBottom;

        // The list is null after Clear, so it is rebuilt here on demand.
        if(this.list == null)
        {
            this.list = new ArrayList<Rect>();
        }

        nCnt = this.list.size();

        if(nCnt == 0)
        {
            Rect rcTemp = new Rect(rc);
            this.list.add(rcTemp);
            return;
        }

        for(nPos = 0; nPos < nCnt; nPos++)
        {
            Rect rcMap = this.list.get(nPos);
            // Already covered by a stored rectangle, so nothing is stored.
            if(rcMap.left <= rc.left && rc.right <= rcMap.right && rcMap.top <= rc.top && rc.bottom <= rcMap.bottom)//既存の矩形に含まれる場合は何もしない
            {
                break;
            }
            else if(rc.left <= rcMap.left && rcMap.right <= rc.right && rc.top <= rcMap.top && rcMap.bottom <= rc.bottom)//新しい矩形が既存の矩形を含む場合は置き換える
            {
                // The new rectangle covers this one, so it takes this one's slot.
                this.list.remove(nPos);
                Rect rcTemp = new Rect(rc);
                this.list.add(nPos, rcTemp);
                break;
            }
            else if(rcMap.left == rc.left && rcMap.right == rc.right && ((rcMap.top <= rc.top && rc.top <= rcMap.bottom)|| (rcMap.top <= rc.bottom && rc.bottom <= rcMap.bottom)))//同じ横幅でかぶってたら縦方向を最小最大値に広げて置き換える
            {
                // Same left and right, with the new top or bottom lying inside this rectangle: the
                // vertical span becomes the union, e.g. 0..10 merged with 5..20 gives 0..20.
                int nNewLeft    = rc.left;
                int nNewRight   = rc.right;
                int nNewTop     = (rcMap.top <= rc.top) ? rcMap.top : rc.top;
                int nNewBottom  = (rcMap.bottom <= rc.bottom) ? rc.bottom : rcMap.bottom;

                Rect rcNew = new Rect(nNewLeft, nNewTop, nNewRight, nNewBottom);
                this.list.remove(nPos);
                Rect rcTemp = new Rect(rcNew);
                this.list.add(nPos, rcTemp);
                break;
            }
            else if(rcMap.top == rc.top && rcMap.bottom == rc.bottom && ((rcMap.left <= rc.left && rc.left <= rcMap.right)|| (rcMap.left <= rc.right && rc.right <= rcMap.right)))//同じ高さでかぶってたら横方向を最小最大値に広げて置き換える
            {
                // Mirror case for equal top and bottom: the horizontal span becomes the union.
                int nNewLeft    = (rcMap.left <= rc.left) ? rcMap.left : rc.left;
                int nNewRight   = (rcMap.right <= rc.right) ? rc.right : rcMap.right;
                int nNewTop     = rc.top;
                int nNewBottom  = rc.bottom;

                Rect rcNew = new Rect(nNewLeft, nNewTop, nNewRight, nNewBottom);
                this.list.remove(nPos);
                Rect rcTemp = new Rect(rcNew);
                this.list.add(nPos, rcTemp);
                break;
            }
        }

        // nPos reaches nCnt only when the loop found nothing to merge with. At most one stored
        // rectangle changes per call, and a widened one is not compared again with the rest.
        if(nPos == nCnt)
        {
            Rect rcTemp = new Rect(rc);
            this.list.add(rcTemp);
        }
    }

    //クリアー
    public void Clear()
    {
        if(this.list != null)
        {
            this.list.clear();
            // With the list null, contains returns false and the next Add starts a new list.
            this.list = null;
        }
    }

    //座標を含んでいるか？
    public boolean contains(int nX, int nY)
    {
        if(this.list == null)
            return false;

        int nCnt = this.list.size();
        if(nCnt == 0)
            return false;

        int nPos = 0;
        for(nPos = 0; nPos < nCnt; nPos++)
        {
            Rect rc = this.list.get(nPos);
            // Android Rect.contains counts left and top as inside but right and bottom as outside.
            if(rc.contains(nX, nY))
                return true;
        }

        return false;
    }
}
