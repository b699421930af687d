/*
 * Collects TChunkItem entries, each holding the range and data reference of a zChunk, and removes
 * duplicates on add. Add and AddParam look for an existing entry whose range covers the new
 * chunk's start; if one is found, they return its index instead of adding. AddName does the same
 * check, but by exact name. The three add methods append to the end. Insert places a blank entry
 * ahead of a given one, which shifts the indexes that follow.
 */
package jp.co.gartevex.ttt.core7.ns.js;

import java.util.ArrayList;

import jp.co.gartevex.ttt.core7.ns.zChunk;

public class TChunkList implements Cloneable {
    /**
     * Public and read directly by callers; the search methods treat a null list as empty.
     */
    public ArrayList<TChunkItem> list = null;

    //コンストラクタ
    public TChunkList()
    {
        this.list = new ArrayList<TChunkItem>();
    }

    //追加
    public int Add(zChunk chunk)
    {
        int ret;

        // Any entry whose half-open range contains the new start counts as a match. For example,
        // an entry 10..20 absorbs a chunk starting at 15 even if that chunk ends at 30; the
        // entry's index is returned and nothing is added.
        ret = SearchOffset(chunk.start);
        if(ret != -1)
        {
            return(ret);
        }

        TChunkItem item = new TChunkItem();

        // Fields are assigned into the item's own chunk, so later changes to the caller's zChunk
        // object do not reach the list; data stays the same referenced object.
        item.chunk.data = chunk.data;
        item.chunk.start = chunk.start;
        item.chunk.end   = chunk.end;

        this.list.add(item);

        return(this.list.size() - 1);
    }

    public int AddName(zChunk chunk, String strName)
    {
        int ret;

        // Duplicates are detected by name only and the range is not compared, so a second chunk
        // under an existing name is dropped.
        ret = SearchName(strName);
        if(ret != -1)
        {
            return(ret);
        }

        TChunkItem item = new TChunkItem();

        item.chunk.data = chunk.data;
        item.chunk.start = chunk.start;
        item.chunk.end   = chunk.end;
        item.name        = new String(strName);

        this.list.add(item);

        return(this.list.size() - 1);
    }

    public int AddParam(zChunk chunk, zChunk chunkParamTagName)
    {
        int ret;

        // Duplicate check by offset as in Add; the parameter tag chunk plays no part in it.
        ret = SearchOffset(chunk.start);
        if(ret != -1)
        {
            return(ret);
        }

        TChunkItem item = new TChunkItem();

        item.chunk.data = chunk.data;
        item.chunk.start = chunk.start;
        item.chunk.end   = chunk.end;

        item.paramTagChunk.data = chunkParamTagName.data;
        item.paramTagChunk.start = chunkParamTagName.start;
        item.paramTagChunk.end   = chunkParamTagName.end;

        this.list.add(item);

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

    //挿入
    public  int Insert(TChunkItem item)
    {
        if(this.list == null)
            return -1;

        int nCnt = this.list.size();
        if(nCnt == 0)
            return -1;

        int nPos = -1;

        nPos = this.indexOf(item);
        if(nPos == -1)
            return -1;

        // Puts a new empty TChunkItem in front of the given item, pushing that item one slot
        // later. The return value is the item's new index: an item at 2 leaves the blank at 2 and
        // the item at 3, so this returns 3.
        this.list.add(nPos, new TChunkItem());

        return(nPos + 1);
    }

    //名前一致チェック
    public int SearchName(String strObject)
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
            TChunkItem chunkItem;
            chunkItem = this.list.get(nPos);
            // Exact string match via compareTo; the first matching entry wins.
            if(chunkItem.name.compareTo(strObject) == 0)
            {
                return(nPos);
            }
        }

        return(-1);
    }

    //オフセット一致チェック
    public int SearchOffset(int nOffset)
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
            TChunkItem item = this.list.get(nPos);
            zChunk      chunk;

            chunk = item.chunk;
            // Half-open test with start inside and end outside, so a chunk 10..20 matches offsets
            // 10 through 19.
            if((chunk.start <= nOffset) && (nOffset < chunk.end))
            {
                return(nPos);
            }
        }

        return(-1);
    }

    //オブジェクトの位置を返す
    public int indexOf(TChunkItem item)
    {
        if(this.list == null)
            return -1;

        int nCnt = this.list.size();
        if(nCnt == 0)
            return -1;

        int t = 0;
        for(t=0;t<nCnt;t++)
        {
            // Identity comparison, not equals, so only the same object instance is found.
            if(this.list.get(t) == item)
                return t;
        }

        return -1;
    }
}
