/*
 * Adds to the chunk list a list of integer start offsets, kept in the order they were added and
 * read back by index. Clear empties this list along with the inherited chunks.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.util.ArrayList;

import jp.co.gartevex.ttt.core7.ns.js.TChunkList;

public class TPartsList extends TChunkList {
    public ArrayList<Integer> startOffsetList;

    public TPartsList() {
        startOffsetList = null;
        startOffsetList = new ArrayList<Integer>();
    }

    @Override
    public void Clear() {
        super.Clear();

        if (startOffsetList != null) {
            startOffsetList.clear();
        }
    }

    public void addStartOffset(int offset) {
        startOffsetList.add(Integer.valueOf(offset));
    }

    public int getStartOffset(int ix) {
        return startOffsetList.get(ix).intValue();
    }
}
